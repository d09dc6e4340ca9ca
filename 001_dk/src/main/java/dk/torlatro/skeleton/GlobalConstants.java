/*
 * Runs the game's top-level state machine. Each PMStateManager_update call does one of three
 * things: it services an external pause, applies a pending state change, or runs one update step
 * of the current state. It then exits the MIDlet once the current state is STATE_EXIT. Callers
 * request a change with PMStateManager_set, which only records the target and parameter. The next
 * update then deinitialises the old state, switches, and initialises the new one with that
 * parameter, and PMStateManager_execute routes each state and action pair to the matching init,
 * update or deinit method.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKMIDlet;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;
import dk.torlatro.skeleton.state.StateStart;

public class GlobalConstants {

    /**
     * The Particle_ methods have empty bodies, so calling them in any order has no effect.
     */
    public static void Particle_add(int x, int y, int type, int amount) {
    }

    public static void Particle_update(int delta) {
    }

    public static void Particle_draw(int offsetX, int offsetY) {
    }

    public static void Particle_init(int value0, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9) {
    }

    public static void Particle_deinit() {
    }

    /**
     * While PMSystem_externalPause is set, no state code runs: the external screen is drawn and
     * flushed and keys are polled until a release ends the pause.
     */
    public static void PMStateManager_update() {
        PMStateManager_checkIncorrectRotation();
        if (Event.PMSystem_externalPause) {
            Main.drawExternal();
            ArrayOptimizer.PMGraphics_flush();
            ArrayHandler.PMInput_readKeys();

            // Either key code ends the pause, and only on release; input is reset before resuming
            // so that this release is not seen by the state's next update.
            if (ArrayHandler.PMInput_isReleased(1) || ArrayHandler.PMInput_isReleased(2048)) {
                ArrayHandler.PMInput_reset();
                Event.PMSystem_externalPause = false;
            }
        } else {
            // Deinit of the old state and init of the new one happen in this same call, and the
            // new state's first update runs on the following call.
            if (PMStateManager_newState) {
                // Call deinit on last state.
                PMStateManager_execute(PMStateManager_currentState, PMStateManager_DEINITIALISE);
                // Update last state.
                PMStateManager_lastState = PMStateManager_currentState;
                PMStateManager_newState = false;
                // Update current state.
                PMStateManager_currentState = PMStateManager_nextState;
                // Execute init on current state.
                PMStateManager_execute(PMStateManager_currentState, PMStateManager_INITIALISE);

                // Input is reset after the new state's init, so the new state does not start with
                // the old state's key events.
                ArrayHandler.PMInput_reset();
            } else {
                // Update current state.
                PMStateManager_execute(PMStateManager_currentState, PMStateManager_UPDATE);
            }
        }

        // Need to check for app exit here.
        if (PMStateManager_currentState == PMStateManager_STATE_EXIT) {
            // This is reached in the same call that switched to STATE_EXIT. The old state has
            // already been deinitialised, and execute ignored the negative state for init, so
            // audio is stopped and updated here before SDKMIDlet.exit.
            PMAudio.stopAll();
            PMAudio.update();
            // The application should exit at this point.
            SDKMIDlet.exit();
            return;
        }
    }
    // State definitions.
    public static final int PMStateManager_STATE_INGAME = 0;
    public static final int PMStateManager_STATE_MENU = 1;
    public static final int PMStateManager_STATE_MOREGAMES = 2;
    public static final int PMStateManager_STATE_START = 3;
    /**
     * Negative values are not real states. Execute returns early for them, and EXIT is handled
     * only by the check at the end of update.
     */
    public static final int PMStateManager_STATE_EXIT = -1;
    public static final int PMStateManager_CHANGESTATE = -2;
    // Execute actions
    public static final int PMStateManager_INITIALISE = 0;
    public static final int PMStateManager_UPDATE = 1;
    public static final int PMStateManager_DEINITIALISE = 2;
    // State variables
    public static int PMStateManager_nextState;
    /**
     * This starts at CHANGESTATE (-2) with newState true. The first update therefore deinitialises
     * a negative state, which execute ignores, and then initialises nextState. If set was not
     * called first, nextState is still 0, so STATE_INGAME is initialised with parameter 0.
     */
    public static int PMStateManager_currentState = PMStateManager_CHANGESTATE;
    public static int PMStateManager_lastState;
    public static int PMStateManager_parameter;
    public static boolean PMStateManager_newState = true;
    public static boolean PMStateManager_rotated = false;

    /**
     * Runs Main.init and clears any external pause. It requests no state, so the first state comes
     * from nextState and newState's initial true value.
     */
    public static void PMStateManager_start() {
        Main.init();
        Event.PMSystem_externalPause = false;
    }

    /**
     * Only records the request; the switch happens on the next update. A second call before then
     * overwrites the first, so only the last target and parameter are used. The parameter is
     * passed to the new state's init.
     */
    public static void PMStateManager_set(int newState, int parameter) {
        PMStateManager_nextState = newState;
        PMStateManager_parameter = parameter;
        PMStateManager_newState = true;
    }

    /**
     * Negative states return at once. An action outside 0 to 2, or a state without a case, falls
     * through the switches and does nothing. Menu actions go to Intro's StateMenu methods and
     * more-games actions to Camera's StateMoreGames methods.
     */
    public static void PMStateManager_execute(int state, int action) {
        if (state < 0) {
            return;
        }

        switch (state) {
            case PMStateManager_STATE_START:
                switch (action) {
                    case PMStateManager_INITIALISE:
                        StateStart.init(PMStateManager_parameter);
                        break;
                    case PMStateManager_UPDATE:
                        StateStart.update();
                        break;
                    case PMStateManager_DEINITIALISE:
                        StateStart.deinit();
                        break;
                }
                break;
            case PMStateManager_STATE_MENU:
                switch (action) {
                    case PMStateManager_INITIALISE:
                        Intro.StateMenu_init(PMStateManager_parameter);
                        break;
                    case PMStateManager_UPDATE:
                        Intro.StateMenu_update();
                        break;
                    case PMStateManager_DEINITIALISE:
                        Intro.StateMenu_deinit();
                        break;
                }
                break;
            case PMStateManager_STATE_MOREGAMES:
                switch (action) {
                    case PMStateManager_INITIALISE:
                        Camera.StateMoreGames_init(PMStateManager_parameter);
                        break;
                    case PMStateManager_UPDATE:
                        Camera.StateMoreGames_update();
                        break;
                    case PMStateManager_DEINITIALISE:
                        Camera.StateMoreGames_deinit();
                        break;
                }
                break;
            case PMStateManager_STATE_INGAME:
                switch (action) {
                    case PMStateManager_INITIALISE:
                        StateInGame.init(PMStateManager_parameter);
                        break;
                    case PMStateManager_UPDATE:
                        StateInGame.update();
                        break;
                    case PMStateManager_DEINITIALISE:
                        StateInGame.deinit();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called at the start of every update, before the pause check; its body is empty.
     */
    public static void PMStateManager_checkIncorrectRotation() {
    }

    public static final short[] MapConstants_IDI_OBJECTLOOKUP_IDS = {
        65,
        3,
        4,
        126,
        123,
        121,
        125,
        124,
        120,
        127,
        122,
        119,
        117,
        116,
        128,
        129,
        130,
        118,
        144,
        146,
        145,
        147,
        152,
        148,
        153,
        154,
        155,
        151,
        149,
        150,
        143,
        133,
        135,
        131,
        132,
        134,
        136,
        140,
        137,
        141,
        142,
        138,
        139,
        156,
        157,
        158,
        160,
        161,
        162,
        163,
        159,
        164,
        101,
        102,
        103,
        100,
        115,
        112,
        105,
        106,
        107,
        108,
        109,
        110,
        104,
        114,
        111,
        113,
        2,};

    public static final short[] MapConstants_IDI_ANIMLOOKUP_IDS = {
        33,
        35,
        36,
        37,
        88,
        89,
        55,
        72,
        73,
        56,
        108,
        71,
        74,
        85,
        254,
        255,
        246,
        250,
        244,
        245,
        243,
        256,
        238,
        247,
        248,
        253,
        265,
        269,
        268,
        266,
        267,
        252,
        251,
        242,
        259,
        260,
        258,
        271,
        272,
        263,
        262,
        440,};

    /**
     * All PMDebug_println overloads have empty bodies, so a call only evaluates its arguments.
     */
    public static void PMDebug_println(int level, String text) {
    }

    public static void PMDebug_println(int level, String msg, String text) {
    }

    public static void PMDebug_println(int level, String msg, int value) {
    }

    public static void PMDebug_println(int level, String msg, int value, int value2) {
    }

    public static void PMDebug_println(String text) {
    }

    public static int PMDebug_currentLevel = 2;
}
