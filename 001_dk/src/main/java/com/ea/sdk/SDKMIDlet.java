package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base class that runs the game loop on its own thread and handles pausing and resuming the game.
 * @see  SDKConfig
 */
public class SDKMIDlet extends MIDlet implements Runnable
{

    /**
     *	How long each frame of the game loop should take
     */
    private static long framePeriod = 1000 / SDKConfig.getMaxFPS();

    public static SDKMIDlet me;

    private static boolean running = false;

    private static String debugPrefix = null;

    static
    {
        SDKAutoConstants.getWatchdogExtraTime();
        if(SDKConfig.getDebugEnabled() == true)
        {
            debugPrefix = "SDKMIDlet::";
        }
    }

    /**
     *	Set to true at the end of the game loop.
     */
    private boolean runFinished = false;

    /**
     *	Set to true when the user requests the app to be terminated.
     */
    private boolean destroyRequested = false;

    /**
     *	Instance of the canvas used for the game.
     *	@see SDKCanvas
     */
    private SDKCanvas canvas = null;

    private long fpsWindowStart = System.currentTimeMillis();
    private long updateTime = 0;
    private short fpsFrameCount = 0;
    long paintTime = 0;

    /**
     *	Contains if the game has been paused.
     */
    boolean paused = false;

    /**
     *	Records the time at which the application was paused. Used to fix up the time to account for pauses.
     */
    private long pauseStartTime = 0;

    /**
     *	Stores the time the application has been paused.
     */
    long pausedDuration = 0;
    /**
     *	Contains if the game has been started by the API.
     */
    private boolean started = false;

    /**
     * This constructor simply stores a reference to this SDKMIDlet in me
     */
    public SDKMIDlet()
    {
        me = this;
    }

    /**
     * This method tells us the app is being destroyed and we should clean up
     */
    protected void destroyApp(boolean unconditional)
    {
        // Waits, by yielding, for the loop thread to finish and call exiting() before the MIDlet
        // is marked destroyed.
        if (canvas != null && running)
        {
            // Ask the game loop to stop
            running = false;
            destroyRequested = true;

            // Wait for the game loop to finish
            while (!runFinished)
            {
                Thread.yield();
            }
        }

        notifyDestroyed();
    }

    /**
     * This method tells us the app is being paused
     */
    protected void pauseApp()
    {
        if (canvas != null)
        {
            pauseGame();
        }
    }

    /**
     * Create the canvas and start the game thread on first start, otherwise resume the game.
     */
    protected void startApp()
    {
        if (canvas == null)
        {
            // Runs once, before the canvas is created.
            SDKUtils.init(this);

            canvas = new SDKCanvas();

            // Ensure we are and stay in full screen mode
            Display.getDisplay(this).setCurrent(canvas);
            // Full screen is set again after the canvas is shown, as the comment above asks.
            canvas.setFullScreenMode(true);

            // Only the first start creates the thread; later starts just resume the game.
            new Thread(this).start();
        }
        else
        {
            resumeGame();
        }
    }

    /**
     * Resume the games thread.
     * @see SDKGame
     */
    final void resumeGame()
    {
        if (paused)
        {
            // Adds this pause's length to the total that all app times subtract.
            pausedDuration += (System.currentTimeMillis() - pauseStartTime);
            // Duration 0 re-enables input at once but still clears key state and flushes events
            // queued while paused.
            SDKCanvas.disableInput(0);
            // The game can be null if the app resumes before initGame() has run.
            if (canvas.game != null)
            {
                canvas.game.resume();
            }
            paused = false;
        }
    }

    /**
     * Pause the games thread.
     * @see SDKGame
     */
    final void pauseGame()
    {
        if (!paused)
        {
            pauseStartTime = System.currentTimeMillis();
            // The game can be null if a pause arrives before initGame() has run.
            if (canvas.game != null)
            {
                canvas.game.pause();
            }
            paused = true;
            // Makes sure the sound manager exists before its sounds are stopped.
            if (SDKSoundManager.getManager().currentSound == -1)
            {
                SDKSoundManager.getManager();
            }
            SDKSoundManager.getManager().stopSounds();
        }
    }

