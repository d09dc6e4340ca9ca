/*
 * Plays a wind-up. On the tick the wind-up ends, it switches to the spew animation, plays a
 * positional sound and fires the bomb. It returns to idle after a second countdown.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.SoundBufferPositional;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy4StateShooting extends Enemy4State {

    private int mAnticipateTimer;
    private int mSpewTimer;

    public Enemy4StateShooting(Enemy4Data data, Enemy4View view, Enemy4StateController control) {
        mData = data;
        mView = view;
        mController = control;
    }

    public void enter() {
        mView.setAnimState(Enemy4View.STATE_ANIM_ANTICIPATE);
        mAnticipateTimer = 500;
        // Both timers reset on each entry, so every shot gets fresh wind-up and spew countdowns.
        mSpewTimer = 500;
    }

    public void exit() {
    }

    public void update() {
        if (mAnticipateTimer > 0) {
            mAnticipateTimer -= Timer.mDt;
            // Firing happens only on the tick the wind-up crosses zero, so it fires exactly once
            // per entry.
            if (mAnticipateTimer <= 0) {
                mView.setAnimState(Enemy4View.STATE_ANIM_SPEW);
                //play sound
                Vector2 enemyPos = mData.getPositionRef();
                SoundBufferPositional.play(8, 200, enemyPos.mX, enemyPos.mY);
                mController.fireBomb();
            }
        } else {
            mSpewTimer -= Timer.mDt;

            if (mSpewTimer <= 0) {
                mController.requestStateChange(Enemy4StateController.STATE_IDLING);
            }
        }
    }

}
