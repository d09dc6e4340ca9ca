/*
 * Runs the full-screen in-game event popups. triggerEvent prepares images and per-event data, then
 * a small state machine moves through 1 (camera settles on the player), 2 (event drawn and
 * accepting keys) and 3 (closing). updateEvent, processKeysEvent and renderEvent are driven each
 * frame and branch on m_eventState and m_eventId. Entering state 3 calls finishEvent, which
 * unloads the event images, picks the follow-up game state and clears the shared statics. All
 * event data lives in static fields, so only one event's state is held at a time. The class also
 * holds frame and sleep helpers, a fade/letterbox post effect and thin wrappers over SDKUtils text
 * and font calls.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKMIDlet;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

/**
 * Every field and method is static, so event state lives in class-wide variables shared by all
 * callers.
 */
public class Event {

    /**
     * Reset by triggerEvent and set by playSound, so each event's sound plays once on its first
     * run-state update.
     */
    public static boolean hasEventSoundPlayed;

    // event engine

    public static int m_eventState;

    /**
     * Selects every per-event branch in this class; ids 0 to 9 are handled, with 8 drawn by
     * drawEventEndOfGame and 9 by drawEventGrand.
     */
    public static int m_eventId;

    /**
     * String ids drawn above and below the event frame in the run state; -1 means no text for that
     * slot.
     */
    public static int m_eventTopStringId, m_eventBottomStringId;

    /**
     * Sim id whose name renderEventMain looks up, skill row for event 4, partner for event 2's
     * kiss frame, and for event 9 both a career override and the switch that decides whether
     * finishEvent swaps house objects.
     */
    public static int m_eventParam;

    /**
     * Accumulates every time step and is not reset anywhere in this class; drawEventStreamers
     * derives scroll position and sway from it.
     */
    public static int m_eventTimer;

    /**
     * Cursor target saved on entering state 1 and restored on entering state 3, so the event can
     * point the cursor at the player in between.
     */
    public static MapObject m_preEventCursorObject;

    // event animations
    public static AnimPlayer apStreamerLeft, apStreamerRight;

    // GrandEvent
    public static int scrollerOffsetY, scrollerOffsetMax, grandEventStringID;

    /**
     * Player for the career animation shown inside the grand frame; drawEventGrand draws it
     * without a null check.
     */
    public static AnimPlayer apGrand;

    /**
     * Stays -1 when the chosen career matches none of the four cases, which skips the animation
     * setup.
     */
    public static int grandEventAnimID;

    /**
     * isGrandEventDone is set only when the scroll reaches its end and gates the confirm key for
     * event 9; grandEventWasCancelled picks the closing message box.
     */
    public static boolean isGrandEventDone, grandEventWasCancelled;

    /**
     * Line-run buffer from SDKUtils.wrapString; element 0 is read as the wrapped line count. It is
     * passed back in as the buffer on the next wrap, and null means nothing is wrapped yet.
     */
    public static short[] wrap;

    /**
     * Slots 0 to 3 hold the frame's collision box (x, y, width, height) relative to its draw
     * position; slots 4 and 5 hold the derived right and bottom edges.
     */
    public static int[] bounds = new int[6];

    /**
     * Grand event text, wrapped once in triggerEvent into wrap.
     */
    public static SDKString strGrand;

    // EndOfGame
    public static int currentEOGPage;

    /**
     * Rebuilt on every draw of an end-of-game page and nulled on each page change.
     */
    public static SDKString strHeader, strBody;

    /**
     * startLine is the 1-based first body line shown; numLinesMax is how many body lines fit
     * between the header and the arrow reserves.
     */
    public static int startLine, numLinesMax;

    /**
     * Computed in updateEvent, and only when the body has more lines than fit.
     */
    public static boolean showArrowUp, showArrowDown;

    public static AnimPlayer apArrowUp, apArrowDown, apBulletinBoard;

    /**
     * arrowHeightReserve is one and a half arrow heights, kept free above and below the body text.
     */
    public static int arrowHeightReserve, arrowWidth;

    /**
     * Four values per page, substituted into the page body strings by Ea_replace.
     */
    public static SDKString[] infoMoney, infoSocial, infoHobby, infoHabits;

