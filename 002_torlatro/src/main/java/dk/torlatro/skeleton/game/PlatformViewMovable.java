/*
 * Draws a moving platform: an animated wing movie at each end and plain body tiles between them.
 * Slippery surfaces get an extra row of tiles on top. The constructor loads and rewinds this
 * instance's two wing movies, sets the tile count from the size, and picks the slippery tile
 * indices once. update must run each frame to advance the wings. draw places the wings and tiles
 * 20 pixels apart and culls against the camera first.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

/**
 * a PlatformViewMovable consists of a pair of animated wings, one at each end,
 * and body tiles between them so it matches the width of the platform.
 *
 */
public class PlatformViewMovable extends PlatformView {

    private Movie mAnimLeftWings;
    private Movie mAnimRightWings;
    /**
     * Number of 20-pixel slots: 2, 3 or 4 for sizes 0, 1 and 2, including both wing slots.
     */
    private int mLength;
    /**
     * Slippery tile index per slot: 0 at the left end, 1 at the right end, and 2 to 5 in between.
     * It stays null when the surface is not slippery, and draw checks for that.
     */
    private byte[] mTilemapSlippery;

    public PlatformViewMovable(PlatformData data) {
        mData = data;

        mAnimLeftWings = Movie.load((short) 17270);
        mAnimRightWings = Movie.load((short) -27028);
        // Each instance loads its own wing movies, not shared cached ones, and rewinds them to
        // tick 0.
        mAnimLeftWings.loadGfx();
        mAnimLeftWings.gotoTick(0);
        mAnimRightWings.loadGfx();
        mAnimRightWings.gotoTick(0);
        Surface surface = mData.getSurface();
        switch (mData.getSize()) {
            case 0: {
                mLength = 2;
                if (surface.getSlippery()) {
                    mTilemapSlippery = new byte[2];
                    mTilemapSlippery[0] = 0;
                    mTilemapSlippery[1] = 1;
                }
            }
            break;
            case 1: {
                mLength = 3;
                if (surface.getSlippery()) {
                    mTilemapSlippery = new byte[3];
                    mTilemapSlippery[0] = 0;
                    mTilemapSlippery[1] = getRandomSlipperyMiddleTile();
                    mTilemapSlippery[2] = 1;
                }
            }
            break;
            case 2: {
                mLength = 4;
                if (surface.getSlippery()) {
                    mTilemapSlippery = new byte[4];
                    mTilemapSlippery[0] = 0;
                    mTilemapSlippery[1] = getRandomSlipperyMiddleTile();
                    mTilemapSlippery[2] = getRandomSlipperyMiddleTile();
                    mTilemapSlippery[3] = 1;
                }
            }
            break;
        }
    }

    /**
     * Advances both wing animations by the frame time. draw never advances them itself.
     */
    public void update() {
        mAnimLeftWings.update(Timer.mDt);
        mAnimRightWings.update(Timer.mDt);
    }

    public void draw(Vector2 pos) {
        Surface surface = mData.getSurface();
        long lsx = (surface.getMinX() * 5L >> 2) >> 16;
        long lsy = (surface.getFirstY() * 5L >> 2) >> 16;
        long lpx = (pos.mX * 5L >> 2) >> 16;
        long lpy = (pos.mY * 5L >> 2) >> 16;

        int x = (int) (lsx - lpx);
        int y = (int) (lsy - lpy);

        // Culls using 20 pixels per slot and a height of 20.
        if (!Camera.isInside(x, y, (20 * mLength), 20)) {
            return;
        }

        // Trace for size 1 (mLength 3): the left wing is drawn at x0+10, one body tile at x0+30,
        // and the loop ends with the right wing at x0+50. Wings are drawn at y+10, while tiles use
        // y-10, which is the original y.
        x += 10;
        y += 10;
        mAnimLeftWings.draw(x, y);
        x += 20;

        for (int i = 0; i < mLength - 2; i++, x += 20) {
            // Only tile 0 of the current world's moving-platform set is used for every body slot.
            PMImageManager.draw(GameTileMapping.MOVEABLE_PLATFORM_TILES[Defines.mWorldLookup[GameState.mLevel]][0], x, y - 10);
        }
        mAnimRightWings.draw(x, y);

        // x has moved past the right wing, so it is reset to the first slot before the slippery
        // row is drawn.
        x = (int) (lsx - lpx);
        x += 10;
        // draw d' slippery bits
        if (mTilemapSlippery != null) {
            for (int j = 0; j < mTilemapSlippery.length; j++, x += 20) {
                PMImageManager.draw(GameTileMapping.SLIPPERY_TILES[Defines.mWorldLookup[GameState.mLevel]][mTilemapSlippery[j]], x, y - 10);

            }
        }
    }

    /**
     * For example, a random value of 49152 gives 196608>>16 = 3, plus 2 = tile 5. A value of 0
     * gives tile 2.
     */
    private byte getRandomSlipperyMiddleTile() {
        // return random 2, 3, 4 or 5
        return (byte) ((PMRandom.get16() * 4 >> 16) + 2);
    }
}
