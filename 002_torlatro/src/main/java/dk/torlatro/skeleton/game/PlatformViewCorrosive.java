/*
 * Renders a crumbling platform with a four-state machine (idle, shaking, falling, gone) that picks
 * which of four preloaded movies to advance and draw. The constructor picks the movies and width
 * from the size code. update() drives the state from the surface's player-touch flag and the alpha
 * in PlatformData. draw() converts the surface position to screen coordinates and culls against
 * the camera.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class PlatformViewCorrosive extends PlatformView {

    // States Renderer
    private static final int STATE_IDLE = 0;
    private static final int STATE_SHAKING = 1;
    private static final int STATE_FALLING = 2;
    private static final int STATE_GONE = 3;
    private int mState;

    // Animations
    private Movie mAnimIdle;
    private Movie mAnimShaking;
    private Movie mAnimFalling;
    private Movie mAnimGone;

    /**
     * Width in the same units as the SIZE constants; draw() scales it by 5/4 for the visibility
     * check.
     */
    private int mWidth;

    public PlatformViewCorrosive(PlatformData data) {
        super();

        mData = data;

        // Pick animations by platform size
        switch (data.getSize()) {

            case PlatformData.PLATFORM_SIZE_SMALL:

                mAnimIdle = Movie.load((short) -23994);
                mAnimShaking = Movie.load((short) -30079);
                mAnimFalling = Movie.load((short) -6124);
                mAnimGone = Movie.load((short) 11671);
                mWidth = PlatformData.SIZE_SMALL;
                break;

            case PlatformData.PLATFORM_SIZE_MEDIUM:

                mAnimIdle = Movie.load((short) -18650);
                mAnimShaking = Movie.load((short) -13608);
                mAnimFalling = Movie.load((short) -22451);
                mAnimGone = Movie.load((short) 14583);
                mWidth = PlatformData.SIZE_MEDIUM;
                break;

            case PlatformData.PLATFORM_SIZE_LARGE:
                mAnimIdle = Movie.load((short) -8456);
                mAnimShaking = Movie.load((short) 9576);
                mAnimFalling = Movie.load((short) 18429);
                mAnimGone = Movie.load((short) 20777);
                mWidth = PlatformData.SIZE_LARGE;
                break;
        }

        // Every movie has its graphics loaded and is rewound to tick 0 up front, so any state can
        // be drawn at once.
        mAnimIdle.loadGfx();
        mAnimIdle.gotoTick(0);
        mAnimShaking.loadGfx();
        mAnimShaking.gotoTick(0);
        mAnimFalling.loadGfx();
        mAnimFalling.gotoTick(0);
        mAnimGone.loadGfx();
        mAnimGone.gotoTick(0);

        mState = STATE_IDLE;
    }

    public void update() {
        int alphaValue = mData.getAlphaValue();
        switch (mState) {
            case STATE_IDLE:
            case STATE_SHAKING:
                // Check if player is touching platform
                if (mData.getSurface().getPlayerTouching()) {
                    mState = STATE_SHAKING;
                    // The shaking movie advances only while touched; on release it is not rewound,
                    // so renewed contact resumes from the same tick.
                    mAnimShaking.update(Timer.mDt);
                } else {
                    mState = STATE_IDLE;
                }

                // This test comes after the touch check, so alpha at or below zero overrides both
                // idle and shaking.
                if (alphaValue <= 0) {
                    mState = STATE_FALLING;
                }

                break;
            case STATE_FALLING:
                mAnimFalling.update(Timer.mDt);

                // Is animation done?
                if (mAnimFalling.isDone()) {
                    mState = STATE_GONE;
                }
                break;
            case STATE_GONE:
                // When alpha becomes positive again, all four movies are rewound, so the platform
                // replays its cycle from the start.
                if (alphaValue > 0) {
                    mAnimIdle.gotoTick(0);
                    mAnimShaking.gotoTick(0);
                    mAnimFalling.gotoTick(0);
                    mAnimGone.gotoTick(0);
                    mState = STATE_IDLE;
                }
                break;
        }
    }

    public void draw(Vector2 offset) {
        Surface surface = mData.getSurface();
        // Scale physics units to view units by 5/4
        long x = surface.getMinX() * 5L >> 2;
        long y = surface.getFirstY() * 5L >> 2;

        long ox = offset.mX * 5L >> 2;
        long oy = offset.mY * 5L >> 2;
        // Each value is shifted right by 16 before subtracting, so only integer parts are kept;
        // e.g. minX 524288 gives 524288*5>>2 = 655360, then 655360>>16 = 10.
        int posx = (int) ((x >> 16) - (ox >> 16));
        int posy = (int) ((y >> 16) - (oy >> 16));

        // Only draw the platform if it's in view
        if (Camera.isInside(posx, posy, mWidth * 5 >> 2, 20)) {
            switch (mState) {
                case STATE_IDLE:
                    mAnimIdle.draw(posx, posy);
                    break;
                case STATE_SHAKING:
                    mAnimShaking.draw(posx, posy);
                    break;
                case STATE_FALLING:
                    mAnimFalling.draw(posx, posy);
                    break;
                case STATE_GONE:
                    mAnimGone.draw(posx, posy);
                    break;
            }
        }
    }
}
