package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Reads one level file sequentially through PMFile. Every value is read as an int in a fixed
 * order, so each load step depends on the previous one having consumed exactly its own fields.
 * Reordering, adding or skipping any read shifts every value after it. The data is exposed through
 * getters that return the internal arrays themselves.
 */
public class LevelFileLoader
{
    // The current version of the level format.
    private final static int LEVEL_FORMAT_VERSION = 1;
    
    // Tilemap related data.
    private int mTilemapWidth;
    private int mTilemapHeight;
    private int mWorldTheme;
    private int mTilemapNumLayers;
    private boolean mCollisionTilemap[][];
    private byte mPrimaryTilemap[][];
    private byte mOverlayTilemap[][];
    
    // Surface data.
    private Surface mSurfaces[];
    private int mSurfaceIdx;
    private Platform mPlatforms[];
    private int mPlatformIdx;
    
    // Player data.
    private Vector2 mSpawnpoint;
    private Vector2 mCheckpoints[];
    
    // Exit data.
    private Vector2 mExitArea;
    
    // Item data.
    private Vector2 mKeyPositions[];
    private Vector2 mChestPositions[];
    private Vector2 mGoldCoinPositions[];
    private Vector2 mSilverCoinPositions[];
    private Vector2 mHealthPositions[];
    private Vector2 mTutorialPositions[];
    private int mTutorialTypes[];
    
    // Enemy positions.
    private Vector2 mEnemy1Positions[];
    private Vector2 mEnemy2Positions[];
    private Vector2 mEnemy3Positions[];
    private Vector2 mEnemy4Positions[];
    private Vector2 mEnemy5Positions[];
    private Vector2 mEnemy6Positions[];
    
    // Enemy properties.
    private boolean mEnemy4Directions[];
    private int     mEnemy4FiringRanges[];
    private Vector2 mEnemy5MovementDirection[];
    private int     mEnemy5MovementLength[];
    private int     mEnemy5MovementSpeed[];
    
    // Hazard positions.
    private Vector2 mDanger1Positions[];
    private int mDanger1Widths[];
    private int mDanger1Heights[];
    private Vector2 mDanger2Positions[];
    private int mDanger2InitialDelays[];
    private int mDanger2Delays[];
    private int mDanger2JumpForces[];
    private Vector2 mDanger3Positions[];
    private int mDanger3Heights[];
    private Vector2 mDanger4Positions[];
    private int mDanger4TileWidths[];
    private int mDanger4Orientations[];
    
    // Constructor.
    public LevelFileLoader(String pFilename)
    {
        // We start by opening the file.
        PMFile.openFile(pFilename);
        
        // Check the level format version.
        if (PMFile.readInt() == LEVEL_FORMAT_VERSION)
        {
            // Now load the actual level.
            loadHeaderAndLayers();
            // Must run right after the header, because it sizes mSurfaces for static plus dynamic
            // surfaces and fills only the static part. loadDynamicSurfaces then keeps appending
            // from the same mSurfaceIdx.
            loadSurfaces();
            // Fills the remaining slots of mSurfaces after the static ones. The file must list
            // exactly as many platforms here as the dynamic count read in loadSurfaces. If it
            // lists more, the write to mSurfaces goes out of bounds; if fewer, the trailing slots
            // stay null.
            loadDynamicSurfaces();
            loadSpawnAndCheckpoints();
            loadExitArea();
            loadChests();
            loadKeys();
            loadCoins();
            loadHealth();
            loadEnemies();
            loadWaterDangers();
            loadJumperDangers();
            loadStoneDangers();
            loadSpikeDangers();
            loadTutorials();
        }
    }
    
