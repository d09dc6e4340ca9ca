/*
 * Plays the enemy's death fall. enter launches it upward and marks it dead. Each update then
 * applies clamped gravity with no collision, and marks the enemy disabled once its top edge drops
 * below the world.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy3StateDieing extends Enemy3State {

    private int mWorldHeight;

    public Enemy3StateDieing(Enemy3Data data, Enemy3View view, Enemy3StateController control) {
        mData = data;
        mView = view;
        mController = control;

        // Read once here, so later changes to the world's max Y are not seen.
        mWorldHeight = mData.getWorldRef().getWorldMaxY();
    }

    public void enter() {
        Vector2 enemyVel = mData.getVelocityRef();
        enemyVel.mX = 0;
        // Negative Y moves the enemy up, since gravity adds to mY and the exit test compares
        // against the world's maximum Y.
        enemyVel.mY = -250000;

        mView.setAnimState(Enemy3View.STATE_ANIM_DIE);
        // Dead
        mData.setState(1);
    }

    public void exit() {
    }

    public void update() {
        Vector2 enemyPos = mData.getPositionRef();
        Vector2 enemyVel = mData.getVelocityRef();
        Vector2 enemyDim = mData.getDimensionRef();

        // Apply physics
        enemyVel.mY += Timer.mFeatureWorldGravity;
        // Clamp velocity
        if (enemyVel.mY > Timer.mFeatureWorldGravityMax) {
            enemyVel.mY = Timer.mFeatureWorldGravityMax;
        }

        // Apply velocity
        enemyPos.add(enemyVel);

        // Subtracting the height tests the top edge, so the whole body is below the world before
        // the state is set.
        if ((enemyPos.mY - enemyDim.mY) > mWorldHeight) {
            // Disabled once fallen out of the world
            mData.setState(2);
        }
    }

}
