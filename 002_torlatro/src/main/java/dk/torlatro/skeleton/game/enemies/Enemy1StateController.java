/*
 * Runs one Enemy1 as a state machine over falling, walking and dying states, each built once and
 * kept for the enemy's lifetime. The constructor probes downward to choose walking or falling.
 * Each update saves the previous position and then delegates to the active state, which may itself
 * call requestStateChange partway through its own update.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.math.Vector2;

public class Enemy1StateController {
    private Enemy1Data mData;
    private Enemy1View mView;

    // States
    public static final int STATE_FALLING = 0;
    public static final int STATE_WALKING = 1;
    public static final int STATE_DIEING = 2;

    private int mActiveStateID;
    private Enemy1State mActiveState;

    private Enemy1StateFalling mStateFalling;
    private Enemy1StateWalking mStateWalking;
    private Enemy1StateDieing mStateDieing;  

    public Enemy1StateController(Enemy1Data data, Enemy1View view) {
        mData = data;
        mView = view;

        mStateFalling = new Enemy1StateFalling(mData, mView, this);
        mStateWalking = new Enemy1StateWalking(mData, mView, this);
        mStateDieing = new Enemy1StateDieing(mData, mView, this);

        // This runs during construction, so the data's position must already be set, as Enemy1
        // does before it creates the controller.
        setInitialState();
    }    

    public void update() {
        // Update the position previous 
        Vector2 position = mData.getPositionRef();
        // Saved before the active state moves the position, so the previous position holds where
        // the enemy was at the start of this frame.
        mData.setPositionPrev(position);

        mActiveState.update();
    }

    /**
     * Exits the old state before entering the new one. An unrecognised id still overwrites
     * mActiveStateID but leaves the old state object active, so that state is exited and then
     * entered again.
     */
    public void requestStateChange(int newState) {
        // Exit active state
        mActiveState.exit();
        mActiveStateID = newState;

        // Activate new state
        switch (newState) {
            case STATE_FALLING: mActiveState = mStateFalling;
                break;
            case STATE_WALKING: mActiveState = mStateWalking;
                break;
            case STATE_DIEING: mActiveState = mStateDieing;
                break;
        }

        // Enter new state
        mActiveState.enter();
    }

    private void setInitialState() {
        // Grab the sprites start position and dimension
        Vector2 position = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        // Test if we are standing on a surface
        SurfaceIntersectionResult res = new SurfaceIntersectionResult();
        // A vertical sweep that starts 65536 above the spawn point, has no horizontal motion,
        // reaches 1048576 downward and uses half the width.
        mData.getWorldRef().intersectionTest(position.mX,
                                             position.mY  - 65536,
                                             0,
                                             1048576,
                                             dim.mX >> 1,
                                             res);

        // On a hit, getSurfacePosition writes straight into the data's position vector, which
        // snaps the enemy onto the surface before walking starts; with no hit the enemy starts
        // falling.
        if (res.mSurface != null) {
            // Update the sprite's aligment data
            mData.setSurface(res.mSurface, res.mSegmentIndex, res.mLengthOffset);

            // Change the position. Sync the surface and data position
            res.mSurface.getSurfacePosition(res.mSegmentIndex, res.mLengthOffset, dim.mX >> 1, position);

            mActiveStateID = STATE_WALKING;
            mActiveState = mStateWalking;
            mActiveState.enter();             
        } else {
            mActiveStateID = STATE_FALLING;
            mActiveState = mStateFalling;
            mActiveState.enter();                
        }
        
    }
}
