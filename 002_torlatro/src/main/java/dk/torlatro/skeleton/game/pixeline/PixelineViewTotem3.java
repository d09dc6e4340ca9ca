/*
 * Drives a character's animations in the same way as the other totem views, but running uses two
 * movies, one per direction, instead of a mirrored one. setAnimState picks the next animation or
 * queues it behind a non-interruptible one, update advances the current movie and picks up the
 * queued state when a finishing movie completes, and draw places the active movie on screen from
 * 16.16 world and camera positions. The two run movies are always rewound and advanced together,
 * so switching direction mid-run continues at the same point. Pain stars run alongside any state,
 * anchored where the pain began.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PixelineViewTotem3 extends PixelineView {



    /**
     * Run movie drawn when direction is 0; it is never drawn mirrored.
     */
    private Movie mRunLeftAnim;
    /**
     * Run movie drawn for any direction other than 0.
     */
    private  Movie mRunRightAnim;

    /**
     * Loads every movie and its graphics before first use and starts in state 0 with nothing
     * queued; the pain stars use the same movie id as the other totem view.
     */
    public PixelineViewTotem3(PixelineData mData) {

        this.mData = mData;
        mState = 0;
        mAnimTick = 0;
        mAnimState = 0;
        mQueuedState = -1;
        mPainStarsActive = false;
        mInitialPosition = new Vector2();
        mRunLeftAnim = Movie.load((short) 21238);
        mRunRightAnim = Movie.load((short) 14246);
        mBrakeAnim = Movie.load((short) -11643);
        mJumpAnim = Movie.load((short) 24680);
        mLandingAnim = Movie.load((short) 18420);
        mFallAnim = Movie.load((short) 23506);
        mIdleAnim = Movie.load((short) 25413);
        mDieAnim = Movie.load((short) 12645);
        mPainStars = Movie.load((short) -21044);


        mRunLeftAnim.loadGfx();
        mRunRightAnim.loadGfx();
        mBrakeAnim.loadGfx();
        mJumpAnim.loadGfx();
        mLandingAnim.loadGfx();
        mFallAnim.loadGfx();
        mIdleAnim.loadGfx();
        mDieAnim.loadGfx();
        mPainStars.loadGfx();

    }

    /**
     * Rewinds all movies, including both run directions, to tick 0; the animation state itself is
     * kept.
     */
    public void enter(){

        mRunLeftAnim.gotoTick(0);
        mRunRightAnim.gotoTick(0);
        mBrakeAnim.gotoTick(0);
        mJumpAnim.gotoTick(0);
        mLandingAnim.gotoTick(0);
        mFallAnim.gotoTick(0);
        mIdleAnim.gotoTick(0);
        mDieAnim.gotoTick(0);
        mPainStars.gotoTick(0);

    }

    public void exit(){
    }

    public void update(){

        // state 1: an animation is playing, state 0: ready for a queued animation
        if(mState == 1) {

            // Idle, landing, die, pain and win leave state 1 on completion so a queued state can
            // start; the looping states run, jump, fall and brake stay in state 1 until
            // setAnimState changes them.
            switch(mAnimState) {
                case 0: // idle
                    if(mIdleAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 1: // run, speed scaled by horizontal velocity

                    mData.getPositionRef();
                    Vector2 vel = mData.getVelocityRef();
                    // The absolute horizontal speed divided by the maximum run speed, times the
                    // frame time in 16.16 form, gives the run step: a character at full speed
                    // advances by the whole frame time, one at a quarter speed by a quarter of it.
                    int val=PMMath.FxPtoInt(PMMath.MUL(PMMath.DIV( vel.mX <0 ? -vel.mX : vel.mX, mData.getRunSpeedMax()),Timer.mDt << 16));
                    // Both run movies advance by the same amount, so whichever one draw chooses is
                    // at the matching frame.
                    mRunLeftAnim.update(val);
                    mRunRightAnim.update(val);

                    break;
                case 2: // run at normal speed
                    mRunLeftAnim.update(Timer.mDt);
                    mRunRightAnim.update(Timer.mDt);
                    break;
                case 3: // jump
                    mJumpAnim.update(Timer.mDt);
                    break;
                case 4: // fall
                    mFallAnim.update(Timer.mDt);
                    break;
                case 5: // land
                    if(mLandingAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 6: // brake
                    mBrakeAnim.update(Timer.mDt);
                    break;
                case 7: // die
                    if(mDieAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 8: // pain
                    if(mPainAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
                case 9: // win
                    if(mWinAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                    break;
            }
        } else if (mState == 0) {
            // Queued states only start once mState is 0, which happens only when a finishing movie
            // completes.
            if(mQueuedState != -1) {
                mAnimState = mQueuedState;
                mQueuedState = -1;
                advanceAnim();
            }
        }

        // Pain stars run on their own timer and turn off when their movie reports completion,
        // whatever the current state.
        if(mPainStarsActive){
            if(mPainStars.update(Timer.mDt)) {
                mPainStarsActive = false;
            }
        }
    }

    public void draw(Vector2 cameraPos) {

        Vector2 pos = mData.getPositionRef();


        Vector2 dim = mData.getDimensionRef();
        // The size is scaled by 5/2 like the positions, then the 16 fraction bits are dropped, to
        // size the visibility box.
        int offsetx = dim.mX * 5 >> 1 >> 16;
        int offsety = dim.mY * 5 >> 1 >> 16;
        // Long arithmetic keeps the times-5 step from overflowing an int; for example, world y 8.0
        // with camera y 2.0 becomes 20 - 5 = 15 pixels.
        long px = ((long) pos.mX * 5) >> 1;
        long py = ((long) pos.mY * 5) >> 1;
        long cx = ((long) cameraPos.mX * 5) >> 1;
        long cy = ((long) cameraPos.mY * 5) >> 1;
        int x = (int) ((px >> 16) - (cx >> 16));
        int y = (int) ((py >> 16) - (cy >> 16));


        // The visibility box is centred on x and extends upward from y, matching a bottom-centre
        // sprite anchor.
        if (Camera.isInside(x - (offsetx >> 1), y - offsety, offsetx, offsety)) {
            // direction 0 draws the animations mirrored; running has its own movie per direction
            boolean flip= mData.getDirection() == 0;
            switch (mAnimState) {
                case 0:
                    PixelineViewTotem3.this.mIdleAnim.draw(x, y, flip);
                    break;
                case 1:
                    // Running picks the movie by direction instead of flipping it, so the flip
                    // flag is not used here.
                    if (mData.getDirection() == 0) {
                        PixelineViewTotem3.this.mRunLeftAnim.draw(x, y);
                    } else {
                        PixelineViewTotem3.this.mRunRightAnim.draw(x, y);
                    }
                    break;
                case 2:
                    if (mData.getDirection() == 0) {
                        PixelineViewTotem3.this.mRunLeftAnim.draw(x, y);
                    } else {
                        PixelineViewTotem3.this.mRunRightAnim.draw(x, y);
                    }
                    break;
                case 6:
                    PixelineViewTotem3.this.mBrakeAnim.draw(x, y, flip);
                    break;
                case 3:
                    PixelineViewTotem3.this.mJumpAnim.draw(x, y, flip);
                    break;
                case 5:
                    PixelineViewTotem3.this.mLandingAnim.draw(x, y, flip);
                    break;
                case 7:
                    PixelineViewTotem3.this.mDieAnim.draw(x, y, flip);
                    break;
                case 4:
                    PixelineViewTotem3.this.mFallAnim.draw(x, y, flip);
                    break;
                case 8:
                    PixelineViewTotem3.this.mPainAnim.draw(x, y, flip);
                    break;
            }

        }

            // This block sits after the visibility check, so the stars are drawn whenever they are
            // active, even when the character itself is off screen; cx and cy from above give the
            // camera offset.
            if (mPainStarsActive) {

            pos = mInitialPosition;

            px = ((long) pos.mX * 5) >> 1;
            py = ((long) pos.mY * 5) >> 1;
            x = (int) ((px >> 16) - (cx >> 16));
            y = (int) ((py >> 16) - (cy >> 16));
            mPainStars.draw(x, y);
        }
    }

    /**
     * The state applies at once if the current animation is interruptible or the call is
     * exclusive, clearing any queue; otherwise it waits in mQueuedState, overwriting an earlier
     * queued request.
     */
    public void setAnimState(int state,boolean exclusive) {
        if(mInteruptable || exclusive) {
            mAnimState = state;
            mQueuedState = -1;
            advanceAnim();
        } else {
            mQueuedState = state;
        }

        // pain shows stars at the position where it was triggered
        if(state == 8){
            // Saves where the pain happened and restarts the stars from their first frame; this
            // runs even when the pain state itself is only queued.
            mInitialPosition.set(mData.getPositionRef());
            mPainStars.gotoTick(0);
            mPainStarsActive = true;
        }
    }

    /**
     * Rewinds the movie for mAnimState, marks landing, die, pain and win as non-interruptible, and
     * puts the view in state 1 so update plays it from the next frame.
     */
    private void advanceAnim() {

        switch(mAnimState) {
            case 0:
                PixelineViewTotem3.this.mIdleAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 1:
                PixelineViewTotem3.this.mRunLeftAnim.gotoTick(0);
                PixelineViewTotem3.this.mRunRightAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 2:
                PixelineViewTotem3.this.mRunLeftAnim.gotoTick(0);
                PixelineViewTotem3.this.mRunRightAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 6:
                PixelineViewTotem3.this.mBrakeAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 3:
                PixelineViewTotem3.this.mJumpAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 5:
                PixelineViewTotem3.this.mLandingAnim.gotoTick(0);
                mInteruptable = false;
                break;
            case 7:
                PixelineViewTotem3.this.mDieAnim.gotoTick(0);
                mInteruptable = false;
                break;
            case 4:
                PixelineViewTotem3.this.mFallAnim.gotoTick(0);
                mInteruptable = true;
                break;
            case 8:
                PixelineViewTotem3.this.mPainAnim.gotoTick(0);
                mInteruptable = false;
                break;
            case 9:
                PixelineViewTotem3.this.mWinAnim.gotoTick(0);
                mInteruptable = false;
                break;
        }

        // Increments the start counter, resetting to 0 when adding one past the largest int would
        // turn it negative.
        mAnimTick = (mAnimTick + 1) < 0 ? 0 : (mAnimTick + 1);
        mState = 1;
    }
}
