package dk.torlatro.skeleton.state;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.GlobalConstants;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;
import dk.torlatro.skeleton.MapObjectSim;

// Event scheduling for the house, zoom and map modes, the player action queue,
// and the basic action dispatch.
public class StateInGame {
    public static int m_simAIEventTimer = 0;

    public static int m_timeHit = 0;

    // Milliseconds that have passed without player input
    public static int m_simInactivityTimer = 0;

    public static int lastVisitorTime = 0;
    public static int currentVisitorChance = 0;

    public static void updateEventsHouse(int deltaTime) {
        if (Debug.DISABLE_EVENTS) return;
        m_simAIEventTimer += deltaTime;

        int house = Main.m_simWorld.m_houseId;

        int interval = 3000;

        if (Main.m_simData.getFastforward()) {
            interval >>= 1;
        }

        if (m_simAIEventTimer > interval) {
            m_simAIEventTimer = 0;

            if (Main.m_simWorld.potentialVisitor != -1) {
                int timeSince = Main.m_simData.getGameTimeAbs() - lastVisitorTime;
                // A visitor may come only after more than 48 units of timeSince/60 since the last
                // one, and only between minutes 360 and 1260 of the day.
                if (timeSince / 60 > 48 && Main.m_simData.isTimeInRange(Main.m_simData.getGameTime(), 360, 1260)) { // 6:00 to 21:00
                    if (nextAvailableBank() != -1) {
                        // A potential visitor already present in the house is replaced by a newly
                        // chosen candidate, and the rest of this tick is skipped.
                        if (findSim(Main.m_simWorld.potentialVisitor) != null) {
                            Main.m_simWorld.potentialVisitor = Main.m_simData.determinePotentialVisitor();
                            return;
                        } else {
                            // Each failed roll raises the chance, so a visitor arrives sooner or
                            // later; the chance is not reset here on success.
                            if (Main.randPercent() < currentVisitorChance) {
                                MapObjectSim sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, findRandomObjectByType(4), Main.m_simWorld.potentialVisitor);
                                sim.setNeedFlag(32);
                                Main.m_simWorld.potentialVisitor = -1;
                            } else {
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
            // Index 0 is the player, so the scheduled sims start at 1.
            for (int i = 1; i < simCount; i++) {
                int flags = Main.m_simData.getTimeFlags(i);

                MapObjectSim sim = findSim(i);
                if (sim != null) {
                    // Time flags 1, 2 or 4 set need 1; flag 0x10 sends the sim to sleep at home or
                    // makes it leave elsewhere.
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
                        // A scheduled sim is created only in its own home and only while a bank is
                        // free; the destination falls back from type 4 to type 3 to parent type 8.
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
            for (int i = 1; i < count; i++) {
                // Only idle sims not occupying anything get random needs; index 0, the player, is
                // skipped.
                if (simObjects[i].isIdle() && simObjects[i].occupiedIsEmpty()) {
                    int event = 0;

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
        if (ArrayHandler.Rms_getAutonomityEnabled()) {
            // The inactivity timer grows only while the player counts as active; once inactive,
            // the idle player receives needs from the data.
            if (isPlayerInactive()) {

                if (player.isIdle()) {
                    int flags = Main.m_simData.getPlayerNeedFlags();

                    if (Main.m_simWorld.m_houseId != 0) {
                        // In houses other than 0, need 0x20 is added unless relation state flag 1
                        // is set for sim 0.
                        if (!Main.m_simData.getSimCurRelStateFlags(0, 1))
                            flags |= 0x20;
                    }

                    player.setNeedFlag(flags);
                }
            } else {
                m_simInactivityTimer += deltaTime;
            }
        } else {
            // With autonomy off, the player keeps no needs.
            player.clearNeedFlags();
        }


    }

    public static boolean firstMapEventHasBeenTriggered = false;

    public static boolean showConsumablesTutorial;

    public static void updateEventsZoomMode(int deltaTime) {
        if (Debug.DISABLE_EVENTS) return;
        m_simAIEventTimer += deltaTime;

        int interval = 5000;

        if (Main.m_simData.getFastforward()) {
            interval >>= 1;
        }

        if (!firstMapEventHasBeenTriggered) {
            // The first map event fires at a quarter of the interval, for example 1250 ms normally
            // or 625 ms on fast forward.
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

            // Map 84 with at most one other sim takes the shopkeeper path below; other maps spawn
            // a visitor and move idle sims.
            if (Main.getNextZoomMapId() != 84 || simObjects.length > 2) {
                // create a visiting sim
                for (int i = 1; i < Main.m_simData.getSimCount() && nextAvailableBank() != -1; i++) {
                    // The loop bounds the number of random picks; the first successful creation
                    // ends it.
                    int which = Main.rand(1, Main.m_simData.getSimCount() - 1);
                    if (findSim(which) == null) {

                        MapObject dest = findRandomMapDestination();

                        MapObjectSim sim = (MapObjectSim) createObjectOnObjectInterestPoint(1, dest, which);
                        if (dest != null && sim != null) {

                            // pick a new location
                            dest = findRandomMapDestination();
                            if (dest.getClosestInterestPoint(sim.getPosX(), sim.getPosZ(), true, null) != -1)
                                sim.beginSimAction(111, dest);

                            break;
                        }
                    }
                }

                // then send idle sims to random destinations
                MapObjectSim[] allSims = getSimObjects();

                int count = allSims.length;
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

                    // The spawn object type comes from the sim's home, so sims without a home (-1)
                    // are not created.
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

    public static MapObject findRandomMapDestination() {
        MapObject[] objects = getObjects();
        int size = objects.length;

        final int mapDestObjectEntries = 257;
        Debug.ASSERT(size <= mapDestObjectEntries, "LGC isn't big enough for destination list");

        // walk the objects in pseudo-random order starting at a random index
        int p = Main.rand(0, size - 1);
        // At most size objects are checked; returns null when none has flag 4096, and callers that
        // dereference the result do not check for that.
        for (int i = 0; i < size; i++) {
            MapObject dest = objects[p];
            if (dest.getFlag(4096)) {
                return dest;
            }
            do {
                // The step p -> (1543*p + 3571) mod 257 is a bijection on 0..256 because 1543 and
                // 257 are coprime, so the walk never repeats an index; indices at or past size are
                // skipped, which is why size must not exceed 257. Example: size 10, p 3 gives 8200
                // mod 257 = 233, skipped, then the walk continues until it lands below 10.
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
        MapObject[] objects = getObjects();
        MapObject used = null;

        // fallback if no bed can be occupied
        MapObject backupPlayerBed = null;

        MapObject o;
        for (int i = 0; i < objects.length; i++) {
            o = objects[i];

            // The first bed that accepts the sim wins; for parent type 8, the last unoccupied one
            // found is kept as the fallback.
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

        // Event 23 also sets relation state flag 1 on sim 0 before the other sims are notified.
        int flags = Main.m_simData.d_actionFlags[event];
        if (event == 23)
            Main.m_simData.setSimCurRelStateFlags(0, 1);

        for (int i = 0; i < count; i++) {
            MapObjectSim other = simObjects[i];
            int oid = other.getId();
            // The player (id 0), the target and the actor never respond to their own event.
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

    public static short[] m_contextMenuItems;
    public static short[] m_contextMenuActions;
    public static boolean m_contextMenuOnSubMenu = false;

    public static void processBasicAction(int action) {
        switch (action) {
            case 43:
            case 63:

                hideMenus();
                break;

            case 49:
                Main.m_simData.delayAlerts();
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
                stateTransition(7);
                stateTransitionBuildMode(1);
                break;
            case 794:
                hideMenus();
                cancelSimAction();
                break;
            case 795:
                hideMenus();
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

    public static int m_actionQueueSize = 0;
    public static int[] m_actionQueueActions;
    public static MapObject[] m_actionQueueArg1s;
    public static int[] m_actionQueueArg2s;
    public static int[] m_actionQueueArg3s;

    /**
     * The arrays are allocated once and reused; later calls only reset the size and clear actions
     * to -1 and targets to null.
     */
    public static void initActionQueue() {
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

    public static void updateSimAction() {
        MapObjectSim playerSim = getPlayerSim();

        int[] simActions = m_actionQueueActions;
        MapObject[] simTargets = m_actionQueueArg1s;

        // Slot 0 mirrors what the player sim is doing; actions with flag 0x40000 are never copied
        // into it, so they run without entering the queue.
        if (m_actionQueueSize > 0) {
            // if the sim is actively doing something, see if it has changed
            // if not, then doit

            if (playerSim.isIdle()) {
                // shift actions down by one
                m_actionQueueSize--;
                // The loop shifts all three slots regardless of the size, so slot 0 always
                // receives what was in slot 1; the vacated slot at the new size has its target
                // cleared so it holds no stale object.
                for (int i = 0; i < 2; i++) {
                    simActions[i] = simActions[i + 1];
                    simTargets[i] = simTargets[i + 1];
                    m_actionQueueArg2s[i] = m_actionQueueArg2s[i + 1];
                    m_actionQueueArg3s[i] = m_actionQueueArg3s[i + 1];
                }
                simTargets[m_actionQueueSize] = null;

                // The next queued action starts only after the idle player has dropped the
                // finished one, so the head of the queue is always the running action.
                if (m_actionQueueSize > 0)
                    startPlayerAction(simActions[0], simTargets[0], m_actionQueueArg2s[0], m_actionQueueArg3s[0]);
            } else {
                // this is current action, so update it
                if (simActions[0] != playerSim.getSimAction()) {
                    // check to see if this is a bad action
                    int action = playerSim.getSimAction();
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

        // Any queued or started action counts as player input and restarts the inactivity
        // tracking.
        resetPlayerInactivity();
        // is the sim busy doing something, if so place it in the queue, otherwise do it

        if (getPlayerSim().isIdle()) {
            startPlayerAction(action, object, arg2, arg3);
        } else {
            int pos;
            // When all three slots are full the last slot is overwritten instead of growing the
            // queue, so the newest request replaces the previous last one.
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
        player.beginSimAction(action, object, arg2, arg3);

        // let sims know that the player has done an action
        MapObjectSim[] sims = getSimObjects();
        int count = sims.length;
        // Every sim other than the player is told about the action and the target object.
        for (int i = 0; i < count; i++) {
            if (sims[i] == null || !sims[i].equals(player))
                sims[i].playerAction(object);
        }
    }

    /**
     * Drops the last queued action; interrupts the player sim when the queue becomes empty
     */
    public static void cancelSimAction() {
        resetPlayerInactivity();
        m_playerSim.setOccupied(null);

        // Removes from the tail; only when the queue becomes empty is the running action
        // interrupted, because slot 0 holds it.
        if (m_actionQueueSize > 0) {
            m_actionQueueSize--;

            m_actionQueueActions[m_actionQueueSize] = -1;
            m_actionQueueArg1s[m_actionQueueSize] = null;

            if (m_actionQueueSize == 0) m_playerSim.interrupt();
        }
    }

    /**
     * Looks for the queued action with the given associated object and removes it from the queue
     *
     * @param associated
     */
    public static void processCancelAction(MapObject associated) {
        resetPlayerInactivity();
        if (associated != null)
            m_playerSim.setOccupied(null);

        if (associated != null && m_actionQueueSize > 0) {
            int pos = ArrayHandler.indexOf(associated, m_actionQueueArg1s);
            // Position 0 is the running action, so it is interrupted instead of removed;
            // updateSimAction drops it once the player becomes idle.
            if (pos == 0) {
                // stop right wherever you are
                getPlayerSim().interrupt();
            } else if (pos > 0) {
                // squash down the array again
                m_actionQueueSize--;
                // Entries after pos are moved down one slot and the freed slot's target is
                // cleared.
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

    public static short m_contextMenuBackCursor = 0;
    public static short m_maxContextMenuItems = 0;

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

            // Slot 0 holding zero after rebuilding means the sub-menu has no entries, so a message
            // box is shown in its place.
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

    public static MapObjectSim m_playerSim = null;

}
