/*
 * Runs one level of the game. The constructor reads every layout array from LevelFileLoader and
 * builds tiles, platforms, pickups, six enemy kinds, four danger kinds and Pixeline, then preloads
 * images and sounds. On each frame the caller runs update, which moves platforms, Pixeline,
 * dangers, pickups and the enemies near the camera and then settles Pixeline's contacts. It then
 * runs draw, which paints the layers back to front through the camera translation. Positions are
 * 16.16 fixed point with Y growing downward, and progress lives in static GameState fields. Calls
 * go in order: construct, eventStarted, then update and draw, with eventPaused and eventUnpaused
 * switching play off and on.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.SoundBufferPositional;
import dk.torlatro.skeleton.game.dangers.Danger1s;
import dk.torlatro.skeleton.game.dangers.Danger2s;
import dk.torlatro.skeleton.game.dangers.Danger3s;
import dk.torlatro.skeleton.game.dangers.Danger4s;
import dk.torlatro.skeleton.game.enemies.Enemy1;
import dk.torlatro.skeleton.game.enemies.Enemy1Data;
import dk.torlatro.skeleton.game.enemies.Enemy2;
import dk.torlatro.skeleton.game.enemies.Enemy2Data;
import dk.torlatro.skeleton.game.enemies.Enemy3;
import dk.torlatro.skeleton.game.enemies.Enemy3Data;
import dk.torlatro.skeleton.game.enemies.Enemy4;
import dk.torlatro.skeleton.game.enemies.Enemy4Data;
import dk.torlatro.skeleton.game.enemies.Enemy5;
import dk.torlatro.skeleton.game.enemies.Enemy5Data;
import dk.torlatro.skeleton.game.enemies.Enemy6;
import dk.torlatro.skeleton.game.enemies.Enemy6Data;
import dk.torlatro.skeleton.game.enemies.FruitBomb;
import dk.torlatro.skeleton.game.items.Checkpoints;
import dk.torlatro.skeleton.game.items.Chests;
import dk.torlatro.skeleton.game.items.GoldCoins;
import dk.torlatro.skeleton.game.items.Health;
import dk.torlatro.skeleton.game.items.Keys;
import dk.torlatro.skeleton.game.items.SilverCoins;
import dk.torlatro.skeleton.game.items.TutorialStones;
import dk.torlatro.skeleton.game.particles.ParticleSystem;
import dk.torlatro.skeleton.game.pixeline.Pixeline;
import dk.torlatro.skeleton.game.pixeline.PixelineData;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.SweepTest;
import dk.torlatro.skeleton.math.SweepTestResult;
import dk.torlatro.skeleton.math.Vector2;

/**
 * The constructor hands this instance to the enemies, most pickup groups and Pixeline. The public
 * query methods further down give surface and tile tests, raycasts, particles and script events to
 * any holder of it.
 */
public class World
{
	/**
	 * STATE_VOID lasts from construction until eventStarted. The switch in update has no case for
	 * STATE_VOID or STATE_PAUSED, so nothing moves in those states while draw keeps rendering the
	 * last frame's positions.
	 */
	private static final int STATE_VOID = -1;
	private static final int STATE_STARTING = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	private static final int STATE_WON = 3;
	
	private int mState;
	
	private LevelFileLoader mLevelLoader;
	private TileManager mTileManager;
	private Surface[] mSurfaces;
	private Platform[] mPlatforms;
	/**
	 * One flag per platform slot, but indexed by group number rather than by platform. Every group
	 * index a platform reports must therefore be below the platform count. Slot 0 is never set,
	 * because group 0 marks a platform that updates on its own.
	 */
	private boolean[] mPlatformGroupActive;
	private Vector2 mSpawnpoint;
	private Checkpoints mCheckpoints;
	private ExitArea mExitArea;
	private Pixeline mPixeline;
	/**
	 * One scratch result shared by every enemy sweep in resolvePixelineCollisions. Each sweep
	 * overwrites it, so jumpedOn must read it straight after the sweep that filled it.
	 */
	private SweepTestResult mResult;
	private Enemy1[] mEnemy1List;
	private Enemy2[] mEnemy2List;
	private Enemy3[] mEnemy3List;
	private Enemy4[] mEnemy4List;
	private Enemy5[] mEnemy5List;
	private Enemy6[] mEnemy6List;
	private Danger1s mDanger1s;
	private Danger2s mDanger2s;
	private Danger3s mDanger3s;
	private Danger4s mDanger4s;
	private GoldCoins mGoldCoins;
	private SilverCoins mSilverCoins;
	private Chests mChests;
	private Keys mKeys;
	private Health mHealth;
	private TutorialStones mTutorialStones;
	private Clouds mClouds;
	/**
	 * These four flags gather outcomes from every enemy and danger check in one call and are acted
	 * on together before being cleared. Several hits in the same frame therefore cost at most one
	 * health point.
	 */
	private boolean mPixelineTakeDamageMonster;
	private boolean mPixelineTakeDamageDanger;
	private boolean mPixelineInstantDeath;
	private boolean mPixelineJump;
	/**
	 * Holds the most negative gap between an enemy's top edge and Pixeline's feet seen in this
	 * call. It stays 0 unless she sank into an enemy she landed on without killing it, and is
	 * applied as an upward push after the pickup checks.
	 */
	private int mPixelineYProjection;
	
	private Camera mCamera;
	/**
	 * Box in world space, padded beyond the visible screen. It decides which enemies and which
	 * platforms update this frame.
	 */
	private AABB mUpdateZone;
	/**
	 * Box around Pixeline, padded 30 px to the sides and above her head but only 30 px below her
	 * feet. Enemy positions are filtered against it before any sweep test runs.
	 */
	private AABB mCollisionCheckZone;
	
	private HUD mHUD;
	private ScreenEvents mScreenEvents;
	
	private ParticleSystem mParticleSystem;
	
	private ScriptHelper mScriptHelper;
	
	/**
	 * Script event index that nextScriptEvent and prevScriptEvent cycle through 0 to 23 and that
	 * runScriptEvent fires.
	 */
	private int mScriptID;
	
