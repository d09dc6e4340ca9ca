/*
 * Handles ground running: each update turns input into horizontal velocity and asks the controller
 * for idle, braking or jumping. enter zeroes the fall speed, starts the run animation and clears
 * the braking tracking. In analog mode a reversal brakes if speed passed the brake threshold
 * within the last few frames, tracked by mBrakeingPrimed and its counter. Digital mode checks the
 * current velocity against the threshold instead. The jump test runs after the movement code on
 * every update, so it can request jumping in the same update that already requested another state.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateRunning extends PixelineState
{
	/**
	 * This is set while analog speed in the facing direction is above the brake threshold.
	 * mBrakeingCounter then counts frames spent below the threshold, and the sixth frame (counter
	 * > 5) clears it. So a reversal within five frames of slowing down still brakes.
	 */
	private boolean 	mBrakeingPrimed;
	private boolean 	mBrakeingPrimedRight;
	private int 		mBrakeingCounter;
	
	public PixelineStateRunning( PixelineData data, PixelineViewController view, PixelineStateController ctrl )
	{
		mData = data;
		mView = view;
		mController = ctrl;
	}
	
	public void enter()
	{
		mData.getVelocityRef().mY = 0;
		mView.setAnimState( PixelineView.STATE_ANIM_RUN, false );
		mBrakeingPrimed = false;
		mBrakeingPrimedRight = false;
		mBrakeingCounter = 0;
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
			// Like the airborne decay, but reaching zero also requests idle. With mX already 0,
			// the else branch clamps to 0 and requests idle at once.
			if( ax == 0 )
			{
				if( velocity.mX > 0 )
				{
					velocity.mX -= mData.getRunSpeedAcceleration();
					if( velocity.mX <= 0 )
					{
						velocity.mX = 0;
						// changed state
						mController.requestStateChange( PixelineStateController.STATE_IDLE );
					}
				} else {
					velocity.mX += mData.getRunSpeedAcceleration();
					if( velocity.mX >= 0 )
					{
						velocity.mX = 0;
						mController.requestStateChange( PixelineStateController.STATE_IDLE );
					}
				}
			}
			else
			{
				// test if we change direction before going on
				if( mData.getDirection() == 0 ) // left
				{
					if( ax < 0 )
					{
						velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
						if( velocity.mX < -mData.getBrakeSpeedThreshold() )
						{
							mBrakeingPrimed = true;
							mBrakeingCounter = 0;
						}
						else
						{
							if( ax < 0 )
							{
								if( mBrakeingPrimed )
								{
									mBrakeingCounter++;
									if( mBrakeingCounter > 5 )
									{
										mBrakeingPrimed = false;
										mBrakeingCounter = 0;
									}
								}
							}
						}
					}
					else
					{
						// A reversal while primed hands over to braking and leaves the velocity
						// untouched. Without priming, the character turns and takes the new speed
						// from ax straight away.
						if( mBrakeingPrimed )
						{
							mController.requestStateChange( PixelineStateController.STATE_BRAKING );
						}
						else
						{
							mData.setDirection( 1 ); // right
							velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
						}
					}
				}
				else
				{
					if( ax > 0 )
					{
						velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
						if( velocity.mX > mData.getBrakeSpeedThreshold() )
						{
							mBrakeingPrimed = true;
							mBrakeingCounter = 0;
						}
						else
						{
							if( ax > 0 )
							{
								if( mBrakeingPrimed )
								{
									mBrakeingCounter++;
									if( mBrakeingCounter > 5 )
									{
										mBrakeingPrimed = false;
										mBrakeingCounter = 0;
									}
								}
							}
						}
					}
					else
					{
						if( mBrakeingPrimed )
						{
							mController.requestStateChange( PixelineStateController.STATE_BRAKING );
						}
						else
						{
							mData.setDirection( 0 ); // left
							velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
						}
					}
				}
			}
		}
		else
		{

 		// With no direction held, speed decays one step per frame, and idle is requested on the
 		// frame it reaches zero.
 		if( !InputProxy.isHeldLeft() && !InputProxy.isHeldRight() )
		{
			// damp X
			if( velocity.mX > 0 )
			{
				velocity.mX -= mData.getRunSpeedAcceleration();
				if( velocity.mX <= 0 )
				{
					velocity.mX = 0;
					// changed state
					mController.requestStateChange( PixelineStateController.STATE_IDLE );
				}
			}
			else
			{
				velocity.mX += mData.getRunSpeedAcceleration();
				if( velocity.mX >= 0 )
				{
					velocity.mX = 0;
					// changed state
					mController.requestStateChange( PixelineStateController.STATE_IDLE );				
				}
			}
		}
		else
		{	
			// test if we change direction before going on
			if( mData.getDirection() == 0 ) // left
			{
				if( InputProxy.isHeldLeft() )
				{
					if( velocity.mX > -runSpeedMax )
					{
						velocity.mX -= mData.getRunSpeedAcceleration();
					}
				}
				else if( InputProxy.isHeldRight() )
				{
					// Pressing the opposite way while faster than the threshold brakes. Otherwise
					// the character turns with velocity zeroed, so the speed builds up again from
					// a standstill.
					if( velocity.mX < -mData.getBrakeSpeedThreshold() )
					{
						mController.requestStateChange( PixelineStateController.STATE_BRAKING );
					}
					else
					{
						mData.setDirection( 1 ); // right
						velocity.mX = 0;
					}
				}
			}
			else
			{
				if( InputProxy.isHeldRight() )
				{
					if( velocity.mX < runSpeedMax )
					{
						velocity.mX += mData.getRunSpeedAcceleration();
					}
				}
				else if( InputProxy.isHeldLeft() )
				{
					if( velocity.mX > mData.getBrakeSpeedThreshold() )
					{
						mController.requestStateChange( PixelineStateController.STATE_BRAKING );						
					}
					else
					{
						mData.setDirection( 0 ); // left
						velocity.mX = 0;
					}
				}
			}
		}
		
		}
		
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