    /**
     * Starts an event. It delays alerts, vibrates, enters in-game state 19 and event state 1, runs
     * extra setup for events 8 and 9, then loads the shared and event-specific images. m_eventId
     * must be set before stateTransitionEvent(1), because that call checks for id 9 when deciding
     * on softkeys.
     */
    public static void triggerEvent(int id, int simId, int param, int topStringId, int bottomStringId) {
        hasEventSoundPlayed = false;
        // The palette arrays are reused as scratch buffers for the patched images of events 5 and
        // 6.
        int[] palSources = StateInGame.m_palSources;
        int[] palPatches = StateInGame.m_palPatches;

        Main.m_simData.delayAlerts();

        Camera.PMVibrate_vibrate(540);

        m_eventId = id;
        StateInGame.stateTransition(19);
        stateTransitionEvent(1);

        // End-of-game setup. The arrow and board players are created only when null, so they
        // persist until finishEvent clears them.
        if (m_eventId == 8) {
            AnimationManager.loadImage(7);

            if (apArrowUp == null) {
                apArrowUp = new AnimPlayer();
                apArrowUp.startAnim(752, 4);
            }
            if (apArrowDown == null) {
                apArrowDown = new AnimPlayer();
                apArrowDown.startAnim(751, 4);
            }
            if (apBulletinBoard == null) {
                apBulletinBoard = new AnimPlayer();
                // The board animation is chosen by persona; a persona outside 0 to 3 leaves the
                // player created but not started.
                if (Main.m_simData.m_persona == 0) {
                    apBulletinBoard.startAnim(136, 0);
                }
                if (Main.m_simData.m_persona == 2) {
                    apBulletinBoard.startAnim(137, 0);
                }
                if (Main.m_simData.m_persona == 1) {
                    apBulletinBoard.startAnim(139, 0);
                }
                if (Main.m_simData.m_persona == 3) {
                    apBulletinBoard.startAnim(140, 0);
                }
            }
            // The box of frame 138 becomes both the clip area and the text area in
            // drawEventEndOfGame.
            AnimationManager.getAnimFrameCollisionBox(bounds, 138, 0, 0);
            bounds[4] = bounds[0] + bounds[2];
            bounds[5] = bounds[1] + bounds[3];

            // Measures the line heights of fonts 0 and 1 for the layout below; font 1 stays
            // selected afterwards.
            Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
            int normalLineSize = Ea_getLineSize();
            Ea_setSDKFont(AnimationManager.TextHandler_fonts[1]);
            int bigLineSize = Ea_getLineSize();

            arrowHeightReserve = AnimationManager.getAnimFrameHeight(752, 0) * 3 / 2;
            arrowWidth = AnimationManager.getAnimFrameWidth(752, 0);

            numLinesMax = (bounds[3] - normalLineSize - arrowHeightReserve * 2) / bigLineSize;

            currentEOGPage = 0;
            // Line indices passed to the wrapped-string drawing start at 1, so 1 shows the first
            // line.
            startLine = 1;

            // info money - earn/spent
            infoMoney = new SDKString[4];
            infoMoney[0] = Ea_intToSdkstring((Main.m_simData.m_moneyEarned));
            infoMoney[1] = Ea_intToSdkstring((Main.m_simData.m_moneySpentOnGearMaintenance));
            infoMoney[2] = Ea_intToSdkstring((Main.m_simData.m_moneySpentOnSnacks));
            infoMoney[3] = Ea_intToSdkstring((Main.m_simData.m_moneyEarnedOnProducibles));
            // info social - friends
            infoSocial = new SDKString[4];
            // Only the first four entries of the returned array are read.
            int[] simSet = Main.m_simData.gatherSocialInfo();
            for (int i = 0; i < infoSocial.length; i++)
                infoSocial[i] = Ea_intToSdkstring((simSet[i]));
            // info hobby
            infoHobby = new SDKString[4];
            infoHobby[0] = Ea_intToSdkstring((Main.m_simData.numProduciblesProduced));
            infoHobby[1] = Ea_intToSdkstring((GameConstants.Minigame_numSuccessfulPractices));
            infoHobby[2] = Ea_intToSdkstring((Main.m_simData.m_numTimesPromoted));
            infoHobby[3] = Ea_intToSdkstring((Main.m_simData.m_numTimesFired));
            // info habits
            infoHabits = new SDKString[4];
            infoHabits[0] = Ea_intToSdkstring((Main.m_simData.getTotalDays()));
            infoHabits[1] = Ea_intToSdkstring((StateInGame.numTimesPassedOut));
            infoHabits[2] = Ea_intToSdkstring((StateInGame.numMessagesRead));
            infoHabits[3] = Ea_intToSdkstring((StateInGame.numShowers));

            // final money bonus
            Main.m_simData.adjustMoney((2000), -1);
        }

        // Grand event setup: resets the done and cancel flags and the scroll, then chooses text
        // and animation by career.
        if (m_eventId == 9) {
            isGrandEventDone = false;
            grandEventWasCancelled = false;

            scrollerOffsetY = 0;
            // the player's career, unless the event parameter names another one
            int career = Main.m_simData.getSimCareer(0);
            // For example, param 3 selects career 1, which then maps to string 1044 and animation
            // 144.
            switch (param) {
                case 1:
                    career = 0;
                    break;
                case 2:
                    career = 2;
                    break;
                case 3:
                    career = 1;
                    break;
                case 4:
                    career = 3;
                    break;
            }
            // The -1 sentinels let a career outside 0 to 3 skip both the animation and the text
            // setup below.
            grandEventStringID = -1;
            grandEventAnimID = -1;
            switch (career) {

                case 0:
                    grandEventStringID = 1042;
                    grandEventAnimID = 143;
                    break;
                case 1:
                    grandEventStringID = 1044;
                    grandEventAnimID = 144;
                    break;
                case 2:
                    grandEventStringID = 1043;
                    grandEventAnimID = 141;
                    break;
                case 3:
                    grandEventStringID = 1045;
                    grandEventAnimID = 145;
                    break;
            }
            if (grandEventAnimID != -1) {
                if (apGrand == null)
                    apGrand = new AnimPlayer();
                apGrand.startAnim(grandEventAnimID, 0);
                // The bounds now come from frame 142, the grand frame that drawEventGrand draws at
                // the same origin.
                AnimationManager.getAnimFrameCollisionBox(bounds, 142, 0, 0);
                bounds[4] = bounds[0] + bounds[2];
                bounds[5] = bounds[1] + bounds[3];
            }
            if (grandEventStringID != -1) {
                strGrand = Ea_getString((grandEventStringID));
                Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
                // Wraps to the frame width using font 0, the same font drawEventGrand selects
                // before drawing.
                wrap = Ea_wrapSDKString(strGrand, wrap, bounds[2], (short) 124);
                int grandStringLineSize = Ea_getLineSize();
                // The scroll end in 16.16 fixed point is the full text height plus half a line.
                // For example, 10 lines of 12 pixels give (120 + 6) << 16, so the text rises 126
                // pixels.
                scrollerOffsetMax = (grandStringLineSize * wrap[0] + (grandStringLineSize / 2)) << 16;
            }
            // These softkeys apply while the text scrolls; updateEvent replaces them once the
            // scroll ends.
            Main.setSoftKeys(64, 0);
        }

        // Images 16, 15 and 11 are loaded for every event; finishEvent unloads these and every
        // event-specific image whichever one was loaded.
        AnimationManager.loadImage(16);
        AnimationManager.loadImage(15);
        AnimationManager.loadImage(11);
        // Events 5 and 6 use palette-patched images 9 and 10 instead of a single event image.
        if (m_eventId != 6 && m_eventId != 5) {
            if (m_eventId == 1)
                AnimationManager.loadImage(13);
            else if (m_eventId == 4)
                AnimationManager.loadImage(17);
            else if (m_eventId == 0)
                AnimationManager.loadImage(6);
            else if (m_eventId == 9)
                AnimationManager.loadImage(8);
            else if (m_eventId == 2)
                AnimationManager.loadImage(12);
            else if (m_eventId == 7)
                AnimationManager.loadImage(14);
            else if (m_eventId == 3)
                AnimationManager.loadImage(18);
        } else {
            // patch image with the player's colours
            Main.m_simWorld.getSimPatches(0, palSources, palPatches);
            AnimationManager.loadImage(9, palSources, palPatches, 0);
            // patch image with the career boss's colours
            int jobOfferSimId = Main.m_simData.getCareerBoss(StateInGame.m_jobOfferCareer);
            // Reads StateInGame.m_jobOfferCareer, so that value must be set before event 5 or 6 is
            // triggered.
            Main.m_simWorld.getSimPatches(jobOfferSimId, palSources, palPatches);
            AnimationManager.loadImage(10, palSources, palPatches, 0);
        }

        // These are stored only after setup; the event 9 branch reads the param argument directly.
        m_eventTopStringId = topStringId;
        m_eventBottomStringId = bottomStringId;
        m_eventParam = param;
    }

