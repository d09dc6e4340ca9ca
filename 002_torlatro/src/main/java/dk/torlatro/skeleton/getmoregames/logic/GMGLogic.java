/*
 * Runs the state machine and slide physics behind the more-games screen, with every field static
 * so all calls share one screen's state. init opens either the icon wheel or a game page. Each
 * update forwards the horizontal movement since the last frame to the icon bar or background view,
 * then integrates any slide in progress. Keys, taps and gestures reach handleInput, touch, moveTo,
 * slide and pushButton, which set the fixed-point position, angle, speed and integration mode. The
 * caller polls isFinished, then reads getGMGResult and getChoosenGameId.
 */
package dk.torlatro.skeleton.getmoregames.logic;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;
import dk.torlatro.skeleton.GMGTouchOverlays;
import dk.torlatro.skeleton.getmoregames.StateGetMoreGames;
import dk.torlatro.skeleton.getmoregames.control.GMGTouch;
import dk.torlatro.skeleton.getmoregames.view.GMGBackgroundView;
import dk.torlatro.skeleton.getmoregames.view.GMGButtonView;
import dk.torlatro.skeleton.getmoregames.view.GMGGameDescView;
import dk.torlatro.skeleton.getmoregames.view.GMGGameLogoView;
import dk.torlatro.skeleton.getmoregames.view.GMGIconbarView;
import dk.torlatro.skeleton.getmoregames.view.GMGMainView;
import dk.torlatro.skeleton.point.Point;

public class GMGLogic
{
	public static final int BUTTON_FULL = 0;
	public static final int BUTTON_FREE = 1;
	public static final int BUTTON_FILM = 2;
	public static final int BUTTON_OSAO = 3;
	public static final int BUTTON_SELECT = 4;
	public static final int RETURN_RESULT_EXIT = 0;
	public static final int RETURN_RESULT_FULL = 1;
	public static final int RETURN_RESULT_FREE = 2;
	public static final int RETURN_RESULT_FILM = 3;
	public static final int RETURN_RESULT_OSAO = 4;
	
	/**
	 * Reported by getGMGResult; init resets it to RETURN_RESULT_EXIT, so leaving without pressing
	 * a result button reports exit.
	 */
	private static int mGMGResultId;

	//states
	private static final int STATE_INTRO = 0;
	private static final int STATE_ICONWHEEL = 1;
	private static final int STATE_SHOWGAME = 2;
	private static final int STATE_COMPLETED = 3;

	/**
	 * Speed lost per unit of update delta during normal integration; with a delta of 16 the speed
	 * drops by 3200 that frame.
	 */
	private static final int DEACCELERATION = 200;
	private static final int MAX_SPEED = 100000;
	/**
	 * On the game page, a gesture must be faster than this before moveTo turns it into a
	 * screenshot step or a return to the wheel.
	 */
	private static final int SLIDE_MINSPEED = 32768;
	/**
	 * Screen height, used only to scale the key and tap slide speeds.
	 */
	private static final int SH = 360;

	private static int mState;

	private static long mTime;
	private static long mTimeStamp;
	private static int mAngle;
	private static int mSpeed;
	/**
	 * Wheel position with 16 fractional bits; slide and moveTo store pixel values shifted left by
	 * 16.
	 */
	private static Point mPos;
	/**
	 * mPos.X as of the previous update, so update passes the views only the movement made since
	 * then.
	 */
	private static int mOldPos;
	private static int mSceneIndex;

	private static final int INTEGRATION_OFF = 0;
	private static final int INTEGRATION_NORMAL = 1;
	private static final int INTEGRATION_CENTER = 2;

	/**
	 * OFF leaves the position alone, NORMAL decelerates a free slide, and CENTER eases the wheel
	 * onto the nearest icon.
	 */
	private static int mIntegrationMode = INTEGRATION_OFF;
	private static boolean mbDoIntegrate;
	private static boolean mbCenterIntegrate;
	/**
	 * Set once a game-page gesture has been acted on, so one gesture causes at most one step until
	 * slide clears the flag.
	 */
	private static boolean mbSlideActive;

	public static void init( int startMode )
	{
		GMGMainView.init();

		mAngle = 0;
		mSpeed = 0;
		mIntegrationMode = INTEGRATION_OFF;
		mPos = new Point();
		mOldPos = 0;
		mSceneIndex = 0;
		mbSlideActive = false;

		mGMGResultId = RETURN_RESULT_EXIT;

		if ( startMode == StateGetMoreGames.DEFAULT_START_PAGE )
		{
			setState( STATE_ICONWHEEL );
		}
		else
		{
			setState( STATE_SHOWGAME );
		}
	}

