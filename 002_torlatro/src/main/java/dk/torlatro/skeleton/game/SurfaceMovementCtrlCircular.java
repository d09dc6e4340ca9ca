/*
 * Swings a surface around a pivot once the controller is started, either at construction or when
 * the player first touches the surface. The angle advances with time, and its cosine and sine are
 * interpolated between whole-degree table values. The surface is then moved by the change from the
 * previous orbit position, so its shape only translates and never rotates.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class SurfaceMovementCtrlCircular extends SurfaceCtrl
{
    private Vector2 mPivotPosition;
    private int     mDistance;
    private int     mAngle;
    private int     mSpeed;
    private int     mPrevPositionX;
    private int     mPrevPositionY;
    private boolean mStarted;
    private int     mStartingAngle;
    
    public SurfaceMovementCtrlCircular( PlatformData data, Vector2 pivotPosition, int distance, int angle, int speedBase, int speedScale, boolean started )
    {
        mData = data;
        mPivotPosition = pivotPosition;
        mDistance = distance;
        mAngle = angle;
        // Angle change per 33 units of Timer.mDt.
        mSpeed = speedBase * speedScale;
        
        mStartingAngle = mAngle;
        int angleInDegrees = PMMath.MUL( mAngle, MathUtil.TO_DEGREE ) >> 16;
        // The start position uses the whole-degree angle without interpolation, so the first
        // moving frame's delta also takes up that rounding.
        mPrevPositionX = mPivotPosition.mX + PMMath.MUL( mDistance, PMTrigonometry.cos( angleInDegrees ) );
        mPrevPositionY = mPivotPosition.mY + PMMath.MUL( mDistance, PMTrigonometry.sin( angleInDegrees ) );
        
        mStarted = started;
    }
    
    public void update()
    {
        Surface surface = mData.getSurface();
      
        if( !mStarted )
        {
            if( surface.getPlayerTouching() )
            {
                // Starts on the touching frame; motion begins with the next update.
                mStarted = true;
            }
        }
        else
        {
            // Update angle according to the current speed.
            mAngle += ( ( mSpeed << 6 ) / 33 * Timer.mDt ) >> 6;
            
            // Wrap the angle into one full turn (2 pi in fixed point).
            if( mAngle > 411774 )
            {
                mAngle -= 411774;
            }
            else if( mAngle < 0 )
            {
                mAngle += 411774;
            }
            
            // Interpolate between the floored angle in degrees and the one ceiled.
            int fixedPointAngleInDegrees = PMMath.MUL( mAngle, MathUtil.TO_DEGREE );
            int degreeFloor = fixedPointAngleInDegrees >> 16;
            int degreeCeil = degreeFloor + 1;
            if( degreeCeil >= 360 )
            {
                degreeCeil -= 360;
            }
            // Fraction of a degree in 16.16, used as the blend weight toward the next degree.
            int interpolationAmount = fixedPointAngleInDegrees % 65536;
            
            int cosFloor = PMTrigonometry.cos( degreeFloor );
            int cosCeil = PMTrigonometry.cos( degreeCeil );
            int cosInterpolated = cosFloor + PMMath.MUL( cosCeil - cosFloor, interpolationAmount );
            int sinFloor = PMTrigonometry.sin( degreeFloor );
            int sinCeil = PMTrigonometry.sin( degreeCeil );
            int sinInterpolated = sinFloor + PMMath.MUL( sinCeil - sinFloor, interpolationAmount );
            
            int x = mPivotPosition.mX + PMMath.MUL( mDistance, cosInterpolated );
            int y = mPivotPosition.mY + PMMath.MUL( mDistance, sinInterpolated );
            
            // Passing only the delta leaves the surface's velocity equal to this frame's orbit
            // step.
            surface.move( x - mPrevPositionX, y - mPrevPositionY );
            
            mPrevPositionX = x;
            mPrevPositionY = y;
        }
    }
}
