/*
 * Shows one of three description images for the current game, with left and right arrows. update
 * advances the transitions, polls GMGMainView for the game index through updateGameId, and
 * completes any pending description change. A change is a handshake: slideInput slides the text to
 * the game-selector Y and sets mbChangingDesc. Once mPosY stops moving, update takes the index
 * from GMGBackgroundView.getCurrentIndex() and slides the text back to the selected Y. init must
 * run first, because setPos, update and draw use the objects it creates.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.Transition;
import dk.torlatro.skeleton.movement.Movement;

public class GMGGameDescView
{
	private static final int LOGO_SPEED = 20;

	private static int SW2 = 320;
	private static int SH2 = 180;

	private static Transition mPosArrowLeftX;
	private static Transition mPosArrowRightX;
	private static Transition mPosX;
	private static Transition mPosY;
	
	private static Movement mButtonMoveLeft;
	private static Movement mButtonMoveRight;
	
	private static final int SW = 640;
	private static final int SH = 360;
	
	public static final int POSITION_OFFSCREEN = 0;
	public static final int POSITION_GAMESELECTOR = 1;
	public static final int POSITION_SELECTED = 2;
	
	/**
	 * init replaces the onscreen values with the landscape ones, so the arrows rest at x 140 and
	 * 492. Offscreen they sit at -32 and 672, beyond the 640-wide screen.
	 */
	private static int LEFTARROW_OFFSCREEN = -32;
	private static int LEFTARROW_ONSCREEN = 32;
	private static int LEFTARROW_LANDSCAPE_ONSCREEN = 140;
	private static int RIGHTARROW_OFFSCREEN = 672;
	private static int RIGHTARROW_ONSCREEN = 608;
	private static int RIGHTARROW_LANDSCAPE_ONSCREEN = 492;
	
	/**
	 * These are Y values per POSITION_* constant. 432 lies below the 360-high screen.
	 */
	public static int[] mDescYPositions = {432,432,324};

	/**
	 * Points at one of the three per-game arrays chosen by updateGameId, and is indexed by
	 * mTextIndex.
	 */
	private static int[] mTextImages;
	private static int[] mTextImages00 = {965,966,967};
	private static int[] mTextImages01 = {946,947,948};
	private static int[] mTextImages02 = {927,928,929};

	private static int[] mLeftImages = new int[] {968,949,930};
	private static int[] mRightImages = new int[] {969,950,931};
	
	
	private static int mNewTextIndex; //new scene number (0-2)
	private static int mTextIndex; //current scene number (0-2)
	private static int mSceneId; //selected game
	private static int IMAGE_DISTANCE=640;
	
	private static boolean mbRemovingDesc;
	private static boolean mbChangingDesc;
	
	public static void init()
	{
		LEFTARROW_ONSCREEN = LEFTARROW_LANDSCAPE_ONSCREEN;
		RIGHTARROW_ONSCREEN = RIGHTARROW_LANDSCAPE_ONSCREEN;
		mPosX = new Transition(0,LOGO_SPEED);
		mPosY = new Transition(mDescYPositions[0],LOGO_SPEED);
		
		// No real index equals -1, so the first updateGameId call always picks a text array.
		mSceneId = -1;
		
		mTextIndex = 0;
		mNewTextIndex =0;
		
		mButtonMoveLeft = new Movement( 10 );
		mButtonMoveRight = new Movement( 10 );
			    		
		mPosArrowLeftX = new Transition(LEFTARROW_OFFSCREEN,10);
		mPosArrowRightX = new Transition(RIGHTARROW_OFFSCREEN,10);
		
		setPos(POSITION_GAMESELECTOR);	
		updateGameId();
		
	}
	public static void deinit()
	{
		mPosX=null;
		mPosY=null;
		mPosArrowLeftX=null;
		mPosArrowRightX=null;
		mButtonMoveLeft=null;
		mButtonMoveRight=null;
	}
	
	
	public static void setPos(int pos)
	{
		mPosY.Value(mDescYPositions[pos]);
		// Entering the selected state resets the text to the first description and brings both
		// arrows onscreen.
		if(pos==POSITION_SELECTED)
		{
			mPosX.actualValue(0);
			mTextIndex = 0;
			mNewTextIndex =0;
			mbRemovingDesc = false;
			mbChangingDesc=false;
			
			mPosArrowLeftX.Value(LEFTARROW_ONSCREEN);
			mPosArrowRightX.Value(RIGHTARROW_ONSCREEN);
		}
		else
		{
			mPosArrowLeftX.Value(LEFTARROW_OFFSCREEN);
			mPosArrowRightX.Value(RIGHTARROW_OFFSCREEN);
			// Leaving the selected state sends both arrows offscreen and forces the text to the
			// game-selector Y.
			mNewTextIndex = mTextIndex;
			mPosY.Value(mDescYPositions[POSITION_GAMESELECTOR]);
		}
	}
	
	public static void update(int dt)
	{
		mPosX.update();
		mPosY.update();

		
		updateGameId();

		mPosArrowLeftX.update();
		mPosArrowRightX.update();
		
		mButtonMoveLeft.update();
		mButtonMoveRight.update();
		
		// Waiting for mPosY to stop lets the old text finish sliding out first. A negative
		// loadState means no index yet, so the check repeats next frame.
		if(mbChangingDesc&&!mPosY.isMoving())
		{
			int loadState = GMGBackgroundView.getCurrentIndex();
			//new desciption added
			if(loadState>=0)
			{
				mbChangingDesc = false;

				mNewTextIndex = loadState;
				mTextIndex = mNewTextIndex;

				mPosY.Value(mDescYPositions[POSITION_SELECTED]);
			}
		}
	}

	public static void draw()
	{

		int yTemp = mPosY.Value();
		
		// IMAGE_DISTANCE/2 = 320, the horizontal centre of the 640-wide screen.
		GMGDraw.draw(mTextImages[mTextIndex],IMAGE_DISTANCE/2,yTemp);

		// The arrows always use the selected Y and move only along x.
		yTemp = mDescYPositions[POSITION_SELECTED];
		
		// The arrow images are indexed by mSceneId, so the game index must be 0..2.
		GMGDraw.draw(mLeftImages[mSceneId],mPosArrowLeftX.Value(),yTemp,GMGDraw.SCALEFACTOR+mButtonMoveLeft.Value());
		GMGDraw.draw(mRightImages[mSceneId],mPosArrowRightX.Value(),yTemp,GMGDraw.SCALEFACTOR+mButtonMoveRight.Value());
		
		
	}
	/**
	 * Key 2 steps forward and pulses the right arrow, and key 3 steps back and pulses the left
	 * arrow. Any other value still starts the slide-out and the wait for a new index.
	 */
	public static void slideInput(int keys)
	{
		switch(keys)
		{
			case 2:
			{
				mNewTextIndex++;
				mButtonMoveRight.move(0x8000);
				PMAudio.play(26);
			}break;
			
			case 3:
			{
				mButtonMoveLeft.move(0x8000);
				mNewTextIndex--;
				PMAudio.play(26);
			}break;
		}		
		mPosY.Value(mDescYPositions[POSITION_GAMESELECTOR]);
		mbChangingDesc=true;
	}
	
	/**
	 * Runs every frame but reassigns mTextImages only when the game index changes. Any index other
	 * than 1 or 2 uses the first game's texts.
	 */
	private static void updateGameId()
	{
		int sceneIds = GMGMainView.getSceneIndex();
	
		if(mSceneId!=sceneIds)
		{
			switch(sceneIds)
			{
				case 1: mTextImages = mTextImages01; break;
				case 2: mTextImages = mTextImages02; break;
				default: mTextImages = mTextImages00; break;
			}
			mSceneId = sceneIds;
		}
	
	
	}
}
