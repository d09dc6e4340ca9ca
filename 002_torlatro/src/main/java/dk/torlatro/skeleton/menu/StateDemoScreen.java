/*
 * Shows a demo screen with a text box and a back button, then leaves either to state 2 or, through
 * the curtain animation, to state 9. init builds the touch areas and starts a transition in;
 * update runs a small state machine once per frame, and draw renders the screen with curtains on
 * top. wasActivated decides the behaviour: when false, the screen transitions out as soon as it
 * becomes idle; when true, a tap or fire press starts the get-more-games curtain. While
 * PMStateManager.lastState is 9, update does nothing and draw paints black.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.TransitionEffect;
import dk.torlatro.skeleton.getmoregames.StateGetMoreGames;

public class StateDemoScreen
{
	private static final int STATE_TRANSITION_IN 			= 0;
	private static final int STATE_DEMO_SCREEN 			    = 1;
	private static final int STATE_TRANSITION_OUT			= 2;
	private static final int STATE_TRANSITION_TO_GMG		= 3;
	
	private static int mState;

	private static final int BUTTON_ID_URL					= 0;
	private static final int BUTTON_ID_BACK					= 1;
	private static final int BUTTON_COUNT					= 2;
	
	private static int[]					mButtonCoords;
	private static int[]					mButtonID;
	
	public static boolean wasActivated = false;
	public static int inGameExitState = 0;
		
	public static void init (int ingamestate)
	{		
		inGameExitState = ingamestate;
		PMFile.loadScreen = true;
		//**** INIT CACHE VARIABLES		
		mButtonCoords = new int[BUTTON_COUNT << 2];
		mButtonID = new int[BUTTON_COUNT];
		
		mButtonID[0] = BUTTON_ID_URL;
		// The URL area is everything below the 51-pixel top strip, across the full 640 width.
		mButtonCoords[0] = 0;
		mButtonCoords[1] = (51);
		mButtonCoords[2] = (640);
		mButtonCoords[3] = (360);
			
		mButtonID[1] = BUTTON_ID_BACK;
		// The back area is the top-right 80 by 51 corner, which the URL area does not overlap.
		mButtonCoords[4] = (560);
		mButtonCoords[5] = 0;
		mButtonCoords[6] = (640);
		mButtonCoords[7] = (51);
		
		Touch.init(BUTTON_COUNT, mButtonCoords, mButtonID, false);
		
		mState = STATE_TRANSITION_IN; 
		TransitionEffect.init(false);

		SoundBuffer.init();
		MusicBuffer.play(20);

		Timer.initTimer();
		
		PMFile.loadScreen = false;	
		
		/* Coming from state 9 leads straight back to the game state */
		if (PMStateManager.lastState == 9)
		{
			PMStateManager.set(2, 0);
		}		
	}
	
	public static void deinit ()
	{
		PMImageManager.unloadAll();
	}
	
	private static int gmgParam = 0;
	
	/**
	 * Stores the parameter for PMStateManager.set(9, ...) and moves to STATE_TRANSITION_TO_GMG,
	 * which waits until the curtains stop.
	 */
	public static void gotoGetMoreGames(int parameter)
	{
		StateDemoScreen.gmgParam = parameter;
		StateGetMoreGames.setCurtain(2);
		StateDemoScreen.mState = STATE_TRANSITION_TO_GMG;
	}
	
	public static void update ()
	{
		// Matches the early state switch in init: in this case no timer, input, drawing or
		// PMSystem.nextFrame happens.
		if (PMStateManager.lastState == 9) return;		
		
		Timer.updateTimer();
		
		switch(mState)
		{
			case STATE_TRANSITION_TO_GMG:
				// draw keeps drawing the curtains while they move. The switch to state 9 passes
				// along gmgParam.
				if (!StateGetMoreGames.isCurtainsMoving())
				{
					PMStateManager.set(9, gmgParam);
				}
				draw();
				break;
			
			//**** TRANSITION IN
			case STATE_TRANSITION_IN:
				if(TransitionEffect.update())
				{
					mState = STATE_DEMO_SCREEN;
				}
				
				draw();
				TransitionEffect.draw();
				
				break;

			//**** DEMO SCREEN
			case STATE_DEMO_SCREEN:

				//**** ESCAPE
                if(!wasActivated)
                {
                    // Without activation the screen does not wait for input and begins
                    // transitioning out on its first idle frame.
                    mState = STATE_TRANSITION_OUT;
                    TransitionEffect.init(true);
                }
				
				if(Touch.wasReleased(BUTTON_ID_URL) || InputProxy.isPressedFire())
				{
					if(wasActivated)
					{
						gotoGetMoreGames(1);
						// Clearing the flag means a later visit to this screen leaves straight
						// away unless the flag is set again.
						wasActivated = false;
					}
					else
					{
						mState = STATE_TRANSITION_OUT;
						TransitionEffect.init(true);
					}
				}	
				else if(Touch.wasReleased(BUTTON_ID_BACK) || InputProxy.isPressedBack())
				{
					mState = STATE_TRANSITION_OUT;
					TransitionEffect.init(true);
				}				
				
				draw();
				
				break;
			
			//**** TRANSITION OUT
			case STATE_TRANSITION_OUT:
				{
					if(TransitionEffect.update())
					{
						// State 2 is the exit for the back button, a tap without activation, and
						// the automatic escape.
						PMStateManager.set(2, 0);
					}
					
					draw();
					TransitionEffect.draw();
					
					break;
				}
		}
		
		PMSystem.nextFrame();
	}

	private static void draw()
	{				
		if (PMStateManager.lastState == 9)
		{	
			PMCanvas.PMGraphics_setColor(0, 0, 0);
			PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);
			return;
		}
		
		// The background image is centered at (320, 180) at scale 1 << 16, which is 1.0.
		PMImageManager.draw(0, 640 >> 1, 360 >> 1, 1 << 16, 1 << 16);

		PMCanvas.PMGraphics_drawStringBox(283, 123, 278, 161, PMText.getText(393216) , 1, 0, 200, false);
		
		PMImageManager.draw(265, 588, 36);
		

		// Curtains are drawn last so they cover the screen during the get-more-games transition.
		StateGetMoreGames.drawCurtains();
	}
}
