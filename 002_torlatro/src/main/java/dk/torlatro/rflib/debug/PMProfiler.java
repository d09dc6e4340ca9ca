/*
 * Accumulates elapsed ticks per named section in 20 slots, held in parallel arrays that share one
 * index. start finds or claims a slot and records the tick, stop adds the elapsed time and counts
 * the call, and output draws each total with its average.
 */
package dk.torlatro.rflib.debug;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMTimer;

public class PMProfiler
{
	public static long [] ticks 	= new long [20];
	public static  long [] tempTicks = new long [20];
	public static  int [] count	 	= new int [20];
	public static String [] names 	= new String [20];
	
	public static void reset()
	{
		ticks = new long [20];
		tempTicks = new long [20];
		count = new int [20];
		names = new String [20];
	}
	
	public static void start(String name)
	{
		int i = 0;
		// Names match by reference, so stop needs the same String object. Once all 20 slots are
		// used, new names are ignored.
		while (i<names.length && names[i]!=null && names[i]!=name)
		{
			i++;
		}
		if (i>=names.length)
			return;
		
		names[i]=name;	
		tempTicks[i] = PMTimer.tick();
	}
	
	public static void stop(String name)
	{
		long temp = PMTimer.tick();
		int i=0;
		while ( i<names.length && names[i]!=name)
		{
			i++;
		}
		if (i>=names.length)
			return;
		
		ticks[i] += (temp - tempTicks[i]); 		
		count[i]++;		
	}
	
	public static void output()
	{
		PMCanvas.PMGraphics_setClip(0, 0, 640, 360);
		PMCanvas.PMGraphics_setColor(255, 255, 255);
		PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);
		PMCanvas.PMGraphics_setColor(0, 0, 0);
		
		int i=0;
		while ( i<names.length && names[i]!=null)
		{
			if (count[i]>0)
			{
				// The average is the total divided by the call count; for example, 300 ticks over
				// 3 calls shows (100).
				PMCanvas.PMGraphics_drawString(names[i] + ": " + ticks[i] + " ("+(ticks[i]/count[i])+")", 5, 5 + 17*i, 0);		
			}
			else
			{
				PMCanvas.PMGraphics_drawString(names[i] + ": " + ticks[i], 5, 5 + 17*i, 0);
			}
			i++;
		}		
		PMCanvas.PMGraphics_flush();
	}

}
