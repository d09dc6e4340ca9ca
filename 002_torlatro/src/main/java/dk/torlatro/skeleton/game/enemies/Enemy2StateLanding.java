/*
 * Plays the landing animation, counts 2000 down by Timer.mDt, and then returns to walking.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;

public class Enemy2StateLanding extends Enemy2State {

    public Enemy2StateLanding(Enemy2Data data, Enemy2View view, Enemy2StateController controller) {
        mData = data;
        mView = view;
        mController = controller;
    }
    private int mLandingDelay;

    @Override
    public void enter() {
        mView.setAnimState(Enemy2View.STATE_ANIM_LAND);
        mLandingDelay = 2000;
    }

    @Override
    public void exit() {
    }

    @Override
    public void update() {
        // Whatever time is left over past zero is not carried into the walking state.
        mLandingDelay -= Timer.mDt;

        if (mLandingDelay <= 0) {
            mController.requestStateChange(Enemy2StateController.STATE_WALKING);
        }
    }
}
