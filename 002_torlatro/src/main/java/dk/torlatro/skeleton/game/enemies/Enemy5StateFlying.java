/*
 * Moves the flying enemy back and forth along a straight path. A fixed-point parameter runs from 0
 * to 65536 and back, MathUtil.smoothStep turns it into a distance along the path, and only the
 * change in that distance since the last update is added to the position.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy5StateFlying extends Enemy5State
{
	 private boolean mGrowing;
	 private int     mInterp;
	 private int     mOffsetPrev;
	 private int     mOffset;

	 public Enemy5StateFlying( Enemy5Data data, Enemy5View view, Enemy5StateController controller )
	 {
		  mData = data;
		  mView = view;
		  mController = controller;
	 }

	 public void enter()
	 {
		  mView.setAnimState( Enemy5View.STATE_ANIM_FLIGHT );

		  mGrowing = true;
		  mInterp = 0;
		  mOffsetPrev = 0;
		  mOffset = 0;
	 }

	 public void exit()
	 {
	 }

	 public void update()
	 {
		  Vector2 position = mData.getPositionRef();
		  Vector2 movementDirection = mData.getMovementDirection();
		  // Per-update step in the 0..65536 range; at speed 100 and dt 33 it is 99, so one leg of
		  // the path takes about 662 updates.
		  int movementSpeed = ( mData.getMovementSpeed() * Timer.mDt ) >> 6;
		  int movementLength = mData.getMovementLength();

		  // ping-pong the interpolation between 0 and 1.0 (fixed point)
		  if ( mGrowing )
		  {
				mInterp += movementSpeed;
				if ( mInterp > 65536 )
				{
					 mInterp = 65536;
					 mGrowing = false;
				}
		  }
		  else
		  {
				mInterp -= movementSpeed;
				if ( mInterp < 0 )
				{
					 mInterp = 0;
					 mGrowing = true;
				}
		  }

		  mOffsetPrev = mOffset;
		  // Adding offset minus previous offset moves the enemy relative to where it already is,
		  // and enter resets both offsets to zero so the first step starts from rest.
		  mOffset = MathUtil.smoothStep( mInterp, movementLength );

		  int xPrev = position.mX;

		  position.add( PMMath.MUL( movementDirection.mX, mOffset ) - PMMath.MUL( movementDirection.mX, mOffsetPrev ), PMMath.MUL( movementDirection.mY, mOffset ) - PMMath.MUL( movementDirection.mY, mOffsetPrev ) );

		  // An unchanged x, as on a vertical path, counts as facing left.
		  if ( xPrev < position.mX )
				mData.setDirection( Enemy5Data.DIRECTION_RIGHT );
		  else
				mData.setDirection( Enemy5Data.DIRECTION_LEFT );
	 }
}
