/*
 * Integer 2D vector with components read as 16.16 fixed point, where 65536 is 1.0. Instance
 * methods change this vector in place, while the static methods return a new one.
 */
package dk.torlatro.skeleton.math;

import dk.torlatro.rflib.util.PMMath;

public class Vector2
{
	public int	mX;
	public int	mY;

	public Vector2()
	{
		mX = 0;
		mY = 0;
	}

	public Vector2(Vector2 other)
	{
		mX = other.mX;
		mY = other.mY;
	}

	public Vector2(int x, int y)
	{
		mX = x;
		mY = y;
	}

	public void set(Vector2 other)
	{
		mX = other.mX;
		mY = other.mY;
	}

	public void set(int x, int y)
	{
		mX = x;
		mY = y;
	}

	public void add(Vector2 other)
	{
		mX += other.mX;
		mY += other.mY;
	}

	public void add(int x, int y)
	{
		mX += x;
		mY += y;
	}

	public void sub(Vector2 other)
	{
		mX -= other.mX;
		mY -= other.mY;
	}

	public void sub(int x, int y)
	{
		mX -= x;
		mY -= y;
	}

	public void mul(Vector2 other)
	{
		mX = PMMath.MUL(mX, other.mX);
		mY = PMMath.MUL(mY, other.mY);
	}

	/**
	 * Multiplies both components by one fixed-point factor. SweepTest uses this to turn a unit
	 * slab normal into a signed distance.
	 */
	public void scale(int value)
	{
		mX = PMMath.MUL(mX, value);
		mY = PMMath.MUL(mY, value);
	}

	public long lengthSqr()
	{
		// Each square is formed in long and shifted right 16 so it stays in 16.16 units without
		// int overflow. For example, (65536, 0) gives 65536, which is 1.0.
		return ((((long)mX * mX) >> 16)) + ((((long)mY * mY) >> 16));
	}

	public int	length()
	{
		return (int)PMMath.SQRT(((((long)mX * mX) >> 16)) + ((((long)mY * mY) >> 16)));
	}

	public int normalize()
	{
		// Returns the length measured before the division.
		final int length = length();
		mX = PMMath.DIV(mX, length);
		mY = PMMath.DIV(mY, length);
		return length;
	}

	public int	dot(Vector2 other)
	{
		return (PMMath.MUL(mX, other.mX) + PMMath.MUL(mY, other.mY));
	}

	// Static methods
	public static Vector2 add(Vector2 v1, Vector2 v2)
	{
		return new Vector2(v1.mX + v2.mX, v1.mY + v2.mY);
	}

	// Static methods
	public static Vector2 sub(Vector2 v1, Vector2 v2)
	{
		return new Vector2(v1.mX - v2.mX, v1.mY - v2.mY);
	}

	// Static methods
	public static Vector2 mul(Vector2 v1, Vector2 v2)
	{
		return new Vector2(PMMath.MUL(v1.mX, v2.mX), PMMath.MUL(v1.mY, v2.mY));
	}
		
	// Static methods
	public static int dot(Vector2 v1, Vector2 v2)
	{
		return PMMath.MUL(v1.mX, v2.mX) + PMMath.MUL(v1.mY, v2.mY);
	}
}
