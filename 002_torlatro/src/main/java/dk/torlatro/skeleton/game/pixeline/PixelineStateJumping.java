/*
 * Moves the player character through the air, one update call per frame, until it lands on a
 * surface. enter decides from the sign of the vertical velocity whether the character is rising or
 * already falling. On a rise it adds half the surface's velocity and allows the jump boost. update
 * applies horizontal input, then either spends jump energy in place of gravity or adds gravity,
 * then sweeps the move against world surfaces. A surface hit snaps the character onto it and
 * requests idle or running; otherwise the next position is clipped against tiles and the world's X
 * limits and then committed. Position, velocity and jump energy live in the shared PixelineData
 * and are changed in place.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.game.particles.ParticleSystem;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateJumping extends PixelineState
{
	private static final int	STATE_JUMPING = 0;
	private static final int	STATE_FALLING = 1;

	/**
	 * Holds STATE_JUMPING or STATE_FALLING. enter sets it, and update only ever moves it from
	 * jumping to falling.
	 */
	private int mState;

	/**
	 * Cleared as soon as the jump input is released or the energy runs out, and set again only by
	 * enter, so one jump cannot start a second boost mid-air.
	 */
	private boolean 	mJumpBoostAllowed;

	/**
	 * Scratch objects are made once here and reused on every update instead of being created each
	 * frame.
	 */
	private Vector2						mNextPos; 
	private SurfaceIntersectionResult 	mIntersectionRes;
	private AABB						mTileAABB;
	
	public PixelineStateJumping( PixelineData data, PixelineViewController view, PixelineStateController ctrl )
	{
		mData = data;
		mView = view;
		mController = ctrl;
		
		mNextPos = new Vector2();
		mIntersectionRes = new SurfaceIntersectionResult();
		mTileAABB = new AABB();
	}
	
	public void enter()
	{
		final Vector2 velocity = mData.getVelocityRef();
		Surface surface = mData.getSurfaceRef();

		// Y grows downward, since gravity adds to mY in update, so a non-negative value means the
		// character is not rising (for example, it walked off an edge) and gets no boost.
		if( velocity.mY >= 0 )
		{
			// only play falling anim if at jump top
			mView.setAnimState( PixelineView.STATE_ANIM_FALL, false );
			mState = STATE_FALLING;
			mJumpBoostAllowed = false;
		}
		else
		{

			// inherit half of the surface's velocity (upward part only
			// for Y) and allow the jump boost.

			int boostx = 0;
			int boosty = 0;

			if( surface != null )
			{
				final Vector2 surf_vel = surface.getVelocity();
				// An arithmetic shift halves the value rounding toward negative infinity, for
				// example 5 >> 1 = 2 and -5 >> 1 = -3.
				boostx = surf_vel.mX >> 1; 
				// Only a surface moving up (negative Y) adds to the jump; a sinking surface adds
				// nothing vertically.
				if( surf_vel.mY < 0 )
					boosty = surf_vel.mY >> 1; 
			}

			velocity.mX += boostx;
			velocity.mY += boosty;

			mView.setAnimState( PixelineView.STATE_ANIM_JUMP, false );
			mState = STATE_JUMPING;
			mJumpBoostAllowed = true;
		}
		
		if( surface != null )
		{
			// even if we're jumping, we're not touching the surface
			surface.setPlayerTouching( false );
		}
	}

	public void exit()
	{
		// Jump energy used up by the boost in update is reset here when the character leaves the
		// air.
		mData.resetJumpEnergy();
		mView.setAnimState( PixelineView.STATE_ANIM_LANDING, false );
	}
	
	public void update() 
	{
		final Vector2 position = mData.getPositionRef( );
		mData.getPositionPrevRef( );
		final Vector2 velocity = mData.getVelocityRef();
		final Vector2 dimension = mData.getDimensionRef( );
		
		final int runSpeedMax = mData.getRunSpeedMax();

		// In analog mode, a centred stick decays X velocity by one acceleration step per frame and
		// stops it at zero. With mX = 0 the else branch adds a step and then clamps straight back
		// to 0.
		if( GameState.mAnalogTouch == 1 )
		{
			int ax = InputProxy.getAnalogX();
			if( ax == 0 )
			{
				if( velocity.mX > 0 )
				{
					velocity.mX -= mData.getRunSpeedAcceleration();
					if( velocity.mX <= 0 )
					{
						velocity.mX = 0;
					}
				} else {
					velocity.mX += mData.getRunSpeedAcceleration();
					if( velocity.mX >= 0 )
					{
						velocity.mX = 0;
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
					}
					else
					{
						mData.setDirection( 1 ); // right
						velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
					}
				}
				else
				{
					if( ax > 0 )
					{
						velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
					}
					else
					{
						mData.setDirection( 0 ); // left
						velocity.mX = PMMath.MUL( mData.getRunSpeedMax(), ax );
					}
				}
			}
		}
		else
		{
			final boolean inputLeft = InputProxy.isHeldLeft();
			final boolean inputRight = InputProxy.isHeldRight();
		
			// Left wins when both directions are held. The step is only added while below the
			// limit, but it can overshoot: with a limit of 10 and a step of 4, -8 becomes -12, and
			// the clamp below brings it back to -10.
			if( inputLeft ) // LEFT
			{
				if( velocity.mX > -runSpeedMax )
				{
					velocity.mX -= mData.getRunSpeedAcceleration();
				}
				mData.setDirection( 0 );
			}
			else if( inputRight ) // RIGHT
			{
				if( velocity.mX < runSpeedMax )
				{
					velocity.mX += mData.getRunSpeedAcceleration();
				}
				mData.setDirection( 1 );
			}
			else
			{
				// damp X
				if( velocity.mX > 0 )
				{
					velocity.mX -= mData.getRunSpeedAcceleration();
				}
				else if( velocity.mX < 0 )
				{
					velocity.mX += mData.getRunSpeedAcceleration();
				}
			}
		}

		// This clamp bounds the velocity from both input paths, including analog values that scale
		// past the run limit.
		velocity.mX = MathUtil.clamp( velocity.mX,  -runSpeedMax, runSpeedMax );
		
		// jump boost
		boolean doGravity = true;
		if( mState == STATE_JUMPING )
		{
			// processed while a jump button is held and jump energy
			// remains; gravity is not applied during the boost.
			if( ( PMCanvas.PMInput_isPressed( 1 ) 
				|| PMCanvas.PMInput_isHeld( 1 )
				|| PMCanvas.PMInput_isHeld( 128 ) 
				|| PMCanvas.PMInput_isHeld( 256 )
				|| mData.getJumpButtonPressed()
				|| mData.getJumpButtonDown() )
				&& mData.getJumpEnergy() > 0 
				&& mJumpBoostAllowed )
			{
				// Energy drops by the frame time, and it may go below zero; the next frame's > 0
				// test then ends the boost. While boosting, mY keeps its launch value because
				// gravity is skipped.
				mData.setJumpEnergy( mData.getJumpEnergy() - Timer.mDt );
				doGravity = false;
			}
			else
			{
				mJumpBoostAllowed = false;
			}
			
			// transition to falling anim at the top of the jump.
			if( velocity.mY >= 0 )
			{
				mState = STATE_FALLING;
				mView.setAnimState( PixelineView.STATE_ANIM_FALL, false );
			}
			
		}

		// falling under it's constant acceleration
		if( doGravity )
		{
			int adiv = 0;
			// Multiplication binds before the shift, so the acceleration is scaled by frame time.
			// For example, with mDt = 16 it is 67878 * 16 >> 6 = 16969.
			int a = 67878 * Timer.mDt >> 6;
			velocity.mY += a;
			
			// clamp fall off
			int cmax = 424288;
			PMMath.MUL( cmax, mData.getGravityModifier() );
			
			// This caps the fall speed so that a long drop does not keep speeding up.
			if( velocity.mY > cmax )
			{
				velocity.mY = cmax;
			}
		}

		// mNextPos is the unconstrained position after one velocity step. Only the tile path uses
		// it; the surface sweep works from position and velocity directly.
		mNextPos.set( position );
		
		{
			mNextPos.add( velocity );
	
			// The result is cleared first so that a surface found on an earlier frame is never
			// read as a fresh hit.
			mIntersectionRes.clear();
			World world = mData.getWorldRef();
			world.intersectionTest( 
				position.mX, 
				position.mY, 
				velocity.mX,
				velocity.mY,
				dimension.mX >> 1,
				mIntersectionRes );
			
			if( mIntersectionRes.mSurface != null )
			{
				mData.setSurface( mIntersectionRes.mSurface,  
						mIntersectionRes.mSegmentIndex, 
						mIntersectionRes.mLengthOffset );

				// The surface writes the snapped landing point straight into position, and
				// mNextPos is dropped for this frame.
				mIntersectionRes.mSurface.getSurfacePosition( 
						mIntersectionRes.mSegmentIndex,
						mIntersectionRes.mLengthOffset, 
						dimension.mX >> 1, 
						position );
				
				// In the third totem form, landing throws four particles from points spaced around
				// the landing spot.
				if( mData.getTotemState() == PixelineData.STATE_TOTEM_3 )
				{
					world.spawnParticle( ParticleSystem.PARTICLE_TYPE_LANDING, position.mX - 131072, position.mY, -262144, -327680 );
					world.spawnParticle( ParticleSystem.PARTICLE_TYPE_LANDING, position.mX - 65536, position.mY, -131072, -262144 );
					world.spawnParticle( ParticleSystem.PARTICLE_TYPE_LANDING, position.mX, position.mY, 0, -327680 );
					world.spawnParticle( ParticleSystem.PARTICLE_TYPE_LANDING, position.mX + 65536, position.mY, 131072, -262144 );
				}
				
				// transition
				if( velocity.mX == 0 )
				{
					mController.requestStateChange( PixelineStateController.STATE_IDLE );
				}
				else
				{
					mController.requestStateChange( PixelineStateController.STATE_RUNNING );
				}
			}
			else
			{
				// clip against tiles
				boolean tilesHack = false;
				boolean hit = false;	
				
				// X
				if( world.collisionTest( mNextPos.mX - (dimension.mX >> 1), mNextPos.mY, mTileAABB ) )
				{
					// For example, a tile with mMaxX = 100 and a width of 20 gives x = 100 + 10 +
					// 1 = 111, which puts the left edge at 101.
					mNextPos.mX = mTileAABB.mMaxX + (dimension.mX >> 1) + 1;
					velocity.mX = 0;
					hit = true;	
				}
					
				if( hit == false )
				{
					// left bounding box corner
					if( world.collisionTest( mNextPos.mX - (dimension.mX >> 1), mNextPos.mY - (dimension.mY >> 1), mTileAABB ) )
					{
						mNextPos.mX = mTileAABB.mMaxX + (dimension.mX >> 1) + 1;
						velocity.mX = 0;
						tilesHack = true;	
					}
				}
					
				// This is reset so that the right side gets its own higher probe, whatever
				// happened on the left.
				hit = false;
				if( world.collisionTest( mNextPos.mX + (dimension.mX >> 1), mNextPos.mY, mTileAABB ) )
				{
					mNextPos.mX = mTileAABB.mMinX - (dimension.mX >> 1) - 1;
					velocity.mX = 0;
					hit = true;
				}
					
				if( hit == false )
				{
					// right bounding box corner
					if( world.collisionTest( mNextPos.mX + (dimension.mX >> 1), mNextPos.mY - (dimension.mY >> 1), mTileAABB ) )
					{
						mNextPos.mX = mTileAABB.mMinX - (dimension.mX >> 1) - 1;
						velocity.mX = 0;
						tilesHack = true;
					}
				}
	
				// Y
				if( mState == STATE_JUMPING )
				{
					if( world.collisionTest( mNextPos.mX + (dimension.mX >> 1), mNextPos.mY - dimension.mY, mTileAABB ) )
					{
						// The top of the box is placed one unit below the tile's max Y, and mY = 0
						// makes the next update switch to falling.
						mNextPos.mY = mTileAABB.mMaxY + dimension.mY + 1;
						velocity.mY = 0;
					}
					if( world.collisionTest( mNextPos.mX - (dimension.mX >> 1), mNextPos.mY - dimension.mY, mTileAABB ) )
					{
						mNextPos.mY = mTileAABB.mMaxY + dimension.mY + 1;
						velocity.mY = 0;
					}
				}
					
				// The world limits are applied after the tile pushes, so they have the last word
				// on X.
				int minBoundary = world.getWorldMinX();
				int maxBoundary = world.getWorldMaxX();
	
				if( mNextPos.mX - (dimension.mX >> 1) < minBoundary )
				{
					mNextPos.mX = minBoundary + (dimension.mX >> 1);
					velocity.mX = 0;
				}
				if( mNextPos.mX + (dimension.mX >> 1) > maxBoundary )
				{
					mNextPos.mX = maxBoundary - (dimension.mX >> 1);
					velocity.mX = 0;
				}
				position.set( mNextPos );
			}		
		}
	}
}
