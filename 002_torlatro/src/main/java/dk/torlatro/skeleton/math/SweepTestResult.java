/*
 * Holds one swept box test's results: entry and exit times as 16.16 fractions of the move, their
 * normals, and a push-out vector for boxes already overlapping.
 */
package dk.torlatro.skeleton.math;

/**
 *  Results of a sweep intersection test
 *
 */
public class SweepTestResult
{
    public int mTimeFirst = 0;
    public Vector2 mNormalFirst = new Vector2();
    public int mTimeLast = 65536;
    public Vector2 mNormalLast = new Vector2();
    public Vector2 mMTD = new Vector2();
    /**
     * A negative value means no push-out is stored yet, so the first overlapping slab always
     * records its own.
     */
    public long mMTDSqr = -65536L;
    public boolean mCollision = false;

    /**
     * Reset values;
     */
    public void reset()
    {
        mTimeFirst = 0;
        mNormalFirst.set(0, 0);
        mTimeLast = 65536;
        mNormalLast.set(0, 0);
        mMTD.set(0, 0);
        mMTDSqr = -65536L;
        mCollision = false;
    }
}
