package dk.torlatro.skeleton.state;

import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.Camera;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.GlobalConstants;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;
import dk.torlatro.skeleton.MapObjectSim;

import java.util.Stack;

public class StateInGame
{
		
	//<editor-fold defaultstate="collapsed" desc=" GLOBAL VARIABLES ">
	
	public static boolean passedOut;
	
	
	public static int[] m_tempInt10 = new int[10];
	
	// state variables
	
	public static int m_initialState;
	
	// rendering variables
	
	public static int m_hudBottomHeight;
	public static int m_viewportWidth;
	public static int m_viewportHeight;
	
	// other variables
		
	public static byte[] m_loadedSims;	//sims loaded: m_loadedSims[bank] = sim id
	
	// ticker
	
	public static short m_tickerString1;
	public static short m_tickerString2;
	public static int m_tickerTimer;
	public static int m_tickerOffsetF;
	public static int m_tickerLengthF;
	
	public static short contextMenuPreviousAction;
	public static boolean contextMenuIsTainted;
	
	// camera movement
	
	public static boolean m_keyCameraLeft;
	public static boolean m_keyCameraRight;
	public static boolean m_keyCameraDown;
	public static boolean m_keyCameraUp;
	
	public static int m_cameraDestX;
	public static int  m_cameraDestZ;
	public static int m_cameraVelX;
	public static int m_cameraVelZ;
	public static int m_cameraLastVelX;
	public static int m_cameraLastVelZ;
	public static boolean m_cameraAtDest;
	public static MapObject m_cameraFollowTarget;
	public static boolean m_cameraFollowTargetReturn;
	
	// objects

	public static MapObject [] m_objects;
	public static MapObjectSim [] m_objectsSims;
	public static MapObjectSim m_playerSim;
	public static Stack m_objectStack;

	public static boolean m_refreshObjects;
	public static boolean m_refreshObjectsSims;
	
	//popup menu/context menu
	
	public static boolean m_contextMenuActive;
	public static short [] m_contextMenuItems;
	public static MapObject m_contextMenuObject;
	
	// quick link buttons
	public static boolean m_quickLinksActive;
	
	public static int m_timeHit;
	
	public static boolean m_isCursorOnMove;
	
	public static int  cursorScrollX;
	public static int  cursorScrollZ;

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc=" TICKER ">
	
	public static boolean isShowingTickerMessage()
	{
		return m_tickerString1 != -1;
	}

	public static void updateTicker( int latestTime )
	{
		if( m_tickerString1 != -1 )
		{
			m_tickerTimer += latestTime;
			
			if( m_tickerTimer > 2000 )
			{
				if( m_tickerOffsetF <= m_tickerLengthF )
				{
					// Advances the scroll offset in 16.16 fixed point. At 3276 per millisecond, a
					// 16 ms frame moves 52416, about 0.8 pixel, so scrolling starts only after the
					// first 2000 ms of display.
					m_tickerOffsetF += 3276 * latestTime;
				}
				else
				{
					// Setting both strings to -1 ends the message; isShowingTickerMessage() and
					// renderTicker() treat -1 as no text.
					m_tickerString1 = -1;
					m_tickerString2 = -1;
					
					if ( m_contextMenuActive )
					{
						if ( m_contextMenuItems[3] != 0 )
				        {
							// The action under the current selection is saved before the menu is
							// rebuilt. Element 2 is read as the selected index and the items start
							// at element 5.
							contextMenuPreviousAction = m_contextMenuItems[5 + m_contextMenuItems[2]];
							
							contextMenuIsTainted = true;
							
							// hideContextMenu() may clear m_contextMenuObject, so the object is
							// held locally and reopened afterwards to rebuild the menu.
							MapObject tempContextObject = m_contextMenuObject;
							StateInGame.hideContextMenu();
							
							StateInGame.showContextMenu( tempContextObject ); 
				        }
					}
				}
			}
		}
	}