	public static void deinit()
	{
		GMGMainView.deinit();
	}

	/**
	 * Offsets are forwarded before the zero-delta return, so a paused frame still keeps mOldPos in
	 * step without advancing views or physics.
	 */
	public static void update( int aDelta )
	{
		GMGMainView.setSpeed( mAngle, mSpeed );

		if ( mSpeed > 0 )
		{
			if ( mState == STATE_ICONWHEEL )
			{
				GMGIconbarView.setOffset( mPos.X - mOldPos );
			}
			else if ( mState == STATE_SHOWGAME )
			{
				GMGBackgroundView.setOffset( mPos.X - mOldPos );
			}
		}

		mOldPos = mPos.X;

		if ( aDelta == 0 )
		{
			return;
		}

		GMGMainView.update( aDelta );
		integrateSlidePoint( aDelta );
	}

	private static void integrateSlidePoint( int aDelta )
	{
		switch ( mIntegrationMode )
		{
		case INTEGRATION_NORMAL:
		{
			// Below 10000 the slide is ending: the mode switches to centring, but this frame still
			// decelerates and moves.
			if ( mSpeed < 10000 )
			{
				mIntegrationMode = INTEGRATION_CENTER;
			}

			int decel = DEACCELERATION * aDelta;

			// If deceleration would drive the speed negative, the speed is left unchanged and
			// centring takes over from the next frame.
			if ( mSpeed < decel )
			{
				mIntegrationMode = INTEGRATION_CENTER;
			}
			else
			{
				mSpeed -= decel;
			}

			int dx = aDelta * PMMath.MUL( mSpeed, PMTrigonometry.cos( mAngle ) );
			int dy = aDelta * PMMath.MUL( mSpeed, PMTrigonometry.sin( mAngle ) );

			mPos.X += dx;
			// Y is subtracted while X is added, so a positive sine component lowers the stored Y.
			mPos.Y -= dy;

			if ( mSpeed > 0 )
			{
				GMGMainView.setSlidePos( PMMath.FxPtoInt( mPos.X ), PMMath.FxPtoInt( mPos.Y ) );
			}
			else
			{
				mIntegrationMode = INTEGRATION_CENTER;
			}

			break;
		}

		// Only the icon wheel centres; on the game page this mode changes nothing and stays set.
		case INTEGRATION_CENTER:
		{
			if ( mState == STATE_ICONWHEEL )
			{
				int decel = DEACCELERATION * aDelta;

				//after center deacceleration is 75%
				mSpeed = ( mSpeed * 192 ) >> 8;

				int dx = aDelta * PMMath.MUL( mSpeed, PMTrigonometry.cos( mAngle ) );

				mPos.X += dx;

				// The correction is this frame's movement minus a quarter of the icon bar's
				// distance from centre, in the same shifted units, so the wheel closes roughly a
				// quarter of the remaining gap each frame.
				int dxa = dx - ( GMGIconbarView.deltaFromCenter() << 16 ) / 4;

				mPos.X += dxa;

				GMGIconbarView.setOffset( dxa );

				GMGMainView.setSlidePos( PMMath.FxPtoInt( mPos.X ), PMMath.FxPtoInt( mPos.Y ) );

				// Centring ends only when the correction is exactly zero; the icon then reported
				// as selected becomes the scene.
				if ( dxa == 0 )
				{
					mIntegrationMode = INTEGRATION_OFF;
					setSceneIndex( GMGIconbarView.getSelectedIcon() );
				}
			}

			break;
		}
		}
	}

	public static boolean isFinished()
	{
		return mState == STATE_COMPLETED;
	}

	/**
	 * Taps are ignored while the curtains move; otherwise any tap on the wheel zeroes the speed,
	 * but it acts only when no slide or centring is running.
	 */
	public static void touch( int x, int y )
	{
		if ( mState == STATE_ICONWHEEL )
		{
			if ( !StateGetMoreGames.isCurtainsMoving() )
			{
				mSpeed = 0;

				if ( mIntegrationMode == INTEGRATION_OFF )
				{
					// Only the band from y 256 to 330 reacts: a tap left of 224 slides with angle
					// 0, right of 409 with angle 180, and between them selects the centred game.
					if ( y > 255 && y < 331 )
					{
						// SH * 128 is 46080, which lies inside the 32768 to 65536 clamp, so a tap
						// slide starts at 46080.
						int min = Math.min( 65536, Math.max( 32768, ( SH * 128 ) ) );

						if ( x < 224 )
						{
							slide( mPos.X >> 16, mPos.Y >> 16, 0, min );
						}
						else if ( x > 409 )
						{
							slide( mPos.X >> 16, mPos.Y >> 16, 180, min );
						}
						else
						{
							selectGame();
						}
					}
				}
			}
		}
	}

