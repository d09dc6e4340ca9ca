package dk.torlatro.rflib.system;

import dk.torlatro.rflib.util.PMMath;

public class PMTimer
{
	// expose for main app
	private static long currentRealTime = 0;
	private static long externalTime = 0;
	/**
	 * Delta is 16.16 fixed point: 32 ms becomes 32 << 16 = 2097152.
	 */
	private static int targetDelta = Math.max( 32, 16 ) << 16;
	private static int lastDelta = targetDelta;
	private static int pastDelta = targetDelta;
	private static int currentDelta = targetDelta;

	public static int delta()
	{
		return currentDelta;
	}

	// offsets transitional time when game is paused
	public static long gameTime()
	{
		return currentRealTime - externalTime;
	}

	public static long realTime()
	{
		return currentRealTime;
	}

	// updates current delta time
	public static void update()
	{
		long thisRealTime = PMTimerNative.getTime();

		// if in paused state, increment offset and exit
		if( PMSystem.externalPause )
		{
			// Paused wall time goes into the offset, so gameTime does not advance during an
			// external pause.
			externalTime += (thisRealTime - currentRealTime);
		}
		else
		{
			// normal update
			long previousGameTime = (currentRealTime - externalTime);
			long thisGameTime = (thisRealTime - externalTime);

			int newDelta = (int)(thisGameTime - previousGameTime) << 16;

			// clamp target delta
			// * during slowdown. note: this could offset real time vs game time completely.
			// * during loading.
			// * after external pause - to avoid quick skipping through levels.
			if( newDelta > targetDelta*2 ) newDelta = targetDelta*2;

			// average of the new value and the three previous values

			int blurred = newDelta + currentDelta + lastDelta + pastDelta;
			// Divides the sum of four fixed-point deltas by 4.0 (0x40000) for a rolling average.
			// E.g. 64,32,32,32 ms gives 40 ms.
			blurred = PMMath.DIV( blurred, 0x00040000 );

			pastDelta = lastDelta;
			lastDelta = currentDelta;
			currentDelta = blurred;
		}

		// Updated in both branches so the next delta or pause offset is measured from this call.
		currentRealTime = thisRealTime;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// tick system starts here /////

	// last tick - used to ensure positive progression
	private static long lastTick = 0;
	private static long holdTick = -1;
	private static long startTick;

	// returns current milliseconds
	public static long tick()
	{
		return PMTimerNative.getTime();
	}

	// forces tick value from predefined
	public static void setTick( long clock )
	{
		startTick = tick() - clock;
		holdTick = -1;
		lastTick = clock;
	}

	// holds clock t true / releases if f
	public static void pauseTick( boolean t )
	{
		// Holding twice keeps the first held value; calling with false when not held does nothing.
		if( t && holdTick == -1 )
		{
			// hold tick
			holdTick = getTick();
		}else
		if( !t && holdTick != -1 )
		{
			// release hold
			startTick = tick() - holdTick;
			lastTick = holdTick;
			holdTick = -1;
		}
	}

	// get ticks rebased from system ticks
	public static long getTick()
	{
		// not held, release tick
		if( holdTick == -1 )
		{
			// calculate system tick
			long elapsedTick = tick() - startTick;

			// check if system has been restarted
			// if not, check for positive progression
			if( elapsedTick-1000 > lastTick )
			{
				// reset tick offset
				startTick += elapsedTick - lastTick;
				elapsedTick = tick() - startTick;
			}

			lastTick = elapsedTick;
			return elapsedTick;
		}else
		{
			// tick is held so return last value on hold
			return holdTick;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	// returns true if time is paused
	public static boolean isPaused()
	{
		return (holdTick != -1);
	}
}
