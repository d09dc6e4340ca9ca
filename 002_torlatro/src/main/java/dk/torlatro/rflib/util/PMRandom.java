/*
 * 48-bit linear congruential generator using the java.util.Random multiplier and addend, with one
 * static seed shared by every call.
 */
package dk.torlatro.rflib.util;

public class PMRandom
{
	public static long seed;

	public static final void init(int n)
	{
		seed = n;
	}

	/**
	 * Keeps the top 8 of the 48 bits, so results run from 0 to 255; get16 keeps 16 bits, from 0 to
	 * 65535.
	 */
	public static final int get()
	{
		seed = (seed * 25214903917L + 11L) & 281474976710655L;
		return (int)(seed>>>40);
	}

	/**
	 * The result is never negative, and an rnd of 0 throws ArithmeticException.
	 */
	public static final int get(int rnd)
	{
		seed = (seed * 25214903917L + 11L) & 281474976710655L;
		return (int)(seed>>>40) % rnd;
	}
	
	public static final int get16()
	{
		seed = (seed * 25214903917L + 11L) & 281474976710655L;
		return (int)(seed>>>32);
	}
	
	public static final int get16(int rnd)
	{
		seed = (seed * 25214903917L + 11L) & 281474976710655L;
		return (int)(seed>>>32) % rnd;
	}	
}
