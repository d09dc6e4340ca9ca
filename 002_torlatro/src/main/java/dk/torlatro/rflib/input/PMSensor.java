/*
 * Sensor access where isReady and getState always return false, get returns -1, and update,
 * setState and set have no effect.
 */
package dk.torlatro.rflib.input;

public class PMSensor {

	public static void update()
	{
		// Not supported
	}
	
	public static boolean isReady(int type)
	{
		return false;
	}

	public static boolean getState( int mode )
	{
		return false;
	}

	public static void setState( int mode, boolean on )
	{
		return;
	}
	
	public static int get( int mode )
	{
		return -1;
	}
	
	public static void set( int mode, int bitsPerSecond )
	{
		return;
	}
}
