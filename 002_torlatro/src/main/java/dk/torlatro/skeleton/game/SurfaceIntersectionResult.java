/*
 * Holds the surface, segment index and length offset of a ray hit, as filled in by
 * Surface.intersectionTest; clear resets them.
 */
package dk.torlatro.skeleton.game;

public class SurfaceIntersectionResult
{
    public Surface mSurface;
    public int     mSegmentIndex;
    public int     mLengthOffset;
    
    public SurfaceIntersectionResult()
    {
        mSurface = null;
        mSegmentIndex = 0;
        mLengthOffset = 0;
    }
    
    public void clear()
    {
        mSurface = null;
        mSegmentIndex = 0;
        mLengthOffset = 0;
    }
}
