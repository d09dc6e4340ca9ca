/*
 * Runs a fixed pool of five loot-pickup effects held in static parallel arrays, each slot owning
 * three spinning, shrinking, fading particle sprites plus one fading item icon. init must run
 * first, since it allocates every array. After that, spawn claims the first slot whose life is
 * spent, update advances each live slot by the frame time, and draw renders live slots relative to
 * the camera. The particles of effect e sit at indices e*3 to e*3+2.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

/**
 * The <code>VisualEffect</code> class handles the visual effect used to
 * indicate that the player have collected a specific type of loot.
 */
public class VisualEffect
{
	/**
	 * A rotation of 359 degrees in 16.16 fixed point; update wraps particle rotation by this
	 * amount.
	 */
	private static final int FULL_ROTATION = 359 << 16;

	public static final int EFFECTID_HEALTH = 0;
	public static final int EFFECTID_GOLDCOIN = 1;

	private static final int EFFECT_COUNT = 5;
	private static final int PARTICLES_PER_EFFECT = 3;
	private static final int PARTICLE_COUNT = PARTICLES_PER_EFFECT * EFFECT_COUNT;

	/**
	 * Item alpha starts at 510, twice the drawable maximum. draw clamps it to 255, so the icon
	 * stays fully opaque until the value has dropped by half, which is the first 300 ms of a 600
	 * ms life.
	 */
	private static final int ITEM_START_ALPHA = 510 << 16;

	private static int[] mPosX;
	private static int[] mPosY;
	private static int[] mLife;

	private static int[] mItemAlpha;
	private static int[] mItemAlphaVel;

	private static int[] mEffectTypes;

	private static int[] mRot;
	private static int[] mRotVel;
	private static int[] mScale;
	private static int[] mScaleVel;
	private static int[] mAlpha;
	private static int[] mAlphaVel;

	/**
	 * Initialize the <code>VisualEffect</code>.
	 */
	public static void init()
	{
		mPosX = new int[EFFECT_COUNT];
		mPosY = new int[EFFECT_COUNT];
		mLife = new int[EFFECT_COUNT];

		mItemAlpha = new int[EFFECT_COUNT];
		mItemAlphaVel = new int[EFFECT_COUNT];

		mEffectTypes = new int[EFFECT_COUNT];

		mRot = new int[PARTICLE_COUNT];
		mRotVel = new int[PARTICLE_COUNT];
		mScale = new int[PARTICLE_COUNT];
		mScaleVel = new int[PARTICLE_COUNT];
		mAlpha = new int[PARTICLE_COUNT];
		mAlphaVel = new int[PARTICLE_COUNT];

		for (int effect = 0; effect < EFFECT_COUNT; effect++)
		{
			mPosX[effect] = 0;
			mPosY[effect] = 0;
			mLife[effect] = 0;

			mItemAlpha[effect] = ITEM_START_ALPHA;
			mItemAlphaVel[effect] = 0;

			mEffectTypes[effect] = 0;
		}

		for (int particle = 0; particle < PARTICLE_COUNT; particle++)
		{
			mRot[particle] = 0;
			mRotVel[particle] = 0;
			mScale[particle] = 3 << 16;
			mScaleVel[particle] = 0;
			mAlpha[particle] = 255 << 16;
			mAlphaVel[particle] = 0;
		}
	}

	/**
	 * Update the <code>VisualEffect</code> for this logic frame.
	 */
	public static void update()
	{
		int particleIndex;
		for (int effect = 0; effect < EFFECT_COUNT; effect++)
		{
			if (mLife[effect] > 0)
			{
				// Timer.mDt divided by 1000 in fixed point, so a per-second velocity multiplied by
				// it gives this frame's change; for example, an mDt of 20 gives 0.02.
				int frameValueStrength = PMMath.DIV(Timer.mDt << 16, 1000 << 16);

				for (int i = 0; i < PARTICLES_PER_EFFECT; i++)
				{
					particleIndex = effect * PARTICLES_PER_EFFECT + i;

					/* Update rotation */
					mRot[particleIndex] += mRotVel[particleIndex];
					// These loops keep rotation within 0 to FULL_ROTATION, even when mRotVel is
					// larger than one full turn.
					while (mRot[particleIndex] > FULL_ROTATION)
					{
						mRot[particleIndex] -= FULL_ROTATION;
					}
					while (mRot[particleIndex] < 0)
					{
						mRot[particleIndex] += FULL_ROTATION;
					}

					/* Update scaling */
					if (mScale[particleIndex] > 0)
					{
						mScale[particleIndex] += mScaleVel[particleIndex];
						if (mScale[particleIndex] < 0)
						{
							mScale[particleIndex] = 0;
						}
					}

					/* Update alpha */
					mAlpha[particleIndex] -= PMMath.MUL(mAlphaVel[particleIndex], frameValueStrength);
					if (mAlpha[particleIndex] < 0)
					{
						mAlpha[particleIndex] = 0;
					}
				}

				/* Update alpha of mItem texture */
				mItemAlpha[effect] -= PMMath.MUL(mItemAlphaVel[effect], frameValueStrength);
				if (mItemAlpha[effect] < 0)
				{
					mItemAlpha[effect] = 0;
				}

				/* Update mLife */
				mLife[effect] -= Timer.mDt;
			}
		}
	}