    /**
     * The MIDlet's thread
     */
    public void run()
    {
        // Initialise the game
        if (!started)
        {
            started = true;
            canvas.initGame();

            SDKMIDlet.running = true;
            runFinished = false;
            destroyRequested = false;
        }
        // While paused, just sleep until the game is resumed.
        while (SDKMIDlet.running)
        {
            if (paused)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception ex)
                {
                    // Just catch, nothing bad here.
                }
                continue;
            }

            // Determine if we should run a single frame
            long startTime = System.currentTimeMillis();
            // The frame budget comes from the current max FPS, e.g. 20 FPS gives 50 ms.
            long nextTime = startTime + 1000 / SDKConfig.getMaxFPS();

            // Update the input state based on the last frame
            canvas.updateKeys();

            // Update the game state ready for the next frame
            try
            {
                // Game exceptions are swallowed, so the loop goes on to paint and sleep.
                canvas.game.update(startTime - pausedDuration);
            }
            catch (Exception e)
            {
                if(SDKConfig.getDebugEnabled() == true)
                {
                    SDKUtils.debug(debugPrefix + "run::Application code threw: " + e.getMessage(), 4);
                }
            }

            if(SDKConfig.getDebugEnabled() == true)
            {
                updateTime += (System.currentTimeMillis() - startTime);
            }

            canvas.myPaint();
            canvas.flushGraphics();

            // Yield until time to run the next frame (always yield even if time late, to give other thread time to run)
            long delta = (nextTime - System.currentTimeMillis());
            try
            {
                // Sleeps at least 1 ms even when the frame ran late, so other threads still get
                // time to run.
                Thread.sleep((delta < 1) ? 1 : delta);
            }
            catch (InterruptedException ie) {}

            if(SDKConfig.getDebugEnabled() == true)
            {
                // Statistics
                fpsFrameCount++;
                // A short counter, so statistics are reported every 255 frames before it could
                // overflow.
                if (fpsFrameCount == 255)
                {
                    int totalTime = (int)(System.currentTimeMillis() - fpsWindowStart);

                    if (totalTime > 0)
                    {
                        int updatePercent = (int)(100 * updateTime / totalTime);
                        int paintPercent = (int)(100 * paintTime / totalTime);

                        // Gives two decimal digits of the percent, e.g. 123 ms of 1000 ms is 1230
                        // % 100 = 30, printed as 12.30%.
                        int updateDecPercent = (int)(10000 * updateTime / (long)totalTime % 100);
                        int paintDecPercent = (int)(10000 * paintTime / (long)totalTime % 100);

                        String udps = "" + updateDecPercent;
                        if (updateDecPercent < 10)
                        {
                            udps = "0" + updateDecPercent;
                        }

                        String pdps = "" + paintDecPercent;
                        if (paintDecPercent < 10)
                        {
                            pdps = "0" + paintDecPercent;
                        }

                        int fps = (1000 * fpsFrameCount) / totalTime;
                        SDKUtils.debug(debugPrefix + "fps=" + fps + " updateTime=" + updateTime
                                        + "ms (" + updatePercent + "." + udps + "%)" + " paintTime=" + paintTime + "ms (" + paintPercent + "." + pdps + "%)",
                        2);
                    }

                    fpsWindowStart = System.currentTimeMillis();
                    updateTime = 0;
                    paintTime = 0;
                    fpsFrameCount = 0;
                }
            }
        }

        // Notify the game that it is exiting
        canvas.game.exiting();
        // Allow the destroy method to quit now
        runFinished = true;

        // When the loop stops because exit() was called, it destroys the app itself. When
        // destroyApp started the stop, it is already waiting on runFinished.
        if (!destroyRequested)
        {
            destroyApp(false);
        }
    }

    /**
     *	Calling this will cause the game loop to exit
     */
    public static void exit()
    {
        // The loop stops only at the next frame check; this call does not block.
        SDKMIDlet.running = false;
    }

    /**
     *	This method allows calling getAppProperty on the SDKMIDlet object from anywhere in the code
     */
    public static String getAppProp(String key)
    {
        return me.getAppProperty(key);
    }
}
