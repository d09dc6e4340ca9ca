/*
 * Declares three private static counters and a draw method with an empty body.
 */
package dk.torlatro.rflib.debug;

public class PMFPSCounter
{
	private static long fpsTick;
	private static int fpsRate=0;
	private static int fpsCount=0;
	
	public static void draw()
	{
	}
}
