/*
 * Holds the outcome of a segment intersection test as one of four result codes plus an integer
 * offset. Both are zeroed by the constructor and by clear, so one instance can be reused.
 */
package dk.torlatro.skeleton.game;

public class SegmentIntersectionResult
{
    public static final byte NO_INTERSECTION = 0;
    public static final byte COLINEAR = 1;
    public static final byte INTERSECTION_NORMAL = 2;
    public static final byte INTERSECTION_NOT_NORMAL = 3;

    public byte mIntersectionResult;
    public int mOffset;

    public SegmentIntersectionResult()
    {
        mIntersectionResult = NO_INTERSECTION;
        mOffset = 0;
    }

    public void clear()
    {
        mIntersectionResult = NO_INTERSECTION;
        mOffset = 0;
    }
}
