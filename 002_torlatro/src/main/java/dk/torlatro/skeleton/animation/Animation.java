package dk.torlatro.skeleton.animation;

import dk.torlatro.rflib.system.PMTimer;
import dk.torlatro.skeleton.GMGmovieplayer.GMGMovie;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.point.Point;

/**
 * Class to handle GMGmovie
 * 
 * One Animation consists of at least one GMGMovie
 * 
 * To construct an Animation you can either pass one movie name or an array of movie names.
 * 
 * The first movie is the default one. The movie can be changed during game play.
 */
public class Animation {

    // Index of Idle/default movie
    private int IDLE_MOVIE = 0;

    private long mTimeStamp;

    // Currently active movie + the next to take over.
    // The next movie is swaped in on next update()
    private short[] mMovieNames;

    private int mNofMovies;
    private int mCurrentMovieId;
    private int mOffscreenMovieId;
    private boolean mbVisible;

    // Pointers to current and next movies
    private GMGMovie mCurrentMovie;
    private GMGMovie mOffscreenMovie;
    private GMGMovie mRemoveMovie;
    // Position of the sprite in the game world
    private Point mWorldPos;
    // Dimensions of sprite
    private Point mDimensions;
    // Camera pos if not custom set
    private Point mDefaultCameraPos;
    // Bounding box for passed collision detection
    private AABB mAABB;
    // State of current animations
    private int mState;
    // Target for drawing all or top part drawn all bottom part.
    private int mDrawingTarget;
    // Angle for rotation if needed
    private int mAngle;
    // States
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOAD = 1;
    // Drawing targets
    public static final int DRAW_BOTH = 0;
    public static final int DRAW_ONLY_MAIN = 1;
    public static final int DRAW_ONLY_TOP = 2;

    /**
     * Create new Animation using one movie name. First movie is loaded straight away
     */
    public Animation(short movieName) {
        mMovieNames = new short[1];
        mMovieNames[0] = movieName;
        Init(mMovieNames);
    }

    /**
     * Create new Animation using array of movie names. First movie is loaded straight away
     */
    public Animation(short[] movies) {
        Init(movies);
    }

    /**
     * Set up the Animation using array of movie names. First movie is loaded straight away
     */
    private void Init(short[] movies) {
        mState = STATE_IDLE;
        mDrawingTarget = DRAW_BOTH;
        mWorldPos = new Point();
        mDimensions = new Point();
        mAABB = new AABB();
        mbVisible = true;
        mAngle = 0;
        mCurrentMovieId = -1;
        mMovieNames = movies;
        mNofMovies = mMovieNames.length;

        // Load the first/IDLE movie
        mCurrentMovieId = IDLE_MOVIE;
        // The constructor always loads index 0, so an empty movie array throws here rather than
        // producing an animation with no movie.
        mCurrentMovie = GMGMovie.load(mMovieNames[mCurrentMovieId]);
        mCurrentMovie.loadGfx();

        mDefaultCameraPos = new Point();
        mTimeStamp = PMTimer.tick();
    }

    /**
     * Set next drawing target for this set of movies.
     */
    public void setTarget(int drawingTarget) {
        mDrawingTarget = drawingTarget;
    }

    /**
     * Set next movie to play. It is swapped in on the next update().
     * 
     * OBS: Do not switch too often or it will make a pause while loading gfx for new file
     */
    public void setMovie(int movieID) {
        // If a new valid and different ID is received/sat. Then no need to reset the animation to same ID
        if (movieID >= 0 && movieID < mNofMovies && movieID != mCurrentMovieId) {
            if (mState == STATE_LOAD) {
            }
            // A second call before update() replaces the pending movie; the one loaded earlier is
            // dropped without ever being shown.
            mOffscreenMovie = GMGMovie.load(mMovieNames[movieID]);
            mOffscreenMovie.loadGfx();
            mOffscreenMovieId = movieID;
            mState = STATE_LOAD;
        }
    }

    /**
     * Get current movie id
     */
    public int getMovie() {
        return mCurrentMovieId;
    }

    /**
     * Call to update data. Needs to be done regardless to state
     */
    public void update() {
        // Passes the time elapsed since the last update or construction, since mTimeStamp is reset
        // at the end of every update.
        update((int) (PMTimer.tick() - mTimeStamp));
    }

    /**
     * Call to update data. Needs to be done regardless to state
     */
    public void update(int tick) {
        // Release the replaced movie. This happens one update after the movie switch.
        if (mRemoveMovie != null) {
            mRemoveMovie = null;
        }
        // Update movie logic depending on state
        switch (mState) {

            case STATE_IDLE:
                mCurrentMovie.update(tick);
                break;

            // The new movie is not advanced on the update that swaps it in; it starts ticking on
            // the following update.
            case STATE_LOAD:
                // Swap in the loaded movie
                mRemoveMovie = mCurrentMovie;
                mCurrentMovie = mOffscreenMovie;
                mCurrentMovieId = mOffscreenMovieId;
                mState = STATE_IDLE;
                break;
        }
        updateAABB();
        mTimeStamp = PMTimer.tick();
    }

