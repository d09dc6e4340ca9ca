package dk.torlatro.skeleton.math;

import dk.torlatro.rflib.util.PMMath;

/**
 * Linear Interpolator
 */
public class InterpolatorLinear extends Interpolator
{
    private static final int DEFAULT_INTERPOLATION_TIME = 500;

    private int mStartX;
    private int mStartY;
    private int mDeltaX;
    private int mDeltaY;
    private int mInterpTargetTime;
    private int mInterpTime;
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    /**
     * Default Constructor;
     */
    public InterpolatorLinear()
    {
        mStartX = 0;
        mStartY = 0;
        mDeltaX = 0;
        mDeltaY = 0;
        mInterpTargetTime = DEFAULT_INTERPOLATION_TIME;
        mInterpTime = 0;
    }
    /**
     * Update linear interpolation
     * @param dt delta time
     */
    public void update(int dt)
    {
        // After the target time is reached, update does nothing until set is called again.
        if (mInterpTime < mInterpTargetTime)
        {
            mInterpTime += dt;
            // Are we done
            if (mInterpTime >= mInterpTargetTime)
            {
                // Once the target time is reached, the offset snaps to the exact delta, so the end
                // point is hit with no rounding error left.
                mInterpTime = mInterpTargetTime;
                mOffsetX = mDeltaX;
                mOffsetY = mDeltaY;
            }
            else
            {
                // Calculate interpolation value
                int factor = PMMath.DIV(mInterpTime << 16, mInterpTargetTime << 16);

                mOffsetX = PMMath.MUL(factor, mDeltaX);
                mOffsetY = PMMath.MUL(factor, mDeltaY);
            }
        }
    }

    /**
     * Is interpolation done
     * @return True if interpolation is done.
     */
    public boolean isDone()
    {
        return mInterpTime >= mInterpTargetTime;
    }

    /**
     * Set start and end points for interpolation.
     * @param sX starting X point
     * @param sY starting Y point
     * @param eX ending X point
     * @param eY ending Y point
     */
    public void set(int sX, int sY, int eX, int eY)
    {
        mStartX = sX;
        mStartY = sY;
        // Only the distance to travel is stored; getX and getY add the elapsed share of it back
        // onto the start.
        mDeltaX = (eX - sX);
        mDeltaY = (eY - sY);
        mOffsetX = 0;
        mOffsetY = 0;
        // Every new segment takes the default 500 ms, whatever its length.
        mInterpTargetTime = DEFAULT_INTERPOLATION_TIME;
        mInterpTime = 0;
    }

    /**
     * Return X point on interpolation line.
     */
    public int getX()
    {
        return mStartX + mOffsetX;
    }

    /**
     * Return Y point on interpolation line.
     */
    public int getY()
    {
        return mStartY + mOffsetY;
    }
}
