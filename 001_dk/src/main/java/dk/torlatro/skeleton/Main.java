/*
 * Holds the game's global static state and the helpers that all states share: a stepwise startup
 * sequence, music control, soft-key labels with their slide-in drawing, generic menu arrays,
 * flag-driven image loading, and values passed from one state to another. init() is meant to be
 * called repeatedly. Each call does one loading step and advances initCounter, and later steps
 * depend on earlier ones: the image table that loadAllImages reads is built by loadUIPanels in the
 * first game-data step. Soft-key ids and timers are shared by setSoftKeys, updateSoftKeys and the
 * render methods. The external-event methods coordinate through externalDrawing and
 * timeLastDrawnExternal.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

/* ==================================================================================================================
 * GLOBAL MAIN
 * ================================================================================================================== */
public class Main
{


	/**
	 * Set to true only by the last init step. externalEvent reads it to decide whether to clear
	 * the external pause flag.
	 */
	public static boolean isInitDone = false;

	/**
	 * The setting states which interactivies to negotiate as supported on init, and which
	 * will need downloading.
	 */
	public final static int INTERACTIVITIES_LIST[] = new int[]
	{
		120, 127, 151, 149, 136, 134, 142, 164, 163,
	};


	/**
	 * Id of the music currently started, or -1 when none is playing. startMusic compares against
	 * it so that repeated calls with the same id do not restart the track.
	 */
	public static int m_musicID = -1;
	
	public static int s_debugMemoryCount = 0;
	
	public static void startMusic( int musicID )
	{
		// The audio check comes after this trace, so a disabled audio system returns early and
		// also leaves m_musicID unchanged.
		GlobalConstants.PMDebug_println(2, "Main.startMusic( {0} );", musicID );
		
		if( !PMAudio.isEnabled )
			return;

		// An id of -1 stops everything and then falls through, so m_musicID ends as -1 and the
		// next real id always counts as a change.
		if( musicID == -1 )
		{
			// Stop any sound.
			PMAudio.stopAll();
			PMAudio.update();
		}
		
		// A track is switched only when the id differs from the current one. For example, calling
		// startMusic(2) every frame plays id 2 once; a later startMusic(8) first stops 2 and then
		// plays 8.
		if( m_musicID != musicID && musicID != -1 )
		{
			if( m_musicID != -1 )
			{
				PMAudio.stop( m_musicID );
			}
			// Start new sound.
			PMAudio.play( musicID, -1 );
		}
		
		m_musicID = musicID;
	}

	
	
	// Init main loop.
	public static int initCounter = 0;
	
	
	
	// Pre flush in main loop.
	public static void preFlush()
	{
		// Code in this function is called just before
		// flushing everything to the screen.
	}
	
