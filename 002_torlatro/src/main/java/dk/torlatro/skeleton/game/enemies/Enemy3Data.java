/*
 * Holds the shared state for one Enemy3: its world, position, size, velocity, facing, the surface
 * it stands on with a segment index and offset, walk speed, and alive or dead status. The getters
 * hand out the live vectors, so callers change motion in place.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy3Data {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    
    /**
     * Holds DIRECTION_LEFT or DIRECTION_RIGHT; the constructor starts it at right.
     */
    private int mDirection;

    private World mWorld;
    private Vector2 mPosition;
    private Vector2 mPositionPrev;
    private Vector2 mDimension;
    private Vector2 mVelocity;
    /**
     * Null until setSurface is called. mSurfaceIndex and mSurfaceOffset then locate the enemy
     * along it.
     */
    private Surface mSurface;
    private int mSurfaceIndex;
    private int mSurfaceOffset;
    private int mWalkSpeed;
    private boolean mTurnAtEdge;

    public Enemy3Data(World world) {
        mDirection = DIRECTION_RIGHT;
        mWorld = world;
        mPosition = new Vector2();
        mPositionPrev = new Vector2();
        // The x component holds the width and the y component the height.
        mDimension = new Vector2(PMMath.FP(15), PMMath.FP(10));
        mVelocity = new Vector2();
        mSurface = null;
        mSurfaceIndex = 0;
        mSurfaceOffset = 0;
        // Base walk speed; getWalkSpeed scales it by frame time.
        mWalkSpeed = 50000;
        mTurnAtEdge = true;
        mState = ENEMY_STATE_ALIVE;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public World getWorldRef() {
        return mWorld;
    }

    /**
     * Returns the live vector, so any change the caller makes moves the enemy directly.
     */
    public Vector2 getPositionRef() {
        return mPosition;
    }

    public Vector2 getPositionPrevRef() {
        return mPositionPrev;
    }
    
    public void setPosition(Vector2 p) {
        mPosition.set(p);
    }

    public void setPosition(int x, int y) {
        mPosition.set(x, y);
    }

    public void setPositionPrev(Vector2 p) {
        mPositionPrev.set(p);
    }

    public void setPositionPrev(int x, int y) {
        mPositionPrev.set(x, y);
    }
    
    public Vector2 getDimensionRef() {
        return mDimension;
    }

    public void setDimension(Vector2 dim) {
        mDimension.set(dim);
    }

    public Vector2 getVelocityRef() {
        return mVelocity;
    }

    public void setVelocity(Vector2 velocity) {
        mVelocity.set(velocity);
    }

    /**
     * Sets the surface together with the position on it, for when the enemy lands on a new
     * surface.
     */
    public void setSurface(Surface s, int index, int offset) {
        mSurface = s;
        mSurfaceIndex = index;
        mSurfaceOffset = offset;
    }

    /**
     * Moves along the current surface without changing which surface it is.
     */
    public void setSurfacePosition(int index, int offset) {
        mSurfaceIndex = index;
        mSurfaceOffset = offset;
    }

    public Surface getSurfaceRef() {
        return mSurface;
    }

    public int getSurfaceIndex() {
        return mSurfaceIndex;
    }

    public int getSurfaceOffset() {
        return mSurfaceOffset;
    }

    public int getWalkSpeed() {
        // Converts the base speed into a speed per frame for mDt. With 50000, 50000 * 64 / 33 =
        // 96969. An mDt of 33 gives (96969 * 33) >> 6 = 49999, and an mDt of 16 gives 24242.
        return (mWalkSpeed * 64 / 33) * Timer.mDt >> 6;
    }

    /**
     * True by default, set in the constructor.
     */
    public boolean getTurnAtEdge() {
        return mTurnAtEdge;
    }

    // Enemy state
    public static final int ENEMY_STATE_ALIVE = 0;
    public static final int ENEMY_STATE_DEAD = 1;
    public static final int ENEMY_STATE_DISABLED = 2;

    /**
     * Starts as ENEMY_STATE_ALIVE, set in the constructor.
     */
    private int mState;

    public void setState(int state) {
        mState = state;
    }

    /**
     * Only ENEMY_STATE_ALIVE counts as alive.
     */
    public boolean isAlive() {
        return mState == ENEMY_STATE_ALIVE;
    }

    /**
     * Stays true for both the alive and dead states; only ENEMY_STATE_DISABLED turns it false.
     */
    public boolean isEnabled() {
        return mState != ENEMY_STATE_DISABLED;
    }
}
