/*
 * Holds touch-overlay layouts as static data: each BUTTON_ constant is a distinct bit, each
 * overlay ID selects one row of overlays or overlaysLandscape, and each row packs seven ints per
 * button.
 */
package dk.torlatro.skeleton;

public class GMGTouchOverlays
{
    /*BUTTONS*/
    public final static int BUTTON_FULLSCREEN = 0x01;
    /**
     * These are powers of two, so several buttons fit in one int mask; for example, BUTTON_LEFT |
     * BUTTON_RIGHT = 0x0C.
     */
    public final static int BUTTON_EXIT       = 0x02;
    public final static int BUTTON_LEFT       = 0x04;
    public final static int BUTTON_RIGHT      = 0x08;
    public final static int BUTTON_FULL       = 0x10;
    public final static int BUTTON_FREE       = 0x20;
    public final static int BUTTON_FILM       = 0x40;
    public final static int BUTTON_SELECT     = 0x80;
    public final static int BUTTON_OSAO       = 0x100;
    

    /*OVERLAY IDs*/    
    public final static int FULLSCREEN_ID    = 0;
    /**
     * Row sizes follow the button counts: ID 0 has one button (7 ints), ID 1 has four (28) and ID
     * 2 has nine (63).
     */
    public final static int SELECTIONSCENE_ID    = 1;
    public final static int SCREENSHOTSCENE_ID   = 2;
        
    // Seven values per button; the sixth is the BUTTON_ bit
    public static int [][] overlays = {
        {
                2, 0, 0, 65535, 65535, BUTTON_FULLSCREEN, 0
        },
        {
                2, 0, 0, 65535, 65535, BUTTON_FULLSCREEN, 0,
                2, 0, 0, 8192, 4096, BUTTON_EXIT, 0,
                2, 11140, 26214, 43000, 16384, BUTTON_SELECT, 0,
                2, 49151, 0, 0, 0, BUTTON_OSAO, 0
        },
        {
                2, 0, 0, 65535, 65535, BUTTON_FULLSCREEN, 0,
                2, 0, 0, 8192, 4096, BUTTON_EXIT, 0,
                2, 16383, 8519, 32768, 9472, BUTTON_EXIT, 0,
                2, 0, 57015, 8192, 4096, BUTTON_LEFT, 0,
                2, 57015, 57015, 8192, 4096, BUTTON_RIGHT, 0,
                2, 50461, 21626, 12288, 6144, BUTTON_FULL, 0,
                2, 3932, 21626, 12288, 6144, BUTTON_FREE, 0,
                2, 27524, 43253, 9552, 6656, BUTTON_FILM, 0,
                2, 49151, 0, 0, 0, BUTTON_OSAO, 0
        }
    };
    
    /**
     * Lists the same buttons in the same order per ID as overlays, with different values in the
     * second to fifth positions. In both arrays every entry begins with 2 and ends with 0, the
     * BUTTON_FULLSCREEN entry with 0, 0, 65535, 65535 comes first, and ID 2 lists BUTTON_EXIT
     * twice.
     */
    public static int [][] overlaysLandscape = {
        {
                2, 0, 0, 65535, 65535, BUTTON_FULLSCREEN, 0
        },
        {
                2, 0, 0, 65535, 65535, BUTTON_FULLSCREEN, 0,
                2, 0, 0, 4096, 6144, BUTTON_EXIT, 0,
                2, 7864, 6553, 65535, 36864, BUTTON_SELECT, 0,
                2, 49151, 0, 0, 0, BUTTON_OSAO, 0
        },
        {
                2, 0, 0, 65535, 65535, BUTTON_FULLSCREEN, 0,
                2, 0, 0, 4096, 8192, BUTTON_EXIT, 0,
                2, 20971, 6553, 24576, 16384, BUTTON_EXIT, 0,
                2, 12451, 55704, 4096, 8192, BUTTON_LEFT, 0,
                2, 48495, 55704, 4096, 8192, BUTTON_RIGHT, 0,
                2, 51117, 10485, 6144, 9552, BUTTON_FULL, 0,
                2, 8519, 10485, 6144, 9552, BUTTON_FREE, 0,
                2, 29490, 34733, 6144, 8448, BUTTON_FILM, 0,
                2, 49151, 0, 0, 0, BUTTON_OSAO, 0
        }
    };
    
}
