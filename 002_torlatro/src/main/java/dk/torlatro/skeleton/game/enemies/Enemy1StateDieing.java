package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Jumps up, then falls through the world with no collision until it drops below the bottom.
 */
public class Enemy1StateDieing extends Enemy1State {

    private int mWorldHeight;

    private World mWorldImport;
    private Vector2 mVector2Import;

    public Enemy1StateDieing(Enemy1Data data, Enemy1View view, Enemy1StateController controller) {
        mData = data;
        mView = view;
        mController = controller;

        // Read once at construction, so a world whose height changes later is not seen.
        mWorldHeight = mData.getWorldRef().getWorldMaxY();
    }

    public void enter() {
        // Grab the sprites velocity on enter
        Vector2 vel = mData.getVelocityRef();
        // Jump on entrer
        vel.mX = 0;
        // Upward kick; negative y is up, since gravity adds to y.
        vel.mY = -242424;

        // Set dying animation
        mView.setAnimState(Enemy1View.STATE_ANIM_DIE);

        // From here isAlive is false while isEnabled stays true until the enemy leaves the world.
        mData.setState(Enemy1Data.ENEMY_STATE_DEAD);
    }

    public void exit() {
    }

    public void update() {
        // Set some values to local variables for increased speed
        Vector2 pos = mData.getPositionRef();
        Vector2 vel = mData.getVelocityRef();
        Vector2 dim = mData.getDimensionRef();

        // Let gravity kick in (velocity needed to keep the sprite from stoping at
        // his "top", and thus let the sprite be affacted by gravity again)
        vel.mY += Timer.mFeatureWorldGravity;
        if (vel.mY > Timer.mFeatureWorldGravityMax)
            vel.mY = Timer.mFeatureWorldGravityMax;

        // Move outselves
        pos.add(vel);
        // Check if we need have entered the hole
        if (pos.mY - dim.mY > mWorldHeight) {
            mData.setState(Enemy1Data.ENEMY_STATE_DISABLED);
        }
    }
}
