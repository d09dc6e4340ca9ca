package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;
import dk.torlatro.skeleton.AnimPlayer;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Camera;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObject;
import dk.torlatro.skeleton.MapObjectSim;

public class StateInGame {

	public static int		m_state;

    public static int       relationshipBarY;

    public static int       m_hudBottomHeight;

    public static short     m_maxContextMenuItems;
    public static AnimPlayer m_buffRisingAnimPlayer;
    public static AnimPlayer m_buffDroppingAnimPlayer;

    public static short     m_tickerString1;

    public static boolean   m_contextMenuOnSubMenu;
    public static short     m_contextMenuBackCursor;
    public static short[]   m_contextMenuItems;
    public static short[]   m_contextMenuActions;

    public static boolean   m_pauseMenuActive;

    public static int       m_displayedMoodLevel;

    public static int       m_timeHit;

    public static AnimPlayer m_playerGemAnimPlayer;

    public static int       m_questId;
    public static int       m_questState;
    public static int       m_questSimId;
    public static int       m_chanceCardOutcome;
    public static boolean   m_showFetchQuestEnd;

    public static int       numItemsSoldArt;
    public static int       numItemsSoldFashion;
    public static int       numItemsSoldMusic;
    public static int       numItemsSoldSport;

    public static int       amountSpentOnHobbyRoom;

    public static boolean   showConsumablesTutorial;

    public static int       m_shoppingObjectType;
    public static int       m_shoppingFlagLatest;
    public static int       m_shoppingTradeAmount;
    
    public static final int[] HOBBYROOM_ITEMS;

    public static long      timeStamp;
    public static int       timeInterval;

    //=========================================================================
    public static void finishCallAction( int action, int senderSimID )
    {
        if ( action == 144 )
        {
            // A sim who is already on the map cannot be invited again.
            if ( findSim( senderSimID ) != null )
            {
                showMessageBox( 497, 30 );
            }
            else if ( ( nextAvailableBank() != -1 ) && Main.m_simData.acceptInvitation( senderSimID ) )
            {
                MapObject townObject = findRandomObjectByType( 4 );
                Debug.ASSERT( townObject != null, "no town object!" );
                MapObjectSim simObject = (MapObjectSim)createObject( 1, townObject.getPosX(), townObject.getPosZ(), townObject.getFacingDir(), senderSimID );
                simObject.setNeedFlag( 32 );
                showMessageBox( 496, 30 );

                Main.m_simData.dreamCompleteEvent( 17 );
            }
            else
            {
                showMessageBox( 514, 30 );
            }
        }
        else if ( action == 143 )
        {
            if ( findSim( senderSimID ) != null )
            {
                showMessageBox( 497, 29 );
            }
            else
            {
                int simRel = Main.m_simData.getRelState( senderSimID );

                // Relationship flag 0x10 decides whether this call raises motive 4.
                if ( ( Main.m_simData.getRelStateFlags( simRel ) & 0x10 ) != 0 )
                {
                    Main.m_simData.adjustMotiveLevel( 4, 1310720 );
                }
            }
        }
    }

    //=========================================================================
    public static void processPlantAction()
    {
        // The visible menu entries start at index 5, so the selected entry's item and action sit
        // at cursor + 5. The headers at 0, 2 and 4 hold the entry count, the cursor and the
        // maximum entry count.
        final int actionCursor = m_contextMenuItems[2] + 5;

        final short sendSimAction = m_contextMenuActions[ actionCursor ];
        short actionArg = m_contextMenuItems[ actionCursor ];

        if( actionArg == 89 )
        {
            // Remembers the parent menu's cursor before the submenu is built over the same arrays,
            // so that going back can restore it.
            m_contextMenuBackCursor = m_contextMenuItems[2];
            m_contextMenuOnSubMenu = true;
            Main.m_simData.createPlantContextMenu( m_contextMenuItems, m_contextMenuActions, sendSimAction );

            // Puts back the maximum entry count header, which rebuilding the submenu into the
            // shared arrays may change.
            m_contextMenuItems[4] = m_maxContextMenuItems;

            // An empty submenu closes the menus and shows a message instead of leaving an empty
            // list on screen.
            if( m_contextMenuItems[0] == 0 )
            {
                hideMenus();
                showMessageBox( 513, 535 );
            }
        }
        else
        {
            hideMenus();

            // The selected entry holds a description string id, so the item id is its position in
            // the item description table.
            int itemID = ArrayHandler.indexOf( actionArg, Main.m_simWorld.d_itemDescStringIds );
            processSimAction( sendSimAction, Cursor.m_cursorObject, itemID, 0 );
        }
    }

