package dk.torlatro.skeleton;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.system.PMTimer;

/**
 * Fixed pool of 50 replayed sound effects; free slots form a linked list through mFree, ended by
 * -1.
 */
public class SoundBuffer {

    // Management stuff
    private static final int NUM_BUFFERED = 50;
    private static int[] mFree = new int[NUM_BUFFERED];
    private static int mCurFreeSlot = 0;

    // Data
    private static boolean[] mActive = new boolean[NUM_BUFFERED];
    private static int[] mEffects = new int[NUM_BUFFERED];
    private static int[] mTimeouts = new int[NUM_BUFFERED];
    private static int mNumBuffered = 0;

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

    public static void update() {
        for (int x = 0; x < NUM_BUFFERED; x++) {
            // Keep active effects playing
            if (mActive[x]) {
                // Play is reissued every frame while the slot is active, with volume fixed at 9.
                PMAudio.play(mEffects[x], 1);
                PMAudio.setVolume(mEffects[x], 9);

                // Decrement timeout
                if (mTimeouts[x] > 0) {
                    // Once the timeout reaches zero or below it stops being counted down; only a
                    // strictly negative value releases the slot.
                    mTimeouts[x] -= Timer.mDt;
                }

                // Release the slot
                if (PMAudio.isPlaying(mEffects[x], -1) || mTimeouts[x] < 0) {
                    // Pushes the slot back on the head of the free list.
                    mFree[x] = mCurFreeSlot;
                    mCurFreeSlot = x;
                    mActive[x] = false;
                }
            }
        }
    }
    public static long lastPlayCallTime = 0;

    /**
     * Play a sound effect
     *
     * @param aEffect Effect from atlas
     * @param aTimeout Timeout, counted down by the frame delta
     */
    public static void play(int aEffect, int aTimeout) {
        // Effects 7 and 39 are ignored if any play call happened within the last 1000ms.
        if (((PMTimer.tick() - lastPlayCallTime) < 1000) && ((aEffect == 7) || (aEffect == 39))) {
            return;
        }

        lastPlayCallTime = PMTimer.tick();

        // When all 50 slots are busy the request is dropped silently.
        if (mCurFreeSlot >= 0) {
            int nextFree = mFree[mCurFreeSlot];
            int useSlot = mCurFreeSlot;
            mCurFreeSlot = nextFree;

            mActive[useSlot] = true;
            mEffects[useSlot] = aEffect;
            mTimeouts[useSlot] = aTimeout;
        }
    }
}
