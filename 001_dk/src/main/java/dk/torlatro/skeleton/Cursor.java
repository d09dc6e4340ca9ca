/*
 * Runs the in-game selection cursor: it reads input each frame, moves the cursor in 16.16 fixed
 * point, snaps it to selectable map objects, handles the fire key and draws the pointer with a
 * tooltip. processKeysCursorDirs latches the direction keys, then updateCursorPosition either
 * glides toward an object hot spot picked by cursorSnapObject or moves freely and clamps with
 * clipCursorPos, and renderCursor turns the position into screen pixels. The class also holds a
 * CRC-32 table that ResourceManager_init must build before ResourceManager_calcCRC32 or the
 * palette-swapping image loader runs. It also runs a minigame in which a shown sequence of
 * coloured splats must be repeated, driven through MinigameArt_init, _update, _processKeys,
 * _render and _deinit, plus thin record-storage wrappers. All state is static and shared by these
 * calls.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

/**
 * Every member is static, so the cursor, resource and minigame state each exist once for the whole
 * program and any caller can change them.
 */
public class Cursor {

    /**
     * Object the cursor rests on or is gliding toward; null means the cursor moves freely.
     * setCursorObject sets it together with the destination, while free movement in
     * updateCursorPosition clears it directly.
     */
    public static MapObject m_cursorObject;
    /**
     * Cursor position in 16.16 fixed-point map pixels; renderCursor shifts it right by 16 and adds
     * the camera pixel offset, and also subtracts camOffsetZ from the Z axis.
     */
    public static int       m_cursorPosX;
    public static int       m_cursorPosZ;
    /**
     * Destination of a snap glide, normally the hot spot of m_cursorObject; after free movement it
     * equals the current position.
     */
    public static int       m_cursorDestX;
    public static int       m_cursorDestZ;
    /**
     * True once the position exactly equals the destination; fire handling, the tooltip and the
     * pointer animation all depend on it.
     */
    public static boolean   m_cursorAtDest;
    /**
     * Time spent at the destination, summed from dt; it resets to 0 while moving or when a new
     * object is set, and the tooltip shows only while it is under 1000.
     */
    public static int       m_cursorAtDestTime;
    public static AnimPlayer m_cursorAnimPlayer;
    /**
     * Set to 200 when a snap picks an object and counted down by updateCursor only while an object
     * is set; while it is positive, free movement is blocked, so a held key does not immediately
     * drag the cursor off the object it just snapped to.
     */
    public static int m_cursorSelectTimer;
    /**
     * Clears only the latched flags; the next processKeysCursorDirs call samples the input again,
     * so this stops movement for the current update only.
     */
    public static  void stopCursor() {
        m_keyLeft  = false;
        m_keyRight = false;
        m_keyDown  = false;
        m_keyUp    = false;
    }

    /**
     * Any held direction drops camera follow, so the view stops tracking and the player can steer
     * the cursor. Hidden cursors ignore input entirely.
     */
    public static void processKeysCursor() {
        if(hide) {
            return;
        }
        processKeysCursorDirs();
        if(keyAnyDir()) {
            StateInGame.clearCameraFollow();
        }
    }

    /**
     * Reads live input state rather than the latched m_key flags, so it can report keys that
     * processKeysCursorDirs has suppressed.
     */
    public static boolean keyAnyDir() {
        return keyAnyLeft() || keyAnyRight() || keyAnyUp() || keyAnyDown();
    }

    public static boolean keyAnyLeft() {
        // Each direction asks PMInput_isHeld about its own input mask.
        return ArrayHandler.PMInput_isHeld(648);
    }
    public static boolean keyAnyRight() {
        return ArrayHandler.PMInput_isHeld(1296);
    }
    public static boolean keyAnyUp() {
        return ArrayHandler.PMInput_isHeld(416);
    }
    public static boolean keyAnyDown() {
        return ArrayHandler.PMInput_isHeld(1600);
    }

    public static void processKeysCursorDirs() {
        // The condition reduces to buy-mode state 10 with a running select timer; only then are
        // all four flags forced false, and otherwise they mirror the held keys.
        if( StateInGame.m_buyModeState == 10 && (StateInGame.m_buyModeState != 10 || m_cursorSelectTimer > 0) )
        {
            m_keyLeft  = false;
            m_keyRight = false;
            m_keyUp    = false;
            m_keyDown  = false;
        }
        else {
            m_keyLeft  = keyAnyLeft();
            m_keyRight = keyAnyRight();
            m_keyUp    = keyAnyUp();
            m_keyDown  = keyAnyDown();
        }
    }

    public static void processKeysFire() {
        if(hide) {
            return;
        }

        // Fire always cancels camera follow, even when nothing else happens.
        StateInGame.clearCameraFollow();

        // Fire acts on an object only after the cursor has finished gliding onto it; while
        // snapping, m_cursorAtDest is false and the press is ignored.
        if(m_cursorObject != null && m_cursorAtDest) {
            // The player's own sim opens the quick links; any other object opens its context menu.
            if(m_cursorObject != null && m_cursorObject.equals(StateInGame.m_playerSim)) {
                StateInGame.showQuickLinks();
            }
            else {
                StateInGame.showContextMenu(m_cursorObject);
            }
        }
        else if( StateInGame.m_state == 5 && m_cursorAtDest ) {
            // The 16.16 cursor position goes through the world's own coordinate conversion; both
            // calls take the same X and Z pair.
            int worldX = Main.m_simWorld.coordScreenToWorldX(m_cursorPosX, m_cursorPosZ);
            int worldZ = Main.m_simWorld.coordScreenToWorldZ(m_cursorPosX, m_cursorPosZ);
            // Non-walkable points produce no action and give no feedback.
            if(Main.m_simWorld.isWorldPointWalkable(worldX, worldZ) ) {
                StateInGame.processSimAction(111, null, worldX, worldZ);
            }
        }
    }

