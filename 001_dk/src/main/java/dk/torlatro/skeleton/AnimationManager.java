package dk.torlatro.skeleton;

import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.constants.AnimConstants;

/**
 * Animations, sub-images, palette banks and colours (animdata.bin, image.bin and color.bin), the
 * TextHandler text layer over SDKUtils, the SIMSWORLD symbol table and the music minigame.
 *
 * An anim id may carry the flag 0x4000: the anim is then drawn mirrored about the vertical line
 * through its anchor, and every x the accessors return is mirrored with it. The flag is masked
 * off (id & 0x3FFF) before the id is looked up.
 */
public class AnimationManager {

    // ---------------------------------------------------------------------------------------------
    // IMAGES AND BANKS
    // ---------------------------------------------------------------------------------------------

    /** Anim id bit that mirrors the anim horizontally. */
    private static final int ANIM_FLAG_MIRROR = 0x4000;
    private static final int ANIM_ID_MASK     = 0x3FFF;

    /** The PNGs are resources 0..75 of Intro.ResourceConstants_RESOURCE_FILENAMES_LIST. */
    private static final int IMAGE_RESOURCE_COUNT = 76;
    /** Palette banks 0..5; bank 0 holds the plain images and is the fallback of the others. */
    private static final int IMAGE_BANK_COUNT     = 6;

    private static final int RES_ANIMDATA = 76;
    private static final int RES_COLOR    = 77;
    private static final int RES_IMAGE    = 78;

    // MIDP Graphics anchors and Sprite transforms
    private static final int ANCHOR_TOP_LEFT = 20;
    private static final int TRANS_SWAP_AXES = 4;

    /** Loaded images by resource index and bank. */
    private static SDKImage[][] m_images = new SDKImage[IMAGE_RESOURCE_COUNT][IMAGE_BANK_COUNT];
    /** Bank the next draws use; images missing from it are taken from bank 0. */
    private static int m_bank;

    /**
     * Loads resource res into bank 0. Does nothing when it is already loaded.
     * @return false when the image cannot be loaded (the caller may retry after a GC)
     */
    public static boolean loadImage( int res ) {
        return loadImage( res, null, null, 0 );
    }

    /**
     * Loads resource res into bank, with every colour palFrom[i] of its palette changed to
     * palTo[i] (entries of 0xFF00FF are padding). Without palettes the plain image is stored. Does
     * nothing when the bank already holds the image; callers unload it first to re-patch. A PNG
     * that cannot be patched (not indexed) is stored unpatched.
     * @return false when no image could be loaded
     */
    public static boolean loadImage( int res, int[] palFrom, int[] palTo, int bank ) {
        if( res < 0 || res >= IMAGE_RESOURCE_COUNT || bank < 0 || bank >= IMAGE_BANK_COUNT ) {
            return false;
        }
        // An image already in the bank is kept as it is, even when a different palette is asked
        // for.
        if( m_images[res][bank] != null ) {
            return true;
        }

        SDKImage img = null;
        if( palFrom != null && palTo != null ) {
            try {
                // Throwable is caught, so a failed palette patch (even an Error) falls back to the
                // unpatched load below.
                img = Cursor.ResourceManager_loadImage( res, palFrom, palTo );
            }
            catch( Throwable t ) {
                img = null;
            }
        }
        if( img == null ) {
            img = Cursor.ResourceManager_loadImage( res );
        }
        if( img == null ) {
            GlobalConstants.PMDebug_println( 2, "AnimationManager.loadImage(): cannot load image {0}", res );
            return false;
        }
        m_images[res][bank] = img;
        return true;
    }

    /**
     * Drops resource res from bank, or from every bank when bank is -1.
     */
    public static void unloadImage( int res, int bank ) {
        if( res < 0 || res >= IMAGE_RESOURCE_COUNT ) {
            return;
        }
        // -1 clears the resource in every bank. Any other bank outside 0..5 is ignored.
        if( bank == -1 ) {
            for( int i = 0; i < IMAGE_BANK_COUNT; i++ ) {
                m_images[res][i] = null;
            }
        }
        else if( bank >= 0 && bank < IMAGE_BANK_COUNT ) {
            m_images[res][bank] = null;
        }
    }

    public static void setBank( int bank ) {
        m_bank = bank;
    }

    /**
     * The image of a resource in the current bank, else in bank 0, else null.
     */
    private static SDKImage getImage( int res ) {
        if( res < 0 || res >= IMAGE_RESOURCE_COUNT ) {
            return null;
        }
        SDKImage img = null;
        // Bank 0 and banks outside 1..5 read bank 0 directly. A bank slot that is empty falls
        // through to bank 0 as well.
        if( m_bank > 0 && m_bank < IMAGE_BANK_COUNT ) {
            img = m_images[res][m_bank];
        }
        if( img == null ) {
            img = m_images[res][0];
        }
        return img;
    }

    // ---------------------------------------------------------------------------------------------
    // DATA FILES
    //
    // All three files are read through the BFC file layer, big-endian, as GameConstants.PMFile_read*
    // reads them. u8/u16 are unsigned, s16/s32 signed.
    //
    // image.bin (resource 78): the sub-images, numbered 0.. in file order.
    //     u16 count
    //     count x {
    //         u8  slot     image slot 0..72; AnimConstants.IMAGE_RES_IDS[slot] is the PNG's
    //                      index in Intro.ResourceConstants_RESOURCE_FILENAMES_LIST
    //         u16 x        left of the sub-image in that PNG
    //         u16 y        top
    //         u16 w        width
    //         u16 h        height
    //     }                (9 bytes each)
    //
    // animdata.bin (resource 76): the anims, numbered 0.. in file order.
    //     u16 animCount
    //     animCount x {
    //         u8 frameCount
    //         frameCount x {
    //             u16 duration          frame time in ms
    //             u8  partCount
    //             partCount x {         drawn in file order, later parts on top
    //                 u16 subimage      index into image.bin
    //                 s16 dx            left of the part as drawn (after its transform),
    //                 s16 dy            top, both relative to the anchor
    //                 u8  transform     MIDP Sprite TRANS_*: 0 none, 1 mirror+rot180, 2 mirror,
    //                                   3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270,
    //                                   7 mirror+rot90 (4..7 swap width and height)
    //             }                     (7 bytes each)
    //             u8  firePointCount
    //             firePointCount x { s16 x; s16 y }            relative to the anchor
    //             u8  boxCount
    //             boxCount x { s16 x; s16 y; u16 w; u16 h }   collision boxes, relative to the
    //                                                         anchor
    //         }
    //     }
    //     A frame's bounding box (getAnimFrameX/Y/Width/Height) is the union of its parts' drawn
    //     rectangles, taken from image.bin, so it is known before any PNG is loaded; a frame with
    //     no parts has the box 0,0,0,0.
    //
    // color.bin (resource 77): the palette of setColor.
    //     u8  count
    //     count x s32 colour   0x00RRGGBB
    // ---------------------------------------------------------------------------------------------

    /** Each incremental loader parses its records in this many calls after the read. */
    private static final int LOAD_SLICES = 8;

    // Sub-images: slot and x, y, w, h (4 per sub-image)
    private static byte[] m_subimageSlots;
    private static int[]  m_subimageRects;
    private static int    m_subimageCount;
    private static byte[] m_subimageFile;
    private static int    m_subimageLoaded = -1;

    // Anims: the file bytes, the byte offset of every frame record and every frame's bounding box
    private static byte[]    m_animData;
    private static int       m_animCount;
    private static int[][]   m_animFrameOffsets;
    private static short[][] m_animFrameBounds;
    private static int       m_animLoaded = -1;
    private static int       m_animLoadPos;

    // Colours
    private static int[] m_colors = new int[0];

    private static int readU8( byte[] d, int pos ) {
        return d[pos] & 0xFF;
    }

    private static int readU16( byte[] d, int pos ) {
        return ((d[pos] & 0xFF) << 8) | (d[pos + 1] & 0xFF);
    }

    private static int readS16( byte[] d, int pos ) {
        // The cast sign-extends the 16 bits. For example, bytes FF F6 give -10, where readU16
        // would give 65526.
        return (short) (((d[pos] & 0xFF) << 8) | (d[pos + 1] & 0xFF));
    }

    private static byte[] readDataFile( int res ) {
        byte[] data = null;
        try {
            data = GameConstants.PMFile_fileToByteArray( Intro.ResourceConstants_RESOURCE_FILENAMES_LIST[res] );
        }
        catch( Exception e ) {
            data = null;
        }
        if( data == null ) {
            GlobalConstants.PMDebug_println( 0, "AnimationManager: missing data file {0}", Intro.ResourceConstants_RESOURCE_FILENAMES_LIST[res] );
        }
        return data;
    }

    /**
     * Loads image.bin over several calls: the first reads the file, each following one parses a
     * slice of the records.
     * @return true once every sub-image is known
     */
    public static boolean loadSubimageFile() {
        if( m_subimageLoaded < 0 ) {
            m_subimageFile = readDataFile( RES_IMAGE );
            // A missing file or one under 2 bytes counts as zero sub-images, which later makes
            // every part's image lookup fail.
            m_subimageCount = (m_subimageFile != null && m_subimageFile.length >= 2) ? readU16( m_subimageFile, 0 ) : 0;
            m_subimageSlots = new byte[m_subimageCount];
            m_subimageRects = new int[m_subimageCount << 2];
            m_subimageLoaded = 0;
            // With nothing to parse, loading is finished in this first call. Otherwise parsing
            // starts on the next call.
            if( m_subimageCount == 0 ) {
                m_subimageFile = null;
                return true;
            }
            return false;
        }

        // The slice size rounds up, so for example 100 sub-images take 13, 13, ... 9 records, in 8
        // calls after the read.
        int step = (m_subimageCount + LOAD_SLICES - 1) / LOAD_SLICES;
        int end = Math.min( m_subimageCount, m_subimageLoaded + step );
        try {
            for( int i = m_subimageLoaded; i < end; i++ ) {
                int pos = 2 + i * 9;
                // The slot is kept as a signed byte and is masked with 0xFF where it is used, so
                // slots 128..255 survive.
                m_subimageSlots[i] = m_subimageFile[pos];
                m_subimageRects[(i << 2)    ] = readU16( m_subimageFile, pos + 1 );
                m_subimageRects[(i << 2) + 1] = readU16( m_subimageFile, pos + 3 );
                m_subimageRects[(i << 2) + 2] = readU16( m_subimageFile, pos + 5 );
                m_subimageRects[(i << 2) + 3] = readU16( m_subimageFile, pos + 7 );
                // Progress is advanced per record, so a read that runs past the file's end keeps
                // exactly the records completed before it.
                m_subimageLoaded = i + 1;
            }
        }
        catch( Exception e ) {
            // A short file keeps the sub-images read so far.
            GlobalConstants.PMDebug_println( 0, "AnimationManager.loadSubimageFile(): image.bin ends early at {0}", m_subimageLoaded );
            // Lowering the count makes parts that name the lost sub-images get skipped at draw
            // time and count as zero size in the anim bounds.
            m_subimageCount = m_subimageLoaded;
        }
        if( m_subimageLoaded >= m_subimageCount ) {
            m_subimageFile = null;
            return true;
        }
        return false;
    }

