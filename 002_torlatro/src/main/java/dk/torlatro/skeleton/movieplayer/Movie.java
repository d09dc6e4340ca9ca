package dk.torlatro.skeleton.movieplayer;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.skeleton.Interpolation;

/*
 * Movie
 * A movie loaded into memory together with the state of its playback.
 */
public class Movie
{
	/**
	 * Fixed-point scale passed to every MovieItem draw call.
	 */
	public static final int SCALE = 5<<23;
	
    /*
     * Data format
     */
	// for items with a beginning and an end
	public static final int TRACK_SIZE_FULL = 5;
	// for single frame items or when never changing value
	public static final int TRACK_SIZE_SHORT = 3;

	// Offsets within a track
	public static final int ID_ATTRIB    = 0;
	public static final int FROM_TIMESTAMP = 1;
	public static final int FROM_VALUE     = 2;
	public static final int TO_TIMESTAMP   = 3;
	public static final int TO_VALUE       = 4;
	
	// Bit masks
	public static final int ID_ATTRIB_ID_MASK      =   255<<8;  // Type tag
	public static final int ID_ATTRIB_ID_SHIFT     = 8;
	public static final int ID_ATTRIB_INTERPOLATE_MASK =   15<<4;  // Aux tag
	public static final int ID_ATTRIB_INTERPOLATE_SHIFT = 4;
	public static final int ID_ATTRIB_ATTRIB_MASK   =   15<<0;  // Type-specific index
	public static final int ID_ATTRIB_ATTRIB_SHIFT = 0;

	// Item ids
	public static final int ID_EVENT_TAG   = 255;
	public static final int ID_SPECIAL_TAG = 254;
	
	// Special Events and Frames
	public static final int SPECIAL_SCENE_START   = 1;
        public static final int SPECIAL_LOOP_POINT    = 2;
        public static final int SPECIAL_KEYFRAME      = 3;

	// Event fx types for ID_EVENT_TAG
	public static final int EVENT_VIBRATION = 1;
	public static final int EVENT_AUDIO = 2;
	public static final int EVENT_TEXT = 3;
	
	// Interpolation types for auxTag field of transform blocks
	public static final int INTERPOLATE_LINEAR = 0;
	public static final int INTERPOLATE_SMOOTH_START = 1;
	public static final int INTERPOLATE_SMOOTH_END =2;
	public static final int INTERPOLATE_SMOOTH_MIDDLE = 3;
	public static final int INTERPOLATE_SMOOTH_START_AND_END = 4;
	// INTERPOLATE_SHORT_TRACK - if this is the value of the interpolation field then
	// there is no start and end values, only a start (end point is NOT set for these)
	public static final int INTERPOLATE_SHORT_TRACK = 15;
            
	// Data storage
	private short[] timeline;  // All track data in move+track format
	/**
	 * Holds timeline offsets of interpolated tracks still in progress; -1 marks a free slot.
	 */
	private short[] active;    // Currently active tracks. See code in update() for description


	/*
         * Data stored in big-endian order.
         * Bit masks:
         * ID_ATTRIB_ID_MASK      =   255<<8 // Type tag
         * ID_ATTRIB_INTERPOLATE_MASK =   15<<4  // Interpolate tag
         * ID_ATTRIB_ATTRIB_MASK   =   15<<0  // Type-specific index
         *
         * short length;               // Number of frames
         * byte loop;                   // Bit0: Loop
         * byte maxItems;               // Max draw items simultaneously
         * short loopMark;             // FrameNo for looping (only present if Loop is true)
         * short activeArraySize;      // Number of tags in active[] array
         * short trackBlockSize;         // Number of track values to follow
         */
	private MovieItem[] items;		// Instances containing state of current movie
	private short[] modelId;		// Instances containing state of current movie
	private short[] order;		// This array describes drawing order of items in the items[] array
	private boolean loop;


        /*
         * Movie instance
         * Holds a movie definition, and a state of the execution
         */
	// Data for the current playback of the movie
	private int playTimes;				// Number of times to play the movie. 0 is infinite
	private int tick;					// Elapsed playback time in ms
	private int time;					// Current frame of the movie
	private int position;				// Current position in timeline
	
	private int length;           // Number of frames
	private int lengthMs;
	private int loopMark;         // Loop point in ms (if loop is true)
		
	private boolean fastforward;	 	// Fast forwarding to internal position.
	private int sortedOrder[];
	
    /*
     * Movie drawing
     */
    
