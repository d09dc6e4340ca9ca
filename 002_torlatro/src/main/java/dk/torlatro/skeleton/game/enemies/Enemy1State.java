package dk.torlatro.skeleton.game.enemies;

/**
 * Base state with empty hooks; subclasses set the three fields in their constructors.
 */
public class Enemy1State {
    protected Enemy1StateController mController;
    protected Enemy1Data mData;
    protected Enemy1View mView;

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
