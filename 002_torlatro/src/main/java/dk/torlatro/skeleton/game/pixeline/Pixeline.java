package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.game.ScriptHelper;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Front for the player: ties shared data, view and state controller together.
 */
public class Pixeline
{
	private PixelineData mData;
	private PixelineViewController mViewController;
	private PixelineStateController mStateController;

	public Pixeline(World world, Vector2 position)
	{
		mData = new PixelineData(world);
		mViewController = new PixelineViewController(mData);
		mStateController = new PixelineStateController(mData, mViewController, position);
	}

	public PixelineData getDataRef()
	{
		return mData;
	}

	/**
	 * State runs before view, so the view shows this frame's state.
	 */
	public void update()
	{
		mStateController.update();
		mViewController.update();
	}

	/**
	 * Only one of drawAlive/drawDead draws each frame, depending on health. This lets callers
	 * layer a living and a dead player differently.
	 */
	public void drawAlive(Vector2 cameraPos)
	{
		if (mData.isAlive())
		{
			mViewController.draw(cameraPos);
		}
	}

	public void drawDead(Vector2 cameraPos)
	{
		if (!mData.isAlive())
		{
			mViewController.draw(cameraPos);
		}
	}

	/**
	 * Returns true only when a transition to a different, unlocked totem was queued. A locked
	 * totem raises world event EVENT_LOCKED_TOTEM_PRESSED even if it is the current state.
	 */
	public boolean eventRequestTransform(int newState)
	{
		// if the requested totem isn't unlocked, emit information and reject transform
		World world = mData.getWorldRef();

		if ((newState == PixelineData.STATE_TOTEM_1 && !GameState.isTotem1Unlocked())
				|| (newState == PixelineData.STATE_TOTEM_2 && !GameState.isTotem2Unlocked())
				|| (newState == PixelineData.STATE_TOTEM_3 && !GameState.isTotem3Unlocked()))
		{
			world.handleEvent(ScriptHelper.EVENT_LOCKED_TOTEM_PRESSED);

			return false;
		}

		if (newState != mData.getTotemState())
		{
			mStateController.requestTotemTransition(newState);

			return true;
		}

		return false;
	}

	/**
	 * Queues a fixed chain of controller events. The order matters: a totem form takes the
	 * EVENT_CHANGE_TOTEM/EVENT_TIMER branch and base form the EVENT_WAIT_ANIM_RESET_STATE one, then
	 * the same EVENT_ENABLE_BLINK/EVENT_TIMER pairs follow, ending with EVENT_DISABLE_INVULNERABILITY
	 * and EVENT_DISABLE_BLINK.
	 */
	public void eventTakeDamage()
	{
		// drop all speed
		Vector2 vel = mData.getVelocityRef();
		vel.mX = 0;
		vel.mY = 0;

		// queue the damage event sequence
		mStateController.pushEvent(PixelineStateController.EVENT_ENABLE_INVULNERABILITY, 0);
		if (mData.getTotemState() != PixelineData.STATE_TOTEM_PIXELINE)
		{
			mStateController.pushEvent(PixelineStateController.EVENT_CHANGE_TOTEM, PixelineData.STATE_TOTEM_PIXELINE);
			mStateController.pushEvent(PixelineStateController.EVENT_TIMER, 300);
		}
		else
		{
			mStateController.pushEvent(PixelineStateController.EVENT_WAIT_ANIM_RESET_STATE, PixelineView.STATE_ANIM_PAIN);
		}

		mStateController.pushEvent(PixelineStateController.EVENT_ENABLE_BLINK, 120);
		mStateController.pushEvent(PixelineStateController.EVENT_TIMER, 1000);
		mStateController.pushEvent(PixelineStateController.EVENT_ENABLE_BLINK, 60);
		mStateController.pushEvent(PixelineStateController.EVENT_TIMER, 1000);
		mStateController.pushEvent(PixelineStateController.EVENT_DISABLE_INVULNERABILITY, 0);
		mStateController.pushEvent(PixelineStateController.EVENT_DISABLE_BLINK, 0);
	}

	public void eventDie()
	{
		mStateController.requestStateChange(PixelineStateController.STATE_DYING);
	}

	public void eventJumpOnEnemy()
	{
		// Sets the bounce speed before the state change, so the jump state starts with it.
		mData.getVelocityRef().mY = mData.getJumpVelocity();

		mStateController.requestStateChange(PixelineStateController.STATE_JUMPING);

		switch (mData.getTotemState())
		{
		case PixelineData.STATE_TOTEM_PIXELINE:
			SoundBuffer.play(28, 100);
			break;
		case PixelineData.STATE_TOTEM_1:
			SoundBuffer.play(25, 100);
			break;
		case PixelineData.STATE_TOTEM_2:
			SoundBuffer.play(22, 100);
			break;
		case PixelineData.STATE_TOTEM_3:
			SoundBuffer.play(23, 100);
			break;
		default:
			break;
		}
	}

	public void eventWin()
	{
		mStateController.requestStateChange(PixelineStateController.STATE_WINNING);
	}

	public boolean hasWon()
	{
		return mStateController.getState() == PixelineStateController.STATE_WINNING;
	}
}
