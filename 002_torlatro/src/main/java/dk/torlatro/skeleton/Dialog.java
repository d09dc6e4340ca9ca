/*
 * Runs one statically held dialog box that slides onto the screen, types out its text a character
 * at a time, then waits for input or a timeout. init must run first, because it fixes the box type
 * and the height that startDialog and endDialog use for off-screen positions. pushText supplies
 * the text and line offsets that draw needs before any text state. update, called each frame with
 * Timer.mDt, steps the active interpolator and the state machine, and callers poll the is* methods
 * to decide when to push more text or call endDialog.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.math.Interpolator;
import dk.torlatro.skeleton.math.InterpolatorLinear;
import dk.torlatro.skeleton.math.InterpolatorSpring;

public class Dialog
{
	public static final int MODE_USER  = ( 1 << 0 );
	public static final int MODE_TIMED = ( 1 << 1 );

	private static int mProgressionMode;

	public static final int ENTER_MODE_TOP       = 0;
	public static final int ENTER_MODE_BOTTOM    = 1;

	private static int mEnterMode;
	
	public static final int DIALOG_TYPE_PIXELINE = 0;
	public static final int DIALOG_TYPE_BOOK     = 1;

	private static int mDialogType;
	

	/**
	 * States advance through ENTER, STRING_TYPING and ACTIVE, then reach one of the two DONE
	 * states. update never leaves a DONE state, so pushText or endDialog must follow; EXIT returns
	 * to VOID once the slide-out finishes.
	 */
	private static final int STATE_VOID             = -1;
	private static final int STATE_ENTER            = 0;
	private static final int STATE_STRING_TYPING    = 1;
	private static final int STATE_ACTIVE           = 2;
	private static final int STATE_ACTIVE_DONE_USER = 3;
	private static final int STATE_ACTIVE_DONE_TIME = 4;
	private static final int STATE_EXIT             = 5;

	private static int mState = STATE_VOID;

	private static String mText;
	private static int mTextLength;
	/**
	 * draw treats each entry as the start offset of a wrapped line in mText.
	 */
	private static int[] mLineSplit;

	private static int mDialogHeight;
	
	private static InterpolatorSpring mSpring = new InterpolatorSpring();
	private static InterpolatorLinear mLinear = new InterpolatorLinear();
	private static Interpolator mActiveInterp = mSpring;

	private static int mTimer;

	private static int mCharTimer;
	private static int mCharIndex;
	
	public final static int MASTER_ALPHA_SPEED = 8192;

	public static void init( int enterMode, int dialogType )
	{
		mProgressionMode = MODE_TIMED | MODE_USER;

		mEnterMode = enterMode;
		mDialogType = dialogType;

		mState = STATE_VOID;

		mSpring.setStiffness( 26000 );
		mSpring.setDamping( 23000 );
		mSpring.setMaxVelocity( 7500000 );
		
		switch( mDialogType )
		{
			case DIALOG_TYPE_PIXELINE:
				mDialogHeight = 161;
				break;
			case DIALOG_TYPE_BOOK:
				mDialogHeight = 131;
				break;
			default:
				break;
		}
	}

	public static void deinit()
	{
		//Clean up strings
		mLineSplit = null;
		mText = null;
	}

	public static void startDialog( int progressionMode )
	{
		mState = STATE_ENTER;

		mProgressionMode = progressionMode;

		mActiveInterp = mSpring;

		// The box starts a full box height off screen and springs to rest; for example, a pixeline
		// box entering from the bottom moves from y = 360 + 161 = 521 to 272.
		switch( mEnterMode )
		{
			case ENTER_MODE_TOP:
				mActiveInterp.set( Defines.SCREEN_WIDTH_HALF_FP, -( mDialogHeight << PMMath.FRAC_BITS ), Defines.SCREEN_WIDTH_HALF_FP, ( 150 << PMMath.FRAC_BITS ) );
				break;
			case ENTER_MODE_BOTTOM:
				mActiveInterp.set( Defines.SCREEN_WIDTH_HALF_FP, ( 360 + mDialogHeight ) << PMMath.FRAC_BITS, Defines.SCREEN_WIDTH_HALF_FP, ( 272 << PMMath.FRAC_BITS ) );
				break;
			default:
				break;
		}
	}

	public static void pushText( short textID )
	{
		mText = PMText.getText( 0x70000 | textID );
		mTextLength = mText.length();
		// Display time grows with length: a 60-character text stays 2000 + 60 * 33 = 3980 units of
		// Timer.mDt before timing out.
		mTimer = 2000 + ( mTextLength * 33 );

		mCharTimer = 8;
		mCharIndex = 0;

		// Replacing the text while the box is shown restarts typing; during ENTER the state is
		// left alone, and typing starts when the slide-in ends.
		if ( mState == STATE_ACTIVE || mState == STATE_ACTIVE_DONE_USER || mState == STATE_ACTIVE_DONE_TIME )
		{
			mState = STATE_STRING_TYPING;
		}

		mLineSplit = PMFont.stringBoxLines( 254, mText, 1 );
	}

	public static void endDialog()
	{
		mState = STATE_EXIT;

		// Leaving uses the linear interpolator, which runs from the resting y back to the same
		// off-screen point the box entered from.
		mActiveInterp = mLinear;

		switch( mEnterMode )
		{
			case ENTER_MODE_TOP:
				mActiveInterp.set( Defines.SCREEN_WIDTH_HALF_FP, ( 150 << PMMath.FRAC_BITS ), Defines.SCREEN_WIDTH_HALF_FP, -( mDialogHeight << PMMath.FRAC_BITS ) );
				break;
			case ENTER_MODE_BOTTOM:
				mActiveInterp.set( Defines.SCREEN_WIDTH_HALF_FP, ( 272 << PMMath.FRAC_BITS ), Defines.SCREEN_WIDTH_HALF_FP, ( 360 + mDialogHeight ) << PMMath.FRAC_BITS );
				break;
			default:
				break;
		}
	}

	public static void update()
	{
		mActiveInterp.update( Timer.mDt );

		switch( mState )
		{
			case STATE_ENTER:
				if ( mActiveInterp.isDone() )
				{
					mState = STATE_STRING_TYPING;
				}
				break;

			case STATE_STRING_TYPING:
				if ( InputProxy.isReleasedFire2() )
				{
					mState = STATE_ACTIVE_DONE_USER;
				}

				if ( mCharIndex < mTextLength )
				{
					if ( ( mProgressionMode & MODE_USER ) != 0 && ( Touch.mScreenPressed || InputProxy.isPressedFire() || InputProxy.isPressedCancel() ) )
					{
						// In user mode, a touch or press reveals the whole text at once.
						mCharIndex = mTextLength;
					}
					else
					{
						mCharTimer -= Timer.mDt;
						if ( mCharTimer <= 0 )
						{
							// Catches up on several characters when a frame runs long: with
							// mCharTimer at 3 and dt at 20, the timer reaches -17, rest is 25,
							// three characters appear, and the next one is due in 9 units.
							int rest = -mCharTimer + 8;
							while ( rest >= 8 && mCharIndex < mTextLength )
							{
								mCharIndex++;
								rest -= 8;
							}
							mCharTimer = 8 + rest;
						}
					}
				}

				if ( mCharIndex >= mTextLength )
				{
					mState = STATE_ACTIVE;
				}

				break;

			case STATE_ACTIVE:

				if ( InputProxy.isReleasedFire2() )
				{
					mState = STATE_ACTIVE_DONE_USER;
				}

				if ( ( mProgressionMode & MODE_USER ) != 0 && ( Touch.mScreenPressed || InputProxy.isPressedFire() || InputProxy.isPressedCancel() ) )
				{
					mState = STATE_ACTIVE_DONE_USER;
				}

				if ( ( mProgressionMode & MODE_TIMED ) != 0 )
				{
					// The countdown runs only while the state is still ACTIVE, so a user dismissal
					// in the same frame wins over a timeout.
					if ( mState == STATE_ACTIVE )
					{
						mTimer -= Timer.mDt;
						if ( mTimer <= 0 )
						{
							mState = STATE_ACTIVE_DONE_TIME;
						}
					}
				}

				break;

			case STATE_EXIT:
				if ( mActiveInterp.isDone() )
				{
					mState = STATE_VOID;
				}
				break;

			default:
				break;
		}
	}

	public static void draw()
	{
		if ( mState == STATE_VOID )
		{
			return;
		}

		int x = mActiveInterp.getX() >> PMMath.FRAC_BITS;
		int y = mActiveInterp.getY() >> PMMath.FRAC_BITS;

		//Draw Background
		int id;

		if ( mDialogType == DIALOG_TYPE_PIXELINE )
		{
			id = 35;
		}
		else
		{
			id = 36;
		}

		PMImageManager.draw( id, x, y );

		//Draw Text
		switch( mState )
		{
			case STATE_STRING_TYPING:
			case STATE_ACTIVE:
			case STATE_ACTIVE_DONE_USER:
			case STATE_ACTIVE_DONE_TIME:
			case STATE_EXIT:

				int lx = x - 81;
				int ly = y - 16;

				int start;
				int end;

				for ( int i = 0; i < mLineSplit.length; i++ )
				{
					// Lines not yet reached are skipped, but ly still advances, so every line
					// keeps its fixed vertical slot.
					if ( mCharIndex >= mLineSplit[ i ] )
					{
						start = mLineSplit[ i ];

						if ( i < mLineSplit.length - 1 )
						{
							if ( mCharIndex >= mLineSplit[ i + 1 ] )
							{
								// A fully revealed line stops one character before the next line's
								// start offset.
								end = mLineSplit[ i + 1 ] - 1;
							}
							else
							{
								end = mCharIndex;
							}
						}
						else
						{
							if ( mCharIndex >= mTextLength )
							{
								end = mTextLength;
							}
							else
							{
								end = mCharIndex;
							}
						}
						PMCanvas.PMGraphics_drawString( lx, ly - 9, mText.substring( start, end ), 1 );
					}

					ly += 19;
				}

				break;
			default:
				break;
		}
	}

	/**
	 * isActive includes the slide-out, isOpen excludes it, and isReady also excludes the slide-in.
	 */
	public static boolean isActive()
	{
		return ( mState != STATE_VOID );
	}

	public static boolean isOpen()
	{
		return ( mState != STATE_VOID && mState != STATE_EXIT );
	}

	public static boolean isReady()
	{
		return ( mState != STATE_VOID && mState != STATE_EXIT && mState != STATE_ENTER );
	}

	public static boolean isTextDoneUser()
	{
		return ( mState == STATE_ACTIVE_DONE_USER );
	}

	public static boolean isTextDoneTime()
	{
		return ( mState == STATE_ACTIVE_DONE_TIME );
	}
}