    //=========================================================================
    public static void processCookAction()
    {
        final int actionCursor = m_contextMenuItems[2] + 5;

        final short sendSimAction = m_contextMenuActions[ actionCursor ];
        short actionArg = m_contextMenuItems[ actionCursor ];

        if( actionArg == 70 )
        {
            m_contextMenuBackCursor = m_contextMenuItems[2];
            m_contextMenuOnSubMenu = true;
            Main.m_simData.createCookContextMenu( m_contextMenuItems, m_contextMenuActions, sendSimAction );

            m_contextMenuItems[4] = m_maxContextMenuItems;

            if( m_contextMenuItems[0] == 0 )
            {
                hideMenus();
                showMessageBox( 512, 534 );
            }
        }
        else
        {
            hideMenus();

            int recipeID = Main.m_simWorld.getRecipeByName( actionArg );

            processSimAction( sendSimAction, Cursor.m_cursorObject, recipeID, 0 );
        }
    }

    //=========================================================================
    public static void buyFurniture()
    {
        hideMenus();
        stateTransition( 7 );
        stateTransitionBuildMode( 2 );
    }

    //=========================================================================
    public static void updateSimData( final int time )
    {
        // A pending time skip is applied once, in seconds converted to milliseconds, without the
        // flag that the normal per-frame update passes, and then cleared so it is not applied
        // again.
        if( m_timeHit != 0 )
        {
            Main.m_simData.update( m_timeHit * 1000, false );
            m_timeHit = 0;
        }
        else
        {
            int dt = time;
            if( Main.m_simData.getFastforward() )
            {
                // Fast forward runs simulation time 16 times faster, for example a 50 ms frame
                // advances the sim by 800 ms.
                dt <<= 4;
            }
            Main.m_simData.update( dt, true );
        }

        final int moodLevel = Main.m_simData.getMoodLevel();
        // The displayed mood eases toward the real mood level over frames instead of jumping to
        // it.
        m_displayedMoodLevel = Debug.UserInterface_interpolateValue(m_displayedMoodLevel, moodLevel, time, 8);

        if ( !getPlayerSim().isWorking() )
        {
            int timeFlags = Main.m_simData.getTimeFlags( 0 );
            if ( (timeFlags & 1) != 0 && !isShowingTickerMessage() )
            {
                showTickerMessage( 329, -1 );
            }
            else if( !isShowingTickerMessage() && ( ( ( timeFlags & 2 ) != 0 ) || ( m_timeHit != 0 && ( timeFlags & 4 ) != 0 ) ) )
            {
                showTickerMessage( 421, -1 );
            }
        }
        else
        {
            cancelWorkMessages();
        }
    }

    //=========================================================================
    public static void cancelWorkMessages()
    {
        cancelTickerMessage( 421 );
        cancelTickerMessage( 329 );
    }

    //=========================================================================
    public static void checkGameTimeTriggers( final int startTime, final int endTime )
    {
        if ( !getPlayerSim().isWorking() && Main.m_simData.getSimCareer( 0 ) != -1 )
        {
            // Each game time step t is checked against t+1, so the range must leave room for
            // endTime to be looked up. The loop stops at the first missed day, so one call reports
            // at most one missed day.
            for (int t=startTime; t<endTime; t++ )
            {
                final int today = Main.m_simData.getTimeFlags( 0, t );
                final int tomorrow = Main.m_simData.getTimeFlags( 0, t+1 );
                if ( ( today & 2 ) != 0 && ( tomorrow & 4 ) != 0 )
                {
                    Main.m_simData.careerDayMissed();
                    cancelWorkMessages();

                    int playerAction = getPlayerSim().m_simActionPrev;
                    
                    // The career is read again after careerDayMissed, because that call may have
                    // ended the career, which selects a different message box.
                    if( Main.m_simData.getSimCareer( 0 ) == -1 )
                    {
                        showMessageBox( 344, 343, 2 );
                    }
                    else
                    {
                        showMessageBox( 472, 471, 2 );
                    }
                    break;
                }
            }
        }            
    }

