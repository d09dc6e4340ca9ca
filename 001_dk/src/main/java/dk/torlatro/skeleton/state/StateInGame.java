/*
 * Runs the whole in-game screen as static state: a numbered state machine in m_state that update()
 * drives once per frame by measuring the frame time and then calling processKeys, updateStep and
 * render in that order. init picks one of three map modes (house, zoom map or macro map) and
 * enters state 1. In state 1, updateLoadingState builds the world, loads image groups and per-sim
 * palette banks over several frames, then switches to the scene's initial state. State 5 is live
 * play: objects, cursor, camera, sim data, timed AI events and a three-slot player action queue
 * advance only there. Overlays (pause, context, shortcut and quick-links menus, tutorial text, the
 * curtain) and the other states (build mode, info screens, job and pay dialogs, quests, shopping)
 * take input first and pause the simulation, and scenes are left through state 2, optionally after
 * a save prompt and a fade.
 */
package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.AnimPlayer;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Camera;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.GameConstants;
import dk.torlatro.skeleton.GlobalConstants;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;
import dk.torlatro.skeleton.MapObjectSim;
import dk.torlatro.skeleton.SimData;

import java.util.Stack;

public class StateInGame {
    /**
     * Cleared when a zoom map finishes loading. updateEventsZoomMode sets it once a quarter of its
     * event interval has passed, and at that moment shows the map's tutorial and plays its sound,
     * so this happens once per visit.
     */
    public static boolean firstMapEventHasBeenTriggered;
    /**
     * Set when the player passes out somewhere without a place to sleep. The next house load reads
     * it in initHouseMap, which puts the player in bed behind the opening curtain and clears the
     * flag.
     */
    public static boolean passedOut;
    public static int numShowers;
    /**
     * Raised by one each time passOut runs.
     */
    public static int numTimesPassedOut;
    /**
     * Scratch array of ten ints shared by fire-point, collision-box, hot-spot, interest-point and
     * relationship queries. Every caller reads the values right after filling it, so nothing may
     * be kept in it across another call that also fills it.
     */
    public static int[] m_tempInt10 = new int[10];
    /**
     * Current in-game state, written only through stateTransition, which also resets m_stateTime
     * and the menus. The values handled here are: 1 loading, 2 hand-over to the start state, 3
     * save prompt, 4 save and exit, 5 play, 6 sim loading, 7 build mode, 8 info screens, 9 message
     * box, 10 job offer, 11 pay, 12 raise failure, 13 quit job, 14 new dream, 15 got item, 16
     * minigame, 17 shopping, 18 quest and 19 event.
     */
    public static int m_state;
    /**
     * Milliseconds since the last stateTransition, added up in updateStep. Build mode state 6 also
     * zeroes it and leaves once it passes 1500.
     */
    public static int m_stateTime;
    /**
     * State to enter once a fade-out started by fadeStateTransition has ended. processKeys applies
     * it and puts it back to 0, so 0 means nothing is pending.
     */
    public static int m_afterFadeState;
    /**
     * Target scene and its argument, stored by the changeScene methods before the screen leaves
     * through state 2.
     */
    public static int m_nextScene;
    public static int m_nextSceneState;
    /**
     * State to enter when loading ends. init fills it from its argument, and initHouseMap or
     * initZoomMap may replace 96 or 99 with 5 during loading step 1, before step 4 reads it.
     */
    public static int m_initialState;
    /**
     * 0 is house, 1 is zoom map and 2 is macro map, as tested by isHouseMode, isZoomMapMode and
     * isMapMode. m_mapModePrev keeps the mode that was active before init last switched it.
     */
    public static byte m_mapMode;
    public static byte m_mapModePrev;
    /**
     * Top of the relationship bars drawn by renderContextRelationships. update() resets it to 0 at
     * the start of every frame.
     */
    public static int relationshipBarY;
    /**
     * Milliseconds added in every updateStep. It is zeroed when the relationship detail page
     * opens.
     */
    public static int relationshipArrowTimer;
    public static boolean m_debugHideObjects = false;
    public static boolean m_debugFastforward = false;
    /**
     * Every stateTransition sets this, and only entering states 5 or 7 clears it. So context and
     * shortcut menus are neither drawn nor given keys in any other state, even if their active
     * flags are still set.
     */
    public static boolean m_suppressMenus;
    /**
     * Combined height of HUD frames 699 and 700, computed in init. The world viewport, the ticker,
     * the buff list and the relationship bars are all placed above it.
     */
    public static int m_hudBottomHeight;
    /**
     * World viewport in screen pixels. init sets it to the full 240 width and to the height above
     * the bottom HUD, and loading step 1 passes it to the world.
     */
    public static int m_viewportX;
    public static int m_viewportY;
    public static int m_viewportWidth;
    public static int m_viewportHeight;
    /**
     * Number of context menu rows that fit: the viewport height divided by 26. For example, a 205
     * pixel viewport gives 7 rows.
     */
    public static short m_maxContextMenuItems;
    /**
     * Step of updateLoadingState, from 0 to 4. Entering state 1 resets it to 0.
     */
    public static int m_loadingState;
    /**
     * Bank and sim id of the sim whose images are loading. updateLoadSim sets m_loadSimId back to
     * -1 once that sim's images are in.
     */
    public static int m_nextSimBank;
    public static int m_loadSimId;
    /**
     * Palette source and patch lists, 32 entries each. getSimPatches fills them, and every sim
     * image load reads them.
     */
    public static int[] m_palSources;
    public static int[] m_palPatches;
    /**
     * Number of sims still waiting for images. loadNewSim raises it, updateLoadSim lowers it, and
     * updateMain switches to state 6 while it is above 0.
     */
    public static byte m_loadSimCount;
    /**
     * Six image banks. Each entry holds the id of the sim whose images occupy that bank, or -1
     * when the bank is free. removeObject frees a bank when its sim is removed.
     */
    public static byte[] m_loadedSims;
    /**
     * While true, gamePaused reports a pause, and the tutorial text takes input ahead of quick
     * links and the current state.
     */
    public static boolean m_tutorialMessageActive;
    /**
     * Number of the most recently requested tutorial. When it is 0, setupSoftkeys shows the
     * two-key prompt, and closing it with the fire key chains tutorial 1.
     */
    public static byte m_tutorialMessageShowing;
    /**
     * String ids of the open tutorial. renderMain passes them to the text screen every frame.
     */
    public static int tutMsgStringBody;
    public static int tutMsgStringTitle;
    /**
     * Frame step last given to updateMain while the game was running, returned by
     * getNormalTimeStep.
     */
    public static int m_normalTimeStep;
    /**
     * Set when the class loads and cleared at the end of the first full updateMain pass.
     */
    public static boolean first;
    public static AnimPlayer m_timeAnimPlayer;
    public static AnimPlayer m_buffRisingAnimPlayer;
    public static AnimPlayer m_buffDroppingAnimPlayer;
    /**
     * Money amount drawn in the HUD. updateHUD moves it toward the real amount each frame through
     * UserInterface_interpolateValue.
     */
    public static int m_displayedMoney;
    /**
     * Action processKeysMessageBox takes when the box is closed: 0 resumes play, 1 goes to the
     * map, 2 also interrupts player action 183, 3 to 5 trigger events, 6 and 7 show a tutorial,
     * and 8 reopens the furniture list.
     */
    public static int m_postMessageBox;
    /**
     * Message id last shown by showMessageBoxFun, starting at -1, so the next pick can reject a
     * repeat.
     */
    public static int lastMessageFun;
    public static int numMessagesRead;
    /**
     * Curtain phase: 0 off, 1 closing, 2 held closed, 3 opening. Any nonzero value counts as
     * active, which blocks most input and stops sim data updates.
     */
    public static int m_curtainState;
    /**
     * Player action recorded when the curtain started closing. doCurtainInUpdate and
     * doCurtainOutUpdate decide what happens based on it.
     */
    public static int m_curtainPlayerAction;
    /**
     * Curtain progress in milliseconds: 0 up to 1000 while closing, 1000 up to 1500 while held,
     * and 1000 down to 0 while opening.
     */
    public static int m_curtainTime;
    /**
     * String ids of the ticker. -1 in m_tickerString1 means no ticker is shown, and -1 in
     * m_tickerString2 means there is only one message.
     */
    public static short m_tickerString1;
    public static short m_tickerString2;
    /**
     * Milliseconds since the ticker started. It controls the initial blink and the two-second
     * delay before scrolling.
     */
    public static int m_tickerTimer;
    /**
     * Current scroll offset and total scroll length of the ticker, both in 16.16 fixed point.
     */
    public static int m_tickerOffsetF;
    public static int m_tickerLengthF;
    /**
     * Set when an expiring ticker rebuilds an open context menu: the action that was under the
     * menu cursor, plus a flag that the menu was rebuilt.
     */
    public static short contextMenuPreviousAction;
    public static boolean contextMenuIsTainted;
    /**
     * Arrow flags read only by updateCameraControl in debug camera mode.
     */
    public static boolean m_keyCameraLeft;
    public static boolean m_keyCameraRight;
    public static boolean m_keyCameraDown;
    public static boolean m_keyCameraUp;
    /**
     * Camera target in 16.16 world units, computed by calcCameraDest and clamped so the view stays
     * inside the map.
     */
    public static int m_cameraDestX;
    public static int m_cameraDestZ;
    /**
     * Camera velocity in 16.16 units per millisecond. The Last pair keeps the previous frame's
     * values so updateCamera can tell whether the direction has changed.
     */
    public static int m_cameraVelX;
    public static int m_cameraVelZ;
    public static int m_cameraLastVelX;
    public static int m_cameraLastVelZ;
    /**
     * True once both axes have reached the target. The curtain only advances and is only drawn
     * while this holds.
     */
    public static boolean m_cameraAtDest;
    /**
     * Object the camera tracks instead of the cursor destination, or null when following is off.
     */
    public static MapObject m_cameraFollowTarget;
    /**
     * Set by setCameraFollow(null). While it is set, camera motion keeps moving the cursor by the
     * same amount.
     */
    public static boolean m_cameraFollowTargetReturn;
    /**
     * Array copy of m_objectStack. getObjects rebuilds it only when m_refreshObjects is set.
     */
    public static MapObject[] m_objects;
    /**
     * Sims filtered out of m_objects. getSimObjects rebuilds it only when m_refreshObjectsSims is
     * set.
     */
    public static MapObjectSim[] m_objectsSims;
    /**
     * Sim created by createObject for object type 0.
     */
    public static MapObjectSim m_playerSim;
    /**
     * Live list of all map objects. addObject and removeObject change it and flag both cached
     * arrays for a rebuild.
     */
    public static Stack m_objectStack;
    public static boolean m_refreshObjects;
    public static boolean m_refreshObjectsSims;
    public static boolean m_contextMenuActive;
    /**
     * True while a submenu filtered from the full action list is shown. The negative softkey then
     * returns to the compacted top level instead of closing the menu.
     */
    public static boolean m_contextMenuOnSubMenu;
    /**
     * Top-level menu cursor to restore when a submenu is left. It is -1 while the top level is
     * shown.
     */
    public static short m_contextMenuBackCursor;
    /**
     * Context menu in the layout the Main.menu helpers use: entry 0 holds the item count, entry 2
     * the cursor, entry 4 the number of visible rows, and items start at index 5.
     */
    public static short[] m_contextMenuItems;
    /**
     * Action code for each shown item, at the same indexes as m_contextMenuItems.
     */
    public static short[] m_contextMenuActions;
    /**
     * Complete action list saved before compaction, so submenus can be filtered from it and the
     * top level rebuilt from it.
     */
    public static short[] m_contextMenuFullActions;
    /**
     * Object the context menu was opened for, or null.
     */
    public static MapObject m_contextMenuObject;
    /**
     * While true, processKeys sends all input to the pause menu, even while a curtain is running.
     */
    public static boolean m_pauseMenuActive;
    /**
     * Seven-item pause menu, built in init only when null. deinit sets it back to null, so the
     * next init builds it again.
     */
    public static short[] m_pauseMenuItems;
    /**
     * 0 shows the item list, 1 to 4 show confirmation boxes, and 5 accepts no keys.
     */
    public static int m_pauseMenuState;
    public static boolean m_shortcutMenuActive;
    /**
     * When false, leaving an info screen reopens the shortcut menu with the matching item
     * selected. showShortcutMenu always sets it to false.
     */
    public static boolean m_shortcutByShortcutKey;
    /**
     * Shortcut menu items, rebuilt on every showShortcutMenu call from the current mode, house and
     * job.
     */
    public static short[] m_shortcutMenuItems;
    public static boolean m_quickLinksActive;
    /**
     * Object type ids the player has visited, listed by showQuickLinks; the menu cursor picks one
     * of them.
     */
    public static short[] m_quickLinksMenu;
    public static int camOffsetZ;
    /**
     * Build mode sub-state: 1 edit, 2 furniture list, 3/7/8/11/12 message boxes, 4 placing a new
     * item, 5 buy confirmation, 6 short pause after buying, 9 sell confirmation, 10 moving an
     * existing item.
     */
    public static int m_buyModeState;
    /**
     * Object type being bought or moved.
     */
    public static int m_buyNewType;
    /**
     * Object picked up in build state 10. It stays hidden and without a footprint until it is
     * placed or put back.
     */
    public static MapObject m_buyModeObject;
    /**
     * Running total spent on furniture. Once it reaches 5000, every further purchase reports dream
     * event 54 again.
     */
    public static int amountSpentOnFurniture;
    /**
     * Info screen page: 0 to 6 form the left/right cycle, 9 is one sim's relationship detail and
     * 10 is a recipe. init sets it to -1.
     */
    public static int m_infoScreenState;
    /**
     * Sim whose portrait images sit in bank 1, so reloadInfoScreenSim reloads only when the
     * selection changes.
     */
    public static int m_infoLoadedNPC;
    /**
     * Row in the relationship list, not a sim id. getInfoSim converts it into the sim index.
     */
    public static int m_infoScreenSimSelectedIndex;
    /**
     * Width in pixels of the widest sim name and of the widest skill description. Each is 0 until
     * it is first measured, and init resets them.
     */
    public static int m_npcLongestStringLength;
    public static int m_skillLongestStringLength;
    /**
     * Height of a relationship list row (frame 735 plus 6 pixels), and half of it for centring the
     * text vertically.
     */
    public static int relationshipListItemSize;
    public static int relationshipListItemSizeHalf;
    /**
     * Status list row height, set by initListStatus to the font-1 line height plus 6.
     */
    public static int statusListItemHeight;
    /**
     * Selected recipe as an index into d_recipeItems, and the inventory row to return to when the
     * recipe page closes.
     */
    public static int m_infoScreenRecipeSelected;
    public static int m_infoScreenItemSelectedIndex;
    /**
     * Offered career and level. A career of -1 means no job is available, which turns the offer
     * into a plain message box.
     */
    public static int m_jobOfferCareer;
    public static int m_jobOfferLevel;
    /**
     * Pay computed by careerDayWorked when state 11 is entered, and formatted each frame by
     * renderPay.
     */
    public static int m_payIncome;
    /**
     * Second phase of the quit-job dialog. Once it is true, any confirm key returns to play.
     */
    public static boolean m_quitJobConfirmed;
    /**
     * When set, checkTriggers saves the game and shows message 501/250 once, with post code 5.
     */
    public static boolean m_showEndOfGameScreen;
    /**
     * Pending new-dream popup consumed by checkTriggers. init clears it only when arriving from
     * the main menu, so it survives scene changes.
     */
    public static boolean m_showNewDream;
    /**
     * One animation per dream promise slot in the bottom HUD.
     */
    public static AnimPlayer[] m_dreamAnimPlayers;
    /**
     * Item index for the got-item screen, or -1 when none. checkTriggers opens state 15 while it
     * is set, and the screen sets it back to -1.
     */
    public static int m_showGetItem;
    public static int m_showGetItemQty;
    public static int m_showGetItemTitle;
    public static int m_showGetItemMessage;
    /**
     * Milliseconds counted toward the next batch of AI events. Each mode's event update resets it
     * when its interval passes.
     */
    public static int m_simAIEventTimer;
    /**
     * Milliseconds without player input. Above 20000 the player sim acts on its own when autonomy
     * is enabled.
     */
    public static int m_simInactivityTimer;
    /**
     * Base game time for visitor checks. The first load of house 0 sets it 2880 before the current
     * time.
     */
    public static int lastVisitorTime;
    /**
     * Percent chance of a visitor per event batch. It starts at 5 for house 0 and rises after each
     * failed roll.
     */
    public static int currentVisitorChance;
    /**
     * Number of used slots in the three-slot player action queue. The four arrays below hold, per
     * slot, the action, the target object and two int arguments.
     */
    public static int m_actionQueueSize;
    public static int[] m_actionQueueActions;
    public static MapObject[] m_actionQueueArg1s;
    public static int[] m_actionQueueArg2s;
    public static int[] m_actionQueueArg3s;
    /**
     * Mood value drawn by the HUD bar, eased toward the real mood in updateSimData.
     */
    public static int m_displayedMoodLevel;
    /**
     * Time skipped in one sim data update: updateSimData passes m_timeHit * 1000 once and then
     * zeroes it. Values 25 and 120 are set around map changes and sleep.
     */
    public static int m_timeHit;
    public static AnimPlayer m_playerGemAnimPlayer;
    /**
     * Quest or chance card id, the sim it concerns (-1 for chance cards, which show string 225
     * instead of a name), and the quest dialog step 0 to 4.
     */
    public static int m_questId;
    public static int m_questSimId;
    public static int m_questState;
    /**
     * Outcome chosen by the player's answer to a chance card, used by step 1 and performed when
     * leaving.
     */
    public static int m_chanceCardOutcome;
    /**
     * Pending fetch-quest end. checkTriggers opens quest step 3 when it sees it.
     */
    public static boolean m_showFetchQuestEnd;
    /**
     * Items sold per category flag. When a count reaches 10, its dream event is reported on that
     * sale and on every later one.
     */
    public static int numItemsSoldArt;
    public static int numItemsSoldFashion;
    public static int numItemsSoldMusic;
    public static int numItemsSoldSport;
    /**
     * Amount spent on items with flag 0x1000. At 2000 or more, each such purchase reports dream
     * event 53.
     */
    public static int amountSpentOnHobbyRoom;
    /**
     * Set when the shop list cursor lands on an item with flag 0x800. The first event on the next
     * zoom map shows tutorial 30 and clears it.
     */
    public static boolean showConsumablesTutorial;
    /**
     * Object type of the open shop; its item list and name are looked up through it.
     */
    public static int m_shoppingObjectType;
    public static int m_shoppingFlagLatest;
    /**
     * Items to trade. Positive means buy, negative means sell, and setShoppingTradeAmount keeps it
     * within what the player can afford or owns.
     */
    public static int m_shoppingTradeAmount;
    /**
     * Item ids checked after a hobby-room purchase. Owning at least one of each reports dream
     * event 55.
     */
    public static final int[] HOBBYROOM_ITEMS;
    /**
     * Timer reading from the previous update() and the milliseconds that passed since then.
     */
    public static long timeStamp;
    public static int timeInterval;
    /**
     * When set, updateCamera scrolls by cursorScrollX/Z every frame instead of chasing the
     * destination.
     */
    public static boolean m_isCursorOnMove;
    /**
     * Per-frame camera scroll added straight to the 16.16 camera position while m_isCursorOnMove
     * is set.
     */
    public static int cursorScrollX;
    public static int cursorScrollZ;

    static {
        m_mapMode = (byte)0;
        m_mapModePrev = (byte)0;
        // Room for 32 palette sources and 32 patches per sim load.
        m_palSources = new int[32];
        m_palPatches = new int[32];
        first = true;
        // -1 can never equal a picked message id, so the first pick is never rejected.
        lastMessageFun = -1;
        m_showEndOfGameScreen = false;
        lastVisitorTime = 0;
        currentVisitorChance = 0;
        HOBBYROOM_ITEMS = new int[]{2, 9, 16, 23};
        m_isCursorOnMove = false;
    }

    public static boolean isHouseMode() {
        return m_mapMode == (byte)0;
    }

    public static boolean isMapMode() {
        return m_mapMode == (byte)2;
    }

    public static boolean isZoomMapMode() {
        return m_mapMode == (byte)1;
    }

    /**
     * One loading frame: animates the loading screen, then advances the loading steps.
     */
    public static void updateLoading(int frameTime) {
        Intro.LoadingScreen_update(frameTime);
        updateLoadingState();
    }

    /**
     * Scene loading spread over calls: step 0 waits one call, step 1 builds the world and places
     * cursor and camera, step 2 loads image groups until done, step 3 loads palette variants or
     * sim images, and step 4 enters the scene's initial state and starts the fade-in. Steps other
     * than 2 advance at most one step per call.
     */
    public static void updateLoadingState() {
        int i;
        switch (m_loadingState) {
            case 0:
                // Only advances, so the world is built on the following call.
                m_loadingState++;
                return;
            case 1:
                // The viewport has to be set before the map is prepared and before cursor
                // coordinates are converted to screen space.
                Main.m_simWorld.setViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
                m_refreshObjects = true;
                m_refreshObjectsSims = true;
                // A zoom map holding more than one sim keeps the existing cursor destination.
                // Every other map puts the cursor on the player sim.
                boolean positionCursor = true;
                if (m_mapMode == (byte)2) {
                    initMacroMap();
                } else if (m_mapMode == (byte)1) {
                    initZoomMap();
                    if (getSimObjects().length > 1) {
                        positionCursor = false;
                    }
                } else {
                    initHouseMap();
                }
                if (positionCursor) {
                    MapObject m_playerSim = getPlayerSim();
                    int pcx = m_playerSim.getPosX();
                    int pcz = m_playerSim.getPosZ();
                    Cursor.m_cursorDestX = Main.m_simWorld.coordWorldToScreenX(pcx, pcz);
                    Cursor.m_cursorDestZ = Main.m_simWorld.coordWorldToScreenY(pcx, pcz);
                }
                // The cursor position is set equal to its destination. Then camera following is
                // cleared and the camera snaps there, so the scene starts without any camera or
                // cursor motion.
                Cursor.m_cursorPosX = Cursor.m_cursorDestX;
                Cursor.m_cursorPosZ = Cursor.m_cursorDestZ;
                clearCameraFollow();
                snapCameraPosition();
                m_loadingState++;
                Main.loadImagesBegin();
                return;
            case 2:
                // Image group mask for loadImagesNext: bit 8 always, plus 16 for house, 32 for
                // macro map, or one bit from 4096 to 65536 chosen by the zoom map id. For example,
                // a house gives 8|16 = 24 and zoom map 81 gives 8|32768 = 32776.
                i = 8;
                switch (m_mapMode) {
                    case (byte) 0:
                        i |= 16;
                        AnimationManager.loadImage(23);
                        break;
                    case (byte) 1:
                        if (Main.m_nextZoomMapId == 79) {
                            i |= 8192;
                        }
                        if (Main.m_nextZoomMapId == 80) {
                            i |= 16384;
                        }
                        if (Main.m_nextZoomMapId == 81) {
                            i |= 32768;
                        }
                        if (Main.m_nextZoomMapId == 82) {
                            i |= 65536;
                        }
                        if (Main.m_nextZoomMapId == 84) {
                            i |= 4096;
                            break;
                        }
                        break;
                    default:
                        Debug.ASSERT(false, "invalid map mode");
                        // unknown modes go on to load the macro map assets
                    case (byte) 2:
                        i |= 32;
                        AnimationManager.loadImage(33);
                        break;
                }
                // The same mask is passed on every call until loadImagesNext reports completion,
                // so this step may last many frames.
                if (Main.loadImagesNext(i)) {
                    m_loadingState++;
                    return;
                }
                return;
            case 3:
                if (isMapMode()) {
                    // Patch 0 is the palette source. Patches 1 to 4 recolour images 34 and 31 into
                    // variants 0 to 3, giving four tinted copies of each.
                    int[] palSrc0 = Main.m_simWorld.getPatch(0);
                    int[] palDst = Main.m_simWorld.getPatch(1);
                    AnimationManager.loadImage(34, palSrc0, palDst, 0);
                    AnimationManager.loadImage(31, palSrc0, palDst, 0);
                    palDst = Main.m_simWorld.getPatch(2);
                    AnimationManager.loadImage(34, palSrc0, palDst, 1);
                    AnimationManager.loadImage(31, palSrc0, palDst, 1);
                    palDst = Main.m_simWorld.getPatch(3);
                    AnimationManager.loadImage(34, palSrc0, palDst, 2);
                    AnimationManager.loadImage(31, palSrc0, palDst, 2);
                    palDst = Main.m_simWorld.getPatch(4);
                    AnimationManager.loadImage(34, palSrc0, palDst, 3);
                    AnimationManager.loadImage(31, palSrc0, palDst, 3);
                    // The macro map loads no other sims here, only the player's body image into
                    // bank 0.
                    loadPlayerSim();
                    m_loadingState++;
                    return;
                }
                // Other modes load every queued sim before the step ends. updateLoadSim is called
                // until the pending count reaches 0, so this single call blocks until all queued
                // sim images are in.
                loadNewSimBegin();
                while (m_loadSimCount > (byte)0) {
                    updateLoadSim();
                }
                m_loadingState++;
                return;
            case 4:
                // m_initialState may already have been changed from 96 or 99 to 5 by initHouseMap
                // or initZoomMap during step 1.
                stateTransition(m_initialState);
                if (isMapMode()) {
                    showTutorialMessage((byte) 2, 925, 926);
                    PMAudio.play(7, 1);
                } else if (isHouseMode()) {
                    if (Main.getNextHouseId() == 0) {
                        // Visitor odds for house 0 start at 5 percent. On the first visit the last
                        // visitor time is set 2880 earlier; updateEventsHouse needs timeSince / 60
                        // > 48, so 2880 gives 48 and fails, and checks start once the gap reaches
                        // 2940.
                        currentVisitorChance = 5;
                        if (lastVisitorTime == 0) {
                            i = Main.m_simData.getGameTimeAbs();
                            lastVisitorTime = i - 2880;
                        }
                        showTutorialMessage((byte) 0, 922, 924);
                    }
                } else if (isZoomMapMode()) {
                    firstMapEventHasBeenTriggered = false;
                }
                // The fade-in starts after the state change so the first visible frame is already
                // the new state.
                Event.PostEffects_startFadeIn();
                return;
            default:
                return;
        }
    }

    /**
     * Resets sim loading at scene start. Only non-map modes use the six banks; the macro map loads
     * just the player, in loading step 3.
     */
    public static void initSimAssets() {
        GlobalConstants.PMDebug_println("initSimAssets start");
        m_nextSimBank = 0;
        m_loadSimId = 0;
        m_loadSimCount = (byte) 0;
        if (!isMapMode()) {
            if (m_loadedSims == null) {
                m_loadedSims = new byte[6];
            }
            // Every bank starts free (-1). The array is created once and reused across scenes.
            ArrayHandler.fillArray(m_loadedSims, -1);
        }
        GlobalConstants.PMDebug_println("initSimAssets end");
    }

    /**
     * Reserves a bank for a new sim and raises the pending count. Requests are taken only while no
     * load is running or during state 1, and the macro map ignores them.
     */
    public static void loadNewSim(MapObjectSim sim) {
        if (!isMapMode()) {
            Debug.ASSERT(m_loadSimId == -1 || m_state == 1, "trying to load too many sims mid-frame");
            if (m_loadSimId == -1 || m_state == 1) {
                m_loadSimCount = (byte) (m_loadSimCount + 1);
                int nextBank = nextAvailableBank();
                Debug.ASSERT(nextBank != -1, "no banks available to load sim");
                if (nextBank != -1) {
                    // Only the bank is reserved here; loadNewSimBegin later finds it because the
                    // sim has no bank set yet.
                    m_loadedSims[nextBank] = (byte) sim.getId();
                }
            }
        }
    }

    /**
     * Starts loading the first reserved bank whose sim has no bank yet. It records bank and sim
     * id, fetches that sim's palette patches and opens a new image loading pass for updateLoadSim
     * to drive.
     */
    public static void loadNewSimBegin() {
        for (int i = 0; i < 6; i++) {
            byte simId = m_loadedSims[i];
            if (simId != -1 && findSim(simId).getBank() == -1) {
                GlobalConstants.PMDebug_println(2, "loadNewSimBegin: simId = {0}, bank = {1}", simId, i);
                m_nextSimBank = i;
                m_loadSimId = simId;
                Main.m_simWorld.getSimPatches(m_loadSimId, m_palSources, m_palPatches);
                Main.loadImagesBegin();
                return;
            }
        }
        Debug.ASSERT(false, "shouldn't get to here");
    }

    /**
     * Index of the first free bank, or -1 when all six are taken. Visitor creation checks this
     * before creating sims.
     */
    public static int nextAvailableBank() {
        return ArrayHandler.indexOf(-1, m_loadedSims);
    }

    public static void renderLoadSim() {
    }

    /**
     * Advances the current sim load by one loadImagesNext step. When a sim finishes, it also loads
     * the hair image into the same bank, gives the sim its bank, lowers the pending count and
     * begins the next queued sim.
     */
    public static void updateLoadSim() {
        if (m_loadSimId == -1) {
            // With no load in flight, one pending entry is counted off. This lets callers looping
            // on m_loadSimCount finish even if a reservation never started.
            m_loadSimCount = (byte) (m_loadSimCount - 1);
            return;
        }
        int bank = m_nextSimBank;
        int simId = m_loadSimId;
        // Attribute 0 of value 0 selects image group 256; anything else selects 128.
        byte type = Main.m_simData.getSimAttribute(simId, 0) == (byte) 0 ? (byte) 2 : (byte) 1;
        Event.PMSystem_forceGC();
        // Each call runs one loading step into the sim's bank with its palette. The code inside
        // runs only on the call that completes the group.
        if (Main.loadImagesNext(type == (byte) 2 ? 256 : 128, m_palSources, m_palPatches, bank)) {
            AnimationManager.loadImage(getSimHairImage(simId), m_palSources, m_palPatches, bank);
            MapObjectSim sim = findSim(simId);
            sim.setBank(bank);
            m_loadSimId = -1;
            // The next search for a bank starts after this one.
            m_nextSimBank = bank + 1;
            m_loadSimCount = (byte) (m_loadSimCount - 1);
            // Sim 0 also gets its body image reloaded into bank 0 through loadPlayerSim.
            if (simId == 0) {
                loadPlayerSim();
            }
            GlobalConstants.PMDebug_println("finished loading sim");
            // Chains to the next reserved sim, so a queue of several sims loads one after another
            // without a new request.
            if (m_loadSimCount > (byte) 0) {
                GlobalConstants.PMDebug_println("loading next sim");
                loadNewSimBegin();
            }
        }
    }

    /**
     * Loads the player's body image into bank 0, recoloured with the player's palette: image 60
     * when attribute 0 is 0, otherwise 52. reloadInfoScreenSim loads the same images into bank 1
     * for other sims.
     */
    public static void loadPlayerSim() {
        Main.m_simWorld.getSimPatches(0, m_palSources, m_palPatches);
        if (Main.m_simData.getSimAttribute(0, 0) == 0) {
            AnimationManager.loadImage(60, m_palSources, m_palPatches, 0);
        } else {
            AnimationManager.loadImage(52, m_palSources, m_palPatches, 0);
        }
    }

    /**
     * Picks the hair image from attribute 0 (which set of four) and attribute 2 (which entry). For
     * example, attributes 0 and 2 give 64, 0 and 7 give 65 because any value above 2 takes the
     * last entry, and 1 and 0 give 54.
     */
    public static int getSimHairImage(int simId) {
        int value = Main.m_simData.getSimAttribute(simId, 2);
        if (Main.m_simData.getSimAttribute(simId, 0) == 0) {
            if (value == 0) {
                return 62;
            }
            if (value == 1) {
                return 63;
            }
            if (value == 2) {
                return 64;
            }
            return 65;
        } else if (value == 0) {
            return 54;
        } else {
            if (value == 1) {
                return 55;
            }
            if (value == 2) {
                return 56;
            }
            return 57;
        }
    }

