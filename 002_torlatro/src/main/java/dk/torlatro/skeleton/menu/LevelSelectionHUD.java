/*
 * Draws and drives the level-selection HUD: a lives panel, chest and gold-coin counters that
 * spring into place, and accept and back touch buttons. The constructor registers the button
 * rectangles with Touch and sets each spring from an off-screen start to its resting spot in 16.16
 * fixed point. update runs the springs until all three finish, then switches to idle, where it
 * reads touches and calls StateLevelSelection to leave for the game or the save menu. draw shifts
 * spring values back to pixels and applies the given alpha only to the buttons and touch overlay.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.VarProxy;
import dk.torlatro.skeleton.math.InterpolatorSpring;

public class LevelSelectionHUD
{	
	//****** HUD STATE	
	private int				mState;
	private static final int STATE_ENTERING		 		= 0;
	private static final int STATE_IDLE					= 1;	
	
	private InterpolatorSpring				mSpringLifeBox;	
	private InterpolatorSpring				mSpringGoldcoin;
	private InterpolatorSpring				mSpringChest;	
	
	private static final int BUTTON_ID_ACCEPT	 		= 0;
	private static final int BUTTON_ID_BACK				= 1;	
	private static final int BUTTON_COUNT				= 2;
	
	/**
	 * Four ints per button (left, top, right, bottom), so button i occupies indices 4i to 4i+3.
	 * The length BUTTON_COUNT << 2 is 8.
	 */
	private int[]			mButtonCoords;
	private int[]			mButtonID;
	/**
	 * Per-button pressed flags, refreshed in update and read by draw to nudge each button image by
	 * PRESSED_OFFSET pixels.
	 */
	private boolean[]		mButtonPressed;
		
	private static final int PRESSED_OFFSET 			= 2;
	
	public LevelSelectionHUD ()
	{
		int			i;
		int			idStartX;
		int			idTargetX;
		int			idStartY;
		int			idTargetY;
		int			chestStartY;
		int			chestTargetY;
		
		mState = STATE_ENTERING;
		
		////**** INIT CACHE VARIABLES		
		mButtonCoords = new int[BUTTON_COUNT << 2];
		mButtonID = new int[BUTTON_COUNT];
		mButtonPressed = new boolean[BUTTON_COUNT];
		
		////**** INIT CONTROLS		
		for(i = 0; i < BUTTON_COUNT; i++)
		{
			mButtonPressed[i] = false;
		}		
			
		mButtonID[0] = BUTTON_ID_ACCEPT;			
		// The accept touch area is a 70 by 70 square centered on the bottom button position.
		mButtonCoords[0] = VarProxy.HUD_bottomButtonX - 35;
		mButtonCoords[1] = VarProxy.HUD_bottomButtonY - 35;
		mButtonCoords[2] = VarProxy.HUD_bottomButtonX + 35;
		mButtonCoords[3] = VarProxy.HUD_bottomButtonY + 35;
		
		mButtonID[1] = BUTTON_ID_BACK;
		// The back touch area is a 58 by 58 square centered on the top button position.
		mButtonCoords[4] = VarProxy.HUD_topButtonX - 29;
		mButtonCoords[5] = VarProxy.HUD_topButtonY - 29;
		mButtonCoords[6] = VarProxy.HUD_topButtonX + 29;
		mButtonCoords[7] = VarProxy.HUD_topButtonY + 29;				
		
		Touch.init(BUTTON_COUNT, mButtonCoords, mButtonID, true);	
		
		//**** SPRINGY STUFF		
		mSpringLifeBox = new InterpolatorSpring();
		mSpringGoldcoin = new InterpolatorSpring();
		mSpringChest = new InterpolatorSpring();
		
		// The lives panel starts left of the screen by 188 plus the padding and slides right to
		// the padding. All spring values carry 16 fractional bits, hence the << 16.
		idStartX = -((188 + VarProxy.HUD_screenPadding) << 16);
		idTargetX = VarProxy.HUD_screenPadding << 16;
		
		// Coin and chest start above the top edge, by their resting Y plus 80 and plus 34, and
		// move straight down because their X start and target are equal.
		idStartY = -((VarProxy.HUD_goldcoinY + 80) << 16);
		idTargetY = VarProxy.HUD_goldcoinY << 16;
		
		chestStartY = -((VarProxy.HUD_chestY + 34) << 16);
		chestTargetY = VarProxy.HUD_chestY << 16;
		
		mSpringLifeBox.set(idStartX, (VarProxy.HUD_screenPadding << 16), idTargetX, (VarProxy.HUD_screenPadding << 16));		
		mSpringGoldcoin.set((VarProxy.HUD_goldcoinX << 16), idStartY, (VarProxy.HUD_goldcoinX << 16), idTargetY);		
		mSpringChest.set((VarProxy.HUD_chestX << 16), chestStartY, (VarProxy.HUD_chestX << 16), chestTargetY);		
	}
	
	public void update ()
	{
		int				i;
		
		// Touches are read only after the entry animation. While a dialog is open, the pressed
		// flags keep their last values.
		if(mState == STATE_IDLE)
		{
			//Update touches
			if(!Dialog.isActive())
			{
				for(i = 0; i < BUTTON_COUNT; i++)
				{
					mButtonPressed[i] = (Touch.isDown(mButtonID[i]) || Touch.isPressed(mButtonID[i]));
				}
				
				// Accept is tested first, so if both buttons fire in one frame the game transition
				// wins. Either a release or a press event triggers it.
				if(Touch.wasReleased(BUTTON_ID_ACCEPT) || Touch.isPressed(BUTTON_ID_ACCEPT))
				{	
					StateLevelSelection.transitionToGame();
				}
				else if(Touch.wasReleased(BUTTON_ID_BACK) || Touch.isPressed(BUTTON_ID_BACK))
				{					
					StateLevelSelection.transitionToSaveMenu();
				}								
			}					
		}
		else
		{
			//**** ANIMATE STUFF
			mSpringLifeBox.update(Timer.mDt);
			mSpringChest.update(Timer.mDt);
			mSpringGoldcoin.update(Timer.mDt);
				
			// All three springs must report done before the buttons respond.
			if(mSpringLifeBox.isDone() && mSpringChest.isDone() && mSpringGoldcoin.isDone())
			{
				mState = STATE_IDLE;
			}
		}		
	}
	
	public void draw (int alpha)
	{		
		int					alphaEffect;
		int					i;
		int					x;
		int					y;
		
		// alpha is a 16.16 fraction mapped to 0..255: 65536 gives 255, and 32768 gives 127.
		alphaEffect = (255 * alpha) >> 16;
		
		////**** HP WINDOW	
		x = mSpringLifeBox.getX() >> 16;
		PMImageManager.draw(248, 
				x ,
				mSpringLifeBox.getY() >> 16);
		
		// The lives icons and count follow the sliding panel's X, so they move in with it, while
		// their Y is fixed. The count text ends up HUD_livesX + 44 pixels right of the panel.
		x += VarProxy.HUD_livesX;
		y = VarProxy.HUD_livesY;
		
		//****** DIPLAY HUD TEXT					
		PMImageManager.draw(242, x , y);
		x += 18;
		PMImageManager.draw(247, x, y);
		x += 26;
		
		PMCanvas.PMGraphics_drawString(x, y  - 33, "" + GameState.mLives, 0);
				
		//Draw Hearts
		for(i = 0; i < 3 ; i++)
		{									
		
	        // Three hearts are always drawn, each at its own VarProxy offset added to the panel's
	        // current X. No health value affects how many appear.
	        switch(i)
			{
				case 0:
					x = VarProxy.HUD_health1X + (mSpringLifeBox.getX() >> 16);
					y = VarProxy.HUD_health1Y;
					break;
				case 1:
					x = VarProxy.HUD_health2X + (mSpringLifeBox.getX() >> 16);
					y = VarProxy.HUD_health2Y;
					break;
				case 2:
					x = VarProxy.HUD_health3X + (mSpringLifeBox.getX() >> 16);
					y = VarProxy.HUD_health3Y;
					break;
			}	
			
			PMImageManager.draw(243, x, y);
		}	

        // Only the two buttons and the touch overlay take alphaEffect. The panel, hearts and
        // counters are drawn without it.
        PMImageManager.draw(265, 
                        VarProxy.HUD_topButtonX + ((mButtonPressed[BUTTON_ID_BACK]) ? PRESSED_OFFSET : 0), 
                        VarProxy.HUD_topButtonY + ((mButtonPressed[BUTTON_ID_BACK]) ? PRESSED_OFFSET : 0),
                        false,
                        0,
                        alphaEffect);
        
        PMImageManager.draw(264, 
                        VarProxy.HUD_bottomButtonX + ((mButtonPressed[BUTTON_ID_ACCEPT]) ? PRESSED_OFFSET : 0), 
                        VarProxy.HUD_bottomButtonY + ((mButtonPressed[BUTTON_ID_ACCEPT]) ? PRESSED_OFFSET : 0),
                        false,
                        0,
                        alphaEffect);
        
    	// Chest and coin counters appear only for levels that have any. Each is shown as the
    	// collected count, a plus sign, then the level total.
    	if(Defines.mNumChests[GameState.mLevel] > 0)
    	{	    	
            x = mSpringChest.getX() >> 16;
            y = mSpringChest.getY() >> 16;
    		PMImageManager.draw(743, x, y);
    		x += 40;
    		PMCanvas.PMGraphics_drawString(x, y - 33, "" + GameState.mNumChestsOpened[GameState.mLevel] + "+" + Defines.mNumChests[GameState.mLevel], 0);
    	}
    	
    	if(Defines.mNumGoldCoins[GameState.mLevel] > 0)
    	{	    	
            x = mSpringGoldcoin.getX() >> 16;
            y = mSpringGoldcoin.getY() >> 16;
    		PMImageManager.draw(744, x, y);
    		x += 40;
    		PMCanvas.PMGraphics_drawString(x, y - 33,"" + GameState.mNumGoldCoins[GameState.mLevel] + "+" + Defines.mNumGoldCoins[GameState.mLevel], 0);
    	}
        
        //**** INPUT PROXY ADJUSTMENTS
		InputProxy.setMasterAlpha(alphaEffect);
		InputProxy.drawTouchInput(false);		
	}
	
	/**
	 * Becomes true when all entry springs have finished, the same moment touches start being read.
	 */
	public boolean isHUDReady ()
	{
		return (mState == STATE_IDLE);
	}
}
