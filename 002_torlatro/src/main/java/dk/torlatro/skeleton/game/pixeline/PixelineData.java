/*
 * Holds the player character's mutable physics state (position, previous position, size, velocity,
 * surface contact, health, spawn point and jump input flags) together with the tuning values of
 * its current totem form. totemTransition overwrites the tuning and size for the chosen form and
 * re-clamps horizontal speed. Most tuning getters then scale the stored per-33 ms amounts by
 * Timer.mDt. Callers change velocity by writing through the reference returned by getVelocityRef,
 * so the object is shared mutable state.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.ScriptHelper;
import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineData
{
	// directions
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	// input data
	private int mDirection = DIRECTION_RIGHT;

	// state data
	private World mWorld;
	private Vector2 mPosition;
	private Vector2 mPositionPrev;
	private Vector2 mDimension;
	private Vector2 mVelocity;
	private Surface mSurface;
	private int mSurfaceIndex;
	private int mSurfaceOffset;
	private int mHealth;
	private boolean mInvulnerability;
	private Vector2 mSpawnpoint;
	private boolean mOnGround;
	private boolean mJumpButtonPressed;
	private boolean mJumpButtonDown;

	// totem state constants
	public static final int STATE_TOTEM_PIXELINE = 0;
	public static final int STATE_TOTEM_1 = 1;
	public static final int STATE_TOTEM_2 = 2;
	public static final int STATE_TOTEM_3 = 3;
	/**
	 * This is the number of forms, one past the highest form constant.
	 */
	public static final int STATE_TOTEM_COUNT = 4;

	// totem data
	private int mTotemState;
	private int mRunSpeedAcceleration;
	private int mRunSpeedMax;
	private int mBrakeSpeedThreshold;
	private int mBrakeDeceleration;
	private int mSlipperyRunSpeedAcceleration;
	private int mSlipperyBrakeDamping;
	private int mJumpVelocity;
	private int mJumpEnergy;
	private int mGravityModifier;

	public PixelineData(World world)
	{
		mWorld = world;

		mPosition = new Vector2();
		mPositionPrev = new Vector2();
		mDimension = new Vector2(PMMath.FP(10), PMMath.FP(31));
		mVelocity = new Vector2();
		mSurface = null;
		mSurfaceIndex = 0;
		mSurfaceOffset = 0;
		mHealth = 3;
		mInvulnerability = false;
		mSpawnpoint = null;
		mOnGround = false;
		mJumpButtonPressed = false;
		mJumpButtonDown = false;

		mTotemState = STATE_TOTEM_PIXELINE;
		// These are the same base-form values that totemTransition sets for STATE_TOTEM_PIXELINE,
		// so a fresh object matches a transition back to the base form.
		mRunSpeedAcceleration = 23000;
		mRunSpeedMax = 220840;
		mBrakeSpeedThreshold = 163000;
		mBrakeDeceleration = 40000;
		mSlipperyRunSpeedAcceleration = 13000;
		mSlipperyBrakeDamping = 64000;
		// The value is negative because a jump writes it to vertical velocity, so upward is
		// negative Y.
		mJumpVelocity = -360000;
		mJumpEnergy = 266;
		mGravityModifier = 65536;
	}

	// direction

	public int getDirection()
	{
		return mDirection;
	}

	public void setDirection(int dir)
	{
		mDirection = dir;
	}

	// world ref

	public World getWorldRef()
	{
		return mWorld;
	}

	// position

	public Vector2 getPositionRef()
	{
		return mPosition;
	}

	public Vector2 getPositionPrevRef()
	{
		return mPositionPrev;
	}

	public void setPosition(Vector2 pos)
	{
		// The mPosition field is never reassigned, so references obtained from getPositionRef
		// always point at the current position.
		mPosition.set(pos);
	}

	public void setPosition(int x, int y)
	{
		mPosition.set(x, y);
	}

	public void setPositionPrev(Vector2 pos)
	{
		mPositionPrev.set(pos);
	}

	public void setPositionPrev(int x, int y)
	{
		mPositionPrev.set(x, y);
	}

	// dimension

	public Vector2 getDimensionRef()
	{
		return mDimension;
	}

	public void setDimension(Vector2 dim)
	{
		mDimension.set(dim);
	}

	// velocity

	public Vector2 getVelocityRef()
	{
		// X is clamped to the raw, unscaled mRunSpeedMax on every read, not to the dt-scaled
		// getRunSpeedMax; Y is left as it is.
		mVelocity.mX = MathUtil.clamp(mVelocity.mX, -mRunSpeedMax, mRunSpeedMax);

		return mVelocity;
	}

	public void setVelocity(Vector2 vel)
	{
		mVelocity.set(vel);
	}

	// surface

	public void setSurface(Surface surface, int index, int offset)
	{
		mSurface = surface;
		mSurfaceIndex = index;
		mSurfaceOffset = offset;
		// The new surface is marked as touched, so a null surface throws here, unlike
		// setSurfacePosition, which only updates index and offset.
		mSurface.setPlayerTouching(true);
	}

	public void setSurfacePosition(int index, int offset)
	{
		mSurfaceIndex = index;
		mSurfaceOffset = offset;
	}

	public Surface getSurfaceRef()
	{
		return mSurface;
	}

	public int getSurfaceIndex()
	{
		return mSurfaceIndex;
	}

	public int getSurfaceOffset()
	{
		return mSurfaceOffset;
	}

	// health

	public boolean isAlive()
	{
		// Zero or negative health counts as dead.
		return mHealth > 0;
	}

	public void setHealth(int health)
	{
		mHealth = health;
	}

	public int getHealth()
	{
		return mHealth;
	}

	// spawnpoint

	public Vector2 getSpawnpointRef()
	{
		return mSpawnpoint;
	}

	public void setSpawnpoint(Vector2 spawnpoint)
	{
		// The spawn point is stored as given, not copied, so later changes to the passed vector
		// show through.
		mSpawnpoint = spawnpoint;
	}

	// on ground

	public boolean isOnGround()
	{
		return mOnGround;
	}

	public void setOnGround(boolean b)
	{
		mOnGround = b;
	}

	// jump button pressed

	public boolean getJumpButtonPressed()
	{
		return mJumpButtonPressed;
	}

	public void setJumpButtonPressed(boolean b)
	{
		mJumpButtonPressed = b;
	}

	// jump button down

	public boolean getJumpButtonDown()
	{
		return mJumpButtonDown;
	}

	public void setJumpButtonDown(boolean b)
	{
		mJumpButtonDown = b;
	}

	// totem state

	public int getTotemState()
	{
		return mTotemState;
	}

	public void totemTransition(int state)
	{
		// The state is set before the switch; a value outside the four forms keeps the previous
		// tuning and size but still changes the state.
		mTotemState = state;

		switch (mTotemState)
		{
		case STATE_TOTEM_PIXELINE:
			mRunSpeedAcceleration = 23000;
			mRunSpeedMax = 220840;
			mBrakeSpeedThreshold = 163000;
			mBrakeDeceleration = 40000;
			mSlipperyRunSpeedAcceleration = 13000;
			mSlipperyBrakeDamping = 64000;
			mJumpVelocity = -360000;
			mJumpEnergy = 266;
			mGravityModifier = 65536;
			mDimension.set(PMMath.FP(10), PMMath.FP(31));
			break;
		case STATE_TOTEM_1:
			mRunSpeedAcceleration = 23000;
			mRunSpeedMax = 380144;
			mBrakeSpeedThreshold = 200000;
			mBrakeDeceleration = 35000;
			mSlipperyRunSpeedAcceleration = 13000;
			mSlipperyBrakeDamping = 64000;
			mJumpVelocity = -232144;
			mJumpEnergy = 133;
			mGravityModifier = 65536;
			mDimension.set(PMMath.FP(12), PMMath.FP(15));
			// Each form except the base one also raises its transition event in the world.
			mWorld.handleEvent(ScriptHelper.EVENT_TOTEM1_TRANSITION);
			break;
		case STATE_TOTEM_2:
			mRunSpeedAcceleration = 23000;
			mRunSpeedMax = 133840;
			mBrakeSpeedThreshold = 100000;
			mBrakeDeceleration = 15000;
			mSlipperyRunSpeedAcceleration = 13000;
			mSlipperyBrakeDamping = 64000;
			mJumpVelocity = -524288;
			mJumpEnergy = 266;
			mGravityModifier = 65536;
			mDimension.set(PMMath.FP(6), PMMath.FP(31));
			mWorld.handleEvent(ScriptHelper.EVENT_TOTEM2_TRANSITION);
			break;
		case STATE_TOTEM_3:
			mRunSpeedAcceleration = 5000;
			mRunSpeedMax = 130304;
			mBrakeSpeedThreshold = 95000;
			mBrakeDeceleration = 10000;
			mSlipperyRunSpeedAcceleration = 3000;
			mSlipperyBrakeDamping = 64500;
			mJumpVelocity = -200000;
			mJumpEnergy = 100;
			mGravityModifier = 65536;
			mDimension.set(PMMath.FP(16), PMMath.FP(31));
			mWorld.handleEvent(ScriptHelper.EVENT_TOTEM3_TRANSITION);
			break;
		}
		
		// Re-clamping makes a switch to a slower form cut the current speed at once, for example
		// from a max of 380144 down to 133840.
		mVelocity.mX = MathUtil.clamp(mVelocity.mX, -mRunSpeedMax, mRunSpeedMax);
	}

	// totem data getters

	public int getRunSpeedAcceleration()
	{
		// Stored values are per 33 ms, and the shift by 6 keeps precision through the division.
		// With mDt 33: 23000<<6 = 1472000, /33 = 44606, *33 = 1471998, >>6 = 22999.
		return ((((mRunSpeedAcceleration << 6) / 33) * Timer.mDt) >> 6);
	}

	public int getRunSpeedMax()
	{
		return ((((mRunSpeedMax << 6) / 33) * Timer.mDt) >> 6);
	}

	public int getBrakeSpeedThreshold()
	{
		return ((((mBrakeSpeedThreshold << 6) / 33) * Timer.mDt) >> 6);
	}

	public int getBrakeDeceleration()
	{
		return ((((mBrakeDeceleration << 6) / 33) * Timer.mDt) >> 6);
	}

	public int getSlipperyRunSpeedAcceleration()
	{
		return ((((mSlipperyRunSpeedAcceleration << 6) / 33) * Timer.mDt) >> 6);
	}

	public int getSlipperyBrakeDamping()
	{
		// Damping, jump energy and the gravity modifier are returned without frame-time scaling.
		return mSlipperyBrakeDamping;
	}

	public int getJumpVelocity()
	{
		// Frame time is capped at 50 ms here, so a long frame gives no stronger jump than a 50 ms
		// one.
		if (Timer.mDt > 50)
		{
			// For the negative jump values, the division truncates toward zero while >>6 rounds
			// down, so results can land one below the exact quotient.
			return ((((mJumpVelocity << 6) / 33) * 50) >> 6);
		}
		else
		{
			return ((((mJumpVelocity << 6) / 33) * Timer.mDt) >> 6);
		}
	}

	public int getJumpEnergy()
	{
		return mJumpEnergy;
	}
	
	public void setJumpEnergy(int energy)
	{
		mJumpEnergy = energy;
	}
	
	public void resetJumpEnergy()
	{
		// Restores the energy that totemTransition gave the current form; other states leave it
		// unchanged.
		switch (mTotemState)
		{
		case PixelineData.STATE_TOTEM_PIXELINE:
			mJumpEnergy = 266;
			break;
		case PixelineData.STATE_TOTEM_1:
			mJumpEnergy = 133;
			break;
		case PixelineData.STATE_TOTEM_2:
			mJumpEnergy = 266;
			break;
		case PixelineData.STATE_TOTEM_3:
			mJumpEnergy = 100;
			break;
		}
		
	}
	
	public int getGravityModifier()
	{
		return mGravityModifier;
	}

	// invulnerability
	public void setInvulnerability(boolean i)
	{
		mInvulnerability = i;
	}
	
	public boolean isInvulnerable()
	{
		return mInvulnerability;
	}
}
