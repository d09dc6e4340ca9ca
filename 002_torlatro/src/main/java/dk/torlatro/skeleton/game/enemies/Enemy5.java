/*
 * Builds a flying enemy from three parts that share one data object: the state controller moves
 * it, and the view animates and draws it. Each update runs the controller before the view, so the
 * view draws this frame's position. setMovementDirection must be called before the first update,
 * because the flying state reads that vector's components.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy5
{
	 private Enemy5Data            mData;
	 private Enemy5View            mView;
	 private Enemy5StateController mStateController;

	 public Enemy5( World world, Vector2 spawn )
	 {
		  mData = new Enemy5Data( world );
		  mData.setPosition( spawn );
		  mData.setPositionPrev( spawn );

		  mView = new Enemy5View( mData );
		  mStateController = new Enemy5StateController( mData, mView );
	 }

	 public void setMovementDirection( Vector2 direction )
	 {
		  mData.setMovementDirection( direction );
	 }

	 public void setMovementLength( int length )
	 {
		  mData.setMovementLength( length );
	 }

	 public void setMovementSpeed( int speed )
	 {
		  mData.setMovementSpeed( speed );
	 }

	 public Enemy5Data getDataRef()
	 {
		  return mData;
	 }

	 public void update()
	 {
		  mStateController.update();
		  mView.update();
	 }

	 public void draw( Vector2 cameraRef )
	 {
		  mView.draw( cameraRef );
	 }

	 /**
	  * Calling it again re-enters the dying state and restarts its upward launch.
	  */
	 public void eventKill()
	 {
		  mStateController.requestStateChange( Enemy5StateController.STATE_DIEING );
	 }
}
