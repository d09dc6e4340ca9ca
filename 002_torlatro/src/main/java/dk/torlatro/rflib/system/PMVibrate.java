package dk.torlatro.rflib.system;

import javax.microedition.lcdui.Display;

/**
	Simple wrapper for Display.vibrate(...)
*/
public class PMVibrate
{
	// vibration controller
	private static Display display;

	// initialize vibration - apply display to controller
	public static void init( Display d )
	{
		display = d;
	}

	// turn on/off force
	public static boolean on = true;

	// vibrate phone for miliseconds
	public static void vibrate( int milliseconds )
	{
		// skip if vibration is turned off
		if( !on ) return;
		// Vibrating before init leaves display null; the resulting exception is swallowed, as is
		// any device failure.
		try
		{
			// vibrate display
			display.vibrate( milliseconds );
		}catch( Exception e ) { }
	}
}