	/**
	 * Draw the <code>VisualEffect</code>.
	 * 
	 * @param camera Camera position.
	 */
	public static void draw(Vector2 camera)
	{
		int posX;
		int posY;
		for (int effect = 0; effect < EFFECT_COUNT; effect++)
		{
			if (mLife[effect] > 0)
			{
				// The 16.16 world position is scaled by 5/2 and then converted to pixels, the same
				// scaling the tilemap uses, so the effect lines up with the level.
				posX = (int)(((mPosX[effect] * 5L) >> 1 >> 16) - ((camera.mX * 5L) >> 1 >> 16));
				posY = (int)(((mPosY[effect] * 5L) >> 1 >> 16) - ((camera.mY * 5L) >> 1 >> 16));

				/* Draw sprites */
				int particleIndex;
				int rot;
				int scale;
				for (int i = 0; i < PARTICLES_PER_EFFECT; i++)
				{
					particleIndex = effect * PARTICLES_PER_EFFECT + i;
					rot = mRot[particleIndex] >> 16;
					scale = mScale[particleIndex];
					PMImageManager.draw(752, posX, posY, false, rot, mAlpha[particleIndex] >> 16, scale);
				}

				int itemAlpha = mItemAlpha[effect] >> 16;
				if (itemAlpha > 255)
				{
					itemAlpha = 255;
				}
				// Any type other than these two IDs draws only the particles.
				switch (mEffectTypes[effect])
				{
					case EFFECTID_GOLDCOIN:
						PMImageManager.draw(645, posX, posY, false, 0, itemAlpha);
						break;
					case EFFECTID_HEALTH:
						PMImageManager.draw(58, posX, posY, false, 0, itemAlpha);
						break;
				}
			}
		}
	}

	/**
	 * Spawn a new <code>VisualEffect</code> with the specified type at the specified position.
	 * 
	 * @param type The type of effect to spawn.
	 * @param position Position to spawn the effect at.
	 */
	public static void spawn(int type, Vector2 position)
	{
		int particleIndex;
		// Takes the first free slot; if all five are live, the spawn request is dropped.
		for (int effect = 0; effect < EFFECT_COUNT; effect++)
		{
			if (mLife[effect] > 0)
			{
				continue;
			}

			mEffectTypes[effect] = type;
			mPosX[effect] = position.mX;
			mPosY[effect] = position.mY;
			mLife[effect] = 600;
			for (int i = 0; i < PARTICLES_PER_EFFECT; i++)
			{
				particleIndex = effect * PARTICLES_PER_EFFECT + i;
				mRot[particleIndex] = MathUtil.randomBounded(FULL_ROTATION);
				// Even-indexed particles spin one way and odd-indexed particles the other.
				mRotVel[particleIndex] = i % 2 == 0 ? -120000 : 120000;
				mScale[particleIndex] = MathUtil.randomBounded(90000, 120000);
				mScaleVel[particleIndex] = MathUtil.randomBounded(-150, -50);
				mAlpha[particleIndex] = MathUtil.randomBounded(120 << 16, 200 << 16);
				// Fade rate is the start alpha times 2.5 per second, so each particle reaches zero
				// after 400 ms; for example, an alpha of 160 falls at 400 per second.
				mAlphaVel[particleIndex] = PMMath.MUL(mAlpha[particleIndex], PMMath.DIV(1000 << 16, 400 << 16));
			}
			mItemAlpha[effect] = ITEM_START_ALPHA;
			// 510 times 1000/600 gives 850 per second, so the item alpha reaches zero just as the
			// 600 ms life ends.
			mItemAlphaVel[effect] = PMMath.MUL(mItemAlpha[effect], PMMath.DIV(1000 << 16, mLife[effect] << 16));
			break;
		}
	}
}
