/*
 * Plays the level-win sequence and then returns to the menu. enter stops all motion. If the
 * character is not in its default totem form, enter requests a change back to that form, shows
 * idle, and waits 500 ms before the win animation; otherwise the animation starts at once. Both
 * delays count down by Timer.mDt. The 3000 ms win delay only runs in the animation phase, so the
 * two waits add up.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.StateGame;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateWinning extends PixelineState
{
	private static final int STATE_WAITING_TRANSITION = 0;
	private static final int STATE_PLAYING_ANIMATION = 1;
	
	/**
	 * This is the phase of the sequence: waiting for the totem change, or playing the win
	 * animation.
	 */
	private int mState;
	private int mWinDelay;
	private int mTotemTransitionDelay;

	public PixelineStateWinning( PixelineData data, PixelineViewController view, PixelineStateController ctrl )
	{
		mData = data;
		mView = view;
		mController = ctrl;
	}
	
	public void enter()
	{
		final Vector2 velocity = mData.getVelocityRef();
		velocity.mX = 0;
		velocity.mY = 0;
		
		// Changes totem back to totem 0 before playing win anim, then
		// transitions to the menu
		if( mData.getTotemState() != PixelineData.STATE_TOTEM_PIXELINE )
		{
			mController.requestTotemTransition( PixelineData.STATE_TOTEM_PIXELINE );
			mView.setAnimState( PixelineView.STATE_ANIM_IDLE, false );
			mState = STATE_WAITING_TRANSITION;
		}
		else
		{
			mView.setAnimState( PixelineView.STATE_ANIM_WIN, true );
			mState = STATE_PLAYING_ANIMATION;
		}
		
		// Both delays are set again on every entry, so entering the state a second time restarts
		// the whole sequence.
		mTotemTransitionDelay = 500;	// 500 ms
		mWinDelay = 3000;				// 3000 ms
	}
	
	public void exit()
	{
		
	}
	
	public void update() 
	{
		switch( mState )
		{
		case STATE_WAITING_TRANSITION:
			mTotemTransitionDelay -= Timer.mDt;
			if( mTotemTransitionDelay <= 0 )
			{
				mView.setAnimState( PixelineView.STATE_ANIM_WIN, true );
				mState = STATE_PLAYING_ANIMATION;
			}
			break;
	
		case STATE_PLAYING_ANIMATION:
			final World world = mData.getWorldRef();
			mWinDelay -= Timer.mDt;
			// Both conditions must hold, so a world script that is still playing keeps the
			// character in the win animation past the 3 s.
			if( mWinDelay <= 0 && world.isScriptPlaying() == false )
			{
				StateGame.transitionToMenu( true );
			}
			break;
		}
	}
}
