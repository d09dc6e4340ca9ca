package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;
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

/**
 * State machine for the in-game screen: rendering and key handling per state,
 * softkey setup, state transitions, scene changes, and tutorial messages.
 */
public class StateInGame {
	public static int numTimesPassedOut = 0;

	public static int[] m_tempInt10 = new int[10];

	public static int m_state;

	public static int m_stateTime;

	public static int m_afterFadeState;

	public static int m_nextScene;

	public static int m_nextSceneState;

	public static byte m_mapMode = 0;

	public static int relationshipArrowTimer;

	public static boolean m_suppressMenus;

	public static int m_viewportX;

	public static int m_loadingState;

	public static byte m_loadSimCount;

	public static boolean m_tutorialMessageActive;

	public static byte m_tutorialMessageShowing;

	public static int tutMsgStringBody;

	public static int tutMsgStringTitle;

	public static int m_normalTimeStep;

	public static int m_displayedMoney;

	public static int m_curtainState;

	public static MapObjectSim m_playerSim;

	public static boolean m_contextMenuActive;

	public static boolean m_pauseMenuActive;

	public static short[] m_pauseMenuItems;

	public static int m_pauseMenuState;

	public static boolean m_shortcutMenuActive;

	public static boolean m_quickLinksActive;

	public static int m_buyModeState;

	public static int m_infoScreenState;

	public static int m_jobOfferCareer;

	public static int m_payIncome;

	public static boolean m_quitJobConfirmed;

	public static int m_showGetItemTitle;

	public static int m_showGetItemMessage;

	public static int m_questState;

	public static int m_shoppingTradeAmount;

	public static void deinit() {
		GlobalConstants.PMDebug_println("StateInGame.deinit()");

		// When the next manager state is 3, deinit returns before anything is unloaded, so the sim
		// world and in-game images stay loaded.
		if (GlobalConstants.PMStateManager_nextState == 3) {
			return;
		}

		m_pauseMenuItems = null;

		if (m_mapMode == 0 || m_mapMode == 2) {
		} else if (m_mapMode == 1) {
		}

		Main.m_simWorld.unload();

		int toUnload = 129528;
		// With next state 0, bit 8 is cleared from the unload mask, so that image group stays
		// resident across the switch.
		if (GlobalConstants.PMStateManager_nextState == 0) {
			toUnload &= ~8;
		}

		// The four single images are freed only when leaving for a state other than 0; state 0
		// keeps them, the same as bit 8 of the mask.
		if (GlobalConstants.PMStateManager_nextState != 0) {
			AnimationManager.unloadImage(33, -1);
		}
		if (GlobalConstants.PMStateManager_nextState != 0) {
			AnimationManager.unloadImage(23, -1);
		}
		if (GlobalConstants.PMStateManager_nextState != 0) {
			AnimationManager.unloadImage(60, -1);
			AnimationManager.unloadImage(52, -1);
		}

		Main.unloadAllImages(toUnload, -1);
	}

	public static void render() {
		switch (m_state) {
		case 1:
			Intro.LoadingScreen_draw();
			break;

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

	public static void renderSoftkeyBar() {
		Main.renderSoftkeyBar();
		AnimationManager.drawAnimFrame(715, 0, 120, 260);
		AnimationManager.getAnimFrameFirePoint(m_tempInt10, 715, 0, 0);

		// The money text is anchored at the fire point of frame 0 of anim 715, taken relative to
		// the frame's draw origin at 120, 260.
		int tX = 120 + m_tempInt10[0];
		int tY = 260 + m_tempInt10[1];

		SDKString str_temp = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendMoneyToBuffer(m_displayedMoney);
		AnimationManager.TextHandler_drawString(str_temp, 2, tX, tY, 24);
	}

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

			// m_pauseMenuActive is always false in this branch, so the text screen is rebuilt each
			// frame before it is drawn.
			if (!m_pauseMenuActive) {
				Debug.UserInterface_prepareTextScreen(tutMsgStringBody, tutMsgStringTitle, false);
			}
			Debug.UserInterface_drawTextScreen();
		} else {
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
			// The debug label is drawn 2 pixels right of the viewport's left edge, so it follows
			// horizontal scrolling.
			AnimationManager.TextHandler_drawRawString(new SDKString("no events"), 0, (m_viewportX + 2), 2, 20);
		}
	}

