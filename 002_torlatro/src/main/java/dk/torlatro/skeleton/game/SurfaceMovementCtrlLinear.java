/*
 * Slides a surface back and forth along a direction vector once it is started, either at
 * construction or on the player's first touch. A 16.16 parameter ping-pongs between 0 and 65536
 * and is eased by MathUtil.smoothStep into an offset of up to mDistance. Each update, the surface
 * is moved by the change in that offset.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class SurfaceMovementCtrlLinear extends SurfaceCtrl
{
    private Vector2 mDirection;
    private int     mDistance;
    private int     mSpeed;
    private boolean mGrowing;
    private int     mInterp;
    private int     mOffsetPrev;
    private int     mOffset;
    private boolean mStarted;
    
    public SurfaceMovementCtrlLinear( PlatformData data, Vector2 direction, int distance, int speed, boolean started )
    {
        mData = data;
        mDirection = direction;
        mDistance = distance;
        mSpeed = speed;
        mGrowing = true;
        mInterp = 0;
        mOffsetPrev = 0;
        mOffset = 0;
        mStarted = started;
    }
    
    public void update()
    {
        Surface surface = mData.getSurface();
        
        if( !mStarted )
        {
            if( surface.getPlayerTouching() )
            {
                mStarted = true;
            }
        }
        else
        {
            // Uses the same speed scaling as the circular controller: mSpeed is the parameter
            // change per 33 units of Timer.mDt.
            int d = ( ( mSpeed << 6 ) / 33 * Timer.mDt ) >> 6;

            if( mGrowing )
            {
                mInterp += d;
                // Clamping at either end reverses direction, and the overshoot is dropped.
                if( mInterp > 65536 )
                {
                    mInterp = 65536;
                    mGrowing = false;
                }
            }
            else
            {
                mInterp -= d;
                if( mInterp < 0 )
                {
                    mInterp = 0;
                    mGrowing = true;
                }
            }

            mOffsetPrev = mOffset;
            mOffset = MathUtil.smoothStep( mInterp, mDistance );

            // Each term is scaled separately so the moves telescope: summed over frames they equal
            // MUL(direction, mOffset) minus MUL(direction, 0), so rounding does not build up.
            surface.move(   PMMath.MUL( mDirection.mX, mOffset ) - PMMath.MUL( mDirection.mX, mOffsetPrev ),
                            PMMath.MUL( mDirection.mY, mOffset ) - PMMath.MUL( mDirection.mY, mOffsetPrev ) );
        }
    }
}
