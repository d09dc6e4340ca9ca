/*
 * Holds one movie item's drawable state, which GMGMovie's tracks change through setValue using the
 * attribute codes below and return to defaults on rewind. draw combines that state with the
 * movie-level origin, mirror, rotation, fade and scale into one PMImageManager.draw call, and
 * skips invisible items.
 */
package dk.torlatro.skeleton.GMGmovieplayer;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;

public class GMGMovieItem
{
    public void draw(int xorigin, int yorigin, boolean mirror, int rotation, int fade, int scalefactorh,int scalefactorv )
    {
        if (!mVisible)
        {
            return;
        }

        // Mirroring negates the x offset and, further down, the rotation and mirror flag, so the
        // whole movie flips around the origin. The offset is scaled by CONVERSION_SCALE and later
        // shifted right 16 bits to get a screen offset.
        int x = (mirror ? -mX : mX) * (CONVERSION_SCALE);
        int y = mY * (CONVERSION_SCALE);
        // Item scales use 4096 as their neutral value (see reset); shifting left by 4 brings that
        // to 65536, the neutral factor callers pass.
        int scaleH = mScaleH << 4;
        int scaleV = mScaleV << 4;

        if ( scalefactorh != 65536 )
        {
        	x = PMMath.MUL(x, scalefactorh );
        	scaleH = PMMath.MUL( scalefactorh, scaleH );
        }
        
        if ( scalefactorv != 65536 )
        {
        	y = PMMath.MUL(y, scalefactorv );
        	scaleV = PMMath.MUL( scalefactorv, scaleV );
        }
        
        // A rotation of 30 mirrored becomes 330, and 0 becomes 360.
        int rot = (mirror ? 360 - mRotation : mRotation);
        int px;
        int py;
        // A nonzero movie rotation swings the item's offset around the origin and adds the same
        // angle to the item's own rotation, so the movie turns as one piece.
        if ( rotation != 0 )
        {
			if ( rotation >= 360 )
			{
				rotation = rotation % 360;
			}
			
			int c = PMTrigonometry.sin( rotation );
			int s = PMTrigonometry.cos( rotation );
	    	px = xorigin + ( ( PMMath.MUL( x, s ) - PMMath.MUL( y, c ) ) >> 16 );			
	    	py = yorigin + ( ( PMMath.MUL( x, c ) + PMMath.MUL( y, s ) ) >> 16 );
			rot = rot + rotation;
			
			if ( rot > 360 )
			{
				rot = rot % 360;
			}
        }
        else
        {
        	px = xorigin + (x >> 16);
        	py = yorigin + (y >> 16);
        }
        
        int alpha = mAlpha;
        // Fades of 65536 or more leave the item's own alpha unchanged.
        if ( fade < 65536 )
        {
        	alpha = ( PMMath.MUL( PMMath.DIV( mAlpha, 255 ), fade ) * 255) >> 16;
        }
        
	    PMImageManager.draw(mModel, px, py, ( mirror ? !mMirror : mMirror ), rot, alpha, scaleH, scaleV);
    }

    public void setValue(int attrib, short value)
    {
        switch (attrib)
        {
            case MODEL:
                mModel = value;
                break;
            case X:
                mX = value;
                break;
            case Y:
                mY = value;
                break;
            case SCALE:
                // Masked to 16 bits, so a stored value above 32767, which arrives as a negative
                // short, stays a large positive scale.
                mScale = value & 0x0000ffff;
                mScaleH = mScale;
                mScaleV = mScale;
                break;
            case SCALE_H:
                mScaleH = value & 0x0000ffff;
                break;
            case SCALE_V:
                mScaleV = value & 0x0000ffff;
                break;
            case ROT:
                // Normalises to 0..359: -30 gives 35970 % 360 = 330, and 400 gives 40. Adding
                // 36000 keeps even the smallest short positive.
                if (value >= 360 || value < 0)
                {
                    value = (short) ((value + 36000) % 360);
                }
                mRotation = value;
                break;
            case MIRROR:
                // Only exactly 1 counts as true, for both MIRROR and DRAW.
                mMirror = (value == 1);
                break;
            case DRAW:
                mVisible = (value == 1);
                break;
            case ALPHA:
                mAlpha = value;
                break;
        }
    }

    public GMGMovieItem()
    {
        reset();
    }

    public void reset()
    {
        mModel = 0;
        mX = 0;
        mY = 0;
        mScale = 4096;
        mScaleH = mScale;
        mScaleV = mScale;
        mRotation = 0;
        mMirror = false;
        mVisible = true;
        mAlpha = 255;
    }

    private static final int CONVERSION_SCALE = PMMath.DIV(65536, 4194304);

    // Attribute types
    public final static int MODEL = 0;
    public final static int X = 1;
    public final static int Y = 2;
    public final static int SCALE = 3;
    public final static int ROT = 4;
    public final static int MIRROR = 5;
    public final static int DRAW = 6;
    public final static int ORDER = 7;
    public final static int ALPHA = 8;
    public final static int SCALE_H = 9;
    public final static int SCALE_V = 10;

    private short mModel;
    private short mX, mY;
    private int mScale, mScaleH, mScaleV;
    private short mRotation;
    private boolean mMirror, mVisible;
    private short mAlpha;
}