	public static void handleInput()
	{
		if ( StateGetMoreGames.isCurtainsMoving() )
		{
			return;
		}

		// Back is handled first, so the switch below reads the state that doExit may have just
		// changed.
		if ( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_BACK ) )
		{
			doExit();
		}

		switch ( mState )
		{
		case STATE_ICONWHEEL:
		{
			// SH * 96 is 34560, so key slides start slower than tap slides.
			int min = Math.min( 65536, Math.max( 32768, ( SH * 96 ) ) );

			if ( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_LEFT ) )
			{
				slide( mPos.X >> 16, mPos.Y >> 16, 0, min );
			}
			else if ( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_RIGHT ) )
			{
				slide( mPos.X >> 16, mPos.Y >> 16, 180, min );
			}
			else if ( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_FIRE ) )
			{
				selectGame();
			}

			break;
		}

		case STATE_SHOWGAME:
		{
			if( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_LEFT ) )
			{
				moveLeft();
			}
			else if( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_RIGHT ) )
			{
				moveRight();
			}
			else if( PMCanvas.PMInput_isPressed( PMCanvas.PMInput_KEY_FIRE ) )
			{
				// On the game page, fire acts only at the last screenshot, where it pushes the
				// film button.
				if ( GMGBackgroundView.isAtLastScreenshot() )
				{
					pushButton( GMGLogic.BUTTON_FILM );
				}
			}

			break;
		}

		}

	}

	/**
	 * Opens the game page only once the background rests in its selector layout; otherwise the
	 * request is dropped.
	 */
	private static void selectGame()
	{
		if ( GMGBackgroundView.isSceneReady() )
		{
			PMAudio.play( 27 );

			setState( STATE_SHOWGAME );
		}
	}

	/**
	 * From the wheel this ends the screen directly, without setState, so no view is repositioned;
	 * from the game page it returns to the wheel and clears the motion.
	 */
	public static void doExit()
	{
		switch ( mState )
		{
		case STATE_ICONWHEEL:
		{
			mState = STATE_COMPLETED;
			break;
		}

		case STATE_SHOWGAME:
		{
			GMGMainView.selectPos( 0, 0 );

			setState( STATE_ICONWHEEL );

			PMAudio.play( 27 );

			mSpeed = 0;
			mAngle = 0;

			break;
		}

		case STATE_COMPLETED:
		{
			break;
		}

		}

	}

	/**
	 * Follows a drag: on the wheel it places the point and stops integration; on the game page a
	 * fast enough gesture is classified by its angle in degrees.
	 */
	public static void moveTo( int x, int y, int angle, int speed )
	{
		GMGMainView.setSlidePos( x, y );

		switch ( mState )
		{
		case STATE_ICONWHEEL:
		{
			mPos.X = x << 16;
			mPos.Y = y << 16;

			GMGLogic.mSpeed = speed;
			GMGLogic.mAngle = angle;

			mIntegrationMode = INTEGRATION_OFF;

			break;
		}

		case STATE_SHOWGAME:
		{
			if ( !mbSlideActive )
			{
				if ( speed > SLIDE_MINSPEED )
				{
					mbSlideActive = true;

					// 170 to 190 steps right, 250 to 290 returns to the wheel, any other angle
					// from 10 to 350 is ignored, and the rest, near 0 or 360, steps left.
					if ( angle > 170 && angle < 190 )
					{
						moveRight();
					}
					else if ( angle > 250 && angle < 290 )
					{
						GMGMainView.selectPos( x, y );
						PMAudio.play( 27 );

						setState( STATE_ICONWHEEL );

						mSpeed = 0;
						mAngle = 0;
						mOldPos = mPos.X;

						// Cleared here because the wheel must accept new gestures at once.
						mbSlideActive = false;
					}
					else if ( angle <= 350 && angle >= 10 )
					{
						// Unmatched angles release the gesture so a later one can still act.
						mbSlideActive = false;
					}
					else
					{
						moveLeft();
					}
				}
			}

			break;
		}

		}

	}

	//x and y are absolute pixel values
	public static void slide( int x, int y, int angle, int speed )
	{
		// On the wheel, starts NORMAL integration from the given pixel position at the capped
		// speed; on the game page it ends the gesture by clearing mbSlideActive.
		GMGMainView.setSlidePos( x, y );

		switch ( mState )
		{
		case STATE_ICONWHEEL:
		{
			mPos.X = x << 16;
			mPos.Y = y << 16;

			GMGLogic.mAngle = angle;
			mSpeed = Math.min( MAX_SPEED, speed );

			mIntegrationMode = INTEGRATION_NORMAL;

			break;
		}

		case STATE_SHOWGAME:
		{
			mbSlideActive = false;

			break;
		}

		}

	}

	/**
	 * Lays out the views and touch regions for the new state; any other state only records the
	 * value.
	 */
	private static void setState( int state )
	{
		mState = state;

		switch ( mState )
		{
		case STATE_ICONWHEEL:
		{
			GMGTouch.setScene( GMGTouchOverlays.SELECTIONSCENE_ID );

			GMGButtonView.setPos( 1 );
			GMGGameLogoView.setPos( 1 );
			GMGGameDescView.setPos( 1 );

			GMGIconbarView.setPos( 0 );

			GMGBackgroundView.setPos( GMGBackgroundView.POSITION_GAMESELECTOR );

			// The wheel accepts slides between y 252 and 342, while the game page uses a taller
			// band starting at 90.
			GMGTouch.setSlideRange( 252, 342 );
			break;

		}

		case STATE_SHOWGAME:
		{
			GMGTouch.setScene( GMGTouchOverlays.SCREENSHOTSCENE_ID );

			GMGButtonView.setPos( 2 );
			GMGGameLogoView.setPos( 2 );
			GMGGameDescView.setPos( 2 );

			GMGIconbarView.setPos( 1 );
			GMGBackgroundView.setPos( GMGBackgroundView.POSITION_SELECTED );

			GMGTouch.setSlideRange( 90, 342 );
			break;
		}

		}
	}

	/**
	 * changeScene runs only on a real change; because init sets the index to 0, centring on the
	 * first game changes no scene.
	 */
	public static void setSceneIndex( int aSceneIndex )
	{
		if ( aSceneIndex != mSceneIndex )
		{
			mSceneIndex = aSceneIndex;
			GMGMainView.changeScene( aSceneIndex );
		}
	}

	/**
	 * Acts only on the game page; moving right raises the screenshot index.
	 */
	public static void moveRight()
	{
		switch ( mState )
		{
		case STATE_SHOWGAME:

			GMGBackgroundView.slideInput( GMGBackgroundView.SLIDELEFT );
			GMGGameDescView.slideInput( 2 );

			break;
		}
	}

	public static void moveLeft()
	{
		switch ( mState )
		{
		case STATE_SHOWGAME:

			GMGBackgroundView.slideInput( GMGBackgroundView.SLIDERIGHT );
			GMGGameDescView.slideInput( 3 );

			break;
		}
	}

	/**
	 * Ignored once the screen is completed; every button except select ends the screen with its
	 * result code.
	 */
	public static void pushButton( int aButtonId )
	{
		if (( mState != STATE_ICONWHEEL ) && ( mState != STATE_SHOWGAME ))
		{
			return;
		}

		GMGButtonView.pushButton( aButtonId );

		switch ( aButtonId )
		{
			case BUTTON_FULL:
			{
				mGMGResultId = RETURN_RESULT_FULL;
				mState = STATE_COMPLETED;
				break;
			}

			case BUTTON_FREE:
			{
				mGMGResultId = RETURN_RESULT_FREE;
				mState = STATE_COMPLETED;
				break;
			}

			case BUTTON_FILM:
			{
				mGMGResultId = RETURN_RESULT_FILM; 
				mState = STATE_COMPLETED;
				break;
			}

			case BUTTON_OSAO:
			{
				mGMGResultId = RETURN_RESULT_FILM; // Use film for now!
				mState = STATE_COMPLETED;
				break;
			}

			case BUTTON_SELECT:
			{
				selectGame();
				break;
			}

		}
	}

	/**
	 * Index of the last game the wheel centred on.
	 */
	public static int getChoosenGameId()
	{
		return mSceneIndex;
	}

	public static int getGMGResult()
	{
		return mGMGResultId;
	}
}