    public static void event(int id, int value){
    	
    }
    

	
	/**
	 * Copies order (slot to item) into sortedOrder, then draws the items slot by slot; order and
	 * sortedOrder must have equal length.
	 */
	public void draw(int x, int y){
		for(int i=0; i<sortedOrder.length; i++){
			sortedOrder[i] = order[i];
		}
		for(int i=0; i<order.length; i++){
			items[sortedOrder[i]].draw(x, y, SCALE);
		}
	}
	
		
	public void draw(int x, int y, boolean flip){
		for(int i=0; i<sortedOrder.length; i++){
			sortedOrder[i] = order[i];
		}
		for(int i=0; i<order.length; i++){
			items[sortedOrder[i]].draw(x, y, SCALE, flip);
		}
	}
	
	public void draw(int x, int y, int scale){
		for(int i=0; i<sortedOrder.length; i++){
			sortedOrder[i] = order[i];
		}
		for(int i=0; i<order.length; i++){
			items[sortedOrder[i]].draw(x, y, SCALE, scale);
		}
	}
	
	public void drawAlpha(int x, int y, int scale){
		for(int i=0; i<sortedOrder.length; i++){
			sortedOrder[i] = order[i];
		}
		for(int i=0; i<order.length; i++){
			items[sortedOrder[i]].drawAlpha(x, y, SCALE, scale);
		}
	}
	
	
    /*
     * Does movie playback have a notion of being at a frame beyond the end="we have finished playing",
     * or does it wrap around?
     */
    public boolean isDone(){
        return time>=length;
    }
    
	/*
	 * Calculate current frame number based on delta time (ms),
	 */
	public boolean update(int dt){
		if (time>=length)
			return true;

		tick+=dt;
		time = (tick + 5) / 10;
		// Test if we need to loop
		if (time>=length) {
			// Counted plays: replay with the overshoot carried into the next pass.
			if (playTimes > 1) {
				playTimes--;
				gotoTick(time-length);
			}
			else if (playTimes == 0) {
				gotoTick(time-length);
			}
			else if (loop) {
				 // The loop restarts at loopMark while preserving the overshoot past the end.
				 gotoTick(loopMark + tick - lengthMs);
			}
		}			

		 // Perform update on the currently active tracks...
		 for (int a=0; a< active.length; a++){
		    if (active[a] >= 0) {
				updateItem(active[a]);
		    	// Are we done...
		    	if (time>=timeline[active[a]+TO_TIMESTAMP])
		    		active[a] = -1; // Stop further update of this track
		    }
		}

		// Advance any tracks that should be loaded/activated...
		while(position<timeline.length && time>=timeline[position+1]){		  
		    if (updateItem(position)) {
				// See if we can cache the track
				if (time<timeline[position+TO_TIMESTAMP]) {
					for (int a=0; a< active.length; a++){
						if (active[a]==-1) {
							active[a] = (short)position;
							break;
						}
					}
				}
				// Next track
				position+=5;
		    }
		    else {
				// Next track
				position+=3;
		    }
		}
		
		return time>=length;
	}
	
	 /**
	  * Seeks by resetting all state and replaying from 0 to tick modulo the movie length, so
	  * one-shot tracks up to that point are reapplied.
	  */
	 public void gotoTick(int tick) {
		 this.tick = 0;
		 time = 0;
		 position = 0;
		 
		 for(int i=0; i<items.length; i++){
			 items[i].reset();
			 order[i] = (short)i;
		 }
		 for (int a=0; a< active.length; a++){
			active[a] = -1;
		 }

		 fastforward = true;
		 // Reset, then fast-forward to current position
		 update(tick % lengthMs);
		 fastforward = false;
	}
        

