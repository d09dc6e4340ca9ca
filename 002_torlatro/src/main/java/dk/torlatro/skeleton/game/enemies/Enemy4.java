/*
 * Ties one enemy's data, view and state controller together for the game loop. The view must exist
 * before the controller, because the controller enters the idle state at once and that uses the
 * view. update runs the controller before the view, and draw also draws the enemy's bomb.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy4 {

    private Enemy4Data mData;
    private Enemy4View mView;

    private Enemy4StateController mStateController;

    public Enemy4(World world, Vector2 position) {
        mData = new Enemy4Data(world);
        mData.setPosition(position);

        mView = new Enemy4View(mData);

        mStateController = new Enemy4StateController(mData, mView);
    }

    public Enemy4Data getDataRef() {
        return mData;
    }

    public void update() {
        mStateController.update();
        mView.update();
    }

    public void draw(Vector2 camPos) {
        mView.draw(camPos);
        // Get bomb and draw it
        mData.getBombRef().draw(camPos);
    }

    /**
     * Calling this while already dying re-enters that state, which restarts its respawn timer.
     */
    public void eventKill() {
        mStateController.requestStateChange(Enemy4StateController.STATE_DIEING);
    }

}
