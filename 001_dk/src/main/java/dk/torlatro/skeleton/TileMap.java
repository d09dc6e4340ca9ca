package dk.torlatro.skeleton;

import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKUtils;

public class TileMap {

	private byte[] m_tileMapData;

	private short[] m_objectData = null;
	private short[] m_animData;

	// map drawing stuff
	private int m_viewportX;
	private int m_viewportY;
	private int m_viewportW;
	private int m_viewportH;

	private int m_cameraX = 0;
	private int m_cameraY = 0;

	private int m_width;
	private int m_height;

	private SDKImage m_tilesetImage = null;

	private boolean m_initialised = false;

    public final void setCameraX(int i_x)
    {
        m_cameraX = i_x;
    }
     
    public final void setCameraY(int i_y)
    {
        m_cameraY = i_y;
    }
    
    public final int getWidth()
    {
        return m_width;
    }
    
    public final int getHeight()
    {
        return m_height;
    }
    
    public final int getTileSizeX()
    {
        return 16;
    }
    
    public final int getTileSizeY()
    {
        return 8;
    }
    
    /**
     * Tile X to world units in 16.16 fixed point. A tile is 16 pixels, so the value is unit*16
     * shifted left by 16, which is unit shifted left by 20.
     */
    public final int coordTileToWorldX(int unit)
    {
        return unit << 20;
    }
    
    /**
     * A tile is 8 pixels high, so the value is unit*8 shifted left by 16, which is unit shifted
     * left by 19.
     */
    public final int coordTileToWorldY(int unit)
    {
        return unit << 19;
    }
    
    public void setTilesetImage(SDKImage image)
    {
        m_tilesetImage = image;
    }
    
    public final int getObjectCount()
    {
        if (m_objectData != null)
        {
            // Records are 3 shorts each: a translated ID followed by two values.
            return m_objectData.length / 3;
        }
        return 0;
    }
    
    public final short[] getObjectData()
    {
        return m_objectData;
    }
    
    public final int getAnimCount()
    {
        if (m_animData != null)
        {
            return m_animData.length / 3;
        }
        return 0;
    }
    
    public final short[] getAnimData()
    {
        return m_animData;
    }
	public TileMap()
	{
		m_objectData = null;
		m_tilesetImage = null;

		m_initialised = false;

		m_viewportX = 0;
		m_viewportY = 0;
		m_viewportW = 0;
		m_viewportH = 0;

		m_cameraX = 0;
		m_cameraY = 0;
	}

	public TileMap(int i_data, SDKImage i_tileset)
	{
		m_objectData = null;
		m_tilesetImage = null;

		m_initialised = false;

		m_viewportX = 0;
		m_viewportY = 0;
		m_viewportW = 0;
		m_viewportH = 0;

		m_cameraX = 0;
		m_cameraY = 0;

		load(i_data);
		if (i_tileset != null)
		{
			setTilesetImage(i_tileset);
		}
	}

	public TileMap(int i_tileMapWidth, int i_tileMapHeight, SDKImage i_tileSet)
	{
		m_tilesetImage = i_tileSet;

		m_width = i_tileMapWidth;
		m_height = i_tileMapHeight;

		// A new map starts with every tile as 0. Use 255 for a tile that draws nothing.
		byte[] tmpArray = new byte[m_width * m_height];

		for (int i = 0; i < tmpArray.length; i++)
		{
			tmpArray[i] = 0;
		}

		m_tileMapData = tmpArray;
		m_objectData = null;

		m_initialised = true;
	}

	public void setViewport(int i_x, int i_y, int i_w, int i_h)
	{
		// The buffer size follows the viewport size, so a size change replaces it and forces a
		// full redraw.
		if (m_useOffscreenBuffer && ((m_viewportW != i_w) || (m_viewportH != i_h)))
		{
			m_offscreenBuffer = null;
			m_offscreenBuffer = SDKUtils.createImage(i_w, i_h);
			m_redrawWholeBuffer = true;
		}

		m_viewportX = i_x;
		m_viewportY = i_y;
		m_viewportW = i_w;
		m_viewportH = i_h;
	}