    /**
     * Called on entering event state 3. It unloads all event images, then chooses what follows by
     * m_eventId; most events return to in-game state 5.
     */
    public static void finishEvent() {
        AnimationManager.unloadImage(16, 0);
        AnimationManager.unloadImage(15, 0);
        AnimationManager.unloadImage(11, 0);
        AnimationManager.unloadImage(9, 0);
        AnimationManager.unloadImage(10, 0);
        AnimationManager.unloadImage(13, 0);
        AnimationManager.unloadImage(17, 0);
        AnimationManager.unloadImage(6, 0);
        AnimationManager.unloadImage(12, 0);
        AnimationManager.unloadImage(14, 0);
        AnimationManager.unloadImage(18, 0);
        AnimationManager.unloadImage(8, 0);
        AnimationManager.unloadImage(7, 0);

        // Stays true unless event 6 chains into the grand event, so that state the new
        // triggerEvent just prepared is not wiped.
        boolean callClearState = true;

        switch (m_eventId) {
            case 0:
                if (StateInGame.m_quickLinksActive) {
                    StateInGame.hideQuickLinks();
                }
                // Event 0 hides any open quick links and returns to the menu scene.
                StateInGame.changeScene(GlobalConstants.PMStateManager_STATE_MENU, -1);
                break;

            case 3:
                // die by woohoo
                if (Main.m_simData.registerWooHoo()) {
                    StateInGame.killPlayer(816);
                } else {
                    StateInGame.stateTransition(5);
                }
                break;

            case 6:
                // At the last level of the player's career description table, the promotion chains
                // straight into grand event 9 with param 0.
                if (Main.m_simData.getSimCareerLevel(0) == (Main.m_simData.d_careerLevelDescStrings[Main.m_simData
                        .getSimCareer(0)].length) - 1) {
                    // This nested triggerEvent resets m_eventState to 1 while the outer
                    // stateTransitionEvent(3) is still running. Because m_eventId is now 9, that
                    // outer call then skips setupSoftkeys.
                    Event.triggerEvent(9, -1, 0, -1, -1);
                    callClearState = false;
                } else {
                    StateInGame.stateTransition(5);
                }
                break;

            case 9:
                int oldJobOfferObjectType = -1;
                int newJobOfferObjectType = -1;
                // Param 0 marks a grand event reached from the player's own career, the only case
                // that upgrades house objects and shows a closing message.
                if (m_eventParam == 0) {
                    switch (Main.m_simData.getSimCareer(0)) {
                        case 0:
                            oldJobOfferObjectType = 37;
                            newJobOfferObjectType = 33;
                            break;
                        case 1:
                            oldJobOfferObjectType = 39;
                            newJobOfferObjectType = 35;
                            break;
                        case 2:
                            oldJobOfferObjectType = 38;
                            newJobOfferObjectType = 34;
                            break;
                        case 3:
                            oldJobOfferObjectType = 40;
                            newJobOfferObjectType = 36;
                            break;
                    }

                    // replace the career object in the player's house with its new version
                    if (oldJobOfferObjectType != -1 && newJobOfferObjectType != -1) {
                        // Each house object of the old type gets a new-type object at the same x,
                        // z and facing, after which slot n is sold.
                        for (int n = 0; n < Main.m_simWorld.m_playerHouseObjectTypes.length; n++) {
                            if (Main.m_simWorld.m_playerHouseObjectTypes[n] == oldJobOfferObjectType) {
                                Main.m_simWorld.objectBuyNoRecalc(newJobOfferObjectType,
                                        Main.m_simWorld.m_playerHouseObjectXs[n], Main.m_simWorld.m_playerHouseObjectZs[n],
                                        Main.m_simWorld.m_playerHouseObjectFacingDirs[n]);
                                Main.m_simWorld.objectSell(n);
                            }
                        }
                    }
                    // The message box title depends on whether the scroll was cancelled with the
                    // negative softkey.
                    if (grandEventWasCancelled)
                        StateInGame.showMessageBox(1056, 1055);
                    else
                        StateInGame.showMessageBox(1057, 1055);
                } else {
                    StateInGame.stateTransition(5);
                }
                break;

            default:
                StateInGame.stateTransition(5);
                break;
        }
        // Clears every event player, string and scroll flag so the next trigger rebuilds them;
        // m_eventTimer and currentEOGPage are left untouched.
        if (callClearState) {
            apStreamerLeft = apStreamerRight = null;
            wrap = null;
            apGrand = null;
            strGrand = null;
            apArrowUp = null;
            apArrowDown = null;
            apBulletinBoard = null;
            infoMoney = null;
            infoSocial = null;
            infoHabits = null;
            infoHobby = null;
            showArrowUp = false;
            showArrowDown = false;
            startLine = 1;
            strHeader = null;
            strBody = null;
        }
    }

