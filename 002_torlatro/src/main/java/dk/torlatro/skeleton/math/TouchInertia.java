package dk.torlatro.skeleton.math;

/**
 *  Apply touch inertia for scrolling actions
 *
 */
//! Apply touch inertia for scrolling actions
public class TouchInertia
{
    // Linear inertia
    private static final int INTERP_SPEED = 10;
    private static final int DAMPING = 5;
    private static final int APPLIED_VELOCTIY = 5 << 16;

    private static final int STATE_FREE = 0;
    private static final int STATE_LOCKED = 1;
    private static final int STATE_OUTSIDE = 2;

    private int mState = STATE_FREE;

    private int mOffsetBounds;
    private int mVelocity = 0;
    private int mOffset = 0;
    private int mInitialPos;
    private int mTargetPos;

    /**
     * Constructor
     * @param offsetBounds: amount of offset achievable before touching boundaries
     */
    public TouchInertia(int offsetBounds)
    {
        mOffsetBounds = offsetBounds;
        mInitialPos = -1;
        mTargetPos = -1;
    }

    /**
     * Updates interpolation
     * @param dt delta time
     */
    public void update(int dt)
    {
        switch (mState)
        {
            case STATE_FREE:
                // Velocity decays by DAMPING × dt / 1024 each update; for example, dt 16 removes
                // about 8% of it.
                mVelocity -= (mVelocity * DAMPING * dt >> 10);
                mOffset -= mVelocity;
                if (mOffset < 0)
                {
                    mOffset = 0;
                    mVelocity = 0;
                }
                else if (mOffset > mOffsetBounds)
                {
                    mOffset = mOffsetBounds;
                    mVelocity = 0;
                }
                break;
            case STATE_LOCKED:
                // Update inertial displacement
                mVelocity = ((mTargetPos - mInitialPos >> 8) * INTERP_SPEED * dt) >> 2;
                mInitialPos += mVelocity;
                // Smooth displacement out of boundaries
                if (mOffset < 0 || mOffset > mOffsetBounds)
                {
                    // Past either bound, dragging moves the offset at half speed.
                    mOffset -= (mVelocity >> 1);
                }
                else
                {
                    mOffset -= mVelocity;
                }
                break;
            case STATE_OUTSIDE:
                // Update inertial displacement
                mVelocity = ((mTargetPos - mInitialPos >> 8) * INTERP_SPEED * dt) >> 2;
                if ((mTargetPos - mInitialPos >> 8) == 0)
                {
                    mVelocity = mTargetPos - mInitialPos;
                }
                mInitialPos += mVelocity;
                mOffset += mVelocity;
                // Unlock back the scroller
                if ((mOffset >= 0) && (mOffset <= mOffsetBounds))
                {
                    mVelocity = 0;
                    mState = STATE_FREE;
                }
                break;

        }
    }

    public void touchDown(int x, int y)
    {
        mState = STATE_LOCKED;
        // Touch positions are scaled by 360 per pixel. This scale is separate from the 16.16
        // offset used by getOffset.
        mInitialPos = y * 360;
        mTargetPos = mInitialPos;
    }

    
    /**
     *  Handles touch moves
     *  @param y: touch position on Y axis
     */
    public void touchMove(int x, int y)
    {
        mTargetPos = y * 360;
    }

    /**
     *  Handles screen release
     */
    public void touchUp(int x, int y)
    {
        if (mOffset >= 0 && mOffset <= mOffsetBounds)
        {
            mState = STATE_FREE;
        }
        else
        {
            mState = STATE_OUTSIDE;

            // On release outside the bounds, the interpolation runs from the current offset toward
            // the nearest bound. Release inside the bounds just coasts.
            if (mOffset < 0)
            {
                mInitialPos = mOffset;
                mTargetPos = 0;
            }
            else if (mOffset > mOffsetBounds)
            {
                mInitialPos = mOffset;
                mTargetPos = mOffsetBounds;
            }
        }
    }

    /**
     * Simulates a forward or backwards movement.
     * @param forward: if the one should simulate taking one step up or down
     *                        coming from pressing the up/down keys.
     */
    public void applyMovement(boolean forward)
    {
        if (forward)
        {
            mVelocity = APPLIED_VELOCTIY;
        }
        else
        {
            mVelocity = -APPLIED_VELOCTIY;
        }
    }

    /**
     * Returns the current displacement from initial screen touch
     */
    public int getOffset()
    {
        // The offset is kept in 16.16 and returned in whole units.
        return mOffset >> 16;
    }

    /**
     * Resets current interpolation to the inicial state
     */
    public void reset()
    {
        mOffset = 0;
        mVelocity = 0;
        mInitialPos = -1;
        mTargetPos = -1;
        mState = STATE_FREE;
    }
}
