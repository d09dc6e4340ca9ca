/*
 * Runs the game as one frame loop over ten numbered states, each a class with init(parameter),
 * update() and deinit(). start() calls Main.init, then checks orientation on each iteration. A
 * portrait screen halts the game until landscape returns. An external pause shows
 * Main.drawExternal until fire is released. Otherwise a pending switch runs the old state's outro
 * and then the new state's intro, or else the current state's update runs. set() only records a
 * request, and the loop ends once currentState is EXIT_GAME.
 */
package dk.torlatro.rflib.system;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.game.StateGame;
import dk.torlatro.skeleton.getmoregames.StateGetMoreGames;
import dk.torlatro.skeleton.j2memenus.StateAudioOnOff;
import dk.torlatro.skeleton.j2memenus.StateLanguageSelect;
import dk.torlatro.skeleton.menu.StateCutscene;
import dk.torlatro.skeleton.menu.StateDemoScreen;
import dk.torlatro.skeleton.menu.StateGameover;
import dk.torlatro.skeleton.menu.StateLevelSelection;
import dk.torlatro.skeleton.menu.StateSlotSelection;
import dk.torlatro.skeleton.menu.StateSplash;

public class PMStateManager
{
	// States
	public static final int STATE_StateSplash = 0;
	/**
	 * These ids are the case labels in execute, so a new state needs both an id here and a case
	 * there.
	 */
	public static final int STATE_StateSlotSelection = 1;
	public static final int STATE_StateLevelSelection = 2;
	public static final int STATE_StateGameover = 3;
	public static final int STATE_StateCutscene = 4;
	public static final int STATE_StateGame = 5;
	public static final int STATE_StateDemoScreen = 6;
	public static final int STATE_StateAudioOnOff = 7;
	public static final int STATE_StateLanguageSelect = 8;
	public static final int STATE_StateGetMoreGames = 9;

	// Transitions
	public static final int TYPE_INTRO = 0;
	/**
	 * Transition types for execute: INTRO calls init(parameter), UPDATE calls update() and OUTRO
	 * calls deinit().
	 */
	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_OUTRO = 2;

	// Special states
	public static final int EXIT_GAME = -1;
	/**
	 * INIT_GAME is the starting currentState, and execute skips negative ids, so the first switch
	 * has no outro to run.
	 */
	public static final int INIT_GAME = -2;

	// Variables
	public static boolean rotated = false;
	/**
	 * Starts true, so the first iteration switches to nextState. That is 0 (STATE_StateSplash)
	 * unless set() changed it first.
	 */
	public static boolean newState = true;
	/**
	 * State left at the latest switch; for the first switch this is INIT_GAME.
	 */
	public static int lastState;
	public static int currentState = INIT_GAME;
	public static int nextState;
	/**
	 * Argument for the next state's init; it stays set after the switch until a later set()
	 * overwrites it.
	 */
	public static int parameter;

	// Start the application
	public static void start()
	{
		// Initialize framework, audio, etc..
		Main.init();

		// Enter state loop
		PMSystem.externalPause = false;

		// Runs a frame each iteration.
		do
		{
			// This bool must be false before entering a state
			PMSystem.internalLoop = false;

			// Runs before anything else on every iteration, so a portrait screen overrides both
			// external pause and normal state work. While the screen stays portrait it redraws the
			// message on each pass.
			checkIncorrectRotation();

			if( rotated )
			{
				// Example: 360x640 set rotated, and 640x360 clears it. Input is reset on every
				// waiting iteration.
				checkCorrectRotation();
				PMCanvas.PMInput_reset();
			}
			else if( PMSystem.externalPause )
			{
				// No state code runs while externally paused; only the pause screen is drawn and
				// keys are polled.
				PMDebug.println( "Waiting for user to return from external event..." );

				// Draw external pause
				Main.drawExternal();
				PMCanvas.PMGraphics_flush();
				PMCanvas.PMInput_readKeys();

				if( PMCanvas.PMInput_isReleased( PMCanvas.PMInput_KEY_FIRE ) )
				{
					PMSystem.externalPause = false;
				}
			}
			else
			{
				if( newState )
				{
					PMDebug.println( "PMStateManager.start(): new state ["+nextState+"]" );

					// The new state needs initialization code.
					// One frame is spent executing it
					// Deinit current state
					execute( currentState, TYPE_OUTRO );

					// Set vars for new state init
					lastState = currentState;
					// newState is cleared before the intro runs, so a set() made inside init
					// triggers another switch on the next iteration instead of being lost.
					newState = false;
					currentState = nextState;

					// Init new state
					execute( currentState, TYPE_INTRO );

					// It is "EXTERNALLY" set to avoid a false start
					PMCanvas.PMInput_reset();
				}
				else
				{	// update new state
					execute( currentState, TYPE_UPDATE );
				}
			}

		} while( currentState != EXIT_GAME );

		// State machine ended - clean up
		PMDebug.println( "Exiting game" );
		// Reached once currentState is EXIT_GAME, either through set(EXIT_GAME, …) or through an
		// exception in an init or update.
		PMAudio.stopAll();
		PMAudio.update();
	}

	/**
	 * Takes effect on the next iteration of start(), after the calling frame returns. A second
	 * call before then only logs a warning, and its values replace the first.
	 */
	public static void set( int state, int parameter )
	{
		PMDebug.println( "PMStateManager.set(): "+state );
		if( newState ) PMDebug.println( "PMStateManager.set(): WARNING! Setting state twice in one frame." );
		nextState = state;
		PMStateManager.parameter = parameter;
		newState = true;
	}

