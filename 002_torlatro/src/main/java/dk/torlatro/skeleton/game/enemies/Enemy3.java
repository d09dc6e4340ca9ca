/*
 * Builds an Enemy3 from its data, view and state controller. The data comes first because the
 * other two take it, and the controller also takes the view. Each update advances the behaviour
 * before the animation.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy3 {

    private Enemy3Data mData;
    private Enemy3View mView;
    private Enemy3StateController mStateController;

    public Enemy3(World world, Vector2 position){
        mData = new Enemy3Data(world);
        mData.setPosition(position);
        // Starts the previous position equal to the spawn point.
        mData.setPositionPrev(position);
        
        mView = new Enemy3View(mData);
        mStateController = new Enemy3StateController(mData, mView);
    }

    public Enemy3Data getDataRef() {
        return mData;
    }

    public void update() {
        mStateController.update();
        // The view updates after the controller, so it advances the animation picked in this
        // frame.
        mView.update();
    }

    public void draw(Vector2 cameraPos) {
        mView.draw(cameraPos);
    }

    /**
     * Asks the controller for STATE_DIEING.
     */
    public void eventKill() {
        mStateController.requestStateChange(Enemy3StateController.STATE_DIEING);
    }
}