	public static void processKeys() {
		if (m_state == 1) {
			return;
		}
		// While the curtain is active, input is ignored unless the pause menu is open or the state
		// is 9, 14 or 19. Those screens must stay dismissable during the curtain.
		if (isCurtainActive()) {
			if (m_pauseMenuActive == false && (m_state != 9 && m_state != 14 && m_state != 19)) {
				return;
			}
		}

		// A fade-queued state is applied on the first key pass after the fade stops, and that pass
		// consumes no input. The target is reset to 0, so 0 can never be a queued state.
		if (Event.PostEffects_m_fading == false && m_afterFadeState != 0) {
			stateTransition(m_afterFadeState);
			m_afterFadeState = 0;
			return;
		}

		if (Event.PostEffects_isFading()) {
			return;
		}

		// The order sets priority. The pause menu wins over the context and shortcut menus, which
		// win over tutorial messages and quick links, and only then does the per-state handler
		// run. setupSoftkeys and renderMain use the same order, so labels match what the keys do.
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

	public static void processKeysSavePrompt() {
		if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
			ArrayHandler.Rms_saveRMSAppSettings();
			ArrayHandler.Rms_saveRMSGameData();

			fadeStateTransition(2);
		} else if (Main.softPressNeg()) {
			fadeStateTransition(2);
		}
	}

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

