package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

/**
 * The <code>TileManager</code> class handles the collision tilemap and primary tilemap for the level.
 */
public class TileManager
{
	/**
	 * Number of 16-pixel tiles visible across the screen; draw() adds one extra column so a partly
	 * scrolled edge tile is still drawn.
	 */
	public static final int		TILES_X_MAX			= 17;
	public static final int		TILES_Y_MAX			= 10;

	public static final int		TILES_BG_X_MAX		= 5;
	public static final int		TILES_BG_Y_MAX		= 3;

	/**
	 * 16.16 fixed-point factor: 32768 is 0.5, so this layer scrolls at half the camera speed.
	 */
	public static final int		BG1_PARALLAX_RATIO	= 32768;//0.5
	/**
	 * 16384 is 0.25 in 16.16, so the farther layer scrolls at a quarter of the camera speed.
	 */
	public static final int		BG2_PARALLAX_RATIO	= 16384;//0.25

	private int					mWidth;
	private int					mHeight;

	private boolean[][]			mCollisionTilemap;
	private byte[][]			mPrimaryTilemap;
	private byte[][]			mOverlayTilemap;

	private short				mWidthBG1;
	private short				mHeightBG1;
	private short				mWidthBG2;
	private short				mHeightBG2;

	private byte[][]			mPrimaryTilemapBG1;
	private byte[][]			mPrimaryTilemapBG2;

	private int					mBG1YOffset;
	private int					mBG2YOffset;
	private int					mCameraMaxHeight;

	/* Raytracing variables */
	private int					mRayX;
	private int					mRayY;
	private int					mRayEndX;
	private int					mRayEndY;
	private int					mRayDirX;
	private int					mRayDirY;
	private int					mRayStepX;
	private int					mRayStepY;
	private int					mRayTMaxX;
	private int					mRayTMaxY;
	private int					mRayTDeltaX;
	private int					mRayTDeltaY;
	private boolean				mRayReachedX;
	private boolean				mRayReachedY;
	private boolean				mFirstStep;

	/**
	 * Class Constructor.
	 * 
	 * @param width Level width (in tiles).
	 * @param height Level height (in tiles).
	 * @param collisionTilemap Collision tilemap.
	 * @param primaryTilemap Primary tilemap.
	 * @param overlayTilemap Overlay tilemap.
	 */
	public TileManager(int width, int height, boolean[][] collisionTilemap, byte[][] primaryTilemap, byte[][] overlayTilemap)
	{
		mWidth = width;
		mHeight = height;
		mCollisionTilemap = collisionTilemap;
		mPrimaryTilemap = primaryTilemap;
		mOverlayTilemap = overlayTilemap;

		// Lowest camera Y in 16.16 pixels, with 40 and 360 as used here; e.g. a 20-tile level
		// gives (800 - 360) << 16.
		mCameraMaxHeight = (mHeight * Defines.TILE_SIZE_SCALED - 360) << 16;

		String tmBgFile;
		// Column 1 of the per-world entry is read first and fills the far layer (BG2); column 0
		// fills BG1 below.
		tmBgFile = GameTileMapping.BG_TILE_MAPS[Defines.mWorldLookup[GameState.mLevel]][1];
		PMFile.openFile( tmBgFile );

		// File layout is width, height, then one short per tile in row-major order; each short is
		// narrowed to a byte, so values above 127 turn negative.
		mWidthBG2 = PMFile.readShort();
		mHeightBG2 = PMFile.readShort();
		// Indexed [x][y] although the file is read row by row, so the loops run y outer and x
		// inner to match the file order.
		mPrimaryTilemapBG2 = new byte[mWidthBG2][mHeightBG2];
		for ( int y = 0; y < mHeightBG2; y++ )
		{
			for ( int x = 0; x < mWidthBG2; x++ )
			{
				mPrimaryTilemapBG2[ x ][ y ] = ( byte ) PMFile.readShort();
			}
		}

		// Vertical offset that aligns the bottom of the 160-pixel background tiles with a
		// 360-pixel view, in 16.16.
		mBG2YOffset = ((mHeightBG2 * Defines.TILE_SIZE_BG_SCALED) - 360) << 16;

		tmBgFile = GameTileMapping.BG_TILE_MAPS[Defines.mWorldLookup[GameState.mLevel]][0];
		PMFile.openFile( tmBgFile );

		mWidthBG1 = PMFile.readShort();
		mHeightBG1 = PMFile.readShort();
		mPrimaryTilemapBG1 = new byte[mWidthBG1][mHeightBG1];
		for ( int y = 0; y < mHeightBG1; y++ )
		{
			for ( int x = 0; x < mWidthBG1; x++ )
			{
				mPrimaryTilemapBG1[ x ][ y ] = ( byte ) PMFile.readShort();
			}
		}
		mBG1YOffset = ((mHeightBG1 * Defines.TILE_SIZE_BG_SCALED) - 360) << 16;
	}

