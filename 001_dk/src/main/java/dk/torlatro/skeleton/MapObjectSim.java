/*
 * Drives one simulated character through a per-frame state machine (idle, posture change, walking,
 * feedback, waiting for attention or for an occupancy slot, listening, hidden, waiting) and an
 * action system in which each action is a list of phase codes read from
 * Main.m_simData.d_actionPhases. beginSimAction stores the action and its arguments and starts the
 * first phase. beginSimPhase performs a phase, usually through simStateTransition or simFeedback.
 * endSimPhase runs that phase's cleanup and then either begins the next listed phase or calls
 * endSimAction, which applies the action's results, returns the sim to action 0 and starts any
 * queued action. failSimPhase and interrupt cut this chain short, setting runtime flags 4 and 2
 * that endSimAction and beginSimPhase check. Two sims share state through setConversation,
 * setOccupied interest-point claims and respondToAction, and render2D draws the sim and its
 * feedback floater, then calls render2DPost on a partner sim so it is drawn after.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

public class MapObjectSim extends MapObject {

    /**
     * Written only by handlePostureChange and read back by simStateTransition case 2 right after
     * that call; holds the sub-appearance that animates the current posture step.
     */
    private int m_transitionSubAppearance = 0;
    private int m_appearance = 0;
    private int m_subAppearance = 0;
    private int m_appearanceBank = 0;
    /**
     * State code that update() dispatches on. State 8 also makes render2D skip the sim, and state
     * 9 destroys it inside simStateTransition, so it has no update case.
     */
    public int m_simState = 0;
    /**
     * Time summed from dt since the last simStateTransition; update stops adding once it reaches
     * 3000000 so the int cannot grow without bound while a sim stays in one state. Idle, feedback,
     * attention, occupancy and waiting timeouts compare against it.
     */
    private int m_simStateTime = 0;
    /**
     * Current posture code; walking requires 0, as asserted in simStateTransition case 3.
     * m_targetPosture is the goal that repeated posture-change states reach one
     * handlePostureChange step at a time.
     */
    private int m_posture = 0;
    private int m_targetPosture = 0;
    /**
     * Object the sim sits, lies or phones on; set in handlePostureChange and gotoSleep, and
     * released in cleanUpOldState once a posture change ends in standing.
     */
    private MapObject m_postureObject;
    /**
     * Index into d_actionPhases, d_actionFlags and d_actionWorldArgs; 0 is the action that
     * endSimAction installs through beginSimAction(0, null) when an action finishes.
     */
    private int m_simAction = 0;
    /**
     * Position within d_actionPhases[m_simAction]. endSimPhase increments it, and the stand-up
     * detours decrement it first so the phase that needed standing runs again after phase 29.
     */
    private int m_simActionPhaseIndex = 0;
    /**
     * Current phase code. It is not always the list entry at m_simActionPhaseIndex, because phases
     * 9, 29 and 1 are also begun directly.
     */
    private int m_simPhase = 0;
    /**
     * Target of the action: an object or, when its isMapObject is false, another sim. Arg2 and
     * arg3 hold a fixed-point destination for phases 1 to 3, a recipe or item id for cooking,
     * eating and planting, or the relation flags that respondToAction passes so feedback can show
     * a response floater.
     */
    private MapObject m_simActionArg1;
    private int m_simActionArg2 = 0;
    private int m_simActionArg3 = 0;
    /**
     * Last finished action, written by endSimAction before it resets to action 0.
     */
    public int m_simActionPrev = 0;
    /**
     * Single-slot queue where -1 means empty. queueSimAction and the barge-in path in simWalkTo
     * overwrite it, and endSimAction starts it once the sim is idle again.
     */
    private int m_queuedSimAction = 0;
    private MapObject m_queuedSimActionArg1;
    private int m_queuedSimActionArg2 = 0;
    private int m_queuedSimActionArg3 = 0;
    /**
     * Bit set of pending needs and visit markers: 0x20 while in a conversation, 0x200 after
     * knocking on a door, 0x100 to leave, 4 cleared after actions 128 and 129, and the
     * GENERIC_NEEDS bits that checkNeeds turns into object actions.
     */
    private int m_needFlags = 0;
    /**
     * Summed in idle state; checkNeeds runs once it passes 2500 and this sim's own occupied slots
     * are empty.
     */
    private int m_needCheckTimer = 0;
    /**
     * Object and interest-point index this sim holds through setOccupied; the index is -1 when
     * nothing is held.
     */
    private MapObject m_occupiedObject;
    private int m_occupiedIndex = 0;
    /**
     * Current waypoint in fixed-point world units; simUpdateWalking moves toward it one axis at a
     * time.
     */
    private int m_walkDestXF = 0;
    private int m_walkDestZF = 0;
    /**
     * Path as interleaved x,z pairs filled by pathFind. m_walkPathLength counts ints, so a length
     * of 10 holds five points, and -1 marks a finished walk; m_walkPathPoint indexes pairs, not
     * ints.
     */
    private int[] m_walkPath;
    private int m_walkPathLength = 0;
    private int m_walkPathPoint = 0;
    /**
     * When set, the walk ends one point earlier than normal; simWalkTo stores it for each walk.
     */
    private boolean m_walkStopShort = false;
    /**
     * Target object position recorded when the path was planned; if the target has moved by the
     * time a waypoint is reached, the walk is replanned.
     */
    private int m_checkPosXF = 0;
    private int m_checkPosZF = 0;
    /**
     * Id of the conversation partner, -1 for none. The conversation timer ends the talk after
     * 20000; the last-conversation timer then counts a cooldown and is -1 when none runs, which
     * checkNeeds requires before starting a chat.
     */
    private int m_conversationSim = 0;
    private int m_conversationTimer = 0;
    private int m_lastConversationTimer = 0;
    /**
     * Feedback parameters set by simFeedback and reset by endFeedback: the sub-appearance to show
     * (-1 means use d_actionWorldArgs), whether it runs on a timer, whether the timer is an
     * absolute game time, the timer value, and the floater animation drawn above the sim by
     * animation player 2.
     */
    private int m_feedbackSubAppearance = 0;
    private boolean m_feedbackLoop = false;
    private boolean m_feedbackRealTime = false;
    private int m_feedbackTime = 0;
    private int m_feedbackFloaterAnimId = 0;
    private boolean m_feedbackAnimateFloater = false;
    /**
     * Speech-bubble icon drawn at the floater's fire point during phase 5.
     */
    private int m_feedbackSpeechBubbleAnimId = 0;
    /**
     * Sound ids picked at random for the player's speech in phase 5, chosen by the sim's attribute
     * 0.
     */
    private int[] m_speakMale = {8, 8};
    private int[] m_speakFemale = {9, 9};
    /**
     * Object of the player's current phase-50 interaction; cleanUpAfterInteractivity applies its
     * after-effects and clears it.
     */
    public MapObject lastInteractivityObject;
    /**
     * Facing remembered when the player idles in posture 2, with -551 as the unset marker. It is
     * restored when feedback returns to idle and cleared when the sim stops walking.
     */
    private int callOverDirectionDir = -551;
    /**
     * Need bits that checkNeeds tests in this order; together they form the mask 0x5e (2 + 8 + 16
     * + 4 + 64 = 94).
     */
    private int[] GENERIC_NEEDS = {2, 8, 16, 4, 64};

    /**
     * getSimActionArg1Sim tests isMapObject being false before it casts an action target to
     * MapObjectSim.
     */
    public MapObjectSim() {
        isMapObject = false;
    }

    /**
     * Must run before update or render2D: it allocates the walk path buffer and animation players
     * and puts the sim into idle state 1.
     */
    public final void init(int mapTileCol, int mapTileRow, int offX, int offY, int idArg) {
        super.init(mapTileCol, mapTileRow, offX, offY, idArg);

        m_simState = 0;

        m_posture = 0;
        m_targetPosture = 0;
        m_postureObject = null;

        m_simAction = 0;
        m_simPhase = 0;
        m_simActionArg1 = null;

        // -1 marks the queue empty; the field default of 0 would otherwise read as a queued action
        // 0.
        m_queuedSimAction = -1;
        m_queuedSimActionArg1 = null;

        m_occupiedObject = null;
        m_occupiedIndex = -1;

        // The walk destination starts at the current position, so nothing moves until simWalkTo
        // plans a path.
        m_walkDestXF = getPosX();
        m_walkDestZF = getPosZ();
        // Fixed buffer handed to pathFind; 529 ints hold 264 full x,z pairs.
        m_walkPath = new int[529];

        m_conversationSim = -1;
        m_lastConversationTimer = -1;

        m_feedbackSubAppearance = -1;
        m_feedbackLoop = true;
        m_feedbackAnimateFloater = false;
        m_feedbackSpeechBubbleAnimId = -1;

        // Player 2 carries the feedback floater used by render2D and simStateTransition case 4;
        // player 0 is read as the body animation.
        getAnimPlayerCreate(2);
        getAnimPlayerCreate(1);

        // -1 is no valid appearance, so the setAppearance calls below always see a change and
        // install an animation set.
        m_appearance = -1;
        m_subAppearance = 0;

        // Map mode uses appearance 2 with a per-sim colour bank. Elsewhere attribute 0 picks
        // appearance 0 or 1 and the bank is -1, which makes render2D draw nothing until setBank
        // stores a bank.
        if (StateInGame.isMapMode()) {
            m_appearanceBank = Main.m_simData.getSimMacromapColor(idArg);
            setAppearance(2);
        } else {
            if (Main.m_simData.getSimAttribute(idArg, 0) == 0) {
                setAppearance(0);
            } else {
                setAppearance(1);
            }

            m_appearanceBank = -1;
        }

        // Id 0 is treated as the player throughout this class. Its six buff slots are re-applied
        // so runtime flags and effect animations match the active buffs; -1 marks an empty slot.
        if (idArg == 0) {
            for (int i = 0; i < 6; i++) {
                if (Main.m_simData.m_buffsActive[i] != -1) {
                    startBuff(Main.m_simData.m_buffsActive[i]);
                }
            }
        }

        // Entering idle with posture 0 sets sub-appearance 0.
        simStateTransition(1);
    }

    /**
     * Called each frame with the elapsed time dt. It advances the timers, then hands dt to the
     * update routine for the current state; states 0 and 9 have no routine.
     */
    public final void update(int dt) {
        if (m_simStateTime < 3000000) {
            m_simStateTime += dt;
        }

        // A conversation lasting more than 20000 is cleared on both sims. clearConversation sets
        // the last-conversation timer to 0, which starts the cooldown branch below on later
        // frames.
        if (m_conversationSim != -1) {
            m_conversationTimer += dt;

            if (m_conversationTimer > 20000) {
                GlobalConstants.PMDebug_println("conversation timed out");
                clearConversation();
            }
        } else if (m_lastConversationTimer >= 0) {
            // Cooldown: counts up from 0 past 20000, then returns to -1 so checkNeeds may try a
            // chat again.
            m_lastConversationTimer += dt;

            if (m_lastConversationTimer > 20000) {
                m_lastConversationTimer = -1;
            }
        }

        switch (m_simState) {
            case 1:
                simUpdateIdle(dt);
                break;
            case 2:
                simUpdateChangePosture(dt);
                break;
            case 3:
                simUpdateWalking(dt);
                break;
            case 4:
                simUpdateFeedback(dt);
                break;
            case 5:
                simUpdateGetAttention(dt);
                break;
            case 6:
                simUpdateGetOccupied(dt);
                break;
            case 7:
                simUpdateListen(dt);
                break;
            case 8:
                simUpdateHide(dt);
                break;
            case 10:
                simUpdateWaiting(dt);
                break;
        }
    }

    /**
     * Draws nothing while hidden (state 8) or without a colour bank. Screen position is the world
     * position projected by SimWorld plus the camera pixel offset, with camOffsetZ shifted down 16
     * bits out of fixed point.
     */
    public final void render2D() {
        if (m_simState == 8 || m_appearanceBank == -1) {
            return;
        }

        SimWorld m_simWorld = Main.m_simWorld;
        int cameraPixelX = m_simWorld.getCameraPixelX();
        int cameraPixelY = m_simWorld.getCameraPixelY();
        int sxi = cameraPixelX + m_simWorld.coordWorldToScreenPixelsX(getPosX(), getPosZ());
        int syi = (cameraPixelY + m_simWorld.coordWorldToScreenPixelsY(getPosX(), getPosZ())) - (StateInGame.camOffsetZ >> 16);

        AnimPlayer animPlayer = null;

        // Sub-appearance 45 is drawn by render2DPost at a position taken from the action target
        // (getBathSimPos), so the normal body draw is skipped.
        if (m_subAppearance != 45) {
            // The shadow is drawn only outside map mode, when the event state is not 2, and only
            // for target postures 0 and 6.
            if (!StateInGame.isMapMode() && Event.m_eventState != 2) {
                if (m_targetPosture == 0 || m_targetPosture == 6) {
                    // Shadow under the sim
                    AnimationManager.drawAnimFrame(109, 0, sxi, syi);
                }
            }

            // The colour bank is selected for the sim's frames and reset to 0 afterwards, so later
            // draws use the default bank.
            AnimationManager.setBank(m_appearanceBank);

            animPlayer = getAnimPlayer(0);

            // Outside map mode drawSimAnim applies body size and shirt; in map mode the player
            // also gets a gem 16 pixels above its position.
            if (!StateInGame.isMapMode()) {
                drawSimAnim(animPlayer.getAnimID(), animPlayer.getCurrAnimFrame(), sxi, syi);
            } else {
                animPlayer.drawAnim(sxi, syi);

                if (getId() == 0) {
                    StateInGame.renderPlayerGem(sxi, syi - 16);
                }
            }

            // A sim target that is not seated on a posture object has its render2DPost overlay
            // drawn right after this sim, so the pair is drawn in order.
            if (getSimActionArg1Sim() != null && getSimActionArg1Sim().getPostureObject() == null) {
                getSimActionArg1Sim().render2DPost();
            }

            AnimationManager.setBank(0);
        }

        animPlayer = getAnimPlayer(2);

        // The floater is drawn only while the feedback time is positive, player 2 is still
        // animating and map mode is not 2.
        if ((m_feedbackTime > 0) && animPlayer.isAnimating() && (StateInGame.m_mapMode != 2)) {
            int fireScreenOffset = 10;
            int[] firePos = MapObject.s_tempInt10;
            int fireYOffset = 65536;

            // The floater's y is syi + (fireYOffset * 10 >> 16) - 70. With the default 65536 that
            // is syi - 60; when the smoothstep result is 0 it is syi - 70, so the animated floater
            // moves over a 10-pixel range as the feedback time passes between 1000 and 2000.
            if (m_feedbackAnimateFloater) {
                fireYOffset = Camera.MathExt_smoothstepF(1000, 2000, m_feedbackTime);
            }

            int fireYPos = syi + (fireYOffset * 10 >> 16) - 60;

            fireYPos -= fireScreenOffset;

            AnimationManager.drawAnim(animPlayer, sxi, fireYPos);

            // In phase 5 the talk icon chosen in simStateTransition case 4 is drawn at fire point
            // 0 of the floater's current frame, offset from the floater's origin.
            if (m_simPhase == 5) {
                animPlayer.getFirePointCurrFrame(firePos, 0);
                AnimationManager.drawAnimFrame(m_feedbackSpeechBubbleAnimId, 0, sxi + firePos[0], fireYPos + firePos[1]);
            }
        }
    }

    /**
     * Draws the overlay animation set (third argument true) for the current sub-appearance and
     * facing, skipping set 0 and animation 359. It uses the current frame of this sim's own player
     * 0 so overlay and body stay in step.
     */
    public final void render2DPost() {
        int animSetId = Main.m_simWorld.getSubAppearanceAnimSet(m_appearance, m_subAppearance, true);

        if (animSetId != 0) {
            int animId = Main.m_simWorld.getAnim(animSetId, getFacingDir());

            if (animId != 359) {
                int cameraPixelX = Main.m_simWorld.getCameraPixelX();
                int cameraPixelY = Main.m_simWorld.getCameraPixelY();
                int sxi = cameraPixelX;
                int syi = cameraPixelY;

                // For the bath sub-appearance the position comes from the action target's
                // getBathSimPos, added to the camera offset, instead of from the sim's projected
                // world position.
                if (m_subAppearance == 45) {
                    int[] simPos = MapObject.s_tempInt10;

                    m_simActionArg1.getBathSimPos(simPos);
                    sxi += simPos[0];
                    syi += simPos[1];
                } else {
                    sxi += Main.m_simWorld.coordWorldToScreenPixelsX(getPosX(), getPosZ());
                    syi += Main.m_simWorld.coordWorldToScreenPixelsY(getPosX(), getPosZ());
                }

                int animPlayFrame = getAnimPlayer(0).getCurrAnimFrame();

                AnimationManager.setBank(m_appearanceBank);
                drawSimAnim(animId, animPlayFrame, sxi, syi);
                AnimationManager.setBank(0);
            }
        }
    }

    /**
     * Draws one frame with size 601 for appearance 0 and 499 otherwise, and a shirt equal to
     * attribute 2 plus 1. Only for the player, a shared temp buffer receives a fire point, and the
     * gem is rendered there when drawAnimFrameExt reports success.
     */
    public void drawSimAnim(int animId, int animFrameNr, int sxi, int syi) {
        int size = m_appearance == 0 ? 601 : 499;
        int shirt = Main.m_simData.getSimAttribute(getId(), 2) + 1;
        int[] firePointIsPlayer = null;
        boolean player = getId() == 0;

        if (player) {
            firePointIsPlayer = MapObject.s_tempInt10;
        }

        boolean result = AnimationManager.drawAnimFrameExt(animId, animFrameNr, sxi, syi, size, shirt, firePointIsPlayer);

        if (player && result) {
            StateInGame.renderPlayerGem(firePointIsPlayer[0], firePointIsPlayer[1]);
        }
    }

    public final int getTooltipStringId() {
        return Main.m_simData.getSimName(getId());
    }

    /**
     * Setting m_subAppearance to -1 before reapplying the old value forces setSubAppearance to
     * reload the animation set for the new appearance, since it only reloads on change.
     */
    private final void setAppearance(int appearance) {
        if (m_appearance != appearance) {
            m_appearance = appearance;

            int prevSubApp = m_subAppearance;
            m_subAppearance = -1;

            setSubAppearance(prevSubApp);
        }
    }

    /**
     * The requested value is first remapped by SimWorld for facing, with facings 0 and 1 counting
     * as left. The animation set is reloaded only when the mapped value differs from the current
     * one, so a repeated call leaves the running animation alone.
     */
    public final void setSubAppearance(int subAppearance) {
        boolean left = (getFacingDir() == 0) || (getFacingDir() == 1);
        subAppearance = Main.m_simWorld.mapSubAppearance(subAppearance, left);

        if (m_subAppearance != subAppearance) {
            m_subAppearance = subAppearance;

            int animSetId = Main.m_simWorld.getSubAppearanceAnimSet(m_appearance, subAppearance, false);

            setAnimSet(animSetId);
        }
    }

    public final void setBank(int bank) {
        m_appearanceBank = bank;
    }

    public final int getBank() {
        return m_appearanceBank;
    }

    /**
     * Single entry point for state changes: it cleans up the old state, sets runtime flag 128
     * (some cases below clear it again), resets m_simStateTime and picks the sub-appearance for
     * the new state.
     */
    private final void simStateTransition(int newState) {
        // When the player leaves feedback for idle while in posture 2, the facing remembered at
        // the end of this method is restored, undoing any turn made during the feedback.
        if (newState == 1 && this.m_simState == 4 && m_posture == 2 && getId() == 0) {
            if (callOverDirectionDir != -551) {
                setFacingDir(callOverDirectionDir);
            }
        }

        // Cleanup reads m_simState as the old state, so it must run before the field is
        // overwritten.
        cleanUpOldState(this.m_simState, newState);

        setRuntimeFlag(128);

        int prevState = this.m_simState;
        this.m_simState = newState;

        m_simStateTime = 0;

        int tempAppearence = -1;

        switch (newState) {
            case 1: {
                // Idle appearance depends on the current posture
                int subAppearence = 0;

                // Postures 1 and 2 share idle sub-appearance 19; posture 0 and any unlisted
                // posture idle with 0.
                switch (m_posture) {
                    case 4:
                        subAppearence = 15;
                        break;
                    case 5:
                        subAppearence = 49;
                        break;
                    case 1:
                        subAppearence = 19;
                        break;
                    case 2:
                        subAppearence = 19;
                        break;
                    case 3:
                        subAppearence = 23;
                        break;
                    case 6:
                        subAppearence = 38;
                        break;
                    case 7:
                        subAppearence = 31;
                        break;
                    default:
                        subAppearence = 0;
                        break;
                }

                setSubAppearance(subAppearence);
                break;
            }
            case 2: {
                // handlePostureChange() writes the appearance into m_transitionSubAppearance. It starts at -1 so the
                // assert catches a posture pair it does not handle.
                m_transitionSubAppearance = tempAppearence;

                // handlePostureChange uses the old posture as its default result; the assert then
                // rejects a step that leaves the posture unchanged.
                int newPosture = handlePostureChange(m_posture);
                int postureApp = m_transitionSubAppearance;

                Debug.ASSERT(newPosture != m_posture, "invalid posture change");
                Debug.ASSERT(postureApp != -1, "invalid posture transition appearance type");

                m_posture = newPosture;
                unsetRuntimeFlag(128);
                setSubAppearance(postureApp);
                break;
            }
            // Walking uses sub-appearance 1; in map mode simUpdateWalking may switch the whole
            // appearance between 2 and 3.
            case 3:
                Debug.ASSERT(m_posture == 0, "not standing but trying to walk!");

                setSubAppearance(1);

                // Only on the first walking transition (previous state not 3) does an off-screen
                // player get camera follow; cleanUpOldState stops following when the walk ends.
                if (getId() == 0 && StateInGame.isMapMode() && !isInView() && (prevState != 3)) {
                    StateInGame.setCameraFollow(this);
                }
                break;
            case 4: {
                // A floater id of -1 stops player 2 so render2D draws no floater; phase 5 also
                // looks up the talk icon for the action.
                if (m_feedbackFloaterAnimId != -1) {
                    AnimPlayer feedbackAnimPlayer = getAnimPlayer(2);
                    feedbackAnimPlayer.startAnim(m_feedbackFloaterAnimId, 20);

                    if (m_simPhase == 5) {
                        m_feedbackSpeechBubbleAnimId = Main.m_simData.getActionTalkIcon(m_simAction);
                    }
                } else {
                    getAnimPlayer(2).setAnimating(false);
                }

                // simFeedback callers pass -1 to use the action's world argument as the
                // sub-appearance.
                if (m_feedbackSubAppearance == -1) {
                    m_feedbackSubAppearance = Main.m_simData.d_actionWorldArgs[m_simAction];
                }

                MapObjectSim targetSim = getSimActionArg1Sim();

                // Actions 87 and 88 ask actionAccept whether the target accepts. On acceptance the
                // target shows 33 and this sim 36, the value simUpdateFeedback checks before
                // counting the kiss of action 88; otherwise 35 and 34. These branches need a sim
                // target, since getSimActionArg1Sim returns null for objects.
                if ((m_simAction == 87) || (m_simAction == 88)) {
                    if (Main.m_simData.actionAccept(getId(), targetSim.getId(), m_simAction)) {
                        targetSim.unsetRuntimeFlag(128);
                        targetSim.setSubAppearance(33);
                        m_feedbackSubAppearance = 36;
                    } else {
                        targetSim.unsetRuntimeFlag(128);
                        targetSim.setSubAppearance(35);
                        m_feedbackSubAppearance = 34;
                    }
                } else if (m_simAction == 98) {
                    targetSim.unsetRuntimeFlag(128);
                    targetSim.setSubAppearance(27);
                } else if (m_simAction == 89) {
                    // Action 89 fires event 3 only when the target accepts; it changes no
                    // appearance here.
                    int targetId = targetSim.getId();

                    if (Main.m_simData.actionAccept(getId(), targetId, m_simAction)) {
                        Event.triggerEvent(3, -1, targetId, 940, -1);
                    }
                }

                // Non-looping feedback (a negative time span) clears the flag 128 set above.
                if (!m_feedbackLoop) {
                    unsetRuntimeFlag(128);
                }

                setSubAppearance(m_feedbackSubAppearance);
                break;
            }
            case 5:
                setSubAppearance(0);
                break;
            case 6:
                setSubAppearance(0);
                break;
            case 7: {
                setFacingObject(m_simActionArg1);

                int appearence = 7;

                if (getSimActionArg1Sim() != null) {
                    if ((getSimActionArg1Sim().getSimAction() == 87) || (getSimActionArg1Sim().getSimAction() == 88)) {
                        appearence = 0;
                    }
                }

                setSubAppearance(appearence);
                break;
            }
            case 9:
                destroy();
                break;
            case 10:
                setSubAppearance(0);
                break;
        }

        // Runs after the switch, so it sees the new state and the current facing; the restore at
        // the top of this method reads this value.
        if (this.m_simState == 1 && m_posture == 2 && getId() == 0) {
            callOverDirectionDir = getFacingDir();
        }
    }

    /**
     * Called by simStateTransition before the state field changes, with both the old and the new
     * state.
     */
    public final void cleanUpOldState(int oldState, int newState) {
        switch (oldState) {
            case 2:
                // Leaving a posture change that ended standing releases the object's post-render
                // link and forgets it; simUpdateChangePosture has already used the object to step
                // off a chair by then.
                if (m_postureObject != null && (m_posture == 0)) {
                    m_postureObject.releasePostRenderTarget(this);
                    m_postureObject = null;
                }
                break;
            // Leaving the walking state clears the remembered facing. In map mode, ending a walk
            // sets appearance 2 (appearance 3 is set only while driving on roads) and releases the
            // camera if it follows this sim.
            case 3:
                callOverDirectionDir = -551;

                if (newState != 3) {
                    if (StateInGame.isMapMode()) {
                        setAppearance(2);

                        if (StateInGame.getCameraFollow() != null && StateInGame.getCameraFollow().equals(this)) {
                            StateInGame.setCameraFollow(null);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Works out the next posture step toward m_targetPosture from m_posture. Returns the new
     * posture and leaves the transition appearance in m_transitionSubAppearance. Some targets take two steps through
     * posture 1; for example, reaching 4 from 0 goes 0 to 1, then 1 to 4. simUpdateChangePosture
     * keeps transitioning until the target is reached.
     */
    private final int handlePostureChange(int newPosture) {
        // The action target is the object being sat on, lain on or phoned; it is also stored as
        // the posture object used for the later step back to standing.
        MapObject sitTarget = m_simActionArg1;

        switch (m_posture) {
            default:
                Debug.ASSERT(false, "invalid current posture");
            // From standing: target 7 picks up the phone, 3 and 6 need no object, and 1, 4 and 5
            // all go to posture 1 first; the final else covers target 2, a seat that may snap.
            case 0:
                if (m_targetPosture == 7) {
                    m_transitionSubAppearance = 29;
                    newPosture = 7;
                    m_postureObject = sitTarget;

                    sitTarget.phonePickup();
                } else if (m_targetPosture == 3) {
                    m_transitionSubAppearance = 22;
                    newPosture = 3;
                } else if (m_targetPosture == 1 || m_targetPosture == 4 || m_targetPosture == 5) {
                    m_postureObject = sitTarget;
                    sitTarget.setPostRenderTarget(this);
                    m_transitionSubAppearance = 20;
                    newPosture = 1;
                } else if (m_targetPosture == 6) {
                    m_transitionSubAppearance = 39;
                    newPosture = 6;
                } else {
                    Debug.ASSERT(sitTarget != null, "sitting without a chair");

                    sitTarget.setPostRenderTarget(this);
                    m_postureObject = sitTarget;

                    // The sim first moves 524288 (8 << 16) along its approach facing, then is
                    // nudged 131072 along the chair's facing, and either the chair snaps 196608
                    // toward the sim or the sim covers that distance itself. Example, sim and
                    // chair both facing 0: dx = 524288 + 131072 = 655360; a snapping chair moves x
                    // by -196608, otherwise dx becomes 655360 + 196608 = 851968.
                    int dx = 0;
                    int dz = 0;

                    switch (getFacingDir()) {
                        case 0:
                            dx = 524288;
                            break;
                        case 1:
                            dz = 524288;
                            break;
                        case 2:
                            dx = -524288;
                            break;
                        case 3:
                            dz = -524288;
                            break;
                        default:
                            Debug.ASSERT(false, "invalid sim facing");
                            break;
                    }

                    int chairFacing = sitTarget.getFacingDir();
                    int chairSnapDx = 0;
                    int chairSnapDz = 0;

                    // The sim takes the chair's facing here; dx and dz above were chosen from the
                    // approach facing before this change.
                    setFacingDir(chairFacing);

                    switch (chairFacing) {
                        case 0:
                            chairSnapDx = -196608;
                            dx += 131072;
                            break;
                        case 1:
                            chairSnapDz = -196608;
                            dz += 131072;
                            break;
                        case 2:
                            chairSnapDx = 196608;
                            dx -= 131072;
                            break;
                        case 3:
                            chairSnapDz = 196608;
                            dz -= 131072;
                            break;
                        default:
                            Debug.ASSERT(false, "invalid chair facing");
                            break;
                    }

                    // Runtime flag 131072 on the chair records the snap so simUpdateChangePosture
                    // can move the chair back by 196608 when the sim stands.
                    if (sitTarget.chairShouldSnap()) {
                        sitTarget.setPos(sitTarget.getPosX() + chairSnapDx, sitTarget.getPosZ() + chairSnapDz);
                        sitTarget.setRuntimeFlag(131072);
                    } else {
                        dx -= chairSnapDx;
                        dz -= chairSnapDz;
                    }

                    setPos(getPosX() + dx, getPosZ() + dz);

                    m_transitionSubAppearance = 20;
                    newPosture = 2;
                }
                break;
            // From posture 1 the sim can stand or go on to 4 or 5; reaching 5 also starts an
            // adjustment of 1638400 (25 << 16) on motive 1. A target of 1 is not handled here,
            // because performPhasePosture ends the phase when the sim is already in that posture.
            case 1:
                if (m_targetPosture == 0) {
                    m_transitionSubAppearance = 18;
                    newPosture = 0;
                } else if (m_targetPosture == 4) {
                    m_transitionSubAppearance = 17;
                    newPosture = 4;
                } else if (m_targetPosture == 5) {
                    m_transitionSubAppearance = 48;
                    newPosture = 5;

                    Main.m_simData.setMotiveAdjust(1, 1638400);
                }
                break;
            // Every other posture steps down: 4 and 5 return to 1 and the rest to 0, so going from
            // 5 to 4 takes the steps 5, 1, 4.
            case 2:
                m_transitionSubAppearance = 18;
                newPosture = 0;
                break;
            case 3:
                m_transitionSubAppearance = 25;
                newPosture = 0;
                break;
            case 4:
                m_transitionSubAppearance = 16;
                newPosture = 1;
                break;
            case 5:
                m_transitionSubAppearance = 50;
                newPosture = 1;
                break;
            case 6:
                m_transitionSubAppearance = 37;
                newPosture = 0;
                break;
            case 7:
                m_transitionSubAppearance = 30;
                newPosture = 0;
                // Leaving the phone posture hangs up the posture object.
                m_postureObject.phoneHangup();
                break;
        }

        return newPosture;
    }

    /**
     * A non-negative time span makes the feedback timed: a countdown in dt units or, with
     * realTime, an absolute game time compared against getGameTimeAbs. A negative span ends the
     * feedback when the body animation stops. The transition to state 4 reads these fields.
     */
    public final void simFeedback(int subAppearance, int timeSpan, int floaterAnim, boolean animateFloater, boolean realTime) {
        m_feedbackSubAppearance = subAppearance;
        m_feedbackLoop = timeSpan >= 0;
        m_feedbackTime = timeSpan;
        m_feedbackFloaterAnimId = floaterAnim;
        m_feedbackAnimateFloater = animateFloater;
        m_feedbackRealTime = realTime;

        simStateTransition(4);
    }

    /**
     * Called from endSimPhase for phases 5 to 7; sets the timer and floater to -1 so render2D
     * stops drawing the floater.
     */
    private final void endFeedback() {
        m_feedbackSubAppearance = -1;
        m_feedbackLoop = false;
        m_feedbackTime = -1;
        m_feedbackFloaterAnimId = -1;
        m_feedbackAnimateFloater = false;
        m_feedbackRealTime = true;
    }

    /**
     * Hidden state 8: render2D draws nothing, and simUpdateHide ends the phase once the time has
     * passed.
     */
    private final void simHide(int timeSpan, boolean realTime) {
        m_feedbackTime = timeSpan;
        m_feedbackRealTime = realTime;

        simStateTransition(8);
    }

    /**
     * Checks, in order, the buff reaction, mood reactions, the seated reaction, bed proximity and
     * finally needs; the first that starts an action returns, since beginSimAction leaves idle.
     */
    private final void simUpdateIdle(int dt) {
        updateAnim(dt);

        m_needCheckTimer += dt;

        // Only for type-0 sims: after 3000 in idle with buff slot 10 active, action 3 starts;
        // after 3500 standing, mood above 4915200 (75 << 16) starts action 5 and mood below
        // -3276800 (-50 << 16) starts action 6.
        if (getType() == 0) {
            if (m_simStateTime > 3000) {
                if (Main.m_simData.buffGetActiveSlot(10) != -1) {
                    beginSimAction(3, null);
                    return;
                }
            }

            if (m_simStateTime > 3500 && m_posture == 0) {
                int moodLevel = Main.m_simData.getMoodLevel();

                if (moodLevel > 4915200) {
                    beginSimAction(5, null);
                    return;
                } else if (moodLevel < -3276800) {
                    beginSimAction(6, null);
                    return;
                }
            }
        }

        // Seated in posture 1 on a parent-type 8 object: once a random parent-type 21 object has
        // runtime flag 64 and 1000 have passed, action 16 starts, or 15 when that object also has
        // flag 32768.
        if (m_posture == 1 && m_postureObject.getParentType() == 8) {
            MapObject barObject = StateInGame.findRandomObjectByParentType(21);
            boolean playerInView = barObject != null && barObject.getRuntimeFlag(64);

            if (playerInView && (m_simStateTime > 1000)) {
                int action = 16;

                if (barObject.getRuntimeFlag(32768)) {
                    action = 15;
                }

                beginSimAction(action, null);
                return;
            }
        }

        // Standing idle for over 5000 near a flagged parent-type 17 object starts action 17 when
        // the Manhattan tile distance is under 8: tiles 3 and 4 away (7) qualify, 4 and 4 away (8)
        // do not.
        if (m_posture == 0 && (m_simStateTime > 5000)) {
            MapObject bedObject = StateInGame.findRandomObjectByParentType(17);
            boolean playerInView = bedObject != null && bedObject.getRuntimeFlag(64);

            if (playerInView) {
                int bedAreaX = Main.m_simWorld.coordWorldToWorldTileX(bedObject.getPosX());
                int bedAreaZ = Main.m_simWorld.coordWorldToWorldTileZ(bedObject.getPosZ());
                int curAreaX = Main.m_simWorld.coordWorldToWorldTileX(getPosX());

                int curAreaZ = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());

                if ((Math.abs(curAreaX - bedAreaX) + Math.abs(curAreaZ - bedAreaZ)) < 8) {
                    beginSimAction(17, null);
                    return;
                }
            }
        }

        // The timer is reset only when the check runs, so a sim that stays occupied past 2500
        // checks its needs on the first idle update after its slots empty.
        if (m_needCheckTimer > 2500) {
            if (occupiedIsEmpty()) {
                m_needCheckTimer = 0;
                checkNeeds();
            }
        }
    }

    public MapObject getPostureObject() {
        return m_postureObject;
    }

    /**
     * Each posture step ends when its animation stops, and another state 2 transition performs the
     * next step, so a two-step change such as 0 to 1 to 4 passes through here twice.
     */
    private final void simUpdateChangePosture(int dt) {
        updateAnim(dt);

        if (!isAnimating()) {
            // Standing up from a parent-type 6 seat: unit dx and dz point along the facing. A
            // snapped chair is moved back 196608; otherwise the sim steps that much further back
            // (offZ = 131072 + 196608).
            if (m_posture == 0 && m_postureObject != null && m_postureObject.getParentType() == 6) {
                int dx = 0;
                int dz = 0;
                int offZ = 131072;
                int chairSnapXF = 196608;

                switch (getFacingDir()) {
                    default:
                        Debug.ASSERT(false, "invalid facing, getting off chair");
                    case 0:
                        dx = 1;
                        break;
                    case 1:
                        dz = 1;
                        break;
                    case 2:
                        dx = -1;
                        break;
                    case 3:
                        dz = -1;
                        break;
                }

                MapObject chair = m_postureObject;

                if (chair.getRuntimeFlag(131072)) {
                    chair.unsetRuntimeFlag(131072);
                    chair.setPos(chair.getPosX() + (dx * chairSnapXF), chair.getPosZ() + (dz * chairSnapXF));
                } else {
                    offZ += chairSnapXF;
                }

                // Try stepping off to either side of the seat
                int sideOff = 524288;

                // The two candidates are 524288 to either side of the sim across its facing and
                // offZ behind it. With facing 0 (dx = 1) candidate 0 is (x - offZ, z + 524288) and
                // candidate 1 is (x - offZ, z - 524288).
                int newX0 = getPosX() + dz * sideOff + dx * -offZ;
                int newZ0 = getPosZ() + dx * sideOff + dz * -offZ;
                boolean canExit0 = Main.m_simWorld.isWorldPointWalkable(newX0, newZ0);

                int newX1 = getPosX() + dz * -sideOff + dx * -offZ;
                int newZ1 = getPosZ() + dx * -sideOff + dz * -offZ;
                boolean canExit1 = Main.m_simWorld.isWorldPointWalkable(newX1, newZ1);

                boolean nothingBehind = StateInGame.isObjectAt(0, newX1, newZ1);

                // Candidate 0 is used when it is walkable and either isObjectAt reports kind 0 at
                // candidate 1 or candidate 1 is not walkable; every other case uses candidate 1.
                if ((canExit0) && ((nothingBehind) || (!canExit1))) {
                    setPos(newX0, newZ0);
                } else {
                    setPos(newX1, newZ1);
                }
            }

            // Reaching the target posture ends the phase; otherwise another state 2 transition
            // takes the next step.
            if (m_posture == m_targetPosture) {
                endSimPhase();
            } else {
                simStateTransition(2);
            }
        }
    }

    /**
     * For the first 500 of the state, the tutorial message for the action (163 to 170) is
     * requested on each update; after that the phase ends.
     */
    private final void simUpdateWaiting(int dt) {
        if (m_simStateTime > 500) {
            endSimPhase();
        } else {
            if (m_simAction == 167) {
                StateInGame.showTutorialMessage((byte) 21, 818, 919);
            }

            if (m_simAction == 163) {
                StateInGame.showTutorialMessage((byte) 25, 818, 980);
            }

            if (m_simAction == 168) {
                StateInGame.showTutorialMessage((byte) 22, 825, 918);
            }

            if (m_simAction == 164) {
                StateInGame.showTutorialMessage((byte) 26, 825, 981);
            }

            if (m_simAction == 169) {
                StateInGame.showTutorialMessage((byte) 23, 832, 917);
            }

            if (m_simAction == 165) {
                StateInGame.showTutorialMessage((byte) 27, 832, 982);
            }

            if (m_simAction == 170) {
                StateInGame.showTutorialMessage((byte) 24, 839, 920);
            }

            if (m_simAction == 166) {
                StateInGame.showTutorialMessage((byte) 28, 839, 983);
            }
        }

    }

    /**
     * Moves the sim toward its current waypoint along one axis at a time: x first, and z only once
     * x matches.
     */
    private final void simUpdateWalking(int dt) {
        int posX = getPosX();
        int posZ = getPosZ();
        int destPosX = m_walkDestXF;
        int destPosZ = m_walkDestZF;

        int tileCol = Main.m_simWorld.coordWorldToWorldTileX(posX);
        int tileRow = Main.m_simWorld.coordWorldToWorldTileZ(posZ);
        int curTileAttrib = Main.m_simWorld.getAttribute(tileCol, tileRow);

        int dx = Camera.MathExt_sign(destPosX - posX);
        int dz = (dx != 0) ? 0 : Camera.MathExt_sign(destPosZ - posZ);

        // Speeds per dt unit: 2048 normally, 1638 with flag 4096 and 2621 with flag 2048 (both set
        // by startBuff); map mode uses the second value of each pair. The step is speed * dt, for
        // example 2048 * 33 = 67584.
        int walkSpeed2 = 2048;
        int walkSpeed3 = 1310;

        if (getRuntimeFlag(4096)) {
            walkSpeed2 = 1638;
            walkSpeed3 = 983;
        } else if (getRuntimeFlag(2048)) {
            walkSpeed2 = 2621;
            walkSpeed3 = 1474;
        }

        if (StateInGame.isMapMode()) {
            walkSpeed2 = walkSpeed3;

            // With a car, speed 3276 and appearance 3 are used only when the current tile and one
            // neighbour on the motion axis both have bit 0x20: the tile ahead once the sim has
            // passed the tile centre, the tile behind before it.
            if (hasCar()) {
                int tileColOver = Main.m_simWorld.coordWorldToWorldTileX(posX);
                int tileRowOver = Main.m_simWorld.coordWorldToWorldTileZ(posZ);
                int overTileAttrib = Main.m_simWorld.getAttribute(tileColOver, tileRowOver);

                boolean curTileIsRoad = (overTileAttrib & 0x20) != 0;

                if (curTileIsRoad) {
                    int tileCenterX;
                    int tileCenterZ;
                    int nextTileAttrib;

                    if (dz == 0) {
                        tileCenterX = Main.m_simWorld.coordWorldTileToWorldCenterX(tileColOver);

                        if ((dx < 0 && (posX <= tileCenterX)) || (dx > 0 && (posX >= tileCenterX))) {
                            nextTileAttrib = Main.m_simWorld.getAttribute(tileColOver + dx, tileRowOver);
                        } else {
                            nextTileAttrib = Main.m_simWorld.getAttribute(tileColOver - dx, tileRowOver);
                        }
                    } else {
                        tileCenterZ = Main.m_simWorld.coordWorldTileToWorldCenterZ(tileRowOver);

                        if ((dz < 0 && (posZ <= tileCenterZ)) || (dz > 0 && (posZ >= tileCenterZ))) {
                            nextTileAttrib = Main.m_simWorld.getAttribute(tileColOver, tileRowOver + dz);
                        } else {
                            nextTileAttrib = Main.m_simWorld.getAttribute(tileColOver, tileRowOver - dz);
                        }
                    }

                    curTileIsRoad = (nextTileAttrib & 0x20) != 0;
                }

                if (curTileIsRoad) {
                    walkSpeed2 = 3276;
                    setAppearance(3);
                } else {
                    setAppearance(2);
                }
            }
        }

        int newX = posX + (dx * ((walkSpeed2 * dt)));
        int newZ = posZ + (dz * ((walkSpeed2 * dt)));

        // Clamping stops the step from overshooting, so the position lands exactly on the waypoint
        // and the equality test below can succeed.
        if (((dx > 0) && (newX > destPosX)) || ((dx < 0) && (newX < destPosX))) {
            newX = destPosX;
        }

        if (((dz > 0) && (newZ > destPosZ)) || ((dz < 0) && (newZ < destPosZ))) {
            newZ = destPosZ;
        }

        setFacingDir(dx, dz);
        setPos(newX, newZ);

        // Outside map mode, stepping from a tile without bit 0x20 onto one with it asks a random
        // parent-type 9 object without flag 64 to respond to action 155.
        if (!StateInGame.isMapMode()) {
            tileCol = Main.m_simWorld.coordWorldToWorldTileX(newX);
            tileRow = Main.m_simWorld.coordWorldToWorldTileZ(newZ);

            int nextTileAttrib = Main.m_simWorld.getAttribute(tileCol, tileRow);

            if ((curTileAttrib & 0x20) == 0 && (nextTileAttrib & 0x20) != 0) {
                GlobalConstants.PMDebug_println("opening door");

                MapObject door = StateInGame.findRandomObjectByParentType(9);

                if (door != null && !door.getRuntimeFlag(64)) {
                    door.respondToAction(155, this);
                }
            }
        }

        updateAnim(dt);

        // Waypoint reached: either replan, advance to the next point, or finish the walk.
        if (newX == destPosX && newZ == destPosZ) {
            boolean targetBusy = false;

            // A sim whose type is not 0 and whose own occupied slots are not empty abandons the
            // phase silently.
            if (!occupiedIsEmpty() && getType() != 0) {
                failSimPhase(true);
            } else {
                // If the target moved since planning, the whole walk is replanned toward its new
                // position.
                if (m_simActionArg1 != null && (m_simActionArg1.getPosX() != m_checkPosXF || m_simActionArg1.getPosZ() != m_checkPosZF)) {
                    simWalkTo(m_simActionArg1, 0, 0);
                } else {
                    // Claiming again can fail if other sims hold every point of the target; a busy
                    // target makes the walk stop one point early.
                    targetBusy = !setOccupied(m_simActionArg1);
                    boolean stopShort = m_walkStopShort || targetBusy;
                    int pointsRemaining = -1;

                    if (m_walkPathLength != -1) {
                        // Remaining points = pairs in the path minus the current index; a 10-int
                        // path at point 2 has 3 left.
                        pointsRemaining = (m_walkPathLength >> 1) - m_walkPathPoint;
                    }

                    // Walking continues while more than 1 point remains, or more than 2 when
                    // stopping short.
                    if (pointsRemaining > (stopShort ? 2 : 1)) {
                        // With a target, every fourth remaining point and the last few trigger a
                        // replan. Releasing and recapturing first lets setOccupied pick the point
                        // closest to the new position, since it returns early when asked for the
                        // object it already holds.
                        if ((m_simActionArg1 != null) && (((pointsRemaining & 3) == 0) || (pointsRemaining < 4))) {
                            if (!targetBusy) {
                                setOccupied(null);
                                setOccupied(m_simActionArg1);
                            }

                            simWalkTo(m_simActionArg1, 0, 0);
                        } else {
                            m_walkPathPoint++;
                            m_walkDestXF = m_walkPath[(m_walkPathPoint << 1) + 0];
                            m_walkDestZF = m_walkPath[(m_walkPathPoint << 1) + 1];
                        }
                    } else {
                        // Walk finished: a busy target moves on to phase 9, which waits in state 6
                        // for a free slot; otherwise the phase ends.
                        m_walkPathLength = -1;

                        if (targetBusy) {
                            beginSimPhase(9);
                        } else {
                            endSimPhase();
                        }
                    }
                }
            }
        }
    }

    /**
     * Plans a path to an object's interest point or, without an object, to the given fixed-point
     * position, snapping the destination to the centre of its tile, and enters walking state 3.
     */
    private final void simWalkTo(MapObject destObject, int destXF, int destZF) {
        boolean stopShort = false;
        boolean targetBusy = false;

        if (destObject != null) {
            stopShort = false;

            // The claimed interest point is preferred; without a claim the point from
            // getClosestInterestPoint is used, and a target with no point at all fails the phase.
            targetBusy = !setOccupied(destObject);

            int finalDestInterestPoint = m_occupiedIndex;

            if (finalDestInterestPoint == -1) {
                finalDestInterestPoint = destObject.getClosestInterestPoint(getPosX(), getPosZ(), false, null);
            }

            if (finalDestInterestPoint == -1) {
                failSimPhase(false);
                return;
            }

            int[] simPos = MapObject.s_tempInt10;

            destObject.getInterestPoint(simPos, finalDestInterestPoint);

            destXF = simPos[0];
            destZF = simPos[1];

            m_checkPosXF = destObject.getPosX();
            m_checkPosZF = destObject.getPosZ();
        }

        int destCol = Main.m_simWorld.coordWorldToWorldTileX(destXF);
        int destRow = Main.m_simWorld.coordWorldToWorldTileZ(destZF);
        int destXFRes = Main.m_simWorld.coordWorldTileToWorldCenterX(destCol);
        int destZFRes = Main.m_simWorld.coordWorldTileToWorldCenterZ(destRow);

        // Not at the destination and not standing: get up first
        if (((destXFRes != getPosX()) || (destZFRes != getPosZ())) && (m_posture != 0)) {
            GlobalConstants.PMDebug_println("not standing, so getting up");
            // Decrementing the phase index before phase 29 means endSimPhase of the stand-up step
            // increments it back, so the walk phase starts again once standing. Example: a walk at
            // index 2 drops to 1, phase 29 ends, the index returns to 2 and phase 1 reruns.
            m_simActionPhaseIndex--;
            beginSimPhase(29);
            return;
        }

        // Barge-in check for the player in house mode with a nonzero house id, skipped for action
        // 158 itself and while flag 32 is set.
        if (StateInGame.isHouseMode() && getId() == 0 && (Main.m_simWorld.m_houseId != 0) && m_simAction != 158
                && !getRuntimeFlag(32)) {
            boolean houseOccupied = Main.m_simData.getSimCurRelStateFlags(0, 1);

            // Check for barging in on someone
            if (!houseOccupied) {
                int destExterior = 0;

                GlobalConstants.PMDebug_println("barging in check...");

                int curTileCol = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
                int curTileRow = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());
                int destTileCol = Main.m_simWorld.coordWorldToWorldTileX(destXFRes);
                int destTileRow = Main.m_simWorld.coordWorldToWorldTileZ(destZFRes);
                int curTileAttrib = Main.m_simWorld.getAttribute(curTileCol, curTileRow);

                boolean curTileInterior = (curTileAttrib & 0x10) != 0;
                boolean desiredPathIsOutside = false;

                if (!curTileInterior) {
                    destExterior = Main.m_simWorld.getAttribute(destTileCol, destTileRow);
                    desiredPathIsOutside = (destExterior & 0x10) != 0;
                }

                // The current action is saved in the queue, flag 16 is set and action 158 heads
                // for a door. When 158 completes, endSimAction sets flag 32 so the retried queued
                // walk skips this check once, and the line below then clears it.
                if (desiredPathIsOutside) {
                    GlobalConstants.PMDebug_println("barge-in override");
                    m_queuedSimAction = m_simAction;
                    m_queuedSimActionArg1 = m_simActionArg1;
                    m_queuedSimActionArg2 = m_simActionArg2;
                    m_queuedSimActionArg3 = m_simActionArg3;

                    setRuntimeFlag(16);
                    beginSimAction(158, StateInGame.findRandomObjectByParentType(9));
                    return;
                }
            }
        }

        // Flag 32 covers only the single walk after a completed barge-in detour.
        unsetRuntimeFlag(32);

        int pathfindOptions;

        // What type of pathfinding are we going to use?
        if (StateInGame.isMapMode()) {
            if (hasCar()) {
                pathfindOptions = 2;
            } else {
                pathfindOptions = 4;
            }
        } else {
            pathfindOptions = 8;
            MapObjectSim[] simObjects = StateInGame.getSimObjects();

            if (simObjects.length > 1) {
                Main.m_simWorld.pathClearAvoidTiles();

                for (int i = 0; i < simObjects.length; i++) {
                    MapObject otherSimObject = simObjects[i];

                    if ((otherSimObject != null) && !otherSimObject.equals(this)) {
                        int avoidColumn = Main.m_simWorld.coordWorldToWorldTileX(otherSimObject.getPosX());
                        int avoidRow = Main.m_simWorld.coordWorldToWorldTileZ(otherSimObject.getPosZ());

                        Main.m_simWorld.pathAddAvoidTile(avoidColumn, avoidRow);
                    }
                }

                pathfindOptions |= 1;
            }
        }

        int srcPosX = getPosX();
        int srcPosZ = getPosZ();

        // pathFind returns the number of ints written to m_walkPath, two per point.
        m_walkPathLength = 0;
        m_walkPathLength = Main.m_simWorld.pathFind(srcPosX, srcPosZ, destXFRes, destZFRes, pathfindOptions, m_walkPath);

        // A length of 2 is a single point; a busy target with nothing to walk goes straight to
        // waiting phase 9.
        if (!stopShort && targetBusy && (m_walkPathLength == 2)) {
            GlobalConstants.PMDebug_println("target busy, already there");
            beginSimPhase(9);
        } else if (stopShort && (m_walkPathLength == 2)) {
            GlobalConstants.PMDebug_println("stop short, already there");
            endSimPhase();
        } else if (m_walkPathLength >= 2) {
            m_walkPathPoint = 0;
            m_walkStopShort = stopShort;
            m_walkDestXF = m_walkPath[(m_walkPathPoint << 1) + 0];
            m_walkDestZF = m_walkPath[(m_walkPathPoint << 1) + 1];

            simStateTransition(3);
        } else {
            // No usable path: within 524288 Manhattan distance the sim walks straight to the tile
            // centre, farther away the phase fails, and at distance 0 the phase ends.
            int dist = Math.abs(srcPosX - destXFRes) + Math.abs(srcPosZ - destZFRes);

            if (dist > 524288) {
                GlobalConstants.PMDebug_println("too far/invalid path");
                failSimPhase(false);
            } else if (dist != 0) {
                GlobalConstants.PMDebug_println("very close");
                m_walkPathPoint = 0;
                m_walkStopShort = stopShort;
                m_walkDestXF = destXFRes;
                m_walkDestZF = destZFRes;

                simStateTransition(3);
            } else {
                GlobalConstants.PMDebug_println("already there");
                endSimPhase();
            }
        }
    }

    public final int getFeedbackTime() {
        return m_feedbackTime;
    }

    /**
     * Feedback state: runs frame-triggered effects, advances the floater, then decides whether the
     * feedback is done.
     */
    private final void simUpdateFeedback(int dt) {
        int oldAnimFrame = getAnimPlayer(0).getCurrAnimFrame();

        updateAnim(dt);

        int curAnimFrame = getAnimPlayer(0).getCurrAnimFrame();
        AnimPlayer ap = getAnimPlayer(0);

        // Effects fire only when the body frame changes, so each one fires once per frame reached
        // rather than on every update that shows that frame.
        if (oldAnimFrame != curAnimFrame) {
            // Action 152 on frame 2: a type-65 target is kicked and a type-142 target starts an
            // interaction lasting 15200.
            if (m_simAction == 152 && curAnimFrame == 2) {

                if (m_simActionArg1.getType() == 65) {
                    m_simActionArg1.trashCanKick(this);
                }

                if (m_simActionArg1.getType() == 142) {
                    m_simActionArg1.interactStart(15200);
                }
            }

            // Action 98 on frame 2 vibrates for 40 when the player is either side, and counts a
            // slap only when the player is the doer.
            if (m_simAction == 98) {
                if (curAnimFrame == 2
                        && ((getId() == 0) || ((getSimActionArg1Sim() != null) && (getSimActionArg1Sim().getId() == 0)))) {
                    Camera.PMVibrate_vibrate(40);

                    if (getId() == 0) {
                        Main.m_simData.numSlapsGiven++;
                    }
                }
            }

            // The kiss lands on a different frame depending on the facing direction
            int kissingFrame = 3;

            if ((getFacingDir() == 0) || (getFacingDir() == 1)) {
                kissingFrame = 2;
            }

            // The kiss of action 88 counts only with sub-appearance 36, the accepted case set in
            // simStateTransition.
            if (m_simAction == 88 && m_subAppearance == 36) {
                if (curAnimFrame == kissingFrame) {
                    Event.triggerEvent(2, 140, getSimActionArg1().getId(), 140, -1);
                    Main.m_simData.numKissesGiven++;
                }
            }

            // Action 4 reaching frame 15 calls killPlayer when randPercent is below 5;
            // failSimPhase returns at once for action 4, so this action cannot be failed.
            if (m_simAction == 4 && curAnimFrame == 15) {
                if (Main.randPercent() < 5) {
                    StateInGame.killPlayer(805);
                }
            }
        }

        getAnimPlayer(2).updateAnim(dt);

        boolean done;

        // Timed feedback compares against absolute game time when realTime, otherwise counts down
        // and pauses while StateInGame.m_state is 16; non-looping feedback is done when the body
        // animation stops.
        if (m_feedbackLoop) {
            if (m_feedbackRealTime) {
                done = m_feedbackTime <= Main.m_simData.getGameTimeAbs();
            } else {
                if (StateInGame.m_state != 16) {
                    m_feedbackTime -= dt;
                }

                done = m_feedbackTime <= 0;
            }
        } else {
            done = !ap.isAnimating();
        }

        // Phase 47 ends as soon as the coffee machine reports ready, without waiting for the 60000
        // timer.
        if (m_simPhase == 47 && getSimActionArg1().coffeeMachineIsReady()) {
            endSimPhase();
        }

        // Resets the feedback fields, advances the action, then applies the after-effects of any
        // phase-50 interaction.
        if (done) {
            m_feedbackSubAppearance = -1;
            m_feedbackTime = -1;
            m_feedbackLoop = true;

            endSimPhase();
            cleanUpAfterInteractivity();
        } else {
            if (getId() == 0) {
                // During the player's phase 19, after 4000 in the state with more than 60 game
                // time left and its own occupied slots empty, the camera is snapped and the
                // curtain starts.
                if (m_simPhase == 19) {
                    if ((m_simStateTime > 4000) && m_feedbackRealTime) {
                        int timeLeft = m_feedbackTime - Main.m_simData.getGameTimeAbs();

                        if ((timeLeft > 60) && occupiedIsEmpty() && !StateInGame.isCurtainActive()) {
                            StateInGame.snapCameraPosition();
                            StateInGame.startCurtainIn();
                        }
                    }
                }
            }

            // Once the bath being filled in phase 16 is full, the player's motive 3 gets an
            // adjustment of 100 << 16, and the sim switches to sub-appearance 45, which
            // render2DPost draws at the bath.
            if ((m_simPhase == 16) && m_simActionArg1.getParentType() == 3 && m_subAppearance != 45
                    && m_simActionArg1.bathIsFull()) {
                if (getId() == 0) {
                    Main.m_simData.setMotiveAdjust(3, 100 << 16);
                }

                setSubAppearance(45);
            }
        }
    }


    /**
     * Waits for the target sim to become idle, then gives it action 2 aimed back at this sim and
     * moves on. It fails after 4000, or, for any action except 99, once the target is more than
     * 524288 away in Manhattan distance.
     */
    private final void simUpdateGetAttention(int dt) {
        updateAnim(dt);

        MapObjectSim targetSim = getSimActionArg1Sim();

        if (m_simAction != 99) {
            int playerSimDistanceX = targetSim.getPosX() - getPosX();
            int playerSimDistanceZ = targetSim.getPosZ() - getPosZ();
            int playerSimDistance = Math.abs(playerSimDistanceX) + Math.abs(playerSimDistanceZ);

            if (playerSimDistance > 524288) {
                failSimPhase(false);
                return;
            }
        }

        if (m_simStateTime > 4000) {
            failSimPhase(false);
            return;
        }

        if (targetSim.isIdle()) {
            targetSim.beginSimAction(2, this);
            endSimPhase();
        }
    }

    /**
     * Retries the claim on each update and fails after 4000. On success walk phase 1 is begun
     * directly, which leaves m_simActionPhaseIndex unchanged.
     */
    private final void simUpdateGetOccupied(int dt) {
        updateAnim(dt);

        if (m_simStateTime > 4000) {
            failSimPhase(false);
            return;
        }

        if (!setOccupied(m_simActionArg1)) {
            return;
        }

        beginSimPhase(1);
    }

    /**
     * Listens while the target sim is busy, and ends the phase when the target becomes idle or is
     * gone.
     */
    private final void simUpdateListen(int dt) {
        updateAnim(dt);

        MapObjectSim targetSim = getSimActionArg1Sim();

        if (targetSim != null && !targetSim.isIdle()) {
            // A target with flag 1024 (set by buff 9): with trait 12 the listener only discovers
            // the trait, once, guarded by flag 262144. Without trait 12 it interrupts the target,
            // ends the conversation and starts action 14; with trait 13 or randPercent above 50 it
            // passes minigame flags 0x22 and lowers relationship levels.
            if (targetSim != null && targetSim.getRuntimeFlag(1024)) {
                if (Main.m_simData.hasSimGotTrait(getId(), 12) != -1) {
                    if (!getRuntimeFlag(262144)) {
                        Main.m_simData.tryDiscoverTrait(getId(), 12);
                        setRuntimeFlag(262144);
                    }
                } else {
                    targetSim.interrupt();
                    clearConversation();

                    int minigameType = 0;

                    if ((Main.m_simData.hasSimGotTrait(getId(), 13) != -1) || (Main.randPercent() > 50)) {
                        minigameType = 0x20 | 2;
                        Main.m_simData.tryDiscoverTrait(getId(), 13);
                        Main.m_simData.adjustRelLevels(getId(), -1, -1);
                    }

                    beginSimAction(14, targetSim, minigameType, 0);
                }
            }
        } else {
            endSimPhase();
        }
    }

    /**
     * Action 183 keeps the sim hidden until something else changes the action. Otherwise real-time
     * hiding ends at the stored absolute time and other hiding counts down; only the countdown
     * path also runs cleanUpAfterInteractivity, as for the type-136 hide in phase 50.
     */
    private final void simUpdateHide(int dt) {
        if (m_simAction == 183) {
            return;
        }

        if (m_feedbackRealTime) {
            if (m_feedbackTime <= Main.m_simData.getGameTimeAbs()) {
                endSimPhase();
            }
        } else {
            if (m_feedbackTime > 0) {
                m_feedbackTime -= dt;

                if (m_feedbackTime <= 0) {
                    endSimPhase();
                    cleanUpAfterInteractivity();
                }
            }
        }
    }

    /**
     * After-effects of the player's phase-50 interaction: the object's interaction ends, some
     * types adjust motives by 120 << 16 or -75 << 16, and a message box appears when
     * Minigame_inspired was set by the random roll in phase 50. Clearing the object and showing
     * the cursor undo the setup from phase 50.
     */
    public final void cleanUpAfterInteractivity() {
        if (lastInteractivityObject != null) {
            lastInteractivityObject.interactEnd();

            switch (lastInteractivityObject.getType()) {
                case 120:
                    if (GameConstants.Minigame_inspired) {
                        StateInGame.showMessageBox(965, 966);
                    }
                    break;
                case 134:
                    Main.m_simData.setMotiveAdjust(5, 120 << 16);

                    if (GameConstants.Minigame_inspired) {
                        StateInGame.showMessageBox(369, 370);
                    }
                    break;
                case 136:
                    Main.m_simData.setMotiveAdjust(3, -75 << 16);
                    break;
                case 151:
                    Main.m_simData.setMotiveAdjust(5, 120 << 16);

                    if (GameConstants.Minigame_inspired) {
                        StateInGame.showMessageBox(1060, 1061);
                    }
                    break;
                case 163:
                    Main.m_simData.setMotiveAdjust(5, 120 << 16);

                    if (GameConstants.Minigame_inspired) {
                        StateInGame.showMessageBox(1066, 1067);
                    }
                    break;
                case 164:
                    Main.m_simData.setMotiveAdjust(5, 120 << 16);
                    break;
            }

            lastInteractivityObject = null;
            Cursor.hide = false;
        }
    }

    public final int getSimAction() {
        return m_simAction;
    }

    public final int getSimPhase() {
        return m_simPhase;
    }

    public final MapObject getSimActionArg1() {
        return m_simActionArg1;
    }

    /**
     * Returns the target as a sim only when its isMapObject is false, as this class's constructor
     * sets it.
     */
    public final MapObjectSim getSimActionArg1Sim() {
        if ((m_simActionArg1 != null) && !m_simActionArg1.isMapObject) {
            return (MapObjectSim) m_simActionArg1;
        } else {
            return null;
        }
    }

    /**
     * Bit 2 of the action's flags marks idle actions; checkNeeds and the queued-action start both
     * require it.
     */
    public final boolean isIdle() {
        return ((Main.m_simData.d_actionFlags[m_simAction] & 2) != 0);
    }

    /**
     * Ready also covers waiting for attention (8), waiting for a slot (9) and walking (1), so a
     * queued request replaces those at once.
     */
    public final boolean isReady() {
        return isIdle() || m_simPhase == 8 || m_simPhase == 9 || m_simPhase == 1;
    }

    public final boolean isWorking() {
        return (m_simPhase == 25);
    }

    public final boolean isSleeping() {
        return (m_simAction == 129 || m_simAction == 128) && (m_posture == 4);
    }

    /**
     * One slot: a second request made while busy overwrites the first.
     */
    public final void queueSimAction(int action, MapObject arg1, int arg2, int arg3) {
        if (isReady()) {
            beginSimAction(action, arg1, arg2, arg3);
        } else {
            m_queuedSimAction = action;
            m_queuedSimActionArg1 = arg1;
            m_queuedSimActionArg2 = arg2;
            m_queuedSimActionArg3 = arg3;
        }
    }

    public final void beginSimAction(int action, MapObject arg1) {
        beginSimAction(action, arg1, 0, 0);
    }

    /**
     * Any running phase is first ended with aborting set, which runs its cleanup but does not
     * begin another phase.
     */
    public final void beginSimAction(int action, MapObject arg1, int arg2, int arg3) {
        if (m_simPhase != 0) {
            endSimPhase(true);
        }

        // 262146 = 262144 | 2, which clears the interrupt guard set by interrupt() and the trait
        // guard used by simUpdateListen.
        unsetRuntimeFlag(262146);

        // For appearance 0, action 126 becomes 127 half the time.
        if (action == 126 && m_appearance == 0) {
            if (Main.randPercent() < 50) {
                action = 127;
            }
        }

        m_simAction = action;
        m_simActionArg1 = arg1;
        m_simActionArg2 = arg2;
        m_simActionArg3 = arg3;

        // Claiming happens before the first phase so the walk heads for a point this sim already
        // holds; action 111 claims even with a null target, which only releases the old claim.
        if ((arg1 != null) || (action == 111)) {
            setOccupied(m_simActionArg1);
        }

        int simId = getId();
        MapObjectSim m_simActionArg1Sim = getSimActionArg1Sim();

        // A player starting a social action (flag bit 1) on a sim opens a conversation on both
        // sides; actions 163 to 166 also record the partner's id for the minigame, and any other
        // sim target resets it to -1.
        if (simId == 0 && m_simActionArg1Sim != null) {
            GameConstants.Minigame_npcID = -1;

            if ((Main.m_simData.d_actionFlags[m_simAction] & 1) != 0) {
                setConversation(m_simActionArg1Sim);

                if (m_simAction == 163) {
                    GameConstants.Minigame_npcID = m_simActionArg1Sim.getId();
                }

                if (m_simAction == 164) {
                    GameConstants.Minigame_npcID = m_simActionArg1Sim.getId();
                }

                if (m_simAction == 165) {
                    GameConstants.Minigame_npcID = m_simActionArg1Sim.getId();
                }

                if (m_simAction == 166) {
                    GameConstants.Minigame_npcID = m_simActionArg1Sim.getId();
                }
            }
        }

        // The action starts with its first listed phase; endSimPhase begins the later ones.
        int firstPhase = Main.m_simData.d_actionPhases[m_simAction][0];

        m_simActionPhaseIndex = 0;

        beginSimPhase(firstPhase);
    }

    /**
     * When this sim is in a conversation and the player picks another target, the conversation is
     * cleared if its partner is the player or the player's current target.
     */
    public final void playerAction(MapObject newPlayerTarget) {
        if (newPlayerTarget != null && !newPlayerTarget.equals(this) && (m_needFlags & 0x20) != 0) {
            MapObject currentPlayerTarget = StateInGame.getPlayerSim().getSimActionArg1Sim();

            if (m_conversationSim == 0 || (currentPlayerTarget != null && m_conversationSim == currentPlayerTarget.getId())) {
                GlobalConstants.PMDebug_println("abort talking");
                clearConversation();
            }
        }
    }

    /**
     * Returns true when the object is already held, when it is null (after releasing the old
     * claim) and when a point is captured; otherwise returns false, by which time any previous
     * claim has been released.
     */
    public final boolean setOccupied(MapObject object) {
        Debug.ASSERT(object != null && !object.equals(this), "attempting to get occupied flag on self");

        if (object != null && object.equals(m_occupiedObject)) {
            return true;
        }

        if (m_occupiedObject != null) {
            m_occupiedObject.occupiedRelease(m_occupiedIndex);
            m_occupiedObject = null;
            m_occupiedIndex = -1;
        }

        if (object == null) {
            return true;
        }

        if (object.occupiedIsAnyAvailable()) {
            int interestPoint = -1;

            // Parent-type 9 objects use point 0 when the sim stands on a tile with bit 0x10 and
            // point 1 otherwise; other objects use the closest point available to this sim.
            if (object.getParentType() == 9) {
                int curTileCol = Main.m_simWorld.coordWorldToWorldTileX(getPosX());
                int curTileRow = Main.m_simWorld.coordWorldToWorldTileZ(getPosZ());
                int curTileAttrib = Main.m_simWorld.getAttribute(curTileCol, curTileRow);

                if ((curTileAttrib & 0x10) != 0) {
                    interestPoint = 0;
                } else {
                    interestPoint = 1;
                }
            } else {
                interestPoint = object.getClosestInterestPoint(getPosX(), getPosZ(), true, this);
            }

            if (interestPoint != -1 && object.occupiedCapture(interestPoint, this)) {
                m_occupiedObject = object;
                m_occupiedIndex = interestPoint;

                return true;
            }
        }

        return false;
    }

    public MapObject getOccupiedObject() {
        return m_occupiedObject;
    }


    /**
     * Finishes the current action: applies its results unless it is restarting after a failure,
     * returns the sim to action 0 and starts a queued action.
     */
    private final void endSimAction() {
        // Flag 4, set by failSimPhase, marks an action that was cut short; clearing 12 (8 | 4)
        // also drops the event-response flag set by respondToEvent.
        boolean wasRestarting = getRuntimeFlag(4);

        unsetRuntimeFlag(12);

        m_simActionPrev = m_simAction;

        int prevAction = m_simAction;
        MapObject prevActionTarget = m_simActionArg1;
        MapObjectSim prevActionTargetSim = getSimActionArg1Sim();
        boolean isPlayer = getId() == 0;

        // Clear out action and reset to idle
        beginSimAction(0, null);

        // The flags belong to the finished action, captured before the reset to action 0.
        int actionFlags = Main.m_simData.d_actionFlags[prevAction];

        // For a completed social action with a sim target, both sims release their claims and the
        // target responds, and a true response ends the conversation. For the player, relationship
        // state flags record actions 98, 87 and 97.
        if (!wasRestarting && prevActionTargetSim != null && ((actionFlags & 1) != 0)) {
            setOccupied(null);
            prevActionTargetSim.setOccupied(null);

            if (prevActionTargetSim.respondToAction(prevAction, this)) {
                clearConversation();
            }

            if (isPlayer) {
                int targetId = prevActionTargetSim.getId();

                if (prevAction == 98) {
                    Main.m_simData.setSimCurRelStateFlags(targetId, 4);
                } else if (prevAction == 87) {
                    Main.m_simData.setSimCurRelStateFlags(targetId, 32);
                } else if (prevAction == 97) {
                    Main.m_simData.setSimCurRelStateFlags(targetId, 64);
                }
            }
        } else if (!wasRestarting) {
            // Other completed actions apply their own results; after action 4, for example, the
            // player loses motive 3 and a type 7 object is created at the sim's position when
            // isObjectAt finds none of kind 1 there, bought through SimWorld first when map mode
            // is 0.
            switch (prevAction) {
                case 4:

                    if (isPlayer) {
                        Main.m_simData.adjustMotiveLevel(3, -6553600);
                    }

                    if (!StateInGame.isObjectAt(1, getPosX(), getPosZ())) {
                        int randomId = -1;

                        if (StateInGame.m_mapMode == 0) {
                            randomId = Main.m_simWorld.objectBuy(7, getPosX(), getPosZ(), getFacingDir());
                        }

                        StateInGame.createObject(7, getPosX(), getPosZ(), getFacingDir(), randomId);
                    }
                    break;
                case 116:
                    StateInGame.gotoMap();
                    break;
                case 128:
                case 129:
                    m_needFlags &= ~(4);

                    break;
                case 148:
                    StateInGame.showQuitJob();

                    break;
                case 157:
                    if (!isPlayer) {
                        m_simStateTime = 0;
                        StateInGame.showDoorKnock(getId());
                    }
                    break;
                case 171:
                case 172:
                case 184:
                    StateInGame.gotoMapForObject(prevActionTarget);
                    break;

                case 174:

                    Main.m_simData.adjustMotiveLevel(0, 65536);

                    break;
            }
        }

        // After the barge-in detour 158, a failed detour drops the saved action, while a completed
        // one sets flag 32 so its retried walk skips the barge-in check.
        if (prevAction == 158) {
            unsetRuntimeFlag(16);

            if (wasRestarting) {
                m_queuedSimAction = -1;
                m_queuedSimActionArg1 = null;
            } else {
                setRuntimeFlag(32);
            }
        }
        // A non-sim target responds to the completed action, and for the player its type is marked
        // as a visited quick link.
        if (prevActionTarget != null && prevActionTargetSim == null && !wasRestarting) {
            prevActionTarget.respondToAction(prevAction, this);

            if (isPlayer) {
                Main.m_simData.setQuickLinkVisited(prevActionTarget.getType());
            }
        }

        // Run any queued action
        if ((m_queuedSimAction != -1) && isIdle()) {
            // The queue is emptied before beginSimAction so the new action can queue another
            // without losing it; it runs only if action 0 counts as idle.
            int queuedAction = m_queuedSimAction;
            MapObject queuedArg1 = m_queuedSimActionArg1;
            m_queuedSimAction = -1;
            m_queuedSimActionArg1 = null;
            beginSimAction(queuedAction, queuedArg1, m_queuedSimActionArg2, m_queuedSimActionArg3);
        }
    }

    /**
     * Called on the target of a finished action. relationshipAction fills results with relation
     * flags, a response action and an effect animation id; the return value is relation flag 0x20,
     * which tells the caller to end the conversation.
     */
    public final boolean respondToAction(int action, MapObjectSim doerSim) {
        int doerID = doerSim.getId();
        int targetID = getId();
        int[] results = MapObject.s_tempInt10;
        Main.m_simData.relationshipAction(results, doerID, targetID, action);

        int relationFlags = results[0];
        int responseAction = results[1];
        int responseEffectAnimID = results[2];


        if ((relationFlags & 0x40) != 0) {
            StateInGame.advertiseEvent(25, doerSim, this);
        }

        // Actions 108 and 103 send the target idle and set need 256, which checkNeeds turns into
        // action 183 on its next idle check.
        if ((action == 108) || (action == 103)) {
            beginSimAction(0, null);
            setNeedFlag(256);
        } else if (responseAction != -1) {
            MapObject responseTarget = null;

            // The response targets the doer only for social responses or 111; relation flags go
            // into arg2 so the feedback phase can show them as a floater.
            if ((Main.m_simData.d_actionFlags[responseAction] & 1) != 0 || responseAction == 111) {
                responseTarget = doerSim;
            }

            // Response 13 to the player sets relationship state 8 and completes dream event 6 when
            // the target's trait 17 is discovered.
            if ((doerID == 0) && (responseAction == 13)) {
                if (Main.m_simData.isTraitDiscovered(targetID, 17)) {
                    Main.m_simData.dreamCompleteEvent(6);
                }

                Main.m_simData.setSimCurRelStateFlags(targetID, 8);
            }

            beginSimAction(responseAction, responseTarget, relationFlags, 0);

            if (responseEffectAnimID != -1) {
                StateInGame.createEffectAnim(getPosX(), getPosZ(), responseEffectAnimID, 0);
            }
        }

        return (relationFlags & 0x20) != 0;
    }

    /**
     * Lets a sim react to an advertised event: sleeping sims ignore it, and event 25 only reaches
     * the partner of its action target. A response interrupts the current action, queues the reply
     * and sets flag 8, which keeps other sims from choosing this one as a chat partner until the
     * action ends.
     */
    public final boolean respondToEvent(int eventId, MapObjectSim actor, MapObject actionTarget) {
        if (isSleeping()) {
            return false;
        }

        if (eventId == 25 && Main.m_simData.getSimPartner(getId()) != actionTarget.getId()) {
            return false;
        }

        int[] results = MapObject.s_tempInt10;
        Main.m_simData.relationshipAction(results, actor.getId(), getId(), eventId);
        int responseAction = results[1];

        if (responseAction != -1) {
            MapObject responseTarget = actor;

            // Result flag 0x2000 aims the reply at the event's target object instead of the actor.
            if ((results[0] & 0x2000) != 0) {
                responseTarget = actionTarget;
            }

            interrupt();
            queueSimAction(responseAction, responseTarget, 0, 0);
            setRuntimeFlag(8);

            return true;
        }

        return false;
    }

    /**
     * Performs one phase of the current action. A phase either completes at once through
     * endSimPhase or failSimPhase, or starts a state whose update ends it later.
     */
    private final void beginSimPhase(int phase) {
        m_simPhase = phase;

        int simAction = m_simAction;
        MapObject simActionArg1 = m_simActionArg1;
        MapObject simActionArg1Sim = getSimActionArg1Sim();
        int simActionArg2 = m_simActionArg2;
        int simActionArg3 = m_simActionArg3;
        boolean isPlayer = getId() == 0;

        // Sim targets of the player are recorded as the last NPC.
        if (isPlayer && (simActionArg1Sim != null)) {
            Main.m_simData.setLastNPC(simActionArg1Sim.getId());
        }

        boolean canInterrupt = false;

        switch (phase) {
            case 0:
                // A sim still phoning (7) or in posture 6 stands first; because of the index
                // decrement, phase 0 runs again after phase 29 and then reaches idle.
                if (m_posture == 7 || m_posture == 6) {
                    m_simActionPhaseIndex--;
                    beginSimPhase(29);
                } else {
                    simStateTransition(1);
                }
                break;
            case 1:
                simWalkTo(simActionArg1, simActionArg2, simActionArg3);
                break;

            case 2:
            case 3:
                // Actions 126 and 127 fail on a target with flag 512, and the action is then ended
                // explicitly.
                if ((simActionArg1 != null) && simActionArg1.getRuntimeFlag(512) && ((simAction == 126) || (simAction == 127))) {
                    failSimPhase(false);
                    endSimAction();
                } else {
                    if (simActionArg1 != null) {
                        // Object
                        setFacingObject(simActionArg1);
                    } else {
                        // Direction
                        setFacingDir(simActionArg2 - getPosX(), simActionArg3 - getPosZ());
                    }

                    // Face the opposite way
                    if (phase == 3) {
                        // (dir + 2) & 3 turns to the opposite facing: 1 becomes 3, and 3 becomes
                        // 1.
                        int newDir = (getFacingDir() + 2) & 3;

                        setFacingDir(newDir);
                    }

                    endSimPhase();
                }
                break;
            // Phase 4 copies the target's facing and completes at once.
            case 4:
                setFacingDir(simActionArg1.getFacingDir());
                endSimPhase();
                break;

            // Timed or animation-length feedback, see performPhaseFeedback; canInterrupt lets the
            // event below be advertised.
            case 5:
            case 6:
            case 7:
                performPhaseFeedback(simAction, phase);
                canInterrupt = true;
                break;
            // Phases 8, 9 and 11 only enter their waiting states; those states end or fail the
            // phase later.
            case 8:
                simStateTransition(5);
                break;
            case 9:
                simStateTransition(6);
                break;
            // Phase 10 interrupts the target sim, then completes.
            case 10:
                getSimActionArg1Sim().interrupt();
                endSimPhase();
                break;
            case 11:
                simStateTransition(7);
                break;

            case 12:
                // Cooking needs the player, a recipe that startRecipe accepts and a stove (parent
                // type 18); the stove runs during 7500 of counted-down feedback with fast-forward
                // on.
                if (isPlayer && Main.m_simData.startRecipe(simActionArg2) && simActionArg1.getParentType() == 18) {
                    simActionArg1.stoveStart();
                    simFeedback(4, 7500, -1, false, false);
                    Main.m_simData.setFastforward(true);
                } else {
                    failSimPhase(false);
                }
                break;
            // Phases 13 and 14 show the same 7500 feedback; endSimPhase then cleans or repairs the
            // target unless aborting.
            case 13:
                simFeedback(4, 7500, -1, false, false);
                Main.m_simData.setFastforward(true);
                break;
            case 14:
                simFeedback(4, 7500, -1, false, false);
                Main.m_simData.setFastforward(true);
                break;
            // Eating fails on a target with flag 256. For the player, motive 0 is adjusted by
            // 6553600 (100 << 16), by the recipe's amount for action 133 or by half that at a
            // fridge (parent type 12); a fridge also opens and stretches the feedback to 7000.
            // Sims in posture 1 or 2 use sub-appearance 55.
            case 15:
                if (simActionArg1.getRuntimeFlag(256)) {
                    failSimPhase(false);
                } else {
                    int duration = 5000;

                    if (isPlayer) {
                        int motiveFoodAdjust = 6553600;

                        if (simAction == 133) {
                            motiveFoodAdjust = Main.m_simWorld.getRecipeReplenishes(simActionArg2);
                        } else if (simActionArg1.getParentType() == 12) {
                            motiveFoodAdjust = motiveFoodAdjust / 2;
                        }

                        Main.m_simData.setMotiveAdjust(0, motiveFoodAdjust);
                        Main.m_simData.setFastforward(true);
                    }

                    if (simActionArg1.getParentType() == 12) {
                        simActionArg1.fridgeOpen();
                        duration = 7000;
                    }

                    int subApp = 4;

                    if (m_posture == 2 || m_posture == 1) {
                        subApp = 55;
                    }

                    simFeedback(subApp, duration, -1, false, false);
                    canInterrupt = true;
                }
                break;
            // Washing fails on a target with flag 512. Showers hide the sim for 15000, baths fill
            // and draw the sim through the bath, basins show 8000 of feedback. The player's motive
            // 3 adjustment starts at once for showers and for basins without flag 1024, and for
            // baths only when full.
            case 16:
                if (simActionArg1.getRuntimeFlag(512)) {
                    failSimPhase(false);
                } else {
                    int parentType = simActionArg1.getParentType();

                    if (parentType == 16) {
                        if (isPlayer) {
                            Main.m_simData.setMotiveAdjust(3, 100 << 16);
                            Main.m_simData.setFastforward(true);

                            StateInGame.numShowers++;
                        }

                        simActionArg1.showerStart();

                        simHide(15000, false);
                        canInterrupt = true;
                    } else if (parentType == 3) {
                        simActionArg1.bathToFill();
                        simActionArg1.setPostRenderTarget(this);

                        if (isPlayer) {
                            Main.m_simData.setFastforward(true);
                        }

                        simFeedback(4, 8000, -1, false, false);
                        canInterrupt = true;
                    } else if (parentType == 2) {
                        if (isPlayer) {
                            Main.m_simData.setFastforward(true);

                            if (!getRuntimeFlag(1024)) {
                                Main.m_simData.setMotiveAdjust(3, 100 << 16);
                            }
                        }

                        simActionArg1.basinStart();

                        simFeedback(4, 8000, -1, false, false);
                    } else {
                        Debug.ASSERT(false, "what are we washing at?!");
                    }
                }
                break;
            // Phase 17 shows sub-appearance 23 for action 126 and 24 otherwise, for 2000.
            case 17:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(2, 4915200);
                    Main.m_simData.setFastforward(true);
                }

                simFeedback(simAction == 126 ? 23 : 24, 2000, -1, false, false);
                break;
            case 18:
            case 19:
                performPhaseSleep(phase);
                canInterrupt = true;
                break;
            case 20:
                if (simActionArg1.getRuntimeFlag(256)) {
                    failSimPhase(false);
                } else {
                    simActionArg1.turnOn();
                    endSimPhase();
                    canInterrupt = true;
                }
                break;
            case 21:
                simActionArg1.turnOff();
                endSimPhase();
                canInterrupt = true;
                break;

            // Finds the parent-type 8 object nearest the target; if it lies in the same area (low
            // 4 attribute bits) and faces a different way, action 149 uses it, otherwise action
            // 111 uses the target. Either way the current action is replaced.
            case 22: {
                int simActionArg1TileCol = Main.m_simWorld.coordWorldToWorldTileX(simActionArg1.getPosX());
                int simActionArg1TileRow = Main.m_simWorld.coordWorldToWorldTileZ(simActionArg1.getPosZ());
                MapObject releventObject = StateInGame.findObjectByParentTypeNearest(8, simActionArg1TileCol, simActionArg1TileRow);

                if (releventObject != null) {
                    int releventObjectTileCol = Main.m_simWorld.coordWorldToWorldTileX(releventObject.getPosX());
                    int releventObjectTileRow = Main.m_simWorld.coordWorldToWorldTileZ(releventObject.getPosZ());
                    int areaIndex = Main.m_simWorld.getAttribute(simActionArg1TileCol, simActionArg1TileRow) & 0xf;
                    int releventObjectAreaIndex = Main.m_simWorld.getAttribute(releventObjectTileCol, releventObjectTileRow) & 0xf;
                    int facingDirDelta = Math.abs(releventObject.getFacingDir() - simActionArg1.getFacingDir());

                    if (areaIndex == releventObjectAreaIndex && facingDirDelta != 0) {
                        beginSimAction(149, releventObject, 0, 0);
                    } else {
                        beginSimAction(111, simActionArg1, 0, 0);
                    }
                } else {
                    beginSimAction(111, simActionArg1, 0, 0);
                }

                canInterrupt = true;
                break;
            }
            // Picks a free need-128 object as the new target with up to ten random tries; after a
            // cooking phase (previous list entry 12) a type 50 object is tried first. When no
            // candidate is found the phase fails.
            case 23: {
                int prevPhaseIndex = m_simActionPhaseIndex - 1;
                boolean afterCooking = prevPhaseIndex >= 0 && Main.m_simData.d_actionPhases[m_simAction][prevPhaseIndex] == 12;
                int tries = 10;
                MapObject tableObject = null;

                // Prefer a free object of type 50 after cooking
                if (afterCooking) {
                    for (int i = 0; i < tries; i++) {
                        tableObject = StateInGame.findRandomNeedObject(128, true);

                        if (tableObject != null && tableObject.occupiedIsEmpty() && tableObject.getType() == 50) {
                            break;
                        }

                        tableObject = null;
                    }
                }

                if (tableObject == null) {
                    for (int i = 0; i < tries; i++) {
                        tableObject = StateInGame.findRandomNeedObject(128, true);

                        if (tableObject != null && tableObject.occupiedIsEmpty()) {
                            break;
                        }
                    }
                }

                if (tableObject != null) {
                    m_simActionArg1 = tableObject;
                    endSimPhase();
                } else {
                    failSimPhase(false);
                }
                break;
            }
            // Phase 24 shows 10000 of sub-appearance 53, and for the player adjusts motive 5 by
            // 3145728 (48 << 16).
            case 24:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(5, 3145728);
                    Main.m_simData.setFastforward(true);
                }

                simFeedback(53, 10000, -1, false, false);
                break;
            // Phase 25: the player hides in state 8 and the curtain starts. Any other sim is
            // destroyed through state 9, first kicking the player when exactly two sims exist in
            // that sim's home and the player is not welcome.
            case 25:
                if (isPlayer) {
                    simStateTransition(8);
                    Main.m_simData.setLastNPC(-1);
                    Cursor.m_cursorAtDestTime = 1000;
                    StateInGame.startCurtainIn();
                } else {
                    if (StateInGame.getSimObjects().length == 2
                            && Main.m_simWorld.m_houseId == Main.m_simData.getSimHome(getId())
                            && !Main.m_simData.isWelcome()) {
                        StateInGame.kickPlayer(506, Main.m_simData.getSimName(getId()));
                    }

                    simStateTransition(9);
                }
                break;
            // Phase 26 hands completion to StateInGame.finishCallAction with arg2.
            case 26:
                StateInGame.finishCallAction(simAction, simActionArg2);
                endSimPhase();
                break;
            case 27:
                if (isPlayer) {
                    int career = Main.m_simData.getJobSearchCareerFromObject(simActionArg1);

                    StateInGame.showJobOffer(career, Main.m_simData.getJobSearchLevel(career));
                }

                endSimPhase();
                break;
            // Phase 28 kicks the player when the next house is this sim's home and the current
            // house id is nonzero.
            case 28:
                if (StateInGame.isHouseMode() && Main.getNextHouseId() == Main.m_simData.getSimHome(getId())
                        && Main.m_simWorld.m_houseId != 0) {
                    StateInGame.kickPlayer(502, 419);
                }

                endSimPhase();
                break;
            // Posture phases: 29 stands and 30 picks a sitting posture from the target, see
            // performPhasePosture.
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                performPhasePosture(phase);
                break;
            // Phases 38 to 40 check money, the lock and happiness only for the player, and other
            // sims pass straight through; phase 38 also fails silently for action 132 at a fridge
            // with flag 256.
            case 38:
                if (simAction == 132 && simActionArg1 != null && simActionArg1.getParentType() == 12
                        && simActionArg1.getRuntimeFlag(256)) {
                    failSimPhase(true);
                } else if (isPlayer) {
                    performPhaseCheckMoney();
                } else {
                    endSimPhase();
                }
                break;
            case 39:
                if (isPlayer) {
                    performPhaseCheckLock();
                } else {
                    endSimPhase();
                }
                break;
            case 40:
                if (isPlayer) {
                    performPhaseCheckHappy();
                } else {
                    endSimPhase();
                }
                break;
            case 41:
                StateInGame.openShop(simActionArg1);
                endSimPhase();
                break;
            case 42:
                StateInGame.buyFurniture();
                endSimPhase();
                break;
            // Planting and tending set a time hit and lower motives 1 and 3 by 786432 (12 << 16)
            // or 393216 (6 << 16) before the inventory check, which can still fail the phase.
            case 43:
                StateInGame.m_timeHit = 60;

                Main.m_simData.setMotiveAdjust(1, -786432);
                Main.m_simData.setMotiveAdjust(3, -786432);

                performPhasePlant();
                break;
            case 44:
                StateInGame.m_timeHit = 30;

                Main.m_simData.setMotiveAdjust(1, -393216);
                Main.m_simData.setMotiveAdjust(3, -393216);

                performPhaseTend();
                break;
            case 45:
                simActionArg1.plantHarvest();

                endSimPhase();
                break;
            case 46:
                simActionArg1.plantUproot();

                endSimPhase();
                break;
            // Coffee feedback may last 60000, but simUpdateFeedback ends it early once the machine
            // is ready.
            case 47:
                Debug.ASSERT(simActionArg1.getParentType() == 7, "drinking at non-coffee machine");
                simActionArg1.coffeeMachineActivate();

                simFeedback(0, 60000, -1, false, false);
                canInterrupt = true;
                break;
            // Phase 48: for the player, motive 2 goes down and motive 1 up by 983040 (15 << 16)
            // over 2000 of feedback.
            case 48:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(2, -983040);
                    Main.m_simData.setMotiveAdjust(1, 983040);
                    Main.m_simData.setFastforward(true);
                }

                simFeedback(4, 2000, -1, false, false);
                break;
            case 49:
                simStateTransition(10);
                break;
            // Phase 50 interactions: each target type has a feedback sub-appearance, and for most
            // types its duration matches the interactStart time (type 136 hides instead). Types
            // 134, 120 and 163 set Minigame_inspired on a 10 percent roll, and the cursor stays
            // hidden until cleanUpAfterInteractivity.
            case 50:
                if (isPlayer) {
                    lastInteractivityObject = simActionArg1;
                }

                if (simActionArg1.getType() == 134) {
                    simFeedback(12, 3000, -1, false, false);

                    if (Main.randPercent() < 10) {
                        GameConstants.Minigame_inspired = true;
                    }

                    simActionArg1.interactStart();
                }

                if (simActionArg1.getType() == 136) {
                    simHide(4800, false);
                    simActionArg1.interactStart(14000);
                }

                if (simActionArg1.getType() == 120) {
                    simFeedback(19, 10700, -1, false, false);

                    if (Main.randPercent() < 10) {
                        GameConstants.Minigame_inspired = true;
                    }

                    simActionArg1.interactStart(10700);
                }

                if (simActionArg1.getType() == 127) {
                    simFeedback(28, 9600, -1, false, false);
                    simActionArg1.interactStart(9600);
                }

                if (simActionArg1.getType() == 151) {
                    simFeedback(-4, 7650, -1, false, false);
                    simActionArg1.interactStart(7650);
                }

                if (simActionArg1.getType() == 149) {
                    simFeedback(28, 5200, -1, false, false);
                    simActionArg1.interactStart(5200);
                }

                if (simActionArg1.getType() == 163) {
                    simFeedback(14, 10000, -1, false, false);

                    if (Main.randPercent() < 10) {
                        GameConstants.Minigame_inspired = true;
                    }

                    simActionArg1.interactStart(10000);
                }

                if (simActionArg1.getType() == 164) {
                    simFeedback(13, 12000, -1, false, false);
                    simActionArg1.interactStart(12000);
                }

                Cursor.hide = true;
                Cursor.stopCursor();
                StateInGame.hideContextMenu();
                StateInGame.snapCameraAndCursor(simActionArg1);
                break;

            // Phases 51 to 54 start minigames 0 to 3 after a tools check using ids 0, 2, 1 and 3.
            // In map mode 1 the matching action (159 to 162) also needs the minigame to be
            // available; a refusal shows a message and ends the phase, and missing tools also
            // clear the minigame partner id.
            case 51:
                if (GameConstants.Minigame_areNecessaryToolsAvailable(0)) {
                    if ((simAction == 159) && (StateInGame.m_mapMode == 1) && !GameConstants.Minigame_isMinigameAvailable(0)) {
                        StateInGame.showMessageBox(459, 818);
                        endSimPhase();
                    } else {
                        GameConstants.Minigame_beginMiniGame(0, simActionArg1);
                    }
                } else {
                    StateInGame.showMessageBox(460, 818);
                    endSimPhase();
                    GameConstants.Minigame_npcID = -1;
                }
                break;
            case 52:
                if (GameConstants.Minigame_areNecessaryToolsAvailable(2)) {
                    if ((simAction == 160) && (StateInGame.m_mapMode == 1) && !GameConstants.Minigame_isMinigameAvailable(2)) {
                        StateInGame.showMessageBox(461, 825);
                        endSimPhase();
                    } else {
                        GameConstants.Minigame_beginMiniGame(1, simActionArg1);
                    }
                } else {
                    StateInGame.showMessageBox(462, 825);
                    endSimPhase();
                    GameConstants.Minigame_npcID = -1;
                }
                break;
            case 53:
                if (GameConstants.Minigame_areNecessaryToolsAvailable(1)) {
                    if ((simAction == 161) && (StateInGame.m_mapMode == 1) && !GameConstants.Minigame_isMinigameAvailable(1)) {
                        StateInGame.showMessageBox(463, 832);
                        endSimPhase();
                    } else {
                        GameConstants.Minigame_beginMiniGame(2, simActionArg1);
                    }
                } else {
                    StateInGame.showMessageBox(464, 832);
                    endSimPhase();
                    GameConstants.Minigame_npcID = -1;
                }
                break;
            case 54:
                if (GameConstants.Minigame_areNecessaryToolsAvailable(3)) {
                    if ((simAction == 162) && (StateInGame.m_mapMode == 1) && !GameConstants.Minigame_isMinigameAvailable(3)) {
                        StateInGame.showMessageBox(469, 839);
                        endSimPhase();
                    } else {
                        GameConstants.Minigame_beginMiniGame(3, simActionArg1);
                    }
                } else {
                    StateInGame.showMessageBox(470, 839);
                    endSimPhase();
                    GameConstants.Minigame_npcID = -1;
                }
                break;
            // Phase 55 shows the fun message box and advances only for the player.
            case 55:
                if (isPlayer) {
                    StateInGame.showMessageBoxFun();
                    endSimPhase();
                }
                break;

            // Phase 56 triggers event 9 with 1 to 4 for target types 33 to 36 and ends the action
            // directly.
            case 56:
                switch (simActionArg1.getType()) {
                    case 33:
                        Event.triggerEvent(9, -1, 1, -1, -1);
                        endSimAction();
                        break;
                    case 34:
                        Event.triggerEvent(9, -1, 2, -1, -1);
                        endSimAction();
                        break;
                    case 35:
                        Event.triggerEvent(9, -1, 3, -1, -1);
                        endSimAction();
                        break;
                    case 36:
                        Event.triggerEvent(9, -1, 4, -1, -1);
                        endSimAction();
                        break;
                }
                break;
        }

        // Interruptible phases of player actions whose flags include 0x100000 advertise event 22.
        if (isPlayer && canInterrupt && (Main.m_simData.d_actionFlags[simAction] & 0x100000) != 0) {
            StateInGame.advertiseEvent(22, this, m_simActionArg1);
        }

        // If flag 2 from interrupt() is still set, the phase just begun fails silently;
        // beginSimAction clears that flag, so a newly started action runs normally.
        if (getRuntimeFlag(2)) {
            failSimPhase(true);
        }
    }

    /**
     * Picks the floater and length for feedback phases 5 to 7 and starts the player's motive
     * changes, which endSimPhase sets back to 0.
     */
    private void performPhaseFeedback(int simAction, int phase) {
        // A door knock (157) is skipped when the door already has flag 64.
        if (simAction == 157) {
            MapObject knockDoor = StateInGame.findRandomObjectByParentType(9);

            if ((knockDoor != null) && knockDoor.getRuntimeFlag(64)) {
                endSimPhase();
                return;
            }
        }

        int subAppearence = -1;
        int floaterAnim = -1;

        // The player's talk phase shows floater 741 when facing 0 or 3 and 742 otherwise, and
        // plays a random voice chosen by attribute 0.
        if (phase == 5 && getId() == 0) {
            int animId = 741;

            if ((getFacingDir() != 3) && (getFacingDir() != 0)) {
                animId = 742;
            }

            floaterAnim = animId;

            if (Main.m_simData.getSimAttribute(getId(), 0) == 1) {
                if (m_speakFemale != null && m_speakFemale.length > 0) {
                    PMAudio.play(m_speakFemale[Main.rand(0, m_speakFemale.length - 1)], 1);
                }
            } else {
                if (m_speakMale != null && m_speakMale.length > 0) {
                    PMAudio.play(m_speakMale[Main.rand(0, m_speakMale.length - 1)], 1);
                }
            }
        }

        boolean animateFloater = false;

        // Relation flags in arg2 replace the floater with the response animation and make it move,
        // except for actions 143, 144 and 119.
        if ((simAction != 143) && (simAction != 144) && (simAction != 119) && (m_simActionArg2 != 0)) {
            floaterAnim = Main.responseToFeedbackAnim(m_simActionArg2);
            animateFloater = true;
        }

        // 2000 by default, -1 for phase 7 (the feedback then lasts until the body animation ends),
        // and 5000 for action 17 in any phase.
        int endTimer = 2000;

        if (phase == 7) {
            endTimer = -1;
        }

        if (simAction == 17) {
            endTimer = 5000;
        }

        simFeedback(subAppearence, endTimer, floaterAnim, animateFloater, false);

        if (getId() == 0) {
            if (simAction == 153) {
                Main.m_simData.setMotiveAdjust(3, -983040);
            } else if ((simAction == 15) || (simAction == 16)) {
                Main.m_simData.setMotiveAdjust(5, 3145728);
            } else if (simAction == 17) {
                Main.m_simData.setMotiveAdjust(5, 4194304);
            }
        }
    }

    /**
     * Sleep phases use real-time feedback that ends at the sim's wakeup time, capped for nap phase
     * 18 at 120 game time from now. Example: now 1000 and wakeup 1500 give an end of 1120 for
     * phase 18 and 1500 for phase 19.
     */
    private void performPhaseSleep(int phase) {
        int curTime = Main.m_simData.getGameTimeAbs();
        int wakeTime = Main.m_simData.getWakeupTime(getId());

        if (phase == 18) {
            wakeTime = Math.min(wakeTime, curTime + 120);
        }

        int duration = wakeTime - curTime;

        if (getId() == 0) {
            Main.m_simData.setFastforward(true);
            Main.m_simData.setMotiveAdjust(1, 50 << 16);
        }

        // The buff-9 secondary animation stops and the sleep effect is chosen by facing;
        // endSimPhase later clears the effect and recheckBuffEffects restores the buff visuals.
        stopSecondaryAnim();

        if (getFacingDir() == 0) {
            setEffectAnimId(111);
        } else {
            setEffectAnimId(110);
        }

        int subApp = 15;

        simFeedback(subApp, curTime + duration, -1, false, true);
    }

    /**
     * Turns a posture phase into a target posture and starts the posture-change state unless the
     * sim is already there. Phase 30 picks posture 2 for a parent-type 6 target, and otherwise
     * turns the sim around and picks posture 1.
     */
    private void performPhasePosture(int phase) {
        if (phase == 30) {
            Debug.ASSERT(m_simActionArg1 != null, "can't auto-sit without a chair");

            if (m_simActionArg1.getParentType() == 6) {
                phase = 32;
            } else {
                setFacingDir(getFacingDir() + 2 & 3);
                phase = 31;
            }
        }

        // 7 is the default, which phase 37 uses.
        int targetPosture = 7;

        if (phase == 29) {
            targetPosture = 0;
        } else if (phase == 31) {
            targetPosture = 1;
        } else if (phase == 32) {
            targetPosture = 2;
        } else if (phase == 33) {
            targetPosture = 3;
        } else if (phase == 36) {
            targetPosture = 6;
        } else if (phase == 34) {
            targetPosture = 4;
        } else if (phase == 35) {
            targetPosture = 5;
        }

        if (m_posture == targetPosture) {
            endSimPhase();
        } else {
            m_targetPosture = targetPosture;

            simStateTransition(2);
        }
    }

    /**
     * The player pays the action's cost, or the phase fails; actions 132 and 174 pass 2 instead of
     * -1 as the second argument to adjustMoney.
     */
    private void performPhaseCheckMoney() {
        int cost = Main.m_simData.getCostForAction(m_simAction);

        if (Main.m_simData.getMoney() >= cost) {
            if (m_simAction == 132 || m_simAction == 174) {
                Main.m_simData.adjustMoney(-cost, 2);
            } else {
                Main.m_simData.adjustMoney(-cost, -1);
            }

            StateInGame.createEffectMoney(getPosX(), getPosZ(), cost);
            endSimPhase();
        } else {
            failSimPhase(false);
        }
    }

    private void performPhaseCheckLock() {
        // Locked out unless someone else is here or the player is welcome
        boolean cant = StateInGame.getSimObjects().length <= 1 && !Main.m_simData.isWelcome();

        if (cant) {
            failSimPhase(false);
        } else {
            endSimPhase();
        }
    }

    /**
     * With buff 11 or 12 active, the current action is replaced by action 7 or, half the time, 14
     * on the same target.
     */
    private void performPhaseCheckHappy() {
        if (Main.m_simData.buffGetActiveSlot(12) != -1 || Main.m_simData.buffGetActiveSlot(11) != -1) {
            int action = 7;

            if (Main.randPercent() < 50) {
                action = 14;
            }

            beginSimAction(action, m_simActionArg1);
        } else {
            endSimPhase();
        }
    }

    /**
     * Uses one of the item in arg2 to plant it, failing when none is in the inventory.
     */
    private void performPhasePlant() {
        int item = m_simActionArg2;

        if (Main.m_simData.getInventoryCount(item) > 0) {
            Main.m_simData.adjustInventory(item, -1);

            m_simActionArg1.plantSeed(item);
            endSimPhase();
        } else {
            failSimPhase(false);
        }
    }

    /**
     * Requires items 28 and 29 but consumes only one 29.
     */
    private void performPhaseTend() {
        if (Main.m_simData.getInventoryCount(28) > 0 && Main.m_simData.getInventoryCount(29) > 0) {
            Main.m_simData.adjustInventory(29, -1);

            m_simActionArg1.plantGrow();

            endSimPhase();
        } else {
            failSimPhase(false);
        }
    }

    public final void endSimPhase() {
        endSimPhase(false);
    }

    /**
     * The phase's cleanup runs whether or not it is aborting; steps that complete work (stove end,
     * cleaning, repair) run only when not aborting. Without abort the next listed phase begins, or
     * the action ends after the last: for a two-entry list, ending entry 0 begins entry 1, and
     * ending entry 1 calls endSimAction.
     */
    private final void endSimPhase(boolean aborting) {
        int numPhases = Main.m_simData.d_actionPhases[m_simAction].length;
        boolean isPlayer = getId() == 0;

        MapObject simActionArg1 = m_simActionArg1;

        switch (m_simPhase) {
            case 5:
            case 6:
            case 7:
                endFeedback();

                // Undoes the motive adjustments started by performPhaseFeedback.
                if (isPlayer) {
                    if (m_simAction == 153) {
                        Main.m_simData.setMotiveAdjust(3, 0);
                    } else if ((m_simAction == 15) || (m_simAction == 16) || (m_simAction == 17)) {
                        Main.m_simData.setMotiveAdjust(5, 0);
                    }
                }
                break;
            case 12:
                if (!aborting) {
                    if (simActionArg1.getParentType() == 18) {
                        simActionArg1.stoveEnd();
                        Main.m_simData.setFastforward(false);
                        Main.m_simData.dreamCompleteEvent(15);
                    }
                }
                break;
            case 13:
                if (!aborting) {
                    simActionArg1.cleanObject();
                }

                Main.m_simData.setFastforward(false);
                break;
            case 14:
                if (!aborting) {
                    simActionArg1.repairObject();
                }

                Main.m_simData.setFastforward(false);
                break;
            case 15:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(0, 0);
                    Main.m_simData.setFastforward(false);
                }

                if ((simActionArg1 != null) && (simActionArg1.getParentType() == 12)) {
                    simActionArg1.fridgeClose();
                }
                break;
            case 16:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(3, 0);
                    Main.m_simData.setFastforward(false);
                }

                if (simActionArg1 != null) {
                    int parentType = simActionArg1.getParentType();

                    if (parentType == 16) {
                        simActionArg1.showerEnd();
                    } else if (parentType == 2) {
                        simActionArg1.basinEnd();
                    } else if (parentType == 3) {
                        simActionArg1.bathToEmpty();
                        simActionArg1.releasePostRenderTarget(this);
                    }
                }
                break;
            case 17:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(2, 0);
                    Main.m_simData.setFastforward(false);
                }
                break;
            case 18:
            case 19:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(1, 0);
                    Main.m_simData.setFastforward(false);

                    // Completing phase 18 on a parent-type 8 object in zoom map mode counts dream
                    // event 2.
                    if ((m_simPhase == 18) && StateInGame.isZoomMapMode() && (simActionArg1.getParentType() == 8)) {
                        Main.m_simData.dreamCompleteEvent(2);
                    }
                }

                setEffectAnimId(-1);
                recheckBuffEffects();
                break;
            case 24:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(5, 0);
                    Main.m_simData.setFastforward(false);
                }

                break;
            // When the player's phase 25 ends, every sim whose type is not 0 is destroyed and the
            // zoom-map sims are spawned again.
            case 25:
                if (isPlayer) {
                    MapObjectSim[] sims = StateInGame.getSimObjects();

                    for (int i = 0; i < sims.length; i++) {
                        if (sims[i].getType() != 0) {
                            sims[i].destroy();
                        }
                    }

                    Main.m_simWorld.spawnSimsZoomMap();
                }
                break;
            case 47:
                if (simActionArg1 != null) {
                    simActionArg1.coffeeMachineDeactivate();
                }
                break;
            case 48:
                if (isPlayer) {
                    Main.m_simData.setMotiveAdjust(2, 0);
                    Main.m_simData.setMotiveAdjust(1, 0);
                    Main.m_simData.setFastforward(false);
                }
                break;
            // Phase 50 counts a dream event for each interaction type, even when aborting.
            case 50:
                if (simActionArg1.getType() == 120) {
                    Main.m_simData.dreamCompleteEvent(9);
                }
                if (simActionArg1.getType() == 127) {
                    Main.m_simData.dreamCompleteEvent(11);
                }
                if (simActionArg1.getType() == 134) {
                    Main.m_simData.dreamCompleteEvent(4);
                }
                if (simActionArg1.getType() == 136) {
                    Main.m_simData.dreamCompleteEvent(10);
                }
                if (simActionArg1.getType() == 151) {
                    Main.m_simData.dreamCompleteEvent(31);
                }
                if (simActionArg1.getType() == 149) {
                    Main.m_simData.dreamCompleteEvent(33);
                }
                break;
        }

        if (!aborting) {
            if (m_simActionPhaseIndex < (numPhases - 1)) {
                m_simActionPhaseIndex++;
                beginSimPhase(Main.m_simData.d_actionPhases[m_simAction][m_simActionPhaseIndex]);
            } else {
                endSimAction();
            }
        }
    }

    /**
     * Stops the current action. Flag 2 is checked and set first, so two sims in a social action
     * that interrupt each other stop after one round; the partner is interrupted only for social
     * actions without flag 0x80000.
     */
    public final void interrupt() {
        GlobalConstants.PMDebug_println("interrupt");

        if (getRuntimeFlag(2)) {
            return;
        }

        setRuntimeFlag(2);

        int actionFlags = Main.m_simData.d_actionFlags[m_simAction];

        if ((actionFlags & 1) != 0 && (actionFlags & 0x80000) == 0 && (getSimActionArg1Sim() != null)
                && (getSimActionArg1Sim().getId() != getId()) && !getSimActionArg1Sim().getRuntimeFlag(2)) {
            getSimActionArg1Sim().interrupt();
        }

        // Silent failure, so no message box appears.
        failSimPhase(true);
    }


    /**
     * Cuts the current phase short; action 4 returns at once and cannot fail. Flag 4 tells
     * endSimAction to skip the action's results.
     */
    private final void failSimPhase(boolean silent) {
        if (m_simAction == 4) {
            return;
        }

        if (getId() == 0) {
            Main.m_simData.setFastforward(false);
        }

        setRuntimeFlag(4);

        int message = -1;
        // Default name string for the message; a cooking failure replaces it with the recipe
        // item's description.
        short name = 138;

        switch (m_simPhase) {
            case 1:
                message = 137;
                break;
            // These phases end quietly: the phase is aborted and the action finished without a
            // message.
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 24:
            case 27:
            case 47:
            case 48:
                endSimPhase(true);
                endSimAction();
                break;
            case 12:
                message = 511;

                name = Main.m_simWorld.d_itemDescStringIds[Main.m_simWorld.d_recipeItems[m_simActionArg2]];

                if (m_simActionArg1 != null) {
                    m_simActionArg1.stoveEnd();
                }
                break;
            // Wash and sleep phases end normally, which advances the action's phase list.
            case 16:
            case 17:
            case 18:
            case 19:
                endSimPhase();

                break;
            case 23:
                if (m_simAction == 151) {
                    message = 134;
                } else {
                    message = 131;
                }
                break;
            case 38:
                message = 132;
                break;
            case 39:
                message = 130;
                break;
            case 40:
                message = 136;
                break;
            case 43:
                message = 133;
                break;
            case 44:
                message = 135;
                break;
        }

        // Phases given a message end the action, and only a player failing without silent sees the
        // message.
        if (message != -1) {
            if (!silent && getId() == 0) {
                StateInGame.showMessageBox(message, name);
            }

            endSimAction();
        }
    }

    /**
     * Picks an autonomous action for an idle sim. The order matters: leaving (0x101) comes first,
     * then the context-menu guard, an NPC chat, the map-mode-2 guard and the generic needs.
     */
    private final void checkNeeds() {
        if (!isIdle()) {
            return;
        }

        if (StateInGame.m_state == 16) {
            return;
        }

        int needFlags = m_needFlags;

        // Bit 0x100 or 0x1 makes the sim start action 183 on a random type 4 object.
        if ((needFlags & 0x101) != 0) {
            MapObject doorIntruder = StateInGame.findRandomObjectByType(4);

            beginSimAction(183, doorIntruder);
            return;
        }

        if (StateInGame.getContextMenuObject() != null && (StateInGame.getContextMenuObject().equals(this) || getType() == 0)) {
            return;
        }

        // NPCs outside the chat cooldown try checkNeedChat, which can also start a door knock or
        // mark the sim to leave.
        if (getId() != 0 && m_lastConversationTimer == -1 && checkNeedChat()) {
            return;
        }

        if (StateInGame.m_mapMode == 2) {
            return;
        }

        // The first need bit whose object can be found starts that object type's first action and
        // is cleared; bits with no object stay set for the next check.
        if ((needFlags & 0x5e) != 0) {
            for (int i = 0; i < GENERIC_NEEDS.length; i++) {
                int m = GENERIC_NEEDS[i];

                if ((needFlags & m) != 0) {
                    MapObject obj = StateInGame.findRandomNeedObject(m, false);

                    if (obj != null) {
                        beginSimAction(Main.m_simWorld.getObjectFirstAction(obj.getType()), obj);
                        m_needFlags = m_needFlags & (~m);
                        return;
                    }
                }
            }
        } else if (getId() == 0 && m_lastConversationTimer == -1) {
            // Without generic needs, a player with autonomy enabled may chat, then takes on the
            // player's current need flags for the next check.
            if (ArrayHandler.Rms_getAutonomityEnabled()) {
                checkNeedChat();
                setNeedFlag(Main.m_simData.getPlayerNeedFlags());
            }
        }
    }

    /**
     * Chooses and starts a chat or handles a visit in house mode; returns true when it started or
     * handled something, which makes checkNeeds stop.
     */
    private final boolean checkNeedChat() {
        MapObjectSim chatTarget = null;

        if (m_conversationSim != -1) {
            chatTarget = StateInGame.findSim(m_conversationSim);

            if (!checkNeedChatSim(chatTarget)) {
                chatTarget = null;
            }
        }

        int id = getId();

        // In map mode 0, a sim away from its home without relationship state 1 (the player only
        // with autonomy) knocks on a door with action 157 and sets 0x200. After knocking, an NPC
        // sets leave bit 0x100 once 30000 have passed in its state, while the player just clears
        // 0x200; at home the marker is cleared.
        if (StateInGame.m_mapMode == 0) {
            int homeId = Main.m_simData.getSimHome(id);

            if ((homeId != Main.m_simWorld.m_houseId) && !Main.m_simData.getSimCurRelStateFlags(id, 1) && (id != 0 || ArrayHandler.Rms_getAutonomityEnabled())) {
                if ((m_needFlags & 0x200) != 0) {
                    if (id != 0) {
                        if (m_simStateTime > (30 * 1000)) {
                            GlobalConstants.PMDebug_println("leaving...");
                            m_needFlags = m_needFlags | 0x100;
                        }
                    } else {
                        m_needFlags = m_needFlags & ~(0x200);
                    }

                    return true;
                }

                MapObject releventDoor = StateInGame.findRandomObjectByParentType(9);

                if (releventDoor != null) {
                    beginSimAction(157, releventDoor);
                    GlobalConstants.PMDebug_println("knocking on door");

                    m_needFlags = m_needFlags | 0x200;
                    return true;
                }
            } else {
                m_needFlags = m_needFlags & ~(0x200);
            }
        }

        // Without a partner, only 15 percent of calls look for one (randPercent below 85 returns).
        // The search starts at a random sim and wraps, so with 4 sims starting at 2 it tests 2, 3,
        // 0, 1.
        if (chatTarget == null) {
            if (Main.randPercent() < 85) {
                return false;
            }

            MapObjectSim[] sims = StateInGame.getSimObjects();
            int secondSimIndex = Main.rand(0, sims.length - 1);
            MapObjectSim testSim = null;

            for (int i = 0; i < sims.length; i++) {
                testSim = sims[secondSimIndex];
                secondSimIndex = (secondSimIndex + 1) % sims.length;

                if (!checkNeedChatSim(testSim)) {
                    continue;
                }

                chatTarget = testSim;
                break;
            }
        }

        // Mood changes how likely each reply is. randNeed picks the first threshold it does not
        // exceed: by default up to 65 gives reply 69, up to 90 gives 81, and the rest 95. Mood
        // below -3276800 uses 20/30/100, above 4915200 uses 10/99/100, and above 2621440 (40 <<
        // 16) uses 30/90/100.
        if (chatTarget != null) {
            int[] thresholds = {65, 90, 100};
            int[] replies = {69, 81, 95};

            int mood = Main.m_simData.getMoodLevel();

            if (mood < -3276800) {
                thresholds = new int[]{20, 30, 100};
            } else if (mood > 4915200) {
                thresholds = new int[]{10, 99, 100};
            } else if (mood > 2621440) {
                thresholds = new int[]{30, 90, 100};
            }

            int randNeed = Main.randPercent();

            for (int i = 0; i < thresholds.length; i++) {
                if (randNeed <= thresholds[i]) {
                    beginSimAction(replies[i], chatTarget);
                    break;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * A chat partner must be another sim and not the context-menu object, not the player while a
     * context menu is open or during a phase-50 interaction, not asleep, not talking to someone
     * else, not responding to an event (flag 8), and not under flag 1024 unless this sim has trait
     * 12.
     */
    private final boolean checkNeedChatSim(MapObjectSim sim) {
        if ((sim != null && sim.equals(this)) || sim == null) {
            return false;
        }

        MapObject contextObject = StateInGame.getContextMenuObject();

        if ((sim != null && sim.equals(contextObject))) {
            return false;
        }

        if (sim.getId() == 0 && contextObject != null) {
            return false;
        }

        if (sim.getId() == 0 && sim.lastInteractivityObject != null) {
            return false;
        }

        if (sim.isSleeping()) {
            return false;
        }

        if (sim.m_conversationSim != -1 && sim.m_conversationSim != getId()) {
            return false;
        }

        if (sim.getRuntimeFlag(8)) {
            return false;
        }

        if (sim.getRuntimeFlag(1024) && (Main.m_simData.hasSimGotTrait(getId(), 12) == -1)) {
            return false;
        }

        return true;
    }

    public final void clearNeedFlags() {
        m_needFlags = 0;
    }

    public final void setNeedFlag(int flag) {
        m_needFlags |= flag;
    }

    /**
     * Buffs 4, 5 and 7 set flag 4096 and buff 6 sets flag 2048, which pick the walk speeds in
     * simUpdateWalking; buff 9 sets flag 1024 plus effect and secondary animations outside map
     * mode. Other buffs change nothing here.
     */
    public final void startBuff(int buff) {
        switch (buff) {
            case 4:
            case 5:
            case 7:
                setRuntimeFlag(4096);
                break;
            case 6:
                setRuntimeFlag(2048);
                break;
            case 9:
                setRuntimeFlag(1024);

                if (!StateInGame.isMapMode()) {
                    setEffectAnimId(118);
                    setSecondaryAnim(115, 20);
                }
                break;
        }
    }

    /**
     * Mirrors startBuff for each buff it handles.
     */
    public final void endBuff(int buff) {
        switch (buff) {
            case 4:
            case 5:
            case 7:
                unsetRuntimeFlag(4096);
                break;
            case 6:
                unsetRuntimeFlag(2048);
                break;
            case 9:
                unsetRuntimeFlag(1024);

                if (!StateInGame.isMapMode()) {
                    setEffectAnimId(-1);
                    stopSecondaryAnim();
                }
                break;
        }
    }

    /**
     * Reapplies the buff-9 visuals after sleep cleanup has cleared the effect animation.
     */
    private void recheckBuffEffects() {
        if (getRuntimeFlag(1024)) {
            startBuff(9);
        }
    }

    /**
     * Links both sims: each stores the other's id, cancels its cooldown and sets need bit 0x20,
     * which playerAction tests.
     */
    public final void setConversation(MapObjectSim conversant) {
        m_conversationSim = conversant.getId();
        m_lastConversationTimer = -1;

        setNeedFlag(32);

        conversant.m_conversationSim = getId();
        conversant.m_lastConversationTimer = -1;

        conversant.setNeedFlag(32);
    }

    /**
     * Unlinks both sides and starts each sim's 20000 cooldown by setting its last-conversation
     * timer to 0.
     */
    private final void clearConversation() {
        MapObjectSim otherSim = StateInGame.findSim(m_conversationSim);

        if (otherSim != null) {
            otherSim.m_needFlags &= ~(0x20);
            otherSim.m_conversationSim = -1;
            otherSim.m_conversationTimer = 0;
            otherSim.m_lastConversationTimer = 0;
        }

        m_needFlags &= ~(0x20);
        m_conversationSim = -1;
        m_conversationTimer = 0;
        m_lastConversationTimer = 0;
    }

    /**
     * A sim has a car when its career level has flag 0x10, when a type-0 sim owns item 59, or when
     * the sim has flag 1.
     */
    private final boolean hasCar() {
        boolean result = false;
        int career = Main.m_simData.getSimCareer(getId());

        if (career != -1) {
            int level = Main.m_simData.getSimCareerLevel(getId());
            result = (Main.m_simData.getCareerLevelFlags(career, level) & 0x10) != 0;
        }

        if (!result && getType() == 0) {
            result = Main.m_simData.getInventoryCount(59) != 0;
        }

        if (!result) {
            result = Main.m_simData.hasSimGotFlag(getId(), 1);
        }

        return result;
    }

    /**
     * Puts a sim straight into bed without walking or a posture animation: claims the bed, moves
     * to the claimed point, faces away from the bed, sets posture 4 and starts action 129. The
     * claim is made inside the assert's argument, which Java evaluates before the call.
     */
    public void gotoSleep(MapObject bed) {
        Debug.ASSERT(bed != null, "can't sleep on null");
        Debug.ASSERT(setOccupied(bed), "couldn't get occupied flag for bed");

        int[] simPos = MapObject.s_tempInt10;

        bed.getInterestPoint(simPos, m_occupiedIndex);

        setPos(simPos[0], simPos[1]);

        setFacingObject(bed);
        setFacingDir((getFacingDir() + 2) % 4);

        m_posture = 4;
        m_targetPosture = 4;
        m_postureObject = bed;

        bed.setPostRenderTarget(this);

        if (getId() == 0) {
            StateInGame.snapCameraAndCursor(bed);
        }

        beginSimAction(129, bed);
    }
}