	public static void renderTicker()
	{
		final int height = AnimationManager.getAnimFrameHeight( 747, 0 );
		
		int x = 0;
		int y = 245 - m_hudBottomHeight - height;

		{
			int fpx = x; 
			int fpy = y; 
			
			AnimationManager.getAnimFrameFirePoint( m_tempInt10, 747, 0, 0 );
			
			// The text starts 5 pixels past the fire point of the background frame. The frame
			// itself is still drawn at the original position.
			x += m_tempInt10[ 0 ] + 5;
			y += m_tempInt10[ 1 ];
			AnimationManager.drawAnimFrame( 747, 0, fpx, fpy );
		}

		// During the first second the text blinks. Bit 8 of the timer toggles every 256 ms, hiding
		// the text for the upper half of each 512 ms period.
		if( m_tickerTimer < 1000 && ( m_tickerTimer & 0x1ff ) > 0xff )
			return;

		{
			// The integer part of the 16.16 offset shifts the text left as it scrolls.
			int tempX = x - ( m_tickerOffsetF >> 16 );
			
			AnimationManager.TextHandler_drawString( m_tickerString1, 0, tempX, y, 20 );
			
			if( m_tickerString2 != -1 )
			{
				// The second string is placed 5 pixels after the end of the first one, so both
				// scroll together.
				tempX += AnimationManager.TextHandler_getStringWidth( m_tickerString1, 0 ) + 5;
				AnimationManager.TextHandler_drawString( m_tickerString2, 0, tempX, y, 20 );
			}
		}
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc=" CAMERA ">
	
	public static void calcCameraDest()
	{
		int posX = Cursor.m_cursorDestX;
		int posZ = Cursor.m_cursorDestZ;
		
		// A follow target takes priority over the context menu offset and the cursor destination.
		if( m_cameraFollowTarget != null )
		{
			m_cameraFollowTarget.getHotSpot( m_tempInt10 );
			
			posX = m_tempInt10[ 0 ];
			posZ =  m_tempInt10[ 1 ];
		}
		else if( m_contextMenuActive || Main.m_simData.getLastNPC() != -1 )
		{
			MapObject o = m_contextMenuObject;
			
			// With no context menu object, the hovered sim is used only if it is the last NPC. The
			// cast relies on flag 16384 marking MapObjectSim instances.
			if ( o == null && Cursor.m_cursorObject != null && Cursor.m_cursorObject.getFlag( 16384 ) && ((MapObjectSim)Cursor.m_cursorObject).getId() == Main.m_simData.getLastNPC() )
			{
				o = Cursor.m_cursorObject;
			}
			
			if ( o != null )
			{
				boolean isSim = o.getFlag( 16384 );
				
				int xTileWidth = m_viewportWidth;
				
				if ( isSim )
				{
					// Shifting by 14 equals a quarter viewport width in 16.16 units, because (w <<
					// 16) / 4 is w << 14. Sims push the camera left and other objects push it
					// right, so the target stays clear of the menu.
					xTileWidth = xTileWidth << 14;
					posX -= xTileWidth;
				}
				else
				{
					xTileWidth = xTileWidth << 14;
					posX += xTileWidth;
				}
			}
		}
		// limit dest position so world is always shown on screen
	
		int cameraWidth = Main.m_simWorld.m_viewportWidth >> 1;
		int cameraHeight = Main.m_simWorld.m_viewportHeight >> 1;
	
		// The centre is clamped between half a viewport from each map edge. For example, a 20-tile
		// map with 16-pixel tiles and a 240-pixel viewport gives x from 120 to 199 in pixels,
		// shifted to 16.16.
		int x1 = (cameraWidth ) << 16;
		int x2 = ( ( Main.m_simWorld.m_tileMap.getWidth() *  Main.m_simWorld.m_tileMap.getTileSizeX() ) - cameraWidth - 1 ) << 16;
	
		int y1 = ( cameraHeight ) << 16;
		int y2 = ( ( Main.m_simWorld.m_tileMap.getHeight() *  Main.m_simWorld.m_tileMap.getTileSizeY() ) - cameraHeight - 1 ) << 16;
	
		int destX = Camera.MathExt_clip( posX, x1, x2 );
		int destY = Camera.MathExt_clip( posZ, y1, y2 );
		
        m_cameraDestX = destX;
        m_cameraDestZ = destY;
	}

	/**
	 * Set object to follow, pass null to stop following.
	 */
	public static void setCameraFollow(MapObject cameraFollowObject)
	{
		// While a menu or the quick links are open, the follow target is frozen and the cursor
		// object is left alone.
		if (m_contextMenuActive || m_quickLinksActive)
			return;
		m_cameraFollowTarget = cameraFollowObject;
		Cursor.m_cursorObject = null;
		// Clearing the target sets the return flag, so the cursor keeps moving with the camera
		// while it glides back to the cursor destination.
		if(cameraFollowObject == null) m_cameraFollowTargetReturn = true;
	}
	
	public static void clearCameraFollow()
	{
		m_cameraFollowTarget = null;
		m_cameraFollowTargetReturn = false;
	}
	
	public static MapObject getCameraFollow()
	{
		return m_cameraFollowTarget;
	}
	
	public static void updateCamera( int latestTime )
	{
		int camX = Main.m_simWorld.m_cameraPosX; 
		int camZ = Main.m_simWorld.m_cameraPosZ; 
		
		if (m_isCursorOnMove)
        {
			// With cursor scrolling active and no scroll amount, the camera holds still and the
			// velocity logic below is skipped.
			if(cursorScrollX == 0 && cursorScrollZ == 0) return;
			
			int destCamX = camX + cursorScrollX; 
			int destCamZ = camZ + cursorScrollZ;
			
			// limit dest position so world is always shown on screen

			int cameraWidth = Main.m_simWorld.m_viewportWidth >> 1;
			int cameraHeight = Main.m_simWorld.m_viewportHeight >> 1;

			int x1 = (cameraWidth ) << 16;
			int x2 = ( ( Main.m_simWorld.m_tileMap.getWidth() *  Main.m_simWorld.m_tileMap.getTileSizeX() ) - cameraWidth - 1 ) << 16;

			int y1 = ( cameraHeight ) << 16;
			int y2 = ( ( Main.m_simWorld.m_tileMap.getHeight() *  Main.m_simWorld.m_tileMap.getTileSizeY() ) - cameraHeight - 1 ) << 16;

			destCamX = Camera.MathExt_clip( destCamX, x1, x2 );
			destCamZ = Camera.MathExt_clip( destCamZ, y1, y2 );

			Main.m_simWorld.m_cameraPosX = destCamX;
			Main.m_simWorld.m_cameraPosZ = destCamZ;

			// The cursor moves by the amount the camera actually moved after clipping, so it keeps
			// the same screen position.
			Cursor.m_cursorPosX += Main.m_simWorld.m_cameraPosX - camX;
	        Cursor.m_cursorPosZ += Main.m_simWorld.m_cameraPosZ - camZ;
        }
		else
        {
            if( Debug.CAMERA_MODE )
            {
                updateCameraControl(latestTime);
                
            }
            else
            {
                // Speeds are 16.16 units per millisecond; 17301 is about 0.26 pixel/ms.
                // Acceleration is added per millisecond to those speeds.
                int cameraMaxSpeed = 17301;
                int cameraAcceleration = 49;
                int cameraStopSpeed = 1441;

                // speed up camera while quick links are active
                if( m_quickLinksActive )
                {
                    cameraMaxSpeed = Camera.MathExt_Fmul( cameraMaxSpeed, 196608 ); // 3.0 in 16.16 fixed point
                    cameraAcceleration = Camera.MathExt_Fmul( cameraAcceleration, 196608 ); // 3.0 in 16.16 fixed point
                }

                int speedX = m_cameraVelX;
                int speedZ = m_cameraVelZ;
               
                calcCameraDest();

                // keep accelerating while moving towards the target, restart at stop speed when direction changes
               
                int sx = Camera.MathExt_sign( m_cameraDestX - camX );
                int sz = Camera.MathExt_sign( m_cameraDestZ - camZ );

                // If the camera is still heading toward the target in the same direction, it
                // accelerates. A new or reversed direction restarts at the stop speed instead of
                // carrying the old momentum.
                if( sx > 0 && m_cameraLastVelX > 0 )
                {
                    speedX = m_cameraVelX + ( cameraAcceleration * latestTime );
                }
                else if( sx > 0 && m_cameraLastVelX <= 0 )
                {
                    speedX = cameraStopSpeed;
                }
                else if( sx < 0 && m_cameraLastVelX < 0 )
                {
                    speedX = m_cameraVelX - ( cameraAcceleration * latestTime );
                }
                else if( sx < 0 && m_cameraLastVelX >= 0 )
                {
                    speedX = -cameraStopSpeed;
                }
                else if( sx == 0 && m_cameraLastVelX > 0 )
                {
                    speedX = -cameraStopSpeed;
                }
                else if( sx == 0 && m_cameraLastVelX < 0 )
                {
                    speedX = cameraStopSpeed;
                }
                m_cameraVelX = speedX;

                if( m_cameraVelX < -cameraMaxSpeed )
                    m_cameraVelX = -cameraMaxSpeed;

                if( m_cameraVelX > cameraMaxSpeed )
                    m_cameraVelX = cameraMaxSpeed;

                if( sz > 0 && m_cameraLastVelZ > 0 )
                {
                    speedZ = m_cameraVelZ + ( cameraAcceleration * latestTime );
                }
                else if( sz > 0 && m_cameraLastVelZ <= 0 )
                {
                    speedZ = cameraStopSpeed;
                }
                else if( sz < 0 && m_cameraLastVelZ < 0 )
                {
                    speedZ = m_cameraVelZ - ( cameraAcceleration * latestTime );
                }
                else if( sz < 0 && m_cameraLastVelZ >= 0 )
                {
                    speedZ = -cameraStopSpeed;
                }
                else if( sz == 0 && m_cameraLastVelZ > 0 )
                {
                    speedZ = -cameraStopSpeed;
                }
                else if( sz == 0 && m_cameraLastVelZ < 0 )
                {
                    speedZ = cameraStopSpeed;
                }

                m_cameraVelZ = speedZ;

                if( m_cameraVelZ < -cameraMaxSpeed )
                    m_cameraVelZ = -cameraMaxSpeed;

                if( m_cameraVelZ > cameraMaxSpeed )
                    m_cameraVelZ = cameraMaxSpeed;

                int prevCamX = camX;
                int prevCamZ = camZ;

                // add velocity
                camX += m_cameraVelX * latestTime;
                camZ += m_cameraVelZ * latestTime;

                // clip
                boolean inXDest = false;
                boolean inZDest = false;

                // Passing the destination in the direction of travel counts as arrival, and the
                // position is pinned to the destination so it never oscillates.
                if( ( m_cameraVelX > 0 && camX > m_cameraDestX ) || ( m_cameraVelX < 0 && camX < m_cameraDestX ) )
                {
                    inXDest = true;
                    camX = m_cameraDestX;
                }
                else if( camX == m_cameraDestX )
                {
                    inXDest = true;
                }

                if( ( m_cameraVelZ > 0 && camZ > m_cameraDestZ ) || ( m_cameraVelZ < 0 && camZ < m_cameraDestZ ) )
                {
                    inZDest = true;
                    camZ = m_cameraDestZ;
                }
                else if( camZ == m_cameraDestZ )
                {
                    inZDest = true;
                }

                // The last velocity is kept after clipping; the next frame uses it to decide
                // between accelerating and restarting.
                m_cameraLastVelX = m_cameraVelX;
                m_cameraLastVelZ = m_cameraVelZ;

                // set new camera position
                Main.m_simWorld.m_cameraPosX = camX;
                Main.m_simWorld.m_cameraPosZ = camZ;

                m_cameraAtDest = inXDest && inZDest;
                
                //If cursor follows the camera:
                if (m_cameraFollowTarget != null || m_cameraFollowTargetReturn)
                {
                	Cursor.m_cursorPosX += Main.m_simWorld.m_cameraPosX - prevCamX;
                    Cursor.m_cursorPosZ += Main.m_simWorld.m_cameraPosZ - prevCamZ;
                }
            }
        }
	}
	
	// moves the camera to its destination instantly
	public static void snapCameraPosition()
	{
		// Uses the same destination rules as smooth movement, including clamping to the map.
		calcCameraDest();
		
		Main.m_simWorld.m_cameraPosX = m_cameraDestX;
		Main.m_simWorld.m_cameraPosZ = m_cameraDestZ;
		
		m_cameraAtDest = true;
	}
	
	public static void snapCameraAndCursor(MapObject object)
	{
		Cursor.setCursorObject(object);
		// The cursor is placed on its destination first, because calcCameraDest() reads the cursor
		// destination when nothing is followed.
		Cursor.m_cursorPosX = Cursor.m_cursorDestX;
		Cursor.m_cursorPosZ = Cursor.m_cursorDestZ;
		
		 snapCameraPosition();
	}
	
	public static void updateCameraControl( int latestTime )
	{
		int mx = 0;
		int mz = 0;
		
		// The debug free camera moves without acceleration or map clamping; 6553 is about 0.1
		// pixel/ms in 16.16.
		int moveSpeed = 6553;
		
		int camX = Main.m_simWorld.m_cameraPosX; 
		int camZ = Main.m_simWorld.m_cameraPosZ; 
		
		if( m_keyCameraLeft == true ) 
			mx -= moveSpeed;

		if( m_keyCameraRight == true ) 
			mx += moveSpeed;
		
		if( m_keyCameraDown == true ) 
			mz += moveSpeed;
		
		if( m_keyCameraUp == true ) 
			mz -= moveSpeed;
		
		int destCamX = camX + ( mx * latestTime );
        int destCamZ = camZ + ( mz * latestTime );
		
		Main.m_simWorld.m_cameraPosX = destCamX;
		Main.m_simWorld.m_cameraPosZ = destCamZ;
	}
	
	//</editor-fold>
		
	//<editor-fold defaultstate="collapsed" desc=" WORLD ">

	public static void initHouseMap()
	{
		Main.m_simWorld.prepareWorldHouse( Main.getNextHouseId() );
		
		// sim has passed out or the initial state puts it in bed
		if( m_initialState == 96 || passedOut )
		{
			// The flag is consumed here so that the next house load does not put the sim to bed
			// again.
			passedOut = false; 
            
			m_initialState = 5;
			StateInGame.putSimInBed( m_playerSim );
			StateInGame.m_timeHit = 120;
  
			Main.m_simData.delayAlerts();
			StateInGame.startCurtainOut();
		}
	}
	
	public static void initMacroMap() 
	{
		Main.setNextZoomMapId( -1 );
		
		Main.m_simWorld.prepareWorldMacromap();
		
		m_playerSim.setFlag( 1 );
	}
	
	public static void initZoomMap()
	{
		boolean career = false;
		// The career entry state clears the NPC encounter and menus. It also picks the zoom map
		// from career slot 0. Any career value outside 0 to 3 leaves m_nextZoomMapId unchanged.
		if( m_initialState == 99 )
		{
			Main.m_simData.setLastNPC( -1 );
			Main.m_encounterNPCId = -1;

			hideMenus();

			Cursor.hide = true;

			m_initialState = 5;

			career = true;

			switch( Main.m_simData.d_simCareers[ 0 ] )
			{
			case 0:
				Main.m_nextZoomMapId = 79;
				break;
			case 1:
				Main.m_nextZoomMapId = 81;
				break;
			case 2:
				Main.m_nextZoomMapId = 80;
				break;
			case 3:
				Main.m_nextZoomMapId = 82;
				break;
			}
		}
		
		Main.m_simWorld.prepareWorldZoomMap( Main.getNextZoomMapId(), career );
	}
	
	//</editor-fold>
	
	public static MapObject[] getObjects()
	{
		if( m_refreshObjects )
		{
			m_refreshObjects = false;
	
			// The array is reallocated only when the size changes; otherwise the stack is copied
			// over the existing cached array.
			if( m_objects == null || m_objects.length != m_objectStack.size() )
			{
				m_objects = null;
				m_objects = new MapObject[ m_objectStack.size() ];
			}
	
			m_objectStack.copyInto( m_objects );
		}
	
		return m_objects;
	}
	
	//<editor-fold defaultstate="collapsed" desc=" SIMS ">

	public static MapObjectSim[] getSimObjects()
	{
		if( m_refreshObjectsSims )
		{
			m_refreshObjectsSims = false;
			
			MapObject[] objects = getObjects();
	
			// count how many sims in m_objects[]
			int sims = 0;
	
			for( int v = 0; v < objects.length; v++ )
			{
				if( objects[ v ].getFlag( 16384 ) == true )
					sims++;
			}
	
			// This is a two-pass rebuild: the first loop sizes the array and the second fills it.
			// Both use the same flag test, so j never exceeds sims.
			if( m_objectsSims == null || m_objectsSims.length != sims )
			{
				m_objectsSims = null;
				m_objectsSims = new MapObjectSim[ sims ];
			}
	
			// copy sims in to new array
			int j = 0;
			MapObjectSim[] objectsSims = m_objectsSims;
			
			for( int v = 0; v < objects.length; v++ )
			{
				if( objects[ v ].getFlag( 16384 ) == true )
					objectsSims[ j++ ] = (MapObjectSim)objects[ v ];
			}
		}
		
		return m_objectsSims;
	}
	
	public static MapObjectSim getPlayerSim()
	{
		return m_playerSim;
	}
	
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc=" OBJECTS ">

	/**
	 * Find object by type, randomly.
	 * 
	 * @param type The type to find.
	 * @return Object to use.
	 */
	public static MapObject findRandomObjectByType( int type )
	{
		MapObject[] objects = getObjects();
	
		MapObject useObject = null;
		
		// Main.rand with an upper bound of -1 is reached on an empty list. The loop then runs zero
		// times and null is returned.
		int offset = Main.rand( 0, objects.length - 1 ); // start at a random object
		
		for( int i = 0; i < objects.length; i++ )
		{
			// The search wraps around from a random start. Every object is checked once, and the
			// first match after the offset is returned.
			MapObject o = objects[ (offset + i) % objects.length ];
			
			if( o.getType() == type )
			{
				useObject = o;
				break;
			}
		}
	
		return useObject;
	}
	
	
	/**
	 * Finds the object of a given parent type nearest a given position.
	 * @param parentType The parent type to find.
	 * @param x World x position.
	 * @param z World z position.
	 * @return The nearest object, or null if none.
	 */
	public static MapObject findObjectByParentTypeNearest( int  parentType, int x, int z)
	{
		MapObject useObject = null;

		int dis = -1;

		MapObject[] objects = getObjects();

		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[i];
			int d = 0;

			if( o.getParentType() == parentType )
			{
				d = Math.abs( x - o.getPosX() ) + Math.abs( z - o.getPosZ() );

				// The first match is always taken, because dis starts at -1. Distance is
				// Manhattan, and ties keep the earlier object.
				if( d < dis || useObject == null  )
				{
					dis = d;
					useObject = o;
				}
			}
		}

		return useObject;
	}

