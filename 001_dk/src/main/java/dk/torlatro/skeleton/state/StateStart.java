/*
 * Runs a small startup state machine kept in static fields: init picks state 0 or 1, then update
 * is called repeatedly. State 0 calls Main.init on every update, while state 1 draws the loading
 * screen and switches to the scene stored in StateInGame on its third update. When that scene is
 * the in-game state, init saves StateInGame's map modes and overrides them during loading, and
 * update restores them before switching. callerIsStateStart is true only during that override
 * window.
 */
package dk.torlatro.skeleton.state;

import dk.torlatro.skeleton.GlobalConstants;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;

public class StateStart {

    public static int cState = 0;
    public static int cPassCount = 0;
    public static byte oStateInGameMmapMode = 0;
    public static byte oStateInGameMmapModePrev = 0;
    public static boolean callerIsStateStart = false;

    /**
     * Must run before update; resetting cPassCount restarts the three-pass count for each loading
     * screen.
     */
    public static void init(int _cState) {

        cState = _cState;
        cPassCount = 0;
        // State 1 shows the loading screen before switching to the next scene (scene 0 is the map)
        if (cState == 1) {
            if (StateInGame.m_nextScene == GlobalConstants.PMStateManager_STATE_INGAME) {
                callerIsStateStart = true;
                oStateInGameMmapMode = StateInGame.m_mapMode;
                oStateInGameMmapModePrev = StateInGame.m_mapModePrev;
                StateInGame.m_mapModePrev = StateInGame.m_mapMode;
                StateInGame.m_mapMode = 0;

                // Example: nextSceneState 98 gives m_mapModePrev 0 and m_mapMode 2, 99 or 100
                // gives mode 1, and any other value keeps mode 0.
                if (StateInGame.m_nextSceneState == 99) {
                    StateInGame.m_mapModePrev = StateInGame.m_mapMode;
                    StateInGame.m_mapMode = 1;
                } else if (StateInGame.m_nextSceneState == 98) {
                    StateInGame.m_mapModePrev = StateInGame.m_mapMode;
                    StateInGame.m_mapMode = 2;
                } else if (StateInGame.m_nextSceneState == 100) {
                    StateInGame.m_mapModePrev = StateInGame.m_mapMode;
                    StateInGame.m_mapMode = 1;
                }
            }
        }
    }

    public static void update() {

        if (cState == 0) {
            Main.init();
        } else if (cState == 1) {
            Intro.LoadingScreen_draw();
            cPassCount += 1;

            // Switch scene only after the loading screen has been drawn a few times
            if (cPassCount >= 3) {
                callerIsStateStart = false;
                if (StateInGame.m_nextScene == GlobalConstants.PMStateManager_STATE_INGAME) {
                    // Puts back the pair saved by init, so the temporary mode never outlives the
                    // loading screen.
                    StateInGame.m_mapMode = oStateInGameMmapMode;
                    StateInGame.m_mapModePrev = oStateInGameMmapModePrev;
                }

                GlobalConstants.PMStateManager_set(StateInGame.m_nextScene, StateInGame.m_nextSceneState);

                StateInGame.deinit();
            }
        }
    }

    public static void deinit() {
        callerIsStateStart = false;
    }
}
