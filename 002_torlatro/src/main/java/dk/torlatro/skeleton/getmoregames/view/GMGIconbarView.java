/*
 * Draws a scrolling bar of nine icon slots that cycle through three icon images, and tracks which
 * icon sits nearest the horizontal screen centre. init must run first. update advances the
 * position and circle-width transitions, and plays a sound when the selection has changed. draw
 * lays the icons out through drawJ2ME from the 16.16 fixed-point offset that setOffset
 * accumulates, and getSequence picks the image for each slot. Each draw also rewrites
 * mSelectedIcon and mDeltaFromCenter, which getSelectedIcon and deltaFromCenter report, and setPos
 * moves the bar between its active and hidden rows.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.MathHelper;
import dk.torlatro.skeleton.Transition;

public class GMGIconbarView 
{
    private static int SW                   = 640;
    private static int SH                   = 360;
    private static int SW2                  = SW >> 1;
    private static int SH2                  = SH >> 1;
    private static int VIRTUAL_WIDTH        = 640;
    private static int VIRTUAL_HEIGHT       = 360;
    private static final int ICONS_VISIBLE  = 9;

    private static Transition mPos;
    private static int mOffset;
    private static int mDeltaFromCenter;

    private static final int LOGO_SPEED = 15;

    private static Transition mPosY;
    private static Transition mCircleWidth;

    public static final int POSITION_ACTIVE = 0;
    public static final int POSITION_HIDDEN = 1;

    /**
     * Row 0 holds the active width and row 1 the hidden width; init overwrites both rows with the
     * landscape values, so the active width becomes SH2 * 80 / 100 = 144 instead of 256.
     */
    private static int[] mCircleWidths              = { ( ( SW2 * 80 / 100 ) ), 1 };
    private static int[] mCircleLandscapeWidths     = { ( ( SH2 * 80 / 100 ) ), 1 };
    /**
     * The active row is 360 * 82 / 100 = 295 in integer math, and the hidden row 400 lies below
     * the 360-pixel screen.
     */
    private static int[] mPositions = { ( ( SH * 82 / 100 ) ), SH + 40 }; 
    private static int mSelectedIcon;
    private static int mLastSelectedIcon;

    private static int[] mIconImages = 
    {
        959,
        940,
        921
    };

    /**
     * Each entry is an index into mIconImages, and wrapAround keeps indices into this nine-entry
     * array within 0..8.
     */
    private static int[] mIconSequence = { 2,1,0,2,1,0,2,1,0 };

    private static boolean[] mbUsed;
    private static int[] mDrawSequence;

    public static void init( )
    {	        
        // Change circle size for landscape
        for ( int c = 0 ; c < mCircleWidths.length ; ++c )
        {
            mCircleWidths[ c ] = mCircleLandscapeWidths[ c ];
        }

        mPos = new Transition( 0, 60 );
        mbUsed = new boolean[ ICONS_VISIBLE ];
        mDrawSequence = new int[ ICONS_VISIBLE ];
        mOffset = 0;
        mDeltaFromCenter = 0;
        mSelectedIcon = 0;
        mLastSelectedIcon = 0;

        mPosY = new Transition( mPositions[ POSITION_HIDDEN ], 30 );	
        mCircleWidth = new Transition( mCircleWidths[ POSITION_HIDDEN ], LOGO_SPEED );
        setPos( POSITION_ACTIVE );
    }

    public static void deinit( )
    {
        // update and draw dereference these transitions, so init must run again before either is
        // called after deinit.
        mPos = null;	
        mPosY = null;
    }

    public static void update( int dt )
    {		
        mPos.update( );

        mPosY.update( );

        mCircleWidth.update( );

        if ( mLastSelectedIcon != mSelectedIcon )
        {	
            PMAudio.play( 26 );
            mLastSelectedIcon = mSelectedIcon;
        }
    }

    public static void setOffset( int delta )
    {
        // The layout code uses mOffset >> 16 as a pixel shift, so a delta of 65536 moves the bar
        // by one pixel.
        mOffset += delta; 
    }

    public static void draw( )
    {		
        drawJ2ME( );
    }

    public static void drawNormal( )
    { 
        int x, dx, ndx, min, c;

        dx = ( PMImageManager.getWidth( mIconImages[ 0 ] ) / 3 ) * 640 / VIRTUAL_WIDTH; 
        x = SW2 - ( ICONS_VISIBLE / 2 ) * dx + ( ( mOffset >> 16 ) % (dx) );
        int[] sequence = getSequence( );
        boolean[] used = mbUsed;
        for ( c = 0 ; c < used.length ; ++c )
        {
            used[ c ] = false;
        }

        c = 0;
        mDeltaFromCenter = ( 1 << 16 );
        mLastSelectedIcon = mSelectedIcon;
        int minI = 0;
        // Draw the icons farthest from the center first
        while ( c < ICONS_VISIBLE )
        {
            // Each pass takes the unused slot farthest from SW2, with ties going to the higher
            // index. Marking it used means nine passes draw every slot exactly once, and nearer
            // icons paint over farther ones.
            min = 0; minI = 0;
            for ( int i = 0 ; i < ICONS_VISIBLE ; ++i )
            {
                int delta = Math.abs( ( x + dx * i ) - SW2 );
                if ( delta >= min )
                {
                    if ( !used[ i ] )
                    {
                        minI = i;
                        min = delta;
                    }
                }
            }
            used[ minI ] = true;
            int px = x + dx * minI;
            drawIcon( px, sequence[ minI ] );
            ++c;

            ndx = ( px - SW2 );

            if ( ndx < Math.abs( mDeltaFromCenter ) )
            {
                mDeltaFromCenter = ndx;
                mSelectedIcon = sequence[ minI ];
            }
        }
    }

    private static void drawIcon( int x, int ii )
    {
        int VW = 640;

        int cx = ( x - SW2 );
        // cb is cx << 16 apart from the rounding of the / 360 step (cx = 45 gives 45 << 16). The
        // clamp to ±(90 << 16) makes icons beyond it share the edge value.
        int cb = 360 * ( ( 1 << 16 ) * cx / 360 );

        cb = Math.max( -5898240, cb );
        cb = Math.min( ( 5898240 ), cb );

        int sin = MathHelper.sin( cb );
        int cos = MathHelper.cos( cb );

        // The drawn x is SW2 offset by sin × mCircleWidth / 65536, so it follows the angle rather
        // than x directly.
        int yy = ( sin * ( mCircleWidth.Value( ) ) ) / 65536;
        int dx = yy + SW2;

        int cs = ( cos * 255 ) / 65536;

        int delta = SW2 - x;
        delta = Math.abs( delta ) / 2;

        int dmax = SW2 - delta;

        // delta is half the distance from the centre, so rot is largest at the centre, where dmax
        // equals SW2.
        int rot = ( dmax * ( 1 << 16 ) / SW2 ) * 360 / VIRTUAL_HEIGHT;

        PMImageManager.draw( mIconImages[ ii ], dx, mPosY.Value(), false, 0, cs, rot );
    }

    private static void drawJ2ME( )
    { 
        int x, dx, c;

        dx = ( 640 * getIconDistance( ) / VIRTUAL_WIDTH );
        // The nine slots start four slot widths left of centre, shifted by the pixel offset modulo
        // one width. For example, width 80 and a pixel offset of 100 give x = 320 - 320 + 20 = 20,
        // so the slots sit at 20, 100, …, 660.
        x = SW2 - ( ICONS_VISIBLE / 2 ) * dx + ( ( mOffset >> 16 ) % (dx) );
        int[] sequence = getSequence( );
        boolean[] used = mbUsed;
        for ( c = 0 ; c < used.length ; ++c )
        {
            used[ c ] = false;
        }

        int centerX = SW2;
        int centerY = mPosY.Value( );
        int cakeW = 296;
        int imageHeight = 117;

        // Back shadow
        PMImageManager.draw( 916, centerX, centerY );

        PMCanvas.PMGraphics_setClip( centerX - ( cakeW >> 1), centerY - ( imageHeight >> 1 ), cakeW, imageHeight );

        for ( int i = 0 ; i < sequence.length ; ++i )
        {
            int ix = x + dx * i;
            int s = sequence[ i ];

            int im = mIconImages[ s ];
            PMImageManager.draw( im, ix, mPosY.Value( ) );

            // Are we closer then?
            int delta = ix - centerX;
            // This method does not reset mDeltaFromCenter, so the comparison starts from the value
            // stored by the previous draw.
            if ( ( delta ) < Math.abs( mDeltaFromCenter ) )
            {
                mDeltaFromCenter = ( delta );
                mSelectedIcon = s;
            }
        }				

        // Front shadow
        PMImageManager.draw( 915, centerX, mPosY.Value( ) );

        PMCanvas.PMGraphics_setClip( 0, 0, 640, 360 );
    }

    /**
     * Returns the sequence of icons based on the offset
     * @return int array of type of icons
     */
    private static int[] getSequence( )
    {
        int[] seq = mDrawSequence;

        int iw = getIconDistance( );
        iw *= 640;
        iw /= VIRTUAL_WIDTH;

        // Integer division truncates toward zero, and wrapAround folds negative results into
        // range. A pixel offset of 100 with width 80 gives start 1, so seq[8] takes
        // mIconSequence[2] and seq[7] takes mIconSequence[3].
        int start = ( mOffset >> 16 ) / iw;
        start = wrapAround( start );
        for ( int i = seq.length-1 ; i >= 0 ; --i )
        {
            ++start;
            start = wrapAround( start );
            seq[ i ] = mIconSequence[ start ];
        }
        return seq;
    }

    private static int getIconDistance( )
    {
        int iw = PMImageManager.getWidth( mIconImages[ 0 ] );
        return ( iw );
    }

    private static int wrapAround( int value )
    {
        // Adds or subtracts 9 until the value lies in 0..8, so -1 becomes 8 and 19 becomes 1.
        while ( ( value >= mIconSequence.length ) || ( value < 0 ) )
        {			
            if ( value >= mIconSequence.length )
            {
                value -= mIconSequence.length;
            }
            if ( value < 0 )
            {
                value += mIconSequence.length;
            }
        }
        return value;
    }

    public static int deltaFromCenter( )
    {
        return mDeltaFromCenter;
    }

    public static void setPos( int position )
    {
        // position must be POSITION_ACTIVE or POSITION_HIDDEN, because it indexes the two-entry
        // arrays.
        mPosY.Value( mPositions[ position ] );		
        mCircleWidth.Value( mCircleWidths[ position ] );
    }

    public static int getSelectedIcon( )
    {
        return mSelectedIcon;
    }
}
