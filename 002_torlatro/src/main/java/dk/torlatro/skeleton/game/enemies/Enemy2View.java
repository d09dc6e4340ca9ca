/*
 * Draws the enemy with an animation picked by the state machine. Running, anticipating, jumping
 * and landing use movies that advance by Timer.mDt each update. Falling and dying draw fixed
 * images. setAnimState picks the animation and rewinds every movie. draw converts positions to
 * screen pixels relative to the camera and skips enemies outside the view.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Enemy2View {

    protected Enemy2Data mData;
    public static final int STATE_ANIM_RUN = 0;
    public static final int STATE_ANIM_ANTICIPATE = 1;
    public static final int STATE_ANIM_JUMP = 2;
    public static final int STATE_ANIM_FALL = 3;
    public static final int STATE_ANIM_LAND = 4;
    public static final int STATE_ANIM_DIE = 5;
    /**
     * Decides both which movie advances in update and what draw shows.
     */
    private int mAnimState;
    private Movie mAnimRun;
    private Movie mAnimAnticipate;
    private Movie mAnimJump;
    private Movie mAnimLand;

    public Enemy2View(Enemy2Data data) {
        mData = data;

        // Loads each movie and its graphics up front so that switching states never loads
        // anything.
        mAnimRun = Movie.load((short) 23013);
        mAnimRun.loadGfx();
        mAnimAnticipate = Movie.load((short) -21534);
        mAnimAnticipate.loadGfx();
        mAnimJump = Movie.load((short) -25923);
        mAnimJump.loadGfx();
        mAnimLand = Movie.load((short) -17119);
        mAnimLand.loadGfx();

        // Loads image 42, which draw shows in the dying state.
        PMImageManager.load(42);
    }

    public void update() {
        // Falling and dying have no movie, so nothing advances in those states.
        switch(mAnimState) {
            case STATE_ANIM_RUN:
                mAnimRun.update(Timer.mDt);
                break;
            case STATE_ANIM_ANTICIPATE:
                mAnimAnticipate.update(Timer.mDt);
                break;
            case STATE_ANIM_JUMP:
                mAnimJump.update(Timer.mDt);
                break;
            case STATE_ANIM_LAND:
                mAnimLand.update(Timer.mDt);
                break;
        }
    }

    public void draw(Vector2 cameraPos) {
        Vector2 pos = mData.getPositionRef();
        // Scales by 5/2 in long arithmetic and drops the low 16 bits of the position and of the
        // camera separately. For example, a position of 6553600 becomes 16384000, which gives 250
        // pixels.
        long x = pos.mX * 5L >> 1;
        long y = pos.mY * 5L >> 1;
        long x1 = cameraPos.mX * 5L >> 1;
        long y1 = cameraPos.mY * 5L >> 1;
        int xx = (int)((x >> 16) - (x1 >> 16));
        int yy = (int)((y >> 16) - (y1 >> 16));
        int w = 40;
        int h = 40;

        // Culls with a 40x40 box centered on xx and ending at yy, so the drawing point is the
        // bottom center.
        if(Camera.isInside((xx-(w>>1)), yy - h, w, h)) {
            switch(mAnimState) {
                case STATE_ANIM_RUN:
                    mAnimRun.draw(xx, yy);
                    break;
                case STATE_ANIM_ANTICIPATE:
                    mAnimAnticipate.draw(xx, yy);
                    break;
                case STATE_ANIM_JUMP:
                    mAnimJump.draw(xx, yy);
                    break;
                case STATE_ANIM_FALL:
                    PMImageManager.draw(43, xx, yy);
                    break;
                case STATE_ANIM_LAND:
                    mAnimLand.draw(xx, yy);
                    break;
                case STATE_ANIM_DIE:
                    PMImageManager.draw(42, xx, yy);
                    break;
            }
        }
    }

    /**
     * Rewinds all four movies on every call, even when the state stays the same.
     */
    public void setAnimState(int state) {
        mAnimState = state;

        mAnimRun.gotoTick(0);
        mAnimAnticipate.gotoTick(0);
        mAnimJump.gotoTick(0);
        mAnimLand.gotoTick(0);
    }
}
