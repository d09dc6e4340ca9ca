package com.ea.sdk;

/**
 * Build-time settings of the SDK: the frame rate and whether debug output is on.
 */
public class SDKConfig
{
    /**
     * Frames per second the game loop aims for; 20 FPS gives a 50 ms frame budget.
     */
    public static final int getMaxFPS()
    {
        // Changing this changes the frame budget: 1000 ms / 20 = 50 ms per frame.
        return 20;
    }

    /**
     * With debug off, exceptions thrown by the game's update and draw are swallowed silently and
     * SDKUtils writes no log.
     */
    public static final boolean getDebugEnabled()
    {
        return false;
    }
}
