/*
 * Moves an airborne Enemy1 under clamped gravity and lands it when a swept surface test along this
 * frame's velocity finds a surface. Landing records the surface alignment, snaps the position onto
 * the surface and switches to walking. Otherwise the tentative next position is pushed out of any
 * solid tile found at the feet or the head on either side, and then it is committed.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy1StateFalling extends Enemy1State {

    // Collision data
    private Vector2 mNextPos;
    /**
     * Allocated once and reused every frame, so the per-frame tests create no new objects.
     */
    private SurfaceIntersectionResult mIntersectionRes;
    private AABB mTileAABB;

    public Enemy1StateFalling(Enemy1Data data, Enemy1View view, Enemy1StateController controller) {
        mData = data;
        mView = view;
        mController = controller;

        // Allocate collision data
        mNextPos = new Vector2();
        mIntersectionRes = new SurfaceIntersectionResult();
        mTileAABB = new AABB();
    }

    public void enter() {
        // Set running animation
        mView.setAnimState(Enemy1View.STATE_ANIM_RUN);
    }

    public void exit() {
    }

    public void update() {
        // Set some values to local variables for increased speed
        Vector2 vel = mData.getVelocityRef();
        Vector2 pos = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        // Gravity
        vel.mY += Timer.mFeatureWorldGravity;
        if (vel.mY > Timer.mFeatureWorldGravityMax)
            vel.mY = Timer.mFeatureWorldGravityMax;

        mNextPos.set(pos);
        mNextPos.add(vel);

        // Check for colision against surface
        World world = mData.getWorldRef();
        SurfaceIntersectionResult res = mIntersectionRes;
        world.intersectionTest(  pos.mX, pos.mY,
                vel.mX, vel.mY,
                dim.mX >> 1, res);

        // On landing, mNextPos is discarded and the snapped surface position replaces this frame's
        // gravity step.
        if (res.mSurface != null) {
            // Update the sprite's aligment data
            mData.setSurface(res.mSurface, res.mSegmentIndex, res.mLengthOffset);

            // Change the position. Sync the surface and data position
            res.mSurface.getSurfacePosition(res.mSegmentIndex, res.mLengthOffset, dim.mX >> 1, pos);

            mController.requestStateChange(Enemy1StateController.STATE_WALKING);
        } else {
            // Collision test
            AABB aabb = mTileAABB;
            boolean hitLeft, hitLeftHead, hitRight, hitRightHead;
            hitLeft = hitLeftHead = hitRight = hitRightHead = false;

            // Test left
            if (world.collisionTest(mNextPos.mX - (dim.mX >> 1), mNextPos.mY, aabb)) {
                hitLeft = true;
                mNextPos.mX = aabb.mMaxX + (dim.mX >> 1);
                vel.mX = 0;
            }

            // Test left head
            if (!hitLeft && world.collisionTest(mNextPos.mX - (dim.mX >> 1), mNextPos.mY - dim.mY, aabb)) {
                hitLeftHead = true;
                mNextPos.mX = aabb.mMaxX + (dim.mX >> 1);
                vel.mX = 0;
            }

            // Test right
            if (world.collisionTest(mNextPos.mX + (dim.mX >> 1), mNextPos.mY, aabb)) {
                hitRight = true;
                mNextPos.mX = aabb.mMinX - (dim.mX >> 1);
                vel.mX = 0;
            }

            // Test right head
            if (!hitRight && world.collisionTest(mNextPos.mX + (dim.mX >> 1), mNextPos.mY - dim.mY, aabb)) {
                hitRightHead = true;
                mNextPos.mX = aabb.mMinX - (dim.mX >> 1);
                vel.mX = 0;
            }

            // Synk next position with active position
            pos.set(mNextPos);
        }
    }
}