	/**
	 * Get collision info for the specified position.
	 * 
	 * @param x X to check collision.
	 * @param y Y to check collision.
	 * @return <code>true</code> if there is a tile at the specified position otherwise <code>false</code>.
	 */
	public boolean getCollisionInfo(int x, int y, AABB aabb)
	{
		// Positions are 16.16 fixed point; shifting gives pixels and dividing by 16 gives the tile
		// index. Negative pixels round toward zero, so -1..-15 map to tile 0.
		int tx = (x >> 16) / Defines.TILE_SIZE;
		int ty = (y >> 16) / Defines.TILE_SIZE;

		// Anything outside the map counts as empty rather than solid.
		if (tx < 0 || ty < 0 || tx >= mWidth || ty >= mHeight)
		{
			return false;
		}

		boolean collision = mCollisionTilemap[tx][ty];

		if (collision)
		{
			// On a hit the AABB is filled with the tile's bounds in 16.16; on a miss it is left
			// untouched.
			aabb.mMinX = (tx * Defines.TILE_SIZE) << 16;
			aabb.mMinY = (ty * Defines.TILE_SIZE) << 16;
			aabb.mMaxX = aabb.mMinX + Defines.TILE_SIZE_FP;
			aabb.mMaxY = aabb.mMinY + Defines.TILE_SIZE_FP;
			return true;
		}
		return false;
	}

