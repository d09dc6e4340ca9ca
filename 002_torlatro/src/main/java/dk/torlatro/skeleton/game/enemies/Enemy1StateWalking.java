/*
 * Walks an Enemy1 along the segments of its surface by advancing an offset within the active
 * segment and converting that alignment back to a world position each frame. Stepping past a
 * segment end moves to the neighbouring segment, turns back at the inner edge when edge turning is
 * on, or switches to falling past the outer ends. Probes near the top of the box then push the
 * enemy off solid tiles and reverse it.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy1StateWalking extends Enemy1State {


    // Collision data
    private AABB mTileAABB;

    public Enemy1StateWalking(Enemy1Data data, Enemy1View view, Enemy1StateController controller) {
        mData = data;
        mView = view;
        mController = controller;

        // Allocate collision data
        mTileAABB = new AABB();
    }

    public void enter() {
        // Select first walking direction
        Vector2 vel = mData.getVelocityRef();
        // Speed is read from getWalkSpeed only here, so a change in Timer.mDt reaches the velocity
        // only when this state is entered again; update only flips its sign.
        if (mData.getDirection() == Enemy1Data.DIRECTION_RIGHT)
            vel.mX = mData.getWalkSpeed();
        else
            vel.mX = -mData.getWalkSpeed();
        vel.mY = 0;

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

        int surfaceIndex;
        int surfaceOffset;

        int dlen;

        int tempX;
        int tempY;

        // Get the surface reference
        Surface s = mData.getSurfaceRef();
        // A surface that is no longer solid drops the enemy into falling before any movement
        // happens.
        if (!s.getSolidity()) {
            mController.requestStateChange(Enemy1StateController.STATE_FALLING);
            return;
        }

        // Get the aligment data
        surfaceIndex = mData.getSurfaceIndex();
        surfaceOffset = mData.getSurfaceOffset();
        dlen = dim.mX >> 1;

        // Calculate new aligment data
        surfaceOffset += vel.mX;
        if (surfaceIndex == 0) {
            // This branch does not return, so the position and tile probes below still run with
            // the negative offset before falling takes over next frame.
            if (surfaceOffset < 0) {
                // Get off left side of surface
                mController.requestStateChange(Enemy1StateController.STATE_FALLING);
            } else if (surfaceOffset > dlen) {
                // Check for higher segments
                surfaceIndex ++;
                // Example: with half width 20, offset 15 plus velocity 10 gives 25, which becomes
                // offset 5 on segment 1.
                surfaceOffset -= dlen;
                mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            } else {
                mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            }

        } else if (surfaceIndex == (s.getNumSegments() - 1)) {
            // Atthe right edge of surface
            if (surfaceOffset < 0) {
                // Check for higher surface
                surfaceIndex --;
                // Example: an offset of -5 stepped back onto a previous segment of length 100
                // becomes 95 there.
                surfaceOffset += s.getSegmentLength(surfaceIndex);
                mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            } else if (surfaceOffset > dlen) {
                // Get off right side of surface
                mController.requestStateChange(Enemy1StateController.STATE_FALLING);
            } else {
            mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            }
        } else {
            // In the middle of surface
            if (surfaceOffset < 0) {
                surfaceIndex --;

                if (surfaceIndex == 0) {
                    // Turning keeps the current segment and reverses, leaving the slightly
                    // negative offset for this frame; without turning, the first segment is
                    // entered as if it were half a width long.
                    if (mData.getTurnAtEdge()) {
                        // Move back to the active segment to edge
                        surfaceIndex ++;
                        vel.mX = -vel.mX;
                        mData.setDirection(Enemy1Data.DIRECTION_RIGHT);
                    } else {
                        surfaceOffset += dlen;
                    }
                } else {
                    surfaceOffset += s.getSegmentLength(surfaceIndex);
                }

                mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            } else if (surfaceOffset > s.getSegmentLength(surfaceIndex)) {
                // Next segmnet
                surfaceIndex ++;

                // The same rule at the last segment: turning stays on the current segment, with
                // the offset past its length for this frame.
                if (surfaceIndex == (s.getNumSegments() - 1) && mData.getTurnAtEdge()) {
                    // Move back to the active segment to edge
                    surfaceIndex --;
                    vel.mX = -vel.mX;
                    mData.setDirection(Enemy1Data.DIRECTION_LEFT);
                } else {
                    // Example: offset 104 on a segment of length 100 becomes 4 on the next
                    // segment.
                    surfaceOffset -= s.getSegmentLength(surfaceIndex - 1);
                }

                mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            } else {
                mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            }
        }

        s.getSurfacePosition(surfaceIndex, surfaceOffset, dim.mX >> 1, pos);

        // Collision test
        AABB aabb = mTileAABB;
        World world = mData.getWorldRef();
        // Test left side
        int calcOffset = 10;

        tempX = pos.mX - (dim.mX >> 1);
        tempY = pos.mY - dim.mY + calcOffset;
        if (world.collisionTest(tempX, tempY, aabb)) {
            // Pushes the alignment forward by the overlap; for example, an edge at 1000 against a
            // tile side at 1030 adds 30. It then re-syncs the position and turns right.
            surfaceOffset += aabb.mMaxX - tempX;

            mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            s.getSurfacePosition(surfaceIndex, surfaceOffset, dim.mX >> 1, pos);
            vel.mX = -vel.mX;
            mData.setDirection(Enemy1Data.DIRECTION_RIGHT);
        }

        // Test right side
        tempX = pos.mX + (dim.mX >> 1);
        tempY = pos.mY - dim.mY + calcOffset;
        if (world.collisionTest(tempX, tempY, aabb)) {
            surfaceOffset -= (tempX - aabb.mMinX);
            mData.setSurfacePosition(surfaceIndex, surfaceOffset);
            s.getSurfacePosition(surfaceIndex, surfaceOffset, dim.mX >> 1, pos);
            vel.mX = -vel.mX;
            mData.setDirection(Enemy1Data.DIRECTION_LEFT);
        }
    }
}
