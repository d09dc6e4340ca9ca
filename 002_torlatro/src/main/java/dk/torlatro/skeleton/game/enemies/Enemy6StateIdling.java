/*
 * Waits a random time and then switches to the spiked state; each entry rolls a new wait.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Timer;

public class Enemy6StateIdling extends Enemy6State
{
	 private int mTimeToSpikes;

	 public Enemy6StateIdling( Enemy6Data data, Enemy6View view, Enemy6StateController controller )
	 {
		  mData = data;
		  mView = view;
		  mController = controller;
	 }

	 public void enter()
	 {
		  mView.setAnimState( Enemy6View.STATE_ANIM_IDLE );

		  // 3 to 6 seconds until the spikes come out
		  mTimeToSpikes = 3000 + ( ( PMRandom.get16() * 3000 ) >> 16 );
	 }

	 public void exit()
	 {
	 }

	 public void update()
	 {
		  // Counts down by Timer.mDt; leftover time below zero is not carried into the spiked
		  // state.
		  mTimeToSpikes -= Timer.mDt;

		  if ( mTimeToSpikes <= 0 )
		  {
				mController.requestStateChange( Enemy6StateController.STATE_SPIKED );
		  }
	 }
}
