package com.ea.sdk;

import com.ea.game.GameImpl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.HolsterListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.SystemListener2;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Keypad;

/**
 * This class implements a game canvas.
 * It provides keyPressed, keyReleased events and will start the game logic.
 * The native BlackBerry key, trackwheel and system events are translated into canvas key codes and bitwise key flags.
 */
public class SDKCanvas extends GameCanvas implements GlobalEventListener, HolsterListener, KeyListener, SystemListener2, TrackwheelListener
{
    /**
     *	The instance of the Game Canvas used to get the SDK instance when necessary
     */
    private static SDKCanvas instance = null;

    /**
     *	Used in debug mode. Prepended to debug messages to show what class they come from.
     */
    private static String debugPrefix = null;

    static
    {
        if(SDKConfig.getDebugEnabled() == true)
        {
            debugPrefix = "SDKCanvas::";
        }
    }

    /**
     *	The application time
     */
    public long getAppTime()
    {
        // Wall-clock time minus all paused time, so the clock does not jump forward after a
        // resume.
        return System.currentTimeMillis() - SDKMIDlet.me.pausedDuration;
    }

    /**
     *	Returns the width of the screen
     */
    public int getWidth()
    {
        return SDKAutoConstants.getScreenWidth();
    }

    /**
     *	Returns the height of the screen
     */
    public int getHeight()
    {
        return SDKAutoConstants.getScreenHeight();
    }

    /**
     *	Graphics wrapper used to allow painting to the Canvas
     */
    private SDKGraphics graphics;

    /**
     * Class constructor
     */
    SDKCanvas()
    {
        // false keeps normal key events; the listeners below also take native BlackBerry key,
        // trackwheel and system events.
        super(false);
        Application.getApplication().addKeyListener(this);
        Application.getApplication().enableKeyUpEvents(true);
        Application.getApplication().addTrackwheelListener(this);
        Application.getApplication().addSystemListener(this);
        Application.getApplication().addGlobalEventListener(this);
        Application.getApplication().addHolsterListener(this);
        setFullScreenMode(true);
        screenGraphics = getGraphics();
        instance = this;
    }

    /**
     * Data 1 pauses the game and 2 resumes it; other values of this event are ignored.
     */
    public void eventOccurred(long guid, int data0, int data1, Object object0, Object object1)
    {
        if ( guid == 5961289116197897667L )
        {
            if ( data0 == 1 )
            {
                hideNotify();
            }
            else if ( data0 == 2 )
            {
                showNotify();
            }
        }
    }

    /**
     * Turning the backlight off pauses the game, and turning it on resumes it.
     */
    public void backlightStateChange(boolean on)
    {
        if (on)
        {
            showNotify();
        }
        else
        {
            hideNotify();
        }
    }

    public void cradleMismatch(boolean mismatch){}

    public void fastReset(){}

    public void powerOffRequested(int error){}

    public void usbConnectionStateChange(int state){}

    public void batteryGood(){}

    public void batteryLow(){}

    public void batteryStatusChange(int status){}

    public void powerOff(){}

    public void powerUp(){}

    public void inHolster()
    {
        hideNotify();
    }

    public void outOfHolster()
    {
        showNotify();
    }

    public boolean keyStatus(int keyCode, int time)
    {
        return true;
    }

    public boolean keyRepeat(int keyCode, int time)
    {
        // Native key 18 is never passed on as a repeat or release.
        if ( Keypad.key(keyCode) != 18 )
            keyRepeated(toCanvasKey(keyCode));

        return true;
    }

    public boolean keyUp(int keyCode, int time)
    {
        if ( Keypad.key(keyCode) != 18 )
        {
            // With letter input on, keys A to Z (65..90) are queued as raw letter events and skip
            // the canvas key mapping.
            if( m_letterInputEnabled != 0 && Keypad.key(keyCode) >= 65 && Keypad.key(keyCode) <= 90 )
            {
                pushKeyEvent(4, Keypad.key(keyCode), System.currentTimeMillis() - SDKMIDlet.me.pausedDuration);
            }
            else // Except Letters Keys
            {
                keyReleased( toCanvasKey(keyCode) );
            }
        }
        return true;
    }

