/*
 * Runs the save-slot menu, where the player starts or continues one of three slots, or deletes a
 * used slot through a yes/no confirmation. init loads images, texts, scripts and sounds and lays
 * the slots out. update is then called once per frame: it draws the screen first, then advances
 * two state values, mState for swipe in, selection, outro, swipe out and the curtain transition,
 * and mSlotState for the delete flow of idle, moving out, expanded and moving in. handleInput
 * reads touch and keys only in the idle and expanded slot states. calculateOverlay must run again
 * whenever slot positions settle, so that the touch rectangles match what draw shows, and deinit
 * releases what init loaded.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMLocale;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.skeleton.ButtonPulser;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GMGmovieplayer.GMGMovie;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.SaveGameHelper;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.TransitionEffect;
import dk.torlatro.skeleton.getmoregames.StateGetMoreGames;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.script.Script;

public class StateSlotSelection {

    // ------------------------------------------------------------------------------------------
    // TOUCH BUTTONS
    // ------------------------------------------------------------------------------------------
    private static int[] mBarImgs = new int[]
    {
        871, 872, 873, 874,
        875, 876
    };
    /**
     * Indexed by PMLocale.get() like mBarImgs, so each locale has its own highlighted bar; both
     * arrays need an entry for every locale value.
     */
    private static int[] mBarSelectedImgs = new int[]
    {
        877, 878, 879, 880,
        881, 882
    };
    public static int saveBoxWidth = 871;
    
    /**
     * Three play rectangles plus three delete rectangles; this is the count handed to Touch.init
     * while the slots are idle.
     */
    private static final int NUM_SELECT_BUTTONS         = 6;
    private static final int BUTTON_PLAY1               = 0;
    private static final int BUTTON_PLAY2               = 1;
    private static final int BUTTON_PLAY3               = 2;
    private static final int BUTTON_DELETE1             = 3;
    private static final int BUTTON_DELETE2             = 4;
    private static final int BUTTON_DELETE3             = 5;
    /**
     * The delete dialog's buttons reuse touch ids 0 and 1, so BUTTON_CONFIRM and BUTTON_BACK only
     * mean these buttons after Touch.init has been given the delete layout.
     */
    private static final int NUM_DELETE_BUTTONS         = 2;
    private static final int BUTTON_CONFIRM              = 0;
    private static final int BUTTON_BACK                 = 1;
    /**
     * Filled by calculateOverlay with eight ints per slot: left, top, right and bottom of the play
     * rectangle, then the same four for the delete rectangle, which stays zero when the slot is
     * empty. Slot i owns entries i*8 to i*8+7.
     */
    private static int[] mSelectButtonCoords  = new int[] { 0, 0, 0, 0, 
                                                            0, 0, 0, 0, 
                                                            0, 0, 0, 0,
                                                            0, 0, 0, 0,
                                                            0, 0, 0, 0,
                                                            0, 0, 0, 0};
    /**
     * Confirm then back rectangle, each as left, top, right, bottom; built from constants alone in
     * calculateOverlay.
     */
    private static int[] mDeleteButtonCoords = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Ordered play, delete for each slot so that the nth id lines up with the nth group of four
     * ints in mSelectButtonCoords.
     */
    private static int[] mSelectButtonIDs = new int[]
    {
        BUTTON_PLAY1, BUTTON_DELETE1, BUTTON_PLAY2, BUTTON_DELETE2, BUTTON_PLAY3, BUTTON_DELETE3
    };
    private static int[] mDeleteButtonIDs = new int[]
    {
        BUTTON_CONFIRM, BUTTON_BACK
    };
    // ------------------------------------------------------------------------------------------
    // GUI
    // ------------------------------------------------------------------------------------------
    private static int mSelectedButton = 0;
    /**
     * Scale pulse for the key-focused button; it is reset on every focus change so the pulse
     * restarts from its start.
     */
    private static ButtonPulser mButtonPulser = new ButtonPulser();
    // ------------------------------------------------------------------------------------------
    // STATE MACHINE
    // ------------------------------------------------------------------------------------------
    public static final int STATE_SWIPE_IN = 0;
    public static final int STATE_SLOT_SELECT = 1;
    public static final int STATE_OUTRO = 2;
    public static final int STATE_SWIPE_OUT = 3;
    /**
     * STATE_TRANSITION_TO_GMG is the transition to the get more games screen, set by
     * gotoGetMoreGames.
     */
    public static int mState = STATE_SWIPE_IN;

    /**
     * Slots are indexed 0 to 2. The touch id checks and the wraparound of mSelectedButton at 3
     * also assume three slots, so changing this value needs those places changed too.
     */
    private static final int NUM_SLOTS = 3;
    // slot states
    public static final int SLOT_STATE_IDLE = 0;
    public static final int SLOT_STATE_MOVING_OUT = 1;
    public static final int SLOT_STATE_EXPANDED = 2;
    public static final int SLOT_STATE_MOVING_IN = 3;
    /**
     * An mState value set by gotoGetMoreGames and handled in update, not a slot state; 4 follows
     * the four other mState values.
     */
    public static final int STATE_TRANSITION_TO_GMG = 4;
    /**
     * Sub-state of STATE_SLOT_SELECT for the delete flow: idle, moving out, expanded, moving in,
     * then idle again.
     */
    public static int mSlotState = SLOT_STATE_IDLE;
    // slot constants
    private static int mSlotWidth;
    /**
     * Size of the current locale's bar image, read in init; row spacing, text centring and touch
     * rectangles all depend on it.
     */
    private static int mSlotHeight;
    /**
     * Size of the delete touch rectangle placed at the right edge of each used slot.
     */
    private static final int SLOT_DELETE_WIDTH = 86;
    private static final int SLOT_DELETE_HEIGHT = 77;
    /**
     * Centre y of the first slot; each following slot sits one bar height plus SLOT_SPACING lower.
     */
    private static final int SLOT_Y_POS                 = 74;
    private static final int SLOT_SPACING                 = 10;
    /**
     * Width kept at the left of a bar for the slot number; progress or new-game text starts after
     * it.
     */
    private static final int SLOT_ID_SIZE_X = 82;
    private static final int TEXT_OFFSET_Y = 30;
    private static final int LIVES_SPACING = 70;

    /**
     * Screen y of the "delete game" text while the confirmation is shown.
     */
    private static final int DELETE_GAME_TEXT_OFFSET_Y = 200;
    private static final int CONFIRM_BUTTONS_OFFSET_Y   = 320;
    private static final int CONFIRM_BUTTONS_SPACING_X  = 100;
    private static final int CONFIRM_BUTTON_WIDTH       = 97;
    private static final int CONFIRM_BUTTON_HEIGHT      = 78;

    /**
     * Pixels a pressed bar, icon or button is shifted right and down on both axes.
     */
    private static final int PRESSED_OFFSET  = 2;

    /**
     * Slot a play or delete action targets; -1 when none, and set back to -1 when the delete flow
     * returns to idle.
     */
    private static int mSelectedSlot = -1;
    private static boolean mSlotsInUse;
    /**
     * Rest position of each slot centre, written by calculateCorrectPositions.
     */
    private static int[] mSlotCorrectPosX = new int[NUM_SLOTS];
    private static int[] mSlotCorrectPosY = new int[NUM_SLOTS];
    /**
     * Current base positions. While a slot moves, it is drawn at base plus mSlotOffset, and the
     * offset is folded into the base when the move ends.
     */
    private static int[] mSlotPosX = new int[NUM_SLOTS];
    private static int[] mSlotPosY = new int[NUM_SLOTS];
    private static int[] mSlotOffsetX = new int[NUM_SLOTS];
    private static int[] mSlotOffsetY = new int[NUM_SLOTS];
    /**
     * Full displacement of the current move; updateMoveAnimation eases mSlotOffset from 0 towards
     * it.
     */
    private static int[] mSlotDeltaPosX = new int[NUM_SLOTS];
    private static int[] mSlotDeltaPosY = new int[NUM_SLOTS];
    /**
     * Move progress counted up from 0; a move ends once it reaches 65536.
     */
    private static int mInterp = 0;
    // button pressed
    private static boolean[] mSlotPressed = new boolean[NUM_SLOTS];
    private static boolean[] mDeletePressed = new boolean[NUM_SLOTS];
    /**
     * Pressed look of the confirmation's yes and no buttons.
     */
    private static boolean mYesPressed, mNoPressed;
    // text buffers
    private static String mTextNewgame, mTextDeleteGame, mTextYes, mTextNo;
    private static String[] mTextProgression, mTextLives;
    /**
     * Per slot, the width of the progression text alone and of the whole progression row; both are
     * filled in init.
     */
    private static int[] mTextProgressionWidth, mProgressionWidth;
    // script stuff
    private static short[] mScriptIDs = {-11793,
                                         -7796,
                                         -28309,
                                         -24312
    };
    /**
     * Set from init's param; when true, no intro script plays after the swipe in.
     */
    private static boolean mFromGame;

    /**
     * At most one script runs at a time; stopScript ends and clears it before another is picked.
     */
    private static Script mActiveScript;
    /**
     * Loaded in mScriptIDs order: index 0 and 1 are the intro for no used slot and for some used
     * slot, index 2 plays when an empty slot is started and index 3 when a used one is.
     */
    private static Script[] mScripts;
    // get more games
    public static GMGMovie gmgLogoMovie;
    /**
     * Parameter handed to the get-more-games state once its curtain has closed.
     */
    public static int gmgParam = 0;

    /**
     * param == 0 means the menu was entered from elsewhere than the game. Only then is the intro
     * script played after the swipe in.
     */
    public static void init(int param) {
        Main.counter = 0;
        // loadScreen stays true for the whole of init and is cleared on its last line.
        PMFile.loadScreen = true;
        PMImageManager.load(869, 17);

        PMImageManager.load(12);
        gmgLogoMovie = GMGMovie.load((short) -23765);
        gmgLogoMovie.loadGfx();

        // The bar size must be known before calculateCorrectPositions, which spaces the rows by
        // mSlotHeight.
        mSlotWidth  = PMImageManager.getWidth(mBarImgs[PMLocale.get()]);
        mSlotHeight = PMImageManager.getHeight(mBarImgs[PMLocale.get()]);

        if(param == 0)
            mFromGame = false;
        else
            mFromGame = true;
        
        // init transition effec
        TransitionEffect.init(false);

        // State
        mState = STATE_SWIPE_IN;
        // text
        mTextNewgame = PMText.getText(327680);
        // Texts are fetched once here and reused by draw on every frame.
        mTextDeleteGame = PMText.getText(327682);
        mTextYes = PMText.getText(327683);
        mTextNo = PMText.getText(327684);
        mTextProgression = new String[NUM_SLOTS];
        mTextLives = new String[NUM_SLOTS];
        mTextProgressionWidth = new int[NUM_SLOTS];
        mProgressionWidth = new int[NUM_SLOTS];
        // Builds each slot's label as world-level from zero-based lookups, so a level that maps to
        // world 0 and level 4 shows as 1-5. A level at or past Defines.NUM_LEVELS is replaced by
        // 22 before the lookups.
        for (int i = 0; i < NUM_SLOTS; i++) {
            int level = SaveGameHelper.slotLevel(i);
            if (level >= Defines.NUM_LEVELS) {
                level = 22;
            }
            int w, l;
            w = Defines.mWorldLookup[level];
            l = Defines.mLevelLookup[level];
            l++;
            w++;
            mTextProgression[i] = "" + w + "-" + l;

            mTextLives[i] = "" + SaveGameHelper.slotLives(i);

            mTextProgressionWidth[i] = PMFont.stringWidth(mTextProgression[i], 0);
            // Whole row width: progression text, lives text, LIVES_SPACING and fixed extras of 26
            // and 36. draw halves it to centre the row inside the bar.
            mProgressionWidth[i] = mTextProgressionWidth[i] + PMFont.stringWidth(mTextLives[i], 0) + LIVES_SPACING + 26 + 36;
        }
        // positions
        calculateCorrectPositions();
        mSelectedSlot = -1;
        mSlotState = SLOT_STATE_IDLE;
        // Copies the rest positions just computed into the current ones and clears every move and
        // press, so the slots start still and in place.
        for (int i = 0; i < NUM_SLOTS; i++) {
            mSlotPosX[i]    = mSlotCorrectPosX[i];
            mSlotPosY[i]    = mSlotCorrectPosY[i];
            mSlotDeltaPosX[i] = 0;
            mSlotDeltaPosY[i] = 0;
            mSlotOffsetX[i] = 0;
            mSlotOffsetY[i] = 0;
            mSlotPressed[i] = false;
            mDeletePressed[i] = false;
        }
        mYesPressed = false;
        mNoPressed  = false;
        mInterp = 0;
        mActiveScript = null;

        // Load scripts
        mScripts = new Script[mScriptIDs.length];
        for (int i = 0; i < mScriptIDs.length; i++) {
            mScripts[i] = Script.load(mScriptIDs[i]);
        }
        // init timer
        Timer.initTimer();
        // init dialog
        Dialog.init(1, 0);
        // init touch
        calculateOverlay();
        // Focus starts on slot 0. calculateOverlay above already needs mSlotPos, while Touch.init
        // only runs once the swipe in ends.
        mSelectedButton = 0;
        // reload
        PMAudio.load(44, "sfxMainMenuDelete", 6, 10428);
        // Sound ids 44, 41 and 38 are the ones SoundBuffer.play uses for the delete flow, the
        // start of a used slot and the start of an empty slot.
        PMAudio.load(41, "sfxMainMenuNew", 6, 980);
        PMAudio.load(38, "sfxMainMenuLoad", 6, 11812);

        PMFile.loadScreen = false;
    } // end init

    /**
     * Releases the scripts, dialog, audio and images that init loaded; it expects init to have
     * run, since it walks mScripts.
     */
    public static void deinit() {
        // unload scripts
        for (int i = 0; i < mScripts.length; i++) {
            Script script = mScripts[i];
            Script.unload();
            mScripts[i] = null;
        }
        mScripts = null;
        Dialog.deinit();
        PMAudio.deInitAudio();
        PMImageManager.unloadAll();

        Main.counter = 0;
        PMImageManager.unload(869, 17);
    }

    /**
     * Called from update only in the idle and expanded slot states. In idle, touch or keys start a
     * slot or open the delete confirmation. In expanded, they confirm or cancel the deletion, and
     * both start the move back.
     */
    private static void handleInput() {
        switch (mSlotState) {
            case SLOT_STATE_IDLE:
                // Nothing can be chosen while a dialog is open.
                if (Dialog.isActive()) {
                    break;
                }

                // touch
                {
                    // Touch and key checks below only set these flags; the state changes happen
                    // once, after both have been read.
                    boolean startLevel = false;
                    boolean showDeleteConfirm = false;
                    mYesPressed = Touch.isDown(0);
                    mNoPressed  = Touch.isDown(1);

                    // Touch ids 0 to 5 follow the mSelectButtonIDs layout: 0 to 2 are the play
                    // rectangles and 3 to 5 the delete ones.
                    mSlotPressed[0] = Touch.isDown(0);
                    mSlotPressed[1] = Touch.isDown(1);
                    mSlotPressed[2] = Touch.isDown(2);
                    mDeletePressed[0] = Touch.isDown(3);
                    mDeletePressed[1] = Touch.isDown(4);
                    mDeletePressed[2] = Touch.isDown(5);
                    // Overwrites the touch values just read, so a bar only looks pressed when it
                    // has key focus and OK is held.
                    for (int i = 0; i < NUM_SLOTS; i++) {
                        mSlotPressed[i] = ((mSelectedButton == i) && InputProxy.isHeldOK());
                    }

                    // A tap counts on either release or press. Play is checked before delete, so
                    // if both are reported the slot starts. Within each group, the lowest slot
                    // wins.
                    if (Touch.wasReleased(BUTTON_PLAY1) || Touch.isPressed(BUTTON_PLAY1) ||
                        Touch.wasReleased(BUTTON_PLAY2) || Touch.isPressed(BUTTON_PLAY2) ||
                        Touch.wasReleased(BUTTON_PLAY3) || Touch.isPressed(BUTTON_PLAY3)) {
                        if (Touch.wasReleased(BUTTON_PLAY1) || Touch.isPressed(BUTTON_PLAY1)) {
                            mSelectedSlot = 0;
                        } else if (Touch.wasReleased(BUTTON_PLAY2) || Touch.isPressed(BUTTON_PLAY2)) {
                            mSelectedSlot = 1;
                        } else if (Touch.wasReleased(BUTTON_PLAY3) || Touch.isPressed(BUTTON_PLAY3)) {
                            mSelectedSlot = 2;
                        }
                        startLevel = true;
                    } else if (Touch.wasReleased(BUTTON_DELETE1) || Touch.isPressed(BUTTON_DELETE1) ||
                               Touch.wasReleased(BUTTON_DELETE2) || Touch.isPressed(BUTTON_DELETE2) ||
                               Touch.wasReleased(BUTTON_DELETE3) || Touch.isPressed(BUTTON_DELETE3)) {
                        if (Touch.wasReleased(BUTTON_DELETE1) || Touch.isPressed(BUTTON_DELETE1)) {
                            mSelectedSlot = 0;
                        } else if (Touch.wasReleased(BUTTON_DELETE2) || Touch.isPressed(BUTTON_DELETE2)) {
                            mSelectedSlot = 1;
                        } else if (Touch.wasReleased(BUTTON_DELETE3) || Touch.isPressed(BUTTON_DELETE3)) {
                            mSelectedSlot = 2;
                        }
                        showDeleteConfirm = true;
                    } // end if
                    
                // keys
                if (InputProxy.isReleasedOK() || InputProxy.isReleasedFire()) {
                      // Keys are checked after touch, so an OK or Fire release replaces any touch
                      // choice with the focused slot.
                      mSelectedSlot = mSelectedButton;
                      startLevel = true;
                    } else if (InputProxy.isReleasedFire2()) {
                      if (SaveGameHelper.slotInUse(mSelectedButton)) {
                          mSelectedSlot = mSelectedButton;
                          showDeleteConfirm = true;
                      } // end if
                    } else if (InputProxy.isReleasedFire3() && gmgLogoMovie.isDone()) {
                        // Fire3 only leaves for the get-more-games screen once the logo movie
                        // reports done.
                        gotoGetMoreGames(StateGetMoreGames.DEFAULT_START_PAGE);
                    } else if (InputProxy.isPressedUp()) {
                      // Up and down wrap focus over the three slots: up from 0 goes to 2, and down
                      // from 2 goes to 0.
                      mSelectedButton--;
                      if (mSelectedButton < 0) {
                            mSelectedButton = 2;
                    } // end if
                      mButtonPulser.reset();
                    } else if (InputProxy.isPressedDown()) {
                      mSelectedButton++;
                      if (mSelectedButton >= 3) {
                            mSelectedButton = 0;
                    } // end if
                      mButtonPulser.reset();
                    } // end if

                    // Starting a slot stops any running script, then picks the outro script and
                    // sound by whether the slot holds a save. STATE_OUTRO waits for that script
                    // before it loads the slot.
                    if (startLevel) {
                        // do we go to new game or continue game
                        stopScript();
                        if (SaveGameHelper.slotInUse(mSelectedSlot)) {
                            SoundBuffer.play(41, 500);
                            mActiveScript = mScripts[3];
                            mActiveScript.rewind();
                        } else {
                            SoundBuffer.play(38, 500);
                            mActiveScript = mScripts[2];
                            mActiveScript.rewind();
                        }

                        mState = STATE_OUTRO;
                    } else if (showDeleteConfirm) {
                        // Sets up the move out: the chosen slot travels to slot 0's place and the
                        // others move 640 to the right. If rows sit 90 apart, choosing slot 1
                        // gives it a y delta of -90, and choosing slot 0 gives it a delta of 0.
                        for (int i = 0; i < NUM_SLOTS; i++) {
                            mSlotOffsetX[i] = 0;
                            mSlotOffsetY[i] = 0;
                            if (i == mSelectedSlot) {
                                mSlotDeltaPosX[i] = mSlotPosX[0] - mSlotPosX[i];
                                mSlotDeltaPosY[i] = mSlotPosY[0] - mSlotPosY[i];
                            } else {
                                mSlotDeltaPosX[i] = 640;
                                mSlotDeltaPosY[i] = 0;
                            }
                        } // end fori
                        mInterp = 0;
                        mSlotState = SLOT_STATE_MOVING_OUT;

                        SoundBuffer.play(44, 500);
                    }
                }
                break;
            case SLOT_STATE_MOVING_OUT:
                break;
            case SLOT_STATE_MOVING_IN:
                break;
            // Pressed flags are mirrored before the dialog check, so they still update while a
            // dialog is open.
            case SLOT_STATE_EXPANDED:
                // deletion check
                mSlotPressed[0] = Touch.isDown(0);
                mSlotPressed[1] = Touch.isDown(1);
                mSlotPressed[2] = Touch.isDown(2);
                mDeletePressed[0] = Touch.isDown(3);
                mDeletePressed[1] = Touch.isDown(4);
                mDeletePressed[2] = Touch.isDown(5);

                if (Dialog.isActive()) {
                    break;
                }

                // Touch and keys may both set these; confirm is tested first, so it wins if both
                // are set.
                boolean cancelDelete = false;
                boolean confirmDelete = false;
                
                // touch
                mYesPressed = Touch.isDown(0);
                // Ids 0 and 1 now mean the confirm and back rectangles, set by Touch.init when the
                // move out ended.
                mNoPressed  = Touch.isDown(1);

                // Key focus 0 is yes and 1 is no; holding OK presses the focused one.
                mYesPressed |= (InputProxy.isHeldOK()) && (mSelectedButton == 0);
                mNoPressed |= (InputProxy.isHeldOK()) && (mSelectedButton == 1);

                if (Touch.wasReleased(BUTTON_CONFIRM) || Touch.isPressed(BUTTON_CONFIRM)) {
                    confirmDelete = true;
                } else if (Touch.wasReleased(BUTTON_BACK) || Touch.isPressed(BUTTON_BACK)) {
                    cancelDelete = true;
                }

                // keys
                if (InputProxy.isReleasedOK() || InputProxy.isReleasedFire()) {
                        // Released OK or Fire acts on whichever button has focus; focus starts on
                        // back.
                        if (mSelectedButton == 0) {
                            confirmDelete = true;
                        } else if (mSelectedButton == 1) {
                            cancelDelete = true;
                        }
                    } else if (InputProxy.isPressedLeft() || InputProxy.isPressedRight()) {
                      // Left and right only toggle between the two buttons.
                      mSelectedButton = (mSelectedButton == 0) ? 1 : 0;
                      mButtonPulser.reset();
                    } else if (InputProxy.isPressedCancel() || InputProxy.isPressedBack()) {
                        // Cancel or back keys act like the no button.
                        cancelDelete = true;
                    }

                // Deletes the save, then recomputes rest positions, since the column moves from
                // 277 back to 320 when no slot is left in use. Each delta is the rest position
                // minus the current one, so the chosen slot returns and the others slide back from
                // 640 to the right.
                if (confirmDelete) {
                    stopScript();
                    SaveGameHelper.deleteSlot(mSelectedSlot);

                    calculateCorrectPositions();

                    for (int i = 0; i < NUM_SLOTS; i++) {
                        mSlotOffsetX[i] = 0;
                        mSlotOffsetY[i] = 0;
                        mSlotDeltaPosX[i] = mSlotCorrectPosX[i] - mSlotPosX[i];
                        mSlotDeltaPosY[i] = mSlotCorrectPosY[i] - mSlotPosY[i];
                    } // end fori
                    mInterp = 0;
                    mSlotState = SLOT_STATE_MOVING_IN;

                    SoundBuffer.play(44, 500);
                 } else if (cancelDelete) {
                    // Cancelling uses the same move back, with rest positions unchanged.
                    stopScript();

                    for (int i = 0; i < NUM_SLOTS; i++) {
                        mSlotOffsetX[i] = 0;
                        mSlotOffsetY[i] = 0;
                        mSlotDeltaPosX[i] = mSlotCorrectPosX[i] - mSlotPosX[i];
                        mSlotDeltaPosY[i] = mSlotCorrectPosY[i] - mSlotPosY[i];
                    } // end fori
                    mInterp = 0;
                    mSlotState = SLOT_STATE_MOVING_IN;

                    SoundBuffer.play(44, 500);
                 }
                break;
        } // end switch
    } // end handleInput()

    /**
     * Draws background, slot bars and their text, the extras for the slot state, the logo movie,
     * the dialog and then the curtains, so later items sit on top. Apart from advancing the logo
     * movie, it only reads state.
     */
    private static void draw() {
        PMImageManager.draw(870, 0, 0, false, 0, 255, 65536, 65536);
        // This image is only drawn while PMStateManager reports this screen as the current state.
        if (PMStateManager.currentState == PMStateManager.STATE_StateSlotSelection) {
            PMImageManager.draw(12, 36, 324);
        }
        for (int i = 0; i < NUM_SLOTS; i++) {
            // offset
            int offX = mSlotPosX[i] + mSlotOffsetX[i] + (mSlotPressed[i] ? PRESSED_OFFSET : 0);
            // A slot is drawn at base plus move offset, plus PRESSED_OFFSET on both axes while
            // pressed.
            int offY = mSlotPosY[i] + mSlotOffsetY[i] + (mSlotPressed[i] ? PRESSED_OFFSET : 0);

            // draw bar
            int pulserScale = 65536;
            int selectedButton = 0;
            int locale = PMLocale.get();
            // The highlighted bar only shows with key input, in idle selection, with no dialog
            // open.
            if (InputProxy.hasKeyInput() && mSelectedButton == i && mSlotState == SLOT_STATE_IDLE && mState == STATE_SLOT_SELECT && !Dialog.isActive()) {
                pulserScale = mButtonPulser.getScale();
                selectedButton = 1;
            }
            if(selectedButton!=0) {
                PMImageManager.draw(mBarSelectedImgs[locale], offX, offY);
            }
            else {
                PMImageManager.draw(mBarImgs[locale], offX, offY);
            }
     
            // Slot positions are bar centres; the left edge is half the width to the left, and the
            // slot number is drawn 41 in from it.
            int boxStartX = offX - (mSlotWidth >> 1);
            // draw slot number
            PMCanvas.PMGraphics_drawString(boxStartX + 41, offY - TEXT_OFFSET_Y,
                    "" + (i + 1), 0);

            // For a used slot, progX centres the row in the part of the bar right of the number
            // column; the subtraction binds before the shift. For a bar 400 wide and a row 200
            // wide, 82 + 159 - 100 puts the row 141 right of the left edge.
            if (SaveGameHelper.slotInUse(i)) {
                // draw progressions text
                int progX = boxStartX + SLOT_ID_SIZE_X + ((mSlotWidth - SLOT_ID_SIZE_X >> 1) - (mProgressionWidth[i] >> 1));
                int progY = offY;
                PMCanvas.PMGraphics_drawString(progX, progY - TEXT_OFFSET_Y,
                        mTextProgression[i], 0);

                // draw hearts
                int heartX = progX + (mTextProgressionWidth[i] + LIVES_SPACING);
                // Hearts start after the progression text plus LIVES_SPACING; the two images are
                // 18 apart, and the lives count follows 26 further on.
                PMImageManager.draw(242, heartX, progY);
                heartX += 18;
                PMImageManager.draw(247, heartX, progY);
                heartX += 26;
                PMCanvas.PMGraphics_drawString(heartX, progY - TEXT_OFFSET_Y,
                        mTextLives[i], 0);
            } else {
                // draw newgame text
                PMCanvas.PMGraphics_drawString(boxStartX + SLOT_ID_SIZE_X, offY - TEXT_OFFSET_Y, mTextNewgame, 0);
            }

            // Per-state extras: the delete icon in idle and the confirmation in expanded; the
            // moving states add nothing.
            switch (mSlotState) {
                case SLOT_STATE_IDLE:
                    // draw delete button
                    if (SaveGameHelper.slotInUse(i)) {
                        // The delete icon sits right of the bar, half its width plus 43 plus
                        // SLOT_SPACING from the centre. It ignores the bar's pressed flag and only
                        // moves with its own.
                        int delX = mSlotPosX[i] + mSlotOffsetX[i] + mSlotWidth / 2 + 43 + SLOT_SPACING;
                        int delY = mSlotPosY[i] + mSlotOffsetY[i];           
                        PMImageManager.draw(885, delX + (mDeletePressed[i] ? PRESSED_OFFSET : 0), delY + (mDeletePressed[i] ? PRESSED_OFFSET : 0));
                    }
                    break;
                case SLOT_STATE_MOVING_OUT:
                    break;
                case SLOT_STATE_MOVING_IN:
                    break;
                case SLOT_STATE_EXPANDED:
                    // draw confirm dialog
                    int offX2 = 320;
                    // The confirmation layout matches mDeleteButtonCoords in calculateOverlay:
                    // text centred on x 320, and buttons 100 to either side at y 320, so drawing
                    // and touch agree.
                    int textX = offX2 - (PMFont.stringWidth(mTextDeleteGame, 0) >> 1);

                    int offYes = offX2 - CONFIRM_BUTTONS_SPACING_X + (mYesPressed ? PRESSED_OFFSET : 0);
                    int offYesY = CONFIRM_BUTTONS_OFFSET_Y + (mYesPressed ? PRESSED_OFFSET : 0);
                    int offNo = offX2 + CONFIRM_BUTTONS_SPACING_X + (mNoPressed ? PRESSED_OFFSET : 0);
                    int offNoY = CONFIRM_BUTTONS_OFFSET_Y + (mNoPressed ? PRESSED_OFFSET : 0);

                    int imgIDYes = 883;
                    int imgIDNo = 883;
                    int pulserScaleYes = 65536;
                    int pulserScaleNo = 65536;
                    // The focused button gets image 884 and the pulse scale, but only with key
                    // input and no dialog open.
                    if (!Dialog.isActive()) {
                        if (mSelectedButton == 0 && InputProxy.hasKeyInput()) {
                            pulserScaleYes = mButtonPulser.getScale();
                            imgIDYes = 884;
                        }
                        if (mSelectedButton == 1 && InputProxy.hasKeyInput()) {
                            pulserScaleNo = mButtonPulser.getScale();
                            imgIDNo = 884;
                        }
                    }

                    PMCanvas.PMGraphics_drawString(textX, DELETE_GAME_TEXT_OFFSET_Y, mTextDeleteGame, 0);

                    PMImageManager.draw(imgIDYes, offYes, offYesY, pulserScaleYes);
                    PMCanvas.PMGraphics_drawString(offYes - (PMFont.stringWidth(mTextYes, 0) >> 1), offYesY - TEXT_OFFSET_Y,
                        mTextYes, 0);
                    PMImageManager.draw(imgIDNo, offNo, offNoY, pulserScaleNo);
                    PMCanvas.PMGraphics_drawString(offNo - (PMFont.stringWidth(mTextNo, 0) >> 1), offNoY - TEXT_OFFSET_Y,
                        mTextNo, 0);
                    break;
            } // end switch
        }

        // The logo movie only advances here, during idle selection with no dialog, so the isDone
        // check for Fire3 depends on time spent in that state.
        if (!Dialog.isActive() && mState == STATE_SLOT_SELECT && mSlotState == SLOT_STATE_IDLE) {
            gmgLogoMovie.update(Timer.mDt);
            gmgLogoMovie.draw(320, 360);
        }

        Dialog.draw();

        // Curtains are drawn last so that they cover everything while gotoGetMoreGames closes
        // them.
        StateGetMoreGames.drawCurtains();
    } // end draw()


    // ------------------------------------------------------------------------------------------
    // MAIN UPDATE
    // ------------------------------------------------------------------------------------------
    public static void update() {
        // Called once per frame. The timer is updated first so that draw and the state logic share
        // one mDt. The screen is drawn before any state changes, so each frame shows the state
        // left by the previous call, and PMSystem.nextFrame ends it.
        Timer.updateTimer();
        
        draw();
        
        switch (mState) {
            case STATE_SWIPE_IN:
                // TransitionEffect.update returns true once the swipe is done; the effect is still
                // drawn on that frame.
                if (TransitionEffect.update()) {
                    // play script
                    if (!mFromGame) {
                        // An intro script plays only when not entered from the game: index 1 if
                        // any slot holds a save, else 0. Touch then gets the select layout built
                        // from the current positions.
                        if (mSlotsInUse) {
                            mActiveScript = mScripts[1];
                        } else {
                            mActiveScript = mScripts[0];
                        }
                        mActiveScript.rewind();
                    }
                    // init touch
                    Touch.init(NUM_SELECT_BUTTONS, mSelectButtonCoords, mSelectButtonIDs, false);
                    // advance
                    mState = STATE_SLOT_SELECT;
                }
                TransitionEffect.draw();
                break;
            case STATE_SLOT_SELECT:
                // While a script plays, the pulser is kept reset; the script is cleared once its
                // update reports done.
                if (mActiveScript != null) {
                    if (mActiveScript.update(Timer.mDt)) {
                        // done
                        mActiveScript = null;
                    }
                    mButtonPulser.reset();
                }
                Dialog.update();

                // The moving states take no input and only advance the ease.
                switch (mSlotState) {                    
                    case SLOT_STATE_IDLE:
                    case SLOT_STATE_EXPANDED:
                        mButtonPulser.update(Timer.mDt);
                        handleInput();
                        break;
		    case SLOT_STATE_MOVING_OUT:
                         // mInterp grows by 5957*mDt/64 per frame. With an mDt of 16 that is 1489,
                         // so 44 frames reach 65516 and the 45th passes 65536; elapsed time, not
                         // frame count, sets the length.
                         mInterp += (5957 * Timer.mDt) >> 6;
                        if (mInterp >= 65536)
                        {
                            // At the end, each offset is folded into its base position so that
                            // later moves start from where the slot now is. Touch then switches to
                            // the two dialog buttons, with focus on back.
                            stopScript();

                            for (int i = 0; i < NUM_SLOTS; i++) {
                                mSlotPosX[i] += mSlotOffsetX[i];
                                mSlotPosY[i] += mSlotOffsetY[i];
                                mSlotOffsetX[i] = 0;
                                mSlotOffsetY[i] = 0;
                            } // end fori                            
                            mSlotState = SLOT_STATE_EXPANDED;
                            Touch.init(NUM_DELETE_BUTTONS, mDeleteButtonCoords, mDeleteButtonIDs, false);
                            mSelectedButton = 1;
                        } // end if
                        else
                        {
                            updateMoveAnimation();
                        } // end if
		        break;
		    case SLOT_STATE_MOVING_IN:
                        mInterp += (5957 * Timer.mDt) >> 6;
                        if (mInterp >= 65536)
                        {
                            // Returning to idle clears the target slot, rebuilds the touch
                            // rectangles from the settled positions and puts focus on slot 0.
                            mSlotState = SLOT_STATE_IDLE;
                            mSelectedSlot = -1;
                            for (int i = 0; i < NUM_SLOTS; i++) {
                                mSlotPosX[i] += mSlotOffsetX[i];
                                mSlotPosY[i] += mSlotOffsetY[i];
                                mSlotOffsetX[i] = 0;
                                mSlotOffsetY[i] = 0;
                            } // end fori
                            
                            calculateOverlay();
                            // init touch
                            Touch.init(NUM_SELECT_BUTTONS, mSelectButtonCoords, mSelectButtonIDs, false);
                            mSelectedButton = 0;
                        } // end if
                        else
                        {
                            updateMoveAnimation();
                        } // end if
		        break;
                }
                break;
            // Waits for the outro script to finish and any dialog to close, then starts the
            // outgoing swipe and loads the chosen slot, recording it in GameState.
            case STATE_OUTRO:
                Dialog.update();
                if (mActiveScript != null) {
                    if (mActiveScript.update(Timer.mDt)) {
                        // done
                        mActiveScript = null;
                    }
                } else {
                    if (!Dialog.isActive()) {
                        // advance
                        TransitionEffect.init(true);
                        mState = STATE_SWIPE_OUT;
                        // load game
                        SaveGameHelper.loadSlot(mSelectedSlot);
                        GameState.mSelectedSlotID = mSelectedSlot;
                    }
                }
                break;
            case STATE_SWIPE_OUT:
                // After the swipe: slot 2 sets mReachedLevel to 23 and skips the intro, a used
                // slot also skips it, and anything else plays the intro cutscene.
                if (TransitionEffect.update()) {
                    // go to game state
                    boolean showIntro = true;
                    if (GameState.mSelectedSlotID == 2) {
                        GameState.mReachedLevel = 23;
                        showIntro = false;
                    }
                    else if(SaveGameHelper.slotInUse(mSelectedSlot)) {
                        showIntro = false;
                    }
                    if(showIntro) {
                        GameState.mPlayCutscene = GameState.CUTSCENE_INTRO_OFFSET;
                        PMStateManager.set(PMStateManager.STATE_StateCutscene, 0);
                    }
                    else {
                        PMStateManager.set(PMStateManager.STATE_StateLevelSelection, Defines.ENTER_SLOT_SELECTION);
                    }
                    
                    // slotInUse is read after loadSlot and the state change; when it is still
                    // false, saveSlot writes the slot here.
                    if(!SaveGameHelper.slotInUse(mSelectedSlot)) {
                        SaveGameHelper.saveSlot();
                    }
                }
                TransitionEffect.draw();
                break;
            case STATE_TRANSITION_TO_GMG:
                // Waits until the curtain set by gotoGetMoreGames stops moving.
                if (!StateGetMoreGames.isCurtainsMoving()) {
                    PMStateManager.set(PMStateManager.STATE_StateGetMoreGames, gmgParam);
                }
                break;
        } // end switch
        PMSystem.nextFrame();
    } // end update()

    /**
     * Closes the full-screen curtain and sets STATE_TRANSITION_TO_GMG; update switches states once
     * the curtain is still, handing param on through gmgParam.
     */
    public static void gotoGetMoreGames(int param) {
        gmgParam = param;
        StateGetMoreGames.setCurtain(StateGetMoreGames.CURTAIN_FULLSCREEN);
        mState = STATE_TRANSITION_TO_GMG;
    }

    /**
     * Eases every offset from 0 to its delta with MathUtil.smoothStep on the shared mInterp, so
     * all slots move in step and arrive together.
     */
    private static void updateMoveAnimation() {
        for (int i = 0; i < NUM_SLOTS; i++) {
            mSlotOffsetX[i] = MathUtil.smoothStep(mInterp, mSlotDeltaPosX[i]);
            mSlotOffsetY[i] = MathUtil.smoothStep(mInterp, mSlotDeltaPosY[i]);
        } // end fori
    } // end updateMoveAnimation()

    /**
     * Rebuilds touch rectangles from the base positions, so it must run after a move has been
     * folded into mSlotPos. Each play rectangle is the bar's bounds around its centre. A used slot
     * adds a delete rectangle, SLOT_DELETE_WIDTH wide, starting at the bar's right edge and
     * centred vertically on it.
     */
    private static void calculateOverlay() {
        for (int i = 0; i < NUM_SLOTS; i++) {
            mSelectButtonCoords[i * 8 + 0]  = mSlotPosX[i] - (mSlotWidth >> 1);
            mSelectButtonCoords[i * 8 + 1]  = mSlotPosY[i] - (mSlotHeight >> 1);
            mSelectButtonCoords[i * 8 + 2]  = mSlotPosX[i] + (mSlotWidth >> 1);
            mSelectButtonCoords[i * 8 + 3]  = mSlotPosY[i] + (mSlotHeight >> 1);

            if (SaveGameHelper.slotInUse(i)) {
                mSelectButtonCoords[i * 8 + 4]  = mSlotPosX[i] + (mSlotWidth >> 1);
                mSelectButtonCoords[i * 8 + 5]  = mSlotPosY[i] - ((SLOT_DELETE_HEIGHT >> 1));
                mSelectButtonCoords[i * 8 + 6]  = mSelectButtonCoords[i * 8 + 4] + SLOT_DELETE_WIDTH;
                mSelectButtonCoords[i * 8 + 7]  = mSelectButtonCoords[i * 8 + 5] + SLOT_DELETE_HEIGHT;
            } else {
                // An empty slot gets a zero rectangle in place of a delete button.
                mSelectButtonCoords[i * 8 + 4]  = 0;
                mSelectButtonCoords[i * 8 + 5]  = 0;
                mSelectButtonCoords[i * 8 + 6]  = 0;
                mSelectButtonCoords[i * 8 + 7]  = 0;
            }
        } // end fori

        // Buttons 97 by 78, centred 100 left and right of x 320 at y 320: confirm runs from
        // 172,281 to 269,359 and back from 372,281 to 469,359.
        int offX2 = 320;
        mDeleteButtonCoords[0]  = offX2 - CONFIRM_BUTTONS_SPACING_X - (CONFIRM_BUTTON_WIDTH >> 1);
        mDeleteButtonCoords[1]  = CONFIRM_BUTTONS_OFFSET_Y - (CONFIRM_BUTTON_HEIGHT >> 1);
        mDeleteButtonCoords[2]  = mDeleteButtonCoords[0] + CONFIRM_BUTTON_WIDTH;
        mDeleteButtonCoords[3]  = mDeleteButtonCoords[1] + CONFIRM_BUTTON_HEIGHT;
        mDeleteButtonCoords[4]  = offX2 + CONFIRM_BUTTONS_SPACING_X - (CONFIRM_BUTTON_WIDTH >> 1);
        mDeleteButtonCoords[5]  = CONFIRM_BUTTONS_OFFSET_Y - (CONFIRM_BUTTON_HEIGHT >> 1);
        mDeleteButtonCoords[6]  = mDeleteButtonCoords[4] + CONFIRM_BUTTON_WIDTH;
        mDeleteButtonCoords[7]  = mDeleteButtonCoords[5] + CONFIRM_BUTTON_HEIGHT;
    } // end calculateOverlay()

    /**
     * Sets rest positions and mSlotsInUse. Every slot is centred at x 320, or at 277 when any slot
     * holds a save, leaving room for the delete icons. Rows stack from SLOT_Y_POS, so with a bar
     * 80 high, slot 2 sits at 74 + 2*90 = 254.
     */
    private static void calculateCorrectPositions() {
        mSlotsInUse = false;
        // get correct positions
        for (int i = 0; i < NUM_SLOTS; i++) {
            if (SaveGameHelper.slotInUse(i)) {
                mSlotsInUse = true;
            } // end if
        } // end fori

        for (int i = 0; i < NUM_SLOTS; i++) {
            mSlotCorrectPosX[i] = 320;
            if (mSlotsInUse) {
                // make room for the delete buttons
                mSlotCorrectPosX[i] -= 43;
            } // end if

            mSlotCorrectPosY[i] = SLOT_Y_POS + i * (mSlotHeight + SLOT_SPACING);
        } // end fori
    } // end calculateCorrectPositions()

    /**
     * Does nothing when no script is active; otherwise stops it and clears the reference, so
     * update no longer advances it.
     */
    private static void stopScript() {
        if (mActiveScript != null) {
            mActiveScript.stop();
            mActiveScript = null;
        }
    }
    
    
} // end StateSlotSelection