    /**
     * Loads animdata.bin over several calls: the first reads the file, each following one indexes
     * a slice of the anims. Needs the sub-images (for the bounding boxes), so it runs after
     * loadSubimageFile.
     * @return true once every anim is indexed
     */
    public static boolean loadAnimFile() {
        if( m_animLoaded < 0 ) {
            m_animData = readDataFile( RES_ANIMDATA );
            m_animCount = (m_animData != null && m_animData.length >= 2) ? readU16( m_animData, 0 ) : 0;
            m_animFrameOffsets = new int[m_animCount][];
            m_animFrameBounds = new short[m_animCount][];
            m_animLoadPos = 2;
            m_animLoaded = 0;
            // The first call only reads and sizes the arrays. An empty or missing file is finished
            // at once, and otherwise indexing starts on the next call.
            return m_animCount == 0;
        }

        // The slice size rounds up, so every anim is indexed within LOAD_SLICES calls after the
        // read. For example, 100 anims give 13 per call, and the eighth call indexes the last 9.
        int step = (m_animCount + LOAD_SLICES - 1) / LOAD_SLICES;
        int end = Math.min( m_animCount, m_animLoaded + step );
        byte[] d = m_animData;
        try {
            for( int a = m_animLoaded; a < end; a++ ) {
                // Anim records have variable length, so each anim is found only by walking every
                // anim before it. m_animLoadPos carries that walk from one call to the next, and
                // the anims must be indexed strictly in order.
                int pos = m_animLoadPos;
                int frameCount = readU8( d, pos++ );
                int[] offsets = new int[frameCount];
                short[] bounds = new short[frameCount << 2];
                for( int f = 0; f < frameCount; f++ ) {
                    offsets[f] = pos;
                    pos += 2;    // duration
                    int partCount = readU8( d, pos++ );
                    int minX = 0, minY = 0, maxX = 0, maxY = 0;
                    for( int p = 0; p < partCount; p++ ) {
                        int sub = readU16( d, pos );
                        int dx = readS16( d, pos + 2 );
                        int dy = readS16( d, pos + 4 );
                        int trans = readU8( d, pos + 6 );
                        pos += 7;
                        int w = 0, h = 0;
                        // A part naming a sub-image that image.bin lacks counts as 0 x 0 at dx,
                        // dy. It still moves the box's min corner.
                        if( sub < m_subimageCount ) {
                            w = m_subimageRects[(sub << 2) + 2];
                            h = m_subimageRects[(sub << 2) + 3];
                        }
                        // Transforms 4..7 draw the sub-image turned a quarter, so its drawn width
                        // is its height.
                        if( (trans & TRANS_SWAP_AXES) != 0 ) {
                            int t = w;
                            w = h;
                            h = t;
                        }
                        // The first part sets the box, so it does not have to contain the anchor.
                        // With no parts the loop is skipped and the box stays 0,0,0,0.
                        if( p == 0 ) {
                            minX = dx;
                            minY = dy;
                            maxX = dx + w;
                            maxY = dy + h;
                        }
                        else {
                            minX = Math.min( minX, dx );
                            minY = Math.min( minY, dy );
                            maxX = Math.max( maxX, dx + w );
                            maxY = Math.max( maxY, dy + h );
                        }
                    }
                    bounds[(f << 2)    ] = (short) minX;
                    bounds[(f << 2) + 1] = (short) minY;
                    bounds[(f << 2) + 2] = (short) (maxX - minX);
                    bounds[(f << 2) + 3] = (short) (maxY - minY);
                    int fireCount = readU8( d, pos++ );
                    // The fire points and boxes are skipped, not read, so a truncated tail here
                    // raises no exception. That is why the end position is checked after the
                    // frames.
                    pos += fireCount << 2;
                    int boxCount = readU8( d, pos++ );
                    pos += boxCount << 3;
                }
                // The last frame's records must lie inside the file too.
                if( pos > d.length ) {
                    throw new ArrayIndexOutOfBoundsException( pos );
                }
                m_animFrameOffsets[a] = offsets;
                m_animFrameBounds[a] = bounds;
                m_animLoadPos = pos;
                // The progress counters move only after a whole anim has been indexed. An anim cut
                // short by the file's end is dropped as a whole.
                m_animLoaded = a + 1;
            }
        }
        catch( Exception e ) {
            // A short file keeps the anims indexed so far; the rest have no frames.
            GlobalConstants.PMDebug_println( 0, "AnimationManager.loadAnimFile(): animdata.bin ends early in anim {0}", m_animLoaded );
            // Shrinking the count makes getFrameOffset and getAnimFrameCount treat every anim from
            // here on as having no frames.
            m_animCount = m_animLoaded;
        }
        return m_animLoaded >= m_animCount;
    }

    /**
     * Loads color.bin in one call.
     */
    public static void loadColorsFile() {
        if( !Cursor.ResourceManager_loadBinaryFile( RES_COLOR ) ) {
            GlobalConstants.PMDebug_println( 0, "AnimationManager.loadColorsFile(): missing color.bin" );
            m_colors = new int[0];
            return;
        }
        int count = GameConstants.PMFile_readUnsignedByte();
        // A negative count is treated as no colours.
        if( count < 0 ) {
            count = 0;
        }
        m_colors = new int[count];
        for( int i = 0; i < count; i++ ) {
            m_colors[i] = GameConstants.PMFile_readInt();
        }
        // The file is closed only on this path, because when the load fails there is nothing open
        // to close.
        GameConstants.PMFile_closeFile();
    }