    /**
     * Prepares a new scene. It resets every per-scene field, builds the shared menus and animation
     * players on first use, restarts the HUD animations, converts the init code into a map mode
     * and initial state, and enters loading state 1.
     */
    public static void init(int initState) {
        Event.PMSystem_forceGC();
        GlobalConstants.PMDebug_println("StateInGame.init()");
        GameConstants.Minigame_init();
        Main.m_simData.newScene();
        // The arrow players are created once and kept across scenes.
        if (Debug.UserInterface_m_arrowLeftAnimPlayer == null) {
            Debug.UserInterface_m_arrowLeftAnimPlayer = new AnimPlayer();
            Debug.UserInterface_m_arrowRightAnimPlayer = new AnimPlayer();
        }
        m_state = 0;
        m_stateTime = 0;
        m_afterFadeState = 0;
        m_nextScene = -1;
        m_nextSceneState = -1;
        m_suppressMenus = false;
        // The HUD height is measured from the frame images before the viewport depends on it.
        m_hudBottomHeight = AnimationManager.getAnimFrameHeight(699, 0) + AnimationManager.getAnimFrameHeight(700, 0);
        relationshipListItemSize = AnimationManager.getAnimFrameHeight(735, 1) + 6;
        relationshipListItemSizeHalf = relationshipListItemSize >> 1;
        m_viewportX = 0;
        m_viewportY = 0;
        // For example, if frames 699 and 700 were 20 pixels each, the viewport would be 240 by 205
        // and the context menu would get 7 rows.
        m_viewportWidth = 240 - m_viewportX;
        m_viewportHeight = (245 - m_viewportY) - m_hudBottomHeight;
        m_maxContextMenuItems = (short) (m_viewportHeight / 26);
        initSimAssets();
        m_tutorialMessageActive = false;
        m_normalTimeStep = 0;
        m_displayedMoney = Main.m_simData.getMoney();
        m_postMessageBox = 0;
        m_curtainState = 0;
        m_tickerString1 = (short) -1;
        m_tickerString2 = (short) -1;
        Cursor.m_cursorObject = null;
        Cursor.m_cursorSelectFlags = 0;
        Cursor.m_cursorSnapping = false;
        Cursor.hide = false;
        Cursor.m_keyLeft = false;
        Cursor.m_keyRight = false;
        Cursor.m_keyDown = false;
        Cursor.m_keyUp = false;
        m_cameraDestX = 0;
        m_cameraDestZ = 0;
        m_cameraVelX = 0;
        m_cameraVelZ = 0;
        m_cameraLastVelX = 0;
        m_cameraLastVelZ = 0;
        m_cameraAtDest = false;
        m_cameraFollowTarget = null;
        m_cameraFollowTargetReturn = false;
        m_objects = null;
        m_objectsSims = null;
        m_playerSim = null;
        if (m_objectStack == null) {
            m_objectStack = new Stack();
        }
        // The object stack is reused across scenes and emptied, so map objects from the previous
        // scene are dropped here.
        m_objectStack.removeAllElements();
        m_refreshObjects = true;
        m_refreshObjectsSims = true;
        m_contextMenuActive = false;
        m_contextMenuOnSubMenu = false;
        m_contextMenuBackCursor = (short) 0;
        if (m_contextMenuItems == null) {
            // The three context menu arrays are created together and always have the same 55-entry
            // size, because items and actions share indexes.
            m_contextMenuItems = new short[55];
            m_contextMenuActions = new short[55];
            m_contextMenuFullActions = new short[55];
        }
        m_contextMenuObject = null;
        m_pauseMenuActive = false;
        if (m_pauseMenuItems == null) {
            // Built only when null. deinit sets it to null, so every scene that passed through
            // deinit gets a fresh copy.
            m_pauseMenuItems = new short[15];
            Main.menuClear(m_pauseMenuItems, 624, 17);
            Main.menuAppendItem(m_pauseMenuItems, 778);
            Main.menuAppendItem(m_pauseMenuItems, 621);
            Main.menuAppendItem(m_pauseMenuItems, 361);
            Main.menuAppendItem(m_pauseMenuItems, 781);
            Main.menuAppendItem(m_pauseMenuItems, 785);
            Main.menuAppendItem(m_pauseMenuItems, 783);
            Main.menuAppendItem(m_pauseMenuItems, 759);
        }
        m_pauseMenuState = 0;
        m_shortcutMenuActive = false;
        m_shortcutByShortcutKey = false;
        if (m_shortcutMenuItems == null) {
            m_shortcutMenuItems = new short[20];
        }
        m_quickLinksActive = false;
        if (m_quickLinksMenu == null) {
            m_quickLinksMenu = new short[25];
        }
        m_buyModeState = 0;
        m_buyModeObject = null;
        m_infoScreenState = -1;
        m_infoLoadedNPC = 0;
        m_infoScreenSimSelectedIndex = 0;
        m_npcLongestStringLength = 0;
        m_skillLongestStringLength = 0;
        m_infoScreenRecipeSelected = 0;
        m_infoScreenItemSelectedIndex = 0;
        m_jobOfferCareer = 0;
        m_jobOfferLevel = 0;
        m_payIncome = 0;
        m_quitJobConfirmed = false;
        m_showEndOfGameScreen = false;
        // A pending new-dream popup is dropped only when arriving from the main menu; scene
        // changes inside the game keep it.
        if (GlobalConstants.PMStateManager_lastState == GlobalConstants.PMStateManager_STATE_MENU) {
            m_showNewDream = false;
        }
        m_showGetItem = -1;
        m_showGetItemQty = 0;
        m_showGetItemTitle = 0;
        m_showGetItemMessage = 0;
        m_simAIEventTimer = 0;
        m_simInactivityTimer = 0;
        // Empties the player action queue, so queued actions never carry into another scene.
        initActionQueue();
        m_displayedMoodLevel = Main.m_simData.getMoodLevel();
        m_showFetchQuestEnd = false;
        Event.m_eventState = 0;
        Event.m_preEventCursorObject = null;
        // All HUD animation players are created together on first init, then restarted below on
        // every init.
        if (m_timeAnimPlayer == null) {
            m_timeAnimPlayer = new AnimPlayer();
            m_buffRisingAnimPlayer = new AnimPlayer();
            m_buffDroppingAnimPlayer = new AnimPlayer();
            Cursor.m_cursorAnimPlayer = new AnimPlayer();
            m_dreamAnimPlayers = new AnimPlayer[4];
            for (int i = 0; i < 4; i++) {
                m_dreamAnimPlayers[i] = new AnimPlayer();
            }
            m_playerGemAnimPlayer = new AnimPlayer();
        }
        m_timeAnimPlayer.startAnim(749, 20);
        m_buffRisingAnimPlayer.startAnim(717, 20);
        m_buffDroppingAnimPlayer.startAnim(716, 20);
        Cursor.m_cursorAnimPlayer.startAnim(676, 20);
        m_playerGemAnimPlayer.startAnim(694, 20);
        Debug.UserInterface_initUI();
        Event.PMSystem_gc();
        // Coming from the main menu clears the zoom map choice, so a leftover id cannot affect the
        // first load.
        if (GlobalConstants.PMStateManager_lastState == GlobalConstants.PMStateManager_STATE_MENU) {
            Main.setNextZoomMapId(-1);
        }
        // Code 99 enters zoom map mode but keeps 99 as the initial state. Codes 98, 100 and -1
        // switch the map mode and start in state 5; code 96 enters house mode and keeps 96 for
        // initHouseMap. Every switch records the previous mode in m_mapModePrev.
        if (initState == 99) {
            m_mapModePrev = m_mapMode;
            m_mapMode = (byte) 1;
        } else if (initState == 98) {
            m_mapModePrev = m_mapMode;
            m_mapMode = (byte) 2;
            initState = 5;
        } else if (initState == 100) {
            m_mapModePrev = m_mapMode;
            m_mapMode = (byte) 1;
            initState = 5;
        } else if (initState == -1 || initState == 96) {
            m_mapModePrev = m_mapMode;
            m_mapMode = (byte) 0;
            if (initState == -1) {
                initState = 5;
            }
        }
        // stateTransition(1) resets the loading step, so loading starts at step 0 on the next
        // update.
        m_initialState = initState;
        stateTransition(1);
        GlobalConstants.PMDebug_println("StateInGame.started!");
    }

    // State machine for the in-game screen: rendering and key handling per state,
    // softkey setup, state transitions, scene changes, and tutorial messages.

	public static void deinit() {
		GlobalConstants.PMDebug_println("StateInGame.deinit()");

		// Leaving for the start state returns before anything is unloaded, leaving the world and
		// all images loaded.
		if (GlobalConstants.PMStateManager_nextState == GlobalConstants.PMStateManager_STATE_START) {
			return;
		}

		// The pause menu is rebuilt by the next init.
		m_pauseMenuItems = null;

		if (m_mapMode == 0 || m_mapMode == 2) {
		} else if (m_mapMode == 1) {
		}

		Main.m_simWorld.unload();

		// The mask holds bits 8, 16, 32, 128, 256, 2048 and 4096 to 65536: the groups loading step
		// 2, sim loading and removeObject use. Staying in game clears bit 8, which every loading
		// pass requests.
		int toUnload = 129528;
		if (GlobalConstants.PMStateManager_nextState == GlobalConstants.PMStateManager_STATE_INGAME) {
			toUnload &= ~8;
		}

		// Images 33, 23, 60 and 52 are unloaded only when leaving the in-game state altogether.
		if (GlobalConstants.PMStateManager_nextState != GlobalConstants.PMStateManager_STATE_INGAME) {
			AnimationManager.unloadImage(33, -1);
		}
		if (GlobalConstants.PMStateManager_nextState != GlobalConstants.PMStateManager_STATE_INGAME) {
			AnimationManager.unloadImage(23, -1);
		}
		if (GlobalConstants.PMStateManager_nextState != GlobalConstants.PMStateManager_STATE_INGAME) {
			AnimationManager.unloadImage(60, -1);
			AnimationManager.unloadImage(52, -1);
		}

		Main.unloadAllImages(toUnload, -1);
	}

	/**
	 * Draws the current state. The fade overlay and the debug and performance output are drawn
	 * last, on top of every state.
	 */
	public static void render() {
		switch (m_state) {
		case 1:
			Intro.LoadingScreen_draw();
			break;

		// States 3 and 9 draw the world under a dimmed message box. While the pause menu is open,
		// renderMain draws it and the box is left out.
		case 3:
		case 9:
			renderMain();
			if (!m_pauseMenuActive) {
				Event.PostEffects_renderBackgroundDim();
				Debug.UserInterface_drawGenericMessageBox();
			}
			renderSoftkeyBar();
			break;

		case 5:
			renderMain();
			renderSoftkeyBar();
			break;

		case 6:
			renderLoadSim();
			break;
		case 7:
			renderBuildMode();
			break;
		case 8:
			renderInfoScreen();
			break;
		case 10:
			renderJobOffer();
			break;
		case 11:
			renderPay();
			break;
		case 12:
			renderRaiseFailure();
			break;
		case 13:
			renderQuitJob();
			break;
		case 14:
			renderNewDream();
			break;
		case 15:
			renderShowGetItem();
			break;
		case 16:
			GameConstants.Minigame_renderMiniGame();
			break;
		case 17:
			// The shopping screen sets the menu page number before the full-screen UI reads it.
			Intro.StateMenu_page = 9;
			renderShopping();
			renderSoftkeyBar();
			break;
		case 18:
			renderQuest();
			break;
		case 19:
			Event.renderEvent();
			break;
		}

		Event.PostEffects_renderFade(-1);
		Debug.renderDebug();
		Debug.renderPerf();
	}

	/**
	 * Draws the softkey bar and, centred at 120, 260 on frame 715, the HUD money amount at that
	 * frame's fire point 0.
	 */
	public static void renderSoftkeyBar() {
		Main.renderSoftkeyBar();
		AnimationManager.drawAnimFrame(715, 0, 120, 260);
		AnimationManager.getAnimFrameFirePoint(m_tempInt10, 715, 0, 0);

		int tX = 120 + m_tempInt10[0];
		int tY = 260 + m_tempInt10[1];

		SDKString str_temp = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendMoneyToBuffer(m_displayedMoney);
		AnimationManager.TextHandler_drawString(str_temp, 2, tX, tY, 24);
	}

	/**
	 * Draws the world, then the top HUD (hidden behind quick links) and the curtain, then one
	 * overlay chosen with the same priority processKeys uses: pause menu, context menu, tutorial
	 * text, or the cursor with the optional shortcut menu.
	 */
	public static void renderMain() {
		Main.m_simWorld.renderWorld();
		if (!m_quickLinksActive) {
			renderHUDTop();
		}
		if (isCurtainActive()) {
			renderCurtain();
		}

		if (m_pauseMenuActive) {
			Cursor.renderCursor();
			renderContextRelationships();
			renderHUDBottom();
			renderHUDMoodSim();
			renderPauseMenu();
		} else if (m_suppressMenus == false && m_contextMenuActive) {
			renderContextRelationships();
			renderHUDBottom();
			renderHUDMoodSim();
			renderContextMenu();
		} else if (m_tutorialMessageActive) {
			renderContextRelationships();
			renderHUDBottom();
			renderHUDMoodSim();
			Event.PostEffects_renderBackgroundDim();

			if (!m_pauseMenuActive) {
				Debug.UserInterface_prepareTextScreen(tutMsgStringBody, tutMsgStringTitle, false);
			}
			Debug.UserInterface_drawTextScreen();
		} else {
			// The minigame draws its own view, so the map cursor is hidden there.
			if (m_state != 16) {
				Cursor.renderCursor();
			}
			renderContextRelationships();
			renderHUDBottom();
			renderHUDMoodSim();
			if (m_suppressMenus == false && m_shortcutMenuActive) {
				renderShortcutMenu();
			}
		}

		if (Debug.DISABLE_EVENTS) {
			AnimationManager.TextHandler_drawRawString(new SDKString("no events"), 0, (m_viewportX + 2), 2, 20);
		}
	}

	/**
	 * Routes input for this frame. Loading ignores keys, a running curtain or fade blocks most
	 * input, and the first open overlay in the order pause, context, shortcut, tutorial, quick
	 * links takes the keys before the current state does.
	 */
	public static void processKeys() {
		if (m_state == 1) {
			return;
		}
		// During a curtain, only the pause menu and states 9, 14 and 19 accept keys.
		if (isCurtainActive()) {
			if (m_pauseMenuActive == false && (m_state != 9 && m_state != 14 && m_state != 19)) {
				return;
			}
		}

		// A fade-out started by fadeStateTransition has ended: the queued state is entered and
		// this frame's input is dropped.
		if (Event.PostEffects_m_fading == false && m_afterFadeState != 0) {
			stateTransition(m_afterFadeState);
			m_afterFadeState = 0;
			return;
		}

		// No input while any fade is still running.
		if (Event.PostEffects_isFading()) {
			return;
		}

		if (m_pauseMenuActive) {
			processKeysPauseMenu();
		} else if (m_suppressMenus == false && m_contextMenuActive) {
			processKeysContextMenu();
		} else if (m_suppressMenus == false && m_shortcutMenuActive) {
			processKeysShortcutMenu();
		} else if (m_tutorialMessageActive) {
			processKeysTutorialMessage();
		} else if (m_quickLinksActive) {
			processKeysQuickLinks();
		} else {
			switch (m_state) {
			case 5:
				processKeysMain();
				break;

			case 3:
				processKeysSavePrompt();
				break;

			case 7:
				processKeysBuildMode();
				break;

			case 8:
				processKeysInfoScreen();
				break;

			case 9:
				processKeysMessageBox();
				break;

			case 10:
				processKeysJobOffer();
				break;
			case 11:
				processKeysPay();
				break;
			case 12:
				processKeysRaiseFailure();
				break;
			case 13:
				processKeysQuitJob();
				break;
			case 14:
				processKeysNewDream();
				break;
			case 15:
				processKeysShowGetItem();
				break;
			case 16:
				GameConstants.Minigame_processKeysMiniGame();
				break;
			case 17:
				processKeysShopping();
				break;
			case 18:
				processKeysQuest();
				break;
			case 19:
				Event.processKeysEvent();
				break;
			}
		}
	}

