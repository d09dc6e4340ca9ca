/*
 * Collects static 16.16 fixed-point math helpers (multiply, divide, square root, trigonometry,
 * vector normalising, smoothstep), handlers for a more-games screen, and a vibration switch. The
 * math helpers read only their constant tables and build on MathExt_Fmul, MathExt_Fdiv and
 * MathExt_Fsqrt. The StateMoreGames_ methods share one static SDKMoreGames object and its flags:
 * init loads strings chunk 2 and resets the screen, update drives and paints it each frame and
 * returns to the menu state once it is inactive, processKey forwards keys, and deinit frees the
 * chunk. Vibration goes through the sound manager that PMAudio.initAudio creates.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKMoreGames;
import com.ea.sdk.SDKUtils;

import dk.torlatro.rflib.audio.PMAudio;

public class Camera	{
	
	private static int[] MathExt_s_temp2DVec1 = new int[2];
    /**
     * Acos results for raw inputs -65535 to -65531, indexed by 0xffff + x.
     */
    private static final int[] MathExt_F_ACOS_NEG_PRECALC = new int[]{
		205525,
		205375,
		205260,
		205163,
		205077
	};
	
	/**
	 * Acos results for raw inputs 0xffff down to 0xfffb, indexed by 0xffff - x.
	 */
	private static final int[] MathExt_F_ACOS_POS_PRECALC = new int[]{
		270,
		512,
		627,
		724,
		809
	};
	
	/**
	 * Entry n is sqrt(n) times 256, which is the 16.16 root of the raw value n; the trailing
	 * comments show sqrt(n).
	 */
	private static final int[] MathExt_Fsqrt_smallest_precalced = new int[]{
		0,//0.0f
		256,//1.0f
		362,//1.414214f
		443,//1.732051f
		512,//2.0f
		572,//2.236068f
		627,//2.449490f
		677,//2.645751f
		724,//2.828427f
		768,//3.0f
		810,//3.162278f
		849,//3.316625f
		887,//3.464102f
		923,//3.605551f
		958,//3.741657f
		991,//3.872983f
		1024,//4.0f
		1056,//4.123106f
		1086,//4.242641f
		1116,//4.358899f
		1145,//4.472136f
		1173,//4.582576f
		1201,//4.690416f
		1227,//4.795832f
		1254,//4.898980f
		1280,//5.0f
		1305,//5.099020f
		1330,//5.196152f
		1355,//5.291503f
		1378,//5.385165f
		1402,//5.477226f
		1425,//5.567764f
		1448,//5.656854f
		1471,//5.744563f
		1493,//5.830952f
		1515,//5.916080f
		1536,//6.0f
		1557,//6.082763f
		1578,//6.164414f
		1599,//6.244998f
		1619,//6.324555f
		1639,//6.403124f
		1659,//6.480741f
		1679,//6.557439f
		1698,//6.633250f
		1717,//6.708204f
		1736,//6.782330f
		1755//6.855655f
	};
	
	private static final int MathExt_FSQRT_NUM_PRECALCED = MathExt_Fsqrt_smallest_precalced.length;
    /**
     * The root of the largest value in the table, 1755; used as the low-input cutoff for rescaling
     * and as the lower bound of the search.
     */
    private static final int MathExt_FSQRT_LOWER_SCALE_LIMIT = MathExt_Fsqrt_smallest_precalced[ MathExt_FSQRT_NUM_PRECALCED - 1 ];
    
    public static int		MathExt_sign( final int x	)	{ return ( (x > 0) ? 1 : ( (x < 0) ? -1 : 0)); }
    public static int		MathExt_clip( final int value, final int min, final int max	)	{ return( Math.max( min, Math.min( max, value ) ) ); }
    
    /**
     * The product is formed in 64 bits before the shift, so the middle step cannot overflow, but a
     * result outside the int range is cut down by the int cast.
     */
    public static int		MathExt_Fmul( final int f0, final int f1	){ return (int) ((((long) f0) * ((long) f1 ) ) >> 16 ); }
    /**
     * The divisor must be non-zero, since long division by zero throws ArithmeticException.
     */
    public static int		MathExt_Fdiv( final int dividend, final int divisor ) { return (int) ( ( (((long)dividend) << 16 ) / ((long)divisor ) ) ); }
    public static int		MathExt_Fdot2( final int[] v1, final int[] v2 ) { return (int) ( ( ( ((long) v1[ 0 ]) * ((long) v2[ 0 ]) ) + ( ((long) v1[ 1 ]) * ((long) v2[ 1 ]) ) ) >> 16 ); }
    public static int    	MathExt_Fmag2( final int v[]	) { return MathExt_Fsqrt( MathExt_Fdot2( v, v)); }
    public static int    	MathExt_Fmag2( final int x, final int y	) { return MathExt_Fsqrt( (int) ( ( ( ((long) x) * ((long) x)) + (((long) y) * ((long) y)) ) >> 16 )); }

    public static int		MathExt_degreesToRadiansF( int d			) { return MathExt_Fmul( d, 1144 ); }
    /**
     * Adds or subtracts whole turns of 411775 in one step. Example: 300000 is above 205887 (pi)
     * and becomes 300000 - 411775 = -111775.
     */
    public static int		MathExt_normaliseAngleRadiansF( int theta	) { if( theta > 205887 ) { theta -= Math.max( 1, theta / 411775 ) * 411775; } else if( theta < -205887 ) { theta += Math.max( 1, -theta / 411775 ) * 411775;	} return theta; }
    
    public static int		MathExt_Fcos( int theta ) {
    	// Masking with 0x3ffff keeps the value below 4.0, which is one full turn of four quarters.
    	theta = MathExt_Fmul( ((theta >= 0) ? 1 : -1) * theta << 1, 20861 ) & 0x3ffff;	//Absolute angle, scaled so that a quarter turn is 1.0
    	int		i = ( theta >> 16 ) & 3;	//integer value of quarter (value is 0-3)
    	int		frac = theta & 0xffff;		//position within the quarter
    	int		mult = 1;					//flip the output in quarters 2 and 3
    	
    	// Quarter 1 mirrors frac and negates, quarter 2 only negates, and quarter 3 mirrors and
    	// negates twice. This gives the signs +, -, -, + for quarters 0 to 3.
    	if( ( i & 1 ) != 0 ) {
    		mult = -mult;
    		frac = 0x10000 - frac;
    	}
    	if ((i & 2) != 0)
        	mult = -mult;
    	
        theta = MathExt_Fmul( frac, 205887 ) >> 1;	//back to radians in 0..pi/2

        //cosine series expansion cos(X) = 1 - X^2/2! + X^4/4! - X^6/6! + X^8/8!, with 2 extra bits of precision
        final int nExtraBits = 2;
        final int nOne = 1 << (16 + nExtraBits);
        int		sq = MathExt_Fmul( theta, theta );
        // With nOne as 1.0 at 18 fraction bits, sq shifted left by one is X^2/2 at that scale.
        // Each later term is the previous term times X^2 times 5461, 2185 and 1170, which are
        // close to 65536 divided by 12, 30 and 56.
        int		term = sq << (nExtraBits - 1);
        int		r = nOne - term;
        term = MathExt_Fmul( MathExt_Fmul( sq, term ), 5461 );
        r += term;
        term = MathExt_Fmul( MathExt_Fmul( sq, term ), 2185 );
        r -= term;
        r += MathExt_Fmul( MathExt_Fmul( sq, term ), 1170 );
        
        return ( r * mult ) >> nExtraBits;
    }
    
    public static int		MathExt_Facos( int x) {
		if (x <= -0x10000) return 205887;//Returns pi if x<=-1
		
		// Example: x = -65535 gives index 0 and the first NEG entry.
		int index = 0xffff + x;
		
		if (index < MathExt_F_ACOS_NEG_PRECALC.length) {//Precalculated values just above -1
			return MathExt_F_ACOS_NEG_PRECALC[ index];
		}
		   
		if( x >= 0x10000 ) return 0;//Returns 0 if x>=1
		    
		index = 0xffff - x;
		    
		if( index < MathExt_F_ACOS_POS_PRECALC.length) {//Precalculated values just below 1
			return MathExt_F_ACOS_POS_PRECALC[ index ];
		}
    	    
		// sq is a 32.32 product; adding 0x8000 before the shift rounds to nearest when going back
		// to 16.16, and 0x100000000 is 1.0 at that scale.
		long sq = ((long) x) * ((long) x);  
	        
		//near +-1 use acos(x) = pi/2 -+ acos(sqrt(1 - x^2))
		if (x > 46661) {
			// Above 46661 the sqrt argument is small enough that the recursive call ends in the
			// series below.
			return 102944 - MathExt_Facos( MathExt_Fsqrt( (int) ((0x100000000L - sq + 0x8000L) >> 16 ) ) );
		}
		if (x < -46661) {
			return 102944 + MathExt_Facos( MathExt_Fsqrt( (int) ((0x100000000L - sq + 0x8000L) >> 16 ) ) );
		}
	        
		int sqfp = (int) ((sq + 0x8000L) >> 16);
		//acos(x) = pi/2 - (x + x^3/6 + 3x^5/40 + 5x^7/112)
		int cube = MathExt_Fmul( x, sqfp );
		// 10923, 4915 and 2926 are the series coefficients 1/6, 3/40 and 5/112 scaled by 65536.
		int r = -x - MathExt_Fmul( 10923, cube );
		int fifth = MathExt_Fmul( cube, sqfp );
	        
		return 102944 + (r - MathExt_Fmul( 4915, fifth ) - MathExt_Fmul( 2926, MathExt_Fmul( fifth, sqfp ) ));
	}

    public static int		MathExt_Fsin( int theta	) {
    	final int nHalfPi = 102944;
    	return MathExt_Fcos( theta - nHalfPi ); 
    }
    
    public static int		MathExt_Fatan2( int y, int x ) {
    	// Inputs on an axis get exact answers, and the origin returns 0.
    	if (y == 0) {//y is equal to 0?
    		if (x < 0) {//x is less than 0?
    			return 205887;
    		} else {
    			return 0;
    		}
    	} else if (x == 0) {//x is equal to 0?
    		if (y < 0) {//y is less than 0
    			return -102944;
    		} else {
    			return 102944;
    		}
    	} else {
    		// The angle from the x axis is acos(|x| / length), in 0..pi/2, and is then moved into
    		// the quadrant of (x, y). Example: x = y = -65536 gives about pi/4, minus pi, so about
    		// -3pi/4.
    		int val = MathExt_Fmag2( y, x );
    		int absX = (x < 0) ? -x : x;

    		// Very small vectors can round to length 0, for example raw x = y = 1; then |x| itself
    		// is passed to acos.
    		if (val > 0) {
    			val = MathExt_Fdiv( absX, val );
    		} else {
    			val = absX;
    		}
    		val = MathExt_Facos( val );
    		if (y < 0 && x < 0) {
    			val -= 205887;
    		} else if (y < 0 && x > 0) {
    			val = -val;
    		} else if (y > 0 && x < 0) {
    			val = 205887 - val;
    		}

    		return val;
		}
    }
    
    public static int		MathExt_Fsqrt( int value ) {
    	int scale, ret;

    	// Negative input returns 0 instead of failing.
    	if( value < 0 ) { return 0; }
    	if( value < MathExt_FSQRT_NUM_PRECALCED ) return MathExt_Fsqrt_smallest_precalced[ value ];
    	
    	// Small values are multiplied by 4 and large ones divided by 4, so the search works in a
    	// middle range. The root is then halved or doubled, since sqrt(4v) = 2 sqrt(v).
    	if( value < MathExt_FSQRT_LOWER_SCALE_LIMIT ) scale = value << 2;
    	else if( value > ( 0x10000 << 6 ) ) scale = value >> 2;
    	else scale = value;
    	
    	// Close to 1.0 the root is approximated as (scale + 1.0) / 2.
    	if( ( scale > 65200 ) && ( scale < 65800 ) ) { ret = ( scale + 0x10000 ) >> 1; }
    	else {
    		// The upper bound is scale/8 + 2.0, capped at 128.0, and 13 halvings of the range
    		// follow. Example: 4.0 gives a max of 2.5, and the search settles near 2.0.
    		int max = ( scale >> 3 ) + 0x20000;

    		if( max > 0x800000 ) max = 0x800000;

    		int min = MathExt_FSQRT_LOWER_SCALE_LIMIT;

    		ret = ( max + min ) >> 1;

    		// Perform a binary search:
    		for ( int i = 0; i < 13; ++i ) {
    			if( MathExt_Fmul( ret, ret ) > scale ) {
    				max = ret;
    			} else {
    				min = ret;
    			}
    			ret = ( max + min ) >> 1;
    		}
    	}
    	
    	if ( value < MathExt_FSQRT_LOWER_SCALE_LIMIT ) { // Undo the earlier enlarging
    		ret >>= 1;
    	} else if ( value > ( 0x10000 << 6 ) ) { // Undo the earlier shrinking
    		ret <<= 1;
    	}

    	return( ret );
    }
    

    
    public static void MathExt_normalise2(int tempVec[]) {//VECTOR rescaling
        int magnitude = MathExt_Fmag2( tempVec );
        int invMagnitude = 0;
        // A zero vector keeps invMagnitude at 0, so both parts become 0 and the snap below turns
        // it into (0, 1.0).
        if ( magnitude > 0 ) { // Avoid dividing by 0
        	invMagnitude =  MathExt_Fdiv( 1 << 16, magnitude);
        }
        tempVec[0] = MathExt_Fmul( tempVec[0], invMagnitude);
        tempVec[1] = MathExt_Fmul( tempVec[1], invMagnitude);
        // If one part is 0, the other is forced to exactly plus or minus 1.0, which removes
        // rounding error on vectors along an axis.
        if ( tempVec[0] == 0 && Math.abs( tempVec[1] ) != 0x10000 ) {
        	tempVec[1] = tempVec[1] < 0 ? -0x10000 : 0x10000;
        } else if ( tempVec[1] == 0 && Math.abs( tempVec[0] ) != 0x10000 ) {
        	tempVec[0] = tempVec[0] < 0 ? -0x10000 : 0x10000;
        }
    }

   
    public static int MathExt_smoothstepF(final int edge0, final int edge1, final int x) {	
    	// Because the bounds are checked first, edge0 equal to edge1 never reaches the division.
    	if( x < edge0 ) return 0;
    	else if( x >= edge1) return 0x10000;
    	// Scale x to 0..1 range

    	int r = MathExt_Fdiv(x - edge0, edge1 - edge0);	
    	int r2 = MathExt_Fmul(r, r);
    	// Computes 3r^2 - 2r^3; at r = 0.5 this is 3*0.25 - 2*0.125 = 0.5 (32768).
    	return -2 * MathExt_Fmul(r2, r) + 3 * r2;
    }
    public static SDKMoreGames  StateMoreGames_moreGames		= null;
    public static final Object[]  StateMoreGames_mgFonts		= new Object[5];
    
    public static boolean	  StateMoreGames_load				= true;		
    public static boolean     StateMoreGames_available			= false;
    /**
     * When true, update stops driving and painting the screen and stops advancing the frame, and
     * key handling is blocked.
     */
    public static boolean     StateMoreGames_exit				= false;
    
    /**
     * StateMoreGames_moreGames is used without a null check, so it must be set before this runs.
     */
    public static void StateMoreGames_update() {
        if ( StateMoreGames_exit == false )
        {
            StateMoreGames_moreGames.update();
        }
        if ( StateMoreGames_exit == false && StateMoreGames_moreGames.isActive() == true )
        {
            StateMoreGames_moreGames.paint( ArrayOptimizer.PMGraphics_g );//We `paint` moreGames
        }
        // When the more-games screen closes, control goes back to the menu state.
        if ( StateMoreGames_exit == false && StateMoreGames_moreGames.isActive() == false)
        {
        	GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_MENU, 7);
        }
        if ( StateMoreGames_exit == false )
        Event.PMSystem_nextFrame();
	}

	public static void StateMoreGames_processKey( int keyCode)
	{
		if ( StateMoreGames_moreGames != null &&
					GlobalConstants.PMStateManager_currentState == GlobalConstants.PMStateManager_STATE_MOREGAMES &&
					Event.PMSystem_externalPause == false &&
					StateMoreGames_exit == false	)
		{
			// A result of 1 refreshes the cached availability flag.
			if ( StateMoreGames_moreGames.processKey( keyCode ) == 1 )
			{
				StateMoreGames_available = StateMoreGames_moreGames.isAvailable();
			}
		}
	}
	

    public static void StateMoreGames_init(int arg) {
        Event.Ea_loadStringsChunk(2);// more games strings chunk
        // Strings chunk 2 is loaded before this check; deinit frees the same chunk.
        if( !StateMoreGames_moreGames.isAvailable() ) {
        	GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_MENU, 7);
        	return;
        }
        StateMoreGames_moreGames.reset("MAIN_MENU");
     }

    public static void StateMoreGames_deinit() {
    	Intro.LoadingScreen_init();
        SDKUtils.freeStringsChunk(2);
    }
    
    public static boolean  PMVibrate_on   = true;


    public static void PMVibrate_vibrate(int time)
    {	
        if (!PMVibrate_on) return;
        
        // PMAudio.soundManager is set by PMAudio.initAudio, which must run first.
        PMAudio.soundManager.vibrate(time);
    }

};
