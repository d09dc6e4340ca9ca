/*
 * Runs a level as a static state machine that update steps once per frame: load, transition in,
 * running, paused and transition out. init prepares sound buffers, the pause menu, the timer and
 * the dialog, and starts the world's music. The load state then builds a World from the level
 * file, and every later state draws it, updating it only while running. The three exit methods
 * record a reason and start the outgoing transition. When that transition finishes, the reason
 * decides which PMStateManager state comes next, or whether the level reloads.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.SaveGameHelper;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.SoundBufferPositional;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.TransitionEffect;
import dk.torlatro.skeleton.menu.StateDemoScreen;

public class StateGame
{
    /**
     * Values of mState. Only STATE_PAUSED is visible outside the class.
     */
    private static final int STATE_LOAD_LEVEL = 0;
    private static final int STATE_TRANSITION_IN = 1;
    private static final int STATE_RUNNING = 2;
    public static final int STATE_PAUSED = 3;
    private static final int STATE_TRANSITION_OUT = 4;

    /**
     * Written by init and by the exit and pause methods; update dispatches on it every frame.
     */
    public static int mState;
    private static int mBackgroundColor;

    public static World mWorld;

    /**
     * Loading text and its pixel width, both computed in init so the load state can center the
     * text. mLoadingFrameCount counts the frames the text is shown before loading begins.
     */
    private static int mLoadingWidth;
    private static int mLoadingFrameCount;
    private static String mLoadingStr;

    /**
     * Indexed by GameState.mLevel, so levels 0 to 3 are the ones that have a file here.
     */
    private static String[] mLevelFilenames =
    {
        "W01L01.bin",
        "W01L03.bin",
        "W01L05.bin",

        "W02L01.bin",
    };

    /**
     * Set by the three exit methods and read only when the outgoing transition ends.
     */
    private static final int EXIT_STATE_INVALID = -1;
    private static final int EXIT_STATE_WON = 0;
    private static final int EXIT_STATE_DEATH = 1;
    private static final int EXIT_STATE_RESTART = 2;
    private static final int EXIT_STATE_QUIT = 3;

    private static int mExitState;

    /**
     * mSuppresHUD is set whenever play leaves the running state and cleared on entering it.
     * mHUDAlpha is the value every World.draw call receives.
     */
    private static boolean mSuppresHUD;
    private static int mHUDAlpha;

    public StateGame()
    {
    }

    /**
     * Leaves mState at STATE_LOAD_LEVEL, so the next update shows the loading text before any
     * level data is read. A world number outside 0 to 4 starts no music.
     */
    public static void init(int level)
    {
        PMFile.loadScreen = true;

        mLoadingStr = PMText.getText(196608);
        mLoadingWidth = PMFont.stringWidth(mLoadingStr, 0);
        // Three frames of loading text are drawn; the load itself runs on the fourth frame.
        mLoadingFrameCount = 3;

        PauseMenu.init();

        SoundBuffer.init();
        SoundBufferPositional.init();

        mExitState = EXIT_STATE_INVALID;

        int music;

        switch( Defines.mWorldLookup[GameState.mLevel] )
        {
            case 0:
            {
                music = 21;
                MusicBuffer.play( music );
            }break;

            case 1:
            {
                music = 18;
                MusicBuffer.play( music );
            }break;

            case 2:
            {
                music = 15;
                MusicBuffer.play( music );
            }break;

            case 3:
            {
                music = 16;
                MusicBuffer.play( music );
            }break;

            case 4:
            {
                music = 17;
                MusicBuffer.play( music );
            }break;
            default:
        }

        mSuppresHUD = true;
        mHUDAlpha = 0;

        Timer.initTimer();

        dk.torlatro.skeleton.Dialog.init( 0, 0 );

        mState = STATE_LOAD_LEVEL;

        PMFile.loadScreen = false;

        Main.counter = 0;
    }

    public static void deinit()
    {
        mWorld = null;

        dk.torlatro.skeleton.Dialog.deinit();

        PMAudio.deInitAudio();
    }

    /**
     * Updates the timer and the dialog, then draws and advances the current state, and always ends
     * by calling PMSystem.nextFrame.
     */
    public static void update()
    {
        Timer.updateTimer();

        // Dialog
        dk.torlatro.skeleton.Dialog.update();

        switch( mState )
        {
            case STATE_LOAD_LEVEL:
            {
                PMCanvas.PMGraphics_setColor(0x000000);
                PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

                // Show loading string
                if( mLoadingFrameCount > 0 )
                {
                    // Centers the text on the 640-pixel-wide screen. For example, a width of 100
                    // gives x = 320 - 50 = 270.
                    int x = 320 - (mLoadingWidth >> 1);
                    PMCanvas.PMGraphics_drawString(x, 147, mLoadingStr, 0);
                    mLoadingFrameCount--;
                }
                else
                {
                    // Check if level is already loaded
                    if( GameState.mLevel != GameState.mLastPlayedLevel )
                    {
                        // Completely fresh level
                        GameState.resetState();
                    }
                    else
                    {
                        // Same level loaded - restore state
                        GameState.restoreStoredState();
                    }

                    // Different territory - unload art
                    if( GameState.mLastPlayedLevel >= 0 &&
                        Defines.mWorldLookup[GameState.mLevel] != Defines.mWorldLookup[GameState.mLastPlayedLevel])
                    {
                        // Art is unloaded only when a previous level exists and lies in another
                        // world. The >= 0 test keeps a negative mLastPlayedLevel out of the world
                        // lookup.
                        PMImageManager.unloadAll();
                    }

                    // These flags are read when the level is won, so each load starts them at
                    // false.
                    GameState.mAllGoldCoinsCollected = false;
                    GameState.mAllChestsOpened = false;

                    // Only worlds 0 and 1 set a color; for other worlds, mBackgroundColor keeps
                    // its previous value.
                    switch( Defines.mWorldLookup[GameState.mLevel] )
                    {
                        case 0:
                        {
                            mBackgroundColor = 0x16977d;
                        }break;

                        case 1:
                        {
                            mBackgroundColor = 0x81f2ff;
                        }break;
                    }

                    mWorld = new World( mLevelFilenames[GameState.mLevel] );

                    // Force one world update
                    mWorld.update();

                    // Recording the level here makes a later reload of the same level take the
                    // restoreStoredState branch above.
                    GameState.mLastPlayedLevel = GameState.mLevel;

                    // Transition in
                    TransitionEffect.init( false );

                    mState = STATE_TRANSITION_IN;
                }
            }break;

            case STATE_TRANSITION_IN:
            {
                PMCanvas.PMGraphics_setColor(mBackgroundColor);
                PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

                mWorld.draw( mHUDAlpha );

                TransitionEffect.draw();

                // The world is drawn but not updated until the effect completes.
                if( TransitionEffect.update() == true )
                {
                    mWorld.eventStarted();
                    mState = STATE_RUNNING;
                    mSuppresHUD = false;
                }
            }break;

            case STATE_RUNNING:
            {
                PMCanvas.PMGraphics_setColor(mBackgroundColor);
                PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

                // Update world
                mWorld.update();
                mWorld.draw( mHUDAlpha );

                // Update dialog
                if( dk.torlatro.skeleton.Dialog.isActive() == true )
                {
                    dk.torlatro.skeleton.Dialog.draw();
                }
                else
                {
                    // Back or cancel opens the pause menu only while no dialog is showing;
                    // otherwise those presses are ignored here.
                    if( InputProxy.isPressedCancel() == true || InputProxy.isPressedBack() == true )
                    {
                        startMenu();
                    }
                }
            }break;

            case STATE_PAUSED:
            {
                PMCanvas.PMGraphics_setColor(mBackgroundColor);
                PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

                mWorld.draw( mHUDAlpha );

                // Update dialog
                if( InputProxy.isPressedCancel() == true && dk.torlatro.skeleton.Dialog.isActive() == false )
                {
                    // Cancel closes the menu only when no dialog is open. The world is drawn but
                    // not updated while paused.
                    PauseMenu.closeMenu();
                }

                if( PauseMenu.update() == true )
                {
                    // Menu closed
                    mWorld.eventUnpaused();
                    // eventUnpaused pairs with the eventPaused call made in startMenu.
                    mState = STATE_RUNNING;
                    mSuppresHUD = false;
                }
                else
                {
                    PauseMenu.draw();
                }
            }break;

            case STATE_TRANSITION_OUT:
            {
                PMCanvas.PMGraphics_setColor(mBackgroundColor);
                PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

                mWorld.draw( mHUDAlpha );
                InputProxy.drawTouchInput( true );

                TransitionEffect.draw();

                if( TransitionEffect.update() == true )
                {
                    // Exit handling runs once, on the frame the closing effect completes.
                    switch( mExitState )
                    {
                        case EXIT_STATE_WON:
                        {
                            // Save the players world
                            SaveGameHelper.saveSlot();

                            GameState.updateCollectionState();

                            if( GameState.mPlayCutscene != 0 )
                            {
                                // Play cutscene
                                PMStateManager.set(PMStateManager.STATE_StateCutscene, 0);
                            }
                            else
                            {
                                int messageId = 0xff;

                                // Priority order: all items across the game first, then both
                                // mAllGoldCoinsCollected and mAllChestsOpened, otherwise the
                                // not-all-items message.
                                if( GameState.mAllCollectedInGame == true )
                                {
                                    messageId = Defines.ENTER_GAME_COMPLETE_ALL_ITEMS_IN_GAME;
                                }
                                else if( GameState.mAllGoldCoinsCollected == true && GameState.mAllChestsOpened == true )
                                {
                                    // All gold coins and chests collected
                                    messageId = Defines.ENTER_GAME_COMPLETE_ALL_ITEMS;
                                }
                                else
                                {
                                    messageId = Defines.ENTER_GAME_COMPLETE_NOT_ALL_ITEMS;
                                }

                                // The state number passed to PMStateManager.set is 2, or 6 from
                                // level 3 on, which also sets StateDemoScreen.wasActivated.
                                int transition = 2;
                                if( GameState.mLevel >= 3 )
                                {
                                    transition = 6;
                                    StateDemoScreen.wasActivated = true;
                                }

                                PMStateManager.set(transition, messageId);
                            }
                        }break;

                        case EXIT_STATE_DEATH:
                        {
                            boolean playerDead = false;

                            // Zero or fewer lives counts as game over. Any remaining life returns
                            // to STATE_StateLevelSelection with ENTER_GAME_NOT_COMPLETE_LIVES_LEFT.
                            if( GameState.mLives <= 0 )
                            {
                                playerDead = true;
                            }

                            if( playerDead == true )
                            {
                                // Show game over
                                PMStateManager.set(PMStateManager.STATE_StateGameover, 0);
                            }
                            else
                            {
                                // Lives left - back to the menu
                                PMStateManager.set(PMStateManager.STATE_StateLevelSelection, Defines.ENTER_GAME_NOT_COMPLETE_LIVES_LEFT);
                            }
                        }break;

                        case EXIT_STATE_RESTART:
                        {
                            // resetState runs before deinit and init(0). Because mLastPlayedLevel
                            // still equals mLevel, the reload takes the restoreStoredState branch
                            // and does not call PMImageManager.unloadAll.
                            GameState.resetState();

                        	deinit();

                            init( 0 );
                        }break;

                        case EXIT_STATE_QUIT:
                        {
                            // Quit game
                            PMStateManager.set(PMStateManager.STATE_StateLevelSelection, Defines.ENTER_PAUSE_MENU);
                        }break;
                    }
                }

            }break;
        }

        PMSystem.nextFrame();
    }

    /**
     * true records a win and false a death. Like the other two exit methods, it starts the
     * outgoing effect with TransitionEffect.init(true) and suppresses the HUD. The reason is acted
     * on only after the effect finishes.
     */
    public static void transitionToMenu( boolean success )
    {
        if( success == true )
        {
            // Level completed!!
            mExitState = EXIT_STATE_WON;
        }
        else
        {
            // Level failed
            mExitState = EXIT_STATE_DEATH;
        }

        mState = STATE_TRANSITION_OUT;
        TransitionEffect.init( true );
        mSuppresHUD = true;
    }

    /**
     * The quit exit returns to level selection with ENTER_PAUSE_MENU.
     */
    public static void transitionToMenuPauseMenu()
    {
        // Quit level from pause menu
        mExitState = EXIT_STATE_QUIT;
        mState = STATE_TRANSITION_OUT;
        TransitionEffect.init( true );
        mSuppresHUD = true;
    }

    /**
     * Exits through the same transition, but its handling reinitialises this state in place of
     * switching to another one.
     */
    public static void restartLevel()
    {
        mExitState = EXIT_STATE_RESTART;
        mState = STATE_TRANSITION_OUT;
        TransitionEffect.init( true );
        mSuppresHUD = true;
    }

    /**
     * Does nothing when the world refuses to pause. Otherwise it drops pending touch input and
     * zeroes the pad axes, opens the menu, tells the world, and only then switches to
     * STATE_PAUSED.
     */
    public static void startMenu()
    {
        if( mWorld.canPause() == true )
        {
            Touch.releasePos();
            Touch.flush();

            // Reset pad state
            InputProxy.mPadX = 0;
            InputProxy.mPadY = 0;

            PauseMenu.openMenu();

            // Let world know
            mWorld.eventPaused();

            // Switch state
            mState = STATE_PAUSED;

            mSuppresHUD = true;
        }
    }

    private static void updateAlpha()
    {
    }

}
