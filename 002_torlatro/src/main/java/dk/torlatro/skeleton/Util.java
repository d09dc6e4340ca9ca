/*
 * Small integer helpers: a fixed-point blend, tolerance tests, clamping, two range-wrapping
 * variants, a bounded random pick, a rectangle hit test and two timescale hooks that return their
 * input unchanged.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMRandom;

public class Util
{
    public static int Lerp(int a, int b, int factor)
    {
        // Fixed factor
        return a + PMMath.MUL(b - a, factor);
    }

    public static boolean Approx(int a, int b, int epsilon)
    {
        // The test is strictly less than epsilon, so an epsilon of 0 never matches.
        return Math.abs(a - b) < epsilon;
    }

    public static boolean ApproxZero(int a, int epsilon)
    {
        return Math.abs(a) < epsilon;
    }

    public static int Clamp(int val, int min, int max)
    {
        // If min exceeds max, the result is always max.
        return Math.min(Math.max(val, min), max);
    }

    public static int Wrap(int val, int min, int max)
    {
        // Here max is inclusive: with 0..360, 370 gives 10, -10 gives 350 and 360 stays 360. Each
        // loop pass moves by one span, and max <= min returns val untouched.
        int wrapped = val;
        if (max > min)
        {
            if (val < min)
            {
                while (wrapped < min)
                {
                    wrapped = wrapped - min + max;
                }
            }
            else
            {
                if (val > max)
                {
                    while (wrapped > max)
                    {
                        wrapped = wrapped - max + min;
                    }
                }
            }
        }

        return wrapped;
    }

    public static int WrapMod(int val, int min, int max)
    {
        // Unlike Wrap, max is excluded here: with 0..360, 360 gives 0.
        int wrapped = val;
        if (max > min)
        {
            if (val < min)
            {
                while (wrapped < min)
                {
                    wrapped = wrapped - min + max;
                }
            }
            else
            {
                if (val >= max)
                {
                    while (wrapped >= max)
                    {
                        wrapped = wrapped - max + min;
                    }
                }
            }
        }

        return wrapped;

    }

    /**
     * max equal to min always yields min, since any value % 1 is 0. max one below min makes the
     * divisor 0 and throws ArithmeticException.
     */
    public static int randRange16(int min, int max)
    {
        // Return a random number in the range [min, max]
        return min + (PMRandom.get16() % ((max - min) + 1));
    }

    // rect is laid out as {x, y, width, height}
    public static boolean RectContains(int rect[], int x, int y)
    {
        // Edges are inclusive: {10, 20, 5, 5} accepts x from 10 to 15, which is six columns.
        if (x >= rect[0])
        {
            if (x <= rect[0] + rect[2])
            {
                if (y >= rect[1])
                {
                    if (y <= rect[1] + rect[3])
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static int ApplyTimescale(int Value)
    {
        return Value;
    }

    public static int ApplyInverseTimescale(int Value)
    {
        return Value;
    }
}