    private void loadHeaderAndLayers()
    {
        // Start by reading the the header parameters.
        mTilemapWidth = PMFile.readInt();
        mTilemapHeight = PMFile.readInt();
        mWorldTheme = PMFile.readInt();
        mTilemapNumLayers = PMFile.readInt();
        
        // Read in the collision layer.
        mCollisionTilemap = new boolean[mTilemapWidth][mTilemapHeight];
        // The file stores the grid row by row, with y in the outer loop, while the arrays are
        // indexed [x][y]. A 3x2 map is therefore read as (0,0),(1,0),(2,0),(0,1),(1,1),(2,1).
        for (int loopy=0; loopy<mTilemapHeight; ++loopy)
        {
            for (int loopx=0; loopx<mTilemapWidth; ++loopx)
            {
                // Only the value 1 counts as solid; 0, 2 or any other value becomes false.
                mCollisionTilemap[loopx][loopy] = PMFile.readInt() == 1;
            }
        }
        
        // Read in the first tilemap layer.
        mPrimaryTilemap = new byte[mTilemapWidth][mTilemapHeight];
        for (int loopy=0; loopy<mTilemapHeight; ++loopy)
        {
            for (int loopx=0; loopx<mTilemapWidth; ++loopx)
            {
                // Read the value and make sure it is in range.
                int TileValue = PMFile.readInt();
                // Values above 100 become 0, while negative values pass through unchanged. Because
                // of the byte cast, a value of 100 stays 100 but a value such as -5 also stays -5.
                if (TileValue > 100)
                {
                    TileValue = 0;
                }
                
                // Assign the read value.
                mPrimaryTilemap[loopx][loopy] = (byte)TileValue;
            }
        }
        
        // If needed read the overlay tilemap layer.
        if (mTilemapNumLayers > 2)
        {
            // Allocate memory for the overlay tilemap.
            mOverlayTilemap = new byte[mTilemapWidth][mTilemapHeight];
            
            // Read in the overlay tilemap.
            for (int loopy=0; loopy<mTilemapHeight; ++loopy)
            {
                for (int loopx=0; loopx<mTilemapWidth; ++loopx)
                {
                    // Unlike the primary layer there is no range check here, so values over 127
                    // wrap when cast to byte. For example, 200 becomes -56.
                    mOverlayTilemap[loopx][loopy] = (byte)PMFile.readInt();
                }
            }
        }
    }
    
    // Loads the static collision surfaces.
    private void loadSurfaces()
    {
        // Read in the number of static and dynamic surfaces.
        int NumStaticSurfaces = PMFile.readInt();
        // The dynamic count is only used to size mSurfaces here. The platforms themselves come
        // later, with their own count.
        int NumDynamicSurfaces = PMFile.readInt();
        
        // Allocate memory to hold all the surfaces.
        mSurfaceIdx = 0;
        mSurfaces = new Surface[NumStaticSurfaces + NumDynamicSurfaces];
        
        // Read in the surfaces.
        for (int loop=0; loop<NumStaticSurfaces; ++loop)
        {
            // Read in the number of vertices.
            int NumVertices = PMFile.readInt();
            
            // Read in the vertex positions.
            int xPositions[] = new int[NumVertices];
            int yPositions[] = new int[NumVertices];
            for (int iy=0; iy<NumVertices; ++iy)
            {
                xPositions[iy] = PMFile.readInt();
                yPositions[iy] = PMFile.readInt();
            }
            
            // Read in the edge directions.
            int xDirections[] = new int[NumVertices-1];
            int yDirections[] = new int[NumVertices-1];
            for (int iy=0; iy<NumVertices-1; ++iy)
            {
                xDirections[iy] = PMFile.readInt();
                yDirections[iy] = PMFile.readInt();
            }
            
            // Read in the edge lengths.
            int edgeLengths[] = new int[NumVertices-1];
            for (int iy=0; iy<NumVertices-1; ++iy)
            {
                edgeLengths[iy] = PMFile.readInt();
            }
            
            // Read in the closed state.
            int ClosedState = PMFile.readInt();
            
            // Create the new surface.
            mSurfaces[mSurfaceIdx++] = new Surface(xPositions, yPositions, xDirections, yDirections, edgeLengths, ClosedState != 0, false);
        }
    }
    