    public static void renderCursor() {
        if(hide){
            return;
        }
        // Nothing is drawn during event state 1 or buy-mode state 6.
        if(Event.m_eventState != 1 && StateInGame.m_buyModeState != 6) {

            cursorX = m_cursorPosX;
            cursorY = m_cursorPosZ - StateInGame.camOffsetZ;
            // With quick links open and an object selected, the marker sits on the object's hot
            // spot rather than wherever the glide has reached.
            if( StateInGame.m_quickLinksActive && m_cursorObject != null )
            {
                cursorX = m_cursorDestX;
                cursorY = m_cursorDestZ - StateInGame.camOffsetZ;
            }

            // Shifting right by 16 drops the fraction. For example, m_cursorPosX of 0x00500000 (80
            // pixels) with a camera pixel X of -20 draws at screen x 60.
            cursorX = (cursorX >> 16) + Main.m_simWorld.getCameraPixelX();
            cursorY = (cursorY >> 16) + Main.m_simWorld.getCameraPixelY();

            if( StateInGame.m_quickLinksActive ) {
                StateInGame.renderQuickLinksMarker(cursorX, cursorY);
            }
            else
            {
                // Render animated cursor pointer
                AnimationManager.drawAnim(m_cursorAnimPlayer, cursorX, cursorY);

                // Draw object's tooltip
                if( m_cursorAtDest ) {
                    if( m_cursorObject != null ) {
                        // The tooltip shows only briefly after arrival; once m_cursorAtDestTime
                        // reaches 1000 it disappears until the cursor moves or a new object is
                        // set.
                        if( m_cursorAtDestTime < 1000 ) {
                            // Render object's tooltip

                            int tooltipStringId = m_cursorObject.getTooltipStringId();
                            // Objects whose tooltip id is 557 get no tooltip box.
                            if( tooltipStringId != 557 )
                            {
                                final int TOOLTIP_WIDTH  = AnimationManager.TextHandler_getStringWidth( tooltipStringId, 1 );
                                final int TOOLTIP_HEIGHT = AnimationManager.TextHandler_getLineHeight(1) - 2;
                                final int TOOLTIP_PADDING_LEFT   = 3;
                                final int TOOLTIP_PADDING_RIGHT  = 3;
                                final int TOOLTIP_PADDING_TOP    = 2;
                                final int TOOLTIP_PADDING_BOTTOM = 2;

                                // Worked example: text 40 wide and a line height of 12 give a box
                                // 3+40+3 = 46 wide and 2+10+2 = 14 high.
                                int tooltipWidth  = TOOLTIP_PADDING_LEFT + TOOLTIP_WIDTH  + TOOLTIP_PADDING_RIGHT;
                                int tooltipHeight = TOOLTIP_PADDING_TOP  + TOOLTIP_HEIGHT + TOOLTIP_PADDING_BOTTOM;

                                int textX = cursorX;
                                int TOOLTIP_POSITION_OFFSET_X = 5;
                                int TOOLTIP_POSITION_OFFSET_Y = 5;

                                // The box sits up and to the left of the cursor, 5 pixels away.
                                // With cursorX 30 and width 46, x would be -21, so it is clamped
                                // to 0; only x is clamped.
                                int tooltipPosX = Math.max(0,textX-TOOLTIP_POSITION_OFFSET_X - tooltipWidth);
                                int tooltipPosY = cursorY-TOOLTIP_POSITION_OFFSET_Y - tooltipHeight;

                                AnimationManager.setColor( 48 );
                                // The outline rectangle is drawn first, then filled inset by one
                                // pixel in the second color, which leaves a one-pixel border.
                                ArrayOptimizer.PMGraphics_drawRect( tooltipPosX, tooltipPosY, tooltipWidth, tooltipHeight );
                                AnimationManager.setColor( 47 );
                                ArrayOptimizer.PMGraphics_fillRect( tooltipPosX+1, tooltipPosY+1, tooltipWidth-1,tooltipHeight-1);
                                // The x coordinate is the middle of the text area (left padding
                                // plus half the text width), so the text is drawn centred on it.
                                AnimationManager.TextHandler_drawString( tooltipStringId, 1, tooltipPosX+TOOLTIP_PADDING_LEFT+(TOOLTIP_WIDTH>>1), tooltipPosY+TOOLTIP_PADDING_TOP, 17);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the cursor for one frame of dt. It first tries to start a snap from the held
     * direction, then either glides toward the destination or moves freely, and finally updates
     * the time-at-destination counter.
     */
    public static void updateCursorPosition( int dt ) {
        int  dirX, dirY;
        // Both speeds are equal: 0x1999 is 6553, about 0.1 pixel per dt unit in 16.16.
        final int CURSOR_SPEED_QUICK_LINKS = 0x00001999;
        final int CURSOR_SPEED_REGULAR     = 0x00001999;

        if( !m_cursorSnapping ) {
            // Builds a unit-sized direction vector; opposite keys cancel, for example left plus
            // right gives dirX 0.
            dirX = (m_keyRight ?  65536 : 0) + (m_keyLeft ? -65536 : 0);
            dirY = (m_keyDown  ?  65536 : 0) + (m_keyUp   ? -65536 : 0);
            if( dirX != 0 || dirY != 0 ) {
                // The angle of the held direction picks the next object; if none lies in that
                // cone, snapping stays off and the free-move branch below runs in the same frame.
                int angDir = Camera.MathExt_Fatan2(dirY, dirX);
                changeCursorSnapCheck( angDir, true );
            }
        }

        if( m_cursorSnapping ) {
            // The hot spot is fetched again every frame, so the glide follows an object that
            // moves.
            if( m_cursorObject != null ) {
                m_cursorObject.getHotSpot(StateInGame.m_tempInt10);
                m_cursorDestX = StateInGame.m_tempInt10[0];
                m_cursorDestZ = StateInGame.m_tempInt10[1];
            }
            // For example, dt 20 gives 6553*20 = 131060, almost 2 pixels of travel in 16.16.
            int speed = (StateInGame.m_quickLinksActive ? CURSOR_SPEED_QUICK_LINKS : CURSOR_SPEED_REGULAR) * dt;

            // Shifting both deltas right by 8 keeps their squares from overflowing inside the
            // magnitude; mag<<8 then brings the length back to the scale of speed for the
            // comparison.
            int distX = (m_cursorDestX - m_cursorPosX) >> 8;
            int distZ = (m_cursorDestZ - m_cursorPosZ) >> 8;
            int mag = Camera.MathExt_Fmag2(distX,distZ);
            // If this frame's travel would reach or pass the destination, the cursor lands exactly
            // on it, so m_cursorAtDest can become true and the glide does not oscillate.
            if( speed >= (mag<<8) ) {
                m_cursorPosX = m_cursorDestX;
                m_cursorPosZ = m_cursorDestZ;
            }
            else {
                // Otherwise the step is speed divided by the distance, applied to each axis, so
                // the cursor moves straight toward the target by about speed.
                mag = Camera.MathExt_Fdiv(speed,mag);
                m_cursorPosX += Camera.MathExt_Fmul(distX, mag);
                m_cursorPosZ += Camera.MathExt_Fmul(distZ, mag);
            }

            m_cursorAtDest   = m_cursorPosX == m_cursorDestX && m_cursorPosZ == m_cursorDestZ;
            // Snapping switches off on arrival; later frames then use the free-move branch, which
            // keeps the cursor pinned to the object.
            m_cursorSnapping = m_cursorSnapping && !m_cursorAtDest;
        }
        else {
            // No free movement while the select timer runs after a snap.
            if( m_cursorSelectTimer <= 0 ) {
                final int CONTROL_FREE_CURSOR_SPEED = 0x00002000;
                // 0x2000 is 1/8 pixel per dt unit; dt 16 with right held gives 131072, that is 2
                // pixels.
                int dX = dt * ((m_keyRight ?  CONTROL_FREE_CURSOR_SPEED : 0) + (m_keyLeft ?  -CONTROL_FREE_CURSOR_SPEED : 0));
                int dZ = dt * ((m_keyDown  ?  CONTROL_FREE_CURSOR_SPEED : 0) + (m_keyUp   ?  -CONTROL_FREE_CURSOR_SPEED : 0));

                m_cursorPosX += dX;
                m_cursorPosZ += dZ;

                // Any free movement deselects the object and makes the current position the
                // resting destination, so the cursor counts as arrived with its timer restarted.
                if( dX != 0 || dZ != 0 ) {
                    m_cursorObject        = null;
                    m_cursorSelectTimer   = 0;
                    // Clamping happens before the position is copied to the destination, so the
                    // two stay equal.
                    clipCursorPos();
                    m_cursorDestX         = m_cursorPosX;
                    m_cursorDestZ         = m_cursorPosZ;
                    m_cursorAtDest        = true;
                    m_cursorAtDestTime    = 0;
                }
                else
                if( m_cursorObject != null && m_cursorAtDest ) {
                    m_cursorObject.getHotSpot(StateInGame.m_tempInt10);
                    m_cursorDestX = m_cursorPosX = StateInGame.m_tempInt10[0];
                    m_cursorDestZ = m_cursorPosZ = StateInGame.m_tempInt10[1];
                }
            }
        }

        if( m_cursorAtDest ) {
            // Accumulates while at rest; the else branch resets it during a glide, which restarts
            // the tooltip window.
            m_cursorAtDestTime += dt;
        }
        else {
            m_cursorAtDestTime = 0;
        }
    }

    public static void clipCursorPos()
    {
        // Map extent in 16.16 pixels minus a 15-pixel margin (983040 is 15<<16). For example, 20
        // tiles of 16 pixels give 320 pixels, so X is held between 15 and 305 pixels.
        int xMax = (Main.m_simWorld.m_tileMap.getWidth()*Main.m_simWorld.m_tileMap.getTileSizeX()<<16) - 983040;
        int zMax = (Main.m_simWorld.m_tileMap.getHeight()*Main.m_simWorld.m_tileMap.getTileSizeY()<<16) - 983040;

        m_cursorPosX = Camera.MathExt_clip( m_cursorPosX, 983040, xMax );
        m_cursorPosZ = Camera.MathExt_clip( m_cursorPosZ, 983040, zMax );
    }

    public static void updateCursor( int dt ) {
        // While a curtain is active nothing updates: no movement, no timer countdown and no
        // animation.
        if( StateInGame.isCurtainActive() ) {
            return;
        }

        // The pause menu freezes movement only; the select timer and pointer animation still
        // advance.
        if( !StateInGame.m_pauseMenuActive ) {
            updateCursorPosition(dt);
        }

        // The timer counts down only while an object is selected; clearing the object leaves the
        // remaining value in place.
        if( m_cursorObject != null && m_cursorSelectTimer > 0 ) {
            m_cursorSelectTimer -= dt;
        }

        int cursorAnimID;
        // The second pointer animation is used when resting on an object, when the context menu is
        // open, or in game state 7 with buy-mode state 2; every other case uses the first.
        if(          (m_cursorAtDest     && m_cursorObject != null)
                ||   StateInGame.m_contextMenuActive
                || ( StateInGame.m_state == 7
                && StateInGame.m_buyModeState == 2
                )
                ) {
            cursorAnimID = 676;
        }
        else {
            cursorAnimID = 675;
        }

        // startAnim is called every frame with the chosen id, followed by a regular update by dt.
        m_cursorAnimPlayer.startAnim( cursorAnimID, 4 );
        m_cursorAnimPlayer.updateAnim(dt);
    }
    /**
     * Selecting an object starts a glide to its hot spot and restarts the rest timer. Passing null
     * parks the destination at the current position and stops snapping. Neither branch changes
     * m_cursorAtDest; updateCursorPosition recomputes it.
     */
    public static void setCursorObject( MapObject mapObject ) {
        m_cursorObject = mapObject;
        if(m_cursorObject != null) {
            m_cursorObject.getHotSpot(StateInGame.m_tempInt10);
            m_cursorDestX     = StateInGame.m_tempInt10[0];
            m_cursorDestZ     = StateInGame.m_tempInt10[1];
            m_cursorSnapping  = true;
            m_cursorAtDestTime= 0;
        }
        else {
            m_cursorDestX    = m_cursorPosX;
            m_cursorDestZ    = m_cursorPosZ;
            m_cursorSnapping = false;
        }
    }

    // Drops the current cursor object if it no longer matches the new flags
    public static  void setCursorSelectFlags( int selectFlags ) {
        // The stored flags are the filter that cursorSnapObject and changeCursorDistanceCheck
        // apply to candidate objects.
        m_cursorSelectFlags = selectFlags;
        if( m_cursorObject == null || !m_cursorObject.getFlag(m_cursorSelectFlags) ) {
            setCursorObject(null);
        }
    }

    /**
     * Returns the nearest selectable object other than the current one within a distance limit, or
     * null. With checkDistance true the limit is 45 pixels and the object must also lie within the
     * angle cone of direction; with false the limit is 25 pixels and any direction counts.
     */
    public static MapObject cursorSnapObject( int direction, boolean checkDistance ) {
        final int CURSOR_MAX_X_DELTA = StateInGame.m_viewportWidth<<16;
        final int CURSOR_MAX_Y_DELTA = StateInGame.m_viewportHeight<<16;
        final int CURSOR_MAX_DISTANCE_SNAP_FULL  = 45*(1<<16);
        final int CURSOR_MAX_DISTANCE_SNAP_PARTS = 25*(1<<16);
        // 51472 in 16.16 is about 0.785 radians each side of the pressed direction.
        final int CURSOR_MAX_SNAP_ANGLE_F = 51472;
        int maxDistance = checkDistance ? CURSOR_MAX_DISTANCE_SNAP_FULL : CURSOR_MAX_DISTANCE_SNAP_PARTS;

        MapObject bestObj = null;
        // The best squared distance starts at the limit, so only objects closer than the limit can
        // win. For 45 pixels: (45<<16)>>8 = 11520, squared 132710400, held in a long.
        long tnRangeSq = (maxDistance>>8)*(maxDistance>>8);
        int cursorX = m_cursorPosX;
        int cursorY = m_cursorPosZ;

        // The direction is normalised so the angle difference below is measured in the same range.
        direction = Camera.MathExt_normaliseAngleRadiansF(direction);

        MapObject[] objects = StateInGame.getObjects();
        for( int i=0, objectsCount=objects.length, selectFlags=m_cursorSelectFlags; i < objectsCount; i++ )
        {
            // check map object
            MapObject obj = objects[i];
            obj.getHotSpot(StateInGame.m_tempInt10);
            int objPosX = StateInGame.m_tempInt10[0];
            int objPosY = StateInGame.m_tempInt10[1];


            // Skips the currently selected object and anything whose flags do not match the
            // selection flags.
            if( obj == null || obj.equals(m_cursorObject) || !obj.getFlag(selectFlags) ) {
                continue;
            }

            // check distance to the map object
            int deltaX = Math.abs(cursorX - objPosX);
            int deltaY = Math.abs(cursorY - objPosY);

            // A cheap per-axis reject: objects more than a viewport width or height away are never
            // considered.
            if( deltaX > CURSOR_MAX_X_DELTA || deltaY > CURSOR_MAX_Y_DELTA ) {
                continue;
            }
            else
                if( deltaX == 0 && deltaY == 0 ) {
                continue;
            }

            // check if in direction
            if( checkDistance ) {
                // The angle from the cursor to the object is compared with the pressed direction
                // after normalising the difference.
                int objDirection = Camera.MathExt_Fatan2( objPosY-cursorY, objPosX-cursorX );
                int angleDiff  = Camera.MathExt_normaliseAngleRadiansF( direction - objDirection );
                if ( Math.abs(angleDiff) < CURSOR_MAX_SNAP_ANGLE_F)
                {
                }
                else
                {
                    continue;
                }
            }

            // check if closest
            long dx = (cursorX - objPosX) >> 8;
            long dy = (cursorY - objPosY) >> 8;
            long tnTotalRangeSq = dx*dx + dy*dy;
            if( tnTotalRangeSq < tnRangeSq ) {
                bestObj   = obj;
                tnRangeSq = tnTotalRangeSq;
            }
        }

        return bestObj;
    }

    /**
     * Selects the snap result, if any, and starts the 200 select timer; when nothing is found the
     * current selection stays unchanged.
     */
    public static void changeCursorSnapCheck( int direction, boolean checkDistance ) {
        MapObject objCursor = cursorSnapObject(direction, checkDistance);
        if( objCursor != null )
        {
            setCursorObject(objCursor);
            m_cursorSelectTimer = 200;
        }
    }

    /**
     * Picks the nearest matching object at any distance, excluding the current one, with no
     * direction or radius limit; starting at Integer.MAX_VALUE lets any object win. If one is
     * found it is selected and the select timer is set to 200.
     */
    public static  void changeCursorDistanceCheck() {
        MapObject objCursor = null;
        int tnRangeSq = Integer.MAX_VALUE;

        int cursorX = m_cursorPosX;
        int cursorY = m_cursorPosZ;

        MapObject[] objects = StateInGame.getObjects();
        for( int i=0, objectsCount=objects.length, selectFlags=m_cursorSelectFlags; i < objectsCount; i++ )
        {
            // check map object
            MapObject obj = objects[i];
            obj.getHotSpot(StateInGame.m_tempInt10);

            int objPosX = StateInGame.m_tempInt10[0];
            int objPosY = StateInGame.m_tempInt10[1];

            if( obj == null || obj.equals(m_cursorObject) ||
                    !obj.getFlag(selectFlags) )
            {
                continue;
            }
            else {
                // Distances are compared as magnitudes in the >>8 scale rather than as squares.
                int distance = Camera.MathExt_Fmag2((cursorX - objPosX) >> 8, (cursorY - objPosY) >> 8);
                if( distance < tnRangeSq ) {
                    tnRangeSq = distance;
                    objCursor = obj;
                }
            }
        }

        if( objCursor != null ) {
            setCursorObject(objCursor);
            m_cursorSelectTimer = 200;
        }
    }

    /**
     * Screen pixel position from the last renderCursor call, after the camera offset and with the
     * quick-links override applied.
     */
    public static int cursorX;
    public static int cursorY;

    /**
     * When true, fire, direction processing and drawing return early; updateCursor does not check
     * it, so movement and animation continue.
     */
    public static boolean hide = false;
    public static int     m_cursorSelectFlags;
    /**
     * True while gliding toward the destination; it blocks new direction snaps until the glide
     * arrives or setCursorObject(null) is called.
     */
    public static boolean m_cursorSnapping;
    /**
     * Latched direction flags written by processKeysCursorDirs and stopCursor and read by
     * updateCursorPosition.
     */
    public static boolean m_keyLeft;
    public static boolean m_keyRight;
    public static boolean m_keyDown;
    public static boolean m_keyUp;

// Lookup table for the reversed CRC32 polynomial
public static int[] ResourceManager_m_crcTable;

/**
 * Must run before any CRC call, since ResourceManager_calcCRC32 indexes the table without checking
 * it.
 */
public static void ResourceManager_init() {
    ResourceManager_buildCRC32LUT();
}

/**
 * Any Throwable during loading, including a bad index, is swallowed and reported as null.
 */
public static SDKImage ResourceManager_loadImage( int index ) {
    try {
        return Debug.PMImage_loadImage(Intro.ResourceConstants_RESOURCE_FILENAMES_LIST[index], "");
    }
    catch (Throwable tn) {
    }
    return null;
}

public static boolean ResourceManager_loadBinaryFile( int index ){
    // Returns the open result as is; an index outside the filename list throws instead.
    return GameConstants.PMFile_openFile( Intro.ResourceConstants_RESOURCE_FILENAMES_LIST[index] );
}

/**
 * Builds the standard 256-entry reflected CRC-32 table: each byte value is shifted right eight
 * times, XORing the polynomial whenever the low bit was 1.
 */
public static void ResourceManager_buildCRC32LUT() {

    ResourceManager_m_crcTable = new int[256];

    int crc;
    final int poly = 0xedb88320; // reverse poly
    int[] crcTable = ResourceManager_m_crcTable;

    for( int n = 0; n <= 255; n++ ) {
        crc  = n;
        for( int i = 8; i > 0; i-- ) {
            if( (crc & 1) != 0 ) {
                crc = (crc >>> 1) ^ poly;
            }
            else {
                crc >>>= 1;
            }
        }
        crcTable[n] = crc;
    }
}

// Calculate the crc for len bytes starting at offset
public static int ResourceManager_calcCRC32( byte[] buffer, int offset, int len ) {
    // Standard CRC-32: the register starts at all ones and the result is complemented. Bytes from
    // offset to offset+len-1 are read, so that range must lie within the buffer; len 0 returns 0.
    int crc   = 0xffffffff;
    int[] crcTable = ResourceManager_m_crcTable;

    for( int i=offset; i<offset+len; i++ ) {
        // Each byte is masked to 0..255 so that negative Java bytes index the table correctly.
        crc = (crc >>> 8) ^ crcTable[(crc & 0xFF) ^ (buffer[i] & 0xFF)];
    }
    return ~crc;
}


public static  void ResourceManager_patchPalette( byte[] buffer, int bufferOffset, int paletteLength, int[] fromColors, int[] toColors ) {
    // fromColors and toColors are parallel arrays of 0xRRGGBB values; toColors must be at least as
    // long as fromColors.
    int colorCount = fromColors.length;
    // The palette is packed as RGB triples, so a 48-byte palette holds 16 entries; leftover bytes
    // beyond a multiple of 3 are ignored.
    int colorsPerPaletteCount = paletteLength / 3;
// Swap colors from fromColors[] to toColors[]

    for( int i = 0; i < colorCount; i++ ) {
// Get color we are looking for the rgb bytes of
        if( fromColors[i] == 0xFF00FF ) {
            // Entries equal to 0xFF00FF are left alone and replace nothing.
            continue;
        }

        int tnFromR = (fromColors[i] & 0xFF0000) >> 16;
        int tnFromG = (fromColors[i] & 0xFF00) >> 8;
        int tnFromB = (fromColors[i] & 0xFF) >> 0;
        int tnToR = (toColors[i] & 0xFF0000) >> 16;
        int tnToG = (toColors[i] & 0xFF00) >> 8;
        int tnToB = (toColors[i] & 0xFF) >> 0;

        int tnOffset = bufferOffset;
        // Every matching palette entry is replaced, not just the first. Pairs are applied in
        // order, so mapping A to B and then B to C turns an original A into C.
        for( int j = 0; j < colorsPerPaletteCount; j++ ) {
// Search for color in buffer
            int tnR = buffer[tnOffset + 0] & 0xFF;
            int tnG = buffer[tnOffset + 1] & 0xFF;
            int tnB = buffer[tnOffset + 2] & 0xFF;
            if( tnR == tnFromR && tnG == tnFromG && tnB == tnFromB ) {
// Swap color
                buffer[tnOffset + 0] = (byte) (tnToR & 0xFF);
                buffer[tnOffset + 1] = (byte) (tnToG & 0xFF);
                buffer[tnOffset + 2] = (byte) (tnToB & 0xFF);
            }
            // Advance to the next RGB triple.
            tnOffset += 3;
        }
    }
}

/**
 * Loads an image file, swaps palette colors and decodes the patched bytes. It returns null when
 * the header check fails, the format is not indexed color, or decoding throws.
 */
public static SDKImage ResourceManager_loadImage( int index, int[] oldColors, int[] newColors ) {
    byte[] buffer = GameConstants.PMFile_fileToByteArray(Intro.ResourceConstants_RESOURCE_FILENAMES_LIST[index]);
    // The first eight bytes must match the fixed file signature, or the method returns null.
    if((((0xFF & buffer[0]) != 137) || ((0xFF & buffer[1]) != 80) || ((0xFF & buffer[2]) != 78) || ((0xFF & buffer[3]) != 71) || ((0xFF & buffer[4]) != 13) || ((0xFF & buffer[5]) != 10) || ((0xFF & buffer[6]) != 26) || ((0xFF & buffer[7]) != 10)) )
    {
        return null;
    }
    // Chunk lengths and types are read as big-endian 32-bit values.
    int tnLength = ((buffer[8 + 0] & 0xFF) << 24) | ((buffer[8 + 1] & 0xFF) << 16) | ((buffer[8 + 2] & 0xFF) << 8) | (buffer[8 + 3] & 0xFF);
// Chunk 1
// 4 bytes length
// 4 bytes type
//
    int tnType = ((buffer[8 + 4] & 0xFF) << 24) | ((buffer[8 + 5] & 0xFF) << 16) | ((buffer[8 + 6] & 0xFF) << 8) | (buffer[8 + 7] & 0xFF);
    int tnBitDepth = 0, tnColorType = 0;
    // Bit depth and color type are read only when the first chunk is IHDR; otherwise both stay 0
    // and the check below rejects the file.
    if( (tnLength > 0) && (tnType == 0x49484452) ) // "IHDR"
    {
// 4 bytes width
// 4 bytes height
// 1 byte bitDepth
        tnBitDepth = buffer[8 + 8 + 8 + 0];
// 1 byte ColorType
// 1 byte Compression Method
// 1 byte Filter Method
// 1 byte Interlace Method
        tnColorType = buffer[8 + 8 + 8 + 1];
// 4 bytes crc
    }
    // Only indexed-color images (color type 3) of bit depth 4 or 8 are accepted, because only they
    // keep their colors in a PLTE palette.
    if( (tnBitDepth != 4 && tnBitDepth != 8) || tnColorType != 3 )
    {
        return null;
    }

//
// Iterate through all the chunks to find the PLTE chunk
// The length of the PLTE chunk is used to find the position
// of the palette colors.
//

    int tnPaletteLength = 0;
    int tnPaletteOffset = 0;
    // The walk starts right after the 8-byte signature.
    int tnOffset = 8;
    int tnBufferLength = buffer.length;
// loop through chunks
    do
    {
        tnLength = ((buffer[tnOffset + 0] & 0xFF) << 24) | ((buffer[tnOffset + 1] & 0xFF) << 16) | ((buffer[tnOffset + 2] & 0xFF) << 8) | (buffer[tnOffset + 3] & 0xFF);
        tnType = ((buffer[tnOffset + 4] & 0xFF) << 24) | ((buffer[tnOffset + 5] & 0xFF) << 16) | ((buffer[tnOffset + 6] & 0xFF) << 8) | (buffer[tnOffset + 7] & 0xFF);
        if( tnType == 0x504C5445 ) // "PLTE"
        {
// Get the position of the palette chunk
            tnPaletteOffset = tnOffset;
            tnPaletteLength = tnLength;
            break;
        }
        // Each chunk takes 4 length bytes, 4 type bytes, its data and a 4-byte CRC. For example, a
        // 13-byte IHDR at offset 8 moves the walk to offset 33.
        tnOffset += 8 + tnLength + 4;
    }
    while( tnOffset < tnBufferLength );

    // Palette data starts 8 bytes into the chunk, after length and type. If no PLTE was found the
    // length is 0 and nothing is patched.
    ResourceManager_patchPalette( buffer, tnPaletteOffset + 8, tnPaletteLength, oldColors,
            newColors );

    // write patched crc
    if(tnPaletteOffset > 0){
        // The chunk CRC covers the type and data, so it starts 4 bytes in and spans length+4
        // bytes; it must be rewritten or the decoder may reject the patched chunk.
        int crc = ResourceManager_calcCRC32(buffer, tnPaletteOffset+4, tnPaletteLength+4);
        // The CRC field follows the data and is written big-endian.
        tnOffset = tnPaletteOffset + tnPaletteLength + 8;
        buffer[tnOffset + 0] = (byte)( (crc>>>24) & 0xFF);
        buffer[tnOffset + 1] = (byte)( (crc>>>16) & 0xFF);
        buffer[tnOffset + 2] = (byte)( (crc>>> 8) & 0xFF);
        buffer[tnOffset + 3] = (byte)( (crc>>> 0) & 0xFF);
    }

    SDKImage object = null;
    try {
        // Decoder exceptions become a null result.
        object = SDKUtils.createImage( buffer, 0, buffer.length);
        if( object != null ) {
            return object;
        }
    }
    catch( Exception tn ) {
    }
    return null;
}

/**
 * Current phase: 0 reveals the splats one by one, 1 shows the full picture, 2 picks a palette
 * color, 3 places the brush, 4 shakes after a wrong guess.
 */
public static int     MinigameArt_currentState;
/**
 * Reset by MinigameArt_cursorPosSetTarget and advanced by dt; it doubles as the brush-glide clock.
 */
public static int     MinigameArt_currentStateTime;

/**
 * Nine canvas cells in row-major order, each -1 when empty or a color 0..5.
 */
public static int[]   MinigameArt_solution;
/**
 * Cell indices in the order the splats were generated; the guesses must follow the same order.
 */
public static int[]   MinigameArt_sequence;
/**
 * The player's colors per cell; -1 marks a free cell for MinigameArt_currentPositionIsFree.
 */
public static int[]   MinigameArt_guess;
/**
 * Cells painted so far, in order, with -1 for turns not yet played.
 */
public static int[]   MinigameArt_guessSequence;
/**
 * Next turn to play; it advances only after a correct splat and resets after a mistake.
 */
public static int MinigameArt_guessSequenceIndex;
public static int     MinigameArt_guessColor;
/**
 * Time limit per skill rank, subtracted from by dt in MinigameArt_update.
 */
public static final int[] MinigameArt_TIME_PAINT = { 45000, 45000, 40000, 35000, 35000, 30000 };
/**
 * One row per skill rank, with columns for cells 0..8 row-major. Rank 0 allows only the middle row
 * (3, 4, 5), rank 2 the top two rows, rank 4 all nine cells.
 */
public static final boolean[][] MinigameArt_ALLOWED_FIELDS = { {false,false,false,true ,true ,true ,false,false,false},
    {false,false,false,true ,true ,true ,false,false,false},
    {true ,true ,true ,true ,true ,true ,false,false,false},
    {true ,true ,true ,true ,true ,true ,false,false,false},
    {true ,true ,true ,true ,true ,true ,true ,true ,true },
    {true ,true ,true ,true ,true ,true ,true ,true ,true }
    };
/**
 * Splats to memorise per skill rank; NUM_SPLATS, TIME_PAINT and ALLOWED_FIELDS are all indexed by
 * the same rank.
 */
public static final byte[] MinigameArt_NUM_SPLATS = { 2, 3, 3, 3, 4, 5 };

/**
 * Accepts the splat placed at this turn only if its color differs from every existing orthogonal
 * neighbour. Empty neighbours hold -1, which never matches a color 0..5. The first turn always
 * passes.
 */
public static boolean MinigameArt_testSolution( int turn ) {
    int pos = MinigameArt_sequence[turn];
    if( turn == 0 ) {
        return true;
    }
    else {
//    [0, 1, 2]
//    [3, 4, 5]
//    [6, 7, 8]
        if( pos%3 == 0 || MinigameArt_solution[pos]!=MinigameArt_solution[pos-1] ) {
            // pos/3 == 0 is the top row, so no cell above; (pos+1)%3 == 0 is the right column and
            // pos/3 == 2 the bottom row, which guard the other neighbour reads.
            if( pos/3 == 0 || MinigameArt_solution[pos]!=MinigameArt_solution[pos-3] ) {
                if( (pos+1)%3 == 0 || ( (pos+1 < MinigameArt_solution.length) && MinigameArt_solution[pos]!=MinigameArt_solution[pos+1]) ) {
                    if( pos/3 == 2 || MinigameArt_solution[pos]!=MinigameArt_solution[pos+3] ) {
                        return true;
                    }
                }
            }
        }
    }

    return false;
}

/**
 * Sets up a round: the timer comes from the skill rank, a random solution is generated, and layout
 * positions come from animation fire points. Finally it enters state 0 to start the reveal.
 */
public static void MinigameArt_init() {
    // Eleven 0xRRGGBB shades used for the vertical background gradient.
    MinigameArt_bgGradientColors = new int[] { 4871748, 4674370, 4542784, 4476990, 4410942, 4345405, 4279356, 4147770,
            4016184, 3950134, 3818550 };
    MinigameArt_cursorAP = new AnimPlayer();
    MinigameArt_cursorAP.startAnim( 299, 4 );
    // The skill rank indexes the 6-entry tables below, so it must be 0..5.
    MinigameArt_skill = Main.m_simData.getSkillRank( GameConstants.Minigame_gameSkill );
    GameConstants.Minigame_gameTimerMax = MinigameArt_TIME_PAINT[MinigameArt_skill];
    GameConstants.Minigame_gameTimer    = GameConstants.Minigame_gameTimerMax;

    MinigameArt_guess              = new int[9];
    MinigameArt_guessSequence      = new int[MinigameArt_NUM_SPLATS[MinigameArt_skill]];
    MinigameArt_guessSequenceIndex = 0;
    // Guesses start empty (-1) so that every cell is free and no splat is drawn.
    ArrayHandler.fillArray( MinigameArt_guess, -1 );
    ArrayHandler.fillArray( MinigameArt_guessSequence, -1 );

    MinigameArt_solution = new int[9];
    MinigameArt_sequence = new int[MinigameArt_NUM_SPLATS[MinigameArt_skill]];
    ArrayHandler.fillArray( MinigameArt_solution, -1 );

    // Pick random fields and colors until every splat differs from its neighbours
    int turn = 0;
    // Retries until every turn has a valid splat: a draw is ignored if the cell is not allowed for
    // this rank or already used, and undone if its color touches an equal neighbour.
    do {
        int pos = Debug.PMRandom_get() % 9;
        if( MinigameArt_ALLOWED_FIELDS[MinigameArt_skill][pos] && MinigameArt_solution[pos] == -1 ) {
            // The color is drawn from 0..5, matching the six palette entries.
            MinigameArt_solution[pos] = Debug.PMRandom_get() % 6;
            MinigameArt_sequence[turn] = pos;
            // On rejection only the cell is cleared; the turn counter stays and sequence[turn] is
            // overwritten on the next try.
            if( MinigameArt_testSolution( turn ) ) {
                turn++;
            }
            else {
                GlobalConstants.PMDebug_println( new StringBuffer().append("Skipping solution @ ").append(turn).toString() );
                MinigameArt_solution[pos] = -1;
            }
        }
    }
    while( turn < MinigameArt_NUM_SPLATS[MinigameArt_skill] );

    MinigameArt_canvasRect = new int[4];
    // The canvas rectangle (x, y, width, height) relative to the canvas origin; render clips splat
    // drawing to it.
    AnimationManager.getAnimFrameCollisionBox( MinigameArt_canvasRect, 301, 0, 0 );

    MinigameArt_cursorPositionsX = new int[9];
    MinigameArt_cursorPositionsY = new int[9];
    int firePoint;
    // Fire points 0..8 of the canvas frame give the cell centres, in the same row-major order as
    // the solution.
    for( firePoint = 0; firePoint < 9; firePoint++ ) {
        AnimationManager.getAnimFrameFirePoint( StateInGame.m_tempInt10, 301, 0, firePoint );
        MinigameArt_cursorPositionsX[firePoint] = StateInGame.m_tempInt10[0];
        MinigameArt_cursorPositionsY[firePoint] = StateInGame.m_tempInt10[1];
    }

    // Fire points after the canvas fields: palette, top string, bottom string
    AnimationManager.getAnimFrameFirePoint( StateInGame.m_tempInt10, 301, 0, firePoint );
    // The loop leaves firePoint at 9, so fire points 9, 10 and 11 are read in turn.
    MinigameArt_palettePosX = StateInGame.m_tempInt10[0];
    MinigameArt_palettePosY = StateInGame.m_tempInt10[1];
    firePoint++;
    AnimationManager.getAnimFrameFirePoint( StateInGame.m_tempInt10, 301, 0, firePoint );
    MinigameArt_stringTopPosX = StateInGame.m_tempInt10[0];
    MinigameArt_stringTopPosY = StateInGame.m_tempInt10[1];
    firePoint++;
    AnimationManager.getAnimFrameFirePoint( StateInGame.m_tempInt10, 301, 0, firePoint );
    MinigameArt_stringBottomPosX = StateInGame.m_tempInt10[0];
    MinigameArt_stringBottomPosY = StateInGame.m_tempInt10[1];

    // The palette frame's fire points 0..5 give the screen offset of each selectable color.
    MinigameArt_paletteColorPosX = new int[6];
    MinigameArt_paletteColorPosY = new int[6];
    for( int color = 0; color < 6; color++ ) {
        AnimationManager.getAnimFrameFirePoint( StateInGame.m_tempInt10, 303, 0, color );
        MinigameArt_paletteColorPosX[color] = StateInGame.m_tempInt10[0];
        MinigameArt_paletteColorPosY[color] = StateInGame.m_tempInt10[1];
    }

    MinigameArt_artComplete = false;
    // Switching to state 0 also loads the texts and sets the first cursor target, so init must
    // come before update or render.
    MinigameArt_changeState( 0 );
}

/**
 * Drops the arrays and strings that init recreates; the remembered palette index goes back to 0.
 * The clip rectangle is reset to 240 by 260.
 */
public static void MinigameArt_deinit() {
    MinigameArt_bgGradientColors        = null;
    MinigameArt_stringTopWrap           = null;
    MinigameArt_stringBottomWrap        = null;
    MinigameArt_cursorPosPrevColorIndex = 0;
    MinigameArt_cursorAP                = null;
    ArrayOptimizer.PMGraphics_setClip( 0, 0, 240, 260 );
}

/**
 * Starts a new glide: the current position becomes the start, the target depends on the phase, and
 * the phase clock restarts at 0. States other than 2 and 3 keep the old target.
 */
public static void MinigameArt_cursorPosSetTarget() {
    MinigameArt_cursorPosXfPrev = MinigameArt_cursorPosXf;
    MinigameArt_cursorPosYfPrev = MinigameArt_cursorPosYf;
    if( MinigameArt_currentState == 2 ) {
        // Addition binds tighter than the shift, so the whole pixel sum is converted to 16.16. The
        // 120 and 130 match the canvas origin used by render.
        MinigameArt_cursorPosXfTarget = 120 + MinigameArt_palettePosX + MinigameArt_paletteColorPosX[MinigameArt_cursorPos] << 16;
        MinigameArt_cursorPosYfTarget = 130 + MinigameArt_palettePosY + MinigameArt_paletteColorPosY[MinigameArt_cursorPos] << 16;
    }
    else if( MinigameArt_currentState == 3 ) {
        MinigameArt_cursorPosXfTarget = 120 + MinigameArt_cursorPositionsX[MinigameArt_cursorPos] << 16;
        MinigameArt_cursorPosYfTarget = 130 + MinigameArt_cursorPositionsY[MinigameArt_cursorPos] << 16;
    }
    MinigameArt_currentStateTime = 0;
}

public static void MinigameArt_cursorPosUpdate() {
    // Palette moves take 250 time units and canvas moves 500; after Cancel the next glide takes
    // three times as long.
    int moveTime = 250;
    if( MinigameArt_currentState == 3 ) {
        moveTime = 500;
    }
    if( MinigameArt_addMoreTimeToBrushMovement ) {
        moveTime *= 3;
    }

    int progress;
    // Progress is a 16.16 fraction of the move time; for example 125 of 250 gives 32768. Once time
    // passes the limit it is fixed at 65536 and the slow-down flag clears.
    if( MinigameArt_currentStateTime <= moveTime ) {
        progress = Camera.MathExt_Fdiv( MinigameArt_currentStateTime, moveTime );
    }
    else {
        progress = 65536;
        MinigameArt_addMoreTimeToBrushMovement = false;
    }

    // When the target is smaller, the endpoints are swapped and the progress reversed, so
    // Path_calc always receives the smaller value first.
    if( MinigameArt_cursorPosXfTarget < MinigameArt_cursorPosXfPrev ) {
        MinigameArt_cursorPosXf = GameConstants.Path_calc( MinigameArt_cursorPosXfTarget, MinigameArt_cursorPosXfPrev, 65536 - progress, 1 );
    }
    else {
        MinigameArt_cursorPosXf = GameConstants.Path_calc( MinigameArt_cursorPosXfPrev, MinigameArt_cursorPosXfTarget, progress, 1 );
    }
    if( MinigameArt_cursorPosYfTarget < MinigameArt_cursorPosYfPrev ) {
        MinigameArt_cursorPosYf = GameConstants.Path_calc( MinigameArt_cursorPosYfTarget, MinigameArt_cursorPosYfPrev, 65536 - progress, 1 );
    }
    else {
        MinigameArt_cursorPosYf = GameConstants.Path_calc( MinigameArt_cursorPosYfPrev, MinigameArt_cursorPosYfTarget, progress, 1 );
    }
}

/**
 * Runs one frame. It handles the timeout, the reveal timer, the idle blink, the brush animation
 * and guess checking, and the error shake.
 */
public static void MinigameArt_update( int dt ) {
    MinigameArt_currentStateTime += dt;

    // After the time limit, a still-present 4000 end timer is replaced by 500. When it runs out,
    // the minigame ends with result 2, once only because of Minigame_done.
    if( GameConstants.Minigame_gameTimer <= 0 ) {
        if( GameConstants.Minigame_endTimer == 4000 ) {
            GameConstants.Minigame_endTimer = 500;
        }
        GameConstants.Minigame_endTimer -= dt;
        if( GameConstants.Minigame_endTimer <= 0 && !GameConstants.Minigame_done ) {
            GameConstants.Minigame_done = true;
            GameConstants.Minigame_stateTransitionMiniGame( 2 );
            return;
        }
    }

    if( MinigameArt_currentState == 0 ) {
        MinigameArt_currentSplatShownTimer -= dt;
        if( MinigameArt_currentSplatShownTimer <= 0 ) {
            // Using <= means the counter reaches NUM_SPLATS+1 before the state changes. With 2
            // splats: 1250 to the first, 2500 to the second, 2500 more with no new splat, then
            // 2500 until state 1.
            if( MinigameArt_numSplatsToShow <= MinigameArt_NUM_SPLATS[MinigameArt_skill] ) {
                MinigameArt_numSplatsToShow++;
                MinigameArt_currentSplatShownTimer = 2500;
            }
            else {
                MinigameArt_changeState( 1 );
            }
        }
        return;
    }

    // The game timer starts counting down here, while the full picture is on show.
    if( MinigameArt_currentState == 1 ) {
        GameConstants.Minigame_gameTimer -= dt;
        GlobalConstants.Particle_update( dt );
        MinigameArt_blinkTimer -= dt;
        if( MinigameArt_blinkTimer <= 0 ) {
            // The bottom text toggles every 500 time units.
            MinigameArt_blinkTimer = 500;
            MinigameArt_blinkShowString = !MinigameArt_blinkShowString;
        }
        return;
    }

    // Completion waits until the brush animation has returned to idle.
    if( MinigameArt_artComplete && MinigameArt_cursorAP.getAnimID() == 299 ) {
        // A 4000 end timer is taken as not started: it becomes 3000 when audio is on, otherwise
        // 500.
        if( GameConstants.Minigame_endTimer == 4000 ) {
            if( PMAudio.isEnabled ) {
                GameConstants.Minigame_endTimer = 3000;
            }
            else {
                GameConstants.Minigame_endTimer = 500;
            }
        }
        GameConstants.Minigame_endTimer -= dt;
        GlobalConstants.Particle_update( dt );
        // The sound, soft keys and done flag run once, then the timer counts down to the result-1
        // transition.
        if( !GameConstants.Minigame_done ) {
            PMAudio.play( 11, 1 );
            GameConstants.Minigame_done = true;
            Main.setSoftKeys( 1, 0 );
        }
        if( GameConstants.Minigame_endTimer <= 0 ) {
            GameConstants.Minigame_stateTransitionMiniGame( 1 );
        }
    }
    else if( GameConstants.Minigame_gameTimer > 0 ) {
        // The cursor glide keeps running while time remains, in every state.
        MinigameArt_cursorPosUpdate();
        // While the brush animation plays, the game timer is paused.
        if( MinigameArt_cursorAP.getAnimID() == 300 ) {
            MinigameArt_cursorAP.updateAnim( dt );
            if( MinigameArt_cursorAP.isAnimating() ) {
                // The splat lands on the canvas at frame 2 of the brush animation
                if( MinigameArt_cursorAP.getCurrAnimFrame() == 2 ) {
                    // The splat is recorded at frame 2 of the brush animation; repeated frames at
                    // frame 2 rewrite the same values.
                    MinigameArt_guessSequence[MinigameArt_guessSequenceIndex] = MinigameArt_cursorPos;
                    MinigameArt_guess[MinigameArt_cursorPos] = MinigameArt_guessColor;
                }
            }
            else {
                // When the brush animation ends it goes back to idle and the recorded guess is
                // checked. A correct but unfinished sequence returns to color picking for the next
                // turn.
                MinigameArt_cursorAP.startAnim( 299, 4 );
                if( MinigameArt_testGuess() ) {
                    MinigameArt_guessSequenceIndex++;
                    MinigameArt_changeState( 2 );
                }
                else {
                    MinigameArt_changeState( 4 );
                }
            }
        }
        else if( MinigameArt_currentState != 4 ) {
            // The timer does not run during the error shake either.
            GameConstants.Minigame_gameTimer -= dt;
            GlobalConstants.Particle_update( dt );
        }

        if( MinigameArt_currentState == 4 ) {
            // A new random shake offset each frame; for a non-negative random value it falls in
            // -5..4.
            MinigameArt_errorShakeOffsetX = Debug.PMRandom_get() % (MinigameArt_ERROR_SHAKE_OFFSET_MAX << 1) - MinigameArt_ERROR_SHAKE_OFFSET_MAX;
            MinigameArt_errorShakeOffsetY = Debug.PMRandom_get() % (MinigameArt_ERROR_SHAKE_OFFSET_MAX << 1) - MinigameArt_ERROR_SHAKE_OFFSET_MAX;
            MinigameArt_errorShakeCounter -= dt;
            if( MinigameArt_errorShakeCounter <= 0 ) {
                // After the shake, every guess is wiped and the player starts again from the first
                // splat.
                ArrayHandler.fillArray( MinigameArt_guess, -1 );
                ArrayHandler.fillArray( MinigameArt_guessSequence, -1 );
                MinigameArt_guessSequenceIndex = 0;
                MinigameArt_changeState( 2 );
            }
        }
    }
}

/**
 * Draws the gradient and the canvas (shaken in state 4), then the splats for the current phase
 * clipped to the canvas, then the palette, brush and texts unclipped.
 */
public static void MinigameArt_render() {
    Intro.StateMenu_drawVerticalGradient( true, MinigameArt_bgGradientColors, 0, GameConstants.Minigame_top, 240,
            GameConstants.Minigame_height );

    int canvasX = 120;
    int canvasY = 130;
    if( MinigameArt_currentState == 4 ) {
        canvasX += MinigameArt_errorShakeOffsetX;
        canvasY += MinigameArt_errorShakeOffsetY;
    }
    AnimationManager.drawAnimFrame( 301, 0, canvasX, canvasY );

    // The previous clip is saved so each case can restore it after drawing the splats.
    int[] prevClip = { ArrayOptimizer.PMGraphics_getClipX(), ArrayOptimizer.PMGraphics_getClipY(),
            ArrayOptimizer.PMGraphics_getClipWidth(), ArrayOptimizer.PMGraphics_getClipHeight() };
    ArrayOptimizer.PMGraphics_setClip( canvasX + MinigameArt_canvasRect[0], canvasY + MinigameArt_canvasRect[1],
            MinigameArt_canvasRect[2], MinigameArt_canvasRect[3] );

    int showTop = 0;
    boolean showBottom = false;
    switch( MinigameArt_currentState ) {
        case 0:
        {
            showTop = 1;
            showBottom = true;
            // Shows only the splats revealed so far, capped at the sequence length, because the
            // reveal counter can run one past it.
            int count = Math.min( MinigameArt_numSplatsToShow, MinigameArt_sequence.length );
            for( int i = 0; i < count; i++ ) {
                int pos = MinigameArt_sequence[i];
                AnimationManager.drawAnimFrame( 302, MinigameArt_solution[pos],
                        canvasX + MinigameArt_cursorPositionsX[pos], canvasY + MinigameArt_cursorPositionsY[pos] );
            }
            ArrayOptimizer.PMGraphics_setClip( prevClip[0], prevClip[1], prevClip[2], prevClip[3] );
            break;
        }
        case 1:
            showTop = 1;
            // All splats stay visible while the bottom text blinks.
            showBottom = MinigameArt_blinkShowString;
            for( int i = 0; i < MinigameArt_sequence.length; i++ ) {
                int pos = MinigameArt_sequence[i];
                AnimationManager.drawAnimFrame( 302, MinigameArt_solution[pos],
                        canvasX + MinigameArt_cursorPositionsX[pos], canvasY + MinigameArt_cursorPositionsY[pos] );
            }
            ArrayOptimizer.PMGraphics_setClip( prevClip[0], prevClip[1], prevClip[2], prevClip[3] );
            break;
        case 2:
        case 3:
            showTop = 1;
            // Only played turns are drawn, using the player's colors.
            for( int i = 0; i < MinigameArt_guessSequence.length; i++ ) {
                if( MinigameArt_guessSequence[i] != -1 ) {
                    int pos = MinigameArt_guessSequence[i];
                    AnimationManager.drawAnimFrame( 302, MinigameArt_guess[pos],
                            canvasX + MinigameArt_cursorPositionsX[pos], canvasY + MinigameArt_cursorPositionsY[pos] );
                }
            }
            ArrayOptimizer.PMGraphics_setClip( prevClip[0], prevClip[1], prevClip[2], prevClip[3] );
            // Palette and brush are drawn after the clip is restored, so they may extend past the
            // canvas.
            AnimationManager.drawAnimFrame( 303, 0, canvasX + MinigameArt_palettePosX, canvasY + MinigameArt_palettePosY );
            if( !MinigameArt_artComplete ) {
                // In color picking, the idle brush frame is set to the palette index, so the brush
                // shows the highlighted color.
                if( MinigameArt_currentState == 2 && MinigameArt_cursorAP.getAnimID() == 299 ) {
                    MinigameArt_cursorAP.setFrame( MinigameArt_cursorPos );
                }
                // The brush is hidden once the art is complete.
                MinigameArt_cursorAP.drawAnim( MinigameArt_cursorPosXf >> 16, MinigameArt_cursorPosYf >> 16 );
            }
            break;
        case 4:
            // The shake phase draws no splats and no texts.
            ArrayOptimizer.PMGraphics_setClip( prevClip[0], prevClip[1], prevClip[2], prevClip[3] );
            break;
        default:
            break;
    }

    Event.Ea_setSDKFont( AnimationManager.TextHandler_fonts[0] );
    if( showTop != 0 ) {
        Event.Ea_drawWrappedSDKString( MinigameArt_stringTop, MinigameArt_stringTopWrap, 1,
                MinigameArt_stringTopWrap[0], canvasX + MinigameArt_stringTopPosX, canvasY + MinigameArt_stringTopPosY, 33 );
    }
    if( showBottom ) {
        Event.Ea_drawWrappedSDKString( MinigameArt_stringBottom, MinigameArt_stringBottomWrap, 1,
                MinigameArt_stringBottomWrap[0], canvasX + MinigameArt_stringBottomPosX,
                canvasY + MinigameArt_stringBottomPosY, 17 );
    }
}

/**
 * Reads the pressed keys for the current phase and retargets the brush glide when the selection
 * moved. Nothing is handled in phases 0 and 4.
 */
public static void MinigameArt_processKeys() {
    int moved = 0;
    switch( MinigameArt_currentState ) {
        case 1:
            // In state 1, input mask 1 leaves the shown picture and starts color picking.
            if( ArrayHandler.PMInput_isPressed(1) ) {
                MinigameArt_changeState( 2 );
            }
            break;
        case 2:
            if( ArrayHandler.PMInput_isPressed(1) ) {
                // Confirming a color moves to placing; moved makes sure the glide target is
                // recomputed, although changeState already does this.
                MinigameArt_changeState( 3 );
                moved = 1;
                break;
            }
            if( ArrayHandler.PMInput_isPressed(32) ) {
                // Palette moves are clamped to indices 0..5 and do not wrap.
                MinigameArt_cursorPos = Math.max( 0, MinigameArt_cursorPos - 1 );
                moved = 1;
                break;
            }
            if( ArrayHandler.PMInput_isPressed(64) ) {
                MinigameArt_cursorPos = Math.min( 5, MinigameArt_cursorPos + 1 );
                moved = 1;
            }
            break;
        case 3:
            // Input is ignored while the brush animation plays.
            if( MinigameArt_cursorAP.getAnimID() != 300 ) {
                // Painting starts only on a free cell and before the art is complete.
                if( ArrayHandler.PMInput_isPressed(1) && MinigameArt_currentPositionIsFree() && !MinigameArt_artComplete ) {
                    MinigameArt_cursorAP.startAnim( 300, 0 );
                }
                else if( ArrayHandler.PMInput_isPressed(32) ) {
                    // Masks 32 and 64 move a whole row of three; the wrap below brings the index
                    // back into 0..8.
                    MinigameArt_cursorPos -= 3;
                    moved = 1;
                }
                else if( ArrayHandler.PMInput_isPressed(64) ) {
                    MinigameArt_cursorPos += 3;
                    moved = 1;
                }
                else if( ArrayHandler.PMInput_isPressed(8) ) {
                    // wrap within the row
                    if( MinigameArt_cursorPos % 3 == 0 ) {
                        // Stepping left from the first column wraps to the last column of the same
                        // row, for example 3 to 5.
                        MinigameArt_cursorPos += 2;
                    }
                    else {
                        MinigameArt_cursorPos--;
                    }
                    moved = 1;
                }
                else if( ArrayHandler.PMInput_isPressed(16) ) {
                    // Stepping right from the last column wraps to the first, for example 5 to 3.
                    if( (MinigameArt_cursorPos + 1) % 3 == 0 ) {
                        MinigameArt_cursorPos -= 2;
                    }
                    else {
                        MinigameArt_cursorPos++;
                    }
                    moved = 1;
                }
                else if( ArrayHandler.PMInput_isPressed(2) ) {
                    // Cancel returns to color picking and makes the next glide slower.
                    MinigameArt_changeState( 2 );
                    MinigameArt_addMoreTimeToBrushMovement = true;
                }
            }
            // wrap within the columns
            if( MinigameArt_cursorPos >= 9 ) {
                // Column wrap: for example 7+3 = 10 becomes 1, and 1-3 = -2 becomes 7.
                MinigameArt_cursorPos -= 9;
                break;
            }
            if( MinigameArt_cursorPos < 0 ) {
                MinigameArt_cursorPos += 9;
            }
            break;
        default:
            break;
    }
    // Only actual moves restart the glide; confirming and painting do not.
    if( moved != 0 ) {
        MinigameArt_cursorPosSetTarget();
    }
}

/**
 * Sets up the fields and texts for the new phase, rewraps the texts, then stores the state and
 * recomputes the brush target. The state must be assigned before retargeting, because the target
 * depends on it.
 */
public static void MinigameArt_changeState( int state ) {
    switch( state ) {
        case 0:
            MinigameArt_currentSplatShownTimer = 1250;
            MinigameArt_numSplatsToShow = 0;
            MinigameArt_stringTop    = Event.Ea_getString( 1077 );
            MinigameArt_stringBottom = Event.Ea_getString( 1078 );
            break;
        case 1:
            MinigameArt_blinkShowString = true;
            MinigameArt_blinkTimer = 500;
            MinigameArt_stringTop    = Event.Ea_getString( 1077 );
            MinigameArt_stringBottom = Event.Ea_getString( 644 );
            break;
        case 2:
            // Color picking resumes at the last chosen color.
            MinigameArt_cursorPos = MinigameArt_cursorPosPrevColorIndex;
            MinigameArt_stringTop    = Event.Ea_getString( 1079 );
            MinigameArt_stringBottom = null;
            break;
        case 3:
            // The chosen color is remembered and placing starts at cell 4, the centre of the grid.
            MinigameArt_cursorPosPrevColorIndex = MinigameArt_cursorPos;
            MinigameArt_guessColor = MinigameArt_cursorPos;
            MinigameArt_cursorPos = 4;
            MinigameArt_stringTop    = Event.Ea_getString( 1079 );
            MinigameArt_stringBottom = null;
            break;
        case 4:
            // The error shake lasts 500 time units.
            MinigameArt_errorShakeCounter = 500;
            MinigameArt_stringTop    = Event.Ea_getString( 1079 );
            MinigameArt_stringBottom = null;
            break;
        default:
            break;
    }

    Event.Ea_setSDKFont( AnimationManager.TextHandler_fonts[0] );
    // Both wraps are cleared first, so a null text leaves no stale wrap for render.
    MinigameArt_stringTopWrap    = null;
    MinigameArt_stringBottomWrap = null;
    if( MinigameArt_stringTop != null && !MinigameArt_stringTop.equals(null) ) {
        MinigameArt_stringTopWrap = Event.Ea_wrapSDKString( MinigameArt_stringTop, MinigameArt_stringTopWrap, 228, (short) 124 );
    }
    if( MinigameArt_stringBottom != null && !MinigameArt_stringBottom.equals(null) ) {
        MinigameArt_stringBottomWrap = Event.Ea_wrapSDKString( MinigameArt_stringBottom, MinigameArt_stringBottomWrap, 228, (short) 124 );
    }

    // The state is set after the texts so the retarget below reads the new phase.
    MinigameArt_currentState = state;
    MinigameArt_cursorPosSetTarget();
}

/**
 * Returns false only when a played turn is in the wrong cell or has the wrong color. A correct
 * partial sequence returns true with artComplete false, and artComplete is true only when all
 * turns match. For example, with sequence {4,1} and guesses {4,-1}, the result is true and
 * incomplete.
 */
public static boolean MinigameArt_testGuess() {
    MinigameArt_artComplete = true;
    for( int i = 0; i < MinigameArt_guessSequence.length; i++ ) {
        if( MinigameArt_guessSequence[i] == -1 ) {
            MinigameArt_artComplete = false;
        }
        else if( MinigameArt_guessSequence[i] != MinigameArt_sequence[i]
                || MinigameArt_guess[MinigameArt_guessSequence[i]] != MinigameArt_solution[MinigameArt_sequence[i]] ) {
            MinigameArt_artComplete = false;
            return false;
        }
    }
    return true;
}

/**
 * A cell is free only while its guess is still -1.
 */
public static boolean MinigameArt_currentPositionIsFree() {
    if( MinigameArt_guess[MinigameArt_cursorPos] != -1 ) {
        return false;
    }
    return true;
}

/**
 * Skill rank for this round; every per-rank table is indexed with it.
 */
public static int   MinigameArt_skill;

/**
 * Countdown until the next splat appears during the reveal.
 */
public static int   MinigameArt_currentSplatShownTimer;
public static int   MinigameArt_numSplatsToShow;

/**
 * Canvas collision box as x, y, width, height, relative to the canvas origin.
 */
public static int[] MinigameArt_canvasRect;

private static int[] MinigameArt_bgGradientColors;

public static int[] MinigameArt_cursorPositionsX;
public static int[] MinigameArt_cursorPositionsY;
/**
 * Palette index 0..5 in color picking, canvas cell 0..8 while placing.
 */
public static int   MinigameArt_cursorPos;
/**
 * The palette index to return to when color picking resumes.
 */
public static int   MinigameArt_cursorPosPrevColorIndex;
/**
 * Brush position, glide start and glide target in 16.16 screen pixels; they start at 240 by 260
 * until the first retarget.
 */
public static int   MinigameArt_cursorPosXf = 240<<16;
public static int   MinigameArt_cursorPosYf = 260<<16;
public static int   MinigameArt_cursorPosXfPrev = 240<<16;
public static int   MinigameArt_cursorPosYfPrev = 260<<16;
public static int   MinigameArt_cursorPosXfTarget = 240<<16;
public static int   MinigameArt_cursorPosYfTarget = 260<<16;
/**
 * Brush animation: 299 is the idle brush and 300 the painting stroke; update and input both
 * compare against these ids.
 */
public static AnimPlayer MinigameArt_cursorAP;
public static int   MinigameArt_palettePosX;
public static int   MinigameArt_palettePosY;
public static int[] MinigameArt_paletteColorPosX;
public static int[] MinigameArt_paletteColorPosY;

/**
 * Set only by MinigameArt_testGuess and used to end the round and hide the brush.
 */
private static boolean MinigameArt_artComplete;
public static SDKString MinigameArt_stringTop;
/**
 * Wrapped text buffers made by MinigameArt_changeState; they are null whenever the matching text
 * is null.
 */
public static short[] MinigameArt_stringTopWrap;
public static int   MinigameArt_stringTopPosX;
public static int   MinigameArt_stringTopPosY;

public static SDKString MinigameArt_stringBottom;
public static short[] MinigameArt_stringBottomWrap;
public static int   MinigameArt_stringBottomPosX;
public static int   MinigameArt_stringBottomPosY;

/**
 * Time left in the error shake; when it reaches 0 the guesses are wiped.
 */
public static int   MinigameArt_errorShakeCounter;
/**
 * The shake offset range is built from this value, doubled.
 */
public static int   MinigameArt_ERROR_SHAKE_OFFSET_MAX = 5;
public static int   MinigameArt_errorShakeOffsetX;
public static int   MinigameArt_errorShakeOffsetY;

/**
 * Time left until the next blink toggle in phase 1.
 */
public static int   MinigameArt_blinkTimer;
public static boolean MinigameArt_blinkShowString;

/**
 * Set by Cancel while placing; it triples the next glide time and clears once that glide
 * completes.
 */
public static boolean MinigameArt_addMoreTimeToBrushMovement;

/**
 * Fixed symbol lookup table read by index; several values repeat, so different indices can map to
 * the same symbol.
 */
public static final short[] SimsHousesConstants_HOUSES_SYMBOL_LOOKUPS = {
        100,
        0,
        2,
        2,
        3,
        1,
        48,
        64,
        61,

        47,
        60,
        4,
        65,

        53,
        16,
        41,
        56,
        15,

        57,
        63,
        50,
        13,
        3,

        10,
        12,
        14,
        11,
        59,

        52,
        66,
        17,
        25,
        21,

        29,
        37,
        38,
        39,
        40,

        49,
        1,
        2,
        3,
        2,

        0,
        0,
        1,

        101,
        62,
        58,
        102,
        103,
        104,
        105,
        106,
        107,
        108,
        109,
        110 };

/**
 * Record id available to callers that have no record id of their own.
 */
public static int       PMStorage_defaultId    = 0;
/**
 * Stores the bytes under the given record id through SDKUtils.
 */
public static void PMStorage_save( byte[] data, int recordId ) {
    SDKUtils.saveRecord( recordId, data );
}

/**
 * Returns whatever SDKUtils gives back for the record id.
 */
public static byte[] PMStorage_load( int recordId ) {
    return SDKUtils.loadRecord( recordId );
}
}