	/**
	 * Steps must stay in this order. The TileManager is built before Clouds reads its bounds, and
	 * checkpoints exist before Pixeline picks her start. Pixeline exists before the Camera and HUD
	 * that take her data, and updateCollectionState runs after the pickup groups so the
	 * all-collected flags match counts already held in GameState. PMFile.loadScreen is set at the
	 * start and cleared only at the very end.
	 */
	public World( String levelName )
	{
		PMFile.loadScreen = true;
		
		VisualEffect.init();
		
		mResult = new SweepTestResult();
		
		mScriptHelper = new ScriptHelper();
		
		mParticleSystem = new ParticleSystem( 30 );
		
		mPixelineTakeDamageMonster = false;
		mPixelineTakeDamageDanger = false;
		mPixelineInstantDeath = false;
		mPixelineJump = false;
		mPixelineYProjection = 0;
		
		// Load all data for the desired level
		mLevelLoader = new LevelFileLoader( levelName );
		
		// Create tile manager
		mTileManager = new TileManager(
			mLevelLoader.getTilemapWidth(),
			mLevelLoader.getTilemapHeight(),
			mLevelLoader.getCollisionTilemap(),
			mLevelLoader.getPrimaryTilemap(),
			mLevelLoader.getOverlayTilemap()
			);
		
		// Get surfaces
		mSurfaces = mLevelLoader.getSurfaces();
		
		// Get platforms
		mPlatforms = mLevelLoader.getPlatforms();
		
		// Generate views
		mPlatformGroupActive = new boolean[ mPlatforms.length ];
		// Each platform builds its view once here, before the first draw and before
		// PlatformAnimationCache.postInit further down.
		for( int i = 0; i < mPlatforms.length; i++ )
		{
			mPlatforms[i].generateView();
		}
		
		// Get spawnpoint + checkpoints + exit area
		mSpawnpoint = mLevelLoader.getSpawnpoint();
		mCheckpoints = new Checkpoints( mLevelLoader.getCheckpoints() );
		mExitArea = new ExitArea( mLevelLoader.getExitArea() );
		
		mGoldCoins = new GoldCoins( mLevelLoader.getGoldCoinPositions(), this );
		mSilverCoins = new SilverCoins( mLevelLoader.getSilverCoinPositions(), this );
		mChests = new Chests( mLevelLoader.getChestPositions() );
		mKeys = new Keys( mLevelLoader.getKeyPositions(), this );
		mHealth = new Health( mLevelLoader.getHealthPositions(), this );
		mTutorialStones = new TutorialStones(
			mLevelLoader.getTutorialPositions(),
			mLevelLoader.getTutorialTypes()
			);
		
		// Create clouds
		mClouds = new Clouds( mTileManager.getMaxX(), mTileManager.getMaxY() );
		
		// #### ENEMY 1 ####
		Vector2[] positions1 = mLevelLoader.getEnemy1Positions();
		// Arrays are sized to the position count. A level with no enemies of a kind gets a
		// zero-length array, and every later loop over it does nothing.
		mEnemy1List = new Enemy1[ positions1.length ];
		for( int i = 0; i < mEnemy1List.length; i++ )
		{
			Enemy1 tmp = new Enemy1( this, positions1[ i ] );
			mEnemy1List[ i ] = tmp;
		}
		
		// #### ENEMY 2 ####
		Vector2[] positions2 = mLevelLoader.getEnemy2Positions();
		mEnemy2List = new Enemy2[ positions2.length ];
		for( int i = 0; i < mEnemy2List.length; i++ )
		{
			Enemy2 tmp = new Enemy2( this, positions2[ i ] );
			mEnemy2List[ i ] = tmp;
		}
		
		// #### ENEMY 3 ####
		Vector2[] positions3 = mLevelLoader.getEnemy3Positions();
		mEnemy3List = new Enemy3[ positions3.length ];
		for( int i = 0; i < mEnemy3List.length; i++ )
		{
			Enemy3 tmp = new Enemy3( this, positions3[ i ] );
			mEnemy3List[ i ] = tmp;
		}
		
		// #### ENEMY 4 ####
		Vector2[] positions4 = mLevelLoader.getEnemy4Positions();
		// range4 and reverse4 run parallel to positions4 and are read with the same index, so each
		// must be at least as long as the position array.
		int[] range4 = mLevelLoader.getEnemy4FiringRanges();
		boolean[] reverse4 = mLevelLoader.getEnemy4Directions();
		mEnemy4List = new Enemy4[ positions4.length ];
		for( int i = 0; i < mEnemy4List.length; i++ )
		{
			Enemy4 tmp = new Enemy4( this, positions4[ i ] );
			mEnemy4List[ i ] = tmp;
			
			Enemy4Data data = tmp.getDataRef();
			data.getBombRef().setFireRange( range4[ i ] );
			// Only a true entry changes anything, setting direction 1. A false entry keeps
			// whatever direction Enemy4 starts with.
			if( reverse4[ i ] )
			{
				data.setDirection( 1 );
			}
		}
		
		// #### ENEMY 5 ####
		Vector2[] positions5 = mLevelLoader.getEnemy5Positions();
		// Direction, length and speed arrays are parallel to positions5 and are read with the same
		// index i.
		Vector2[] data5 = mLevelLoader.getEnemy5MovementDirections();
		int[] lengths5 = mLevelLoader.getEnemy5MovementLengths();
		int[] speeds5 = mLevelLoader.getEnemy5MovementSpeeds();
		mEnemy5List = new Enemy5[ positions5.length ];
		for( int i = 0; i < mEnemy5List.length; i++ )
		{
			Enemy5 tmp = new Enemy5( this, positions5[ i ] );
			tmp.setMovementDirection( data5[ i ] );
			tmp.setMovementLength( lengths5[ i ] );
			tmp.setMovementSpeed( speeds5[ i ] );
			mEnemy5List[ i ] = tmp;
		}
		
		// #### ENEMY 6 ####
		Vector2[] positions6 = mLevelLoader.getEnemy6Positions();
		mEnemy6List = new Enemy6[ positions6.length ];
		for( int i = 0; i < mEnemy6List.length; i++ )
		{
			Enemy6 tmp = new Enemy6( this, positions6[ i ] );
			mEnemy6List[ i ] = tmp;
		}
		
		// #### DANGER 1 ####
		mDanger1s = new Danger1s(
			mLevelLoader.getDanger1Positions(),
			mLevelLoader.getDanger1Widths(),
			mLevelLoader.getDanger1Heights()
			);
		
		// #### DANGER 2 ####
		mDanger2s = new Danger2s(
			mLevelLoader.getDanger2Positions(),
			mLevelLoader.getDanger2InitialDelays(),
			mLevelLoader.getDanger2Delays(),
			mLevelLoader.getDanger2JumpForces()
			);
		
		// #### DANGER 3 ####
		mDanger3s = new Danger3s(
			mLevelLoader.getDanger3Positions(),
			mLevelLoader.getDanger3Heights()
			);
		
		// #### DANGER 4 ####
		mDanger4s = new Danger4s(
			mLevelLoader.getDanger4Positions(),
			mLevelLoader.getDanger4TileWidths(),
			mLevelLoader.getDanger4Orientations()
			);
		
		// #### PIXELINE ####
		// Check which checkpoint Pixeline should spawn at
		// A checkpoint index above -1 means a checkpoint was reached earlier, so respawn there
		// instead of at the level spawnpoint.
		if( GameState.mActiveCheckpoint > -1 )
		{
			// A checkpoint index above -1 comes from GameState.mActiveCheckpoint, which
			// resolvePixelineCollisions sets when Pixeline touches a checkpoint. The respawn
			// position is looked up from that index.
			Vector2 pos = mCheckpoints.getCheckpointPosition( GameState.mActiveCheckpoint );
			mPixeline = new Pixeline( this, pos );
		}
		else
		{
			mPixeline = new Pixeline( this, mSpawnpoint );
		}
		
		// Setup camera
		mCamera = new Camera( mPixeline.getDataRef(), mTileManager.getMinX(), mTileManager.getMaxX(), mTileManager.getMaxY() );
		
		// Generate update zone
		Vector2 translationRef = mCamera.getTranslationFPRef();
		mUpdateZone = new AABB();
		// These starting bounds matter only until the first playing frame. That frame recomputes
		// all four edges from the camera translation before any platform or enemy is tested
		// against them.
		mUpdateZone.mMinX = ( translationRef.mX >> 16 ) - 6553600;	// Margin to the left
		mUpdateZone.mMaxX = ( translationRef.mX >> 16 ) + 6553856;	// Margin to the right
		mUpdateZone.mMinY = ( translationRef.mY >> 16 ) - 4096000;	// Margin above
		mUpdateZone.mMaxY = ( translationRef.mY >> 16 ) + 4096144;	// Margin below
		
		// Update collection state to set variables for coins/chests
		updateCollectionState();
		
		// HUD
		mHUD = new HUD( mPixeline );
		
		// Screen events
		mScreenEvents = new ScreenEvents();
		
		// Generate collision check zone
		PixelineData pixData = mPixeline.getDataRef();
		Vector2 positionRef = pixData.getPositionRef();
		Vector2 dimensionRef = pixData.getDimensionRef();
		mCollisionCheckZone = new AABB();
		// 1966080 is 30 << 16, the 30 px pad in fixed point. resolvePixelineCollisions rebuilds
		// these same four edges from her current position before each use.
		mCollisionCheckZone.mMinX = positionRef.mX - ( dimensionRef.mX >> 1 ) - 1966080;	// Half widths to the left (plus 30px)
		mCollisionCheckZone.mMaxX = positionRef.mX + ( dimensionRef.mX >> 1 ) + 1966080;	// Half widths to the right (plus 30px)
		mCollisionCheckZone.mMinY = positionRef.mY - dimensionRef.mY - 1966080;				// Full height upwards (plus 30px)
		mCollisionCheckZone.mMaxY = positionRef.mY + 1966080;								// Only 30px below
		
		// Update state
		mState = STATE_VOID;
		
		// Ensure all initialization occurs immediately after creation
		mCamera.update();
		// Called once, after every platform has generated its view in the earlier loop and after
		// the first camera update.
		PlatformAnimationCache.postInit();
		
		// Script
		mScriptID = 0;
		
		// Precache tiles
		short[] tileIDs = GameTileMapping.TILE_IMAGE_MAP[ Defines.mWorldLookup[ GameState.mLevel ] ];
		// The current level picks a world through Defines.mWorldLookup. That world's foreground
		// list and its two background image lists are all loaded here, while the load screen flag
		// is still set.
		for( int i = 0; i < tileIDs.length; i++ )
		{
			PMImageManager.load( tileIDs[ i ] );
		}
		short[] bgIDs = GameTileMapping.BG1_TILE_IMAGE_MAP[ Defines.mWorldLookup[ GameState.mLevel ] ];
		for( int i = 0; i < bgIDs.length; i++ )
		{
			PMImageManager.load( bgIDs[ i ] );
		}
		short[] bgIDs2 = GameTileMapping.BG2_TILE_IMAGE_MAP[ Defines.mWorldLookup[ GameState.mLevel ] ];
		for( int i = 0; i < bgIDs2.length; i++ )
		{
			PMImageManager.load( bgIDs2[ i ] );
		}

		// Player
		PMAudio.load( 28, "sfxPlayerJump", 6, 9498 );
		// The first argument is the slot number that SoundBuffer.play uses later. For example,
		// slot 24, loaded here as sfxLandOnMonster, plays whenever resolvePixelineCollisions kills
		// an enemy.
		PMAudio.load( 24, "sfxLandOnMonster", 6, 3872 );
		PMAudio.load( 0, "sfxPlayerLoseHealthMonster", 6, 4940 );
		PMAudio.load( 6, "sfxPlayerGainLife", 6, 13744 );
		PMAudio.load( 7, "sfxPlayerGainSilverCoin", 6, 12926 );
		PMAudio.load( 4, "sfxPlayerGainGoldCoin", 6, 39090 );
		PMAudio.load( 1, "sfxPlayerGainKey", 6, 24190 );
		PMAudio.load( 2, "sfxPlayerOpenChest", 6, 21036 );
		PMAudio.load( 3, "sfxPlayerGainHealth", 6, 6892 );
		PMAudio.load( 12, "sfxPlayerCheckpoint", 6, 28366 );
		PMAudio.load( 14, "sfxPlayerTotemTransition", 6, 11358 );
		
		// Enemies
		PMAudio.load( 11, "sfxEnemyJump", 6, 4988 );
		PMAudio.load( 8, "sfxEnemyShoot", 6, 6204 );
		PMAudio.load( 9, "sfxEnemySpikes", 6, 19786 );
		
		PMFile.loadScreen = false;
	}
	
