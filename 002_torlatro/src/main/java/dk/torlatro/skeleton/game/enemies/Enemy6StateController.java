/*
 * Runs the spiked enemy's states: it starts idling, idling hands over to spiked, spiked returns to
 * idling, and a kill moves it to dying. States request changes from inside their own update, so
 * exit and enter run during that update call.
 */
package dk.torlatro.skeleton.game.enemies;

public class Enemy6StateController
{
	 private Enemy6Data          mData;
	 private Enemy6View          mView;

	 public static final int     STATE_IDLING = 0;
	 public static final int     STATE_SPIKED = 1;
	 public static final int     STATE_DIEING = 2;

	 private int                 mActiveStateID;
	 private Enemy6State         mActiveState;

	 private Enemy6StateIdling   mStateIdling;
	 private Enemy6StateSpiked   mStateSpiked;
	 private Enemy6StateDieing   mStateDieing;

	 public Enemy6StateController( Enemy6Data data, Enemy6View view )
	 {
		  mData = data;
		  mView = view;

		  mStateIdling = new Enemy6StateIdling( mData, mView, this );
		  mStateSpiked = new Enemy6StateSpiked( mData, mView, this );
		  mStateDieing = new Enemy6StateDieing( mData, mView, this );

		  mActiveStateID = STATE_IDLING;
		  mActiveState = mStateIdling;
		  mActiveState.enter();
	 }

	 public void update()
	 {
		  mActiveState.update();
	 }

	 public void requestStateChange( int state )
	 {
		  // Exit runs first, so leaving the spiked state, even on a kill, clears deadliness; an
		  // unknown id re-enters the current state.
		  mActiveState.exit();
		  mActiveStateID = state;
		  switch ( mActiveStateID )
		  {
				case STATE_IDLING:
					 mActiveState = mStateIdling;
					 break;
				case STATE_SPIKED:
					 mActiveState = mStateSpiked;
					 break;
				case STATE_DIEING:
					 mActiveState = mStateDieing;
					 break;
		  }
		  mActiveState.enter();
	 }
}
