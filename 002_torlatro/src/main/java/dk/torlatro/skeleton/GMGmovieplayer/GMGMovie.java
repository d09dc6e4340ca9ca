/*
 * Plays a keyframed movie from a timeline of packed short records that set or interpolate item
 * attributes, reorder items or fire events, with one GMGMovieItem holding each item's current
 * values. load reads the file, builds the items and rewinds with gotoTick. Each update adds
 * elapsed milliseconds, re-evaluates tracks still running in mActive and starts new records from
 * mPosition onward. draw renders items in the order snapshotted by the last update. gotoTick
 * reaches any time by resetting everything and replaying from tick 0, which is also how looping
 * restarts.
 */
package dk.torlatro.skeleton.GMGmovieplayer;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.skeleton.Interpolation;

public class GMGMovie
{
    // Handles timeline events; only audio playback is acted on
    public static void event(int type, int data)
    {
        switch (type)
        {
            case EVENT_AUDIO_PLAY:
                PMAudio.play(data);
                break;
            case EVENT_AUDIO_STOP:
                break;
            case EVENT_VIBRATION:
                break;
            case EVENT_TEXT:
                break;
        }
    }

    /**
     * 65536 is the neutral fade and scale in every overload, and each overload forwards to the
     * seven-argument draw.
     */
    public void draw(int x, int y)
    {
    	draw( x, y, false, 0, 65536, 65536, 65536 );
    }
    
    public void draw(int x, int y, boolean mirrorH, int rotation)
    {
    	draw( x, y, mirrorH, rotation, 65536, 65536, 65536 );
    }
    
    public void draw(int x, int y, boolean mirrorH, int rotation,int fadeFactor, int scaleFactor)
    {
    	draw( x, y, mirrorH, rotation, fadeFactor, scaleFactor, scaleFactor );
    }
    
    public void draw(int x, int y, int scale)
    {
    	draw( x, y, false, 0, 65536, scale, scale );
    }
    
    public void draw(int x, int y, int scaleH, int scaleV)
    {
    	draw( x, y, false, 0, 65536, scaleH, scaleV );
    }

    public void draw(int x, int y, boolean mirrorH, int rotation,int fadeFactor, int scaleFactorH, int scaleFactorV)
    {
        // Walks mSortedOrder, the order snapshotted by the last update, so slot 0 is drawn first.
        for (int i = 0; i < mSortedOrder.length; i++)
        {
            mItems[mSortedOrder[i]].draw(x, y, mirrorH, rotation, fadeFactor, scaleFactorH, scaleFactorV);
        }
    }

    /**
     * A looping movie never reports done after update, since a restart leaves mTick below
     * mLengthMs and so mTime below mLength.
     */
    public boolean isDone()
    {
        return mTime >= mLength;
    }

    public boolean update(int deltaTime)
    {
        // The per-tick translation of the array to an index mapping is computed here.

        if (mTime >= mLength)
        {
            return true;
        }

        // Leftover milliseconds stay in mTick: 25 ms from 0 gives tick 2, and the next 5 ms
        // reaches tick 3.
        mTick += deltaTime;
        // 10 ms per movie tick
        mTime = mTick / 10;
        if (mLoop && mTime >= mLength)
        {
            // Example: length 100 ticks (1000 ms), loop mark 200 ms and mTick 1030 give
            // gotoTick(230), which replays to tick 23. gotoTick calls update itself, so this call
            // then continues from that restored state.
            gotoTick(mLoopMark + mTick - mLengthMs);
        }

        // The snapshot is taken before tracks run, so an ORDER change made below reaches draw only
        // after the next update.
        for (int i = 0; i < mSortedOrder.length; i++)
        {
            // Copies mOrder so that mSortedOrder maps each draw slot to an item index.
            mSortedOrder[i] = mOrder[i];
        }
        
        for (int i = 0; i < mActive.length; i++)
        {
            if (mActive[i] >= 0)
            {
                // A running track is freed only after being evaluated at or past its end tick, so
                // its final value is written.
                updateItem(mActive[i]);
                if (mTime >= mTimeline[mActive[i] + TO_TIMESTAMP])
                {
                    mActive[i] = -1;
                }
            }
        }

        // Records start strictly in array order, and the scan stops at the first one whose start
        // is after mTime, so the timeline must be sorted by start tick for each record to fire on
        // time. A record's size is known only after decoding its header.
        while (mPosition < mTimeline.length && mTime >= mTimeline[mPosition + FROM_TIMESTAMP])
        {
            if (updateItem(mPosition))
            {
                // A full track whose end has already passed, as happens when gotoTick jumps ahead,
                // is evaluated once and not kept. The same happens when every mActive slot is
                // taken.
                if (mTime < mTimeline[mPosition + TO_TIMESTAMP])
                {
                    for (int i = 0; i < mActive.length; i++)
                    {
                        if (mActive[i] == -1)
                        {
                            mActive[i] = (short) mPosition;
                            break;
                        }
                    }
                }
                mPosition += TRACK_SIZE_FULL;
            }
            else
            {
                mPosition += TRACK_SIZE_SHORT;
            }
        }
        
        return mTime >= mLength;
    }

