/*
 * Moves the character on a slippery surface. Input adds a small acceleration each frame instead of
 * setting the speed, and releasing input multiplies the speed by a damping factor, so the
 * character slides rather than stopping. The only transition it requests is to jumping; it never
 * asks for idle or braking. mRunning remembers whether input was held on the last frame, so the
 * animation only changes when that flips. enter raises the slippery-surface event on the world
 * every time the state is entered.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.game.ScriptHelper;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateSlippery extends PixelineState
{
	private boolean mRunning;
	
	public PixelineStateSlippery( PixelineData data, PixelineViewController view, PixelineStateController ctrl )
	{
		mData = data;
		mView = view;
		mController = ctrl;
	}
	
	public void enter()
	{
		mData.getVelocityRef().mY = 0;
		mView.setAnimState( PixelineView.STATE_ANIM_IDLE, false );
		// not started running yet
		mRunning = false;
		// EVENT_SLIPPERY_SURFACE is raised on the world every time this state is entered.
		mData.getWorldRef().handleEvent( ScriptHelper.EVENT_SLIPPERY_SURFACE );
	}
	
	public void exit()
	{
		
	}
	
	public void update() 
	{
		final Vector2 velocity = mData.getVelocityRef();
		final int runSpeedMax = mData.getRunSpeedMax(); 

		if( GameState.mAnalogTouch == 1 )
		{
			final int ax = InputProxy.getAnalogX();
			if( ax == 0 )
			{
				// The speed is scaled by the same damping factor on every frame without input, so
				// it shrinks a little more each frame.
				velocity.mX = PMMath.MUL( velocity.mX, mData.getSlipperyBrakeDamping() );
				if( mRunning )
				{
					mView.setAnimState( PixelineView.STATE_ANIM_IDLE, false );
				}
				mRunning = false;
			}
			else
			{
				if( !mRunning )
				{
					// start running
					mView.setAnimState( PixelineView.STATE_ANIM_RUN_SLIPPERY, false );
				}
				mRunning = true;
				
				if( mData.getDirection() == 0 ) // left
				{
					if( ax < 0 )
					{
						if( velocity.mX > -runSpeedMax )
						{
							// ax is negative here, so adding the scaled acceleration pushes
							// further left; a stronger stick gives a bigger push.
							velocity.mX += PMMath.MUL( mData.getSlipperyRunSpeedAcceleration(), ax );
						}
					}
					else if( ax > 0 )
					{
						// A reversal only flips the facing on this frame. The existing velocity is
						// kept, so the character keeps sliding, and acceleration the new way
						// starts on the next frame.
						mData.setDirection( 1 ); // right
					}
				}
				else
				{
					if( ax > 0 )
					{
						if( velocity.mX < runSpeedMax )
						{
							velocity.mX += PMMath.MUL( mData.getSlipperyRunSpeedAcceleration(), ax );
						}
					}
					else if( ax < 0 )
					{
						mData.setDirection( 0 ); // left
					}
				}	
			}
		}
		else
		{
		if( !InputProxy.isHeldLeft() && !InputProxy.isHeldRight() )
		{
			velocity.mX = PMMath.MUL( velocity.mX, mData.getSlipperyBrakeDamping() );
			if( mRunning )
			{
				mView.setAnimState( PixelineView.STATE_ANIM_IDLE, false );
			}
			mRunning = false;
		}
		else
		{	
			if( !mRunning )
			{
				// start running
				mView.setAnimState( PixelineView.STATE_ANIM_RUN_SLIPPERY, false );
			}
			
			mRunning = true;
			
			// test if we change direction before going on
			if( mData.getDirection() == 0 ) // left
			{
				if( InputProxy.isHeldLeft() )
				{
					if( velocity.mX > -runSpeedMax )
					{
						// The digital path uses the full slippery acceleration, since there is no
						// analog magnitude to scale it by.
						velocity.mX -= mData.getSlipperyRunSpeedAcceleration();
					}
				}
				else if( InputProxy.isHeldRight() )
				{
					mData.setDirection( 1 ); // right
				}
			}
			else
			{
				if( InputProxy.isHeldRight() )
				{
					if( velocity.mX < runSpeedMax )
					{
						velocity.mX += mData.getSlipperyRunSpeedAcceleration();
					}
				}
				else if( InputProxy.isHeldLeft() )
				{
					mData.setDirection( 0 ); // left
				}
			}
		}}
		
		// jump
		if( PMCanvas.PMInput_isPressed( 1 ) 
				|| PMCanvas.PMInput_isPressed( 128 ) 
				|| PMCanvas.PMInput_isPressed( 256 )
				|| mData.getJumpButtonPressed() 
				|| mData.getJumpButtonDown())
		{
			// Initial boost
			velocity.mY = mData.getJumpVelocity();
			// transition
			mController.requestStateChange( PixelineStateController.STATE_JUMPING );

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
	}
}
