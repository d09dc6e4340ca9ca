package dk.torlatro.skeleton.math;

/**
 * 2D Interpolator
 */
public class Interpolator
{
    /**
     * Default Constructor;
     */
    public Interpolator()
    {
    }
    /**
     * Update interpolation
     * @param dt delta time in ms
     */
    public void update(int dt)
    {
    }
    /**
     * Is interpolation done
     * @return True if interpolation is done.
     */
    public boolean isDone()
    {
        // The base interpolator never moves, so it always reports done and both getters return
        // zero.
        return true;
    }

    /**
     * Set start and end points for interpolation.
     * @param startX starting X point
     * @param startY starting Y point
     * @param endX ending X point
     * @param endY ending Y point
     */
    public void set(int startX, int startY, int endX, int endY)
    {
    }
    /**
     * Return X point on interpolation line.
     */
    public int getX()
    {
        // Subclasses override the getters; the base class has no stored position.
        return 0;
    }
    /**
     * Return Y point on interpolation line.
     */
    public int getY()
    {
        return 0;
    }
}
