package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;
import dk.torlatro.skeleton.AnimPlayer;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.GameConstants;
import dk.torlatro.skeleton.GlobalConstants;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;
import dk.torlatro.skeleton.MapObjectSim;
import dk.torlatro.skeleton.SimData;

public class StateInGame
{
	public static boolean                   passedOut;
	public static int[]                     m_tempInt10                  = new int[ 10 ];
	public static int                       m_state;
	public static byte                      m_mapMode                    = 0;
	public static int                       m_viewportX;
	public static int                       m_viewportY;
	public static int                       m_viewportWidth;
	public static int                       m_viewportHeight;
	public static byte                      m_loadSimCount;
	public static boolean                   m_tutorialMessageActive;
	public static int                       m_normalTimeStep;
	public static boolean                   first;
	public static AnimPlayer                m_timeAnimPlayer;
	public static AnimPlayer                m_buffRisingAnimPlayer;
	public static AnimPlayer                m_buffDroppingAnimPlayer;
	public static int                       m_displayedMoney;
	public static int                       m_postMessageBox;
	public static int                       lastMessageFun;
	public static int                       numMessagesRead;
	public static int                       m_curtainState;
	public static int                       m_curtainPlayerAction;
	public static int                       m_curtainTime;
	public static short                     m_tickerString1;
	public static short                     m_tickerString2;
	public static int                       m_tickerTimer;
	public static int                       m_tickerOffsetF;
	public static int                       m_tickerLengthF;
	public static boolean                   m_cameraAtDest;
	public static MapObjectSim              m_playerSim;
	public static boolean                   m_pauseMenuActive;
	public static boolean                   m_shortcutMenuActive;
	public static boolean                   m_quickLinksActive;
	public static boolean                   m_showEndOfGameScreen;
	public static boolean                   m_showNewDream;
	public static AnimPlayer[]              m_dreamAnimPlayers;
	public static int                       m_showGetItem;
	public static int                       m_actionQueueSize;
	public static int[]                     m_actionQueueActions;
	public static MapObject[]               m_actionQueueArg1s;
	public static int                       m_displayedMoodLevel;
	public static int                       m_timeHit;
	public static AnimPlayer                m_playerGemAnimPlayer;
	public static boolean                   m_showFetchQuestEnd;
	
