package dk.torlatro.rflib.system;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMLoading;
import dk.torlatro.skeleton.Main;

public class PMSystem
{
	public static boolean externalPause;
	public static boolean internalLoop = false;

	// Calls update on most of the framework tools
	public static void nextFrame()
	{
		if( internalLoop ) PMDebug.println( "Warning: internal loop detected!" );
		// Setting the flag catches a state calling nextFrame more than once per loop pass; the
		// manager clears it each pass.
		internalLoop = true;

		// Clean loading screen loop
		PMLoading.stop();

		// Start of new frame
		PMAudio.update();
		PMCanvas.PMInput_readKeys();

		// Draw update logic
		Main.preFlush();

		// Flush the entire frame content to screen
		PMCanvas.PMGraphics_flush();

		// Maintain framerate
		frameCap();

		// Get latest delta for delta-based timings
		PMTimer.update();
	}

	// Thread that sleeps in milliseconds
	public static void sleep( long time )
	{
		try { Thread.sleep( time ); } catch( Exception e ) { }
	}

	// Java garbage collection. This is very unpredictable on j2me devices.
	public static void gc()
	{
		System.gc();
	}

	// Forces garbage collection. Handle with care.
	public static void forceGC()
	{
		long previousFree = Runtime.getRuntime().freeMemory();
		System.gc();
		for( int i=0; i<10; i++ )
		{
			Thread.yield();
			// Stops yielding as soon as free memory drops, or after 10 yields at most.
			if( Runtime.getRuntime().freeMemory() < previousFree )
				break;
		}
	}

	// Set limits on framerate
	public static long time1;
	public static long time2;
	public static int frameCapDuration;

	public static final int FRAME_CAPDURATION = 32;

	public static void beginFrameCap()
	{
		beginFrameCap( FRAME_CAPDURATION );
	}

	public static void beginFrameCap( int capDuration )
	{
		frameCapDuration = capDuration;
		time1 = PMTimer.tick();
	}

	public static void endFrameCap()
	{
		time2 = PMTimer.tick();
		// Sleeps only for the rest of the budget; a frame over budget gets no sleep and no
		// catch-up. E.g. 20 ms spent of 32 sleeps 12 ms.
		if( time2 - time1 < frameCapDuration )
		{
			sleep( frameCapDuration - (time2 - time1) );
		}
	}

	public static void frameCap()
	{
		time2 = PMTimer.tick();
		if( time2 - time1 < FRAME_CAPDURATION )
		{
			sleep( FRAME_CAPDURATION - (time2 - time1) );
		}
		// time1 is taken after the sleep, so the next frame's budget starts when this frame ends.
		time1 = PMTimer.tick();
	}
}
