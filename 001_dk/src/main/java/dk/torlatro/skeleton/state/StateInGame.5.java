package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;
import dk.torlatro.skeleton.MapObjectSim;

public class StateInGame
{
    public static int[] m_tempInt10 = new int[10];

    // State data
    public static int m_state;
    public static int m_stateTime;

    public static int relationshipBarY;

    public static boolean m_suppressMenus;

    public static int m_hudBottomHeight;

    public static int m_viewportX;
    public static int m_viewportY;
    public static int m_viewportWidth;
    public static int m_viewportHeight;

    public static short m_maxContextMenuItems;      // maximum number of visible context menu items

    public static short m_tickerString1;

    // Context menu
    public static boolean m_contextMenuActive;        // true if the context menu is active
    public static boolean m_contextMenuOnSubMenu;     // true if we're currently on a sub menu
    public static short m_contextMenuBackCursor;      // if we're on a sub menu, the cursor position before it was opened
    public static short[] m_contextMenuItems;
    public static short[] m_contextMenuActions;
    public static short[] m_contextMenuFullActions;  // contains the full list of context menu actions
    public static MapObject m_contextMenuObject;     // the game object who is the target of the menu

    // Pause menu
    public static boolean m_pauseMenuActive;
    public static short[] m_pauseMenuItems;
    public static int m_pauseMenuState;

    // Shortcut menu
    public static boolean m_shortcutMenuActive;
    public static boolean m_shortcutByShortcutKey;
    public static short[] m_shortcutMenuItems;

    // Quick Links screen
    public static boolean m_quickLinksActive;
    public static short[] m_quickLinksMenu;

    public static int camOffsetZ;

    // Build Mode
    public static int m_buyModeState;
    public static int m_buyNewType;	// the new object type to buy
    public static MapObject m_buyModeObject;

    // Action queue
    public static int m_actionQueueSize;           // number of actions in the queue
    public static int[] m_actionQueueActions;         // the actions themselves
    public static MapObject[] m_actionQueueArg1s;	// the arg1's for the actions (can also have objects/sims in them)

