/*
 * Moves an airborne enemy under gravity and lands it. Each update adds clamped gravity to the
 * velocity and builds a candidate position in mNextPos. It then casts the velocity from the
 * current position against the world's surfaces. On a hit, the enemy snaps onto that surface and
 * switches to walking. Otherwise the corners of the candidate box are tested against map tiles,
 * pushing it out sideways and stopping horizontal motion, before the candidate becomes the
 * position.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy3StateFalling extends Enemy3State {

    /**
     * mNextPos, mIntersectionRes and mTileAABB are reused every tick, so update allocates nothing.
     */
    private Vector2 mNextPos;
    private SurfaceIntersectionResult mIntersectionRes;
    private AABB mTileAABB;

    public Enemy3StateFalling(Enemy3Data data, Enemy3View view, Enemy3StateController control) {
        mData = data;
        mView = view;
        mController = control;

        mNextPos = new Vector2();
        mIntersectionRes = new SurfaceIntersectionResult();
        mTileAABB = new AABB();
    }

    public void enter() {
        mView.setAnimState(Enemy3View.STATE_ANIM_RUN);
    }

    public void exit() {
    }

    public void update() {
        Vector2 enemyVel = mData.getVelocityRef();
        Vector2 enemyPos = mData.getPositionRef();
        Vector2 enemyDim = mData.getDimensionRef();

        //*****************************************************
        // General enemy behavior
        // Apply physics
        enemyVel.mY += Timer.mFeatureWorldGravity;

        // Clamp velocity
        if (enemyVel.mY > Timer.mFeatureWorldGravityMax) {
            enemyVel.mY = Timer.mFeatureWorldGravityMax;
        }

        // Apply velocity
        mNextPos.set(enemyPos);
        // Horizontal velocity is kept from whatever set it earlier, such as walking, and is
        // changed here only when a tile blocks it.
        mNextPos.add(enemyVel);

        //********************************************
        // Game specific behavior

        // Check for surface collision while falling
        World world = mData.getWorldRef();

        // The cast starts at the current position and spans this tick's full velocity, so a
        // surface crossed between frames is still found.
        world.intersectionTest(
                enemyPos.mX, enemyPos.mY, enemyVel.mX, enemyVel.mY,
                enemyDim.mX >> 1,
                mIntersectionRes);

        if (mIntersectionRes.mSurface != null) {
            mData.setSurface(mIntersectionRes.mSurface, mIntersectionRes.mSegmentIndex, mIntersectionRes.mLengthOffset);
            // On landing, mNextPos is discarded and the position comes from the surface instead.
            mIntersectionRes.mSurface.getSurfacePosition(mIntersectionRes.mSegmentIndex, mIntersectionRes.mLengthOffset, enemyDim.mX >> 1, enemyPos);
            mController.requestStateChange(Enemy3StateController.STATE_WALKING);
        } else {
            //********************************************
            // Check for collision with mapobject
            boolean botLeftDone = false;
            // Corners are the left or right edge (center X plus or minus half width), taken at the
            // feet (mNextPos.mY) and at the head (mY minus the height).
            boolean topLeftDone = false;
            boolean botRightDone = false;
            boolean topRightDone = false;

            //*******
            // Left side
            // Lower left
            if ((botLeftDone == false) && (world.collisionTest(mNextPos.mX - (enemyDim.mX >> 1), mNextPos.mY, mTileAABB))) {
                // Puts the left edge on the tile's right side: with mMaxX 100 and half width 7,
                // mNextPos.mX becomes 107.
                mNextPos.mX = mTileAABB.mMaxX + (enemyDim.mX >> 1);
                enemyVel.mX = 0;
                // A lower-left hit has already moved the box, so the top-left test is skipped.
                topLeftDone = true;
            }
            // Top-left
            if ((topLeftDone == false) && (world.collisionTest(mNextPos.mX - (enemyDim.mX >> 1), mNextPos.mY - enemyDim.mY, mTileAABB))) {
                mNextPos.mX = mTileAABB.mMaxX + (enemyDim.mX >> 1);
                enemyVel.mX = 0;
                botLeftDone = true;
            }

            //*******
            // Right side
            // Lower right
            if ((botRightDone == false) && (world.collisionTest(mNextPos.mX + (enemyDim.mX >> 1), mNextPos.mY, mTileAABB))) {
                // Mirrors the left side: the right edge is placed at the tile's left side, so
                // mMinX 100 with half width 7 gives 93.
                mNextPos.mX = mTileAABB.mMinX - (enemyDim.mX >> 1);
                enemyVel.mX = 0;
                topRightDone = true;
            }
            // Top-right
            if ((topRightDone == false) && (world.collisionTest(mNextPos.mX + (enemyDim.mX >> 1), mNextPos.mY - enemyDim.mY, mTileAABB))) {
                mNextPos.mX = mTileAABB.mMinX - (enemyDim.mX >> 1);
                enemyVel.mX = 0;
                botRightDone = true;
            }

            // Apply velocity
            enemyPos.set(mNextPos);
        }//end else
    }
}
