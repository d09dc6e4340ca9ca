/*
 * Picks which of four views draws the character, all built over the same PixelineData, and
 * switches between them when its form changes, optionally playing a transition movie where the
 * switch happened. Each update first advances the transition movie and the blink toggle, then the
 * active view. Draw skips the active view on blink-off frames and overlays the transition movie on
 * top. Animation calls are simply forwarded to whichever view is active.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PixelineViewController {

    private PixelineData mData;

    private PixelineView mActiveView;
    private PixelineViewPixeline mViewPixeline;
    private PixelineViewTotem1 mViewTotem1;
    private PixelineViewTotem2 mViewTotem2;
    private PixelineViewTotem3 mViewTotem3;
    private Movie mAnimTotemTransition;
    private Vector2 mTransitionPosition;
    /**
     * True from an animated totemTransition until the transition movie reports done; only in that
     * span is the movie updated and drawn.
     */
    private boolean mTransitionActive;

    private boolean mBlinkActive;
    private boolean mBlinkDraw;
    private int mBlinkTime;
    /**
     * mBlinkTimer counts down by Timer.mDt from mBlinkTime, and mBlinkDraw flips each time it
     * reaches zero.
     */
    private int mBlinkTimer;
    
    public PixelineViewController(PixelineData data) {        
        mData = data;
        
        mViewPixeline = new PixelineViewPixeline(mData);
        mViewTotem1 = new PixelineViewTotem1(mData);
        mViewTotem2 = new PixelineViewTotem2(mData);
        mViewTotem3 = new PixelineViewTotem3(mData);
        
        mActiveView = mViewPixeline;
        // The starting view is entered here because totemTransition only enters the view it
        // switches to.
        mActiveView.enter();
        
        mAnimTotemTransition = Movie.load((short) -5759);
        mAnimTotemTransition.loadGfx();
        mTransitionPosition = new Vector2();
        mTransitionActive = false;

        mBlinkActive = false;
        mBlinkDraw = true;
        mBlinkTime = 0;
        mBlinkTimer = 0;
    }

    public void update() {
        if(mTransitionActive) {
            mAnimTotemTransition.update(Timer.mDt);
            if(mAnimTotemTransition.isDone()) {
                mTransitionActive = false;
            }
        }
        
        if(mBlinkActive) {
            mBlinkTimer -= Timer.mDt;
            // On expiry the timer is reset to the full rate and any overshoot is dropped: with
            // rate 100 and Timer.mDt 33 the flag flips on every fourth update.
            if(mBlinkTimer <= 0) {
                mBlinkDraw = !mBlinkDraw;
                mBlinkTimer = mBlinkTime;
            }
        }

        mActiveView.update();
    }

    public void draw(Vector2 camera) {
        if(mBlinkDraw) {
            mActiveView.draw(camera);
        }
        
        if(mTransitionActive) {
            // 16.16 fixed point to pixels, then scaled by 5/2 for the screen
            final int transitionX = (mTransitionPosition.mX >> 16) - (camera.mX >> 16);
            final int transitionY = (mTransitionPosition.mY >> 16) - (camera.mY >> 16);            
            // Here the pixel difference is taken before scaling: a position of 100 px and a camera
            // at 40 px give 60, drawn at 150.
            mAnimTotemTransition.draw(transitionX * 5 >> 1, transitionY * 5 >> 1);
        }
    }

    public void setAnimState(int state, boolean force) {
        mActiveView.setAnimState(state, force);
    }

    public int getAnimTick() {
        return mActiveView.getAnimTick();
    }

    public boolean isAnimDone(int state) {
        return mActiveView.isAnimDone(state);
    }

    public void totemTransition(int form, boolean animate) {
        if(animate) {
            mAnimTotemTransition.gotoTick(0);
            mTransitionActive = true;
            // The position is copied now, so the movie stays where the switch happened while the
            // character moves on.
            mTransitionPosition.set(mData.getPositionRef());
        }

        // The old view is exited before the new one is entered; if form matches no case, the
        // current view stays active but is still exited and re-entered.
        mActiveView.exit();
        switch(form) {
            case PixelineData.STATE_TOTEM_PIXELINE: {
                mActiveView = mViewPixeline;
            } break;
            case PixelineData.STATE_TOTEM_1: {
                mActiveView = mViewTotem1;
            } break;
            case PixelineData.STATE_TOTEM_2: {
                mActiveView = mViewTotem2;
            } break;
            case PixelineData.STATE_TOTEM_3: {
                mActiveView = mViewTotem3;
            } break;
        }
        mActiveView.enter();
    }
       
    public void setBlinkActive(boolean active, int rate) {
        mBlinkActive = active;
        // Drawing is switched back on with every call, so turning blinking off never leaves the
        // character hidden.
        mBlinkDraw = true;
        mBlinkTime = rate;
        mBlinkTimer = mBlinkTime;
    }

}