    /**
     * Sets the event state and resets StateInGame.m_stateTime. Entering 1 saves the cursor and
     * targets the player; entering 3 restores the cursor and runs finishEvent.
     */
    public static void stateTransitionEvent(int state) {
        m_eventState = state;
        StateInGame.m_stateTime = 0;

        switch (m_eventState) {
            case 1:
                m_preEventCursorObject = Cursor.m_cursorObject;
                Cursor.setCursorObject(StateInGame.getPlayerSim());
                break;

            case 3:
                Cursor.setCursorObject(m_preEventCursorObject);
                m_preEventCursorObject = null;
                finishEvent();
                break;
        }
        // Event 9 sets its own softkeys through Main.setSoftKeys in triggerEvent and updateEvent.
        if (m_eventId != 9) {
            StateInGame.setupSoftkeys();
        }
    }

    public static void updateEvent(int timeStepFixed) {
        // This total feeds the streamer motion and keeps growing across events.
        m_eventTimer += timeStepFixed;

        if (apStreamerLeft != null) {
            apStreamerLeft.updateAnim(timeStepFixed);
        }
        if (apStreamerRight != null) {
            apStreamerRight.updateAnim(timeStepFixed);
        }
        if (apArrowUp != null) {
            apArrowUp.updateAnim(timeStepFixed);
        }
        if (apArrowDown != null) {
            apArrowDown.updateAnim(timeStepFixed);
        }

        switch (m_eventState) {
            case 1: // startup state

                // wait for camera to focus on player
                StateInGame.updateCamera(timeStepFixed);
                // The run state begins only once the camera reaches the player; the cursor is
                // hidden for the event's duration.
                if (StateInGame.m_cameraAtDest) {
                    Cursor.setCursorObject(null);
                    stateTransitionEvent(2);
                }
                break;

            case 2: // run state
                // Called every run-state update, but its flag lets the sound start only once.
                playSound();
                if (m_eventId == 8) {
                    if (apBulletinBoard != null)
                        apBulletinBoard.updateAnim(timeStepFixed);
                    if (wrap != null && wrap[0] > numLinesMax) {
                        // update arrows
                        showArrowUp = (startLine > 1);
                        showArrowDown = ((startLine < (wrap[0] - numLinesMax + 1)));
                    }
                }
                if (m_eventId == 9) {
                    if (apGrand != null)
                        apGrand.updateAnim(timeStepFixed);
                    // scroll the stuff up
                    if (scrollerOffsetY < scrollerOffsetMax) {
                        scrollerOffsetY += timeStepFixed * 196;
                        if (scrollerOffsetY > scrollerOffsetMax) {
                            scrollerOffsetY = scrollerOffsetMax;
                            isGrandEventDone = true;
                            Main.setSoftKeys(0, 8);
                        }
                    }
                }
                // The gem animation keeps running during every event's run state.
                StateInGame.m_playerGemAnimPlayer.updateAnim(timeStepFixed);
                break;
        }
    }

