/*
 * Wall-clock milliseconds from System.currentTimeMillis, the time source for PMTimer and
 * PMSystemNative.
 */
package dk.torlatro.rflib.system;

public class PMTimerNative
{
	// returns miliseconds
	public static long getTime()
	{
		return System.currentTimeMillis();
	}
}
