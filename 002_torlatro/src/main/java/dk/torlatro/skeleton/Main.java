/*
 * Boots the game, runs per-frame housekeeping, draws the loading screen, routes touch events to
 * the right screen, and forwards debug hooks to the running world. init calls preMenuInit first,
 * so files, game data, images, fonts and input proxy are ready before saves, audio, music buffer
 * and touch are set up, and then the language-select state is entered. preFlush must be called
 * each frame so the sound and music buffers advance and released touches are cleared. The three
 * touch handlers share GameState, Touch and the overlay table in PMCanvas, and each hands the
 * whole event to the get-more-games screen while it is active.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.io.PMGameData;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMTimer;
import dk.torlatro.rflib.util.PMLocale;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.rflib.util.PMTrigonometry;
import dk.torlatro.skeleton.game.PauseMenu;
import dk.torlatro.skeleton.game.StateGame;
import dk.torlatro.skeleton.getmoregames.StateGetMoreGames;
import dk.torlatro.skeleton.j2memenus.StateAudioOnOff;
import dk.torlatro.skeleton.j2memenus.StateLanguageSelect;
import dk.torlatro.skeleton.menu.StateLevelSelection;
import dk.torlatro.skeleton.menu.StateSlotSelection;

public class Main {

    public static void init() {
        PMLocale.set(PMLocale.getDefault());
        PMTimer.setTick(0L);

        // Runs before SaveGameHelper.init and the audio setup below, so game data, images, fonts
        // and the input proxy already exist when they run.
        preMenuInit();

        SaveGameHelper.init();

        //
        // Music Samples
        //
        PMAudio.initAudio(45);
        // Each call registers a sample under a fixed id with a name and size; every id used below
        // lies in 0..44, under the 45 passed to initAudio. Music uses type 8 and effects type 6.
        PMAudio.loadRegOnly(19, "TitleMusic", 8, 1803492);
        PMAudio.loadRegOnly(20, "StoryMusic", 8, 516178);
        PMAudio.loadRegOnly(21, "World1Music", 8, 1235068);
        PMAudio.loadRegOnly(18, "World2Music", 8, 1479156);
        PMAudio.loadRegOnly(15, "World3Music", 8, 1281879);
        PMAudio.loadRegOnly(16, "World4Music", 8, 1382190);
        PMAudio.loadRegOnly(17, "World5Music", 8, 1382190);

        //
        // SFX Samples
        //
        PMAudio.loadRegOnly(28, "sfxPlayerJump", 6, 9498);
        PMAudio.loadRegOnly(25, "sfxPlayerJumpTotem1", 6, 11260);
        PMAudio.loadRegOnly(22, "sfxPlayerJumpTotem2", 6, 10854);
        PMAudio.loadRegOnly(23, "sfxPlayerJumpTotem3", 6, 11122);
        PMAudio.loadRegOnly(24, "sfxLandOnMonster", 6, 3872);
        PMAudio.loadRegOnly(0, "sfxPlayerLoseHealthMonster", 6, 4940);
        PMAudio.loadRegOnly(5, "sfxPlayerLoseLife", 6, 11114);
        PMAudio.loadRegOnly(6, "sfxPlayerGainLife", 6, 13744);
        PMAudio.loadRegOnly(7, "sfxPlayerGainSilverCoin", 6, 12926);
        PMAudio.loadRegOnly(4, "sfxPlayerGainGoldCoin", 6, 39090);
        PMAudio.loadRegOnly(1, "sfxPlayerGainKey", 6, 24190);
        PMAudio.loadRegOnly(2, "sfxPlayerOpenChest", 6, 21036);
        PMAudio.loadRegOnly(3, "sfxPlayerGainHealth", 6, 6892);
        PMAudio.loadRegOnly(12, "sfxPlayerCheckpoint", 6, 28366);
        PMAudio.loadRegOnly(13, "sfxPlayerExit1", 6, 60406);
        PMAudio.loadRegOnly(14, "sfxPlayerTotemTransition", 6, 11358);
        PMAudio.loadRegOnly(11, "sfxEnemyJump", 6, 4988);
        PMAudio.loadRegOnly(8, "sfxEnemyShoot", 6, 6204);
        PMAudio.loadRegOnly(9, "sfxEnemySpikes", 6, 19786);
        PMAudio.loadRegOnly(10, "sfxPauseMenuOpen", 6, 23404);
        PMAudio.loadRegOnly(29, "sfxPauseMenuClose", 6, 27788);
        PMAudio.loadRegOnly(35, "sfxPauseMenuSelectItem", 6, 2618);
        PMAudio.loadRegOnly(36, "sfxLevelSelectFootsteps", 6, 14990);
        PMAudio.loadRegOnly(37, "sfxLevelSelectStartLevel", 6, 23084);
        PMAudio.loadRegOnly(34, "sfxPushStartButton", 6, 2758);
        PMAudio.loadRegOnly(31, "sfxLevelSelectCannotWalk", 6, 7500);
        PMAudio.loadRegOnly(32, "sfxCutsceneSkip", 6, 5828);
        PMAudio.loadRegOnly(33, "sfxCutsceneChangePicture", 6, 2258);
        PMAudio.loadRegOnly(42, "sfxSceneSkip", 6, 2756);
        PMAudio.loadRegOnly(43, "sfxWorldChange1", 6, 7220);
        PMAudio.loadRegOnly(44, "sfxMainMenuDelete", 6, 10428);
        PMAudio.loadRegOnly(41, "sfxMainMenuNew", 6, 980);
        PMAudio.loadRegOnly(38, "sfxMainMenuLoad", 6, 11812);
        PMAudio.loadRegOnly(39, "sfxDanger2", 6, 9964);
        PMAudio.loadRegOnly(40, "sfxDanger3Rumble", 6, 59238);
        PMAudio.loadRegOnly(30, "sfxDanger3Hit", 6, 48464);

        // Only registers samples above; MusicBuffer.init resets its state to stopped with no
        // track, so nothing plays until MusicBuffer.play is called and the next preFlush starts
        // it.
        MusicBuffer.init();

        Touch.init();

        // Every start goes through language selection first.
        PMStateManager.set(PMStateManager.STATE_StateLanguageSelect, 0);
    }

    public static void preExit() {
        Dialog.deinit();
    }

    public static void preFlush() {
        // Audio buffers update first; released touches are cleared before key input is polled, so
        // a release is only visible for one frame.
        SoundBuffer.update();
        MusicBuffer.update();
        
        Touch.clearReleased();
        InputProxy.checkForKeyInput();
    }

    public static void toggleAnalogControls() {
        // Analog control can only be toggled in single-touch mode; otherwise the call does
        // nothing.
        if (!GameState.mIsSingleTouch) {
            return;
        }

        if (GameState.mAnalogTouch == 0) {
            GameState.mAnalogTouch = 1;
        } else {
            GameState.mAnalogTouch = 0;
        }

        // The on-screen controls are rebuilt so the overlay matches the new mode.
        Touch.setControlOverlay();
    }

    public static void preMenuInit() {
        PMRandom.init(0);
        PMFile.initBFC();

        //
        // Start in non-analog / digital mode
        //
        GameState.mAnalogTouch = 0;

        //
        // We assume that we always start the game
        // in single touch mode
        //
        GameState.mIsSingleTouch = true;

        //
        // Load game settings
        //
        PMGameData.load();

        PMImageManager.init();
        PMTrigonometry.init();

        //
        // Init and configure fonts
        //
        PMFont.init(3);
        // Three fonts go into slots 0 to 2, matching the count of 3 passed to PMFont.init.
        PMFont.load(0, (short) -17682, (short) 30525, (short) -13740, (byte) 14, (short) -31608, -1, -2, 0);
        PMFont.load(1, (short) 11295, (short) -7732, (short) 23717, (byte) 8, (short) 4729, -1, -2, 0);
        PMFont.load(2, (short) -32074, (short) 20325, (short) -3572, (byte) 8, (short) -17200, -1, -2, 0);

        InputProxy.init();
    }

    public static void externalEvent() {
    }

    public static void drawExternal() {
    }

    public static void drawIncorrectRotation() {
    }

    /**
     * Bar width in pixels; grows by one on every drawLoading call and wraps to 0 past the
     * 640-pixel screen width.
     */
    public static int loadBarWidth = 0;
    /**
     * Counts drawLoading calls; the screen is only redrawn when it is a multiple of 10.
     */
    public static int counter = 0;
    /**
     * Loading text, fetched once on first redraw and reused after.
     */
    public static String loadingStr = null;

    /* Draws the loading screen */
    public static void drawLoading() {
        PMCanvas.PMGraphics_setColor(0, 0, 0);
        loadBarWidth += 1;

        // Only every tenth call repaints, so on call 25 the bar has grown to 25 but the screen
        // still shows width 20 from call 20.
        if (counter % 10 == 0) {
            PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);

            if (loadBarWidth > 640) {
                loadBarWidth = 0;
            }

            PMCanvas.PMGraphics_setColor(255, 255, 255);
            PMCanvas.PMGraphics_fillRect(0, 348, loadBarWidth, 6);


            PMCanvas.PMGraphics_setColor(0xd0, 0x8b, 0x19);
            PMCanvas.PMGraphics_fillRect(0, 90, 640, 180);

            PMCanvas.PMGraphics_setColor(0x74, 0x4f, 0x13);
            PMCanvas.PMGraphics_drawLine(0, 90, 640, 90);
            PMCanvas.PMGraphics_drawLine(0, 270, 640, 270);

            int xStart = 0;

            // As a 16.16 division 640/34 is about 18.8; the shift keeps 18 and the +1 adds a
            // partial tile, so 19 tiles of 34 px cover 646 px, wider than the screen.
            int screens = PMMath.DIV(640 << 16, 34 << 16);

            screens = (screens >> 16) + 1;

            // PMFile.loadScreen is cleared while tiles and text are drawn and put back afterwards,
            // so the caller's value is unchanged when this returns.
            boolean b = PMFile.loadScreen;
            PMFile.loadScreen = false;

            for (int i = 0; i < screens; i++) {
                PMImageManager.draw(271, xStart + (i * 34), 104);
                PMImageManager.draw(275, xStart + (i * 34), 256);
            }

            if (loadingStr == null) {
                loadingStr = PMText.getText(196608);
            }

            PMCanvas.PMGraphics_drawStringBox(0, 153, 640, 360, loadingStr, 0, 0, 99, true);

            PMFile.loadScreen = b;
        }
        counter++;
        // Input reset and flush run on every call, including those that skip the repaint.
        PMCanvas.PMInput_reset();
        PMCanvas.PMGraphics_flush();
    }

    public static void touchDown(int id, int x, int y, int originalEvent) {
        // While the get-more-games screen is active it gets every touch and nothing else does.
        if (PMStateManager.currentState == PMStateManager.STATE_StateGetMoreGames) {
            StateGetMoreGames.touchDown(id, x, y);
            return;
        }

        // Touch down event.
        Touch.mScreenPressed = true;

        // Check overlap; overlay records are 7 ints long.
        for (int j = 0; j < PMCanvas.PMTouch_overlay.length; j += PMCanvas.PMTouch_ITEM_SIZE) {
            // Each overlay record whose mask equals the touch id and whose type is a point handles
            // it; if several records match, the handler runs once per record.
            if (PMCanvas.PMTouch_overlay[j + PMCanvas.PMTouch_ITEM_MASK] == id && 
                PMCanvas.PMTouch_overlay[j + PMCanvas.PMTouch_ITEM_TYPE] == PMCanvas.PMTouch_ITEM_TYPE_POINT) {
                if (id == Touch.VBUTTON_MASK_ID_DPAD) {
                    Touch.setPushPos(x, y);
                } else if (id == Touch.VBUTTON_MASK_ID_GMG) {
                    // A press opens get-more-games only when the screen is idle, no dialog is up
                    // and the logo movie is done; the level-selection check here is stricter than
                    // in move and up, which accept any state but the two entry transitions.
                    if (PMStateManager.currentState == PMStateManager.STATE_StateLevelSelection && StateLevelSelection.mState == StateLevelSelection.STATE_LEVEL_SELECTION && !Dialog.isActive() && StateLevelSelection.gmgLogoMovie.isDone()) {
                        StateLevelSelection.gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }
                    if (PMStateManager.currentState == PMStateManager.STATE_StateSlotSelection && !Dialog.isActive() && StateSlotSelection.mState == StateSlotSelection.STATE_SLOT_SELECT && StateSlotSelection.mSlotState == StateSlotSelection.SLOT_STATE_IDLE && StateSlotSelection.gmgLogoMovie.isDone()) {
                        StateSlotSelection.gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }
                } else {
                    Touch.touchDown(id, x, y);
                }
            }
        }

        // Send this to the pause menu
        PauseMenu.touchDown(x, y);

        // Language select and audio on/off take only down and up events, never moves.
        if (PMStateManager.currentState == PMStateManager.STATE_StateLanguageSelect) {
            StateLanguageSelect.touchDown(x, y);
        }

        if (PMStateManager.currentState == PMStateManager.STATE_StateAudioOnOff) {
            StateAudioOnOff.touchDown(x, y);
        }
    }

    public static void touchMove(int id, int x, int y, int originalEvent) {
        if (PMStateManager.currentState == PMStateManager.STATE_StateGetMoreGames) {
            StateGetMoreGames.touchMove(id, x, y);
            return;
        }

        // Drag event.
        Touch.mScreenPressed = false;
        // Moves clear mScreenPressed, so it stays true only from a down until the next move or up.
        for (int j = 0; j < PMCanvas.PMTouch_overlay.length; j += PMCanvas.PMTouch_ITEM_SIZE) {
            if (PMCanvas.PMTouch_overlay[j + PMCanvas.PMTouch_ITEM_MASK] == id && PMCanvas.PMTouch_overlay[j + PMCanvas.PMTouch_ITEM_TYPE] == PMCanvas.PMTouch_ITEM_TYPE_POINT) {
                // The d-pad only follows the finger in analog mode (mAnalogTouch 1); in digital
                // mode its moves go nowhere.
                if (id == Touch.VBUTTON_MASK_ID_DPAD && GameState.mAnalogTouch == 1) {
                    Touch.setMovePos(x, y);
                } else if (id == Touch.VBUTTON_MASK_ID_GMG) {
                    if (PMStateManager.currentState == PMStateManager.STATE_StateLevelSelection && StateLevelSelection.mState != StateLevelSelection.STATE_TRANSITION_IN && StateLevelSelection.mState != StateLevelSelection.STATE_ENTER_PAN && !Dialog.isActive() && StateLevelSelection.gmgLogoMovie.isDone()) {
                        StateLevelSelection.gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }
                    if (PMStateManager.currentState == PMStateManager.STATE_StateSlotSelection && !Dialog.isActive() && StateSlotSelection.mState != StateSlotSelection.STATE_SWIPE_IN && StateSlotSelection.mSlotState != StateSlotSelection.SLOT_STATE_EXPANDED && StateSlotSelection.mSlotState != StateSlotSelection.SLOT_STATE_MOVING_OUT && StateSlotSelection.mSlotState != StateSlotSelection.SLOT_STATE_MOVING_IN && StateSlotSelection.gmgLogoMovie.isDone()) {
                        StateSlotSelection.gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }
                } else {
                    Touch.touchMove(id, x, y);
                }
            }
        }


        // Send this to the pause menu
        PauseMenu.touchMove(x, y);
    }

    public static void touchUp(int id, int x, int y, int originalEvent) {
        if (PMStateManager.currentState == PMStateManager.STATE_StateGetMoreGames) {
            StateGetMoreGames.touchUp(id, x, y);
            return;
        }

        // Release event.
        Touch.mScreenPressed = false;
        for (int j = 0; j < PMCanvas.PMTouch_overlay.length; j += PMCanvas.PMTouch_ITEM_SIZE) {
            if (PMCanvas.PMTouch_overlay[j + PMCanvas.PMTouch_ITEM_MASK] == id && PMCanvas.PMTouch_overlay[j + PMCanvas.PMTouch_ITEM_TYPE] == PMCanvas.PMTouch_ITEM_TYPE_POINT) {
                if (id == Touch.VBUTTON_MASK_ID_DPAD) {
                    // Lifting the d-pad finger releases the stick whether or not analog mode is
                    // on.
                    Touch.releasePos();
                } else if (id == Touch.VBUTTON_MASK_ID_GMG) {
                    if (PMStateManager.currentState == PMStateManager.STATE_StateLevelSelection && StateLevelSelection.mState != StateLevelSelection.STATE_TRANSITION_IN && StateLevelSelection.mState != StateLevelSelection.STATE_ENTER_PAN && !Dialog.isActive() && StateLevelSelection.gmgLogoMovie.isDone()) {
                        StateLevelSelection.gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }
                    if (PMStateManager.currentState == PMStateManager.STATE_StateSlotSelection && !Dialog.isActive() && StateSlotSelection.mState != StateSlotSelection.STATE_SWIPE_IN && StateSlotSelection.mSlotState != StateSlotSelection.SLOT_STATE_EXPANDED && StateSlotSelection.mSlotState != StateSlotSelection.SLOT_STATE_MOVING_OUT && StateSlotSelection.mSlotState != StateSlotSelection.SLOT_STATE_MOVING_IN && StateSlotSelection.gmgLogoMovie.isDone()) {
                        StateSlotSelection.gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    }
                    // A release on the get-more-games button returns here, so the pause menu and
                    // the language and audio screens never see it.
                    return;
                } else {
                    Touch.touchUp(id, x, y);
                }
            }
        }


        // Send this to the pause menu
        PauseMenu.touchUp(x, y);

        if (PMStateManager.currentState == PMStateManager.STATE_StateLanguageSelect) {
            StateLanguageSelect.touchUp(x, y);
        }

        if (PMStateManager.currentState == PMStateManager.STATE_StateAudioOnOff) {
            StateAudioOnOff.touchUp(x, y);
        }
    }

    public static void Complete_Level() {
        // This and the debug hooks below do nothing when no world is loaded.
        if (StateGame.mWorld != null) {
            StateGame.mWorld.runEndLevelCode();
        }
    }

    public static void Gain_Goldcoin() {
        if (StateGame.mWorld != null) {
            StateGame.mWorld.debugGainGoldcoin();
        }
    }
    public static void Gain_Chest() {
        if (StateGame.mWorld != null) {
            StateGame.mWorld.debugGainChest();
        }
    }
    
    
    public static void nextScriptEvent() {
        if (StateGame.mWorld != null) {
            StateGame.mWorld.nextScriptEvent();
        }
    }
    
    public static void prevScriptEvent() {
        if (StateGame.mWorld != null) {
            StateGame.mWorld.prevScriptEvent();
        }
    }
    
    public static void runScriptEvent() {
        if (StateGame.mWorld != null) {
            StateGame.mWorld.runScriptEvent();
        }
    }
    
}