    /**
     * Sets the drawing colour to entry idx of color.bin.
     */
    public static void setColor( int idx ) {
        // An index outside the palette leaves the current drawing colour as it was.
        if( idx >= 0 && idx < m_colors.length ) {
            ArrayOptimizer.PMGraphics_setColor( m_colors[idx] );
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ANIM ACCESSORS
    // ---------------------------------------------------------------------------------------------

    /**
     * Byte offset of the frame's record, or -1 when the anim or frame does not exist.
     */
    private static int getFrameOffset( int anim, int frame ) {
        // Masking strips the mirror flag before the lookup, so a mirrored id and a plain id share
        // the same frame data.
        anim &= ANIM_ID_MASK;
        if( anim >= m_animCount || frame < 0 ) {
            return -1;
        }
        int[] offsets = m_animFrameOffsets[anim];
        // An anim left unindexed by a short file, or not yet reached by loadAnimFile, has null
        // offsets and so has no frames.
        if( offsets == null || frame >= offsets.length ) {
            return -1;
        }
        return offsets[frame];
    }

    /** Offset of the frame's u8 firePointCount. */
    private static int getFirePointsOffset( int frameOffset ) {
        // A frame record holds u16 duration (2 bytes) and u8 partCount (1 byte), then 7 bytes per
        // part. For example, a frame at offset 100 with 3 parts has its firePointCount at 100 + 3
        // + 21 = 124.
        return frameOffset + 3 + 7 * readU8( m_animData, frameOffset + 2 );
    }

    /** Offset of the frame's u8 boxCount. */
    private static int getBoxesOffset( int frameOffset ) {
        int pos = getFirePointsOffset( frameOffset );
        // The boxCount comes after the firePointCount byte and 4 bytes (s16 x, s16 y) per fire
        // point.
        return pos + 1 + (readU8( m_animData, pos ) << 2);
    }

    public static int getAnimFrameCount( int anim ) {
        anim &= ANIM_ID_MASK;
        if( anim >= m_animCount || m_animFrameOffsets[anim] == null ) {
            return 0;
        }
        return m_animFrameOffsets[anim].length;
    }

    /**
     * @return the frame's display time in ms, 0 for a frame that does not exist
     */
    public static int getAnimFrameDuration( int anim, int frame ) {
        int off = getFrameOffset( anim, frame );
        return off < 0 ? 0 : readU16( m_animData, off );
    }

    /**
     * Left of the frame's bounding box relative to the anchor.
     */
    public static int getAnimFrameX( int anim, int frame ) {
        int off = getFrameOffset( anim, frame );
        if( off < 0 ) {
            return 0;
        }
        short[] b = m_animFrameBounds[anim & ANIM_ID_MASK];
        int x = b[frame << 2];
        if( (anim & ANIM_FLAG_MIRROR) != 0 ) {
            // The box is reflected about the anchor's vertical line, so its right edge becomes the
            // new left edge. For example, x = -10 and width 30 span -10..20, and mirrored they
            // span -20..10, giving x = -20. Y, width and height do not change.
            x = -(x + b[(frame << 2) + 2]);
        }
        return x;
    }

    /**
     * Top of the frame's bounding box relative to the anchor.
     */
    public static int getAnimFrameY( int anim, int frame ) {
        int off = getFrameOffset( anim, frame );
        return off < 0 ? 0 : m_animFrameBounds[anim & ANIM_ID_MASK][(frame << 2) + 1];
    }

    public static int getAnimFrameWidth( int anim, int frame ) {
        int off = getFrameOffset( anim, frame );
        return off < 0 ? 0 : m_animFrameBounds[anim & ANIM_ID_MASK][(frame << 2) + 2];
    }

    public static int getAnimFrameHeight( int anim, int frame ) {
        int off = getFrameOffset( anim, frame );
        return off < 0 ? 0 : m_animFrameBounds[anim & ANIM_ID_MASK][(frame << 2) + 3];
    }

    public static int getAnimFrameFirePointCount( int anim, int frame ) {
        int off = getFrameOffset( anim, frame );
        return off < 0 ? 0 : readU8( m_animData, getFirePointsOffset( off ) );
    }

    /**
     * Writes fire point i of the frame, relative to the anchor, to dest[0], dest[1].
     * @return false (dest untouched) when the frame has no fire point i
     */
    public static boolean getAnimFrameFirePoint( int[] dest, int anim, int frame, int i ) {
        int off = getFrameOffset( anim, frame );
        if( off < 0 || i < 0 ) {
            return false;
        }
        int pos = getFirePointsOffset( off );
        if( i >= readU8( m_animData, pos ) ) {
            return false;
        }
        pos += 1 + (i << 2);
        int x = readS16( m_animData, pos );
        // Only x is mirrored, because the flip is horizontal.
        dest[0] = (anim & ANIM_FLAG_MIRROR) != 0 ? -x : x;
        dest[1] = readS16( m_animData, pos + 2 );
        return true;
    }

    /**
     * Writes collision box i of the frame to dest[0..3] as x, y, w, h relative to the anchor; a
     * box the frame does not have is written as 0, 0, 0, 0.
     */
    public static void getAnimFrameCollisionBox( int[] dest, int anim, int frame, int i ) {
        int off = getFrameOffset( anim, frame );
        if( off >= 0 && i >= 0 ) {
            int pos = getBoxesOffset( off );
            if( i < readU8( m_animData, pos ) ) {
                pos += 1 + (i << 3);
                int x = readS16( m_animData, pos );
                int w = readU16( m_animData, pos + 4 );
                // A box is reflected like a bounding box, through its right edge. For example, x =
                // 4 and w = 10 become x = -14. A fire point is a single point, so only its x is
                // negated.
                dest[0] = (anim & ANIM_FLAG_MIRROR) != 0 ? -(x + w) : x;
                dest[1] = readS16( m_animData, pos + 2 );
                dest[2] = w;
                dest[3] = readU16( m_animData, pos + 6 );
                return;
            }
        }
        dest[0] = 0;
        dest[1] = 0;
        dest[2] = 0;
        dest[3] = 0;
    }

    // ---------------------------------------------------------------------------------------------
    // DRAWING
    // ---------------------------------------------------------------------------------------------

    /**
     * Draws the frame's parts with their anchor at x, y, from the current bank (bank 0 for images
     * the bank lacks). Parts whose image is not loaded are skipped, and so is a frame that does
     * not exist.
     */
    public static void drawAnimFrame( int anim, int frame, int x, int y ) {
        int off = getFrameOffset( anim, frame );
        if( off < 0 ) {
            return;
        }
        boolean mirror = (anim & ANIM_FLAG_MIRROR) != 0;
        byte[] d = m_animData;
        int partCount = readU8( d, off + 2 );
        int pos = off + 3;
        // Each part record is 7 bytes long, and pos always advances by that even when the part is
        // skipped.
        for( int p = 0; p < partCount; p++, pos += 7 ) {
            int sub = readU16( d, pos );
            // A sub-image id past the loaded count means the part's record was lost, so the part
            // is not drawn.
            if( sub >= m_subimageCount ) {
                continue;
            }
            int slot = m_subimageSlots[sub] & 0xFF;
            if( slot >= AnimConstants.IMAGE_RES_IDS.length ) {
                continue;
            }
            SDKImage img = getImage( AnimConstants.IMAGE_RES_IDS[slot] );
            if( img == null ) {
                continue;
            }
            int sx = m_subimageRects[(sub << 2)    ];
            int sy = m_subimageRects[(sub << 2) + 1];
            int sw = m_subimageRects[(sub << 2) + 2];
            int sh = m_subimageRects[(sub << 2) + 3];
            // MIDP rejects a region outside the image.
            if( sw <= 0 || sh <= 0 || sx + sw > img.getWidth() || sy + sh > img.getHeight() ) {
                // sx and sy are u16 and so never negative, which leaves only the far edges and
                // empty sizes to be rejected.
                continue;
            }
            int dx = readS16( d, pos + 2 );
            int dy = readS16( d, pos + 4 );
            // Only the low three bits select a MIDP transform. Higher bits in the byte are
            // ignored.
            int trans = readU8( d, pos + 6 ) & 7;
            if( mirror ) {
                // Mirroring about the anchor turns a part spanning dx..dx+drawnW into
                // -(dx+drawnW)..-dx, so the new left edge needs the width as drawn. For transforms
                // 4..7 that width is the source height. With the flip applied, trans 0 becomes 2
                // (mirror) and trans 5 (rot90) becomes 4 (mirror+rot270).
                int drawnW = (trans & TRANS_SWAP_AXES) != 0 ? sh : sw;
                dx = -(dx + drawnW);
                // A horizontal flip after the transform toggles its x flip, or its y flip when
                // the transform swaps the axes.
                trans ^= (trans & TRANS_SWAP_AXES) != 0 ? 1 : 2;
            }
            ArrayOptimizer.PMGraphics_drawRegion( img, sx, sy, sw, sh, trans, x + dx, y + dy, ANCHOR_TOP_LEFT );
        }
    }

    private static final int[] m_tempInt2 = new int[2];

    public static void drawAnim( AnimPlayer player, int x, int y ) {
        if( player != null && player.getAnimID() >= 0 ) {
            drawAnimFrame( player.getAnimID(), player.getCurrAnimFrame(), x, y );
        }
    }

    /**
     * Draws a sim: the body frame, then frame hairFrame of the hair anim hairAnim with its anchor
     * on the body frame's fire point 0, mirrored along with the body. When gemPos is given it
     * receives the absolute position of the hair frame's fire point 0, where the player's gem is
     * shown.
     * @return true when gemPos was written
     */
    public static boolean drawAnimFrameExt( int anim, int frame, int x, int y, int hairAnim, int hairFrame, int[] gemPos ) {
        drawAnimFrame( anim, frame, x, y );

        // m_tempInt2 is shared static scratch, so the values it holds last only until the next
        // call that uses it.
        int[] point = m_tempInt2;
        if( !getAnimFrameFirePoint( point, anim, frame, 0 ) ) {
            return false;
        }
        // The hair takes the body's mirror flag in place of its own. The body's fire point came
        // back already mirrored, so hx lands on the mirrored body, and the hair is flipped to
        // match.
        int hair = (hairAnim & ANIM_ID_MASK) | (anim & ANIM_FLAG_MIRROR);
        int hx = x + point[0];
        int hy = y + point[1];
        drawAnimFrame( hair, hairFrame, hx, hy );

        // The same scratch array is reused, because hx and hy already hold the body's point. The
        // hair's fire point is mirrored along with the hair, since hair carries the body's flag.
        if( gemPos != null && getAnimFrameFirePoint( point, hair, hairFrame, 0 ) ) {
            gemPos[0] = hx + point[0];
            gemPos[1] = hy + point[1];
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // TEXT HANDLER
    //
    // Text comes from SDKUtils (the string chunk and font layouts are in its class comment). The
    // files this layer reads itself, through the BFC file layer:
    //     text_header.bin        the text header given to SDKUtils.loadTextHeader
    //     font_<s>.png/.bin      for each font style s = 0..5 the glyph strip and the font
    //                            header given to SDKUtils.loadFont. Styles: 0 large, 1 normal,
    //                            2 HUD digits, 3..5 title. A style with no files shares style 1's
    //                            font (style 0's when style 1 has none).
    // The game's strings are strings chunk 0 (TextHandler_GAME_CHUNK); chunk 2 is the more-games
    // text, loaded and freed by its state.
    // String ids: 0.. are chunk strings; -1..-12 are the dynamic strings set by
    // TextHandler_dynamicString. drawString treats '|' as a line break, as wrapping does.
    // ---------------------------------------------------------------------------------------------

    private static final String TextHandler_TEXT_HEADER_FILE = "text_header.bin";
    private static final int    TextHandler_GAME_CHUNK       = 0;
    private static final int    TextHandler_FONT_COUNT       = 6;
    private static final int    TextHandler_DYNAMIC_COUNT    = 12;
    private static final int    TextHandler_SCROLLER_COUNT   = 20;
    private static final int    TextHandler_WRAP_CHUNK_COUNT = 20;
    private static final int    TextHandler_BUFFER_COUNT     = 25;
    private static final char   TextHandler_LINE_BREAK       = '|';

    /** Scroller: still time at each end, in ms, and speed in pixels per second. */
    private static final int TextHandler_SCROLL_PAUSE = 1000;
    private static final int TextHandler_SCROLL_SPEED = 40;

    /** Wavy text: height of the wave in pixels, its period in ms and characters per wave. */
    private static final int TextHandler_WAVE_AMPLITUDE = 3;
    private static final int TextHandler_WAVE_PERIOD    = 1000;
    private static final int TextHandler_WAVE_CHARS     = 8;

    // MIDP Graphics anchor bits
    private static final int ANCHOR_HCENTER  = 1;
    private static final int ANCHOR_VCENTER  = 2;
    private static final int ANCHOR_LEFT     = 4;
    private static final int ANCHOR_RIGHT    = 8;
    private static final int ANCHOR_TOP      = 16;
    private static final int ANCHOR_BOTTOM   = 32;
    private static final int ANCHOR_BASELINE = 64;
    private static final int ANCHOR_VERTICAL = ANCHOR_TOP | ANCHOR_VCENTER | ANCHOR_BOTTOM | ANCHOR_BASELINE;

    /** Font objects of SDKUtils.loadFont by style. */
    public static Object[] TextHandler_fonts = new Object[TextHandler_FONT_COUNT];
    /** Strings handed out by TextHandler_getString in turn; created by Main. */
    public static SDKString[] TextHandler_m_sdkStringInstances;
    /** Buffers handed out by TextHandler_clearStringBuffer in turn; created by Main. */
    public static SDKString[] TextHandler_m_tempStringBuffers;
    /** String id each wrap chunk holds; -1 makes the next draw wrap again. */
    public static int[] TextHandler_m_wrapChunkStringIds;

    private static int TextHandler_m_numLanguages;
    private static int TextHandler_m_sdkStringInstanceIndex;
    private static int TextHandler_m_tempStringBufferIndex = -1;
    private static SDKString TextHandler_m_currentBuffer;
    private static SDKString[] TextHandler_m_dynamicStrings = new SDKString[TextHandler_DYNAMIC_COUNT];
    private static int[] TextHandler_m_scrollerTimers = new int[TextHandler_SCROLLER_COUNT];

    // The last wrap (TextHandler_wrapString) and the wrap chunks: a copy of the text and its runs
    private static SDKString TextHandler_m_wrapString = new SDKString();
    private static short[] TextHandler_m_wrapRuns;
    private static SDKString[] TextHandler_m_wrapChunkStrings;
    private static short[][] TextHandler_m_wrapChunkRuns;

    // Scratch strings for text drawn or measured by id, so the getString pool is left alone
    private static SDKString TextHandler_m_scratch = new SDKString();
    private static SDKString TextHandler_m_formatScratch = new SDKString();
    private static short[] TextHandler_m_lineRuns;

    /**
     * Creates the last-wrap and wrap-chunk state, with no text wrapped.
     */
    public static void TextHandler_initWraps() {
        TextHandler_m_wrapString = new SDKString();
        TextHandler_m_wrapRuns = null;
        TextHandler_m_wrapChunkStrings = new SDKString[TextHandler_WRAP_CHUNK_COUNT];
        TextHandler_m_wrapChunkRuns = new short[TextHandler_WRAP_CHUNK_COUNT][];
        TextHandler_m_wrapChunkStringIds = new int[TextHandler_WRAP_CHUNK_COUNT];
        for( int i = 0; i < TextHandler_WRAP_CHUNK_COUNT; i++ ) {
            TextHandler_m_wrapChunkStrings[i] = new SDKString();
            TextHandler_m_wrapChunkStringIds[i] = -1;
        }
    }

    /**
     * Loads the text header, picks the language (the saved one, else the one SDKUtils chooses from
     * the device locale; the saved index stays -1 so the language menu is offered), loads the
     * game's strings chunk and the fonts.
     */
    public static void TextHandler_loadTextSDKStrings() {
        byte[] header = GameConstants.PMFile_fileToByteArray( TextHandler_TEXT_HEADER_FILE );
        TextHandler_m_numLanguages = header == null ? 0 : Event.Ea_loadTextHeader( header );
        if( TextHandler_m_numLanguages <= 0 ) {
            GlobalConstants.PMDebug_println( 0, "TextHandler: no languages in " + TextHandler_TEXT_HEADER_FILE );
        }

        // Rms_GSLangIndex is left unchanged here, so an unset or out-of-range value stays as it
        // was saved. Only -1 is passed on, which lets SDKUtils choose.
        int lang = ArrayHandler.Rms_GSLangIndex;
        if( lang < 0 || lang >= TextHandler_m_numLanguages ) {
            lang = -1;
        }
        Event.Ea_chooseLanguage( lang );
        if( Event.Ea_loadStringsChunk( TextHandler_GAME_CHUNK ) < 0 ) {
            GlobalConstants.PMDebug_println( 0, "TextHandler: cannot load strings chunk " + TextHandler_GAME_CHUNK );
        }

        for( int s = 0; s < TextHandler_FONT_COUNT; s++ ) {
            TextHandler_fonts[s] = TextHandler_loadFont( s );
        }
        // Fallbacks are filled only after every style has loaded, so a missing style 0 can still
        // borrow style 1.
        for( int s = 0; s < TextHandler_FONT_COUNT; s++ ) {
            if( TextHandler_fonts[s] == null ) {
                // If both style 1 and style 0 are missing, the style stays null and every measure
                // or draw with it does nothing.
                TextHandler_fonts[s] = TextHandler_fonts[1] != null ? TextHandler_fonts[1] : TextHandler_fonts[0];
            }
        }
        // Style 1 is left as the SDK's current font for callers that draw through Event directly.
        if( TextHandler_fonts[1] != null ) {
            Event.Ea_setSDKFont( TextHandler_fonts[1] );
        }
    }

    private static Object TextHandler_loadFont( int style ) {
        String name = "font_" + style;
        try {
            byte[] fontHeader = GameConstants.PMFile_fileToByteArray( name + ".bin" );
            if( fontHeader == null ) {
                return null;
            }
            SDKImage strip = Debug.PMImage_loadImage( name + ".png", "" );
            if( strip == null ) {
                return null;
            }
            return Event.Ea_loadSDKFont( strip, fontHeader );
        }
        catch( Exception e ) {
            GlobalConstants.PMDebug_println( 0, "TextHandler: cannot load font " + name );
            return null;
        }
    }

    public static int TextHandler_getNumLanguages() {
        return TextHandler_m_numLanguages;
    }

    /**
     * Makes lang the game's language: stores it as the saved choice, switches SDKUtils to it
     * (which reloads the loaded strings chunks) and drops every wrap and scroll made with the old
     * text.
     */
    public static void TextHandler_loadLanguageChunks( int lang ) {
        ArrayHandler.Rms_GSLangIndex = lang;
        if( !Event.Ea_setCurrentLanguage( lang ) ) {
            GlobalConstants.PMDebug_println( 0, "TextHandler: cannot switch to language " + lang );
        }
        // The runs index into text in the old language. Clearing them makes getNumWrappedLines
        // return 0 until the next TextHandler_wrapString.
        TextHandler_m_wrapRuns = null;
        if( TextHandler_m_wrapChunkStringIds != null ) {
            for( int i = 0; i < TextHandler_m_wrapChunkStringIds.length; i++ ) {
                // An id of -1 matches no string id that can be drawn, so every wrap chunk is
                // wrapped again on its next draw.
                TextHandler_m_wrapChunkStringIds[i] = -1;
                TextHandler_m_wrapChunkRuns[i] = null;
            }
        }
        TextHandler_resetScrollers();
    }

    // ---- strings ----

    private static SDKString TextHandler_getDynamicSlot( int id ) {
        // Ids -1..-12 map to slots 0..11, and each slot's string is created on first use.
        int slot = -id - 1;
        if( slot < 0 || slot >= TextHandler_DYNAMIC_COUNT ) {
            return null;
        }
        if( TextHandler_m_dynamicStrings[slot] == null ) {
            TextHandler_m_dynamicStrings[slot] = new SDKString();
        }
        return TextHandler_m_dynamicStrings[slot];
    }

    private static void TextHandler_copy( SDKString dest, SDKString src ) {
        int n = src == null ? 0 : src.length();
        dest.setLength( n );
        for( int i = 0; i < n; i++ ) {
            dest.setCharAt( i, src.charAt( i ) );
        }
    }

    private static void TextHandler_append( SDKString dest, SDKString src ) {
        if( src == null ) {
            return;
        }
        int start = dest.length();
        int n = src.length();
        dest.setLength( start + n );
        for( int i = 0; i < n; i++ ) {
            dest.setCharAt( start + i, src.charAt( i ) );
        }
    }

    private static void TextHandler_append( SDKString dest, char c ) {
        int n = dest.length();
        dest.setLength( n + 1 );
        dest.setCharAt( n, c );
    }

    /**
     * Fills into with string id (a chunk string or a dynamic string) and returns it.
     */
    private static SDKString TextHandler_fetchString( int id, SDKString into ) {
        if( id >= 0 ) {
            return Event.Ea_getString( id, into );
        }
        // A dynamic string is copied into the target, not handed out, so the caller may change the
        // copy. An unknown negative id yields an empty string.
        TextHandler_copy( into, TextHandler_getDynamicSlot( id ) );
        return into;
    }

    /**
     * @return string id: a chunk string (in one of the pooled instances, valid until the pool comes
     *         round again), the dynamic string itself for -1..-12, else an empty string
     */
    public static SDKString TextHandler_getString( int id ) {
        if( id < 0 && id >= -TextHandler_DYNAMIC_COUNT ) {
            return TextHandler_getDynamicSlot( id );
        }
        SDKString instance = null;
        if( TextHandler_m_sdkStringInstances != null && TextHandler_m_sdkStringInstances.length > 0 ) {
            // The index advances before use, so a returned chunk string stays untouched for the
            // next N-1 calls, where N is the pool length.
            TextHandler_m_sdkStringInstanceIndex = (TextHandler_m_sdkStringInstanceIndex + 1) % TextHandler_m_sdkStringInstances.length;
            instance = TextHandler_m_sdkStringInstances[TextHandler_m_sdkStringInstanceIndex];
        }
        // Negative ids outside -1..-12 give an emptied pool instance, or a fresh empty string when
        // there is no pool.
        if( id < 0 ) {
            if( instance == null ) {
                return new SDKString();
            }
            instance.setLength( 0 );
            return instance;
        }
        return Event.Ea_getString( id, instance );
    }

    /**
     * slot here is the negative dynamic id (-1..-12). Any other value sets nothing.
     */
    private static void TextHandler_setDynamic( int slot, SDKString value ) {
        SDKString dest = TextHandler_getDynamicSlot( slot );
        if( dest != null ) {
            TextHandler_copy( dest, value );
        }
    }

    private static void TextHandler_setDynamic( int slot, int formatId, SDKString[] params ) {
        // The format is copied into its own scratch first, so the target slot may also be the
        // format's slot or one of the parameters.
        SDKString format = TextHandler_fetchString( formatId, TextHandler_m_formatScratch );
        TextHandler_setDynamic( slot, Event.Ea_replace( format, params ) );
    }

    /** Dynamic string slot (-1..-12) becomes a copy of text. */
    public static void TextHandler_dynamicString( int slot, SDKString text ) {
        TextHandler_setDynamic( slot, text );
    }

    /** Dynamic string slot becomes string formatId with its placeholder {0} filled. */
    public static void TextHandler_dynamicString( int slot, int formatId, SDKString p0 ) {
        TextHandler_setDynamic( slot, formatId, new SDKString[] { p0 } );
    }

    public static void TextHandler_dynamicString( int slot, int formatId, int p0StringId ) {
        // Each parameter gets a new string so that two ids do not overwrite each other in a shared
        // scratch.
        TextHandler_setDynamic( slot, formatId, new SDKString[] { TextHandler_fetchString( p0StringId, new SDKString() ) } );
    }

    public static void TextHandler_dynamicString( int slot, int formatId, SDKString p0, SDKString p1 ) {
        TextHandler_setDynamic( slot, formatId, new SDKString[] { p0, p1 } );
    }

    public static void TextHandler_dynamicString( int slot, int formatId, int p0StringId, int p1StringId ) {
        TextHandler_setDynamic( slot, formatId, new SDKString[] { TextHandler_fetchString( p0StringId, new SDKString() ),
                TextHandler_fetchString( p1StringId, new SDKString() ) } );
    }

    public static void TextHandler_dynamicString( int slot, int formatId, SDKString p0, SDKString p1, SDKString p2 ) {
        TextHandler_setDynamic( slot, formatId, new SDKString[] { p0, p1, p2 } );
    }

    // ---- string buffers ----

    /**
     * Takes the next of the temporary buffers, empties it and makes it the one the append calls
     * write to.
     */
    public static SDKString TextHandler_clearStringBuffer() {
        if( TextHandler_m_tempStringBuffers == null ) {
            TextHandler_m_tempStringBuffers = new SDKString[TextHandler_BUFFER_COUNT];
            for( int i = 0; i < TextHandler_BUFFER_COUNT; i++ ) {
                TextHandler_m_tempStringBuffers[i] = new SDKString( 100, 0 );
            }
        }
        // The index starts at -1, so the first buffer handed out is 0. A buffer is reused after 25
        // more clears.
        TextHandler_m_tempStringBufferIndex = (TextHandler_m_tempStringBufferIndex + 1) % TextHandler_m_tempStringBuffers.length;
        TextHandler_m_currentBuffer = TextHandler_m_tempStringBuffers[TextHandler_m_tempStringBufferIndex];
        TextHandler_m_currentBuffer.setLength( 0 );
        return TextHandler_m_currentBuffer;
    }

    private static SDKString TextHandler_getCurrentBuffer() {
        if( TextHandler_m_currentBuffer == null ) {
            TextHandler_clearStringBuffer();
        }
        return TextHandler_m_currentBuffer;
    }

    public static void TextHandler_appendIntToBuffer( int value ) {
        SDKString buf = TextHandler_getCurrentBuffer();
        // The value is widened to long so that Integer.MIN_VALUE can be negated. For example,
        // -2147483648 gives "-2147483648".
        long v = value;
        if( v < 0 ) {
            TextHandler_append( buf, '-' );
            v = -v;
        }
        // start is taken after the sign, so the reversal below swaps only the digits. For example,
        // 305 is written as "503" and then turned into "305".
        int start = buf.length();
        do {
            TextHandler_append( buf, (char) ('0' + (int) (v % 10)) );
            v /= 10;
        } while( v > 0 );
        // The digits went in lowest first.
        for( int i = start, j = buf.length() - 1; i < j; i++, j-- ) {
            char c = buf.charAt( i );
            buf.setCharAt( i, buf.charAt( j ) );
            buf.setCharAt( j, c );
        }
    }

    /**
     * Appends an amount of Simoleons: '§' and the amount, with '-' in front when it is negative
     * ("§1250", "-§40").
     */
    public static void TextHandler_appendMoneyToBuffer( int amount ) {
        SDKString buf = TextHandler_getCurrentBuffer();
        // The '-' goes before the '§'. The long keeps -2147483648 positive after negation, and the
        // min() below limits it to 2147483647.
        long v = amount;
        if( v < 0 ) {
            TextHandler_append( buf, '-' );
            v = -v;
        }
        TextHandler_append( buf, '\u00A7' );
        TextHandler_appendIntToBuffer( (int) Math.min( v, Integer.MAX_VALUE ) );
    }

    public static void TextHandler_appendStringIdToBuffer( int id ) {
        TextHandler_append( TextHandler_getCurrentBuffer(), TextHandler_fetchString( id, TextHandler_m_scratch ) );
    }

    public static void TextHandler_appendSDKStringToBuffer( SDKString text ) {
        TextHandler_append( TextHandler_getCurrentBuffer(), text );
    }

    public static void TextHandler_appendStringToBuffer( String text ) {
        SDKString buf = TextHandler_getCurrentBuffer();
        for( int i = 0; i < text.length(); i++ ) {
            TextHandler_append( buf, text.charAt( i ) );
        }
    }

    /**
     * Appends a time of day given in minutes after midnight as HH:MM ("07:05", "23:30").
     */
    public static void TextHandler_appendTimeToBuffer24Hour( int minutes ) {
        // The double modulo wraps any value, negatives included, into one day. For example, -5
        // gives 1435, which is "23:55", and 1500 gives 60, which is "01:00".
        minutes = ((minutes % 1440) + 1440) % 1440;
        int h = minutes / 60;
        int m = minutes % 60;
        SDKString buf = TextHandler_getCurrentBuffer();
        TextHandler_append( buf, (char) ('0' + h / 10) );
        TextHandler_append( buf, (char) ('0' + h % 10) );
        TextHandler_append( buf, ':' );
        TextHandler_append( buf, (char) ('0' + m / 10) );
        TextHandler_append( buf, (char) ('0' + m % 10) );
    }

    // ---- measuring ----

    /**
     * Makes font style the SDK's current font.
     * @return false when the style has no font, so nothing can be measured or drawn
     */
    private static boolean TextHandler_setFont( int style ) {
        if( style < 0 || style >= TextHandler_FONT_COUNT || TextHandler_fonts[style] == null ) {
            return false;
        }
        // This changes the SDK's shared current font. Every later SDK measure or draw uses it
        // until another style is set.
        Event.Ea_setSDKFont( TextHandler_fonts[style] );
        return true;
    }

    private static boolean TextHandler_hasLineBreak( SDKString text ) {
        for( int i = text.length() - 1; i >= 0; i-- ) {
            if( text.charAt( i ) == TextHandler_LINE_BREAK ) {
                return true;
            }
        }
        return false;
    }

    /** Width of the widest line of text in the current font. */
    private static int TextHandler_measure( SDKString text ) {
        if( text == null ) {
            return 0;
        }
        if( !TextHandler_hasLineBreak( text ) ) {
            return Event.Ea_getStringSize( text );
        }
        // A width of Short.MAX_VALUE makes only '|' break lines. runs[0] is the line count, and
        // line k is the substring starting at runs[2k-1] with length runs[2k].
        TextHandler_m_lineRuns = Event.Ea_wrapSDKString( text, TextHandler_m_lineRuns, Short.MAX_VALUE, (short) TextHandler_LINE_BREAK );
        int width = 0;
        // Lines are numbered from 1 in runs, so this loop runs over 1..runs[0].
        for( int line = 1; line <= TextHandler_m_lineRuns[0]; line++ ) {
            width = Math.max( width, Event.Ea_getSubStringSize( text, TextHandler_m_lineRuns[2 * line - 1], TextHandler_m_lineRuns[2 * line] ) );
        }
        return width;
    }

    public static int TextHandler_getStringWidth( int id, int font ) {
        if( !TextHandler_setFont( font ) ) {
            return 0;
        }
        return TextHandler_measure( TextHandler_fetchString( id, TextHandler_m_scratch ) );
    }

    public static int TextHandler_getStringWidth( SDKString text, int font ) {
        if( !TextHandler_setFont( font ) ) {
            return 0;
        }
        return TextHandler_measure( text );
    }

    /**
     * Height of a line of the font (the SDK's line size); callers add their own gap.
     */
    public static int TextHandler_getLineHeight( int font ) {
        if( !TextHandler_setFont( font ) ) {
            return 0;
        }
        return Event.Ea_getLineSize();
    }

    public static int TextHandler_getSpaceWidth( int font ) {
        if( !TextHandler_setFont( font ) ) {
            return 0;
        }
        return Event.Ea_getSpaceSpacing();
    }

    // ---- drawing ----

    /**
     * Draws text in the current font; '|' starts a new line, and the anchor places the block of
     * lines.
     */
    private static void TextHandler_drawText( SDKString text, int x, int y, int anchor ) {
        if( !TextHandler_hasLineBreak( text ) ) {
            Event.Ea_drawString( text, x, y, anchor );
            return;
        }
        TextHandler_m_lineRuns = Event.Ea_wrapSDKString( text, TextHandler_m_lineRuns, Short.MAX_VALUE, (short) TextHandler_LINE_BREAK );
        Event.Ea_drawWrappedSDKString( text, TextHandler_m_lineRuns, 1, TextHandler_m_lineRuns[0], x, y, anchor );
    }

    public static void TextHandler_drawString( int id, int font, int x, int y, int anchor ) {
        if( TextHandler_setFont( font ) ) {
            TextHandler_drawText( TextHandler_fetchString( id, TextHandler_m_scratch ), x, y, anchor );
        }
    }

    /**
     * Draws text (nothing for null) with font at x, y; the anchor may be any MIDP text anchor,
     * VCENTER included.
     */
    public static void TextHandler_drawString( SDKString text, int font, int x, int y, int anchor ) {
        if( text != null && TextHandler_setFont( font ) ) {
            TextHandler_drawText( text, x, y, anchor );
        }
    }

    /**
     * Draws text exactly as it is, on one line, with no line breaks.
     */
    public static void TextHandler_drawRawString( SDKString text, int font, int x, int y, int anchor ) {
        if( text != null && TextHandler_setFont( font ) ) {
            Event.Ea_drawString( text, x, y, anchor );
        }
    }

    /**
     * Sets the clip to the part of the current one between x and x + w; returns the old clip.
     */
    private static int[] TextHandler_clipTo( int x, int w ) {
        int[] old = { ArrayOptimizer.PMGraphics_getClipX(), ArrayOptimizer.PMGraphics_getClipY(),
                ArrayOptimizer.PMGraphics_getClipWidth(), ArrayOptimizer.PMGraphics_getClipHeight() };
        // The new clip is the overlap of the box and the current clip. The vertical clip is kept,
        // and a box fully outside leaves a zero-width clip.
        int left = Math.max( x, old[0] );
        int right = Math.min( x + w, old[0] + old[2] );
        ArrayOptimizer.PMGraphics_setClip( left, old[1], Math.max( 0, right - left ), old[3] );
        return old;
    }

    /**
     * Draws text in the box from x to x + w, clipped to it, with drawn x offset by -scroll. Text
     * that fits is placed by the anchor's horizontal part; text that does not starts at x.
     */
    private static void TextHandler_drawInBox( SDKString text, int x, int y, int w, int anchor, int width, int scroll ) {
        int vertical = anchor & ANCHOR_VERTICAL;
        int tx = x;
        int horizontal = ANCHOR_LEFT;
        // Text wider than the box is always left-anchored at x, so its start shows and any scroll
        // moves it left from there.
        if( width <= w ) {
            if( (anchor & ANCHOR_HCENTER) != 0 ) {
                tx = x + (w >> 1);
                horizontal = ANCHOR_HCENTER;
            }
            else if( (anchor & ANCHOR_RIGHT) != 0 ) {
                tx = x + w;
                horizontal = ANCHOR_RIGHT;
            }
        }
        // The caller's clip is restored right after the draw, since drawing otherwise leaves the
        // narrowed clip in place.
        int[] old = TextHandler_clipTo( x, w );
        TextHandler_drawText( text, tx - scroll, y, horizontal | vertical );
        ArrayOptimizer.PMGraphics_setClip( old[0], old[1], old[2], old[3] );
    }

    public static void TextHandler_drawClippedString( int id, int font, int x, int y, int w, int anchor ) {
        TextHandler_drawClippedString( TextHandler_fetchString( id, TextHandler_m_scratch ), font, x, y, w, anchor );
    }

    /**
     * Draws text inside the box from x to x + w: placed by the anchor when it fits, else from the
     * left edge and cut off at the right one.
     */
    public static void TextHandler_drawClippedString( SDKString text, int font, int x, int y, int w, int anchor ) {
        if( text == null || !TextHandler_setFont( font ) ) {
            return;
        }
        TextHandler_drawInBox( text, x, y, w, anchor, TextHandler_measure( text ), 0 );
    }

    public static void TextHandler_renderScroller( int slot, int id, int font, int x, int y, int w, int anchor ) {
        TextHandler_renderScroller( slot, TextHandler_fetchString( id, TextHandler_m_scratch ), font, x, y, w, anchor );
    }

    /**
     * Draws text inside the box from x to x + w. Text that fits is placed by the anchor. Longer
     * text scrolls on the timer of scroller slot: it rests at its start, scrolls left until its end
     * shows, rests there, and starts over.
     */
    public static void TextHandler_renderScroller( int slot, SDKString text, int font, int x, int y, int w, int anchor ) {
        if( text == null || !TextHandler_setFont( font ) ) {
            return;
        }
        int width = TextHandler_measure( text );
        int scroll = 0;
        // Scrolling needs a valid slot. Overlong text with a slot outside 0..19 is drawn still
        // from the left edge and cut off.
        if( width > w && slot >= 0 && slot < TextHandler_SCROLLER_COUNT ) {
            int travel = width - w;
            // For example, text 200 px wide in a 120 px box travels 80 px, taking 80 * 1000 / 40 =
            // 2000 ms. The full cycle is 1000 + 2000 + 1000 = 4000 ms.
            int scrollTime = travel * 1000 / TextHandler_SCROLL_SPEED;
            int t = TextHandler_m_scrollerTimers[slot];
            // The timer wraps here, in the draw, so a scroller that is not drawn keeps counting.
            // It starts over from rest the next time it is shown.
            if( t >= 2 * TextHandler_SCROLL_PAUSE + scrollTime ) {
                TextHandler_m_scrollerTimers[slot] = 0;
                t = 0;
            }
            if( t > TextHandler_SCROLL_PAUSE + scrollTime ) {
                scroll = travel;
            }
            else if( t > TextHandler_SCROLL_PAUSE ) {
                // Between the pauses the offset grows linearly. In the example, t = 2000 gives
                // (2000 - 1000) * 40 / 1000 = 40 px.
                scroll = (t - TextHandler_SCROLL_PAUSE) * TextHandler_SCROLL_SPEED / 1000;
            }
        }
        TextHandler_drawInBox( text, x, y, w, anchor, width, scroll );
    }

    public static void TextHandler_updateScrollers( int dt ) {
        for( int i = 0; i < TextHandler_SCROLLER_COUNT; i++ ) {
            TextHandler_m_scrollerTimers[i] += dt;
        }
    }

    public static void TextHandler_resetScrollers() {
        TextHandler_resetScrollerTimers( 0, TextHandler_SCROLLER_COUNT );
    }

    public static void TextHandler_resetScrollerTimers( int first, int count ) {
        for( int i = Math.max( 0, first ); i < first + count && i < TextHandler_SCROLLER_COUNT; i++ ) {
            TextHandler_m_scrollerTimers[i] = 0;
        }
    }

    /**
     * Draws string id on one line with every character bobbing on a sine wave that runs along the
     * text, timed by scroller slot.
     */
    public static void TextHandler_renderWavyString( int slot, int id, int font, int x, int y, int anchor ) {
        if( !TextHandler_setFont( font ) ) {
            return;
        }
        SDKString text = TextHandler_fetchString( id, TextHandler_m_scratch );
        int n = text.length();
        int width = Event.Ea_getStringSize( text );
        if( (anchor & ANCHOR_HCENTER) != 0 ) {
            // The horizontal anchor is applied by hand here, because each character is drawn
            // left-anchored on its own.
            x -= width >> 1;
        }
        else if( (anchor & ANCHOR_RIGHT) != 0 ) {
            x -= width;
        }
        int vertical = anchor & ANCHOR_VERTICAL;
        // t stays in 0..999. An invalid slot freezes the wave at phase 0.
        int t = (slot >= 0 && slot < TextHandler_SCROLLER_COUNT) ? TextHandler_m_scrollerTimers[slot] % TextHandler_WAVE_PERIOD : 0;
        // 411775 is one turn in 16.16 radians.
        int phase = (int) ((long) t * 411775 / TextHandler_WAVE_PERIOD);
        for( int i = 0; i < n; i++ ) {
            // The character's x: the width of the text before it, spacing included.
            int cx = x + Event.Ea_getSubStringSize( text, 0, i + 1 ) - Event.Ea_getSubStringSize( text, i, 1 );
            // One turn spread over 8 characters puts each character 51471 (one eighth of a turn)
            // further along the wave.
            int angle = phase + i * (411775 / TextHandler_WAVE_CHARS);
            // The 16.16 product is shifted back to whole pixels before being added to y.
            int cy = y + (Camera.MathExt_Fmul( TextHandler_WAVE_AMPLITUDE << 16, Camera.MathExt_Fsin( angle ) ) >> 16);
            Event.Ea_drawSubString( text, i, 1, cx, cy, ANCHOR_LEFT | vertical );
        }
    }

    // ---- wrapping ----

    /**
     * Wraps string id to width in font; the result is the "last wrap" the calls below draw.
     */
    public static void TextHandler_wrapString( int id, int font, int width ) {
        TextHandler_fetchString( id, TextHandler_m_wrapString );
        if( TextHandler_setFont( font ) ) {
            // Wrapping only happens when the font exists. Without it the last wrap is cleared, and
            // the draw calls below do nothing.
            TextHandler_m_wrapRuns = Event.Ea_wrapSDKString( TextHandler_m_wrapString, TextHandler_m_wrapRuns, width, (short) TextHandler_LINE_BREAK );
        }
        else {
            TextHandler_m_wrapRuns = null;
        }
    }

    public static int TextHandler_getNumWrappedLines() {
        return TextHandler_m_wrapRuns == null ? 0 : TextHandler_m_wrapRuns[0];
    }

    public static void TextHandler_drawWrappedString( int font, int x, int y, int anchor ) {
        if( TextHandler_m_wrapRuns != null && TextHandler_setFont( font ) ) {
            Event.Ea_drawWrappedSDKString( TextHandler_m_wrapString, TextHandler_m_wrapRuns, 1, TextHandler_m_wrapRuns[0], x, y, anchor );
        }
    }

    /**
     * Draws at most maxLines lines of the last wrap, starting with line topLine (from 0).
     */
    public static void TextHandler_drawPartWrappedString( int font, int x, int y, int anchor, int topLine, int maxLines ) {
        if( TextHandler_m_wrapRuns != null && TextHandler_setFont( font ) ) {
            // topLine counts from 0 here, while the SDK counts lines from 1.
            Event.Ea_drawWrappedSDKString( TextHandler_m_wrapString, TextHandler_m_wrapRuns, topLine + 1, maxLines, x, y, anchor );
        }
    }

    /**
     * Wraps string id to width in font into wrap chunk chunk.
     */
    public static void TextHandler_wrapStringChunk( int chunk, int id, int font, int width ) {
        if( TextHandler_m_wrapChunkStringIds == null ) {
            TextHandler_initWraps();
        }
        if( chunk < 0 || chunk >= TextHandler_WRAP_CHUNK_COUNT ) {
            return;
        }
        SDKString text = TextHandler_fetchString( id, TextHandler_m_wrapChunkStrings[chunk] );
        // The string the fetch returned is stored back into the chunk, so the chunk draws the very
        // string that was wrapped.
        TextHandler_m_wrapChunkStrings[chunk] = text;
        TextHandler_m_wrapChunkStringIds[chunk] = id;
        if( TextHandler_setFont( font ) ) {
            TextHandler_m_wrapChunkRuns[chunk] = Event.Ea_wrapSDKString( text, TextHandler_m_wrapChunkRuns[chunk], width, (short) TextHandler_LINE_BREAK );
        }
        else {
            TextHandler_m_wrapChunkRuns[chunk] = null;
        }
    }

    public static int TextHandler_getNumWrappedLinesChunk( int chunk ) {
        if( TextHandler_m_wrapChunkRuns == null || chunk < 0 || chunk >= TextHandler_WRAP_CHUNK_COUNT || TextHandler_m_wrapChunkRuns[chunk] == null ) {
            return 0;
        }
        return TextHandler_m_wrapChunkRuns[chunk][0];
    }

    /**
     * Draws string id wrapped to width from wrap chunk chunk, wrapping it first when the chunk
     * holds another string.
     */
    public static void TextHandler_drawWrappedStringChunk( int chunk, int id, int font, int width, int x, int y, int anchor ) {
        if( chunk < 0 || chunk >= TextHandler_WRAP_CHUNK_COUNT ) {
            return;
        }
        // Only the id is compared. Drawing the same id with another font or width reuses the
        // existing wrap until the chunk is wrapped again or the language changes.
        if( TextHandler_m_wrapChunkStringIds == null || TextHandler_m_wrapChunkStringIds[chunk] != id ) {
            TextHandler_wrapStringChunk( chunk, id, font, width );
        }
        short[] runs = TextHandler_m_wrapChunkRuns[chunk];
        if( runs != null && TextHandler_setFont( font ) ) {
            Event.Ea_drawWrappedSDKString( TextHandler_m_wrapChunkStrings[chunk], runs, 1, runs[0], x, y, anchor );
        }
    }

    /**
     * Draws numLines lines, from line startLine (from 1), of text wrapped by Ea_wrapSDKString into
     * runs, in the current font.
     */
    public static void TextHandler_drawWrappedSDKString( SDKString text, short[] runs, int startLine, int numLines, int x, int y, int anchor ) {
        if( text != null && runs != null ) {
            Event.Ea_drawWrappedSDKString( text, runs, startLine, numLines, x, y, anchor );
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SIMSWORLD SYMBOL LOOKUPS
    //
    // simsworld.bin stores its string ids, anim ids (with the mirror flag 0x4000 where a facing is
    // the mirror of another), need ids, action ids and item ids as indices into this table. The
    // table is the identity over 0..0x4000+789, so every stored short is the value itself: string
    // ids 0..1083, anim ids 0..789 (359 = none) and the mirrored anims 0x4000..0x4315.
    // ---------------------------------------------------------------------------------------------

    public static final short[] SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS = new short[ANIM_FLAG_MIRROR + 790];

    static {
        for( int i = 0; i < SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS.length; i++ ) {
            // The table is the identity, so a lookup returns its index, mirror flag included.
            SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[i] = (short) i;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // MINIGAME MUSIC
    //
    // Notes fall down four lanes (left, up, down, right) towards a row of lane buttons. Pressing a
    // lane's direction while one of its notes is on the button plays the note; a press with no
    // note there is a wrong note and takes one played note back. Playing NOTES_REQUIRED notes
    // before the timer runs out wins. The skill rank (0..5) picks time, notes needed, note speed
    // and the time between notes.
    //
    // Anims (anchors at the centre of the lane, x = lane centre):
    //     332         background tile, tiled over the playfield from its top-left
    //     333..336    the note of lane 0..3
    //     337..340    the button of lane 0..3 at the hit line: frame 0 idle, frame 1 lit
    //     341         played-note effect on a button (played once)
    //     342         missed-note effect on a button (played once)
    //     343         score board, drawn at the playfield's top-left; fire point 0 is the centre
    //                 of its text
    // ---------------------------------------------------------------------------------------------

    private static final int MinigameMusic_GAME_TIME[]      = { 30 * 1000, 30 * 1000, 32 * 1000, 34 * 1000, 36 * 1000, 38 * 1000 };
    private static final byte MinigameMusic_NOTES_REQUIRED[] = { 6, 8, 10, 12, 14, 16 };
    private static final short MinigameMusic_NOTE_SPEED[]    = { 50, 60, 70, 80, 95, 110 };       // pixels per second
    private static final short MinigameMusic_NOTE_INTERVAL[] = { 1400, 1250, 1100, 1000, 900, 800 }; // ms between notes

    private static final int MinigameMusic_LANES = 4;
    private static final int MinigameMusic_MAX_NOTES = 8;
    private static final int MinigameMusic_HIT_WINDOW_MIN = 6;
    private static final int MinigameMusic_BUTTON_LIT_TIME = 150;
    /** PMInput flags of the lanes: left, up, down, right. */
    private static final int MinigameMusic_LANE_INPUTS[] = { 8, 32, 64, 16 };
    /** Keypad digits of the lanes, as processKeys writes them to Minigame_key. */
    private static final int MinigameMusic_LANE_KEYS[]   = { 4, 2, 8, 6 };

    private static int MinigameMusic_skillLevel;
    private static int MinigameMusic_notesPlayed;
    private static int MinigameMusic_nextNoteTimer;
    private static int[] MinigameMusic_noteLanes;   // -1 = free
    private static int[] MinigameMusic_noteY;       // 16.16 screen y
    private static int[] MinigameMusic_buttonLitTimers;
    private static AnimPlayer[] MinigameMusic_laneEffects;

    private static int MinigameMusic_laneWidth;
    private static int MinigameMusic_hitY;
    private static int MinigameMusic_hitWindow;
    private static int MinigameMusic_noteStartY;
    private static int MinigameMusic_tileWidth;
    private static int MinigameMusic_tileHeight;

    private static final int[] MinigameMusic_tempInt2 = new int[2];

    public static void MinigameMusic_init() {
        // The rank is clamped to 0..5 because it indexes the per-rank tables above.
        MinigameMusic_skillLevel = Math.max( 0, Math.min( 5, Main.m_simData.getSkillRank( GameConstants.Minigame_gameSkill ) ) );

        GameConstants.Minigame_gameTimer = GameConstants.Minigame_gameTimerMax = MinigameMusic_GAME_TIME[ MinigameMusic_skillLevel ];

        MinigameMusic_tileWidth  = AnimationManager.getAnimFrameWidth( 332, 0 );
        MinigameMusic_tileHeight = AnimationManager.getAnimFrameHeight( 332, 0 );
        int buttonHeight = AnimationManager.getAnimFrameHeight( 337, 0 );
        int noteHeight   = AnimationManager.getAnimFrameHeight( 333, 0 );

        MinigameMusic_laneWidth = GameConstants.Minigame_width / MinigameMusic_LANES;
        // The hit line sits half a button height plus 4 px above the playfield's bottom. For
        // example, top 40, height 200 and a 30 px button give hitY = 221.
        MinigameMusic_hitY = GameConstants.Minigame_top + GameConstants.Minigame_height - ( buttonHeight >> 1 ) - 4;
        // The hit zone reaches half a button height on each side of the hit line, and never less
        // than 6 px. A 30 px button gives ±15 px.
        MinigameMusic_hitWindow = Math.max( MinigameMusic_HIT_WINDOW_MIN, buttonHeight >> 1 );
        // Notes start half a note height above the playfield's top.
        MinigameMusic_noteStartY = GameConstants.Minigame_top - ( noteHeight >> 1 );

        MinigameMusic_noteLanes = new int[ MinigameMusic_MAX_NOTES ];
        MinigameMusic_noteY = new int[ MinigameMusic_MAX_NOTES ];
        // -1 marks a note slot as free, and the spawn and update loops depend on it.
        ArrayHandler.fillArray( MinigameMusic_noteLanes, -1 );
        MinigameMusic_buttonLitTimers = new int[ MinigameMusic_LANES ];
        MinigameMusic_laneEffects = new AnimPlayer[ MinigameMusic_LANES ];
        for( int i = 0; i < MinigameMusic_LANES; i++ ) {
            MinigameMusic_laneEffects[ i ] = new AnimPlayer();
        }

        MinigameMusic_notesPlayed = 0;
        // With the timer at 0, the first note spawns on the first running update.
        MinigameMusic_nextNoteTimer = 0;
    }

    public static void MinigameMusic_deinit() {
        MinigameMusic_noteLanes = null;
        MinigameMusic_noteY = null;
        MinigameMusic_buttonLitTimers = null;
        MinigameMusic_laneEffects = null;
        ArrayOptimizer.PMGraphics_setClip( 0, 0, 240, 260 );
    }

    private static int MinigameMusic_laneX( int lane ) {
        return MinigameMusic_laneWidth * lane + ( MinigameMusic_laneWidth >> 1 );
    }

    private static void MinigameMusic_spawnNote() {
        for( int i = 0; i < MinigameMusic_MAX_NOTES; i++ ) {
            if( MinigameMusic_noteLanes[ i ] == -1 ) {
                // With all 8 slots in use, no note is spawned, but the spawn timer still advances.
                MinigameMusic_noteLanes[ i ] = Debug.PMRandom_get() % MinigameMusic_LANES;
                MinigameMusic_noteY[ i ] = MinigameMusic_noteStartY << 16;
                return;
            }
        }
    }

    /**
     * Moves the notes down; a note that falls past the hit zone is missed.
     */
    private static void MinigameMusic_updateNotes( int dt ) {
        // The position is kept in 16.16 so slow speeds still move at small dt. For example, speed
        // 50 gives 3276 per ms, and a 50 ms frame moves about 2.5 px.
        int move = ( MinigameMusic_NOTE_SPEED[ MinigameMusic_skillLevel ] << 16 ) / 1000 * dt;
        int lastY = ( MinigameMusic_hitY + MinigameMusic_hitWindow ) << 16;
        for( int i = 0; i < MinigameMusic_MAX_NOTES; i++ ) {
            int lane = MinigameMusic_noteLanes[ i ];
            if( lane == -1 ) {
                continue;
            }
            MinigameMusic_noteY[ i ] += move;
            // A note is dropped only once it is past the bottom of the hit zone. A miss shows the
            // effect but takes no played note back.
            if( MinigameMusic_noteY[ i ] > lastY ) {
                MinigameMusic_noteLanes[ i ] = -1;
                MinigameMusic_laneEffects[ lane ].startAnim( 342, 0 );
            }
        }
    }

    /**
     * A press on lane: plays the lowest of its notes inside the hit zone, or counts as a wrong note.
     */
    private static void MinigameMusic_playLane( int lane ) {
        MinigameMusic_buttonLitTimers[ lane ] = MinigameMusic_BUTTON_LIT_TIME;

        int best = -1;
        for( int i = 0; i < MinigameMusic_MAX_NOTES; i++ ) {
            // Of the lane's notes inside the zone, the one lowest on screen (the greatest y) is
            // played.
            if( MinigameMusic_noteLanes[ i ] == lane
                    && Math.abs( ( MinigameMusic_noteY[ i ] >> 16 ) - MinigameMusic_hitY ) <= MinigameMusic_hitWindow
                    && ( best == -1 || MinigameMusic_noteY[ i ] > MinigameMusic_noteY[ best ] ) ) {
                best = i;
            }
        }

        if( best != -1 ) {
            MinigameMusic_noteLanes[ best ] = -1;
            MinigameMusic_notesPlayed++;
            MinigameMusic_laneEffects[ lane ].startAnim( 341, 0 );
        }
        else {
            // A wrong press takes a note back but never goes below 0.
            if( MinigameMusic_notesPlayed > 0 ) {
                MinigameMusic_notesPlayed--;
            }
            MinigameMusic_laneEffects[ lane ].startAnim( 342, 0 );
        }
    }

    public static void MinigameMusic_update( int dt ) {
        if( MinigameMusic_noteLanes == null ) {
            return;
        }
        // won is checked before this frame's play, so a game already won spawns no notes and takes
        // no input.
        boolean won = MinigameMusic_notesPlayed >= MinigameMusic_NOTES_REQUIRED[ MinigameMusic_skillLevel ];

        if( !GameConstants.Minigame_done ) {
            GameConstants.Minigame_gameTimer -= dt;
            // Only frames with time passing count toward runningUpdates, which
            // MinigameMusic_render uses to stop clearing the background.
            if( dt > 0 ) {
                GameConstants.Minigame_runningUpdates++;
            }
        }

        if( GameConstants.Minigame_gameTimer > 0 && !won && !GameConstants.Minigame_done ) {
            MinigameMusic_nextNoteTimer -= dt;
            if( MinigameMusic_nextNoteTimer <= 0 ) {
                MinigameMusic_spawnNote();
                // Adding the interval, instead of setting it, keeps the spacing between notes even
                // when a frame overshoots.
                MinigameMusic_nextNoteTimer += MinigameMusic_NOTE_INTERVAL[ MinigameMusic_skillLevel ];
            }

            MinigameMusic_updateNotes( dt );

            for( int lane = 0; lane < MinigameMusic_LANES; lane++ ) {
                if( GameConstants.Minigame_key == MinigameMusic_LANE_KEYS[ lane ] ) {
                    MinigameMusic_playLane( lane );
                    // The key is consumed, so one press plays exactly one lane once.
                    GameConstants.Minigame_key = -1;
                    break;
                }
            }
            won = MinigameMusic_notesPlayed >= MinigameMusic_NOTES_REQUIRED[ MinigameMusic_skillLevel ];
        }

        for( int lane = 0; lane < MinigameMusic_LANES; lane++ ) {
            if( MinigameMusic_buttonLitTimers[ lane ] > 0 ) {
                MinigameMusic_buttonLitTimers[ lane ] -= dt;
            }
            MinigameMusic_laneEffects[ lane ].updateAnim( dt );
        }

        GlobalConstants.Particle_update( dt );

        // A win takes priority. Running out of time only loses when the needed notes were not
        // reached.
        if( GameConstants.Minigame_gameTimer <= 0 && !won ) {
            // game over
            if( GameConstants.Minigame_endTimer == 4000 ) {
                // The end timer is taken as still at 4000 when the ending starts, and is cut to
                // 500 ms once.
                GameConstants.Minigame_endTimer = 500;
            }
            GameConstants.Minigame_endTimer -= dt;
            if( GameConstants.Minigame_endTimer <= 0 && !GameConstants.Minigame_done ) {
                GameConstants.Minigame_done = true;
                GameConstants.Minigame_clearBg = true;
                GameConstants.Minigame_stateTransitionMiniGame( 2 );
            }
        }
        else if( won ) {
            // On a win the end screen lasts 3000 ms with audio on and 500 ms without.
            if( GameConstants.Minigame_endTimer == 4000 ) {
                if( PMAudio.isEnabled ) {
                    GameConstants.Minigame_endTimer = 3000;
                }
                else {
                    GameConstants.Minigame_endTimer = 500;
                }
            }
            GameConstants.Minigame_endTimer -= dt;
            // Minigame_done makes the sound, soft keys and background clear happen once. Later
            // frames only run down the end timer.
            if( !GameConstants.Minigame_done ) {
                PMAudio.play( 11, 1 );
                GameConstants.Minigame_clearBg = true;
                GameConstants.Minigame_done = true;
                Main.setSoftKeys( 1, 0 );
            }
            if( GameConstants.Minigame_endTimer <= 0 ) {
                GameConstants.Minigame_stateTransitionMiniGame( 1 );
            }
        }
    }

    public static void MinigameMusic_render() {
        if( MinigameMusic_noteLanes == null ) {
            return;
        }
        int top = GameConstants.Minigame_top;
        int height = GameConstants.Minigame_height;

        ArrayOptimizer.PMGraphics_setColor( 0 );
        // The playfield is filled black only while clearBg is set. Otherwise the previous frame's
        // pixels are drawn over.
        if( GameConstants.Minigame_clearBg ) {
            ArrayOptimizer.PMGraphics_fillRect( 0, top, 240, height );
        }

        int clipX = ArrayOptimizer.PMGraphics_getClipX();
        int clipY = ArrayOptimizer.PMGraphics_getClipY();
        int clipW = ArrayOptimizer.PMGraphics_getClipWidth();
        int clipH = ArrayOptimizer.PMGraphics_getClipHeight();
        // Everything below is clipped to the 240 px wide playfield. The caller's clip is restored
        // at the end.
        ArrayOptimizer.PMGraphics_setClip( 0, top, 240, height );

        // background tiles
        int y = top;
        // At least one tile is drawn per row and one row in all. The size checks stop the loops
        // when a tile size is 0.
        do {
            int x = 0;
            do {
                AnimationManager.drawAnimFrame( 332, 0, x, y );
                x += MinigameMusic_tileWidth;
            } while( MinigameMusic_tileWidth > 0 && x < 240 );
            y += MinigameMusic_tileHeight;
        } while( MinigameMusic_tileHeight > 0 && y < top + height );

        for( int lane = 0; lane < MinigameMusic_LANES; lane++ ) {
            int buttonAnim = 337 + lane;
            int frame = MinigameMusic_buttonLitTimers[ lane ] > 0 ? 1 : 0;
            // A button anim with a single frame never shows the lit frame. One with no frames
            // gives -1, which drawAnimFrame rejects.
            frame = Math.min( frame, AnimationManager.getAnimFrameCount( buttonAnim ) - 1 );
            AnimationManager.drawAnimFrame( buttonAnim, frame, MinigameMusic_laneX( lane ), MinigameMusic_hitY );
        }

        // Notes are hidden once time is up or the game is done. The effects below are still drawn.
        if( GameConstants.Minigame_gameTimer > 0 && !GameConstants.Minigame_done ) {
            for( int i = 0; i < MinigameMusic_MAX_NOTES; i++ ) {
                int lane = MinigameMusic_noteLanes[ i ];
                if( lane != -1 ) {
                    AnimationManager.drawAnimFrame( 333 + lane, 0, MinigameMusic_laneX( lane ), MinigameMusic_noteY[ i ] >> 16 );
                }
            }
        }

        // Effects are drawn after the notes, so they show on top.
        for( int lane = 0; lane < MinigameMusic_LANES; lane++ ) {
            if( MinigameMusic_laneEffects[ lane ].isAnimating() ) {
                MinigameMusic_laneEffects[ lane ].drawAnim( MinigameMusic_laneX( lane ), MinigameMusic_hitY );
            }
        }

        MinigameMusic_drawScoreboard();

        // After a few running frames the background is kept, but it is cleared again when the game
        // ends.
        if( GameConstants.Minigame_gameTimer < GameConstants.Minigame_gameTimerMax && !GameConstants.Minigame_done && GameConstants.Minigame_runningUpdates > 2 ) {
            GameConstants.Minigame_clearBg = false;
        }

        ArrayOptimizer.PMGraphics_setClip( clipX, clipY, clipW, clipH );
    }

    private static void MinigameMusic_drawScoreboard() {
        int drawX = 2;
        int drawY = GameConstants.Minigame_top + 2;
        AnimationManager.drawAnimFrame( 343, 0, drawX, drawY );

        int textX, textY;
        // Without a fire point 0 on anim 343, the text is centred on the frame's bounding box.
        if( AnimationManager.getAnimFrameFirePoint( MinigameMusic_tempInt2, 343, 0, 0 ) ) {
            textX = drawX + MinigameMusic_tempInt2[ 0 ];
            textY = drawY + MinigameMusic_tempInt2[ 1 ];
        }
        else {
            textX = drawX + AnimationManager.getAnimFrameX( 343, 0 ) + ( AnimationManager.getAnimFrameWidth( 343, 0 ) >> 1 );
            textY = drawY + AnimationManager.getAnimFrameY( 343, 0 ) + ( AnimationManager.getAnimFrameHeight( 343, 0 ) >> 1 );
        }

        SDKString str = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer( MinigameMusic_notesPlayed );
        AnimationManager.TextHandler_appendStringToBuffer( " / " );
        AnimationManager.TextHandler_appendIntToBuffer( MinigameMusic_NOTES_REQUIRED[ MinigameMusic_skillLevel ] );
        // Anchor 3 is HCENTER | VCENTER, which centres "played / needed" on that point in font
        // style 0.
        AnimationManager.TextHandler_drawString( str, 0, textX, textY, 3 );
    }

    public static void MinigameMusic_processKeys() {
        // The key is reset every call, so a press that the following update does not consume is
        // lost.
        GameConstants.Minigame_key = -1;

        if( GameConstants.Minigame_gameTimer > 0 && !GameConstants.Minigame_done ) {
            for( int lane = 0; lane < MinigameMusic_LANES; lane++ ) {
                // Only one lane is taken per call, the first held in the order left, up, down,
                // right. No key is taken after the game ends.
                if( ArrayHandler.PMInput_isPressed( MinigameMusic_LANE_INPUTS[ lane ] ) ) {
                    GameConstants.Minigame_key = MinigameMusic_LANE_KEYS[ lane ];
                    break;
                }
            }
        }
    }
}