    /**
     * Draw the sprite at its world pos with the given scale
     */
    public void drawScaled(int scale) {
        // Drawing position is the world pos
        int drawX = mWorldPos.X;
        int drawY = mWorldPos.Y;
        // Draw the sprite
        mCurrentMovie.draw(drawX, drawY, scale);
    }

    /**
     * Draw the sprite with default camera pos
     */
    public void draw() {
        draw(mDefaultCameraPos, 0);
    }

    /**
     * Draw the sprite with a camera pos
     */
    public void draw(Point camPos) {
        draw(camPos, 0);
    }

    /**
     * Draw the sprite with a camera pos and rotation
     */
    public void draw(Point camPos, int angle) {
        // 65536 is 1.0 in 16.16 fixed point, so this draws at unscaled size.
        draw(camPos, angle, 65536);
    }

    /**
     * Draw the sprite with a camera pos, rotation and some scale
     * 
     * Rotation is calculated with angle + the animation's own angle
     */
    public void draw(Point camPos, int angle, int scale) {
        // Only draw if visible
        if (mbVisible == true) {
            // Set drawing position relative to the Cam pos
            int drawX = mWorldPos.X - camPos.X;
            int drawY = mWorldPos.Y - camPos.Y;
            // Normalize values
            int rotation = angle + mAngle;
            if (rotation < 0) {
                // Negative angles are folded to a positive value before the modulo, so -90 becomes
                // 270 and -10 becomes 350; the result stays in 0..359.
                rotation = rotation % 360 + 360;
            }
            rotation = rotation % 360;
            // Draw the sprite
            mCurrentMovie.draw(drawX, drawY, false, rotation, 65536, scale);
        }
    }

    /**
     * Get to corresponding tick in ALL movies, so they sync up
     */
    public void gotoTick(int tick) {
        mCurrentMovie.gotoTick(tick);
        // The pending movie is kept in step too, so a switch shows no jump; the field keeps its
        // last movie even after the swap.
        if (mOffscreenMovie != null) {
            mOffscreenMovie.gotoTick(tick);
        }
    }

    /**
     * Set dimensions and update the bounding box
     */
    public void setDimensions(int x, int y) {
        mDimensions.X = x;
        mDimensions.Y = y;
        updateAABB();
    }

    /**
     * Set dimensions and update the bounding box
     */
    public void setDimensions(Point dimensions) {
        mDimensions.Value(dimensions);
        updateAABB();
    }

    /**
     * Return the dimensions
     */
    public Point getDimensions() {
        // Returns the live Point, so changes made through it skip updateAABB until the next setter
        // or update.
        return mDimensions;
    }

    /**
     * link to world pos
     */
    public Point getPos() {
        // Live reference; moving it directly leaves the bounding box stale until update() or a
        // setter runs.
        return mWorldPos;
    }

    /**
     * Set world pos
     */
    public void setPos(int x, int y) {
        mWorldPos.X = x;
        mWorldPos.Y = y;
        updateAABB();
    }

    /**
     * Set world pos
     */
    public void setPos(Point pos) {
        mWorldPos.Value(pos);
        updateAABB();
    }

    /**
     * Get angle
     */
    public int getAngle() {
        return mAngle;
    }

    /**
     * set angle for rotation
     */
    public void setAngle(int angle) {
        mAngle = angle;
    }

    /**
     * Get bounding box
     */
    public AABB getAABB() {
        return mAABB;
    }

    /**
     * Test if a point is inside the animation
     */
    public boolean isInside(Point pos) {
        boolean bRet = false;
        // Strict comparisons, so a point exactly on an edge is not inside.
        if ((mAABB.mMinX < pos.X) && (mAABB.mMaxX > pos.X) && (mAABB.mMinY < pos.Y) && (mAABB.mMaxY > pos.Y)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Test if one animation is overlapping another
     */
    public boolean isInside(Animation anAnim) {
        return mAABB.intersects(anAnim.getAABB());
    }

    /**
     * Test if bounding box is overlapping another
     */
    public boolean isInside(AABB aABB) {
        return mAABB.intersects(aABB);
    }

    /**
     * Check if a one shot movie is done, basically just get the call over to the current movie
     */
    public boolean isDone() {
        return mCurrentMovie.isDone();
    }

    /**
     * Set if visible and should be drawn
     */
    public void setVisible(boolean bVisible) {
        mbVisible = bVisible;
    }

    private void updateAABB() {
        // The box is centred on the world position and uses half the dimensions rounded down; with
        // width 7 and X 100 it spans 97 to 103.
        mAABB.mMinX = mWorldPos.X - (mDimensions.X >> 1);
        mAABB.mMinY = mWorldPos.Y - (mDimensions.Y >> 1);
        mAABB.mMaxX = mWorldPos.X + (mDimensions.X >> 1);
        mAABB.mMaxY = mWorldPos.Y + (mDimensions.Y >> 1);
    }
}