	public void drawBackground(Vector2 position)
	{
		// The factor 5/2 scales world pixels to screen pixels, the same scale draw() applies to
		// tiles, before the parallax ratio is applied.
		long posX = ((((long)position.mX * 5) >> 1) * BG2_PARALLAX_RATIO) >> 16;
		// Y is measured up from mCameraMaxHeight, so the layer stays bottom-aligned whatever the
		// level height.
		long posY = (long)mBG2YOffset - ((((long)mCameraMaxHeight - (((long)position.mY * 5) >> 1)) * BG2_PARALLAX_RATIO) >> 16);

		int tx = (int)(((posX >> 16) / Defines.TILE_SIZE_BG_SCALED));
		long tilePosX;
		long tilePosY;
		int screenX;
		int screenY;
		int tile;
		short[] bgImages = GameTileMapping.BG2_TILE_IMAGE_MAP[Defines.mWorldLookup[GameState.mLevel]];

		int xCount, yCount, txIdx;
		for ( yCount = 0; yCount < TILES_BG_Y_MAX + 1; yCount++ )
		{
			for ( xCount = 0; xCount < TILES_BG_X_MAX + 1; xCount++ )
			{
				txIdx = tx + xCount;
				// Wraps columns modulo 6, so the background repeats horizontally and txIdx assumes
				// the BG map is at least 6 wide and 4 high.
				txIdx %= TILES_BG_X_MAX + 1;
				tilePosX = (((long)(tx + xCount) * Defines.TILE_SIZE_BG_FP) + (Defines.TILE_SIZE_BG_FP >> 1));
				tilePosX = ( tilePosX * 5 ) >> 1;
				tilePosY = ((yCount * Defines.TILE_SIZE_BG_FP));
				tilePosY = ( tilePosY * 5 ) >> 1;
				screenX = (int)(( tilePosX >> 16 ) - ( posX >> 16 ));
				screenY = (int)(( tilePosY >> 16 ) - ( posY >> 16 ));

				tile = mPrimaryTilemapBG2[txIdx][yCount];
				if (tile != 0) 
				{
					// Tile value 0 means empty; other values are 1-based indices into the image
					// table.
					tile = tile - 1;

					PMImageManager.draw( bgImages[tile], screenX, screenY );
				}
			}
		}

		posX = ((((long)position.mX * 5) >> 1) * BG1_PARALLAX_RATIO) >> 16;
		posY = (long)mBG1YOffset - ((((long)mCameraMaxHeight - (((long)position.mY * 5) >> 1)) * BG1_PARALLAX_RATIO) >> 16);

		tx = (int)(((posX >> 16) / Defines.TILE_SIZE_BG_SCALED));
		bgImages = GameTileMapping.BG1_TILE_IMAGE_MAP[Defines.mWorldLookup[GameState.mLevel]];

		for ( yCount = 0; yCount < TILES_BG_Y_MAX + 1; yCount++ )
		{
			for ( xCount = 0; xCount < TILES_BG_X_MAX + 1; xCount++ )
			{
				txIdx = tx + xCount;
				txIdx %= TILES_BG_X_MAX + 1;
				tilePosX = (((long)(tx + xCount) * Defines.TILE_SIZE_BG_FP) + (Defines.TILE_SIZE_BG_FP >> 1));
				tilePosX = ( tilePosX * 5 ) >> 1;
				tilePosY = ((yCount * Defines.TILE_SIZE_BG_FP));
				tilePosY = ( tilePosY * 5 ) >> 1;
				screenX = (int)(( tilePosX >> 16 ) - ( posX >> 16 ));
				screenY = (int)(( tilePosY >> 16 ) - ( posY >> 16 ));

				tile = mPrimaryTilemapBG1[txIdx][yCount];
				if (tile != 0) 
				{
					tile = tile - 1;

					PMImageManager.draw( bgImages[tile], screenX, screenY );
				}
			}
		}
	}

	/**
	 * Draw the tiles with the specified camera position.
	 * 
	 * @param camera Camera position to draw tiles.
	 */
	public void draw(Vector2 camera)
	{
		// One extra row and column beyond the screen cover tiles that are only partly visible
		// while scrolling.
		int startX = (camera.mX >> 16) / Defines.TILE_SIZE;
		int endX = startX + TILES_X_MAX + 1;
		int startY = (camera.mY >> 16) / Defines.TILE_SIZE;
		int endY = startY + TILES_Y_MAX + 1;

		/* Make sure the tiles are within bounds */
		if (startX < 0)
		{
			startX = 0;
		}
		if (startY < 0)
		{
			startY = 0;
		}
		if (endX > mWidth)
		{
			endX = mWidth;
		}
		if (endY > mHeight)
		{
			endY = mHeight;
		}

		long tilePosX;
		long tilePosY;
		int screenX;
		int screenY;
		int tile;
		short[] tileImages = GameTileMapping.TILE_IMAGE_MAP[Defines.mWorldLookup[GameState.mLevel]];
		for (int y = startY; y < endY; y++)
		{
			for (int x = startX; x < endX; x++)
			{
				tilePosX = (x * Defines.TILE_SIZE_FP) + (Defines.TILE_SIZE_FP >> 1);
				// World-to-screen scale of 5/2, so a 16-pixel tile is drawn 40 pixels apart; long
				// math keeps the multiply from overflowing.
				tilePosX = (tilePosX * 5) >> 1;
				tilePosY = (y * Defines.TILE_SIZE_FP);
				tilePosY = (tilePosY * 5) >> 1;
				screenX = (int)((tilePosX >> 16) - ((camera.mX * 5L) >> 1 >> 16));
				screenY = (int)((tilePosY >> 16) - ((camera.mY * 5L) >> 1 >> 16));
				
				tile = (int)mPrimaryTilemap[x][y];
				if (tile != 0) 
				{
					// Map values are offset by 9 relative to the image table, so any value from 1
					// to 8 would give a negative index.
					tile = tile - 9;
					
					PMImageManager.draw( tileImages[tile], screenX, screenY );
				}

				// The overlay layer is optional and drawn on top of the primary tile in the same
				// cell.
				if (mOverlayTilemap != null)
				{
					tile = (int)mOverlayTilemap[x][y];
					if (tile != 0) 
					{
						tile = tile - 9;

						PMImageManager.draw( tileImages[tile], screenX, screenY );
					}
				}
			}
		}
	}

