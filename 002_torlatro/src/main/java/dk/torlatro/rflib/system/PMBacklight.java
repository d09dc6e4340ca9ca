/*
 * Static backlight state: a 7000 ms duration, a previous-time stamp, and the flags
 * backlightSupported, callAgain and backlightTested.
 */
package dk.torlatro.rflib.system;

public class PMBacklight {

	// duration
	private static int lightMillis = 7000;

	// informations
	private static long backlightTimePrev = 0;
	private static boolean backlightSupported = true;
	private static boolean callAgain = true;
	private static boolean backlightTested = false;

	// activate backlight
	public static final void backLight() { }
}
