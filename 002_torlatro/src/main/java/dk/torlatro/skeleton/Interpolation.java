package dk.torlatro.skeleton;

import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.util.PMTrigonometry;

public class Interpolation 
{
	public static final int TYPE_LINEAR = 0;
	// ease in
	public static final int TYPE_SMOOTH_START = 1;
	// ease out
	public static final int TYPE_SMOOTH_END = 2;
	public static final int TYPE_SMOOTH_MIDDLE = 3;
	public static final int TYPE_SMOOTH_START_AND_END = 4;
	
	
	public static int interpolate(int type, int from, int to, int ms, int duration)
	{
		// These bounds are checked before any division, so a duration of 0 or less returns to or
		// from and never divides by zero.
		if (ms >= duration)
			return to;
		
		if (ms <= 0)
			return from;
		
		
		switch (type) 
		{
			case TYPE_LINEAR:
				// (to - from) * ms can overflow int for large ranges or durations.
				return from + ((to - from) * ms) / duration;
				
			case TYPE_SMOOTH_START:
				// v = from + (to - from) * [1 - cos(ms * 90 / duration)]
				return from + (((to - from) * (0x00010000 - PMTrigonometry.cos(90 * ms / duration))) >> 16);
				
			case TYPE_SMOOTH_END:
				// v = from + (to - from) * sin(ms * 90 / duration)
				return from + (((to - from) * PMTrigonometry.sin(90 * ms / duration)) >> 16);
				
			case TYPE_SMOOTH_MIDDLE:
				// angle = ms * 180 / duration
				// first half:  v = from + (to - from) * sin(angle) / 2
				// second half: v = from + (to - from) * [1 - sin(angle) / 2]
				int angle = 180 * ms / duration;
				
				if (angle < 90)
					return from + (((to - from) * ((PMTrigonometry.sin(angle)) / 2)) >> 16);
				else
					return from + (((to - from) * (0x00010000 - (PMTrigonometry.sin(angle)) / 2)) >> 16);
				
			case TYPE_SMOOTH_START_AND_END:
				// v = from + (to - from) * [0.5 - sin(90 + ms * 180 / duration) / 2]
				return from + (((to - from) * (0x00008000 - ((PMTrigonometry.sin(90 + 180 * ms / duration)) / 2))) >> 16);
				
			default: 
				PMDebug.println(1, "Interpolation.interpolate() failed! Unknown type: {0}", type);
				// -1 can also be a genuine result, so callers cannot tell this error from a real
				// value.
				return -1;
		}
	}
}
