package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Moves along the current surface by segment index and length offset, turning at obstacles and
 * optionally at edges.
 */
public class Enemy3StateWalking extends Enemy3State {

    private AABB mTileAABB;

    public Enemy3StateWalking(Enemy3Data data, Enemy3View view, Enemy3StateController control) {
        mData = data;
        mView = view;
        mController = control;

        mTileAABB = new AABB();
    }

    public void enter() {
        Vector2 enemyVel = mData.getVelocityRef();
        // Direction 1 is right
        if (mData.getDirection() == 1) {
            enemyVel.mX = mData.getWalkSpeed();
        } else {
            enemyVel.mX = -mData.getWalkSpeed();
        }
        enemyVel.mY = 0;

        mView.setAnimState(Enemy3View.STATE_ANIM_RUN);
    }

    public void exit() {
    }

    public void update() {
        Vector2 enemyVel = mData.getVelocityRef();
        Vector2 enemyPos = mData.getPositionRef();
        Vector2 enemyDim = mData.getDimensionRef();
        Surface surface = mData.getSurfaceRef();

        // Check wether the surface we are on can be walked on
        if (surface.getSolidity() == false) {
            mController.requestStateChange(Enemy3StateController.STATE_FALLING);
        } else {

            //********************************************
            // Game specific behavior
            // Walk the surface
            int segment = mData.getSurfaceIndex();
            int offset = mData.getSurfaceOffset();

            // The end segments are treated as half a body width long, so the enemy walks until its
            // centre is half a width past the last point.
            int halfW = enemyDim.mX >> 1;

            // Apply velocity to surface offset
            offset += enemyVel.mX;

            if (segment == 0) {
                // Left end

                // Check for leaving the surface
                if (offset < 0) {
                    mController.requestStateChange(Enemy3StateController.STATE_FALLING);
                } else if (offset > halfW) {
                    // Moving past the half-width end cap carries the surplus into segment 1,
                    // starting from its beginning.
                    segment++;
                    offset -= halfW;
                    mData.setSurfacePosition(segment, offset);
                } else {
                    mData.setSurfacePosition(segment, offset);
                }
            } else if (segment == surface.getNumSegments() - 1) {
                // Right end

                // Check for leaving the surface
                if (offset < 0) {
                    segment--;
                    // Stepping back from the last segment wraps onto the end of the previous
                    // segment.
                    offset += surface.getSegmentLength(segment);
                    mData.setSurfacePosition(segment, offset);
                } else if (offset > halfW) {
                    mController.requestStateChange(Enemy3StateController.STATE_FALLING);
                } else {
                    mData.setSurfacePosition(segment, offset);
                }
            } else {
                // General segment

                // Check for turning
                if (offset < 0) {
                    segment--;
                    // Going back into segment 0 either turns the enemy round, staying on this
                    // segment with the negative offset left as is, or enters the end cap at halfW
                    // plus the overshoot.
                    if (segment == 0) {
                        if (mData.getTurnAtEdge() == true) {
                            segment++;
                            enemyVel.mX = -enemyVel.mX;
                            mData.setDirection(1);
                        } else {
                            offset += halfW;
                        }
                    } else {
                        offset += surface.getSegmentLength(segment);
                    }
                    mData.setSurfacePosition(segment, offset);
                } else if (offset > surface.getSegmentLength(segment)) {
                    segment++;
                    // With turn-at-edge set, the enemy never enters the last segment; the offset
                    // stays past this segment's length for this tick.
                    if ((segment == surface.getNumSegments() - 1) && (mData.getTurnAtEdge() == true)) {
                        segment--;
                        enemyVel.mX = -enemyVel.mX;
                        mData.setDirection(0);
                    } else {
                        offset -= surface.getSegmentLength(segment - 1);
                    }
                    mData.setSurfacePosition(segment, offset);
                } else {
                    // No turning, but moving on segment
                    mData.setSurfacePosition(segment, offset);
                }
            }//end else - general segment

            surface.getSurfacePosition(segment, offset, enemyDim.mX >> 1, enemyPos);

            // Check for collision with mapobject
            World world = mData.getWorldRef();

            // The probes sit 10 fixed-point units below the head, so a tile that only touches the
            // top of the head does not count.
            int collisionOffset = 10;

            int checkPosX = enemyPos.mX - (enemyDim.mX >> 1);
            int checkPosY = enemyPos.mY - enemyDim.mY + collisionOffset;
            if (world.collisionTest(checkPosX, checkPosY, mTileAABB)) {
                // Correct offset on surface so that we are safely on the right side of the obstacle
                offset += (mTileAABB.mMaxX - checkPosX);
                mData.setSurfacePosition(segment, offset);
                // Correct our position based on the new surface offset
                surface.getSurfacePosition(segment, offset, enemyDim.mX >> 1, enemyPos);
                // We are walking left so turn right
                enemyVel.mX = -enemyVel.mX;
                mData.setDirection(1);
            }

            // The right probe uses the position that may already have been corrected by the left
            // probe.
            checkPosX = enemyPos.mX + (enemyDim.mX >> 1);
            checkPosY = enemyPos.mY - enemyDim.mY + collisionOffset;
            if (world.collisionTest(checkPosX, checkPosY, mTileAABB)) {
                // Correct offset on surface so that we are safely on the left side of the obstacle
                offset -= (checkPosX - mTileAABB.mMinX);
                mData.setSurfacePosition(segment, offset);
                // Correct our position based on the new surface offset
                surface.getSurfacePosition(segment, offset, enemyDim.mX >> 1, enemyPos);
                // We are walking right so turn left
                enemyVel.mX = -enemyVel.mX;
                mData.setDirection(0);
            }

        }//end if - surface solid
    }
}
