/*
 * Holds a level exit at a world position. The constructor picks an exit movie by whether the
 * current level is its world's final one and by world index 0 to 4, loads its graphics and
 * advances it once by the frame delta. draw projects the position to screen pixels and culls it,
 * and collision tests a box against the exit area.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class ExitArea {

    private static final int HALF_WIDTH = (40>>1);
    private static final int HALF_HEIGHT = 40;
    private static final int HALF_WIDTH_FP = (HALF_WIDTH<<16);
    private static final int HALF_HEIGHT_FP = (HALF_HEIGHT<<16);
    /**
     * The collision box is 80 units tall and ends at the position, so the position is its bottom
     * edge. HALF_WIDTH gives 20 units on each side.
     */
    private static final int HEIGHT_FP = (80<<16);
    private Vector2 mPosition;
    private Movie mAnimExit;

    public ExitArea(Vector2 position) {
        mPosition = position;
        if(Defines.mWorldFinalLookup[GameState.mLevel]) {
            switch(Defines.mWorldLookup[GameState.mLevel]) {
                case 0:mAnimExit = Movie.load((short) 2540);break;
                case 1:mAnimExit = Movie.load((short) 14735);break;
                case 2:mAnimExit = Movie.load((short) 10670);break;
                case 3:mAnimExit = Movie.load((short) 22857);break;
                case 4:mAnimExit = Movie.load((short) 18792);break;
            }
        }
        else {
            switch(Defines.mWorldLookup[GameState.mLevel]) {
                case 0:mAnimExit = Movie.load((short) -15364);break;
                case 1:mAnimExit = Movie.load((short) -3169);break;
                case 2:mAnimExit = Movie.load((short) -7234);break;
                case 3:mAnimExit = Movie.load((short) -27815);break;
                case 4:mAnimExit = Movie.load((short) -31880);break;
            }
        }
        mAnimExit.loadGfx();
        mAnimExit.update(Timer.mDt);
    }

    public void draw(Vector2 cameraTranslation) {
        // Screen position relative to the camera
        long px = ((long)mPosition.mX*5)>>1;
        long py = ((long)mPosition.mY*5)>>1;
        long tx = ((long)cameraTranslation.mX*5)>>1;
        long ty = ((long)cameraTranslation.mY*5)>>1;
        int drawX = (int)((px>>16)-(tx>>16));
        int drawY = (int)((py>>16)-(ty>>16));
        // Intersection test
        final int width = (100);
        final int height = (200);
        // The cull box is 100 by 200 pixels, centred on the draw point.
        if(Camera.isInside(drawX-(width>>1), drawY-(height>>1), width, height)) {
            mAnimExit.draw(drawX, drawY);
        }
    }

    public boolean collision(int minX, int minY, int maxX, int maxY) {
        int boxX0 = mPosition.mX-HALF_WIDTH_FP;
        int boxX1 = mPosition.mX+HALF_WIDTH_FP;
        int boxY0 = mPosition.mY-HEIGHT_FP;
        int boxY1 = mPosition.mY;
        // The comparisons are inclusive, so boxes that only touch edges count as colliding. The
        // inputs must be in the same fixed-point world units as the position.
        if((maxX >= boxX0) && (minX <= boxX1) && (maxY >= boxY0) && (minY <= boxY1)) {
            return true;
        }
        return false;
    }
}
