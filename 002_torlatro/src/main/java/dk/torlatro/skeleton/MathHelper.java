/*
 * Fixed-point 16.16 math helpers: a smoothstep curve, clamping, three atan2 approximations of
 * differing cost, degree-based sine and cosine that interpolate between whole-degree table lookups
 * in PMTrigonometry, and an integer-power helper used by aTan2. Angles from the atan2 functions
 * are in radians, while sin and cos take degrees.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;

public class MathHelper
{
    /**
     * π in 16.16 fixed point: 3.14159 × 65536 ≈ 205887.
     */
    public static final int PI = 205887;
    public static final int TWO_PI = (PI << 1);
    
    /**
     * 180/π in 16.16, about 57.3, to turn radians into degrees.
     */
    public static int TO_DEGREE = PMMath.DIV(180 << 16, PI);
    
    /**
     * π/180 in 16.16, one degree in radians: 0.01745 × 65536 ≈ 1143.
     */
    public static int DEGREE_FP = 1143;
    
	/*
	 * Functions
	 */
    
    public static int smoothStep(int value, int velocity)
    {
		/*
		 * Cubic smoothstep 3v^2 - 2v^3, scaled by velocity.
		 */
        return PMMath.MUL(PMMath.MUL(PMMath.MUL(value, value), PMMath.FP(3) - PMMath.MUL(PMMath.FP(2), value)), velocity);
    }
    
    /**
     * If low exceeds high, values below low return low and all others return high.
     */
    public static int clamp(int value, int low, int high)
    {
        if (value < low)
        {
            return low;
        }
        else if (value > high)
        {
            return high;
        }
        
        return value;
    }
    
    /**
     * Float version of aTan2; the sign of y decides the sign of the result.
     */
    public static int aTan2Float(int y, int x)
    {
        // The result is the angle in radians, scaled by 65536 into 16.16 at the end. With x = 0
        // and y = 1, r = -1 and atan = -0.1963 + 0.9817 + 0.7854 = 1.5708, which is π/2.
        float fPI_DIV_4 = 0.785398F;
        float fPI_3_DIV_4 = 3 * fPI_DIV_4;
        float atan;
        float z = Math.abs(y);
        
        // A tiny offset keeps x + z from being zero when both inputs are zero.
        if (z == 0.0F)
        {
            z += 1.0E-10F;
        }
		
        // For x below zero, z - x is positive, so this branch cannot divide by zero.
        if (x >= 0)
        {
            float r = (x - z) / (x + z);
            
            atan = 0.1963F * (r * r * r) - 0.9817F * r + fPI_DIV_4;
        }
        else
        {
            float r = (x + z) / (z - x);
            
            atan = 0.1963F * (r * r * r) - 0.9817F * r + fPI_3_DIV_4;
        }
		
        return (y < 0f ? (int) -(atan * 65536) : (int) (atan * 65536));
    }
    
    
    /**
     * Same cubic as aTan2Float in 16.16: 12865 and 64337 are 0.1963 and 0.9817 times 65536. The
     * ratio cancels the scale of x and y, so raw or fixed-point inputs give the same angle.
     */
    public static int aTan2(int y, int x)
    {
        final int PI_DIV_4 = PI / 4;
        final int PI_3_DIV_4 = 3 * PI_DIV_4;
        
        int atan;
        int z = y < 0 ? -y : y;	// abs
        
        // Bumping z to 1 keeps x + z at least 1 when both inputs are zero, so the division is
        // safe.
        if (z == 0)
        {
            z++;
        }
		
        if (x >= 0)
        {
            int r = PMMath.DIV((x - z), (x + z));		// Q16
            atan = (PMMath.MUL(12865, pow(r, 3))) - PMMath.MUL(64337, r) + PI_DIV_4;
        }
        else
        {
            int r = PMMath.DIV((x + z), (z - x));			// Q16
            atan = (PMMath.MUL(12865, pow(r, 3))) - PMMath.MUL(64337, r) + PI_3_DIV_4;
        }
		
        return y < 0 ? -atan : atan;
    }
    
    /**
     * Linear rather than cubic in r, so cheaper and less exact. z always gets +1, even when
     * non-zero, which shifts small y values slightly. For x = 0 and large y, r ≈ -1 and the result
     * is π/4 + π/4 = π/2.
     */
    public static int aTan2Fast(int y, int x)
    {
        final int PI_DIV_4 = PI / 4;
        final int PI_3_DIV_4 = 3 * PI_DIV_4;
        
        int atan;
        int z = y < 0 ? -y : y;	// abs
		
        z += 1;
		
        if (x >= 0)
        {
            atan = PI_DIV_4 - PMMath.MUL(PI_DIV_4, PMMath.DIV((x - z), (x + z)));
        }
        else
        {
            atan = PI_3_DIV_4 - PMMath.MUL(PI_DIV_4, PMMath.DIV((x + z), (z - x)));
        }
		
        return y < 0 ? -atan : atan;
    }
    
    /**
     * Takes a 16.16 angle in degrees. The loop adds 360° per pass, so very negative angles take
     * many passes.
     */
    public static int sin(int r)
    {
        // ensure positive angle
		while(r < 0)
            r += PMMath.FP(360);
		
        int i1 = r >> 16;	// degrees
        int i2 = i1 + 1;
		
        int a = PMTrigonometry.sin(i1 % 360);
        int b = PMTrigonometry.sin(i2 % 360);

        // use degree fraction
        int f = r % PMMath.FP(1);
		
        // Linear blend of the two whole-degree values: for r = 30.5°, f = 32768 and the result is
        // halfway between sin 30° and sin 31°.
        return PMMath.MUL(a, PMMath.FP(1) - f) + PMMath.MUL(b, f);
    }
    
    /**
     * Same as sin, interpolating the cosine table between whole degrees.
     */
    public static int cos(int r)
    {
        // ensure positive angle
		while(r < 0)
            r += PMMath.FP(360);
		
        int i1 = r >> 16;	// degrees
        int i2 = i1 + 1;
		
        int a = PMTrigonometry.cos(i1 % 360);
        int b = PMTrigonometry.cos(i2 % 360);

        // use degree fraction
        int f = r % PMMath.FP(1);
		
        return PMMath.MUL(a, PMMath.FP(1) - f) + PMMath.MUL(b, f);
    }
    
    /** 
     * Fixed-point pow function that accepts int.<br><br>
     * Returns base^power.<br>
     */
    public static int pow(int base, int power)
    {
        // The loop runs power - 1 times, so power should be at least 1; pow(r, 3) gives r·r·r in
        // 16.16 with rounding after each product.
        int ret = base;
        for (int i = power; i>1; i--) ret = PMMath.MUL(ret, base);
        
        return ret;
    }
    
}
