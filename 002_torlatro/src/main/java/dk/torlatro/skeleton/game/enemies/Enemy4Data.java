/*
 * Holds the state shared by an enemy's controller, states and view: direction, position and size
 * vectors, one bomb, and an alive, dead or disabled flag.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy4Data {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private int mDirection = DIRECTION_LEFT;

    private World mWorld;
    private Vector2 mPosition;
    private Vector2 mDimension;

    /**
     * Each enemy has one bomb, and the idle state will not shoot again until it is inactive.
     */
    private FruitBomb mBomb;

    public static final int ENEMY_STATE_ALIVE = 0;
    public static final int ENEMY_STATE_DEAD = 1;
    public static final int ENEMY_STATE_DISABLED = 2;

    private int mState;

    public Enemy4Data(World world) {
        mWorld = world;
        mPosition = new Vector2();
        mDimension = new Vector2(PMMath.FP(15), PMMath.FP(26));

        mBomb = new FruitBomb();

        mState = ENEMY_STATE_ALIVE;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public World getWorldRef() {
        return mWorld;
    }

    /**
     * Returns the stored vector itself, so a caller that changes it changes the enemy's position.
     */
    public Vector2 getPositionRef() {
        return mPosition;
    }

    /**
     * mPosition stays the same object and is updated through set, so references handed out earlier
     * stay valid.
     */
    public void setPosition(Vector2 position) {
        mPosition.set(position);
    }

    public void setPosition(int x, int y) {
        mPosition.set(x, y);
    }

    public Vector2 getDimensionRef() {
        return mDimension;
    }

    public void setDimension(Vector2 dim) {
        mDimension.set(dim);
    }

    public FruitBomb getBombRef() {
        return mBomb;
    }

    /**
     * Any int is accepted. isAlive is true only for ALIVE and isEnabled is false only for
     * DISABLED, so a dead enemy still counts as enabled.
     */
    public void setState(int state) {
        mState = state;
    }

    public boolean isAlive() {
        return (mState == ENEMY_STATE_ALIVE);
    }

    public boolean isEnabled() {
        return (mState != ENEMY_STATE_DISABLED);
    }
}
