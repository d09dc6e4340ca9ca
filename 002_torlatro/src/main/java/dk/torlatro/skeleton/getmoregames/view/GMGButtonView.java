/*
 * A static, single-instance view that slides four images between three layout states and makes
 * three of them pulse when pressed. init copies the landscape tables over the default position
 * tables, then creates one Transition2d per image at row 0 and sets row 1 as its target through
 * setPos. update must run each frame to advance the transitions and the press movements before
 * draw reads their values. deinit drops these objects, so init must run again before any other
 * call. A random timer restarts on every setPos, and in the selected state also whenever it runs
 * out.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.movement.Movement;
import dk.torlatro.skeleton.transition.Transition2d;

public class GMGButtonView
{
	/**
	 * Each speed is passed to the Transition2d constructor for one image. BUTTON_MOVE_SPEED is
	 * passed to every press Movement.
	 */
	private static final int LOGOFULL_SPEED = 20;
	private static final int LOGOFREE_SPEED = 20;
	private static final int LOGOFILM_SPEED = 20;
	private static final int BUTTON_MOVE_SPEED = 10;

	/**
	 * The timer interval is TIME_BLINK_MIN plus a share of TIME_BLINK_RANDOM scaled by
	 * PMRandom.get16()>>16. If get16 returns 32768, the interval is 2500+2500=5000.
	 */
	private static final int  TIME_BLINK_MIN = 2500;
	private static final int  TIME_BLINK_RANDOM = 5000;

	/**
	 * The tables below are built from these values when the class loads, so changing SW or SH
	 * later does not move them.
	 */
	private static int SW = 640;
	private static int SH = 360;
	private static int SW2 = SW/2;
	private static int SH2 = SH/2;

	private static Transition2d mBuyFullPos;
	private static Transition2d mBuyFreePos;
	private static Transition2d mGetFilmPos;
	private static Transition2d mBuyStickerPos;

	public static final int POSITION_OFFSCREEN = 0;
	public static final int POSITION_GAMESELECTOR = 1;
	public static final int POSITION_SELECTED = 2;

	/**
	 * Each table has one row per POSITION_* constant, and each row is an {x,y} pair in pixels. For
	 * example, 640*115/100=736 lies right of the 640-wide screen.
	 */
	public static int[][] mFullPositions =
	{			
		{SW*115/100, SH*65/100},
		{SW*115/100, SH*65/100},
		{SW*85/100, SH*38/100},
	};

	public static int[][] mFreePositions =
	{			
		{SW*-15/100, SH*65/100},
		{SW*-15/100, SH*65/100},
		{SW*15/100, SH*38/100},
	};

	public static int[][] mFilmPositions =
	{			
		{SW*110/100, SH*-10/100},
		{SW*110/100, SH*-10/100},
		{SW*110/100, SH*-10/100},
	};

	public static int[][] mBuyPositions =
	{			
		{SW*110/100, SH*65/100},
		{SW*110/100, SH*65/100},
		{SW*72/100, SH*43/100},
	};

	
	/**
	 * init copies these landscape tables into the tables above. For example, the selected full
	 * button ends up at 640*82/100=524 and 360*27/100=97.
	 */
	public static int[][] mFullLandscapePositions =
	{			
		{SW*110/100, SH*16/100},
		{SW*110/100, SH*16/100},
		{SW*82/100, SH*27/100},
	};

	public static int[][] mFreeLandscapePositions =
	{			
		{SW*-15/100, SH*16/100},
		{SW*-15/100, SH*16/100},
		{SW*18/100, SH*27/100},
	};

	public static int[][] mFilmLandscapePositions =
	{			
		{SW*110/100, SH*-10/100},
		{SW*110/100, SH*-10/100},
		{SW*110/100, SH*-10/100},
	};

	public static int[][] mBuyLandscapePositions =
	{			
		{SW*110/100, SH*16/100},
		{SW*110/100, SH*16/100},
		{SW*90/100, SH*27/100},
	};
	/**
	 * Indexed by mCurrentImageId, which setSceneIndex sets, so draw needs that index to be 0..2.
	 */
	private static int[] mFullImages = new int[] {956,937,918};
	private static int[] mFreeImages = new int[] {955,936,917};
	/**
	 * Holds the last setPos argument. update restarts the timer only when this is
	 * POSITION_SELECTED.
	 */
	private static int mCurrentPosition;

	
	/**
	 * Each press offset from these movements is added to the draw scale of its button.
	 */
	private static Movement mFullButtonMove;
	private static Movement mFreeButtonMove;
	private static Movement mFilmButtonMove;

	private static int mCurrentImageId;
	
	private static int mTime;
	private static int mTimeStamp;
	
	public static void init()
	{
		// landscape layout replaces the default positions
		for(int i=0;i<mFullPositions.length;i++)
		{
			for(int j=0;j<mFullPositions[0].length;j++)
			{
				mFullPositions[i][j] = mFullLandscapePositions[i][j]; 
				mFreePositions[i][j] = mFreeLandscapePositions[i][j]; 
				mFilmPositions[i][j] = mFilmLandscapePositions[i][j]; 
				mBuyPositions[i][j] = mBuyLandscapePositions[i][j]; 
			}
		}
		
		// Each transition starts at the row-0 (offscreen) coordinates before setPos assigns the
		// game-selector row.
		mBuyFullPos = new Transition2d(mFullPositions[0][0],mFullPositions[0][1],LOGOFULL_SPEED);
		mBuyFreePos = new Transition2d(mFreePositions[0][0],mFreePositions[0][1],LOGOFREE_SPEED);
		mGetFilmPos = new Transition2d(mFilmPositions[0][0],mFilmPositions[0][1],LOGOFILM_SPEED);
		mBuyStickerPos = new Transition2d(mFullPositions[0][0],mFullPositions[0][1],LOGOFULL_SPEED);
		
		setPos(POSITION_GAMESELECTOR);

		mTime = 0;
		mTimeStamp = TIME_BLINK_MIN+(PMRandom.get16()*TIME_BLINK_RANDOM>>16); 
		
		mCurrentImageId = 0;
		
		mFullButtonMove = new Movement( BUTTON_MOVE_SPEED );
		mFreeButtonMove = new Movement( BUTTON_MOVE_SPEED );
		mFilmButtonMove = new Movement( BUTTON_MOVE_SPEED );
	}
	
	public static void deinit()
	{
		mBuyFullPos=null;
		mBuyFreePos=null;
		mGetFilmPos=null;
		mBuyStickerPos=null;
		mFullButtonMove=null;
		mFreeButtonMove=null;
		mFilmButtonMove=null;
	}
	
	/**
	 * pos indexes the position tables and must be 0..2. Each call also restarts the timer.
	 */
	public static void setPos(int pos)
	{	
		mTime = 0;
		mTimeStamp = TIME_BLINK_MIN+(PMRandom.get16()*TIME_BLINK_RANDOM>>16);
		
		mCurrentPosition=pos;
		
		mBuyFullPos.Value(mFullPositions[pos][0],mFullPositions[pos][1]);
		mBuyFreePos.Value(mFreePositions[pos][0],mFreePositions[pos][1]);
		mGetFilmPos.Value(mFilmPositions[pos][0],mFilmPositions[pos][1]);
		mBuyStickerPos.Value(mBuyPositions[pos][0],mBuyPositions[pos][1]);
		
	}
	
	public static void update(int dt)
	{
		mTime += dt;
		
		// In the other states mTime keeps growing and is reset only by setPos.
		if(mTime>mTimeStamp&&mCurrentPosition==POSITION_SELECTED)
		{
			mTime = 0;
			mTimeStamp = TIME_BLINK_MIN+(PMRandom.get16()*TIME_BLINK_RANDOM>>16); 
		}
		
		mBuyFullPos.update();
		mBuyFreePos.update();
		mGetFilmPos.update();
		mBuyStickerPos.update();

		mFullButtonMove.update();
		mFreeButtonMove.update();
		mFilmButtonMove.update();
	}
	
	public static void draw()
	{
		// The movement value is added to SCALEFACTOR_HEIGHT, and drawHeight then multiplies that
		// sum with SCALEFACTOR_HEIGHT using PMMath.MUL.
		GMGDraw.drawHeight(mFullImages[mCurrentImageId],mBuyFullPos.Value().X, mBuyFullPos.Value().Y,GMGDraw.SCALEFACTOR_HEIGHT+mFullButtonMove.Value());
		// The free image is drawn only when the image index is neither 1 nor 2.
		if(mCurrentImageId!=1&&mCurrentImageId!=2)
		{
			GMGDraw.drawHeight(mFreeImages[mCurrentImageId],mBuyFreePos.Value().X, mBuyFreePos.Value().Y,GMGDraw.SCALEFACTOR_HEIGHT+mFreeButtonMove.Value());
		}

		GMGDraw.drawHeight(907,mGetFilmPos.Value().X, mGetFilmPos.Value().Y,GMGDraw.SCALEFACTOR_HEIGHT+mFilmButtonMove.Value());
		
		//draws BUY STICKER
		GMGDraw.drawHeight(914,mBuyStickerPos.Value().X, mBuyStickerPos.Value().Y);
	}

	/**
	 * Ids 0, 1 and 2 start the full, free and film pulses. Any other id is ignored.
	 */
	public static void pushButton(int id)
	{
		switch(id)
		{
			case 0: mFullButtonMove.move(0x8000); break;
			case 1: mFreeButtonMove.move(0x8000);break;
			case 2: mFilmButtonMove.move(0x8000);break;
		}
	}

	/**
	 * The value is stored without a range check. draw later uses it as an index.
	 */
	public static void setSceneIndex(int gameindex)
	{
		mCurrentImageId = gameindex;
	}
}