	/**
	 * Start raycasting algorithm.
	 * 
	 * @param startX Start X position of the ray.
	 * @param startY Start Y position of the ray.
	 * @param endX End X position of the ray.
	 * @param endY End Y position of the ray.
	 */
	public void startRaycast(int startX, int startY, int endX, int endY)
	{
		// Traveling along ray from point P(0) to point P(1)
		mRayDirX = endX - startX;
		mRayDirY = endY - startY;
		// Length in 16.16: each squared term is shifted back by 16 so the sum stays in fixed point
		// before the square root.
		int length = (int)PMMath.SQRT(((long)mRayDirX * mRayDirX >> 16) + ((long)mRayDirY * mRayDirY >> 16));
		if (length == 0)
		{
			// Guards the divisions when start and end are the same point.
			length = 1;
		}
		mRayDirX = PMMath.DIV(mRayDirX, length);
		mRayDirY = PMMath.DIV(mRayDirY, length);

		if (mRayDirX != 0)
		{
			// Ray parameter needed to cross one full 16-pixel tile along X; left unset when the
			// ray has no X component, where mRayTMaxX stays at MAX_VALUE instead.
			mRayTDeltaX = PMMath.DIV(Defines.TILE_SIZE_FP, MathUtil.abs(mRayDirX));
		}
		if (mRayDirY != 0)
		{
			mRayTDeltaY = PMMath.DIV(Defines.TILE_SIZE_FP, MathUtil.abs(mRayDirY));
		}

		// Which tile we are currently examining
		mRayX = (startX >> 16) / Defines.TILE_SIZE; // FIXED -> INT
		mRayY = (startY >> 16) / Defines.TILE_SIZE; // FIXED -> INT

		mRayEndX = (endX >> 16) / Defines.TILE_SIZE; // FIXED -> INT
		mRayEndY = (endY >> 16) / Defines.TILE_SIZE; // FIXED -> INT

		// Direction to increment mRayX and mRayY
		mRayStepX = mRayDirX < 0 ? -1 : 1;
		mRayStepY = mRayDirY < 0 ? -1 : 1;

		if (mRayDirX != 0)
		{
			// Compute t to next X and Y tile-boundary
			if (mRayDirX < 0)
			{
				// Distance in ray parameter to the first tile boundary; both numerator and
				// direction are negative here, so the result is positive.
				mRayTMaxX = PMMath.DIV(mRayX * Defines.TILE_SIZE_FP - startX, mRayDirX);
			}
			else
			{
				mRayTMaxX = PMMath.DIV((mRayX + 1) * Defines.TILE_SIZE_FP - startX, mRayDirX);
			}
		}
		else
		{
			// A ray with no X motion never crosses an X boundary, so Y always wins the comparison
			// in rayStep().
			mRayTMaxX = Integer.MAX_VALUE;
		}

		if (mRayDirY != 0)
		{
			if (mRayDirY < 0)
			{
				mRayTMaxY = PMMath.DIV(mRayY * Defines.TILE_SIZE_FP - startY, mRayDirY);
			}
			else
			{
				mRayTMaxY = PMMath.DIV((mRayY + 1) * Defines.TILE_SIZE_FP - startY, mRayDirY);
			}
		}
		else
		{
			mRayTMaxY = Integer.MAX_VALUE;
		}

		// Did we reach X and Y?
		mRayReachedX = mRayX == mRayEndX;
		mRayReachedY = mRayY == mRayEndY;

		// The first rayStep() call tests the start tile before stepping, so a ray starting inside
		// a solid tile reports it.
		mFirstStep = true;
	}

