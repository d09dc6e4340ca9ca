package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.game.particles.ParticleSystem;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateBraking extends PixelineState
{
	// interval between particles
	private static final int PARTICLE_DELAY = 99;

	// world reference, set on construction
	private World mWorldRef;

	// internal timer
	private int mTimer;

	public PixelineStateBraking(PixelineData data, PixelineViewController view,
			PixelineStateController controller)
	{
		mData = data;
		mView = view;
		mController = controller;

		// cache world reference
		mWorldRef = mData.getWorldRef();
	}

	/**
	 * Snaps speed to the brake threshold in the facing direction, whatever the current speed.
	 */
	public void enter()
	{
		mView.setAnimState(PixelineView.STATE_ANIM_BRAKE, false);

		mTimer = PARTICLE_DELAY;

		Vector2 vel = mData.getVelocityRef();

		// set speed to brake threshold
		if (mData.getDirection() == PixelineData.DIRECTION_LEFT)
		{
			vel.mX = -mData.getBrakeSpeedThreshold();
		}
		else if (mData.getDirection() == PixelineData.DIRECTION_RIGHT)
		{
			vel.mX = mData.getBrakeSpeedThreshold();
		}
	}

	public void exit()
	{
	}

	public void update()
	{
		// get position, velocity & dimension references for reuse in the code below
		Vector2 pos = mData.getPositionRef();
		Vector2 vel = mData.getVelocityRef();
		Vector2 dim = mData.getDimensionRef();

		// particle emitter
		// timer
		mTimer -= Timer.mDt;

		// Smoke comes out behind the player, half its width toward the side it moves away from.
		if (mTimer <= 0)
		{
			// particle position
			int x = pos.mX;
			// use velocity X to offset horizontally
			int xOffset = vel.mX > 0 ? dim.mX >> 1 : -(dim.mX >> 1);
			int y = pos.mY;

			mWorldRef.spawnParticle(ParticleSystem.PARTICLE_TYPE_BRAKE_SMOKE, x - xOffset, y, 0, 0);

			// reset timer
			mTimer = PARTICLE_DELAY;
		}

		// lose speed
		if (vel.mX > 0) // going right
		{
			vel.mX -= mData.getBrakeDeceleration();

			// check if we've stopped
			if (vel.mX <= 0)
			{
				vel.mX = 0;

				// stop braking
				mController.requestStateChange(PixelineStateController.STATE_IDLE);
			}
		}
		else // going left
		{
			vel.mX += mData.getBrakeDeceleration();

			// check if we've stopped
			if (vel.mX >= 0)
			{
				vel.mX = 0;

				// stop braking
				mController.requestStateChange(PixelineStateController.STATE_IDLE);
			}
		}

		// allow jump during brake
		if (PMCanvas.PMInput_isPressed(1) || PMCanvas.PMInput_isPressed(128) || PMCanvas.PMInput_isPressed(256)
				|| mData.getJumpButtonPressed() || mData.getJumpButtonDown())
		{
			vel.mY = mData.getJumpVelocity();
			mController.requestStateChange(PixelineStateController.STATE_JUMPING);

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
	}
}