	/**
	 * The level-started event is sent and the script updated once before the state changes. The
	 * first STATE_STARTING pass of update therefore already sees whatever the script set up.
	 */
	public void eventStarted()
	{
		mScriptHelper.activate();
		mScriptHelper.handleEvent( ScriptHelper.EVENT_LEVEL_STARTED );
		mScriptHelper.update();
		
		mState = STATE_STARTING;
	}
	
	/**
	 * Pausing is refused while starting, after winning, and while Pixeline is dead.
	 */
	public boolean canPause()
	{
		return ( mState == STATE_PLAYING ) && mPixeline.getDataRef().isAlive();
	}
	
	/**
	 * All running scripts are stopped on pause. eventUnpaused does not restart them.
	 */
	public void eventPaused()
	{
		mState = STATE_PAUSED;
		
		mScriptHelper.stopAll();
	}
	
	/**
	 * Returns to STATE_PLAYING from any state. Only canPause limits when pausing can start.
	 */
	public void eventUnpaused()
	{
		mState = STATE_PLAYING;
		
		// Refresh touch screen controls
		mHUD.activateTouch();
	}
	
	/**
	 * The STATE_STARTING case waits for the intro. The playing and won cases advance the level.
	 * Any other state falls through the switch with no work done.
	 */
	public void update()
	{
		// State switch
		switch( mState )
		{
			case STATE_STARTING:
			{
				// The HUD advances only while no dialog is open, and play starts on the first
				// frame it reports ready. A dialog therefore holds the level in STATE_STARTING for
				// as long as it is shown.
				if( !Dialog.isActive() )
				{
					mHUD.update();
					if( mHUD.isHUDReady() )
					{
						mState = STATE_PLAYING;
					}
				}
					
				// The script updates every starting frame, even while a dialog blocks the HUD, so
				// it can close its own dialog.
				mScriptHelper.update();
				break;
			}
			case STATE_PLAYING:
			// STATE_WON keeps the world animating but skips the camera update and collision
			// resolution. The view stays fixed and nothing can hurt or affect Pixeline after she
			// reaches the exit.
			case STATE_WON:
			{
				// An open dialog or totem bar freezes the whole simulation, particles included.
				// Visual effects, HUD, screen events and scripts below still update every frame.
				if( !Dialog.isActive() && !mHUD.totemBarActive() )
				{
					// Update platform animations
					PlatformAnimationCache.update();
					
					// Update camera
					if( mState == STATE_PLAYING )
					{
						mCamera.update();
					}
					
					// Generate update zone
					Vector2 translationRef = mCamera.getTranslationFPRef();
					
					// Rebuilt each frame in fixed point. 6553600 is 100 << 16, and the 41943040
					// and 23592960 the comments call screen width and height are 640 << 16 and 360
					// << 16. With the camera at x = 0, the zone spans -100 px to 740 px across.
					mUpdateZone.mMinX = translationRef.mX - 6553600;						// Margin to the left
					mUpdateZone.mMaxX = translationRef.mX + 41943040 + 6553600;				// Screen width plus margin to the right
					mUpdateZone.mMinY = translationRef.mY - 4096000;						// Margin above
					mUpdateZone.mMaxY = translationRef.mY + 23592960 + 4096000;				// Screen height plus margin below
					
					// Update audio
					SoundBufferPositional.update( translationRef.mX, translationRef.mY );
					
					// Update platforms (two-pass to handle grouped platforms)
					int len = mPlatforms.length;
					
					// Reset bools
					for( int i = 0; i < len; i++ )
					{
						// All flags are cleared so that a group updated last frame runs again only
						// if one of its members is still in the zone.
						mPlatformGroupActive[ i ] = false;
					}
					
					// Find out which groups should be active
					for( int i = 0; i < len; i++ )
					{
						// Platforms in group 0 update directly when inside the zone. A grouped
						// platform in the zone only marks its group, and the group is updated in
						// the next pass.
						int group = mPlatforms[ i ].getGroupIndex();
						if( mPlatforms[ i ].collideUpdateZone( mUpdateZone ) )
						{
							if( group == 0 )
							{
								mPlatforms[ i ].update();
							}
							else
							{
								// For example, one group-3 platform inside the zone sets slot 3.
								// The next pass then updates every platform whose group is 3,
								// including members outside the zone, so the whole group advances
								// in the same frame.
								mPlatformGroupActive[ group ] = true;
							}
						}
					}
					
					// Update active groups
					for( int i = 0; i < len; i++ )
					{
						// For each active group, every platform is scanned for members. The cost
						// is the platform count squared in the worst case, and each member updates
						// once because group 0 platforms never match here.
						if( mPlatformGroupActive[ i ] )
						{
							for( int j = 0; j < len; j++ )
							{
								if( i == mPlatforms[ j ].getGroupIndex() )
								{
									mPlatforms[ j ].update();
								}
							}
						}
					}
					
					// Update Pixeline
					mPixeline.update();
					
					// Update danger 1s
					mDanger1s.update();
					
					// Update danger 2s
					mDanger2s.update( mUpdateZone );
					
					// Update danger 3s
					mDanger3s.update();
					
					// Update Checkpoints
					mCheckpoints.update();
					
					// Update GoldCoins
					mGoldCoins.update();
					
					// Update SilverCoins
					mSilverCoins.update();
					
					// Update Keys
					mKeys.update();
					
					// Update Chests
					mChests.update();
					
					// Update Health
					PixelineData pdr = mPixeline.getDataRef();
					// Health pickups are told whether Pixeline's health is 3, the same ceiling the
					// pickup check in resolvePixelineCollisions uses.
					mHealth.update( pdr.getHealth() == 3 );
					
					// Update clouds
					mClouds.update();
					
					// Update enemies (if within update zone)
					
					int len2, i;
					
					// ### ENEMY 1 ###
					len2 = mEnemy1List.length;
					// An enemy updates only while enabled and while its position lies inside the
					// update zone, edges included. Enemies further away keep their state until the
					// camera brings them back into range.
					for( i = 0; i < len2; i++ )
					{
						Enemy1Data data = mEnemy1List[ i ].getDataRef();
						if( data.isEnabled() )
						{
							Vector2 positionRef = data.getPositionRef();
							if(	positionRef.mX >= mUpdateZone.mMinX &&
								positionRef.mX <= mUpdateZone.mMaxX &&
								positionRef.mY >= mUpdateZone.mMinY &&
								positionRef.mY <= mUpdateZone.mMaxY )
							{
								mEnemy1List[ i ].update();
							}
						}
					}
					
					// ### ENEMY 2 ###
					len2 = mEnemy2List.length;
					for( i = 0; i < len2; i++ )
					{
						Enemy2Data data = mEnemy2List[ i ].getDataRef();
						if( data.isEnabled() )
						{
							Vector2 positionRef = data.getPositionRef();
							if(	positionRef.mX >= mUpdateZone.mMinX &&
								positionRef.mX <= mUpdateZone.mMaxX &&
								positionRef.mY >= mUpdateZone.mMinY &&
								positionRef.mY <= mUpdateZone.mMaxY )
							{
								mEnemy2List[ i ].update();
							}
						}
					}
					
					// ### ENEMY 3 ###
					len2 = mEnemy3List.length;
					for( i = 0; i < len2; i++ )
					{
						Enemy3Data data = mEnemy3List[ i ].getDataRef();
						if( data.isEnabled() )
						{
							Vector2 positionRef = data.getPositionRef();
							if(	positionRef.mX >= mUpdateZone.mMinX &&
								positionRef.mX <= mUpdateZone.mMaxX &&
								positionRef.mY >= mUpdateZone.mMinY &&
								positionRef.mY <= mUpdateZone.mMaxY )
							{
								mEnemy3List[ i ].update();
							}
						}
					}
					
					// ### ENEMY 4 ###
					len2 = mEnemy4List.length;
					for( i = 0; i < len2; i++ )
					{
						Enemy4Data data = mEnemy4List[ i ].getDataRef();
						if( data.isEnabled() )
						{
							Vector2 positionRef = data.getPositionRef();
							if(	positionRef.mX >= mUpdateZone.mMinX &&
								positionRef.mX <= mUpdateZone.mMaxX &&
								positionRef.mY >= mUpdateZone.mMinY &&
								positionRef.mY <= mUpdateZone.mMaxY )
							{
								mEnemy4List[ i ].update();
							}
						}
					}
					
					// ### ENEMY 5 ###
					len2 = mEnemy5List.length;
					for( i = 0; i < len2; i++ )
					{
						Enemy5Data data = mEnemy5List[ i ].getDataRef();
						if( data.isEnabled() )
						{
							Vector2 positionRef = data.getPositionRef();
							if(	positionRef.mX >= mUpdateZone.mMinX &&
								positionRef.mX <= mUpdateZone.mMaxX &&
								positionRef.mY >= mUpdateZone.mMinY &&
								positionRef.mY <= mUpdateZone.mMaxY )
							{
								mEnemy5List[ i ].update();
							}
						}
					}
					
					// ### ENEMY 6 ###
					len2 = mEnemy6List.length;
					for( i = 0; i < len2; i++ )
					{
						Enemy6Data data = mEnemy6List[ i ].getDataRef();
						if( data.isEnabled() )
						{
							Vector2 positionRef = data.getPositionRef();
							if(	positionRef.mX >= mUpdateZone.mMinX &&
								positionRef.mX <= mUpdateZone.mMaxX &&
								positionRef.mY >= mUpdateZone.mMinY &&
								positionRef.mY <= mUpdateZone.mMaxY )
							{
								mEnemy6List[ i ].update();
							}
						}
					}
					
					// Check collisions (only while playing)
					if( mState == STATE_PLAYING )
					{
						// Collisions are resolved after every mover has updated, so sweeps use
						// this frame's current and previous positions.
						resolvePixelineCollisions();
					}
					
					// Update particles
					mParticleSystem.update();
				}
				
				// Visual effects
				VisualEffect.update();
				
				// HUD
				mHUD.update();
				
				// Screen events
				mScreenEvents.update();
				
				// Script
				mScriptHelper.update();
				break;
			}
		}
	}
	
