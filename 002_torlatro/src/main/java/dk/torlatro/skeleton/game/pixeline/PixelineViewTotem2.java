/*
 * Plays and draws the character's sprite animations from the state that PixelineData holds.
 * setAnimState either switches to a new animation at once or queues it, depending on whether the
 * current one may be interrupted. update advances the active movie each frame and starts a queued
 * state once a finishing movie completes. draw turns fixed-point world coordinates into screen
 * pixels and draws the active movie, mirrored by direction, plus the pain stars while they run.
 * mState, mAnimState, mQueuedState and mInteruptable form the state shared by these methods.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PixelineViewTotem2 extends PixelineView {

    /**
     * Starts in state 0 with no queued animation, then loads each movie and its graphics up front
     * so that enter, update and draw can use them without further loading.
     */
    public PixelineViewTotem2(PixelineData mData) {

        this.mData = mData;
        mState = 0;
        mAnimTick = 0;
        mAnimState = 0;
        mQueuedState = -1;
        mPainStarsActive = false;
        mInitialPosition = new Vector2();
        mRunAnim = Movie.load((short) -14414);
        mBrakeAnim = Movie.load((short) 2764);
        mJumpAnim = Movie.load((short) -29877);
        mLandingAnim = Movie.load((short) -21289);
        mFallAnim = Movie.load((short) -20239);
        mIdleAnim = Movie.load((short) -30618);
        mDieAnim = Movie.load((short) -30460);
        mPainStars = Movie.load((short) -21044);

        mRunAnim.loadGfx();
        mBrakeAnim.loadGfx();
        mJumpAnim.loadGfx();
        mLandingAnim.loadGfx();
        mFallAnim.loadGfx();
        mIdleAnim.loadGfx();
        mDieAnim.loadGfx();
        mPainStars.loadGfx();

    }

    /**
     * Rewinds every movie to its first frame, so re-entering starts each animation fresh; mState
     * and mAnimState are left unchanged.
     */
    public void enter() {

        mRunAnim.gotoTick(0);
        mBrakeAnim.gotoTick(0);
        mJumpAnim.gotoTick(0);
        mLandingAnim.gotoTick(0);
        mFallAnim.gotoTick(0);
        mIdleAnim.gotoTick(0);
        mDieAnim.gotoTick(0);
        mPainStars.gotoTick(0);

    }

    public void exit() {
    }

    public void update() {

        // state 1: an animation is playing, state 0: ready for a queued animation
        if (mState == 1) {

            // Only idle, landing, die, pain and win return to state 0 when their update reports
            // completion; run, jump, fall and brake ignore that result and keep playing until
            // setAnimState replaces them.
            switch (mAnimState) {
                case 0: // idle
                    if (mIdleAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 1: // run, speed scaled by horizontal velocity

                    mData.getPositionRef();
                    Vector2 vel = mData.getVelocityRef();
                    // Scales the frame time by the ratio of horizontal speed to maximum run speed,
                    // using 16.16 values, so the run movie speeds up with the character: at half
                    // the maximum speed with a frame time of 40, the movie advances by about 20.
                    int val = PMMath.FxPtoInt(PMMath.MUL(PMMath.DIV(vel.mX < 0 ? -vel.mX :
                            vel.mX, mData.getRunSpeedMax()), Timer.mDt << 16));
                    mRunAnim.update(val);

                    break;
                case 2: // run at normal speed
                    mRunAnim.update(Timer.mDt);
                    break;
                case 3: // jump
                    mJumpAnim.update(Timer.mDt);
                    break;
                case 4: // fall
                    mFallAnim.update(Timer.mDt);
                    break;
                case 5: // land
                    if (mLandingAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 6: // brake
                    mBrakeAnim.update(Timer.mDt);
                    break;
                case 7: // die
                    if (mDieAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 8: // pain
                    if (mPainAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 9: // win
                    if (mWinAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
            }
        } else if (mState == 0) {
            // A queued state is taken only here, after a finishing movie has dropped mState to 0;
            // with nothing queued, no movie is advanced until setAnimState is called again.
            if (mQueuedState != -1) {
                mAnimState = mQueuedState;
                mQueuedState = -1;
                advanceAnim();
            }
        }

        // Pain stars advance independently of mState and switch themselves off when their movie
        // completes.
        if(mPainStarsActive){
            if(mPainStars.update(Timer.mDt)) {
                mPainStarsActive = false;
            }
        }
    }

    public void draw(Vector2 cameraPos) {

        Vector2 pos = mData.getPositionRef();


        Vector2 dim = mData.getDimensionRef();
        // Width and height get the same 2.5 scale as positions and are then converted to whole
        // pixels, for the visibility box below.
        int offsetx = dim.mX * 5 >> 1 >> 16;
        int offsety = dim.mY * 5 >> 1 >> 16;
        // The 16.16 positions are scaled by 5/2 in long arithmetic before dropping the fraction;
        // for example, world x 10.0 with camera x 4.0 gives 25 - 10 = 15 pixels.
        long px = ((long) pos.mX * 5) >> 1;
        long py = ((long) pos.mY * 5) >> 1;
        long cx = ((long) cameraPos.mX * 5) >> 1;
        long cy = ((long) cameraPos.mY * 5) >> 1;
        int x = (int) ((px >> 16) - (cx >> 16));
        int y = (int) ((py >> 16) - (cy >> 16));


        // The box is centred horizontally on x and ends at y, so the sprite's anchor is its bottom
        // centre; nothing, not even the stars, is drawn when the box is off screen.
        if (Camera.isInside(x - (offsetx >> 1), y - offsety, offsetx, offsety)) {
            // direction 0 draws the animations mirrored
            boolean flip = mData.getDirection() == 0;
            switch (mAnimState) {
                case 0:
                    PixelineViewTotem2.this.mIdleAnim.draw(x, y, flip);
                    break;
                case 1:
                    PixelineViewTotem2.this.mRunAnim.draw(x, y, flip);
                    break;
                case 2:
                    PixelineViewTotem2.this.mRunAnim.draw(x, y, flip);
                    break;
                case 6:
                    PixelineViewTotem2.this.mBrakeAnim.draw(x, y, flip);
                    break;
                case 3:
                    PixelineViewTotem2.this.mJumpAnim.draw(x, y, flip);
                    break;
                case 5:
                    PixelineViewTotem2.this.mLandingAnim.draw(x, y, flip);
                    break;
                case 7:
                    PixelineViewTotem2.this.mDieAnim.draw(x, y, flip);
                    break;
                case 4:
                    PixelineViewTotem2.this.mFallAnim.draw(x, y, flip);
                    break;
                case 8:
                    PixelineViewTotem2.this.mPainAnim.draw(x, y, flip);
                    break;
            }

            if(mPainStarsActive) {

                // Stars are placed at the position saved when pain began, reusing the camera
                // offset already computed above.
                px = ((long) mInitialPosition.mX * 5) >> 1;
                py = ((long) mInitialPosition.mY * 5) >> 1;
                x = (int) ((px >> 16) - (cx >> 16));
                y = (int) ((py >> 16) - (cy >> 16));
                mPainStars.draw(x,y);
            }
        }
    }

    /**
     * An interruptible animation, or an exclusive request, switches immediately and drops any
     * queued state; otherwise the request replaces the queued one, so only the latest waiting
     * request is kept.
     */
    public void setAnimState(int state, boolean exclusive) {
        if (mInteruptable || exclusive) {
            mAnimState = state;
            mQueuedState = -1;
            advanceAnim();
        } else {
            mQueuedState = state;
        }

        // pain shows stars at the position where it was triggered
        if(state == 8){
            // The position is copied into mInitialPosition, so the stars stay where the pain
            // started even while the character keeps moving.
            mInitialPosition.set(mData.getPositionRef());
            mPainStars.gotoTick(0);
            mPainStarsActive = true;
        }
    }

    /**
     * Rewinds the movie for the new state and records whether it may be cut short: landing, die,
     * pain and win must finish before a queued state starts.
     */
    private void advanceAnim() {

        switch (mAnimState) {
            case 0:
                PixelineViewTotem2.this.mIdleAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 1:
                PixelineViewTotem2.this.mRunAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 2:
                PixelineViewTotem2.this.mRunAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 6:
                PixelineViewTotem2.this.mBrakeAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 3:
                PixelineViewTotem2.this.mJumpAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 5:
                PixelineViewTotem2.this.mLandingAnim.gotoTick(0);
                mInteruptable = false;
                break;
            case 7:
                PixelineViewTotem2.this.mDieAnim.gotoTick(0);
                mInteruptable = false;
                break;
            case 4:
                PixelineViewTotem2.this.mFallAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 8:
                PixelineViewTotem2.this.mPainAnim.gotoTick(0);
                mInteruptable = false;
                break;
            case 9:
                PixelineViewTotem2.this.mWinAnim.gotoTick(0);
                mInteruptable = false;
                break;
        }

        // Counts animation starts and wraps to 0 instead of going negative when the counter passes
        // the largest int.
        mAnimTick = (mAnimTick + 1) < 0 ? 0 : (mAnimTick + 1);
        mState = 1;
    }
}
