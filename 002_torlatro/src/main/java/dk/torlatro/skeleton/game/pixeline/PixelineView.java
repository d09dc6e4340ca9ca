/*
 * Holds the player character's animation movies, playback flags and animation-state constants. The
 * state classes call setAnimState with a STATE_ANIM_ value and an interruptible flag. Here enter,
 * exit, update, draw and setAnimState have empty bodies; only getAnimTick and isAnimDone read the
 * fields.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PixelineView 
{
	protected PixelineData	mData;

	/**
	 * These are the playback states tested by isAnimDone, separate from the STATE_ANIM_ animation
	 * identifiers below.
	 */
	protected static final int		STATE_STOPPED = 0;
	protected static final int		STATE_PLAYING = 1;

	protected int			mState;
	protected int			mAnimTick;
	
	protected Movie			mRunAnim;
	protected Movie			mBrakeAnim;
	protected Movie			mJumpAnim;
	protected Movie			mLandingAnim;
	protected Movie			mFallAnim;
	protected Movie			mIdleAnim;
	protected Movie			mDieAnim;
	protected Movie			mPainAnim;
	protected Movie			mWinAnim;

	protected Movie			mPainStars;
	protected boolean		mPainStarsActive;
	
	protected Vector2		mInitialPosition;
	
	/**
	 * VOID (-1) lies outside the 0-9 range of real animations.
	 */
	public static final int		STATE_ANIM_VOID = -1;
	public static final int		STATE_ANIM_IDLE = 0;
	public static final int		STATE_ANIM_RUN = 1;
	public static final int		STATE_ANIM_RUN_SLIPPERY = 2;
	public static final int		STATE_ANIM_JUMP = 3;
	public static final int		STATE_ANIM_FALL = 4;
	public static final int		STATE_ANIM_LANDING = 5;
	public static final int		STATE_ANIM_BRAKE = 6;
	public static final int		STATE_ANIM_DIE = 7;
	public static final int		STATE_ANIM_PAIN = 8;
	public static final int		STATE_ANIM_WIN = 9;
	
	/**
	 * None of the methods shown here read these three fields.
	 */
	protected int			mAnimState;
	protected int			mQueuedState;
	protected boolean		mInteruptable;	 

		public void		enter()
		{
		}
		
		public void		exit()
		{
		}
		
		public void		update()
		{
		}
		
		public void		draw( Vector2 cameraPos )
		{
		}

		public void		setAnimState( int state, boolean interuptable )
		{
		}
		
		public int		getAnimTick()
		{
			return mAnimTick;
		}
		
		/**
		 * Returns true only when playback has stopped and the tick has reached the given value.
		 * While still playing it returns false, even if the tick is past that value.
		 */
		public boolean	isAnimDone( int tick )
		{
			if( mState == STATE_STOPPED && mAnimTick >= tick )
				return true;
			return false;
		}
}
