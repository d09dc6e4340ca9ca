/*
 * Interprets a compact byte stream of drawing commands and renders it through PMCanvas around a
 * given origin. Each command is an opcode byte followed by signed coordinate bytes, while colour
 * bytes are read unsigned. Every shape point is optionally negated on x, then scaled per axis and
 * rotated by one angle, passed through PMMath.FxPtoInt and offset by (x, y). The
 * scale-times-trigonometry products are computed once per call and reused for every point, so the
 * whole stream shares one transform.
 */
package dk.torlatro.rflib.graphics;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;

public class PMVector {
    
    private static final int CMD_COLOR  = 0;
    private static final int CMD_CIRCLE = 1;
    private static final int CMD_POLY   = 2;
    private static final int CMD_RECT   = 3;
    private static final int CMD_LINE   = 4;

    public static void draw ( byte[] vectorData, int x, int y, boolean mirror, int angle, int scaling ) {
        draw ( vectorData, x, y, mirror, angle, scaling, scaling );
    }

    public static void draw ( byte[] vectorData, int x, int y, boolean mirror, int angle, int scalingX, int scalingY ) {

        // Reading starts at index 1, so the first byte of the stream is never read as a command.
        int pos = 1;
        
        int cos = PMTrigonometry.cos ( angle );
        int sin = PMTrigonometry.sin ( angle );
        // Folding the scale into cos and sin lets rotateX and rotateY scale and rotate a point in
        // one step: x' = sx*cos*x - sy*sin*y and y' = sx*sin*x + sy*cos*y.
        int scalingXcos = PMMath.MUL ( scalingX, cos );
        int scalingXsin = PMMath.MUL ( scalingX, sin );
        int scalingYcos = PMMath.MUL ( scalingY, cos );
        int scalingYsin = PMMath.MUL ( scalingY, sin );

        
       int p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
        // Each case advances pos by its own command length. A byte that matches no case leaves pos
        // unchanged, so the stream must hold only these five opcodes at command positions.
        while ( pos < vectorData.length ) {
            switch ( vectorData[pos] ) {
                case CMD_COLOR:
                    // Masking with 0xFF turns the signed bytes into channel values from 0 to 255.
                    PMCanvas.PMGraphics_setColor ( vectorData[pos + 1] & 0xFF, vectorData[pos + 2] & 0xFF, vectorData[pos + 3] & 0xFF );
                    pos += 4;
                    break;
                    
                case CMD_POLY:
                    pos ++;
                    p1x = vectorData[pos ++];
                    p1y = vectorData[pos ++];
                    p2x = vectorData[pos ++];
                    p2y = vectorData[pos ++];
                    p3x = vectorData[pos ++];
                    p3y = vectorData[pos ++];
                    
                    // Mirroring negates x before scaling and rotation, so the flip is about the
                    // vertical axis through the drawing origin.
                    if ( mirror ) {
                        p1x = -p1x;
                        p2x = -p2x;
                        p3x = -p3x;
                    }
                    
                    PMCanvas.PMGraphics_fillTriangle ( x + PMMath.FxPtoInt ( rotateX ( p1x, p1y, scalingXcos, scalingYsin ) ), y + PMMath.FxPtoInt ( rotateY ( p1x, p1y, scalingYcos, scalingXsin ) ),
                                            x + PMMath.FxPtoInt ( rotateX ( p2x, p2y, scalingXcos, scalingYsin ) ), y + PMMath.FxPtoInt ( rotateY ( p2x, p2y, scalingYcos, scalingXsin ) ),
                                            x + PMMath.FxPtoInt ( rotateX ( p3x, p3y, scalingXcos, scalingYsin ) ), y + PMMath.FxPtoInt ( rotateY ( p3x, p3y, scalingYcos, scalingXsin ) ) );
                    break;
                    
                case CMD_RECT:
                    pos ++;
                    p1x = vectorData[pos ++];
                    p1y = vectorData[pos ++];
                    p2x = vectorData[pos ++];
                    p2y = vectorData[pos ++];
                    p3x = vectorData[pos ++];
                    p3y = vectorData[pos ++];
                    
                    if ( mirror ) {
                        p1x = -p1x;
                        p2x = -p2x;
                        p3x = -p3x;
                    }

                    // Without rotation the rectangle becomes an axis-aligned fill from p1, using
                    // p2 only for its x extent and p3 only for its y extent.
                    if ( angle == 0 ) {
                        // Skip the unused fourth point
                        pos += 2;
                        // The + 1 makes the size include both edge coordinates: if the scaled
                        // difference p2x - p1x converts to 8, the fill is 9 pixels wide.
                        PMCanvas.PMGraphics_fillRect( x + PMMath.FxPtoInt ( p1x * scalingX ) , y + PMMath.FxPtoInt ( p1y * scalingY ), PMMath.FxPtoInt ( (p2x - p1x) * scalingX ) + 1, PMMath.FxPtoInt ( (p3y - p1y) * scalingY ) + 1 );
                    }
                    else {
                        // Both triangles below share the edge from the first point to the third,
                        // so the third point must be the corner opposite the first for the pair to
                        // cover the rectangle.
                        p4x = vectorData[pos ++];
                        p4y = vectorData[pos ++];
                        
                        if ( mirror ) {
                            p4x = -p4x;
                        }

                        // Transform points
                        
                        int t1x = x + PMMath.FxPtoInt ( rotateX ( p1x, p1y, scalingXcos, scalingYsin ) );
                        int t1y = y + PMMath.FxPtoInt ( rotateY ( p1x, p1y, scalingYcos, scalingXsin ) );
                        int t2x = x + PMMath.FxPtoInt ( rotateX ( p2x, p2y, scalingXcos, scalingYsin ) );
                        int t2y = y + PMMath.FxPtoInt ( rotateY ( p2x, p2y, scalingYcos, scalingXsin ) );
                        int t3x = x + PMMath.FxPtoInt ( rotateX ( p3x, p3y, scalingXcos, scalingYsin ) );
                        int t3y = y + PMMath.FxPtoInt ( rotateY ( p3x, p3y, scalingYcos, scalingXsin ) );
                        int t4x = x + PMMath.FxPtoInt ( rotateX ( p4x, p4y, scalingXcos, scalingYsin ) );
                        int t4y = y + PMMath.FxPtoInt ( rotateY ( p4x, p4y, scalingYcos, scalingXsin ) );

                        // Render polys
                        
                        // +----+        +----+
                        // |    | ==>    |\   |
                        // |    |        | \  |
                        // +----+        +--\-+
                        PMCanvas.PMGraphics_fillTriangle ( t1x, t1y, t2x, t2y, t3x, t3y );

                        //      +----+        +----+
                        // ==>  |    |    ==> |   /|
                        //      |    |        |  / |
                        //      +----+        +-/--+
                        PMCanvas.PMGraphics_fillTriangle ( t1x, t1y, t3x, t3y, t4x, t4y );
                    }

                    break;
                    
                case CMD_CIRCLE:
                    p1x = vectorData[pos + 1];
                    p1y = vectorData[pos + 2];
                    byte rad = vectorData[pos + 3];
                    pos += 4;

                    if ( mirror ) {
                        p1x = -p1x;
                    }

                    // Equal axis scales keep the shape round, so a plain circle is drawn, its
                    // radius scaled by one axis and doubled before conversion.
                    if ( scalingY == scalingX ) {
                        // Circle in X and Y

                        PMCanvas.PMGraphics_fillCircle ( x + PMMath.FxPtoInt ( rotateX ( p1x, p1y, scalingXcos, scalingYsin ) ), y + PMMath.FxPtoInt ( rotateY ( p1x, p1y, scalingYcos, scalingXsin ) ), PMMath.FxPtoInt ( rad * scalingY << 1 ) );
                    }
                    else {
                        // Ellipse
                        
                        int cx = x + PMMath.FxPtoInt ( rotateX ( p1x, p1y, scalingXcos, scalingYsin ) );
                        int cy = y + PMMath.FxPtoInt ( rotateY ( p1x, p1y, scalingYcos, scalingXsin ) );
                                
                        // Unequal scales stretch the circle into an ellipse with half-axes p2x and
                        // p2y. fillArc receives its bounding box: the centre minus each half-axis,
                        // with twice that size. The box stays axis-aligned, so the angle moves
                        // only the centre.
                        p2x = PMMath.FxPtoInt( rad * scalingX );
                        p2y = PMMath.FxPtoInt( rad * scalingY );

                        PMCanvas.PMGraphics_fillArc ( cx - p2x,cy - p2y,p2x + p2x,p2y + p2y,0, 360 );
                    }
                    break;
                    
                case CMD_LINE:
                    p1x = vectorData[pos + 1];
                    p1y = vectorData[pos + 2];
                    p2x = vectorData[pos + 3];
                    p2y = vectorData[pos + 4];
                    pos += 5;
                    
                    if ( mirror ) {
                        p1x = -p1x;
                        p2x = -p2x;
                    }
                    
                    PMCanvas.PMGraphics_drawLine( x + PMMath.FxPtoInt ( rotateX ( p1x, p1y, scalingXcos, scalingYsin ) ), y + PMMath.FxPtoInt ( rotateY ( p1x, p1y, scalingYcos, scalingXsin ) ),
                                                    x + PMMath.FxPtoInt ( rotateX ( p2x, p2y, scalingXcos, scalingYsin ) ), y + PMMath.FxPtoInt ( rotateY ( p2x, p2y, scalingYcos, scalingXsin ) ) );
                    break;
            }
        }
    }
    
    /**
     * Returns an unconverted product sum; callers pass scale-folded cos and sin, and each result
     * goes through PMMath.FxPtoInt before the origin is added.
     */
    private static int rotateX ( int x, int y, int cos, int sin ) {
        return (cos * x) - (sin * y);
    }
    
    private static int rotateY ( int x, int y, int cos, int sin ) {
        return (sin * x) + (cos * y);
    }
}
