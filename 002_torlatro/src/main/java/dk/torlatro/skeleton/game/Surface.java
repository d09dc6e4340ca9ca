/*
 * Models a walkable surface as a polyline of 16.16 fixed-point points and tests movement rays
 * against it. Segment 0 and the last segment are flat extensions of point 1 and the last used
 * point, reaching about one radius past them, while the segments between join neighbouring points.
 * Controllers call move to shift every point and record that shift as the velocity, and
 * intersectionTest then tests against the position before the shift. A hit yields a segment index
 * and a length offset, which getSurfacePosition turns back into a point on the surface where it
 * now lies.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.math.Vector2;

public class Surface
{
    private int              mNumSegments;
    private int[]            mPointX;
    private int[]            mPointY;
    private int[]            mDirectionX;
    private int[]            mDirectionY;
    /**
     * Per-segment lengths; their count sets mNumSegments, and the point arrays need at least that
     * many entries because middle segment i reads point i+1.
     */
    private int[]            mLengths;
    
    /**
     * The last shift passed to move, not a rate per unit of time; intersectionTest subtracts it to
     * test against the surface's previous position.
     */
    private Vector2          mVelocity;
    private Vector2          mLandingSegment;
    
    /**
     * Scratch result reused by every intersect call, so its fields must be read before the next
     * call.
     */
    private SegmentIntersectionResult mSegmentResult;
    private Vector2          mTempVector;
    
    
    private boolean          mSolidity;
    private boolean          mSlippery;
    /**
     * Set from outside; the movement and solidity controllers read it to start moving or to fade.
     */
    private boolean          mPlayerTouching;
    private boolean          mMoveable;
    
    public Surface( int[] pointX, int[] pointY, int[] directionX, int[] directionY,	int[] lengths,
                    boolean slippery, boolean moveable )
    {
        mNumSegments = lengths.length;
        mPointX = pointX;
        mPointY = pointY;
        mDirectionX = directionX;
        mDirectionY = directionY;
        mLengths = lengths;
        
        mVelocity = new Vector2();
        
        mSlippery = slippery;
        mMoveable = moveable;
        
        mSolidity = true;
        mPlayerTouching = false;
        
        mLandingSegment = new Vector2();
        mSegmentResult = new SegmentIntersectionResult();
        mTempVector = new Vector2();
    }
    
    public void setSolidity( boolean solid )
    {
        mSolidity = solid;
    }
    
    public boolean getSolidity()
    {
        return mSolidity;
    }
    
    public boolean getSlippery()
    {
        return mSlippery;
    }

    public void setPlayerTouching( boolean pct )
    {
        mPlayerTouching = pct;
    }
    
    public boolean getPlayerTouching()
    {
        return mPlayerTouching;
    }
    
    public boolean getMoveable()
    {
        return mMoveable;
    }
    
    /**
     * Shifts every stored point, including index 0, which the collision code ignores, and
     * overwrites the velocity, so after two calls in one frame mVelocity holds only the second
     * shift.
     */
    public void move( int x, int y )
    {
        for( int i = 0; i < mPointX.length; ++i )
        {
            mPointX[i] += x;
            mPointY[i] += y;
        }
        mVelocity.mX = x;
        mVelocity.mY = y;
    }
    
    public int getNumSegments()
    {
        return mNumSegments;
    }

    /**
     * Index 1 is the first point that collision and drawing use; index 0 is skipped.
     */
    public int getMinX()
    {
        return mPointX[1];
    }
    
    public int getFirstY()
    {
        return mPointY[1];
    }

    public int getMaxX()
    {
        return mPointX[mNumSegments - 1];
    }
    
    public int getLastY()
    {
        return mPointY[mNumSegments - 1];
    }
    
    public Vector2 getVelocity()
    {
        return mVelocity;
    }
    
    public int getSegmentLength( int segmentIndex )
    {
        // An out-of-range index gives 0 rather than throwing.
        if( segmentIndex < 0 || segmentIndex >= mNumSegments )
        {
            return 0;
        }
        
        return mLengths[segmentIndex];
    }
    
    /**
     * An index outside 0..mNumSegments-1 leaves positionOut unchanged; for middle segments the
     * result is the segment start plus lengthOffset times the direction vector, matching the
     * distance intersectionTest reports.
     */
    public void getSurfacePosition( int segmentIndex, int lengthOffset, int boundingRadius, Vector2 positionOut )
    {
        if( segmentIndex < 0 || segmentIndex >= mNumSegments )
        {
            return;
        }
        
        if( segmentIndex == 0 )
        { // Flat (infinite) segment in the beginning.
            // The offset counts rightward from one bounding radius left of point 1.
            positionOut.mX = mPointX[1] - boundingRadius + lengthOffset;
            positionOut.mY = mPointY[1];
        }
        else if( segmentIndex == mNumSegments - 1 )
        { // Flat (infinite) segment at the end.
            positionOut.mX = mPointX[mNumSegments - 1] + lengthOffset;
            positionOut.mY = mPointY[mNumSegments - 1];
        }
        else
        { // Actual segment.
            positionOut.mX = mPointX[segmentIndex] + PMMath.MUL( lengthOffset, mDirectionX[segmentIndex] );
            positionOut.mY = mPointY[segmentIndex] + PMMath.MUL( lengthOffset, mDirectionY[segmentIndex] );
        }
    }
    
    /**
     * Returns true for the first segment, in index order, that the ray crosses from front to back
     * (code 2) and fills resultOut; collinear and back-side crossings are passed over, and
     * resultOut is untouched when nothing is hit.
     */
    public boolean intersectionTest( int rayStartX, int rayStartY, int rayEndX, int rayEndY, int radius, SurfaceIntersectionResult resultOut )
    {
        // Region of interest.
        int roiMinX = mPointX[1]              - radius + 65536 - mVelocity.mX;
        // The bounds match the outer ends of the two extensions; e.g. point 1 at 655360 (10.0),
        // radius 524288 (8.0) and no velocity give roiMinX 196608 (3.0).
        int roiMaxX = mPointX[mNumSegments-1] + radius - 65536 - mVelocity.mX;
        
        if( ( rayStartX < roiMinX && rayEndX < roiMinX ) || ( rayStartX > roiMaxX && rayEndX > roiMaxX ) )
        { // Ignore the player if we're completely to the left or to the right of the surface.
            return false;
        }
        
        int vaX = 0;
        int vaY = 0;
        int vbX = 0;
        int vbY = 0;
        
        mSegmentResult.clear();
        for( int segmentIndex = 0; segmentIndex < mNumSegments; ++segmentIndex )
        { // For each segment, check if the ray intersects it.
            if( segmentIndex == 0 )
            {
                int x = mPointX[1];
                int y = mPointY[1];
                
                // The left extension runs from one radius minus one unit left of point 1 up to it,
                // at the same height.
                vaX = x - radius + 65536;
                vaY = y;
                vbX = x;
                vbY = y;
            }
            else if( segmentIndex == mNumSegments - 1 )
            {
                int x = mPointX[mNumSegments - 1];
                int y = mPointY[mNumSegments - 1];
                
                vaX = x;
                vaY = y;
                vbX = x + radius - 65536;
                vbY = y;
            }
            else
            {
                vaX = mPointX[segmentIndex];
                vaY = mPointY[segmentIndex];
                vbX = mPointX[segmentIndex+1];
                vbY = mPointY[segmentIndex+1];
            }
            
            // Endpoints are moved back by the last shift, so the ray is checked against where the
            // surface was before this frame's move.
            intersect( vaX - mVelocity.mX, vaY - mVelocity.mY, vbX - mVelocity.mX, vbY - mVelocity.mY, rayStartX, rayStartY, rayEndX, rayEndY, mSegmentResult );
            if( mSegmentResult.mIntersectionResult == 2 )
            { // Intersection found.
                resultOut.mSurface = this;
                resultOut.mSegmentIndex = segmentIndex;
                resultOut.mLengthOffset = mSegmentResult.mOffset;
                
                return true;
            }
        }
        
        return false;
    }
    
    // Result codes: 0 = no intersection, 1 = collinear, 2 = intersection found, 3 = intersecting from the back side.
    private void intersect( int vaX, int vaY, int vbX, int vbY, int vcX, int vcY, int vdX, int vdY, SegmentIntersectionResult resultOut )
    {
        // Fixed-point start of the segment, used for the offset along it.
        int startX = vaX;
        int startY = vaY;
        
        // From here on all coordinates are whole units, so the crossing point found below is also
        // a whole unit.
        vaX >>= 16;
        vaY >>= 16;
        vbX >>= 16;
        vbY >>= 16;
        vcX >>= 16;
        vcY >>= 16;
        vdX >>= 16;
        vdY >>= 16;
        
        // Quick bounding box check.
        int abdx = vbX - vaX;
        // Ray deltas are taken c minus d, the reverse of the segment's b minus a; the signs in s,
        // t and preDenom are built around this.
        int cddx = vcX - vdX;
        
        short abMinX = ( abdx < 0 ) ? (short) vbX : (short) vaX;
        short abMaxX = ( abdx < 0 ) ? (short) vaX : (short) vbX;
        
        // Rejects when the x ranges of segment and ray don't overlap; the sign of cddx decides
        // which ray end is the minimum.
        if( cddx > 0 )
        {
            if( abMaxX < (short) vdX || (short) vcX < abMinX )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
        else
        {
            if( abMaxX < (short) vcX || (short) vdX < abMinX )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
    
        int abdy = vbY - vaY;
        int cddy = vcY - vdY;
    
        short abMinY = ( abdy < 0 ) ? (short) vbY : (short) vaY;
        short abMaxY = ( abdy < 0 ) ? (short) vaY : (short) vbY;
    
        if( cddy > 0 )
        {
            if( abMaxY < (short) vdY || (short) vcY < abMinY )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
        else
        {
            if( abMaxY < (short) vcY || (short) vdY < abMinY )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
        
        // Bounding box test passed.
        
        int cavdx = vaX - vcX;
        int cavdy = vaY - vcY;
    
        // s and t are the crossing fractions along a-b and c-d, scaled by preDenom; comparing them
        // with 0 and preDenom according to its sign avoids a division and keeps only fractions
        // within 0..1.
        int s = ( cddy * cavdx ) - ( cddx * cavdy );
        int preDenom = ( abdy * cddx ) - ( abdx * cddy );
        int denom;
    
        if( preDenom > 0 )
        {
            if( s < 0 || s > preDenom )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
        else
        {
            if( s > 0 || s < preDenom )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
    
        int t = ( abdx * cavdy ) - ( abdy * cavdx );
    
        if( preDenom > 0 )
        {
            if( t < 0 || t > preDenom )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
        else
        {
            if( t > 0 || t < preDenom )
            {
                resultOut.mIntersectionResult = 0;
                return;
            }
        }
    
        denom = preDenom;
    
        // Reached only when preDenom, s and t are all 0, since a zero preDenom rejects any nonzero
        // s or t above.
        if( denom == 0 )
        { // Collinear
            resultOut.mIntersectionResult = 1;
            return;
        }
        
        // Intersection point.
        int intersectionX = vaX + (((abdx * s) + (((abdx * s)^denom)>=0 ? denom>>1 : -denom>>1))/denom);
        int intersectionY = vaY + (((abdy * s) + (((abdy * s)^denom)>=0 ? denom>>1 : -denom>>1))/denom);
        
        // Intersection check to see if the previous ray position is in front of the segment and the new ray position is behind it.
        int toAiX = vcX - intersectionX;
        int toAiY = vcY - intersectionY;
        int toBiX = vdX - intersectionX;
        int toBiY = vdY - intersectionY;
    
        // Normal (dy, -dx) of a-b; for a left-to-right flat segment it points toward smaller y,
        // which counts as the front.
        int ddx = vbY - vaY;
        int ddy = -( vbX - vaX );
    
        int da = ( toAiX * ddx ) + ( toAiY * ddy );
        int db = ( toBiX * ddx ) + ( toBiY * ddy );
    
        // Code 2 needs the ray start on or in front of the segment and its end on or behind it;
        // any other crossing, such as one starting behind, is code 3.
        if( da >= 0 )
        { // Front
            if( db <= 0 )
            { // Back
                resultOut.mIntersectionResult = 2;
            }
            else
            { // Front
                resultOut.mIntersectionResult = 3;
            }
        }
        else
        { // Back
            resultOut.mIntersectionResult = 3;
        }
        
        // Shifting back to 16.16 before subtracting the fixed-point start keeps a's fraction in
        // the offset; the squares need long because even a one-unit difference squared is 2^32,
        // and >>16 returns them to 16.16 for PMMath.SQRT.
        long xDiff = (intersectionX << 16) - startX;
        long yDiff = (intersectionY << 16) - startY;
        
        resultOut.mOffset = (int) PMMath.SQRT( ( ( xDiff * xDiff ) >> 16 ) + ( ( yDiff * yDiff ) >> 16 ) );
    }
    
    /**
     * Draws only the middle segments, in red, in whole-unit screen coordinates offset by the
     * camera; the flat extensions aren't drawn.
     */
    public void draw( Vector2 cam )
    {
        PMCanvas.PMGraphics_setColor( 0xFF0000 );
        for( int i = 1; i < mPointX.length - 1; ++i )
        {
            int x1 = mPointX[i];
            int y1 = mPointY[i];
            int x2 = mPointX[i+1];
            int y2 = mPointY[i+1];
            PMCanvas.PMGraphics_drawLine( (x1 >> 16) - cam.mX, (y1 >> 16) - cam.mY, (x2 >> 16) - cam.mX, (y2 >> 16) - cam.mY );
        }
    }
}
