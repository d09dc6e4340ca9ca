/*
 * Stores the state shared by one Enemy2's parts: world, position and previous position, size,
 * velocity, facing, surface alignment and life state. The Ref getters return the stored vectors
 * themselves, so every holder sees changes made through them. The Vector2 setters copy values into
 * those vectors rather than replacing them.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2Data {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /**
     * Starts facing right until setDirection is called.
     */
    private int mDirection = DIRECTION_RIGHT;

    // Scene objects

    private World mWorld;

    // Kinematic properties

    private Vector2 mPosition;
    private Vector2 mPositionPrev;
    private Vector2 mDimension;
    private Vector2 mVelocity;

    // Surface data

    private Surface mSurface;
    private int mSurfaceIndex;
    /**
     * Segment index and the offset along it; setSurfacePosition changes both and keeps the surface
     * reference.
     */
    private int mSurfaceOffset;

    // Movemen data

    private int mWalkSpeed;

    // State data

    public static final int ENEMY_STATE_ALIVE = 0;
    public static final int ENEMY_STATE_DEAD = 1;
    public static final int ENEMY_STATE_DISABLED = 2;

    private int mState;
    private boolean mTurnAtEdge;

    public Enemy2Data(World world) {
        mWorld = world;

        mPosition = new Vector2();
        mPositionPrev = new Vector2();
        // 15 by 10 in PMMath.FP form, matching the scale of the positions.
        mDimension = new Vector2(PMMath.FP(15), PMMath.FP(10));
        mVelocity = new Vector2();

        mSurface = null;
        mSurfaceIndex = 0;
        mSurfaceOffset = 0;

        mWalkSpeed = 50000;

        mState = ENEMY_STATE_ALIVE;
        // Set only here and with no setter, so getTurnAtEdge always returns true for Enemy2Data.
        mTurnAtEdge = true;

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

    public void setDimension(Vector2 d) {
        mDimension.set(d);
    }

    public Vector2 getVelocityRef() {
        return mVelocity;
    }

    public void setVelocity(Vector2 v) {
        mVelocity.set(v);
    }

    // Surface data
    public void setSurface(Surface surface, int surfaceIndex, int surfaceOffset) {
        mSurface = surface;
        mSurfaceIndex = surfaceIndex;
        mSurfaceOffset = surfaceOffset;
    }

    public void setSurfacePosition(int surfaceIndex, int surfaceOffset) {
        mSurfaceIndex = surfaceIndex;
        mSurfaceOffset = surfaceOffset;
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

    // Movement data
    public int getWalkSpeed() {
        // FEATURE: Support double time change
        int dt = Timer.mDt;
        // Integer scaling by Timer.mDt over 33: with mDt 33, the base 50000 gives 49999, because
        // 3200000 / 33 truncates to 96969 before the multiply and the shift by 6.
        return (mWalkSpeed * 64 / 33 * dt) >> 6;
    }

    public boolean getTurnAtEdge() {
        return mTurnAtEdge;
    }

    // State data

    public void setState(int state) {
        mState = state;
    }

    public boolean isAlive() {
        // Only ALIVE counts as alive; DEAD and DISABLED do not.
        return (mState == ENEMY_STATE_ALIVE);
    }

    public boolean isEnabled() {
        // DEAD still counts as enabled; only DISABLED returns false.
        return (mState != ENEMY_STATE_DISABLED);
    }

}
