package dk.torlatro.skeleton.state;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.AnimPlayer;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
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
import dk.torlatro.skeleton.SimWorld;

import java.util.Stack;

public class StateInGame {
    public static boolean firstMapEventHasBeenTriggered;
    public static boolean passedOut;
    public static int numShowers;
    public static int numTimesPassedOut;
    public static int[] m_tempInt10 = new int[10];
    public static int m_state;
    public static int m_stateTime;
    public static int m_afterFadeState;
    public static int m_nextScene;
    public static int m_nextSceneState;
    public static int m_initialState;
    public static byte m_mapMode;
    public static byte m_mapModePrev;
    public static int relationshipBarY;
    public static int relationshipArrowTimer;
    public static boolean m_debugHideObjects = false;
    public static boolean m_debugFastforward = false;
    public static boolean m_suppressMenus;
    public static int m_hudBottomHeight;
    public static int m_viewportX;
    public static int m_viewportY;
    public static int m_viewportWidth;
    public static int m_viewportHeight;
    public static short m_maxContextMenuItems;
    public static int m_loadingState;
    public static int m_nextSimBank;
    public static int m_loadSimId;
    public static int[] m_palSources;
    public static int[] m_palPatches;
    public static byte m_loadSimCount;
    public static byte[] m_loadedSims;
    public static boolean m_tutorialMessageActive;
    public static byte m_tutorialMessageShowing;
    public static int tutMsgStringBody;
    public static int tutMsgStringTitle;
    public static int m_normalTimeStep;
    public static boolean first;
    public static AnimPlayer m_timeAnimPlayer;
    public static AnimPlayer m_buffRisingAnimPlayer;
    public static AnimPlayer m_buffDroppingAnimPlayer;
    public static int m_displayedMoney;
    public static int m_postMessageBox;
    public static int lastMessageFun;
    public static int numMessagesRead;
    public static int m_curtainState;
    public static int m_curtainPlayerAction;
    public static int m_curtainTime;
    public static short m_tickerString1;
    public static short m_tickerString2;
    public static int m_tickerTimer;
    public static int m_tickerOffsetF;
    public static int m_tickerLengthF;
    public static short contextMenuPreviousAction;
    public static boolean contextMenuIsTainted;
    public static boolean m_keyCameraLeft;
    public static boolean m_keyCameraRight;
    public static boolean m_keyCameraDown;
    public static boolean m_keyCameraUp;
    public static int m_cameraDestX;
    public static int m_cameraDestZ;
    public static int m_cameraVelX;
    public static int m_cameraVelZ;
    public static int m_cameraLastVelX;
    public static int m_cameraLastVelZ;
    public static boolean m_cameraAtDest;
    public static MapObject m_cameraFollowTarget;
    public static boolean m_cameraFollowTargetReturn;
    public static MapObject[] m_objects;
    public static MapObjectSim[] m_objectsSims;
    public static MapObjectSim m_playerSim;
    public static Stack m_objectStack;
    public static boolean m_refreshObjects;
    public static boolean m_refreshObjectsSims;
    public static boolean m_contextMenuActive;
    public static boolean m_contextMenuOnSubMenu;
    public static short m_contextMenuBackCursor;
    public static short[] m_contextMenuItems;
    public static short[] m_contextMenuActions;
    public static short[] m_contextMenuFullActions;
    public static MapObject m_contextMenuObject;
    public static boolean m_pauseMenuActive;
    public static short[] m_pauseMenuItems;
    public static int m_pauseMenuState;
    public static boolean m_shortcutMenuActive;
    public static boolean m_shortcutByShortcutKey;
    public static short[] m_shortcutMenuItems;
    public static boolean m_quickLinksActive;
    public static short[] m_quickLinksMenu;
    public static int camOffsetZ;
    public static int m_buyModeState;
    public static int m_buyNewType;
    public static MapObject m_buyModeObject;
    public static int amountSpentOnFurniture;
    public static int m_infoScreenState;
    public static int m_infoLoadedNPC;
    public static int m_infoScreenSimSelectedIndex;
    public static int m_npcLongestStringLength;
    public static int m_skillLongestStringLength;
    public static int relationshipListItemSize;
    public static int relationshipListItemSizeHalf;
    public static int statusListItemHeight;
    public static int m_infoScreenRecipeSelected;
    public static int m_infoScreenItemSelectedIndex;
    public static int m_jobOfferCareer;
    public static int m_jobOfferLevel;
    public static int m_payIncome;
    public static boolean m_quitJobConfirmed;
    public static boolean m_showEndOfGameScreen;
    public static boolean m_showNewDream;
    public static AnimPlayer[] m_dreamAnimPlayers;
    public static int m_showGetItem;
    public static int m_showGetItemQty;
    public static int m_showGetItemTitle;
    public static int m_showGetItemMessage;
    public static int m_simAIEventTimer;
    public static int m_simInactivityTimer;
    public static int lastVisitorTime;
    public static int currentVisitorChance;
    public static int m_actionQueueSize;
    public static int[] m_actionQueueActions;
    public static MapObject[] m_actionQueueArg1s;
    public static int[] m_actionQueueArg2s;
    public static int[] m_actionQueueArg3s;
    public static int m_displayedMoodLevel;
    public static int m_timeHit;
    public static AnimPlayer m_playerGemAnimPlayer;
    public static int m_questId;
    public static int m_questSimId;
    public static int m_questState;
    public static int m_chanceCardOutcome;
    public static boolean m_showFetchQuestEnd;
    public static int numItemsSoldArt;
    public static int numItemsSoldFashion;
    public static int numItemsSoldMusic;
    public static int numItemsSoldSport;
    public static int amountSpentOnHobbyRoom;
    public static boolean showConsumablesTutorial;
    public static int m_shoppingObjectType;
    public static int m_shoppingFlagLatest;
    public static int m_shoppingTradeAmount;
    public static final int[] HOBBYROOM_ITEMS;
    public static long timeStamp;
    public static int timeInterval;
    public static boolean m_isCursorOnMove;
    public static int cursorScrollX;
    public static int cursorScrollZ;

