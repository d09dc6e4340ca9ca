/*
 * Holds the shared state of the spiked enemy: position, a 32 by 26 size in 16.16 fixed point,
 * whether touching it currently harms, and its life state. Unlike the flying enemy it keeps no
 * velocity or previous position, so the dying state tracks its fall speed itself.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy6Data
{
	 private World           mWorld;
	 private Vector2         mPosition;
	 private Vector2         mDimension;
	 /**
	  * Starts false; only the spiked state turns it on, and that state's exit turns it off again.
	  */
	 private boolean         mDeadly;

	 public static final int ENEMY_STATE_ALIVE = 0;
	 public static final int ENEMY_STATE_DEAD  = 1;
	 public static final int ENEMY_STATE_DISABLED  = 2;
	 private int             mState;

	 public Enemy6Data( World world )
	 {
		  mWorld = world;
		  mPosition = new Vector2();
		  mDimension = new Vector2( PMMath.FP( 32 ), PMMath.FP( 26 ) );
		  mDeadly = false;
		  mState = ENEMY_STATE_ALIVE;
	 }

	 public World getWorldRef()
	 {
		  return mWorld;
	 }

	 public Vector2 getPositionRef()
	 {
		  return mPosition;
	 }

	 public void setPosition( Vector2 position )
	 {
		  mPosition.set( position );
	 }

	 public void setPosition( int x, int y )
	 {
		  mPosition.set( x, y );
	 }

	 public Vector2 getDimensionRef()
	 {
		  return mDimension;
	 }

	 public void setDimension( Vector2 dimension )
	 {
		  mDimension.set( dimension );
	 }

	 public boolean getDeadly()
	 {
		  return mDeadly;
	 }

	 public void setDeadly( boolean mode )
	 {
		  mDeadly = mode;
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
		  // A dead enemy that is still falling stays enabled; only DISABLED, set once it leaves
		  // the world, returns false.
		  return ( mState != ENEMY_STATE_DISABLED );
	 }
}
