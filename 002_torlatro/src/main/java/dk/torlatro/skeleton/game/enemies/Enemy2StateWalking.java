/*
 * Sets the walking speed from the facing direction. After a randomized wait it asks for the
 * anticipating state, which leads to a jump.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2StateWalking extends Enemy2State {

    public Enemy2StateWalking(Enemy2Data data, Enemy2View view, Enemy2StateController controller) {
        mData = data;
        mView = view;
        mController = controller;
    }
    private int mTimeToJump;

    @Override
    public void enter() {
        Vector2 vel = mData.getVelocityRef();

        if(mData.getDirection() == 1) {
            // Direction 1 walks toward positive x; any other value walks toward negative x.
            vel.mX = mData.getWalkSpeed();
        }else {
            vel.mX = -mData.getWalkSpeed();
        }

        vel.mY = 0;

        // The wait is 1500 plus a scaled random part. If get16 returns 32768, this gives 1500 +
        // (32768 * 1500 >> 16) = 2250.
        mTimeToJump = 1500 + (PMRandom.get16() * 1500 >> 16);  // 1.5 sec plus up to 1.5 sec random

        mView.setAnimState(Enemy2View.STATE_ANIM_RUN);
    }

    @Override
    public void exit() {
    }

    @Override
    public void update() {
        mTimeToJump -= Timer.mDt;

        if (mTimeToJump <= 0) {
            mController.requestStateChange(Enemy2StateController.STATE_ANTICIPATION);
        }
    }
}