    public boolean keyDown(int keyCode, int time)
    {
        // Returning false for keys 17 and 18 leaves them to the platform.
        if ( Keypad.key(keyCode) != 18 && Keypad.key(keyCode) != 17 )
        {
            if( m_letterInputEnabled != 0 && Keypad.key(keyCode) >= 65 && Keypad.key(keyCode) <= 90 )
            {
                pushKeyEvent(3, Keypad.key(keyCode), System.currentTimeMillis() - SDKMIDlet.me.pausedDuration);
            }
            else // Except Letters Keys
            {
                keyPressed( toCanvasKey(keyCode) );
            }
            return true;
        }
        return false;
    }

    public boolean keyChar(char key, int status, int time)
    {
        return false;
    }

    /**
     *	Maps native BlackBerry keys onto the canvas key codes of a phone keypad layout.
     */
    public int toCanvasKey(int keyCode)
    {
        // Keys not listed are returned as their raw Keypad.key value. Several letters map to the
        // same digit, e.g. both 68 and 70 give KEY_NUM4.
        int ret = Keypad.key(keyCode);

        switch ( ret )
        {
            case 10:
                ret = SDKAutoConstants.getCenterKeyCode();
                break;
            case 20:
                ret = Canvas.KEY_STAR;
                break;
            case 27:
                ret = SDKAutoConstants.getBackKeyCode();
                break;
            case 32:
                ret = Canvas.KEY_NUM0;
                break;
            case 66:
                ret = Canvas.KEY_NUM8;
                break;
            case 67:
                ret = Canvas.KEY_NUM7;
                break;
            case 68:
                ret = Canvas.KEY_NUM4;
                break;
            case 69:
                ret = Canvas.KEY_NUM1;
                break;
            case 70:
                ret = Canvas.KEY_NUM4;
                break;
            case 71:
                ret = Canvas.KEY_NUM5;
                break;
            case 72:
                ret = Canvas.KEY_NUM5;
                break;
            case 74:
                ret = Canvas.KEY_NUM6;
                break;
            case 75:
                ret = Canvas.KEY_NUM6;
                break;
            case 77:
                ret = Canvas.KEY_NUM9;
                break;
            case 78:
                ret = Canvas.KEY_NUM8;
                break;
            case 79:
                ret = SDKAutoConstants.getRSKCode();
                break;
            case 80:
                ret = SDKAutoConstants.getRSKCode();
                break;
            case 81:
                ret = SDKAutoConstants.getLSKCode();
                break;
            case 84:
                ret = Canvas.KEY_NUM2;
                break;
            case 85:
                ret = Canvas.KEY_NUM3;
                break;
            case 89:
                ret = Canvas.KEY_NUM2;
                break;
            case 261:
                ret = Canvas.KEY_POUND;
                break;
        }

        return ret;
    }

    /**
     *	Implement the TrackwheelListener interface as clicking the trackwheel equals pressing the central softkey
     */

    public boolean trackwheelClick(int status,int time)
    {
        // Clicking the trackwheel counts as pressing the center key; rolling it is consumed and
        // ignored.
        keyPressed(SDKAutoConstants.getCenterKeyCode());
        return true;
    }


    public boolean trackwheelUnclick(int status, int time)
    {
        keyReleased(SDKAutoConstants.getCenterKeyCode());
        return true;
    }

    public boolean trackwheelRoll(int amount, int status, int time)
    {
        return true;
    }

    /**
     *	Holds a bitwise ORed value of all keys currently held down
     */
    private static int keyState;
    /**
     * pressedKeys holds only newly pressed keys; pressedFlags adds held keys that repeated this
     * frame.
     */
    private static int pressedKeys;
    private static int pressedFlags;
    private static int releasedKeys;

