/*
 * Base for the Enemy3 states: it holds the shared data, view and controller references, and its
 * enter, exit and update do nothing.
 */
package dk.torlatro.skeleton.game.enemies;

public class Enemy3State {

    protected Enemy3Data mData;
    protected Enemy3View mView;
    protected Enemy3StateController mController;
    
    public void enter() {
    }

    public void exit() {
    }

    public void update() {
    }

}
