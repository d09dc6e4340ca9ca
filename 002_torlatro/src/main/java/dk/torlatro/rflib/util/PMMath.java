/*
 * Fixed-point arithmetic on ints with 16 fractional bits, so ONE is 65536 and HALF is 32768. MUL
 * and DIV widen to long, so the intermediate product or shifted dividend cannot overflow. LEN
 * squares each component, scales it back to 16.16 and passes the sum to the integer SQRT or to the
 * iterative SQRTApprox.
 */
package dk.torlatro.rflib.util;

public class PMMath {

	public static final int FRAC_BITS = 16;
	public static final int ONE = 1 << FRAC_BITS;
	public static final int HALF = ONE >> 1;

    public static final int FP(float n) {
        return (int)(n * ONE);
    }

    public static final int FP(int n) {
        return n << FRAC_BITS;
    }

    /**
     * Example: MUL(FP(2), HALF) is 131072 × 32768 >> 16 = 65536, which is 1.0.
     */
    public static final int MUL(int n1, int n2) {
    	return (int)(((long)n1 * (long)n2) >> FRAC_BITS);
    }

    public static final int DIV(int n1, int n2) {
		int a = n1;
		int b = n2;

		// A zero divisor yields Integer.MAX_VALUE whatever the sign of the dividend.
		if (b == 0)
			return Integer.MAX_VALUE;

		return (int)((((long)a) << FRAC_BITS) / (long)b);
	}

    /**
     * Example: LEN(FP(3), FP(4)) sums 589824 and 1048576 to 1638400, whose root 1280 SQRT shifts
     * to 327680, which is FP(5).
     */
    public static final int LEN(int n1, int n2) {
    	return (int)SQRT((((long)n1 * (long)n1) >> FRAC_BITS) + (((long)n2 * (long)n2) >> FRAC_BITS));
    }

    public static final int LEN(int n1, int n2, int n3) {
    	return (int)SQRT((((long)n1 * (long)n1) >> FRAC_BITS) + (((long)n2 * (long)n2) >> FRAC_BITS) + (((long)n3 * (long)n3) >> FRAC_BITS));
    }

    /**
     * The arithmetic shift floors, so -1.5 (-98304) becomes -2.
     */
    public static final int FxPtoInt(int n) {
        return n >> FRAC_BITS;
    }

    public static final float FxptoFloat(int n) {
        return n / (float)ONE;
    }

    public static final int LENApprox(int n1, int n2, int k) {
    	return (int)SQRTApprox((((long)n1 * (long)n1) >> FRAC_BITS) + (((long)n2 * (long)n2) >> FRAC_BITS), k);
    }

    public static final int LENApprox(int n1, int n2, int n3, int k) {
    	return (int)SQRTApprox((((long)n1 * (long)n1) >> FRAC_BITS) + (((long)n2 * (long)n2) >> FRAC_BITS) + (((long)n3 * (long)n3) >> FRAC_BITS), k);
    }

    public static final int LENApprox(int n1, int n2, int n3, int k, int iter) {
    	return (int)SQRTApprox((((long)n1 * (long)n1) >> FRAC_BITS) + (((long)n2 * (long)n2) >> FRAC_BITS) + (((long)n3 * (long)n3) >> FRAC_BITS), k, iter);
    }

	public static long SQRTApprox(long num, long k) {
		return SQRTApprox(num, k, 5);
	}

	public static long SQRTApprox(long num, long k, int iter) {
		// A zero starting guess falls back to the exact SQRT. Otherwise each of the iter steps
		// subtracts (x² − n) / 4x, in fixed point, from the guess that began at k.
		if(k == 0) return SQRT(num);
		long n = num;
		long x = k;
		for(int i = 0; i < iter; i++) {
			x -= ((((x * x) >> FRAC_BITS) - n) << FRAC_BITS)/(x<<2);
		}
		return x;
	}

    public static final int roundToInt(int n) {
        return round(n) >> FRAC_BITS;
    }

    public static final int round(int n) {
    	// Adds HALF to the magnitude and clears the 16 fraction bits, so 1.5 rounds to 2.0 and
    	// -1.5 to -2.0. Zero takes the second branch and stays 0.
    	return (n > 0) ? ((n + HALF) & ~(ONE - 1)) : -((-n + HALF) & ~(ONE - 1));
    }

    public static final long unsignedRightShift(long n, int i) {
		return (n >>> i);
	}

    public static final int unsignedRightShift(int n, int i) {
		return (n >>> i);
	}

// No floating point: integer square root found digit by digit over base-100 groups
public static long SQRT(long v) {
        long r = 0;
		long n = v;
        long s = 1;
        // Leaves r as the largest power of 100 not above n. For n ≤ 0 the loop never runs and 0 is
        // returned.
        for (long t = n; t > 0; t = n / s) {
            r = s;
            s *= 100;
        }
        long root = 0;
        while (r > 0) {
            long head = n / r;
            long base = 10 * root;
            // Keeps the largest next digit whose extended root, squared, still fits the leading
            // groups of n; 1638400 gives roots 1, 12, 128, then 1280.
            for (long digit = base; digit < base + 10 && digit * digit <= head; digit++) {
                root = digit;
            }
            r /= 100;
        }
        // The integer root of a 16.16 value has 8 fractional bits, so shifting left by 8 restores
        // 16.16.
        return root << 8;
    }

}