    /**
     *	Holds a bitwise ORed value of all keys pressed during a frame. This variable is reset in updateKeys()
     */
    private static int pressedThisFrame;
    private static int repeatedThisFrame;
    private static int releasedThisFrame;

    /**
     *	Tick counter for disabling input.
     *	@see #disableInput
     */
    private static int inputDisabledTicks;

    /**
     *	Start time of the current paint, used for debug statistics
     */
    private long paintStartTime = 0;

    /**
     *	Reference to the screen graphic context
     */
    private Graphics screenGraphics;

    /**
     *	Holds the reference to the client app
     */
    SDKGame game;

    /**
     *	Ensures the game is only created once
     */
    private boolean gameCreated = false;

    /**
     * Ring buffer of key events waiting to be delivered to the game.
     */
    private int keyEventTypes[] = new int[16];
    /**
     * Parallel arrays hold one event per slot. The buffer is 16 slots but keeps at most 15 events,
     * because equal read and write indexes mean empty.
     */
    private int keyCodes[] = new int[16];
    private long keyTimes[] = new long[16];
    private int keyWriteIndex = 0;
    private int keyReadIndex = 0;

    /**
     * Non-zero when letter keys are delivered as letter events
     *
     */
    private byte m_letterInputEnabled = 0;

    /**
     * Handle key events as recieved from the native platform, before they are sent to the client.
     * @param eventType 1 pressed, 2 released, 3 letter pressed, 4 letter released.
     * @param nativeCode the native keycode.
     * @param time the time when the event happened.
     */
    private void pushKeyEvent(int eventType, int nativeCode, long time)
    {
        if(SDKConfig.getDebugEnabled() == true)
        {
            SDKUtils.debug(debugPrefix + "updateKeys::push(event=" + eventType + ", nativeCode=" + nativeCode + " (translatedCode=" + SDKCanvas.translateKey(nativeCode) + "), time=" + time + ")", 1);
        }

        keyEventTypes[keyWriteIndex] = eventType;

        keyCodes[keyWriteIndex] = nativeCode;

        keyTimes[keyWriteIndex] = time;

        keyWriteIndex++;
        if (keyWriteIndex == keyEventTypes.length)
        {
            keyWriteIndex = 0;
        }

        // The buffer is full, so the oldest event is dropped.
        if (keyWriteIndex == keyReadIndex)
        {
            if(SDKConfig.getDebugEnabled() == true)
            {
                SDKUtils.debug(debugPrefix + "key buffer is dropping one key", 1);
            }
            keyReadIndex++;
            if (keyReadIndex == keyEventTypes.length)
            {
                keyReadIndex = 0;
            }
        }
    }

    /**
     * Disable input (keyStates are cleared and events are flused) for the specified duration.
     * @param durationInTicks the number of ticks to disable input.
     */
    public static void disableInput(int durationInTicks)
    {
        SDKCanvas.inputDisabledTicks = durationInTicks;
        SDKCanvas.keyState = 0;
        SDKCanvas.pressedKeys = 0;
        SDKCanvas.pressedFlags = 0;
        SDKCanvas.releasedKeys = 0;
        SDKCanvas.pressedThisFrame = 0;
        SDKCanvas.repeatedThisFrame = 0;
        SDKCanvas.releasedThisFrame = 0;
        // Flushes queued events. It uses the shared instance, so the canvas must already exist.
        instance.keyWriteIndex = instance.keyReadIndex;
    }

    /**
     * Handle keyPressed event from the native platform.
     * @param nativeCode the native keycode.
     */
    protected void keyPressed(int nativeCode)
    {
        // Native -8 is ignored on both press and release.
        if(nativeCode == -8)
        {
            return;
        }
        if(inputDisabledTicks > 0)
        {
            return;
        }

        long time = System.currentTimeMillis() - SDKMIDlet.me.pausedDuration;

        pushKeyEvent(1, nativeCode, time);

        // The event is queued first, then its flag is merged into this frame's presses.
        pressedThisFrame |= translateKey(nativeCode);
    }