	/**
	 * The map is drawn clipped to the intersection of the current clip and the viewport, and the
	 * caller's clip is restored afterward. The camera is in 16.16 fixed point, so shifting it
	 * right by 16 gives world pixels.
	 */
	public void render()
	{
		int oldClipX = ArrayOptimizer.PMGraphics_getClipX();
		int oldClipY = ArrayOptimizer.PMGraphics_getClipY();
		int oldClipW = ArrayOptimizer.PMGraphics_getClipWidth();
		int oldClipH = ArrayOptimizer.PMGraphics_getClipHeight();

		final int wx = m_cameraX >> 16;
		final int wy = m_cameraY >> 16;

		if (m_useOffscreenBuffer)
		{
			renderTilemapToOffscreenBuffer(wx, wy);
		}
		else
		{
			int clipX = oldClipX;
			int clipY = oldClipY;
			int clipW = oldClipW;
			int clipH = oldClipH;

			if (clipX < m_viewportX)
			{
				clipX = m_viewportX;
			}
			if (clipY < m_viewportY)
			{
				clipY = m_viewportY;
			}
			if ((clipX + clipW) > (m_viewportX + m_viewportW))
			{
				clipW -= (clipX + clipW) - (m_viewportX + m_viewportW);
			}
			if ((clipY + clipH) > (m_viewportY + m_viewportH))
			{
				clipH -= (clipY + clipH) - (m_viewportY + m_viewportH);
			}

			renderTilemap(false, wx, wy, clipX, clipY, clipW, clipH);

			if (m_linkedTileMap != null)
			{
				m_linkedTileMap.renderTilemap(false, wx, wy, clipX, clipY, clipW, clipH);
			}

		}
		// Both render paths end here. renderTilemap changes the clip on every tile.
		ArrayOptimizer.PMGraphics_setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	@SuppressWarnings("unused")
	private boolean load(int i_data)
	{
		Event.PMSystem_gc();

		if (m_initialised)
		{
			Debug.debug("already loaded... returning");
			return false;
		}

		// Load the tile map resource
		Cursor.ResourceManager_loadBinaryFile(i_data);
		Event.PMSystem_gc();

		GameConstants.PMFile_readUnsignedByte(); // unused header byte

		int width = GameConstants.PMFile_readUnsignedByte();
		int height = GameConstants.PMFile_readUnsignedByte();

		GameConstants.PMFile_readUnsignedByte(); // unused header byte

		GameConstants.PMFile_readUnsignedByte(); // unused header byte

		m_width = width;
		m_height = height;

		int tileMapSize = width * height;

		Event.PMSystem_gc();

		byte[] tmpMapData = new byte[tileMapSize];

		for (int i = 0; i < tileMapSize; i++)
		{
			tmpMapData[i] = GameConstants.PMFile_readByte();
		}

		m_tileMapData = tmpMapData;

		// Next part object array
		int len3DArray;
		len3DArray = GameConstants.PMFile_readUnsignedByte();

		// then the object array if there is one
		if (len3DArray > 0)
		{
			int k;
			len3DArray *= 3;

			short[] tmpobjectData = new short[len3DArray];

			k = tmpobjectData.length;
			for (int j = 0; j < k; j++)
			{
				short value = GameConstants.PMFile_readShort();

				//if id (always first) translate before we set
				if (j % 3 == 0)
				{
					// The first short of each 3-short record is a file ID, remapped through the
					// lookup table. An out-of-range ID throws.
					tmpobjectData[j] = GlobalConstants.MapConstants_IDI_OBJECTLOOKUP_IDS[value];
				}
				else
				{
					tmpobjectData[j] = value;
				}
			}
			m_objectData = tmpobjectData;
		}

		int lenAnimArray;
		lenAnimArray = GameConstants.PMFile_readUnsignedByte();

		// then the anim array if there is one
		if (lenAnimArray > 0)
		{
			int k;
			lenAnimArray *= 3;

			short[] tmpArray = new short[lenAnimArray];

			k = tmpArray.length;
			for (int j = 0; j < k; j++)
			{
				short value = GameConstants.PMFile_readShort();

				//if id (always first) translate before we set
				if (j % 3 == 0)
				{
					tmpArray[j] = GlobalConstants.MapConstants_IDI_ANIMLOOKUP_IDS[value];
				}
				else
				{
					tmpArray[j] = value;
				}
			}
			m_animData = tmpArray;
		}
		Debug.debug("done reading map file");
		GameConstants.PMFile_closeFile();

		Event.PMSystem_gc();

		m_initialised = true;
		return true;
	}

	/**
	 * Draws the map rectangle whose world pixel origin is (world_tx, world_ty) into the clip box,
	 * using 16x8 tiles. Each tile gets its own clip, and the whole tileset image is drawn offset
	 * so only that tile shows. The caller must restore the clip afterward, since this method
	 * leaves it changed.
	 */
	private void renderTilemap(boolean toOffscreen, int world_tx, int world_ty, int clipX, int clipY, int clipW, int clipH)
	{
		if (toOffscreen)
		{
			ArrayOptimizer.PMGraphics_setTarget(m_offscreenBuffer);
		}

		int tilesFullHorizontal = 0;
        int tilesPartialRight_w = 0;
        int tilesFullVertical = 0;
        int tilesPartialBottom_h = 0;

        // partial clip at top (might not exist if on tilegrid)
        int partialTop_h = 0;
        // partial clip at left (might not exist if on tilegrid)
        int partialLeft_w = 0;


		int draw_clipW = clipW;
		int draw_clipH = clipH;

		// Check for partial edge case
		if ((world_tx & 0xf) > 0)
		{
			// For example, world_tx 37 is 5 pixels into a tile, so the first visible column is 11
			// pixels wide.
			partialLeft_w = 16 - (world_tx & 0xf);
		}
		if ((world_ty & 7) > 0)
		{
			partialTop_h = 8 - (world_ty & 7);
		}

		// check for clip smaller than single tile edge case
		if (partialLeft_w > draw_clipW)
		{
			partialLeft_w = draw_clipW;
		}
		else
		{
			draw_clipW -= partialLeft_w;

			// get number of whole tiles and any edge pixels
			tilesFullHorizontal = draw_clipW >> 4;
			tilesPartialRight_w = draw_clipW & 0xf;
		}

		// check for clip smaller than single tile edge case
		if (partialTop_h > draw_clipH)
		{
			partialTop_h = draw_clipH;
		}
		else
		{
			draw_clipH -= partialTop_h;

			// get number of whole tiles and any edge pixels
			tilesFullVertical = draw_clipH >> 3;
			tilesPartialBottom_h = draw_clipH & 7;
		}

		// set up initial variables
		// starting coordinates in tiles
		int x_ctile = world_tx >> 4;
		int y_ctile = world_ty >> 3;

		// screen coordinates
		int draw_cx = clipX;
		int draw_cy = clipY;

		// Tile indices are row-major with m_width tiles per row. The index is not clamped to the
		// map width, so a view past the right edge reads tiles from the next row.
		int tileIndex = x_ctile + (y_ctile * m_width);
		int tileIndexRowStart = tileIndex;

		// Crash course in tile drawing
		// 1 - If we are drawing a partial top part, move down
		// 2 - Loop continuously through each row until done
		// 3 - When finished with the row, reset the tilemap index to be the first tile on the NEW row
		// 4 - move to the next tile in this row
		// 5 - draw the tile, advance index to the next tile in map

		// top row is cut
		int h;
		if (partialTop_h > 0)
		{
			int tile;

			// left cut... we can hit cut of first tile then full tiles, these will be cut at the top
			if (partialLeft_w > 0)
			{
				int left_x = tileIndex;
				// value of 255 means draw "nothing" tile
				if (left_x >= 0)
				{
					if (left_x <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							// The tileset is 8 tiles wide. For example, tile 19 starts at pixel
							// (48, 16) in the image.
							int tile_start_x = ((tile & 7) << 4);
							int tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, partialLeft_w, partialTop_h);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x - (world_tx & 0xf), draw_cy - tile_start_y - (world_ty & 7), 0);
						}
					}
					else
					{
						// Reading past the end of the map data stops drawing the rest of the
						// frame. The caller resets the render target.
						return;
					}
				}
				//advance by one tile width
				draw_cx += partialLeft_w;
			}
			// draw bank of full tiles... tile width 16
			for (int i = 0; i < tilesFullHorizontal; i++)
			{
				int leftover = tileIndex;
				// value of 255 means draw "nothing" tile
				if (leftover >= 0)
				{
					if (leftover <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							int tile_start_x = ((tile & 7) << 4);
							int tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, 16, partialTop_h);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x, draw_cy - tile_start_y - (world_ty & 7), 0);
						}
					}
					else
					{
						return;
					}
				}
				//advance by tilesize
				draw_cx += 16;
			}
			// draw right partial tile (has width less than tile size < 16)... can have zero on tile grid
			if (tilesPartialRight_w > 0)
			{
				int leftover = tileIndex;
				// value of 255 means draw "nothing" tile
				if (leftover >= 0)
				{
					if (leftover <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							int tile_start_x = ((tile & 7) << 4);
							int tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, tilesPartialRight_w, partialTop_h);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x, draw_cy - tile_start_y - (world_ty & 7), 0);
						}
					}
					else
					{
						return;
					}
				}
			}
			// we have done the first partial row... move down by tile height and reset to first tile on new row
			draw_cy += partialTop_h;
			tileIndexRowStart += m_width;
			tileIndex = tileIndexRowStart;
		}

		for (h = 0; h < tilesFullVertical; h++)
		{
			// reset x
			draw_cx = clipX;

			// only block if we have a partial section at the left
			if (partialLeft_w > 0)
			{
				int tile_start_x;
				int tile_start_y;
				int tile;
				int left_x = tileIndex;
				// value of 255 means draw "nothing" tile
				if (left_x >= 0)
				{
					// range check tells us we are in valid range
					if (left_x <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							tile_start_x = ((tile & 7) << 4);
							tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, partialLeft_w, 8);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x - (world_tx & 0xf), draw_cy - tile_start_y, 0);
						}
					}
					else
					{
						return;
					}
				}
				//advance by one tile width
				draw_cx += partialLeft_w;
			}

			// horizontal draw loop
			for (int i = 0; i < tilesFullHorizontal; i++)
			{
				int tile_start_x;
				int tile_start_y;
				int tile;
				int leftover = tileIndex;
				// value of 255 means draw "nothing" tile
				if (leftover >= 0)
				{
					if (leftover <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							tile_start_x = ((tile & 7) << 4);
							tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, 16, 8);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x, draw_cy - tile_start_y, 0);
						}
					}
					else
					{
						return;
					}
				}
				//advance by one tile width
				draw_cx += 16;
			}

			if (tilesPartialRight_w > 0)
			{
				int tile_start_x;
				int tile_start_y;
				int tile;
				int leftover = tileIndex;
				// value of 255 means draw "nothing" tile
				if (leftover >= 0)
				{
					if (leftover <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							tile_start_x = ((tile & 7) << 4);
							tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, tilesPartialRight_w, 8);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x, draw_cy - tile_start_y, 0);
						}
					}
					else
					{
						return;
					}
				}
			}

			// Advance y
			draw_cy += 8;

			// reset to target first tile in next row
			tileIndexRowStart += m_width;
			tileIndex = tileIndexRowStart;
		}

		// Do bottom row cut
		if (tilesPartialBottom_h > 0)
		{
			// reset x
			draw_cx = clipX;

			int tile_start_x;
			int tile_start_y;
			int tile;

			// left cut... we can hit cut of first tile then full tiles
			if (partialLeft_w > 0)
			{
				int left_x = tileIndex;
				// value of 255 means draw "nothing" tile
				if (left_x >= 0)
				{
					if (left_x <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							tile_start_x = ((tile & 7) << 4);
							tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, partialLeft_w, tilesPartialBottom_h);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x - (world_tx & 0xf), draw_cy - tile_start_y, 0);
						}
					}
					else
					{
						return;
					}
				}
				//advance by one tile width
				draw_cx += partialLeft_w;
			}
			// draw bank of full tiles... tile width 16
			for (int i = 0; i < tilesFullHorizontal; i++)
			{
				int leftover = tileIndex;
				// value of 255 means draw "nothing" tile
				if (leftover >= 0)
				{
					if (leftover <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							tile_start_x = ((tile & 7) << 4);
							tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, 16, tilesPartialBottom_h);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x, draw_cy - tile_start_y, 0);
						}
					}
					else
					{
						return;
					}
				}
				//advance by one tile width
				draw_cx += 16;
			}
			// draw right partial tile (has width less than tile size < 16)... can have zero on tile grid
			if (tilesPartialRight_w > 0)
			{
				int leftover = tileIndex;
				// value of 255 means draw "nothing" tile
				if (leftover >= 0)
				{
					if (leftover <= (m_tileMapData.length - 1))
					{
						tile = m_tileMapData[tileIndex++] & 0xff;

						if (tile != 255)
						{
							tile_start_x = ((tile & 7) << 4);
							tile_start_y = ((tile >> 3) << 3);
							ArrayOptimizer.PMGraphics_setClip(draw_cx, draw_cy, tilesPartialRight_w, tilesPartialBottom_h);
							ArrayOptimizer.PMGraphics_drawImage(m_tilesetImage, draw_cx - tile_start_x, draw_cy - tile_start_y, 0);
						}
					}
					else
					{
						return;
					}
				}
			}

		}
		if (toOffscreen)
		{
			ArrayOptimizer.PMGraphics_setTarget(null);
		}
	}
	private boolean m_useOffscreenBuffer;
	private boolean m_redrawWholeBuffer;

	private SDKImage m_offscreenBuffer;
	private int m_oldWorldX;
	private int m_oldWorldY;
	private int m_blitX;
	private int m_blitY;

	public void setLinkedTileMap(TileMap map)
	{
		m_linkedTileMap = map;
	}
	private TileMap m_linkedTileMap;

	/**
	 * Turning the buffer on before the viewport has a size leaves it null until setViewport is
	 * called with a new size. The first frame then redraws everything.
	 */
	public void setUseOffscreenBuffer(boolean i_val)
	{
		if (i_val && !m_useOffscreenBuffer)
		{
			if (m_viewportW > 0 && m_viewportH > 0)
			{
				m_offscreenBuffer = SDKUtils.createImage(m_viewportW, m_viewportH);
			}
			m_redrawWholeBuffer = true;
			// Blit offsets and old world position are reset so the first delta is measured from
			// the current camera.
			m_oldWorldX = m_cameraX >> 16;
			m_oldWorldY = m_cameraY >> 16;
			m_blitX = 0;
			m_blitY = 0;

			m_useOffscreenBuffer = true;
		}
		else if (!i_val && m_useOffscreenBuffer)
		{
			m_offscreenBuffer = null;
			m_useOffscreenBuffer = false;
		}
	}

	public void refreshOffscreenBuffer()
	{
		m_redrawWholeBuffer = true;
	}

	/**
	 * Scrolls the offscreen buffer as a ring. m_blitX/m_blitY mark where the viewport's top-left
	 * lies inside the buffer, so only newly exposed strips are drawn each frame and the buffer is
	 * shown as four wrapped pieces.
	 */
	private void renderTilemapToOffscreenBuffer(int world_tx, int world_ty)
	{
		int draw_wdx = world_tx - m_oldWorldX;
		int draw_wdy = world_ty - m_oldWorldY;
		int draw_w = m_viewportW;
		int draw_h = m_viewportH;

		int new_blitX;
		int new_blitY;

		// A move larger than the viewport on either axis leaves nothing to reuse, so the whole
		// buffer is redrawn. A pending refresh request forces the same path.
		if (m_redrawWholeBuffer || ((Math.abs(draw_wdx) > draw_w) || (Math.abs(draw_wdy) > draw_h)))
		{
			m_redrawWholeBuffer = false;

			// render whole tile buffer to backing component
			renderTilemap(true, world_tx, world_ty, 0, 0, draw_w, draw_h);

			if (m_linkedTileMap != null)
			{
				// The linked map draws into this map's buffer, so both layers share one backing
				// image. The linked map must not create its own.
				m_linkedTileMap.m_offscreenBuffer = m_offscreenBuffer;
				m_linkedTileMap.renderTilemap(true, world_tx, world_ty, 0, 0, draw_w, draw_h);
			}

			// reset blit offset to 0 since we normalised the backing image dx, dy
			m_blitX = 0;
			m_blitY = 0;

			ArrayOptimizer.PMGraphics_setTarget(null);
			ArrayOptimizer.PMGraphics_setClip(m_viewportX, m_viewportY, draw_w, draw_h);
			ArrayOptimizer.PMGraphics_drawImage(m_offscreenBuffer, m_viewportX, m_viewportY, 0);
		}
		else
		{
			// setup for potential blit
			new_blitX = m_blitX;
			new_blitY = m_blitY;

			// move horizontally
			//move amount of horiz movement in pixels
			int draw_dx = draw_wdx;
			// Horizontal strips are drawn against the old Y position. The vertical pass that
			// follows then covers the full new width, using the updated blit X.
			int result_blitX = renderTilemapToOffscreenBufferHoriz(world_tx, new_blitX, new_blitY, draw_dx, m_oldWorldX, m_oldWorldY);
			if (m_linkedTileMap != null)
			{
				m_linkedTileMap.renderTilemapToOffscreenBufferHoriz(world_tx, new_blitX, new_blitY, draw_dx, m_oldWorldX, m_oldWorldY);
			}
			m_blitX = result_blitX;

			// move vertically
			// move amount of vertical movement in pixels
			int draw_dy = draw_wdy;
			// The world_tx argument is passed as old_world_tx here, so the vertical strips are
			// laid out at the new X position.
			int result_blitY = renderTilemapToOffscreenBufferVert(world_ty, new_blitY, draw_dy, m_oldWorldY, world_tx, result_blitX);

			if (m_linkedTileMap != null)
			{
				m_linkedTileMap.renderTilemapToOffscreenBufferVert(world_ty, new_blitY, draw_dy, m_oldWorldY, world_tx, result_blitX);
			}

			m_blitY = result_blitY;

			// buffer_x and buffer_y are the widths of the parts before the wrap point. For
			// example, with a viewport width of 176 and blitX 40, buffer_x is 136. Columns 40..175
			// of the buffer go to screen 0..135, and columns 0..39 go to screen 136..175.
			ArrayOptimizer.PMGraphics_setTarget(null);
			int buffer_x = draw_w - m_blitX;
			int buffer_y = draw_h - m_blitY;

			ArrayOptimizer.PMGraphics_setClip(m_viewportX, m_viewportY, buffer_x, buffer_y);
			ArrayOptimizer.PMGraphics_drawImage(m_offscreenBuffer, m_viewportX - m_blitX, m_viewportY - m_blitY, 0);

			ArrayOptimizer.PMGraphics_setClip(m_viewportX + buffer_x, m_viewportY, m_blitX, buffer_y);
			ArrayOptimizer.PMGraphics_drawImage(m_offscreenBuffer, m_viewportX + buffer_x, m_viewportY - m_blitY, 0);

			ArrayOptimizer.PMGraphics_setClip(m_viewportX, m_viewportY + buffer_y, buffer_x, m_blitY);
			ArrayOptimizer.PMGraphics_drawImage(m_offscreenBuffer, m_viewportX - m_blitX, m_viewportY + buffer_y, 0);

			ArrayOptimizer.PMGraphics_setClip(m_viewportX + buffer_x, m_viewportY + buffer_y, m_blitX, m_blitY);
			ArrayOptimizer.PMGraphics_drawImage(m_offscreenBuffer, m_viewportX + buffer_x, m_viewportY + buffer_y, 0);
		}

		// This must be updated on both paths. The next frame's deltas are measured from these
		// values.
		m_oldWorldX = world_tx;
		m_oldWorldY = world_ty;
	}

	/**
	 * Draws the columns exposed by a horizontal move of draw_dx pixels into the ring buffer and
	 * returns the new blit X in 0..draw_w. Each strip is drawn twice, split at new_blitY, because
	 * the buffer is also wrapped vertically.
	 */
	private int renderTilemapToOffscreenBufferHoriz(int world_tx, int new_blitX, int new_blitY, int draw_dx, int old_world_tx, int old_world_ty)
	{
		int draw_w = m_viewportW;
		int draw_h = m_viewportH;
		new_blitX += draw_dx;

		if (draw_dx > 0)
		{
			int draw_tx = world_tx + draw_w - draw_dx;
			// The new columns straddle the right edge of the buffer. One part fills up to draw_w
			// and the rest wraps to column 0, for example draw_w 176, blitX 160, dx 30 gives
			// new_blitX 190, which is reduced to 14.
			if (new_blitX > draw_w)
			{
				//  |           |
				//  |  old/new  |
				//  |           |
				renderTilemap(true, draw_tx, old_world_ty, new_blitX - draw_dx, new_blitY, draw_w - (new_blitX - draw_dx), draw_h - new_blitY);
				//  |xxx    |xxx|
				// y|xxx    |xxx|draw_h
				//  |xxx    |   |
				//
				// x        x
				// draw_tx
				//
				//     draw_dx
				//  <--------->
				//   draw_w
				// <----------->
				//
				//     draw_w
				//   <--------->
				// blitx       blitx + draw_w
				// <----------->

				//other portion of draw at top
				renderTilemap(true, draw_tx, old_world_ty + draw_h - new_blitY, new_blitX - draw_dx, 0, draw_w - (new_blitX - draw_dx), new_blitY);

				//  |x      |   |
				// y|xx     |xx |
				//  |y      |   | h = horiz size of draw
				// w     t1     t2
				//

				renderTilemap(true, draw_tx + (draw_w - (new_blitX - draw_dx)), old_world_ty, 0, new_blitY, new_blitX - draw_w, draw_h - new_blitY);

				// remainder is at the top
				renderTilemap(true, draw_tx + (draw_w - (new_blitX - draw_dx)), old_world_ty + draw_h - new_blitY, 0, 0, new_blitX - draw_w, new_blitY);

				new_blitX -= draw_w;
			}
			else
			{
				// |          |
				// |   old    |
				// |___new____|

				renderTilemap(true, draw_tx, old_world_ty, new_blitX - draw_dx, new_blitY, draw_dx, draw_h - new_blitY);

				// remainder is at the top
				renderTilemap(true, draw_tx, old_world_ty + draw_h - new_blitY, new_blitX - draw_dx, 0, draw_dx, new_blitY);
			}
		}
		else if (draw_dx < 0)
		{
			// Moving left past column 0 wraps to the right end of the buffer. For example, blitX
			// 10 and dx -30 gives new_blitX -20, which becomes draw_w - 20.
			if (new_blitX < 0)
			{
				// |___new___|
				// |           |
				// |    old    |
				// |           |
				// |           |

				int draw_tx = old_world_tx - (new_blitX - draw_dx);
				// part above
				renderTilemap(true, draw_tx, old_world_ty, 0, new_blitY, new_blitX - draw_dx, draw_h - new_blitY);

				// lower portion
				renderTilemap(true, draw_tx, old_world_ty + draw_h - new_blitY, 0, 0, new_blitX - draw_dx, new_blitY);

				// right side of world (left)
				renderTilemap(true, draw_tx + new_blitX, old_world_ty, draw_w + new_blitX, new_blitY, -(new_blitX), draw_h - new_blitY);

				renderTilemap(true, draw_tx + new_blitX, old_world_ty + draw_h - new_blitY, draw_w + new_blitX, 0, -new_blitX, new_blitY);

				new_blitX = draw_w + new_blitX;
			}
			else
			{
				// |______old______|
				// |___new___|     |
				// |         |     |
				//
				renderTilemap(true, world_tx, old_world_ty, new_blitX, new_blitY, -draw_dx, draw_h - new_blitY);

				// lower portion
				renderTilemap(true, world_tx, old_world_ty + draw_h - new_blitY, new_blitX, 0, -draw_dx, new_blitY);
			}
		}
		return new_blitX;
	}

	/**
	 * The vertical counterpart of the horizontal pass. Each row strip is split at new_blitX into a
	 * right part, from new_blitX to draw_w, and a wrapped left part, from 0 to new_blitX. It
	 * returns the new blit Y in 0..draw_h.
	 */
	private int renderTilemapToOffscreenBufferVert(int world_ty, int new_blitY, int draw_dy, int old_world_ty, int old_world_tx, int new_blitX)
	{
		int draw_w = m_viewportW;
		int draw_h = m_viewportH;
		new_blitY += draw_dy;
		if (draw_dy > 0)
		{

			// adjust the top left of the render as well since we have to redraw and blit the whole back buffer rather
			// than just the diff
			int draw_ty = world_ty + draw_h - draw_dy;
			// The exposed rows pass the bottom of the buffer. The first draw_h - oldBlitY rows go
			// at the bottom and the remaining new_blitY - draw_h rows wrap to row 0.
			if (new_blitY > draw_h)
			{
				// |        |  |
				// |    1   |2 |
				// |________|__|
				// |        |  |
				// |        |  |
				// |   old  |3 |
				// |        |  |
				// |________|  |
				// |   new     |
				// |___________|

				// first part of render is old to right side of viewport
				renderTilemap(true, old_world_tx, draw_ty, new_blitX, new_blitY - draw_dy, draw_w - new_blitX, draw_h - (new_blitY - draw_dy));

				// part two (render square to left of render 1)
				renderTilemap(true, old_world_tx + draw_w - new_blitX, draw_ty, 0, new_blitY - draw_dy, new_blitX, draw_h - (new_blitY - draw_dy));

				// remainder is at the bottom
				int draw_ty2 = draw_ty + (draw_h - (new_blitY - draw_dy));
				int draw_th2 = new_blitY - draw_h;

				renderTilemap(true, old_world_tx, draw_ty2, new_blitX, 0, draw_w - new_blitX, draw_th2);
				renderTilemap(true, old_world_tx + draw_w - new_blitX, draw_ty2, 0, 0, new_blitX, draw_th2);

				new_blitY -= draw_h;
			}
			else
			{
				// |        |   |
				// |   old  |   |
				// |________|___|
				// |    new     |
				// |____________|

				// Old Render above
				int draw_th = draw_dy;
				renderTilemap(true, old_world_tx, draw_ty, new_blitX, new_blitY - draw_dy, draw_w - new_blitX, draw_th);

				// New bit
				renderTilemap(true, old_world_tx + draw_w - new_blitX, draw_ty, 0, new_blitY - draw_dy, new_blitX, draw_th);
			}
		}
		else if (draw_dy < 0)
		{
			// The exposed rows start above row 0. Their top part lands at the buffer's bottom,
			// from draw_h + new_blitY onward, and the rest fills from row 0 down to the old blit
			// Y.
			if (new_blitY < 0)
			{
				// |        |   |   |
				// |        |   |   |
				// |   new  |   |   |
				// |--------|---|w  |
				// |        |   |   |
				// |        |   |   |
				// |   old  |   |   |
				// |--------|---|---|
				//    draw_w     offset

				// first we render the part leftover at the top of the new render region
				int draw_ty = old_world_ty - (new_blitY - draw_dy);
				int draw_th = new_blitY - draw_dy;

				// |old 1 |old 2|
				// |______|_____|
				// |       |    |
				// |  new1 |new2|
				// |______ |____|
				// new t1       t2
				renderTilemap(true, old_world_tx, draw_ty, new_blitX, 0, draw_w - new_blitX, draw_th);
				renderTilemap(true, old_world_tx + draw_w - new_blitX, draw_ty, 0, 0, new_blitX, draw_th);

				//  |new1 |new 2|
				//  |_____|_____|
				//  |     |     |
				//  |old 1|old 2|
				//   draw_w
				// the bottom part of the new region is at the top of the screen
				draw_ty = draw_ty + new_blitY;
				draw_th = -new_blitY;

				renderTilemap(true, old_world_tx, draw_ty, new_blitX, draw_h + new_blitY, draw_w - new_blitX, draw_th);
				renderTilemap(true, old_world_tx + draw_w - new_blitX, draw_ty, 0, draw_h + new_blitY, new_blitX, draw_th);

				new_blitY = draw_h + new_blitY;
			}
			else
			{
				// |       |   |
				// | new 1 |new2
				// |_______|___|
				// |       |   |
				// | old 1 |old2

				renderTilemap(true, old_world_tx, world_ty, new_blitX, new_blitY, draw_w - new_blitX, -draw_dy);
				renderTilemap(true, old_world_tx + draw_w - new_blitX, world_ty, 0, new_blitY, new_blitX, -draw_dy);

			}
		}
		return new_blitY;
	}

	public byte[] getTileMapData()
	{
		return m_tileMapData;
	}
}