    //=========================================================================
    public static void renderPlayerGem( int x, int y )
    {
        // The player gem is not drawn while the game is in state 19.
        if( ( m_state != 19 ) )
        {
            m_playerGemAnimPlayer.drawAnim( x, y );
        }
    }

    //=========================================================================
    public static void renderBuffs()
    {
        // Buffs stack upward from just above the bottom HUD, and move up by one ticker frame
        // height while a ticker string is showing.
        int y = 245 - m_hudBottomHeight;
        if( m_tickerString1 != -1 )
        {
            y -= AnimationManager.getAnimFrameHeight( 747, 0 );
        }
        // There are six buff slots, and an empty slot (-1) is skipped without using any vertical
        // space.
        for( int i=0; i < 6; ++i )
        {
            final int buffID = Main.m_simData.m_buffsActive[i];
            if( buffID == -1 )
            {
                continue;
            }

            final short str = Main.m_simData.d_buffDescStringIds[buffID];
            final int fontID = 1;
            final int fontHeight = AnimationManager.TextHandler_getLineHeight( fontID );
            int w = 0;

            w += AnimationManager.TextHandler_getStringWidth( str, fontID );
            // text starts right of the buff icon
            final int textX = 6 + AnimationManager.getAnimFrameWidth( m_buffDroppingAnimPlayer.getAnimID(), m_buffDroppingAnimPlayer.getCurrAnimFrame() );
            // The background width is the text width, plus the icon width and its 6 px gap, plus a
            // 3 px margin on the right.
            w += textX;
            w += 3;

            //draw a background to make the icons/text easier to see
            AnimationManager.setColor( 47 );
            ArrayOptimizer.PMGraphics_fillRect( 0, y-fontHeight, w, fontHeight );
            // Flag bit 0 chooses between the rising and dropping icon for the buff.
            if( (Main.m_simData.d_buffFlags[buffID] & 1) == 0 )
            {
                m_buffDroppingAnimPlayer.drawAnim( 3, y );
            }
            else
            {
                m_buffRisingAnimPlayer.drawAnim( 3, y );
            }

            AnimationManager.TextHandler_drawString( str, fontID, textX, y, 36 );

            y -= fontHeight;
        }
    }

    //=========================================================================
    public static void triggerChanceCard( final int questId )
    {
        m_questId = questId;
        m_questSimId = -1;
        m_chanceCardOutcome = -1;

        stateTransition( 18 );
        stateTransitionQuest( 0 );
    }

    //=========================================================================
    public static void triggerFetchQuest( final int questId, final int simId )
    {
        m_questId = questId;
        m_questSimId = simId;

        stateTransition( 18 );
        stateTransitionQuest( 2 );
    }

    //=========================================================================
    public static void triggerFetchQuestEnd( final int questId, final int simId )
    {
        m_showFetchQuestEnd = true;
        m_questId = questId;
        m_questSimId = simId;
    }

    //=========================================================================
    public static void stateTransitionQuest( final int state )
    {
        m_questState = state;

        int questText = -1;
        final int questId = m_questId;
        switch( state )
        {
        case 0:
            questText = Main.m_simData.getChanceCardPromptString( questId );
            break;
        case 1:
            questText = Main.m_simData.getChanceCardOutcomeString( questId, m_chanceCardOutcome );
            break;
        case 2:
            questText = Main.m_simData.getQuestPromptString( questId );
            break;
        case 3:
            questText = Main.m_simData.getQuestMessageString( questId );
            break;
        // State 4 only leaves the quest screen. questText stays -1, so no message box is prepared.
        case 4:
            stateTransition( 5 );
            break;
        }

        if( questText != -1 )
        {
            // Without a sim attached, string 225 is used as the name placeholder.
            final int sim = ( m_questSimId != -1 ) ? Main.m_simData.getSimName( m_questSimId ) : 225;
            Debug.UserInterface_prepareGenericMessageBox( questText, sim );
        }

        setupSoftkeys();
    }

