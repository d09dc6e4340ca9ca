/*
 * Launches a killed spiked enemy upward and lets it fall under gravity, capped at
 * Timer.mFeatureWorldGravityMax, until it leaves the world and becomes disabled.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy6StateDieing extends Enemy6State
{
	 /**
	  * Kept here because Enemy6Data has no velocity; reset to -250000 on each entry.
	  */
	 private int mYVelocity;
	 private int mWorldHeight;

	 public Enemy6StateDieing( Enemy6Data data, Enemy6View view, Enemy6StateController controller )
	 {
		  mData = data;
		  mView = view;
		  mController = controller;

		  mWorldHeight = mData.getWorldRef().getWorldMaxY();
	 }

	 public void enter()
	 {
		  mYVelocity = -250000;

		  mView.setAnimState( Enemy6View.STATE_ANIM_DIE );

		  mData.setState( Enemy6Data.ENEMY_STATE_DEAD );
	 }

	 public void exit()
	 {
	 }

	 public void update()
	 {
		  Vector2 position = mData.getPositionRef();
		  Vector2 dimension = mData.getDimensionRef();

		  mYVelocity += Timer.mFeatureWorldGravity;
		  if ( mYVelocity > Timer.mFeatureWorldGravityMax )
				mYVelocity = Timer.mFeatureWorldGravityMax;
		  position.mY += mYVelocity;

		  // Disables only once position minus height exceeds the world's maximum y, which was
		  // cached in the constructor.
		  if ( ( position.mY - dimension.mY ) > mWorldHeight )
		  {
				mData.setState( Enemy6Data.ENEMY_STATE_DISABLED );
		  }
	 }
}
