/*
 * Runs a full-screen "more games" state that draws a game browser between a top and a bottom
 * curtain. Each update feeds touch input to GMGTouch, advances GMGLogic by the timer delta and
 * redraws. When the logic reports it is finished, the curtains close. Once both curtains stop
 * moving, a URL is picked from the logic's result and the chosen game index, opened in the
 * browser, and control returns to the previous state. The two curtain Transitions and the state id
 * are static state shared by every method here.
 */
package dk.torlatro.skeleton.getmoregames;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMConnection;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.system.PMTimer;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.Transition;
import dk.torlatro.skeleton.getmoregames.control.GMGTouch;
import dk.torlatro.skeleton.getmoregames.logic.GMGLogic;
import dk.torlatro.skeleton.getmoregames.view.GMGDraw;
import dk.torlatro.skeleton.getmoregames.view.GMGMainView;

public class StateGetMoreGames
{
	private static Transition mCurtainPosTopY;
	private static Transition mCurtainPosButtomY;
	
	private static final int BIGGEST = 640; 
	private static final int LANDSCAPEOFFSET = 32;
	
	/**
	 * Evaluates to -37, the negative of the idle top position of 37.
	 */
	private static final int CURTAINTOPOFFSCREENPOS = -47 + 10;
	private static final int CURTAINTOPIDLEPOS = 





			37;
	
	private static final int CURTAINBUTTOMOFFSCREENPOS = 392;
	private static final int CURTAINTOPCLOSEDPOS = 180;
	private static final int CURTAINBUTTOMCLOSEDPOS = 180;
	
	private static int mState;
	private static int mCurtainPosId;

	// State ids
	private static final int STATE_IDLE = 0;
	private static final int STATE_EXIT = 1;

	private static String mGameURLFree[] =
	{
		"http://store.ovi.com/content/80587",
		"http://store.ovi.com/content/3136",
		"http://store.ovi.com/content/3139"
	};
	
	private static String mGameURLFull[] =
	{
		"http://store.ovi.com/content/80587",
		"http://store.ovi.com/content/3136",
		"http://store.ovi.com/content/3139"
	};

	private static String mGameURLFilm[] =
	{
		"http://www.youtube.com/watch?v=Tc11Gcz-Rzk",
		"http://www.youtube.com/watch?v=qOe6ZGvXBDk",
		"http://www.youtube.com/watch?v=o8Gt9ZMJblg"
	};

	private static String mGameURLOSAO = "http://store.ovi.com/search?q=osao";
	
	public static void init( int startPageId )
	{
		mState = STATE_IDLE;
		GMGTouch.init();
		GMGLogic.init(startPageId);
		
		// setCurtain builds the curtain Transitions on first use through updateVariables, so they
		// exist before update or draw reads them.
		setCurtain(CURTAIN_IDLE);

		loadAudio();
		MusicBuffer.stop();
		
		// Loads three runs of 19 consecutive image ids: 955 to 973, 936 to 954 and 917 to 935.
		for( int b = 0; b < 19; b++ )
			PMImageManager.load( 955 + b );

		for( int b = 0; b < 19; b++ )
			PMImageManager.load( 936 + b );

		for( int b = 0; b < 19; b++ )
			PMImageManager.load( 917 + b );

	}
	
	public static void deinit()
	{
		GMGLogic.deinit();
		unloadAudio();
	}

	public static void update()
	{
		// update touch input
		GMGTouch.update();
		
		GMGLogic.handleInput();
		// The timer delta is rounded to a whole number before the logic sees it.
		GMGLogic.update(PMMath.roundToInt(PMTimer.delta()));
		
		draw();
		
		// Exit takes two phases: the frame that sees isFinished calls setState, which closes the
		// curtains; later frames wait here until neither curtain is moving.
		if (mState == STATE_EXIT)
		{
			// wait until alle curtains are closed
			if (!isCurtainsMoving())
			{
				int GMGdo = GMGLogic.getGMGResult();
				int gameIndex = GMGLogic.getChoosenGameId();
				// Stays null when the result matches no case, and then no browser is opened.
				String gameURL = null;
				
				switch (GMGdo)
				{
				case GMGLogic.RETURN_RESULT_FULL:
					// gameIndex is used directly as an array index, so it must be 0 to 2 for these
					// three-entry arrays.
					gameURL = mGameURLFull[gameIndex];
					break;
				case GMGLogic.RETURN_RESULT_FREE:
					gameURL = mGameURLFree[gameIndex];
					break;
				case GMGLogic.RETURN_RESULT_FILM:
					gameURL = mGameURLFilm[gameIndex];
					break;

				case GMGLogic.RETURN_RESULT_OSAO:
					gameURL = mGameURLOSAO;
					break;
				}

				setCurtain(CURTAIN_OFFSCREEN);
				
				if (gameURL != null)
					PMConnection.openInBrowser(gameURL);
				
				// back to last state
				PMStateManager.set(PMStateManager.lastState, 0);
			}
		}
		else
		{
			if (GMGLogic.isFinished())
				setState(STATE_EXIT);
		}
	}
	
