/*
 * Returns fixed device settings: a 240 by 260 screen, the canvas key codes that SDKCanvas uses
 * when it maps native keys and turns them into flags, and limits for records, sound volume and
 * vibration. Because X0 to X5 all return -1024 and SDKCanvas.translateKey tests X0 first, a code
 * of -1024 always yields the X0 flag, and the X1 to X5 flags are never returned.
 */
package com.ea.sdk;

/**
 *This class contains constants used to figure out the screen size, key mappings and device settings at run-time.
 */
public class SDKAutoConstants
{
    
    public static final int getScreenHeight()
    {
        return 260;
    }
    
    public static final int getScreenWidth()
    {
        return 240;
    }
    
    public static final int getUpKeyCode()
    {
        // The up, down, left and right codes (1, 6, 2, 5) become flags 1, 2, 4 and 8 in
        // translateKey.
        return 1;
    }
    
    public static final int getDownKeyCode()
    {
        return 6;
    }
    
    public static final int getLeftKeyCode()
    {
        return 2;
    }
    
    public static final int getRightKeyCode()
    {
        return 5;
    }
    
    public static final int getCenterKeyCode()
    {
        // toCanvasKey maps native key 10 to this code, and trackwheel clicks press and release it.
        return -9;
    }
    
    public static final int getLSKCode()
    {
		return -6;
    }
    
    public static final int getRSKCode()
    {
        // Native keys 79 and 80 both map to this code, which translateKey turns into flag 64.
        return -7;
    }
    
    public static final int getBackKeyCode()
    {
		// Native key 27 maps to this code, which translates to flag 524288.
		return -88;
    }
    
    public static final int getClearKeyCode()
    {
		return -11;
    }
    
    public static final int getX0KeyCode()
    {
		return -1024;
    }
    
    public static final int getX1KeyCode()
    {
		return -1024;
    }
    
    public static final int getX2KeyCode()
    {
		return -1024;
    }
    
    public static final int getX3KeyCode()
    {
		return -1024;
    }
    
    public static final int getX4KeyCode()
    {
		return -1024;
    }
    
    public static final int getX5KeyCode()
    {
		return -1024;
    }
    
    public static final int getWatchdogExtraTime()
    {
		return 0;
    }
    
    public static final byte getMaxRecords()
    {
		return 10;
    }
    
    public static final int getMaxSoundVolume()
    {
		return 100;
    }
    
    public static final boolean getReversedSoftkeys()
    {
		return false;
    }
    
    public static final int getVibrationDurationDivider()
    {
		return 1;
    }
    
    public static final int getVibrationDurationMultiplier()
    {
		return 1;
    }
    
}
