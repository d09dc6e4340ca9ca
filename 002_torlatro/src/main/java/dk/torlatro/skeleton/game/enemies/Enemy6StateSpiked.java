/*
 * Runs a spike cycle in three timed phases. First come 1500 ms of anticipation. Then come 2000 ms
 * with spikes out, deadly set and a positional sound played. Last, a retract animation plays, and
 * the enemy returns to idling once the view reports it done.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.SoundBufferPositional;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy6StateSpiked extends Enemy6State
{
	 private int mAnticipateTimer;
	 private int mSpikedTimer;

	 public Enemy6StateSpiked( Enemy6Data data, Enemy6View view, Enemy6StateController controller )
	 {
		  mData = data;
		  mView = view;
		  mController = controller;
	 }

	 public void enter()
	 {
		  mView.setAnimState( Enemy6View.STATE_ANIM_ANTICIPATE );
		  mAnticipateTimer = 1500;
		  mSpikedTimer = 2000;
	 }

	 public void exit()
	 {
		  mData.setDeadly( false );
	 }

	 public void update()
	 {
		  if ( mAnticipateTimer > 0 )
		  {
				mAnticipateTimer -= Timer.mDt;
				if ( mAnticipateTimer <= 0 )
				{
					 mView.setAnimState( Enemy6View.STATE_ANIM_SPIKES );
					 mData.setDeadly( true );

					 Vector2 position = mData.getPositionRef();
					 SoundBufferPositional.play( 9, 200, position.mX, position.mY );
				}
		  }

		  // This also runs in the same update that ends anticipation, so that frame's Timer.mDt
		  // counts against the spiked time too.
		  if ( mAnticipateTimer <= 0 )
		  {
				if ( mSpikedTimer > 0 )
				{
					 mSpikedTimer -= Timer.mDt;
					 if ( mSpikedTimer <= 0 )
					 {
						  mView.setAnimState( Enemy6View.STATE_ANIM_SPIKES_RETRACT );
					 }
				}
		  }

		  // Both timers must reach zero before the view is asked, so the switch to idling waits on
		  // the retract animation, not on a timer.
		  if ( mAnticipateTimer <= 0 && mSpikedTimer <= 0 )
		  {
				if ( mView.isRetractDone() )
				{
					 mController.requestStateChange( Enemy6StateController.STATE_IDLING );
				}
		  }
	 }
}