	/**
	 * Applies the track at position to its item or event; returns true when the track is
	 * interpolated, which tells the caller its size and that it may be cached.
	 */
	public boolean updateItem(int position)
	{
	// Figure out what we're updating
		int id = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT;
		int interpolate = (timeline[position+ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT;
		int attrib = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT;

		// Special values
		if (interpolate == INTERPOLATE_SHORT_TRACK) {
			if (id==ID_EVENT_TAG) {
				event(attrib, timeline[position+FROM_VALUE]);
			}
			else if (id!=ID_SPECIAL_TAG) {
				// Attribute 7 of a one-shot track shifts the item's place in the draw order
				// instead of setting a value.
				if (attrib==7) modifyOrder(id, timeline[position+FROM_VALUE]); 
				else items[id].setValue(attrib, timeline[position+FROM_VALUE]);
			}
			return false;
		}
		else {
		// Interpolated track: determine value
		int time2 = time - timeline[position+FROM_TIMESTAMP];
		int length2 = timeline[position+TO_TIMESTAMP] - timeline[position+FROM_TIMESTAMP];
		int A = timeline[position+FROM_VALUE];
		int B = timeline[position+TO_VALUE];
			
			// Fix unsigned conversion
			if ((attrib==3) || (attrib==9) || (attrib==10)){
				A&=0xffff;
				B&=0xffff;
			}
			int value = Interpolation.interpolate(interpolate, A, B, time2, length2);

		// Apply value
		if (id == ID_EVENT_TAG)
				event(attrib, value);
		else if (id == ID_SPECIAL_TAG)
		    return true; // nothing to apply for special tracks
		else
			items[id].setValue(attrib, (short)value);
		}
        return true; // true = This is an interpolated movie item, not a one-time Special/Event. This result is read by caller
	}
	
	/**
	 * Moves item value1 by value places within order, shifting the items in between.
	 */
	public void modifyOrder(int value1, int value){
		
		int index0 = 0;
		for(int i=0; i<order.length; i++){
			if(order[i] == value1){
				index0 = i;
				break;
			}
		}
		int index = index0 + value;
		if(value < 0){
			for(int i=index0; i>index; i--){
				order[i] = order[i-1];
			}
		}
		if(value > 0){
			for(int i=index0; i<index; i++){
				order[i] = order[i+1];
			}
		}
				
		order[index] = (short) value1;
	}

    /*
     * Factory
     */
        
        
	/*
	 * load
	 * Load an instance of a movie from a file
	 */
        
	public static Movie load(String movie){
		return load(PMFile.calcCRC(movie));
	}
        
	/**
	 * Reads a movie file: big-endian header fields, then the track shorts. The static read cursor
	 * makes this not reentrant.
	 */
	public static Movie load(short movie)
	{       
		Movie out = new Movie();
		
		mFileIdx = 0;
		mFile = PMFile.fileToByteArray(movie);
		
        out.length = readShort();
        out.lengthMs = out.length*10;
		
        out.loop = (readUnsignedByte() & 1) > 0; // & 1 removes all bits except first bit (LSB)
        int maxItems = readUnsignedByte();
        out.order = new short[maxItems];
        out.items = new MovieItem[maxItems];
        for (int i=0; i<maxItems; i++){
        	out.items[i] = new MovieItem();
        	out.order[i] = (short)i;
        }
		// The short cast sign-extends loopMark before it is converted from frames to ms.
		if (out.loop) out.loopMark = (short)readUnsignedShort() * 10; // convert frames to ms

		out.active = new short[readShort()];

		out.timeline = new short[readShort()];
		for (int a=0; a< out.timeline.length; a++)
			out.timeline[a] = readShort();
		PMFile.closeFile();

		out.tick = 0;
		out.time = 0;
		out.position = 0;
		out.fastforward = false;
		out.playTimes = 1;
		// Active tracks list is empty
		for (int a=0; a< out.active.length; a++) out.active[a] = -1;
		
		out.sortedOrder = new int[maxItems];
		return out;
	}

	public void unloadGfx() {
	    loadGfx(true);
	}
	public void loadGfx() {
	    loadGfx(false);
	}
		
	/*
	 * loadGfx
	 * load/unload gfx resources through PMImageManager
	 * as references in movie data.
	 */
	private boolean isLoaded;
	/**
	 * Loads or unloads every image named by attribute 0 of item one-shot tracks; isLoaded is a
	 * single flag for the whole movie.
	 */
	private void loadGfx(boolean unload)
	{
	    for (int position=0; position < timeline.length;) {
		int interpolate = (timeline[position+ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT;
		if (interpolate!=INTERPOLATE_SHORT_TRACK) {
		    position+=TRACK_SIZE_FULL;
		}
		else {
			int id = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT;
			int attrib = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT;
			// If a special Event, skip it
			if (id == ID_EVENT_TAG || id == ID_SPECIAL_TAG) {
				// Next track
				position += TRACK_SIZE_SHORT;
				continue;
			}
			// Attribute 0 holds the image id
			if (attrib==0) {
			    if (unload && isLoaded){
			    		PMImageManager.unload(timeline[position+FROM_VALUE]);
				}
			    else {
			    	isLoaded = true;
			    	PMImageManager.load(timeline[position+FROM_VALUE]);
			    }
			}
			position += TRACK_SIZE_SHORT;
		}
	    }
	    if (unload) isLoaded = false;
	}

	/*
	 * unloadGfx:
	 * Safe unload of this movie's gfx resources.
	 * 'This version' doesn't unload gfx items which are shared with 'movie2'.
	 */
	public void unloadGfx(Movie movie2)
	{
		for (int position=0; position < timeline.length;) {
			int interpolate = (timeline[position+ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT;
			if (interpolate!=INTERPOLATE_SHORT_TRACK) {
			    position+=TRACK_SIZE_FULL;
			}
			else {
				int id = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT;
				int attrib = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT;
				// If a special Event, skip it
				if (id == ID_EVENT_TAG || id == ID_SPECIAL_TAG) {
					// Next track
					position += TRACK_SIZE_SHORT;
					continue;
				}

				if (attrib==0) {
				    short gfxId = timeline[position+FROM_VALUE];
				    if (isLoaded && !movie2.isImagePresent(gfxId)){
				    	PMImageManager.unload(timeline[position+FROM_VALUE]);
				    }
				}
				position += TRACK_SIZE_SHORT;
			}
		}
		isLoaded = false;
	}

	/*
	 * isImagePresent
	 * Test if this movie has the image loaded and referenced
	 */
	private boolean isImagePresent(short imageId)
	{
		for (int position=0; position < timeline.length;) {
			int interpolate = (timeline[position+ID_ATTRIB] & ID_ATTRIB_INTERPOLATE_MASK) >> ID_ATTRIB_INTERPOLATE_SHIFT;
			if (interpolate!=INTERPOLATE_SHORT_TRACK) {
			    position+=TRACK_SIZE_FULL;
			}
			else {
					int id = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ID_MASK) >> ID_ATTRIB_ID_SHIFT;
				int attrib = (timeline[position+ID_ATTRIB] & ID_ATTRIB_ATTRIB_MASK) >> ID_ATTRIB_ATTRIB_SHIFT;
				// If a special Event, skip it
				if (id == ID_EVENT_TAG || id == ID_SPECIAL_TAG) {
					// Next track
					position += TRACK_SIZE_SHORT;
					continue;
				}

				if (attrib==0) {
				    int gfxId = timeline[position+FROM_VALUE];
				    if (isLoaded && gfxId==imageId)
					return true;
				}
				position += TRACK_SIZE_SHORT;
			}
		}
	    return false;
	}

	/*
	 * copy
	 * Make a copy of a movie.
	 * The new movie will share the internal timeline array - changes to it
	 * will be reflected in both, while all other data is copied/copyable
	 */
	public Movie copy()
	{
		Movie out = new Movie();
		out.length = length;
		out.lengthMs = lengthMs;
		out.loopMark = loopMark;
		out.loop = loop;
		out.playTimes = playTimes;
			
		int maxItems = order.length;
		out.order = new short[maxItems];
		out.items = new MovieItem[maxItems];
		for (int i=0; i<maxItems; i++){
			out.items[i] = new MovieItem();
			out.order[i] = (short)i;
		}
		// Data for the current playthrough of the movie
		out.active = new short[active.length];

		out.timeline = timeline;

		out.tick = 0;
		out.time = 0;
		out.position = 0;
		out.fastforward = false;
		// Active tracks list is empty
		for (int a=0; a< out.active.length; a++) out.active[a] = -1;
		out.sortedOrder = new int[maxItems];
		return out;
	}
	
	public void setPlayTimes(int times){
		playTimes = times;
	}
	
	private static byte[] mFile;
	private static int mFileIdx;
	
	private static int readUnsignedByte(){
		int number = (((int) mFile[mFileIdx]) & 0xff);
		mFileIdx += 1;
		return number;
	}
	
	private static byte readByte(){
		byte number = mFile[mFileIdx];
		mFileIdx += 1;
		return number;
	}

	private static int readUnsignedShort(){
		int number = ((( (int) (mFile[mFileIdx] & 0xFF)) << 8) | (mFile[mFileIdx + 1] & 0xFF));
		mFileIdx += 2;
		return number;
	}

	private static short readShort(){
		// Reads a signed big-endian 16-bit value.
		short number = (short) (((short) (mFile[mFileIdx]) << 8) | (mFile[mFileIdx + 1] & 0xFF));
		mFileIdx += 2;
		return number;
	}
	
	private static int readInt(){
		int number = ((( (int) (mFile[mFileIdx]   & 0xFF)) << 24) |
					  (( (int) (mFile[mFileIdx+1] & 0xFF)) << 16)|
					  (( (int) (mFile[mFileIdx+2] & 0xFF)) << 8)| 
					   ( (int) (mFile[mFileIdx+3] & 0xFF)));
		mFileIdx += 4;
		return number;
	}
} // class Movie