    /**
     * Handle keyReleased event from the native platform.
     * @param nativeCode the native keycode.
     */
    protected void keyReleased(int nativeCode)
    {
        if(nativeCode == -8)
        {
            return;
        }

        if(inputDisabledTicks > 0)
        {
            return;
        }

        releasedThisFrame |= translateKey(nativeCode);

        long time = System.currentTimeMillis() - SDKMIDlet.me.pausedDuration;

        pushKeyEvent(2, nativeCode, time);
    }

    /**
     * Handle keyRepeated event from the native platform.
     * @param nativeCode the native keycode.
     */
    protected void keyRepeated(int nativeCode)
    {
        if(inputDisabledTicks > 0)
        {
            return;
        }

        int keyUID = translateKey(nativeCode);

        repeatedThisFrame |= keyUID;
    }

    /**
     *	Updates the key state members to reflect the state of the keys for this last game tick and delivers the queued key events to the game.
     *	This should be called once at the beginning of each game update.
     */
    final void updateKeys()
    {
        // Decrease disabled cooldown
        if (inputDisabledTicks > 0)
        {
            inputDisabledTicks--;
        }

        // The old state is kept so updateKeys() can tell which presses are new.
        int oldKeyState = keyState;

        // Process the released keys first (so presses override releases)
        keyState &= ~releasedThisFrame;

        // Then merge in the new presses
        keyState |= pressedThisFrame;

        // Process Pressed Keys (All-Press And Press-Repeat)
        pressedKeys = (keyState & (~oldKeyState));
        pressedFlags = pressedKeys;
        pressedFlags |= keyState & repeatedThisFrame;

        // Process Released Keys (Simple)
        releasedKeys = releasedThisFrame;

        // Keys pressed and released within the same frame keep their release for the next frame
        releasedThisFrame &= pressedThisFrame;

        pressedThisFrame = 0;
        repeatedThisFrame = 0;

        // Deliver all queued key events to the game
        while (keyWriteIndex != keyReadIndex)
        {
            int type = keyEventTypes[keyReadIndex];
            int value;
            // Letter events carry the raw character; other events carry the translated flag. An
            // unmapped key is delivered as flag 0.
            if(type == 3 || type == 4)
            {
                value = keyCodes[keyReadIndex];
            }
            else
            {
                value = translateKey(keyCodes[keyReadIndex]);
            }
            long time = keyTimes[keyReadIndex];

            if(SDKConfig.getDebugEnabled() == true)
            {
                SDKUtils.debug(debugPrefix + "updateKeys::processing key event type: " + type, 1);
            }

            // The index advances before the event is delivered, so an event is dropped, not
            // retried, if the game throws.
            keyReadIndex++;

            if (keyReadIndex == keyEventTypes.length)
            {
                keyReadIndex = 0;
            }

            if (type == 1)
            {
                game.appKeyPressed(value, time);
            }
            if (type == 2)
            {
                game.appKeyReleased(value, time);
            }
            if (type == 3)
            {
                game.appLetterPressed(value, time);
            }
            if (type == 4)
            {
                game.appLetterReleased(value, time);
            }
        }
    }

