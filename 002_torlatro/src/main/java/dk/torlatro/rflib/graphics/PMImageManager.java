/*
 * Keeps a table of image items that point, through index, into a shared pool of collections, and
 * draws them on demand. init reads each item's geometry and each collection's type and source
 * parameters from one data file into parallel static arrays. The loaded objects stay null until
 * load fills them. draw loads an item's collection lazily, merges the item's stored mirror and
 * rotation bits with the caller's, and picks bitmap, RGBA or vector drawing by the collection
 * type. unload and unloadAll clear pool entries, so items that share a collection lose it
 * together, and every array stays null until init runs.
 */
package dk.torlatro.rflib.graphics;

import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMSystem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PMImageManager {

    private static int itemCount;
    
    /**
     * Per-item collection number. Several items can point at the same loaded object, and draw,
     * load and unload all go through this mapping.
     */
    public static short[] index;
    public static short[] width;
    public static short[] height;
    /**
     * Per-item transform bits read with the masks below: bit 0 forces mirroring, and bits 1 to 2,
     * masked to 0, 2, 4 or 6 and multiplied by 45, add 0, 90, 180 or 270 to the angle.
     */
    public static short[] flag;
    public static short[] offsetX;
    public static short[] offsetY;
    public static short[] anchorX;
    public static short[] anchorY;
    
    private static int collectionCount;
    
    /**
     * Loaded object per collection, null until load runs: an Image for the image and mutable
     * types, an int array for RGBA and a byte array for vector data.
     */
    public static Object[] collection;
    /**
     * The low three bits hold the collection type, and the upper five bits are passed unchanged to
     * PMImage.loadRGBA for RGBA collections.
     */
    public static byte[] collectionFlag;
    /**
     * Loader parameters per collection: the image and RGBA loaders use both A and B, vector data
     * uses only A as a file id, and mutable images use neither.
     */
    public static short[] collectionDataA;
    public static short[] collectionDataB;
    
    public static final int COLLECTION_TYPE_MASK = 7;     // 00000111b
    public static final int COLLECTION_FLAG_MASK = 248;   // 11111000b
    
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_RGBA = 1;
    public static final int TYPE_VECTOR = 2;
    public static final int TYPE_MUTABLE = 3;
    
    public static final int TYPE_UNUSED1 = 4;
    public static final int TYPE_UNUSED2 = 5;
    public static final int TYPE_UNUSED3 = 6;
    public static final int TYPE_UNUSED4 = 7;
    
    private static final int FLAG_MIRROR_MASK = 1;
    private static final int FLAG_ROT_MASK    = 6;    // 00000110b
    
    /**
     * Allocates fresh arrays, which drops any collections loaded by an earlier call. The file is
     * read strictly in order (two counts, then eight shorts per item, then a byte and two shorts
     * per collection), so the read order here must match the data file exactly.
     */
    public static void init () {
        PMFile.openFile ( (short) 4278 );
        itemCount = PMFile.readShort();
        collectionCount = PMFile.readShort();
        
        index = new short[itemCount];
        width = new short[itemCount];
        height = new short[itemCount];
        flag = new short[itemCount];
        offsetX = new short[itemCount];
        offsetY = new short[itemCount];
        anchorX = new short[itemCount];
        anchorY = new short[itemCount];
        
        collection = new Object[collectionCount];
        collectionFlag  = new byte[collectionCount];
        collectionDataA = new short[collectionCount];
        collectionDataB = new short[collectionCount];
        
        for ( int i = 0; i < itemCount; i++ ) {
            index[i] = PMFile.readShort();
            width[i] = PMFile.readShort();
            height[i] = PMFile.readShort();
            flag[i] = PMFile.readShort();
            offsetX[i] = PMFile.readShort();
            offsetY[i] = PMFile.readShort();
            anchorX[i] = PMFile.readShort();
            anchorY[i] = PMFile.readShort();
        }

        for ( int i = 0; i < collectionCount; i++ ) {
            collectionFlag[i]  = PMFile.readByte(); 
            collectionDataA[i] = PMFile.readShort();
            collectionDataB[i] = PMFile.readShort();
        }
        
        PMFile.closeFile();
    }
    
    public static void draw ( int id, int x, int y ) {
        draw (id, x, y, false, 0, 255, 65536, 65536);
    }
    
    public static void draw ( int id, int x, int y, int scaling ) {
        draw (id, x, y, false, 0, 255, scaling, scaling );
    }
    
    public static void draw ( int id, int x, int y, int scalingX, int scalingY ) {
        draw (id, x, y, false, 0, 255, scalingX, scalingY );
    }
    
    public static void draw ( int id, int x, int y, boolean mirror, int angle ) {
        draw (id, x, y, mirror, angle, 255, 65536, 65536);
    }
    
    public static void draw ( int id, int x, int y, boolean mirror, int angle, int alpha ) {
        draw (id, x, y, mirror, angle, alpha, 65536, 65536 );
    }
    
    public static void draw ( int id, int x, int y, boolean mirror, int angle, int alpha, int scaling ) {
        draw (id, x, y, mirror, angle, alpha, scaling, scaling );
    }
    
    /**
     * A negative id draws nothing. Images and RGBA blocks are shifted back by the item's anchor so
     * that point lands at (x, y). Only vector collections use the scale arguments.
     */
    public static void draw ( int id, int x, int y, boolean mirror, int angle, int alpha, int scalingX, int scalingY ) {
        if ( id < 0 ) {
            return;
        }
        
        short collectionId = index[id];
        
        if ( collection[collectionId] == null ) {
            load ( id );
        }

        // Item flags add to the caller's transform: flag 5 with angle 30 gives mirror true and 30
        // + 4 * 45 = 210. Mirroring is OR'd, so a flag can force a flip but never undo the
        // caller's.
        if ( flag[id] != 0 ) {
            mirror |= ((flag[id] & FLAG_MIRROR_MASK) > 0);
            angle += ((flag[id] & FLAG_ROT_MASK) * 45);
        }
        
        int type = collectionFlag[collectionId] & COLLECTION_TYPE_MASK;
        
        if ( (type == TYPE_IMAGE) || (type == TYPE_MUTABLE) ) {
            // The plain blit is used only when there is neither a flip nor a turn, and it
            // subtracts the anchor itself. The transform call instead gets the raw position plus
            // size, offset and anchor so it can place the turned image.
            if ( !mirror && (angle == 0) ) {
                PMCanvas.PMGraphics_drawImage ( (Image) collection[collectionId], x - anchorX[id], y - anchorY[id] );
            }
            else {
                PMCanvas.PMGraphics_drawImageTransform ( (Image) collection[collectionId], x, y, width[id], height[id], offsetX[id], offsetY[id], anchorX[id], anchorY[id], mirror, angle );
            }
        }
        else if ( type == TYPE_RGBA ) {
            PMCanvas.PMGraphics_drawRGBA ( (int[]) collection[collectionId], x - anchorX[id], y - anchorY[id] );
        }
        else if ( type == TYPE_VECTOR ) {
            // Vector data is placed with its own origin at (x, y); the item's anchor is not
            // applied here.
            PMVector.draw ( (byte[]) collection[collectionId], x, y, mirror, angle, scalingX, scalingY );
        }
    }
    
    /**
     * This method does no lazy load, so the collection must already be loaded. Image.getGraphics
     * works only on a mutable image, which here comes from the mutable type.
     */
    public static Graphics getGraphics ( int id ) {
        short collectionId = index[id];
        return ( (Image) collection[collectionId]).getGraphics();
    }
    
    public static int getWidth ( int id ) {
        return width[id];
    }
    
    public static int getHeight ( int id ) {
        return height[id];
    }
    
    public static int getAnchorX ( int id ) {
        if ( id >= 0 ) {
            return anchorX[id];
        }
        else {
            return 0;
        }
    }
    
    public static int getAnchorY ( int id ) {
        if ( id >= 0 ) {
            return anchorY[id];
        }
        else {
            return 0;
        }
    }

    public static void load ( int id ) {
        if ( id < 0 ) {
            return;
        }
        
        short collectionId = index[id];

        if ( collection[collectionId] == null ) {
            // Nothing loaded for this index
            PMDebug.println ( 5, "PMImageManager.load( id:{0} ) loading collection:{1}" , id, collectionId );
            
            int type = collectionFlag[collectionId] & COLLECTION_TYPE_MASK;
            
            if ( type == TYPE_IMAGE ) {
                collection[collectionId] = PMImage.loadImage ( collectionDataA[collectionId], collectionDataB[collectionId] );
            }
            else if ( type == TYPE_RGBA ) {
                collection[collectionId] = PMImage.loadRGBA ( collectionDataA[collectionId], collectionDataB[collectionId], collectionFlag[collectionId] & COLLECTION_FLAG_MASK );
            }
            else if ( type == TYPE_VECTOR ) {
                collection[collectionId] = PMFile.fileToConstByteArray ( collectionDataA[collectionId] );
            }
            else if ( type == TYPE_MUTABLE ) {
                // The blank image takes this item's size, so when several items share the
                // collection, the first one loaded sets its dimensions.
                collection[collectionId] = Image.createImage ( width[id], height[id] );
            }
        }
    }
    
    /**
     * Clears the shared collection, so every other item mapped to it is unloaded too and reloads
     * on its next draw.
     */
    public static void unload ( int id ) {
        if ( id < 0 ) {
            return;
        }
        
        short collectionId = index[id];

        collection[collectionId] = null;
    }
    
    public static void unloadAll () {
        for ( int i = 0; i < collection.length; i++ ) {
            collection[i] = null;
        }
        
        PMSystem.forceGC();
    }
    
    public static void load ( int[] id ) {
        for ( int i = 0; i < id.length; i++ ) {
            load ( id[i] );
        }
    }
    
    public static void load ( int[][] id ) {
        for ( int i = 0; i < id.length; i++ ) {
            for ( int j = 0; j < id[i].length; j++ ) {
                load ( id[i][j] );
            }
        }
    }

    /**
     * Covers ids start to start + count - 1; for example, start 10 with count 3 loads 10, 11 and
     * 12, and a count of zero or less loads nothing.
     */
    public static void load ( int start, int count ) {
        int end = count + start;
        for ( int id = start; id < end; id++ ) {
            load ( id );
        }
    }

    public static void unload ( int start, int count ) {
        int end = count + start;
        for ( int id = start; id < end; id++ ) {
            unload ( id );
        }
    }

    public static void unload ( int[] id ) {
        for ( int i = 0; i < id.length; i++ ) {
            unload ( id[i] );
        }
    }
    
    public static void unload ( int[][] id ) {
        for ( int i = 0; i < id.length; i++ ) {
            for ( int j = 0; j < id[i].length; j++ ) {
                unload ( id[i][j] );
            }
        }
    }
  
}
