/*
 * Idle behaviour of the character. enter zeroes its velocity and shows the idle animation. update
 * either starts a jump, using the data's jump velocity and a sound that depends on the totem, or
 * sets the facing direction and requests running when left or right is held.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateIdle extends PixelineState
{

	public PixelineStateIdle( PixelineData _data, PixelineViewController _view
			, PixelineStateController _controller )
	{
		mData = _data;
		mView = _view;
		mController = _controller;
	}
	
	public void enter()
	{
		Vector2 velocity = mData.getVelocityRef();
		velocity.mX = 0;
		velocity.mY = 0;
		mView.setAnimState( PixelineView.STATE_ANIM_IDLE, false );
	}

	public void exit()
	{
	}

	public void update()
	{
		// Any of three raw input codes or either jump flag starts a jump, and jumping takes
		// priority over left and right.
		if( PMCanvas.PMInput_isPressed( 1 )
				|| PMCanvas.PMInput_isPressed( 128 )
				|| PMCanvas.PMInput_isPressed( 256 )
				|| mData.getJumpButtonPressed()
				|| mData.getJumpButtonDown() )
		{
			// set the jump velocity
			Vector2 velocity = mData.getVelocityRef();
			// Velocity is set before the state change, so it is already in place when the jumping
			// state's enter runs.
			velocity.mY = mData.getJumpVelocity();
			
			mController.requestStateChange( PixelineStateController.STATE_JUMPING );

			// jump sound depends on the active totem
			switch( mData.getTotemState() )
			{
			case PixelineData.STATE_TOTEM_PIXELINE:
				SoundBuffer.play( 28, 100 );
				break;
			case PixelineData.STATE_TOTEM_1:
				SoundBuffer.play( 25, 100 );
				break;
			case PixelineData.STATE_TOTEM_2:
				SoundBuffer.play( 22, 100 );
				break;
			case PixelineData.STATE_TOTEM_3:
				SoundBuffer.play( 23, 100 );
				break;
			}
		}
		else if( InputProxy.isHeldLeft() )
		{
			// Direction 0 faces left and 1 faces right; running reads it after the request.
			mData.setDirection( 0 );
			mController.requestStateChange( PixelineStateController.STATE_RUNNING );
		}
		else if( InputProxy.isHeldRight() )
		{
			mData.setDirection( 1 );
			mController.requestStateChange( PixelineStateController.STATE_RUNNING );
		}
	}
	
}