	/**
	 * Both confirm and decline leave the scene by fading to state 2. Confirm writes the settings
	 * and the game data first.
	 */
	public static void processKeysSavePrompt() {
		if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
			ArrayHandler.Rms_saveRMSAppSettings();
			ArrayHandler.Rms_saveRMSGameData();

			fadeStateTransition(2);
		} else if (Main.softPressNeg()) {
			fadeStateTransition(2);
		}
	}

	/**
	 * Negative softkey opens the pause menu and positive softkey opens the shortcut menu. Other
	 * keys move the cursor, and fire acts on whatever the cursor is over.
	 */
	public static void processKeysMain() {
		if (Main.softPressNeg()) {
			showPauseMenu();
		} else if (Main.softPressPos()) {
			showShortcutMenu();
		} else {
			Cursor.processKeysCursor();
			if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
				Cursor.processKeysFire();
			}
		}
	}

	/**
	 * Per-frame update. It advances the shared UI timers and the state timer, then either loading
	 * alone or the HUD, text scrollers and the current state's update.
	 */
	public static void updateStep(int delta) {
		relationshipArrowTimer += delta;

		// A reset request skips one frame of the text scroll timer instead of adding to it.
		if (!Debug.UserInterface_resetTextScrollTimer) {
			Debug.UserInterface_textOffsetTimer += delta;
		} else {
			Debug.UserInterface_resetTextScrollTimer = false;
		}

		m_stateTime += delta;
		// While loading, nothing else updates.
		if (m_state == 1) {
			updateLoading(delta);
			return;
		}

		updateHUD(delta);
		AnimationManager.TextHandler_updateScrollers(delta);

		switch (m_state) {
		case 5:
			updateMain(delta);
			break;

		case 6:
			// State 6 loads one step per frame and returns to play as soon as no sim is pending.
			updateLoadSim();
			if (m_loadSimCount == 0) {
				stateTransition(5);
			}
			break;
		case 7:
			updateBuildMode(delta);
			break;
		case 8:
			updateInfoScreen(delta);
			break;
		case 16:
			GameConstants.Minigame_updateMiniGame(delta);
			break;
		case 17:
			Debug.UserInterface_m_storeHeaderAnimPlayer.updateAnim(delta);
			break;
		case 19:
			Event.updateEvent(delta);
			break;
		}
	}

	/**
	 * Enters a state. It resets the state timer, suppresses menus (only states 5 and 7 lift that),
	 * stops the cursor and scrollers, runs the entry work for the state, and sets the softkeys for
	 * the new state.
	 */
	public static void stateTransition(int newState) {
		m_state = newState;
		m_stateTime = 0;
		m_suppressMenus = true;
		AnimationManager.TextHandler_resetScrollers();
		Cursor.stopCursor();

		switch (m_state) {
		// Entering loading closes the context and pause menus and restarts the loading steps from
		// 0.
		case 1:
			m_loadingState = 0;
			m_contextMenuActive = false;
			m_pauseMenuActive = false;
			break;
		case 2:
			// Shows the loading screen and asks the state manager for the start state with
			// argument 1.
			Intro.LoadingScreen_init();
			GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_START, 1);
			break;
		case 3:
			hideMenus();
			Debug.UserInterface_prepareGenericMessageBox(780, 787);
			break;
		case 4: {
			// Saves the game data before asking the state manager to exit.
			ArrayHandler.Rms_saveRMSGameData();
			GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_EXIT, 0);
			break;
		}
		case 5:
			Cursor.setCursorSelectFlags(1);
			m_suppressMenus = false;
			break;
		case 6:
			// Starts the first queued sim load, which updateStep then drives one step per frame.
			loadNewSimBegin();
			Debug.UserInterface_prepareGenericMessageBox(423, 852);
			break;
		case 7:
			m_suppressMenus = false;
			break;
		case 8:
			Debug.UserInterface_wrapStrings = true;
			Debug.UserInterface_resetTextScrollTimer = true;
			Debug.UserInterface_textOffsetTimer = 0;
			break;
		case 11:
			// The pay is computed once on entry, so renderPay only formats the stored value.
			m_payIncome = Main.m_simData.careerDayWorked();
			Debug.UserInterface_prepareGenericMessageBox(351, 625);
			break;

		case 15:
			Debug.UserInterface_prepareGenericMessageBox(m_showGetItemMessage, m_showGetItemTitle);
			break;
		case 17:
			if (Debug.UserInterface_m_storeHeaderAnimPlayer == null) {
				Debug.UserInterface_m_storeHeaderAnimPlayer = new AnimPlayer();
			}
			Debug.UserInterface_m_storeHeaderAnimPlayer.startAnim(746, 4);
			break;
		}

		// Softkeys are set last, because they depend on the new m_state.
		setupSoftkeys();
	}

	/**
	 * Leaves for newState after a fade-out. The state is queued in m_afterFadeState, a fade-out
	 * already in progress is not restarted, and processKeys makes the switch once the fade ends.
	 */
	public static void fadeStateTransition(int newState) {
		m_afterFadeState = newState;

		if (Event.PostEffects_isFadingOut() == false) {
			Event.PostEffects_startFadeOut();
		}

		Cursor.stopCursor();
	}

	/**
	 * Leaves the scene. When save prompts are enabled, the target is stored and state 3 asks
	 * first; both answers then fade to state 2. Otherwise it fades to state 2 straight away.
	 */
	public static void changeSceneWithSavePrompt(int scene, int sceneState) {
		if (ArrayHandler.Rms_getSavePromptsEnabled()) {
			m_nextScene = scene;
			m_nextSceneState = sceneState;
			stateTransition(3);
		} else {
			changeSceneWithFade(scene, sceneState);
		}
	}

	public static void changeSceneWithFade(int scene, int sceneState) {
		m_nextScene = scene;
		m_nextSceneState = sceneState;
		fadeStateTransition(2);
	}

	/**
	 * Leaves the scene at once, without a save prompt or a fade.
	 */
	public static void changeScene(int scene, int sceneState) {
		m_nextScene = scene;
		m_nextSceneState = sceneState;
		stateTransition(2);
	}

	/**
	 * Chooses the left and right softkey codes with the same priority processKeys uses: pause
	 * menu, context menu, shortcut menu, tutorial, quick links, then the current state and its
	 * sub-state. 0 leaves a key empty.
	 */
	public static void setupSoftkeys() {
		int softLeft = 0;
		int softRight = 0;

		if (m_pauseMenuActive) {
			// Confirmation boxes 1 to 4 use the pair 512 and 256, the same pair the save prompt,
			// yes/no dialogs and quest step 0 use.
			if (m_pauseMenuState == 1 || m_pauseMenuState == 2 || m_pauseMenuState == 3 || m_pauseMenuState == 4) {
				softLeft = 512;
				softRight = 256;
			} else {
				softLeft = 4;
				softRight = 16;
			}
		} else if (m_suppressMenus == false && m_contextMenuActive) {
			softLeft = 4;
			// In build mode, the right key is left empty while the cursor object reports
			// buildInUse.
			if (m_state == 7 && Cursor.m_cursorObject.buildInUse()) {
				softRight = 0;
			} else {
				softRight = 16;
			}
		} else if (m_suppressMenus == false && m_shortcutMenuActive) {
			softLeft = 4;
			softRight = 16;
		} else if (m_tutorialMessageActive) {
			if (m_tutorialMessageShowing == 0) {
				softLeft = 512;
				softRight = 256;
			} else {
				softRight = 8;
			}
		} else if (m_quickLinksActive) {
			softLeft = 4;
			softRight = 16;
		} else {
			switch (m_state) {
			case 3:
				softLeft = 512;
				softRight = 256;
				break;

			case 5:
				// The play state shows keys only while no curtain is running.
				if (m_curtainState == 0) {
					softLeft = 1;
					softRight = 1024;
				}
				break;

			case 16:
				softLeft = 1;
				if (GameConstants.Minigame_done == false) {
					softRight = 64;
				}
				break;

			case 7:
				switch (m_buyModeState) {
				case 1:
					softLeft = 4;
					softRight = 16;
					break;
				case 2:
					softLeft = 4;
					softRight = 16;
					break;
				case 3:
				case 7:
				case 8:
					softRight = 8;
					break;
				case 4:
				case 10:
					softLeft = 4;
					softRight = 2048;
					break;
				case 5:
				case 9:
					softLeft = 512;
					softRight = 256;
					break;
				case 11:
				case 12:
					softRight = 8;
					break;
				}
				break;

			case 8:
				switch (m_infoScreenState) {
				case 0:
					softLeft = 4;
					// The relationship list gets a right key only when there is at least one
					// relationship.
					if (Main.m_simData.getRelationshipNthCount() > 0) {
						softRight = 16;
					} else {
						softRight = 0;
					}
					break;
				case 1:
				case 2:
				case 4:
				case 5:
				case 9:
				case 10:
					softLeft = 4;
					break;
				case 3:
					// The dreams page offers its right key only when a dream exists and can become
					// a promise.
					if (Main.m_simData.getDream() != -1 && Main.m_simData.isDreamToPromisePossible()) {
						softRight = 8;
					}
					softLeft = 4;
					break;
				case 6:
					softLeft = 4;
					softRight = 0;
					// Inventory items with flag 0x400 get a right key; processKeysInfoScreen opens
					// those as recipes.
					int item = getInfoItem();
					if (item != -1) {
						if ((Main.m_simWorld.d_itemFlags[item] & 0x400) != 0) {
							softRight = 16;
						}
					}
					break;
				}
				break;

			case 9:
				softLeft = 0;
				softRight = 8;
				break;

			case 14:
				softLeft = 128;
				softRight = 8;
				break;

			case 10:
				if (m_jobOfferCareer != -1) {
					softLeft = 512;
					softRight = 256;
				} else {
					softRight = 8;
				}
				break;

			case 11:
				softRight = 8;
				break;

			case 12:
				softRight = 8;
				break;

			case 13:
				if (m_quitJobConfirmed) {
					softRight = 8;
				} else {
					softLeft = 512;
					softRight = 256;
				}
				break;

			case 15:
				softRight = 8;
				break;

			case 19:
				switch (Event.m_eventState) {
				case 2:
					softRight = 8;
					break;
				}
				break;
			case 17:
				softLeft = 4;
				// Shopping shows 4096 while buying, 8192 while selling, and no right key at an
				// amount of 0.
				if (m_shoppingTradeAmount > 0) {
					softRight = 4096;
				} else if (m_shoppingTradeAmount < 0) {
					softRight = 8192;
				}
				break;
			case 18:
				switch (m_questState) {
				case 0:
					softLeft = 512;
					softRight = 256;
					break;
				case 1:
					softRight = 8;
					break;
				case 2:
				case 3:
					softRight = 8;
					break;
				}
				break;
			}
		}
		Main.setSoftKeys(softLeft, softRight);
	}

	/**
	 * Closes the context menu, shortcut menu and quick links. The pause menu and tutorial text are
	 * left as they are.
	 */
	public static void hideMenus() {
		if (m_contextMenuActive) {
			hideContextMenu();
		}
		if (m_shortcutMenuActive) {
			hideShortcutMenu();
		}
		if (m_quickLinksActive) {
			hideQuickLinks();
		}
	}

	public static void kickPlayer(int title, int message) {
		// Post code 1 sends the player to the map when the box is closed.
		showMessageBox(title, message, 1);
	}

	public static void killPlayer(int messageText) {
		// Builds dynamic string -11 from the message and the player's name, then triggers event 0
		// with that string.
		AnimationManager.TextHandler_dynamicString(-11, messageText, ArrayHandler.Rms_getSimName());
		if (m_quickLinksActive) {
			hideQuickLinks();
		}
		Event.triggerEvent(0, -11, -1, -11, -1);
	}

	public static void passOut() {
		// Action 6 plus a closing curtain. When the curtain is fully closed, doCurtainInUpdate
		// case 6 decides where the player wakes up.
		m_playerSim.beginSimAction(6, null);
		startCurtainIn();
		numTimesPassedOut++;
	}

	public static void goHome() {
		// House 0 with init code -1, which init turns into house mode starting in state 5.
		Main.setNextHouseId(0);
		changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, -1);
	}

	public static void gotoWork() {
		hideMenus();
		// Removes buff 3. Init code 99 then opens the zoom map that initZoomMap picks from the
		// player's career.
		Main.m_simData.removeActiveBuff(3);
		changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 99);
	}

	public static void gotoMap() {
		// Init code 98 opens the macro map in state 5.
		changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 98);
	}

	/**
	 * Maps a clicked macro map object to its destination: a sim (type 1) opens zoom map 84 as an
	 * encounter, types 111 to 114 open zoom maps 79 to 82, and any other type is looked up as a
	 * house.
	 */
	public static void gotoMapForObject(MapObject mapObject) {

		int type = mapObject.getType();

		if (type == 1) {
			Main.setupEncounter((MapObjectSim) mapObject);
			Main.setNextZoomMapId(84);
			changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 100);
		} else if (type == 111) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(79);
			changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 100);
		} else if (type == 113) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(80);
			changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 100);
		} else if (type == 112) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(81);
			changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 100);
		} else if (type == 114) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(82);
			changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, 100);
		} else {
			// The index of the object type in d_houseMacroObjects becomes the house id.
			Main.setNextHouseId(ArrayHandler.indexOf(type, Main.m_simWorld.d_houseMacroObjects));
			changeSceneWithSavePrompt(GlobalConstants.PMStateManager_STATE_INGAME, -1);
		}
	}

	/**
	 * Shows a one-time tutorial: it records which message was asked for, skips event and
	 * message-box states and messages already seen, and opens the text screen only when tutorials
	 * are enabled.
	 */
	public static void showTutorialMessage(byte which, int msgTitle, int msgBody) {
		m_tutorialMessageShowing = which;
		// The message number is still recorded even when the event or message-box state blocks the
		// message.
		if (m_state == 19 || m_state == 9) {
			return;
		}
		// The seen flag is set before the enabled check, so with tutorials turned off each message
		// is marked as seen without being shown.
		if (ArrayHandler.Rms_getRMSHasSeenTutorial(which)) {
			return;
		}
		ArrayHandler.Rms_setRMSHasSeenTutorial(which);

		if (ArrayHandler.Rms_getTutorialsEnabled() == false) {
			return;
		}

		// Other menus close so the tutorial has the screen and the input to itself.
		hideMenus();
		tutMsgStringBody = msgBody;
		tutMsgStringTitle = msgTitle;
		Debug.UserInterface_prepareTextScreen(tutMsgStringBody, tutMsgStringTitle, true);
		m_tutorialMessageActive = true;
		setupSoftkeys();
	}

	/**
	 * Fire or the positive softkey closes the tutorial, chains tutorial 1 after tutorial 0, and
	 * returns to play unless already in play or the minigame. The negative softkey only closes it.
	 */
	public static void processKeysTutorialMessage() {
		Debug.UserInterface_processKeysTextScreen();
		if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
			hideTutorialMessage();
			// The first tutorial message is followed by the second one
			if (m_tutorialMessageShowing == 0) {
				showTutorialMessage((byte) 1, 922, 923);
			}
			if (m_state != 5 && m_state != 16) {
				stateTransition(5);
			}
		} else if (Main.softPressNeg()) {
			hideTutorialMessage();
		}
	}

	public static void hideTutorialMessage() {
		m_tutorialMessageActive = false;
		setupSoftkeys();
	}

	public static int getNormalTimeStep() {
		return m_normalTimeStep;
	}

	/**
	 * True while any overlay is open or the state is not 5. updateMain does nothing while this
	 * holds, so sim time runs only in plain play.
	 */
	public static boolean gamePaused() {
		return m_pauseMenuActive || m_shortcutMenuActive || m_tutorialMessageActive || m_state != 5;
	}

	/**
	 * One play-state frame, in this order: queued sim loads, the curtain, one-off triggers, the
	 * ticker, objects, cursor, camera and UI arrows. Unless a curtain or fade is running, it then
	 * updates sim data, the mode's AI events, minigame results and the action queue.
	 */
	public static void updateMain( int timeStep )
	{
		if ( gamePaused() )
		{
			return;
		}
		// Sims created during play leave state 5 for state 6 until their images are loaded.
		if ( m_loadSimCount > 0 )
		{
			stateTransition( 6 );
			return;
		}
		if ( isCurtainActive() )
		{
			updateCurtain( timeStep );
		}
		// A trigger that changes state ends the frame, so nothing else moves on the frame a popup
		// opens. Triggers wait while a tutorial is open or sim data reports a delay.
		if ( !m_tutorialMessageActive && !Main.m_simData.isDelayed() && checkTriggers() )
		{
			return;
		}
		updateTicker( timeStep );
		m_normalTimeStep = timeStep;
		
		// objects run four times as fast while fast-forwarding
		int objectTimeStep;
		// With 16 ms frames, objects advance 64 ms per frame under fast-forward, while cursor and
		// camera keep 16 ms.
		if ( Main.m_simData.getFastforward() )
		{
			objectTimeStep = timeStep << 2;
		}
		else
		{
			objectTimeStep = timeStep;
		}
		updateObjects( objectTimeStep );
		Cursor.updateCursor( timeStep );
		updateCamera( timeStep );
		Debug.UserInterface_updateLeftRightArrows( timeStep );
		
		// Sim data, events and the action queue freeze during a curtain or fade, while objects and
		// the camera keep moving.
		if ( !isCurtainActive() && !Event.PostEffects_isFading() )
		{
			updateSimData( timeStep );
			if ( m_mapMode == 2 )
			{
				updateEventsMapMode( timeStep );
			}
			else if ( m_mapMode == 0 )
			{
				updateEventsHouse( timeStep );
			}
			else
			{
				updateEventsZoomMode( timeStep );
			}
			
			// report a finished minigame to the dream system
			if ( GameConstants.Minigame_goalCompletedPracticed )
			{
				// Each minigame type reports one dream event for being played and another for a
				// win. For example, type 0 reports 8, then also 24 if won.
				if ( GameConstants.Minigame_goalCompletedType == 0 )
				{
					Main.m_simData.dreamCompleteEvent( 8 );
					if ( GameConstants.Minigame_goalCompletedWon )
					{
						Main.m_simData.dreamCompleteEvent( 24 );
					}
				}
				if ( GameConstants.Minigame_goalCompletedType == 2 )
				{
					Main.m_simData.dreamCompleteEvent( 7 );
					if ( GameConstants.Minigame_goalCompletedWon )
					{
						Main.m_simData.dreamCompleteEvent( 29 );
					}
				}
				if ( GameConstants.Minigame_goalCompletedType == 1 )
				{
					Main.m_simData.dreamCompleteEvent( 32 );
					if ( GameConstants.Minigame_goalCompletedWon )
					{
						Main.m_simData.dreamCompleteEvent( 40 );
					}
				}
				if ( GameConstants.Minigame_goalCompletedType == 3 )
				{
					Main.m_simData.dreamCompleteEvent( 45 );
					if ( GameConstants.Minigame_goalCompletedWon )
					{
						Main.m_simData.dreamCompleteEvent( 52 );
					}
				}
				// The result is cleared after reporting, so one finished minigame is reported only
				// once.
				GameConstants.Minigame_goalCompletedPracticed = false;
				GameConstants.Minigame_goalCompletedType = -1;
				GameConstants.Minigame_goalCompletedWon = false;
			}
			// The action queue is synced after events have run, so it sees any action they started
			// this frame.
			updateSimAction();
			if ( first )
			{
				first = false;
			}
		}
	}

	/**
	 * Checks one-off popups in a fixed order: fetch-quest end, got item, persona complete, end of
	 * game, new dream. It opens the first that applies and returns true, so at most one popup
	 * opens per frame and the rest wait for later frames.
	 */
	public static boolean checkTriggers()
	{
		if ( m_showFetchQuestEnd )
		{
			m_showFetchQuestEnd = false;
			stateTransition( 18 );
			stateTransitionQuest( 3 );
			return true;
		}
		if ( m_showGetItem != -1 )
		{
			stateTransition( 15 );
			return true;
		}
		if ( Main.m_simData.showPersonaComplete() )
		{
			Main.m_simData.m_personaGoalsCompletedAllShown = true;
			// The shown flag is set before the event, so showPersonaComplete does not fire the
			// same event again.
			Event.triggerEvent( 7, -1, -1, Main.m_simData.d_personaDescStrings[ Main.m_simData.m_persona ], 642 );
			return true;
		}
		if ( m_showEndOfGameScreen )
		{
			m_showEndOfGameScreen = false;
			Main.m_simData.GSEndOfGameHasBeenScreenShown = true;
			ArrayHandler.Rms_saveRMSGameData();
			// Post code 5 triggers event 8 once the box is closed.
			showMessageBox( 501, 250, 5 );
			return true;
		}
		if ( m_showNewDream )
		{
			// The flag is cleared even when there is no dream, so the request is dropped instead
			// of retried.
			m_showNewDream = false;
			if ( Main.m_simData.getDream() != -1 )
			{
				showNewDreamMessage();
				return true;
			}
		}
		return false;
	}

	/**
	 * Advances HUD animations and the displayed money every frame. Buff and gem animations pause
	 * with the game, and the dream slots animate only in plain play without the shortcut or pause
	 * menu.
	 */
	public static void updateHUD( int timeStep )
	{
		m_timeAnimPlayer.updateAnim( timeStep );
		int money = Main.m_simData.getMoney();
		m_displayedMoney = Debug.UserInterface_interpolateValue( m_displayedMoney, money, timeStep, 9 );
		if ( !gamePaused() )
		{
			m_buffDroppingAnimPlayer.updateAnim( timeStep );
			m_buffRisingAnimPlayer.updateAnim( timeStep );
			m_playerGemAnimPlayer.updateAnim( timeStep );
		}
		if ( m_state == 5 && !m_shortcutMenuActive && !m_pauseMenuActive )
		{
			for ( int i = 0; i < m_dreamAnimPlayers.length; i++ )
			{
				int promise = Main.m_simData.getPromise( i );
				AnimPlayer player = m_dreamAnimPlayers[ i ];
				player.updateAnim( timeStep );
				// An idle slot restarts animation 701 when its last animation was 702 (set by
				// showNewPromise) or when that promise slot is filled.
				if ( !player.isAnimating() && ( player.getAnimID() == 702 || promise != -1 ) )
				{
					player.startAnim( 701, 20 );
				}
			}
		}
	}

	/**
	 * Draws the top HUD: the build-mode title, or the player action queue slots along the top
	 * left, followed by the clock with time, day and a speed indicator at the right edge of the
	 * viewport.
	 */
	public static void renderHUDTop()
	{
		int clockX = m_viewportX + m_viewportWidth;
		int clockY = m_viewportY;
		if ( m_state == 7 )
		{
			Debug.UserInterface_drawDropDownTitle( 3, 240 - ( AnimationManager.getAnimFrameWidth( 708, 0 ) + 9 ),
				AnimationManager.getAnimFrameHeight( 708, 0 ) + 3 - 1, 793 );
		}
		else
		{
			// action queue: the first slot uses a bigger frame than the rest
			int firstSlotWidth = AnimationManager.getAnimFrameWidth( 7, 0 );
			int slotWidth = AnimationManager.getAnimFrameWidth( 8, 0 );
			// Both X and Y of the first slot are offset by half the normal slot width, from the
			// viewport's top left corner.
			int slotX = m_viewportX + 5 + ( slotWidth >> 1 );
			int slotY = m_viewportY + 3 + ( slotWidth >> 1 );
			for ( int i = 0; i < m_actionQueueSize; i++ )
			{
				int action = m_actionQueueActions[ i ];
				MapObject object = m_actionQueueArg1s[ i ];
				int slotAnim = 8;
				int width = slotWidth;
				if ( i == 0 )
				{
					slotAnim = 7;
					width = firstSlotWidth;
				}
				// Icon 359 is the default. Action 111 shows icon 5, sim targets show icon 10
				// outside the macro map, and other targets show their type's action icon.
				short icon = 359;
				if ( action == 111 )
				{
					icon = 5;
				}
				else if ( object != null )
				{
					if ( object.getFlag( 16384 ) && !isMapMode() )
					{
						icon = 10;
					}
					else
					{
						icon = Main.m_simWorld.d_objectActionIcons[ object.getType() ];
					}
				}
				AnimationManager.drawAnimFrame( slotAnim, 0, slotX, slotY );
				AnimationManager.drawAnimFrame( icon, 0, slotX, slotY );
				// Slots are packed left to right with a 2 pixel gap. Only the first one is wider.
				slotX += width + 2;
			}
		}
		
		int gameTime = Main.m_simData.getGameTime();
		SDKString timeString = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendTimeToBuffer24Hour( gameTime );
		AnimationManager.drawAnimFrame( 708, 0, clockX, clockY );
		// Fire points 0 and 1 of the clock frame place the time and the day, each drawn one pixel
		// down and right of its point.
		AnimationManager.getAnimFrameFirePoint( m_tempInt10, 708, 0, 0 );
		int timeX = clockX + m_tempInt10[ 0 ];
		int timeY = clockY + m_tempInt10[ 1 ];
		AnimationManager.getAnimFrameFirePoint( m_tempInt10, 708, 0, 1 );
		int dayX = clockX + m_tempInt10[ 0 ];
		int dayY = clockY + m_tempInt10[ 1 ];
		AnimationManager.TextHandler_drawString( timeString, 2, timeX + 1, timeY + 1, 24 );
		AnimationManager.TextHandler_drawString( SimData.DAY_STRINGS[ Main.m_simData.getGameDay() ], 2, dayX + 1, dayY + 1, 20 );
		
		// time speed indicator: paused, fast-forward or normal
		int firePoint;
		int speedAnim;
		// Fire points 2, 3 and 4 hold the paused, normal and fast-forward indicators. The
		// indicator animation is restarted with the chosen animation on every frame.
		if ( gamePaused() )
		{
			firePoint = 2;
			speedAnim = 750;
		}
		else if ( Main.m_simData.getFastforward() )
		{
			firePoint = 4;
			speedAnim = 748;
		}
		else
		{
			firePoint = 3;
			speedAnim = 749;
		}
		m_timeAnimPlayer.startAnim( speedAnim, 4 );
		AnimationManager.getAnimFrameFirePoint( m_tempInt10, 708, 0, firePoint );
		AnimationManager.drawAnim( m_timeAnimPlayer, clockX + m_tempInt10[ 0 ], clockY + m_tempInt10[ 1 ] );
	}

	/**
	 * Draws the bottom HUD: quick links if open, the buff list, frame 700, the ticker, then the
	 * four dream slots and the motive alert icons inside the frame's two collision boxes.
	 */
	public static void renderHUDBottom()
	{
		if ( m_quickLinksActive )
		{
			renderQuickLinks();
		}
		// Buffs are hidden in the minigame, in build mode, behind quick links, and while a sim's
		// relationship bars are shown.
		if ( m_state != 16 && m_state != 7 && getSimContext() == -1 && !m_quickLinksActive )
		{
			renderBuffs();
		}
		AnimationManager.drawAnimFrame( 700, 0, 120, 245 );
		if ( m_tickerString1 != -1 )
		{
			renderTicker();
		}
		
		// dream slots
		AnimationManager.getAnimFrameCollisionBox( m_tempInt10, 700, 0, 0 );
		int dreamX = 120 + m_tempInt10[ 0 ] - 50;
		int dreamY = 245 + m_tempInt10[ 1 ];
		for ( int i = 0; i < 4; i++ )
		{
			// Dream slots sit side by side, one frame-701 width plus 3 pixels apart, starting 50
			// pixels left of box 0.
			int x = dreamX + i * ( AnimationManager.getAnimFrameWidth( 701, 0 ) + 3 );
			AnimPlayer player = m_dreamAnimPlayers[ i ];
			if ( player.isAnimating() )
			{
				AnimationManager.drawAnim( player, x, dreamY );
			}
		}
		
		// motive icons, drawn right to left: low motives first, then high ones
		AnimationManager.getAnimFrameCollisionBox( m_tempInt10, 700, 0, 1 );
		int motiveCount = Main.m_simData.getMotiveCount();
		int iconWidth = AnimationManager.getAnimFrameWidth( Main.m_simData.getMotiveLowAnim( 0 ), 0 );
		// Icons are placed right to left, starting at the right end of box 1 (shifted 50 pixels
		// left) and stepping by one icon width.
		int leftX = 120 + m_tempInt10[ 0 ] - ( iconWidth >> 1 ) - 50;
		int iconY = 245 + m_tempInt10[ 1 ] + ( m_tempInt10[ 3 ] >> 1 );
		int iconX = leftX + m_tempInt10[ 2 ];
		// Low motives are drawn first, so they take the room. Both loops stop once iconX is no
		// longer right of leftX. For example, a 60 pixel box with 12 pixel icons fits at most 5
		// icons.
		for ( int i = 0; i < motiveCount && iconX > leftX; i++ )
		{
			int motiveLevel = Main.m_simData.getMotiveLevel( i );
			// 2293760 is 35 << 16 and 4259840 is 65 << 16, in the same scale as drawStatusBar,
			// which divides motive levels by 100 << 16.
			if ( motiveLevel < 2293760 )
			{
				AnimationManager.drawAnimFrame( Main.m_simData.getMotiveLowAnim( i ), 0, iconX, iconY );
				iconX -= iconWidth;
			}
		}
		for ( int i = 0; i < motiveCount && iconX > leftX; i++ )
		{
			int motiveLevel = Main.m_simData.getMotiveLevel( i );
			if ( motiveLevel > 4259840 )
			{
				AnimationManager.drawAnimFrame( Main.m_simData.getMotiveHighAnim( i ), 0, iconX, iconY );
				iconX -= iconWidth;
			}
		}
	}

	/**
	 * Draws the mood bar growing from x = 120: to the left with frame 698 for negative mood, to
	 * the right with frame 697 for positive mood, clipped to a length proportional to the mood.
	 * The sim portrait is drawn on top.
	 */
	public static void renderHUDMoodSim()
	{
		AnimationManager.drawAnimFrame( 699, 0, 120, 245 );
		boolean negative = m_displayedMoodLevel < 0;
		int moodLevel = Math.abs( m_displayedMoodLevel >> 16 );
		// For example, a displayed mood of -50 << 16 gives level 50. With a 100 pixel frame the
		// bar is 100 * 50 / 100 = 50 pixels, drawn from x = 70 to 120.
		int barWidth = AnimationManager.getAnimFrameWidth( 697, 0 ) * moodLevel / ( 6553600 >> 16 );
		// negative mood grows to the left of the centre, positive to the right
		int barX = 120 + ( negative ? -barWidth : 0 );
		int clipX = ArrayOptimizer.PMGraphics_getClipX();
		int clipY = ArrayOptimizer.PMGraphics_getClipY();
		int clipWidth = ArrayOptimizer.PMGraphics_getClipWidth();
		int clipHeight = ArrayOptimizer.PMGraphics_getClipHeight();
		// The clip is narrowed to the bar, then restored, so later drawing is not cut off.
		ArrayOptimizer.PMGraphics_setClip( barX, clipY, barWidth, clipHeight );
		AnimationManager.drawAnimFrame( negative ? 698 : 697, 0, 120, 245 );
		ArrayOptimizer.PMGraphics_setClip( clipX, clipY, clipWidth, clipHeight );
		Debug.UserInterface_drawHUDSim( 120, 245, false );
	}

	/**
	 * Shows a random message for the current zoom map (79 to 82 only, from 8 messages each) and
	 * never repeats the previous one. It counts every message shown.
	 */
	public static void showMessageBoxFun()
	{
		if ( m_mapMode != 1 )
		{
			return;
		}
		// pick a random message for the current zoom map, never the same one twice in a row
		int message = -1;
		if ( Main.getNextZoomMapId() == 79 )
		{
			int[] messages = { 424, 425, 426, 427, 428, 429, 430, 431 };
			do
			{
				// Picks again until the pick differs from the last one. With 8 choices, each retry
				// has a 1 in 8 chance of repeating.
				message = messages[ Main.rand( 0, messages.length - 1 ) ];
			}
			while ( message == lastMessageFun );
		}
		if ( Main.getNextZoomMapId() == 80 )
		{
			int[] messages = { 432, 433, 434, 435, 436, 437, 438, 439 };
			do
			{
				message = messages[ Main.rand( 0, messages.length - 1 ) ];
			}
			while ( message == lastMessageFun );
		}
		if ( Main.getNextZoomMapId() == 81 )
		{
			int[] messages = { 440, 441, 442, 443, 444, 445, 446, 447 };
			do
			{
				message = messages[ Main.rand( 0, messages.length - 1 ) ];
			}
			while ( message == lastMessageFun );
		}
		if ( Main.getNextZoomMapId() == 82 )
		{
			int[] messages = { 448, 449, 450, 451, 452, 453, 454, 455 };
			do
			{
				message = messages[ Main.rand( 0, messages.length - 1 ) ];
			}
			while ( message == lastMessageFun );
		}
		if ( message != -1 )
		{
			showMessageBox( message, 984 );
			numMessagesRead++;
			lastMessageFun = message;
		}
	}

	public static void showMessageBox( int titleString, int bodyString )
	{
		showMessageBox( titleString, bodyString, 0 );
	}

	/**
	 * Opens a message box in state 9. The post code decides what closing it does. Quick links are
	 * closed and the text starts at its first line.
	 */
	public static void showMessageBox( int titleString, int bodyString, int postMessageBox )
	{
		Debug.UserInterface_m_uiTextBoxTopLine = 0;
		hideQuickLinks();
		m_postMessageBox = postMessageBox;
		Debug.UserInterface_prepareGenericMessageBox( titleString, bodyString );
		stateTransition( 9 );
	}

	public static void processKeysMessageBox()
	{
		// Fire, the positive softkey or key 4 closes the box, and the stored post code chooses the
		// next step. Each branch changes state or triggers an event itself.
		if ( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() || ArrayHandler.PMInput_isPressed( 4 ) )
		{
			// what to do once the message box is closed
			switch ( m_postMessageBox )
			{
				case 0:
					stateTransition( 5 );
					break;
				case 1:
					gotoMap();
					break;
				case 2:
					// Post code 2 interrupts the player if the current action is 183 before play
					// resumes.
					if ( getPlayerSim().getSimAction() == 183 )
					{
						getPlayerSim().interrupt();
					}
					stateTransition( 5 );
					break;
				case 3:
					Event.triggerEvent( 5, -1, -1, 946, -1 );
					break;
				case 4:
					Event.triggerEvent( 6, -1, -1, 495, -1 );
					break;
				case 5:
					Event.triggerEvent( 8, -1, -1, -1, -1 );
					break;
				case 6:
					// If the tutorial was already seen or tutorials are off, play resumes at once.
					// Otherwise the tutorial returns to state 5 when it is closed.
					showTutorialMessage( (byte)30, 1030, 1029 );
					if ( !m_tutorialMessageActive )
					{
						stateTransition( 5 );
					}
					break;
				case 7:
					showTutorialMessage( (byte)29, 1028, 1027 );
					if ( !m_tutorialMessageActive )
					{
						stateTransition( 5 );
					}
					break;
				case 8:
					// Returns to build mode and its furniture list.
					stateTransition( 7 );
					stateTransitionBuildMode( 2 );
					break;
				default:
					break;
			}
		}
	}

	public static boolean isCurtainActive()
	{
		return m_curtainState != 0;
	}

	/**
	 * Starts closing the curtain and records the player's action, so the action that caused the
	 * curtain decides what happens behind it.
	 */
	public static void startCurtainIn()
	{
		hideMenus();
		m_curtainPlayerAction = m_playerSim.getSimAction();
		stateTransitionCurtain( 1 );
	}

	/**
	 * Starts at the held-closed phase, whose time is 1000, so the view stays black for 500 ms
	 * before it opens.
	 */
	public static void startCurtainOut()
	{
		hideMenus();
		stateTransitionCurtain( 2 );
	}

	/**
	 * Enters a curtain phase: clears touch input, sets the phase timer, delays alerts when closing
	 * starts, and updates the softkeys, since play hides them during a curtain.
	 */
	public static void stateTransitionCurtain( int curtainState )
	{
		ArrayOptimizer.Touch_clear();
		m_curtainState = curtainState;
		switch ( curtainState )
		{
			case 0:
				m_curtainTime = 0;
				break;
			case 1:
				Main.m_simData.delayAlerts();
				m_curtainTime = 0;
				break;
			case 2:
				m_curtainTime = 1000;
				break;
			case 3:
				m_curtainTime = 1000;
				break;
			default:
				break;
		}
		setupSoftkeys();
	}

	/**
	 * Moves the curtain along its timeline. It closes over 1000 ms, runs the in-update, holds
	 * until 1500, opens from 1000 down to 0, then runs the out-update. Key 4 skips closing or
	 * opening, and alerts stay delayed the whole time.
	 */
	public static void updateCurtain( int timeStep )
	{
		// Nothing moves until the camera has reached its target, so the curtain never closes over
		// a moving view.
		if ( !m_cameraAtDest )
		{
			return;
		}
		switch ( m_curtainState )
		{
			case 1:
				// closing
				Main.m_simData.delayAlerts();
				// Full close was reached on an earlier frame. The switch happens first, so the
				// in-update runs with the held phase already set.
				if ( m_curtainTime == 1000 )
				{
					stateTransitionCurtain( 2 );
					doCurtainInUpdate();
					break;
				}
				m_curtainTime = Math.min( m_curtainTime + timeStep, 1000 );
				if ( ArrayHandler.PMInput_isPressed( 4 ) )
				{
					m_curtainTime = 1000;
				}
				break;
			case 2:
				// held closed
				Main.m_simData.delayAlerts();
				m_curtainTime += timeStep;
				if ( m_curtainTime >= 1500 )
				{
					stateTransitionCurtain( 3 );
				}
				break;
			case 3:
				// opening
				Main.m_simData.delayAlerts();
				// Fully open: the curtain is turned off before the out-update, so that update sees
				// no curtain.
				if ( m_curtainTime == 0 )
				{
					stateTransitionCurtain( 0 );
					doCurtainOutUpdate();
					break;
				}
				m_curtainTime = Math.max( m_curtainTime - timeStep, 0 );
				if ( ArrayHandler.PMInput_isPressed( 4 ) )
				{
					m_curtainTime = 0;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once when the curtain is fully closed, based on the action that started it: sleeping
	 * where the player stands or being sent home for action 6, skipping sleep for 128, and
	 * skipping work for 183.
	 */
	public static void doCurtainInUpdate()
	{
		switch ( m_curtainPlayerAction )
		{
			case 6:
			{
				boolean sleepHere = false;
				boolean keepVisitors = false;
				// Only house 0 lets the player sleep in place. Any other house sends the player to
				// house 0 with init code 96, which puts the player in bed there.
				if ( isHouseMode() )
				{
					if ( Main.m_simWorld.m_houseId == 0 )
					{
						sleepHere = true;
					}
					else
					{
						Main.setNextHouseId( 0 );
						GlobalConstants.PMStateManager_set( GlobalConstants.PMStateManager_STATE_INGAME, 96 );
					}
				}
				else if ( isZoomMapMode() && Main.m_nextZoomMapId != 84 )
				{
					// Zoom maps other than 84 let the player sleep in place and keep every other
					// sim.
					sleepHere = true;
					keepVisitors = true;
				}
				else
				{
					// The macro map and zoom map 84 send the player home and mark a pass-out for
					// initHouseMap.
					passedOut = true;
					Main.setNextHouseId( 0 );
					GlobalConstants.PMStateManager_set( GlobalConstants.PMStateManager_STATE_INGAME, 96 );
				}
				if ( sleepHere )
				{
					putSimInBed( m_playerSim );
					// Sleeping skips 120 through updateSimData's time jump.
					m_timeHit = 120;
					Main.m_simData.delayAlerts();
					MapObjectSim[] simObjects = getSimObjects();
					for ( int i = 0; i < simObjects.length; i++ )
					{
						MapObjectSim sim = simObjects[ i ];
						// In a house, sims that live elsewhere are destroyed and the rest are set
						// to action 0. On a zoom map every other sim is kept and set to action 0.
						if ( sim != null && !sim.equals( m_playerSim ) )
						{
							// sims that don't live here are sent away
							if ( !keepVisitors && Main.m_simData.getSimHome( sim.getId() ) != 0 )
							{
								sim.destroy();
							}
							else
							{
								sim.beginSimAction( 0, null );
							}
						}
					}
				}
				break;
			}
			case 128:
				// Skips sleep based on the player's feedback time minus 15.
				Main.m_simData.updateSkipSleeping( getPlayerSim().getFeedbackTime() - 15 );
				break;
			case 183:
				Main.m_simData.removeActiveBuff( 3 );
				Main.m_simData.updateSkipWorking();
				cancelWorkMessages();
				m_playerSim.endSimPhase();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once when the curtain is fully open: work (action 183) ends with finishWork, and
	 * everything else only delays alerts again.
	 */
	public static void doCurtainOutUpdate()
	{
		switch ( m_curtainPlayerAction )
		{
			case 183:
				finishWork();
				break;
			default:
				Main.m_simData.delayAlerts();
				break;
		}
	}

	/**
	 * Draws the curtain as two black bars growing from the top and bottom of the viewport. For
	 * example, with a 205 pixel viewport at 500 ms, each bar is (500 * 205 / 1000 >> 1) + 1 = 52
	 * pixels. At 1000 ms each is 103, covering all 205.
	 */
	public static void renderCurtain()
	{
		if ( !m_cameraAtDest )
		{
			return;
		}
		// height of each of the top and bottom bars
		int barHeight = ( Math.min( m_curtainTime, 1000 ) * m_viewportHeight / 1000 >> 1 ) + 1;
		ArrayOptimizer.PMGraphics_setColor( 0 );
		ArrayOptimizer.PMGraphics_fillRect( m_viewportX, m_viewportY, m_viewportWidth, barHeight );
		ArrayOptimizer.PMGraphics_fillRect( m_viewportX, m_viewportY + m_viewportHeight - barHeight, m_viewportWidth, barHeight );
	}

	/**
	 * Starts a ticker with one or two strings. The ticker blinks for a second, holds until two
	 * seconds, then scrolls left until its full length has passed.
	 */
	public static void showTickerMessage( int string1, int string2 )
	{
		m_tickerString1 = (short)string1;
		m_tickerString2 = (short)string2;
		m_tickerTimer = 0;
		m_tickerOffsetF = 0;
		// ticker length in 16.16 fixed point, with a 5 pixel gap
		m_tickerLengthF = ( AnimationManager.TextHandler_getStringWidth( string1, 0 ) << 16 ) + 327680;
		if ( string2 != -1 )
		{
			m_tickerLengthF += ( 5 + AnimationManager.TextHandler_getStringWidth( string2, 0 ) ) << 16;
		}
	}

	/**
	 * Hides the ticker only when the given id is its first string. A second string is cleared when
	 * the ticker next expires or is replaced.
	 */
	public static void cancelTickerMessage( int string )
	{
		if ( m_tickerString1 == string )
		{
			m_tickerString1 = -1;
		}
	}

	//<editor-fold defaultstate="collapsed" desc=" TICKER ">

	public static boolean isShowingTickerMessage()
	{
		return m_tickerString1 != -1;
	}

	/**
	 * Advances the ticker. When it has scrolled past its length, both strings are cleared, and an
	 * open context menu with a nonzero entry 3 is rebuilt so its items match the state after the
	 * message.
	 */
	public static void updateTicker( int latestTime )
	{
		if( m_tickerString1 != -1 )
		{
			m_tickerTimer += latestTime;
			
			// Scrolling starts after 2000 ms, at 3276 per ms (about 0.05 pixels per ms). For
			// example, a length of 100 << 16 takes about 2000 ms more.
			if( m_tickerTimer > 2000 )
			{
				// The check is <=, so the ticker ends on the first frame after the offset passes
				// the length.
				if( m_tickerOffsetF <= m_tickerLengthF )
				{
					m_tickerOffsetF += 3276 * latestTime;
				}
				else
				{
					m_tickerString1 = -1;
					m_tickerString2 = -1;
					
					if ( m_contextMenuActive )
					{
						if ( m_contextMenuItems[3] != 0 )
				        {
							// The highlighted action is remembered before the menu closes, and the
							// menu is reopened for the same object.
							contextMenuPreviousAction = m_contextMenuItems[5 + m_contextMenuItems[2]];
							
							contextMenuIsTainted = true;
							
							MapObject tempContextObject = m_contextMenuObject;
							StateInGame.hideContextMenu();
							
							StateInGame.showContextMenu( tempContextObject ); 
				        }
					}
				}
			}
		}
	}

	/**
	 * Draws the ticker just above the bottom HUD: frame 747 as background, then the scrolled
	 * strings starting 5 pixels right of the frame's fire point.
	 */
	public static void renderTicker()
	{
		final int height = AnimationManager.getAnimFrameHeight( 747, 0 );
		
		int x = 0;
		int y = 245 - m_hudBottomHeight - height;

		{
			int fpx = x; 
			int fpy = y; 
			
			AnimationManager.getAnimFrameFirePoint( m_tempInt10, 747, 0, 0 );
			
			x += m_tempInt10[ 0 ] + 5;
			y += m_tempInt10[ 1 ];
			AnimationManager.drawAnimFrame( 747, 0, fpx, fpy );
		}

		// During the first second the text is hidden in the second half of every 512 ms cycle,
		// that is from 256 to 511 ms and from 768 to 999 ms.
		if( m_tickerTimer < 1000 && ( m_tickerTimer & 0x1ff ) > 0xff )
			return;

		{
			// The offset is converted back to whole pixels and moves the text left. The second
			// string follows 5 pixels after the first.
			int tempX = x - ( m_tickerOffsetF >> 16 );
			
			AnimationManager.TextHandler_drawString( m_tickerString1, 0, tempX, y, 20 );
			
			if( m_tickerString2 != -1 )
			{
				tempX += AnimationManager.TextHandler_getStringWidth( m_tickerString1, 0 ) + 5;
				AnimationManager.TextHandler_drawString( m_tickerString2, 0, tempX, y, 20 );
			}
		}
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc=" CAMERA ">

	public static void calcCameraDest()
	{
		// Computes the camera target: the follow target's hot spot if there is one, otherwise the
		// cursor destination, pushed sideways while a context menu or the last NPC is in focus.
		// The result is clamped so the view never leaves the map.
		int posX = Cursor.m_cursorDestX;
		int posZ = Cursor.m_cursorDestZ;
		
		if( m_cameraFollowTarget != null )
		{
			m_cameraFollowTarget.getHotSpot( m_tempInt10 );
			
			posX = m_tempInt10[ 0 ];
			posZ =  m_tempInt10[ 1 ];
		}
		else if( m_contextMenuActive || Main.m_simData.getLastNPC() != -1 )
		{
			// Without a context menu object, the cursor object is used if it is the sim stored as
			// last NPC.
			MapObject o = m_contextMenuObject;
			
			if ( o == null && Cursor.m_cursorObject != null && Cursor.m_cursorObject.getFlag( 16384 ) && ((MapObjectSim)Cursor.m_cursorObject).getId() == Main.m_simData.getLastNPC() )
			{
				o = Cursor.m_cursorObject;
			}
			
			if ( o != null )
			{
				boolean isSim = o.getFlag( 16384 );
				
				// viewportWidth << 14 is a quarter of the viewport in 16.16 units, so a 240 pixel
				// viewport moves the view by 60. Sims move the camera left and other objects move
				// it right.
				int xTileWidth = m_viewportWidth;
				
				if ( isSim )
				{
					xTileWidth = xTileWidth << 14;
					posX -= xTileWidth;
				}
				else
				{
					xTileWidth = xTileWidth << 14;
					posX += xTileWidth;
				}
			}
		}
		// limit dest position so world is always shown on screen
	
		int cameraWidth = Main.m_simWorld.m_viewportWidth >> 1;
		int cameraHeight = Main.m_simWorld.m_viewportHeight >> 1;
	
		// For example, with a 240 pixel viewport on a map 20 tiles of 24 pixels wide, x is clamped
		// to 120 through 359 (shifted into 16.16).
		int x1 = (cameraWidth ) << 16;
		int x2 = ( ( Main.m_simWorld.m_tileMap.getWidth() *  Main.m_simWorld.m_tileMap.getTileSizeX() ) - cameraWidth - 1 ) << 16;
	
		int y1 = ( cameraHeight ) << 16;
		int y2 = ( ( Main.m_simWorld.m_tileMap.getHeight() *  Main.m_simWorld.m_tileMap.getTileSizeY() ) - cameraHeight - 1 ) << 16;
	
		int destX = Camera.MathExt_clip( posX, x1, x2 );
		int destY = Camera.MathExt_clip( posZ, y1, y2 );
		
        m_cameraDestX = destX;
        m_cameraDestZ = destY;
	}

	/**
	 * Set object to follow, pass null to stop following.
	 */
	public static void setCameraFollow(MapObject cameraFollowObject)
	{
		// Ignored while the context menu or quick links are open. The cursor object is cleared.
		// Passing null sets the return flag so the cursor keeps moving with the camera.
		if (m_contextMenuActive || m_quickLinksActive)
			return;
		m_cameraFollowTarget = cameraFollowObject;
		Cursor.m_cursorObject = null;
		if(cameraFollowObject == null) m_cameraFollowTargetReturn = true;
	}

	public static void clearCameraFollow()
	{
		// Stops following at once without the return flag, so the cursor stays put.
		m_cameraFollowTarget = null;
		m_cameraFollowTargetReturn = false;
	}

	public static MapObject getCameraFollow()
	{
		return m_cameraFollowTarget;
	}

	public static void updateCamera( int latestTime )
	{
		// Moves the camera one frame. In cursor-drag mode it scrolls and clamps directly. In debug
		// camera mode it follows the arrow flags. Otherwise it accelerates toward calcCameraDest
		// per axis and stops exactly on the target.
		int camX = Main.m_simWorld.m_cameraPosX; 
		int camZ = Main.m_simWorld.m_cameraPosZ; 
		
		if (m_isCursorOnMove)
        {
			// No drag this frame: the camera and cursor stay as they are.
			if(cursorScrollX == 0 && cursorScrollZ == 0) return;
			
			int destCamX = camX + cursorScrollX; 
			int destCamZ = camZ + cursorScrollZ;
			
			// limit dest position so world is always shown on screen

			int cameraWidth = Main.m_simWorld.m_viewportWidth >> 1;
			int cameraHeight = Main.m_simWorld.m_viewportHeight >> 1;

			int x1 = (cameraWidth ) << 16;
			int x2 = ( ( Main.m_simWorld.m_tileMap.getWidth() *  Main.m_simWorld.m_tileMap.getTileSizeX() ) - cameraWidth - 1 ) << 16;

			int y1 = ( cameraHeight ) << 16;
			int y2 = ( ( Main.m_simWorld.m_tileMap.getHeight() *  Main.m_simWorld.m_tileMap.getTileSizeY() ) - cameraHeight - 1 ) << 16;

			destCamX = Camera.MathExt_clip( destCamX, x1, x2 );
			destCamZ = Camera.MathExt_clip( destCamZ, y1, y2 );

			Main.m_simWorld.m_cameraPosX = destCamX;
			Main.m_simWorld.m_cameraPosZ = destCamZ;

			// The cursor moves by the clamped change, not the requested one, so it keeps its place
			// in the world even at the map edge.
			Cursor.m_cursorPosX += Main.m_simWorld.m_cameraPosX - camX;
	        Cursor.m_cursorPosZ += Main.m_simWorld.m_cameraPosZ - camZ;
        }
		else
        {
            if( Debug.CAMERA_MODE )
            {
                updateCameraControl(latestTime);
                
            }
            else
            {
                // Positions carry 16 fraction bits, so the top speed 17301 is about 0.26 units per
                // ms. Speed grows by 49 per ms while moving the same way, and restarts at 1441
                // when the direction changes.
                int cameraMaxSpeed = 17301;
                int cameraAcceleration = 49;
                int cameraStopSpeed = 1441;

                // speed up camera while quick links are active
                if( m_quickLinksActive )
                {
                    cameraMaxSpeed = Camera.MathExt_Fmul( cameraMaxSpeed, 196608 ); // 3.0 in 16.16 fixed point
                    cameraAcceleration = Camera.MathExt_Fmul( cameraAcceleration, 196608 ); // 3.0 in 16.16 fixed point
                }

                int speedX = m_cameraVelX;
                int speedZ = m_cameraVelZ;
               
                // The target is computed again every frame, so a moving follow target or cursor is
                // tracked.
                calcCameraDest();

                // keep accelerating while moving towards the target, restart at stop speed when direction changes
               
                int sx = Camera.MathExt_sign( m_cameraDestX - camX );
                int sz = Camera.MathExt_sign( m_cameraDestZ - camZ );

                // For example, with 16 ms frames, a new move to the right starts at 1441, then
                // 2225, 3009 and so on, reaching the 17301 cap after about 20 frames.
                if( sx > 0 && m_cameraLastVelX > 0 )
                {
                    speedX = m_cameraVelX + ( cameraAcceleration * latestTime );
                }
                else if( sx > 0 && m_cameraLastVelX <= 0 )
                {
                    speedX = cameraStopSpeed;
                }
                else if( sx < 0 && m_cameraLastVelX < 0 )
                {
                    speedX = m_cameraVelX - ( cameraAcceleration * latestTime );
                }
                else if( sx < 0 && m_cameraLastVelX >= 0 )
                {
                    speedX = -cameraStopSpeed;
                }
                else if( sx == 0 && m_cameraLastVelX > 0 )
                {
                    // At the target with velocity left over, the axis gets a small push the
                    // opposite way. The overshoot check below then snaps it back onto the target.
                    speedX = -cameraStopSpeed;
                }
                else if( sx == 0 && m_cameraLastVelX < 0 )
                {
                    speedX = cameraStopSpeed;
                }
                m_cameraVelX = speedX;

                // The speed is clamped to the top speed in both directions, which is tripled while
                // quick links are open.
                if( m_cameraVelX < -cameraMaxSpeed )
                    m_cameraVelX = -cameraMaxSpeed;

                if( m_cameraVelX > cameraMaxSpeed )
                    m_cameraVelX = cameraMaxSpeed;

                if( sz > 0 && m_cameraLastVelZ > 0 )
                {
                    speedZ = m_cameraVelZ + ( cameraAcceleration * latestTime );
                }
                else if( sz > 0 && m_cameraLastVelZ <= 0 )
                {
                    speedZ = cameraStopSpeed;
                }
                else if( sz < 0 && m_cameraLastVelZ < 0 )
                {
                    speedZ = m_cameraVelZ - ( cameraAcceleration * latestTime );
                }
                else if( sz < 0 && m_cameraLastVelZ >= 0 )
                {
                    speedZ = -cameraStopSpeed;
                }
                else if( sz == 0 && m_cameraLastVelZ > 0 )
                {
                    speedZ = -cameraStopSpeed;
                }
                else if( sz == 0 && m_cameraLastVelZ < 0 )
                {
                    speedZ = cameraStopSpeed;
                }

                m_cameraVelZ = speedZ;

                if( m_cameraVelZ < -cameraMaxSpeed )
                    m_cameraVelZ = -cameraMaxSpeed;

                if( m_cameraVelZ > cameraMaxSpeed )
                    m_cameraVelZ = cameraMaxSpeed;

                // The old position is kept so the cursor can be moved by the real camera change.
                int prevCamX = camX;
                int prevCamZ = camZ;

                // add velocity
                camX += m_cameraVelX * latestTime;
                camZ += m_cameraVelZ * latestTime;

                // clip
                boolean inXDest = false;
                boolean inZDest = false;

                // Passing the target in the direction of travel snaps to it, so the camera never
                // oscillates around the target.
                if( ( m_cameraVelX > 0 && camX > m_cameraDestX ) || ( m_cameraVelX < 0 && camX < m_cameraDestX ) )
                {
                    inXDest = true;
                    camX = m_cameraDestX;
                }
                else if( camX == m_cameraDestX )
                {
                    inXDest = true;
                }

                if( ( m_cameraVelZ > 0 && camZ > m_cameraDestZ ) || ( m_cameraVelZ < 0 && camZ < m_cameraDestZ ) )
                {
                    inZDest = true;
                    camZ = m_cameraDestZ;
                }
                else if( camZ == m_cameraDestZ )
                {
                    inZDest = true;
                }

                // Saved after clipping, so next frame's direction test compares against the
                // velocity actually used.
                m_cameraLastVelX = m_cameraVelX;
                m_cameraLastVelZ = m_cameraVelZ;

                // set new camera position
                Main.m_simWorld.m_cameraPosX = camX;
                Main.m_simWorld.m_cameraPosZ = camZ;

                // Both axes must be on target. The curtain waits for this.
                m_cameraAtDest = inXDest && inZDest;
                
                //If cursor follows the camera:
                if (m_cameraFollowTarget != null || m_cameraFollowTargetReturn)
                {
                	// While following, or returning from following, the cursor moves with the
                	// camera so it stays over the same spot.
                	Cursor.m_cursorPosX += Main.m_simWorld.m_cameraPosX - prevCamX;
                    Cursor.m_cursorPosZ += Main.m_simWorld.m_cameraPosZ - prevCamZ;
                }
            }
        }
	}

	// moves the camera to its destination instantly
	public static void snapCameraPosition()
	{
		// The same clamped target as updateCamera, applied at once with no velocity.
		calcCameraDest();
		
		Main.m_simWorld.m_cameraPosX = m_cameraDestX;
		Main.m_simWorld.m_cameraPosZ = m_cameraDestZ;
		
		m_cameraAtDest = true;
	}

	public static void snapCameraAndCursor(MapObject object)
	{
		// Puts the cursor on the object and jumps both the cursor and the camera there without
		// easing.
		Cursor.setCursorObject(object);
		Cursor.m_cursorPosX = Cursor.m_cursorDestX;
		Cursor.m_cursorPosZ = Cursor.m_cursorDestZ;
		
		 snapCameraPosition();
	}

	public static void updateCameraControl( int latestTime )
	{
		// Debug camera: the arrow flags move it by 6553 (about 0.1 units) per ms on each axis,
		// with no clamping to the map.
		int mx = 0;
		int mz = 0;
		
		int moveSpeed = 6553;
		
		int camX = Main.m_simWorld.m_cameraPosX; 
		int camZ = Main.m_simWorld.m_cameraPosZ; 
		
		if( m_keyCameraLeft == true ) 
			mx -= moveSpeed;

		if( m_keyCameraRight == true ) 
			mx += moveSpeed;
		
		if( m_keyCameraDown == true ) 
			mz += moveSpeed;
		
		if( m_keyCameraUp == true ) 
			mz -= moveSpeed;
		
		int destCamX = camX + ( mx * latestTime );
        int destCamZ = camZ + ( mz * latestTime );
		
		Main.m_simWorld.m_cameraPosX = destCamX;
		Main.m_simWorld.m_cameraPosZ = destCamZ;
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc=" WORLD ">

	public static void initHouseMap()
	{
		// Prepares the house chosen by Main.getNextHouseId, which creates the objects, including
		// the player sim.
		Main.m_simWorld.prepareWorldHouse( Main.getNextHouseId() );
		
		// sim has passed out or the initial state puts it in bed
		if( m_initialState == 96 || passedOut )
		{
			// Init code 96 or a pass-out puts the player in bed, skips 120 in time, and starts the
			// curtain already closed so the scene opens onto the sleeping player.
			passedOut = false; 
            
			// The initial state is replaced before loading step 4 enters it, so play starts in
			// state 5.
			m_initialState = 5;
			StateInGame.putSimInBed( m_playerSim );
			StateInGame.m_timeHit = 120;
  
			Main.m_simData.delayAlerts();
			StateInGame.startCurtainOut();
		}
	}

	public static void initMacroMap() 
	{
		// The zoom map id is cleared, so leaving the macro map never returns to a stale zoom map.
		// Flag 1 is set on the player sim after the map is prepared.
		Main.setNextZoomMapId( -1 );
		
		Main.m_simWorld.prepareWorldMacromap();
		
		m_playerSim.setFlag( 1 );
	}

	public static void initZoomMap()
	{
		// Prepares the zoom map. Init code 99 means a work trip: the last NPC and encounter are
		// cleared, the cursor is hidden, play starts in state 5, and the map id comes from the
		// player's career.
		boolean career = false;
		if( m_initialState == 99 )
		{
			Main.m_simData.setLastNPC( -1 );
			Main.m_encounterNPCId = -1;

			hideMenus();

			Cursor.hide = true;

			m_initialState = 5;

			career = true;

			// Careers 0, 1, 2 and 3 map to zoom maps 79, 81, 80 and 82. Other values keep the
			// previous id.
			switch( Main.m_simData.d_simCareers[ 0 ] )
			{
			case 0:
				Main.m_nextZoomMapId = 79;
				break;
			case 1:
				Main.m_nextZoomMapId = 81;
				break;
			case 2:
				Main.m_nextZoomMapId = 80;
				break;
			case 3:
				Main.m_nextZoomMapId = 82;
				break;
			}
		}
		
		Main.m_simWorld.prepareWorldZoomMap( Main.getNextZoomMapId(), career );
	}

	//</editor-fold>

	public static MapObject[] getObjects()
	{
		// Returns the cached object array. It is refreshed from the stack only after an add or
		// remove, so callers must not keep it across frames expecting it to stay current.
		if( m_refreshObjects )
		{
			m_refreshObjects = false;
	
			// A new array is made only when the count changes; otherwise the old one is
			// overwritten in place.
			if( m_objects == null || m_objects.length != m_objectStack.size() )
			{
				m_objects = null;
				m_objects = new MapObject[ m_objectStack.size() ];
			}
	
			m_objectStack.copyInto( m_objects );
		}
	
		return m_objects;
	}

	//<editor-fold defaultstate="collapsed" desc=" SIMS ">

	public static MapObjectSim[] getSimObjects()
	{
		// Rebuilds the sim array from getObjects in two passes: count the objects with flag 16384,
		// then copy them. Order follows the object stack.
		if( m_refreshObjectsSims )
		{
			m_refreshObjectsSims = false;
			
			MapObject[] objects = getObjects();
	
			// count how many sims in m_objects[]
			int sims = 0;
	
			for( int v = 0; v < objects.length; v++ )
			{
				if( objects[ v ].getFlag( 16384 ) == true )
					sims++;
			}
	
			if( m_objectsSims == null || m_objectsSims.length != sims )
			{
				m_objectsSims = null;
				m_objectsSims = new MapObjectSim[ sims ];
			}
	
			// copy sims in to new array
			int j = 0;
			MapObjectSim[] objectsSims = m_objectsSims;
			
			for( int v = 0; v < objects.length; v++ )
			{
				if( objects[ v ].getFlag( 16384 ) == true )
					objectsSims[ j++ ] = (MapObjectSim)objects[ v ];
			}
		}
		
		return m_objectsSims;
	}

	public static MapObjectSim getPlayerSim()
	{
		return m_playerSim;
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc=" OBJECTS ">

	/**
	 * Find object by type, randomly.
	 * 
	 * @param type The type to find.
	 * @return Object to use.
	 */
	public static MapObject findRandomObjectByType( int type )
	{
		// Scans all objects starting at a random index and wrapping around, and returns the first
		// of the type, or null. For example, 5 objects with offset 3 are checked in the order 3,
		// 4, 0, 1, 2.
		MapObject[] objects = getObjects();
	
		MapObject useObject = null;
		
		int offset = Main.rand( 0, objects.length - 1 ); // start at a random object
		
		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ (offset + i) % objects.length ];
			
			if( o.getType() == type )
			{
				useObject = o;
				break;
			}
		}
	
		return useObject;
	}

	/**
	 * Finds the object of a given parent type nearest a given position.
	 * @param parentType The parent type to find.
	 * @param x World x position.
	 * @param z World z position.
	 * @return The nearest object, or null if none.
	 */
	public static MapObject findObjectByParentTypeNearest( int  parentType, int x, int z)
	{
		MapObject useObject = null;

		int dis = -1;

		MapObject[] objects = getObjects();

		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[i];
			int d = 0;

			if( o.getParentType() == parentType )
			{
				// Manhattan distance from the given point. The first object at the smallest
				// distance wins ties.
				d = Math.abs( x - o.getPosX() ) + Math.abs( z - o.getPosZ() );

				if( d < dis || useObject == null  )
				{
					dis = d;
					useObject = o;
				}
			}
		}

		return useObject;
	}

	public static boolean isObjectAt( int parentType, int x, int z )
	{
		// Converts the point and every candidate to tile coordinates and returns true if any
		// object of the parent type stands on that tile.
		x = Main.m_simWorld.coordWorldToWorldTileX( x );
		z = Main.m_simWorld.coordWorldToWorldTileZ( z );
		MapObject[] objects = getObjects();
		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ i ];
			
			if( o.getParentType() == parentType )
			{
				int tx = Main.m_simWorld.coordWorldToWorldTileX( o.getPosX() );
				int tz = Main.m_simWorld.coordWorldToWorldTileZ( o.getPosZ() );
				if ( tx == x && tz == z )
				{
					return true;
				}
			}
		}
	
		return false;
	}

	/**
	 * Find object by parent type, randomly.
	 * 
	 * @param parentType The parent type to find.
	 * @return Object to use.
	 */
	public static MapObject findRandomObjectByParentType( int parentType )
	{
		MapObject useObject = null;
	
		MapObject[] objects = getObjects();
	
		// Same wrapped random scan as findRandomObjectByType, matching parent type instead of
		// type.
		int offset = Main.rand( 0, objects.length - 1 ); // start at a random object

		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ (offset + i) % objects.length ];

			if( o.getParentType() == parentType )
			{
				useObject = o;
				break;
			}
		}

		return useObject;
	}

	/**
	 * Find object matching what we need, randomly.
	 * 
	 * @param need The different needs to find.
	 * @param findEmptyOccupant Require the occupant to be empty.
	 * @return Object to use.
	 */
	public static MapObject findRandomNeedObject( int need, boolean findEmptyOccupant )
	{
		MapObject[] objects = getObjects();
		
		MapObject useObject = null;
		
		int offset = Main.rand( 0, objects.length - 1 ); // start at a random object
			
		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ (offset + i) % objects.length ];
			int v = o.getType();
            
			// The object's type must share a bit with the need mask, and runtime flags 768 must be
			// clear. Then a free slot, or a fully empty object when requested, must be available.
			if( (Main.m_simWorld.d_objectNeeds[v] & need) != 0 && !o.getRuntimeFlag( 768 ) )
			{
				boolean foundObject = o.occupiedIsAnyAvailable();
				
				if( findEmptyOccupant )
					foundObject = o.occupiedIsEmpty();

				if( foundObject )
				{
					useObject = o;
					break;
				}
			}
		}
		
		return useObject;
	}

	public static MapObjectSim findSim( int id )
	{
		// Linear search of the cached sim array. Returns null when no sim with that id is on the
		// map.
		MapObjectSim[] sims = getSimObjects();

		for( int v = 0; v < sims.length; v++ )
		{
			MapObjectSim sim = sims[ v ];
	
			if( sim.getId() == id )
				return sim;
		}
	
		return null;
	}

	public static MapObject createObject( int type, int posX, int posZ, int worldLayer, int objectId )
	{
		// Creates and registers a map object. Flag 0x4000 makes a sim and 0x2000 a plain object;
		// other types return null and are not added. New sims are queued for image loading.
		int objectFlags = Main.m_simWorld.d_objectFlags[ type ];
	
		// in zoom map mode these types are created as effect objects
		if( isZoomMapMode() && ( type == 2 || type == 3 ) )
			objectFlags |= 0x2000;
	
		MapObject o = null;
	
		// create objects based on flags
		if( ( objectFlags & 0x4000 ) != 0 )
		{
			// The object is a sim whenever 0x4000 is set, which is the same bit as flag 16384 that
			// other code uses to cast objects to MapObjectSim.
			o = new MapObjectSim();
			
			// Type 0 becomes the player sim.
			if( type == 0 )
				m_playerSim = (MapObjectSim)o;
				
		}
		else if( ( objectFlags & 0x2000 ) != 0 )
		{
			o = new MapObject();
		}
	
		if( o != null )
		{
			o.init( type, posX, posZ, worldLayer, objectId );
			StateInGame.addObject( o );
			
			// Queues the sim's images. updateMain then switches to state 6 until they are loaded.
			if( o.getFlag( 16384 ) )
				loadNewSim( (MapObjectSim) o );
			// Parent type 11 gets a z-sort offset of -3.
			if( o.getParentType() == 11)
				o.setZSortOffset( -3 );
		}
	
		return o;
	}

	public static MapObject createObjectOnObjectInterestPoint( int type, MapObject target, int objectId )
	{
		// get interest points of a target object until one is walkable
		int index = 0;
		
		// Tries the target's interest points in order 0, 1, 2 and so on until one is walkable,
		// then creates the object there. The point stays in m_tempInt10 until createObject has
		// received it.
		do
		{
			target.getInterestPoint( m_tempInt10, index++ );
		}
		while( !Main.m_simWorld.isWorldPointWalkable( m_tempInt10[0], m_tempInt10[1] ) );
	
		MapObject o = createObject( type, m_tempInt10[0], m_tempInt10[1], 0, objectId );
		return o;
	}

	public static MapObject createObjectOnWorldTile( int type, int tileX, int tileZ, int worldLayer, int objectId )
	{
		// Converts the tile to its centre in world coordinates.
		return createObject( type, Main.m_simWorld.coordWorldTileToWorldCenterX( tileX ), Main.m_simWorld.coordWorldTileToWorldCenterZ( tileZ ), worldLayer, objectId );
	}

	public static void createEffectAnim( int x, int z, int anim, int status)
	{
		// Effects are type 5 on world layer 3 with no object id.
		MapObject o =  createObject( 5, x, z, 3, -1 );
		
		if( o != null )
			o.effectPlayAnim( anim, status );
	}

	public static void createEffectMoney( int x, int z, int amount )
	{
		// Money effects are type 6. updateBuildMode updates type 6 objects, so they still animate
		// in build mode.
		MapObject o = createObject( 6, x, z, 3, -1 );
	
		if( o != null )
			o.effectShowMoney( amount );
	
	}

	public static void addObject( MapObject object )
	{
		// The footprint is applied before the object joins the list, and both caches are flagged
		// for a rebuild (the sim cache only for sims).
		object.applyFootprint( true );
		
		{
			m_objectStack.addElement( object );
			m_refreshObjects = true;
		
			if( object.getFlag( 16384 ) )
				m_refreshObjectsSims = true;
		}
	}

	public static void removeObject( MapObject object )
	{
		// special code for sim references
		
		if( Cursor.m_cursorObject != null && Cursor.m_cursorObject.equals( object ) )
			Cursor.setCursorObject( null );
		
		// An open context menu for this object is closed, since its object is going away.
		if( m_contextMenuActive )
			if( m_contextMenuObject != null  && m_contextMenuObject.equals( object ) )
				StateInGame.hideContextMenu();
		
		// The sim id is read before removal so its image bank can be freed.
		int refSim = -1;
	
		// if removing sim
		if( object.getFlag( 16384 ) )
			refSim = object.getId();
	
		// The footprint is removed before the object leaves the list, mirroring addObject.
		object.applyFootprint( false );
	
		m_objectStack.removeElement( object );

		m_refreshObjects = true;
	
		if( refSim != -1 )
		{
			m_refreshObjectsSims = true;
	
			// Frees the bank that holds this sim's images.
			int bank = ArrayHandler.indexOf( refSim, m_loadedSims );
			
			if( bank != -1 )
			{
				int unloadType = 0;
				
				// image type depends on the sim's attribute 0
				if( Main.m_simData.getSimAttribute( refSim, 0 ) == 0 )
					unloadType |= 256;
				else
					unloadType |= 128;
				
				// Unloads the sim's body group (256 or 128, as chosen in updateLoadSim) plus group
				// 0x800 from that bank, and marks the bank free.
				unloadType |= 0x800;
				
				Main.unloadAllImages( unloadType, bank );
			
				// mark bank as free
				m_loadedSims[ bank ] = -1;
	
				GlobalConstants.PMDebug_println( 2, "Unloaded sim with id = {0}, bank = {1}", refSim, bank );
			}
		}
	}

	public static void updateObjects( int latestTime )
	{
		// Updates every object with the same time step. The array is the snapshot taken at the
		// start of the call.
		MapObject[] objects = getObjects();
	
		if( objects != null )
		{
			for( int v = 0; v < objects.length; v++ )
                objects[ v ].update( latestTime );
		}
	}

	public static void updateObjectTypes( int latestTime, int type )
	{
		// Updates only objects of one type. Build mode uses it for money effects.
		MapObject[] objects = getObjects();
	
		if( objects != null )
		{
			for( int v = 0; v < objects.length; v++ )
			{
				MapObject o = objects[ v ];
				if( o.getType() == type )
					o.update( latestTime );
			}
		}
	}

	//</editor-fold>

    public static void removeBuildPoints()
    {
        // Destroys every object with flag 4. Build mode creates these as placement points.
        MapObject[] objects = getObjects();

        for(int i = 0;  i < objects.length; i++)
        {
            MapObject object = objects[i];

            if(object.getFlag(4) == true)
            {
                 object.destroy();
            }
        }
    }

    public static MapObject getContextMenuObject()
    {
        return m_contextMenuObject;
    }

    /**
     * Opens the context menu for an object. Build mode uses the object's build menu. Otherwise, if
     * the object is already queued for an action other than 2, a single stop entry is shown; if
     * not, the full menu is built, copied, compacted to the visible rows and shown.
     */
    public static void showContextMenu(MapObject sim)
    {
        // Hide the shortcut menu
        if (m_shortcutMenuActive == true)
        {
            hideShortcutMenu();
        }

        Cursor.stopCursor();

        short[] contextMenu = m_contextMenuItems;
        short[] contextActions = m_contextMenuActions;

        // Clear the last NPC
        Main.m_simData.setLastNPC(-1);

        m_contextMenuActive = true;
        m_contextMenuOnSubMenu = false;
        // -1 marks the top level.
        m_contextMenuBackCursor = -1;
        m_contextMenuObject = sim;

        if (m_state == 7)
        {
            sim.createBuildContextMenu(contextMenu);
            contextMenu[4] = m_maxContextMenuItems;		// fill out the maximum number of items
            Main.menuCopy(contextActions, contextMenu);
        } else
        {
            // Look for a pending action on this object
            int pendingActionIndex = ArrayHandler.indexOf(m_contextMenuObject, m_actionQueueArg1s);
            int pendingAction;
            // The object's pending action is looked up in the action queue; -1 means it is not
            // queued.
            if (pendingActionIndex > -1)
            {
                pendingAction = m_actionQueueActions[pendingActionIndex];
            } else
            {
                pendingAction = -1;
            }
            // No pending action, or pending action 2, gives the normal menu.
            if (pendingActionIndex == -1 || pendingAction == 2)
            {
                // Show the normal menu
                Main.m_simData.createContextMenu(m_contextMenuObject, contextMenu, contextActions);

            } else
            {

                // Create a one-option menu to stop the pending action
                int menuNameId;

                // Sims are titled with their name, other objects with their type string.
                if (m_contextMenuObject.getFlag(16384))
                {
                    menuNameId = Main.m_simData.getSimName(m_contextMenuObject.getId());
                } else
                {
                    menuNameId = m_contextMenuObject.getTypeString();
                }

                Main.menuClear(contextMenu, menuNameId);
                Main.menuClear(contextActions, menuNameId);

                // The single item 794 carries action -3, which processKeysContextMenu treats as
                // cancel.
                Main.menuAppendItem(contextMenu, 794);
                Main.menuAppendItem(contextActions, -3);
            }

            // Keep the full list of actions
            Main.menuCopy(m_contextMenuFullActions, contextActions);

            // Compact the menu if it has too many items
            if (contextMenu[0] > m_maxContextMenuItems)
            {
                // Long menus are compacted so they fit into the visible rows. The full list saved
                // above lets submenus expand them again.
                Main.m_simData.compactContextMenu(contextMenu, contextActions, m_contextMenuFullActions);
            }

            contextMenu[4] = m_maxContextMenuItems;
        }
        setupSoftkeys();
    }

    public static void hideContextMenu()
    {
        // Closes the menu and resets its submenu state. The cursor object is set again to itself,
        // which refreshes the cursor after the menu.
        AnimationManager.TextHandler_resetScrollers();
        m_contextMenuActive = false;
        m_contextMenuOnSubMenu = false;
        m_contextMenuBackCursor = -1;
        m_contextMenuObject = null;

        setupSoftkeys();
        Cursor.setCursorObject(Cursor.m_cursorObject);
    }

    public static void renderContextMenu()
    {
        // Sims get menu style 2, other objects style 4.
        int menuType = 4;

        if (((m_contextMenuObject != null) && (m_contextMenuObject.getFlag(16384))))
        {
            menuType = 2;
        }
        Debug.UserInterface_drawGenericMenu(m_contextMenuItems, menuType);
    }

    /**
     * Sim whose relationship is in focus: the context menu's sim while the menu is open and not
     * suppressed, otherwise the last NPC if still relevant, and -1 for none.
     */
    public static int getSimContext()
    {
        int simContext;

        if (m_suppressMenus || !m_contextMenuActive)
        {
            if (Main.m_simData.isLastNPCStillRelevant() == true)
            {
                simContext = Main.m_simData.getLastNPC();
            } else
            {
                simContext = -1;
            }

        } else	// The cursor is placed on an object
        {
            if (m_contextMenuObject != null && m_contextMenuObject.getFlag(16384) == true)
            {
                // The cursor is on a Sim
                simContext = ((MapObjectSim) m_contextMenuObject).getId();
            } else
            {
                // The cursor is on an Object, no need for a relationship bar
                simContext = -1;
            }
        }
        return simContext;
    }

    /**
     * Draws relationship bars for the sim in focus, stacked above the bottom HUD and the ticker.
     * With no open context menu, it also draws the sim's name and, if the player is acting on that
     * sim, the action in a scrolling line.
     */
    public static void renderContextRelationships()
    {
        int simContext;
        boolean actionName;

        // The context is worked out again below, together with whether the name box is drawn.
        simContext = getSimContext();

        if (m_suppressMenus || !m_contextMenuActive)
        {
            if (Main.m_simData.isLastNPCStillRelevant() == true)
            {
                // Display the action name for this NPC
                actionName = true;
                simContext = Main.m_simData.getLastNPC();
            } else
            {
                actionName = true;
            }
        } else	// The cursor is placed on an object
        {
            actionName = false;
            if (m_contextMenuObject != null && m_contextMenuObject.getFlag(16384) == true)
            {
                // The cursor is on a Sim
                simContext = ((MapObjectSim) m_contextMenuObject).getId();
            } else
            {
                // The cursor is on an Object, no need for a relationship bar
                simContext = -1;
            }
        }

        if (simContext != -1)
        {
            // Check the state of this map Sim
            Main.m_simData.getRelationshipLevels(simContext, m_tempInt10);

            int relCount = (m_tempInt10[0] != -1 ? 1 : 0) + (m_tempInt10[2] != -1 ? 1 : 0);			// number of relationship levels to display (0 to 2)

            // Draw the relationship levels ----------------------------------------------------------------------------------------------------
            int bgX = m_viewportX + 3;
            int bgWidth = 120;
            int tickerHeight = AnimationManager.getAnimFrameHeight(747, 0);

            // Each bar is 18 pixels high. For example, with two relationship levels the first bar
            // starts 54 pixels above the bottom HUD.
            int bgY = 245 - m_hudBottomHeight - 18 * (relCount + 1);

            if (m_tickerString1 != -1)
            {
                // Leave room for the ticker
                bgY -= tickerHeight;
            }

            int y = bgY;
            relationshipBarY = bgY;
            // The first bar is the overall relationship state at full length. The ones below show
            // each level with its points.
            drawRelBar(15, bgX, y, bgWidth, Main.m_simData.getRelState(simContext), 65536, true);
            y += 18;

            // Levels come in pairs of level and points at indexes 0/1 and 2/3. A level of -1 ends
            // the list.
            for (int index = 0; index < 4; index += 2)
            {
                int level = m_tempInt10[index];
                if (level == -1)
                {
                    break;
                }

                int relPoints = m_tempInt10[index + 1];

                drawRelBar(15 + (index + 1), bgX, y, bgWidth, level, relPoints, false);
                y += 18;
            }

            // Draw the NPC name and their current action
            if (actionName == true)
            {
                short actionStringId = -1;
                // An action is shown only when the player's current action targets this sim.
                MapObject simActorWithAction = getPlayerSim().getSimActionArg1Sim();

                if ((simActorWithAction != null) && (simActorWithAction.getId() == simContext))
                {
                    // The player sim is interacting with the NPC
                    int action = getPlayerSim().getSimAction();
                    actionStringId = Main.m_simData.d_actionStringIds[action];
                }

                // Action string 557 counts as no action.
                if (actionStringId == 557)
                {
                    actionStringId = -1;
                }

                // The name box is 14 pixels high with a 4 pixel gap above the bars, and is raised
                // 12 more when the action line is added.
                int t_y = bgY - 14 - 4 - (actionStringId != -1 ? 12 : 0);

                y = t_y + 7;	// the name

                // Draw the Npc/Sim name background box
                AnimationManager.setColor(47);
                ArrayOptimizer.PMGraphics_fillRect(bgX, t_y, bgWidth, 14);
                AnimationManager.setColor(48);
                ArrayOptimizer.PMGraphics_drawRect(bgX, t_y, bgWidth, 14);

                // Draw the text
                AnimationManager.TextHandler_drawString(Main.m_simData.getSimName(simContext), 0, bgX + (bgWidth >> 1), y, 3);

                // Draw the scroller with the current action
                if (actionStringId != -1)
                {
                    t_y += 14;	// the scroller rectangle

                    AnimationManager.setColor(47);
                    ArrayOptimizer.PMGraphics_fillRect(bgX, t_y, bgWidth, 12);
                    AnimationManager.setColor(48);
                    ArrayOptimizer.PMGraphics_drawRect(bgX, t_y, bgWidth, 12);

                    AnimationManager.TextHandler_renderScroller(9, actionStringId, 1, bgX + 2, t_y + 2, bgWidth - 4, 17);
                }
            }
        }
    }

    /**
     * Negative key goes up one menu level or closes the menu. Confirm runs the selected item: in
     * build mode as a basic action, otherwise through its action code. Any other key moves the
     * menu cursor.
     */
    public static void processKeysContextMenu()
    {
        if (Main.softPressNeg() == true)
        {
            resetPlayerInactivity();
            // Leaving a submenu compacts the full list back into the top level and restores the
            // saved cursor.
            if (m_contextMenuOnSubMenu)
            {
                Main.m_simData.compactContextMenu(m_contextMenuItems, m_contextMenuActions, m_contextMenuFullActions);

                m_contextMenuItems[4] = m_maxContextMenuItems;
                m_contextMenuOnSubMenu = false;
                m_contextMenuItems[2] = m_contextMenuBackCursor;
                Main.menuVisible(m_contextMenuItems);
            } else
            {
                hideContextMenu();

            }
        } else if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
        {
            // The selected item is read at index 5 plus the cursor.
            int index = 5 + m_contextMenuItems[2];

            if (m_state == 7)
            {
                processBasicAction(m_contextMenuItems[index]);
            } else
            {
                short menuIndex = m_contextMenuActions[index];

                // -4 closes the menu, -3 cancels the object's queued action, and -2 opens the
                // category under the cursor as a submenu.
                if (menuIndex == -4)
                {
                    hideContextMenu();
                } else if (menuIndex == -3) // Cancel
                {
                    processCancelAction(m_contextMenuObject);
                    hideContextMenu();

                } else if (menuIndex == -2) // Open sub menu
                {
                    m_contextMenuBackCursor = m_contextMenuItems[2];
                    m_contextMenuOnSubMenu = true;

                    short category;
                    category = m_contextMenuItems[index];
                    Main.m_simData.filterContextMenu(m_contextMenuItems, m_contextMenuActions, m_contextMenuFullActions, category);

                    m_contextMenuItems[4] = m_maxContextMenuItems;
                } else if (menuIndex == 144 || menuIndex == 143) // telephone
                {
                    processCallAction();
                } else if (menuIndex == 119)
                {
                    processPlantAction();
                } else if (menuIndex == 133)
                {
                    processCookAction();
                } else // process action
                {
                    // Hide the menu and cursor
                    hideMenus();

                    // Play the relevant action
                    processSimAction(menuIndex, Cursor.m_cursorObject, 0, 0);
                }
            }
        } else
        {
            // Move the menu cursor
            Main.menuCursorUpDown(m_contextMenuItems);
        }
    }

    /**
     * Switches the pause menu page. Pages 1 to 4 fill the shared message box with their text. The
     * parameter hides the field, so the field is written through the class name.
     */
    public static void stateTransitionPauseMenu(int m_pauseMenuState)
    {
        StateInGame.m_pauseMenuState = m_pauseMenuState;

        switch (m_pauseMenuState)
        {
            case 1:
                Debug.UserInterface_prepareGenericMessageBox(760, 759);
                break;

            case 2:
                Debug.UserInterface_prepareGenericMessageBox(782, 787);
                break;

            case 3:
                Debug.UserInterface_prepareGenericMessageBox(786, 787);
                break;

            case 4:
                Debug.UserInterface_prepareGenericMessageBox(784, 787);
                break;

            default:
                break;
        }

        setupSoftkeys();
    }

    /**
     * Opens the pause menu: closes the context and shortcut menus, stops the cursor and all audio,
     * and starts on the first list item.
     */
    public static void showPauseMenu()
    {
        if (m_contextMenuActive)
        {
            hideContextMenu();
        }

        if (m_shortcutMenuActive)
        {
            hideShortcutMenu();
        }

        Cursor.stopCursor();

        PMAudio.stopAll();

        m_pauseMenuActive = true;
        m_pauseMenuState = 0;
        m_pauseMenuItems[2] = 0;
        setupSoftkeys();
    }

    public static void hidePauseMenu()
    {
        m_pauseMenuActive = false;
        setupSoftkeys();
    }

    /**
     * Input for the pause menu. The shared options menu takes priority. On the list, confirm runs
     * the item as a basic action. On pages 1 to 4, confirm carries out the page and the negative
     * key returns to the list.
     */
    public static void processKeysPauseMenu()
    {
        // Process keys for the shared menus
        if (Intro.StateMenu_m_sharedMenuState != -1)
        {
            Intro.StateMenu_processKeysSharedMenu();
            return;
        }
        switch (m_pauseMenuState)
        {
            case 0:
                if (Main.softPressNeg() == true)
                {
                    hidePauseMenu();
                    return;
                }

                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
                {
                    // Run the action
                    int actionIndex = 5 + m_pauseMenuItems[2];
                    int action = m_pauseMenuItems[actionIndex];

                    // Pause items are basic actions: 759, 781, 785 and 783 open pages 1, 2, 3 and
                    // 4, and 778 closes the menu.
                    processBasicAction(action);
                } else
                {
                    // Move the menu cursor
                    Main.menuCursorUpDown(m_pauseMenuItems);
                }
                break;

            case 1:
            case 2:
            case 3:
                // Page 1 goes to the main menu without saving, page 2 saves and stays in the game,
                // and page 3 saves and goes to the main menu.
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
                {
                    if (m_pauseMenuState != 1)
                    {
                        ArrayHandler.Rms_saveRMSAppSettings();
                        ArrayHandler.Rms_saveRMSGameData();
                    }

                    if (m_pauseMenuState != 2)
                    {
                        changeSceneWithFade(GlobalConstants.PMStateManager_STATE_MENU, -1);
                    } else
                    {
                        hidePauseMenu();
                    }

                } else if (Main.softPressNeg() == true)
                {
                    stateTransitionPauseMenu(0);
                }
                break;

            case 4:
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
                {
                    // Page 4 saves, then fades to state 4, which saves the game data again and
                    // asks for exit.
                    ArrayHandler.Rms_saveRMSAppSettings();
                    ArrayHandler.Rms_saveRMSGameData();
                    fadeStateTransition(4);
                } else if (Main.softPressNeg() == true)
                {
                    stateTransitionPauseMenu(0);
                }
                break;

            case 5:
                break;

            default:
                Debug.ASSERT(false, "invalid state");
        }
    }

    public static void renderPauseMenu()
    {
        // Render a background dim layer to focus on the menu
        Event.PostEffects_renderBackgroundDim();

        // The shared options menu covers everything else. Otherwise page 0 draws the list and
        // pages 1 to 4 draw the message box.
        int state = m_pauseMenuState;

        // Render the shared menus
        if (Intro.StateMenu_m_sharedMenuState != -1)
        {
            Intro.StateMenu_renderSharedMenu();
            return;


        } else if (state == 0)
        {
            Debug.UserInterface_drawGenericMenu(m_pauseMenuItems, 1);
            return;

        } else if (state == 2 || state == 3 || state == 1 || state == 4)
        {
            // Draw the generic dialog
            Debug.UserInterface_drawGenericMessageBox();
        }
    }

    /**
     * Rebuilds and opens the shortcut menu: cancel when actions are queued, work when it is time,
     * map or home travel depending on mode, build mode in house 0, and the info screen entries.
     */
    public static void showShortcutMenu()
    {
        m_shortcutByShortcutKey = false;

        if (m_contextMenuActive) hideContextMenu();

        Cursor.stopCursor();

        // Update the menu items with the actions that might be available
        short[] contextMenuCustom = m_shortcutMenuItems;
        m_shortcutMenuActive = true;

        Main.menuClear(contextMenuCustom, 457, 17);

        // Actions
        if (m_actionQueueSize > 0 && getPlayerSim().lastInteractivityObject == null)
        {
            // Cancel (794) is offered only with queued actions and no lastInteractivityObject on
            // the player.
            Main.menuAppendItem(contextMenuCustom, 794);
        }

        if (Main.m_simData.isTimeForWork(null, 0) == true)
        {
            Main.menuAppendItem(contextMenuCustom, 52);
        }

        // Zoom Map Mode --------------
        if (isZoomMapMode() == true)
        {
            Main.menuAppendItem(contextMenuCustom, 51);
        }

        // House Mode --------------
        if (isHouseMode() == true)
        {
            Main.menuAppendItem(contextMenuCustom, 51);

            // Buying furniture is offered only in house 0.
            if (Main.m_simWorld.m_houseId == 0)
            {
                Main.menuAppendItem(contextMenuCustom, 793);
            }
        }

        // Map Mode --------------
        if (isMapMode() == true)
        {
            // The macro map offers going home (49) and quick links (801) instead of the map entry.
            Main.menuAppendItem(contextMenuCustom, 49);
            Main.menuAppendItem(contextMenuCustom, 801);
        }

        // Menu options --------------
        Main.menuAppendItem(contextMenuCustom, 802);
        // Info screen entries. Each matches the item getInfoScreenBackKeyDestination selects when
        // that screen is left.
        Main.menuAppendItem(contextMenuCustom, 795);
        Main.menuAppendItem(contextMenuCustom, 803);

        Main.menuAppendItem(contextMenuCustom, 797);

        Main.menuAppendItem(contextMenuCustom, 804);
        Main.menuAppendItem(contextMenuCustom, 800);
        Main.menuAppendItem(contextMenuCustom, 799);

        setupSoftkeys();
    }

    public static void hideShortcutMenu()
    {
        m_shortcutMenuActive = false;
        setupSoftkeys();
    }

    /**
     * Negative key closes, confirm runs the item as a basic action, and other keys move the menu
     * cursor.
     */
    public static void processKeysShortcutMenu()
    {
        // Hides the shortcut menu
        if (Main.softPressNeg() == true)
        {
            hideShortcutMenu();

        } else if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
        {
            // Run the action
            int actionIndex = 5 + m_shortcutMenuItems[2];
            int action = m_shortcutMenuItems[actionIndex];

            processBasicAction(action);
        } else
        {
            // Move the menu cursor
            Main.menuCursorUpDown(m_shortcutMenuItems);
        }
    }

    public static void renderShortcutMenu()
    {
        Event.PostEffects_renderBackgroundDim();
        Debug.UserInterface_drawGenericMenu(m_shortcutMenuItems, 1);
    }

    /**
     * Lists every object type the player has visited and moves the cursor to one object of the
     * first selected type. Camera following is cleared so the camera can travel to it.
     */
    public static void showQuickLinks()
    {
        clearCameraFollow();

        m_quickLinksActive = true;
        short[] quickLinksMenu = m_quickLinksMenu;

        Main.menuClear(quickLinksMenu, 557);

        // Add every visited object type
        int last = Main.m_simWorld.d_objectStringIds.length;
        // Object type indexes 0 up to the size of the type string table are tested.
        for (int i = 0; i < last; i++)
        {
            if (Main.m_simData.isQuickLinkVisited(i))
            {
                Main.menuAppendItem(quickLinksMenu, i);
            }
        }

        // Entry 2 is the menu cursor. The selected type's object becomes the cursor object, which
        // the camera then centres on.
        quickLinksSelect(m_quickLinksMenu[2]);
        setupSoftkeys();
    }

    public static void hideQuickLinks()
    {
        m_quickLinksActive = false;
        camOffsetZ = 0;
        setupSoftkeys();
    }

    /**
     * Negative closes. Fire closes and acts on the object under the cursor. Left/right changes the
     * location and moves the cursor there. Arrow keys also play the arrow animations.
     */
    public static void processKeysQuickLinks()
    {
        // Hides the quick links
        if (Main.softPressNeg() == true)
        {
            hideQuickLinks();

        } else if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
        {
            // fire will jump to a location
            hideQuickLinks();

            Cursor.processKeysFire();
        } else if (Main.menuCursorLeftRight(m_quickLinksMenu))
        {
            quickLinksSelect(m_quickLinksMenu[2]);
        }

        if (ArrayHandler.PMInput_isPressed(8))
        {
            Debug.UserInterface_triggerLeftArrow();
        } else if (ArrayHandler.PMInput_isPressed(16))
        {
            Debug.UserInterface_triggerRightArrow();
        }

    }

    public static void quickLinksSelect(int index)
    {
        // Items start at index 5. A random object of that type becomes the cursor object.
        Cursor.setCursorObject(findRandomObjectByType(m_quickLinksMenu[5 + index]));
    }

    /**
     * Draws the quick links frame over the viewport with a title, the selected entry as a number
     * plus string 558 and the object's tooltip, and left/right arrows.
     */
    public static void renderQuickLinks()
    {
        // Quick Links background =======================================================================================
        int arrowHeight = AnimationManager.getAnimFrameHeight(669, 0);
        int boxHeight = AnimationManager.getAnimFrameHeight(692, 0);

        int centerX = m_viewportX + (m_viewportWidth >> 1);

        // Draw title ...........................................................................................................
        int y = m_viewportY + (boxHeight >> 1);
        int maxY = m_viewportY + m_viewportHeight - (boxHeight >> 1);

        Debug.UserInterface_drawAnimBox(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight, 692, -1);
        AnimationManager.TextHandler_drawString(801, 0, centerX, y, 3);

        // Draw selected location ...............................................................................................
        int menuItemIndex = 5 + m_quickLinksMenu[2];
        short selectedQuickLinkId = m_quickLinksMenu[menuItemIndex];

        // A random object of the selected type is looked up each frame only to get its tooltip
        // string.
        MapObject object = findRandomObjectByType(selectedQuickLinkId);

        int objDescription = object.getTooltipStringId();

        SDKString descBuffer = AnimationManager.TextHandler_clearStringBuffer();
        // Numbering starts at 1. For example, a menu cursor of 2 shows 3 followed by string 558
        // and the tooltip.
        AnimationManager.TextHandler_appendIntToBuffer(1 + m_quickLinksMenu[2]);
        AnimationManager.TextHandler_appendStringIdToBuffer(558);
        AnimationManager.TextHandler_appendStringIdToBuffer(objDescription);

        AnimationManager.TextHandler_drawString(descBuffer, 1, centerX, maxY, 3);

        // The arrows
        y = maxY - (arrowHeight >> 1);
        Debug.UserInterface_m_arrowLeftAnimPlayer.drawAnim(3, y);
        Debug.UserInterface_m_arrowRightAnimPlayer.drawAnim(237, y);
    }

    public static void renderQuickLinksMarker(int x, int y)
    {
        // Marker frame 733 with the same 1-based number drawn at its fire point.
        AnimationManager.drawAnimFrame(733, 0, x, y);
        AnimationManager.getAnimFrameFirePoint(m_tempInt10, 733, 0, 0);
        SDKString buffer = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer(1 + m_quickLinksMenu[2]);
        AnimationManager.TextHandler_drawString(buffer, 0, x + m_tempInt10[0], y + m_tempInt10[1], 33);
    }

    /**
     * Enters a build mode sub-state. Until the last lines run, the class field still holds the
     * previous sub-state, which cases 2 and 4 check to tell a fresh entry from a return.
     */
    public static void stateTransitionBuildMode(int m_buyModeState)
    {
        switch (m_buyModeState)
        {
            case 0:
                stateTransition(5);
                break;

            case 1:
                Cursor.setCursorSelectFlags(2);
                break;

            case 2:
                // Returning from a message box or a placement keeps the furniture list as it was.
                // Any other entry builds it again with the cursor on the first row.
                if (StateInGame.m_buyModeState != 7 && StateInGame.m_buyModeState != 8 &&
                    StateInGame.m_buyModeState != 3 && StateInGame.m_buyModeState != 4
                    && StateInGame.m_buyModeState != 6 && StateInGame.m_buyModeState != 11 &&
                    StateInGame.m_buyModeState != 12)
                {
                    initListFurniture();
                }
                break;

            case 3:
                Debug.UserInterface_prepareGenericMessageBox(509, 530);
                break;

            case 4:
                // Returning from buy confirmation (state 5) keeps the cursor settings already in
                // place for placing.
                if (StateInGame.m_buyModeState != 5)
                {
                    Cursor.setCursorSelectFlags(4);
                    Cursor.changeCursorDistanceCheck();
                }
                break;

            case 5:
                Debug.UserInterface_prepareGenericMessageBox(499, Main.m_simWorld.d_objectStringIds[m_buyNewType]);
                break;

            case 6:
                // The state timer restarts so updateBuildMode can wait 1500 ms.
                m_stateTime = 0;
                break;

            case 7:
                Debug.UserInterface_prepareGenericMessageBox(498, Main.m_simWorld.d_objectStringIds[m_buyNewType]);
                break;

            case 8:
                Debug.UserInterface_prepareGenericMessageBox(500, Main.m_simWorld.d_objectStringIds[m_buyNewType]);
                break;

            case 9:
                Debug.UserInterface_prepareGenericMessageBox(515, Cursor.m_cursorObject.getTypeString());
                break;

            case 10:
                // Pick up the object under the cursor to move it
                m_buyNewType = Cursor.m_cursorObject.getType();
                m_buyModeObject = Cursor.m_cursorObject;
                // The carried object loses its footprint and is hidden. processKeysBuildModePlace
                // either moves it to a chosen point or restores both.
                m_buyModeObject.applyFootprint(false);
                m_buyModeObject.hide();
                Main.m_simWorld.createBuildPoints(m_buyNewType);
                Cursor.setCursorSelectFlags(4);
                Cursor.changeCursorDistanceCheck();
                break;

            case 11:
                Debug.UserInterface_prepareGenericMessageBox(503, 505);
                break;

            case 12:
                Debug.UserInterface_prepareGenericMessageBox(504, 505);
                break;

            default:
                break;
        }
        // The new sub-state is stored only now, after the cases above compared against the old
        // one.
        StateInGame.m_buyModeState = m_buyModeState;
        setupSoftkeys();
    }

    /**
     * Sends build mode keys to the handler for the current sub-state.
     */
    public static void processKeysBuildMode()
    {
        switch( m_buyModeState )
        {
            case 1:
                processKeysBuildModeEdit();
                break;
            case 2:
                processKeysBuildModeSelect();
                break;
            // Message boxes: any confirm or back key returns to the furniture list
            case 3:
            case 7:
            case 8:
            case 11:
            case 12:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() || Main.softPressNeg() )
                {
                    stateTransitionBuildMode( 2 );
                }
                break;
            case 4:
            case 10:
                processKeysBuildModePlace();
                break;
            case 5:
                processKeysBuildModeBuyConfirm();
                break;
            case 9:
                processKeysBuildModeSellConfirm();
                break;
        }
    }

    /**
     * Updates build mode. Map sub-states run ticker, cursor, camera and money effects; the list
     * only moves the cursor. State 6 returns to the list after 1500 ms.
     */
    public static void updateBuildMode( int delta )
    {
        switch( m_buyModeState )
        {
            case 1:
            case 4:
            case 6:
            case 10:
                updateTicker(delta);
                Cursor.updateCursor(delta);
            // Update camera
                updateCamera( delta );
            //Update objects
                updateObjectTypes( delta, 6 );
            // After a purchase, return to the furniture list once the state has run long enough
                if( m_buyModeState == 6 && m_stateTime > 1500 )
                {
                    stateTransitionBuildMode( 2 );
                }
                break;
            case 2:
                Cursor.updateCursor(delta);
                break;
        }
    }

    /**
     * Draws build mode: the map for edit and placing, the list alone or with a message box, and
     * for confirmations the map dimmed under a priced confirmation screen.
     */
    public static void renderBuildMode()
    {
        switch( m_buyModeState )
        {
            case 1:
            case 4:
            case 6:
            case 10:
                renderMain();
                break;
            case 2:
                renderBuyModeSelect();
                break;
            case 3:
            case 7:
            case 8:
            case 11:
            case 12:
                renderBuyModeSelect(); 
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawGenericMessageBox();
                break;
            case 5:
            case 9:
                int cost;
                int stringID;
                int actionStringID;
                if( m_buyModeState == 5 )
                {
                    // Confirmation placeholders: 1 is the object name, 2 the action string (159
                    // for buy, 792 for sell), and 3 the price through dynamic string -9.
                    stringID = Main.m_simWorld.d_objectStringIds[ m_buyNewType ];
                    actionStringID = 159;
                    cost = Main.m_simWorld.d_objectBuyPrices[ m_buyNewType ];
                }
                else
                {
                    stringID = Main.m_simWorld.d_objectStringIds[ Cursor.m_cursorObject.getType() ];
                    actionStringID = 792;
                    cost = Main.m_simWorld.d_objectSellPrices[ Cursor.m_cursorObject.getType() ];
                }
                
                Debug.UserInterface_setUIPlaceholderString( 1, stringID );
                Debug.UserInterface_setUIPlaceholderString( 2, actionStringID );
                
                // Re-use the string buffer
                SDKString sb = AnimationManager.TextHandler_clearStringBuffer();

                // Create our dynamic string
                AnimationManager.TextHandler_appendMoneyToBuffer( cost );

                // Add the string to the dictionary
                AnimationManager.TextHandler_dynamicString( -9, sb );

                Debug.UserInterface_setUIPlaceholderString(3 , -9 );
                        
                renderMain();
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawUIFullScreen( 22 );
                renderSoftkeyBar();
                break;
        }
       
        renderSoftkeyBar();
   }

    /**
     * Negative key returns to play. The cursor keys and fire are still processed on the same call.
     */
    public static void processKeysBuildModeEdit()
    {
        if( Main.softPressNeg() )
        {
            // Leave build mode
            stateTransition( 5 );
        }        
        Cursor.processKeysCursor();

        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            Cursor.processKeysFire();
        }
    }

    /**
     * Furniture list input. Negative returns to play. Confirm tries to buy the selected item: it
     * checks availability and money, then in a house creates placement points, and elsewhere
     * places the item on the lawn at once. The list keys are always processed afterwards.
     */
    public static void processKeysBuildModeSelect()
    {
        if( Main.softPressNeg() )
        {
            // Leave build mode
            stateTransition( 5 );
            return;
        }
        
        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            // The list cursor row is converted into a furniture object type.
            int vector = Debug.UserInterface_getListCursor();

            m_buyNewType = Main.m_simWorld.getFurnitureNthItem( vector );

                    // Check if the object is available
            if( !Main.m_simWorld.isFurnitureAvailable( m_buyNewType ) )
            {
                // An unavailable item shows message state 8 and nothing is bought.
                stateTransitionBuildMode( 8 );
            }
            else
            {
                int cost = Main.m_simWorld.d_objectBuyPrices[ m_buyNewType ];

                    // Can we afford the selection?
                if( Main.m_simData.getMoney() >= cost )
                {
                            // Buy the new object and set up the cursor, for houses
                            // we have a special build mode
                    if( isHouseMode()  )
                    {
                                // Make sure we have empty floor to place the object
                        if( ArrayHandler.indexOf( -1, Main.m_simWorld.m_playerHouseObjectTypes ) == -1 )
                        {
                            // No free slot in the player's house list: a message with post code 8,
                            // which reopens this list when closed.
                            showMessageBox( 1081, 793, 8 );
                            return;
                        }

                                // Create build points for the object so we can place it
                        if( Main.m_simWorld.createBuildPoints( m_buyNewType ) > 0 )
                        {
                            // Placing starts only if at least one placement point exists;
                            // otherwise message state 3 is shown.
                            stateTransitionBuildMode( 4 );
                        }
                        else
                        {
                            stateTransitionBuildMode( 3 );
                        }
                    }
                    else
                    {
                            // Create the new object, if we have an open patch on the lot
                        if( Main.m_simData.placeNewFurnitureOnLawn( m_buyNewType ) )
                        {
                            // On the lawn the purchase completes here: the money is taken and the
                            // spend counted.
                            stateTransitionBuildMode( 11 );
                            
                            Main.m_simData.adjustMoney( -cost, -1);

                            registerFurniturePurchase( cost );
                        }
                        else
                        {
                            stateTransitionBuildMode( 12 );
                        }
                    }
                }
                else
                {
                            // Can't afford
                    stateTransitionBuildMode( 7 );
                }
            }
        }
        
        Debug.UserInterface_processKeysList();
    }

    public static void renderBuyModeSelect()
    {
        // Update dynamic string to show the cost
        int vector = Debug.UserInterface_getListCursor();

        // Get object specified by vector, check it
        int object_type = Main.m_simWorld.getFurnitureNthItem( vector );
        
        // Unavailable items show string 521 instead of a price.
        if( Main.m_simWorld.isFurnitureAvailable( object_type ) )
        {
            // Update Dynamic string with correct price
            int cost = Main.m_simWorld.d_objectBuyPrices[ object_type ];

            // Re-use the string buffer
            SDKString sb = AnimationManager.TextHandler_clearStringBuffer();

            // Create our dynamic string
            AnimationManager.TextHandler_appendMoneyToBuffer( cost );

            // Add the string to the dictionary
            AnimationManager.TextHandler_dynamicString( -9, sb );

            // Set string placeholders to display our dynamic string
            Debug.UserInterface_setUIPlaceholderString( 1, -9 );
        }
        else
        {
            Debug.UserInterface_setUIPlaceholderString( 1, 521 );
        }
        
        Debug.UserInterface_drawUIFullScreen( 26 );
        
        renderSoftkeyBar();
    }

    /**
     * Draws a preview of the selected furniture in the right three fifths of bounds, centred in a
     * description box. bounds[2] is then shrunk to the width left for the description. For
     * example, a width of 200 gives a 120 pixel preview and leaves 200 - 120 - 3 = 77.
     */
    public static void drawUIFurniturePreview( boolean inactive, int[] bounds )
    {
        int originalWidth = bounds[ 2 ];

        int width = ( originalWidth * 3 ) / 5; // Window is 3/5 our width

        if( !inactive )
        {
            int x = bounds[ 0 ] + originalWidth - width;
            int y = bounds[ 1 ];
            int height = bounds[ 3 ];

            Debug.UserInterface_drawDescBox( x, y, width, height );

            // Get object specified by vector, check it
            int vector = Debug.UserInterface_getListCursor();
            int object_type = Main.m_simWorld.getFurnitureNthItem( vector );

            // The object's own animation is used, or else the anim set.
            int arrayImageID = Main.m_simWorld.d_objectAnimIds[ object_type ];
            
            int animID = Main.m_simWorld.getObjectAnimSetId( object_type, 0 );
            // 359 means no anim of its own; fall back to the anim set
            if( arrayImageID == 359 && animID != 0 )
            {
                arrayImageID = Main.m_simWorld.getAnim( animID, 1 );
                if( arrayImageID == 359 )
                {
                    arrayImageID = Main.m_simWorld.getAnim( animID, 2 );
                }
            }
            
            Debug.ASSERT( arrayImageID != 359, "where's the anim for this furniture?" ); 

            // Get our center position
            int frameNumber = 0;

            int posX = AnimationManager.getAnimFrameX( arrayImageID, frameNumber );
            int posY = AnimationManager.getAnimFrameY( arrayImageID, frameNumber );

            // Centres the frame in the box, taking the frame's own origin into account.
            AnimationManager.drawAnimFrame( arrayImageID, frameNumber, ( x + ( width >> 1 ) ) - posX - ( AnimationManager.getAnimFrameWidth( arrayImageID, frameNumber ) >> 1 ),
                                               ( y + ( height >> 1 ) ) - posY - ( AnimationManager.getAnimFrameHeight( arrayImageID, frameNumber ) >> 1 ) );
        }

        // Remaining width for the description box
        bounds[ 2 ] = originalWidth - width - 3; // -3 for space between window and description box
    }

    public static void initListFurniture()
    {
        // Rows are 16 pixels and the cursor starts on row 0.
        Debug.UserInterface_initList( Main.m_simWorld.getFurnitureNthCount(), 16, 0 );
    }

    /**
     * Draws visible furniture rows from the list offset down to the box height, registering each
     * as touch area 12 plus its position, with the selected row highlighted.
     */
    public static void drawListFurniture( int x, int y, int width, int height )
    {
        int xPos = x + 3;
        int yPos = y;
        int i = Debug.UserInterface_getListOffset();
        int k = Debug.UserInterface_getListCursor();
        int touchID = 0;

        while( yPos < ( y + height ) && i < Debug.UserInterface_getListNum() )
        {
            // register as touchable
            ArrayOptimizer.Touch_addTouchData( 12 + touchID, x, yPos, width, 16 );
            
            // Touch ids start at 12 for the first visible row.
            touchID++;
            
            int vector = Main.m_simWorld.getFurnitureNthItem( i );

            int text = Main.m_simWorld.d_objectStringIds[ vector ];

            boolean colored = true;
            
            // The selected row is drawn over the highlight in font colour 0; the others use 1.
            if( i == k )
            {
                Debug.UserInterface_drawListSelect( x, yPos, width, 16, y + height, 53, i );
                colored = false;
            }
            
            AnimationManager.TextHandler_drawString( text, colored ? 1 : 0, xPos, yPos+8, 6 );
                        
            yPos += 16;
            
            i++;
            
            Debug.UserInterface_drawListDivider( x, yPos, width );
        }
    }

    // This pick is used on houses for moving existing furniture and placing new
    public static void processKeysBuildModePlace()
    {
        // Placing a new or moved object. Negative removes the placement points and either puts the
        // moved object back (state 10) or returns to the list. Confirm on a point either moves the
        // object there or asks to buy.
        Cursor.processKeysCursor();
        MapObject cursor_object = m_buyModeObject ;

        if( Main.softPressNeg() )
        {
            // Purge obstruction build points
            removeBuildPoints();

            if( m_buyModeState == 10 )
            {
                removeBuildPoints();
               
                // Removing the points above also restores the moved object's own footprint, so it
                // stands as before.
                cursor_object.applyFootprint( true );

                    // Unhide original object
                    cursor_object.unhide();

                    // Clear pointer to object, ready for next cursor use
                    m_buyModeObject = null;

                    // Back to housemode edit mode
                stateTransitionBuildMode( 1 );
            }
            else
            {
                stateTransitionBuildMode( 2 );
            }
        }
        else if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            if( Cursor.m_cursorObject != null )
            {
                if( m_buyModeState == 10 )
                {
                    // The cursor object is the chosen placement point; its position and facing
                    // become the object's new ones.
                    MapObject near_object = Cursor.m_cursorObject;
                    
                    if( near_object != null )
                    {
                        cursor_object.unhide();

                            // Move mode
                        cursor_object.reposition( near_object.getPosX(), near_object.getPosZ(), near_object.getFacingDir() );
                            // Lock footprint
                        cursor_object.applyFootprint( true );

                        // The world's stored record of the object is updated to match the move.
                        Main.m_simWorld.objectChange( cursor_object.getId(), near_object.getPosX(), near_object.getPosZ(), near_object.getFacingDir() );

                        Cursor.setCursorObject( cursor_object );
                            // Clear pointer to object, ready for next cursor use
                        m_buyModeObject = null;
                            // Purge movement build points
                        removeBuildPoints();
                            // Back to housemode edit mode
                        stateTransitionBuildMode( 1 );
                    }
                }
                else
                {
                    // For a new item, confirmation state 5 follows. The placement point stays
                    // under the cursor for processKeysBuildModeBuyConfirm.
                    stateTransitionBuildMode( 5 );
                }
            }
        }
    }

    public static void registerFurniturePurchase( int amount )
    {        
            // Every purchase reports dream event 43.
            Main.m_simData.dreamCompleteEvent( 43 );

            // The total may build up over several purchases
            amountSpentOnFurniture += amount;

            if( amountSpentOnFurniture >= 5000 )
            {
                Main.m_simData.dreamCompleteEvent( 54 );
            }
    }

    /**
     * Confirm buys the item at the placement point under the cursor: registers it with the world,
     * shows a money effect, pays, clears the points, creates the object and selects it. Negative
     * returns to placing.
     */
    public static void processKeysBuildModeBuyConfirm()
    {
        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            // Add the object proper now and use some of their cash
            MapObject cursor_object = Cursor.m_cursorObject;

            // Check we have a valid object
            if( cursor_object != null )
            {
                // Create the object in the world
                int type = Main.m_simWorld.objectBuy( m_buyNewType, cursor_object.getPosX(), cursor_object.getPosZ(), cursor_object.getFacingDir() );

                // The price is read from the same table the confirmation screen shows.
                int cost = Main.m_simWorld.d_objectBuyPrices[ m_buyNewType ];

                createEffectMoney( cursor_object.getPosX(), cursor_object.getPosZ(), cost );

                Main.m_simData.adjustMoney( -cost, -1);

                // Purge obstruction build points
                removeBuildPoints();

                // The new object becomes the cursor object before the points disappear from the
                // view.
                Cursor.setCursorObject( createObject( m_buyNewType, cursor_object.getPosX(), cursor_object.getPosZ(), cursor_object.getFacingDir(), type ) );

                registerFurniturePurchase( cost );

                // Move state
                stateTransitionBuildMode( 6 );
            }
        }
        else if( Main.softPressNeg() )
        {
            // Back to placing the object
            stateTransitionBuildMode( 4 );
        }
    }

    /**
     * Confirm sells the cursor object: cancels any queued action on it, destroys it, refunds its
     * sell price and returns to edit mode. Negative returns to edit mode without selling.
     */
    public static void processKeysBuildModeSellConfirm()
    {
        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            // Remove the object proper now and give some of their cash back
            MapObject cursor_object = Cursor.m_cursorObject;
            Debug.ASSERT( cursor_object != null, "Can't sell null object" );
            int type = cursor_object.getType();

            // The hot spot is saved before the object is destroyed, so the cursor can snap to
            // where it stood.
            Cursor.m_cursorObject.getHotSpot( m_tempInt10 );

            Main.m_simWorld.objectSell( Cursor.m_cursorObject.getId() );

            // Cancel any action on the object we're selling
            processCancelAction( Cursor.m_cursorObject );

            // Destroy the physical entity
            Cursor.m_cursorObject.destroy();
            Cursor.setCursorObject( null );
            Cursor.m_cursorSnapping = true;
            Cursor.m_cursorDestX = m_tempInt10[ 0 ];
            Cursor.m_cursorDestZ = m_tempInt10[ 1 ];

            // Sell object & get some money
            int cost = Main.m_simWorld.d_objectSellPrices[ type ];

            Main.m_simData.adjustMoney( cost, -1);

            // Returns user to edit mode ready for another item to place
            stateTransitionBuildMode( 1 );
        }
        else if( Main.softPressNeg() )
        {
            // Returns user to edit mode ready for another item to place
            stateTransitionBuildMode( 1 );
        }
    }

   /**
    * Enters an info screen page, running its set-up (list building, text wrapping, or leaving for
    * play) and then storing the page and updating the softkeys.
    */
   public static void stateTransitionInfoScreen( int newState )
    {
        switch( newState )
        {
            case 0:
                // Coming back from the detail page keeps the selected row; any other entry starts
                // at row 0.
                if( m_infoScreenState != 9 )
                {
                    m_infoScreenSimSelectedIndex = 0;
                }
                
                initListRelationships();
                break;
            case 3:
                // The dreams page wraps one of three texts: 325 with no dream, 326 when it cannot
                // become a promise, 324 otherwise.
                AnimationManager.TextHandler_wrapString( processInfoScreenStateDreams(), 1, Debug.UserInterface_m_uiInfoBoxWrapWidth );
                initListDreams();
                break;
            case 4:
                initListStatus();
                break;
            case 5:
                initListPersonaGoals();
                break;
            case 6:
                initListInventory();
                break;
            case 7:
                stateTransition( 5 );
                break;
            // Page 8 leaves the info screens and reopens the shortcut menu on the matching item.
            case 8:
                stateTransition( 5 );
                processInfoScreenStateBack();
                break;
            case 9:
                // The list row under the cursor becomes the selected sim, and its portrait is
                // loaded.
                m_infoScreenSimSelectedIndex = Debug.UserInterface_getListCursor();
                reloadInfoScreenSim();
                break;
            case 10:
                initListRecipe();
                break;
        }

        // Pages 7 and 8 are stored as well, even though play has already resumed.
        m_infoScreenState = newState;
        
        StateInGame.setupSoftkeys();
    }

    private static int processInfoScreenStateDreams()
    {
        int result;
        
        if( Main.m_simData.getDream() == -1 )
        {
            result = 325;
        }
        else if( !Main.m_simData.isDreamToPromisePossible() )
        {
            result = 326;
        }
        else
        {
           result = 324;            
        }
        
        return result;
    }

    /**
     * The shortcut menu reopens with the item that led to this page selected. It uses the page
     * stored before it is replaced.
     */
    private static void processInfoScreenStateBack()
    {
        if( !m_shortcutByShortcutKey )
        {
            showShortcutMenu();
            int selectThisItem = getInfoScreenBackKeyDestination();
            if( selectThisItem != -1 )
            {
                Main.menuSelectById( m_shortcutMenuItems, selectThisItem );
            }
        }
    }

    // Shortcut menu item to select when leaving the given info screen
    private static int getInfoScreenBackKeyDestination()
    {
        int result;
        switch( m_infoScreenState )
        {
            case 0:
                result = 802;
                break;
            case 1:
                result = 795;
                break;
            case 2:
                result = 803;
                break;
            case 3:
                result = 797;
                break;
            case 4:
                result = 804;
                break;
            case 5:
                result = 800;
                break;
            case 6:
                result = 799;
                break;
            default:
                result = -1;
                break;
        }

        return result;
    }

    /**
     * Reloads the bank-1 portrait when the selected sim changes: unloads both body images from
     * bank 1, then loads the one matching the sim's attribute 0 with its palette.
     */
    public static void reloadInfoScreenSim()
    {
        int sim_id = getInfoSim();

        if( sim_id != m_infoLoadedNPC )
        {
            m_infoLoadedNPC = sim_id;

            AnimationManager.unloadImage( 60, 1 );
            AnimationManager.unloadImage( 52, 1 );
            
            Main.m_simWorld.getSimPatches( sim_id, m_palSources, m_palPatches );
            if( Main.m_simData.getSimAttribute( sim_id, 0 ) == 0 )
            {
                AnimationManager.loadImage( 60, m_palSources, m_palPatches, 1 );
            }
            else
            {
                AnimationManager.loadImage( 52, m_palSources, m_palPatches, 1 );
            }
        }
    }

    /**
     * Info screen input. The detail page cycles through sims, the recipe page scrolls its list,
     * and the main pages process their lists and actions and then move left or right through pages
     * 0 to 6.
     */
    public static void processKeysInfoScreen()
    {
        if( m_infoScreenState == 9 )
        {
            if( Main.softPressNeg() )
            {
                stateTransitionInfoScreen( 0 );
                return;
            }
            
            int relationships = Main.m_simData.getRelationshipNthCount();
                    
            if( ArrayHandler.PMInput_isPressed( 8 ) )
            {
                // Wraps through the relationships. For example, with 3 relationships, left from 0
                // gives (0 + 3 - 1) % 3 = 2.
                m_infoScreenSimSelectedIndex = ( m_infoScreenSimSelectedIndex + relationships - 1 ) % relationships;
                Debug.UserInterface_triggerLeftArrow();
                reloadInfoScreenSim();
            }
            else if( ArrayHandler.PMInput_isPressed( 16 ) )
            {
                m_infoScreenSimSelectedIndex = ( m_infoScreenSimSelectedIndex + 1 ) % relationships;
                Debug.UserInterface_triggerRightArrow();
                reloadInfoScreenSim();
            }
        }
        else if( m_infoScreenState == 10 )
        {
            if( Main.softPressNeg() )
            {
                AnimationManager.TextHandler_resetScrollers();
                stateTransitionInfoScreen( 6 );
                return;
            }
            Debug.UserInterface_processKeysList();
        }
        else
        {
            if( Main.softPressNeg() )
            {
                stateTransitionInfoScreen( 8 );
                return;
            }
            
            // Check for specific buttons on each screen
            switch( m_infoScreenState )
            {
                case 0:
                    Debug.UserInterface_processKeysList();
                    // A sim's detail page opens only when the list has rows.
                    if( Debug.UserInterface_getListNum() > 0 )
                    {
                        if( ArrayHandler.PMInput_isPressed( 1 )|| Main.softPressPos() )
                        {
                            relationshipArrowTimer = 0;
                            stateTransitionInfoScreen( 9 );                          
                            return;
                        }
                    }
                    break;
                    
                case 3:
                    Debug.UserInterface_processKeysList();
                    if( ( Main.m_simData.getDream() != -1 ) && Main.m_simData.isDreamToPromisePossible() )
                    {
                        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos( 8 ) )
                        {
                            Main.m_simData.dreamToPromise();
                            AnimationManager.TextHandler_wrapString( 327, 1, Debug.UserInterface_m_uiInfoBoxWrapWidth );
                            // After promising, only the left key is left, since the dream is used
                            // up.
                            Main.setSoftKeys( 4, 0 );
                        }
                    }
                    break;
                    
                case 4:
                case 5:
                    Debug.UserInterface_processKeysList();
                    break;
                    
                case 6:
                    // Moving the list changes the item under the cursor, so the softkeys are
                    // worked out again.
                    if( Debug.UserInterface_processKeysList() )
                    {
                        setupSoftkeys();
                    }
                    int infoItem = getInfoItem();
                    // 0x400 marks a recipe item
                    if( ( infoItem != -1 ) && ( Main.m_simWorld.d_itemFlags[ infoItem ] & 0x400 ) != 0 && ( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() ) )
                    {
                        stateTransitionInfoScreen( 10 );
                    }
                    break;
            }
            
            // Navigate left
            if( ArrayHandler.PMInput_isPressed( 8 ) )
            {
                // Pages 0 to 6 wrap around: left from 0 gives 6 and right from 6 gives 0. Each
                // move restarts text wrapping and scrolling.
                if( --m_infoScreenState < 0 )
                {
                    m_infoScreenState = 6;
                }
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
                stateTransitionInfoScreen( m_infoScreenState );
                Debug.UserInterface_triggerLeftArrow();

            }
            // Navigate right
            else if( ArrayHandler.PMInput_isPressed( 16 ) )
            {
                if( ++m_infoScreenState > 6 )
                {
                    m_infoScreenState = 0;
                }
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
                stateTransitionInfoScreen( m_infoScreenState );
                Debug.UserInterface_triggerRightArrow();

            }
            else if( ArrayHandler.PMInput_isPressed( 32 ) )
            {
                // Keys 32 and 64 restart the text scroll without changing the page.
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
            }
            else if( ArrayHandler.PMInput_isPressed( 64 ) )
            {
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
            }
        }
    }

    public static void updateInfoScreen( int delta )
    {
        Debug.UserInterface_updateLeftRightArrows( delta );
    }

    /**
     * Draws the current info page. Each page sets the menu page number before its full-screen UI
     * is drawn; update() resets it to -1 every frame.
     */
    public static void renderInfoScreen()
    {
        switch( m_infoScreenState )
        {
            case 0:
                Intro.StateMenu_page = 4;
                Debug.UserInterface_drawUIFullScreen( 14 );
                break;
                
            case 1:
                Intro.StateMenu_page = 13;
                renderInfoScreenCareer( false );
                break;
                
            case 2:
                Intro.StateMenu_page = 8;
                AnimationManager.setColor( 48 );
                ArrayOptimizer.PMGraphics_fillRect( 0, 0, 240, 260 );
                Debug.UserInterface_drawUIFullScreen( 19 );
                break;
                
            case 3:
                Intro.StateMenu_page = 7;
                Debug.UserInterface_drawUIFullScreen( 11 );
                break;

            case 4:
                Intro.StateMenu_page = 6;
                renderInfoScreenStatus();
                break;
                
            case 5: // Persona
                Intro.StateMenu_page = 10;
                renderInfoScreenPersona();
                break;
                
            case 6:
                Intro.StateMenu_page = 5;
                Debug.UserInterface_drawUIFullScreen( 12 );
                break;
                
            case 9:
                Intro.StateMenu_page = 11;
                renderInfoScreenNPCRelationship();
                break;
                
            case 10:
                Intro.StateMenu_page = 12;
                renderInfoScreenRecipe();
                break;

        }
        
        renderSoftkeyBar();
    }

    public static void initListRelationships()
    {
        // Rows are relationshipListItemSize high and the cursor starts on the saved row.
        Debug.UserInterface_initList( Main.m_simData.getRelationshipNthCount(), relationshipListItemSize, m_infoScreenSimSelectedIndex );
    }

    /**
     * Draws the relationship list: each sim's name, a relationship bar to its right and a divider,
     * with the selected row highlighted. An empty list shows string 631 instead.
     */
    public static void drawListRelationships(int listX, int listY, int listW, int listH) {
        if (Debug.UserInterface_getListNum() == 0) {
            // Empty list: show a centered message instead
            AnimationManager.TextHandler_drawString(631, 1, listX + (listW >> 1), listY + 3, 17);
            return;
        }

        // The widest name among sims 1 and up is measured once and then kept until the next init.
        if (m_npcLongestStringLength == 0) {
            int longestStringLength = 0;
            int stringLength = 0;
            int simCount = Main.m_simData.getSimCount();
            for (int i = 1; i < simCount; i++) {
                stringLength = AnimationManager.TextHandler_getStringWidth(Main.m_simData.getSimName(i), 1);
                if (stringLength > longestStringLength) {
                    longestStringLength = stringLength;
                }
            }
            m_npcLongestStringLength = longestStringLength;
        }

        int uiRelationshipLeftX = listX + 3;
        // For example, a 220 pixel list with a 60 pixel widest name gives a bar 151 wide starting
        // at listX + 66.
        int uiRelationshipBarW = listW - m_npcLongestStringLength - 9;
        int uiRelationshipBarX = listX + listW - uiRelationshipBarW - 3;

        int s = 0;
        int ii = listY;
        int listOffset = Debug.UserInterface_getListOffset();
        int listCursor = Debug.UserInterface_getListCursor();

        while (ii < listY + listH && listOffset < Debug.UserInterface_getListNum()) {
            int simIndex = Main.m_simData.getRelationshipNthItem(listOffset);
            int stringId = Main.m_simData.getSimName(simIndex);

            if (listOffset == listCursor) {
                Debug.UserInterface_drawListSelect(listX, ii, listW, relationshipListItemSize, listY + listH, 53, listOffset);
            }

            AnimationManager.TextHandler_drawString(stringId, 1, uiRelationshipLeftX, ii + relationshipListItemSizeHalf, 6);
            int level = Main.m_simData.getRelState(simIndex);
            // Each row's bar uses its own scroller index, 1 plus the row.
            drawRelBar(1 + s, uiRelationshipBarX, ii + 3, uiRelationshipBarW, level, 65536, true);

            s++;
            ii += relationshipListItemSize;
            listOffset++;
            Debug.UserInterface_drawListDivider(listX, ii, listW);
        }
    }

    /**
     * Fills the career screen placeholders and draws it. A job offer uses the offered career and
     * level; otherwise the player's own job, or the no-job layout when the player has none.
     */
    public static void renderInfoScreenCareer(boolean isJobOffer) {
        int uiScreenIndex = -1;
        int career = -1;
        int level = 0;
        int descStringId = 795;

        if (isJobOffer) {
            uiScreenIndex = 8;
            career = m_jobOfferCareer;
            level = m_jobOfferLevel;
        } else {
            career = Main.m_simData.getSimCareer(0);
            if (career == -1) {
                uiScreenIndex = 5;
            } else {
                uiScreenIndex = 6;
                level = Main.m_simData.getSimCareerLevel(0);
            }
        }

        if (career == -1) {
            descStringId = isJobOffer ? 532 : 795;

        } else {
            // An offer in the player's current career uses text 646, an offer in a new career uses
            // 418, and the career page uses 795.
            descStringId = isJobOffer
                ? (career == Main.m_simData.getSimCareer(0)
                    ? 646
                    : 418)
                : 795;

            Debug.UserInterface_setUIPlaceholderString(1, descStringId);
            Debug.UserInterface_setUIPlaceholderString(2, Main.m_simData.getCareerDescString(career));
            Debug.UserInterface_setUIPlaceholderString(3, Main.m_simData.getCareerLevelDescString(career, level));

            int money = Main.m_simData.getCareerLevelIncome(career, level);
            SDKString moneySdkString = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer(money);
            // 0xFFFFFFF7 is -9 as an int, the same dynamic string slot other screens write with
            // -9. F8 and F9 below are -8 and -7.
            AnimationManager.TextHandler_dynamicString(0xFFFFFFF7, moneySdkString);
            Debug.UserInterface_setUIPlaceholderString(4, 0xFFFFFFF7);

            int objectType = Main.m_simData.getCareerRabbitHole(career);
            int objectNameStringId = Main.m_simWorld.d_objectStringIds[objectType];
            Debug.UserInterface_setUIPlaceholderString(5, objectNameStringId);

            int npcBossIndex = Main.m_simData.getCareerBoss(career);
            Debug.UserInterface_setUIPlaceholderString(6, Main.m_simData.getSimName(npcBossIndex));

            int flags = Main.m_simData.getCareerLevelFlags(career, level);
            SDKString workDays = AnimationManager.TextHandler_clearStringBuffer();
            SDKString sep = AnimationManager.TextHandler_getString(345);
            boolean isFirst = true;

            int count = SimData.DAY_FLAGS.length;
            for (int i = 0; i < count; i++) {
                if ((flags & SimData.DAY_FLAGS[i]) != 0) {
                    // Working days are joined with string 345 between them, so there is no
                    // separator before the first.
                    if (!isFirst) {
                        AnimationManager.TextHandler_appendSDKStringToBuffer(sep);
                    }

                    isFirst = false;
                    AnimationManager.TextHandler_appendStringIdToBuffer(SimData.DAY_STRINGS[i]);
                }
            }

            AnimationManager.TextHandler_dynamicString(0xFFFFFFF8, workDays);
            Debug.UserInterface_setUIPlaceholderString(7, 0xFFFFFFF8);

            SDKString hoursSdkString = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendTimeToBuffer24Hour(Main.m_simData.getCareerLevelHoursStart(career, level));
            AnimationManager.TextHandler_appendStringIdToBuffer(854);
            AnimationManager.TextHandler_appendTimeToBuffer24Hour(Main.m_simData.getCareerLevelHoursEnd(career, level));
            AnimationManager.TextHandler_dynamicString(0xFFFFFFF9, hoursSdkString);
            Debug.UserInterface_setUIPlaceholderString(8, 0xFFFFFFF9);

            if (!isJobOffer) {
                AnimationManager.TextHandler_clearStringBuffer();

                int perksNum = 0;
                int index = 9;
                int maxPerksToRender = 3;

                // Defaults for the perk slots, overwritten by the perks found below
                Debug.UserInterface_setUIPlaceholderString(9, 631);
                Debug.UserInterface_setUIPlaceholderString(10, 557);
                Debug.UserInterface_setUIPlaceholderString(11, 557);

                int perkLength = SimData.PERK_FLAGS.length;
                // Up to three perks fill slots 9, 10 and 11 in order; unfilled slots keep the
                // defaults set just above.
                for (int i = 0; i < perkLength && perksNum < maxPerksToRender; i++) {
                    if ((flags & SimData.PERK_FLAGS[i]) != 0) {
                        Debug.UserInterface_setUIPlaceholderString(index++, SimData.PERK_STRINGS[i]);
                        perksNum++;
                    }
                }
            }
        }

        // Slot 1 is set on every path, including the no-career path that skipped the block above.
        Debug.UserInterface_setUIPlaceholderString(1, descStringId);
        Debug.UserInterface_drawUIFullScreen(uiScreenIndex);
    }

    /**
     * Draws one skill row (name, bar, level text) and returns its fixed height, twice the text
     * height. The widest skill name is measured once. With fewer than 4 skills, rows are spread
     * over the free page height.
     */
    public static int drawUISkill(boolean calcHeight, int x, int y, int w, int h, int index) {
        int skillNum = Main.m_simData.getSkillCount();

        if (m_skillLongestStringLength == 0) {
            int longestStringLength = 0;
            int stringLength = 0;
            for (int i = 0; i < skillNum; i++) {
                stringLength = AnimationManager.TextHandler_getStringWidth(Main.m_simData.getSkillDesc(i), 1);
                if (stringLength > longestStringLength) {
                    longestStringLength = stringLength;
                }
            }
            m_skillLongestStringLength = longestStringLength;
        }

        if (!calcHeight) {
            int descStringId = Main.m_simData.getSkillDesc(index);
            int itemLevel = Main.m_simData.getSkillLevel(index);
            int itemLevelDescStringId = Main.m_simData.getSkillLevelDesc(index);

            // The bar fills what is left after the widest name and 3 pixels of spacing.
            int uiItemBarW = w - m_skillLongestStringLength - 3;

            int uiItemSpacingX = 3;
            int uiItemSpacingY = 2;
            int uiItemBackPad = 3;

            int uiItemNameLeftX = x;
            int uiItemBarX = x + m_skillLongestStringLength + uiItemSpacingX;
            int uiItemBarY = y;
            int uiItemH = 2 * Debug.UserInterface_m_uiTextHeight - 3;

            if (skillNum < 4) {
                if (Intro.StateMenu_pageItemVertSpacing == 0) {
                    // The spacing is computed once per frame. update() resets it, and it divides
                    // the free height among skillNum + 1 gaps.
                    Intro.StateMenu_pageItemVertSpacing = (Intro.StateMenu_availableVerticalPageSpace - (uiItemH * 2) - (uiItemSpacingY + uiItemBackPad) * 2) / (skillNum + 1);
                    Intro.StateMenu_firstPageElementY = Intro.StateMenu_lastPageElementY + Intro.StateMenu_pageItemVertSpacing;
                }

                // On page 8 each row is placed at the running page position, which then moves down
                // by one row plus the spacing.
                if (Intro.StateMenu_page == 8) {
                    if (Intro.StateMenu_lastPageElementY <= Intro.StateMenu_firstPageElementY) {
                        Intro.StateMenu_lastPageElementY = Intro.StateMenu_firstPageElementY;
                    }

                    uiItemNameLeftX = x;
                    uiItemBarY = y = Intro.StateMenu_lastPageElementY;
                }
            }

            AnimationManager.TextHandler_drawString(descStringId, 1, uiItemNameLeftX, uiItemBarY, 20);

            drawSkillBar(uiItemBarX, uiItemBarY, uiItemBarW, itemLevel);

            AnimationManager.TextHandler_drawString(itemLevelDescStringId, 1, uiItemNameLeftX + 6, (uiItemBarY + Debug.UserInterface_m_uiTextHeight) + 1, 20);

            Intro.StateMenu_lastPageElementY += uiItemH + Intro.StateMenu_pageItemVertSpacing;
        }

        return 2 * Debug.UserInterface_m_uiTextHeight;
    }

    public static void drawSkillBar(int x, int y, int w, int level) {
        // Level and maximum are fixed-point values with 10 fractional bits
        int value = level >> 10;
        int total = 327680 >> 10;

        // For example, a level of 2.5 << 16 gives 160 out of 320. With w = 102 the fill is 100 *
        // 160 / 320 = 50 pixels.
        int percW = (w - 2) * value / total;
        int maxW = (w - 2);
        int h = AnimationManager.getAnimFrameHeight(737, 0);
        int heightSpacing = 1;

        int barX = x + 1;

        int barY = y + heightSpacing;

        int midW = w;

        int bgColor = 48;

        int bgX = x;
        int bgY = y;
        int bgW = w - 1;
        int bgW_mid = midW;
        int bgH_mid = h + heightSpacing * 2;

        AnimationManager.setColor(bgColor);
        // The outline is drawn first, then the empty bar frame 737 clipped to the inside width.
        ArrayOptimizer.PMGraphics_drawRect(bgX, bgY, bgW, bgH_mid-1);

        int clipX = ArrayOptimizer.PMGraphics_getClipX();
        int clipY = ArrayOptimizer.PMGraphics_getClipY();
        int clipW = ArrayOptimizer.PMGraphics_getClipWidth();
        int clipH = ArrayOptimizer.PMGraphics_getClipHeight();

        ArrayOptimizer.PMGraphics_setClip(barX, clipY, maxW, clipH);
        AnimationManager.drawAnimFrame(737, 0, barX, barY);

        ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
        AnimationManager.setColor(bgColor);

        // The bar is split into five segments by thin separators
        int segments = 5;
        int i = 1;
        // Separators fall at fifths of the width. For example, w = 100 puts them at 20, 40, 60 and
        // 80.
        while (i < segments) {
            ArrayOptimizer.PMGraphics_fillRect(bgX + (bgW_mid * i / segments), barY, 1, h);
            i++;
        }

        // The filled part, frame 738, is clipped to the level width. The separators are drawn
        // again on top in colour 47.
        ArrayOptimizer.PMGraphics_setClip(barX, clipY, percW, clipH);
        AnimationManager.drawAnimFrame(738, 0, barX, barY);

        AnimationManager.setColor(bgColor-1);
        i = 1;
        while (i < segments) {
            ArrayOptimizer.PMGraphics_fillRect(bgX + (bgW_mid * i / segments), barY, 1, h);
            i++;
        }

        ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
    }

    public static void initListDreams() {
        int itemNum = 4;
        int itemHeight = Debug.UserInterface_m_goalListItemSize;
        // Four dream rows, with no row selected.
        Debug.UserInterface_initList(itemNum, itemHeight, -1);
    }

    /**
     * Draws the current dream as an icon and wrapped text, or returns only the row height when
     * calcHeight is set.
     */
    public static int drawUICurrentDream(boolean calcHeight, int x, int y, int w, int h) {
        if (calcHeight) {
            return Debug.UserInterface_m_goalListItemSize + 3;
        }

        int uiGoalDreamIconX = x + 10;

        int dreamIconH = AnimationManager.getAnimFrameHeight(674, 0);
        int uiDreamIconY = y + (Debug.UserInterface_m_goalListItemSize - dreamIconH >> 1);

        int uiDreamSpacing = 10;
        int uiDreamLeftOffset = 20;
        int uiDreamW = w - uiDreamLeftOffset - uiDreamSpacing;
        // This works out to x + 30, so the text spans x + 30 to x + w. For example, w = 200 gives
        // 170 pixels of text.
        int uiDreamLeftX = x + uiDreamLeftOffset + (w - uiDreamW - uiDreamLeftOffset);
        int uiDreamY = y + (Debug.UserInterface_m_goalListItemSize >> 1);

        int dream = Main.m_simData.getDream();
        int dreamStringId = Main.m_simData.getDreamDescString(dream);
        // Without a dream, icon 359 and the dream's description string are used.
        int iconId = dream == -1 ? 359 : 701;

        AnimationManager.TextHandler_drawWrappedStringChunk(19, dreamStringId, 1, uiDreamW, uiDreamLeftX, uiDreamY, 6);
        AnimationManager.drawAnimFrame(iconId, 0, uiGoalDreamIconX, uiDreamIconY);

        return Debug.UserInterface_m_goalListItemSize + 3;
    }

    /**
     * Fills the status page with mood description, total days and money spent, using dynamic
     * strings -9 and -8.
     */
    public static void renderInfoScreenStatus() {
        Debug.UserInterface_setUIPlaceholderString(1, Main.m_simData.m_moodDesc);

        int days = Main.m_simData.getTotalDays();
        SDKString daysSdkString = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer(days);
        AnimationManager.TextHandler_dynamicString(0xFFFFFFF7, daysSdkString);
        Debug.UserInterface_setUIPlaceholderString(2, 0xFFFFFFF7);

        SDKString moneySdkString = AnimationManager.TextHandler_clearStringBuffer();
        int money = Main.m_simData.m_moneySpent;
        AnimationManager.TextHandler_appendMoneyToBuffer(money);
        AnimationManager.TextHandler_dynamicString(0xFFFFFFF8, moneySdkString);
        Debug.UserInterface_setUIPlaceholderString(3, 0xFFFFFFF8);
        
        Debug.UserInterface_drawUIFullScreen(10);
    }

    public static void initListStatus() {
        int statusItemGap = 3;
        // Row height is the font-1 line height plus 3 pixels above and below. The list has one row
        // per motive, with no row selected.
        statusListItemHeight = AnimationManager.TextHandler_getLineHeight(1) + statusItemGap * 2;
        int itemHeight = statusListItemHeight;
        int itemNum = Main.m_simData.getMotiveCount();

        Debug.UserInterface_initList(itemNum, itemHeight, -1);
    }

    /**
     * Draws motive rows: description on the left and a status bar to its right, sized after the
     * widest description, which is measured on every call.
     */
    public static void drawListStatus(int x, int y, int w, int h) {
        int itemHeight = statusListItemHeight;
        int itemNum = Main.m_simData.getMotiveCount();

        int descStringWidth = 0;
        int maxDescStringWidth = 0;
        for (int i = 0; i < itemNum; i++) {
            descStringWidth = AnimationManager.TextHandler_getStringWidth(Main.m_simData.getMotiveDescString(i), 1);
            if (descStringWidth > maxDescStringWidth) {
                maxDescStringWidth = descStringWidth;
            }
        }

        int space = 3;

        int uiStatusRightOffset = 9;
        int uiStatusSpacing = 3;
        int uiStatusTextX = x + space;

        // The bar fills the width after the widest description and 9 pixels, starting 3 pixels
        // after that description.
        int uiStatusW = w - maxDescStringWidth - uiStatusRightOffset;
        int uiStatusX = uiStatusTextX + maxDescStringWidth + uiStatusSpacing;

        int uiStatusBarHalfH = AnimationManager.getAnimFrameHeight(744, 0) >> 1;
        int uiStatusHalfItemH = itemHeight >> 1;

        int ii = y;
        int s = Debug.UserInterface_getListOffset();

        while (ii < y + h && s < Debug.UserInterface_getListNum()) {
            int statusY = ii + uiStatusHalfItemH;
            int descStringId = Main.m_simData.getMotiveDescString(s);

            AnimationManager.TextHandler_drawString(descStringId, 1, uiStatusTextX, statusY, 6);
            int bars = Main.m_simData.getMotiveLevel(s);
            drawStatusBar(uiStatusX, statusY - uiStatusBarHalfH, uiStatusW, bars);

            ii += itemHeight;
            s++;

            Debug.UserInterface_drawListDivider(x, ii, w);
        }
    }

    public static void initListPersonaGoals() {
        Debug.UserInterface_initList(Main.m_simData.getPersonaNthGoalCount(), Debug.UserInterface_m_goalListItemSize, -1);
    }

    public static void renderInfoScreenPersona() {
        AnimationManager.TextHandler_dynamicString(0xFFFFFFF7, ArrayHandler.Rms_getSimName());
        Debug.UserInterface_setUIPlaceholderString(1, 0xFFFFFFF7);

        Debug.UserInterface_setUIPlaceholderString(2, Main.m_simData.d_personaDescStrings[Main.m_simData.m_persona]);
        Debug.UserInterface_drawUIFullScreen(18);
    }

    /**
     * Returning from a recipe puts the cursor back on the item that opened it.
     */
    public static void initListInventory() {
        int selected = 0;
        if (m_infoScreenState == 10) {
            selected = m_infoScreenItemSelectedIndex;
        }
        Debug.UserInterface_initList(Main.m_simData.getInventoryNthCount(), 18, selected);
    }

    /**
     * Must run while the inventory list is still active, because it saves the inventory cursor and
     * finds the recipe for the item under it before the list is replaced.
     */
    public static void initListRecipe() {
        m_infoScreenItemSelectedIndex = Debug.UserInterface_getListCursor();
        m_infoScreenRecipeSelected = ArrayHandler.indexOf(getInfoItem(), Main.m_simWorld.d_recipeItems);

        Debug.UserInterface_initList(Main.m_simWorld.d_recipeIngredients[m_infoScreenRecipeSelected].length, 18, -1);
    }

    /**
     * Inventory item under the list cursor, or -1 when the inventory has no entry at that row.
     */
    public static int getInfoItem() {
        return Main.m_simData.getInventoryNthItem(Debug.UserInterface_getListCursor());
    }

    /**
     * Draws item rows for three sources: 5 is the inventory, 9 is the open shop and anything else
     * is the selected recipe's ingredients. Each row shows an icon, a name clipped or scrolled
     * before the quantity column, and a count/maximum.
     */
    public static void drawListInventory(int x, int y, int w, int h, int sourceEntry) {
        int uiInvItemIconLeftX = x + 3;
        int uiInvItemIconX = uiInvItemIconLeftX + 8;
        int uiInvItemH = 18;
        int uiInvDividerSpacing = 3;
        int uiInvItemIconBlockSize = 16;

        int uiInvItemLeftX = uiInvItemIconLeftX + uiInvItemIconBlockSize + uiInvDividerSpacing;
        int uiInvItemX = uiInvItemLeftX + uiInvDividerSpacing;
        int uiInvItemRightOffset = 3;
        int uiInvItemRightX = x + w - uiInvItemRightOffset;
        int uiInvRightDividerW = 35;
        int uiInvRightDividerX = uiInvItemRightX - uiInvRightDividerW;
        // For example, with x = 0 and w = 240 the icon column ends at 22, names start at 25, the
        // quantity divider is at 202 and quantities are centred at 221.
        int uiInvItemQuantityX = uiInvRightDividerX + ((uiInvItemRightX - uiInvRightDividerX + uiInvDividerSpacing) >> 1);

        int ii = y;
        int listOffset = Debug.UserInterface_getListOffset();
        int listCursor = Debug.UserInterface_getListCursor();

        int scrollerIndex = 0;
        while (ii < y + h && listOffset < Debug.UserInterface_getListNum()) {
            int nthItem;
            if (sourceEntry == 5) {
                nthItem = Main.m_simData.getInventoryNthItem(listOffset);
            } else if (sourceEntry == 9) {
                nthItem = Main.m_simWorld.getItemNthItem(m_shoppingObjectType, listOffset);
            } else {
                nthItem = Main.m_simWorld.d_recipeIngredients[m_infoScreenRecipeSelected][listOffset];
            }

            int itemDescStringId = Main.m_simWorld.d_itemDescStringIds[nthItem];
            int itemIcon = Main.m_simWorld.d_itemIcons[nthItem];

            if (listOffset == listCursor) {
                Debug.UserInterface_drawListSelect(x, ii, w, uiInvItemH, y + h, 53, listOffset);
            }

            AnimationManager.drawAnimFrame(itemIcon, 0, uiInvItemIconX, ii + (uiInvItemH >> 1));

            int totalSpace = 240 - uiInvItemX;

            int rightTextSpace = 240 - uiInvRightDividerX;
            // Name width is the gap between name start and divider less 2 pixels: 175 in the
            // example above.
            int clipLeft = totalSpace - rightTextSpace - 2;

            // The selected row, or every row for source 6, scrolls its name. Other rows are
            // clipped.
            if (listOffset == listCursor || sourceEntry == 6) {
                AnimationManager.TextHandler_renderScroller(scrollerIndex, itemDescStringId, 1, uiInvItemX, ii + (uiInvItemH >> 1), clipLeft, 6);
            } else {
                int clipX = ArrayOptimizer.PMGraphics_getClipX();
                int clipY = ArrayOptimizer.PMGraphics_getClipY();
                int clipW = ArrayOptimizer.PMGraphics_getClipWidth();
                int clipH = ArrayOptimizer.PMGraphics_getClipHeight();
                ArrayOptimizer.PMGraphics_setClip(uiInvItemX, y, clipLeft, h);

                AnimationManager.TextHandler_drawString(itemDescStringId, 1, uiInvItemX, ii + (uiInvItemH >> 1), 6);

                ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
            }

            int quantity = Main.m_simData.getInventoryCount(nthItem);

            // Source 6 always shows a quantity, with a maximum of 1. Other sources show it only
            // when some are owned.
            if (quantity > 0 || sourceEntry == 6) {
                SDKString quantityOfString = AnimationManager.TextHandler_clearStringBuffer();
                AnimationManager.TextHandler_appendIntToBuffer(quantity);
                AnimationManager.TextHandler_appendStringIdToBuffer(345);
                if (sourceEntry == 6) {
                    AnimationManager.TextHandler_appendIntToBuffer(1);
                } else {
                    AnimationManager.TextHandler_appendIntToBuffer(Main.m_simWorld.d_itemMaxInventory[nthItem]);
                }
                AnimationManager.TextHandler_drawString(quantityOfString, 1, uiInvItemQuantityX, ii + (uiInvItemH >> 1), 3);
            }

            ii += uiInvItemH;
            listOffset++;
            scrollerIndex++;

            Debug.UserInterface_drawListDivider(x, ii, w);
        }

        AnimationManager.setColor(46);
        ArrayOptimizer.PMGraphics_fillRect(uiInvItemLeftX, y, 1, h);
        ArrayOptimizer.PMGraphics_fillRect(uiInvRightDividerX, y, 1, h);

        // Scrollers advance a fixed 25 ms each time the list is drawn.
        AnimationManager.TextHandler_updateScrollers(25);
    }

    /**
     * Draws the recipe page over a filled background under a title, with the recipe item's name in
     * placeholder 1.
     */
    public static void renderInfoScreenRecipe() {
        AnimationManager.setColor(48);
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);

        int uiUseItemTitleW = 232;

        int uiUseItemTitleY = Debug.UserInterface_drawDropDownTitle(4, uiUseItemTitleW, 799);

        byte actualHexItemNum = Main.m_simWorld.d_recipeItems[m_infoScreenRecipeSelected];

        Debug.UserInterface_setUIPlaceholderString(1, Main.m_simWorld.d_itemDescStringIds[actualHexItemNum]);
        Debug.UserInterface_drawUIFullScreen(13, uiUseItemTitleY);
    }

    public static int getInfoSim() {
        return Main.m_simData.getRelationshipNthItem(m_infoScreenSimSelectedIndex);
    }

  //<editor-fold defaultstate="collapsed" desc="render">
  public static void renderInfoScreenNPCRelationship() {
    // Fills the relationship detail page: name, partner (557 for none), and career. The partner
    // text is overridden when either sim has relationship state 12.
    int npcIndex = getInfoSim();

    // back ground
    AnimationManager.setColor(0x000030);
    ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);

    // draw title
    int uiIndex = Debug.UserInterface_drawDropDownTitle(4, 232, 802);
    
    // setup placeholders for ui
    Debug.UserInterface_setUIPlaceholderString(1, Main.m_simData.getSimName(npcIndex));
    int partnerIndex = Main.m_simData.getSimPartner(npcIndex);
    if(partnerIndex == -1) {
      Debug.UserInterface_setUIPlaceholderString(2, 557);
      Debug.UserInterface_setUIPlaceholderString(3, 557);
    }
    else {
      Debug.UserInterface_setUIPlaceholderString(2, 622);
      Debug.UserInterface_setUIPlaceholderString(3, Main.m_simData.getSimName(partnerIndex));
    }
    // override when the sim's relationship state is 12
    if(Main.m_simData.m_currentRelStates[npcIndex] == 12) {
      // A sim in relationship state 12 shows string 622 with text -1987 in place of a partner.
      Debug.UserInterface_setUIPlaceholderString(2, 622);
      Debug.UserInterface_setUIPlaceholderString(3, -1987);
    }
    // clear the partner entries when the partner's relationship state is 12
    if(partnerIndex >= 0 && partnerIndex < Main.m_simData.m_currentRelStates.length &&
       Main.m_simData.m_currentRelStates[partnerIndex] == 12) {
      // A partner in state 12 clears both partner entries. The bounds check keeps the index inside
      // the state table.
      Debug.UserInterface_setUIPlaceholderString(2, 557);
      Debug.UserInterface_setUIPlaceholderString(3, 557);
    }
    int cID = Main.m_simData.getSimCareer(npcIndex);
    Debug.UserInterface_setUIPlaceholderString(4, Main.m_simData.getCareerDescString(cID));
    // keep the last page element position across the full screen draw
    int oldY = Intro.StateMenu_lastPageElementY;
    int oldH = Intro.StateMenu_lastPageElementH;
    // draw ui
    Debug.UserInterface_drawUIFullScreen(15, uiIndex);
    
    // draw title
    Debug.UserInterface_drawDropDownTitle(4, 232, 802);
    // The page layout position is put back after drawing, undoing any moves made while drawing.
    Intro.StateMenu_lastPageElementY = oldY;
    Intro.StateMenu_lastPageElementH = oldH;
  }

  /**
   * Draws the focused sim's overall relationship bar and up to two level bars, each 2 pixels below
   * the previous one. It always returns the height of three bars plus 4, whether drawing or not.
   */
  public static int drawUIRelationship(boolean teardown, int x, int y, int w, int h)
  {
    int h1 = AnimationManager.getAnimFrameHeight(734, 0);
    AnimationManager.TextHandler_getLineHeight(1);

    if (!teardown)
    {
      int simIndex = getInfoSim();

      int currentY = y;

      int relState = Main.m_simData.getRelState(simIndex);
      final int relLevelMax = 256*256;
      
      currentY += 2;
      drawRelBar(0, x, currentY, w, relState, relLevelMax, true);
      currentY += h1;

      Main.m_simData.getRelationshipLevels(simIndex, m_tempInt10);
      for (int i = 0; i < 4; i += 2)
      {
        int index = m_tempInt10[i];
        if (index == -1)
          break;
        int maxRel = m_tempInt10[i + 1];

        currentY += 2;
        drawRelBar(1 + i, x, currentY, w, index, maxRel, false);
        currentY += h1;
      }

      // clear the last page element height
      Intro.StateMenu_lastPageElementH = 0;

    }
    return 2 + 2 + h1 + (h1 + 0) * 2;
  }

  public static void drawUINPCPortrait(int x, int y, int w, int h)
  {
    Debug.UserInterface_drawHUDSim(x + w - 20, y + h - 1, getInfoSim(), true, 1, false);
  }

  public static void drawUIPlayerPortrait(int x, int y, int w, int h)
  {
    Debug.UserInterface_drawHUDSim(x + w - 20, y + h - 1, 0, true, 0, false);
  }

  /**
   * Draws a bar from a left cap, a right cap and a stretched middle, clipped to the fraction given
   * by percent in 16.16. The previous clip is restored afterwards.
   */
  public static void drawAnimBar(int x, int y, int width, int percent, int leftFrame, int rightFrame, int middleFrame, int playerIndex)
  {

    int oldClipX = ArrayOptimizer.PMGraphics_getClipX();
    int oldClipY = ArrayOptimizer.PMGraphics_getClipY();
    int oldClipW = ArrayOptimizer.PMGraphics_getClipWidth();
    int oldClipH = ArrayOptimizer.PMGraphics_getClipHeight();

    // clip portion of bar
    int barSizeW = Camera.MathExt_Fmul(width, percent);

    int leftW = AnimationManager.getAnimFrameWidth(leftFrame, playerIndex);
    int rightW = AnimationManager.getAnimFrameWidth(rightFrame, playerIndex);
    // For example, width 100 at percent 32768 (0.5) gives 50 pixels. With 4 pixel caps, the middle
    // is min(92, 46) = 46 pixels.
    int middleW = Math.min(width - rightW - leftW, barSizeW - leftW);

    ArrayOptimizer.PMGraphics_setClip(x, oldClipY, barSizeW, oldClipH);

    AnimationManager.drawAnimFrame(leftFrame, playerIndex, x, y);
    AnimationManager.drawAnimFrame(rightFrame, playerIndex, x + width - rightW, y);

    ArrayOptimizer.PMGraphics_setClip(x + leftW, oldClipY, middleW, oldClipH);

    AnimationManager.drawAnimFrame(middleFrame, playerIndex, x + leftW, y);

    ArrayOptimizer.PMGraphics_setClip(oldClipX, oldClipY, oldClipW, oldClipH);
  }

  public static void drawStatusBar(int x, int y, int w, int value)
  {
    // A full-length background bar in style 0 first, then the filled part on top.
    drawAnimBar(x, y, w, 65536, 744, 745, 743, 0);
    // Values below 35 << 16 use style 2, others style 1. The fill is the value divided by 100 <<
    // 16; for example, 50 << 16 fills half.
    int playerIndex = value < 2293760 ? 2 : 1;
    int percent = Camera.MathExt_Fdiv(value, 6553600);
    drawAnimBar(x, y, w, percent, 744, 745, 743, playerIndex);
  }

  /**
   * Draws a relationship bar with a scrolling description. Its colour style comes from the state
   * flags: 1 when flag 2 is set, 3 when flag 1 is set, 2 otherwise.
   */
  public static void drawRelBar(int index, int x, int y, int w, int relState, int relLevelMax, boolean anim)
  {
    final int PADDING = 1;
    w += PADDING;

    int relStateFlags = Main.m_simData.getRelStateFlags(relState);
    int playerIndex = 2;
    if ((relStateFlags & 2) != 0)
      playerIndex = 1;
    else if ((relStateFlags & 1) != 0)
      playerIndex = 3;

    // Animated bars draw the whole bar in the state style. Level bars draw a plain background,
    // then fill relLevelMax of it in style plus 3.
    drawAnimBar(x, y, w, 65536, 735, 736, 734, anim ? playerIndex : 0);

    if (!anim)
      drawAnimBar(x, y, w, relLevelMax, 735, 736, 734, playerIndex + 3);

    int scrollerIndex = anim ? 0 : 1;
    
    AnimationManager.TextHandler_renderScroller(index, Main.m_simData.getRelStateDescString(relState), scrollerIndex, x + 2, y + 8, w - 4, 3);
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: STATE_JOB_OFFER">

  public static void showJobOffer(int career, int level) {
    // Shows a job offer. No career shows message 533/532. Unmet requirements switch to the
    // raise-failure screen. Otherwise the offer text is wrapped and state 10 is entered.
    hideQuickLinks();

    m_jobOfferCareer = career;
    m_jobOfferLevel = level;
    if(m_jobOfferCareer == -1) {
      Debug.UserInterface_prepareGenericMessageBox(533, 532);
    }
    else {
      if(!Main.m_simData.careerRequirementsMet(career, level)) {
        showJobRaiseFail(career, level);
        return;
      }
      int sim0JobId = Main.m_simData.getSimCareer(0);
      // Text 9 when the player has no job, 11 for a promotion in the same career, 10 for a change
      // of career.
      int formatId = 10;
      if(sim0JobId == -1) {
        formatId = 9;
      }
      else if(sim0JobId == m_jobOfferCareer){
        formatId = 11;
      }
      AnimationManager.TextHandler_wrapString(formatId, 1, Debug.UserInterface_m_uiMessageBoxWrapWidth);
    }

    stateTransition(10);
  }

  public static void processKeysJobOffer() {
    // With no job to offer, any confirm or back key returns to play.
    if(m_jobOfferCareer == -1) {
      if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() || Main.softPressNeg()) {
        stateTransition(5);  
      }
      return;
    }
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()){
      
      // do career-specific stuff here
      Main.m_simData.careerAcceptJob(m_jobOfferCareer, m_jobOfferLevel);
      // dreams apply only above the first career level
      if(m_jobOfferLevel > 0) {
        // Above level 0 the offer counts as a promotion. Reaching a persona's own final level also
        // reports that persona's dream event.
        Main.m_simData.dreamCompleteEvent(18);
        Main.m_simData.m_numTimesPromoted++;

        // check for fulfilling the final promotion
        if(m_jobOfferLevel == Main.m_simData.getCareerLevelCount(m_jobOfferCareer) - 1) {
          // the player has got the final job for his persona
          if(Main.m_simData.m_persona == 0 && m_jobOfferCareer == 0) {
            Main.m_simData.dreamCompleteEvent(19);
          }
          if(Main.m_simData.m_persona == 1 && m_jobOfferCareer == 1) {
            Main.m_simData.dreamCompleteEvent(25);
          }
          if(Main.m_simData.m_persona == 2 && m_jobOfferCareer == 2) {
            Main.m_simData.dreamCompleteEvent(36);
          }
          if(Main.m_simData.m_persona == 3 && m_jobOfferCareer == 3) {
            Main.m_simData.dreamCompleteEvent(48);
          }
        }
      }
    }
    else if(Main.softPressNeg()){
      stateTransition(5);  
    }
  }

  /**
   * Offers draw the career screen. No offer draws the world with a message box, unless the pause
   * menu is open.
   */
  public static void renderJobOffer() {
    // career info screen for a job offer
    if(m_jobOfferCareer != -1) {
      renderInfoScreenCareer(true);
    }
    else {
      // no job available: show the message box
      renderMain();
      if(!m_pauseMenuActive) {
        Event.PostEffects_renderBackgroundDim();
        Debug.UserInterface_drawGenericMessageBox();
      }
    }

    renderSoftkeyBar();
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: STATE_PAY">

  public static void finishWork()
  {
    // The cursor hidden for the work trip is shown again.
    if (Cursor.hide)
      Cursor.hide = false;

      // small chance of a career death after two days worked
      if(Main.randPercent() < 1 && Main.m_simData.m_careerDaysWorked >= 2) {
        killPlayer(Main.m_simData.getCareerDeathString());
      }
      else {
        stateTransition(11);
      }
  }

  /**
   * Any key ends the pay screen, with a 15 percent chance of a work chance card and otherwise a
   * call to chooseProducible.
   */
  public static void processKeysPay()
  {
    if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() || Main.softPressNeg())
    {
      // sometimes the player gets a chance card once getting their pay
      int rand = Main.randPercent();
      if(rand < 15) {
        int cardID = Main.m_simData.getChanceCardForWork();
        triggerChanceCard(cardID);
      }
      else {
        Main.m_simData.chooseProducible();
      }
    }
  }

  public static void renderPay()
  {
    // pass income to payslip UI
    Debug.UserInterface_setUIPlaceholderString(1, 625);
    // Payslip placeholders: 1 and 2 fixed strings, 3 the pay amount through dynamic string -9.
    Debug.UserInterface_setUIPlaceholderString(2, 364);
    SDKString str = AnimationManager.TextHandler_clearStringBuffer();
    AnimationManager.TextHandler_appendMoneyToBuffer(m_payIncome);
    AnimationManager.TextHandler_dynamicString(-9, str);
    Debug.UserInterface_setUIPlaceholderString(3, -9);
    
    renderMain();

    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawUIFullScreen(22);
    }

    renderSoftkeyBar();
  }

  /**
   * Stores the failed career and level, wraps its failure text, and opens state 12.
   */
  public static void showJobRaiseFail(int career, int level) {
    m_jobOfferCareer = career;
    m_jobOfferLevel = level;
    AnimationManager.TextHandler_wrapString(Main.m_simData.getCareerFailString(career, level), 1, Debug.UserInterface_m_uiMessageBoxWrapWidth);

    stateTransition(12); 

  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: STATE_RAISE_FAILURE">

  public static void renderRaiseFailure()
  {
    // Lists up to three unmet requirements as name and current/required value. The layout grows
    // from screen 1 to 22, 23 or 24 with each requirement present.
    renderMain();

    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();

      int career = m_jobOfferCareer;
      int level = m_jobOfferLevel;
      // Requirements come in pairs of requirement id and required value. An id of -1 ends the
      // list.
      byte[] cl = Main.m_simData.getCareerLevelRequirements(career, level);
      byte r0 = cl[0];
      byte val0 = cl[1];
      byte r1 = cl[2];
      byte val1 = cl[3];
      byte r2 = cl[4];
      byte val2 = cl[5];
      int bossId = Main.m_simData.getCareerBoss(career);
      int name = Main.m_simData.getSimName(bossId);
      
      // pass the boss name to the ui
      Debug.UserInterface_setUIPlaceholderString(0, name);
      Debug.UserInterface_setUIPlaceholderString(1, name);
      int uiIndex = 1;
      if(r0 != -1) {
        uiIndex = 22;
        
        int stringId = Main.m_simData.getRequirementName(r0, career);
        Debug.UserInterface_setUIPlaceholderString(2, stringId);
        SDKString str = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getRequirementValue(r0, career));
        AnimationManager.TextHandler_appendStringIdToBuffer(345);
        AnimationManager.TextHandler_appendIntToBuffer(val0);
        AnimationManager.TextHandler_dynamicString(-9, str);
        Debug.UserInterface_setUIPlaceholderString(3, -9);
        
        if(r1 != -1) {
          uiIndex = 23;
          
          stringId = Main.m_simData.getRequirementName(r1, career);
          Debug.UserInterface_setUIPlaceholderString(4, stringId);
          str = AnimationManager.TextHandler_clearStringBuffer();
          AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getRequirementValue(r1, career));
          AnimationManager.TextHandler_appendStringIdToBuffer(345);
          AnimationManager.TextHandler_appendIntToBuffer(val1);
          AnimationManager.TextHandler_dynamicString(-8, str);
          Debug.UserInterface_setUIPlaceholderString(5, -8);
          
          if(r2 != -1) {
            uiIndex = 24;
            
            stringId = Main.m_simData.getRequirementName(r2, career);
            Debug.UserInterface_setUIPlaceholderString(6, stringId);
            str = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getRequirementValue(r2, career));
            AnimationManager.TextHandler_appendStringIdToBuffer(345);
            AnimationManager.TextHandler_appendIntToBuffer(val2);
            AnimationManager.TextHandler_dynamicString(-7, str);
            Debug.UserInterface_setUIPlaceholderString(7, -7);
          
          }
        }
      }

      Debug.UserInterface_drawUIFullScreen(uiIndex);
    }

    renderSoftkeyBar();
  }

  /**
   * Fire, the positive softkey or key 4 closes the screen.
   */
  public static void processKeysRaiseFailure() {
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() ||
       ArrayHandler.PMInput_isPressed(4)) {
      stateTransition(5);  
    }
  }

  //  <editor-fold defaultstate="collapsed" desc="state: STATE_QUIT_JOB">
  public static void showQuitJob() {
    // Asks to quit, showing the player's current level description. The second phase starts
    // unconfirmed.
    m_quitJobConfirmed = false;
    Debug.UserInterface_prepareGenericMessageBox(757, Main.m_simData.getCareerLevelDescString(Main.m_simData.getSimCareer(0), Main.m_simData.getSimCareerLevel(0)));

    stateTransition(13);
  }

  /**
   * First confirm quits: the job is cleared, the boss relationship drops, a boss on the map shows
   * feedback, and message 758 appears. Once confirmed, or on negative, the next key returns to
   * play.
   */
  public static void processKeysQuitJob() {
    if(Main.softPressNeg() || (m_quitJobConfirmed && Main.softPressPos()) || (m_quitJobConfirmed && ArrayHandler.PMInput_isPressed(1))) {
      stateTransition(5);
      return;
    }
    
    if(Main.softPressPos() || ArrayHandler.PMInput_isPressed(1)) {
      int sim0BossIndex = Main.m_simData.getCareerBoss(Main.m_simData.getSimCareer(0));
      Main.m_simData.careerAcceptJob(-1, 0);
      m_quitJobConfirmed = true;
      // reset keys
      setupSoftkeys();
      
      Main.m_simData.applyCommodity(sim0BossIndex, 2, 120, false);
      Main.m_simData.adjustRelLevels(sim0BossIndex, -2, 0);
      MapObjectSim sim0BossSim = findSim(sim0BossIndex);
      if(sim0BossSim != null) {
        sim0BossSim.simFeedback(10, 2450, 680, true, false);  
      }

      Debug.UserInterface_prepareGenericMessageBox(758, 92);
      return;
    }
  }

  public static void renderQuitJob() {
    renderMain();
    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawGenericMessageBox();
    }

    renderSoftkeyBar();
  }

  //</editor-fold>

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: DREAM">

  public static void showNewDream() {
    // Only flags the popup. checkTriggers opens it during play when a dream exists.
    m_showNewDream = true;  
  }

  public static void showExpiredDream(int dreamInfo) {
    // Ticker with string 619 and the expired dream's text.
    showTickerMessage(619, Main.m_simData.getDreamDescString(dreamInfo));
  }

  /**
   * Vibrates for 240, wraps 324 (or 326 if the dream cannot become a promise), and opens state 14.
   */
  public static void showNewDreamMessage() {
    hideQuickLinks();
    Camera.PMVibrate_vibrate(240);
    int text = 324;
    if(!Main.m_simData.isDreamToPromisePossible()) {
      text = 326;
    }
    AnimationManager.TextHandler_wrapString(text, 1, Debug.UserInterface_m_uiInfoBoxWrapWidth);
    stateTransition(14);
    
  }

  public static void renderNewDream() {
    renderMain();
    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawUIFullScreen(27);
    }

    renderSoftkeyBar();
  }

  /**
   * Negative returns to play. Confirm turns the dream into a promise when possible, then returns
   * to play.
   */
  public static void processKeysNewDream() {
    if(Main.softPressNeg()) {
      stateTransition(5);
      AnimationManager.TextHandler_resetScrollers();
      return;
    }
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
      if(Main.m_simData.isDreamToPromisePossible()) {
        Main.m_simData.dreamToPromise();
      }
      stateTransition(5);
      AnimationManager.TextHandler_resetScrollers();
    }
  }

  public static void showNewPromise(int playerIndex) {
    // Animation 702 on the promise slot. updateHUD then switches the slot to 701 once it finishes.
    m_dreamAnimPlayers[playerIndex].startAnim(702, 16);
  }

  public static void showGoalCompleted(int dreamInfo, int playerIndex) {
    // Ticker with string 347 and the dream text, action 9 queued on the player, and the slot
    // animation 703 when a slot is given.
    showTickerMessage(347, Main.m_simData.getDreamDescString(dreamInfo));
    getPlayerSim().queueSimAction(9, null, 0, 0);

    // add the piece of the puzzle
    if(playerIndex != -1) {
      m_dreamAnimPlayers[playerIndex].startAnim(703, 16);
    }
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: DOOR_KNOCK">
  public static void showDoorKnock(int npcIndex) {
    // Ticker with the visitor's name followed by string 420.
    showTickerMessage(Main.m_simData.getSimName(npcIndex), 420);
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: GET_ITEM">

  public static void showGetItem(int itemIndex, int itemQty, int messageTitle, int message) {
    // Queues the got-item screen. checkTriggers opens it during play. If the item is already at
    // its maximum, message 371 replaces the given one.
    m_showGetItem = itemIndex;
    m_showGetItemQty = itemQty;
    m_showGetItemTitle = messageTitle;
    
    // case: the inventory is full for this item
    if(Main.m_simData.getInventoryCount(itemIndex) == Main.m_simWorld.d_itemMaxInventory[itemIndex]) {
      message = 371;
    }
    m_showGetItemMessage = message;
  }

  public static void renderShowGetItem() {
    renderMain();
    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawUIFullScreen(28);
    }

    renderSoftkeyBar();
  }

  public static void processKeysShowGetItem() {
    
    // Only fire or the positive softkey closes it. Clearing the item stops checkTriggers from
    // opening it again.
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
        m_showGetItem = -1;
        stateTransition(5);
        return;
    }
    
  }

  /**
   * Draws the got-item row (icon, quantity prefix when not 1, name, owned/maximum on the right)
   * and returns its fixed 18 pixel height. With dry set it only returns the height.
   */
  public static int drawUIGetItem(boolean dry, int x, int y, int w, int h) {
    final int ITEM_BOX_ICON_SIZE = 16;
    final int ITEM_BOX_PADDING = 3;
    final int ITEM_BOX_LINE_SPACE = 3;
    if(dry) {
      return 18;
    }

    int index = m_showGetItem;

    int iconX = x + ITEM_BOX_PADDING + (ITEM_BOX_ICON_SIZE >> 1);
    int iconY = y + 9;
    int descX = x + ITEM_BOX_PADDING + ITEM_BOX_ICON_SIZE + ITEM_BOX_LINE_SPACE + ITEM_BOX_PADDING;
    int descY = y + 9;
    int qtyX = x + w - ITEM_BOX_PADDING;

    // draw icon
    AnimationManager.drawAnimFrame(Main.m_simWorld.d_itemIcons[index], 0, iconX, iconY);

    // draw description
    SDKString str = AnimationManager.TextHandler_clearStringBuffer();
    if(m_showGetItemQty != 1) {
      AnimationManager.TextHandler_appendIntToBuffer(m_showGetItemQty);
      AnimationManager.TextHandler_appendStringIdToBuffer(944);
    }

    AnimationManager.TextHandler_appendStringIdToBuffer(Main.m_simWorld.d_itemDescStringIds[index]);
    AnimationManager.TextHandler_drawString(str, 1, descX, descY, 6);

    // draw qty left
    str = AnimationManager.TextHandler_clearStringBuffer();
    AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getInventoryCount(index));
    AnimationManager.TextHandler_appendStringIdToBuffer(345);
    AnimationManager.TextHandler_appendIntToBuffer(Main.m_simWorld.d_itemMaxInventory[index]);
    AnimationManager.TextHandler_drawString(str, 1, qtyX, descY, 10);

    return 18;
  }

  //</editor-fold>

  public static boolean isPlayerInactive() {
    // More than 20 seconds without input, counted only while autonomy is on.
    return m_simInactivityTimer > 20000;
  }

  public static void resetPlayerInactivity() {
    m_simInactivityTimer = 0;
    // Any player choice resets the timer and drops the player's autonomous need flags.
    getPlayerSim().clearNeedFlags();
  }

    // Event scheduling for the house, zoom and map modes, the player action queue,
    // and the basic action dispatch.

    public static void updateEventsHouse(int deltaTime) {
        // Every 3000 ms (1500 under fast-forward) it may spawn a visitor, gives scheduled sims
        // their needs or spawns them at home, and gives idle sims random needs. Every frame it
        // then handles player autonomy.
        if (Debug.DISABLE_EVENTS) return;
        m_simAIEventTimer += deltaTime;

        int house = Main.m_simWorld.m_houseId;

        int interval = 3000;

        if (Main.m_simData.getFastforward()) {
            interval >>= 1;
        }

        if (m_simAIEventTimer > interval) {
            m_simAIEventTimer = 0;

            // A visitor is considered only after the last-visitor gap and only between 360 and
            // 1260 game time.
            if (Main.m_simWorld.potentialVisitor != -1) {
                int timeSince = Main.m_simData.getGameTimeAbs() - lastVisitorTime;
                // For example, a gap of 2939 gives 2939 / 60 = 48, which fails; 2940 gives 49 and
                // passes.
                if (timeSince / 60 > 48 && Main.m_simData.isTimeInRange(Main.m_simData.getGameTime(), 360, 1260)) { // 6:00 to 21:00
                    // With no free bank, the candidate is dropped rather than waiting.
                    if (nextAvailableBank() != -1) {
                        if (findSim(Main.m_simWorld.potentialVisitor) != null) {
                            // A candidate already on the map is replaced, and the method returns
                            // at once, so this batch skips the scheduled-sim pass and the player
                            // autonomy check.
                            Main.m_simWorld.potentialVisitor = Main.m_simData.determinePotentialVisitor();
                            return;
                        } else {
                            if (Main.randPercent() < currentVisitorChance) {
                                // The visitor appears at an interest point of a type-4 object with
                                // need flag 32, and the candidate is used up.
                                MapObjectSim sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, findRandomObjectByType(4), Main.m_simWorld.potentialVisitor);
                                sim.setNeedFlag(32);
                                Main.m_simWorld.potentialVisitor = -1;
                            } else {
                                // A failed roll raises the odds by 2 on work days and 10
                                // otherwise. For example, starting at 5 on a day off, the next
                                // checks use 15, then 25.
                                if (Main.m_simData.isItAWorkDayToday()) {
                                    // on work days the odds rise slowly
                                    currentVisitorChance += 2;
                                } else {
                                    // on days off the odds rise quickly
                                    currentVisitorChance += 10;
                                }
                            }
                        }
                    } else Main.m_simWorld.potentialVisitor = -1;
                }
            }

            int simCount = Main.m_simData.getSimCount();
            for (int i = 1; i < simCount; i++) {
                int flags = Main.m_simData.getTimeFlags(i);

                MapObjectSim sim = findSim(i);
                if (sim != null) {
                    // Time flags 1, 2 or 4 give need flag 1. Flag 0x10 gives need 4 at home, or
                    // 256 elsewhere.
                    if ((flags & (1 | 2 | 4)) != 0) {
                        sim.setNeedFlag(1);
                    }
                    if ((flags & 0x10) != 0) {
                        if (house == Main.m_simData.getSimHome(i)) {
                            sim.setNeedFlag(4);
                        } else {
                            GlobalConstants.PMDebug_println("adding leave (for sleep) flag");
                            sim.setNeedFlag(256);
                        }
                    }
                } else {
                    // create new sims
                    if ((flags & 8) != 0) {
                        // Absent sims with time flag 8 appear only in their own home, at a type-4
                        // object, else type 3, else parent type 8.
                        if (house == Main.m_simData.getSimHome(i) && nextAvailableBank() != -1) {
                            MapObject dest = findRandomObjectByType(4);
                            if (dest == null)
                                dest = findRandomObjectByType(3);
                            if (dest == null)
                                dest = findRandomObjectByParentType(8);
                            sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, dest, i);
                        }
                    }
                }
            }

            MapObjectSim[] simObjects = getSimObjects();
            int count = simObjects.length;
            // The first entry of the sim array is skipped.
            for (int i = 1; i < count; i++) {
                if (simObjects[i].isIdle() && simObjects[i].occupiedIsEmpty()) {
                    int event = 0;

                    // Independent rolls, so an idle sim can get any mix of need bits, including
                    // none.
                    if (Main.randPercent() < 50) event |= 2;
                    if (Main.randPercent() < 25) event |= 8;
                    if (Main.randPercent() < 50) event |= 64;
                    if (Main.randPercent() < 25) event |= 16;
                    if (Main.randPercent() < 60) event |= 32;
                    if (Main.randPercent() < 40) event |= 128;
                    if (Main.randPercent() < 15) event |= 4;

                    // need flag 4 is only kept for sims in their own home
                    if (house != Main.m_simData.getSimHome(simObjects[i].getId())) event &= ~4;

                    simObjects[i].setNeedFlag(event);
                }

            }
        }

        MapObjectSim player = getPlayerSim();
        // Autonomy on: the inactivity timer runs until 20 s, then an idle player gets its need
        // flags each frame. Autonomy off clears them.
        if (ArrayHandler.Rms_getAutonomityEnabled()) {
            if (isPlayerInactive()) {

                if (player.isIdle()) {
                    int flags = Main.m_simData.getPlayerNeedFlags();

                    // Outside house 0 the player also gets need 0x20, unless its relationship
                    // state flag 1 is set.
                    if (Main.m_simWorld.m_houseId != 0) {
                        if (!Main.m_simData.getSimCurRelStateFlags(0, 1))
                            flags |= 0x20;
                    }

                    player.setNeedFlag(flags);
                }
            } else {
                m_simInactivityTimer += deltaTime;
            }
        } else {
            player.clearNeedFlags();
        }


    }

    public static void updateEventsZoomMode(int deltaTime) {
        // Every 5000 ms (2500 under fast-forward) it reports the map's dream event, spawns or
        // moves sims, and handles player autonomy. The first quarter interval shows the map's
        // tutorial.
        if (Debug.DISABLE_EVENTS) return;
        m_simAIEventTimer += deltaTime;

        int interval = 5000;

        if (Main.m_simData.getFastforward()) {
            interval >>= 1;
        }

        if (!firstMapEventHasBeenTriggered) {
            // For example, the tutorial appears at 1250 ms, or 625 under fast-forward.
            if (m_simAIEventTimer > interval >> 2) {
                firstMapEventHasBeenTriggered = true;

                if (Main.getNextZoomMapId() == 79) {
                    showTutorialMessage((byte) 17, 904, 905);
                    PMAudio.play(3, 1);
                }
                if (Main.getNextZoomMapId() == 81) {
                    showTutorialMessage((byte) 19, 906, 907);
                    PMAudio.play(5, 1);
                }
                if (Main.getNextZoomMapId() == 80) {
                    showTutorialMessage((byte) 18, 908, 909);
                    PMAudio.play(4, 1);
                }
                if (Main.getNextZoomMapId() == 82) {
                    showTutorialMessage((byte) 20, 910, 911);
                    PMAudio.play(6, 1);
                }

                // show the pending consumables tutorial once
                if (showConsumablesTutorial) {
                    showConsumablesTutorial = false;
                    showTutorialMessage((byte) 30, 1030, 1029);
                }
            }
        }

        if (m_simAIEventTimer > interval) {
            m_simAIEventTimer = 0;

            if (Main.getNextZoomMapId() == 79) Main.m_simData.dreamCompleteEvent(0);
            if (Main.getNextZoomMapId() == 81) Main.m_simData.dreamCompleteEvent(1);
            if (Main.getNextZoomMapId() == 80) Main.m_simData.dreamCompleteEvent(30);
            if (Main.getNextZoomMapId() == 82) Main.m_simData.dreamCompleteEvent(41);


            GlobalConstants.PMDebug_println("zoom map event");
            MapObjectSim[] simObjects = getSimObjects();

            int bias = 50;

            // Maps other than 84, or map 84 with more than two sims, spawn visitors and move idle
            // sims. Otherwise, map 84 only checks a few residents.
            if (Main.getNextZoomMapId() != 84 || simObjects.length > 2) {
                // create a visiting sim
                for (int i = 1; i < Main.m_simData.getSimCount() && nextAvailableBank() != -1; i++) {
                    // Random ids are tried until one absent sim is created, up to one try per sim
                    // id while a bank is free.
                    int which = Main.rand(1, Main.m_simData.getSimCount() - 1);
                    if (findSim(which) == null) {

                        MapObject dest = findRandomMapDestination();

                        MapObjectSim sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, dest, which);
                        if (dest != null && sim != null) {

                            // pick a new location
                            dest = findRandomMapDestination();
                            // The new sim walks to a second random destination if it has a
                            // reachable interest point.
                            if (dest.getClosestInterestPoint(sim.getPosX(), sim.getPosZ(), true, null) != -1)
                                sim.beginSimAction(111, dest);

                            break;
                        }
                    }
                }

                // then send idle sims to random destinations
                MapObjectSim[] allSims = getSimObjects();

                int count = allSims.length;
                // Idle sims other than the first entry: 10 percent get need 32, and 60 percent of
                // the rest walk to a random destination.
                for (int i = 1; i < count; i++) {
                    if (allSims[i] != null && allSims[i].isIdle()) {

                        // tell some sims to leave
                        if (Main.randPercent() < 10) {
                            allSims[i].setNeedFlag(32);
                        } else {
                            if (Main.randPercent() < 60) {
                                MapObject dest = findRandomMapDestination();

                                if (dest != null && dest.getClosestInterestPoint(allSims[i].getPosX(), allSims[i].getPosZ(), true, null) != -1)
                                    allSims[i].beginSimAction(111, dest);
                            }
                        }
                    }
                }
            } else {
                // check a few random sims; at most one new sim is created
                int count = Main.m_simData.getSimCount();
                boolean foundShopKeeper = false;
                int simsToCheck = 4;
                for (int i = 0; i < simsToCheck; i++) {
                    int which = Main.rand(1, count - 1);
                    if (Main.m_simData.getSimHome(which) != -1) {
                        MapObjectSim sim = findSim(which);

                        int flags = Main.m_simData.getTimeFlags(which);
                        if (sim != null) {
                            if ((flags & (1 | 2 | 4)) != 0) {
                                sim.setNeedFlag(1);
                            }
                            if ((flags & 0x10) != 0) {
                                GlobalConstants.PMDebug_println("adding leave (for sleep) flag");
                                sim.setNeedFlag(256);
                            }
                        } else {
                            // create new sims
                            if ((flags & 8) != 0 && (flags & 0x10) == 0 && nextAvailableBank() != -1 && !foundShopKeeper) {
                                // Only the first eligible absent sim of the four checked gets the
                                // 50 percent roll, so at most one sim is created per batch.
                                foundShopKeeper = true;

                                if (Main.randPercent() < bias) {
                                    MapObject dest = findRandomObjectByType(3);
                                    if (dest != null) {
                                        sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, dest, which);
                                        sim.setNeedFlag(32);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        MapObjectSim player = getPlayerSim();

        if (ArrayHandler.Rms_getAutonomityEnabled()) {
            if (isPlayerInactive()) {

                if (player.isIdle()) {
                    int flags = Main.m_simData.getPlayerNeedFlags();
                    player.setNeedFlag(flags);
                }
            } else {
                m_simInactivityTimer += deltaTime;
            }
        } else {
            player.clearNeedFlags();
        }
    }

    /**
     * Every 5000 ms it picks a random sim. If absent and it has a home, the sim is created at that
     * home's map object; if idle, it is sent to a random destination.
     */
    public static void updateEventsMapMode(int deltaTime) {
        if (Debug.DISABLE_EVENTS) return;
        m_simAIEventTimer += deltaTime;
        if (m_simAIEventTimer > 5000) {
            m_simAIEventTimer = 0;

            // create a sim
            int which = Main.rand(1, Main.m_simData.getSimCount() - 1);
            MapObjectSim sim = findSim(which);
            if (sim == null) {
                int home = Main.m_simData.getSimHome(which);
                if (home != -1) {

                    sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, findRandomObjectByType(Main.m_simWorld.d_houseMacroObjects[home]), which);
                }
            }

            // then send it to a random destination
            if (sim != null) {
                if (sim.isIdle()) {
                    MapObject dest = findRandomMapDestination();

                    if (dest.getClosestInterestPoint(sim.getPosX(), sim.getPosZ(), true, null) != -1) {
                        // pick a new location
                        sim.beginSimAction(111, dest);
                    }
                }
            }


        }
    }

    /**
     * Returns a random object with flag 4096, or null. Each object is visited once, in a scrambled
     * order from a random start.
     */
    public static MapObject findRandomMapDestination() {
        MapObject[] objects = getObjects();
        int size = objects.length;

        final int mapDestObjectEntries = 257;
        // The scramble below only works with at most 257 objects.
        Debug.ASSERT(size <= mapDestObjectEntries, "LGC isn't big enough for destination list");

        // walk the objects in pseudo-random order starting at a random index
        int p = Main.rand(0, size - 1);
        for (int i = 0; i < size; i++) {
            MapObject dest = objects[p];
            if (dest.getFlag(4096)) {
                return dest;
            }
            do {
                // 1543 mod 257 is 1 and 3571 mod 257 is 230, so each step adds 230 modulo 257.
                // Since 257 is prime this cycles through all 257 values, and skipping values at or
                // past size visits every index exactly once.
                p = (1543 * p + 3571) % mapDestObjectEntries;
            } while (p >= size);
        }
        return null;
    }

    /**
     * Puts the sim in a free bed, falling back to an unoccupied object of parent type 8.
     *
     * @param sim
     */
    public static void putSimInBed(MapObjectSim sim) {
        // Puts the sim to sleep on the first parent type 4 object it can occupy. If none is free,
        // the last empty parent type 8 object seen before that is used. A player with nowhere to
        // sleep gets action 6.
        MapObject[] objects = getObjects();
        MapObject used = null;

        // fallback if no bed can be occupied
        MapObject backupPlayerBed = null;

        MapObject o;
        for (int i = 0; i < objects.length; i++) {
            o = objects[i];

            if (o.getParentType() == 4) {
                if (sim.setOccupied(o)) {
                    used = o;
                    break;
                }
            } else if (o.getParentType() == 8) {
                if (o.occupiedIsEmpty()) {
                    // keep going for now
                    backupPlayerBed = o;
                }
            }
        }
        if (used == null) used = backupPlayerBed;

        if (used != null)
            sim.gotoSleep(used);
        else if (sim.getId() == 0) // nothing found for the player sim
            sim.beginSimAction(6, null);
    }

    public static void advertiseEvent(int event, MapObjectSim sim, MapObject dest) {
        MapObjectSim[] simObjects = getSimObjects();
        int count = simObjects.length;

        // Tells the other sims about an event so they can respond. It skips sim 0, the actor and
        // the target.
        int flags = Main.m_simData.d_actionFlags[event];
        // Event 23 sets relationship state flag 1 on sim 0.
        if (event == 23)
            Main.m_simData.setSimCurRelStateFlags(0, 1);

        for (int i = 0; i < count; i++) {
            MapObjectSim other = simObjects[i];
            int oid = other.getId();
            if (oid != 0) {
                if (other != null && !other.equals(dest) && !other.equals(sim)) {
                    // events with flag 0x20000 only reach sims from the current house
                    if ((flags & 0x20000) == 0 || Main.m_simData.getSimHome(oid) == Main.m_simWorld.m_houseId)
                        if (other.respondToEvent(event, sim, dest)) {
                            // with flag 0x400000 the first responder ends the search
                            if ((flags & 0x400000) != 0) {
                                GlobalConstants.PMDebug_println("sim responded");
                                break;
                            }
                        }
                }
            }
        }
    }

    /**
     * Runs a menu item chosen from the pause, shortcut or build context menu: travel, build mode
     * actions, info pages, quick links, or pause pages. Unknown values only assert.
     */
    public static void processBasicAction(int action) {
        switch (action) {
            case 43:
            case 63:

                hideMenus();
                break;

            case 49:
                Main.m_simData.delayAlerts();
                // Travel skips 25 in time on the next sim data update.
                m_timeHit = 25;
                goHome();
                break;
            case 85:
                hideMenus();
                stateTransitionBuildMode(10);
                break;

            case 361:
                Intro.StateMenu_stateTransitionSharedMenu(3);
                break;

            case 621:
                Intro.StateMenu_stateTransitionSharedMenu(1);
                break;

            case 98:
                hideMenus();

                // Rotates the cursor object and stores the new facing in the world.
                Cursor.m_cursorObject.buildRotate();
                Main.m_simWorld.objectRotate(Cursor.m_cursorObject.getId(), Cursor.m_cursorObject.getFacingDir());

                break;

            case 100:
                hideMenus();
                stateTransitionBuildMode(9);
                break;

            case 51:
                Main.m_simData.delayAlerts();
                m_timeHit = 25;
                Cursor.hide = false;
                gotoMap();
                break;
            case 52:
                gotoWork();
                break;
            case 793:
                hideMenus();
                // Build mode starts in state 7, edit sub-state 1.
                stateTransition(7);
                stateTransitionBuildMode(1);
                break;
            case 794:
                hideMenus();
                cancelSimAction();
                break;
            case 795:
                hideMenus();
                // Every info entry enters state 8 and then its page, so the softkeys are worked
                // out with the page set.
                stateTransition(8);
                stateTransitionInfoScreen(1);
                break;
            case 796:
                break;
            case 797:
                hideMenus();
                stateTransition(8);
                stateTransitionInfoScreen(3);
                break;
            case 799:
                hideMenus();
                stateTransition(8);
                stateTransitionInfoScreen(6);
                break;
            case 800:
                hideMenus();
                stateTransition(8);
                stateTransitionInfoScreen(5);
                break;

            case 802:
                hideMenus();
                stateTransition(8);
                stateTransitionInfoScreen(0);
                break;

            case 803:
                hideMenus();
                stateTransition(8);
                stateTransitionInfoScreen(2);
                break;

            case 804:
                hideMenus();
                stateTransition(8);
                stateTransitionInfoScreen(4);
                break;

            case 801:
                hideMenus();
                showQuickLinks();
                break;

            // pause menu
            case 759:
                stateTransitionPauseMenu(1);
                break;

            case 778:
                hidePauseMenu();
                break;
            case 781:
                stateTransitionPauseMenu(2);
                break;

            case 783:
                stateTransitionPauseMenu(4);
                break;
            case 785:
                stateTransitionPauseMenu(3);
                break;

            default:
                Debug.ASSERT(false, "action not implemented");
                break;
        }
    }

    /**
     * the Sim Action Queue only processes for the player sim; it holds up to 3 actions
     */

    public static void initActionQueue() {
        // Empties the queue. The arrays are made once with three slots. Only the action and target
        // columns are cleared.
        m_actionQueueSize = 0;
        if (m_actionQueueActions == null) {
            m_actionQueueActions = new int[3];
            m_actionQueueArg1s = new MapObject[3];
            m_actionQueueArg2s = new int[3];
            m_actionQueueArg3s = new int[3];
        }
        ArrayHandler.fillArray(m_actionQueueActions, -1);
        ArrayHandler.fillArray(m_actionQueueArg1s, null);
    }

    /**
     * Keeps the queue in step with the player. When the player goes idle, the finished slot is
     * dropped and the next action starts. While the player is busy, slot 0 tracks the running
     * action. An empty queue adopts the running action unless it has flag 0x40000.
     */
    public static void updateSimAction() {
        MapObjectSim playerSim = getPlayerSim();

        int[] simActions = m_actionQueueActions;
        MapObject[] simTargets = m_actionQueueArg1s;

        if (m_actionQueueSize > 0) {
            // if the sim is actively doing something, see if it has changed
            // if not, then doit

            if (playerSim.isIdle()) {
                // shift actions down by one
                m_actionQueueSize--;
                // Slots move down one. For example, size 3 becomes 2 with old slots 1 and 2 in 0
                // and 1, and the freed slot loses its target.
                for (int i = 0; i < 2; i++) {
                    simActions[i] = simActions[i + 1];
                    simTargets[i] = simTargets[i + 1];
                    m_actionQueueArg2s[i] = m_actionQueueArg2s[i + 1];
                    m_actionQueueArg3s[i] = m_actionQueueArg3s[i + 1];
                }
                simTargets[m_actionQueueSize] = null;

                if (m_actionQueueSize > 0)
                    startPlayerAction(simActions[0], simTargets[0], m_actionQueueArg2s[0], m_actionQueueArg3s[0]);
            } else {
                // this is current action, so update it
                if (simActions[0] != playerSim.getSimAction()) {
                    // check to see if this is a bad action
                    int action = playerSim.getSimAction();
                    // Actions with flag 0x40000 never replace slot 0.
                    if ((Main.m_simData.d_actionFlags[action] & 0x40000) == 0) {
                        simActions[0] = action;
                        simTargets[0] = playerSim.getSimActionArg1();
                    }
                }
            }
        } else {
            // is the action clearing the queue, need to get this off the top
            int action = playerSim.getSimAction();
            if ((Main.m_simData.d_actionFlags[action] & 0x40000) == 0) {
                simActions[0] = playerSim.getSimAction();
                simTargets[0] = playerSim.getSimActionArg1();
                m_actionQueueSize = 1;
            }
        }
    }

    /**
     * Process a timed action,  like eating or sleeping
     *
     * @param action the action to process
     */
    public static void processSimAction(int action, MapObject object, int arg2, int arg3) {

        // Runs the action at once if the player is idle. Otherwise it is queued. A full queue
        // overwrites slot 2, so the newest request replaces the last one.
        resetPlayerInactivity();
        // is the sim busy doing something, if so place it in the queue, otherwise do it

        if (getPlayerSim().isIdle()) {
            startPlayerAction(action, object, arg2, arg3);
        } else {
            int pos;
            if (m_actionQueueSize == 3)
                pos = 2;
            else pos = m_actionQueueSize++;

            m_actionQueueActions[pos] = action;
            m_actionQueueArg1s[pos] = object;
            m_actionQueueArg2s[pos] = arg2;
            m_actionQueueArg3s[pos] = arg3;
        }
    }

    /**
     * Starts an action on the player sim right away
     *
     * @param action
     * @param object
     * @param arg2
     * @param arg3
     */
    public static void startPlayerAction(int action, MapObject object, int arg2, int arg3) {
        MapObjectSim player = getPlayerSim();
        // Starts the action on the player, then lets each other sim react through playerAction.
        player.beginSimAction(action, object, arg2, arg3);

        // let sims know that the player has done an action
        MapObjectSim[] sims = getSimObjects();
        int count = sims.length;
        for (int i = 0; i < count; i++) {
            if (sims[i] == null || !sims[i].equals(player))
                sims[i].playerAction(object);
        }
    }

    /**
     * Drops the last queued action; interrupts the player sim when the queue becomes empty
     */
    public static void cancelSimAction() {
        // Drops the newest queued action. Emptying the queue interrupts the player. The player's
        // occupied object is released either way.
        resetPlayerInactivity();
        m_playerSim.setOccupied(null);

        if (m_actionQueueSize > 0) {
            m_actionQueueSize--;

            m_actionQueueActions[m_actionQueueSize] = -1;
            m_actionQueueArg1s[m_actionQueueSize] = null;

            // Only when the last slot is removed is the running action stopped.
            if (m_actionQueueSize == 0) m_playerSim.interrupt();
        }
    }

    /**
     * Looks for the queued action with the given associated object and removes it from the queue
     *
     * @param associated
     */
    public static void processCancelAction(MapObject associated) {
        // Removes the queued action on the given object. Slot 0 interrupts the player and
        // updateSimAction drops it once idle. Later slots are closed up.
        resetPlayerInactivity();
        if (associated != null)
            m_playerSim.setOccupied(null);

        if (associated != null && m_actionQueueSize > 0) {
            int pos = ArrayHandler.indexOf(associated, m_actionQueueArg1s);
            if (pos == 0) {
                // stop right wherever you are
                getPlayerSim().interrupt();
            } else if (pos > 0) {
                // squash down the array again
                m_actionQueueSize--;
                // For example, size 3 with the match at slot 1 becomes size 2, with slot 2 moved
                // to slot 1 and its old target cleared.
                for (int i = pos; i < m_actionQueueSize; i++) {
                    m_actionQueueActions[i] = m_actionQueueActions[i + 1];
                    m_actionQueueArg1s[i] = m_actionQueueArg1s[i + 1];
                    m_actionQueueArg2s[i] = m_actionQueueArg2s[i + 1];
                    m_actionQueueArg3s[i] = m_actionQueueArg3s[i + 1];
                }
                m_actionQueueArg1s[m_actionQueueSize] = null;
            }
        }
    }

    /**
     * Phone item chosen. Values 30 and 29 open a list of sims to call; an empty list shows message
     * 510/531. Any other value is a sim's name, queued as the call action with that sim's id.
     */
    public static void processCallAction() {
        // menu entries start after the header slots
        int count = m_contextMenuItems[2] + 5;

        short action = m_contextMenuActions[count];
        short value = m_contextMenuItems[count];

        // do we need to page ?
        if (value == 30 || value == 29) {
            m_contextMenuBackCursor = m_contextMenuItems[2];
            m_contextMenuOnSubMenu = true;

            Main.m_simData.createCallContextMenu(m_contextMenuItems, m_contextMenuActions, action);

            m_contextMenuItems[4] = m_maxContextMenuItems;

            if (m_contextMenuItems[0] == 0) {
                hideMenus();
                showMessageBox(510, 531);
            }
        } else {
            hideMenus();
            int id = Main.m_simData.getSimByName(value);
            processSimAction(action, Cursor.m_cursorObject, id, 0);
        }
    }

    //=========================================================================
    public static void finishCallAction( int action, int senderSimID )
    {
        // Finishes a phone action. Invite 144 brings the sim to a town object if absent, a bank is
        // free and they accept; a present sim shows 497. Call 143 raises motive 4 by 20 << 16 for
        // relationships with flag 0x10.
        if ( action == 144 )
        {
            if ( findSim( senderSimID ) != null )
            {
                showMessageBox( 497, 30 );
            }
            else if ( ( nextAvailableBank() != -1 ) && Main.m_simData.acceptInvitation( senderSimID ) )
            {
                // The invited sim is created at a type-4 object with need flag 32.
                MapObject townObject = findRandomObjectByType( 4 );
                Debug.ASSERT( townObject != null, "no town object!" );
                MapObjectSim simObject = (MapObjectSim)createObject( 1, townObject.getPosX(), townObject.getPosZ(), townObject.getFacingDir(), senderSimID );
                simObject.setNeedFlag( 32 );
                showMessageBox( 496, 30 );

                Main.m_simData.dreamCompleteEvent( 17 );
            }
            else
            {
                showMessageBox( 514, 30 );
            }
        }
        else if ( action == 143 )
        {
            if ( findSim( senderSimID ) != null )
            {
                showMessageBox( 497, 29 );
            }
            else
            {
                int simRel = Main.m_simData.getRelState( senderSimID );

                if ( ( Main.m_simData.getRelStateFlags( simRel ) & 0x10 ) != 0 )
                {
                    Main.m_simData.adjustMotiveLevel( 4, 1310720 );
                }
            }
        }
    }

    //=========================================================================
    public static void processPlantAction()
    {
        // Plant item chosen. Value 89 opens the plant list (an empty list shows 513/535). Any
        // other value is an item name, converted to its item id and queued.
        final int actionCursor = m_contextMenuItems[2] + 5;

        final short sendSimAction = m_contextMenuActions[ actionCursor ];
        short actionArg = m_contextMenuItems[ actionCursor ];

        if( actionArg == 89 )
        {
            m_contextMenuBackCursor = m_contextMenuItems[2];
            m_contextMenuOnSubMenu = true;
            Main.m_simData.createPlantContextMenu( m_contextMenuItems, m_contextMenuActions, sendSimAction );

            m_contextMenuItems[4] = m_maxContextMenuItems;

            if( m_contextMenuItems[0] == 0 )
            {
                hideMenus();
                showMessageBox( 513, 535 );
            }
        }
        else
        {
            hideMenus();

            int itemID = ArrayHandler.indexOf( actionArg, Main.m_simWorld.d_itemDescStringIds );
            processSimAction( sendSimAction, Cursor.m_cursorObject, itemID, 0 );
        }
    }

    //=========================================================================
    public static void processCookAction()
    {
        // Cook item chosen. Value 70 opens the recipe list (an empty list shows 512/534). Any
        // other value is a recipe name, converted to its id and queued.
        final int actionCursor = m_contextMenuItems[2] + 5;

        final short sendSimAction = m_contextMenuActions[ actionCursor ];
        short actionArg = m_contextMenuItems[ actionCursor ];

        if( actionArg == 70 )
        {
            m_contextMenuBackCursor = m_contextMenuItems[2];
            m_contextMenuOnSubMenu = true;
            Main.m_simData.createCookContextMenu( m_contextMenuItems, m_contextMenuActions, sendSimAction );

            m_contextMenuItems[4] = m_maxContextMenuItems;

            if( m_contextMenuItems[0] == 0 )
            {
                hideMenus();
                showMessageBox( 512, 534 );
            }
        }
        else
        {
            hideMenus();

            int recipeID = Main.m_simWorld.getRecipeByName( actionArg );

            processSimAction( sendSimAction, Cursor.m_cursorObject, recipeID, 0 );
        }
    }

    //=========================================================================
    public static void buyFurniture()
    {
        // Opens build mode directly on the furniture list.
        hideMenus();
        stateTransition( 7 );
        stateTransitionBuildMode( 2 );
    }

    //=========================================================================
    public static void updateSimData( final int time )
    {
        // A pending time skip is applied in one update of m_timeHit * 1000 and cleared. Otherwise
        // the frame time is used, 16 times larger under fast-forward, for example 256 for a 16 ms
        // frame.
        if( m_timeHit != 0 )
        {
            Main.m_simData.update( m_timeHit * 1000, false );
            m_timeHit = 0;
        }
        else
        {
            int dt = time;
            if( Main.m_simData.getFastforward() )
            {
                dt <<= 4;
            }
            Main.m_simData.update( dt, true );
        }

        final int moodLevel = Main.m_simData.getMoodLevel();
        // The HUD mood eases toward the new level.
        m_displayedMoodLevel = Debug.UserInterface_interpolateValue(m_displayedMoodLevel, moodLevel, time, 8);

        // Off work, time flag 1 shows ticker 329 and flag 2 shows 421, but only when no ticker is
        // showing. At work, both tickers are cancelled.
        if ( !getPlayerSim().isWorking() )
        {
            int timeFlags = Main.m_simData.getTimeFlags( 0 );
            if ( (timeFlags & 1) != 0 && !isShowingTickerMessage() )
            {
                showTickerMessage( 329, -1 );
            }
            else if( !isShowingTickerMessage() && ( ( ( timeFlags & 2 ) != 0 ) || ( m_timeHit != 0 && ( timeFlags & 4 ) != 0 ) ) )
            {
                showTickerMessage( 421, -1 );
            }
        }
        else
        {
            cancelWorkMessages();
        }
    }

    //=========================================================================
    public static void cancelWorkMessages()
    {
        cancelTickerMessage( 421 );
        cancelTickerMessage( 329 );
    }

    //=========================================================================
    public static void checkGameTimeTriggers( final int startTime, final int endTime )
    {
        // Checks each time step from startTime up to endTime for flag 2 followed by flag 4. The
        // first such step counts a missed work day and shows a message with post code 2. The
        // message is 344/343 if that left the player without a career, else 472/471.
        if ( !getPlayerSim().isWorking() && Main.m_simData.getSimCareer( 0 ) != -1 )
        {
            for (int t=startTime; t<endTime; t++ )
            {
                final int today = Main.m_simData.getTimeFlags( 0, t );
                final int tomorrow = Main.m_simData.getTimeFlags( 0, t+1 );
                if ( ( today & 2 ) != 0 && ( tomorrow & 4 ) != 0 )
                {
                    Main.m_simData.careerDayMissed();
                    cancelWorkMessages();

                    int playerAction = getPlayerSim().m_simActionPrev;
                    
                    if( Main.m_simData.getSimCareer( 0 ) == -1 )
                    {
                        showMessageBox( 344, 343, 2 );
                    }
                    else
                    {
                        showMessageBox( 472, 471, 2 );
                    }
                    break;
                }
            }
        }            
    }

    //=========================================================================
    public static void renderPlayerGem( int x, int y )
    {
        // The gem is not drawn during events.
        if( ( m_state != 19 ) )
        {
            m_playerGemAnimPlayer.drawAnim( x, y );
        }
    }

    //=========================================================================
    public static void renderBuffs()
    {
        // Lists active buffs upward from just above the bottom HUD (and the ticker), each on a
        // dark background with a rising or dropping icon chosen by buff flag 1.
        int y = 245 - m_hudBottomHeight;
        if( m_tickerString1 != -1 )
        {
            y -= AnimationManager.getAnimFrameHeight( 747, 0 );
        }
        for( int i=0; i < 6; ++i )
        {
            final int buffID = Main.m_simData.m_buffsActive[i];
            if( buffID == -1 )
            {
                continue;
            }

            final short str = Main.m_simData.d_buffDescStringIds[buffID];
            final int fontID = 1;
            final int fontHeight = AnimationManager.TextHandler_getLineHeight( fontID );
            int w = 0;

            w += AnimationManager.TextHandler_getStringWidth( str, fontID );
            // text starts right of the buff icon
            final int textX = 6 + AnimationManager.getAnimFrameWidth( m_buffDroppingAnimPlayer.getAnimID(), m_buffDroppingAnimPlayer.getCurrAnimFrame() );
            // Background width is text width plus icon space plus 3.
            w += textX;
            w += 3;

            //draw a background to make the icons/text easier to see
            AnimationManager.setColor( 47 );
            ArrayOptimizer.PMGraphics_fillRect( 0, y-fontHeight, w, fontHeight );
            if( (Main.m_simData.d_buffFlags[buffID] & 1) == 0 )
            {
                m_buffDroppingAnimPlayer.drawAnim( 3, y );
            }
            else
            {
                m_buffRisingAnimPlayer.drawAnim( 3, y );
            }

            AnimationManager.TextHandler_drawString( str, fontID, textX, y, 36 );

            y -= fontHeight;
        }
    }

    //=========================================================================
    public static void triggerChanceCard( final int questId )
    {
        // Opens a chance card at quest step 0, with no sim and no outcome yet.
        m_questId = questId;
        m_questSimId = -1;
        m_chanceCardOutcome = -1;

        stateTransition( 18 );
        stateTransitionQuest( 0 );
    }

    //=========================================================================
    public static void triggerFetchQuest( final int questId, final int simId )
    {
        // Opens a fetch quest prompt at step 2 for the given sim.
        m_questId = questId;
        m_questSimId = simId;

        stateTransition( 18 );
        stateTransitionQuest( 2 );
    }

    //=========================================================================
    public static void triggerFetchQuestEnd( final int questId, final int simId )
    {
        // Only flags the end. checkTriggers opens step 3 during play.
        m_showFetchQuestEnd = true;
        m_questId = questId;
        m_questSimId = simId;
    }

    //=========================================================================
    public static void stateTransitionQuest( final int state )
    {
        // Enters a quest step: steps 0 to 3 fill the message box with their text and the sim's
        // name, and step 4 returns to play. Softkeys are set after the step is stored, because
        // stateTransition(18) set them before.
        m_questState = state;

        int questText = -1;
        final int questId = m_questId;
        switch( state )
        {
        case 0:
            questText = Main.m_simData.getChanceCardPromptString( questId );
            break;
        case 1:
            questText = Main.m_simData.getChanceCardOutcomeString( questId, m_chanceCardOutcome );
            break;
        case 2:
            questText = Main.m_simData.getQuestPromptString( questId );
            break;
        case 3:
            questText = Main.m_simData.getQuestMessageString( questId );
            break;
        case 4:
            stateTransition( 5 );
            break;
        }

        if( questText != -1 )
        {
            // Chance cards have no sim and show string 225.
            final int sim = ( m_questSimId != -1 ) ? Main.m_simData.getSimName( m_questSimId ) : 225;
            Debug.UserInterface_prepareGenericMessageBox( questText, sim );
        }

        setupSoftkeys();
    }

    //=========================================================================
    public static void renderQuest()
    {
        renderMain();
        if( m_pauseMenuActive == false )
        {
            Event.PostEffects_renderBackgroundDim();
            Debug.UserInterface_drawGenericMessageBox();
        }
        renderSoftkeyBar();
    }

    //=========================================================================
    public static void processKeysQuest()
    {
        // Chance card: yes or no picks an outcome, and any key after that carries it out. Fetch
        // quest: confirm closes the prompt, and at the end confirm completes the quest.
        switch( m_questState )
        {
            case 0:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
                {
                    m_chanceCardOutcome = Main.m_simData.getChanceCardOutcome( m_questId, true );
                    stateTransitionQuest( 1 );
                }
                else if( Main.softPressNeg() )
                {
                    m_chanceCardOutcome = Main.m_simData.getChanceCardOutcome( m_questId, false );
                    stateTransitionQuest( 1 );
                }
                break;
            case 1:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() || Main.softPressNeg() )
                {
                    // Leaves for play before carrying out the outcome.
                    stateTransitionQuest( 4 );
                    Main.m_simData.performChanceCardOutcome( m_questId, m_chanceCardOutcome );
                }
                break;

            case 2:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
                {
                    stateTransitionQuest( 4 );
                }
                break;
            case 3:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
                {
                    Main.m_simData.questCompleted( m_questId );
                    stateTransitionQuest( 4 );
                }
                break;
        }
    }

    //=========================================================================
    public static void openShop( final MapObject shop )
    {
        // Opens the shop for the object's type with the trade amount at 0.
        m_shoppingObjectType = shop.getType();
        
        m_shoppingFlagLatest = Main.m_simWorld.getShopFlags( m_shoppingObjectType );
        m_shoppingTradeAmount = 0;
        
        stateTransition( 17 );
        stateTransitionShopping();
    }

    //=========================================================================
    public static void stateTransitionShopping()
    {
        initListShopping();
        setupSoftkeys();
    }

    //=========================================================================
    public static void renderShopping()
    {
        // Fills the shop screen: shop name, buy and sell price (521 when not offered),
        // owned/maximum, the trade amount and the total deal.
        int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );

        Debug.UserInterface_setUIPlaceholderString( 1, Main.m_simWorld.d_objectStringIds[m_shoppingObjectType] );

        int buyPrice = Main.m_simWorld.getItemBuyPrice( itemID );
        if( buyPrice > 0 )
        {
            SDKString stack = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer( buyPrice );
            AnimationManager.TextHandler_dynamicString( -9, stack );
            Debug.UserInterface_setUIPlaceholderString( 2, -9 );
        }
        else
        {
            Debug.UserInterface_setUIPlaceholderString( 2, 521 );
        }

        int sellPrice = (int) Main.m_simWorld.d_itemSellPrices[ itemID ];
        if( sellPrice > 0 )
        {
            SDKString stack = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer( sellPrice );
            AnimationManager.TextHandler_dynamicString( -8, stack );
            Debug.UserInterface_setUIPlaceholderString( 3, -8 );
        }
        else
        {
            Debug.UserInterface_setUIPlaceholderString( 3, 521 );
        }

        int deal;
        // The total is always positive. For example, selling 2 at 15 shows 15 * 2 = 30.
        if ( m_shoppingTradeAmount >= 0 )
        {
            deal = ( buyPrice * m_shoppingTradeAmount );
        }
        else
        {
            deal = ( sellPrice * -m_shoppingTradeAmount );
        }

        SDKString stack = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer( Main.m_simData.getInventoryCount( itemID ) );
        AnimationManager.TextHandler_appendStringIdToBuffer( 345 );
        AnimationManager.TextHandler_appendIntToBuffer( Main.m_simWorld.d_itemMaxInventory[ itemID ] );
        AnimationManager.TextHandler_dynamicString( -7, stack );
        Debug.UserInterface_setUIPlaceholderString( 4, -7 );

        stack = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer( m_shoppingTradeAmount );
        AnimationManager.TextHandler_dynamicString( -6, stack );
        Debug.UserInterface_setUIPlaceholderString( 5, -6 );

        stack = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendMoneyToBuffer( deal );
        AnimationManager.TextHandler_dynamicString( -5, stack );
        Debug.UserInterface_setUIPlaceholderString( 6, -5 );

        Debug.UserInterface_drawUIFullScreen( 25 );
    }

    //=========================================================================
    public static void initListShopping()
    {
        // One 18 pixel row per item sold here, with the cursor on row 0.
        final int count = Main.m_simWorld.getItemNthCount( m_shoppingObjectType );

        Debug.UserInterface_initList( count, 18, 0 );
    }

    //=========================================================================
    public static void processKeysShopping()
    {
        // Negative leaves. List movement resets the amount. Confirm with a nonzero amount trades:
        // inventory and money change and dream counters run. Left and right change the amount.
        if ( Main.softPressNeg() )
        {
            stateTransition( 5 );
        }
        else if ( Debug.UserInterface_processKeysList() )
        {
            setShoppingTradeAmount( 0 );

            // Landing on an item with flag 0x800 flags the consumables tutorial once.
            if ( !showConsumablesTutorial )
            {
                int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x800 ) != 0 )
                {
                    showConsumablesTutorial = true;
                }
            }
        }
        else if ( ( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() ) && m_shoppingTradeAmount != 0 )
        {
            int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );

            int moodReason = -1;
            // deal is negative for sales, so adjustMoney(-deal) pays the player. For example,
            // selling 2 at 15 gives deal -30 and +30 money, and buying 3 at 30 takes 90.
            int deal = m_shoppingTradeAmount * ( ( m_shoppingTradeAmount > 0 ) ? Main.m_simWorld.getItemBuyPrice( itemID ) : (int) Main.m_simWorld.d_itemSellPrices[itemID] );
            Main.m_simData.adjustInventory( itemID, m_shoppingTradeAmount );
            if ( m_shoppingTradeAmount > 0 )
            {
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x20 ) != 0 )
                {
                    Main.m_simData.dreamCompleteEvent( 42 );
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x400 ) != 0 )
                {
                    Main.m_simData.dreamCompleteEvent( 3 );
                }
                
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x1000 ) != 0 )
                {
                    // Hobby spending counts the absolute deal. The set is checked for one of each
                    // item after every such purchase.
                    amountSpentOnHobbyRoom += Math.abs(deal);
                    if ( amountSpentOnHobbyRoom >= 2000 )
                    {
                        Main.m_simData.dreamCompleteEvent( 53 );
                    }
                    
                    boolean purchasedAll = true;
                    for ( int i=0; i<HOBBYROOM_ITEMS.length; i++ )
                    {
                        if ( Main.m_simData.getInventoryCount( HOBBYROOM_ITEMS[i] ) == 0 )
                        {
                            purchasedAll = false;
                        }    
                    }
                    if ( purchasedAll )
                    {
                        Main.m_simData.dreamCompleteEvent( 55 );
                    }
                }
            }
            else if ( m_shoppingTradeAmount < 0 && ( Main.m_simWorld.d_itemFlags[itemID] & 0x800 ) != 0 )
            {
                // Selling a 0x800 item passes mood reason 3 to adjustMoney and feeds the category
                // counters.
                moodReason = 3;

                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x4000 ) != 0 )
                {
                    numItemsSoldArt += -m_shoppingTradeAmount;
                    if ( numItemsSoldArt >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 21 );
                    }
                    
                    if ( itemID == 5 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 13 );
                    }
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x8000 ) != 0 )
                {
                    numItemsSoldFashion += -m_shoppingTradeAmount;
                    if ( numItemsSoldFashion >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 38 );
                    }
                    
                    if ( itemID == 12 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 35 );
                    }
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x10000 ) != 0 )
                {
                    numItemsSoldMusic += -m_shoppingTradeAmount;
                    if ( numItemsSoldMusic >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 27 );
                    }
                    
                    if ( itemID == 19 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 12 ); 
                    }
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x20000 ) != 0 )
                {
                    numItemsSoldSport += -m_shoppingTradeAmount;
                    if ( numItemsSoldSport >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 50 );
                    }
                    
                    if ( itemID == 26 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 47 );
                    }
                }
            }
            
            Main.m_simData.adjustMoney( -deal, moodReason );
            // The amount resets after each trade.
            setShoppingTradeAmount( 0 );
        }
        else
        {
            if ( ArrayHandler.PMInput_isPressed( 8 ) )
            {
                setShoppingTradeAmount( m_shoppingTradeAmount - 1 );
            }
            if ( ArrayHandler.PMInput_isPressed( 16 ) )
            {
                setShoppingTradeAmount( m_shoppingTradeAmount + 1 );
            }
        }
    }

    //=========================================================================
    public static void setShoppingTradeAmount( final int amount )
    {
        // Sets the trade amount, clamped between selling everything owned and buying what fits and
        // is affordable. For example, maximum 5, owning 2, 100 money at price 30 allows buying up
        // to 3 and selling up to 2, so the range is -2 to 3.
        int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );

        int money = Main.m_simData.getMoney();

        int buyPrice = Main.m_simWorld.getItemBuyPrice( itemID );
        int sellPrice = (int) Main.m_simWorld.d_itemSellPrices[ itemID ];

        int maxBuy;
        if ( buyPrice <= 0 )
        {
            maxBuy = 0;
        }
        else
        {
            // Buying is limited by free inventory space, by money divided by price, and by the
            // inventory maximum. A price of 0 or less allows no buying.
            maxBuy = Math.min( Math.min( Main.m_simWorld.d_itemMaxInventory[itemID]-Main.m_simData.getInventoryCount( itemID ), money / buyPrice ), Main.m_simWorld.d_itemMaxInventory[itemID] );
        }
        
        int maxSell;
        if ( sellPrice <= 0 )
        {
            maxSell = 0;
        }
        else
        {
            maxSell = -Main.m_simData.getInventoryCount( itemID );
        }

        m_shoppingTradeAmount = Camera.MathExt_clip( amount, maxSell, maxBuy );

        setupSoftkeys();
    }

	//=========================================================================
    public static void update()
    {
        //reset the tab we are on
        Intro.StateMenu_page = -1;
        // The menu page layout values are reset every frame before anything is drawn.
        Intro.StateMenu_firstPageElementY = 0;
        Intro.StateMenu_pageItemVertSpacing = 0;
        Intro.StateMenu_lastPageElementY = 0;
        Intro.StateMenu_lastPageElementH = 0;
        Intro.StateMenu_availableVerticalPageSpace = 0;
        Intro.StateMenu_skillsPageDrawn = false;

        //reset the relationship bar y position
        relationshipBarY = 0;

        Intro.StateMenu_enableTextAdjustments = false;

        // Touch areas are registered again every frame while drawing, so they are cleared first.
        ArrayOptimizer.Touch_clear();

        long tempTime = Intro.PMTimer_tick();
        // For example, readings of 1000 and 1033 give a 33 ms step.
        timeInterval = (int)(tempTime - timeStamp);
        timeStamp = tempTime;
        if ( Debug.m_debugSlowMo )
        {
            // Slow motion uses a quarter of the step, at least 1 ms.
            timeInterval = Math.max( 1, timeInterval >> 2 );
        }

        if(timeInterval > 150)
        { //caps the frame step at that of 6.66 fps
            timeInterval = 150;
        }
        
        // Fades advance before input, so processKeys sees whether the fade has ended this frame.
        Event.PostEffects_update( timeInterval );
        
        // Input, softkeys and updates run before drawing, so each frame shows the results of its
        // own input.
        processKeys();
        Main.updateSoftKeys( timeInterval );
        updateStep( timeInterval );

        render();

        Event.PMSystem_nextFrame();
    }

}
