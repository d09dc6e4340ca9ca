/*
 * Prints debug text to standard output, filtered by a numeric detail level, and can paint a
 * one-line message on screen. Each println overload checks its level against currentLevel, fills
 * numbered placeholders such as {0} and {1} through replace, and then passes the result to the
 * single-argument println. printScreen saves the canvas colour and clip, draws, and restores them,
 * so the caller's drawing state is unchanged.
 */
package dk.torlatro.rflib.debug;

import dk.torlatro.rflib.platform.PMCanvas;

/**
 * Debug class that is used to print information to System.out.
 *
 * The class also has functions to printout information on the screen
 * - very useful when debugging your application
 *
 */

public class PMDebug
{
	public static final int DETAIL_ALWAYS = 0;
	public static final int DETAIL_LVL1 = 1;
	public static final int DETAIL_LVL2 = 2;
	public static final int DETAIL_LVL3 = 3;
	public static final int DETAIL_LVL4 = 4;
	public static final int DETAIL_LVL5 = 5;
	public static final int DETAIL_LVL6 = 6;
	public static final int DETAIL_LVL7 = 7;
	public static final int DETAIL_LVL8 = 8;
	
	public static final int DETAIL_DEFAULT = DETAIL_LVL2;
	
	/**
	 * Messages print only when their level is at most this value. With the default of 2, levels 0
	 * to 2 print and levels 3 to 8 are dropped. It is public and static, so setting it changes
	 * filtering for every caller.
	 */
	public static int currentLevel = DETAIL_DEFAULT;
	
	public static void println(int detailLevel, String a) 
	{
		if (detailLevel <= currentLevel)
		{
			println(a);
		}
	}
	
	public static void println(int detailLevel, String a, int p1) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(0, a, p1));
		}
	}
	
	public static void println(int detailLevel, String a, int p1, int p2) 
	{
		if (detailLevel <= currentLevel)
		{
			// Placeholders are filled in order, {0} first. A {1} inside p1 would therefore itself
			// be replaced by p2.
			println(replace(1, replace(0, a, p1), p2));
		}
	}
	
	public static void println(int detailLevel, String a, int p1, int p2, int p3) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(2, replace(1, replace(0, a, p1), p2), p3));
		}
	}
	
	public static void println(int detailLevel, String a, int p1, int p2, int p3, int p4) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(3, replace(2, replace(1, replace(0, a, p1), p2), p3), p4));
		}
	}
	
	public static void println(int detailLevel, String a, String p1) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(0, a, p1));
		}
	}
	
	public static void println(int detailLevel, String a, String p1, int p2) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(1, replace(0, a, p1), p2));
		}
	}
	
	public static void println(int detailLevel, String a, String p1, int p2, int p3) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(2, replace(1, replace(0, a, p1), p2), p3));
		}
	}
	
	public static void println(int detailLevel, String a, String p1, int p2, int p3, int p4) 
	{
		if (detailLevel <= currentLevel)
		{
			println(replace(3, replace(2, replace(1, replace(0, a, p1), p2), p3), p4));
		}
	}
	
	/**
	 * Replaces only the first occurrence of {idx}, and returns the text unchanged when it is
	 * absent. For example, replace(0, "x={0}", "5") gives "x=5".
	 */
	public static String replace(int idx, String a, String p) 
	{
		String what = "{" + idx + "}";
		int start = a.indexOf(what, 0);

		if (start < 0) 
		{
			return a;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(a.substring(0, start));
		sb.append(p);
		sb.append(a.substring(start + what.length(), a.length()));

		return sb.toString();
	}

	public static String replace(int idx, String a, int p) 
	{
		return replace(idx, a, Integer.toString(p));
	}
	
	public static void println(String a) 
	{
		System.out.println(a);
	}

	public static void print(String a) 
	{
		System.out.print(a);
	}
	
	public static void printScreen(String a)
	{
		int color = PMCanvas.PMGraphics_getColor();
		int clipX = PMCanvas.PMGraphics_getClipX();
		int clipY = PMCanvas.PMGraphics_getClipY();
		int clipWidth = PMCanvas.PMGraphics_getClipWidth();
		int clipHeight = PMCanvas.PMGraphics_getClipHeight();
		
		// Paints a white 640 by 20 band across the top of the screen and black text at (2, 2),
		// then flushes so the message shows at once.
		PMCanvas.PMGraphics_setClip(0, 0, 640, 20);
		PMCanvas.PMGraphics_setColor(255, 255, 255);
		PMCanvas.PMGraphics_fillRect(0, 0, 640, 20);
		
		PMCanvas.PMGraphics_setColor(0, 0, 0);
		PMCanvas.PMGraphics_drawString(a, 2, 2, 0);
		PMCanvas.PMGraphics_flush();
		
		PMCanvas.PMGraphics_setColor(color);
		PMCanvas.PMGraphics_setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
