/*
 * Slides one logo image per game between three layout states. init turns the landscape percentage
 * tables into pixel tables indexed by [game][position]. setPos and setSceneIndex both retarget the
 * single Transition2d using the current game and position, so changing either moves the logo from
 * wherever it currently is. update advances the transition and draw reads it.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.skeleton.transition.Transition2d;

public class GMGGameLogoView
{
	private static final int LOGO_SPEED = 20;

	private static int SW = 640;
	private static int SH = 360;
	private static int SW2 = SW/2;
	private static int SH2 = SH/2;
	
	private static Transition2d mPos;
	
	private static int mCurrentPositionId;
	
	public static final int POSITION_OFFSCREEN = 0;
	public static final int POSITION_GAMESELECTOR = 1;
	public static final int POSITION_SELECTED = 2;

	private static int[] mGame00PosXP =   {50,50,50};
	private static int[] mGame01PosXP =   {50,50,50};
	private static int[] mGame02PosXP =   {50,50,50};
	private static int[] mGame00PosYP =   {-47,55,20};
	private static int[] mGame01PosYP =   {-47,55,20};
	private static int[] mGame02PosYP =   {-47,55,20};
	
	// landscape positions in percent of the screen size
	private static int[] mGame00PosXL =   {-25,35,50};
	/**
	 * Example: game 2 in the game selector gets 640*83/100=531 and 360*26/100=93. The offscreen Y
	 * is 360*-47/100, which truncates toward zero to -169.
	 */
	private static int[] mGame01PosXL =   {-25,50,50};
	private static int[] mGame02PosXL =   {-25,83,20};
	private static int[] mGame00PosYL =   {-47,26,23};
	private static int[] mGame01PosYL =   {-47,23,23};
	private static int[] mGame02PosYL =   {-47,26,26};

	public static int[][] mPositionsX;
	public static int[][] mPositionsY;
	
	private static int[] mImages = {960,941,922};
	
	private static int mCurrentSceneId;
	
	
	
	public static void init()
	{
		
		// There is one row per game and one column per POSITION_* constant.
		mPositionsX= new int[3][mGame00PosXP.length];
		mPositionsY= new int[3][mGame00PosXP.length];

		for(int i=0;i<mPositionsY[0].length;i++)
		{
			
			mPositionsX[0][i] = SW*mGame00PosXL[i]/100;
			mPositionsX[1][i] = SW*mGame01PosXL[i]/100;
			mPositionsX[2][i] = SW*mGame02PosXL[i]/100;
			
			mPositionsY[0][i] = SH*mGame00PosYL[i]/100;
			mPositionsY[1][i] = SH*mGame01PosYL[i]/100;
			mPositionsY[2][i] = SH*mGame02PosYL[i]/100;
			
			
		}
		
		mCurrentSceneId = 0;
		mCurrentPositionId = POSITION_GAMESELECTOR;
		mPos = new Transition2d(mPositionsX[0][mCurrentSceneId],mPositionsX[mCurrentSceneId][mCurrentSceneId],LOGO_SPEED);
		setPos(mCurrentPositionId);
	}
	public static void deinit()
	{
		mPos=null;
	}
	/**
	 * pos must be 0..2. The target comes from the current game's row.
	 */
	public static void setPos(int pos)
	{
		mCurrentPositionId = pos;
		mPos.Value(mPositionsX[mCurrentSceneId][mCurrentPositionId],mPositionsY[mCurrentSceneId][mCurrentPositionId]);
	}
	
	public static void update(int dt)
	{
		mPos.update();
	}

	public static void draw()
	{
		
		// The image follows the current game index, so that index must be 0..2.
		GMGDraw.drawHeight(mImages[mCurrentSceneId],mPos.Value().X, mPos.Value().Y);
		
	}
	
	/**
	 * The index is stored without a check and immediately used to look up the new target.
	 */
	public static void setSceneIndex(int gameindex)
	{
		mCurrentSceneId = gameindex;
		mPos.Value(mPositionsX[mCurrentSceneId][mCurrentPositionId],mPositionsY[mCurrentSceneId][mCurrentPositionId]);
	}
}
