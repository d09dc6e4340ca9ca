/*
 * Plays sound effects through PMAudio from a pool of 50 slots, with each effect's volume fading
 * with its distance from the camera view. play pops a slot off a linked free list and fixes its
 * volume against the camera rectangle stored by the last update, so update should run before play
 * each frame. update replays the active effects at that volume, counts their timeouts down by
 * Timer.mDt and returns finished slots to the list.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.math.AABB;

public class SoundBufferPositional {

    // Management stuff
    private static final int NUM_BUFFERED = 50;
    /**
     * mFree[x] is the slot after x in the free list and mCurFreeSlot is its head; while the head
     * is -1, play drops the request.
     */
    private static int[] mFree = new int[NUM_BUFFERED];
    private static int mCurFreeSlot = 0;

    // Data
    private static boolean[] mActive = new boolean[NUM_BUFFERED];
    private static int[] mEffects = new int[NUM_BUFFERED];
    private static int[] mTimeouts = new int[NUM_BUFFERED];
    private static int[] mVolumen = new int[NUM_BUFFERED];
    private static int mNumBuffered = 0;
    private static AABB mCameraAABB = new AABB();

    public static void init() {
        for (int x = 0; x < NUM_BUFFERED; x++) {
            if (x == NUM_BUFFERED - 1) {
                mFree[x] = -1;
            } else {
                mFree[x] = x + 1;
            }

            mActive[x] = false;
        }
        mCurFreeSlot = 0;
    }

    public static void update(int aCamX, int aCamY) {
        // Camera view of 640x360 in 16.16 fixed point
        mCameraAABB.mMinX = aCamX;
        mCameraAABB.mMinY = aCamY;
        mCameraAABB.mMaxX = aCamX + 41943040;
        mCameraAABB.mMaxY = aCamY + 23592960;

        for (int x = 0; x < NUM_BUFFERED; x++) {
            if (mActive[x]) {
                // Scales 0..255 to 0..10 by integer division: 127 gives 1270/255 = 4, and anything
                // under 26 gives 0 and skips the replay.
                if (((mVolumen[x] * 10) / 255) > 0) {
                    PMAudio.play(mEffects[x], 1);
                }
                PMAudio.setVolume(mEffects[x], (mVolumen[x] * 10) / 255);
                PMAudio.update();
                // Decrement timeout
                if (mTimeouts[x] > 0) {
                    // A negative starting timeout is never decremented and frees the slot on the
                    // first update.
                    mTimeouts[x] -= Timer.mDt;
                }

                // Release the slot
                if (PMAudio.isPlaying(mEffects[x], -1) || mTimeouts[x] < 0) {
                    mFree[x] = mCurFreeSlot;
                    mCurFreeSlot = x;
                    mActive[x] = false;
                }
            }
        }
    }

    /**
     * Play a sound effect, with a volume based on its distance to the camera view
     *
     * @param aEffect Effect from atlas
     * @param aTimeout Timeout, counted down by the frame delta
     */
    public static void play(int aEffect, int aTimeout, int aX, int aY) {
        if (mCurFreeSlot >= 0) {
            int nextFree = mFree[mCurFreeSlot];
            int useSlot = mCurFreeSlot;
            mCurFreeSlot = nextFree;

            mActive[useSlot] = true;
            mEffects[useSlot] = aEffect;
            mTimeouts[useSlot] = aTimeout;

            int dx = 0, dy = 0;

            // DX
            if (aX < mCameraAABB.mMinX) {
                dx = mCameraAABB.mMinX - aX;
            } else if (aX > mCameraAABB.mMaxX) {
                dx = aX - mCameraAABB.mMaxX;
            }

            // DY
            if (aY < mCameraAABB.mMinY) {
                dy = mCameraAABB.mMinY - aY;
            } else if (aY > mCameraAABB.mMaxY) {
                dy = aY - mCameraAABB.mMaxY;
            }

            // A point inside the rectangle, edges included, plays at full volume; outside it, the
            // larger of the two axis gaps is the distance.
            if ((dx == 0) && (dy == 0)) {
                mVolumen[useSlot] = 255;
            } else {
                int dist = dx > dy ? dx : dy;
                if (dist > 1638400) {
                    mVolumen[useSlot] = 0;
                } else {
                    // Volume falls as DIV(dist, 1638400) grows; a result of 32768 gives
                    // (255*32768)>>16 = 127.
                    mVolumen[useSlot] = (255 * (65536 - PMMath.DIV(dist, 1638400))) >> 16;
                }
            }
        }
    }
}
