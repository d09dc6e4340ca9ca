package dk.torlatro.skeleton;

import dk.torlatro.rflib.system.PMTimer;

/**
 * Frame delta in milliseconds, clamped to 12..66 and averaged over 30 frames.
 */
public class Timer {

    public static final int PJS_TIMER_DT_DEFAULT = 32;
    public static final int PJS_TIMER_DT_AVG = 32;
    private static final int PJS_TIMER_DT_MAX = 66;
    private static final int PJS_TIMER_DT_MIN = 12;
    // global timer stuff
    public static int mDt = PJS_TIMER_DT_DEFAULT;
    // world gravity in fixed point 16.16
    public static int mFeatureWorldGravity = 35000;
    public static int mFeatureWorldGravityMax = 424288;
    // internals
    private static final int PJS_TIMER_ACCU_CHECK_FRAME_CNT = 30;
    private static long mTimeStamp;
    /**
     * accumulated frame deltas
     */
    private static int mTimeAccu;
    /**
     * count of frame deltas
     */
    private static int mTimeFrameCnt;

    /**
     * Initializes Timer module
     *
     */
    public static void initTimer() {
        // Back-dates the stamp by 32 - 8 = 24 ms so the first frame delta is about 24 ms instead
        // of near zero.
        mTimeStamp = PMTimer.tick() - PJS_TIMER_DT_DEFAULT + PJS_TIMER_DT_AVG / 4;
        mTimeFrameCnt = 0;
        mTimeAccu = 0;
        mDt = PJS_TIMER_DT_DEFAULT;
        mFeatureWorldGravity = 35000;
        mFeatureWorldGravityMax = 424288;
    }

    /**
     * Updates Timer module's internal stuff, add this call to top of
     * application main loop
     *
     *
     */
    public static void updateTimer() {
        long currentTimestamp = PMTimer.tick();
        // Each frame delta is clamped before averaging, so one long stall adds at most 66 ms.
        int frameDt = (int) (currentTimestamp - mTimeStamp);

        // limit current frames delta...
        if (frameDt < PJS_TIMER_DT_MIN) {
            frameDt = PJS_TIMER_DT_MIN;
        } else if (frameDt > PJS_TIMER_DT_MAX) {
            frameDt = PJS_TIMER_DT_MAX;
        }

        // store timestamp of this frame
        mTimeStamp = currentTimestamp;

        // add frames delta to accumulator
        mTimeAccu += frameDt;

        // so we have another frame...
        mTimeFrameCnt++;

        // do we have to update current timer?
        if (mTimeFrameCnt >= PJS_TIMER_ACCU_CHECK_FRAME_CNT) {
            // calc average delta in timeframe
            int averageDt = (int) (mTimeAccu / mTimeFrameCnt);

            // the frame average delta has also to be inside min/max
            if (averageDt < PJS_TIMER_DT_MIN) {
                averageDt = PJS_TIMER_DT_MIN;
            } else if (averageDt > PJS_TIMER_DT_MAX) {
                averageDt = PJS_TIMER_DT_MAX;
            }

            // set new global dt
            mDt = averageDt;

            // clear collected consistency relevant stuff
            mTimeAccu = 0;
            mTimeFrameCnt = 0;
        }
    }
} // End class
