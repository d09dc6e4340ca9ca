/*
 * Draws the character in its first totem form, picking a movie from mAnimState and overlaying pain
 * stars at the place of a hit. Requests go through setAnimState, which applies a state at once
 * unless the running animation is locked and the call is not forced; in that case the state waits
 * in mQueuedState. advanceAnim rewinds the selected movie, decides whether it may be interrupted
 * and starts it. update steps that movie by the frame time and, when a one-shot movie ends, lets
 * the waiting state in on the following update. draw maps the shared position to screen pixels and
 * skips the sprite when its box is off camera.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PixelineViewTotem1 extends PixelineView{

    public PixelineViewTotem1(PixelineData data)
    {
        mData = data;

        // mState is 1 while a movie plays and 0 when the next update may start a waiting state;
        // mQueuedState -1 marks an empty queue.
        mState = 0;
        mAnimTick = 0;
        mAnimState = 0;
        mQueuedState = -1;

        mPainStarsActive = false;
        mInitialPosition = new Vector2();

        mRunAnim = Movie.load((short) 7984);
        mBrakeAnim = Movie.load((short) 29238);
        mJumpAnim = Movie.load((short) -23025);        
        mLandingAnim = Movie.load((short) -32365);
        mFallAnim = Movie.load((short) -25163);
        mIdleAnim = Movie.load((short) -23262);
        mDieAnim = Movie.load((short) 20870);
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

    public void enter() {
        // Every movie is rewound on entry so returning to this form replays animations from their
        // first tick.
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

        // mState: 0 = idle, 1 = playing an animation
        if(mState == 1) {
            switch(mAnimState) {
                case 3: { // jump
                    // Jump, fall, run, skate and brake ignore the finished result and keep playing
                    // until another state replaces them.
                    mJumpAnim.update(Timer.mDt);
                } break;

                case 5: { // land
                    // Landing, pain, die and win end by returning mState to 0 once update reports
                    // the movie finished.
                    if(mLandingAnim.update(Timer.mDt)) {                        
                        mState = 0;
                    }
                } break;

                case 4: { // fall
                    mFallAnim.update(Timer.mDt);
                } break;

                case 0: { // idle
                    // In this form idle is one-shot too: when its movie finishes, mState drops to
                    // 0 and the idle movie is no longer advanced until a new state starts.
                    if(mIdleAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                } break;

                case 1: { // run, speed scaled by horizontal velocity
                    final Vector2 position = mData.getPositionRef();
                    final Vector2 velocity = mData.getVelocityRef();

                    // The step is |velocity.mX| over getRunSpeedMax() times Timer.mDt in fixed
                    // point: at a quarter of the top speed with Timer.mDt 40 the run movie
                    // advances 10 ticks.
                    int runAnimTick = velocity.mX < 0 ? -velocity.mX : velocity.mX;
                    runAnimTick = PMMath.DIV(runAnimTick, mData.getRunSpeedMax());
                    runAnimTick = PMMath.MUL(runAnimTick, Timer.mDt << 16);
                    runAnimTick = PMMath.FxPtoInt(runAnimTick);
                    mRunAnim.update(runAnimTick);
                }; break;

                case 2: { // skate
                    // Skating advances the shared run movie at the plain frame rate, whatever the
                    // speed.
                    mRunAnim.update(Timer.mDt);
                } break;
                case 6: { // brake
                    mBrakeAnim.update(Timer.mDt);
                } break;

                case 8: { // pain
                    if(mPainAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                } break;

                case 7: { // die
                    if(mDieAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                } break;

                case 9: { // win
                    if(mWinAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                } break;

            }
        } else if(mState == 0) {
            // A state that waited behind a locked animation starts here, one update after that
            // animation ended.
            if(mQueuedState != -1) {
                mAnimState = mQueuedState;
                mQueuedState = -1;
                advanceAnim();
            }
        }

        // The stars run on their own timeline and turn themselves off when their movie finishes.
        if(mPainStarsActive) {
            if(mPainStars.update(Timer.mDt)) {
                mPainStarsActive = false;
            }
        }

    }

    public void draw(Vector2 camera) {
        Vector2 position = mData.getPositionRef();
        Vector2 dimension = mData.getDimensionRef();

        // 16.16 fixed point, scaled by 5/2 for the screen
        final long posX = position.mX * 5L >> 1;
        // The long multiply keeps positions beyond about 6553 pixels from overflowing int before
        // the shift.
        final long posY = position.mY * 5L >> 1;
        final long camX = camera.mX * 5L >> 1;
        final long camY = camera.mY * 5L >> 1;
        final int drawX = (int)((posX >> 16) - (camX >> 16));
        final int drawY = (int)((posY >> 16) - (camY >> 16));
        
        // Sizes get the same 5/2 scaling into pixels: 20 by 30 pixels become 50 by 75.
        int dimX = dimension.mX * 5;
        dimX >>= 1;
        dimX = dimX >> 16;
        int dimY = dimension.mY * 5;
        dimY >>= 1;
        dimY = dimY >> 16;
        // The box is centred horizontally on drawX and extends dimY upward from drawY, so the
        // position marks the sprite's bottom centre.
        if(Camera.isInside(drawX - (dimX >> 1), drawY - dimY, dimX, dimY)) {
            // Direction 0 faces right; any other value mirrors the movie.
            final boolean faceRight = mData.getDirection() == 0;

            switch(mAnimState) {
                case 1: {
                    mRunAnim.draw(drawX, drawY, faceRight);
                } break;

                case 2: {
                    mRunAnim.draw(drawX, drawY, faceRight);
                } break;

                case 6: {
                    mBrakeAnim.draw(drawX, drawY, faceRight);
                } break;

                case 8: {
                    mPainAnim.draw(drawX, drawY, faceRight);
                } break;

                case 7: {
                    mDieAnim.draw(drawX, drawY, faceRight);
                } break;

                case 4: {
                    mFallAnim.draw(drawX, drawY, faceRight);
                } break;

                case 0: {
                    mIdleAnim.draw(drawX, drawY, faceRight);
                } break;

                case 5: {
                    mLandingAnim.draw(drawX, drawY, faceRight);
                } break;

                case 3: {
                    mJumpAnim.draw(drawX, drawY, faceRight);
                } break;
            }
        }

        // The stars use the position stored when the hit happened and skip the culling test, so
        // they stay put while the character moves.
        if(mPainStarsActive) {
            long initX = mInitialPosition.mX * 5L;
            initX >>= 1;
            long initY = mInitialPosition.mY * 5L;
            initY >>= 1;
            mPainStars.draw((int)((initX >> 16) - (camX >> 16)), (int)((initY >> 16) - (camY >> 16)));
        }
    }

    public void setAnimState(int state, boolean force) {
        // A locked animation holds an unforced request in the queue, where a later request
        // overwrites it; force applies it at once and empties the queue.
        if(!mInteruptable && !force) {
            mQueuedState = state;
        } else {
            mAnimState = state;
            mQueuedState = -1;
            advanceAnim();
        }

        // pain
        if(state == 8) {
            // The stars begin even when the pain state itself was only queued, and each new hit
            // restarts them.
            mInitialPosition.set(mData.getPositionRef());
            mPainStars.gotoTick(0);
            mPainStarsActive = true;
        }
    }

    private void advanceAnim() {
        // Run and skate share mRunAnim; only update's stepping tells them apart.
        switch(mAnimState) {
            case 1: {
                mRunAnim.gotoTick(0);
                mInteruptable = true;
                break;
            }

            case 2: {
                mRunAnim.gotoTick(0);
                mInteruptable = true;
                break;
            }

            case 6: {
                mBrakeAnim.gotoTick(0);
                mInteruptable = true;
                break;
            }

            case 8: {
                mPainAnim.gotoTick(0);
                mInteruptable = false;
                break;
            }

            case 7: {
                mDieAnim.gotoTick(0);
                mInteruptable = false;
                break;
            }

            case 9: {
                mWinAnim.gotoTick(0);
                mInteruptable = false;
                break;
            }
            case 4: {
                mFallAnim.gotoTick(0);
                mInteruptable = true;
                break;
            }

            case 0: {
                mIdleAnim.gotoTick(0);
                mInteruptable = true;
                break;
            }
            case 5: {
                mLandingAnim.gotoTick(0);
                mInteruptable = false;
                break;
            }
            case 3: {
                mJumpAnim.gotoTick(0);
                mInteruptable = true;
                break;
            }
        }
        // The counter changes on each restart, even of the same state, and wraps to 0 after
        // overflow rather than going negative.
        mAnimTick++;
        if(mAnimTick < 0) {
            mAnimTick = 0;
        }
        // mState becomes 1 even for a state with no case, in which case no movie was rewound.
        mState = 1;
    }

}
