/*
 * Waits a randomized delay, then switches to shooting once the bomb is no longer active.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Timer;

public class Enemy4StateIdling extends Enemy4State {

    private int mTimeToShoot;

    public Enemy4StateIdling(Enemy4Data data, Enemy4View view, Enemy4StateController control) {
        mData = data;
        mView = view;
        mController = control;
    }

    public void enter() {
        mView.setAnimState(Enemy4View.STATE_ANIM_IDLE);
        // Adds (get16() * 50) >> 16 to 2300: a get16 of 32768 gives 1638400 >> 16 = 25, so 2325.
        mTimeToShoot = 2300 + ((PMRandom.get16() * 50) >> 16);
    }

    public void exit() {
    }

    public void update() {
        mTimeToShoot -= Timer.mDt;

        FruitBomb bomb = mData.getBombRef();

        // The timer keeps going negative while the bomb is active, so the shot comes on the first
        // tick the bomb is free.
        if ((mTimeToShoot <= 0) && (bomb.getActive() == false)) {
            mController.requestStateChange(Enemy4StateController.STATE_SHOOTING);
        }
    }

}
