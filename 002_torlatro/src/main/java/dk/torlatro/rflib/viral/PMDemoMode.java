/*
 * Holds a one-byte mode flag that is read lazily from PMStorage under the name PMDEMO and falls
 * back to MODE_DEMO when nothing is stored; the three boolean queries return fixed values and
 * never consult it.
 */
package dk.torlatro.rflib.viral;

import dk.torlatro.rflib.io.PMStorage;

public class PMDemoMode
{
	
	public final static int MODE_DEMO = 0;
	public final static int MODE_FULL = 1;
	
	public static String name = "PMDEMO";
	
	public static byte[] data;
	
	public static boolean isDemoMode() {
		return false;
	}
	
	public static boolean isFullMode() {
		return true;
	}
	
	public static boolean withinDemo() {
		return false;
	}

	public static int getMode()
	{
		if ( data == null )
		{
			data = PMStorage.load( name );
			if ( data == null )
			{
				setMode( MODE_DEMO );
			}
		}
		
		return data[0];
	}
	
	public static void setMode( int newMode )
	{
		data = new byte[] { (byte)newMode };
	}

}
