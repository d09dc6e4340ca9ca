/*
 * Runs the death: the enemy gets an upward kick and no horizontal speed, then falls under capped
 * gravity without collision. Once its top edge is below the world's maximum Y, its data state is
 * set to 2.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2StateDieing extends Enemy2State {

    private int mWorldHeight;

    public Enemy2StateDieing(Enemy2Data data, Enemy2View view, Enemy2StateController controller) {
        mData = data;
        mView = view;
        mController = controller;

        // The world's maximum Y is read once, when the state object is built.
        mWorldHeight = mData.getWorldRef().getWorldMaxY();
    }

    @Override
    public void enter() {
        Vector2 vel = mData.getVelocityRef();

        vel.mX = 0;
        vel.mY = -250000;

        mView.setAnimState(Enemy2View.STATE_ANIM_DIE);
        // Marks the data state as 1 on entry, before the fall begins.
        mData.setState(1);
    }

    @Override
    public void exit() {
    }

    @Override
    public void update() {
        Vector2 pos = mData.getPositionRef();
        Vector2 vel = mData.getVelocityRef();
        Vector2 dim = mData.getDimensionRef();

        vel.mY += Timer.mFeatureWorldGravity;
        if (vel.mY > Timer.mFeatureWorldGravityMax) {
            vel.mY = Timer.mFeatureWorldGravityMax;
        }

        pos.add(vel);

        // pos.mY - dim.mY is the top edge, so the check waits until the whole body is past the
        // limit.
        if (pos.mY - dim.mY > mWorldHeight) {
            mData.setState(2);
        }
    }
}