	/**
	 * The call order sets the layering. Backgrounds and clouds come first, then tiles,
	 * checkpoints, platforms and enemies, then living Pixeline, most dangers and pickups. Danger
	 * 1s go above the pickups, dead Pixeline above all world objects, and particles, effects, HUD
	 * and screen events on top. Draw runs in every state and uses the translation left by the last
	 * camera update.
	 */
	public void draw( int frame )
	{
		// ##### DRAW BACKGROUNDS #####
		Vector2 translationRef = mCamera.getTranslationFPRef();
		mTileManager.drawBackground( translationRef );
		
		// Draw clouds
		mClouds.draw( translationRef );
		
		// ##### DRAW FOREGROUNDS #####
		
		// Draw tiles
		mTileManager.draw( translationRef );
		
		// Draw checkpoints
		mCheckpoints.draw( translationRef );
		
		// Draw platforms
		for( int i = 0; i < mPlatforms.length; i++ )
		{
			mPlatforms[ i ].draw( translationRef );
		}
		
		// Draw chests
		mChests.draw( translationRef );
		
		// Draw exit point
		mExitArea.draw( translationRef );
		
		// Draw tutorial stones
		mTutorialStones.draw( translationRef );
		
		// Draw enemies
		for( int i = 0; i < mEnemy1List.length; i++ )
		{
			// The same enabled flag that gates update hides an enemy here, wherever it is relative
			// to the screen.
			if( mEnemy1List[ i ].getDataRef().isEnabled() )
			{
				mEnemy1List[ i ].draw( translationRef );
			}
		}
		for( int i = 0; i < mEnemy2List.length; i++ )
		{
			if( mEnemy2List[ i ].getDataRef().isEnabled() )
			{
				mEnemy2List[ i ].draw( translationRef );
			}
		}
		for( int i = 0; i < mEnemy3List.length; i++ )
		{
			if( mEnemy3List[ i ].getDataRef().isEnabled() )
			{
				mEnemy3List[ i ].draw( translationRef );
			}
		}
		for( int i = 0; i < mEnemy4List.length; i++ )
		{
			if( mEnemy4List[ i ].getDataRef().isEnabled() )
			{
				mEnemy4List[ i ].draw( translationRef );
			}
		}
		for( int i = 0; i < mEnemy5List.length; i++ )
		{
			if( mEnemy5List[ i ].getDataRef().isEnabled() )
			{
				mEnemy5List[ i ].draw( translationRef );
			}
		}
		for( int i = 0; i < mEnemy6List.length; i++ )
		{
			if( mEnemy6List[ i ].getDataRef().isEnabled() )
			{
				mEnemy6List[ i ].draw( translationRef );
			}
		}
		
		// Draw alive Pixeline
		mPixeline.drawAlive( translationRef );
		
		// Draw danger 2s
		mDanger2s.draw( translationRef );
		
		// Draw danger 3s
		mDanger3s.draw( translationRef );
		
		// Draw danger 4s
		mDanger4s.draw( translationRef );
		
		// Draw gold coins
		mGoldCoins.draw( translationRef );
		
		// Draw silver coins
		mSilverCoins.draw( translationRef );
		
		// Draw keys
		mKeys.draw( translationRef );
		
		// Draw health boosts
		mHealth.draw( translationRef );
		
		// Draw danger 1s
		mDanger1s.draw( translationRef );
		
		// Draw dead Pixeline
		mPixeline.drawDead( translationRef );
		
		// Draw particles
		mParticleSystem.draw( translationRef );
		
		// Draw visual effect(s)
		VisualEffect.draw( translationRef );
		
		// Draw HUD
		mHUD.draw( frame );
		
		// Draw screen events
		mScreenEvents.draw();
	}
	
