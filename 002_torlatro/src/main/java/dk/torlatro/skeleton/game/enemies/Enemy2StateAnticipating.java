/*
 * Holds the enemy still for a fixed delay, then gives it an upward speed and switches to the
 * jumping state.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2StateAnticipating extends Enemy2State {

    public Enemy2StateAnticipating(Enemy2Data data, Enemy2View view, Enemy2StateController controller) {
        mData = data;
        mView = view;
        mController = controller;
    }

    private int mJumpDelay;

    @Override
    public void enter() {
        Vector2 vel = mData.getVelocityRef();
        vel.mX = 0;
        vel.mY = 0;

        mView.setAnimState(Enemy2View.STATE_ANIM_ANTICIPATE);

        // The Timer.mDt counts subtracted each update reach this 1500 before the jump starts.
        mJumpDelay = 1500;  // 1.5 sec
    }

    @Override
    public void exit() {
    }

    @Override
    public void update() {
        Vector2 vel = mData.getVelocityRef();

        mJumpDelay -= Timer.mDt;

        if (mJumpDelay <= 0) {
            // Above 34 the launch speed is capped. At exactly 34 the scaled branch gives (-1280000
            // * 34) >> 6 = -680000, so both branches meet there. At 16 it gives -320000.
            if (Timer.mDt > 34) {
                vel.mY = -680000;
            } else {
                vel.mY = (-1280000 * Timer.mDt) >> 6;
            }

            mController.requestStateChange(Enemy2StateController.STATE_JUMPING);
        }
    }
}