    static {
        m_mapMode = (byte)0;
        m_mapModePrev = (byte)0;
        SimWorld m_simWorld = Main.m_simWorld;
        m_palSources = new int[32];
        SimWorld m_simWorld1 = Main.m_simWorld;
        m_palPatches = new int[32];
        first = true;
        lastMessageFun = -1;
        m_showEndOfGameScreen = false;
        lastVisitorTime = 0;
        currentVisitorChance = 0;
        HOBBYROOM_ITEMS = new int[]{2, 9, 16, 23};
        m_isCursorOnMove = false;
    }

    /**
     * Map mode values: 0 is the house, 1 the zoom map, 2 the macro map.
     */
    public static boolean isHouseMode() {
        return m_mapMode == (byte)0;
    }

    public static boolean isMapMode() {
        return m_mapMode == (byte)2;
    }

    public static boolean isZoomMapMode() {
        return m_mapMode == (byte)1;
    }

    public static void updateLoading(int frameTime) {
        Intro.LoadingScreen_update(frameTime);
        updateLoadingState();
    }

    public static void updateLoadingState() {
        int i;
        switch (m_loadingState) {
            case 0:
                m_loadingState++;
                return;
            case 1:
                Main.m_simWorld.setViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
                m_refreshObjects = true;
                m_refreshObjectsSims = true;
                boolean positionCursor = true;
                if (m_mapMode == (byte)2) {
                    initMacroMap();
                } else if (m_mapMode == (byte)1) {
                    initZoomMap();
                    // In zoom maps with more than one sim, the cursor keeps the destination it
                    // already has instead of centring on the player.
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
                // The cursor is snapped to its destination so it does not glide in from its
                // previous screen position after loading.
                Cursor.m_cursorPosX = Cursor.m_cursorDestX;
                Cursor.m_cursorPosZ = Cursor.m_cursorDestZ;
                // The follow target is cleared before snapping, so the snap uses the cursor
                // position and not a stale object from the previous scene.
                clearCameraFollow();
                snapCameraPosition();
                m_loadingState++;
                Main.loadImagesBegin();
                return;
            case 2:
                // Flag 8 is always requested. Each mode ORs in its own image group bits, which are
                // then handed to loadImagesNext.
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
                // loadImagesNext is called once per frame until it reports completion. Only then
                // does loading advance.
                if (Main.loadImagesNext(i)) {
                    m_loadingState++;
                    return;
                }
                return;
            case 3:
                if (isMapMode()) {
                    // Patch 0 is the source palette. Patches 1 to 4 give four recoloured copies of
                    // images 34 and 31, in variant slots 0 to 3.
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
                    // The macro map loads only the player sim and skips the per-sim bank queue.
                    // initSimAssets also leaves m_loadedSims untouched in this mode.
                    loadPlayerSim();
                    m_loadingState++;
                    return;
                }
                loadNewSimBegin();
                // Sims are loaded synchronously here, unlike case 2 which spreads image loading
                // over frames. updateLoadSim lowers m_loadSimCount on every path, including the
                // one where m_loadSimId is -1, so this loop ends once every queued sim is done. If
                // loadImagesNext never returns true, the loop spins.
                while (m_loadSimCount > (byte)0) {
                    updateLoadSim();
                }
                m_loadingState++;
                return;
            case 4:
                // The initial state is entered before the fade-in starts, so the first visible
                // frame already shows the scene.
                stateTransition(m_initialState);
                if (isMapMode()) {
                    showTutorialMessage((byte) 2, 925, 926);
                    PMAudio.play(7, 1);
                } else if (isHouseMode()) {
                    if (Main.getNextHouseId() == 0) {
                        currentVisitorChance = 5;
                        // The first visit sets the last visitor time to 2880 units before now, so
                        // the visitor timer starts as if that much time had already passed. If the
                        // current absolute time is 10000, it is set to 7120.
                        if (lastVisitorTime == 0) {
                            i = Main.m_simData.getGameTimeAbs();
                            SimData simData = Main.m_simData;
                            lastVisitorTime = i - 2880;
                        }
                        showTutorialMessage((byte) 0, 922, 924);
                    }
                } else if (isZoomMapMode()) {
                    firstMapEventHasBeenTriggered = false;
                }
                Event.PostEffects_startFadeIn();
                return;
            default:
                return;
        }
    }

    public static void initSimAssets() {
        GlobalConstants.PMDebug_println("initSimAssets start");
        m_nextSimBank = 0;
        m_loadSimId = 0;
        m_loadSimCount = (byte) 0;
        if (!isMapMode()) {
            // The six-slot bank table is allocated once and reused. It is reset to -1 (all free)
            // on every scene load.
            if (m_loadedSims == null) {
                m_loadedSims = new byte[6];
            }
            ArrayHandler.fillArray(m_loadedSims, -1);
        }
        GlobalConstants.PMDebug_println("initSimAssets end");
    }

    public static void loadNewSim(MapObjectSim sim) {
        if (!isMapMode()) {
            Debug.ASSERT(m_loadSimId == -1 || m_state == 1, "trying to load too many sims mid-frame");
            // The count is only bumped when no sim load is in flight, or while the state is still
            // 1. Any other call is dropped, so a second request in the same frame cannot overwrite
            // m_loadSimId or m_nextSimBank mid-load.
            if (m_loadSimId == -1 || m_state == 1) {
                m_loadSimCount = (byte) (m_loadSimCount + 1);
                int nextBank = nextAvailableBank();
                Debug.ASSERT(nextBank != -1, "no banks available to load sim");
                if (nextBank != -1) {
                    // The bank index is the slot in m_loadedSims. The sim id is stored there as a
                    // byte, so ids must fit in a signed byte. If no free slot exists, the count is
                    // still raised but no sim is recorded.
                    m_loadedSims[nextBank] = (byte) sim.getId();
                }
            }
        }
    }

    public static void loadNewSimBegin() {
        for (int i = 0; i < 6; i++) {
            byte simId = m_loadedSims[i];
            // A slot holding -1 is free. A sim already given a bank has finished loading.
            if (simId != -1 && findSim(simId).getBank() == -1) {
                GlobalConstants.PMDebug_println(2, "loadNewSimBegin: simId = {0}, bank = {1}", simId, i);
                m_nextSimBank = i;
                m_loadSimId = simId;
                Main.m_simWorld.getSimPatches(m_loadSimId, m_palSources, m_palPatches);
                Main.loadImagesBegin();
                return;
            }
        }
        // Reached only when the pending count says work remains but every listed sim already has a
        // bank.
        Debug.ASSERT(false, "shouldn't get to here");
    }

    public static int nextAvailableBank() {
        // Returns the first free slot (-1), or -1 when all six banks are in use.
        return ArrayHandler.indexOf(-1, m_loadedSims);
    }

    public static void renderLoadSim() {
    }

    public static void updateLoadSim() {
        // Nothing is mid-load, so only the pending count is consumed. This keeps the caller's
        // drain loop from spinning forever.
        if (m_loadSimId == -1) {
            m_loadSimCount = (byte) (m_loadSimCount - 1);
            return;
        }
        int bank = m_nextSimBank;
        int simId = m_loadSimId;
        byte type = Main.m_simData.getSimAttribute(simId, 0) == (byte) 0 ? (byte) 2 : (byte) 1;
        Event.PMSystem_forceGC();
        // Gender attribute 0 maps to type 2 and image set 256, anything else to set 128. The
        // palette sources and patches filled by loadNewSimBegin recolour the images into this
        // sim's bank.
        if (Main.loadImagesNext(type == (byte) 2 ? 256 : 128, m_palSources, m_palPatches, bank)) {
            AnimationManager.loadImage(getSimHairImage(simId), m_palSources, m_palPatches, bank);
            MapObjectSim sim = findSim(simId);
            sim.setBank(bank);
            // m_loadSimId is reset to -1 before the next begin. loadNewSim checks for -1 to accept
            // new requests.
            m_loadSimId = -1;
            m_nextSimBank = bank + 1;
            m_loadSimCount = (byte) (m_loadSimCount - 1);
            // Sim 0 is the player. Its extra image set is loaded into bank 0 with its own patches,
            // which overwrites m_palSources and m_palPatches.
            if (simId == 0) {
                loadPlayerSim();
            }
            GlobalConstants.PMDebug_println("finished loading sim");
            if (m_loadSimCount > (byte) 0) {
                GlobalConstants.PMDebug_println("loading next sim");
                // loadNewSimBegin picks the first slot whose sim has no bank yet. Because setBank
                // was called above, the sim just loaded is skipped.
                loadNewSimBegin();
            }
        }
    }

    public static void loadPlayerSim() {
        Main.m_simWorld.getSimPatches(0, m_palSources, m_palPatches);
        if (Main.m_simData.getSimAttribute(0, 0) == 0) {
            AnimationManager.loadImage(60, m_palSources, m_palPatches, 0);
        } else {
            AnimationManager.loadImage(52, m_palSources, m_palPatches, 0);
        }
    }

    /**
     * The first attribute chooses the hair image range: 62 to 65 for value 0, 54 to 57 otherwise.
     * The hairstyle attribute picks within that range, and any value above 2 falls to the last
     * image.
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

    public static void init(int initState) {
        Event.PMSystem_forceGC();
        GlobalConstants.PMDebug_println("StateInGame.init()");
        GameConstants.Minigame_init();
        Main.m_simData.newScene();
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
        // The bottom HUD height is the sum of two frame heights. The viewport is the 240x245
        // screen minus that HUD. Context menu rows are 26 pixels high, so a 195-pixel viewport
        // allows 7 items.
        m_hudBottomHeight = AnimationManager.getAnimFrameHeight(699, 0) + AnimationManager.getAnimFrameHeight(700, 0);
        relationshipListItemSize = AnimationManager.getAnimFrameHeight(735, 1) + 6;
        // The half size is used for centring list items. With a frame height of 20, the size is 26
        // and the half is 13.
        relationshipListItemSizeHalf = relationshipListItemSize >> 1;
        m_viewportX = 0;
        m_viewportY = 0;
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
        // Collections and menus are allocated on the first init only. Later inits reset their
        // contents so the arrays are reused across scenes.
        if (m_objectStack == null) {
            m_objectStack = new Stack();
        }
        m_objectStack.removeAllElements();
        m_refreshObjects = true;
        m_refreshObjectsSims = true;
        m_contextMenuActive = false;
        m_contextMenuOnSubMenu = false;
        m_contextMenuBackCursor = (short) 0;
        if (m_contextMenuItems == null) {
            m_contextMenuItems = new short[55];
            m_contextMenuActions = new short[55];
            m_contextMenuFullActions = new short[55];
        }
        m_contextMenuObject = null;
        m_pauseMenuActive = false;
        // The pause menu content is fixed, so it is built only once, when the array is first
        // created.
        if (m_pauseMenuItems == null) {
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
        // The dream popup and the zoom map id are reset only when arriving from state 1.
        // Re-entering from elsewhere keeps them.
        if (GlobalConstants.PMStateManager_lastState == (byte)1) {
            m_showNewDream = false;
        }
        m_showGetItem = -1;
        m_showGetItemQty = 0;
        m_showGetItemTitle = 0;
        m_showGetItemMessage = 0;
        m_simAIEventTimer = 0;
        m_simInactivityTimer = 0;
        initActionQueue();
        m_displayedMoodLevel = Main.m_simData.getMoodLevel();
        m_showFetchQuestEnd = false;
        Event.m_eventState = 0;
        Event.m_preEventCursorObject = null;
        if (m_timeAnimPlayer == null) {
            m_timeAnimPlayer = new AnimPlayer();
            m_buffRisingAnimPlayer = new AnimPlayer();
            m_buffDroppingAnimPlayer = new AnimPlayer();
            Cursor.m_cursorAnimPlayer = new AnimPlayer();
            SimData simData = Main.m_simData;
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
        if (GlobalConstants.PMStateManager_lastState == (byte)1) {
            Main.setNextZoomMapId(-1);
        }
        // Code 99 enters zoom map mode but keeps 99 as the initial state. Codes 98, 100, -1 and 96
        // switch the map mode and start in state 5. Every switch records the previous mode in
        // m_mapModePrev.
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
            initState = 5;
        }
        m_initialState = initState;
        // Gameplay always starts through state 1, the loading phase. The chosen initial state is
        // entered from updateLoadingState once loading finishes.
        stateTransition(1);
        GlobalConstants.PMDebug_println("StateInGame.started!");
    }

}
