package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;

public class StateInGame
{
    public static int[] m_tempInt10 = new int[10];
    
    public static int m_stateTime;
    
    public static int relationshipArrowTimer;
    
    public static int[] m_palSources;
    public static int[] m_palPatches;
    public static boolean m_shortcutByShortcutKey; // true if loading shortcut menu for softkey, false for menu-selection.
    public static short m_shortcutMenuItems[];
    public static int m_buyModeState;
    public static int m_buyNewType; // object type
    public static MapObject m_buyModeObject;
    
    public static int amountSpentOnFurniture;
    
    public static int m_infoScreenState;
    public static int m_infoLoadedNPC;
    public static int m_infoScreenSimSelectedIndex;
    public static int relationshipListItemSize;
   
 
    public static void processKeysBuildMode()
    {
        switch( m_buyModeState )
        {
            case 1:
                processKeysBuildModeEdit();
                break;
            case 2:
                processKeysBuildModeSelect();
                break;
            // Message boxes: any confirm or back key returns to the furniture list
            case 3:
            case 7:
            case 8:
            case 11:
            case 12:
                // Every message-box state ends the same way, whether the key is confirm, positive
                // or negative.
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() || Main.softPressNeg() )
                {
                    stateTransitionBuildMode( 2 );
                }
                break;
            case 4:
            case 10:
                processKeysBuildModePlace();
                break;
            case 5:
                processKeysBuildModeBuyConfirm();
                break;
            case 9:
                processKeysBuildModeSellConfirm();
                break;
        }
    }
    
    public static void updateBuildMode( int delta )
    {
        switch( m_buyModeState )
        {
            case 1:
            case 4:
            case 6:
            case 10:
                updateTicker(delta);
                Cursor.updateCursor(delta);
            // Update camera
                updateCamera( delta );
            //Update objects
                updateObjectTypes( delta, 6 );
            // After a purchase, return to the furniture list once the state has run long enough
                if( m_buyModeState == 6 && m_stateTime > 1500 )
                {
                    stateTransitionBuildMode( 2 );
                }
                break;
            case 2:
                Cursor.updateCursor(delta);
                break;
        }
    }
    
    public static void renderBuildMode()
    {
        switch( m_buyModeState )
        {
            case 1:
            case 4:
            case 6:
            case 10:
                renderMain();
                break;
            case 2:
                renderBuyModeSelect();
                break;
            case 3:
            case 7:
            case 8:
            case 11:
            case 12:
                renderBuyModeSelect(); 
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawGenericMessageBox();
                break;
            case 5:
            case 9:
                int cost;
                int stringID;
                int actionStringID;
                // State 5 shows the buy price of the type being bought. State 9 shows the sell
                // price of the object under the cursor.
                if( m_buyModeState == 5 )
                {
                    stringID = Main.m_simWorld.d_objectStringIds[ m_buyNewType ];
                    actionStringID = 159;
                    cost = Main.m_simWorld.d_objectBuyPrices[ m_buyNewType ];
                }
                else
                {
                    stringID = Main.m_simWorld.d_objectStringIds[ Cursor.m_cursorObject.getType() ];
                    actionStringID = 792;
                    cost = Main.m_simWorld.d_objectSellPrices[ Cursor.m_cursorObject.getType() ];
                }
                
                Debug.UserInterface_setUIPlaceholderString( 1, stringID );
                Debug.UserInterface_setUIPlaceholderString( 2, actionStringID );
                
                // Re-use the string buffer
                SDKString sb = AnimationManager.TextHandler_clearStringBuffer();

                // Create our dynamic string
                AnimationManager.TextHandler_appendMoneyToBuffer( cost );

                // Add the string to the dictionary
                AnimationManager.TextHandler_dynamicString( -9, sb );

                Debug.UserInterface_setUIPlaceholderString(3 , -9 );
                        
                renderMain();
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawUIFullScreen( 22 );
                renderSoftkeyBar();
                break;
        }
       
        renderSoftkeyBar();
   }
    
    public static void processKeysBuildModeEdit()
    {
        if( Main.softPressNeg() )
        {
            // Leave build mode
            stateTransition( 5 );
        }        
        Cursor.processKeysCursor();

        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            Cursor.processKeysFire();
        }
    }
    
    public static void processKeysBuildModeSelect()
    {
        if( Main.softPressNeg() )
        {
            // Leave build mode
            stateTransition( 5 );
            return;
        }
        
        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            int vector = Debug.UserInterface_getListCursor();

            m_buyNewType = Main.m_simWorld.getFurnitureNthItem( vector );

                    // Check if the object is available
            if( !Main.m_simWorld.isFurnitureAvailable( m_buyNewType ) )
            {
                stateTransitionBuildMode( 8 );
            }
            else
            {
                int cost = Main.m_simWorld.d_objectBuyPrices[ m_buyNewType ];

                    // Can we afford the selection?
                if( Main.m_simData.getMoney() >= cost )
                {
                            // Buy the new object and set up the cursor, for houses
                            // we have a special build mode
                    if( isHouseMode()  )
                    {
                                // Make sure we have empty floor to place the object
                        if( ArrayHandler.indexOf( -1, Main.m_simWorld.m_playerHouseObjectTypes ) == -1 )
                        {
                            showMessageBox( 1081, 793, 8 );
                            return;
                        }

                                // Create build points for the object so we can place it
                        if( Main.m_simWorld.createBuildPoints( m_buyNewType ) > 0 )
                        {
                            stateTransitionBuildMode( 4 );
                        }
                        else
                        {
                            stateTransitionBuildMode( 3 );
                        }
                    }
                    else
                    {
                            // Create the new object, if we have an open patch on the lot
                        if( Main.m_simData.placeNewFurnitureOnLawn( m_buyNewType ) )
                        {
                            stateTransitionBuildMode( 11 );
                            
                            Main.m_simData.adjustMoney( -cost, -1);

                            registerFurniturePurchase( cost );
                        }
                        else
                        {
                            stateTransitionBuildMode( 12 );
                        }
                    }
                }
                else
                {
                            // Can't afford
                    stateTransitionBuildMode( 7 );
                }
            }
        }
        
        Debug.UserInterface_processKeysList();
    }
            
    public static void renderBuyModeSelect()
    {
        // Update dynamic string to show the cost
        int vector = Debug.UserInterface_getListCursor();

        // Get object specified by vector, check it
        int object_type = Main.m_simWorld.getFurnitureNthItem( vector );
        
        // Unavailable furniture shows a fixed string instead of a price.
        if( Main.m_simWorld.isFurnitureAvailable( object_type ) )
        {
            // Update Dynamic string with correct price
            int cost = Main.m_simWorld.d_objectBuyPrices[ object_type ];

            // Re-use the string buffer
            SDKString sb = AnimationManager.TextHandler_clearStringBuffer();

            // Create our dynamic string
            AnimationManager.TextHandler_appendMoneyToBuffer( cost );

            // Add the string to the dictionary
            AnimationManager.TextHandler_dynamicString( -9, sb );

            // Set string placeholders to display our dynamic string
            Debug.UserInterface_setUIPlaceholderString( 1, -9 );
        }
        else
        {
            Debug.UserInterface_setUIPlaceholderString( 1, 521 );
        }
        
        Debug.UserInterface_drawUIFullScreen( 26 );
        
        renderSoftkeyBar();
    }

    public static void drawUIFurniturePreview( boolean inactive, int[] bounds )
    {
        int originalWidth = bounds[ 2 ];

        // For example, a width of 200 gives a preview window of 120. It is placed at the right
        // edge, so x = left + 80.
        int width = ( originalWidth * 3 ) / 5; // Window is 3/5 our width

        if( !inactive )
        {
            int x = bounds[ 0 ] + originalWidth - width;
            int y = bounds[ 1 ];
            int height = bounds[ 3 ];

            Debug.UserInterface_drawDescBox( x, y, width, height );

            // Get object specified by vector, check it
            int vector = Debug.UserInterface_getListCursor();
            int object_type = Main.m_simWorld.getFurnitureNthItem( vector );

            int arrayImageID = Main.m_simWorld.d_objectAnimIds[ object_type ];
            
            int animID = Main.m_simWorld.getObjectAnimSetId( object_type, 0 );
            // 359 means no anim of its own; fall back to the anim set
            if( arrayImageID == 359 && animID != 0 )
            {
                arrayImageID = Main.m_simWorld.getAnim( animID, 1 );
                if( arrayImageID == 359 )
                {
                    arrayImageID = Main.m_simWorld.getAnim( animID, 2 );
                }
            }
            
            Debug.ASSERT( arrayImageID != 359, "where's the anim for this furniture?" ); 

            // Get our center position
            int frameNumber = 0;

            int posX = AnimationManager.getAnimFrameX( arrayImageID, frameNumber );
            int posY = AnimationManager.getAnimFrameY( arrayImageID, frameNumber );

            // The frame's own offset and half its size are subtracted so the frame is centred in
            // the preview window.
            AnimationManager.drawAnimFrame( arrayImageID, frameNumber, ( x + ( width >> 1 ) ) - posX - ( AnimationManager.getAnimFrameWidth( arrayImageID, frameNumber ) >> 1 ),
                                               ( y + ( height >> 1 ) ) - posY - ( AnimationManager.getAnimFrameHeight( arrayImageID, frameNumber ) >> 1 ) );
        }

        // Remaining width for the description box
        bounds[ 2 ] = originalWidth - width - 3; // -3 for space between window and description box
    }

    public static void initListFurniture()
    {
        Debug.UserInterface_initList( Main.m_simWorld.getFurnitureNthCount(), 16, 0 );
    }
    
    public static void drawListFurniture( int x, int y, int width, int height )
    {
        int xPos = x + 3;
        int yPos = y;
        int i = Debug.UserInterface_getListOffset();
        int k = Debug.UserInterface_getListCursor();
        int touchID = 0;

        // Only rows that fit inside the given height are drawn, starting at the list's scroll
        // offset. Each row is 16 pixels high and matches the item size passed in
        // initListFurniture.
        while( yPos < ( y + height ) && i < Debug.UserInterface_getListNum() )
        {
            // register as touchable
            ArrayOptimizer.Touch_addTouchData( 12 + touchID, x, yPos, width, 16 );
            
            touchID++;
            
            int vector = Main.m_simWorld.getFurnitureNthItem( i );

            int text = Main.m_simWorld.d_objectStringIds[ vector ];

            boolean colored = true;
            
            if( i == k )
            {
                // The selected row is drawn with its highlight and uncoloured text.
                Debug.UserInterface_drawListSelect( x, yPos, width, 16, y + height, 53, i );
                colored = false;
            }
            
            AnimationManager.TextHandler_drawString( text, colored ? 1 : 0, xPos, yPos+8, 6 );
                        
            yPos += 16;
            
            i++;
            
            Debug.UserInterface_drawListDivider( x, yPos, width );
        }
    }
    
    // This pick is used on houses for moving existing furniture and placing new
    public static void processKeysBuildModePlace()
    {
        Cursor.processKeysCursor();
        MapObject cursor_object = m_buyModeObject ;

        if( Main.softPressNeg() )
        {
            // Purge obstruction build points
            removeBuildPoints();

            // Cancelling a move (state 10) puts the original object back with its footprint, then
            // returns to edit mode. Cancelling a new placement returns to the furniture list.
            if( m_buyModeState == 10 )
            {
                removeBuildPoints();
               
                cursor_object.applyFootprint( true );

                    // Unhide original object
                    cursor_object.unhide();

                    // Clear pointer to object, ready for next cursor use
                    m_buyModeObject = null;

                    // Back to housemode edit mode
                stateTransitionBuildMode( 1 );
            }
            else
            {
                stateTransitionBuildMode( 2 );
            }
        }
        else if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            if( Cursor.m_cursorObject != null )
            {
                // Confirming a move commits it at once. Confirming a new placement goes to the buy
                // confirmation in state 5 instead.
                if( m_buyModeState == 10 )
                {
                    MapObject near_object = Cursor.m_cursorObject;
                    
                    if( near_object != null )
                    {
                        cursor_object.unhide();

                            // Move mode
                        cursor_object.reposition( near_object.getPosX(), near_object.getPosZ(), near_object.getFacingDir() );
                            // Lock footprint
                        cursor_object.applyFootprint( true );

                        // The world record is updated to the same position and facing that the map
                        // object was moved to.
                        Main.m_simWorld.objectChange( cursor_object.getId(), near_object.getPosX(), near_object.getPosZ(), near_object.getFacingDir() );

                        Cursor.setCursorObject( cursor_object );
                            // Clear pointer to object, ready for next cursor use
                        m_buyModeObject = null;
                            // Purge movement build points
                        removeBuildPoints();
                            // Back to housemode edit mode
                        stateTransitionBuildMode( 1 );
                    }
                }
                else
                {
                    stateTransitionBuildMode( 5 );
                }
            }
        }
    }

    public static void registerFurniturePurchase( int amount )
    {        
            // Sent on every furniture purchase, whatever the amount.
            Main.m_simData.dreamCompleteEvent( 43 );

            // The total may build up over several purchases
            amountSpentOnFurniture += amount;

            // Once the running total reaches 5000, this event is sent again on every later
            // purchase.
            if( amountSpentOnFurniture >= 5000 )
            {
                Main.m_simData.dreamCompleteEvent( 54 );
            }
    }
    
    public static void processKeysBuildModeBuyConfirm()
    {
        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            // Add the object proper now and use some of their cash
            MapObject cursor_object = Cursor.m_cursorObject;

            // Check we have a valid object
            if( cursor_object != null )
            {
                // Create the object in the world
                int type = Main.m_simWorld.objectBuy( m_buyNewType, cursor_object.getPosX(), cursor_object.getPosZ(), cursor_object.getFacingDir() );

                int cost = Main.m_simWorld.d_objectBuyPrices[ m_buyNewType ];

                // The cost is read from the type being bought, the same value that is deducted
                // below.
                createEffectMoney( cursor_object.getPosX(), cursor_object.getPosZ(), cost );

                Main.m_simData.adjustMoney( -cost, -1);

                // Purge obstruction build points
                removeBuildPoints();

                // The cursor is given the new object, built from the id returned by objectBuy. The
                // placement preview is no longer used after this.
                Cursor.setCursorObject( createObject( m_buyNewType, cursor_object.getPosX(), cursor_object.getPosZ(), cursor_object.getFacingDir(), type ) );

                registerFurniturePurchase( cost );

                // Move state
                stateTransitionBuildMode( 6 );
            }
        }
        else if( Main.softPressNeg() )
        {
            // Back to placing the object
            stateTransitionBuildMode( 4 );
        }
    }
    
    public static void processKeysBuildModeSellConfirm()
    {
        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
        {
            // Remove the object proper now and give some of their cash back
            MapObject cursor_object = Cursor.m_cursorObject;
            Debug.ASSERT( cursor_object != null, "Can't sell null object" );
            int type = cursor_object.getType();

            // The hot spot and the type are read before the object is destroyed. The cursor snaps
            // back to that spot afterwards, and the sell price is looked up by that type.
            Cursor.m_cursorObject.getHotSpot( m_tempInt10 );

            Main.m_simWorld.objectSell( Cursor.m_cursorObject.getId() );

            // Cancel any action on the object we're selling
            processCancelAction( Cursor.m_cursorObject );

            // Destroy the physical entity
            Cursor.m_cursorObject.destroy();
            Cursor.setCursorObject( null );
            Cursor.m_cursorSnapping = true;
            Cursor.m_cursorDestX = m_tempInt10[ 0 ];
            Cursor.m_cursorDestZ = m_tempInt10[ 1 ];

            // Sell object & get some money
            int cost = Main.m_simWorld.d_objectSellPrices[ type ];

            Main.m_simData.adjustMoney( cost, -1);

            // Returns user to edit mode ready for another item to place
            stateTransitionBuildMode( 1 );
        }
        else if( Main.softPressNeg() )
        {
            // Returns user to edit mode ready for another item to place
            stateTransitionBuildMode( 1 );
        }
    }
   
   public static void stateTransitionInfoScreen( int newState )
    {
        switch( newState )
        {
            case 0:
                // Coming back from the relationship detail screen (9) keeps the sim that was being
                // viewed selected in the list. Every other route into the list starts at the top.
                if( m_infoScreenState != 9 )
                {
                    m_infoScreenSimSelectedIndex = 0;
                }
                
                initListRelationships();
                break;
            case 3:
                // The dream text is wrapped before the list is built, and the message depends on
                // whether a dream exists and can be promised.
                AnimationManager.TextHandler_wrapString( processInfoScreenStateDreams(), 1, Debug.UserInterface_m_uiInfoBoxWrapWidth );
                initListDreams();
                break;
            case 4:
                initListStatus();
                break;
            case 5:
                initListPersonaGoals();
                break;
            case 6:
                initListInventory();
                break;
            case 7:
                stateTransition( 5 );
                break;
            case 8:
                // Leave the info screen first, then reopen the shortcut menu on top of that state.
                stateTransition( 5 );
                processInfoScreenStateBack();
                break;
            case 9:
                m_infoScreenSimSelectedIndex = Debug.UserInterface_getListCursor();
                reloadInfoScreenSim();
                break;
            case 10:
                initListRecipe();
                break;
        }

        // The new state is stored only after the switch. Cases above can still read the state
        // being left, and processInfoScreenStateBack reads it to pick the shortcut menu item.
        m_infoScreenState = newState;
        
        StateInGame.setupSoftkeys();
    }
    
    private static int processInfoScreenStateDreams()
    {
        int result;
        
        if( Main.m_simData.getDream() == -1 )
        {
            result = 325;
        }
        else if( !Main.m_simData.isDreamToPromisePossible() )
        {
            result = 326;
        }
        else
        {
           result = 324;            
        }
        
        return result;
    }
    
    private static void processInfoScreenStateBack()
    {
        // The shortcut menu is only reopened when the info screen was reached through the menu,
        // not through the shortcut softkey.
        if( !m_shortcutByShortcutKey )
        {
            showShortcutMenu();
            int selectThisItem = getInfoScreenBackKeyDestination();
            if( selectThisItem != -1 )
            {
                Main.menuSelectById( m_shortcutMenuItems, selectThisItem );
            }
        }
    }

    // Shortcut menu item to select when leaving the given info screen
    private static int getInfoScreenBackKeyDestination()
    {
        int result;
        switch( m_infoScreenState )
        {
            case 0:
                result = 802;
                break;
            case 1:
                result = 795;
                break;
            case 2:
                result = 803;
                break;
            case 3:
                result = 797;
                break;
            case 4:
                result = 804;
                break;
            case 5:
                result = 800;
                break;
            case 6:
                result = 799;
                break;
            default:
                result = -1;
                break;
        }

        return result;
    }
    
    public static void reloadInfoScreenSim()
    {
        int sim_id = getInfoSim();

        // The sim images are only swapped when a different sim is shown. This avoids reloading
        // when the arrows land on the same sim again.
        if( sim_id != m_infoLoadedNPC )
        {
            m_infoLoadedNPC = sim_id;

            AnimationManager.unloadImage( 60, 1 );
            AnimationManager.unloadImage( 52, 1 );
            
            Main.m_simWorld.getSimPatches( sim_id, m_palSources, m_palPatches );
            // Attribute 0 of the sim decides which of the two images is loaded with its palette
            // patches. The other image id is unloaded above in either case.
            if( Main.m_simData.getSimAttribute( sim_id, 0 ) == 0 )
            {
                AnimationManager.loadImage( 60, m_palSources, m_palPatches, 1 );
            }
            else
            {
                AnimationManager.loadImage( 52, m_palSources, m_palPatches, 1 );
            }
        }
    }
    
    public static void processKeysInfoScreen()
    {
        if( m_infoScreenState == 9 )
        {
            if( Main.softPressNeg() )
            {
                stateTransitionInfoScreen( 0 );
                return;
            }
            
            int relationships = Main.m_simData.getRelationshipNthCount();
                    
            if( ArrayHandler.PMInput_isPressed( 8 ) )
            {
                // Stepping back adds relationships - 1 before the modulo so the index never goes
                // negative. For example, index 0 with 5 relationships gives (0 + 4) % 5 = 4, the
                // last entry. State 9 is entered from state 0 only when the list is non-empty,
                // which keeps the divisor above zero.
                m_infoScreenSimSelectedIndex = ( m_infoScreenSimSelectedIndex + relationships - 1 ) % relationships;
                Debug.UserInterface_triggerLeftArrow();
                reloadInfoScreenSim();
            }
            else if( ArrayHandler.PMInput_isPressed( 16 ) )
            {
                // Wraps forward, so with 5 relationships index 4 becomes 0.
                m_infoScreenSimSelectedIndex = ( m_infoScreenSimSelectedIndex + 1 ) % relationships;
                Debug.UserInterface_triggerRightArrow();
                reloadInfoScreenSim();
            }
        }
        else if( m_infoScreenState == 10 )
        {
            if( Main.softPressNeg() )
            {
                // Scrolling text is reset so the inventory does not carry the recipe's scroll
                // position.
                AnimationManager.TextHandler_resetScrollers();
                stateTransitionInfoScreen( 6 );
                return;
            }
            Debug.UserInterface_processKeysList();
        }
        else
        {
            if( Main.softPressNeg() )
            {
                stateTransitionInfoScreen( 8 );
                return;
            }
            
            // Check for specific buttons on each screen
            switch( m_infoScreenState )
            {
                case 0:
                    Debug.UserInterface_processKeysList();
                    // The relationship screen can only be opened when there is at least one entry.
                    if( Debug.UserInterface_getListNum() > 0 )
                    {
                        if( ArrayHandler.PMInput_isPressed( 1 )|| Main.softPressPos() )
                        {
                            relationshipArrowTimer = 0;
                            stateTransitionInfoScreen( 9 );                          
                            return;
                        }
                    }
                    break;
                    
                case 3:
                    Debug.UserInterface_processKeysList();
                    if( ( Main.m_simData.getDream() != -1 ) && Main.m_simData.isDreamToPromisePossible() )
                    {
                        // Once promised, the text and softkeys change, and the check above blocks
                        // promising a second time.
                        if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos( 8 ) )
                        {
                            Main.m_simData.dreamToPromise();
                            AnimationManager.TextHandler_wrapString( 327, 1, Debug.UserInterface_m_uiInfoBoxWrapWidth );
                            Main.setSoftKeys( 4, 0 );
                        }
                    }
                    break;
                    
                case 4:
                case 5:
                    Debug.UserInterface_processKeysList();
                    break;
                    
                case 6:
                    // Softkeys are refreshed when the list moves, since they may depend on the
                    // selected item.
                    if( Debug.UserInterface_processKeysList() )
                    {
                        setupSoftkeys();
                    }
                    int infoItem = getInfoItem();
                    // 0x400 marks a recipe item
                    if( ( infoItem != -1 ) && ( Main.m_simWorld.d_itemFlags[ infoItem ] & 0x400 ) != 0 && ( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() ) )
                    {
                        stateTransitionInfoScreen( 10 );
                    }
                    break;
            }
            
            // Navigate left
            if( ArrayHandler.PMInput_isPressed( 8 ) )
            {
                // Left and right cycle only through screens 0 to 6. States 9 and 10 are
                // sub-screens that are left with the negative softkey instead.
                if( --m_infoScreenState < 0 )
                {
                    m_infoScreenState = 6;
                }
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
                stateTransitionInfoScreen( m_infoScreenState );
                Debug.UserInterface_triggerLeftArrow();

            }
            // Navigate right
            else if( ArrayHandler.PMInput_isPressed( 16 ) )
            {
                if( ++m_infoScreenState > 6 )
                {
                    m_infoScreenState = 0;
                }
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
                stateTransitionInfoScreen( m_infoScreenState );
                Debug.UserInterface_triggerRightArrow();

            }
            else if( ArrayHandler.PMInput_isPressed( 32 ) )
            {
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
            }
            else if( ArrayHandler.PMInput_isPressed( 64 ) )
            {
                Debug.UserInterface_wrapStrings = true;
                Debug.UserInterface_resetTextScrollTimer = true;
                Debug.UserInterface_textOffsetTimer = 0;
            }
        }
    }
    
    public static void updateInfoScreen( int delta )
    {
        Debug.UserInterface_updateLeftRightArrows( delta );
    }
 
    public static void renderInfoScreen()
    {
        switch( m_infoScreenState )
        {
            case 0:
                Intro.StateMenu_page = 4;
                Debug.UserInterface_drawUIFullScreen( 14 );
                break;
                
            case 1:
                Intro.StateMenu_page = 13;
                renderInfoScreenCareer( false );
                break;
                
            case 2:
                Intro.StateMenu_page = 8;
                AnimationManager.setColor( 48 );
                ArrayOptimizer.PMGraphics_fillRect( 0, 0, 240, 260 );
                Debug.UserInterface_drawUIFullScreen( 19 );
                break;
                
            case 3:
                Intro.StateMenu_page = 7;
                Debug.UserInterface_drawUIFullScreen( 11 );
                break;

            case 4:
                Intro.StateMenu_page = 6;
                renderInfoScreenStatus();
                break;
                
            case 5: // Persona
                Intro.StateMenu_page = 10;
                renderInfoScreenPersona();
                break;
                
            case 6:
                Intro.StateMenu_page = 5;
                Debug.UserInterface_drawUIFullScreen( 12 );
                break;
                
            case 9:
                Intro.StateMenu_page = 11;
                renderInfoScreenNPCRelationship();
                break;
                
            case 10:
                Intro.StateMenu_page = 12;
                renderInfoScreenRecipe();
                break;

        }
        
        renderSoftkeyBar();
    }
   
    public static void initListRelationships()
    {
        Debug.UserInterface_initList( Main.m_simData.getRelationshipNthCount(), relationshipListItemSize, m_infoScreenSimSelectedIndex );
    }

}
