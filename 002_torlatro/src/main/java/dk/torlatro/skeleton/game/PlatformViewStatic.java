/*
 * Draws a fixed platform as a row of 20-pixel tiles from the current world's tile set. A slippery
 * overlay tile can be drawn at each position. The constructor randomly picks the variant of every
 * tile once, so the platform looks the same on every frame. The pattern is one start tile, zero to
 * two middle tiles and one end tile, depending on size. draw converts positions to screen pixels,
 * culls against the camera, and draws each tile and its overlay at the same spot.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.math.Vector2;

/**
 * a PlatformViewStatic consists of a start tile, zero or more middle tiles and
 * an end tile, all from the current world, optionally covered by slippery
 * tiles.
 *
 */
public class PlatformViewStatic extends PlatformView {

    /**
     * Static tile index per slot: 0 or 2 at the start, 4 or 5 in the middle, and 1 or 3 at the
     * end.
     */
    private int[] mTilemap;
    /**
     * Overlay index per slot, with the same length as mTilemap. It stays null for surfaces that
     * are not slippery.
     */
    private int[] mTilemapSlippery;

    public PlatformViewStatic(PlatformData data) {
        mData = data;

        Surface surface = mData.getSurface();

        // Sizes 0, 1 and 2 give 2, 3 and 4 slots.
        switch (mData.getSize()) {
            case 0: {
                mTilemap = new int[2];
                mTilemap[0] = getRandomStartTile();
                mTilemap[1] = getRandomEndTile();
                if (surface.getSlippery()) {
                    mTilemapSlippery = new int[2];
                    mTilemapSlippery[0] = 0;
                    mTilemapSlippery[1] = 1;
                }
            }
            break;
            case 1: {
                mTilemap = new int[3];
                mTilemap[0] = getRandomStartTile();
                mTilemap[1] = getRandomMiddleTile();
                mTilemap[2] = getRandomEndTile();
                if (surface.getSlippery()) {
                    mTilemapSlippery = new int[3];
                    mTilemapSlippery[0] = 0;
                    mTilemapSlippery[1] = getRandomSlipperyMiddleTile();
                    mTilemapSlippery[2] = 1;
                }
            }
            break;
            case 2: {
                mTilemap = new int[4];
                mTilemap[0] = getRandomStartTile();
                mTilemap[1] = getRandomMiddleTile();
                mTilemap[2] = getRandomMiddleTile();
                mTilemap[3] = getRandomEndTile();
                if (surface.getSlippery()) {
                    mTilemapSlippery = new int[4];
                    mTilemapSlippery[0] = 0;
                    mTilemapSlippery[1] = getRandomSlipperyMiddleTile();
                    mTilemapSlippery[2] = getRandomSlipperyMiddleTile();
                    mTilemapSlippery[3] = 1;
                }
            }
            break;
        }
    }

    public void draw(Vector2 pos) {
        Surface surface = mData.getSurface();
        long lsx = (surface.getMinX() * 5L >> 2) >> 16;
        long lsy = (surface.getFirstY() * 5L >> 2) >> 16;
        long lpx = (pos.mX * 5L >> 2) >> 16;
        long lpy = (pos.mY * 5L >> 2) >> 16;

        int x = (int) (lsx - lpx);
        int y = (int) (lsy - lpy);
        // The culled area is 20 pixels per tile wide and 20 high.
        if (!Camera.isInside(x, y, 20 * mTilemap.length, 20)) {
            return;
        }

        for (int i = 0; i < mTilemap.length; i++) {
            // x is recomputed from the origin on each pass, so slot i sits at x0+10+20*i. For
            // example, with three tiles the slots are at x0+10, x0+30 and x0+50.
            x = (int) (lsx - lpx);
            x += 10 + (i * 20);
            PMImageManager.draw(GameTileMapping.STATIC_PLATFORM_TILES[Defines.mWorldLookup[GameState.mLevel]][mTilemap[i]], x, y);
            // draw d' slippery bits
            if (mTilemapSlippery != null) {
                // The overlay uses the same coordinates as the base tile, so it is drawn on top of
                // it.
                PMImageManager.draw(GameTileMapping.SLIPPERY_TILES[Defines.mWorldLookup[GameState.mLevel]][mTilemapSlippery[i]], x, y);
            }
        }
    }

    /**
     * The random value is doubled and shifted by 16 to pick a half. For example, 30000 gives
     * 60000>>16 = 0, which returns tile 0, and 40000 gives 80000>>16 = 1, which returns tile 2.
     */
    private int getRandomStartTile() {
        // return 0 or 2
        if (PMRandom.get16() * 2 >> 16 == 0) {
            return 0;
        }
        return 2;
    }

    private int getRandomEndTile() {
        // return 1 or 3
        if (PMRandom.get16() * 2 >> 16 == 0) {
            return 1;
        }
        return 3;
    }

    private int getRandomMiddleTile() {
        // return 4 or 5
        if (PMRandom.get16() * 2 >> 16 == 0) {
            return 4;
        }
        return 5;
    }

    /**
     * The random value is scaled into four buckets, which are offset past the end-cap indices 0
     * and 1.
     */
    private int getRandomSlipperyMiddleTile() {
        // return random 2, 3, 4 or 5
        return (PMRandom.get16() * 4 >> 16) + 2;
    }
}