    /**
     * Seeks by rewinding to tick 0 and replaying forward, because effects such as ORDER shifts are
     * cumulative and depend on every earlier record.
     */
    public void gotoTick(int newTick)
    {
        mTick = 0;
        mTime = 0;
        mPosition = 0;
        for (int i = 0; i < mItems.length; i++)
        {
            mItems[i].reset();
            mOrder[i] = (short) i;
        }
        for (int i = 0; i < mActive.length; i++)
        {
            mActive[i] = -1;
        }
        mFastforward = true;
        // One update with the wrapped target evaluates every record that starts up to that point:
        // a target of 2300 in a 1000 ms movie lands at 300 ms. An mLengthMs of 0 makes the modulo
        // throw ArithmeticException.
        update(newTick % mLengthMs);
        mFastforward = false;
    }

    private boolean updateItem(int position)
    {
        // Header example: 0x0312 decodes to item 3, interpolation 1 and attribute 2 (Y). Masking
        // before shifting drops the sign bits a short gains when it is widened to int.
        int id = (mTimeline[position + ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT;
        int interpolate = (mTimeline[position + ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT;
        int attrib = (mTimeline[position + ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT;
        // Short records apply their single value at once. The event tag fires an event, the
        // special tag is ignored, ORDER moves the item in the draw order, and anything else sets
        // the attribute. Returning false makes the caller step 3 words.
        if (interpolate == INTERPOLATE_SHORT_TRACK)
        {
            if (id == ID_EVENT_TAG)
            {
                event(attrib, mTimeline[position + FROM_VALUE]);
            }
            else if (id != ID_SPECIAL_TAG)
            {
                if (attrib == GMGMovieItem.ORDER)
                {
                    modifyOrder(id, mTimeline[position + FROM_VALUE]);
                }
                else
                {   
                    mItems[id].setValue(attrib, mTimeline[position + FROM_VALUE]);
                }
            }
            return false;
        }
        // factor is the number of ticks since the track started and duration is its span; both go
        // to Interpolation with the mode taken from the header.
        int factor = mTime - mTimeline[position + FROM_TIMESTAMP];
        int duration = mTimeline[position + TO_TIMESTAMP] - mTimeline[position + FROM_TIMESTAMP];
        int fromValue = mTimeline[position + FROM_VALUE];
        int toValue = mTimeline[position + TO_VALUE];
        if ((attrib == GMGMovieItem.SCALE) || (attrib == GMGMovieItem.SCALE_H) || (attrib == GMGMovieItem.SCALE_V))
        {
            // Scale values are unsigned 16-bit, so a stored -1 (0xffff) is read as 65535 before
            // interpolating.
            fromValue &= 0x0000ffff;
            toValue &= 0x0000ffff;
        }
        int value = Interpolation.interpolate(interpolate, fromValue, toValue, factor, duration);
        if (id == ID_EVENT_TAG)
        {
            event(attrib, value);
        }
        else if (id != ID_SPECIAL_TAG)
        {
            // The cast keeps the low 16 bits of the interpolated value, and returning true makes
            // the caller step 5 words.
            mItems[id].setValue(attrib, (short) value);
        }
        return true;
    }

    /**
     * Moves item id by offset slots within mOrder and shifts the items in between: {0,1,2,3} with
     * id 1 and offset 2 becomes {0,2,3,1}, and id 2 with offset -2 becomes {2,0,1,3}. An id that
     * is not found is treated as slot 0, and start + offset must stay inside the array.
     */
    private void modifyOrder(int id, int offset)
    {
        int start = 0;
        for (int i = 0; i < mOrder.length; i++)
        {
            if (mOrder[i] == id)
            {
                start = i;
                break;
            }
        }
        int end = start + offset;
        if (offset < 0)
        {
            for (int i = start; i > end; i--)
            {
                mOrder[i] = mOrder[i -1];
            }
        }
        if (offset > 0)
        {
            for (int i = start; i < end; i++)
            {
                mOrder[i] = mOrder[i +1];
            }
        }
        mOrder[end] = (short) id;
    }

    public void unloadGfx()
    {
    	loadGfx( true );
    }
    
    public void loadGfx()
    {
        loadGfx( false );
    }
    
    /**
     * Scans the whole timeline for short MODEL records on real items and loads or unloads the
     * image id each one sets. The scan must go record by record because each step size depends on
     * that header's interpolation field.
     */
    private void loadGfx(boolean unload)
    {
        for (int i = 0; i < mTimeline.length;)
        {
            if (((mTimeline[i + ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT) == INTERPOLATE_SHORT_TRACK)
            {
                if (((mTimeline[i + ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT) == GMGMovieItem.MODEL)
                {
                    int id = (mTimeline[i + ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT;
                    if ((id != ID_EVENT_TAG) && (id != ID_SPECIAL_TAG))
                    {
	                    if ( unload )
	                    {
	                    	PMImageManager.unload(mTimeline[i + FROM_VALUE]);
	                    }
	                    else
	                    {
	                    	PMImageManager.load( mTimeline[i + FROM_VALUE] );
	                    }
                    }
                }
                i += TRACK_SIZE_SHORT;
            }
            else
            {
                i += TRACK_SIZE_FULL;
            }
        }
    }
    
    private void loadEffects(boolean unload)
    {
        for (int i = 0; i < mTimeline.length;)
        {
            if (((mTimeline[i + ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT) == INTERPOLATE_SHORT_TRACK)
            {
                if (((mTimeline[i + ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT) == ID_EVENT_TAG && ((mTimeline[i + ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT) == EVENT_AUDIO_PLAY)
                {
                    short id = mTimeline[i + FROM_VALUE];
                    if ( unload )
                    {
                    	PMAudio.unload(id);
                    }
                }
                i += TRACK_SIZE_SHORT;
            }
            else
            {
                i += TRACK_SIZE_FULL;
            }
        }
    }

    /**
     * The new movie shares the timeline array, with fresh items and fresh playback state.
     */
    public GMGMovie copy()
    {
        // Unlike load, the copy is not rewound with gotoTick, so its items keep their reset
        // defaults until the first update applies the tick-0 records.
        GMGMovie newMovie = new GMGMovie();
        newMovie.mLength = mLength;
        newMovie.mLengthMs = mLengthMs;
        newMovie.mLoopMark = mLoopMark;
        newMovie.mLoop = mLoop;
        int length = mOrder.length;
        newMovie.mOrder = new short[length];
        newMovie.mSortedOrder = new int[length];
        newMovie.mItems = new GMGMovieItem[length];
        for (int i = 0; i < length; i++)
        {
            newMovie.mItems[i] = new GMGMovieItem();
            newMovie.mOrder[i] = (short) i;
        }
        newMovie.mActive = new short[mActive.length];

        newMovie.mTimeline = mTimeline;
        newMovie.mTick = 0;
        newMovie.mTime = 0;
        newMovie.mPosition = 0;
        newMovie.mFastforward = false;
        for (int i = 0; i < newMovie.mActive.length; i++)
        {
            newMovie.mActive[i] = -1;
        }
        return newMovie;
    }
    
    // Loads a movie by file name
    public static GMGMovie load(String movieName)
    {
        return load(PMFile.calcCRC(movieName));
    }
    
    /**
     * Reads the file in this order: length in ticks, a flag byte (bit 0 means loop), an item count
     * byte, the loop mark only when looping, the active slot count, the timeline word count, then
     * the timeline words.
     */
    public static GMGMovie load(short fileIndex)
    {
    	PMFile.openFile(fileIndex);
        GMGMovie movie = new GMGMovie();
        movie.mLength = PMFile.readShort();
        movie.mLengthMs = movie.mLength * 10;
        movie.mLoop = (PMFile.readUnsignedByte() & 0x01) > 0;
        int numItems = PMFile.readUnsignedByte();
        movie.mOrder = new short[numItems];
        movie.mSortedOrder = new int[numItems];
        movie.mItems = new GMGMovieItem[numItems];
        for (int i = 0; i < numItems; i++)
        {
            movie.mItems[i] = new GMGMovieItem();
            movie.mOrder[i] = (short) i;
        }
        if (movie.mLoop)
        {
            // The loop mark is stored in ticks and kept in ms, so 20 becomes 200.
            movie.mLoopMark = (short) PMFile.readUnsignedShort() * 10;
        }
        movie.mActive = new short[PMFile.readShort()];
        int trackWords = PMFile.readShort();
        movie.mTimeline = new short[trackWords];
        for (int i = 0; i < movie.mTimeline.length; i++)
        {
            movie.mTimeline[i] = PMFile.readShort();
        }
        PMFile.closeFile();
        movie.mTick = 0;
        movie.mTime = 0;
        movie.mPosition = 0;
        movie.mFastforward = false;
        for (int i = 0; i < movie.mActive.length; i++)
        {
            movie.mActive[i] = -1;
        }
        // Graphics are loaded separately through loadGfx()
        movie.loadEffects( false );
        // gotoTick(0) applies every tick-0 record, so items hold their tick-0 values before the
        // first draw.
        movie.gotoTick(0);
        return movie;
    }
    
    // Track data
    public static final int TRACK_SIZE_FULL = 5;
    /**
     * Short records omit the end tick and end value, so TO_TIMESTAMP and TO_VALUE exist only in
     * full records.
     */
    public static final int TRACK_SIZE_SHORT = 3;
    public static final int ID_ATTRIB = 0;
    public static final int FROM_TIMESTAMP = 1;
    public static final int FROM_VALUE = 2;
    public static final int TO_TIMESTAMP = 3;
    public static final int TO_VALUE = 4;

    public static final int ID_ATTRIB_ID_MASK = 0xff00;
    public static final int ID_ATTRIB_ID_SHIFT = 8;
    public static final int ID_ATTRIB_INTERPOLATE_MASK = 0xf0;
    public static final int ID_ATTRIB_INTERPOLATE_SHIFT = 4;
    public static final int ID_ATTRIB_ATTRIB_MASK = 0x0f;
    public static final int ID_ATTRIB_ATTRIB_SHIFT = 0;

    /**
     * Ids 0xff and 0xfe are reserved tags, so real item ids, which index mItems, run from 0 to 253
     * and must be below the item count.
     */
    public static final int ID_EVENT_TAG = 0xff;
    public static final int ID_SPECIAL_TAG = 0xfe;
    public static final int SPECIAL_SCENE_START = 1;
    public static final int SPECIAL_LOOP_POINT = 2;
    public static final int SPECIAL_KEYFRAME = 3;
    public static final int EVENT_AUDIO_PLAY = 0;
    public static final int EVENT_AUDIO_STOP = 1;
    public static final int EVENT_VIBRATION = 2;
    public static final int EVENT_TEXT = 3;

    public static final int INTERPOLATE_LINEAR = 0;
    public static final int INTERPOLATE_SMOOTH_START = 1;
    public static final int INTERPOLATE_SMOOTH_END = 2;
    public static final int INTERPOLATE_SMOOTH_MIDDLE = 3;
    public static final int INTERPOLATE_SMOOTH_START_AND_END = 4;
    public static final int INTERPOLATE_SHORT_TRACK = 15;

    public static final int ALLOCATION_EAGER = 0;
    public static final int ALLOCATION_LAZY = 1;
    public static final int ALLOCATION_INCREMENTAL = 2;
    public static final int ALLOCATION_PRECACHE_TIME = 60;

    // In-memory data
    private short[] mTimeline;	// track data
    private short[] mActive;	// positions of tracks still interpolating
    private int mPosition;		// next track position in the timeline
    private int mTick;			// time in ms
    private int mTime;			// movie time
    private int mLength;		// movie length in ticks
    private int mLengthMs;		// movie length in ms
    private boolean mFastforward;

    private GMGMovieItem[] mItems;
    private short[] mModelId;
    /**
     * Draw order as item indices, edited by ORDER records; it starts as 0..n-1, and gotoTick
     * restores it to that.
     */
    private short[] mOrder;
    private int[] mSortedOrder;
    private boolean mLoop;
    private int mLoopMark;
    private int mAllocationType;
    private int mPrecacheTick;
}