	// Init/update/deinit states
	public static void execute( int state, int type )
	{
		// Negative ids (EXIT_GAME, INIT_GAME) have no state class, so nothing runs for them.
		if( state < 0 ) return;

		try {

		// An unknown state id or transition type falls through both switches and does nothing.
		switch( state )
		{
			case STATE_StateSplash:
				switch( type )
				{
					case TYPE_INTRO: StateSplash.init( parameter ); break;
					case TYPE_UPDATE: StateSplash.update(); break;
					case TYPE_OUTRO: StateSplash.deinit(); break;
				}
				break;
			case STATE_StateSlotSelection:
				switch( type )
				{
					case TYPE_INTRO: StateSlotSelection.init( parameter ); break;
					case TYPE_UPDATE: StateSlotSelection.update(); break;
					case TYPE_OUTRO: StateSlotSelection.deinit(); break;
				}
				break;
			case STATE_StateLevelSelection:
				switch( type )
				{
					case TYPE_INTRO: StateLevelSelection.init( parameter ); break;
					case TYPE_UPDATE: StateLevelSelection.update(); break;
					case TYPE_OUTRO: StateLevelSelection.deinit(); break;
				}
				break;
			case STATE_StateGameover:
				switch( type )
				{
					case TYPE_INTRO: StateGameover.init( parameter ); break;
					case TYPE_UPDATE: StateGameover.update(); break;
					case TYPE_OUTRO: StateGameover.deinit(); break;
				}
				break;
			case STATE_StateCutscene:
				switch( type )
				{
					case TYPE_INTRO: StateCutscene.init( parameter ); break;
					case TYPE_UPDATE: StateCutscene.update(); break;
					case TYPE_OUTRO: StateCutscene.deinit(); break;
				}
				break;
			case STATE_StateGame:
				switch( type )
				{
					case TYPE_INTRO: StateGame.init( parameter ); break;
					case TYPE_UPDATE: StateGame.update(); break;
					case TYPE_OUTRO: StateGame.deinit(); break;
				}
				break;
			case STATE_StateDemoScreen:
				switch( type )
				{
					case TYPE_INTRO: StateDemoScreen.init( parameter ); break;
					case TYPE_UPDATE: StateDemoScreen.update(); break;
					case TYPE_OUTRO: StateDemoScreen.deinit(); break;
				}
				break;
			case STATE_StateAudioOnOff:
				switch( type )
				{
					case TYPE_INTRO: StateAudioOnOff.init( parameter ); break;
					case TYPE_UPDATE: StateAudioOnOff.update(); break;
					case TYPE_OUTRO: StateAudioOnOff.deinit(); break;
				}
				break;
			case STATE_StateLanguageSelect:
				switch( type )
				{
					case TYPE_INTRO: StateLanguageSelect.init( parameter ); break;
					case TYPE_UPDATE: StateLanguageSelect.update(); break;
					case TYPE_OUTRO: StateLanguageSelect.deinit(); break;
				}
				break;
			case STATE_StateGetMoreGames:
				switch( type )
				{
					case TYPE_INTRO: StateGetMoreGames.init( parameter ); break;
					case TYPE_UPDATE: StateGetMoreGames.update(); break;
					case TYPE_OUTRO: StateGetMoreGames.deinit(); break;
				}
				break;
		}

		}catch(Exception e)
		{
			e.printStackTrace();
			// start() checks this at the end of the current iteration and leaves the loop.
			currentState = EXIT_GAME;
		}

	}

	// Screen manipulation -----------------------------------------------
	public static void checkIncorrectRotation()
	{
		// If the screen is rotated wrong, stop the game and display text info
		// This code guarantees that the screen didn't just rotate - it has rotated wrongly.
		// Screen rotation is manual on java phones so we need to print error messages.
		if( PMCanvas.thisCanvas.getWidth() < PMCanvas.thisCanvas.getHeight() )
		{
			// Width below height counts as portrait, so a square screen never triggers this. Audio
			// is stopped and the whole canvas is filled with colour 0 before the message is drawn.
			PMAudio.stopAll();
			PMAudio.update();

			PMCanvas.PMGraphics_setColor( 0 );
			PMCanvas.PMGraphics_setClip( 0, 0, PMCanvas.thisCanvas.getWidth(), PMCanvas.thisCanvas.getHeight() );
			PMCanvas.PMGraphics_fillRect( 0, 0, PMCanvas.thisCanvas.getWidth(), PMCanvas.thisCanvas.getHeight() );

			Main.drawIncorrectRotation();
			PMCanvas.PMGraphics_flush();

			// rotated makes start() skip all state work until checkCorrectRotation sees landscape.
			rotated = true;
		}
	}

	public static void checkCorrectRotation()
	{
		if( PMCanvas.thisCanvas.getWidth() > PMCanvas.thisCanvas.getHeight() )
		{
			// Clears a fixed 640x360 area rather than the current canvas size, then flushes before
			// state drawing resumes.
			PMCanvas.PMGraphics_setClip( 0, 0, 640, 360 );
			PMCanvas.PMGraphics_setColor( 0 );
			PMCanvas.PMGraphics_fillRect( 0, 0, 640, 360 );
			PMCanvas.PMGraphics_flush();

			rotated = false;
			// Also ends any external pause, so returning to landscape resumes the current state
			// without waiting for fire.
			PMSystem.externalPause = false;
		}
	}
}