    //=========================================================================
    public static void renderQuest()
    {
        renderMain();
        if( m_pauseMenuActive == false )
        {
            Event.PostEffects_renderBackgroundDim();
            Debug.UserInterface_drawGenericMessageBox();
        }
        renderSoftkeyBar();
    }

    //=========================================================================
    public static void processKeysQuest()
    {
        switch( m_questState )
        {
            case 0:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
                {
                    m_chanceCardOutcome = Main.m_simData.getChanceCardOutcome( m_questId, true );
                    stateTransitionQuest( 1 );
                }
                else if( Main.softPressNeg() )
                {
                    m_chanceCardOutcome = Main.m_simData.getChanceCardOutcome( m_questId, false );
                    stateTransitionQuest( 1 );
                }
                break;
            case 1:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() || Main.softPressNeg() )
                {
                    // The outcome is applied after the quest screen has been left, so anything it
                    // triggers happens once the game state is back to 5.
                    stateTransitionQuest( 4 );
                    Main.m_simData.performChanceCardOutcome( m_questId, m_chanceCardOutcome );
                }
                break;

            case 2:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
                {
                    stateTransitionQuest( 4 );
                }
                break;
            case 3:
                if( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() )
                {
                    // The quest is completed only when the end message is confirmed.
                    Main.m_simData.questCompleted( m_questId );
                    stateTransitionQuest( 4 );
                }
                break;
        }
    }

    //=========================================================================
    public static void openShop( final MapObject shop )
    {
        m_shoppingObjectType = shop.getType();
        
        m_shoppingFlagLatest = Main.m_simWorld.getShopFlags( m_shoppingObjectType );
        m_shoppingTradeAmount = 0;
        
        stateTransition( 17 );
        stateTransitionShopping();
    }

    //=========================================================================
    public static void stateTransitionShopping()
    {
        initListShopping();
        setupSoftkeys();
    }

    //=========================================================================
    public static void renderShopping()
    {
        int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );

        Debug.UserInterface_setUIPlaceholderString( 1, Main.m_simWorld.d_objectStringIds[m_shoppingObjectType] );

        int buyPrice = Main.m_simWorld.getItemBuyPrice( itemID );
        if( buyPrice > 0 )
        {
            SDKString stack = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer( buyPrice );
            AnimationManager.TextHandler_dynamicString( -9, stack );
            Debug.UserInterface_setUIPlaceholderString( 2, -9 );
        }
        else
        {
            Debug.UserInterface_setUIPlaceholderString( 2, 521 );
        }

        int sellPrice = (int) Main.m_simWorld.d_itemSellPrices[ itemID ];
        if( sellPrice > 0 )
        {
            SDKString stack = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer( sellPrice );
            AnimationManager.TextHandler_dynamicString( -8, stack );
            Debug.UserInterface_setUIPlaceholderString( 3, -8 );
        }
        else
        {
            Debug.UserInterface_setUIPlaceholderString( 3, 521 );
        }

        // A positive trade amount means buying and a negative one means selling, so the deal shown
        // is always a positive price times a positive count.
        int deal;
        if ( m_shoppingTradeAmount >= 0 )
        {
            deal = ( buyPrice * m_shoppingTradeAmount );
        }
        else
        {
            deal = ( sellPrice * -m_shoppingTradeAmount );
        }

        SDKString stack = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer( Main.m_simData.getInventoryCount( itemID ) );
        AnimationManager.TextHandler_appendStringIdToBuffer( 345 );
        AnimationManager.TextHandler_appendIntToBuffer( Main.m_simWorld.d_itemMaxInventory[ itemID ] );
        AnimationManager.TextHandler_dynamicString( -7, stack );
        Debug.UserInterface_setUIPlaceholderString( 4, -7 );

        stack = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer( m_shoppingTradeAmount );
        AnimationManager.TextHandler_dynamicString( -6, stack );
        Debug.UserInterface_setUIPlaceholderString( 5, -6 );

        stack = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendMoneyToBuffer( deal );
        AnimationManager.TextHandler_dynamicString( -5, stack );
        Debug.UserInterface_setUIPlaceholderString( 6, -5 );

        Debug.UserInterface_drawUIFullScreen( 25 );
    }

    //=========================================================================
    public static void initListShopping()
    {
        final int count = Main.m_simWorld.getItemNthCount( m_shoppingObjectType );

        Debug.UserInterface_initList( count, 18, 0 );
    }

    //=========================================================================
    public static void processKeysShopping()
    {
        if ( Main.softPressNeg() )
        {
            stateTransition( 5 );
        }
        else if ( Debug.UserInterface_processKeysList() )
        {
            // Moving the list cursor selects another item, so the trade amount is reset and its
            // limits are worked out again.
            setShoppingTradeAmount( 0 );

            if ( !showConsumablesTutorial )
            {
                int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x800 ) != 0 )
                {
                    showConsumablesTutorial = true;
                }
            }
        }
        else if ( ( ArrayHandler.PMInput_isPressed( 1 ) || Main.softPressPos() ) && m_shoppingTradeAmount != 0 )
        {
            int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );

            int moodReason = -1;
            // Selling gives a negative deal, so adjustMoney(-deal) adds money. For example, -3
            // items at 20 each gives a deal of -60 and +60 money.
            int deal = m_shoppingTradeAmount * ( ( m_shoppingTradeAmount > 0 ) ? Main.m_simWorld.getItemBuyPrice( itemID ) : (int) Main.m_simWorld.d_itemSellPrices[itemID] );
            Main.m_simData.adjustInventory( itemID, m_shoppingTradeAmount );
            if ( m_shoppingTradeAmount > 0 )
            {
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x20 ) != 0 )
                {
                    Main.m_simData.dreamCompleteEvent( 42 );
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x400 ) != 0 )
                {
                    Main.m_simData.dreamCompleteEvent( 3 );
                }
                
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x1000 ) != 0 )
                {
                    // Counts the value of hobby room purchases; the dream event fires on every
                    // purchase once the total has reached 2000.
                    amountSpentOnHobbyRoom += Math.abs(deal);
                    if ( amountSpentOnHobbyRoom >= 2000 )
                    {
                        Main.m_simData.dreamCompleteEvent( 53 );
                    }
                    
                    boolean purchasedAll = true;
                    // The hobby room dream is met only once every listed item is held at least
                    // once.
                    for ( int i=0; i<HOBBYROOM_ITEMS.length; i++ )
                    {
                        if ( Main.m_simData.getInventoryCount( HOBBYROOM_ITEMS[i] ) == 0 )
                        {
                            purchasedAll = false;
                        }    
                    }
                    if ( purchasedAll )
                    {
                        Main.m_simData.dreamCompleteEvent( 55 );
                    }
                }
            }
            else if ( m_shoppingTradeAmount < 0 && ( Main.m_simWorld.d_itemFlags[itemID] & 0x800 ) != 0 )
            {
                moodReason = 3;

                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x4000 ) != 0 )
                {
                    numItemsSoldArt += -m_shoppingTradeAmount;
                    if ( numItemsSoldArt >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 21 );
                    }
                    
                    if ( itemID == 5 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 13 );
                    }
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x8000 ) != 0 )
                {
                    numItemsSoldFashion += -m_shoppingTradeAmount;
                    if ( numItemsSoldFashion >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 38 );
                    }
                    
                    if ( itemID == 12 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 35 );
                    }
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x10000 ) != 0 )
                {
                    numItemsSoldMusic += -m_shoppingTradeAmount;
                    if ( numItemsSoldMusic >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 27 );
                    }
                    
                    if ( itemID == 19 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 12 ); 
                    }
                }
                if ( ( Main.m_simWorld.d_itemFlags[itemID] & 0x20000 ) != 0 )
                {
                    numItemsSoldSport += -m_shoppingTradeAmount;
                    if ( numItemsSoldSport >= 10 )
                    {
                        Main.m_simData.dreamCompleteEvent( 50 );
                    }
                    
                    if ( itemID == 26 ) //***hardcoded
                    {
                        Main.m_simData.dreamCompleteEvent( 47 );
                    }
                }
            }
            
            Main.m_simData.adjustMoney( -deal, moodReason );
            // Resetting the amount also works out the buy and sell limits again from the new money
            // and inventory.
            setShoppingTradeAmount( 0 );
        }
        else
        {
            if ( ArrayHandler.PMInput_isPressed( 8 ) )
            {
                setShoppingTradeAmount( m_shoppingTradeAmount - 1 );
            }
            if ( ArrayHandler.PMInput_isPressed( 16 ) )
            {
                setShoppingTradeAmount( m_shoppingTradeAmount + 1 );
            }
        }
    }

    //=========================================================================
    public static void setShoppingTradeAmount( final int amount )
    {
        int itemID = Main.m_simWorld.getItemNthItem( m_shoppingObjectType, Debug.UserInterface_getListCursor() );

        int money = Main.m_simData.getMoney();

        int buyPrice = Main.m_simWorld.getItemBuyPrice( itemID );
        int sellPrice = (int) Main.m_simWorld.d_itemSellPrices[ itemID ];

        int maxBuy;
        // An item with no buy price cannot be bought, so the upper limit is 0.
        if ( buyPrice <= 0 )
        {
            maxBuy = 0;
        }
        else
        {
            // Buying is limited by the free inventory space and by what the sim can afford. For
            // example, max 10 with 4 held and 100 money at 30 each gives min(6, 3) = 3.
            maxBuy = Math.min( Math.min( Main.m_simWorld.d_itemMaxInventory[itemID]-Main.m_simData.getInventoryCount( itemID ), money / buyPrice ), Main.m_simWorld.d_itemMaxInventory[itemID] );
        }
        
        int maxSell;
        if ( sellPrice <= 0 )
        {
            maxSell = 0;
        }
        else
        {
            // Selling can go down to the whole stock held, written as a negative amount.
            maxSell = -Main.m_simData.getInventoryCount( itemID );
        }

        // The requested amount is clipped to the range maxSell..maxBuy, so pressing left or right
        // can never go past what is allowed.
        m_shoppingTradeAmount = Camera.MathExt_clip( amount, maxSell, maxBuy );

        setupSoftkeys();
    }

	//=========================================================================
    public static void update()
    {
        //reset the tab we are on
        Intro.StateMenu_page = -1;
        // Per-frame menu layout values are reset here so that this frame's drawing works them out
        // again from scratch.
        Intro.StateMenu_firstPageElementY = 0;
        Intro.StateMenu_pageItemVertSpacing = 0;
        Intro.StateMenu_lastPageElementY = 0;
        Intro.StateMenu_lastPageElementH = 0;
        Intro.StateMenu_availableVerticalPageSpace = 0;
        Intro.StateMenu_skillsPageDrawn = false;

        //reset the relationship bar y position
        relationshipBarY = 0;

        Intro.StateMenu_enableTextAdjustments = false;

        ArrayOptimizer.Touch_clear();

        long tempTime = Intro.PMTimer_tick();
        // The interval is measured between successive calls, so timeStamp must be set before the
        // first update or the first frame gets a huge step, which the cap below then limits.
        timeInterval = (int)(tempTime - timeStamp);
        timeStamp = tempTime;
        if ( Debug.m_debugSlowMo )
        {
            // Slow motion runs the game at a quarter of real time and never lets the step drop to
            // zero, for example 3 >> 2 = 0 becomes 1.
            timeInterval = Math.max( 1, timeInterval >> 2 );
        }

        if(timeInterval > 150)
        { //caps the frame step at that of 6.66 fps
            timeInterval = 150;
        }
        
        Event.PostEffects_update( timeInterval );
        
        // Input runs before the simulation step and rendering, so a key press this frame takes
        // effect in this frame's update and draw.
        processKeys();
        Main.updateSoftKeys( timeInterval );
        updateStep( timeInterval );

        render();

        Event.PMSystem_nextFrame();
    }

}