	public static void updateStep(int delta) {
		relationshipArrowTimer += delta;

		if (!Debug.UserInterface_resetTextScrollTimer) {
			Debug.UserInterface_textOffsetTimer += delta;
		} else {
			Debug.UserInterface_resetTextScrollTimer = false;
		}

		m_stateTime += delta;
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

	public static void stateTransition(int newState) {
		int lastState = m_state;

		m_state = newState;
		m_stateTime = 0;
		// Menus are suppressed on every transition. Only states 5 and 7 lift this, so context and
		// shortcut menus never take input or draw in other states.
		m_suppressMenus = true;
		AnimationManager.TextHandler_resetScrollers();
		Cursor.stopCursor();

		switch (m_state) {
		case 1:
			m_loadingState = 0;
			m_contextMenuActive = false;
			m_pauseMenuActive = false;
			break;
		case 2:
			Intro.LoadingScreen_init();
			// State 2 hands over to manager state 3 with sub-state 1. Because deinit returns early
			// for next state 3, the world stays loaded for the scene change.
			GlobalConstants.PMStateManager_set(3, 1);
			break;
		case 3:
			hideMenus();
			Debug.UserInterface_prepareGenericMessageBox(780, 787);
			break;
		case 4: {
			ArrayHandler.Rms_saveRMSGameData();
			// The game data is saved before the manager leaves, so a quit from state 4 keeps
			// progress.
			GlobalConstants.PMStateManager_set(-1, 0);
			break;
		}
		case 5:
			Cursor.setCursorSelectFlags(1);
			m_suppressMenus = false;
			break;
		case 6:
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
			m_payIncome = Main.m_simData.careerDayWorked();
			Debug.UserInterface_prepareGenericMessageBox(351, 625);
			break;

		case 15:
			Debug.UserInterface_prepareGenericMessageBox(m_showGetItemMessage, m_showGetItemTitle);
			break;
		case 17:
			// The header player is created lazily once and reused, so repeat visits to the shop
			// only restart its animation.
			if (Debug.UserInterface_m_storeHeaderAnimPlayer == null) {
				Debug.UserInterface_m_storeHeaderAnimPlayer = new AnimPlayer();
			}
			Debug.UserInterface_m_storeHeaderAnimPlayer.startAnim(746, 4);
			break;
		}

		// This is called last so the softkeys reflect the new state and the menu flags set above.
		setupSoftkeys();
	}

	/**
	 * The transition is deferred. processKeys applies m_afterFadeState once the fade ends. A
	 * fade-out already running is not restarted, but a later call replaces the queued target.
	 */
	public static void fadeStateTransition(int newState) {
		m_afterFadeState = newState;

		if (Event.PostEffects_isFadingOut() == false) {
			Event.PostEffects_startFadeOut();
		}

		Cursor.stopCursor();
	}

	/**
	 * When save prompts are enabled, the target scene is stored and state 3 asks first. Either
	 * answer fades into state 2, using the stored m_nextScene.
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

	public static void changeScene(int scene, int sceneState) {
		m_nextScene = scene;
		m_nextSceneState = sceneState;
		stateTransition(2);
	}

	public static void setupSoftkeys() {
		int softLeft = 0;
		int softRight = 0;

		if (m_pauseMenuActive) {
			// Pause sub-states 1 to 4 show the 512/256 pair, as with other yes/no prompts such as
			// state 3.
			if (m_pauseMenuState == 1 || m_pauseMenuState == 2 || m_pauseMenuState == 3 || m_pauseMenuState == 4) {
				softLeft = 512;
				softRight = 256;
			} else {
				softLeft = 4;
				softRight = 16;
			}
		} else if (m_suppressMenus == false && m_contextMenuActive) {
			softLeft = 4;
			// During build mode, the right softkey is blank while the cursor object reports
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
			// Tutorial 0 uses the 512/256 pair. Its negative key closes it without chaining to
			// tutorial 1.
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
				// The main-state softkeys are shown only while the curtain state is 0. Otherwise
				// both stay blank.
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
					if (Main.m_simData.getDream() != -1 && Main.m_simData.isDreamToPromisePossible()) {
						softRight = 8;
					}
					softLeft = 4;
					break;
				case 6:
					softLeft = 4;
					softRight = 0;
					// The right softkey is offered only if the info item exists and has flag
					// 0x400.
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
				// The right label depends on the sign of the trade amount. A zero amount leaves it
				// blank.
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
		showMessageBox(title, message, 1);
	}

	public static void killPlayer(int messageText) {
		AnimationManager.TextHandler_dynamicString(-11, messageText, ArrayHandler.Rms_getSimName());
		if (m_quickLinksActive) {
			hideQuickLinks();
		}
		Event.triggerEvent(0, -11, -1, -11, -1);
	}

	public static void passOut() {
		m_playerSim.beginSimAction(6, null);
		startCurtainIn();
		// The counter only grows. Nothing here resets it.
		numTimesPassedOut++;
	}

	public static void goHome() {
		Main.setNextHouseId(0);
		changeSceneWithSavePrompt(0, -1);
	}

	public static void gotoWork() {
		hideMenus();
		Main.m_simData.removeActiveBuff(3);
		changeSceneWithSavePrompt(0, 99);
	}

	public static void gotoMap() {
		changeSceneWithSavePrompt(0, 98);
	}

	public static void gotoMapForObject(MapObject mapObject) {

		int type = mapObject.getType();

		// Types 1 and 111 to 114 open a zoom map through scene state 100, and only type 1 carries
		// a sim into the encounter. Any other type is looked up as a house macro object. indexOf
		// may return an index that is not found, and that value is passed on as it is.
		if (type == 1) {
			Main.setupEncounter((MapObjectSim) mapObject);
			Main.setNextZoomMapId(84);
			changeSceneWithSavePrompt(0, 100);
		} else if (type == 111) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(79);
			changeSceneWithSavePrompt(0, 100);
		} else if (type == 113) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(80);
			changeSceneWithSavePrompt(0, 100);
		} else if (type == 112) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(81);
			changeSceneWithSavePrompt(0, 100);
		} else if (type == 114) {
			Main.setupEncounter(null);
			Main.setNextZoomMapId(82);
			changeSceneWithSavePrompt(0, 100);
		} else {
			Main.setNextHouseId(ArrayHandler.indexOf(type, Main.m_simWorld.d_houseMacroObjects));
			changeSceneWithSavePrompt(0, -1);
		}
	}

	public static void showTutorialMessage(byte which, int msgTitle, int msgBody) {
		// The index is recorded before the early returns. Softkeys and the chain to tutorial 1
		// read it even when no message is shown.
		m_tutorialMessageShowing = which;
		// No tutorial opens over event or message-box states, and it is not marked seen there, so
		// it can still appear later.
		if (m_state == 19 || m_state == 9) {
			return;
		}
		// A tutorial is marked seen even when tutorials are disabled, so turning them on later
		// does not replay old ones.
		if (ArrayHandler.Rms_getRMSHasSeenTutorial(which)) {
			return;
		}
		ArrayHandler.Rms_setRMSHasSeenTutorial(which);

		if (ArrayHandler.Rms_getTutorialsEnabled() == false) {
			return;
		}

		hideMenus();
		tutMsgStringBody = msgBody;
		tutMsgStringTitle = msgTitle;
		Debug.UserInterface_prepareTextScreen(tutMsgStringBody, tutMsgStringTitle, true);
		m_tutorialMessageActive = true;
		setupSoftkeys();
	}

	public static void processKeysTutorialMessage() {
		Debug.UserInterface_processKeysTextScreen();
		if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
			hideTutorialMessage();
			// The first tutorial message is followed by the second one
			if (m_tutorialMessageShowing == 0) {
				showTutorialMessage((byte) 1, 922, 923);
			}
			// Confirming a tutorial returns to the main state, except in the minigame, which
			// continues underneath.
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

	public static boolean gamePaused() {
		// Any state other than 5 counts as paused, as does any overlay except the context menu and
		// quick links.
		return m_pauseMenuActive || m_shortcutMenuActive || m_tutorialMessageActive || m_state != 5;
	}
}