    // Loads the dynamic collision surfaces.
    private void loadDynamicSurfaces()
    {
        // Read in the number of the dynamic collision surfaces.
        int NumPlatforms = PMFile.readInt();
        
        // Allocate the arrays to hold the data.
        mPlatformIdx = 0;
        mPlatforms = new Platform[NumPlatforms];
        
        // Read in the dynamic collision surfaces.
        for (int loop=0; loop<NumPlatforms; ++loop)
        {
            // Read in the number of vertices.
            int NumVertices = PMFile.readInt();
            
            // Read in the vertex positions.
            int xPositions[] = new int[NumVertices];
            int yPositions[] = new int[NumVertices];
            for (int iy=0; iy<NumVertices; ++iy)
            {
                xPositions[iy] = PMFile.readInt();
                yPositions[iy] = PMFile.readInt();
            }
            
            // Read in the edge directions.
            int xDirections[] = new int[NumVertices-1];
            int yDirections[] = new int[NumVertices-1];
            for (int iy=0; iy<NumVertices-1; ++iy)
            {
                xDirections[iy] = PMFile.readInt();
                yDirections[iy] = PMFile.readInt();
            }
            
            // Read in the edge lengths.
            int edgeLengths[] = new int[NumVertices-1];
            for (int iy=0; iy<edgeLengths.length; ++iy)
            {
                edgeLengths[iy] = PMFile.readInt();
            }
            
            // Read in the closed state.
            boolean closedState = PMFile.readInt() != 0;
            
            // Read in the dynamic texture coordinates.
            int movingTexLeft = PMFile.readInt();
            int movingTexRight = PMFile.readInt();
            
            // Create the new surface.
            Surface newSurface = new Surface(xPositions, yPositions, xDirections, yDirections, edgeLengths, closedState, true);
            // Dynamic surfaces share the same index counter as the static ones, so they follow
            // them in mSurfaces.
            mSurfaces[mSurfaceIdx++] = newSurface;
            
            // Create the platform object.
            PlatformData newPlatformData = new PlatformData(newSurface, movingTexLeft, movingTexRight);
            Platform newPlatform = new Platform(newPlatformData);
            // This reuses the same PlatformData that wraps the surface, so the movement and
            // solidity controllers below act on this surface.
            mPlatforms[mPlatformIdx++] = newPlatform;
            
            // Now let's see if this platform is relocatable.
            int relocatableType = PMFile.readInt();
            // The inversion is intentional: a stored 0 means true. The value is read even when the
            // platform does not move.
            boolean startType = PMFile.readInt() == 0 ? true : false;
            
            // Apply relocation if needed.
            if (relocatableType == 1)
            {
                // Read in the movement direction.
                Vector2 direction = new Vector2();
                direction.mX = PMFile.readInt();
                direction.mY = PMFile.readInt();
                
                // Read in the movement length.
                int movementLength = PMFile.readInt();
                
                // Read in the movement speed.
                int movementSpeed = PMFile.readInt();
                
                // Assign the controller.
                SurfaceMovementCtrlLinear newMovementCtrl;
                newMovementCtrl = new SurfaceMovementCtrlLinear(newPlatformData, direction, movementLength, movementSpeed, startType);
                newPlatform.assignMovementCtrl(newMovementCtrl);
            }
            else if (relocatableType == 2)
            {
                // Read in the movement rotation center.
                Vector2 rotationCenter = new Vector2();
                rotationCenter.mX = PMFile.readInt();
                rotationCenter.mY = PMFile.readInt();
                
                // Read in the movement radius.
                int radius = PMFile.readInt();
                
                // Read in the movement speed.
                int movementSpeed = PMFile.readInt();
                
                // Read in the angle range data.
                int rangeStart = PMFile.readInt();
                int rangeSize = PMFile.readInt();
                
                // Assign the controller.
                SurfaceMovementCtrlCircular newMovementCtrl;
                // The argument order is speed then radius, even though the file stores radius
                // first.
                newMovementCtrl = new SurfaceMovementCtrlCircular(newPlatformData, rotationCenter, movementSpeed, radius, rangeStart, rangeSize, startType);
                newPlatform.assignMovementCtrl(newMovementCtrl);
            }
            
            // Now let's se if this platform is solidity-controlled.
            int solidityControlledType = PMFile.readInt();
            // Type 1 reads three ints and type 2 reads one. Any other value means no solidity
            // controller and no extra reads.
            if (solidityControlledType == 1)
            {
                // Read in the parameters.
                int visibleTime = PMFile.readInt();
                int invisibleTime = PMFile.readInt();
                int tExistence1 = PMFile.readInt();
                
                // Assign the controller.
                SurfaceSolidityCtrlDisappearing newSolidityCtrl;
                newSolidityCtrl = new SurfaceSolidityCtrlDisappearing(newPlatformData,
                                                                      visibleTime,
                                                                      invisibleTime,
                                                                      tExistence1);
                
                // The second argument differs per controller kind: 2 for disappearing platforms
                // and 1 for corrosive ones.
                newPlatform.assignSolidityCtrl(newSolidityCtrl, 2);
            }
            else if (solidityControlledType == 2)
            {
                // Read in the parameter.
                int corosionTime = PMFile.readInt();
                
                // Assign the controller.
                SurfaceSolidityCtrlCorrosive newSolidityCtrl;
                newSolidityCtrl = new SurfaceSolidityCtrlCorrosive(newPlatformData,
                                                                   corosionTime);
                
                newPlatform.assignSolidityCtrl(newSolidityCtrl, 1);
            }
        }
    }
    
