/*
 * Draws the character in its plain form by picking one of nine movies from mAnimState, plus a
 * pain-stars overlay. setAnimState either applies a state at once or, while the current animation
 * is marked not interruptable, queues it. advanceAnim rewinds the chosen movie, sets the
 * interruptable flag and marks an animation as playing. update advances that movie each frame, and
 * once a one-shot animation finishes it drops mState to 0 so the next update can start the queued
 * state. draw converts the shared position to screen pixels, culls against the camera and draws
 * the current movie.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PixelineViewPixeline extends PixelineView{

    public PixelineViewPixeline(PixelineData data)
    {
        mData = data;

        // mState 1 means a movie is being advanced; 0 means the next update may apply
        // mQueuedState, which holds -1 when nothing is waiting.
        mState = 0;
        mAnimTick = 0;
        mAnimState = 0;
        mQueuedState = -1;

        mPainStarsActive = false;
        mInitialPosition = new Vector2();

        mRunAnim = Movie.load((short) -2826);
        mBrakeAnim = Movie.load((short) 31892);
        mJumpAnim = Movie.load((short) -11315);
        mLandingAnim = Movie.load((short) -2991);
        mFallAnim = Movie.load((short) -6025);
        mIdleAnim = Movie.load((short) -12064);
        mDieAnim = Movie.load((short) -17856);
        mPainAnim = Movie.load((short) -19045);
        mWinAnim  = Movie.load((short) -7773);
        // The pain stars are loaded with the character movies but played independently of
        // mAnimState.
        mPainStars = Movie.load((short) -21044);

        mRunAnim.loadGfx();
        mBrakeAnim.loadGfx();
        mJumpAnim.loadGfx();
        mLandingAnim.loadGfx();
        mFallAnim.loadGfx();
        mIdleAnim.loadGfx();
        mDieAnim.loadGfx();
        mPainAnim.loadGfx();
        mWinAnim.loadGfx();
        mPainStars.loadGfx();
    }

    public void enter() {
        // Entering rewinds every movie so a view that is switched back to starts each animation
        // from its first tick.
        mRunAnim.gotoTick(0);
        mBrakeAnim.gotoTick(0);
        mJumpAnim.gotoTick(0);
        mLandingAnim.gotoTick(0);
        mFallAnim.gotoTick(0);
        mIdleAnim.gotoTick(0);
        mDieAnim.gotoTick(0);
        mPainAnim.gotoTick(0);
        mWinAnim.gotoTick(0);
        mPainStars.gotoTick(0);
    }

    public void exit() {
    }

    public void update() {

        // mState: 0 = idle, 1 = playing an animation
        if(mState == 1) {
            switch(mAnimState) {
                case 3: { // jump
                    // Jump, fall, idle, run, skate and brake ignore the finished result, so they
                    // keep running until setAnimState replaces them.
                    mJumpAnim.update(Timer.mDt);
                } break;

                case 5: { // land
                    // Landing, pain, die and win are one-shot: when update reports the movie
                    // finished, mState returns to 0 so a queued state can take over.
                    if(mLandingAnim.update(Timer.mDt)) {
                        mState = 0;
                    }
                } break;

                case 4: { // fall
                    mFallAnim.update(Timer.mDt);
                } break;

                case 0: { // idle
                    mIdleAnim.update(Timer.mDt);
                } break;

                case 1: { // run, speed scaled by horizontal velocity
                    final Vector2 position = mData.getPositionRef();
                    final Vector2 velocity = mData.getVelocityRef();

                    // The step is |velocity.mX| divided by getRunSpeedMax(), times Timer.mDt, in
                    // 16.16 fixed point: at half the top speed with Timer.mDt 40 the run movie
                    // advances 20 ticks, and standing still gives 0.
                    int runAnimTick = velocity.mX < 0 ? -velocity.mX : velocity.mX;
                    runAnimTick = PMMath.DIV(runAnimTick, mData.getRunSpeedMax());
                    runAnimTick = PMMath.MUL(runAnimTick, Timer.mDt << 16);
                    runAnimTick = PMMath.FxPtoInt(runAnimTick);
                    mRunAnim.update(runAnimTick);
                }; break;

                case 2: { // skate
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
            // A state queued while a locked animation played is applied here, on the update after
            // that animation finished.
            if(mQueuedState != -1) {
                mAnimState = mQueuedState;
                mQueuedState = -1;
                advanceAnim();
            }
        }

        // The stars advance regardless of mState and switch themselves off when their movie
        // finishes.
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
        // Multiplying in long keeps positions beyond about 6553 pixels from overflowing int before
        // the shift.
        final long posY = position.mY * 5L >> 1;
        final long camX = camera.mX * 5L >> 1;
        final long camY = camera.mY * 5L >> 1;
        final int drawX = (int)((posX >> 16) - (camX >> 16));
        final int drawY = (int)((posY >> 16) - (camY >> 16));

        // Dimensions are turned into screen pixels the same way: 20 by 30 pixels become 50 by 75.
        int dimX = dimension.mX * 5;
        dimX >>= 1;
        dimX = dimX >> 16;
        int dimY = dimension.mY * 5;
        dimY >>= 1;
        dimY = dimY >> 16;
        // The box spans dimX centred on drawX and dimY above drawY, so the position is the
        // sprite's bottom centre: with 50 by 75 it starts at drawX - 25, drawY - 75.
        if(Camera.isInside(drawX - (dimX >> 1), drawY - dimY, dimX, dimY)) {
            // Direction 0 faces right; any other value draws the movie mirrored.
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

            case 9: {
                // The win movie is drawn without a facing flag.
                mWinAnim.draw(drawX, drawY);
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

        // The stars are drawn at the position captured on the hit and outside the culling test, so
        // they stay where the pain began.
        if(mPainStarsActive) {
            long initX = mInitialPosition.mX * 5L;
            initX >>= 1;
            long initY = mInitialPosition.mY * 5L;
            initY >>= 1;
            mPainStars.draw((int)((initX >> 16) - (camX >> 16)), (int)((initY >> 16) - (camY >> 16)));
        }
    }

    public void setAnimState(int state, boolean force) {
        // While a non-interruptable animation plays, an unforced state only replaces any earlier
        // queued one; force applies it at once and clears the queue.
        if(!mInteruptable && !force) {
            mQueuedState = state;
        } else {
            mAnimState = state;
            mQueuedState = -1;
            advanceAnim();
        }

        // pain
        if(state == 8) {
            // The pain stars start even when the pain animation itself was only queued, and a new
            // hit restarts them from tick 0.
            mInitialPosition.set(mData.getPositionRef());
            mPainStars.gotoTick(0);
            mPainStarsActive = true;
        }
    }

    private void advanceAnim() {
        // Run and skate both rewind mRunAnim; they differ only in how update advances it.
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
        // mAnimTick changes on every restart, including a restart of the same state, and wraps
        // back to 0 after overflow instead of going negative.
        mAnimTick++;
        if(mAnimTick < 0) {
            mAnimTick = 0;
        }
        // mState is set to 1 even for a state with no case, in which case no movie was rewound.
        mState = 1;
    }

}
