/*
 * Runs the flying enemy's two states, starting in flying with its enter already called. Each
 * update copies the current position into the previous position before the active state moves it,
 * so the two differ by exactly this frame's motion.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.math.Vector2;

public class Enemy5StateController
{
	 private Enemy5Data      mData;
	 private Enemy5View      mView;

	 public static final int STATE_FLYING = 0;
	 public static final int STATE_DIEING = 1;

	 private int             mActiveStateID;
	 private Enemy5State     mActiveState;

	 private Enemy5StateFlying mStateFlying;
	 private Enemy5StateDieing   mStateDieing;

	 public Enemy5StateController( Enemy5Data data, Enemy5View view )
	 {
		  mData = data;
		  mView = view;

		  mStateFlying = new Enemy5StateFlying( mData, mView, this );
		  mStateDieing = new Enemy5StateDieing( mData, mView, this );

		  mActiveStateID = STATE_FLYING;
		  mActiveState = mStateFlying;
		  mActiveState.enter();
	 }

	 public void update()
	 {
		  Vector2 position = mData.getPositionRef();

		  mData.setPositionPrev( position );

		  mActiveState.update();
	 }

	 public void requestStateChange( int state )
	 {
		  // Exit always runs before enter. An unknown id keeps the old state object but still
		  // exits and re-enters it, and requesting the active state restarts it.
		  mActiveState.exit();
		  mActiveStateID = state;
		  switch ( mActiveStateID )
		  {
				case STATE_FLYING:
					 mActiveState = mStateFlying;
					 break;
				case STATE_DIEING:
					 mActiveState = mStateDieing;
					 break;
		  }
		  mActiveState.enter();
	 }
}