    // Loads the player spawnpoint and checkpoints.
    private void loadSpawnAndCheckpoints()
    {
        // Read in the spawnpoint.
        int spawnx = PMFile.readInt();
        int spawny = PMFile.readInt();
        mSpawnpoint = new Vector2(spawnx, spawny);
        
        // Read in the player checkpoints.
        int NumCheckpoints = PMFile.readInt();
        // A count of 0 gives an empty array, not null. The same holds for every count-prefixed
        // list below.
        mCheckpoints = new Vector2[NumCheckpoints];
        for (int loop=0; loop<NumCheckpoints; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mCheckpoints[loop] = new Vector2(xe, ye);
        }
    }
    
    // Loads the exit area.
    private void loadExitArea()
    {
        int xe = PMFile.readInt();
        int ye = PMFile.readInt();
        mExitArea = new Vector2(xe, ye);
    }
    
    // Loads the chests.
    private void loadChests()
    {
        // Read in the number of chests.
        int NumChests = PMFile.readInt();
        mChestPositions = new Vector2[NumChests];
        
        // Load in all the chests.
        for (int loop=0; loop<NumChests; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mChestPositions[loop] = new Vector2(xe, ye);
        }
    }
    
    // Loads the keys.
    private void loadKeys()
    {
        // Read in the number of keys.
        int NumKeys = PMFile.readInt();
        mKeyPositions = new Vector2[NumKeys];
        
        // Load in all the keys.
        for (int loop=0; loop<NumKeys; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mKeyPositions[loop] = new Vector2(xe, ye);
        }
    }
    
    // Loads the coins.
    private void loadCoins()
    {
        // Read in the number of gold coins.
        int NumGoldCoins = PMFile.readInt();
        mGoldCoinPositions = new Vector2[NumGoldCoins];
        
        // Load in the gold coins.
        for (int loop=0; loop<NumGoldCoins; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mGoldCoinPositions[loop] = new Vector2(xe, ye);
        }
        
        // Read in the number of silver coins.
        int NumSilverCoins = PMFile.readInt();
        mSilverCoinPositions = new Vector2[NumSilverCoins];
        
        // Load in the silver coins.
        for (int loop=0; loop<NumSilverCoins; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mSilverCoinPositions[loop] = new Vector2(xe, ye);
        }
    }
    
    // Loads the health items.
    private void loadHealth()
    {
        // Read in the number of health items.
        int NumHealthItems = PMFile.readInt();
        mHealthPositions = new Vector2[NumHealthItems];
        
        // Load in the health items.
        for (int loop=0; loop<NumHealthItems; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mHealthPositions[loop] = new Vector2(xe, ye);
        }
    }
    
