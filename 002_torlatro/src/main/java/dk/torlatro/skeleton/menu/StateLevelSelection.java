/*
 * Runs the level selection map. init loads the background and foreground tile maps, places
 * Pixeline on the flag of GameState.mLevel and picks the camera start; update is then called once
 * per frame until PMStateManager switches away, and deinit drops the loaded data. update first
 * advances the shared helpers (timer, scripts, dialog, camera, HUD fade), then runs a state
 * machine. That machine goes from a fade-in, through an optional camera pan, to free selection,
 * where left and right start a walk between flags and other buttons start one of three exits. Map
 * positions are 16.16 fixed point in map pixels, and draw scales them by 5/2 onto the
 * 640-pixel-wide screen.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GMGmovieplayer.GMGMovie;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.TransitionEffect;
import dk.torlatro.skeleton.getmoregames.StateGetMoreGames;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

// Main level selection module
public class StateLevelSelection
{
    //// State variables
    //// ---------------------------------------------------------------------------------
    public static final int STATE_TRANSITION_IN = 0;
    /**
     * STATE_PIXELINE_MOVING is entered only through movePixeline and always returns to
     * STATE_LEVEL_SELECTION. Each of the three exit states ends with a PMStateManager.set call.
     */
    public static final int STATE_ENTER_PAN = 1;
    public static final int STATE_HUD_ENTERING = 2;
    public static final int STATE_LEVEL_SELECTION = 3;

    public static final int STATE_PIXELINE_MOVING = 4;

    public static final int STATE_TRANSITION_OUT_GAME = 5;
    public static final int STATE_TRANSITION_OUT_SLOT = 6;
    public static final int STATE_TRANSITION_TO_GMG = 7;

    public static int mState;

    //// Graphics
    //// ---------------------------------------------------------------------------------
    private static byte[][] mTilemapBack;
    /**
     * Both maps are indexed [x][y] in tiles. A value of 0 or a negative byte is not drawn; any
     * other value selects image 785 + value - 1 for the back map or 762 + value - 1 for the front
     * map.
     */
    private static byte[][] mTilemapFront;
    /**
     * These are in tiles; shifting a tile count left by 22 gives 16.16 map pixels at 64 pixels per
     * tile.
     */
    private static int mTilemapBackWidth;
    private static int mTilemapBackHeight;

    private static LevelSelectionCamera mCamera;

    /**
     * The 16.16 offset from Pixeline back to the camera's pan start; it is negative while the
     * entry pan runs and clamped to 0 when the pan ends.
     */
    private static int mPanDistance;
    /**
     * Set by a touch or a fire/OK press during the pan, which doubles the pan speed.
     */
    private static boolean mPanningSkipped;

    private static LevelSelectionHUD mHUD;

    // Blinking eyes of the squid and the hippo on the level selection map
    private static int mBlinkTimer;
    /**
     * While mBlinkTimer is above 0 the eyes are open. At 0 they stay closed while mEyesClosedTimer
     * counts down from 500; after that a new random open time is drawn.
     */
    private static int mEyesClosedTimer;
    /**
     * These are map pixels, scaled in draw like every other map position.
     */
    private static final int SQUID_EYES_X = 681;
    private static final int SQUID_EYES_Y = 81;
    private static final int HIPPO_EYES_X = 922;
    private static final int HIPPO_EYES_Y = 98;

    // Level position data
    private static int[] mLevelPositionsX = {41,  136, 217, 278, 323, 347, 421, 465, 528, 568, 623, 664, 717, 784, 827, 876, 921, 983, 1052, 1095, 1143, 1192, 1240};
    /**
     * 23 flag positions in map pixels, one per level index. GameState.mLevel indexes both arrays,
     * and left/right movement keeps it between 0 and 22.
     */
    private static int[] mLevelPositionsY = {117, 117, 97,  95,  95,  118, 118, 118, 118, 145, 145, 119, 119, 118, 98, 98,  75, 118, 119,  98,   98,   119,  119};

    // Pixeline
    private static int mWalkingEffectID;
    /**
     * Latches after a refused move so the refusal sound plays once; it is cleared only when
     * neither left nor right is held.
     */
    private static boolean mMovementDenied;

    /**
     * When false, Pixeline is drawn mirrored.
     */
    private static boolean mPixelineRight;
    private static Vector2 mPixelinePos = new Vector2();
    /**
     * mPixelinePos is the walk's start point, mPixelineMovement its full displacement, and
     * mPixelineOffset the eased part of that displacement drawn this frame.
     */
    private static Vector2 mPixelineMovement = new Vector2();
    private static Vector2 mPixelineOffset = new Vector2();
    private static Movie mRunAnim;

    // GMG Movie
    public static GMGMovie gmgLogoMovie;
    /**
     * The start page handed to the get-more-games state once the curtain stops.
     */
    public static int gmgParam = 0;

    // Pixeline lerping
    private static int mInterpPixeline;

    //// Level state data
    //// ---------------------------------------------------------------------------------
    private static int mEnterParam;

    /**
     * When true, or while a dialog is open, updateAlpha fades the HUD out instead of in.
     */
    private static boolean mSuppresHUD;

    //// Alpha for fading HUD
    //// ---------------------------------------------------------------------------------
    private static int mHUDAlpha;

    //// Initialization
    //// ---------------------------------------------------------------------------------
    public static void init(int param)
    {
        // Reset auto demo mode timer
        Main.counter = 0;

        // Disable progress bar
        PMFile.loadScreen = true;
        Main.drawLoading();

        // Disable audio system
        PMAudio.deInitAudio();

        // Load music
        MusicBuffer.play(19);
        MusicBuffer.update();

        // Save enter parameter
        mEnterParam = param;

        // Load tile maps for the level selection
        loadTilemapBack();
        loadTilemapFront();

        // Create the HUD
        mHUD = new LevelSelectionHUD();

        // Initiate "PIXELINE"
        mPixelinePos.set(mLevelPositionsX[GameState.mLevel] << 16, mLevelPositionsY[GameState.mLevel] << 16);
        mPixelineMovement.set(0, 0);
        mPixelineOffset.set(0, 0);
        mWalkingEffectID = -1;
        mMovementDenied = false;
        mPixelineRight = true;

        // Lerping value
        mInterpPixeline = 0;

        // Random first open-eyes time. Example: if get16 returns 32768, 2000 * 32768 >> 16 = 1000,
        // plus 2000 gives 3000.
        mBlinkTimer = (2000 * PMRandom.get16() >> 16) + 2000;

        // Set state
        mState = STATE_TRANSITION_IN;

        // Create transitions
        TransitionEffect.init(false);

        // Create audio buffers
        SoundBuffer.init();

        // Init script system
        LevelSelectionScriptHelper.init();

        // GMG logo movie
        gmgLogoMovie = GMGMovie.load((short) -23765);
        gmgLogoMovie.loadGfx();

        // Pixeline run animation
        mRunAnim = Movie.load((short) -2826);
        mRunAnim.loadGfx();

        // The HUD stays hidden at alpha 0 until the entry sequence ends and clears mSuppresHUD.
        mSuppresHUD = true;
        mHUDAlpha = 0;

        // Create a timer
        Timer.initTimer();

        // Dialog
        Dialog.init(1, 0);

        // Setup camera
        if ((mEnterParam != Defines.ENTER_SLOT_SELECTION && mEnterParam != Defines.ENTER_CUTSCENE_INTRO) || Defines.mWorldLookup[GameState.mLevel] >= 4)
        {
            // No pan: the camera starts on Pixeline. The first two arguments are the map width and
            // height in 16.16 map pixels, the height less 32 pixels (2 << 20 is 32 << 16).
            mCamera = new LevelSelectionCamera(mTilemapBackWidth << 22, (mTilemapBackHeight << 22) - (2 << 20), mPixelinePos.mX, mPixelinePos.mY);
        }
        else
        {
            // Pan entry from slot selection or the intro cutscene in worlds below 4: the camera
            // starts two tiles, 128 pixels, short of the map's right edge.
            mCamera = new LevelSelectionCamera(mTilemapBackWidth << 22, (mTilemapBackHeight << 22) - (2 << 20), (mTilemapBackWidth << 22) - (2 << 22), mPixelinePos.mY);
            // Example: a 20-tile-wide map puts the start at 1152 pixels; with Pixeline on level 0
            // at x 41, this gives (41 - 1152) << 16, a pan of 1111 pixels. If Pixeline is right of
            // the start, the value is positive and the pan ends on its first frame.
            mPanDistance = mPixelinePos.mX - ((mTilemapBackWidth << 22) - (2 << 22));
            mPanningSkipped = false;
        }

        // Preload pixeline
        PMImageManager.load(753, 116);

        // Enable progress bar
        PMFile.loadScreen = false;

        Touch.setControlOverlay();
    }

    public static void deinit()
    {
        //// Deinit script engine
        //// ---------------------------------------------------------------------------------
        LevelSelectionScriptHelper.deinit();

        //// Erase field data
        //// ---------------------------------------------------------------------------------
        mTilemapBack = null;
        mTilemapFront = null;
        mRunAnim = null;
        // The graphics are unloaded before the reference is dropped, so deinit relies on init
        // having loaded the movie.
        gmgLogoMovie.unloadGfx();
        gmgLogoMovie = null;
        mCamera = null;
        mHUD = null;
        Dialog.deinit();

        // Undo audio change
        PMAudio.deInitAudio();
    }

    /**
     * This method does not check the current state. The actual switch happens in
     * STATE_TRANSITION_TO_GMG once the curtain stops moving.
     */
    public static void gotoGetMoreGames(int param)
    {
        gmgParam = param;
        StateGetMoreGames.setCurtain(StateGetMoreGames.CURTAIN_FULLSCREEN);
        mState = STATE_TRANSITION_TO_GMG;
    }

    //// Loop function
    //// ---------------------------------------------------------------------------------
    public static void update()
    {
        // Update timer
        Timer.updateTimer();

        // Update script system
        LevelSelectionScriptHelper.update();

        // Update the dialog
        Dialog.update();

        // Update camera
        mCamera.update();

        // Update HUD alpha
        updateAlpha();

        // Update the HUD
        if (mState != STATE_TRANSITION_IN && mState != STATE_ENTER_PAN)
        {
            // The HUD is not updated during the fade-in or the pan, but the camera and HUD fade
            // above run in every state.
            mHUD.update();
        }

        // State machine
        switch (mState)
        {
            case STATE_TRANSITION_IN:
                if (TransitionEffect.update()) // Returns TRUE if the transition has finished
                {
            // Determine where to go next
                    if (!GameState.mMovePixelineToNextLevel)
                    {
                        // This is the same condition as the camera setup in init, so the pan runs
                        // exactly when the camera was placed at the pan start.
                        if ((mEnterParam == Defines.ENTER_SLOT_SELECTION || mEnterParam == Defines.ENTER_CUTSCENE_INTRO) && Defines.mWorldLookup[GameState.mLevel] < 4)
                        {
                            mState = STATE_ENTER_PAN;
                        }
                        else
                        {
                            mState = STATE_LEVEL_SELECTION;

                            // After a game completed without all items, the entry script runs only
                            // if no level past 1 has been reached.
                            if (mEnterParam != Defines.ENTER_GAME_COMPLETE_NOT_ALL_ITEMS)
                            {
                                LevelSelectionScriptHelper.startScript(LevelSelectionScriptHelper.EVENT_ENTER_LEVEL_SELECTION, mEnterParam);
                                LevelSelectionScriptHelper.update();
                            }
                            else
                            {
                                if (GameState.mReachedLevel <= 1)
                                {
                                    LevelSelectionScriptHelper.startScript(LevelSelectionScriptHelper.EVENT_ENTER_LEVEL_SELECTION, mEnterParam);
                                    LevelSelectionScriptHelper.update();
                                }
                            }

                            mSuppresHUD = false;
                        }
                    }
                    else
                    {
                        // Returning with the advance flag set: only levels 0 to 3 walk on
                        // automatically; from level 4 up, Pixeline stays where he is.
                        boolean result = GameState.mLevel < 4;

                        if (result)
                        {
                            int tempX = mLevelPositionsX[GameState.mLevel] << 16;
                            int tempY = mLevelPositionsY[GameState.mLevel] << 16;

                            // mLevel is raised before the walk so that the end of
                            // STATE_PIXELINE_MOVING snaps to the new flag.
                            GameState.mLevel++;

                            movePixeline(tempX, tempY, mLevelPositionsX[GameState.mLevel] << 16, mLevelPositionsY[GameState.mLevel] << 16);

                            mPixelineRight = true;
                        }
                        else
                        {
                            mState = STATE_LEVEL_SELECTION;
                        }

                        // The entry script starts in both branches, and the flag is cleared so a
                        // later entry does not advance again.
                        LevelSelectionScriptHelper.startScript(LevelSelectionScriptHelper.EVENT_ENTER_LEVEL_SELECTION, mEnterParam);
                        LevelSelectionScriptHelper.update();
                        GameState.mMovePixelineToNextLevel = false;

                        mSuppresHUD = false;
                    }
                }

                // Update
                draw();
                TransitionEffect.draw();

                break;

            case STATE_ENTER_PAN:
            {
                if (Touch.mScreenPressed)
                {
                    mPanningSkipped = true;
                }

                if (InputProxy.isPressedFire() || InputProxy.isPressedOK())
                {
                    mPanningSkipped = true;
                }

                // The end check runs before this frame's step, so the last step can leave
                // mPanDistance above 0 for one frame before it is clamped here.
                if (mPanDistance >= 0)
                {
                    mPanDistance = 0;
                    mState = STATE_LEVEL_SELECTION;
                    LevelSelectionScriptHelper.startScript(LevelSelectionScriptHelper.EVENT_ENTER_LEVEL_SELECTION, mEnterParam);
                    LevelSelectionScriptHelper.update();
                    mSuppresHUD = false;
                }
                else
                {
                    int speedPerSecond = 775757;
                    // 775757 / 64 is about 12121, so each mDt unit moves the camera about 0.185
                    // pixels; a skip doubles that.
                    int movementAmount = (speedPerSecond * Timer.mDt) >> 6;
                    if (mPanningSkipped)
                    {
                        mPanDistance += movementAmount << 1;
                    }
                    else
                    {
                        mPanDistance += movementAmount;
                    }
                }

                // The target is Pixeline minus the remaining distance, so it slides from the start
                // point toward Pixeline as mPanDistance rises to 0.
                mCamera.setTarget(mPixelinePos.mX - mPanDistance, mPixelinePos.mY);
                mCamera.update();

                draw();
            }
            break;

            case STATE_LEVEL_SELECTION:
                //// Make sure the HUD is ready
                //// ---------------------------------------------------------------------------------
                if (mHUD.isHUDReady() && !Dialog.isActive())
                {
            // Navigation
                    boolean canGoRight = (GameState.mLevel < GameState.mReachedLevel) && (GameState.mLevel < 22);
                    // Right is allowed only up to the highest reached level and below index 22,
                    // and is further limited to levels 0 to 3 just below; left is allowed only
                    // above 0.
                    boolean canGoLeft = GameState.mLevel > 0;
                    // Moving right is limited to the first levels
                    canGoRight = GameState.mLevel < 4 && canGoRight;

                    if (!mMovementDenied)
                    {
                        if (InputProxy.isHeldRight())
                        {
                            if (canGoRight)
                            {
                                int tempX = mLevelPositionsX[GameState.mLevel] << 16;
                                int tempY = mLevelPositionsY[GameState.mLevel] << 16;

                                GameState.mLevel++;

                                movePixeline(tempX, tempY, mLevelPositionsX[GameState.mLevel] << 16, mLevelPositionsY[GameState.mLevel] << 16);

                                mPixelineRight = true;
                            }
                            else
                            {
                                // A refused move plays sound 31 and sets mMovementDenied, which
                                // blocks both directions until they are released.
                                SoundBuffer.play(31, 200);
                                mMovementDenied = true;
                            }
                        }

                        if (InputProxy.isHeldLeft())
                        {
                            if (canGoLeft)
                            {
                                int tempX = mLevelPositionsX[GameState.mLevel] << 16;
                                int tempY = mLevelPositionsY[GameState.mLevel] << 16;

                                GameState.mLevel--;

                                movePixeline(tempX, tempY, mLevelPositionsX[GameState.mLevel] << 16, mLevelPositionsY[GameState.mLevel] << 16);

                                mPixelineRight = false;
                            }
                            else
                            {
                                SoundBuffer.play(31, 200);
                                mMovementDenied = true;
                            }
                        }
                    }

                    // transitionToGame ignores this press if a walk began earlier this frame,
                    // because it requires STATE_LEVEL_SELECTION.
                    if (InputProxy.isPressedFire() || InputProxy.isPressedOK())
                    {
                        transitionToGame();
                    }

                    if (InputProxy.isPressedFire3() && gmgLogoMovie.isDone())
                    {
                        gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }

                    if (InputProxy.isPressedCancel() || InputProxy.isReleasedBack())
                    {
                        transitionToSaveMenu();
                    }

                    if (!InputProxy.isHeldLeft() && !InputProxy.isHeldRight())
                    {
                        mMovementDenied = false;
                    }
                }

                // Blinking advances only in this state; draw shows the closed-eyes images whenever
                // mBlinkTimer is 0 or less.
                if (mBlinkTimer > 0)
                {
                    mBlinkTimer -= Timer.mDt;

                    if (mBlinkTimer <= 0)
                    {
                        mBlinkTimer = 0;

                        mEyesClosedTimer = 500;
                    }
                }
                else
                {
                    mEyesClosedTimer -= Timer.mDt;

                    if (mEyesClosedTimer <= 0)
                    {
                        mEyesClosedTimer = 0;

                        mBlinkTimer = (2000 * PMRandom.get16() >> 16) + 2000;
                    }
                }

                //// Update
                //// ---------------------------------------------------------------------------------
                draw();

                if (Dialog.isActive())
                {
                    Dialog.draw();
                }
                break;

            case STATE_PIXELINE_MOVING:
            {
                // Walking audio effect
                if (!PMAudio.isPlaying(36, -1))
                {
                    SoundBuffer.play(36, 500);
                }

                // 7943 / 64 is about 124 per mDt unit, so every walk takes about 528 mDt units,
                // whatever its length.
                mInterpPixeline += (7943 * Timer.mDt) >> 6;

                if (mInterpPixeline >= 65536)
                {
                    // On arrival the position snaps to the flag of the already updated mLevel and
                    // the offset is cleared.
                    mPixelinePos.mX = mLevelPositionsX[GameState.mLevel] << 16;
                    mPixelinePos.mY = mLevelPositionsY[GameState.mLevel] << 16;
                    mPixelineOffset.set(0, 0);

                    if (mWalkingEffectID != -1)
                    {
                        PMAudio.stop(mWalkingEffectID);
                    }
                    mWalkingEffectID = -1;

                    mState = STATE_LEVEL_SELECTION;
                }
                else
                {
                    mPixelineOffset.mX = MathUtil.smoothStep(mInterpPixeline, mPixelineMovement.mX);
                    mPixelineOffset.mY = MathUtil.smoothStep(mInterpPixeline, mPixelineMovement.mY);
                }

                // The camera follows Pixeline's drawn position, which is the start point plus the
                // eased offset.
                mCamera.setTarget(mPixelinePos.mX + mPixelineOffset.mX, mPixelinePos.mY + mPixelineOffset.mY);

                //// Update
                //// ---------------------------------------------------------------------------------
                draw();
            }
            break;

            case STATE_TRANSITION_OUT_GAME:
                // The fade-out is held while a dialog or script still runs; until then the dialog
                // is drawn over the map.
                if (!Dialog.isActive() && !LevelSelectionScriptHelper.isScriptPlaying())
                {
                    if (TransitionEffect.update())
                    {
                        int levelIndex = 0;
                        // From level 4 up, the exit goes to state 6 with
                        // StateDemoScreen.wasActivated set; below that it goes to state 5 with
                        // parameter 0.
                        boolean showTutorial = (GameState.mLevel >= 4);

                        // Reset auto demo mode timer
                        Main.counter = 0;

                        if (!showTutorial)
                        {
                            // Move on
                            PMStateManager.set(5, levelIndex);
                        }
                        else
                        {
                            // Move on to demo
                            StateDemoScreen.wasActivated = true;
                            PMStateManager.set(6, 0);
                        }
                    }

                    draw();
                    TransitionEffect.draw();
                }
                else
                {
                    draw();
                    Dialog.draw();
                }
                break;

            case STATE_TRANSITION_OUT_SLOT:
                if (!Dialog.isActive() && !LevelSelectionScriptHelper.isScriptPlaying())
                {
                    if (TransitionEffect.update())
                    {
                        PMDebug.println("PMStateManager.set(): STATE_StateSlotSelection");
                        PMStateManager.set(PMStateManager.STATE_StateSlotSelection, 1);
                    }

                    draw();
                    TransitionEffect.draw();
                }
                else
                {
                    draw();
                    Dialog.draw();
                }
                break;

            case STATE_TRANSITION_TO_GMG:
                // Waits for the curtain started in gotoGetMoreGames to stop, while draw keeps
                // drawing the curtains.
                if (!StateGetMoreGames.isCurtainsMoving())
                {
                    PMStateManager.set(PMStateManager.STATE_StateGetMoreGames, gmgParam);
                }
                draw();
                break;
        }

        PMSystem.nextFrame();
    }

    //// Drawing
    //// ---------------------------------------------------------------------------------
    public static void draw()
    {
        // Every layer converts a 16.16 map position p to a screen pixel as (p * 5 / 2) >> 16,
        // minus the same value for the camera. The multiply by 5 is done in long because it would
        // overflow an int above about 6553 map pixels.
        Vector2 camXY = mCamera.getTranslationFP();
        long camX = (camXY.mX * 5L) >> 1;
        long camY = (camXY.mY * 5L) >> 1;

        // Draw base tiles
        {
            int border = 4;
            // Culling works in unscaled map pixels. The screen spans 640 / 2.5 = 256 map pixels,
            // which is four 64-pixel tiles, so five columns starting at the camera's tile cover a
            // partly visible one.
            int startXPix = (camXY.mX >> 16);
            int startXTil = startXPix / 64;
            int endXTil = startXTil + (border + 1);

            if (startXTil < 0)
            {
                startXTil = 0;
            }
            if (endXTil > mTilemapBackWidth)
            {
                endXTil = mTilemapBackWidth;
            }

            for (int y = 0; y < mTilemapBackHeight; y++)
            {
                for (int x = startXTil; x < endXTil; x++)
                {
                    long xx = ((x * (1 << 22)) * 5L) >> 1;
                    long yy = ((y * (1 << 22)) * 5L) >> 1;
                    // Each tile step is 1 << 22, or 64 map pixels, which puts tiles 160 screen
                    // pixels apart.
                    int px = (int) ((xx >> 16) - (camX >> 16));
                    int py = (int) ((yy >> 16) - (camY >> 16));

                    int tile = mTilemapBack[x][y];
                    if (tile > 0)
                    {
                        PMImageManager.draw(785 + (tile - 1), px, py);
                    }
                }
            }
        }

        // Draw level flags
        for (int i = 0; i < Defines.NUM_LEVELS; i++)
        {
            long xx = ((mLevelPositionsX[i] << 16) * 5L) >> 1;
            long yy = ((mLevelPositionsY[i] << 16) * 5L) >> 1;
            int px = (int) ((xx >> 16) - (camX >> 16));
            int py = (int) ((yy >> 16) - (camY >> 16));

            // Flags up to and including the highest reached level use image 758; later flags use
            // 759.
            if (i <= GameState.mReachedLevel)
            {
                PMImageManager.draw(758, px, py);
            }
            else
            {
                PMImageManager.draw(759, px, py);
            }
        }

        boolean flip = true;
        if (mPixelineRight)
        {
            flip = false;
        }
        // Draw "PIXELINE"
        if (mState == STATE_PIXELINE_MOVING)
        {
            // While walking, the run animation advances here in draw at the eased position;
            // otherwise image 753 is drawn at mPixelinePos.
            long xx = ((mPixelinePos.mX + mPixelineOffset.mX) * 5L) >> 1;
            long yy = ((mPixelinePos.mY + mPixelineOffset.mY) * 5L) >> 1;
            int px = (int) ((xx >> 16) - (camX >> 16));
            int py = (int) ((yy >> 16) - (camY >> 16));

            mRunAnim.update(Timer.mDt);
            mRunAnim.draw(px, py, flip);
        }
        else
        {
            int pixX = (int) (((mPixelinePos.mX * 5L) >> 1 >> 16) - (camX >> 16));
            int pixY = (int) (((mPixelinePos.mY * 5L) >> 1 >> 16) - (camY >> 16));
            PMImageManager.draw(753, pixX, pixY, flip, 0);
        }

        // Draw the closed eyes of the squid and the hippo
        if (mBlinkTimer <= 0)
        {
            long xx = ((SQUID_EYES_X << 16) * 5L) >> 1;
            long yy = ((SQUID_EYES_Y << 16) * 5L) >> 1;
            int px = (int) ((xx >> 16) - (camX >> 16));
            int py = (int) ((yy >> 16) - (camY >> 16));
            // The closed-eyes images are drawn only when their point lies strictly inside the
            // 640-pixel screen width.
            if (px > 0 && px < 640)
            {
                PMImageManager.draw(760, px, py);
            }

            xx = ((HIPPO_EYES_X << 16) * 5L) >> 1;
            yy = ((HIPPO_EYES_Y << 16) * 5L) >> 1;
            px = (int) ((xx >> 16) - (camX >> 16));
            py = (int) ((yy >> 16) - (camY >> 16));
            if (px > 0 && px < 640)
            {
                PMImageManager.draw(761, px, py);
            }
        }

        // Draw foreground tiles
        {
            // Same culling as the background layer; the foreground is drawn after Pixeline and the
            // flags, so it appears on top of them.
            int border = 4;
            int startXPix = (camXY.mX >> 16);
            int startXTil = startXPix / 64;
            int endXTil = startXTil + (border + 1);

            if (startXTil < 0)
            {
                startXTil = 0;
            }
            if (endXTil > mTilemapBackWidth)
            {
                endXTil = mTilemapBackWidth;
            }

            for (int y = 0; y < mTilemapBackHeight; y++)
            {
                for (int x = startXTil; x < endXTil; x++)
                {
                    long xx = ((x * (1 << 22)) * 5L) >> 1;
                    long yy = ((y * (1 << 22)) * 5L) >> 1;
                    int px = (int) ((xx >> 16) - (camX >> 16));
                    int py = (int) ((yy >> 16) - (camY >> 16));

                    int tile = mTilemapFront[x][y];
                    if (tile > 0)
                    {
                        PMImageManager.draw(762 + (tile - 1), px, py);
                    }
                }
            }
        }

        // Render HUD
        mHUD.draw(mHUDAlpha);

        // Draw GMG Logo
        if (mState != STATE_TRANSITION_IN && mState != STATE_ENTER_PAN && !Dialog.isActive())
        {
            // The logo movie advances only on frames where it is drawn.
            gmgLogoMovie.update(Timer.mDt);
            gmgLogoMovie.draw(360, 360);
        }

        if (Dialog.isActive())
        {
            Dialog.draw();
        }

        // Draw the curtain
        StateGetMoreGames.drawCurtains();
    }

    /**
     * Starts a walk: stores the displacement, resets progress and offset, and switches state.
     * Callers change GameState.mLevel first so that arrival snaps to the new flag.
     */
    private static void movePixeline(int xFrom, int yFrom, int xTo, int yTo)
    {
        mPixelineMovement.mX = xTo - xFrom;
        mPixelineMovement.mY = yTo - yFrom;
        mPixelinePos.set(xFrom, yFrom);
        mPixelineOffset.set(0, 0);

        mInterpPixeline = 0;

        mState = STATE_PIXELINE_MOVING;
    }

    public static void loadTilemapBack()
    {
        // File layout: width and height as shorts, then one short per tile, row by row. Each value
        // is cut to a byte and stored [x][y].
        PMFile.openFile("levelSelectBackground.map");

        short sw = PMFile.readShort();
        short sh = PMFile.readShort();
        mTilemapBackWidth = sw;
        mTilemapBackHeight = sh;

        mTilemapBack = new byte[sw][sh];

        for (short y = 0; y < sh; y++)
        {
            for (short x = 0; x < sw; x++)
            {
                short tile = PMFile.readShort();
                mTilemapBack[x][y] = (byte) tile;
            }
        }
    }

    public static void loadTilemapFront()
    {
        // Uses the same file layout as loadTilemapBack.
        PMFile.openFile("levelSelectForground.map");

        short sw = PMFile.readShort();
        short sh = PMFile.readShort();

        mTilemapFront = new byte[sw][sh];

        for (short y = 0; y < sh; y++)
        {
            for (short x = 0; x < sw; x++)
            {
                short tile = PMFile.readShort();
                mTilemapFront[x][y] = (byte) tile;
            }
        }
    }

    public static void transitionToGame()
    {
        // Ignored unless free selection is active with no dialog open, so repeated presses and
        // presses during a walk do nothing.
        if (mState == StateLevelSelection.STATE_LEVEL_SELECTION && !Dialog.isActive())
        {
            mState = STATE_TRANSITION_OUT_GAME;
            // The game exit fades the music and plays sound 37, while the save-menu exit does not
            // fade and plays sound 34. Both stop MusicBuffer and hide the HUD.
            TransitionEffect.setFadeMusic(true);
            TransitionEffect.init(true);
            MusicBuffer.stop();
            SoundBuffer.play(37, 1000);
            mSuppresHUD = true;
        }
    }

    public static void transitionToSaveMenu()
    {
        if (mState == StateLevelSelection.STATE_LEVEL_SELECTION && !Dialog.isActive())
        {
            mState = STATE_TRANSITION_OUT_SLOT;
            TransitionEffect.setFadeMusic(false);
            TransitionEffect.init(true);
            MusicBuffer.stop();
            SoundBuffer.play(34, 500);
            mSuppresHUD = true;
        }
    }

    /**
     * Moves mHUDAlpha between 0 and 65536 by 15887 / 64, about 248 per mDt unit, so a full fade
     * takes about 264 mDt units; the value is clamped at both ends.
     */
    private static void updateAlpha()
    {
        if (Dialog.isActive() || mSuppresHUD)
        {
            if (mHUDAlpha > 0)
            {
                mHUDAlpha -= (15887 * Timer.mDt) >> 6;
                if (mHUDAlpha < 0)
                {
                    mHUDAlpha = 0;
                }
            }
        }
        else
        {
            if (mHUDAlpha < 65536)
            {
                mHUDAlpha += (15887 * Timer.mDt) >> 6;
                if (mHUDAlpha > 65536)
                {
                    mHUDAlpha = 65536;
                }
            }
        }
    }

} // end class StateLevelSelection
