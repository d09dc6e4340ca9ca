/*
 * Pools a fixed number of short animated sprites in parallel per-slot arrays. spawnParticle takes
 * a slot from a free list threaded through mFree. update counts down each particle's start delay,
 * advances its animation by elapsed time, moves it, and returns the slot to the free list once its
 * frames run out. draw renders every particle whose delay has ended. Every array is indexed by
 * slot and sized numParticles.
 */
package dk.torlatro.skeleton.game.particles;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class ParticleSystem
{
	// particle type constants
	public static final int PARTICLE_TYPE_BRAKE_SMOKE = 0;
	public static final int PARTICLE_TYPE_LANDING = 1;
	public static final int PARTICLE_TYPE_BLINK = 2;
	public static final int PARTICLE_TYPE_GOLD_DUST = 3;

	// animation frames
	private static short[] AnimationBrakeSmoke =
	{ 60, 61, 62, 63, 64 };

	private static short[] AnimationCoinBlink =
	{ 65, 66, 67 };

	private static short[] AnimationGoldDust =
	{ 68, 69, 70, 71 };

	// data
	private int mNumParticles;

	/**
	 * Holds the next free slot for each slot, with -1 ending the list; mCurFreeSlot is the head
	 * and is -1 when every slot is in use.
	 */
	private int[] mFree;

	private int mCurFreeSlot;

	private boolean[] mActive;

	private int[] mType;

	private boolean[] mTransformed; // fixed position on screen, not affected by camera movement

	private int[] mX;

	private int[] mY;

	private int[] mVelocityX;

	private int[] mVelocityY;

	private short[][] mAnimation;

	private int[] mAnimationFrame;

	private int[] mFrameTime;

	private int[] mTimer;

	private int[] mInitialDelay;

	private int[] mTarget;

	public ParticleSystem(int numParticles)
	{
		mNumParticles = numParticles;

		// set up linked list of free slots
		mFree = new int[mNumParticles];

		for (int i = 0; i < mNumParticles; ++i)
		{
			if (i == mNumParticles - 1)
			{
				mFree[i] = -1;
			}
			else
			{
				mFree[i] = i + 1;
			}
		}

		mCurFreeSlot = 0;

		// create data arrays
		mActive = new boolean[mNumParticles];
		mType = new int[mNumParticles];
		mTransformed = new boolean[mNumParticles];
		mX = new int[mNumParticles];
		mY = new int[mNumParticles];
		mVelocityX = new int[mNumParticles];
		mVelocityY = new int[mNumParticles];
		mAnimation = new short[mNumParticles][0];
		mAnimationFrame = new int[mNumParticles];
		mFrameTime = new int[mNumParticles];
		mTimer = new int[mNumParticles];
		mInitialDelay = new int[mNumParticles];
		mTarget = new int[mNumParticles];

		PMImageManager.load(60, 12);
	}

	public void spawnParticle(int type, int x, int y, int velX, int velY, int initialDelay, int target, boolean transformed)
	{
		int slot = mCurFreeSlot;

		// When the pool is exhausted, the spawn request is dropped without notice.
		if (slot >= 0)
		{
			mCurFreeSlot = mFree[slot];

			mActive[slot] = true;
			mType[slot] = type;
			mTransformed[slot] = transformed;
			mX[slot] = x;
			mY[slot] = y;
			mVelocityX[slot] = velX;
			mVelocityY[slot] = velY;
			mAnimationFrame[slot] = 0;
			mTimer[slot] = 0;
			mInitialDelay[slot] = initialDelay;
			mTarget[slot] = target;

			// Types other than the four constants leave the slot's animation and frame time as
			// they were.
			switch (type)
			{
			case PARTICLE_TYPE_BRAKE_SMOKE:
				mAnimation[slot] = AnimationBrakeSmoke;
				// Integer division gives 66 ms per frame.
				mFrameTime[slot] = 1000 / 15;
				break;
			case PARTICLE_TYPE_LANDING:
				mAnimation[slot] = AnimationBrakeSmoke;
				mFrameTime[slot] = 1000 / 15;
				break;
			case PARTICLE_TYPE_BLINK:
				mAnimation[slot] = AnimationCoinBlink;
				mFrameTime[slot] = 99;
				break;
			case PARTICLE_TYPE_GOLD_DUST:
				mAnimation[slot] = AnimationGoldDust;
				mFrameTime[slot] = 99;
				break;
			default:
				break;
			}
		}
	}

	public void update()
	{
		for (int i = 0; i < mNumParticles; ++i)
		{
			if (mActive[i])
			{
				if (mInitialDelay[i] > 0)
				{
					mInitialDelay[i] -= Timer.mDt;

					if (mInitialDelay[i] < 0)
					{
						mInitialDelay[i] = 0;
					}
				}
				else
				{
					mTimer[i] += Timer.mDt;

					// Several frames can pass in one update: with a 66 ms frame time, a zero timer
					// and mDt 150, the loop subtracts twice, leaves 18 and advances two frames.
					if (mTimer[i] >= mFrameTime[i])
					{
						int numFrames = 0;

						do
						{
							mTimer[i] -= mFrameTime[i];
							++numFrames;
						}
						while (mTimer[i] >= mFrameTime[i]);

						mAnimationFrame[i] += numFrames;
					}

					// Once the frame index passes the last frame, for example 5 for brake smoke,
					// the slot is pushed onto the head of the free list and is reused by the next
					// spawn.
					if (mAnimationFrame[i] >= mAnimation[i].length)
					{
						mActive[i] = false;

						mFree[i] = mCurFreeSlot;
						mCurFreeSlot = i;
					}
					else
					{
						switch (mType[i])
						{
						case PARTICLE_TYPE_LANDING:
							// Only landing particles fall, with vertical speed capped at the world
							// gravity maximum.
							mVelocityY[i] += Timer.mFeatureWorldGravity;

							if (mVelocityY[i] > Timer.mFeatureWorldGravityMax)
							{
								mVelocityY[i] = Timer.mFeatureWorldGravityMax;
							}
							break;
						default:
							break;
						}

						// Movement is applied once per update and is not scaled by mDt.
						mX[i] += mVelocityX[i];
						mY[i] += mVelocityY[i];
					}
				}
			}
		}
	}

	public void draw(Vector2 cameraPos)
	{
		int target = -1;
		long cXTemp = cameraPos.mX * 5L;
		cXTemp >>= 1;
		long cYTemp = cameraPos.mY * 5L;
		cYTemp >>= 1;

		for (int i = 0; i < mNumParticles; ++i)
		{
			// Particles still in their start delay are skipped.
			if (mActive[i] && mInitialDelay[i] <= 0)
			{
				int pCamX = mX[i];
				int pCamY = mY[i];

				// Untransformed particles get the same 5/2 scaling and 16-bit shift as the camera
				// values above; transformed ones use their stored coordinates directly as screen
				// position.
				if (!mTransformed[i])
				{
					long pXTemp = pCamX * 5L;
					pXTemp >>= 1;
					long pYTemp = pCamY * 5L;
					pYTemp >>= 1;
					pCamX = (int) ((pXTemp >> 16) - (cXTemp >> 16));
					pCamY = (int) ((pYTemp >> 16) - (cYTemp >> 16));
				}

				if (target != mTarget[i])
				{
					target = mTarget[i];
				}

				PMImageManager.draw(mAnimation[i][mAnimationFrame[i]], pCamX, pCamY);
			}
		}
	}
}
