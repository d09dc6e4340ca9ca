/*
 * Moves a jumping enemy under gravity, starting from the upward speed set by the anticipating
 * state. The jump ends when the enemy gets back to its take-off height and switches to walking. On
 * that frame the controller moves it back onto its stored surface position. While rising, a tile
 * hit at either top corner stops the ascent.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.SoundBufferPositional;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2StateJumping extends Enemy2State {

    public Enemy2StateJumping(Enemy2Data data, Enemy2View view, Enemy2StateController controller) {
        mData = data;
        mView = view;
        mController = controller;

        mTileAABB = new AABB();
    }

    private AABB mTileAABB;
    
    /**
     * Take-off height; the jump ends when pos.mY returns to it or goes past it.
     */
    private int mStartHeight;

    @Override
    public void enter() {
        mView.setAnimState(Enemy2View.STATE_ANIM_JUMP);

        Vector2 pos = mData.getPositionRef();
        // Plays a positional sound at the take-off point.
        SoundBufferPositional.play(11, 200, pos.mX, pos.mY);
        mStartHeight = pos.mY;
    }

    @Override
    public void exit() {
    }

    @Override
    public void update() {
        Vector2 vel = mData.getVelocityRef();
        Vector2 pos = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        // Unlike falling, no maximum is applied to the speed here.
        vel.mY += Timer.mFeatureWorldGravity;

        pos.add(vel);

        if (pos.mY >= mStartHeight) {
            // pos is not snapped here; the controller's walking branch rebuilds it from the
            // surface in the same update.
            mController.requestStateChange(Enemy2StateController.STATE_WALKING);
        } else if (vel.mY < 0) {
            World w = mData.getWorldRef();
            if (w.collisionTest(pos.mX - (dim.mX >> 1), pos.mY - dim.mY, mTileAABB)) {
                pos.mY = dim.mY + mTileAABB.mMaxY;
                vel.mY = 0;
            }
            if (w.collisionTest(pos.mX + (dim.mX >> 1), pos.mY - dim.mY, mTileAABB)) {
                pos.mY = dim.mY + mTileAABB.mMaxY;
                vel.mY = 0;
            }
        }
    }
}
