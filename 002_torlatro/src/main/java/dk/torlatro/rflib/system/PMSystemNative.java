/*
 * Sleeps until the millisecond clock is within 1 ms of the deadline, repeating full ms-long
 * sleeps. gc and forceGC do nothing.
 */
package dk.torlatro.rflib.system;

public class PMSystemNative
{

	public static void sleep( long ms )
	{
		try
		{
			long ticks = PMTimerNative.getTime();
			long endticks = ticks + ms;
			while( (ticks+1) < endticks )
			{
				Thread.sleep( ms );
				ticks = PMTimerNative.getTime();
			}
		}
		catch( Exception e ) { }
	}

	public static void gc() { }

	public static void forceGC() { }
}
