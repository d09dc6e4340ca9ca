/*
 * Runs a sequence of splash pages. Each page before the last slides a logo in from the left, holds
 * it, then slides it back out. The last page shows a localized page and waits for input, then a
 * transition effect hands over to slot selection. init resets the shared static state and starts
 * the music, and update runs once per frame to advance the timers, draw and end the frame. All
 * state is static, so init must run before the first update.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMLocale;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.TransitionEffect;

public class StateSplash {
    // Screen relevant
    private static final int HALF_SCREEN_WIDTH = 320;
    private static final int HALF_SCREEN_HEIGHT = 180;
    // All timings for the splash screens
    private static final int MUSIC_FADE_TIME = 800;
    private static final int FADE_TIME = 800;
    private static final int IDLE_TIME = 1200;
    private static final int SCALE_SPEED = 100;
    // States
    private static final int STATE_SPLASH = 0;
    private static final int STATE_TRANSITION = 1;
    /**
     * Holds STATE_SPLASH while pages advance and STATE_TRANSITION once the last page is dismissed;
     * in STATE_TRANSITION the page keeps drawing under the effect.
     */
    private static int mState;
    // Splashscreen data
    private static int mCurrent = 0;
    /**
     * Its length sets the page count: indices 0 to length-2 draw these logos, and the last index
     * shows the localized page instead.
     */
    private static int mLogoID[] = {904, 905, 906, 906};
    private static boolean mScaling[] = {true, false, false, false};    //  Should the logo scale?
    private static int mScale;
    // Fade phase constants
    private static final int FADE_IN = 0;
    private static final int FADE_IDLE = 1;
    private static final int FADE_OUT = 2;
    private static int mFadePhase = FADE_IN;
    /**
     * Also sets the horizontal slide: at 480 the page sits at x = 480 - 160 = 320, the screen
     * centre, and at 0 it sits at -160.
     */
    private static int mOpacity;  //  Opacity of the splashscreens (0-480)
    private static int mFadeTimer;    //  Timer for fading in/out and idle phase
    private static boolean mMusicStarted;
    private static int mMusicFadeTimer;
    // Localized images of the last splash page, indexed by locale
    private static int mSplashImgs[] = {886, 887, 889, 890, 888, 891};
    private static int mSplashImgsLogo[] = {892, 893, 895, 896, 894, 897};
    private static int mSplashImgsText[] = {898, 899, 901, 902, 900, 903};

    public static void init(int param) {
        PMFile.loadScreen = true;

        PMImageManager.load(886, 21);

        Touch.init();
        Timer.initTimer();

        mState = STATE_SPLASH;
        mCurrent = 0;
        mFadePhase = FADE_IN;
        mScale = 0x10000;
        mOpacity = 0;
        mFadeTimer = 0;
        mMusicStarted = false;
        mMusicFadeTimer = 0;
        MusicBuffer.setVolume(MusicBuffer.DEFAULT_MUSIC_VOLUMEN);
        Main.drawLoading();

        MusicBuffer.play(19);
        MusicBuffer.update();
        PMAudio.update();

        Main.drawLoading();

        PMFile.loadScreen = false;
        Main.counter = 0;
    }

    public static void deinit() {
        // Restores the full clip, which the last page narrows to the lower half.
        PMCanvas.PMGraphics_setClip(0, 0, 640, 360);
        // Unload all images
        PMImageManager.unloadAll();
    }

    public static float screenWidthFrac = 1f;

    public static void update() {
        // FIRE2 skips the splash sequence at any time, though the rest of this frame still runs.
        if (PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_FIRE2)) {
            PMStateManager.set(PMStateManager.STATE_StateSlotSelection, 0);
        }

        Timer.updateTimer();
        PMCanvas.PMGraphics_setColor(0xffffff);
        PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

        // Counts only after the last page is reached, clamped at MUSIC_FADE_TIME.
        if (mMusicFadeTimer < MUSIC_FADE_TIME && mMusicStarted) {
            mMusicFadeTimer += Timer.mDt;
            if (mMusicFadeTimer > MUSIC_FADE_TIME) {
                mMusicFadeTimer = MUSIC_FADE_TIME;
            }
        }

        if (mState == STATE_SPLASH) {
            // Scale and fading
            if (mScaling[mCurrent]) {
                // Multiplication binds before the shift, so dt = 16 ms adds 16*193 >> 6 = 48.
                mScale += Timer.mDt * 193 >> 6;
            }

            switch (mFadePhase) {

                case FADE_IN:
                    mFadeTimer += Timer.mDt;
                    if (mFadeTimer > FADE_TIME) {
                        mFadePhase = FADE_IDLE;
                        mFadeTimer = 0;
                        mOpacity = 480;
                    } else {
                        // Fixed-point ratio of elapsed time to FADE_TIME, scaled to 0–480; 400 ms
                        // gives 240.
                        mOpacity = PMMath.DIV(mFadeTimer << 16, FADE_TIME << 16) * 480 >> 16;
                    }
                    break;

                case FADE_IDLE:
                    // Logo pages leave after 1200 ms or on touch or fire, while the last page has
                    // no timeout and waits for any key or touch.
                    if (mCurrent < mLogoID.length - 1) {
                        mFadeTimer += Timer.mDt;
                        if (mFadeTimer > IDLE_TIME || Touch.mScreenPressed || PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_FIRE) || PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_FIRE)) {
                            mFadePhase = FADE_OUT;
                            // The timer counts down from FADE_TIME, so the same ratio runs the
                            // slide backwards.
                            mFadeTimer = FADE_TIME;
                            PMCanvas.PMGraphics_setClip(0, 0, 640, 360);
                        }
                    } else if (Touch.mScreenPressed || PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_ANY) || PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_ANY)) {
                        // Last page pressed... switch to next screen effect
                        TransitionEffect.setFadeMusic(false);
                        // The effect is advanced by the else-if below until
                        // TransitionEffect.update() reports completion.
                        TransitionEffect.init(true);
                        mState = STATE_TRANSITION;
                        PMCanvas.PMGraphics_setClip(0, 0, 640, 360);
                        MusicBuffer.setVolume(MusicBuffer.DEFAULT_MUSIC_VOLUMEN);
                    }
                    break;

                case FADE_OUT:
                    mFadeTimer -= Timer.mDt;
                    if (mFadeTimer < 0) {
                        // Each new page restarts at opacity 0 and scale 1.0; reaching the final
                        // index starts the music fade timer.
                        mCurrent++;
                        mFadePhase = FADE_IN;
                        mFadeTimer = 0;
                        mOpacity = 0;
                        mScale = 0x10000;
                        if (mCurrent == mLogoID.length - 1) {
                            mMusicStarted = true;
                        }
                    } else {
                        mOpacity = PMMath.DIV(mFadeTimer << 16, FADE_TIME << 16) * 480 >> 16;
                    }
                    break;
            }

        } else if (TransitionEffect.update()) {
            PMStateManager.set(PMStateManager.STATE_StateSlotSelection, 0);
        }

        if (mCurrent < mLogoID.length - 1) {
            int x2 = (int) (screenWidthFrac * mOpacity) - 160;
            PMImageManager.draw(mLogoID[mCurrent], x2, HALF_SCREEN_HEIGHT, false, 0, 0xFF, 0x10000);
        } else {

            int x2 = (int) (screenWidthFrac * mOpacity) - 160;

            PMImageManager.draw(mSplashImgs[PMLocale.get()], HALF_SCREEN_WIDTH, HALF_SCREEN_HEIGHT, false, 0, 0xFF, 0x10000);

            if (mState != STATE_TRANSITION) {
                // Limits the sliding logo and text to below y = 180, except during the transition.
                PMCanvas.PMGraphics_setClip(0, HALF_SCREEN_HEIGHT, 640, HALF_SCREEN_HEIGHT);
            }

            PMImageManager.draw(mSplashImgsLogo[PMLocale.get()], x2 + 80, 260, false, 0, 0xFF, 0x10000);
            // Adding the logo's height to y = 260 places the text directly under the logo.
            PMImageManager.draw(mSplashImgsText[PMLocale.get()], x2 + 80, 260 + PMImageManager.getHeight(mSplashImgsLogo[PMLocale.get()]), false, 0, 0xFF, 0x10000, 0x10000);

        }
        if (mState == STATE_TRANSITION) {
            TransitionEffect.draw();
        }

        PMSystem.nextFrame();
    }
}
