/*
 * Shows the game-over screen. After a fade-in, an image falls down the 640x360 screen with the
 * game-over text moving with it; after a countdown, a fade-out switches to slot selection. init
 * resets the static fields and helpers and must run before update. update runs once per frame: it
 * advances timing, steps the four-state machine, draws, and ends the frame. Positions are 16.16
 * fixed point, so each drawn coordinate is the value shifted right by 16.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.TransitionEffect;

public class StateGameover
{
    /**
     * States advance only in this order, and only update changes them.
     */
    private static final int STATE_TRANSITION_IN = 0;
    private static final int STATE_FALLING = 1;
    private static final int STATE_GAMEOVER = 2;
    private static final int STATE_TRANSITION_OUT = 3;

    private static int mState;

    private static int mGameoverWidth;
    private static String mGameoverText;
    private static int mGameoverDisplayTimer;

    private static int mFallingVelocity;
    /**
     * The image is drawn 48 pixels below this value and the text 123 pixels above it.
     */
    private static int mPixelinePosY;

    /**
     * Whole pixels: the fall stops once the integer part of mPixelinePosY passes this value.
     */
    private static final int FALLING_DISTANCE = 225;

    public static void init(int param)
    {
        // Disable progress bar
        PMFile.loadScreen = true;

        // Variables
        mFallingVelocity = 455360;
        // 6356992 is 97 << 16, so the fall starts at -97 pixels.
        mPixelinePosY = -6356992;

        // Prepare text
        mGameoverText = PMText.getText(262145);
        // The width is measured once so that draw can center the text on x = 320.
        mGameoverWidth = PMFont.stringWidth(mGameoverText, 0);
        mGameoverDisplayTimer = 3000;

        // Set state
        mState = STATE_TRANSITION_IN;

        // Effects
        TransitionEffect.init(false);

        // Buffers
        SoundBuffer.init();

        // Game state
        GameState.resetState();

        // Timer
        Timer.initTimer();

        // Dialog
        Dialog.init(1, 0);

        // Enable progress bar
        PMFile.loadScreen = false;
    }

    public static void deinit()
    {
    }

    public static void update()
    {
        Timer.updateTimer();

        int fallingSpeed = 0;
        // This equals mFallingVelocity * mDt / 33, and the << 6 keeps six fraction bits through
        // the division. Example: (455360 << 6) / 33 = 883122; times an mDt of 33 is 29143026; >> 6
        // gives 455359, about 6.95 pixels. It is computed every frame but applied only while
        // falling.
        fallingSpeed = (((mFallingVelocity << 6) / 33) * Timer.mDt) >> 6;

        switch (mState)
        {
            //// Transition in ////
            case STATE_TRANSITION_IN:
                if (TransitionEffect.update())
                {
                    mState = STATE_FALLING;
                }

                draw();
                TransitionEffect.draw();
                break;

            //// Falling pixeline ////
            case STATE_FALLING:
            {
                mPixelinePosY += fallingSpeed;
                // The fall ends on the first frame past 225 pixels, so the last step can
                // overshoot.
                if ((mPixelinePosY >> 16) > FALLING_DISTANCE)
                {
                    mState = STATE_GAMEOVER;
                }

                draw();
            }
            break;

            //// Gameover ////
            case STATE_GAMEOVER:
                // The outer check stops the countdown once it expires, so the fade-out is
                // initialized only once.
                if (mGameoverDisplayTimer > 0)
                {
                    mGameoverDisplayTimer -= Timer.mDt;
                    if (mGameoverDisplayTimer <= 0)
                    {
                        TransitionEffect.init(true);
                        mState = STATE_TRANSITION_OUT;
                    }
                }

                draw();
                break;

            //// Transition out ////
            case STATE_TRANSITION_OUT:
                if (TransitionEffect.update())
                {
                    PMStateManager.set(PMStateManager.STATE_StateSlotSelection, 1);
                }

                draw();
                TransitionEffect.draw();
                break;
        }

        PMSystem.nextFrame();
    } // end update()

    public static void draw()
    {
        PMCanvas.PMGraphics_setColor(0x000000);
        PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

        PMImageManager.draw(332, 320, 48 + (mPixelinePosY >> 16));

        // 5898240 is 90 << 16; with the -33 below, the text sits 123 pixels above the falling
        // position.
        int textY = ((mPixelinePosY - 5898240) >> 16);
        PMCanvas.PMGraphics_drawString(320 - (mGameoverWidth >> 1), textY - 33, mGameoverText, 0);
    }

} // end class StateGameover
