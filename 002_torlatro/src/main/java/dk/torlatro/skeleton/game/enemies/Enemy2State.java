package dk.torlatro.skeleton.game.enemies;

/**
 * Base state with empty hooks; subclasses set the fields.
 */
public class Enemy2State {

    protected Enemy2StateController mController;
    protected Enemy2Data mData;
    protected Enemy2View mView;

    public void enter() {
        // Default do nothing
    }

    public void exit() {
        // Default do nothing
    }

    public void update() {
        // Default do nothing
    }
}