    // Loads the enemies.
    private void loadEnemies()
    {
        // Read in the number of Zombies.
        int NumZombies = PMFile.readInt();
        mEnemy1Positions = new Vector2[NumZombies];
        
        // Load in all the zombies.
        for (int loop=0; loop<NumZombies; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            // The facing flag must still be read to keep the file aligned, even though it is not
            // stored. A stored 0 maps to true.
            boolean FaceDirectionFlipped = PMFile.readInt() == 0 ? true : false;
            mEnemy1Positions[loop] = new Vector2(xe, ye);
        }
        
        // Read in the number of Zombie Surprises.
        int NumZombieSurprises = PMFile.readInt();
        mEnemy2Positions = new Vector2[NumZombieSurprises];
        
        // Load in all the zombie surprises.
        for (int loop=0; loop<NumZombieSurprises; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            boolean FaceDirectionFlipped = PMFile.readInt() == 0 ? true : false;
            mEnemy2Positions[loop] = new Vector2(xe, ye);
        }
        
        // Read in the number of Zombie Snipers.
        int NumZombieSnipers = PMFile.readInt();
        mEnemy3Positions = new Vector2[NumZombieSnipers];
        
        // Load in all the zombie snipers.
        for (int loop=0; loop<NumZombieSnipers; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            boolean FaceDirectionFlipped = PMFile.readInt() == 0 ? true : false;
            mEnemy3Positions[loop] = new Vector2(xe, ye);
        }
        
        // Read in the number of Robots.
        int NumZombieRobots = PMFile.readInt();
        mEnemy4Positions = new Vector2[NumZombieRobots];
        // The parallel arrays here share one index per robot; the same pattern is used for the
        // bats and the hazards below.
        mEnemy4FiringRanges = new int[NumZombieRobots];
        mEnemy4Directions = new boolean[NumZombieRobots];
        
        // Load in all the Robots.
        for (int loop=0; loop<NumZombieRobots; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            // Any non-zero value counts as true.
            int directionState = PMFile.readInt();
            int firingRange = PMFile.readInt();
            mEnemy4Positions[loop] = new Vector2(xe, ye);
            mEnemy4FiringRanges[loop] = firingRange;
            mEnemy4Directions[loop] = directionState != 0;
        }
        
        // Read in the number of Bats.
        int NumBats = PMFile.readInt();
        mEnemy5Positions = new Vector2[NumBats];
        mEnemy5MovementDirection = new Vector2[NumBats];
        mEnemy5MovementLength = new int[NumBats];
        mEnemy5MovementSpeed = new int[NumBats];
        
        // Load in all the Bats.
        for (int loop=0; loop<NumBats; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mEnemy5Positions[loop] = new Vector2(xe, ye);
            
            // Now we will read in the movement parameters for the bat.
            int ComponentX = PMFile.readInt();
            int ComponentY = PMFile.readInt();
            mEnemy5MovementDirection[loop] = new Vector2(ComponentX, ComponentY);
            
            // Read in the movement length and speed.
            mEnemy5MovementLength[loop] = PMFile.readInt();
            mEnemy5MovementSpeed[loop] = PMFile.readInt();
        }
        
        // Read in the number of Maggots.
        int NumMaggots = PMFile.readInt();
        mEnemy6Positions = new Vector2[NumMaggots];
        
        // Load in all the maggots.
        for (int loop=0; loop<NumMaggots; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mEnemy6Positions[loop] = new Vector2(xe, ye);
        }
    }
    
    // Loads the water dangers.
    private void loadWaterDangers()
    {
        // Read in the number of water dangers.
        int NumWaterDangers = PMFile.readInt();
        mDanger1Positions = new Vector2[NumWaterDangers];
        mDanger1Widths = new int[NumWaterDangers];
        mDanger1Heights = new int[NumWaterDangers];
        
        // Read in the water dangers.
        for (int loop=0; loop<NumWaterDangers; ++loop)
        {
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mDanger1Positions[loop] = new Vector2(xe, ye);
            mDanger1Widths[loop] = PMFile.readInt();
            mDanger1Heights[loop] = PMFile.readInt();
        }
    }
    
    // Loads the jumper dangers.
    private void loadJumperDangers()
    {
        // Read in the number of jumper-thingies.
        int NumJumperDangers = PMFile.readInt();
        mDanger2Positions = new Vector2[NumJumperDangers];
        mDanger2JumpForces = new int[NumJumperDangers];
        mDanger2Delays = new int[NumJumperDangers];
        mDanger2InitialDelays = new int[NumJumperDangers];
        
        // Load in the jumper dangers.
        for (int loop=0; loop<NumJumperDangers; ++loop)
        {
            // Load in the jumper parameters.
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            int JumpForce = PMFile.readInt();
            // maxLaunchDelay comes before initialLaunchDelay in the file. Swapping the two reads
            // would silently swap the delays.
            int maxLaunchDelay = PMFile.readInt();
            int initialLaunchDelay = PMFile.readInt();
            
            // Assign all the assets.
            mDanger2Positions[loop] = new Vector2(xe, ye);
            mDanger2JumpForces[loop] = JumpForce;
            mDanger2Delays[loop] = maxLaunchDelay;
            mDanger2InitialDelays[loop] = initialLaunchDelay;
        }
    }
    
    // Loads the stone dangers.
    private void loadStoneDangers()
    {
        // Read in the number of stone dangers.
        int NumStoneDangers = PMFile.readInt();
        mDanger3Positions = new Vector2[NumStoneDangers];
        mDanger3Heights = new int[NumStoneDangers];
        
        // Load in the stone dangers.
        for (int loop=0; loop<NumStoneDangers; ++loop)
        {
            // Read in the parameters.
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            int Height = PMFile.readInt();
            
            // Assign all the data.
            mDanger3Positions[loop] = new Vector2(xe, ye);
            mDanger3Heights[loop] = Height;
        }
    }
    