	public static boolean isObjectAt( int parentType, int x, int z )
	{
		// Matching is by tile, not exact position: both points are converted to tile coordinates
		// before comparing.
		x = Main.m_simWorld.coordWorldToWorldTileX( x );
		z = Main.m_simWorld.coordWorldToWorldTileZ( z );
		MapObject[] objects = getObjects();
		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ i ];
			
			if( o.getParentType() == parentType )
			{
				int tx = Main.m_simWorld.coordWorldToWorldTileX( o.getPosX() );
				int tz = Main.m_simWorld.coordWorldToWorldTileZ( o.getPosZ() );
				if ( tx == x && tz == z )
				{
					return true;
				}
			}
		}
	
		return false;
	}
	
	/**
	 * Find object by parent type, randomly.
	 * 
	 * @param parentType The parent type to find.
	 * @return Object to use.
	 */
	public static MapObject findRandomObjectByParentType( int parentType )
	{
		MapObject useObject = null;
	
		MapObject[] objects = getObjects();
	
		int offset = Main.rand( 0, objects.length - 1 ); // start at a random object

		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ (offset + i) % objects.length ];

			if( o.getParentType() == parentType )
			{
				useObject = o;
				break;
			}
		}

		return useObject;
	}
	
	
	/**
	 * Find object matching what we need, randomly.
	 * 
	 * @param need The different needs to find.
	 * @param findEmptyOccupant Require the occupant to be empty.
	 * @return Object to use.
	 */
	public static MapObject findRandomNeedObject( int need, boolean findEmptyOccupant )
	{
		MapObject[] objects = getObjects();
		
		MapObject useObject = null;
		
		int offset = Main.rand( 0, objects.length - 1 ); // start at a random object
			
		for( int i = 0; i < objects.length; i++ )
		{
			MapObject o = objects[ (offset + i) % objects.length ];
			int v = o.getType();
            int info = 0;
            
			// Objects with any runtime flag in mask 768 are skipped. By default any free occupant
			// slot is enough; findEmptyOccupant requires the object to be entirely empty.
			if( (Main.m_simWorld.d_objectNeeds[v] & need) != 0 && !o.getRuntimeFlag( 768 ) )
			{
				boolean foundObject = o.occupiedIsAnyAvailable();
				
				if( findEmptyOccupant )
					foundObject = o.occupiedIsEmpty();

				if( foundObject )
				{
					useObject = o;
					break;
				}
			}
		}
		
		return useObject;
	}
	
	public static MapObjectSim findSim( int id )
	{
		MapObjectSim[] sims = getSimObjects();

		for( int v = 0; v < sims.length; v++ )
		{
			MapObjectSim sim = sims[ v ];
	
			if( sim.getId() == id )
				return sim;
		}
	
		return null;
	}
	
	public static MapObject createObject( int type, int posX, int posZ, int worldLayer, int objectId )
	{
		int objectFlags = Main.m_simWorld.d_objectFlags[ type ];
	
		// in zoom map mode these types are created as effect objects
		if( isZoomMapMode() && ( type == 2 || type == 3 ) )
			objectFlags |= 0x2000;
	
		MapObject o = null;
	
		// create objects based on flags
		if( ( objectFlags & 0x4000 ) != 0 )
		{
			o = new MapObjectSim();
			
			// Type 0 is treated as the player, so creating another type 0 replaces m_playerSim.
			if( type == 0 )
				m_playerSim = (MapObjectSim)o;
				
		}
		else if( ( objectFlags & 0x2000 ) != 0 )
		{
			o = new MapObject();
		}
	
		// Types with neither flag 0x4000 nor 0x2000 create nothing and return null, which callers
		// check.
		if( o != null )
		{
			o.init( type, posX, posZ, worldLayer, objectId );
			StateInGame.addObject( o );
			
			if( o.getFlag( 16384 ) )
				loadNewSim( (MapObjectSim) o );
			if( o.getParentType() == 11)
				o.setZSortOffset( -3 );
		}
	
		return o;
	}
	
	public static MapObject createObjectOnObjectInterestPoint( int type, MapObject target, int objectId )
	{
		// get interest points of a target object until one is walkable
		int index = 0;
		
		// Interest points are tried in order until one is walkable. The loop never terminates if
		// none is walkable.
		do
		{
			target.getInterestPoint( m_tempInt10, index++ );
		}
		while( !Main.m_simWorld.isWorldPointWalkable( m_tempInt10[0], m_tempInt10[1] ) );
	
		MapObject o = createObject( type, m_tempInt10[0], m_tempInt10[1], 0, objectId );
		return o;
	}
	
	public static MapObject createObjectOnWorldTile( int type, int tileX, int tileZ, int worldLayer, int objectId )
	{
		return createObject( type, Main.m_simWorld.coordWorldTileToWorldCenterX( tileX ), Main.m_simWorld.coordWorldTileToWorldCenterZ( tileZ ), worldLayer, objectId );
	}
	
	public static void createEffectAnim( int x, int z, int anim, int status)
	{
		MapObject o =  createObject( 5, x, z, 3, -1 );
		
		if( o != null )
			o.effectPlayAnim( anim, status );
	}
	
	public static void createEffectMoney( int x, int z, int amount )
	{
		MapObject o = createObject( 6, x, z, 3, -1 );
	
		if( o != null )
			o.effectShowMoney( amount );
	
	}
	
	public static void addObject( MapObject object )
	{
		// The footprint is applied before the object joins the list; removeObject() undoes both in
		// the reverse order.
		object.applyFootprint( true );
		
		{
			m_objectStack.addElement( object );
			m_refreshObjects = true;
		
			if( object.getFlag( 16384 ) )
				m_refreshObjectsSims = true;
		}
	}
	
	public static void removeObject( MapObject object )
	{
		// special code for sim references
		
		if( Cursor.m_cursorObject != null && Cursor.m_cursorObject.equals( object ) )
			Cursor.setCursorObject( null );
		
		if( m_contextMenuActive )
			if( m_contextMenuObject != null  && m_contextMenuObject.equals( object ) )
				StateInGame.hideContextMenu();
		
		int refSim = -1;
	
		// if removing sim
		if( object.getFlag( 16384 ) )
			refSim = object.getId();
	
		object.applyFootprint( false );
	
		m_objectStack.removeElement( object );

		m_refreshObjects = true;
	
		if( refSim != -1 )
		{
			m_refreshObjectsSims = true;
	
			// The sim's image bank is found by id and freed only if one was loaded. The unload
			// mask is built from attribute 0 plus 0x800, and the bank is marked free with -1.
			int bank = ArrayHandler.indexOf( refSim, m_loadedSims );
			
			if( bank != -1 )
			{
				int unloadType = 0;
				
				// image type depends on the sim's attribute 0
				if( Main.m_simData.getSimAttribute( refSim, 0 ) == 0 )
					unloadType |= 256;
				else
					unloadType |= 128;
				
				unloadType |= 0x800;
				
				Main.unloadAllImages( unloadType, bank );
			
				// mark bank as free
				m_loadedSims[ bank ] = -1;
	
				GlobalConstants.PMDebug_println( 2, "Unloaded sim with id = {0}, bank = {1}", refSim, bank );
			}
		}
	}
	
	public static void updateObjects( int latestTime )
	{
		MapObject[] objects = getObjects();
	
		if( objects != null )
		{
			for( int v = 0; v < objects.length; v++ )
                objects[ v ].update( latestTime );
		}
	}
	
	public static void updateObjectTypes( int latestTime, int type )
	{
		MapObject[] objects = getObjects();
	
		if( objects != null )
		{
			for( int v = 0; v < objects.length; v++ )
			{
				MapObject o = objects[ v ];
				if( o.getType() == type )
					o.update( latestTime );
			}
		}
	}

	//</editor-fold>

}
