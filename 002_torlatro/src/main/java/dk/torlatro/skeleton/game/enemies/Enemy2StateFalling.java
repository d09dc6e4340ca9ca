/*
 * Moves an airborne enemy under capped gravity. Each update it tests the step it is about to take
 * against the world's surfaces. If it finds one, the enemy attaches to it and walks; otherwise the
 * enemy takes the full step.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2StateFalling extends Enemy2State {

    public Enemy2StateFalling(Enemy2Data data, Enemy2View view, Enemy2StateController controller) {
        mData = data;
        mView = view;
        mController = controller;

        mNextPos = new Vector2();
        mIntersectionRes = new SurfaceIntersectionResult();
        mTileAABB = new AABB();
    }

    /**
     * Scratch objects kept across updates so that no allocation happens per frame.
     */
    private Vector2 mNextPos;
    private SurfaceIntersectionResult mIntersectionRes;
    private AABB mTileAABB;


    @Override
    public void enter() {
        mView.setAnimState(Enemy2View.STATE_ANIM_FALL);
    }

    @Override
    public void exit() {
    }

    @Override
    public void update() {
        Vector2 vel = mData.getVelocityRef();
        Vector2 pos = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        vel.mY += Timer.mFeatureWorldGravity;
        if (vel.mY > Timer.mFeatureWorldGravityMax) {
            vel.mY = Timer.mFeatureWorldGravityMax;
        }

        // Tentative next position; it is used only if no surface lies along this step.
        mNextPos.set(pos);
        mNextPos.add(vel);

        /*
         *  Test for collision with a surface whilst falling
         */

        mIntersectionRes.clear();
        // Tests the whole velocity step from the current position, so a surface crossed partway is
        // found.
        mData.getWorldRef().intersectionTest(pos.mX, pos.mY, vel.mX, vel.mY, dim.mX >> 1, mIntersectionRes);

        if (mIntersectionRes.mSurface != null) {
            // On a hit the enemy is snapped onto the surface and mNextPos is dropped. Walking's
            // enter then resets the vertical speed.
            mData.setSurface(mIntersectionRes.mSurface, mIntersectionRes.mSegmentIndex, mIntersectionRes.mLengthOffset);
            mIntersectionRes.mSurface.getSurfacePosition(mIntersectionRes.mSegmentIndex, mIntersectionRes.mLengthOffset, dim.mX >> 1, pos);
            mController.requestStateChange(Enemy2StateController.STATE_WALKING);
        } else {
            pos.set(mNextPos);
        }
    }
}