	public static void loadSounds()
	{
		// Sets up 16 sound slots. The calls below register ids 0 to 15, each exactly once, so the
		// slot count and the id range must change together.
		PMAudio.initAudio( 16 );

		PMAudio.loadRegOnly( 2, "menu", 1, 10864 );
		PMAudio.loadRegOnly( 8, "male_0", 6, 19449 );
		PMAudio.loadRegOnly( 9, "female_0", 6, 12325 );
		PMAudio.loadRegOnly( 0, "ui_toggle", 1, 525 );
		PMAudio.loadRegOnly( 3, "district_art", 1, 4015 );
		PMAudio.loadRegOnly( 4, "district_fashion", 1, 4817 );
		PMAudio.loadRegOnly( 5, "district_festival", 1, 5120 );
		PMAudio.loadRegOnly( 6, "district_sports", 1, 6606 );
		PMAudio.loadRegOnly( 7, "townmap", 1, 1323 );
		PMAudio.loadRegOnly( 13, "awesome", 1, 1422 );
		PMAudio.loadRegOnly( 14, "career", 1, 1367 );
		PMAudio.loadRegOnly( 15, "romantic", 1, 1000 );
		PMAudio.loadRegOnly( 1, "goalcomplete", 1, 873 );
		PMAudio.loadRegOnly( 10, "skillpoint", 1, 935 );
		PMAudio.loadRegOnly(11, "minigame_win" ,1 ,522);
		PMAudio.loadRegOnly(12, "minigame_lose" ,1 ,506);
	}

	
	// Init main.
	public static void init()
	{
		// One case runs per call, and nearly every case increments initCounter so the next call
		// moves on. The progress bar is created with 13 steps, one for each of cases 0 to 12.
		switch( initCounter )
		{
		case 0:		// Set up loading screen, load animation for generic background.
		{
			GlobalConstants.PMStateManager_set( GlobalConstants.PMStateManager_STATE_START, 0 );
			Intro.LoadingScreen_drawBasicBackground();
			Intro.LoadingScreen_initProgressBar( 13 );
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 1:		// PreMenuInit.
		{
			preMenuInit();
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 2:		// Init postfx
		{
			Event.PostEffects_init();
			ArrayOptimizer.Touch_init();
			Cursor.ResourceManager_init();
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;

			break;
		}
		case 3:		// Load sounds.
		{

			loadSounds();
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 4:		// Load sub images file.
		{
			// The subimage file may need several calls. Until it reports true, initCounter stays
			// at 4, the loading screen steps back one main step and advances a sub-step, and this
			// case is retried on the next call.
			if( AnimationManager.loadSubimageFile() == true )
			{
				++initCounter;
				// The sub-step counter is cleared so that the animation file in case 5 starts its
				// own sub-step count from zero.
				Intro.LoadingScreen_currentSubStep = 0;
			}
			else
			{
				--Intro.LoadingScreen_currentStep;
				++Intro.LoadingScreen_currentSubStep;
			}
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			break;
		}
		case 5:		// Load animation file.
		{
			// Retried on each call in the same way as case 4 until loadAnimFile reports
			// completion.
			if( AnimationManager.loadAnimFile() == true )
			{
				++initCounter;
			}
			else
			{
				--Intro.LoadingScreen_currentStep;
				++Intro.LoadingScreen_currentSubStep;
			}
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			break;
		}
		case 6:		// Load color file.
		{
			AnimationManager.loadColorsFile();
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 7:		// Load game data I.
		{
			// Phase 0 runs loadUIPanels, which fills d_images; case 11's loadAllImages relies on
			// it, so this step must come first.
			loadGameData(0);
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 8:		// Load game data II.
		{


			loadGameData(1);
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 9:		// Load game data III.
		{
			loadGameData(2);
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 10:	// Create RMS strings.
		{
			// Three saved-sim name strings are created here, each with a capacity of 8, before the
			// stored app settings are read into them.
			for( int i=0; i<3; ++i )
			{
				ArrayHandler.Rms_simNameStrings[i] = new SDKString( 8, 0 );
				ArrayHandler.Rms_clearSimName( i );
			}

			Intro.StateMenu_casNameString = new SDKString( 8, 0 );
			
			// add first selectable letter
			Intro.StateMenu_casNameString.setLength( 1 );
			// The name entry starts as a single character holding the first selectable letter, not
			// as an empty string.
			Intro.StateMenu_casNameString.setCharAt( 0, Intro.StateMenu_SELECT_LETTERS[0] );
			// Settings are loaded only after the name strings exist, so that the stored values
			// have somewhere to go.
			ArrayHandler.Rms_loadRMSAppSettings();
			
			AnimationManager.TextHandler_initWraps();
			AnimationManager.TextHandler_loadTextSDKStrings();
			
			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
		case 11:	// Load AppEngine images.
		{

			// The instance pool is created only when it does not exist yet. The 25 temporary
			// buffers below, each with a capacity of 100, are replaced on every pass.
			if( AnimationManager.TextHandler_m_sdkStringInstances == null )
			{
				AnimationManager.TextHandler_m_sdkStringInstances = new SDKString[10];
				for(int i=0;i<10; i++)
				{
					AnimationManager.TextHandler_m_sdkStringInstances[i] = new SDKString();
				}
			}

			AnimationManager.TextHandler_m_tempStringBuffers = new SDKString[25];
			for(int i=0;i<25; i++)
			{
				AnimationManager.TextHandler_m_tempStringBuffers[i] = new SDKString(100,0);
			}

			// Flag mask 1 loads every image whose flag word in d_images has bit 0 set, blocking
			// until the whole table has been scanned.
			loadAllImages( 1 );

			GlobalConstants.PMDebug_println("loaded AppEngine images");


			// deal with the memory used by rms loading in getStringInstance due to TextHandler_loadTextSDKStrings. reset any of this
			// memory as it will have to be rewritten if the player selects multiplayer.
			ArrayHandler.Rms_resetRMSGameData();

			ArrayHandler.Rms_loadRMSGameData();

			GlobalConstants.PMDebug_println("loaded RMS");

			Intro.LoadingScreen_updateAndDrawProgressBar( true );
			++initCounter;
			break;
		}
				
		case 12:	// Init menu.
		{

			Intro.StateMenu_initSharedMenus();
			isInitDone = true;
			// Menu state 4 is used when no language index has been stored (-1); otherwise state 5.
			// For example, a fresh install with Rms_GSLangIndex of -1 goes to state 4.
			int state = 5;
			// no language chosen yet
			if ( ArrayHandler.Rms_GSLangIndex == -1 )
			{
				state = 4;
			}
			Intro.LoadingScreen_init();
			// This case does not increment initCounter, so it is the end of the sequence.
			GlobalConstants.PMStateManager_set( GlobalConstants.PMStateManager_STATE_MENU, state );
			

			break;
		}
		default:
		{
			GlobalConstants.PMDebug_println( 0, "ERROR IN Main.init()" );
			break;
		}
		}
	}
	
	
	
	// Pre menu init.
	public static void preMenuInit()
	{
		// Seeds the random source that rand() and randPercent() read.
		Debug.PMRandom_init( 0 );
		GameConstants.PMFile_initBFC();

		SDKUtils.setGraphics(ArrayOptimizer.PMGraphics_g);
	}
	
	// Time of the last external draw.
	public static long timeLastDrawnExternal;

	/**
	 * True while the external screen is being drawn. drawExternal uses the change from false to
	 * true to call setVarsOnExternal once per external period.
	 */
	public static boolean externalDrawing;
	
	public static void externalEvent()
	{
		if(isInitDone == false)
		{
			// During startup the external pause flag is cleared rather than left set.
			Event.PMSystem_externalPause = false;
		}
		
		AnimationManager.TextHandler_resetScrollers();
		// Reset tracking var.
		externalDrawing = false;
		// Going through startMusic(-1) stops all audio and also resets m_musicID, so the earlier
		// track is started again when a state requests it.
		Main.startMusic( -1 );

 		// Stored as the base time for the scroller update in the next external draw.
 		Main.timeLastDrawnExternal = Intro.PMTimer_tick();
 		
	}
	
	
    /**
     * Command flag shown on the right soft key; 0 means no key. It is written only through
     * setSoftKeys.
     */
    public static int m_rightCommandID;
    public static int m_leftCommandID;

    /**
     * Slide-in timers for each soft key. They are reset to 0 when the command changes, grow in
     * updateSoftKeys up to 400, and are passed to popupSize with a duration of 400.
     */
    public static long m_leftSoftkeyTime;
    public static long m_rightSoftkeyTime;

    
    
	
	// Draw main.
	// Draw After loaded from external
	public static void drawExternal()
	{
		if(externalDrawing == false)
		{
			// Set external drawing variables.
			setVarsOnExternal();
		}
		
		// Set tracking var.
		externalDrawing = true;

		// Scrollers advance by the time elapsed since the last external draw or externalEvent,
		// cast down to int.
		AnimationManager.TextHandler_updateScrollers( (int) (Intro.PMTimer_tick()-timeLastDrawnExternal) );
				
		final short FAKE_SOFT_KEY_3 = 753;
		final int SOFT_KEY_Y = 260;
		
		AnimationManager.setColor( 48 );
		// Clears the area above the soft-key bar, 240 by 260, before the bar frame is tiled across
		// the full 240 width from x 0 in steps of the frame's width.
		ArrayOptimizer.PMGraphics_fillRect( 0, 0, 240, 260 );
		
		int w = AnimationManager.getAnimFrameWidth(FAKE_SOFT_KEY_3, 0);
		int y = SOFT_KEY_Y;
		for( int j=0; j<240; j+=w )
		{
			AnimationManager.drawAnimFrame( FAKE_SOFT_KEY_3, 0, j, y );
		}
		
	   	// Six slots hold the 5-slot header plus one item; menuAppendItem has no bounds check, so a
	   	// second item would not fit.
	   	short[] menu = new short[6];
    	menuClear(menu, 624 );
  		menuAppendItem(menu, 644);
  		Debug.UserInterface_drawGenericMenu( menu, 1 );
  		
  		// The current commands are saved so this screen can show its own keys (right 0, left 8)
  		// and then put them back.
  		int lastId = m_leftCommandID;
  		int lastIdR = m_rightCommandID;
  		setSoftKeys( 0, 8 );
  		// Setting both timers to 400 makes popupSize return the rest offset of 0, so the keys are
  		// drawn without the slide.
  		m_leftSoftkeyTime = 400L;
  		m_rightSoftkeyTime = 400L;
  		Main.renderSoftkeyButtons(0);
  		// setSoftKeys takes the right id first, so the saved values come back in their original
  		// sides. Because they differ from 0 and 8, their timers are reset to 0 and the keys slide
  		// in again afterwards.
  		setSoftKeys( lastIdR, lastId );
		
		Main.timeLastDrawnExternal = Intro.PMTimer_tick();
	}
	

	/**
	 * Same background, bar and one-item menu as drawExternal, with a different menu item. It
	 * neither calls setVarsOnExternal nor draws soft-key buttons.
	 */
	public static void drawExternalLoading()
	{
		
		AnimationManager.TextHandler_updateScrollers( (int) (Intro.PMTimer_tick()-timeLastDrawnExternal) );
				
		final short FAKE_SOFT_KEY_3 = 753;
		final int SOFT_KEY_Y = 260;
		
		AnimationManager.setColor( 48 );
		ArrayOptimizer.PMGraphics_fillRect( 0, 0, 240, 260 );
		
		int w = AnimationManager.getAnimFrameWidth(FAKE_SOFT_KEY_3, 0);
		int y = SOFT_KEY_Y;
		for( int j=0; j<240; j+=w )
		{
			AnimationManager.drawAnimFrame( FAKE_SOFT_KEY_3, 0, j, y );
		}
		
	   	short[] menu = new short[6];
    	menuClear(menu, 624 );
  		menuAppendItem(menu, 852 );
  		Debug.UserInterface_drawGenericMenu( menu, 1 );
  		
		Main.timeLastDrawnExternal = Intro.PMTimer_tick();
	}
	
	
	public static boolean softPressPos()
	{
		// Any nonzero left command counts. The overload below matches only one specific left
		// command.
		return ArrayHandler.PMInput_isPressed(2048) && m_leftCommandID != 0;
	}

	public static boolean softPressPos( int id )
	{
		return ArrayHandler.PMInput_isPressed(2048) && m_leftCommandID == id;
	}
	
	public static boolean softPressNeg()
	{
		// Input 4 counts as a negative press whatever command is on the right key. The overload
		// taking an id does not accept it.
		return (ArrayHandler.PMInput_isPressed(4096) && m_rightCommandID != 0) ||
				ArrayHandler.PMInput_isPressed(4);
	}
	public static boolean softPressNeg( int id )
	{
		return ArrayHandler.PMInput_isPressed(4096) && m_rightCommandID == id;
	}



	
	
	// Set soft key labels.
	public static void setSoftKeys( int id1, int id2 )
	{
		
		GlobalConstants.PMDebug_println(2, "Main.setSoftKeys( {0}, {1} );", id1, id2 );
		
		int command1 = id1;
		int command2 = id2;
		int rightcommand;
		
		
		rightcommand = command1;
		
		// Change the right softkey
		if( rightcommand != m_rightCommandID )
		{
			m_rightCommandID = rightcommand;
			m_rightSoftkeyTime = 0L;
		}
		
		// Change the left softkey
		if( command2 != m_leftCommandID )
		{
			m_leftCommandID = command2;
			m_leftSoftkeyTime = 0L;
		}
		
	}
	
	// Get string for command.
	public static final int getCommandString( int cmd )
	{
		// Only single-bit command values 0x1 to 0x8000 have text ids. 0 and any combination of
		// bits return -1, and renderSoftkeyButtons then draws nothing for that side.
		if( cmd == 0 ) return -1;
		if( cmd == 0x1 ) return 623;
		if( cmd == 0x2 ) return 528;
		if( cmd == 0x4 ) return 143;
		if( cmd == 0x8 ) return 618;
		if( cmd == 0x10 ) return 788;
		if( cmd == 0x20 ) return 261;
		if( cmd == 0x40 ) return 160;
		if( cmd == 0x80 ) return 363;
		if( cmd == 0x100 ) return 945;
		if( cmd == 0x200 ) return 529;
		if( cmd == 0x400 ) return 457;
		if( cmd == 0x800 ) return 643;
		if( cmd == 0x1000 ) return 158;
		if( cmd == 0x2000 ) return 791;
		if( cmd == 0x4000 ) return 1;
		if( cmd == 0x8000 ) return 2;
		return -1;
	}
	
	// Get random int.
	public static int rand( int x, int y )
	{
		// Yields x..y inclusive from the generator's value modulo the range size. For example,
		// with rand(0, 99) and a generator value of 1234, 1234 % 100 is 34, plus 0 gives 34.
		return (((Debug.PMRandom_get()%(y-x+1))+x));
	}
	
	// Get random percent.
	public static int randPercent()
	{
		return rand( 0, 99 );
	}
	
	
    /**
     * Interpolates from a to b over delayTimer, with popFx choosing the curve: 1 is an elastic
     * rise with damped overshoot, 2 is smoothstep, and anything else is linear. Times at or past
     * delayTimer return b, and negative times return a.
     */
    public static int popupSize( int popFx, int a, int b, long currentTime, long delayTimer )
    {
        if( currentTime >= delayTimer )
            return b;
        if( currentTime < 0L )
            return a;

        switch( popFx )
        {
            case 1:
            {
            	int t;
            	int elasticstretch;
            	int amplitude;
            	int rotateM;
            	// The elastic curve is in 16.16 fixed point, so 65536 means the full distance. The
            	// first half rises along a sine; the second half oscillates around 1.0 with an
            	// amplitude that shrinks to zero.
            	int peak = (int)(delayTimer >> 1);
            	if( currentTime < peak )
            	{
					//;rotate 0->pi/2
					t = Camera.MathExt_Fmul((int)currentTime,102944);
            		t = Camera.MathExt_Fdiv(t, peak);
					//;sin goes up from zero to 1
					t = Camera.MathExt_Fsin( t );
					elasticstretch = Camera.MathExt_Fmul(t,72089);
            	}
				else
				{
					t = Camera.MathExt_Fdiv( (int)currentTime - peak, (int)delayTimer - peak );
					rotateM = Camera.MathExt_Fmul(t,617662);
					amplitude = 6554-Camera.MathExt_Fmul(6554,t);//;factor damping
					elasticstretch = Camera.MathExt_Fmul(Camera.MathExt_Fcos(rotateM),amplitude)+65536;
				}
            	// For the soft keys, a=15 and b=0. At time 0 the sine is 0, so the stretch is 0
            	// and the result is 15, meaning the key is drawn 15 pixels lower. At time 400 or
            	// later the result is 0.
            	return a+((elasticstretch*(b-a)) >> 16); 
            }
            case 2:
            {
            	int elasticstretch = Camera.MathExt_smoothstepF(0, (int)delayTimer, (int)currentTime);
            	return a+((elasticstretch*(b-a)) >> 16);
            }
        }
        // Linear fallback with integer division. For example, a=15, b=0, currentTime=100 and
        // delayTimer=400 give 15 + (100*-15)/400 = 15 - 3 = 12.
        return (int)(a + (currentTime * (b - a)) / delayTimer);
    }

	
	
	// Update softkeys.
	public static void updateSoftKeys( int mDelta )
	{
		// While a fade runs, both timers are held at 0, so the keys begin their slide only once
		// the fade ends.
		if( Event.PostEffects_isFading() ) // force to 0 during fade for anims to not run.
		{
			m_leftSoftkeyTime = 0;
			m_rightSoftkeyTime = 0;

		}
		else
		{
			// Timers stop growing once they reach 400, and at that point popupSize already returns
			// the rest position.
			if(m_leftSoftkeyTime < 400)
				m_leftSoftkeyTime += mDelta;
			if(m_rightSoftkeyTime < 400)
				m_rightSoftkeyTime += mDelta;
		}
	}

	public static void renderSoftkeyBar()
	{
		renderSoftkeyBar( 0 );
	}
	
	public static void renderSoftkeyBar( int yOffset )
	{
		final short FAKE_SOFT_KEY_3 = 753;
		final int SOFT_KEY_Y = 260;
		
		int w = AnimationManager.getAnimFrameWidth(FAKE_SOFT_KEY_3, 0);
		int y = SOFT_KEY_Y;
		for( int j=0; j<240; j+=w )
		{
			AnimationManager.drawAnimFrame( FAKE_SOFT_KEY_3, 0, j, y+yOffset );
		}
		
		// Buttons are skipped during a fade, but the bar background is still drawn.
		if( !Event.PostEffects_isFading() )
			Main.renderSoftkeyButtons(yOffset);
			
		
		
	}

	public static void renderSoftkeyButtons( int yOffset)
	{
		SDKString txt;
		final short X_ADJUST_HAX = 4;
		final short SOFTKEY_X   = 11;
		final short SOFTKEY_RIGHT_X = 229;
		final short SOFT_KEY_Y   = 260;
		final short TEXT_PAD   = 7;
		
		// Each side is drawn only when its command maps to a text id.
		int commandString1 = getCommandString( m_leftCommandID );
		int commandString2 = getCommandString( m_rightCommandID );
		final int width = 25;
		
		//left
		if( commandString1 >= 0 )
		{
			txt = AnimationManager.TextHandler_getString( commandString1 );
			// The label is built in the shared text buffer as an icon string followed by the
			// command text. txt then points to that buffer, so it must be drawn before the buffer
			// is cleared again.
			SDKString out = AnimationManager.TextHandler_clearStringBuffer();
			AnimationManager.TextHandler_appendStringIdToBuffer( 1082 );
			AnimationManager.TextHandler_appendSDKStringToBuffer( txt );
			txt = out;//override with icon
			int slide = popupSize(1, 15, 0, m_leftSoftkeyTime, 400L);
			// The label width is at least 25. For example, a 40-pixel label gives w=40,
			// x=11+40-4=47, a text centre of (11+47)>>1=29, and a touch width of 59.
			int w = Math.max( width, AnimationManager.TextHandler_getStringWidth(txt, 0) );
			int y = SOFT_KEY_Y+slide + yOffset;
			int textHeight = y-TEXT_PAD;
			int x = SOFTKEY_X+w-X_ADJUST_HAX;

			int toPoint = x;
			int tpBlend = (SOFTKEY_X+x)>>1;
			
			ArrayOptimizer.Touch_lskWidth = (w+19);

			AnimationManager.drawAnimFrame( 756, 0, x, y );

			AnimationManager.drawAnimFrame( 754, 0, SOFTKEY_X, y );
			// The join fills from just inside the left cap up to the end piece. In the 40-pixel
			// example it starts at 13 and is 47-11-4=32 wide.
			Main.renderSoftKeyJoin(SOFTKEY_X+2, y, toPoint-SOFTKEY_X-X_ADJUST_HAX);
			AnimationManager.TextHandler_drawString(txt, 0, tpBlend, textHeight, 3);
		}

		//right
		if( commandString2 >= 0 )
		{
			txt = AnimationManager.TextHandler_getString( commandString2 );

			SDKString out = AnimationManager.TextHandler_clearStringBuffer();
			AnimationManager.TextHandler_appendStringIdToBuffer( 1083 );
			AnimationManager.TextHandler_appendSDKStringToBuffer( txt );
			txt = out;//override with icon
			int slide = popupSize(1, 15, 0, m_rightSoftkeyTime, 400L);
			int w = Math.max( width, AnimationManager.TextHandler_getStringWidth(txt, 0) );
			int y = SOFT_KEY_Y+slide + yOffset;
			int textHeight = y-TEXT_PAD;
			// Mirrors the left key from x 229. A 40-pixel label gives x=229-40+4=193, a text
			// centre of (193+229)>>1=211, and a join 229-193-4=32 wide starting at 195.
			int x = SOFTKEY_RIGHT_X-w+X_ADJUST_HAX;


			int tpBlend = (x+SOFTKEY_RIGHT_X)>>1;
			ArrayOptimizer.Touch_rskWidth = (w+19);
			AnimationManager.drawAnimFrame( 756, 0, SOFTKEY_RIGHT_X, y );
			AnimationManager.drawAnimFrame( 754, 0, x, y );
			Main.renderSoftKeyJoin(x+2, y, SOFTKEY_RIGHT_X-x-X_ADJUST_HAX);
			AnimationManager.TextHandler_drawString(txt, 0, tpBlend, textHeight, 3);
		}
	}
	public static void renderSoftKeyJoin( int x, int y, int w )
	{
		int ox = ArrayOptimizer.PMGraphics_getClipX();
		int oy = ArrayOptimizer.PMGraphics_getClipY();
		int ow = ArrayOptimizer.PMGraphics_getClipWidth();
		int oh = ArrayOptimizer.PMGraphics_getClipHeight();

		// Only the horizontal clip is narrowed, to [x, x+w), so frame 755 is cut to the requested
		// width. The original clip is restored afterwards so later drawing is not affected.
		ArrayOptimizer.PMGraphics_setClip( x, oy, w, oh );
		AnimationManager.drawAnimFrame( 755, 0, x, y );
		ArrayOptimizer.PMGraphics_setClip(ox, oy, ow, oh);
	}
	
	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * Interactivity handling
	 **/

	public static int m_loadImageIndex;
	
	/**
	 * Must be called before a series of loadImagesNext calls, because the index is where the next
	 * scan resumes.
	 */
	public static void loadImagesBegin()
	{
		m_loadImageIndex = 0;
	}
	
	public static boolean loadImagesNext( int interactivityFlags )
	{
		return loadImagesNext( interactivityFlags, null, null, 0 );
	}

	/**
	 * d_images holds pairs of (image id, flag word). Each call scans from m_loadImageIndex and
	 * loads at most 3 images whose flags share a bit with interactivityFlags; pairs that do not
	 * match are skipped without counting. It returns true once the end of the table is reached.
	 * For example, with 5 matching pairs the first call loads pairs 0 to 2 and returns false, and
	 * the second loads 3 and 4 and returns true.
	 */
	public static boolean loadImagesNext( int interactivityFlags, int[] usedTexIds, int[] curTexIds, int curTextureIndex )
	{
		int[] images = d_images;
		int images_length = images.length;
		int imagesLoaded = 0;
		int j = 0;
		for( j=m_loadImageIndex; (j<<1)<images_length && imagesLoaded<3; ++j )
		{
			if( (images[(j<<1)+1]&interactivityFlags) != 0 )
			{
				// Load image, retrying after a garbage collection.
				int imageLoadTries = 1;
				boolean imageLoaded;
				// Each image gets at most two attempts, with a forced garbage collection between
				// them.
				while( !(imageLoaded = AnimationManager.loadImage( images[j<<1], usedTexIds, curTexIds, curTextureIndex )) && imageLoadTries < 2 )
				{
					++imageLoadTries;
					Event.PMSystem_forceGC();
				}
				// This branch is taken only when the retry also failed; it returns true, which
				// ends the loading loop early.
				if( !imageLoaded )
				{
					//*** Out of memory.
					
					GlobalConstants.PMDebug_println( 2, "OOM: failed to load image({0})", images[j<<1] );
					
					return true;
				}
				++imagesLoaded;
			}
		}
		// Saved so the next call resumes after the last pair examined.
		m_loadImageIndex = j;
		return (j<<1)==images_length?true:false;
	}
	
	
	public static void loadAllImages( int interactivityFlags )
	{
		loadAllImages( interactivityFlags, null, null, 0 );
	}
	
	/**
	 * Restarts from the first pair and keeps calling loadImagesNext until it reports that it is
	 * finished, so the whole table is processed in one call.
	 */
	public static void loadAllImages( int interactivityFlags, int[] usedTexIds, int[] curTexIds, int curTextureIndex )
	{
		loadImagesBegin();
		while( !loadImagesNext( interactivityFlags, usedTexIds, curTexIds, curTextureIndex) )
		{}
	}
	
	public static void unloadAllImages( int interactivityFlags, int animForceFrame )
	{
		// Pass -1 as animForceFrame to unload frames 0 to 5 of each anim.
		int[] images = d_images;
		int images_length = images.length;
		for( int j=0; (j<<1)<images_length; ++j )
		{
			// Pairs are selected with the same flag-mask rule used for loading.
			if( (images[(j<<1)+1]&interactivityFlags) != 0 )
			{
				int anim = images[j<<1];
				if(animForceFrame == -1 )
				{
					for(int i=6;--i>=0;)
					{
						AnimationManager.unloadImage( anim, i );
					}
				}
				 else
					AnimationManager.unloadImage( anim, animForceFrame );
			}
		}
		
		// Trigger a garbage collection.
		Event.PMSystem_forceGC();
	}
	
	

	
	
	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * Menu
	 **/

	/** menu. Menu is generic and has following slots:
	 *     0: number of items
	 *     1: menuName
	 *     2: activeID
	 *     3: anchorID
	 *     4: maxItems
	 *     5: item1
	 *     6: item2
 	 *       ...
	 */

	 public static void menuClear( short[] menu, int menuName )
	 {
		 // A maximum of -1 turns off windowing, so menuVisible leaves the anchor unchanged.
		 menuClear( menu, menuName, -1 );
	 }
	 
	/** menu. Menu clear. **/
	 public static void menuClear( short[] menu, int menuName, int maximumVisibleItems ) { menu[1] = (short)menuName; menu[2] = 0; menu[3] = 0; menu[4] = (short)maximumVisibleItems; menu[0] = 0; }

	/** menu. Menu append item. **/
	public static void menuAppendItem( short[] menu, int item ) { int n = menu[0]; menu[5+n] = (short)item; menu[0] = (short)(n+1); }

	
	/** menu. Menu contains item. **/
	public static boolean menuContains( short[] menu, int item ) { int nn = menu[0] + 5; for( int i=5; i<nn; ++i ) { if( item == menu[i] ) return true; }; return false; }

	/** menu. Menu copy. Doesn't consider anchor point  and visible items. **/
	public static void menuCopy( short[] dst, short[] src ) { System.arraycopy( src, 0, dst, 0, 5+src[0] ); }

	/** menu. Menu visible. **/
	public static void menuVisible( short[] menu )
	{
		short maximumVisibleItems = menu[4];
		if( maximumVisibleItems <= 0 )
		{
			return;
		}
		short activeID = menu[2];
		short anchorID = menu[3];
		// Moves the anchor so the active item stays within the visible window. For example, with 4
		// visible, anchor 0 and active 5, the anchor becomes max(0, 5-4+1)=2, showing items 2 to
		// 5; moving back to active 1 sets the anchor to 1.
		if( activeID < anchorID )
		{
			anchorID = activeID;
		} else
		if( activeID >= (anchorID + maximumVisibleItems) )
		{
			anchorID = (short)Math.max( 0, (int)activeID - (int)maximumVisibleItems + 1 );
		}
		menu[3] = anchorID;
	}

	/** menu. Menu cursor update. Returns true on changed. **/
	public static boolean menuCursorUpDown( short[] menu )
	{ //*** Task.
		// Cursor up (keep activeID in limits [0; n))
		short nn = menu[0];
		short activeID = menu[2];
		// Up and down both work from the original index and wrap around. With 4 items, up from 0
		// gives (0+3)%4=3. If both are pressed in the same frame, the down result is the one kept.
		if( ArrayHandler.PMInput_isPressed(32) )
		{
			menu[2] = (short)((activeID+nn-1)%nn);
		}
		// Cursor down (keep activeID in limits [0; n))
		if( ArrayHandler.PMInput_isPressed(64) )
		{
			menu[2] = (short)((activeID+1)%nn);
		}
		// Handle anchor.
		if( menu[2] != activeID )
		{
			// Scroller timers are reset only when the selection actually moved, before the anchor
			// is corrected.
			AnimationManager.TextHandler_resetScrollerTimers( 1, nn );
			menuVisible( menu );
			return true;
		}
		return false;
	}
	
	
	/** menu. Menu cursor update. Returns true on changed. **/
	public static boolean menuCursorLeftRight( short[] menu )
	{ //*** Task.
		// Cursor left (keep activeID in limits [0; n))
		short nn = menu[0];
		short activeID = menu[2];
		if( ArrayHandler.PMInput_isPressed(8) && nn>0 )
		{
			menu[2] = (short)((activeID+nn-1)%nn);
		}
		// Cursor right (keep activeID in limits [0; n))
		if( ArrayHandler.PMInput_isPressed(16) && nn>0 )
		{
			menu[2] = (short)((activeID+1)%nn);
		}
		// Handle anchor.
		if( menu[2] != activeID )
		{
			menuVisible( menu );
			AnimationManager.TextHandler_resetScrollers();
			return true;
		}
		return false;
	}

	
    /**
     * Sets the active index to the first slot from 5 to the end of the array that holds id. With
     * no match it changes nothing, and it does not adjust the anchor.
     */
    public static void menuSelectById( short[] menu, int id )
    {
    	for( int i=5; i<menu.length; ++i )
    	{
    		if( menu[i] == id )
    		{
    			menu[2] = (short)(i-5);
    			return;
    		}
    	}
    }

	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * Draw
	 **/

	/** Draw. **/
	public static void drawLoading()
	{
		Intro.LoadingScreen_draw();
	}
	
	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 *  IMAGES
	 **/

	public static int[] d_images;


	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * Load / unload
	 **/

	public static SimData m_simData;
	public static SimWorld m_simWorld;

	/** Load. Game data. **/
	public static void loadGameData( int phase )
	{
		// Called with phases 0, 1 and 2 from init cases 7, 8 and 9, in that order; any other phase
		// does nothing.
		if( phase == 0 )
		{
			loadUIPanels();
		}
		else
		if( phase == 1 )
		{
			m_simWorld = new SimWorld();
		}
		else
		if( phase == 2 )
		{
			m_simData = new SimData();
			m_nextHouseId = 0;
			// Going through the setter also updates the previous zoom-map value by its rules.
			setNextZoomMapId( -1 );
			m_encounterNPCId = -1;
		}
	}
	
	
	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * Data exchanges between the states
	 **/

	public static int m_nextHouseId;
	
	/**
	 * Set next house id.
	 */
	public static void setNextHouseId( int id ) { m_nextHouseId = id; }

	/**
	 * Get next house id.
	 */
	public static int getNextHouseId() { return m_nextHouseId; }
	
	public static int m_nextZoomMapId;
	public static int m_nextZoomMapIdPREV;
	
	/**
	 * Set next zoom map id.
	 */
	public static void setNextZoomMapId( int id )
	{
		// The previous value keeps the last id that was not -1. For example, from 3, setting 5
		// stores 3 and setting -1 stores 3; from -1, setting 7 stores 7 itself.
		if( m_nextZoomMapId != -1 )
			m_nextZoomMapIdPREV = m_nextZoomMapId;
		else
		if( m_nextZoomMapId == -1 && id != -1 )
			m_nextZoomMapIdPREV = id;
		
		m_nextZoomMapId = id;
	}

	/**
	 * Get next zoom map id.
	 */
	public static int getNextZoomMapId() { return m_nextZoomMapId; }
	
	public static int m_encounterPlayerXF;
	public static int m_encounterPlayerZF;
	public static int m_encounterNPCXF;
	public static int m_encounterNPCZF;
	public static int m_encounterNPCId;

	/**
	 * Prepare an interaction/encounter.
	 * 
	 * @param mosNpc
	 */
	public static void setupEncounter( MapObjectSim mosNpc )
	{
		// Setup player info.
		MapObject mos0 = StateInGame.getPlayerSim();
		// The player's position is captured now, so later readers see it as it was at the start of
		// the encounter.
		m_encounterPlayerXF = mos0.getPosX();
		m_encounterPlayerZF = mos0.getPosZ();
		
		// Setup NPC info.
		if( mosNpc != null )
		{
			m_encounterNPCXF = mosNpc.getPosX();
			m_encounterNPCZF = mosNpc.getPosZ();
			m_encounterNPCId = mosNpc.getId();
		}
		else
		{
			// With no NPC only the id is cleared; the NPC coordinates keep their previous values.
			m_encounterNPCId = -1;
		}
		
		// Reset special interaction interference.
		m_nextHouseId = -1;
	}
	
	/** Get player x position in interaction/encounter. **/
	public static int getEncounterPlayerX() { return m_encounterPlayerXF; }

	/** Get player z position in interaction/encounter. **/
	public static int getEncounterPlayerZ() { return m_encounterPlayerZF; }

	/** Get NPC x position in interaction/encounter. **/
	public static int getEncounterNPCX() { return m_encounterNPCXF; }

	/** Get NPC z position in interaction/encounter. **/
	public static int getEncounterNPCZ() { return m_encounterNPCZF; }

	/** Get NPC id in interaction/encounter. **/
	public static int getEncounterNPCId() { return m_encounterNPCId; }

    /* ----------------------------------------------------------------------
     * ----------------------------------------------------------------------
     * Prefab
     */
    

    public static final short lookupSimsUI()
    {
    	// Reads the next short from the currently open file and maps it through the lookup table,
    	// so it is valid only between opening a binary file and closing it.
    	return ArrayHandler.SimsUIConstants_SIMSUI_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
    }
    
    public static short[][] d_uiPanels;

	/** Load. Sdk menus. **/
    public static void loadUIPanels()
    {
		// Expected file layout: a byte panel count; for each panel, a byte pair count followed by
		// pairs of a byte and a looked-up short; then a byte image count followed by pairs of a
		// looked-up short and an int flag word.
		Cursor.ResourceManager_loadBinaryFile( 88 );
		int count = GameConstants.PMFile_readByte();
		short[][] uiPanels = new short[count][];
		for( int i=0; i<count; ++i )
		{
			int count2 = GameConstants.PMFile_readByte();
			short[] uiPanel = new short[count2<<1];
			for( int j=0,t=0; j<count2; ++j )
			{
				uiPanel[t++] = (short)GameConstants.PMFile_readByte();
				uiPanel[t++] = lookupSimsUI();
			}
			uiPanels[i] = uiPanel;
		}
		int count3 = GameConstants.PMFile_readByte();
		int[] images = new int[count3<<1];
		for( int j=0,t=0; j<count3; ++j )
		{
			images[t++] = lookupSimsUI();
			images[t++] = GameConstants.PMFile_readInt();
		}
		// Assigned before the file is closed. This is the table that loadImagesNext and
		// unloadAllImages scan in pairs.
		d_images = images;
		GameConstants.PMFile_closeFile();

		d_uiPanels = uiPanels;
		// Optimize panel code
		d_uiPanels = ArrayOptimizer.Optimize(d_uiPanels);
    }

	/** Get sdk menu. **/
    public static short[] getUIPanel( int id )
    {
    	// Valid only after loadUIPanels has run in init case 7.
    	return d_uiPanels[id];
    }
    
	/* ----------------------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * Feedback anims
	 */

    // Feedback anim for each response index.
    public static final short RESPONSE_ANIMS[] =
	{
			681, 680, 679, 359, 682, 683, 684,
	};
    
    public static int responseToFeedbackAnim(int index)
    {
    	// The low four bits of the index select the table entry.
    	return RESPONSE_ANIMS[(index&0xf)];
    }

	/**
	 * Set the variables required when a drawExternal happens.
	 */
	public static void setVarsOnExternal()
	{
		// Called once each time external drawing begins, as detected by drawExternal.
		Debug.UserInterface_newScrollTimePressed = -1;
	
		GameConstants.Minigame_externalEvent();
	}

	public static void BB_MenuPressed()
	{
		Intro.StateMenu_BB_MenuRequestedSet( true );
	}

}
