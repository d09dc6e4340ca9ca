/*
 * Draws one enemy, using a run animation for the running state and a static image for the dying
 * state, both loaded in the constructor. Positions are converted to screen pixels relative to the
 * camera. Each draw is culled against a 40 by 40 box first.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Enemy3View {

    protected Enemy3Data mData;

    // Animations
    public static final int STATE_ANIM_RUN = 0;
    public static final int STATE_ANIM_DIE = 1;

    private int mAnimState;

    // Gfx
    private Movie mAnimRun;

    public Enemy3View(Enemy3Data data) {
        mData = data;

        // Load anims
        mAnimRun = Movie.load((short) -7804);
        mAnimRun.loadGfx();

        // Load gfx
        PMImageManager.load(44);

    }

    public void update() {
        // The run animation advances every tick, whatever the animation state.
        mAnimRun.update(Timer.mDt);
    }

    public void draw(Vector2 camPos) {
        Vector2 enemyPos = mData.getPositionRef();
        mData.getDimensionRef();

        // Scale world coords to screen and offset by camera
        long sx;
        long sy;
        // Multiplying by 5L moves the math to long so large coordinates cannot overflow int; the
        // net scale is 2.5.
        sx = (enemyPos.mX * 5L) >> 1;
        sy = (enemyPos.mY * 5L) >> 1;

        long cx;
        long cy;
        cx = (camPos.mX * 5L) >> 1;
        cy = (camPos.mY * 5L) >> 1;

        // Each coordinate is shifted right 16 before subtracting: enemy X 131072 and camera X
        // 65536 give 5 - 2 = 3.
        int ix = (int) ((sx >> 16) - (cx >> 16));
        int iy = (int) ((sy >> 16) - (cy >> 16));

        // The culling box is centered on ix and extends upward from iy, treating the position as
        // bottom center.
        int sprWidth = 40;
        int sprHeight = 40;

        // Check if we are on screen
        if (Camera.isInside(ix - (sprWidth >> 1), iy - sprHeight, sprWidth, sprHeight) == true) {
            switch (mAnimState) {
                case STATE_ANIM_RUN:
                    // Animate
                    mAnimRun.draw(ix, iy);
                    break;
                case STATE_ANIM_DIE:
                    // Static image
                    PMImageManager.draw(44, ix, iy);
                    break;
                default:
                    break;
            }
        }
    }

    public void setAnimState(int state) {
        mAnimState = state;
        // Every state change rewinds the run animation to its first tick.
        mAnimRun.gotoTick(0);
    }
}