	/**
	 * Validate whether the next ray step is still within bounds or has reached its destination.
	 * 
	 * @return <code>true</code> if the next ray step are within bounds and is still valid otherwise <code>false</code>.
	 */
	public boolean nextRayStepValid()
	{
		// Before the first step there is always a tile to test.
		if (mFirstStep)
		{
			return true;
		}

		if (mRayReachedX && mRayReachedY)
		{
			return false;
		}
		else
		{
			if (mRayX < 0 || mRayY < 0 || mRayX >= mWidth || mRayY >= mHeight)
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Iterate next ray step.
	 * 
	 * @param aabb Reference to the returning collision AABB.
	 * 
	 * @return <code>true</code> if there are collision otherwise <code>false</code>.
	 */
	public boolean rayStep(AABB aabb)
	{
		do
		{
			if (!mFirstStep)
			{
				// Voxel traversal: advance along whichever axis reaches its next tile boundary
				// first; ties go to Y.
				if (mRayTMaxX < mRayTMaxY)
				{
					mRayTMaxX += mRayTDeltaX;
					mRayX += mRayStepX;
				}
				else
				{
					mRayTMaxY += mRayTDeltaY;
					mRayY += mRayStepY;
				}

				// Reaching is latched per axis; once an axis passes its end tile it stays reached,
				// and the walk stops only when both are.
				if (mRayStepX > 0)
				{
					if (mRayX >= mRayEndX)
					{
						mRayReachedX = true;
					}
				}
				else
				{
					if (mRayX <= mRayEndX)
					{
						mRayReachedX = true;
					}
				}

				if (mRayStepY > 0)
				{
					if (mRayY >= mRayEndY)
					{
						mRayReachedY = true;
					}
				}
				else
				{
					if (mRayY <= mRayEndY)
					{
						mRayReachedY = true;
					}
				}
			}
			mFirstStep = false;

			// Leaving the map ends the ray with no hit.
			if (mRayX < 0 || mRayY < 0 || mRayX >= mWidth || mRayY >= mHeight)
			{
				return false;
			}

			if (mCollisionTilemap[mRayX][mRayY])
			{
				aabb.mMinX = (mRayX * Defines.TILE_SIZE) << 16;
				aabb.mMinY = (mRayY * Defines.TILE_SIZE) << 16;
				aabb.mMaxX = aabb.mMinX + Defines.TILE_SIZE_FP;
				aabb.mMaxY = aabb.mMinY + Defines.TILE_SIZE_FP;
				return true;
			}
		}
		while (nextRayStepValid());

		return false;
	}

	/**
	 * Get the minimum x coordinate of the tilemap.
	 * 
	 * @return Minimum x coordinate of the tilemap.
	 */
	public int getMinX()
	{
		return 0;
	}

	/**
	 * Get the maximum x coordinate of the tilemap.
	 * 
	 * @return Maximum x coordinate of the tilemap.
	 */
	public int getMaxX()
	{
		// Map extent in 16.16 pixels at 16 pixels per tile.
		return mWidth * Defines.TILE_SIZE_FP;
	}

	/**
	 * Get the maximum y coordinate of the tilemap.
	 * 
	 * @return Maximum y coordinate of the tilemap.
	 */
	public int getMaxY()
	{
		return mHeight * Defines.TILE_SIZE_FP;
	}
}
