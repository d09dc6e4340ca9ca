/*
 * Builds a stationary spiked enemy from a shared data object, a view and a state controller, and
 * runs the controller before the view on each update. It has no movement settings, and eventKill
 * sends it to the dying state from whatever state it is in.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy6
{
	 private Enemy6Data            mData;
	 private Enemy6View            mView;
	 private Enemy6StateController mStateController;

	 public Enemy6( World world, Vector2 spawn )
	 {
		  mData = new Enemy6Data( world );
		  mData.setPosition( spawn );

		  mView = new Enemy6View( mData );
		  mStateController = new Enemy6StateController( mData, mView );
	 }

	 public Enemy6Data getDataRef()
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

	 public void eventKill()
	 {
		  mStateController.requestStateChange( Enemy6StateController.STATE_DIEING );
	 }
}