	public static void updateMain( int timeStep )
	{
		if ( gamePaused() )
		{
			return;
		}
		// While sims are still loading the update goes to state 6 and skips all game logic for
		// this call.
		if ( m_loadSimCount > 0 )
		{
			stateTransition( 6 );
			return;
		}
		if ( isCurtainActive() )
		{
			updateCurtain( timeStep );
		}
		// Triggers are held back while a tutorial message is shown or alerts are delayed; the
		// curtain phases call delayAlerts each update, keeping triggers quiet during a transition.
		if ( !m_tutorialMessageActive && !Main.m_simData.isDelayed() && checkTriggers() )
		{
			return;
		}
		updateTicker( timeStep );
		m_normalTimeStep = timeStep;
		
		// objects run four times as fast while fast-forwarding
		int objectTimeStep;
		// Fast-forward scales only object movement by four; cursor, camera, ticker and sim data
		// still get the real step.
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
		
		// Sim data, events and minigame results are skipped while a curtain or fade runs, so
		// results wait until it ends.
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
				// The minigame result is reset after reporting so each result completes dream
				// events only once.
				GameConstants.Minigame_goalCompletedPracticed = false;
				GameConstants.Minigame_goalCompletedType = -1;
				GameConstants.Minigame_goalCompletedWon = false;
			}
			updateSimAction();
			if ( first )
			{
				first = false;
			}
		}
	}
	
	/**
	 * Only the first matching trigger fires per call; it returns true so the rest of updateMain is
	 * skipped that frame. A new dream flag is cleared even when no dream exists, and then nothing
	 * fires.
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
		// The get item flag is not cleared here, so state 15 is entered again each update until
		// something sets it back to -1.
		if ( m_showGetItem != -1 )
		{
			stateTransition( 15 );
			return true;
		}
		if ( Main.m_simData.showPersonaComplete() )
		{
			Main.m_simData.m_personaGoalsCompletedAllShown = true;
			Event.triggerEvent( 7, -1, -1, Main.m_simData.d_personaDescStrings[ Main.m_simData.m_persona ], 642 );
			return true;
		}
		if ( m_showEndOfGameScreen )
		{
			m_showEndOfGameScreen = false;
			Main.m_simData.GSEndOfGameHasBeenScreenShown = true;
			ArrayHandler.Rms_saveRMSGameData();
			showMessageBox( 501, 250, 5 );
			return true;
		}
		if ( m_showNewDream )
		{
			m_showNewDream = false;
			if ( Main.m_simData.getDream() != -1 )
			{
				showNewDreamMessage();
				return true;
			}
		}
		return false;
	}
	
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
				// A dream slot restarts animation 701 once its current animation ends, if it was
				// animation 702 or a promise is set for that slot.
				if ( !player.isAnimating() && ( player.getAnimID() == 702 || promise != -1 ) )
				{
					player.startAnim( 701, 20 );
				}
			}
		}
	}
	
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
			// Both the first slot's centre offsets use the small slot width, though the first slot
			// is drawn with the bigger frame; only the step after it uses the bigger width.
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
				short icon = 359;
				if ( action == 111 )
				{
					icon = 5;
				}
				else if ( object != null )
				{
					// Objects with flag 16384 show icon 10 outside map mode, otherwise the type's
					// action icon.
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
				slotX += width + 2;
			}
		}
		
		int gameTime = Main.m_simData.getGameTime();
		SDKString timeString = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendTimeToBuffer24Hour( gameTime );
		AnimationManager.drawAnimFrame( 708, 0, clockX, clockY );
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
		// The speed icon is restarted every render with the current mode, so it always matches
		// pause or fast-forward.
		m_timeAnimPlayer.startAnim( speedAnim, 4 );
		AnimationManager.getAnimFrameFirePoint( m_tempInt10, 708, 0, firePoint );
		AnimationManager.drawAnim( m_timeAnimPlayer, clockX + m_tempInt10[ 0 ], clockY + m_tempInt10[ 1 ] );
	}
	
	public static void renderHUDBottom()
	{
		if ( m_quickLinksActive )
		{
			renderQuickLinks();
		}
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
		int leftX = 120 + m_tempInt10[ 0 ] - ( iconWidth >> 1 ) - 50;
		int iconY = 245 + m_tempInt10[ 1 ] + ( m_tempInt10[ 3 ] >> 1 );
		int iconX = leftX + m_tempInt10[ 2 ];
		// The row starts at the right edge of collision box 1 and steps left by one icon width per
		// drawn icon, so the icon count is bounded by the box width, not by motiveCount.
		for ( int i = 0; i < motiveCount && iconX > leftX; i++ )
		{
			int motiveLevel = Main.m_simData.getMotiveLevel( i );
			// Low and high icons share one row and one running X, so low motives claim the
			// rightmost slots and high motives fill leftward only while room remains; both loops
			// stop once iconX reaches leftX.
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
	
	public static void renderHUDMoodSim()
	{
		AnimationManager.drawAnimFrame( 699, 0, 120, 245 );
		boolean negative = m_displayedMoodLevel < 0;
		int moodLevel = Math.abs( m_displayedMoodLevel >> 16 );
		// The mood level is 16.16 fixed point and 6553600 >> 16 is 100, so the bar spans the full
		// frame width at magnitude 100; e.g. a level of -50 << 16 gives half the width, drawn left
		// of x 120.
		int barWidth = AnimationManager.getAnimFrameWidth( 697, 0 ) * moodLevel / ( 6553600 >> 16 );
		// negative mood grows to the left of the centre, positive to the right
		int barX = 120 + ( negative ? -barWidth : 0 );
		int clipX = ArrayOptimizer.PMGraphics_getClipX();
		int clipY = ArrayOptimizer.PMGraphics_getClipY();
		int clipWidth = ArrayOptimizer.PMGraphics_getClipWidth();
		int clipHeight = ArrayOptimizer.PMGraphics_getClipHeight();
		// The clip is narrowed to the bar so only that slice of the full-width bar frame shows;
		// the previous clip is saved first and restored right after, so later HUD drawing is not
		// cut off.
		ArrayOptimizer.PMGraphics_setClip( barX, clipY, barWidth, clipHeight );
		AnimationManager.drawAnimFrame( negative ? 698 : 697, 0, 120, 245 );
		ArrayOptimizer.PMGraphics_setClip( clipX, clipY, clipWidth, clipHeight );
		Debug.UserInterface_drawHUDSim( 120, 245, false );
	}
	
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
	
	public static void showMessageBox( int titleString, int bodyString, int postMessageBox )
	{
		// Quick links are hidden and the text scroll reset before entering state 9, so the box
		// opens at its top line.
		Debug.UserInterface_m_uiTextBoxTopLine = 0;
		hideQuickLinks();
		m_postMessageBox = postMessageBox;
		Debug.UserInterface_prepareGenericMessageBox( titleString, bodyString );
		stateTransition( 9 );
	}
	
	public static void processKeysMessageBox()
	{
		// m_postMessageBox picks what follows the box; case 0, the default from the two argument
		// overload, returns to state 5.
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
					// A tutorial message may take over; state 5 is entered only when none became
					// active.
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
	
	public static void startCurtainIn()
	{
		hideMenus();
		// The player action is captured at the start, so the in and out updates act on the action
		// that triggered the curtain even if the sim changes action meanwhile.
		m_curtainPlayerAction = m_playerSim.getSimAction();
		stateTransitionCurtain( 1 );
	}
	
	public static void startCurtainOut()
	{
		hideMenus();
		stateTransitionCurtain( 2 );
	}
	
	public static void stateTransitionCurtain( int curtainState )
	{
		// Touch input is cleared on every curtain change so a press from before the change is not
		// applied after it.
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
	
	public static void updateCurtain( int timeStep )
	{
		// The curtain neither advances nor draws until the camera reaches its destination, so the
		// transition never starts mid pan.
		if ( !m_cameraAtDest )
		{
			return;
		}
		switch ( m_curtainState )
		{
			case 1:
				// closing
				Main.m_simData.delayAlerts();
				// Closing finishes only on the update after time reaches 1000, so one frame is
				// rendered fully closed before the switch; the skip key jumps straight to 1000 and
				// takes the same path.
				if ( m_curtainTime == 1000 )
				{
					// The state is set to held first so doCurtainInUpdate runs behind a closed
					// curtain; it may change the house or the sims while nothing is visible.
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
				// The held phase starts at 1000 and opens at 1500, keeping the screen closed for
				// 500 time units.
				if ( m_curtainTime >= 1500 )
				{
					stateTransitionCurtain( 3 );
				}
				break;
			case 3:
				// opening
				Main.m_simData.delayAlerts();
				// Opening counts down from 1000; at 0 the curtain becomes inactive before
				// doCurtainOutUpdate, so updateMain resumes sim and event updates on the next
				// call.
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
	
	public static void doCurtainInUpdate()
	{
		switch ( m_curtainPlayerAction )
		{
			case 6:
			{
				boolean sleepHere = false;
				boolean keepVisitors = false;
				if ( isHouseMode() )
				{
					// Sleeping in house 0 happens in place; any other house first switches to
					// house 0.
					if ( Main.m_simWorld.m_houseId == 0 )
					{
						sleepHere = true;
					}
					else
					{
						Main.setNextHouseId( 0 );
						GlobalConstants.PMStateManager_set( 0, 96 );
					}
				}
				else if ( isZoomMapMode() && Main.m_nextZoomMapId != 84 )
				{
					sleepHere = true;
					keepVisitors = true;
				}
				else
				{
					// Sleeping outside house and zoom map, or on zoom map 84, marks the sim as
					// passed out and sends it to house 0.
					passedOut = true;
					Main.setNextHouseId( 0 );
					GlobalConstants.PMStateManager_set( 0, 96 );
				}
				if ( sleepHere )
				{
					putSimInBed( m_playerSim );
					m_timeHit = 120;
					Main.m_simData.delayAlerts();
					MapObjectSim[] simObjects = getSimObjects();
					for ( int i = 0; i < simObjects.length; i++ )
					{
						MapObjectSim sim = simObjects[ i ];
						// Sims living elsewhere are removed unless sleeping on a zoom map; the
						// rest start action 0.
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
				// Sleeping is skipped to 15 before the player's feedback time.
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
	
	public static void cancelTickerMessage( int string )
	{
		// Only the first ticker string is cleared, and only when it matches, so a newer message is
		// not cancelled.
		if ( m_tickerString1 == string )
		{
			m_tickerString1 = -1;
		}
	}
}
