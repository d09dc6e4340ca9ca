package dk.torlatro.skeleton.math;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMRandom;

/**
* Math functions commonly used
*
*/
//! Math functions commonly used
public class MathUtil
{
	//! PI	
	public static final int PI	= 205887;
	//! 2.0f * PI
	public static final int TWO_PI = PI << 1;
	//! Maximum angle value
	public static final int MAX_ANGLE = 359 << 16;
	//! Conversion factor from PI to degrees.
	public static final int TO_DEGREE = PMMath.DIV(180 << 16, PI);

	/**
	* Smooth step interpolation.
	*
	* @param t 
	* @param scale 
	* @return 3rd order interpolation
	*/
	//! Smooth step interpolation.
	public static int smoothStep(int t, int scale)
	{
		// t is 16.16 in the range 0 to 1. This gives t²(3 − 2t) times scale; for example, t 0.5
		// gives 0.5 × scale.
		return PMMath.MUL( PMMath.MUL( PMMath.MUL(t, t), 3 * 65536 - PMMath.MUL(2 * 65536, t) ) ,scale );
	}

	/**
	* Clamp value to min/max bound
	*
	* @param x Value to be clamped
	* @param min Min bounds
	* @param max Max bounds
	* @return Value clampped, between min an max.
	*/
	//! Clamp value to min/max bound
	public static int clamp(int x, int min, int max)
	{
		if (x < min)
		{
			return min;
		}
		else if (x > max)
		{
			return max;
		}
        else
        {
           return x;
        }
	}


	public static int abs(int x)
    {
        return x < 0 ? -x : x;
    }


	public static int randomBounded(int range)
	{
		// The 16-bit random value times (range + 1), shifted down by 16, gives a result from 0 to
		// range inclusive. The long math stops the product from overflowing.
		return (int)((((long)PMRandom.get16()) * (range+1)) >> 16);
	}

	public static int randomBounded(int min, int max) 
	{
		// Same mapping, shifted by min; the result lies from min to max inclusive.
		return min + (int)( (((long)PMRandom.get16()) * (max - min + 1) ) >> 16);
	}

	public static int aTan2(int y, int x)
	{
		final int FP_PI_4 =			0x0000C90F; // 3.14159 / 4
		final int FP_3_PI_4 =		FP_PI_4 * 3; // (3 * 3.14159) / 4
		int absY = (y < 0) ? -y: y;
		// Adding one to |y| keeps both divisors nonzero when x and y are both zero.
		absY++;
		int angle = 0;
		if (x >= 0)
		{
			// This is an approximation with the ratio r = (x − |y|)/(x + |y|). For example, x
			// equal to |y| gives r = 0 and an angle of π/4.
			angle = FP_PI_4 - PMMath.MUL(FP_PI_4, PMMath.DIV(x - absY, x + absY));
		}
		else
		{
			angle = FP_3_PI_4 - PMMath.MUL(FP_PI_4, PMMath.DIV(x + absY, absY - x));
		}
		// The sign of y picks the half plane, so the result lies in roughly −π to π in 16.16.
		return (y < 0) ? -angle : angle;
	}
}