    // Loads the spike dangers.
    private void loadSpikeDangers()
    {
        // Read in the number of spike dangers.
        int NumSpikeDangers = PMFile.readInt();
        mDanger4Positions = new Vector2[NumSpikeDangers];
        mDanger4TileWidths = new int[NumSpikeDangers];
        mDanger4Orientations = new int[NumSpikeDangers];
        
        // Load in the spike dangers.
        for (int loop=0; loop<NumSpikeDangers; ++loop)
        {
            // Read in the parameters.
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            int TileWidth = PMFile.readInt();
            int Orientation = PMFile.readInt();
            
            // Assign all the parameters.
            mDanger4Positions[loop] = new Vector2(xe, ye);
            mDanger4TileWidths[loop] = TileWidth;
            mDanger4Orientations[loop] = Orientation;
        }
    }
    
    // Loads the tutorials.
    private void loadTutorials()
    {
        // Read in the number of tutorial items.
        int NumTutorials = PMFile.readInt();
        mTutorialPositions = new Vector2[NumTutorials];
        mTutorialTypes = new int[NumTutorials];
        
        // Read in the tutorial items.
        for (int loop=0; loop<NumTutorials; ++loop)
        {
            // Read the specific tutorial data.
            int TypeIndex = PMFile.readInt();
            int xe = PMFile.readInt();
            int ye = PMFile.readInt();
            mTutorialPositions[loop] = new Vector2(xe, ye);
            mTutorialTypes[loop] = TypeIndex;
        }
    }
    
    // Some functions to retrieve the loaded level data.
    public int getTilemapWidth(){return mTilemapWidth;}
    public int getTilemapHeight(){return mTilemapHeight;}
    public int getWorldTheme(){return mWorldTheme;}
    public boolean[][] getCollisionTilemap(){return mCollisionTilemap;}
    public byte[][] getPrimaryTilemap(){return mPrimaryTilemap;}
    public byte[][] getOverlayTilemap(){return mOverlayTilemap;}
    public Surface[] getSurfaces(){return mSurfaces;}
    public Platform[] getPlatforms(){return mPlatforms;}
    public Vector2 getSpawnpoint(){return mSpawnpoint;}
    public Vector2[] getCheckpoints(){return mCheckpoints;}
    public Vector2 getExitArea(){return mExitArea;}
    public Vector2[] getKeyPositions(){return mKeyPositions;}
    public Vector2[] getChestPositions(){return mChestPositions;}
    public Vector2[] getGoldCoinPositions(){return mGoldCoinPositions;}
    public Vector2[] getSilverCoinPositions(){return mSilverCoinPositions;}
    public Vector2[] getHealthPositions(){return mHealthPositions;}
    public Vector2[] getTutorialPositions(){return mTutorialPositions;}
    public int[] getTutorialTypes(){return mTutorialTypes;}
    public Vector2[] getEnemy1Positions(){return mEnemy1Positions;}
    public Vector2[] getEnemy2Positions(){return mEnemy2Positions;}
    public Vector2[] getEnemy3Positions(){return mEnemy3Positions;}
    public Vector2[] getEnemy4Positions(){return mEnemy4Positions;}
    public Vector2[] getEnemy5Positions(){return mEnemy5Positions;}
    public Vector2[] getEnemy6Positions(){return mEnemy6Positions;}
    public boolean[] getEnemy4Directions(){return mEnemy4Directions;}
    public int[] getEnemy4FiringRanges(){return mEnemy4FiringRanges;}
    public Vector2[] getEnemy5MovementDirections(){return mEnemy5MovementDirection;}
    public int[] getEnemy5MovementLengths(){return mEnemy5MovementLength;}
    public int[] getEnemy5MovementSpeeds(){return mEnemy5MovementSpeed;}
    public Vector2[] getDanger1Positions(){return mDanger1Positions;}
    public int[] getDanger1Widths(){return mDanger1Widths;}
    public int[] getDanger1Heights(){return mDanger1Heights;}
    public Vector2[] getDanger2Positions(){return mDanger2Positions;}
    public int[] getDanger2JumpForces(){return mDanger2JumpForces;}
    public int[] getDanger2Delays(){return mDanger2Delays;}
    public int[] getDanger2InitialDelays(){return mDanger2InitialDelays;}
    public Vector2[] getDanger3Positions(){return mDanger3Positions;}
    public int[] getDanger3Heights(){return mDanger3Heights;}
    public Vector2[] getDanger4Positions(){return mDanger4Positions;}
    public int[] getDanger4TileWidths(){return mDanger4TileWidths;}
    public int[] getDanger4Orientations(){return mDanger4Orientations;}
}
