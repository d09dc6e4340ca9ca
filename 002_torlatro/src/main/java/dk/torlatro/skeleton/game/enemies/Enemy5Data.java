/*
 * Holds the shared mutable state of the flying enemy: position and previous position, a 15 by 10
 * size in 16.16 fixed point, velocity, path settings, facing and life state. The vectors created
 * here are owned by this object and their setters copy into them, but setMovementDirection keeps
 * the caller's vector by reference.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy5Data
{
	 public static final int DIRECTION_LEFT    = 0;
	 public static final int DIRECTION_RIGHT   = 1;
	 /**
	  * Faces right until the flying state first moves it.
	  */
	 private int             mDirection        = DIRECTION_RIGHT;

	 private World           mWorld;
	 private Vector2         mPosition;
	 private Vector2         mPositionPrev;
	 private Vector2         mDimension;
	 private Vector2         mVelocity;

	 private Vector2         mMovementDirection;
	 private int             mMovementLength;
	 private int             mMovementSpeed;

	 public static final int ENEMY_STATE_ALIVE     = 0;
	 public static final int ENEMY_STATE_DEAD      = 1;
	 public static final int ENEMY_STATE_DISABLED  = 2;
	 /**
	  * DEAD still counts as enabled; only DISABLED makes isEnabled false.
	  */
	 private int             mState;

	 public Enemy5Data( World world )
	 {
		  mWorld = world;
		  mPosition = new Vector2();
		  mPositionPrev = new Vector2();
		  mDimension = new Vector2( PMMath.FP( 15 ), PMMath.FP( 10 ) );
		  mVelocity = new Vector2();
		  mState = ENEMY_STATE_ALIVE;
	 }

	 public int getDirection()
	 {
		  return mDirection;
	 }

	 public void setDirection( int direction )
	 {
		  mDirection = direction;
	 }

	 public World getWorldRef()
	 {
		  return mWorld;
	 }

	 public Vector2 getPositionRef()
	 {
		  return mPosition;
	 }

	 public Vector2 getPositionPrevRef()
	 {
		  return mPositionPrev;
	 }

	 public void setPosition( Vector2 position )
	 {
		  mPosition.set( position );
	 }

	 public void setPosition( int x, int y )
	 {
		  mPosition.set( x, y );
	 }

	 public void setPositionPrev( Vector2 position )
	 {
		  mPositionPrev.set( position );
	 }

	 public void setPositionPrev( int x, int y )
	 {
		  mPositionPrev.set( x, y );
	 }

	 public Vector2 getDimensionRef()
	 {
		  return mDimension;
	 }

	 public void setDimension( Vector2 dimension )
	 {
		  mDimension.set( dimension );
	 }

	 public Vector2 getVelocityRef()
	 {
		  return mVelocity;
	 }

	 public void setVelocity( Vector2 velocity )
	 {
		  mVelocity.set( velocity );
	 }

	 public void setMovementDirection( Vector2 direction )
	 {
		  // The vector is shared, not copied, so later changes by the caller steer the enemy along
		  // the new direction.
		  mMovementDirection = direction;
	 }

	 public Vector2 getMovementDirection()
	 {
		  return mMovementDirection;
	 }

	 public void setMovementLength( int length )
	 {
		  mMovementLength = length;
	 }

	 public int getMovementLength()
	 {
		  return mMovementLength;
	 }

	 public void setMovementSpeed( int speed )
	 {
		  // Stores speed scaled by 64/33, so the flying state, which multiplies by Timer.mDt and
		  // shifts right 6, moves about speed per 33 ms. Speed 100 is stored as 6400/33 = 193, and
		  // with dt 33 gives 193*33>>6 = 99.
		  mMovementSpeed = ( speed << 6 ) / 33;
	 }

	 public int getMovementSpeed()
	 {
		  return mMovementSpeed;
	 }

	 public void setState( int state )
	 {
		  mState = state;
	 }

	 public boolean isAlive()
	 {
		  return ( mState == ENEMY_STATE_ALIVE );
	 }

	 public boolean isEnabled()
	 {
		  return ( mState != ENEMY_STATE_DISABLED );
	 }
}
