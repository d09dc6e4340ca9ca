/*
 * Assembles one walking enemy from a shared Enemy1Data, an Enemy1View and an
 * Enemy1StateController, in that order, because the controller picks its starting state from the
 * data's position while it is being built. Each update steps the controller before the view, and
 * eventKill moves the controller into its dying state.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy1 {
    private Enemy1Data mData;
    private Enemy1View mView;
    private Enemy1StateController mStateController;

    public Enemy1(World world, Vector2 position) {
        mData = new Enemy1Data(world);
        mData.setPosition(position);
        mData.setPositionPrev(position);

        mView = new Enemy1View(mData);
        mStateController = new Enemy1StateController(mData, mView);
    }

    public Enemy1Data getDataRef() {
        return mData;
    }

    public void update() {
        mStateController.update();
        mView.update();
    }

    public void draw(Vector2 cameraPosition) {
        mView.draw(cameraPosition);
    }

    public void eventKill() {
        mStateController.requestStateChange(Enemy1StateController.STATE_DIEING);
    }
}
