/*
 * Drives one enemy through falling, walking and dying states that share one Enemy3Data and
 * Enemy3View. The constructor builds all three states, then picks the starting state by probing
 * downward for a surface. Each update passes the position to setPositionPrev and runs only the
 * active state. States switch themselves through requestStateChange, which calls exit on the old
 * state and enter on the new one.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy3StateController {

    private Enemy3Data mData;
    private Enemy3View mView;

    public static final int STATE_FALLING = 0;
    public static final int STATE_WALKING = 1;
    public static final int STATE_DIEING = 2;

    private int mActiveStateID;
    private Enemy3State mActiveState;

    private Enemy3StateFalling mStateFalling;
    private Enemy3StateWalking mStateWalking;
    private Enemy3StateDieing mStateDieing;

    public Enemy3StateController(Enemy3Data data, Enemy3View view) {
        mData = data;
        mView = view;

        mStateFalling = new Enemy3StateFalling(mData, mView, this);
        mStateWalking = new Enemy3StateWalking(mData, mView, this);
        mStateDieing = new Enemy3StateDieing(mData, mView, this);

        // This must run after the three states exist, since it assigns one and enters it; exit is
        // not called because no state was active before.
        setInitialState();
    }

    public void update() {
        Vector2 enemyPos = mData.getPositionRef();
        // This runs before the active state moves the enemy, so setPositionPrev sees the position
        // as it stands at the start of the tick.
        mData.setPositionPrev(enemyPos);

        mActiveState.update();
    }

    /**
     * For an ID outside the three constants, the previous state stays active, but its exit and
     * enter both still run and mActiveStateID keeps the unrecognized value.
     */
    public void requestStateChange(int nextStateID) {
        mActiveState.exit();
        mActiveStateID = nextStateID;

        switch (mActiveStateID) {
            case STATE_FALLING:
                mActiveState = mStateFalling;
                break;
            case STATE_WALKING:
                mActiveState = mStateWalking;
                break;
            case STATE_DIEING:
                mActiveState = mStateDieing;
                break;
            default:
                break;
        }

        mActiveState.enter();
    }

    private void setInitialState() {
        // Check wether we are on a platform or not

        Vector2 enemyPos = mData.getPositionRef();
        Vector2 enemyDim = mData.getDimensionRef();
        SurfaceIntersectionResult intersectionRes = new SurfaceIntersectionResult();

        // Casts straight down from just above the position (65536 subtracted from Y), with no
        // horizontal reach and a vertical reach of 1048576, at half the enemy width.
        mData.getWorldRef().intersectionTest(
                enemyPos.mX, enemyPos.mY - 65536, 0, 1048576,
                enemyDim.mX >> 1,
                intersectionRes);

        if (intersectionRes.mSurface != null) {
            mData.setSurface(intersectionRes.mSurface, intersectionRes.mSegmentIndex, intersectionRes.mLengthOffset);
            // getSurfacePosition writes into enemyPos, the live position reference, so the enemy
            // is snapped onto the surface that was found.
            intersectionRes.mSurface.getSurfacePosition(intersectionRes.mSegmentIndex, intersectionRes.mLengthOffset, enemyDim.mX >> 1, enemyPos);

            // Walking state
            mActiveStateID = STATE_WALKING;
            mActiveState = mStateWalking;
            mActiveState.enter();
        } else {
            // Falling state
            mActiveStateID = STATE_FALLING;
            mActiveState = mStateFalling;
            mActiveState.enter();
        }
    }
}