    public static void removeBuildPoints()
    {
        MapObject[] objects = getObjects();

        for(int i = 0;  i < objects.length; i++)
        {
            MapObject object = objects[i];

            // Build points are the map objects with flag 4; every one found is destroyed.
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
        m_contextMenuBackCursor = -1;
        m_contextMenuObject = sim;

        if (m_state == 7)
        {
            sim.createBuildContextMenu(contextMenu);
            // In state 7 the build menu holds basic actions directly in its item entries, so the
            // action array is only a copy and is not compacted.
            contextMenu[4] = m_maxContextMenuItems;		// fill out the maximum number of items
            Main.menuCopy(contextActions, contextMenu);
        } else
        {
            // Look for a pending action on this object
            int pendingActionIndex = ArrayHandler.indexOf(m_contextMenuObject, m_actionQueueArg1s);
            int pendingAction;
            if (pendingActionIndex > -1)
            {
                pendingAction = m_actionQueueActions[pendingActionIndex];
            } else
            {
                pendingAction = -1;
            }
            // An action of 2 that is already queued does not block the menu, so the normal options
            // are still shown for it.
            if (pendingActionIndex == -1 || pendingAction == 2)
            {
                // Show the normal menu
                Main.m_simData.createContextMenu(m_contextMenuObject, contextMenu, contextActions);

            } else
            {

                // Create a one-option menu to stop the pending action
                int menuNameId;

                if (m_contextMenuObject.getFlag(16384))
                {
                    menuNameId = Main.m_simData.getSimName(m_contextMenuObject.getId());
                } else
                {
                    menuNameId = m_contextMenuObject.getTypeString();
                }

                Main.menuClear(contextMenu, menuNameId);
                Main.menuClear(contextActions, menuNameId);

                Main.menuAppendItem(contextMenu, 794);
                Main.menuAppendItem(contextActions, -3);
            }

            // Keep the full list of actions
            Main.menuCopy(m_contextMenuFullActions, contextActions);

            // Compact the menu if it has too many items
            if (contextMenu[0] > m_maxContextMenuItems)
            {
                Main.m_simData.compactContextMenu(contextMenu, contextActions, m_contextMenuFullActions);
            }

            contextMenu[4] = m_maxContextMenuItems;
        }
        setupSoftkeys();
    }

    public static void hideContextMenu()
    {
        AnimationManager.TextHandler_resetScrollers();
        m_contextMenuActive = false;
        m_contextMenuOnSubMenu = false;
        m_contextMenuBackCursor = -1;
        m_contextMenuObject = null;

        setupSoftkeys();
        // The cursor object is set again after the menu closes, so the cursor picks up its target
        // once more.
        Cursor.setCursorObject(Cursor.m_cursorObject);
    }

    public static void renderContextMenu()
    {
        int menuType = 4;

        // Flag 16384 marks a sim; sims get menu style 2 and other objects style 4.
        if (((m_contextMenuObject != null) && (m_contextMenuObject.getFlag(16384))))
        {
            menuType = 2;
        }
        Debug.UserInterface_drawGenericMenu(m_contextMenuItems, menuType);
    }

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
            // Flag 16384 is what makes the cast to MapObjectSim valid here.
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

    public static void renderContextRelationships()
    {
        int simContext;
        boolean actionName;

        simContext = getSimContext();

        // This repeats the branch in getSimContext so that it can also set actionName; the NPC
        // name and action are drawn only when no context menu is shown.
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

            // The levels come in (level, points) pairs at indexes 0-1 and 2-3; a level of -1 marks
            // an empty pair, and the loop below stops at the first one.
            int relCount = (m_tempInt10[0] != -1 ? 1 : 0) + (m_tempInt10[2] != -1 ? 1 : 0);			// number of relationship levels to display (0 to 2)

            // Draw the relationship levels ----------------------------------------------------------------------------------------------------
            int bgX = m_viewportX + 3;
            int bgWidth = 120;
            int tickerHeight = AnimationManager.getAnimFrameHeight(747, 0);

            // Worked example: with m_hudBottomHeight 20 and two relationship levels, bgY = 245 -
            // 20 - 18 * 3 = 171, which leaves one 18-pixel row for the relationship-state bar and
            // one row per level.
            int bgY = 245 - m_hudBottomHeight - 18 * (relCount + 1);

            if (m_tickerString1 != -1)
            {
                // Leave room for the ticker
                bgY -= tickerHeight;
            }

            int y = bgY;
            relationshipBarY = bgY;
            drawRelBar(15, bgX, y, bgWidth, Main.m_simData.getRelState(simContext), 65536, true);
            y += 18;

            // The step is 2 because the entries are pairs; bar ids run 16 and 18 for the first and
            // second pair.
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
                MapObject simActorWithAction = getPlayerSim().getSimActionArg1Sim();

                if ((simActorWithAction != null) && (simActorWithAction.getId() == simContext))
                {
                    // The player sim is interacting with the NPC
                    int action = getPlayerSim().getSimAction();
                    actionStringId = Main.m_simData.d_actionStringIds[action];
                }

                // String id 557 is also the quick links menu title; it is treated here as "no
                // action", so no scroller is drawn.
                if (actionStringId == 557)
                {
                    actionStringId = -1;
                }

                // The name box is 14 pixels high with a 4-pixel gap above the bars, and the
                // 12-pixel action scroller goes between them when present, so the boxes sit
                // directly above bgY.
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

    public static void processKeysContextMenu()
    {
        if (Main.softPressNeg() == true)
        {
            resetPlayerInactivity();
            // Backing out of a sub menu rebuilds the compacted top-level menu from the full list
            // and puts the cursor back where it was before the sub menu opened.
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
            // Menu arrays keep their item entries from index 5 on, with the cursor position held
            // at index 2; this converts the cursor into an entry index.
            int index = 5 + m_contextMenuItems[2];

            if (m_state == 7)
            {
                processBasicAction(m_contextMenuItems[index]);
            } else
            {
                short menuIndex = m_contextMenuActions[index];

                if (menuIndex == -4)
                {
                    hideContextMenu();
                } else if (menuIndex == -3) // Cancel
                {
                    processCancelAction(m_contextMenuObject);
                    hideContextMenu();

                } else if (menuIndex == -2) // Open sub menu
                {
                    // The cursor is saved before filtering, because filtering rewrites the item
                    // array, including the cursor entry.
                    m_contextMenuBackCursor = m_contextMenuItems[2];
                    m_contextMenuOnSubMenu = true;

                    // For the -2 entry the item value stands for the category to filter by, not
                    // for a string to show.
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
     * The parameter shadows the static field, so the assignment goes through the class name;
     * softkeys are refreshed after the message box is prepared, for every state including 0.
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

        // All audio is stopped when the game pauses.
        PMAudio.stopAll();

        m_pauseMenuActive = true;
        m_pauseMenuState = 0;
        // The cursor is reset to the first item every time the menu opens.
        m_pauseMenuItems[2] = 0;
        setupSoftkeys();
    }

    public static void hidePauseMenu()
    {
        m_pauseMenuActive = false;
        setupSoftkeys();
    }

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
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() == true)
                {
                    // State 1 leaves without saving, state 2 saves and stays in the game, state 3
                    // saves and leaves to scene 1.
                    if (m_pauseMenuState != 1)
                    {
                        ArrayHandler.Rms_saveRMSAppSettings();
                        ArrayHandler.Rms_saveRMSGameData();
                    }

                    if (m_pauseMenuState != 2)
                    {
                        changeSceneWithFade(1, -1);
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

    public static void showShortcutMenu()
    {
        m_shortcutByShortcutKey = false;

        if (m_contextMenuActive) hideContextMenu();

        Cursor.stopCursor();

        // Update the menu items with the actions that might be available
        short[] contextMenuCustom = m_shortcutMenuItems;
        m_shortcutMenuActive = true;

        // The menu is rebuilt from scratch each time it opens, so the items follow the current
        // mode and time.
        Main.menuClear(contextMenuCustom, 457, 17);

        // Actions
        if (m_actionQueueSize > 0 && getPlayerSim().lastInteractivityObject == null)
        {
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

            if (Main.m_simWorld.m_houseId == 0)
            {
                Main.menuAppendItem(contextMenuCustom, 793);
            }
        }

        // Map Mode --------------
        if (isMapMode() == true)
        {
            Main.menuAppendItem(contextMenuCustom, 49);
            Main.menuAppendItem(contextMenuCustom, 801);
        }

        // Menu options --------------
        Main.menuAppendItem(contextMenuCustom, 802);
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

    public static void showQuickLinks()
    {
        clearCameraFollow();

        m_quickLinksActive = true;
        short[] quickLinksMenu = m_quickLinksMenu;

        Main.menuClear(quickLinksMenu, 557);

        // Add every visited object type
        int last = Main.m_simWorld.d_objectStringIds.length;
        // Item entries hold object type indexes, not string ids; quickLinksSelect and
        // renderQuickLinks look up objects by them.
        for (int i = 0; i < last; i++)
        {
            if (Main.m_simData.isQuickLinkVisited(i))
            {
                Main.menuAppendItem(quickLinksMenu, i);
            }
        }

        // The cursor index is kept from the last time, so the camera returns to the last selected
        // link.
        quickLinksSelect(m_quickLinksMenu[2]);
        setupSoftkeys();
    }

    public static void hideQuickLinks()
    {
        m_quickLinksActive = false;
        // Closing the quick links also resets the camera Z offset.
        camOffsetZ = 0;
        setupSoftkeys();
    }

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

        // The arrow animations are triggered whenever left or right is pressed, even when the
        // cursor cannot move.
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
        Cursor.setCursorObject(findRandomObjectByType(m_quickLinksMenu[5 + index]));
    }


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

        // The result is used without a null check, so every listed type must have at least one
        // object on the map.
        MapObject object = findRandomObjectByType(selectedQuickLinkId);

        int objDescription = object.getTooltipStringId();

        SDKString descBuffer = AnimationManager.TextHandler_clearStringBuffer();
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
        AnimationManager.drawAnimFrame(733, 0, x, y);
        // The fire point of the marker frame gives the offset at which the link number is drawn.
        AnimationManager.getAnimFrameFirePoint(m_tempInt10, 733, 0, 0);
        SDKString buffer = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer(1 + m_quickLinksMenu[2]);
        AnimationManager.TextHandler_drawString(buffer, 0, x + m_tempInt10[0], y + m_tempInt10[1], 33);
    }

    /**
     * The parameter shadows the static field of the same name, so the field is always written
     * through the class name.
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
                // The chained tests read the previous m_buyModeState, because the field is only
                // overwritten at the end, after this switch; coming back to state 2 from the
                // states listed here keeps the current furniture list instead of rebuilding it.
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
                // Also reads the previous state; returning from state 5 leaves the cursor select
                // flags and distance check as they were.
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
        // The field is assigned only after the switch, so every case above can still compare
        // against the state being left; moving this line earlier would break those checks.
        StateInGame.m_buyModeState = m_buyModeState;
        setupSoftkeys();
    }

}