	public static void draw()
	{
		PMCanvas.PMGraphics_setColor( 0xFFFFFF );
		// Clears the whole 640x360 frame to white before the view and curtains are drawn over it.
		PMCanvas.PMGraphics_fillRect( 0, 0, BIGGEST, 360 );
		
		GMGMainView.draw();
		drawCurtains();
		
		PMSystem.nextFrame();
	}

	public static boolean isCurtainsMoving()
	{
		return mCurtainPosTopY.isMoving() || mCurtainPosButtomY.isMoving();
	}
	
	public static void drawCurtains()
	{
		// Each call advances both Transitions one step, so calling this more than once per frame
		// speeds up the curtains.
		updateVariables();
		int HCENTER = 320;
		
		// BUTTOM
		
		PMCanvas.PMGraphics_setColor( 0x38C01D );
		// The green fill starts 10 pixels below the bottom curtain's y and runs past the screen
		// bottom.
		PMCanvas.PMGraphics_fillRect( 0, mCurtainPosButtomY.Value() + 10, BIGGEST, 360 );
		
		GMGDraw.draw( 908, HCENTER, mCurtainPosButtomY.Value() );
				
		// TOP
		
		PMCanvas.PMGraphics_setColor( 0xFFFFFF );
		// The height is the top curtain's y minus 32; at the idle y of 37 this fills 5 pixels.
		PMCanvas.PMGraphics_fillRect( 0, 0, BIGGEST, 0 + mCurtainPosTopY.Value() - LANDSCAPEOFFSET );
		GMGDraw.draw( 909, HCENTER, mCurtainPosTopY.Value() );
		
		if (mCurtainPosId != CURTAIN_OFFSCREEN)
		{
			// x is 37 minus the top y, so at the idle position the image sits at x = 0.
			GMGDraw.draw(913, CURTAINTOPIDLEPOS - mCurtainPosTopY.Value(), mCurtainPosTopY.Value());
		}
	}

	public static final int CURTAIN_OFFSCREEN = 0;
	public static final int CURTAIN_IDLE = 1;
	public static final int CURTAIN_FULLSCREEN = 2;

	public static final int DEFAULT_START_PAGE = 0;
	public static final int SPECIFIC_GAME_PAGE = 1;
	
	public static void setCurtain(int curtainPosId)
	{
		mCurtainPosId = curtainPosId;
		updateVariables();
		
		switch (curtainPosId)
		{
		case CURTAIN_OFFSCREEN:
			mCurtainPosTopY.Value(CURTAINTOPOFFSCREENPOS);
			mCurtainPosButtomY.Value(CURTAINBUTTOMOFFSCREENPOS);
			break;
		case CURTAIN_IDLE:
			mCurtainPosTopY.Value(CURTAINTOPIDLEPOS);
			mCurtainPosButtomY.Value(CURTAINBUTTOMOFFSCREENPOS);
			break;
		case CURTAIN_FULLSCREEN:
			// The top curtain closes at 180 + 32 = 212, offset by the same 32 as LANDSCAPEOFFSET,
			// while the bottom curtain closes at 180.
			mCurtainPosTopY.Value(CURTAINTOPCLOSEDPOS + 32);
			mCurtainPosButtomY.Value(CURTAINBUTTOMCLOSEDPOS);
			break;
		}
	}

	private static void updateVariables()
	{
		// create counters if they don't exist
		if (mCurtainPosTopY == null)
		{
			// Both Transitions are created together, so checking only the top one for null is
			// enough.
			mCurtainPosTopY = new Transition(CURTAINTOPOFFSCREENPOS, 30);
			mCurtainPosButtomY = new Transition(CURTAINBUTTOMOFFSCREENPOS, 30);
		}

		mCurtainPosTopY.update();
		mCurtainPosButtomY.update();
	}

	/**
	 * touch down [key, x, y]
	 */
	public static void touchDown(int keys, int x, int y)
	{
		GMGTouch.touchDown(keys, x, y);
	}
	/**
	 * touch move [key, x, y]
	 */
	public static void touchMove(int keys, int x, int y)
	{
		GMGTouch.touchMove(keys, x, y);
	}
	/**
	 * touch up [key, x, y]
	 */
	public static void touchUp(int keys, int x, int y)
	{
		GMGTouch.touchUp(keys, x, y);
	}

	private static void setState(int state)
	{
		mState = state;
		
		switch (mState)
		{
		// Each state id maps to one curtain position.
		case STATE_IDLE: setCurtain(CURTAIN_IDLE); break;
		case STATE_EXIT: setCurtain(CURTAIN_FULLSCREEN); break;
		}
	}

	private static void loadAudio()
	{
		// Sound ids 26 and 27 must match unloadAudio, and id 26 also matches the click played by
		// GMGTouch.
		PMAudio.load(26, "SFX_GMG_Click", 6, 508 );
		PMAudio.load(27, "SFX_GMG_Swoosh", 6, 21686);
	}

	private static void unloadAudio()
	{
		PMAudio.unload(26);
		PMAudio.unload(27);
	}
}
