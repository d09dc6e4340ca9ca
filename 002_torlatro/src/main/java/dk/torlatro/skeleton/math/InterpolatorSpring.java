package dk.torlatro.skeleton.math;

import dk.torlatro.rflib.util.PMMath;

/**
 * Spring Interpolator
 */
public class InterpolatorSpring extends Interpolator
{
    public static final int DEFAULT_STIFFNESS = 16000;
    public static final int DEFAULT_DAMPING = 13000;
    public static final int DEFAULT_MAX_VELOCITY = 5500000;

    private static final int REST_VELOCITY = 1000;
    private static final int MAX_DELTA_TIME = 17; // Step time used to split large delta times into several iterations, roughly one frame at 60 fps.
    private static final int MAX_INTERATIONS = 8; // Upper limit on the number of iterations per update.

    private int mTargetX = 0;
    private int mTargetY = 0;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mVelocityX = 0;
    private int mVelocityY = 0;
    private int mStiffness = DEFAULT_STIFFNESS; // Spring parameter that is affects the 'speed'
    private int mDamping = DEFAULT_DAMPING; // Spring parameter that affects the amount of 'bounce'.
   private int mMaxVelocity = DEFAULT_MAX_VELOCITY; // Maximum velocity that the spring can have.

    /**
     * Default Constructor;
     */
    public InterpolatorSpring()
    {
    }
    /**
     * Update spring interpolation
     * @param dt delta time
     */
    public void update(int dt)
    {
        int forceX;
        int forceY;
        int iterations;
        
        // If the deltaTime is to high, we break it down to smaller steps. This prevents numeric instability.
        if (dt >= 2 * MAX_DELTA_TIME)
        {
            // A frame time of 34 ms or more is split into equal steps of at least 17 ms, capped at 8.
            // For example, dt 60 gives 3 iterations of 20 ms.
            iterations = (dt / MAX_DELTA_TIME);
            if (iterations > MAX_INTERATIONS)
            {
                iterations = MAX_INTERATIONS;
            }
            dt = dt / iterations;
        }
        else
        {
            iterations = 1;
            
        }
        // Each pass applies the spring force from the current offset, then damping, then the
        // velocity clamp. This order decides how much of the force survives into the position
        // step.
        while (iterations-- > 0)
        {
            // Calculate the "spring" forces on the velocity.
            forceX = PMMath.MUL(-mOffsetX, mStiffness);  
            forceY = PMMath.MUL(-mOffsetY, mStiffness);

            mVelocityX += forceX;
            mVelocityY += forceY;

            // Damp the updated velocity
            mVelocityX -= PMMath.MUL(mVelocityX, mDamping);
            mVelocityY -= PMMath.MUL(mVelocityY, mDamping);
            
            // Clamp velocity to prevent really big speeds.
            mVelocityX = MathUtil.clamp(mVelocityX, -mMaxVelocity, mMaxVelocity);
            mVelocityY = MathUtil.clamp(mVelocityY, -mMaxVelocity, mMaxVelocity);

            // Change position. Some shifts are done to keep precision in the division.
            mOffsetX += ((((mVelocityX << 6) / 33) * dt) >> 6);
            mOffsetY += ((((mVelocityY << 6) / 33) * dt) >> 6);
        }
        
        // When both velocities fall below rest, the leftover offset is discarded, so the value
        // jumps onto the target.
        if (isDone())
        {
            mOffsetX = 0;
            mOffsetY = 0;
        }     
    }

    /**
     * Is interpolation done
     * @return True if interpolation is done.
     */
    public boolean isDone()
    {
        // Done depends only on velocity. A freshly set spring with zero velocity reports done
        // until the first update.
        return MathUtil.abs(mVelocityX) < REST_VELOCITY && MathUtil.abs(mVelocityY) < REST_VELOCITY; 
    }

    /**
     * Set start and end points for interpolation.
     * @param startX starting X point
     * @param startY starting Y point
     * @param endX   ending X point
     * @param endY   ending Y point
     */
    public void set(int startX, int startY, int endX, int endY)
    {
        mTargetX = endX;
        mTargetY = endY;
        // The spring works on an offset from the target, and the offset decays toward zero.
        // Velocity is not reset here, so a retarget carries the motion over.
        mOffsetX = startX - endX;
        mOffsetY = startY - endY;
    }
    /**
     * Return x point on interpolation line.
     * @return interpolation x value
     */
    public int getX()
    {
        return mTargetX + mOffsetX;
    }
    /**
     * Return y point on interpolation line.
     * @return interpolation y value
     */
    public int getY()
    {
        return mTargetY + mOffsetY;
    }

    /**
     * Set spring stiffness
     * @param stiffness how stiff the spring should be
     */
    public void setStiffness(int stiffness)
    {
        mStiffness = stiffness;
    }
    /**
     * Set spring damping
     * @param damping spring damping
     */
    public void setDamping(int damping)
    {
        mDamping = damping;
    }
    /**
     * Set maximum allowed spring velocity
     * @param maxVelocity maximum allowed spring velocity
     */
    public void setMaxVelocity(int maxVelocity)
    {
        mMaxVelocity = maxVelocity;
    }
}