    /**
     *	Translate the JME key codes into a generic flag representation that indicates which key was pressed
     *	@param keyCode the raw key code returned from the API
     */
    private static int translateKey(int keyCode)
    {
        // The first match wins, so keys sharing a code get the earliest flag. X5 uses the sign
        // bit.
        if (keyCode == SDKAutoConstants.getX0KeyCode())
        {
            return 67108864;
        }
        if (keyCode == SDKAutoConstants.getX1KeyCode())
        {
            return 134217728;
        }
        if (keyCode == SDKAutoConstants.getX2KeyCode())
        {
            return 268435456;
        }
        if (keyCode == SDKAutoConstants.getX3KeyCode())
        {
            return 536870912;
        }
        if (keyCode == SDKAutoConstants.getX4KeyCode())
        {
            return 1073741824;
        }
        if (keyCode == SDKAutoConstants.getX5KeyCode())
        {
            return Integer.MIN_VALUE;
        }
        if (keyCode == SDKAutoConstants.getUpKeyCode())
        {
            return 1;
        }
        if (keyCode == SDKAutoConstants.getDownKeyCode())
        {
            return 2;
        }
        if (keyCode == SDKAutoConstants.getLeftKeyCode())
        {
            return 4;
        }
        if (keyCode == SDKAutoConstants.getRightKeyCode())
        {
            return 8;
        }
        if (keyCode == SDKAutoConstants.getCenterKeyCode())
        {
            return 16;
        }
        if (keyCode == SDKAutoConstants.getLSKCode())
        {
            return 32;
        }
        if (keyCode == SDKAutoConstants.getClearKeyCode())
        {
            return 8388608;
        }
        if (keyCode == SDKAutoConstants.getRSKCode())
        {
            return 64;
        }
        // Volume up
        if (keyCode == 4096)
        {
            return 2097152;
        }
        // Volume down
        if (keyCode == 4097)
        {
            return 4194304;
        }
        if (keyCode == SDKAutoConstants.getBackKeyCode())
        {
            return 524288;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
            // Digits use one bit each from 128 up, e.g. KEY_NUM3 gives 128 << 3 = 1024, and
            // KEY_NUM9 gives 65536.
            return 128 << (keyCode-Canvas.KEY_NUM0);
        }
        if (keyCode == Canvas.KEY_STAR)
        {
            return 131072;
        }
        if (keyCode == Canvas.KEY_POUND)
        {
            return 262144;
        }

        return 0;
    }

    /**
     *	Paints the current frame through the game's draw method. Called once per cycle of the game loop.
     */
    protected void myPaint()
    {
        // The screen graphics are fetched again on every paint, even when the paint is then
        // skipped.
        screenGraphics = getGraphics();
        
        // Nothing is drawn before initGame() or while paused.
        if(game == null || graphics == null)
        {
            return;
        }
        
        if(SDKMIDlet.me.paused)
        {
            return;
        }
        
        if(SDKConfig.getDebugEnabled() == true)
        {
            paintStartTime = System.currentTimeMillis();
        }
        
        graphics.init(screenGraphics);
        // The clip is reset to the full screen each frame, so clipping set by the game does not
        // carry into the next frame.
        graphics.setClip(0,0,SDKCanvas.this.getWidth(),SDKCanvas.this.getHeight());

        try
        {
            SDKUtils.setGraphics(graphics);
            game.draw(graphics);
        }
        
        catch(Exception e)
        {
            if(SDKConfig.getDebugEnabled() == true)
            {
                SDKUtils.debug(debugPrefix + "paint/myPaint::Exception thrown by client app while drawing: " + e.getMessage() , 4);
            }
        }
        
        if(SDKConfig.getDebugEnabled() == true)
        {
            SDKMIDlet.me.paintTime += (System.currentTimeMillis() - paintStartTime);
        }
    }

    /**
     *	Creates the game and its graphics wrapper once.
     */
    final void initGame()
    {
        if (gameCreated)
        {
            return;
        }
        this.game = new GameImpl(this);

        // gameCreated is set only after setup finishes, so a failure during setup lets the next
        // call try again.
        game.init();
        graphics = SDKUtils.createGraphics();
        gameCreated = true;
    }

    protected void hideNotify()
    {
        SDKMIDlet.me.pauseGame();
    }

    protected void showNotify()
    {
        SDKMIDlet.me.resumeGame();
    }
}
