/*
 * Builds one enemy from an Enemy2Data whose position and previous position are set before the
 * Enemy2View and Enemy2StateController receive it. Each update calls the controller and then the
 * view; draw passes the camera position to the view, and eventKill requests STATE_DIEING.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy2 {

    private Enemy2Data mData;
    private Enemy2View mView;
    private Enemy2StateController mStateController;

    public Enemy2(World world, Vector2 position) {
        mData = new Enemy2Data(world);
        mData.setPosition(position);
        mData.setPositionPrev(position);

        mView = new Enemy2View(mData);
        mStateController = new Enemy2StateController(mData, mView);
    }

    public Enemy2Data getDataRef() {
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
        mStateController.requestStateChange(Enemy2StateController.STATE_DIEING);
    }

}