    /**
     * Keys are read only in the run state; the confirm keys and the positive softkey share one
     * branch.
     */
    public static void processKeysEvent() {
        if (m_eventState == 2) {
            if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()
                    || ArrayHandler.PMInput_isPressed(4)) {
                AnimationManager.TextHandler_m_wrapChunkStringIds[0] = -1;

                // the grand event only closes this way once its text has scrolled through
                switch (m_eventId) {
                    // Page 0 plus pages 1 to 4. Confirming on page 4 closes the event, and
                    // clearing wrap makes the next draw rewrap the new page.
                    case 8:
                        showArrowUp = showArrowDown = false;
                        startLine = 1;
                        strHeader = null;
                        strBody = null;
                        wrap = null;
                        currentEOGPage++;
                        if (currentEOGPage > 4) {
                            currentEOGPage = 4;
                            stateTransitionEvent(3);
                        }
                        break;
                    case 9:
                        if (isGrandEventDone)
                            stateTransitionEvent(3);
                        break;

                    default:
                        stateTransitionEvent(3);
                        break;
                }
            }
            // The negative softkey closes any event in the run state; the cancel flag is set
            // regardless of event id, and triggerEvent resets it only for event 9.
            if (Main.softPressNeg()) {
                grandEventWasCancelled = true;
                stateTransitionEvent(3);
            }
            // Up and down move the window two lines at a time, clamped to 1 through wrap[0] -
            // numLinesMax + 1; with 15 lines and 11 visible, pressing down from 4 stops at 5.
            if (wrap != null && wrap[0] > numLinesMax) {
                if (ArrayHandler.PMInput_isPressed(32))
                    startLine = Math.max(1, startLine - 2);
                if (ArrayHandler.PMInput_isPressed(64))
                    startLine = (Math.min((wrap[0] - numLinesMax + 1), startLine + 2));

            }
        }
    }

    /**
     * State 1 keeps drawing the normal scene while the camera moves; nothing is drawn in state 3.
     */
    public static void renderEvent() {
        if (m_eventState == 1) {
            StateInGame.renderMain();
            StateInGame.renderSoftkeyBar();
        } else if (m_eventState == 2) {
            renderEventMain();
            StateInGame.renderSoftkeyBar();
        }
    }

    /**
     * Draws the dimming backdrop, then the streamers and frame for the current event id.
     */
    public static void renderEventMain() {
        // general environment lightbox
        AnimationManager.drawAnimFrame(120, 0, 120, 130);

        SDKString stringId = null;
        // The sim name is looked up whenever m_eventParam is not -1, but only events 1 to 3 pass
        // it to the frame.
        if (m_eventParam != -1) {
            stringId = AnimationManager.TextHandler_getString(Main.m_simData.getSimName(m_eventParam));
        }
        switch (m_eventId) {
            case 0:
                drawEventFrame(133, ArrayHandler.Rms_getSimName(), AnimationManager.TextHandler_getString(368));
                break;

            case 1:
                drawEventStreamers(128, 125, false);
                drawEventFrame(148, ArrayHandler.Rms_getSimName(), stringId);
                break;

            case 2:
                drawEventStreamers(125, 359, false);
                drawEventFrame(146, ArrayHandler.Rms_getSimName(), stringId);
                drawEventKissSims();
                break;

            case 3:
                drawEventStreamers(125, 132, false);
                drawEventFrame(154, ArrayHandler.Rms_getSimName(), stringId);
                break;

            case 4:
                int id = m_eventParam;
                // Each skill row holds the two streamer animations in entries 0 and 1 and the
                // frame animation in entry 2.
                drawEventStreamers(Main.m_simData.d_skillIconAnims[id][0], Main.m_simData.d_skillIconAnims[id][1], false);
                drawEventFrame(Main.m_simData.d_skillIconAnims[id][2], null, null);
                break;

            case 5:
                drawEventStreamers(129, Main.m_simData
                        .getCareerStreamer(Main.m_simData.getSimCareer(0)), false);
                drawEventFrame(134, null, null);
                break;

            case 6:
                drawEventStreamers(129, Main.m_simData
                        .getCareerStreamer(Main.m_simData.getSimCareer(0)), false);
                drawEventFrame(135, null, null);
                break;

            case 7:
                drawEventStreamers(156, Main.m_simData.getPersonaIcon(), false);
                drawEventFrame(149, null, null);
                break;

            case 8:
                // The end-of-game screen uses one animation on both sides and, with isPart set,
                // animated players instead of static frames.
                drawEventStreamers(696, 696, true);
                drawEventEndOfGame();
                break;

            case 9:
                drawEventGrand();
                break;
        }
    }

    /**
     * Draws frame 142, clips to its box for the career animation, then clips to the box's bottom
     * 30 pixels and draws the text from the box bottom minus the scroll offset, so it rises
     * through that strip. It needs apGrand and wrap from triggerEvent, and it restores the
     * caller's clip.
     */
    public static void drawEventGrand() {
        int posX = 120;
        int posY = 122;

        AnimationManager.drawAnimFrame(142, 0, posX, posY);

        int[] clip = { ArrayOptimizer.PMGraphics_getClipX(), ArrayOptimizer.PMGraphics_getClipY(),
                ArrayOptimizer.PMGraphics_getClipWidth(), ArrayOptimizer.PMGraphics_getClipHeight() };
        ArrayOptimizer.PMGraphics_setClip(posX + bounds[0], posY
                + bounds[1], bounds[2],
                bounds[3]);
        apGrand.drawAnim(posX, posY);

        Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
        // For example, with posY 122, box y -80 and height 160 the box bottom is 202; an offset of
        // 40 << 16 puts the first line at 162.
        int stringY = posY + bounds[1] + bounds[3]
                - (scrollerOffsetY >> 16);
        ArrayOptimizer.PMGraphics_setClip(posX + bounds[0], posY
                + bounds[1] + bounds[3] - 30,
                bounds[2], 30);
        Ea_drawWrappedSDKString(strGrand, wrap, 1, wrap[0], posX,
                stringY, 17);

        ArrayOptimizer.PMGraphics_setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Draws the end-of-game board with a header and a scrollable body for currentEOGPage. The body
     * string is rebuilt and rewrapped on every draw, and the wrap buffer is reused; the clip is
     * restored before the arrows are drawn.
     */
    public static void drawEventEndOfGame() {
        int posX = 120;
        int posY = 122;

        AnimationManager.drawAnimFrame(138, 0, posX, posY);
        apBulletinBoard.drawAnim(posX, posY);

        int[] clip = { ArrayOptimizer.PMGraphics_getClipX(), ArrayOptimizer.PMGraphics_getClipY(),
                ArrayOptimizer.PMGraphics_getClipWidth(), ArrayOptimizer.PMGraphics_getClipHeight() };
        ArrayOptimizer.PMGraphics_setClip(posX + bounds[0], posY
                + bounds[1], bounds[2],
                bounds[3]);

        Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
        int stringY = posY + bounds[1] + Ea_getLineSize();
        int tempString;
        // Page 0 has a plain body; pages 1 to 4 fill placeholders from the matching info array.
        switch (currentEOGPage) {
            case 1:
                tempString = 337;
                strBody = Ea_getString(332);
                strBody = Ea_replace(strBody, infoMoney);
                break;
            case 2:
                tempString = 338;
                strBody = Ea_getString(333);
                strBody = Ea_replace(strBody, infoSocial);
                break;
            case 3:
                tempString = 339;
                strBody = Ea_getString(334);
                strBody = Ea_replace(strBody, infoHobby);
                break;
            case 4:
                tempString = 340;
                strBody = Ea_getString(335);
                strBody = Ea_replace(strBody, infoHabits);
                break;
            default:
                tempString = 336;
                strBody = Ea_getString(331);

                break;
        }
        strHeader = Ea_getString((tempString));

        Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
        // The header sits one line below the box top, and the body starts one arrow reserve below
        // it.
        AnimationManager.TextHandler_drawString(strHeader, 0, posX, stringY, 33);

        Ea_setSDKFont(AnimationManager.TextHandler_fonts[1]);
        wrap = Ea_wrapSDKString(strBody, wrap, bounds[2], (short) 124);
        AnimationManager.TextHandler_drawWrappedSDKString(
                strBody,
                wrap,
                startLine,
                Math.min(numLinesMax, (wrap[0] - startLine + 1)),
                posX,
                stringY + arrowHeightReserve,
                17);

        // The clip is restored first so the arrows may extend outside the box.
        ArrayOptimizer.PMGraphics_setClip(clip[0], clip[1], clip[2], clip[3]);

        if (showArrowUp) {
            apArrowUp.drawAnim(posX, stringY);
        }
        if (showArrowDown) {
            // The down arrow sits on the box's bottom edge.
            int arrowDownY = posY + bounds[1] + bounds[3];
            apArrowDown.drawAnim(posX, arrowDownY);
        }
    }

    /**
     * Position of the last drawn event frame; drawEventKissSims reads it, so it must run after
     * drawEventFrame.
     */
    public static int FRAME_X, FRAME_Y;

    public static void drawEventFrame(int animId, SDKString string1, SDKString string2) {
        // The results of these two calls are discarded.
        AnimationManager.TextHandler_getLineHeight(0);
        AnimationManager.getAnimFrameHeight(StateInGame.m_playerGemAnimPlayer.getAnimID(), 0);

        int adjust = 0;
        if (m_eventId == 0) {
            // Event 0's frame is drawn 26 pixels lower than the others.
            adjust = 26;
        }

        FRAME_X = 120;
        FRAME_Y = 130 + adjust;

        // draw frame
        AnimationManager.drawAnimFrame(animId, 0, FRAME_X, FRAME_Y);
        if (string1 != null) {
            // Frame fire points 0 and 1 give the text anchor offsets, written into the shared
            // StateInGame.m_tempInt10 buffer.
            AnimationManager.getAnimFrameFirePoint(StateInGame.m_tempInt10, animId, 0, 0);
            AnimationManager.TextHandler_drawString(string1, 1, FRAME_X + StateInGame.m_tempInt10[0],
                    FRAME_Y + 1 + StateInGame.m_tempInt10[1], 17);
        }
        if (string2 != null) {
            AnimationManager.getAnimFrameFirePoint(StateInGame.m_tempInt10, animId, 0, 1);
            AnimationManager.TextHandler_drawString(string2, 1, FRAME_X + StateInGame.m_tempInt10[0],
                    FRAME_Y + 1 + StateInGame.m_tempInt10[1], 17);
        }
        // Event 7 draws the player's HUD sim at fire point 0 of the frame.
        if (m_eventId == 7) {
            AnimationManager.getAnimFrameFirePoint(StateInGame.m_tempInt10, animId, 0, 0);
            Debug.UserInterface_drawHUDSim(FRAME_X + StateInGame.m_tempInt10[0], FRAME_Y
                    + StateInGame.m_tempInt10[1], 0, true, 0, false);
        }

        // draw text
        if (m_eventState == 2) {
            // Text appears only in the run state. The top text is centred halfway between the
            // screen top and the frame top; for example, FRAME_Y 130 and height 100 give a top
            // edge of 80 and a text y of 40.
            if (m_eventTopStringId != -1) {
                // top part
                int halfPoint = FRAME_Y - (AnimationManager.getAnimFrameHeight(animId, 0) >> 1);
                halfPoint >>= 1;
                // Events 3 and 6 show their top text as a wavy string rather than a wrapped chunk.
                if (m_eventId == 3 || m_eventId == 6) {
                    AnimationManager.TextHandler_renderWavyString(
                            0,
                            m_eventTopStringId,
                            0,
                            FRAME_X,
                            halfPoint,
                            3);
                } else {
                    AnimationManager.TextHandler_drawWrappedStringChunk(
                            0,
                            m_eventTopStringId,
                            0,
                            Debug.UserInterface_m_uiMessageBoxWrapWidth,
                            FRAME_X,
                            halfPoint,
                            3);
                }
            }

            if (m_eventBottomStringId != -1) {
                // bottom part
                int halfPoint = FRAME_Y + (AnimationManager.getAnimFrameHeight(animId, 0) >> 1);
                // Centred between the frame bottom and y 245; for example, a bottom at 180 gives
                // 245 - (65 >> 1) = 213.
                halfPoint = 245
                        - ((245 - halfPoint) >> 1);
                AnimationManager.TextHandler_drawWrappedStringChunk(
                        0,
                        m_eventBottomStringId,
                        0,
                        Debug.UserInterface_m_uiMessageBoxWrapWidth,
                        FRAME_X,
                        halfPoint,
                        3);
            }
        }
    }

    /**
     * Draws two columns of streamers at x 40 and 200, one row every 45 pixels, scrolling up as
     * m_eventTimer grows and swaying up to 36 pixels by cosine. With isPart set, both animated
     * players are created once, while both are null, and are drawn instead of static frames.
     */
    public static void drawEventStreamers(int anim1, int anim2, boolean isPart) {

        if (isPart) {
            if (apStreamerLeft == null && apStreamerRight == null) {
                apStreamerLeft = new AnimPlayer();
                apStreamerLeft.startAnim(anim1, 4);

                apStreamerRight = new AnimPlayer();
                apStreamerRight.startAnim(anim2, 4);
            }
        }

        // streamers scroll up both screen sides, swaying and alternating between the two anims
        int bottomLim = 245 + Math.max(AnimationManager.getAnimFrameHeight(anim1, 0),
                AnimationManager.getAnimFrameHeight(anim2, 0));
        // spawnY is the negated 16.16 offset within a 90-pixel, two-row period. Past -45 pixels it
        // shifts one row down and starts with anim2 to keep the alternation. For example, timer
        // 5000 gives -4,250,000, which becomes -1,300,880, about -20 pixels, with anim2 first.
        int spawnY = -((m_eventTimer * 850) % (90 << 16));
        int spawnNow = anim1;
        if (spawnY < (-45 << 16)) {
            spawnY += 45 << 16;
            spawnNow = anim2;
        }

        // Each row advances the sway phase by rotStep. The starting phase subtracts the part of a
        // row already scrolled, so each row's sway follows it upward.
        int rotStep = 164709;
        int rotMaxFrac = m_eventTimer * 125 % 411775
                - Camera.MathExt_Fdiv(Camera.MathExt_Fmul(rotStep, -spawnY), (45 << 16));

        // Rows start above the screen and continue past y 245 by the tallest animation's height,
        // so no gap shows at either edge.
        for (int i = spawnY >> 16; i < bottomLim; i += 45) {

            int chooChooX = Camera.MathExt_Fmul(36, Camera.MathExt_Fcos(rotMaxFrac));
            int chooChooY = i;
            // Event 6 adds frame 160 fifteen pixels above each anim2 streamer.
            if (spawnNow == anim2 && m_eventId == 6)
                AnimationManager.drawAnimFrame(160, 0, 40 + chooChooX,
                        chooChooY - 15);
            if(isPart)
                apStreamerLeft.drawAnim(40 + chooChooX, chooChooY);
            else
                AnimationManager.drawAnimFrame(spawnNow, 0, 40 + chooChooX, chooChooY);

            // The right column is offset in phase by 82354 and sits 22 pixels lower, so the two
            // sides do not move in step.
            chooChooX = Camera.MathExt_Fmul(36, Camera.MathExt_Fcos(rotMaxFrac + 82354));
            chooChooY = i + 22;
            if (spawnNow == anim2 && m_eventId == 6)
                AnimationManager.drawAnimFrame(160, 0, 200 + chooChooX,
                        chooChooY - 15);
            if(isPart)
                apStreamerRight.drawAnim(200 + chooChooX, chooChooY);
            else
                AnimationManager.drawAnimFrame(spawnNow, 0, 200 + chooChooX, chooChooY);

            rotMaxFrac += rotStep;

            // Each row swaps to the other animation.
            if (spawnNow == anim1) {
                spawnNow = anim2;
            } else if (spawnNow == anim2) {
                spawnNow = anim1;
            }
        }
    }

    /**
     * Chooses a frame of anim 147 from the player's and the partner's attribute 0: both 0 gives 3,
     * player 0 with another value gives 0, another value with partner 0 gives 1, and otherwise 2.
     * It draws at the frame position set by the preceding drawEventFrame.
     */
    public static void drawEventKissSims() {
        int sim0Gender = Main.m_simData.getSimAttribute(0, 0);
        int simXGender = Main.m_simData.getSimAttribute(m_eventParam, 0);

        int animId = -1;
        if (sim0Gender == 0) {
            if (simXGender == 0) {
                animId = 3;
            } else {
                animId = 0;
            }
        } else {
            if (simXGender == 0) {
                animId = 1;
            } else {
                animId = 2;
            }
        }

        if (animId != -1) {
            AnimationManager.drawAnimFrame(147, animId, FRAME_X, FRAME_Y);
        }
    }

    /**
     * Plays at most once per triggered event; ids 0 and 8 have no sound.
     */
    public static void playSound() {
        if (!hasEventSoundPlayed) {
            hasEventSoundPlayed = true;
            switch (m_eventId) {
                case 1:
                case 2:
                case 3:
                    PMAudio.play(15, 1);
                    break;
                case 4:
                case 7:
                    PMAudio.play(1, 1);
                    break;
                case 5:
                case 6:
                    PMAudio.play(14, 1);
                    break;
                case 9:
                    PMAudio.play(13, 1);
                    break;
            }
        }
    }

    public static boolean PMSystem_externalPause;

    /**
     * Runs each frame: updates audio, reads keys, then calls Main.preFlush.
     */
    public static void PMSystem_nextFrame() {
        PMAudio.update();

        ArrayHandler.PMInput_readKeys();

        Main.preFlush();
    }

    /**
     * Any exception from the sleep, including interruption, is swallowed and the call returns
     * early.
     */
    public static void PMSystem_sleep(long timeInMillis) {
        try {
            Thread.sleep(timeInMillis);
        } catch (Exception e) {
        }
    }

    public static void PMSystem_gc() {
    }

    public static void PMSystem_forceGC() {
    }

    /**
     * Only its low byte is read by PostEffects_draw to size the letterbox bars.
     */
    public static int PostEffects_m_color;

    public static boolean PostEffects_m_fading;

    /**
     * Ranges from 0 to 0xffffff and steps in multiples of 0x030303, so its three bytes move
     * together.
     */
    public static int PostEffects_m_fadeColor;

    public static int PostEffects_m_fadeDir;

    public static void PostEffects_init() {
    }

    /**
     * The step is dir * 0x030303 * (timeStepFixed >> 3). For example, a step of 64 adds 0x181818,
     * while steps below 8 add nothing. The result is then clamped at the target end.
     */
    public static void PostEffects_update(int timeStepFixed) {
        if (!PostEffects_m_fading)
            return;

        PostEffects_m_fadeColor += PostEffects_m_fadeDir * 0x030303 * (timeStepFixed >> 3);

        if (PostEffects_m_fadeDir > 0 && PostEffects_m_fadeColor >= 0x00ff_ffff) {
            PostEffects_m_fadeColor = 0x00ff_ffff;
        } else if (PostEffects_m_fadeDir < 0 && PostEffects_m_fadeColor <= 0) {
            PostEffects_m_fadeColor = 0x0;
        }
    }

    public static void PostEffects_draw() {
        // Bar height comes from the low byte: 0 gives 131, so the bars meet; 255 gives 131 -
        // (66300 >> 9) = 2, so the screen is nearly open. The top bar covers 0 to h and the bottom
        // bar starts at 260 - h.
        int h = 131 - ((PostEffects_m_color & 0xff) * 260 >> 9);
        ArrayOptimizer.PMGraphics_setColor(0x000000);
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, h);
        ArrayOptimizer.PMGraphics_fillRect(0, 260 - h, 240, h);

        // The fading flag is cleared here rather than in update, so the clamped final value is
        // drawn once before fading stops.
        if (PostEffects_m_fadeDir > 0 && PostEffects_m_fadeColor >= 0x00ff_ffff || PostEffects_m_fadeDir < 0
                && PostEffects_m_fadeColor <= 0)
            PostEffects_m_fading = false;
    }

    /**
     * A fade-out runs the value from 0xffffff down to 0, which closes the letterbox bars; a
     * fade-in runs the reverse.
     */
    public static void PostEffects_startFadeOut() {
        PostEffects_m_fadeColor = 0x00ff_ffff;
        PostEffects_m_fadeDir = -1;
        PostEffects_m_fading = true;
    }

    public static void PostEffects_startFadeIn() {
        PostEffects_m_fadeColor = 0x0;
        PostEffects_m_fadeDir = 1;
        PostEffects_m_fading = true;
    }

    /**
     * Leaves the fade-out end values but stops fading, so PostEffects_renderFade draws nothing.
     */
    public static void PostEffects_stopFade() {
        PostEffects_m_fadeColor = 0x00ff_ffff;
        PostEffects_m_fadeDir = -1;
        PostEffects_m_fading = false;
    }

    public static boolean PostEffects_isFading() {
        return PostEffects_m_fading;
    }

    public static boolean PostEffects_isFadingOut() {
        return (PostEffects_isFading() && PostEffects_m_fadeDir == -1);
    }

    /**
     * A colour of -1 uses the current fade value; nothing is drawn unless a fade is running.
     */
    public static void PostEffects_renderFade(int color) {
        if (!PostEffects_m_fading)
            return;

        PostEffects_m_color = color != -1 ? color : PostEffects_m_fadeColor;
        PostEffects_draw();
    }

    /**
     * Dims the screen with horizontal lines every third row from y 0 to 243.
     */
    public static void PostEffects_renderBackgroundDim() {
        AnimationManager.setColor(31);
        for (int i = 0; i < 245; i += 3)
            ArrayOptimizer.PMGraphics_drawLine(0, i, 240, i);
    }

    public static SDKString Ea_replace(SDKString base, SDKString[] _params) {
        return base.replace(_params);
    }

    public static SDKString Ea_replaceFirst(SDKString base, SDKString replacePattern) {
        return base.replaceFirst(replacePattern);
    }

    public static SDKString Ea_replaceFirst(SDKString base, String replacePattern) {
        return base.replaceFirst(replacePattern);
    }

    /**
     * Formats the number in decimal, with a leading minus sign for negative values.
     */
    public static SDKString Ea_intToSdkstring(int i) {
        return new SDKString(Integer.toString(i));
    }

    public static short[] Ea_wrapSDKString(SDKString str, short[] runsBuffer, int breakWidth,
            short breakChar) {
        return SDKUtils.wrapString(str, runsBuffer, breakWidth, breakChar);
    }

    public static void Ea_drawWrappedSDKString(SDKString str, short[] runs, int startLine, int numLines,
            int x, int y, int anchor) {
        SDKUtils.drawWrappedString(str, runs, startLine, numLines, x, y, anchor);
    }

    public static void Ea_setSDKFont(Object fontData) {
        SDKUtils.setFont(fontData);
    }

    public static SDKString Ea_stringToSDKString(String str) {
        return new SDKString(str);
    }

    public static Object Ea_loadSDKFont(SDKImage fontImage, byte[] textHeader) {
        return SDKUtils.loadFont(fontImage, textHeader);
    }

    public static int Ea_loadTextHeader(byte[] textHeader) {
        return SDKUtils.loadTextHeader(textHeader);
    }

    public static int Ea_chooseLanguage(int prefferedLang) {
        return SDKUtils.chooseLanguage(prefferedLang);
    }

    public static String Ea_getAppProp(String prop) {
        return SDKMIDlet.getAppProp(prop);
    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise compareTo decides.
     */
    public static boolean Ea_equal(SDKString s1, SDKString s2) {
        if (s1 == null && s2 == null)
            return true;
        if (s1 == null || s2 == null)
            return false;
        return s1.compareTo(s2) == 0;
    }

    public static void Ea_drawString(SDKString str, int x, int y, int anchor) {
        SDKUtils.drawString(str, x, y, anchor);
    }

    public static int Ea_getLineSize() {
        return SDKUtils.getLineSize();
    }

    public static SDKString Ea_getString(int id, SDKString _def) {
        return SDKUtils.getString(id, _def);
    }

    /**
     * Passes null as the fallback string to SDKUtils.getString.
     */
    public static SDKString Ea_getString(int id) {
        return SDKUtils.getString(id, null);
    }

    public static int Ea_getSpaceSpacing() {
        return SDKUtils.getSpaceSpacing();
    }

    public static int Ea_getLeadingSpacing() {
        return SDKUtils.getLeadingSpacing();
    }

    public static int Ea_getStringSize(SDKString text) {
        return SDKUtils.getStringSize(text);
    }

    public static int Ea_getCurrentLanguage() {
        return SDKUtils.getCurrentLanguage();
    }

    public static boolean Ea_setCurrentLanguage(int lang) {
        return SDKUtils.setCurrentLanguage(lang);
    }

    public static int Ea_loadStringsChunk(int id) {
        return SDKUtils.loadStringsChunk(id);
    }

    public static void Ea_drawSubString(SDKString text, int from, int length, int x, int y, int anchor) {
        SDKUtils.drawSubString(text, from, length, x, y, anchor);
    }

    public static int Ea_getSubStringSize(SDKString text, int from, int length) {
        return SDKUtils.getSubStringSize(text, from, length);
    }

    public static SDKString Ea_getHeaderString(int stringsRange, int id, SDKString def) {
        return SDKUtils.getHeaderString(stringsRange, id, def);
    }

    /**
     * Passes null as the fallback string to SDKUtils.getHeaderString.
     */
    public static SDKString Ea_getHeaderString(int stringsRange, int id) {
        return SDKUtils.getHeaderString(stringsRange, id, null);
    }
}
