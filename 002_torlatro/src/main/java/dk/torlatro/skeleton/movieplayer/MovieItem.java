/*
 * Holds the state of one image in an animation frame and draws it. Values arrive one key at a time
 * through setValue, using the public constants as keys, and are stored in fixed-point or
 * normalized form. Each draw variant maps the stored offset and size through a caller's origin and
 * scaler, then passes the result to PMImageManager.draw. The constructor calls reset, so a new
 * item starts visible, opaque and at scale 4096.
 */
package dk.torlatro.skeleton.movieplayer;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;

public class MovieItem
{
    private static final int OUTER_BORDER = 400;

    // model
    public static final int MODEL = 0;
    // x fraction
    public static final int X = 1;
    // y fraction
    public static final int Y = 2;
    // scale fraction
    public static final int SCALE = 3;
    // rot
    public static final int ROT = 4;
    // mirror
    public static final int MIRROR = 5;
    // draw
    public static final int DRAW = 6;
    // order
    public static final int ORDER = 7;
    // alpha
    public static final int ALPHA = 8;
    // scale H fraction
    public static final int SCALE_H = 9;
    // scale V fraction
    public static final int SCALE_V = 10;

    private short model;
    private short x;
    private short y;
    /**
     * Combined scale after the setValue conversion; it seeds scaleH and scaleV, but the draw
     * methods read only those two.
     */
    private int     scale;
    private short   rot;
    private boolean mirror;
    private boolean visible;
    private short alpha;
    private int     scaleH;
    private int     scaleV;

    /**
     * Multiplies x and y by scaler with PMMath.MUL, shifts them right 15 bits and adds them to the
     * origin. A hidden item draws nothing.
     */
    public void draw(int x0, int y0, int scaler)
    {
        if (visible)
        {
            int drawX = x0 + (PMMath.MUL(x, scaler) >> 15);
            int drawY = y0 + (PMMath.MUL(y, scaler) >> 15);
            // scaler is 16.16 (Movie.SCALE is 640.0), so scaler / OUTER_BORDER is a 16.16 factor
            // applied to scaleH << 4: 200.0 gives 1/2, 640.0 gives 1.6 and 800.0 gives 2.
            int sizeH = PMMath.MUL(scaleH << 4, scaler / OUTER_BORDER);
            int sizeV = PMMath.MUL(scaleV << 4, scaler / OUTER_BORDER);
            PMImageManager.draw(model, drawX, drawY, mirror, rot, alpha, sizeH, sizeV);
        }
    }

    /**
     * Same as the first draw, except that invertMirror flips the stored mirror flag for this call
     * only.
     */
    public void draw(int x0, int y0, int scaler, boolean invertMirror)
    {
        if (visible)
        {
            int drawX = x0 + (PMMath.MUL(x, scaler) >> 15);
            int drawY = y0 + (PMMath.MUL(y, scaler) >> 15);
            int sizeH = PMMath.MUL(scaleH << 4, scaler / OUTER_BORDER);
            int sizeV = PMMath.MUL(scaleV << 4, scaler / OUTER_BORDER);
            PMImageManager.draw(model, drawX, drawY, invertMirror ? !mirror : mirror, rot, alpha, sizeH, sizeV);
        }
    }

    public void draw(int x0, int y0, int scaler, int angleRot)
    {
        if (visible)
        {
            // Java's % keeps the sign, so -90 stays -90 and 450 becomes 90.
            int angle = angleRot % 360;

            int localX = ( PMMath.MUL(x, scaler) ) >> 15;
            int localY = ( PMMath.MUL(y, scaler) ) >> 15;

            // perform the 2D rotation matrix transformation
            int rotatedX = localX * PMTrigonometry.cos(angle) - localY * PMTrigonometry.sin(angle);
            int rotatedY = localX * PMTrigonometry.sin(angle) + localY * PMTrigonometry.cos(angle);

            // The 16-bit shift removes the scale that the sin and cos products carry.
            int drawX = x0 + ( rotatedX >> 16 );
            int drawY = y0 + ( rotatedY >> 16 );

            int sizeH = PMMath.MUL(scaleH << 4, scaler / OUTER_BORDER);
            int sizeV = PMMath.MUL(scaleV << 4, scaler / OUTER_BORDER);

            // rot is 0..359 and angle is -359..359, so the result lies in -359..359; rot 300 with
            // angle 90 gives 30.
            int rotation = (rot + angle) % 360;

            PMImageManager.draw(model, drawX, drawY, mirror, rotation, alpha, sizeH, sizeV);
        }
    }

    /**
     * Uses alphaOverride in place of the stored alpha, which stays unchanged.
     */
    public void drawAlpha(int x0, int y0, int scaler, int alphaOverride)
    {
        if (visible)
        {
            int drawX = x0 + (PMMath.MUL(x, scaler) >> 15);
            int drawY = y0 + (PMMath.MUL(y, scaler) >> 15);
            int sizeH = PMMath.MUL(scaleH << 4, scaler / OUTER_BORDER);
            int sizeV = PMMath.MUL(scaleV << 4, scaler / OUTER_BORDER);
            PMImageManager.draw(model, drawX, drawY, mirror, rot, alphaOverride, sizeH, sizeV);
        }
    }

    public void setValue(int key, short value)
    {
        switch (key)
        {
            case MODEL:
                model = value;
                break;
            case X:
                x = value;
                break;
            case Y:
                y = value;
                break;
            case SCALE:
                // The mask reads the short as unsigned (0..65535) before the 2/5 conversion, so
                // 10240 gives 4096, the reset default. Both axis scales are overwritten, so any
                // SCALE_H or SCALE_V set before this is lost.
                scale = value & 0xFFFF;
                scale = scale * 2 / 5;
                scaleH = scale;
                scaleV = scale;
                break;
            case ROT:
                // Wraps out-of-range angles into 0..359. Adding 36000 keeps even -32768 positive
                // before the modulo, so -90 becomes 270 and 400 becomes 40.
                if (value >= 360 || value < 0)
                {
                    value = (short) ((value + (100 * 360)) % 360);
                }
                rot = value;
                break;
            case MIRROR:
                // Only exactly 1 sets the flag; any other value clears it.
                mirror = value == 1 ? true : false;
                break;
            case DRAW:
                visible = value == 1 ? true : false;
                break;
            case ALPHA:
                alpha = value;
                break;
            case SCALE_H:
                // Per-axis scale with the same unsigned 2/5 conversion as SCALE; it replaces only
                // this axis.
                scaleH = value & 0xFFFF;
                scaleH = scaleH * 2 / 5;
                break;
            case SCALE_V:
                scaleV = value & 0xFFFF;
                scaleV = scaleV * 2 / 5;
                break;
            default:
                break;
        }
    }

    public MovieItem()
    {
        reset();
    }

    public void reset()
    {
        model = 0;
        x = 0;
        y = 0;
        scale = 4096;
        scaleH = scale;
        scaleV = scale;
        rot = 0;
        mirror = false;
        visible = true;
        alpha = 0xFF;
    }
}
