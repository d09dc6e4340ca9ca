/*
 * Runs one enemy's state machine. It builds one object for each state, all sharing the same data
 * and view and this controller, and passes each update to the active state. After that state runs,
 * enemies that are walking, anticipating or landed are moved along their surface here. They cross
 * segment boundaries, fall off the ends, turn at edges when set to, and reverse when a tile blocks
 * either side. States switch through requestStateChange. The starting state is chosen once in the
 * constructor.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2StateController {

    private Enemy2Data mData;
    private Enemy2View mView;

    /**
     * IDs accepted by requestStateChange; update also checks them to pick which states get surface
     * movement.
     */
    public static final int STATE_FALLING = 0;
    public static final int STATE_WALKING = 1;
    public static final int STATE_ANTICIPATION = 2;
    public static final int STATE_JUMPING = 3;
    public static final int STATE_LANDED = 4;
    public static final int STATE_DIEING = 5;

    /**
     * The ID and the state object are always set together, because update's surface branch reads
     * only the ID.
     */
    private int mActiveStateID;
    private Enemy2State mActiveState;
    private Enemy2StateWalking mStateWalking;
    private Enemy2StateAnticipating mStateAnticipating;
    private Enemy2StateJumping mStateJumping;
    private Enemy2StateFalling mStateFalling;
    private Enemy2StateLanding mStateLanding;
    private Enemy2StateDieing mStateDieing;

    public Enemy2StateController(Enemy2Data data, Enemy2View view) {
        mData = data;
        mView = view;

        mStateWalking = new Enemy2StateWalking(mData, mView, this);
        mStateAnticipating = new Enemy2StateAnticipating(mData, mView, this);
        mStateJumping = new Enemy2StateJumping(mData, mView, this);
        mStateFalling = new Enemy2StateFalling(mData, mView, this);
        mStateLanding = new Enemy2StateLanding(mData, mView, this);
        mStateDieing = new Enemy2StateDieing(mData, mView, this);

        // Scratch box reused by both side probes in update; collisionTest fills it with the bounds
        // of the tile that was hit.
        mTileAABB = new AABB();

        // Must run last because it calls enter on a state object, so every state object must
        // already exist.
        setInitialState();
    }

    private AABB mTileAABB;

    public void update() {
        Vector2 vel = mData.getVelocityRef();
        Vector2 pos = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        // Records the position before the state or the surface code moves it.
        mData.setPositionPrev(pos);

        // The state runs first, so a change it requests is already in mActiveStateID for the check
        // below.
        mActiveState.update();

        // Only grounded states are moved here; the falling, jumping and dying states move pos
        // themselves.
        if (mActiveStateID == STATE_WALKING || mActiveStateID == STATE_ANTICIPATION || mActiveStateID == STATE_LANDED) {
            Surface s = mData.getSurfaceRef();

            // A surface that is no longer solid drops the enemy into falling, and the rest is
            // skipped this frame.
            if (s.getSolidity() == false) {
                requestStateChange(STATE_FALLING);
            } else {
                int index = mData.getSurfaceIndex();
                int offset = mData.getSurfaceOffset();
                // Half the enemy width stands in for the usable length of the first and last
                // segments.
                int halfWidth = dim.mX >> 1;

                offset = offset + vel.mX;

                // First segment: going below zero falls off. Going past halfWidth carries the
                // excess into segment 1; with halfWidth 10 and offset 12, that gives index 1,
                // offset 2.
                if (index == 0) {
                    // code to check if turn event in first segment              
                    if (offset < 0) {
                        requestStateChange(STATE_FALLING);
                    } else if (offset > halfWidth) {
                        index++;
                        offset = offset - halfWidth;
                        mData.setSurfacePosition(index, offset);
                    } else {
                        mData.setSurfacePosition(index, offset);
                    }
                } else if (index == s.getNumSegments() - 1) {
                    // code to check if turn event in last segment

                    if (offset < 0) {
                        index--;
                        offset = offset + s.getSegmentLength(index);
                        mData.setSurfacePosition(index, offset);
                    } else if (offset > halfWidth) {
                        requestStateChange(STATE_FALLING);
                    } else {
                        mData.setSurfacePosition(index, offset);
                    }
                } else {
                    // code to check if turn event in random segment
                    if (offset < 0) {
                        index--;
                        if (index == 0) {
                            // Turning restores the index, flips the speed and sets direction 1,
                            // which walking's enter turns into positive x speed.
                            if (mData.getTurnAtEdge()) {
                                index++;
                                vel.mX = -vel.mX;
                                mData.setDirection(1);
                            } else {
                                // wrap
                                offset = offset + halfWidth;
                            }
                        } else {
                            offset = offset + s.getSegmentLength(index);
                        }
                        mData.setSurfacePosition(index, offset);
                    } else if (offset > s.getSegmentLength(index)) {
                        index++;

                        if (index == s.getNumSegments() - 1) {
                            // Entering the last segment turns around when enabled and sets
                            // direction 0, which walking treats as negative speed.
                            if (mData.getTurnAtEdge()) {
                                index--;
                                vel.mX = -vel.mX;
                                mData.setDirection(0);
                            } else {
                                // wrap
                                offset = offset - s.getSegmentLength(index - 1);
                            }
                        } else {
                            offset = offset - s.getSegmentLength(index - 1);
                        }
                        mData.setSurfacePosition(index, offset);
                    } else {
                        mData.setSurfacePosition(index, offset);
                    }
                }

                // Rebuilds pos from the stored segment index and offset, so a grounded enemy's
                // world position follows its surface position.
                s.getSurfacePosition(index, offset, halfWidth, pos);

                World w = mData.getWorldRef();
                int yOffset = 10;
                int probeX = pos.mX - (dim.mX >> 1);
                // Probes start 10 units below pos.mY - dim.mY, at the enemy's left edge and then
                // its right edge.
                int probeY = (pos.mY - dim.mY) + yOffset;

                // turning on blocks
                if (w.collisionTest(probeX, probeY, mTileAABB)) {
                    offset = offset + (mTileAABB.mMaxX - probeX);
                    mData.setSurfacePosition(index, offset);
                    s.getSurfacePosition(index, offset, halfWidth, pos);
                    vel.mX = -vel.mX;
                    mData.setDirection(1);
                }

                probeX = pos.mX + (dim.mX >> 1);
                probeY = (pos.mY - dim.mY) + yOffset;
                // Mirror of the left check: the offset moves left by the overlap past the tile's
                // left edge, and the direction becomes 0.
                if (w.collisionTest(probeX, probeY, mTileAABB)) {
                    offset = offset - (probeX - mTileAABB.mMinX);
                    mData.setSurfacePosition(index, offset);
                    s.getSurfacePosition(index, offset, halfWidth, pos);
                    vel.mX = -vel.mX;
                    mData.setDirection(0);
                }
            }
        }
    }

    /**
     * Calls exit on the old state, then enter on the new one. An ID outside the six constants
     * leaves mActiveState unchanged, so that state gets enter again.
     */
    public void requestStateChange(int stateID) {
        mActiveState.exit();
        mActiveStateID = stateID;

        switch (stateID) {
            case STATE_WALKING:
                mActiveState = mStateWalking;
                break;
            case STATE_ANTICIPATION:
                mActiveState = mStateAnticipating;
                break;
            case STATE_JUMPING:
                mActiveState = mStateJumping;
                break;
            case STATE_FALLING:
                mActiveState = mStateFalling;
                break;
            case STATE_LANDED:
                mActiveState = mStateLanding;
                break;
            case STATE_DIEING:
                mActiveState = mStateDieing;
                break;
        }

        mActiveState.enter();
    }

    /**
     * Sets the state fields directly instead of calling requestStateChange, because there is no
     * prior state to call exit on.
     */
    private void setInitialState() {
        Vector2 pos = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        SurfaceIntersectionResult res = new SurfaceIntersectionResult();
        // Looks for a surface within 1048576 down, starting 65536 above the spawn point. A hit
        // snaps the enemy onto the surface and it starts walking; otherwise it starts falling.
        mData.getWorldRef().intersectionTest(pos.mX, pos.mY - 65536, 0, 1048576, dim.mX >> 1, res);

        if (res.mSurface != null) {
            mData.setSurface(res.mSurface, res.mSegmentIndex, res.mLengthOffset);
            res.mSurface.getSurfacePosition(res.mSegmentIndex, res.mLengthOffset, dim.mX >> 1, pos);
            mActiveStateID = STATE_WALKING;
            mActiveState = mStateWalking;
            mActiveState.enter();
        } else {
            mActiveStateID = STATE_FALLING;
            mActiveState = mStateFalling;
            mActiveState.enter();
        }
    }
}
