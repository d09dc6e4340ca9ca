/*
 * Keeps the enemy dead for a timer, then plays a respawn animation, and returns it to idle once
 * the view reports that animation done.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;

public class Enemy4StateDieing extends Enemy4State {

    private int mRespawnTimer;

    public Enemy4StateDieing(Enemy4Data data, Enemy4View view, Enemy4StateController control) {
        mData = data;
        mView = view;
        mController = control;
    }

    public void enter() {
        mView.setAnimState(Enemy4View.STATE_ANIM_DIE);
        mData.setState(Enemy4Data.ENEMY_STATE_DEAD);
        // Counted down by Timer.mDt on each update.
        mRespawnTimer = 10000;
    }

    public void exit() {
    }

    public void update() {
        if (mRespawnTimer > 0) {
            mRespawnTimer -= Timer.mDt;
            // isRespawnDone is checked only from the following tick on.
            if (mRespawnTimer <= 0) {
                // Start the respawn animation
                mView.setAnimState(Enemy4View.STATE_ANIM_RESPAWN);
            }
        } else {
            // The enemy is marked alive before idle is entered.
            if (mView.isRespawnDone()) {
                mData.setState(Enemy4Data.ENEMY_STATE_ALIVE);
                mController.requestStateChange(Enemy4StateController.STATE_IDLING);
            }
        }
    }
}
