/*
 * Base for the enemy's states: each hook does nothing, and subclasses fill the shared fields in
 * their constructors.
 */
package dk.torlatro.skeleton.game.enemies;

public class Enemy4State {

    protected Enemy4StateController mController;
    protected Enemy4Data mData;
    protected Enemy4View mView;

    public void enter() {
    }

    public void exit() {
    }

    public void update() {
    }
}