	/**
	 * Counts as a landing only when the sweep hit and the first contact normal has negative Y.
	 * Since Y grows downward, that normal points up, meaning Pixeline met the enemy's top face.
	 */
	private boolean jumpedOn( SweepTestResult result )
	{
		if( result.mCollision )
		{
			if( result.mNormalFirst.mY < 0 )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Runs only in STATE_PLAYING. Checks happen in this order: the exit, all enemies, then
	 * dangers. The resulting damage, death or bounce is applied once. Pickups and tutorial stones
	 * follow only if Pixeline survived. Results go to GameState, the HUD, sound and script events.
	 */
	private void resolvePixelineCollisions()
	{
		// Get Pixeline
		PixelineData pixData = mPixeline.getDataRef();
		
		// Exit early if Pixeline is dead
		if( !pixData.isAlive() )
		{
			return;
		}
		
		// Generate collision check zone
		Vector2 position = pixData.getPositionRef();
		Vector2 pixelinePositionPrevRef = pixData.getPositionPrevRef();
		Vector2 pixelineDimensionRef = pixData.getDimensionRef();
		int totemState = pixData.getTotemState();
		// For example, with Pixeline 16 px wide and 32 px tall standing at (50, 200) px, the zone
		// spans 12 to 88 px across and 138 to 230 px down.
		mCollisionCheckZone.mMinX = position.mX - ( pixelineDimensionRef.mX >> 1 ) - 1966080;	// Half widths to the left (plus 30px)
		mCollisionCheckZone.mMaxX = position.mX + ( pixelineDimensionRef.mX >> 1 ) + 1966080;	// Half widths to the right (plus 30px)
		mCollisionCheckZone.mMinY = position.mY - pixelineDimensionRef.mY - 1966080;			// Full height upwards (plus 30px)
		mCollisionCheckZone.mMaxY = position.mY + 1966080;										// Only 30px below
		
		// Calculate Pixeline current and prev AABB
		int pixelineMinX = position.mX - ( pixelineDimensionRef.mX >> 1 );
		// Boxes treat position as bottom center. X extends half the width each side, and Y runs
		// from the feet up by the full height. In pixels, position (50, 200) and size 16 by 32
		// give 42 to 58 across and 168 to 200 down.
		int pixelineMinY = position.mY - pixelineDimensionRef.mY;
		int pixelineMaxX = position.mX + ( pixelineDimensionRef.mX >> 1 );
		int pixelineMaxY = position.mY;
		// The previous-frame box is the one swept. Starting from last frame's position lets a fast
		// fall still register against an enemy it would otherwise pass through in one step.
		int pixelineMinXPrev = pixelinePositionPrevRef.mX - ( pixelineDimensionRef.mX >> 1 );
		int pixelineMinYPrev = pixelinePositionPrevRef.mY - pixelineDimensionRef.mY;
		int pixelineMaxXPrev = pixelinePositionPrevRef.mX + ( pixelineDimensionRef.mX >> 1 );
		int pixelineMaxYPrev = pixelinePositionPrevRef.mY;
		
		// Finish level check
		if( mExitArea.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY ) )
		{
			// If Pixeline is grounded and alive when she touches the exit, the level is won and
			// nothing else is checked this frame. Touching the exit in the air falls through to
			// the normal checks and is retried on later frames.
			if( runEndLevelCode() )
			{
				return;
			}
		}
		
		// ###### Check enemies that Pixeline can take damage from #####
		// #### ENEMY 1 COLLISION TEST ####
		int len2 = mEnemy1List.length;
		for( int i = 0; i < len2; i++ )
		{
			// Enemy 1 to 3 and 5 are swept with the enemy box held at its previous position while
			// Pixeline's previous box moves by the two objects' relative displacement. This keeps
			// a moving enemy from tunnelling through her.
			Enemy1 enemy1 = mEnemy1List[ i ];
			Enemy1Data data = enemy1.getDataRef();
			if( data.isAlive() )
			{
				Vector2 positionRef = data.getPositionRef();
				if(	positionRef.mX >= mCollisionCheckZone.mMinX &&
					positionRef.mX <= mCollisionCheckZone.mMaxX &&
					positionRef.mY >= mCollisionCheckZone.mMinY &&
					positionRef.mY <= mCollisionCheckZone.mMaxY )
				{
					Vector2 prevRef = data.getPositionPrevRef();
					Vector2 dimensionRef = data.getDimensionRef();
					// Relative displacement is Pixeline's motion minus the enemy's. For example,
					// Pixeline falling 4 px while the enemy rises 1 px gives relVelY of 5 px.
					int relVelX = position.mX - pixelinePositionPrevRef.mX + ( prevRef.mX - positionRef.mX );
					int relVelY = position.mY - pixelinePositionPrevRef.mY + ( prevRef.mY - positionRef.mY );
					if( SweepTest.BoxBoxSweep(
						prevRef.mX - ( dimensionRef.mX >> 1 ), prevRef.mY - dimensionRef.mY,						// Min
						prevRef.mX + ( dimensionRef.mX >> 1 ), prevRef.mY,											// Max
						pixelineMinXPrev, pixelineMinYPrev, pixelineMaxXPrev, pixelineMaxYPrev,						// AABB
						relVelX, relVelY,																			// Velocities relative to sweeping geometry
						mResult																						// SweepTestResult output
						))
					{
						// Test type of collision once collision is confirmed
						if( totemState == PixelineData.STATE_TOTEM_3 )
						{
							// In STATE_TOTEM_3, any confirmed contact kills the enemy, whatever
							// side it comes from, and Pixeline takes no damage or bounce.
							enemy1.eventKill();
							SoundBuffer.play( 24, 100 );
						}
						else
						{
							if( jumpedOn( mResult ) )
							{
								// In the default Pixeline totem state a landing kills the enemy.
								// Other totem states only bounce, and they record how far she sank
								// into the enemy's top so she can be lifted out.
								if( totemState == PixelineData.STATE_TOTEM_PIXELINE )
								{
									enemy1.eventKill();
									SoundBuffer.play( 24, 100 );
								}
								else
								{
									// The gap is the enemy top minus Pixeline's feet, negative
									// when she is inside. Keeping the minimum means the deepest
									// overlap among several enemies wins.
									int temp = ( positionRef.mY - dimensionRef.mY ) - position.mY;
									if( temp < mPixelineYProjection )
									{
										mPixelineYProjection = temp;
									}
								}
								
								// Bounce off
								mPixelineJump = true;
							}
							else
							{
								// Take damage
								mPixelineTakeDamageMonster = true;
							}
						}
					}
				}
			}
		}
		
		// #### ENEMY 2 COLLISION TEST ####
		len2 = mEnemy2List.length;
		// Enemy 2 follows exactly the same sweep and outcome rules as enemy 1.
		for( int i = 0; i < len2; i++ )
		{
			Enemy2 enemy2 = mEnemy2List[ i ];
			Enemy2Data data = enemy2.getDataRef();
			if( data.isAlive() )
			{
				Vector2 positionRef = data.getPositionRef();
				if(	positionRef.mX >= mCollisionCheckZone.mMinX &&
					positionRef.mX <= mCollisionCheckZone.mMaxX &&
					positionRef.mY >= mCollisionCheckZone.mMinY &&
					positionRef.mY <= mCollisionCheckZone.mMaxY )
				{
					Vector2 prevRef = data.getPositionPrevRef();
					Vector2 dimensionRef = data.getDimensionRef();
					int relVelX = position.mX - pixelinePositionPrevRef.mX + ( prevRef.mX - positionRef.mX );
					int relVelY = position.mY - pixelinePositionPrevRef.mY + ( prevRef.mY - positionRef.mY );
					if( SweepTest.BoxBoxSweep(
						prevRef.mX - ( dimensionRef.mX >> 1 ), prevRef.mY - dimensionRef.mY,						// Min
						prevRef.mX + ( dimensionRef.mX >> 1 ), prevRef.mY,											// Max
						pixelineMinXPrev, pixelineMinYPrev, pixelineMaxXPrev, pixelineMaxYPrev,						// AABB
						relVelX, relVelY,																			// Velocities relative to sweeping geometry
						mResult																						// SweepTestResult output
						))
					{
						// Test type of collision once collision is confirmed
						if( totemState == PixelineData.STATE_TOTEM_3 )
						{
							enemy2.eventKill();
							SoundBuffer.play( 24, 100 );
						}
						else
						{
							if( jumpedOn( mResult ) )
							{
								if( totemState == PixelineData.STATE_TOTEM_PIXELINE )
								{
									enemy2.eventKill();
									SoundBuffer.play( 24, 100 );
								}
								else
								{
									int temp = ( positionRef.mY - dimensionRef.mY ) - position.mY;
									if( temp < mPixelineYProjection )
									{
										mPixelineYProjection = temp;
									}
								}
								
								// Bounce off
								mPixelineJump = true;
							}
							else
							{
								// Take damage
								mPixelineTakeDamageMonster = true;
							}
						}
					}
				}
			}
		}
		
		// #### ENEMY 3 COLLISION TEST ####
		len2 = mEnemy3List.length;
		for( int i = 0; i < len2; i++ )
		{
			Enemy3 enemy3 = mEnemy3List[ i ];
			Enemy3Data data = enemy3.getDataRef();
			if( data.isAlive() )
			{
				Vector2 positionRef = data.getPositionRef();
				if(	positionRef.mX >= mCollisionCheckZone.mMinX &&
					positionRef.mX <= mCollisionCheckZone.mMaxX &&
					positionRef.mY >= mCollisionCheckZone.mMinY &&
					positionRef.mY <= mCollisionCheckZone.mMaxY )
				{
					Vector2 prevRef = data.getPositionPrevRef();
					Vector2 dimensionRef = data.getDimensionRef();
					int relVelX = position.mX - pixelinePositionPrevRef.mX + ( prevRef.mX - positionRef.mX );
					int relVelY = position.mY - pixelinePositionPrevRef.mY + ( prevRef.mY - positionRef.mY );
					if( SweepTest.BoxBoxSweep(
						prevRef.mX - ( dimensionRef.mX >> 1 ), prevRef.mY - dimensionRef.mY,						// Min
						prevRef.mX + ( dimensionRef.mX >> 1 ), prevRef.mY,											// Max
						pixelineMinXPrev, pixelineMinYPrev, pixelineMaxXPrev, pixelineMaxYPrev,						// AABB
						relVelX, relVelY,																			// Velocities relative to sweeping geometry
						mResult																						// SweepTestResult output
						))
					{
						// Test type of collision once collision is confirmed
						if( totemState == PixelineData.STATE_TOTEM_3 )
						{
							enemy3.eventKill();
							SoundBuffer.play( 24, 100 );
						}
						else
						{
							// Enemy 3 differs from the others. A landing bounces and lifts
							// Pixeline in every non-3 totem state without killing, and the damage
							// flag below is set for landings too. Only STATE_TOTEM_3 touches it
							// without harm.
							if( jumpedOn( mResult ) )
							{
								// Bounce off
								mPixelineJump = true;
								
								int temp = ( positionRef.mY - dimensionRef.mY ) - position.mY;
								if( temp < mPixelineYProjection )
								{
									mPixelineYProjection = temp;
								}
							}
							
							// Take damage
							mPixelineTakeDamageMonster = true;
						}
					}
				}
			}
		}
		
		// #### ENEMY 4 COLLISION TEST ####
		len2 = mEnemy4List.length;
		for( int i = 0; i < len2; i++ )
		{
			Enemy4 enemy4 = mEnemy4List[ i ];
			Enemy4Data data = enemy4.getDataRef();
			
			// Check bomb collision separately
			FruitBomb bomb = data.getBombRef();
			// The bomb is checked whether or not its enemy is alive, so a bomb already in flight
			// can still hit after its thrower is killed.
			if( bomb.getActive() )
			{
				// The bomb advances here, inside collision resolution, before its hit box is built
				// from the new position.
				bomb.update();
				
				Vector2 positionRef = bomb.getPositionRef();
				// Optimized AABB test
				int minX = positionRef.mX - 131072;
				// 131072 is 2 << 16, so the bomb is tested as a box reaching 2 px to each side of
				// its position.
				int minY = positionRef.mY - 131072;
				int maxX = positionRef.mX + 131072;
				int maxY = positionRef.mY + 131072;
				boolean hit = true;
				
				// Rule out the negative case
				if(	pixelineMaxX < minX ||
					pixelineMinX > maxX ||
					pixelineMaxY < minY ||
					pixelineMinY > maxY )
				{
					// Two boxes miss only if they are separated on some axis. Any one of these
					// four comparisons proves a miss.
					hit = false;
				}
				
				if( hit )
				{
					// Take damage
					if( totemState != PixelineData.STATE_TOTEM_3 )
					{
						// STATE_TOTEM_3 ignores the damage, but the bomb is still destroyed on
						// contact in every totem state.
						mPixelineTakeDamageMonster = true;
					}
					
					// Destroy bomb
					bomb.destroy();
				}
			}
			
			// Check enemy
			if( data.isAlive() )
			{
				Vector2 positionRef = data.getPositionRef();
				if(	positionRef.mX >= mCollisionCheckZone.mMinX &&
					positionRef.mX <= mCollisionCheckZone.mMaxX &&
					positionRef.mY >= mCollisionCheckZone.mMinY &&
					positionRef.mY <= mCollisionCheckZone.mMaxY )
				{
					Vector2 dimensionRef = data.getDimensionRef();
					// Enemy 4 is swept from its current position using only Pixeline's own motion,
					// so the enemy is treated as standing still for this test.
					int relVelX = position.mX - pixelinePositionPrevRef.mX;
					int relVelY = position.mY - pixelinePositionPrevRef.mY;
					if( SweepTest.BoxBoxSweep(
						positionRef.mX - ( dimensionRef.mX >> 1 ), positionRef.mY - dimensionRef.mY,				// Min
						positionRef.mX + ( dimensionRef.mX >> 1 ), positionRef.mY,									// Max
						pixelineMinXPrev, pixelineMinYPrev, pixelineMaxXPrev, pixelineMaxYPrev,						// AABB
						relVelX, relVelY,																			// Velocities relative to sweeping geometry
						mResult																						// SweepTestResult output
						))
					{
						// Test type of collision once collision is confirmed
						if( totemState == PixelineData.STATE_TOTEM_3 )
						{
							enemy4.eventKill();
							SoundBuffer.play( 24, 100 );
						}
						else
						{
							if( jumpedOn( mResult ) )
							{
								if( totemState == PixelineData.STATE_TOTEM_PIXELINE )
								{
									enemy4.eventKill();
									SoundBuffer.play( 24, 100 );
								}
								else
								{
									int temp = ( positionRef.mY - dimensionRef.mY ) - position.mY;
									if( temp < mPixelineYProjection )
									{
										mPixelineYProjection = temp;
									}
								}
								
								// Bounce off
								mPixelineJump = true;
							}
							else
							{
								// Take damage
								mPixelineTakeDamageMonster = true;
							}
						}
					}
				}
			}
		}
		
		// #### ENEMY 5 COLLISION TEST ####
		len2 = mEnemy5List.length;
		for( int i = 0; i < len2; i++ )
		{
			Enemy5 enemy5 = mEnemy5List[ i ];
			Enemy5Data data = enemy5.getDataRef();
			if( data.isAlive() )
			{
				Vector2 positionRef = data.getPositionRef();
				if(	positionRef.mX >= mCollisionCheckZone.mMinX &&
					positionRef.mX <= mCollisionCheckZone.mMaxX &&
					positionRef.mY >= mCollisionCheckZone.mMinY &&
					positionRef.mY <= mCollisionCheckZone.mMaxY )
				{
					Vector2 prevRef = data.getPositionPrevRef();
					Vector2 dimensionRef = data.getDimensionRef();
					int relVelX = position.mX - pixelinePositionPrevRef.mX + ( prevRef.mX - positionRef.mX );
					int relVelY = position.mY - pixelinePositionPrevRef.mY + ( prevRef.mY - positionRef.mY );
					// Enemy 5 is the only kind whose box is centered on its position, with half
					// the height above and half below, rather than resting on it.
					if( SweepTest.BoxBoxSweep(
						prevRef.mX - ( dimensionRef.mX >> 1 ), prevRef.mY - ( dimensionRef.mY >> 1 ),				// Min
						prevRef.mX + ( dimensionRef.mX >> 1 ), prevRef.mY + ( dimensionRef.mY >> 1 ),				// Max
						pixelineMinXPrev, pixelineMinYPrev, pixelineMaxXPrev, pixelineMaxYPrev,						// AABB
						relVelX, relVelY,																			// Velocities relative to sweeping geometry
						mResult																						// SweepTestResult output
						))
					{
						// Test type of collision once collision is confirmed
						if( totemState == PixelineData.STATE_TOTEM_3 )
						{
							enemy5.eventKill();
							SoundBuffer.play( 24, 100 );
						}
						else
						{
							if( jumpedOn( mResult ) )
							{
								if( totemState == PixelineData.STATE_TOTEM_PIXELINE )
								{
									enemy5.eventKill();
									SoundBuffer.play( 24, 100 );
								}
								else
								{
									int temp = ( positionRef.mY - dimensionRef.mY ) - position.mY;
									if( temp < mPixelineYProjection )
									{
										mPixelineYProjection = temp;
									}
								}
								
								// Bounce off
								mPixelineJump = true;
							}
							else
							{
								// Take damage
								mPixelineTakeDamageMonster = true;
							}
						}
					}
				}
			}
		}
		
		// #### ENEMY 6 COLLISION TEST ####
		len2 = mEnemy6List.length;
		for( int i = 0; i < len2; i++ )
		{
			Enemy6 enemy6 = mEnemy6List[ i ];
			Enemy6Data data = enemy6.getDataRef();
			if( data.isAlive() )
			{
				Vector2 positionRef = data.getPositionRef();
				if(	positionRef.mX >= mCollisionCheckZone.mMinX &&
					positionRef.mX <= mCollisionCheckZone.mMaxX &&
					positionRef.mY >= mCollisionCheckZone.mMinY &&
					positionRef.mY <= mCollisionCheckZone.mMaxY )
				{
					Vector2 dimensionRef = data.getDimensionRef();
					int relVelX = position.mX - pixelinePositionPrevRef.mX;
					int relVelY = position.mY - pixelinePositionPrevRef.mY;
					if( SweepTest.BoxBoxSweep(
						positionRef.mX - ( dimensionRef.mX >> 1 ), positionRef.mY - dimensionRef.mY,				// Min
						positionRef.mX + ( dimensionRef.mX >> 1 ), positionRef.mY,									// Max
						pixelineMinXPrev, pixelineMinYPrev, pixelineMaxXPrev, pixelineMaxYPrev,						// AABB
						relVelX, relVelY,																			// Velocities relative to sweeping geometry
						mResult																						// SweepTestResult output
						))
					{
						// Test type of collision once collision is confirmed
						if( totemState == PixelineData.STATE_TOTEM_3 )
						{
							enemy6.eventKill();
							SoundBuffer.play( 24, 100 );
						}
						else
						{
							if( jumpedOn( mResult ) )
							{
								// A landing on an enemy 6 whose deadly flag is set still hurts.
								// Either way Pixeline is lifted and bounced, and only a harmless
								// one is killed in the Pixeline totem state.
								if( data.getDeadly() )
								{
									// Take damage
									mPixelineTakeDamageMonster = true;
								}
								else
								{
									if( totemState == PixelineData.STATE_TOTEM_PIXELINE )
									{
										enemy6.eventKill();
										SoundBuffer.play( 24, 100 );
									}
								}
								
								int temp = ( positionRef.mY - dimensionRef.mY ) - position.mY;
								if( temp < mPixelineYProjection )
								{
									mPixelineYProjection = temp;
								}
								
								// Bounce off
								mPixelineJump = true;
							}
							else
							{
								// Take damage
								mPixelineTakeDamageMonster = true;
							}
						}
					}
				}
			}
		}
		
		
		// ###### Check dangers that Pixeline can take damage from #####
		// Danger 1s - instant death
		if( mDanger1s.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY ) )
		{
			// Danger 1s skip the health count entirely, and the branch below gives them priority
			// over any damage flag set in the same frame.
			mPixelineInstantDeath = true;
		}
		
		// Danger 2s
		if( mDanger2s.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY ) )
		{
			mPixelineTakeDamageDanger = true;
		}
		
