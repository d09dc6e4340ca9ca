/*
 * Draws an Enemy1 from its data, playing the run movie in the run state and showing a single image
 * while dying. Positions are scaled by 2.5 and reduced to whole pixels relative to the camera, and
 * nothing is drawn when the 40 by 40 box is off screen.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Enemy1View {

    protected Enemy1Data mData;

    // Enemy states
    public static final int STATE_ANIM_RUN = 0;
    public static final int STATE_ANIM_DIE = 1;

    private int mAnimState;

    // Movie data
    private Movie mAnimRun;

    public Enemy1View(Enemy1Data data) {
        mData = data;

        mAnimRun = Movie.load((short) 33127);
        mAnimRun.loadGfx();

        PMImageManager.load(41);
    }

    public void update() {
        mAnimRun.update(Timer.mDt);
    }

    public void draw(Vector2 cameraPosition) {
        Vector2 pos = mData.getPositionRef();
        Vector2 dim = mData.getDimensionRef();

        long x = pos.mX;
        long y = pos.mY;

        // Scale world to screen by 2.5
        x = x * 5;
        x = x >> 1;
        y = y * 5;
        y = y >> 1;
        long cx = cameraPosition.mX;
        long cy = cameraPosition.mY;
        cx = cx * 5;
        cx = cx >> 1;
        cy = cy * 5;
        cy = cy >> 1;

        // Start point of draw
        int startX = (int) ((x >> 16) - (cx >> 16));
        int startY = (int) ((y >> 16) - (cy >> 16));

        int w = 40;
        int h = 40;

        // The draw point is the bottom centre, so the tested box spans startX - 20 to startX + 20
        // and startY - 40 to startY.
        if (Camera.isInside(startX - (w >> 1), startY - h, w, h) == true) {
            switch (mAnimState) {

                case STATE_ANIM_RUN :
                mAnimRun.draw(startX,startY);
                    break;

                case STATE_ANIM_DIE:
                    PMImageManager.draw(41, startX, startY);
                    break;
                default:
                    break;
            }
        }
    }

    public void setAnimState(int newState) {
        mAnimState = newState;
        // Rewinds the run movie on every state change, including a switch to dying.
        mAnimRun.gotoTick(0);
    }
}
