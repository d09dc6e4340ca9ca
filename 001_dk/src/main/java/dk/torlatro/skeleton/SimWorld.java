/*
 * Loads the game's static definition tables (objects, anim sets, appearances, tile groups, items,
 * recipes, houses, colour patches) from binary resources when constructed, and holds the player's
 * editable house layout alongside them. The prepareWorld methods build the active map: they fill
 * one or two TileMaps and a 64x64 attribute grid whose bits mark blocked, wall, room and road-like
 * tiles, then spawn objects and sims through StateInGame. Placement helpers, walkability tests and
 * a windowed A* pathfinder all read that attribute grid, so a prepareWorld call must come before
 * them. Rendering clips to the viewport, positions the tile map camera from the 16.16 camera
 * position, draws the tile map, then z-sorts, culls and draws objects. Isometric conversions link
 * world coordinates, screen coordinates and tile indices throughout.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKString;

import dk.torlatro.skeleton.state.StateInGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SimWorld {

    /**
     * Camera centre in 16.16 fixed point screen space; renderWorld subtracts half the viewport
     * (also shifted to 16.16) to get the tile map's top-left camera, and getCameraPixelX/Y shift
     * it back to whole pixels.
     */
    public int m_cameraPosX;
    public int m_cameraPosZ;
    ////////////////////////////////////////
    // Definitions
    ////////////////////////////////////////
    public byte[] d_objectParents;
    public short[] d_objectStringIds;
    public short[] d_objectActionIcons;
    public int[] d_objectFlags;
    public short[] d_objectNeeds;
    public short[] d_objectBuyPrices;
    public short[] d_objectSellPrices;
    public byte[] d_objectFootprintWidths;
    public byte[] d_objectFootprintHeights;
    public short[] d_objectAnimIds;
    /**
     * Ragged per type: row t holds the anim set ids read for type t, and getObjectAnimSetId
     * returns 0 for an index past the end of the row.
     */
    public short[][] d_objectAnimSetIds;
    /**
     * Five bytes per type: byte type*5 holds the interest point count and bytes type*5+1 to
     * type*5+4 hold the x (here) and y (next array) offsets, so a type fits at most four points.
     */
    public byte[] d_objectInterestPointXs;
    public byte[] d_objectInterestPointYs;
    /**
     * All types' actions packed back to back; the actions of type t sit from
     * d_objectActionOffsets[t] up to, but not including, d_objectActionOffsets[t + 1], so that
     * array has one more entry than there are types.
     */
    public short[] d_objectActions;
    public short[] d_objectActionOffsets;

    /**
     * Four entries per anim set; getAnim reads entry (set << 2) + subIndex.
     */
    public short[] d_animSetIndexes;
    /**
     * One row per appearance holding pairs of shorts; getSubAppearanceAnimSet picks pair number
     * "looping" and the first or second half of it.
     */
    public short[][] d_appearances;
    /**
     * Groups of tile indices addressed by fixed group numbers in the drawing and attribute code;
     * several groups are indexed in parallel, so an index found in one group selects the matching
     * variant in another.
     */
    public byte[][] d_tileArrays;

    public short[] d_itemDescStringIds;
    public short[] d_itemIcons;
    public int[] d_itemFlags;
    public short[] d_itemBuyPrices;
    public short[] d_itemSellPrices;
    public byte[] d_itemMaxInventory;

    /**
     * Per recipe: the item index it produces, the amount read as its replenish value, and its
     * ingredient list (bytes widened to shorts).
     */
    public byte[] d_recipeItems;
    public byte[] d_recipeReplenishes;
    public short[][] d_recipeIngredients;

    /**
     * Per house definition, indexed by house id; house 0's object list seeds the player's layout
     * in initPlayerHouse.
     */
    public short[] d_houseMacroObjects;
    private byte[][] d_houseRoomXs;
    private byte[][] d_houseRoomYs;
    private byte[][] d_houseRoomWidths;
    private byte[][] d_houseRoomHeights;
    private byte[][] d_houseRoomFloors;
    private byte[][] d_houseRoomWalls;
    private byte[][] d_houseDoorXs;
    private byte[][] d_houseDoorYs;
    private byte[][] d_houseDoorWidths;
    private byte[][] d_houseObjectXs;
    private byte[][] d_houseObjectZs;
    private short[][] d_houseObjectTypes;
    private byte[][] d_houseObjectFacingDirs;
    public int m_houseId;
    /**
     * The player's house layout in 200 parallel slots; a type of -1 marks a free slot, coordinates
     * are world tile indices, and save/loadRMSGameData persist all four arrays.
     */
    public byte[] m_playerHouseObjectXs;
    public byte[] m_playerHouseObjectZs;
    public short[] m_playerHouseObjectTypes;
    public byte[] m_playerHouseObjectFacingDirs;
    /**
     * Sim id chosen by Main.m_simData when house 0 is prepared; set to -1 for every other house.
     */
    public int potentialVisitor = -1;
    public int m_viewportX;
    public int m_viewportY;
    public int m_viewportWidth;
    public int m_viewportHeight;

    /**
     * One flag bit per facing 0 to 3, used both in d_objectFlags (facings a type allows) and in
     * the masks getObjectValidRotations returns.
     */
    public static final int[] ROTATION_FLAGS = {256, 512, 1024, 2048};

    // 64x64 tile attributes; bit 0x80 marks a non-walkable tile
    private byte[] m_attributesLayer;

    /**
     * Base layer used by every map mode; m_tileMapWalls is only created for house interiors and is
     * linked to this map in prepareHouseTileMap.
     */
    public TileMap m_tileMap;
    public TileMap m_tileMapWalls;
    ////////////////////////////////////////
    // Colors
    ////////////////////////////////////////
    public int[][] d_patches;
    public byte[][] d_pals;
    ////////////////////////////////////////
    // Paths
    ////////////////////////////////////////
    private int m_pathStartX;	// "start" and "dest", in tile coordinates
    private int m_pathStartY;
    private int m_pathDestX;
    private int m_pathDestY;
    /**
     * Holds up to 10 pairs (20 ints); pathAddAvoidTile drops pairs beyond that, and the pairs are
     * in world tile coordinates, not window coordinates.
     */
    private int[] m_pathAvoidTiles;	// x,z tile pairs
    private int m_pathNumAvoidTiles;
    private int m_pathOffsetX;	// tile coordinates
    private int m_pathOffsetY;
    /**
     * Open list of window tiles packed as x | (z << 8); window coordinates stay below 46, so the
     * packed value never reaches the sign bit of the short.
     */
    private short[] m_pathOpenList;
    private int m_pathOpenCount;
    /**
     * Closed set as one long per window column x with bit z set once that tile is closed; 46 rows
     * fit in the 64 bits of a long.
     */
    private long[] m_pathClosedLookup;
    /**
     * Parent of each window tile, packed like the open list; pathReset sets every entry to 0,
     * which reads back as tile (0,0).
     */
    private short[][] m_pathParentArray;
    private int[][] m_pathFCost;
    private int[][] m_pathGCost;
    private int[][] m_pathHCost;
    /**
     * Scratch list filled destination-first by pathFind before it is reversed into the caller's
     * array; a path longer than 529 tiles would not fit.
     */
    private short[] m_pathList;
    /**
     * Flag bits from pathFind's caller: 1 enables avoid-tile costs, 2 or 4 enable attribute-based
     * tile costs (2 makes 0x20 tiles cheap), 8 adds a turn penalty.
     */
    private int m_pathFlags;

    /**
     * The order is required: houses and colours are independent of initWorld, but every later
     * method reads the definition arrays, and pathInit allocates the fixed-size pathfinder buffers
     * once for the lifetime of this object.
     */
    public SimWorld() {
        initWorld();
        initHouses();
        initColors();
        pathInit();
    }

    /**
     * Reads resource 89 record by record; each PMFile read consumes the next value, so the read
     * order here must match the file's layout exactly, and one misplaced read shifts every value
     * after it.
     */
    private void initWorld() {
        Cursor.ResourceManager_loadBinaryFile(89);
        short numObjDefs = GameConstants.PMFile_readShort();
        d_objectParents = new byte[numObjDefs];
        d_objectStringIds = new short[numObjDefs];
        d_objectActionIcons = new short[numObjDefs];
        d_objectFlags = new int[numObjDefs];
        d_objectNeeds = new short[numObjDefs];
        d_objectBuyPrices = new short[numObjDefs];
        d_objectSellPrices = new short[numObjDefs];
        d_objectFootprintWidths = new byte[numObjDefs];
        d_objectFootprintHeights = new byte[numObjDefs];
        d_objectAnimIds = new short[numObjDefs];
        d_objectAnimSetIds = new short[numObjDefs][];
        d_objectActions = new short[5 * numObjDefs];
        d_objectActionOffsets = new short[numObjDefs + 1];
        d_objectInterestPointXs = new byte[numObjDefs * 5];
        d_objectInterestPointYs = new byte[numObjDefs * 5];
        for (int i = 0; i < numObjDefs; i++) {
            d_objectParents[i] = GameConstants.PMFile_readByte();
            // Several shorts in the file are ids that are translated through
            // SIMSWORLD_SYMBOL_LOOKUPS before being stored; raw values such as prices and
            // footprint sizes are stored as read.
            d_objectStringIds[i] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            d_objectActionIcons[i] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            d_objectFlags[i] = GameConstants.PMFile_readInt();
            d_objectNeeds[i] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            // A need that translates to -1 is stored as 0, so d_objectNeeds never holds a negative
            // value.
            if (d_objectNeeds[i] == -1) {
                d_objectNeeds[i] = 0;
            }
            d_objectBuyPrices[i] = GameConstants.PMFile_readShort();
            d_objectSellPrices[i] = GameConstants.PMFile_readShort();
            d_objectFootprintWidths[i] = GameConstants.PMFile_readByte();
            d_objectFootprintHeights[i] = GameConstants.PMFile_readByte();
            d_objectAnimIds[i] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            byte count = GameConstants.PMFile_readByte();
            d_objectAnimSetIds[i] = new short[count];
            for (int j = 0; j < count; j++) {
                d_objectAnimSetIds[i][j] = GameConstants.PMFile_readShort();
            }
            // The interest point count goes into slot 0 of the type's five-byte block; for example
            // type 3 with two points stores 2 at index 15 and the coordinate pairs at 16 and 17.
            count = GameConstants.PMFile_readByte();
            int offset = i * 5;
            d_objectInterestPointXs[offset] = count;
            d_objectInterestPointYs[offset] = count;
            for (int j = 1; j <= count; j++) {
                d_objectInterestPointXs[offset + j] = GameConstants.PMFile_readByte();
                d_objectInterestPointYs[offset + j] = GameConstants.PMFile_readByte();
            }
            // Offsets are built as running sums: if type 0 has 2 actions and type 1 has 3,
            // d_objectActionOffsets becomes 0, 2, 5 and type 1's actions occupy indexes 2 to 4.
            count = GameConstants.PMFile_readByte();
            offset = d_objectActionOffsets[i];
            d_objectActionOffsets[i + 1] = (short) (offset + count);
            for (int j = 0; j < count; j++) {
                d_objectActions[offset + j] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            }
        }
        // The returned array replaces the loaded one; later code only reads the replacement.
        d_objectAnimSetIds = ArrayOptimizer.Optimize(d_objectAnimSetIds);

        // The stored count is of anim sets; each set has four entries, hence the shift by two.
        int r = GameConstants.PMFile_readShort();
        d_animSetIndexes = new short[r << 2];
        for (int k = 0; k < d_animSetIndexes.length; k++) {
            d_animSetIndexes[k] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
        }

        r = GameConstants.PMFile_readByte();
        d_appearances = new short[r][];
        for (int k = 0; k < d_appearances.length; k++) {
            // The byte counts pairs, so it is doubled to get the number of shorts to read for this
            // appearance.
            r = GameConstants.PMFile_readByte() << 1;
            d_appearances[k] = new short[r];
            for (int l = 0; l < d_appearances[k].length; l++) {
                d_appearances[k][l] = GameConstants.PMFile_readShort();
            }
        }

        d_appearances = ArrayOptimizer.Optimize(d_appearances);

        // Two unused bytes
        GameConstants.PMFile_readByte();
        GameConstants.PMFile_readByte();
        // Tile groups: a group count, then for each group a length byte followed by that many tile
        // bytes.
        r = GameConstants.PMFile_readByte();
        d_tileArrays = new byte[r][];
        for (int k = 0; k < d_tileArrays.length; k++) {
            r = GameConstants.PMFile_readByte();
            d_tileArrays[k] = new byte[r];
            for (int l = 0; l < d_tileArrays[k].length; l++) {
                d_tileArrays[k][l] = GameConstants.PMFile_readByte();
            }
        }
        d_tileArrays = ArrayOptimizer.Optimize(d_tileArrays);
        // Item definitions, one record per item index, translated through the same lookup table as
        // object ids where the field is an id.
        r = GameConstants.PMFile_readByte();
        d_itemDescStringIds = new short[r];
        d_itemIcons = new short[r];
        d_itemFlags = new int[r];
        d_itemBuyPrices = new short[r];
        d_itemSellPrices = new short[r];
        d_itemMaxInventory = new byte[r];
        for (int k = 0; k < d_itemDescStringIds.length; k++) {
            d_itemDescStringIds[k] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            d_itemIcons[k] = AnimationManager.SimsWorldConstants_SIMSWORLD_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            d_itemFlags[k] = GameConstants.PMFile_readInt();
            d_itemBuyPrices[k] = GameConstants.PMFile_readShort();
            d_itemSellPrices[k] = GameConstants.PMFile_readShort();
            d_itemMaxInventory[k] = GameConstants.PMFile_readByte();
        }

        // Recipe records: produced item, replenish amount, then a length-prefixed list of
        // ingredient bytes.
        r = GameConstants.PMFile_readByte();
        d_recipeItems = new byte[r];
        d_recipeReplenishes = new byte[r];
        d_recipeIngredients = new short[r][];
        for (int k = 0; k < d_recipeItems.length; k++) {
            d_recipeItems[k] = GameConstants.PMFile_readByte();
            d_recipeReplenishes[k] = GameConstants.PMFile_readByte();
            r = GameConstants.PMFile_readByte();
            d_recipeIngredients[k] = new short[r];
            for (int l = 0; l < d_recipeIngredients[k].length; l++) {
                d_recipeIngredients[k][l] = (short) GameConstants.PMFile_readByte();
            }
        }
        d_recipeIngredients = ArrayOptimizer.Optimize(d_recipeIngredients);
        // Closes resource 89; initHouses opens its own resource next and relies on this file being
        // closed first.
        GameConstants.PMFile_closeFile();
    }

    /**
     * Reads resource 87: for each house a macro object id, then rooms (x, y, width, height, floor,
     * wall), doors (x, y, width) and placed objects (x, z, type, facing), with ids translated
     * through HOUSES_SYMBOL_LOOKUPS.
     */
    private void initHouses() {
        Cursor.ResourceManager_loadBinaryFile(87);
        byte numHouseDefs = GameConstants.PMFile_readByte();
        d_houseMacroObjects = new short[numHouseDefs];
        d_houseRoomXs = new byte[numHouseDefs][];
        d_houseRoomYs = new byte[numHouseDefs][];
        d_houseRoomWidths = new byte[numHouseDefs][];
        d_houseRoomHeights = new byte[numHouseDefs][];
        d_houseRoomFloors = new byte[numHouseDefs][];
        d_houseRoomWalls = new byte[numHouseDefs][];
        d_houseDoorXs = new byte[numHouseDefs][];
        d_houseDoorYs = new byte[numHouseDefs][];
        d_houseDoorWidths = new byte[numHouseDefs][];
        d_houseObjectXs = new byte[numHouseDefs][];
        d_houseObjectZs = new byte[numHouseDefs][];
        d_houseObjectTypes = new short[numHouseDefs][];
        d_houseObjectFacingDirs = new byte[numHouseDefs][];
        for (int i = 0; i < numHouseDefs; i++) {
            d_houseMacroObjects[i] = Cursor.SimsHousesConstants_HOUSES_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            byte count = GameConstants.PMFile_readByte();
            d_houseRoomXs[i] = new byte[count];
            d_houseRoomYs[i] = new byte[count];
            d_houseRoomWidths[i] = new byte[count];
            d_houseRoomHeights[i] = new byte[count];
            d_houseRoomFloors[i] = new byte[count];
            d_houseRoomWalls[i] = new byte[count];
            for (int j = 0; j < count; j++) {
                d_houseRoomXs[i][j] = GameConstants.PMFile_readByte();
                d_houseRoomYs[i][j] = GameConstants.PMFile_readByte();
                d_houseRoomWidths[i][j] = GameConstants.PMFile_readByte();
                d_houseRoomHeights[i][j] = GameConstants.PMFile_readByte();
                // Floor and wall ids are narrowed to bytes because they are later used as indexes
                // into the tile groups, which are small.
                d_houseRoomFloors[i][j] = (byte) Cursor.SimsHousesConstants_HOUSES_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
                d_houseRoomWalls[i][j] = (byte) Cursor.SimsHousesConstants_HOUSES_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            }

            byte numDoors = GameConstants.PMFile_readByte();
            d_houseDoorXs[i] = new byte[numDoors];
            d_houseDoorYs[i] = new byte[numDoors];
            d_houseDoorWidths[i] = new byte[numDoors];
            for (int j = 0; j < numDoors; j++) {
                d_houseDoorXs[i][j] = GameConstants.PMFile_readByte();
                d_houseDoorYs[i][j] = GameConstants.PMFile_readByte();
                d_houseDoorWidths[i][j] = GameConstants.PMFile_readByte();
            }

            short numObjects = GameConstants.PMFile_readShort();
            d_houseObjectXs[i] = new byte[numObjects];
            d_houseObjectZs[i] = new byte[numObjects];
            d_houseObjectTypes[i] = new short[numObjects];
            d_houseObjectFacingDirs[i] = new byte[numObjects];
            for (int j = 0; j < numObjects; j++) {
                d_houseObjectXs[i][j] = GameConstants.PMFile_readByte();
                d_houseObjectZs[i][j] = GameConstants.PMFile_readByte();
                d_houseObjectTypes[i][j] = Cursor.SimsHousesConstants_HOUSES_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
                d_houseObjectFacingDirs[i][j] = (byte) Cursor.SimsHousesConstants_HOUSES_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
            }

        }
        // The file is closed before optimising, since Optimize works only on the arrays already in
        // memory.
        GameConstants.PMFile_closeFile();

        /* Optimize loaded arrays */
        d_houseRoomXs = ArrayOptimizer.Optimize(d_houseRoomXs);
        d_houseRoomYs = ArrayOptimizer.Optimize(d_houseRoomYs);
        d_houseRoomWidths = ArrayOptimizer.Optimize(d_houseRoomWidths);
        d_houseRoomHeights = ArrayOptimizer.Optimize(d_houseRoomHeights);
        d_houseRoomFloors = ArrayOptimizer.Optimize(d_houseRoomFloors);
        d_houseRoomWalls = ArrayOptimizer.Optimize(d_houseRoomWalls);
        d_houseDoorXs = ArrayOptimizer.Optimize(d_houseDoorXs);
        d_houseDoorYs = ArrayOptimizer.Optimize(d_houseDoorYs);
        d_houseDoorWidths = ArrayOptimizer.Optimize(d_houseDoorWidths);
        d_houseObjectXs = ArrayOptimizer.Optimize(d_houseObjectXs);
        d_houseObjectZs = ArrayOptimizer.Optimize(d_houseObjectZs);
        d_houseObjectTypes = ArrayOptimizer.Optimize(d_houseObjectTypes);
        d_houseObjectFacingDirs = ArrayOptimizer.Optimize(d_houseObjectFacingDirs);
    }

    /**
     * Allocates the 200-slot player layout on first use only, then resets it to house 0's default
     * objects; initHouses must have run, since house 0's arrays are copied.
     */
    public void initPlayerHouse() {
        if (m_playerHouseObjectXs == null) {
            int PLAYER_HOUSE_MAX_OBJECTS = 200;
            m_playerHouseObjectXs = new byte[PLAYER_HOUSE_MAX_OBJECTS];
            m_playerHouseObjectZs = new byte[PLAYER_HOUSE_MAX_OBJECTS];
            m_playerHouseObjectTypes = new short[PLAYER_HOUSE_MAX_OBJECTS];
            m_playerHouseObjectFacingDirs = new byte[PLAYER_HOUSE_MAX_OBJECTS];
        }

        // Every slot is freed first so that slots beyond house 0's object count stay at -1 after
        // the copies below fill the leading slots.
        ArrayHandler.fillArray(m_playerHouseObjectTypes, (short) -1);
        byte[] objectXs = d_houseObjectXs[0];
        byte[] objectZs = d_houseObjectZs[0];
        short[] objectTypes = d_houseObjectTypes[0];
        byte[] objectFacingDirs = d_houseObjectFacingDirs[0];
        System.arraycopy(objectXs, 0, m_playerHouseObjectXs, 0, objectXs.length);
        System.arraycopy(objectZs, 0, m_playerHouseObjectZs, 0, objectZs.length);
        System.arraycopy(objectTypes, 0, m_playerHouseObjectTypes, 0, objectTypes.length);
        System.arraycopy(objectFacingDirs, 0, m_playerHouseObjectFacingDirs, 0, objectFacingDirs.length);
    }

    ////////////////////////////////////////
    // Creating objects
    ////////////////////////////////////////
    public int objectBuy(int objectType, int worldX, int worldZ, int facingDir) {
        // Takes the first free slot (type -1); with no free slot it returns -1 and changes
        // nothing. World coordinates are shifted down to tile indices, e.g. worldX = (3 << 19) +
        // 100 gives tile 3.
        int idx = ArrayHandler.indexOf((short) -1, m_playerHouseObjectTypes);
        if (idx != -1) {
            m_playerHouseObjectTypes[idx] = (short) objectType;
            m_playerHouseObjectXs[idx] = (byte) coordWorldToWorldTileX(worldX);
            m_playerHouseObjectZs[idx] = (byte) coordWorldToWorldTileZ(worldZ);
            m_playerHouseObjectFacingDirs[idx] = (byte) facingDir;
        }
        return idx;
    }

    public int objectBuyNoRecalc(int objectType, byte tileX, byte tileZ, int facingDir) {
        // Takes tile coordinates directly; callers must ensure a free slot exists, since the index
        // from indexOf is used without a check.
        int idx = ArrayHandler.indexOf((short) -1, m_playerHouseObjectTypes);
        m_playerHouseObjectTypes[idx] = (short) objectType;
        m_playerHouseObjectXs[idx] = tileX;
        m_playerHouseObjectZs[idx] = tileZ;
        m_playerHouseObjectFacingDirs[idx] = (byte) facingDir;
        return idx;
    }

    /**
     * Frees the slot so later indexOf(-1) searches can reuse it, and asks Main.m_simData to drop
     * what it stores for this slot index.
     */
    public void objectSell(int idx) {
        m_playerHouseObjectTypes[idx] = -1;
        m_playerHouseObjectXs[idx] = 0;
        m_playerHouseObjectZs[idx] = 0;
        m_playerHouseObjectFacingDirs[idx] = -1;

        Main.m_simData.removeObjectValue(0, idx);
    }

    public void objectRotate(int idx, int facingDir) {
        m_playerHouseObjectFacingDirs[idx] = (byte) facingDir;
    }

    public void objectChange(int idx, int objectType) {
        m_playerHouseObjectTypes[idx] = (short) objectType;
    }

    /**
     * Moves an existing slot to new world coordinates, converting them to tile indices as
     * objectBuy does; the object type is left unchanged.
     */
    public void objectChange(int idx, int worldX, int worldZ, int facingDir) {
        m_playerHouseObjectXs[idx] = (byte) coordWorldToWorldTileX(worldX);
        m_playerHouseObjectZs[idx] = (byte) coordWorldToWorldTileZ(worldZ);
        m_playerHouseObjectFacingDirs[idx] = (byte) facingDir;
    }

    /**
     * Resets the saved layout to house 0's defaults, as for a new game.
     */
    public void resetRMSGameData() {
        initPlayerHouse();
    }

    /**
     * Reads five bytes per slot (short type, then x, z and facing bytes) in the same order
     * saveRMSGameData writes them, 1000 bytes for 200 slots; the arrays must already exist, since
     * their length drives the loop.
     */
    public void loadRMSGameData(DataInputStream stream) throws IOException {
        for (int i = 0; i < m_playerHouseObjectTypes.length; i++) {
            m_playerHouseObjectTypes[i] = stream.readShort();
            m_playerHouseObjectXs[i] = stream.readByte();
            m_playerHouseObjectZs[i] = stream.readByte();
            m_playerHouseObjectFacingDirs[i] = stream.readByte();
        }
    }

    public void saveRMSGameData(DataOutputStream stream) throws IOException {
        for (int i = 0; i < m_playerHouseObjectTypes.length; i++) {
            stream.writeShort(m_playerHouseObjectTypes[i]);
            stream.writeByte(m_playerHouseObjectXs[i]);
            stream.writeByte(m_playerHouseObjectZs[i]);
            stream.writeByte(m_playerHouseObjectFacingDirs[i]);
        }
    }

    /**
     * Only stores the rectangle; tile maps created afterwards in the prepare methods and
     * renderWorld's clipping read it, so it should be set before a map is prepared.
     */
    public void setViewport(int m_viewportX, int m_viewportY, int m_viewportWidth, int m_viewportHeight) {
        this.m_viewportX = m_viewportX;
        this.m_viewportY = m_viewportY;
        this.m_viewportWidth = m_viewportWidth;
        this.m_viewportHeight = m_viewportHeight;
    }

    ////////////////////////////////////////
    // Maps
    ////////////////////////////////////////
    private void clearAttribLayer() {
        if (m_attributesLayer == null) {
            m_attributesLayer = new byte[64 * 64];
        }
        ArrayHandler.fillArray(m_attributesLayer, (byte) 0);
    }

    /**
     * m_houseId is set before createObjectsHouse because that method reads the field to decide
     * whether to use the player's layout; the attribute grid is cleared before the tile map paints
     * walls into it.
     */
    public void prepareWorldHouse(int houseId) {
        m_houseId = houseId;
        clearAttribLayer();
        prepareHouseTileMap(houseId);
        createObjectsHouse(houseId);
        if (houseId == 0) {
            potentialVisitor = Main.m_simData.determinePotentialVisitor();

        } else {
            potentialVisitor = -1;
        }
    }

    /**
     * Creates every object of a house from either the definition or the player's layout,
     * substitutes tiered objects by inventory, draws the drawGarden area and drawRoad, places the
     * player, then places resident sims on free slots of a chosen type.
     */
    public void createObjectsHouse(int houseId) {
        byte[] objectXs = d_houseObjectXs[houseId];
        byte[] objectZs = d_houseObjectZs[houseId];
        short[] objectTypes = d_houseObjectTypes[houseId];
        byte[] objectFacingDirs = d_houseObjectFacingDirs[houseId];
        // For house 0 the player's editable layout replaces the house definition.
        if ((m_houseId == 0)) {
            objectXs = m_playerHouseObjectXs;
            objectZs = m_playerHouseObjectZs;
            objectTypes = m_playerHouseObjectTypes;
            objectFacingDirs = m_playerHouseObjectFacingDirs;
        }

        boolean drawingGarden = false;
        byte gardenX = 0;
        byte gardenZ = 0;

        for (int i = 0; i < objectTypes.length; i++) {

            if (objectTypes[i] != -1) {
                short objectType = objectTypes[i];

                // Placeholder objects show the best matching inventory item, or nothing
                if (objectTypes[i] == 17) {
                    // The highest tier present in the inventory wins: if count 2 is zero but count
                    // 1 is 3, slot type 17 shows type 19; with none of the three items the slot
                    // shows nothing.
                    if (Main.m_simData.getInventoryCount(2) > 0) {
                        objectType = 20;
                    } else if (Main.m_simData.getInventoryCount(1) > 0) {
                        objectType = 19;
                    } else if (Main.m_simData.getInventoryCount(0) > 0) {
                        objectType = 18;
                    } else {
                        objectType = -1;
                    }
                } else if (objectTypes[i] == 25) {
                    if (Main.m_simData.getInventoryCount(9) > 0) {
                        objectType = 28;
                    } else if (Main.m_simData.getInventoryCount(8) > 0) {
                        objectType = 27;
                    } else if (Main.m_simData.getInventoryCount(7) > 0) {
                        objectType = 26;
                    } else {
                        objectType = -1;
                    }
                } else if (objectTypes[i] == 21) {
                    if (Main.m_simData.getInventoryCount(16) > 0) {
                        objectType = 24;
                    } else if (Main.m_simData.getInventoryCount(15) > 0) {
                        objectType = 23;
                    } else if (Main.m_simData.getInventoryCount(14) > 0) {
                        objectType = 22;
                    } else {
                        objectType = -1;
                    }
                } else if (objectTypes[i] == 29) {
                    if (Main.m_simData.getInventoryCount(23) > 0) {
                        objectType = 32;
                    } else if (Main.m_simData.getInventoryCount(22) > 0) {
                        objectType = 31;
                    } else if (Main.m_simData.getInventoryCount(21) > 0) {
                        objectType = 30;
                    } else {
                        objectType = -1;
                    }
                }

                // The slot index i is passed so that the created object refers back to its slot,
                // which objectSell and removeObjectValue use.
                if (objectType != -1) {
                    StateInGame.createObjectOnWorldTile(objectType, objectXs[i], objectZs[i], objectFacingDirs[i], i);
                }

                // Only the first object whose parent type is 15 anchors the garden; the check uses
                // the slot's stored type, not the substituted one, so an empty tiered slot can
                // still anchor it.
                if (!drawingGarden) {
                    if (d_objectParents[objectTypes[i]] == 15) {
                        drawingGarden = true;
                        gardenX = objectXs[i];
                        gardenZ = objectZs[i];
                    }
                }
            }
        }

        // A fixed 3x3 area is drawn, shifted by 32 in x into tile map space, matching the
        // houseOriginX used when drawing rooms.
        if (drawingGarden) {
            final int w = 3;
            final int h = w;
            drawGarden(gardenX + 32, gardenZ, w, h);
        }

        // drawRoad looks up an object of parent type 9, so it must run after the house objects
        // have been created above.
        drawRoad();

        int bedIdx;
        int nextBedNpc, objType;
        // Type 3 slots are used when visiting another house after a previous map mode other than
        // 0, otherwise type 2; the player is created on the first slot of that type, so the layout
        // must contain one.
        if (m_houseId != 0 && StateInGame.m_mapModePrev != 0) {
            objType = 3;
        } else {
            objType = 2;
        }
        bedIdx = ArrayHandler.indexOf((short) objType, objectTypes);
        StateInGame.createObjectOnWorldTile(0, objectXs[bedIdx], objectZs[bedIdx], objectFacingDirs[bedIdx], 0);

        // Every object whose type is not 0 (the player) is destroyed before residents are placed
        // again, so preparing a house twice does not duplicate sims.
        MapObjectSim[] simObjects = StateInGame.getSimObjects();
        for (int i = 0; i < simObjects.length; i++) {
            if (simObjects[i].getType() != 0) {
                simObjects[i].destroy();
            }
        }

        // When the player took a type 2 slot, searching for further type 2 slots continues after
        // it; otherwise it starts at index 0.
        nextBedNpc = (objType == 2) ? bedIdx : -1;

        final int numSims = Main.m_simData.getSimCount();
        // A resident sim is placed only if its home is this house and its time flags include 8;
        // placement stops once StateInGame has no free bank left.
        for (int i = 1 /* skip 0: Player */; i < numSims; i++) {
            if (Main.m_simData.getSimHome(i) != houseId) {
                continue;
            }

            final int flags = Main.m_simData.getTimeFlags(i);
            if ((flags & 8) == 0) {
                continue;
            }
            if (StateInGame.nextAvailableBank() == -1) {
                break;
            }
            // With the player on type 2, each resident looks for the first type 3 slot from index
            // 0; otherwise each resident takes the next type 2 slot after the previous one.
            if (objType == 2) {
                nextBedNpc = ArrayHandler.indexOf(3, objectTypes, 0);
            } else {
                nextBedNpc = ArrayHandler.indexOf(2, objectTypes, nextBedNpc + 1);
            }

            if (nextBedNpc >= 0) {
                MapObjectSim sim = (MapObjectSim) StateInGame.createObjectOnWorldTile(
                        1,
                        objectXs[nextBedNpc], objectZs[nextBedNpc],
                        objectFacingDirs[nextBedNpc], i);
                // Residents whose time flags include 0x10 are put in bed with a 30 percent chance.
                if ((flags & 0x10) != 0 && Main.randPercent() < 30) {
                    StateInGame.putSimInBed(sim);
                }
            }
        }
    }

    /**
     * Scans only the player's layout for an object with flag 0x40000 on exactly tile (x, z).
     */
    public boolean isBenchTopObjectAt(int x, int z) {
        byte[] objectXs = m_playerHouseObjectXs;
        byte[] objectZs = m_playerHouseObjectZs;
        short[] objectTypes = m_playerHouseObjectTypes;
        for (int i = 0; i < objectTypes.length; i++) {
            int objectType = objectTypes[i];
            if (objectType == -1) {
                continue;
            }
            if ((d_objectFlags[objectType] & 0x40000) != 0) {
                if (x == objectXs[i] && z == objectZs[i]) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the lowest facing whose flag is set: rotations 512 | 1024 gives 1, and a mask of 0
     * gives -1.
     */
    public int getFirstFacing(int rotations) {
        for (int i = 0; i < ROTATION_FLAGS.length; i++) {
            if ((rotations & ROTATION_FLAGS[i]) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the h tiles just behind the footprint and requires each to carry the 0x40 wall bit.
     * For dir 0 at x=5, z=3, w=2, h=2 it checks tiles (3,3) and (3,2); dir 2 checks (7,3) and
     * (7,4). Any dir other than 0 to 3 returns true without checking.
     */
    public boolean isAgainstWall(final int x, final int z, final int w, final int h, final int dir) {
        boolean against = true;
        int sgn;

        if (dir == 0 || dir == 2) {
            sgn = +1;
            if (dir == 2) {
                sgn = -1;
            }

            for (int i = 0, endX = x - w * sgn, endZ = z; i < h && against; i++, endZ -= sgn) {
                against = (getAttribute(endX, endZ) & 0x40) != 0;
            }
        } else if (dir == 1 || dir == 3) {
            sgn = +1;
            if (dir == 3) {
                sgn = -1;
            }

            for (int i = 0, endX = x, endZ = z - w * sgn; i < h && against; i++, endX -= sgn) {
                against = (getAttribute(endX, endZ) & 0x40) != 0;
            }
        }
        return against;
    }

    /**
     * Builds a mask of the facings in which the object type fits at tile (x, z); each facing must
     * be allowed by the type's flags, then pass the footprint, interest point and wall checks, and
     * any failing check skips just that facing.
     */
    public int getObjectValidRotations(int objType, final int x, final int z) {
        int objFlags = d_objectFlags[objType];
        final byte w = d_objectFootprintWidths[objType];
        final byte h = d_objectFootprintHeights[objType];

        // Get the object's interest points:
        int numInterestPoints = getObjectInterestPointCount(objType);

        int rotations = 0;
        for (int i = 0; i < ROTATION_FLAGS.length; i++) {
            int rotFlag = ROTATION_FLAGS[i];
            if ((objFlags & rotFlag) == 0) {
                // Object doesn't have this flag:
                GlobalConstants.PMDebug_println("skip rot");
                continue;
            }

            byte ww, hh;
            ww = w;
            hh = h;
            // Facings 1 and 3 turn the object a quarter, so the footprint's width and height swap
            // for the walkability test.
            if (i == 1 || i == 3) {
                ww = h;
                hh = w;
            }
            // Objects with flag 0x40000 skip the walkability test, since createBuildPoints places
            // them on other objects' tiles.
            if ((objFlags & 0x40000) == 0 && !checkFootprintOK(x, z, ww, hh)) {
                GlobalConstants.PMDebug_println("skip footprint");
                continue;
            }

            // Check interest point positions
            if (numInterestPoints > 0) {
                // At least one interest point must land on a walkable tile; a type with no
                // interest points skips this test.
                int numInterestPointsOnWalkable = 0;
                for (int p = 0; p < numInterestPoints; p++) {
                    int iptX = x + getObjectInterestPointX(objType, p, i);
                    int iptZ = z + getObjectInterestPointZ(objType, p, i);
                    if (isWorldTileWalkable(iptX, iptZ)) {
                        numInterestPointsOnWalkable++;
                    }
                }

                if (numInterestPointsOnWalkable < 1) {
                    GlobalConstants.PMDebug_println("skip interest");
                    continue;
                }
            }

            // Flag 0x80000 requires a wall behind the object and flag 0x100000 forbids one; a type
            // with neither flag ignores walls.
            if ((objFlags & 0x80000) != 0
                    && !isAgainstWall(x, z, w, h, i)) {
                // Object must stand against a wall
                GlobalConstants.PMDebug_println("skip !againstWall");
                continue;
            }

            if ((objFlags & 0x100000) != 0
                    && isAgainstWall(x, z, w, h, i)) {
                // Object must not stand against a wall
                GlobalConstants.PMDebug_println("skip againstWall");
                continue;
            }
            rotations |= rotFlag;
        }

        return rotations;
    }

    // Creates build markers on bench tops or at matching object slots
    public int createBuildPoints(final int objectType) {
        // Counts and creates markers for placing objectType in the player's layout: bench-top
        // types get a type 9 marker on each free tile of every object with flag 0x20000, other
        // types get a type 8 marker on each replaceable slot of the same footprint.
        byte[] objXs = m_playerHouseObjectXs;
        byte[] objZs = m_playerHouseObjectZs;
        short[] objectTypes = m_playerHouseObjectTypes;
        byte[] objFacingDirs = m_playerHouseObjectFacingDirs;

        final int objFlags = d_objectFlags[objectType];
        final byte footprintW = d_objectFootprintWidths[objectType];
        final byte footprintH = d_objectFootprintHeights[objectType];
        final byte parentType = d_objectParents[objectType];
        int count = 0;

        for (int i = 0, len = objectTypes.length; i < len; i++) {
            short curObjectType = objectTypes[i];

            if (curObjectType == -1) {
                // This slot's not occupied:
                continue;
            }

            final byte x = objXs[i];
            final byte z = objZs[i];
            final byte facing = objFacingDirs[i];
            final int curObjFlags = d_objectFlags[curObjectType];
            byte curObjW = d_objectFootprintWidths[curObjectType];
            byte curObjH = d_objectFootprintHeights[curObjectType];

            // Is the new object placed on bench tops?
            if ((objFlags & 0x40000) != 0) {
                // Can the object we want build on this object?
                if ((curObjFlags & 0x20000) != 0) {
                    // Find out how much space we'll have:
                    byte bw = curObjW;
                    byte bh = curObjH;
                    if (facing == 1 || facing == 3) {
                        bw = curObjH;
                        bh = curObjW;
                    }

                    // Build at each point within the bench area:
                    for (int bx = 0; bx < bw; bx++) {
                        for (int bz = 0; bz < bh; bz++) {
                            // Tiles are taken toward lower x and z from the object's anchor,
                            // matching checkFootprintOK; a 2x1 bench at (5,4) facing 0 yields
                            // candidate tiles (5,4) and (4,4).
                            int bx2 = x - bx;
                            int bz2 = z - bz;
                            // A tile that already holds a bench-top object gets no marker.
                            if (isBenchTopObjectAt(bx2, bz2)) {
                                continue;
                            }
                            int rotations = getObjectValidRotations(objectType, bx2, bz2);
                            int validDir = getFirstFacing(rotations);
                            if (validDir != -1) {
                                StateInGame.createObjectOnWorldTile(9, bx2, bz2, validDir, -1);
                                count++;
                            }
                        }
                    }
                }
            } else {
                // Existing objects with flag 4 are replaceable slots; the new type must match
                // their unrotated footprint exactly.
                if ((curObjFlags & 4) != 0
                        // Right size?
                        && ((curObjW == footprintW) && (curObjH == footprintH))
                        // Parents 12, 13 and 18 only fit slots of type 15, all others only the remaining slots
                        && (parentType != 13 && parentType != 12 && parentType != 18
                                ? curObjectType != 15 : curObjectType == 15)) {
                    // Is there space?
                    int rotations = getObjectValidRotations(objectType, x, z);
                    int validDir = getFirstFacing(rotations);
                    if (validDir != -1) {
                        // Is there anyone using this slot?
                        boolean simUsingSlot = false;
                        // A slot is skipped when any sim currently stands on its tile.
                        for (int j = 0; j < Main.m_simData.getSimCount(); j++) {
                            MapObject sim = StateInGame.findSim(j);
                            if (sim != null && x == coordWorldToWorldTileX(sim.getPosX()) && z == coordWorldToWorldTileZ(sim.getPosZ())) {
                                simUsingSlot = true;
                                break;
                            }
                        }
                        if ((!simUsingSlot)) {
                            MapObject obj = StateInGame.createObjectOnWorldTile(8, x, z, validDir, -1);
                            if (obj != null) {
                                // The marker gets z-sort offset -18 when creation succeeds, but
                                // the count rises even if creation returned null.
                                obj.setZSortOffset(-18);
                            }
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Builds a zoom map: clears the attribute grid, loads tile map zoomMapId, blocks tiles from
     * its data, creates its objects snapped to tile centres, then places the player and either an
     * encounter sim or up to three other sims.
     */
    public void prepareWorldZoomMap(int zoomMapId, boolean destUseInteractionPoint) {
        clearAttribLayer();
        SDKImage tilemapImage = Cursor.ResourceManager_loadImage(70);
        TileMap tm = new TileMap(zoomMapId, tilemapImage);
        tm.setViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
        tm.setUseOffscreenBuffer(true);
        m_tileMap = tm;

        initAttributesZoomMap(zoomMapId);
        createObjectsFromTilemap(true);

        // A random type 3 object supplies the fallback player tile and the encounter sim's tile,
        // so the zoom map must contain one.
        MapObject map1 = StateInGame.findRandomObjectByType(3);
        int ppx = coordWorldToWorldTileX(map1.getPosX());
        int ppz = coordWorldToWorldTileZ(map1.getPosZ());

        // When arriving for work, the player appears on interest point 0 of a random object of the
        // type returned by getCareerRabbitHole for the player's career, and action 183 starts at
        // once.
        if (destUseInteractionPoint) {
            MapObject dest = StateInGame.findRandomObjectByType(Main.m_simData.getCareerRabbitHole(Main.m_simData.getSimCareer(0)));
            StateInGame.createObjectOnObjectInterestPoint(0, dest, 0);
            StateInGame.startPlayerAction(183, dest, 0, 0);

            StateInGame.snapCameraAndCursor(dest);
        } else {
            StateInGame.createObjectOnWorldTile(0, ppx, ppz, 3, 0);
        }

        // destroy all NPC sims
        MapObjectSim[] simObjects = StateInGame.getSimObjects();
        for (int i = 0; i < simObjects.length; i++) {
            if (simObjects[i].getType() != 0) {
                simObjects[i].destroy();
            }
        }

        // An encounter sim is placed one tile lower in z than the fallback player tile, made the
        // cursor object and given an open context menu; no other sims spawn in that case.
        int npcId = Main.getEncounterNPCId();
        if (npcId != -1) {
            MapObject npc = StateInGame.createObjectOnWorldTile(1, ppx, ppz - 1, 1, npcId);
            Cursor.setCursorObject(npc);
            StateInGame.showContextMenu(npc);
        } else {
            spawnSimsZoomMap();
            Cursor.setCursorObject(StateInGame.getPlayerSim());
        }
    }

    /**
     * Zoom maps 79 to 82 each map to one sim flag (8, 16, 32, 64); any other map spawns no sims.
     * Sims carrying that flag are placed first, then random sims fill up to three places.
     */
    public void spawnSimsZoomMap() {
        int flagNeeded = -1;
        if (Main.m_nextZoomMapId == 79) {
            flagNeeded = 8;
        }
        if (Main.m_nextZoomMapId == 80) {
            flagNeeded = 16;
        }
        if (Main.m_nextZoomMapId == 81) {
            flagNeeded = 32;
        }
        if (Main.m_nextZoomMapId == 82) {
            flagNeeded = 64;
        }
        if (flagNeeded == -1) {
            return;
        }
        int numSims = Main.m_simData.getSimCount();
        int numSimsCreated = 0;
        final int MAX_SIMS_TO_SPAWN = 3;
        final int[] spawnedSims = new int[MAX_SIMS_TO_SPAWN];
        MapObjectSim simObj = null;
        MapObject mapObject = null;

        int sim;

        // First spawn sims that have the flag for this zoom map
        for (sim = 1; sim < numSims; sim += 1) {
            // stop creating if no more banks available 
            if (StateInGame.nextAvailableBank() == -1) {
                break;
            }

            if (!(numSimsCreated < MAX_SIMS_TO_SPAWN)) {
                break;
            }

            // spawnedSims starts filled with 0, and sim ids here start at 1, so an unused entry
            // never matches a real sim.
            if (ArrayHandler.indexOf(sim, spawnedSims) != -1) {
                continue;
            }

            simObj = null;
            mapObject = null;

            // check if simflag needed for the spawn is set
            if ((Main.m_simData.hasSimGotFlag(sim, flagNeeded))) {
                // Both the interest point object and the created sim must be non-null before the
                // sim counts as spawned.
                mapObject = StateInGame.findRandomMapDestination();

                simObj = (MapObjectSim) StateInGame.createObjectOnObjectInterestPoint(1, mapObject, sim);

                // if succesfully
                if (mapObject != null && simObj != null) {
                    spawnedSims[numSimsCreated++] = sim;

                    // create new random destination
                    mapObject = StateInGame.findRandomMapDestination();

                    // check if reachable, if so start walking
                    if (mapObject.getClosestInterestPoint(simObj.getPosX(), simObj.getPosZ(), true, null) != -1) {
                        simObj.beginSimAction(111, mapObject);
                    }
                }
            }
        }

        // now fill the remaining places with random sims
        if (numSimsCreated < MAX_SIMS_TO_SPAWN) {

            for (sim = 1; sim < numSims; sim += 1) {
                // stop creating if no more banks available 
                if (StateInGame.nextAvailableBank() == -1) {
                    break;
                }

                if (!(numSimsCreated < MAX_SIMS_TO_SPAWN)) {
                    break;
                }

                // This pass makes at most numSims - 1 attempts and random picks may repeat or be
                // skipped, so fewer than three sims may be spawned in total.
                int r = Main.rand(1, numSims - 1);

                simObj = null;
                mapObject = null;

                // check if sim not created before
                if (ArrayHandler.indexOf(r, spawnedSims) != -1) {
                    continue;
                }

                mapObject = StateInGame.findRandomMapDestination();

                simObj = (MapObjectSim) StateInGame.createObjectOnObjectInterestPoint(1, mapObject, r);

                // if succesfully
                if (mapObject != null && simObj != null) {
                    spawnedSims[numSimsCreated++] = r;

                    // create new random destination
                    mapObject = StateInGame.findRandomMapDestination();

                    // check if reachable, if so start walking
                    if (mapObject.getClosestInterestPoint(simObj.getPosX(), simObj.getPosZ(), true, null) != -1) {
                        simObj.beginSimAction(111, mapObject);
                    }
                }
            }
        }
    }

    /**
     * Builds the macro map from tile map 83: blocked attributes come from the tile data, objects
     * are created without snapping, and the player is placed according to where they came from.
     */
    public void prepareWorldMacromap() {
        clearAttribLayer();
        SDKImage tilemapImage = Cursor.ResourceManager_loadImage(69);
        TileMap tm = new TileMap(83, tilemapImage);
        tm.setViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
        tm.setUseOffscreenBuffer(true);
        m_tileMap = tm;

        initAttributesMacromap();
        createObjectsFromTilemap(false);

        int houseId = Main.getNextHouseId();
        // After a zoom map the player appears at the matching macro object type for the previous
        // zoom map id; map 84 instead restores the saved encounter positions and then clears the
        // encounter.
        if (StateInGame.m_mapModePrev == 1) {
            if (Main.m_nextZoomMapIdPREV == 84) {
                StateInGame.createObject(0, Main.getEncounterPlayerX(), Main.getEncounterPlayerZ(), 0, 0);
                int encounterNPC = Main.getEncounterNPCId();
                if (encounterNPC != -1) {
                    StateInGame.createObject(1, Main.getEncounterNPCX(), Main.getEncounterNPCZ(), 0, encounterNPC);
                }
                // clear any encounter
                Main.setupEncounter(null);
            } else if (Main.m_nextZoomMapIdPREV == 79) {
                StateInGame.createObjectOnObjectInterestPoint(0, StateInGame.findRandomObjectByType(111), 0);
            } else if (Main.m_nextZoomMapIdPREV == 80) {
                StateInGame.createObjectOnObjectInterestPoint(0, StateInGame.findRandomObjectByType(113), 0);
            } else if (Main.m_nextZoomMapIdPREV == 81) {
                StateInGame.createObjectOnObjectInterestPoint(0, StateInGame.findRandomObjectByType(112), 0);
            } else if (Main.m_nextZoomMapIdPREV == 82) {
                StateInGame.createObjectOnObjectInterestPoint(0, StateInGame.findRandomObjectByType(114), 0);
            }
        } else if (houseId != -1) {
            // find proper macroobj position
            StateInGame.createObjectOnObjectInterestPoint(0, StateInGame.findRandomObjectByType(d_houseMacroObjects[houseId]), 0);
        }
    }

    /**
     * Creates objects and animated decorations listed in the current tile map; screen pixel
     * positions are shifted into 16.16 and converted to world coordinates, and snapping moves them
     * to the centre of their tile.
     */
    private void createObjectsFromTilemap(boolean snapToTiles) {
        int numObjs, x, y, objectType;
        numObjs = m_tileMap.getObjectCount();
        short[] objectData = m_tileMap.getObjectData();
        for (int i = 0; i < numObjs; i++) {
            // 3 shorts per entry: type, screen x, screen y
            int j = i * 3;
            objectType = (int) objectData[j + 0];
            // Screen pixels become 16.16 values so the world conversion keeps sub-pixel precision;
            // e.g. screen (528, 272) maps to world x = 1 << 19, z = 0, the corner of tile (1, 0).
            x = (int) objectData[j + 1] << 16;
            y = (int) objectData[j + 2] << 16;
            // The original screen values are kept because x is overwritten before the z conversion
            // needs it.
            int ssx = x, ssy = y;
            x = coordScreenToWorldX(x, y);
            y = coordScreenToWorldZ(ssx, ssy);
            if (snapToTiles) {
                x = coordWorldTileToWorldCenterX(coordWorldToWorldTileX(x));
                y = coordWorldTileToWorldCenterZ(coordWorldToWorldTileZ(y));
            }
            // Only type 65 objects receive their list index as id; every other object gets -1.
            if (objectType == 65) {
                StateInGame.createObject(objectType, x, y, 0, i);
            } else {
                StateInGame.createObject(objectType, x, y, 0, -1);
            }
        }

        numObjs = m_tileMap.getAnimCount();
        objectData = m_tileMap.getAnimData();
        for (int i = 0; i < numObjs; i++) {
            int j = i * 3;
            short animId = objectData[j + 0];
            x = (int) objectData[j + 1] << 16;
            y = (int) objectData[j + 2] << 16;
            int ssx = x, ssy = y;
            x = coordScreenToWorldX(x, y);
            y = coordScreenToWorldZ(ssx, ssy);
            if (snapToTiles) {
                x = coordWorldTileToWorldCenterX(coordWorldToWorldTileX(x));
                y = coordWorldTileToWorldCenterZ(coordWorldToWorldTileZ(y));
            }
            // Each animation becomes a type 99 object playing animId; some anim ids get a negative
            // z-sort offset so they draw behind neighbouring objects.
            MapObject obj = StateInGame.createObject(99, x, y, 0, -1);
            obj.setAnim(animId);

            if (animId == 244 || animId == 245
                    || animId == 242 || animId == 243) {
                obj.setZSortOffset(-18);
            }

            if (animId == 249 || animId == 250
                    || animId == 251 || animId == 252
                    || animId == 253) {
                obj.setZSortOffset(-25);
            }

        }
    }

    /**
     * Releases only the tile maps; the definitions and the attribute grid stay, and the next
     * prepare method rebuilds the maps.
     */
    public void unload() {
        m_tileMap = null;
        m_tileMapWalls = null;
        Event.PMSystem_forceGC();
    }

    ////////////////////////////////////////
    // Rendering
    ////////////////////////////////////////
    public void renderWorld() {

        // The caller's clip is saved and restored at the end so drawing outside the world is
        // unaffected by the viewport clip set here.
        TileMap tileMap = m_tileMap;

        int clx = ArrayOptimizer.PMGraphics_getClipX();
        int cly = ArrayOptimizer.PMGraphics_getClipY();
        int clw = ArrayOptimizer.PMGraphics_getClipWidth();
        int clh = ArrayOptimizer.PMGraphics_getClipHeight();
        ArrayOptimizer.PMGraphics_setClip(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);

        // The tile map camera is the top-left corner: a 240 pixel wide viewport subtracts 120 <<
        // 16 from the camera centre; camOffsetZ shifts the vertical position only.
        tileMap.setCameraX(m_cameraPosX - ((m_viewportWidth >> 1) << 16));
        tileMap.setCameraY(m_cameraPosZ - ((m_viewportHeight >> 1) << 16) + StateInGame.camOffsetZ);

        // Render tilemaps
        tileMap.render();
        // Objects are drawn after the tile map so they appear on top of it.
        if (!StateInGame.m_debugHideObjects) {
            renderObjects2D();
        }

        ArrayOptimizer.PMGraphics_setClip(clx, cly, clw, clh);
    }

    public int getCameraPixelX() {
        // Screen pixel at which screen position 0 appears: with viewportX 0, width 240 and
        // m_cameraPosX = 100 << 16 it is 120 - 100 = 20, and objects add coordWorldToScreenPixelsX
        // to it.
        return m_viewportX + (m_viewportWidth >> 1) - (m_cameraPosX >> 16);
    }

    public int getCameraPixelY() {
        return m_viewportY + (m_viewportHeight >> 1) - (m_cameraPosZ >> 16);
    }

    ////////////////////////////////////////
    // Coordinate translation
    ///////////////////////////////////////
    // World coordinates (x,z) are 16.16 fixed point; a world tile is 1 << 19 wide.
    public int coordWorldToScreenX(int x, int z) {
        // Isometric projection in 16.16: one tile step in x (1 << 19) moves 16 pixels right and 8
        // down, one step in z moves 16 left and 8 down, and (512, 264) is the screen position of
        // world origin.
        return ((x - z) << 1) + (512 << 16);
    }

    public int coordWorldToScreenY(int x, int z) {
        return x + z + (264 << 16);
    }

    public int coordWorldToScreenPixelsX(int x, int z) {
        // Pixel versions of the projection: shifting x - z by 15 instead of 16 applies the factor
        // of two; world (1 << 19, 0) gives pixel (528, 272).
        return ((x - z) >> 15) + 512;
    }

    public int coordWorldToScreenPixelsY(int x, int z) {
        return ((x + z) >> 16) + 264;
    }

    public int coordScreenToWorldX(int x, int z) {
        // Inverse of the projection: half of the centred screen x is x - z and the centred screen
        // y is x + z, so their sum halved is x; the z version negates the first term to get z.
        return (((x - (512 << 16)) >> 1) + (z - (264 << 16))) >> 1;
    }

    public int coordScreenToWorldZ(int x, int z) {
        return (((-(x - (512 << 16))) >> 1) + (z - (264 << 16))) >> 1;
    }

    public int coordWorldTileToScreenTileX(int tileX, int tileZ) {
        // Tile index form of the same projection, used to locate tiles in the tile map arrays:
        // tile (3, 1) maps to screen column 2, row 4.
        return tileX - tileZ;
    }

    public int coordWorldTileToScreenTileY(int tileX, int tileZ) {
        return tileX + tileZ;
    }

    public int coordWorldTileToWorldCenterX(int tileX) {
        // Adds half a tile (1 << 18) to the tile's corner: tile 2 gives 1048576 + 262144 =
        // 1310720.
        return (tileX << 19) + (((1 << 19) >> 1));
    }

    public int coordWorldTileToWorldCenterZ(int tileZ) {
        return (tileZ << 19) + (((1 << 19) >> 1));
    }

    public int coordWorldToWorldTileX(int x) {
        // The arithmetic shift rounds toward negative infinity, so a world x of -1 falls in tile
        // -1, not tile 0.
        return x >> 19;
    }

    public int coordWorldToWorldTileZ(int z) {
        return z >> 19;
    }

    ////////////////////////////////////////
    // Collision detection
    ////////////////////////////////////////
    public boolean isWorldPointWalkable(int x, int z) {
        return isWorldTileWalkable(coordWorldToWorldTileX(x), coordWorldToWorldTileZ(z));
    }

    public boolean isWorldTileWalkable(int tx, int tz) {
        return (getAttribute(tx, tz) & 0x80) == 0;
    }

    /**
     * The grid covers tiles -32 to 31 on each axis, stored with a +32 offset; anything outside
     * reports 0x80 so map edges read as blocked. Stored bytes are sign-extended, so a blocked tile
     * returns a negative int; callers only test bits with &, which is unaffected.
     */
    public int getAttribute(int tx, int tz) {
        tx += 32;
        tz += 32;
        if (tx < 0 || tx >= 64 || tz < 0 || tz >= 64) {
            return 0x80;
        }
        return m_attributesLayer[tx + tz * 64];
    }

    /**
     * Clears with clearMask, then sets setMask: (0xFF, 0x80) marks a tile blocked and keeps its
     * other bits, (~0x80, 0) unblocks it. Tiles outside -32 to 31 are ignored.
     */
    private void setAttribute(int tx, int tz, int clearMask, int setMask) {
        tx += 32;
        tz += 32;
        if (tx < 0 || tx >= 64 || tz < 0 || tz >= 64) {
            return;
        }
        m_attributesLayer[tx + tz * 64] &= clearMask;
        m_attributesLayer[tx + tz * 64] |= setMask;
    }

    /**
     * Unlike setAttribute this has no range check, so callers must keep the whole rectangle within
     * tiles -32 to 31.
     */
    public void paintAttributes(int x, int z, int w, int h, int clearMask, int setMask) {
        for (int xx = 32 + x; xx < 32 + x + w; xx++) {
            for (int zz = 32 + z; zz < 32 + z + h; zz++) {
                int i = xx + zz * 64;
                m_attributesLayer[i] &= clearMask;
                m_attributesLayer[i] |= setMask;
            }
        }
    }

    /**
     * The footprint extends from (x, z) toward lower coordinates: w=2, h=1 at (4,4) checks (4,4)
     * and (3,4). A zero width or height passes without any check.
     */
    public boolean checkFootprintOK(final int x, final int z, final int w, final int h) {
        for (int xx = 0; xx < w; xx++) {
            for (int zz = 0; zz < h; zz++) {
                // Check all tiles for walkability:
                if (!isWorldTileWalkable(x - xx, z - zz)) {
                    // Blocked.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates both 64x64 tile maps on first use, then paints rooms, wall rings and door openings
     * into the attribute grid, draws floor and wall tiles from them, fixes up tile joins, derives
     * the remaining blocked tiles from the walls, and refreshes the offscreen buffer.
     */
    private void prepareHouseTileMap(int houseId) {
        // Make sure we have the maps rolling:
        if (m_tileMap == null) {
            SDKImage img1 = Cursor.ResourceManager_loadImage(70);
            TileMap tm = new TileMap(64, 64, img1);
            tm.setViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
            tm.setUseOffscreenBuffer(true);
            m_tileMap = tm;
        }
        if (m_tileMapWalls == null) {
            SDKImage img2 = Cursor.ResourceManager_loadImage(71);
            TileMap tm = new TileMap(64, 64, img2);
            m_tileMapWalls = tm;
            m_tileMapWalls.setViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
            m_tileMap.setLinkedTileMap(m_tileMapWalls);
        }

        byte[] roomXs = d_houseRoomXs[houseId];
        byte[] roomYs = d_houseRoomYs[houseId];
        byte[] roomWidths = d_houseRoomWidths[houseId];
        byte[] roomHeights = d_houseRoomHeights[houseId];
        byte[] roomFloors = d_houseRoomFloors[houseId];
        byte[] roomWalls = d_houseRoomWalls[houseId];
        byte[] doorXs = d_houseDoorXs[houseId];
        byte[] doorYs = d_houseDoorYs[houseId];
        byte[] doorWidths = d_houseDoorWidths[houseId];

        // Convert rooms into attributes:
        // bit 7   : wall bit
        // bit 4   : inside a room
        // bit 3..0: room index (+1) for floors/walls
        final int NUM_ROOMS = roomXs.length;
        final int NUM_DOORS = doorXs.length;
        int x, y, w, h;
        for (int i = 0; i < NUM_ROOMS; i++) {
            x = roomXs[i];
            y = roomYs[i];
            w = roomWidths[i];
            h = roomHeights[i];
            // The room interior gets 0x10 plus its index + 1 in the low nibble (room 2 gives
            // 0x13), which fits up to 15 rooms; a one-tile ring around it is marked 0x80 while
            // keeping existing bits, so shared walls stay blocked.
            paintAttributes(x, y, w, h, 0xFF, (i + 1) | 0x10);
            // Walls
            paintAttributes(x - 1, y - 1, w + 2, 1, 0xFF, 0x80);
            paintAttributes(x - 1, y + h, w + 2, 1, 0xFF, 0x80);
            paintAttributes(x - 1, y, 1, h, 0xFF, 0x80);
            paintAttributes(x + w, y, 1, h, 0xFF, 0x80);

        }
        for (int i = 0; i < NUM_DOORS; i++) {
            x = doorXs[i];
            y = doorYs[i];
            w = doorWidths[i];
            // Math.abs is needed because vertical doors have their width stored negative in the
            // house definition below; preparing the same house again still starts from the true
            // width.
            w = Math.abs(w);
            // Is this a vertical or horizontal door?
            if ((getAttribute(x - 1, y) & 0x80) != 0) {
                // Horizontal. Plug hole on NS plane.
                paintAttributes(x, y, w, 1, ~0x80, 0);
            } else {
                // Vertical: EW plane.
                paintAttributes(x, y, 1, w, ~0x80, 0);
                w = -w;
                doorWidths[i] = (byte) w;
            }
        }

        // Now that we have the walls and room/door positions set,
        // build the visual wall tiles:
        // First fill floor and wall layer with initial defaults:
        ArrayHandler.fillArray(m_tileMap.getTileMapData(), (byte) 0x10);
        ArrayHandler.fillArray(m_tileMapWalls.getTileMapData(), (byte) 0xFF);

        // Draw floors:
        int houseOriginX = 32, houseOriginZ = 0;
        for (int i = 0; i < NUM_ROOMS; i++) {
            drawRoom(houseOriginX + roomXs[i], houseOriginZ + roomYs[i], roomWidths[i], roomHeights[i], roomFloors[i], roomWalls[i]);
        }

        // Now, adjust and render door walls
        for (int i = 0; i < NUM_DOORS; i++) {
            x = doorXs[i];
            y = doorYs[i];
            w = doorWidths[i];

            // Get room indices on both sides:
            int t1, t2;
            if (w > 0) {
                // NS plane, look north/south:
                t1 = getAttribute(x, y - 1);
                t2 = getAttribute(x, y + 1);
            } else {
                // EW plane, look west/east:
                t1 = getAttribute(x - 1, y);
                t2 = getAttribute(x + 1, y);
            }
            // The low nibble minus one gives the room index on each side; an attribute of 0x13
            // gives room 2, and a tile outside any room gives -1, which selects floor 3 and wall
            // 0.
            t1 = (t1 & 0x0F) - 1;
            t2 = (t2 & 0x0F) - 1;

            // Get floors/walls
            byte floorIdx1, floorIdx2, wallIdx2;

            if (t1 == -1) {
                floorIdx1 = 3;
            } else {
                floorIdx1 = roomFloors[t1];
            }
            if (t2 == -1) {
                floorIdx2 = 3;
            } else {
                floorIdx2 = roomFloors[t2];
            }

            if (t2 == -1) {
                wallIdx2 = 0;
            } else {
                wallIdx2 = roomWalls[t2];
            }
            // A negative width selects orientation 2 (along z), a positive one orientation 1.
            drawDoor(houseOriginX + x, houseOriginZ + y, Math.abs(w), floorIdx1, floorIdx2, wallIdx2, (w < 0) ? 2 : 1);
        }

        // Fixup house tiles graphics:
        tilemapFixupHouse();

        // Init attributes:
        initAttributesHouse();
        m_tileMap.refreshOffscreenBuffer();
    }

    /**
     * Draws one room as w0 + h0 screen columns starting h0 columns left of the room origin: the
     * first h0 columns carry the left wall, the rest the right wall, and floor fills the rows
     * between the back wall row ty0 and the front row ty1. A 2x1 room spans three columns.
     */
    private void drawRoom(int x, int y, int w0, int h0, int floorIndex, int wallIndex) {
        TileMap tileMap = m_tileMap;
        byte[] hfloorTiles = tileMap.getTileMapData();
        byte[] hwallTiles = m_tileMapWalls.getTileMapData();
        int w = tileMap.getWidth();
        // Room origin in screen tiles:
        int tx0, ty0, ty1, lx;
        tx0 = coordWorldTileToScreenTileX(x, y);
        ty0 = coordWorldTileToScreenTileY(x, y);

        int numColumns = w0 + h0;

        // Draw rect
        byte floorTile = d_tileArrays[4][floorIndex];
        byte wallTileLeft = d_tileArrays[11][wallIndex];
        byte wallTileRight = d_tileArrays[17][wallIndex];

        byte wallTileLeft2 = d_tileArrays[7][wallIndex];
        byte wallTileRight2 = d_tileArrays[13][wallIndex];

        lx = tx0 - h0;
        ty0 += h0;
        ty1 = ty0 + 1;
        for (int vx = 0; vx < numColumns; vx++) {
            boolean isLeftWall = (vx < h0);
            boolean isTop = (vx < w0);
            hwallTiles[lx + (ty0 - 0) * w] = (isLeftWall) ? wallTileLeft : wallTileRight;
            hwallTiles[lx + (ty0 - 1) * w] = (isLeftWall) ? wallTileLeft2 : wallTileRight2;
            // The front row gets tile 56 for the first w0 columns and 48 after them.
            hwallTiles[lx + (ty1 + 0) * w] = (isTop) ? (byte) 56 : (byte) 48;
            int drawW = ((ty1 + 0) - ty0) + 2;

            // Vertical floors
            for (int vy = 0; vy < drawW; vy++) {
                hfloorTiles[lx + (ty0 + vy) * w] = floorTile;
            }
            // The first and last columns also get an end piece one column further out from groups
            // 19 and 20.
            if (vx == 0) {
                hwallTiles[(lx - 1) + (ty0 + 0) * w] = d_tileArrays[19][wallIndex];
            } else if (vx == numColumns - 1) {
                hwallTiles[(lx + 1) + (ty0 + 0) * w] = d_tileArrays[20][wallIndex];
            }

            lx++;

            // The front row descends for w0 - 1 columns then climbs, and the back row climbs for
            // h0 - 1 columns then descends; skipping the step at the turning column keeps the
            // corner one row deep.
            if (vx != (w0 - 1)) {
                ty1 += (isTop) ? 1 : -1;
            }
            if (vx != (h0 - 1)) {
                ty0 += (isLeftWall) ? -1 : 1;
            }
        }

    }

    /**
     * Cuts a door of doorWidth tiles into the wall layer: the two upper wall rows along the
     * opening become -1 (empty) and the bottom row gets a threshold from group 6 or 5 indexed by
     * fromFloorTile; the ends get top pieces from groups 23/24 or 21/22 and a cap tile 52.
     */
    private void drawDoor(int x, int y, int doorWidth, int fromFloorTile, int toFloorTile, int wall2Tile, int orientation) {
        int wh = m_tileMap.getWidth();
        byte[] wallMap = m_tileMapWalls.getTileMapData();

        // Door origin:
        int tx0, ty0;
        tx0 = coordWorldTileToScreenTileX(x, y);
        ty0 = coordWorldTileToScreenTileY(x, y);

        if ((orientation & 1) != 0) {
            // Orientation 1 walks the opening down-right (x and y both rise); the other
            // orientation walks up-right (x rises, y falls).
            tx0--;
            byte doorTopLeft = d_tileArrays[23][wall2Tile];
            byte doorTopRight = d_tileArrays[24][wall2Tile];
            byte doorBottom = d_tileArrays[6][fromFloorTile];
            wallMap[tx0 + ty0 * wh] = doorTopLeft;
            wallMap[tx0 + (ty0 + 1) * wh] = doorTopRight;
            wallMap[tx0 + (ty0 + 2) * wh] = doorBottom;
            for (int i = 0; i < doorWidth; i++) {
                tx0++;
                ty0++;
                wallMap[tx0 + ty0 * wh] = -1;
                wallMap[tx0 + (ty0 + 1) * wh] = -1;
                wallMap[tx0 + (ty0 + 2) * wh] = doorBottom;
            }

            ++tx0;
            ++ty0;
            wallMap[tx0 + ty0 * wh] = 52;
            // The end wall is rebuilt only where the cell below the cap is empty, so existing wall
            // tiles are left alone.
            if (wallMap[tx0 + (ty0 + 1) * wh] == -1) {
                wallMap[tx0 + (ty0 + 1) * wh] = d_tileArrays[13][wall2Tile];
                wallMap[tx0 + (ty0 + 2) * wh] = d_tileArrays[17][wall2Tile];
            }

        } else {
            tx0 -= 2;
            ty0 += 2;
            byte doorTopLeft = d_tileArrays[21][wall2Tile];
            byte doorTopRight = d_tileArrays[22][wall2Tile];
            byte doorBottom = d_tileArrays[5][fromFloorTile];
            wallMap[tx0 + (ty0 + 0) * wh] = 52;
            if (wallMap[tx0 + (ty0 + 1) * wh] == -1) {
                wallMap[tx0 + (ty0 + 1) * wh] = d_tileArrays[7][wall2Tile];
                wallMap[tx0 + (ty0 + 2) * wh] = d_tileArrays[11][wall2Tile];
            }
            for (int i = 0; i < doorWidth; i++) {
                tx0++;
                ty0--;
                wallMap[tx0 + (ty0 + 0) * wh] = -1;
                wallMap[tx0 + (ty0 + 1) * wh] = -1;
                wallMap[tx0 + (ty0 + 2) * wh] = doorBottom;
            }

            ++tx0;
            --ty0;
            wallMap[tx0 + (ty0 + 0) * wh] = doorTopLeft;
            wallMap[tx0 + (ty0 + 1) * wh] = doorTopRight;
            wallMap[tx0 + (ty0 + 2) * wh] = doorBottom;
        }

    }

    /**
     * Paints a diamond-shaped plot into the floor layer: random soil (tiles 6 or 7) inside, fence
     * and vegetation rows along the edges, and fixed corner tiles before and after. walkLength
     * covers width + length plus the two fence columns, eight columns for a 3x3 plot.
     */
    private void drawGarden(int x, int y, int width, int length) {
        byte[] hfloorTiles = m_tileMap.getTileMapData();
        int i, j;
        int tx, ty;
        int w = m_tileMap.getWidth();
        tx = coordWorldTileToScreenTileX(x, y);
        ty = coordWorldTileToScreenTileY(x, y);

        // Garden including the fence
        int walkLength = width + length + 2;
        int pathX, pathY;

        pathX = tx - length - 1;
        pathY = ty + length + 1;

        int pathEndY = pathY;

        hfloorTiles[(pathX - 1) + (pathY - 2) * w] = 4;
        hfloorTiles[(pathX - 1) + (pathY - 1) * w] = 12;
        hfloorTiles[(pathX - 1) + (pathY + 0) * w] = 13;
        hfloorTiles[(pathX - 1) + (pathY + 1) * w] = 21;
        hfloorTiles[(pathX - 2) + (pathY - 1) * w] = 4;
        hfloorTiles[(pathX - 2) + (pathY + 0) * w] = 21;

        for (i = 0; i < walkLength; i++) {
            // fence1 and fence3 flip once the column passes the length and width corners, which
            // turns the top and bottom edges from climbing to descending.
            boolean fence1 = (i < (length + 1));
            boolean fence3 = (i < (width + 1));
            j = pathEndY - pathY;
            // Garden soil
            for (int k = 0; k < j; k++) {
                hfloorTiles[(pathX + 0) + (pathY + k) * w] = (Main.randPercent() < 50) ? (byte) 6 : (byte) 7;
            }
            hfloorTiles[(pathX + 0) + (pathY - 1) * w] = (fence1) ? (byte) 22 : (byte) 23;
            hfloorTiles[(pathX + 0) + (pathY - 3) * w] = (fence1) ? (byte) 4 : (byte) 5;

            hfloorTiles[(pathX + 0) + (pathEndY + 0) * w] = (fence3) ? (byte) 15 : (byte) 14;
            hfloorTiles[(pathX + 0) + (pathEndY + 2) * w] = (fence3) ? (byte) 21 : (byte) 20;

            int vegetation = (Main.randPercent() < 50) ? 12 : 13;

            hfloorTiles[(pathX + 0) + (pathY - 2) * w] = (byte) vegetation;
            hfloorTiles[(pathX + 0) + (pathEndY + 1) * w] = (byte) vegetation;
            if (i != width) {
                pathEndY += (fence3) ? +1 : -1;
            }

            if (i != length) {
                pathY += (fence1) ? -1 : +1;
            }
            pathX++;
        }

        hfloorTiles[(pathX + 0) + (pathY - 3) * w] = 5;
        hfloorTiles[(pathX + 0) + (pathY - 2) * w] = 12;
        hfloorTiles[(pathX + 0) + (pathY - 1) * w] = 13;
        hfloorTiles[(pathX + 0) + (pathY + 0) * w] = 20;
        hfloorTiles[(pathX + 1) + (pathY - 2) * w] = 5;
        hfloorTiles[(pathX + 1) + (pathY - 1) * w] = 20;

    }

    /**
     * Draws a diagonal strip starting two tiles past the parent-type-9 object (x shifted by 32
     * into tile map space) down-right to the map edge, paints group 0 with drawCorner, then blocks
     * tile column 21 on the attribute grid.
     */
    private void drawRoad() {
        MapObject rabbit = StateInGame.findRandomObjectByParentType(9);
        int rx = coordWorldToWorldTileX(rabbit.getPosX()) + 2 + 32;
        int ry = coordWorldToWorldTileZ(rabbit.getPosZ()) + 2;
        int sx, sy;
        sx = coordWorldTileToScreenTileX(rx, ry);
        sy = coordWorldTileToScreenTileY(rx, ry);

        // Corner:
        m_tileMap.getTileMapData()[(sx - 1) + (sy - 1) * m_tileMap.getWidth()] = 11;
        m_tileMap.getTileMapData()[(sx - 1) + (sy + 0) * m_tileMap.getWidth()] = 19;
        for (; sx < m_tileMap.getWidth() && sy < m_tileMap.getHeight() - 1; sx++, sy++) {
            m_tileMap.getTileMapData()[(sx) + (sy) * m_tileMap.getWidth()] = 11;
            m_tileMap.getTileMapData()[(sx) + (sy - 1) * m_tileMap.getWidth()] = 11;
            m_tileMap.getTileMapData()[(sx) + (sy - 2) * m_tileMap.getWidth()] = 3;
            m_tileMap.getTileMapData()[(sx) + (sy + 1) * m_tileMap.getWidth()] = 19;
        }

        drawCorner(0, d_tileArrays[0]);

        // Init road attributes.
        final int tx = 21;
        // Each four-tile step blocks three tiles of column 21 and one of column 20 and places a
        // type 55 object on the remaining tile; steps run up to z 15 and down to z -14, and
        // setAttribute ignores any overshoot past the grid.
        int tz = coordWorldToWorldTileZ(rabbit.getPosZ());
        setAttribute(tx, tz, 0xFF, 0x80);
        tz += 2;
        while (tz < 15) {
            setAttribute(tx, tz++, 0xFF, 0x80);
            setAttribute(tx, tz++, 0xFF, 0x80);
            StateInGame.createObjectOnWorldTile(55, tx, tz++, 0, -1);
            setAttribute(tx - 1, tz, 0xFF, 0x80);
            setAttribute(tx, tz++, 0xFF, 0x80);
        }
        tz = coordWorldToWorldTileZ(rabbit.getPosZ()) - 1;
        while (tz > -14) {
            setAttribute(tx - 1, tz, 0xFF, 0x80);
            setAttribute(tx, tz--, 0xFF, 0x80);
            StateInGame.createObjectOnWorldTile(55, tx, tz--, 0, -1);
            setAttribute(tx, tz--, 0xFF, 0x80);
            setAttribute(tx, tz--, 0xFF, 0x80);
        }
    }

    /**
     * Copies the tile pattern attributeMap down each column, starting at the bottom row and moving
     * one row up per column, from near the right edge for side 0 or near the left edge for side 1.
     * In even columns a tile found in group 1 is replaced by the entry at the same index in group
     * 2.
     */
    private void drawCorner(int side, byte[] attributeMap) {
        byte[] mapData = m_tileMap.getTileMapData();
        int width = m_tileMap.getWidth();
        int height = m_tileMap.getHeight();

        int startX, startY, x1Dir, y1Dir;
        int length = attributeMap.length;

        // Calculate start position
        startX = width - (length - 1);
        startY = height - 1;
        x1Dir = 1;
        y1Dir = -1;

        if (side == 1) {
            startX = (length - 1) - 1;
            x1Dir = -1;
        }

        byte[] unpavedTiles = d_tileArrays[1];
        byte[] pavedTiles = d_tileArrays[2];

        int ix = startX;
        int iy;
        int index;
        while (ix >= 0 && ix < width) {
            iy = startY;
            for (int i = 0; iy + i < height && i < attributeMap.length; i++) {
                byte attr = attributeMap[i];
                if ((ix & 1) == 0) {
                    if ((index = ArrayHandler.indexOf(attr, unpavedTiles)) != -1) {
                        attr = pavedTiles[index];
                    }
                }
                mapData[(ix) + (iy + i) * width] = attr;
            }
            ix += x1Dir;
            startY += y1Dir;
        }
    }

    /**
     * Scans each column x from 1 to w - 2, comparing each wall cell with the cell below to repair
     * corners, add accents and insert at most one five-tile vertical run (printCloset) per column.
     * Both cells are written back every step, so the lower cell's new value is the upper cell on
     * the next row and the top-down order matters.
     */
    private void tilemapFixupHouse() {
        byte[] hwallTiles = m_tileMapWalls.getTileMapData();
        byte[] hfloorTiles = m_tileMap.getTileMapData();
        int w = m_tileMap.getWidth();
        int h = m_tileMap.getHeight();

        byte[] floorTypes = d_tileArrays[3];
        byte[] floorWallTypes = d_tileArrays[4];
        byte[] leftToRightType = d_tileArrays[25];
        byte[] leftRightTopType2 = d_tileArrays[7];
        byte[] rightTopType2 = d_tileArrays[13];
        byte[] leftTopAccent = d_tileArrays[19];
        byte[] rightTopAccent = d_tileArrays[20];

        int x, z, ltX;

        // Left->Right:
        for (x = 1; x < w - 1; x++) {
            // At most one closet per column
            boolean printCloset = false;
            // Top->Bottom:
            for (z = 0; z < h - 1; z++) {
                ltX = x + (z + 0) * w;
                int i = ltX + w;

                byte floorTL = hfloorTiles[ltX];
                byte floorBL = hfloorTiles[i];
                byte topLeftTile = hwallTiles[ltX];
                byte bottomLeftTile = hwallTiles[i];

                // Validate corners:
                if (topLeftTile == 56 && bottomLeftTile == -1) {
                    bottomLeftTile = rightTopType2[0];
                }
                if (topLeftTile == 48 && bottomLeftTile == -1) {
                    bottomLeftTile = leftRightTopType2[0];
                }

                if (bottomLeftTile == -1
                        && (ArrayHandler.indexOf(topLeftTile, d_tileArrays[26]) != -1
                        || ArrayHandler.indexOf(topLeftTile, leftTopAccent) != -1)) {
                    bottomLeftTile = rightTopType2[0];
                    if (hwallTiles[i] == -1) {
                        hwallTiles[i] = d_tileArrays[17][0];
                    }
                }
                if ((ArrayHandler.indexOf(topLeftTile, leftToRightType) != -1
                        || ArrayHandler.indexOf(topLeftTile, rightTopAccent) != -1)
                        && bottomLeftTile == -1) {
                    bottomLeftTile = leftRightTopType2[0];
                    if (hwallTiles[i] == -1) {
                        hwallTiles[i] = d_tileArrays[11][0];
                    }
                }

                // adjust the right side of tile
                int key;

                // key is the index in group 13; because groups are parallel, the same key picks
                // the lower piece in group 17 or the accent in group 20.
                if ((key = ArrayHandler.indexOf(topLeftTile, rightTopType2)) != -1) {
                    if (ArrayHandler.indexOf(bottomLeftTile, leftRightTopType2) == -1
                            && ArrayHandler.indexOf(bottomLeftTile, leftTopAccent) == -1) {
                        if (ArrayHandler.indexOf(floorBL, floorWallTypes) != -1 && bottomLeftTile == -1) {
                            bottomLeftTile = d_tileArrays[17][key];
                        }
                    } else {
                        topLeftTile = rightTopAccent[key];
                    }
                }

                if ((key = ArrayHandler.indexOf(topLeftTile, leftRightTopType2)) != -1) {
                    if (ArrayHandler.indexOf(bottomLeftTile, rightTopType2) == -1
                            && ArrayHandler.indexOf(bottomLeftTile, rightTopAccent) == -1) {
                        if (ArrayHandler.indexOf(floorBL, floorWallTypes) != -1 && bottomLeftTile == -1) {
                            bottomLeftTile = d_tileArrays[11][key];
                        }
                    } else {
                        topLeftTile = leftTopAccent[key];
                    }
                }

                // Only floor tiles found in group 4 take part in the rest; those at index 3 or 4
                // are also swapped for a random tile of group 3.
                int floorKey = ArrayHandler.indexOf(floorTL, floorWallTypes);
                if (floorKey != -1) {
                    int leftWallKey;
                    if ((leftWallKey = ArrayHandler.indexOf(bottomLeftTile, leftRightTopType2)) == -1
                            && (leftWallKey = ArrayHandler.indexOf(bottomLeftTile, leftTopAccent)) == -1) {
                        int rightWallKey;
                        if ((rightWallKey = ArrayHandler.indexOf(bottomLeftTile, rightTopType2)) == -1
                                && (rightWallKey = ArrayHandler.indexOf(bottomLeftTile, rightTopAccent)) == -1) {
                            byte[] doorTops = d_tileArrays[23];
                            if (floorKey == 3 || floorKey == 4) {
                                floorTL = floorTypes[Main.rand(0, floorTypes.length - 1)];
                            }

                            // When the cell to the right holds a group 19 accent, the first time
                            // in this column rows z-1 to z-5 become a vertical run from groups 28
                            // and 29 with a group 21 top above it.
                            if (ArrayHandler.indexOf(hwallTiles[x + 1 + z * w], leftTopAccent) != -1) {
                                if (!printCloset) {
                                    byte closetTop = d_tileArrays[29][0];
                                    byte closetSide = d_tileArrays[28][0];
                                    for (int k = 0; k < 5; k++) {
                                        hwallTiles[x + (z - k - 1) * w] = (k == 4) ? closetTop : closetSide;
                                    }
                                    topLeftTile = d_tileArrays[27][0];
                                    hwallTiles[x + (z - 1 - 5) * w] = d_tileArrays[21][0];
                                    printCloset = true;
                                } else if (topLeftTile == -1) {
                                    topLeftTile = d_tileArrays[21][0];
                                }
                                if (bottomLeftTile == -1) {
                                    bottomLeftTile = d_tileArrays[22][0];
                                }
                            }

                            // When the cell to the left holds a group 20 accent, an empty upper
                            // cell takes the door top matching the index of the lower-left cell in
                            // group 7.
                            byte tleft = hwallTiles[x - 1 + z * w];
                            if (ArrayHandler.indexOf(tleft, rightTopAccent) != -1) {
                                if (topLeftTile == -1) {
                                    int index = ArrayHandler.indexOf(hwallTiles[x - 1 + (z + 1) * w], leftRightTopType2);
                                    topLeftTile = doorTops[index];
                                    bottomLeftTile = d_tileArrays[24][index];
                                }
                            } else {
                                int leftU;
                                if ((leftU = ArrayHandler.indexOf(tleft, leftToRightType)) != -1) {
                                    if (!printCloset) {
                                        leftU = 0;
                                        byte closetTop = d_tileArrays[32][leftU];
                                        byte closetSide = d_tileArrays[31][leftU];
                                        for (int k = 0; k < 5; k++) {
                                            hwallTiles[x + (z - k - 1) * w] = (k == 4) ? closetTop : closetSide;
                                        }
                                        topLeftTile = d_tileArrays[30][leftU];
                                        int closetTopIdx = x + (z - 1 - 5) * w;
                                        hwallTiles[closetTopIdx] = doorTops[leftU];
                                        printCloset = true;

                                        int minus = closetTopIdx - (w + 1);
                                        if (hwallTiles[minus] == 52) {
                                            hwallTiles[minus] = 56;
                                        }
                                    } else if (topLeftTile == -1) {
                                        topLeftTile = doorTops[leftU];
                                    }

                                    if (bottomLeftTile == -1) {
                                        bottomLeftTile = d_tileArrays[24][leftU];
                                    }
                                }
                            }
                        } else if (!printCloset) {
                            // The vertical run from groups 15 and 16 is written at rows z-1 to
                            // z-5; the row above gets 52 or 56 depending on its left neighbour,
                            // and the lower cell switches to its group 18 or group 25 counterpart.
                            byte closetAccent = d_tileArrays[15][rightWallKey];
                            byte closetSide = d_tileArrays[16][rightWallKey];
                            for (int k = 0; k < 5; k++) {
                                hwallTiles[x + (z - k - 1) * w] = (k == 3) ? closetAccent : closetSide;
                            }
                            topLeftTile = closetSide;

                            int closetTopIdx = x + (z - 5 - 1) * w;
                            byte leftTile = hwallTiles[closetTopIdx - 1];
                            if (leftTile != 52 && ArrayHandler.indexOf(leftTile, d_tileArrays[14]) == -1) {
                                hwallTiles[closetTopIdx] = 52;
                            } else {
                                hwallTiles[closetTopIdx] = 56;
                            }
                            hwallTiles[x + (z - 5 - 0) * w] = d_tileArrays[14][rightWallKey];
                            closetTopIdx--;
                            if (hwallTiles[closetTopIdx] == 52) {
                                hwallTiles[closetTopIdx] = 48;
                            }

                            int keyNew;
                            if ((keyNew = ArrayHandler.indexOf(bottomLeftTile, rightTopType2)) != -1) {
                                bottomLeftTile = d_tileArrays[18][keyNew];
                            } else if ((keyNew = ArrayHandler.indexOf(bottomLeftTile, rightTopAccent)) != -1) {
                                bottomLeftTile = leftToRightType[keyNew];
                            }
                            printCloset = true;
                        } else if (topLeftTile == -1) {
                            topLeftTile = 56;
                        }
                    } else if (!printCloset) {
                        // Here the run from groups 9 and 10 starts on row z itself, five rows up,
                        // with 52 above it and the matching group 8 piece at row z-5.
                        byte closetAccent = d_tileArrays[9][leftWallKey];
                        byte closetSide = d_tileArrays[10][leftWallKey];
                        for (int k = 0; k < 5; k++) {
                            hwallTiles[x + (z - k) * w] = (k == 4) ? closetAccent : closetSide;
                        }
                        topLeftTile = closetSide;
                        hwallTiles[x + (z - 5 - 1) * w] = 52;
                        int closetTopIdx = x + (z - 5 - 0) * w;
                        hwallTiles[closetTopIdx] = d_tileArrays[8][leftWallKey];
                        closetTopIdx--;
                        if (hwallTiles[closetTopIdx] == 52) {
                            hwallTiles[closetTopIdx] = 48;
                        }

                        int keyNew;
                        if ((keyNew = ArrayHandler.indexOf(bottomLeftTile, leftRightTopType2)) != -1) {
                            bottomLeftTile = d_tileArrays[12][keyNew];
                        } else if ((keyNew = ArrayHandler.indexOf(bottomLeftTile, leftTopAccent)) != -1) {
                            bottomLeftTile = d_tileArrays[26][keyNew];
                        }
                        printCloset = true;
                    } else if (topLeftTile == -1) {
                        topLeftTile = 48;
                    }
                }

                // The adjusted values are stored so the next row reads them as its upper cells.
                hfloorTiles[ltX] = floorTL;
                hfloorTiles[i] = floorBL;
                hwallTiles[ltX] = topLeftTile;
                hwallTiles[i] = bottomLeftTile;
            }
        }
    }

    /**
     * First copies every blocked tile (the wall rings painted in prepareHouseTileMap) into the
     * 0x40 wall bit, before the second pass blocks more tiles, so 0x40 means wall ring only and
     * isAgainstWall is not misled by edges or door frames. The second pass blocks the map border
     * and any wall tile of the listed groups, converting each tile map cell to a world tile.
     */
    private void initAttributesHouse() {
        TileMap tileMap = m_tileMapWalls;
        byte[] wtm = tileMap.getTileMapData();
        int w = tileMap.getWidth();
        int h = tileMap.getHeight();
        byte[] attr = m_attributesLayer;

        // Flag wall tiles, used by isAgainstWall
        for (int i = 0; i < m_attributesLayer.length; i++) {
            if ((attr[i] & 0x80) != 0) {
                attr[i] |= 0x40;
            }
        }

        int x, z, wx, wy;
        byte tile;
        for (x = 0; x < w; x++) {
            for (z = 0; z < h; z++) {
                tile = wtm[x + z * w];

                // Borders and wall tiles are not walkable
                if (x == 0 || x == w - 1
                        || z == 0 || z == h - 1
                        || ArrayHandler.indexOf(tile, d_tileArrays[10]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[16]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[30]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[31]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[32]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[7]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[9]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[8]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[13]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[15]) != -1
                        || ArrayHandler.indexOf(tile, d_tileArrays[14]) != -1) {
                    int sx = tileMap.coordTileToWorldX(x);
                    int sy = tileMap.coordTileToWorldY(z);
                    wx = coordScreenToWorldX(sx, sy);
                    wy = coordScreenToWorldZ(sx, sy);
                    setAttribute(coordWorldToWorldTileX(wx), coordWorldToWorldTileZ(wy), 0xFF, 0x80);
                }
            }
        }
    }

    /**
     * Starts with every tile blocked; each tile map cell whose tile is in group 33 opens its world
     * tile with bit 0x20 and gives its four neighbours bit 0x10.
     */
    private void initAttributesMacromap() {
        TileMap tileMap = m_tileMap;
        byte[] map = tileMap.getTileMapData();
        int w = tileMap.getWidth();
        int h = tileMap.getHeight();
        byte[] walkableTypes = d_tileArrays[33];
        ArrayHandler.fillArray(m_attributesLayer, (byte) 0x80);

        int sx, sy, tx, tz, ind;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                ind = x + y * w;
                if (ArrayHandler.indexOf(map[ind], walkableTypes) != -1) {

                    sx = tileMap.coordTileToWorldX(x);
                    sy = tileMap.coordTileToWorldY(y);

                    tx = coordWorldToWorldTileX(coordScreenToWorldX(sx, sy));
                    tz = coordWorldToWorldTileZ(coordScreenToWorldZ(sx, sy));

                    setAttribute(tx, tz, ~0x80, 0x20);

                    setAttribute(tx + 1, tz, 0xFF, 0x10);
                    setAttribute(tx - 1, tz, 0xFF, 0x10);
                    setAttribute(tx, tz + 1, 0xFF, 0x10);
                    setAttribute(tx, tz - 1, 0xFF, 0x10);

                }
            }
        }
        byte[] attr = m_attributesLayer;
        byte a;
        int b;
        // Final pass: 0x20 tiles lose 0x10, and tiles with only 0x10 are unblocked. A blocked
        // neighbour (0x90) becomes 0x10 and a tile with both bits becomes 0x20; pathTileGCost
        // prices these two kinds differently.
        for (int i = 0; i < attr.length; i++) {
            a = attr[i];
            b = 0xFF;
            if ((a & 0x20) != 0) {
                b &= ~0x10;
            }
            if ((a & 0x10) != 0) {
                b &= ~0x80;
            }
            b &= a;
            attr[i] = (byte) b;
        }
    }

    /**
     * The grid is already zeroed by clearAttribLayer, so only the tile map border and cells whose
     * tile is in group 34 get blocked; border cells in the last column are shifted one column
     * further before conversion.
     */
    private void initAttributesZoomMap(int zoomMapTileMap) {
        TileMap tileMap = m_tileMap;
        byte[] map = tileMap.getTileMapData();
        int w = tileMap.getWidth();
        int h = tileMap.getHeight();
        byte[] unwalkableTypes = d_tileArrays[34];

        int x, tileX, sx, sy, ind;
        boolean contains;
        for (x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                ind = x + y * w;
                contains = ArrayHandler.indexOf(map[ind], unwalkableTypes) != -1;

                if (x == 0 || x == w - 1
                        || y == 0 || y == h - 1
                        || contains) {
                    tileX = x;
                    if (!contains && tileX == w - 1) {
                        tileX++;
                    }

                    sx = tileMap.coordTileToWorldX(tileX);
                    sy = tileMap.coordTileToWorldY(y);

                    setAttribute(coordWorldToWorldTileX(coordScreenToWorldX(sx, sy)),
                            coordWorldToWorldTileZ(coordScreenToWorldZ(sx, sy)), 0xFF, 0x80);
                }
            }
        }
    }

    /**
     * Bubble-sorts the array returned by getObjects by screen position and each object's
     * left/right z-sort orders, stopping after the first pass with no swap; renderObjects2D then
     * reads getObjects in this order.
     */
    private void objectsZSort() {
        int i, j;
        boolean change = false;
        MapObject obj1, obj2;
        MapObject[] objects = StateInGame.getObjects();

        for (i = 0; i < objects.length; i++) {
            for (j = 1; j < objects.length; j++) {
                obj1 = objects[j];
                obj2 = objects[j - 1];

                if (coordWorldToScreenPixelsX(obj1.getPosX(), obj1.getPosZ())
                        < coordWorldToScreenPixelsX(obj2.getPosX(), obj2.getPosZ())) {
                    if (obj1.getZSortOrderRight() < obj2.getZSortOrderLeft()) {
                        objects[j - 1] = obj1;
                        objects[j] = obj2;
                        change = true;
                    }
                } else if (obj1.getZSortOrderLeft() < obj2.getZSortOrderRight()) {
                    objects[j - 1] = obj1;
                    objects[j] = obj2;
                    change = true;
                }
            }
            if (!change) {
                break;
            } else {
                change = false;
            }
        }
    }

    private void objectsCheckInView2D() {
        MapObject[] objects = StateInGame.getObjects();
        int objFlags;
        int sx, sy;

        // Margins let partly visible objects draw: with viewport (0, 0, 240, 320) an object counts
        // as in view for sx from -50 to 290 and sy from -20 to 380.
        int viewMinX = m_viewportX - 50;
        int viewMinY = m_viewportY - 20;
        int viewMaxX = m_viewportX + m_viewportWidth + 50;
        int viewMaxY = m_viewportY + m_viewportHeight + 60;
        final int cameraPixelX = getCameraPixelX();
        final int cameraPixelY = getCameraPixelY();

        for (int i = 0; i < objects.length; ++i) {
            MapObject tileObject = objects[i];
            sx = cameraPixelX + coordWorldToScreenPixelsX(tileObject.getPosX(), tileObject.getPosZ());
            sy = cameraPixelY + coordWorldToScreenPixelsY(tileObject.getPosX(), tileObject.getPosZ());
            objFlags = d_objectFlags[objects[i].getType()];
            // Objects whose type has flag 0x80 are always marked in view.
            if ((objFlags & 0x80) > 0) {
                tileObject.setInView(true);
            } else {
                tileObject.setInView(
                        (sx < viewMinX || sx > viewMaxX || sy < viewMinY || sy > viewMaxY) ? (false) : (true));
            }
        }
    }

    /**
     * Sorts, culls and draws objects in array order; the first null entry ends drawing, and
     * objects with runtime flag 8192 are skipped even when in view.
     */
    private void renderObjects2D() {
        // Z-sort by screen position:
        objectsZSort();
        // Clip
        objectsCheckInView2D();

        // Render in that order.
        MapObject tileObj = null;
        int gameObjects_length = 0;
        MapObject[] gameObjects;

        gameObjects = StateInGame.getObjects();
        gameObjects_length = gameObjects.length;

        for (int i = 0; i < gameObjects_length; i++) {
            tileObj = gameObjects[i];
            if (tileObj == null) {
                return;
            }
            // Skip if not inView or invisible:
            if (tileObj.isInView() 
                && !tileObj.getRuntimeFlag(8192)) 
            {
                tileObj.render2D();
            }
            // Debug overlay: draws the array index, a marker coloured by type (0 red, 1 yellow,
            // others green), the type name, and whether the object's occupants are empty (blank),
            // available (A) or otherwise (O).
            if (Debug.RENDER_OBJECT_INFO) {
                int sx = getCameraPixelX() + coordWorldToScreenPixelsX(tileObj.getPosX(), tileObj.getPosZ());
                int sy = getCameraPixelY() + coordWorldToScreenPixelsY(tileObj.getPosX(), tileObj.getPosZ());
                AnimationManager.TextHandler_drawRawString(Event.Ea_intToSdkstring(i), 0, sx, sy, 33);
                int c = (tileObj.getType() == 0) ? (0xFF0000) : (tileObj.getType() == 1 ? 0xFFFF00 : 0x00FF00);
                ArrayOptimizer.PMGraphics_setColor(0x000000);
                ArrayOptimizer.PMGraphics_fillRect(sx - 2 + 1, sy - 2 + 1, 5, 5);
                ArrayOptimizer.PMGraphics_setColor(c);
                ArrayOptimizer.PMGraphics_fillRect(sx - 2, sy - 2, 5, 5);
                AnimationManager.TextHandler_drawString(tileObj.getTypeString(), 0, sx, sy + 3, 17);
                SDKString alloctext = (tileObj.occupiedIsEmpty()) ? (new SDKString(" ")) : ((tileObj.occupiedIsAnyAvailable()) ? (new SDKString("A")) : (new SDKString("O")));
                AnimationManager.TextHandler_drawRawString(alloctext, 0, sx, sy + 13, 17);
            }
        }
    }

    ////////////////////////////////////////
    // Object definitions
    ////////////////////////////////////////
    public int getObjectAnimSetId(int type, int which) {
        // Returns 0 when the type has fewer anim sets than which + 1.
        int setId = 0;
        if (which < d_objectAnimSetIds[type].length) {
            setId = (int) d_objectAnimSetIds[type][which];
        }
        return setId;
    }

    public int getObjectInterestPointCount(int type) {
        return d_objectInterestPointXs[type * 5];
    }

    /**
     * Rotates an interest point offset into the requested facing, treating zero-sized footprints
     * as one tile. For a 2x1 type and point (0,1): facing 0 gives (0,1), facing 1 gives (1,0),
     * facing 2 gives (0,-2), facing 3 gives (-2,0), the last two placing the point on the far side
     * of the footprint.
     */
    public int getObjectInterestPointX(int type, int which, int rotation) {
        int pos_x = d_objectInterestPointXs[type * 5 + which + 1];
        int pos_y = d_objectInterestPointYs[type * 5 + which + 1];
        switch (rotation) {
            case 1:
                pos_x = pos_y;
                break ;
            case 2:
                pos_x = 1 - pos_x - Math.max(d_objectFootprintHeights[type], 1);
                break ;
            case 3:
                pos_x = 1 - Math.max(d_objectFootprintWidths[type], 1) - pos_y;
                break ;
            default:
                break ;
        }

        return pos_x;
    }

    /**
     * Z counterpart of getObjectInterestPointX; the two must be called with the same type, point
     * and facing to form one point.
     */
    public int getObjectInterestPointZ(int type, int which, int rotation) {
        int pos_x = d_objectInterestPointXs[type * 5 + which + 1];
        int pos_z = d_objectInterestPointYs[type * 5 + which + 1];
        switch (rotation) {
            case 1:
                pos_z = pos_x;
                break ;
            case 2:
                pos_z = 1 - pos_z - Math.max(d_objectFootprintWidths[type], 1);
                break ;
            case 3:
                pos_z = 1 - Math.max(d_objectFootprintHeights[type], 1) - pos_x;
                break ;
            default:
                break;
        }

        return pos_z;
    }

    public int getObjectFirstAction(int type) {
        // Returns the entry at the type's start offset in the packed action list.
        return d_objectActions[d_objectActionOffsets[type]];
    }

    public int getObjectActions(int type, short[] actions) {
        // Copies the type's actions into the caller's array and returns how many there are; the
        // array must be large enough for that count.
        int o = d_objectActionOffsets[type];
        int l = d_objectActionOffsets[type + 1] - o;
        for (int i = 0; i < l; i++) {
            actions[i] = d_objectActions[o + i];
        }
        return l;
    }

    public int getObjectQuickLinkIndex(int type) {
        // Ranks the type among all types with flag 0x20: if types 2, 5 and 9 carry it, type 9 gets
        // 2; a type without the flag gets -1.
        int ix = 0;
        int[] oflags = d_objectFlags;
        if ((oflags[type] & 0x20) == 0) {
            return -1;
        }

        for (int i = 0; i < oflags.length; i++) {
            if ((oflags[i] & 0x20) != 0) {
                if (i == type) {
                    return ix;
                } else {
                    ++ix;
                }
            }
        }
        return -1;
    }

    public int getAnim(int animSetIndex, int subIndex) {
        // Four entries per anim set: set 3, sub index 1 reads entry 13.
        return d_animSetIndexes[(animSetIndex << 2) + subIndex];
    }

    /**
     * Negative ids are resolved at random: -2 picks 6 to 9 in equal quarters, -3 picks 10 or 11,
     * -4 picks 13 or 14. Without once, r is scaled by 75/100, so for r below 100 it stays under 75
     * and 9 is never chosen. Other values are returned unchanged.
     */
    public int mapSubAppearance(int cid, final boolean once) {
        if (cid < 0) {
            int r = Main.randPercent();
            switch (cid) {
                case -2:
                    if (!once) {
                        r = r * 75 / 100;
                    }
                    if (r < 25) {
                        cid = 6;
                    } else if (r < 50) {
                        cid = 7;
                    } else if (r < 75) {
                        cid = 8;
                    } else {
                        cid = 9;
                    }
                    break;

                case -3:
                    cid = (r < 50) ? (10) : (11);
                    break;

                case -4:
                    cid = (r < 50) ? (13) : (14);
                    break;
            }
        }

        return cid;
    }

    /**
     * Reads entry looping * 2, plus one for the second half; when that index is past the end, the
     * second half falls back to 0 and the first half to the appearance's first entry.
     */
    public int getSubAppearanceAnimSet(int appearanceId, int looping, boolean second) {
        short[] appearance = d_appearances[appearanceId];
        int subIndex = looping << 1;
        if (second) {
            ++subIndex;
        }
        return (subIndex < appearance.length) ? (appearance[subIndex]) : (second ? (0) : (appearance[0]));
    }

    /**
     * In house mode only types with none of the four location bits (0x78000000) are offered; on
     * zoom maps 79 to 82 only types carrying that map's bit; in any other case nothing is offered.
     */
    public boolean isFurnitureAvailable(int objIndex) {
        if (StateInGame.isHouseMode()) {
            return (d_objectFlags[objIndex] & 0x78000000) == 0;
        } else if (StateInGame.isZoomMapMode()) {
            switch (Main.getNextZoomMapId()) {
                case 79:
                    return ((d_objectFlags[objIndex] & 0x8000000) != 0);
                case 80:
                    return ((d_objectFlags[objIndex] & 0x10000000) != 0);
                case 81:
                    return ((d_objectFlags[objIndex] & 0x20000000) != 0);
                case 82:
                    return ((d_objectFlags[objIndex] & 0x40000000) != 0);
            }
        }
        
        return false;
    }

    /**
     * Filtered copy of buy prices built by getFurnitureNthCount, with -1 marking types not offered
     * here; getFurnitureNthItem reads it, so the count must be computed first.
     */
    public short[] d_objectBuyPricesLocation;

    /**
     * The result counts entries not equal to -1, so types whose original price is already -1 are
     * never counted.
     */
    public int getFurnitureNthCount() {
        d_objectBuyPricesLocation = new short[d_objectBuyPrices.length];
        System.arraycopy(d_objectBuyPrices, 0, d_objectBuyPricesLocation, 0, d_objectBuyPrices.length);

        if (StateInGame.isHouseMode()) {
            int flagTest = 0x78000000;
            for (int i = 0; i < d_objectBuyPrices.length; ++i) {
                if (d_objectBuyPrices[i] != -1) {
                    if ((d_objectFlags[i] & flagTest) != 0) {
                        d_objectBuyPricesLocation[i] = -1;
                    }
                }
            }
        } else {
            int objFlag = 0;
            switch (Main.getNextZoomMapId()) {
                case 79:
                    objFlag = 0x8000000;
                    break;
                case 80:
                    objFlag = 0x10000000;
                    break;
                case 81:
                    objFlag = 0x20000000;
                    break;
                case 82:
                    objFlag = 0x40000000;
                    break;
            }
            
            for (int i = 0; i < d_objectBuyPrices.length; ++i) {
                if (d_objectBuyPrices[i] != -1) {
                    if (!((d_objectFlags[i] & objFlag) != 0)) {
                        d_objectBuyPricesLocation[i] = -1;
                    }
                }
            }
        }
        
        int count = d_objectBuyPricesLocation.length - ArrayHandler.countOf((short)-1, d_objectBuyPricesLocation);
        return count;
    }

    public int getFurnitureNthItem(int count) {
        return ArrayHandler.indexOfNthElement(count, d_objectBuyPricesLocation, (short) -1);
    }

    /**
     * Later checks overwrite earlier ones, so the highest set bit among the player's career level
     * bits 0 to 3 picks the shop flag. If the latest shopping flags include it, the price drops to
     * 80 percent using integer division: 125 becomes 100, 99 becomes 79.
     */
    public int getItemBuyPrice(int itemType) {
        int localShopFlag = 0;
        final int shopFlags = Main.m_simData.getCareerLevelFlagsPlayer();
        if ((shopFlags & (1 << 0)) > 0) {
            localShopFlag = 16384;
        }
        if ((shopFlags & (1 << 1)) > 0) {
            localShopFlag = 32768;
        }
        if ((shopFlags & (1 << 2)) > 0) {
            localShopFlag = 65536;
        }
        if ((shopFlags & (1 << 3)) > 0) {
            localShopFlag = 131072;
        }
        // 20% discount when the matching shop flag is set
        if (((StateInGame.m_shoppingFlagLatest & localShopFlag)) > 0) {
            return (d_itemBuyPrices[itemType] * 80) / 100;
        } else {
            return d_itemBuyPrices[itemType];
        }
    }

    /**
     * Maps five specific shop indexes to one flag each; any other index gives 0.
     */
    public int getShopFlags(int index) {
        switch (index) {
            case 115:
                return 8192;
            case 123:
                return 16384;
            case 131:
                return 65536;
            case 145:
                return 32768;
            case 158:
                return 131072;
            default:
                return 0;
        }
    }

    public int getItemNthCount(int index) {
        return ArrayHandler.countOfFlags(getShopFlags(index), d_itemFlags);
    }

    public int getItemNthItem(int index, int count) {
        return ArrayHandler.indexOfNthElementFlags(count, d_itemFlags, getShopFlags(index));
    }

    
    public int getRecipeReplenishes(int item) {
        // The replenish byte is shifted into 16.16 form and passed with 0x00010000, which is 1.0
        // in that format, to Camera.MathExt_Fmul.
        return Camera.MathExt_Fmul(d_recipeReplenishes[item] << 16, 0x00010000);
    }

    /**
     * Returns the first recipe whose produced item's description string id equals simType, or -1.
     */
    public int getRecipeByName(int simType) {
        for (int r = 0; r < d_recipeItems.length; r++) {
            if (d_itemDescStringIds[d_recipeItems[r]] == simType) {
                return r;
            }
        }
        return -1;
    }

    /**
     * True as soon as one item with flag 0x400 has an inventory count of zero.
     */
    public boolean areThereAnyRecipesLeftToBuy() {
        for (int i = 0; i < d_itemFlags.length; i++) {
            if (((d_itemFlags[i]) & 0x400) > 0) {
                if (Main.m_simData.getInventoryCount(i) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //////////////////////////////////////////////////
    // Colors
    //////////////////////////////////////////////////
    private void initColors() {
        // Resource 85 holds the patch tables (length-prefixed int arrays) followed by the palettes
        // (length-prefixed byte arrays), read in that order.
        Cursor.ResourceManager_loadBinaryFile(85);
        byte patchesLength = GameConstants.PMFile_readByte();
        d_patches = new int[patchesLength][];
        for (int i = 0; i < d_patches.length; i++) {
            byte size = GameConstants.PMFile_readByte();
            d_patches[i] = new int[size];
            for (int j = 0; j < d_patches[i].length; j++) {
                d_patches[i][j] = GameConstants.PMFile_readInt();
            }
        }

        patchesLength = GameConstants.PMFile_readByte();
        d_pals = new byte[patchesLength][];
        for (int i = 0; i < d_pals.length; i++) {
            byte size = GameConstants.PMFile_readByte();
            d_pals[i] = new byte[size];
            for (int j = 0; j < d_pals[i].length; j++) {
                d_pals[i][j] = GameConstants.PMFile_readByte();
            }
        }
        GameConstants.PMFile_closeFile();
    }

    /**
     * Copies patch destPatch into patchA and patch srcPatchId into patchB at the first free
     * (0x00FF00FF) position of patchA, so successive calls append; a negative id adds nothing.
     * patchA must still contain a free marker, otherwise the offset stays -1 and System.arraycopy
     * throws IndexOutOfBoundsException.
     */
    public void patchAdd(int[] patchA, int[] patchB, int destPatch, int srcPatchId) {
        if (destPatch < 0 || srcPatchId < 0) {
            return;
        }
        int[] sA = d_patches[destPatch];
        int[] sB = d_patches[srcPatchId];
        // Append at the first free (0xFF00FF) slot
        int offset = -1;
        for (int i = 0, l = patchA.length; i < l; i++) {
            if (patchA[i] == 0x00FF00FF) {
                offset = i;
                break;
            }
        }
        System.arraycopy(sA, 0, patchA, offset, sA.length);
        System.arraycopy(sB, 0, patchB, offset, sB.length);
    }

    public int[] getPatch(int index) {
        return d_patches[index];
    }

    public byte[] getPal(int index) {
        return d_pals[index];
    }

    public void getSimPatches(int animSetIndex, int[] patchA, int[] patchB) {
        // A negative animSetIndex uses attribute row 0; bytes 1 and 3 to 9 of the row pick palette
        // entries, and each palette entry names the patch that is paired with a fixed destination
        // patch.
        byte[] attr = Main.m_simData.d_simAttributes[(animSetIndex < 0) ? (0) : (animSetIndex)];

        // Reset both patch tables to the free marker 0xFF00FF
        for (int i = patchA.length - 1; i >= 0; i--) {
            patchB[i] = patchA[i] = 0x00FF00FF;
        }

        // Patches are appended in this order, each after the previous one, so the layout of both
        // tables depends on the call order below.
        patchAdd(patchA, patchB, 16, d_pals[1][attr[3]]);
        patchAdd(patchA, patchB, 39, d_pals[2][attr[4]]);
        patchAdd(patchA, patchB, 25, d_pals[3][attr[5]]);
        patchAdd(patchA, patchB, 35, d_pals[4][attr[6]]);
        patchAdd(patchA, patchB, 36, d_pals[5][attr[7]]);
        patchAdd(patchA, patchB, 37, d_pals[6][attr[8]]);
        patchAdd(patchA, patchB, 38, d_pals[7][attr[9]]);
        patchAdd(patchA, patchB, 5, d_pals[0][attr[1]]);
    }

    ////////////////////////////////////////////
    // Paths
    ////////////////////////////////////////////
    private void pathInit() {

        // The pathfinder works on a 46x46 tile window
        m_pathOpenList = new short[46 * 46];
        m_pathOpenCount = 0;

        m_pathClosedLookup = new long[46];
        m_pathParentArray = new short[46][46];
        m_pathGCost = new int[46][46];
        m_pathFCost = new int[46][46];
        m_pathHCost = new int[46][46];

        // Only the path list is sized independently of the window; the avoid buffer holds the 10
        // pairs pathAddAvoidTile accepts.
        m_pathList = new short[529];

        m_pathNumAvoidTiles = 0;
        m_pathAvoidTiles = new int[20];
    }

    private boolean pathAddToOpenList(int x, int z) {
        // Tile (5, 10) packs to 0x0A05; a tile already in the open list is not added again and the
        // method returns false, which pathFind takes as the cue to compare costs instead.
        short xz = (short) (x | z << 8);
        for (int i = 0; i < m_pathOpenCount; i++) {
            if (m_pathOpenList[i] == xz) {
                return false;
            }
        }
        m_pathOpenList[m_pathOpenCount] = xz;
        m_pathOpenCount++;
        return true;
    }

    /**
     * Marks the tile closed, then removes it by moving the last open entry into its place; order
     * is not preserved, which is fine because pathFindLowestF scans the whole list.
     */
    private void pathSwitchToClosedList(int index) {
        int x, z;

        x = m_pathOpenList[index] & 0xff;
        z = (m_pathOpenList[index] & 0xFF00) >> 8;
        m_pathClosedLookup[x] |= 1L << z;
        m_pathOpenList[index] = m_pathOpenList[m_pathOpenCount - 1];
        m_pathOpenCount--;
    }

    private void pathSetParent(final int x, final int z, final int parentX, final int parentZ) {
        m_pathParentArray[x][z] = (short) ((parentX) | (parentZ << 8));
    }

    /**
     * With flag 2 or 4 the cost comes from the attribute grid: 0x20 tiles cost 5 with flag 2 and
     * 50 otherwise, 0x10 tiles cost 10, and other tiles 15. Without either flag every step costs
     * 15.
     */
    private int pathTileGCost(final int x, final int z) {
        int t, a;
        if ((m_pathFlags & 6) != 0) {
            a = getAttribute(x + m_pathOffsetX, z + m_pathOffsetY);
            if ((a & 0x20) != 0) {
                if ((m_pathFlags & 2) != 0) {
                    t = 5;
                } else {
                    t = 50;
                }

            } else if ((a & 0x10) != 0) {
                t = 10;
            } else {
                t = 15;
            }
        } else {
            t = 15;
        }

        return t;
    }

    /**
     * G is the parent's G plus this tile's cost; with flag 8 a penalty of 20 is added when
     * grandparent, parent and this tile do not lie in a straight line. From (0,0) through (1,0) to
     * (1,1) both coordinates change across the three tiles, so the penalty applies.
     */
    private void pathCalculateGCost(int x, int z) {
        int cx = m_pathParentArray[x][z] & 0xff;
        int cz = (m_pathParentArray[x][z] & 0xFF00) >> 8;
        int cost = m_pathGCost[cx][cz];
        int turnPenalty = 0;
        if ((m_pathFlags & 8) != 0) {
            int gx = m_pathParentArray[cx][cz] & 0xff;
            int gz = (m_pathParentArray[cx][cz] & 0xFF00) >> 8;
            if (((gx != cx) || (cx != x)) && ((gz != cz) || (cz != z))) {
                // Intermediate node is a corner; its turn penalty applies.
                turnPenalty = 20;
            }
        }
        m_pathGCost[x][z] = cost + pathTileGCost(x, z) + turnPenalty;
    }

    /**
     * Compares the tile's current G with the cost of reaching it from the new parent, leaving out
     * the turn penalty, which pathCalculateGCost adds once the parent is switched.
     */
    private boolean pathBetterGCost(int x, int z, int newChildX, int newChildZ) {
        int cost = m_pathGCost[x][z];
        int newCost = m_pathGCost[newChildX][newChildZ];
        int tileCost = pathTileGCost(x, z);
        return newCost + tileCost < cost;
    }

    /**
     * Manhattan distance to the destination weighted by 24 per tile, plus 250 when flag 1 is set
     * and the tile is an avoid tile; a tile 3 columns and 2 rows away scores 120.
     */
    private void pathCalculateHCost(int x, int z) {
        int dx = m_pathDestX - m_pathOffsetX - x;
        int dz = m_pathDestY - m_pathOffsetY - z;
        if (dx < 0) {
            dx = -dx;
        }
        if (dz < 0) {
            dz = -dz;
        }

        // Test for avoid tiles
        int tileCost = 0;
        if ((m_pathFlags & 1) != 0) {
            for (int j = 0; j < m_pathNumAvoidTiles; j++) {
                if ((x + m_pathOffsetX) == m_pathAvoidTiles[2 * j]
                        && (z + m_pathOffsetY) == m_pathAvoidTiles[2 * j + 1]) {
                    tileCost = 250;
                    break;
                }
            }
        }

        // Manhattan
        m_pathHCost[x][z] = (dx * 24) + (dz * 24) + tileCost;
    }

    private void pathCalculateFCost(int x, int z) {
        m_pathFCost[x][z] = m_pathHCost[x][z] + m_pathGCost[x][z];
    }

    /**
     * Linear scan for the open entry with the smallest F; ties keep the earlier entry, and an
     * empty list returns -1, which pathFind reports as no path.
     */
    private int pathFindLowestF() {
        int index = -1;
        int fCost = Integer.MAX_VALUE;
        for (int i = 0; i < m_pathOpenCount; i++) {
            int x = m_pathOpenList[i] & 0xff;
            int z = (m_pathOpenList[i] & 0xFF00) >> 8;
            if (fCost > m_pathFCost[x][z]) {
                fCost = m_pathFCost[x][z];
                index = i;
            }
        }
        return index;
    }

    private boolean pathIsWalkable(int x, int z) {
        return isWorldTileWalkable(x + m_pathOffsetX, z + m_pathOffsetY);
    }

    /**
     * Tiles outside the 46x46 window and blocked tiles count as closed, so the search never
     * expands into them.
     */
    private boolean pathIsClosed(int x, int z) {
        if (x < 0 || z < 0 || x >= 46 || z >= 46) {
            return true;
        }

        if (!pathIsWalkable(x, z)) {
            return true;
        }

        if ((m_pathClosedLookup[x] & (1L << z)) > 0L) {
            return true;
        }

        return false;
    }

    public void pathClearAvoidTiles() {
        m_pathNumAvoidTiles = 0;
    }

    /**
     * Avoid tiles are in world tile coordinates; calls after the tenth are ignored until
     * pathClearAvoidTiles.
     */
    public void pathAddAvoidTile(int x, int z) {
        if (m_pathNumAvoidTiles < 10) {
            int j = 2 * m_pathNumAvoidTiles;
            m_pathAvoidTiles[j] = x;
            m_pathAvoidTiles[j + 1] = z;
            m_pathNumAvoidTiles++;
        }
    }

    /**
     * A* over a 46x46 window of world tiles. Fills path with the world centre of each tile from
     * the first step after the start to the destination, x and z alternating, and returns the
     * number of ints written, or 0 when the destination is blocked, either end lies outside the
     * window or no path exists.
     */
    public int pathFind(final int px, final int pz, final int dx, final int dz, final int flags, final int[] path) {
        pathReset();

        m_pathFlags = flags;
        // Tile coordinates WITHOUT offset
        m_pathStartX = coordWorldToWorldTileX(px);
        m_pathStartY = coordWorldToWorldTileZ(pz);
        m_pathDestX = coordWorldToWorldTileX(dx);
        m_pathDestY = coordWorldToWorldTileZ(dz);

        // Destination must be walkable:
        if (!isWorldTileWalkable(m_pathDestX, m_pathDestY)) {
            return 0;
        }

        // Center the search window between start and destination
        m_pathOffsetX = (m_pathStartX + m_pathDestX - 46) >> 1;
        m_pathOffsetY = (m_pathStartY + m_pathDestY - 46) >> 1;

        // Is the start position within the pathfinder's range?
        int xx = m_pathStartX - m_pathOffsetX;
        int zz = m_pathStartY - m_pathOffsetY;
        if (xx < 0 || zz < 0 || xx >= 46 || zz >= 46) {
            return 0;
        }

        // Is the dest position within the pathfinder's range?
        xx = m_pathDestX - m_pathOffsetX;
        zz = m_pathDestY - m_pathOffsetY;
        if (xx < 0 || zz < 0 || xx >= 46 || zz >= 46) {
            return 0;
        }

        int x, z, curX, curZ, lowestFIndex, i;
        boolean found;

        // List initialization: Add start tile to open list.
        pathAddToOpenList(m_pathStartX - m_pathOffsetX, m_pathStartY - m_pathOffsetY);

        found = false;
        while (!found) {
            // The loop ends when the destination itself is taken from the open list, or with 0
            // once the open list runs out.
            lowestFIndex = pathFindLowestF();

            if (lowestFIndex == -1) {
                // No path
                return 0;
            }

            curX = m_pathOpenList[lowestFIndex] & 0xff;
            curZ = (m_pathOpenList[lowestFIndex] & 0xFF00) >> 8;

            // Now, proceed in all directions and for each non-closed or non-wall tile:
            // - If the tile is not in the open list, add it and set the parent
            // - If the tile is in the open list, but the G cost kept in it is
            //   higher than the one kept here, switch parent to the current tile
            for (i = 0; i < 4; i++) {
                // Neighbours are visited in the order x - 1, x + 1, z - 1, z + 1; diagonal moves
                // are never made.
                x = curX + ((i == 0) ? (-1) : ((i == 1) ? (1) : (0)));
                z = curZ + ((i == 2) ? (-1) : ((i == 3) ? (1) : (0)));
                if (pathIsClosed(x, z)) {
                    continue;
                }
                if (pathAddToOpenList(x, z)) 
                {
                    // Update parent, gcost, hcost
                    pathSetParent(x, z, curX, curZ);
                    pathCalculateGCost(x, z);
                    pathCalculateHCost(x, z);
                    pathCalculateFCost(x, z);

                } else if (pathBetterGCost(x, z, curX, curZ)) 
                { // Update parent, gcost
                    pathSetParent(x, z, curX, curZ);
                    pathCalculateGCost(x, z);
                    pathCalculateFCost(x, z);
                }
            }
            // The current tile is closed only after its neighbours are processed, and the
            // destination test follows, so the destination's parent is final when the loop ends.
            pathSwitchToClosedList(lowestFIndex);
            // Check whether we've reached the destination.
            found = (curX == (m_pathDestX - m_pathOffsetX)) && (curZ == (m_pathDestY - m_pathOffsetY));
        }

        // Now, go from destination back to the starting position
        // using the parent array; the start tile itself is not stored.
        // Stop if a node repeats.
        int prevX = Integer.MAX_VALUE;
        int prevZ = Integer.MAX_VALUE;
        x = m_pathDestX - m_pathOffsetX;
        z = m_pathDestY - m_pathOffsetY;
        xx = m_pathStartX - m_pathOffsetX;
        zz = m_pathStartY - m_pathOffsetY;
        int list_end = 0;
        // The backward walk stops at the start tile, outside the window, on a tile equal to the
        // previous one, or at a parent of -1.
        while (x >= 0 && z >= 0 && x < 46 && z < 46 && (x != xx || z != zz)
                && (prevX != x || prevZ != z)) {
            short next = m_pathParentArray[x][z];
            if (next == -1) {
                break;
            }
            m_pathList[list_end] = (short) (x | (z << 8));
            list_end++;
            prevX = x;
            prevZ = z;
            x = next & 0xFF;
            z = (next & 0xFF00) >> 8;
        }

        // Now the list contains the path destination->start
        // Reverse the list and get its contents in tile coords
        // back to world coords.
        for (i = 0; i < list_end; i++) 
        {
            // The list is read backwards so the path runs from the start toward the destination,
            // with window offsets added back before converting to tile centres.
            int index = list_end - i - 1;
            x = (m_pathList[index] & 0xFF) + m_pathOffsetX;
            z = ((m_pathList[index] & 0xFF00) >> 8) + m_pathOffsetY;

            path[2 * i] = coordWorldTileToWorldCenterX(x);
            path[2 * i + 1] = coordWorldTileToWorldCenterZ(z);
        }
        // Two ints per tile, so a three-step path returns 6.
        return list_end * 2;
    }

    /**
     * Clears all per-search state; called at the start of every pathFind, so stale parents and
     * closed bits from a previous search never leak into the next.
     */
    public void pathReset() {
        m_pathOpenCount = 0;
        for (int i = 0; i < 46; i++) {
            for (int j = 0; j < 46; j++) {
                m_pathParentArray[i][j] = 0;
                m_pathGCost[i][j] = 0;
                m_pathFCost[i][j] = 0;
                m_pathHCost[i][j] = 0;
            }
            m_pathClosedLookup[i] = 0L;
        }

    }

}