		// Danger 3s
		if( mDanger3s.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY ) )
		{
			mPixelineTakeDamageDanger = true;
		}
		
		// Danger 4s
		if( mDanger4s.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY ) )
		{
			mPixelineTakeDamageDanger = true;
		}
		
		
		// ###### Process Pixeline state #####
		if( mPixelineJump  )
		{
			// The bounce is applied even if damage or death follows in this same call.
			mPixeline.eventJumpOnEnemy();
		}
		
		// Death sets health to 0 and removes one life whatever the current health or
		// invulnerability, and the LOSE_LIFE event goes out first.
		if( mPixelineInstantDeath )
		{
			mScriptHelper.handleEvent( ScriptHelper.EVENT_LOSE_LIFE );
			
			// Update HUD
			mHUD.eventLoseHealth( 0 );
			
			// Update Pixeline state
			pixData.setHealth( 0 );
			
			// Pixeline death animation
			mPixeline.eventDie();
			
			// Play audio
			SoundBuffer.play( 5, 1000 );
			
			// Remove a life
			GameState.mLives--;
		}
		else if( mPixelineTakeDamageMonster || mPixelineTakeDamageDanger )
		{
			// While invulnerable, monster and danger damage are both ignored, though the flags are
			// still cleared below.
			if( !pixData.isInvulnerable() )
			{
				int newHP = pixData.getHealth();
				
				// Health above 1 drops by one, so 3 becomes 2. At 1, the hit is fatal and follows
				// the same steps as instant death. Either damage source plays slot 0.
				if( newHP > 1 )
				{
					// Update Pixeline state
					if( mPixelineTakeDamageDanger )
					{
						// Play audio
						SoundBuffer.play( 0, 100 );
					}
					else if( mPixelineTakeDamageMonster )
					{
						// Play audio
						SoundBuffer.play( 0, 100 );
					}
					
					// Update HUD
					mHUD.eventLoseHealth( newHP - 1 );
					
					// Update Pixeline state
					pixData.setHealth( newHP - 1 );
					
					mPixeline.eventTakeDamage();
				}
				else
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_LOSE_LIFE );
					
					// Update HUD
					mHUD.eventLoseHealth( 0 );
					
					// Update Pixeline state
					pixData.setHealth( 0 );
					
					// Pixeline death animation
					mPixeline.eventDie();
					
					// Play audio
					SoundBuffer.play( 5, 1000 );
					
					// Remove a life
					GameState.mLives--;
				}
			}
		}
		
		// Clear flags
		mPixelineInstantDeath = false;
		// Every flag resets, so hits from this frame never carry over to the next call.
		mPixelineJump = false;
		mPixelineTakeDamageDanger = false;
		mPixelineTakeDamageMonster = false;
		
		// Abort if Pixeline is dead
		if( !pixData.isAlive() )
		{
			// A dead Pixeline collects nothing, so pickups touched on the fatal frame stay in the
			// level.
			return;
		}
		
		// ###### Check objects that Pixeline interacts with when intersecting #####
		// Checkpoints
		int temp = mCheckpoints.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		// The checkpoint returns a touched index or -1. The index is stored as a byte and later
		// picks the respawn point when the level is built again.
		if( temp > -1 )
		{
			// Update active checkpoint
			GameState.mActiveCheckpoint = (byte)temp;
			
			// Copy active state to memory state
			GameState.mMemGoldCoinsFound = GameState.mActiveGoldCoinsFound;
			// The active collection progress is copied into the mem fields at the moment the
			// checkpoint is touched.
			GameState.mMemKeysFound = GameState.mActiveKeysFound;
			GameState.mMemChestsOpened = GameState.mActiveChestsOpened;
			GameState.mMemNumGoldCoins = GameState.mActiveNumGoldCoins;
			GameState.mMemNumUnusedKeys = GameState.mActiveNumUnusedKeys;
			GameState.mMemNumChestsOpened = GameState.mActiveNumChestsOpened;
			
			// Play audio
			SoundBuffer.play( 12, 500 );
			
			// Trigger script event
			mScriptHelper.handleEvent( ScriptHelper.EVENT_CHECKPOINT );
		}
		
		// Gold coins
		temp = mGoldCoins.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		// Found coins are tracked as a bitmask by index. For example, coin 2 sets bit value 4. The
		// count is raised separately and compared with the level total for the screen event and
		// the all-collected check.
		if( temp > -1 )
		{
			// Update GameState
			GameState.mActiveGoldCoinsFound |= ( 1 << temp );
			GameState.mActiveNumGoldCoins++;
			
			// Transfer events
			mScreenEvents.queueEvent( ScreenEvents.EVENT_GOLDCOIN, GameState.mActiveNumGoldCoins, Defines.mNumGoldCoins[ GameState.mLevel ] );
			
			// Update collection state
			updateCollectionState();
			
			// Check total collection state
			if( GameState.mAllChestsOpened && GameState.mAllGoldCoinsCollected )
			{
				mScriptHelper.handleEvent( ScriptHelper.EVENT_ALL_COLLECTED );
			}
			
			// Play audio
			SoundBuffer.play( 4, 200 );
		}
		
		// Silver coins
		temp = mSilverCoins.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		// Silver coin collision returns how many coins were taken this frame, not an index, which
		// is why the test is against 0.
		if( temp > 0 )
		{
			// Check if any lives were awarded
			addSilverCoins( temp );
			
			// Play audio
			SoundBuffer.play( 7, 200 );
		}
		
		// Keys
		temp = mKeys.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		if( temp > -1 )
		{
			// Update GameState
			GameState.mActiveKeysFound |= ( 1 << temp );
			// A key sets its bit in the found mask and adds one to the unused-key count that
			// opening chests spends.
			GameState.mActiveNumUnusedKeys++;
			
			// Play audio
			SoundBuffer.play( 1, 200 );
		}
		
		// Chests
		temp = mChests.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		// Touching a chest with no unused key does nothing, and the chest stays closed to be
		// retried later.
		if( temp > -1 )
		{
			// If a key is available
			if( GameState.mActiveNumUnusedKeys > 0 )
			{
				// Update key count
				GameState.mActiveNumUnusedKeys--;
				
				// Open the chest
				mChests.open( temp );
				
				// Update GameState
				GameState.mActiveChestsOpened |= ( 1 << temp );
				GameState.mActiveNumChestsOpened++;
				
				// Transfer events
				mScreenEvents.queueEvent( ScreenEvents.EVENT_CHEST, GameState.mActiveNumChestsOpened, Defines.mNumChests[ GameState.mLevel ] );
				
				// Update collection state
				updateCollectionState();
				
				// Check total collection state
				if( GameState.mAllChestsOpened && GameState.mAllGoldCoinsCollected )
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_ALL_COLLECTED );
				}
				else
				{
					// The chest-opened event fires only when the level's collection is still
					// incomplete. Otherwise the all-collected event replaces it.
					mScriptHelper.handleEvent( ScriptHelper.EVENT_CHEST_OPENED );
				}
				
				// Play audio
				SoundBuffer.play( 2, 200 );
			}
		}
		
		// Health
		temp = mHealth.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		if( temp > -1 )
		{
			int hp = pixData.getHealth();
			// At health 3 the pickup is not taken and stays in the level.
			if( hp < 3 )
			{
				// Update Pixeline state
				pixData.setHealth( hp + 1 );
				
				// Update health
				mHealth.take( temp );
				
				// Play audio
				SoundBuffer.play( 3, 200 );
			}
		}
		
		
		// Move Pixeline into the air if needed
		if( mPixelineYProjection != 0 )
		{
			// Lifts her feet to 1 px (65536) above the highest enemy top she sank into. For
			// example, an enemy top at 200 px with her feet at 203 px gives -3 px, so her feet
			// move to 199 px. The pickup checks above still used the box from before this move.
			position.mY = position.mY + mPixelineYProjection - 65536;
			mPixelineYProjection = 0;
		}
		
		// Tutorial stones
		temp = mTutorialStones.collision( pixelineMinX, pixelineMinY, pixelineMaxX, pixelineMaxY );
		if( temp > -1 )
		{
			// Stone type selects a script event. Types 0 to 10 are handled, type 2 also depends on
			// whether health is full, and any other value triggers nothing.
			switch( temp )
			{
				case 0:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_JUMP );
					break;
				}
				case 1:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_SILVER_COIN );
					break;
				}
				case 2:
				{
					// Different message depending on whether health is full
					if( pixData.getHealth() < 3 )
					{
						mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_HEALTH_NOT_FULL );
					}
					else
					{
						mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_HEALTH_FULL );
					}
					break;
				}
				case 3:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_MONSTER );
					break;
				}
				case 4:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_GOLD_COIN );
					break;
				}
				case 5:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_CHEST );
					break;
				}
				case 6:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_SMALLER );
					break;
				}
				case 7:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_TOTEM1 );
					break;
				}
				case 8:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_TOTEM2 );
					break;
				}
				case 9:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_STRONGER );
					break;
				}
				case 10:
				{
					mScriptHelper.handleEvent( ScriptHelper.EVENT_SIGN_TOTEM3 );
					break;
				}
			}
		}
	}
	
	/**
	 * ex and ey act as a displacement added to sx and sy. Each solid, non-null surface is tested
	 * in its own moving frame by first subtracting that surface's velocity from the displacement.
	 */
	public void intersectionTest( int sx, int sy, int ex, int ey, int radius, SurfaceIntersectionResult result )
	{
		// Clear output
		result.clear();
		
		int len = mSurfaces.length;
		for( int i = 0; i < len; i++ )
		{
			if( mSurfaces[ i ] != null && mSurfaces[ i ].getSolidity() )
			{
				// Take platform velocity into account
				Vector2 vel = mSurfaces[ i ].getVelocity();
				// For example, moving 5 px right against a surface moving 2 px right gives a
				// relative move of 3 px.
				int platformEX = ex - vel.mX;
				int platformEY = ey - vel.mY;
				
				// Perform intersection test
				if( mSurfaces[ i ].intersectionTest( sx, sy, sx + platformEX, sy + platformEY, radius, result ) )
				{
					// The search stops at the first surface in array order that reports a hit, not
					// necessarily the nearest one. result then holds that surface's output.
					return;
				}
			}
		}
	}
	
	/**
	 * Returns the tile manager's collision answer for the point (x, y), with output filled by the
	 * tile manager.
	 */
	public boolean collisionTest( int x, int y, AABB output )
	{
		return mTileManager.getCollisionInfo( x, y, output );
	}
	
	/**
	 * Forwards any script event ID, letting objects that hold this World raise script events.
	 */
	public void handleEvent( byte eventID )
	{
		mScriptHelper.handleEvent( eventID );
	}
	
	public boolean isScriptPlaying()
	{
		return mScriptHelper.isScriptPlaying();
	}
	
	/**
	 * Every particle spawned through here gets the same fixed values for the last three
	 * ParticleSystem arguments.
	 */
	public void spawnParticle( int type, int x, int y, int velX, int velY )
	{
		mParticleSystem.spawnParticle( type, x, y, velX, velY, 0, -1, false );
	}
	
	public int getWorldMinX()
	{
		return mTileManager.getMinX();
	}
	
	public int getWorldMaxX()
	{
		return mTileManager.getMaxX();
	}
	
	public int getWorldMaxY()
	{
		return mTileManager.getMaxY();
	}
	
	/**
	 * Calls go in order: startRaycast once, then nextRayStepValid and rayStep repeatedly. All
	 * three share the tile manager's ray state, so two rays cannot run interleaved.
	 */
	public void startRaycast( int sx, int sy, int ex, int ey )
	{
		mTileManager.startRaycast( sx, sy, ex, ey );
	}
	
	public boolean nextRayStepValid()
	{
		return mTileManager.nextRayStepValid();
	}
	
	public boolean rayStep( AABB output )
	{
		return mTileManager.rayStep( output );
	}
	
	/**
	 * The flags are only ever set to true here, never reset. A level with zero coins or zero
	 * chests sets its flag at once, because 0 equals the total.
	 */
	private void updateCollectionState()
	{
		if( GameState.mActiveNumGoldCoins == mGoldCoins.getNumTotalCoins() )
		{
			GameState.mAllGoldCoinsCollected = true;
		}
		if( GameState.mActiveNumChestsOpened == mChests.getNumTotalChests() )
		{
			GameState.mAllChestsOpened = true;
		}
	}
	
	/**
	 * Every full 100 coins gives a life while lives are below 99, and the 100 coins are used up
	 * even once lives reach 99. For example, 95 + 10 coins gives one life and leaves 5, and 60 +
	 * 250 gives three lives and leaves 10.
	 */
	private void addSilverCoins( int coins )
	{
		int temp = GameState.mSilverCoins + coins;
		boolean gainedExtraLife = false;
		
		// NOTE: This while loop can execute multiple times if you gain many silver coins at once
		while( temp >= 100 )
		{
			temp -= 100;
			
			// If a life is awarded
			if( GameState.mLives < 99 )
			{
				gainedExtraLife = true;
				GameState.mLives++;
			}
		}
		
		// Trigger script event
		if( gainedExtraLife )
		{
			mScriptHelper.handleEvent( ScriptHelper.EVENT_SILVER_COIN_LIFE );
			// Update HUD
			mHUD.eventGainLife();
			// Play audio
			SoundBuffer.play( 6, 500 );
		}
		
		// The leftover is always below 100 after the loop, so the byte cast keeps its value.
		GameState.mSilverCoins = (byte)temp;
	}
	
	/**
	 * Wins the level only if Pixeline is on the ground and alive, returning true so collision
	 * processing stops. Winning stores this level's active progress into the per-level GameState
	 * arrays and unlocks the next level when this was the furthest reached. The first finish of a
	 * world's final level also queues a cutscene.
	 */
	public boolean runEndLevelCode()
	{
		PixelineData pdr = mPixeline.getDataRef();
		if( pdr.isOnGround() && pdr.isAlive() )
		{
			mState = STATE_WON;
			
			// Play animation
			mPixeline.eventWin();
			
			// End music and play end fanfare
			MusicBuffer.stop();
			SoundBuffer.play( 13, 1000 );
			
			// Trigger script event
			mScriptHelper.handleEvent( ScriptHelper.EVENT_LEVEL_COMPLETED );
			
			// Store active state for this level
			GameState.mGoldCoinsFound[ GameState.mLevel ] = GameState.mActiveGoldCoinsFound;
			// The per-level arrays keep only the latest finish, overwriting any earlier run of
			// this level.
			GameState.mKeysFound[ GameState.mLevel ] = GameState.mActiveKeysFound;
			GameState.mChestsOpened[ GameState.mLevel ] = GameState.mActiveChestsOpened;
			GameState.mNumGoldCoins[ GameState.mLevel ] = GameState.mActiveNumGoldCoins;
			GameState.mNumUnusedKeys[ GameState.mLevel ] = GameState.mActiveNumUnusedKeys;
			GameState.mNumChestsOpened[ GameState.mLevel ] = GameState.mActiveNumChestsOpened;
			
			// Reset last played level
			GameState.mLastPlayedLevel = -1;
			
			// If this is the next unlocked level
			if( GameState.mLevel == GameState.mReachedLevel )
			{
				// The world is read before mReachedLevel is raised, so it is the world of the
				// level just finished.
				boolean finalLevel = Defines.mWorldFinalLookup[ GameState.mLevel ];
				int world = Defines.mWorldLookup[ GameState.mReachedLevel ];
				
				// Unlock next level
				GameState.mReachedLevel++;
				
				// NUM_LEVELS is the level count bound used here; past it there is no next level to move
				// to.
				if( GameState.mReachedLevel < Defines.NUM_LEVELS )
				{
					// At the last level, mReachedLevel still increases but Pixeline is not moved
					// on, because no next level exists.
					GameState.mMovePixelineToNextLevel = true;
				}
				
				// If this is the final level in a world
				if( finalLevel )
				{
					// For a world number outside 0 to 4, bit stays 0. The mask test below then
					// passes, and mPlayCutscene is set to 0.
					int bit = 0;
					
					// Trigger cutscene if not done for this world
					switch( world )
					{
						case 0:
						{
							bit = GameState.CUTSCENE_WORLD1_OFFSET;
							break;
						}
						case 1:
						{
							bit = GameState.CUTSCENE_WORLD2_OFFSET;
							break;
						}
						case 2:
						{
							bit = GameState.CUTSCENE_WORLD3_OFFSET;
							break;
						}
						case 3:
						{
							bit = GameState.CUTSCENE_WORLD4_OFFSET;
							break;
						}
						case 4:
						{
							bit = GameState.CUTSCENE_WORLD5_OFFSET;
							break;
						}
					}
					
					// A cutscene is queued only if its bit is not yet set in mCutsceneState. This
					// method never sets that bit itself.
					if( ( GameState.mCutsceneState & bit ) == 0 )
					{
						GameState.mPlayCutscene = bit;
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Queues a gold coin screen event with fixed counts, without touching any GameState totals,
	 * and only during play.
	 */
	public void debugGainGoldcoin()
	{
		if( mState == STATE_PLAYING )
		{
			mScreenEvents.queueEvent( ScreenEvents.EVENT_GOLDCOIN, 1, 5 );
		}
	}
	
	public void debugGainChest()
	{
		if( mState == STATE_PLAYING )
		{
			mScreenEvents.queueEvent( ScreenEvents.EVENT_CHEST, 1, 3 );
		}
	}
	
	/**
	 * Wraps from 23 back to 0, and prevScriptEvent wraps the other way, so every index from 0 to
	 * 23 can be reached.
	 */
	public void nextScriptEvent()
	{
		mScriptID++;
		if( mScriptID > 23 )
		{
			mScriptID = 0;
		}
	}
	
	public void prevScriptEvent()
	{
		mScriptID--;
		if( mScriptID < 0 )
		{
			mScriptID = 23;
		}
	}
	
	/**
	 * Fires the selected index as a script event ID through the same path as handleEvent.
	 */
	public void runScriptEvent()
	{
		mScriptHelper.handleEvent( (byte)mScriptID );
	}
}
