package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.StateGame;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Death state: a hop upward, then a fall until the player is far enough below the point of death,
 * then back to the menu.
 */
public class PixelineStateDying extends PixelineState
{
	private Vector2			mDeathPosition;
	
	public PixelineStateDying( PixelineData _data, PixelineViewController _view
			, PixelineStateController _controller )
	{
		mData = _data;
		mView = _view;
		mController = _controller;
		
		mDeathPosition = new Vector2();
	}
	
	public void enter()
	{
		// play corpse anim
		// stop horizontal movement and bounce upwards
		Vector2 velocity = mData.getVelocityRef();
		velocity.mX = 0;
		velocity.mY = -660000;
		
		// The position is copied when the state is entered, so the distance of the fall is
		// measured from the point of death.
		mDeathPosition.set( mData.getPositionRef() );

		mView.setAnimState( PixelineView.STATE_ANIM_DIE, true );
	}

	public void exit()
	{
	}

	public void update()
	{
		// fall under gravity and go to the menu once far enough below the death position
		{
		
			Vector2 position = mData.getPositionRef();
			Vector2 velocity = mData.getVelocityRef();
			
			velocity.mY += Timer.mFeatureWorldGravity;
			
			if( velocity.mY > Timer.mFeatureWorldGravityMax )
				velocity.mY = Timer.mFeatureWorldGravityMax;
			
			position.add( velocity );
			
			// Fixed-point distance below the death point after which the game leaves to the menu.
			if( position.mY > ( mDeathPosition.mY + 0xb40000 ) )
			{
				StateGame.transitionToMenu( false );
			}
		}
	}
}
