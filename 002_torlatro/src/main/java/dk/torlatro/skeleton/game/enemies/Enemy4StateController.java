/*
 * Runs one enemy's idle, shooting and dying states, starting in idle, and fires its bomb. Only the
 * active state is updated. A switch calls exit on the old state and enter on the new one.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.math.Vector2;

public class Enemy4StateController {

    private Enemy4Data mData;
    private Enemy4View mView;

    public static final int STATE_IDLING = 0;
    public static final int STATE_SHOOTING = 1;
    public static final int STATE_DIEING = 2;

    private int mActiveStateID;
    private Enemy4State mActiveState;

    private Enemy4StateIdling mStateIdling;
    private Enemy4StateShooting mStateShooting;
    private Enemy4StateDieing mStateDieing;

    public Enemy4StateController(Enemy4Data data, Enemy4View view) {
        mData = data;
        mView = view;

        mStateIdling = new Enemy4StateIdling(mData, mView, this);
        mStateShooting = new Enemy4StateShooting(mData, mView, this);
        mStateDieing = new Enemy4StateDieing(mData, mView, this);

        // Begin with the idling state
        mActiveStateID = STATE_IDLING;
        mActiveState = mStateIdling;
        mActiveState.enter();
    }

    public void update() {
        mActiveState.update();
    }

    /**
     * An unrecognized ID keeps the current state but still runs its exit and enter, and
     * mActiveStateID is left holding that ID.
     */
    public void requestStateChange(int nextStateID) {
        mActiveState.exit();
        mActiveStateID = nextStateID;

        switch (mActiveStateID) {
            case STATE_IDLING:
                mActiveState = mStateIdling;
                break;
            case STATE_SHOOTING:
                mActiveState = mStateShooting;
                break;
            case STATE_DIEING:
                mActiveState = mStateDieing;
                break;
            default:
                break;
        }

        mActiveState.enter();
    }

    /**
     * The bomb starts on the facing side with the same upward offset in both directions. A
     * direction other than left or right fires nothing.
     */
    public void fireBomb() {
        Vector2 enemyPos = mData.getPositionRef();
        FruitBomb bomb = mData.getBombRef();

        switch (mData.getDirection()) {
            case Enemy4Data.DIRECTION_LEFT:
                bomb.fire(-1, enemyPos.mX - 524288, enemyPos.mY - 1507328);
                break;
            case Enemy4Data.DIRECTION_RIGHT:
                bomb.fire(+1, enemyPos.mX + 524288, enemyPos.mY - 1507328);
                break;
            default:
                break;
        }
    }
}
