/*
 * Makes a killed flying enemy hop upward and then fall under gravity until it drops out of the
 * world, at which point it disables itself.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy5StateDieing extends Enemy5State
{
	 private int mWorldHeight;

	 public Enemy5StateDieing( Enemy5Data data, Enemy5View view, Enemy5StateController controller )
	 {
		  mData = data;
		  mView = view;
		  mController = controller;

		  // Read once here, so the bottom limit stays fixed for this enemy's life.
		  mWorldHeight = mData.getWorldRef().getWorldMaxY();
	 }

	 public void enter()
	 {
		  Vector2 velocity = mData.getVelocityRef();
		  velocity.mX = 0;
		  velocity.mY = -250000;

		  mView.setAnimState( Enemy5View.STATE_ANIM_DIE );

		  mData.setState( Enemy5Data.ENEMY_STATE_DEAD );
	 }

	 public void exit()
	 {
	 }

	 public void update()
	 {
		  Vector2 position = mData.getPositionRef();
		  Vector2 velocity = mData.getVelocityRef();
		  Vector2 dimension = mData.getDimensionRef();

		  velocity.mY += Timer.mFeatureWorldGravity;
		  if ( velocity.mY > Timer.mFeatureWorldGravityMax )
				velocity.mY = Timer.mFeatureWorldGravityMax;
		  position.add( velocity );

		  // Position is the bottom edge, so subtracting the height waits until the whole body is
		  // below the world's maximum y.
		  if ( ( position.mY - dimension.mY ) > mWorldHeight )
		  {
				mData.setState( Enemy5Data.ENEMY_STATE_DISABLED );
		  }
	 }
}
