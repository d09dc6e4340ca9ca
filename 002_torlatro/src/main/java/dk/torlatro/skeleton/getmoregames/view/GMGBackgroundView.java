/*
 * Animates the layered background of the more-games screen. Five vertical Transitions move the
 * game background, covers and screenshot strip between three layouts, and a horizontal Transition
 * scrolls the current game's screenshots. setPos chooses a layout, update advances every
 * transition and wraps the strip past either end, and draw paints the layers for the current game
 * index. slideInput steps the strip, and GMGMainView is called back once the offscreen layout has
 * stopped moving.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.skeleton.Transition;
import dk.torlatro.skeleton.animation.Animation;
import dk.torlatro.skeleton.point.Point;

public class GMGBackgroundView
{
	private static final int LOGO_SPEED = 20;

	public static final int SLIDEUP = 0;
	public static final int SLIDEDOWN = 1;
	public static final int SLIDELEFT = 2;
	public static final int SLIDERIGHT = 3;

	/**
	 * Working screen size; SW2 and SH2 are its centre, where the movie and layers are drawn.
	 */
	private static int SW = 640;
	private static int SH = 360;
	private static int SW2 = 320;
	private static int SH2 = 180;

	private static Transition mPosGameBG;
	private static Transition mPosMiddleCover;
	private static Transition mPosScreenshots;
	private static Transition mPosLowerCover;
	private static Transition mForegroundBottom;

	public static final int POSITION_OFFSCREEN = 0;
	public static final int POSITION_GAMESELECTOR = 1;
	public static final int POSITION_SELECTED = 2;

	private static int mPositionId;

	/**
	 * Y targets per layout, indexed by the POSITION_ constants and computed from SH; init
	 * overwrites them with the landscape tables.
	 */
	public static int[] mPositionsGameBG =
		{
			( ( SH * -50 ) / 100 ),
			( ( SH * 32 ) / 100 ),
			( ( SH * 0 ) / 100 ),
		};
	
	public static int[] mPositionsMiddleCover =
		{
			( ( SH * 200 ) / 100 ),
			( ( SH * 79 ) / 100 ),
			( ( SH * 20 ) / 100 ),
		};
	
	public static int[] mPositionsScreenshots =
		{
			( ( SH * 200 ) / 100 ),
			( ( SH * 100 ) / 100 ),
			( ( SH * 42 ) / 100 ),
		};
	
	public static int[] mPositionsLowerCover =
		{
			( ( SH * 200 ) / 100 ),
			( ( SH * 105 ) / 100 ),
			( ( SH * 95 ) / 100 ),
		};
	
	public static int[] mPositionsLowerDeco =
		{
			( ( SH * 200 ) / 100 ),
			( ( SH * 110 ) / 100 ),
			( ( SH * 95 ) / 100 ),
		};
	
	/**
	 * Source tables that init copies in; this one gives -270, 158 and 0, and the middle cover's
	 * -13 percent truncates to -46.
	 */
	public static int[] mPositionsLandscapeGameBG =
		{
			( ( SH * -75 ) / 100 ),
			( ( SH * 44 ) / 100 ),
			( ( SH * 0 ) / 100 ),
		};
		
	public static int[] mPositionsLandscapeMiddleCover =
		{
			( ( SH * 200 ) / 100 ),
			( ( SH * 115 ) / 100 ),
			( ( SH * -13 ) / 100 ),
		};
		
	public static int[] mPositionsLandscapeScreenshots =
		{
			( ( SH * 150 ) / 100 ),
			( ( SH * 150 ) / 100 ),
			( ( SH * 20 ) / 100 ),
		};
		
	public static int[] mPositionsLandscapeLowerCover =
		{
			( ( SH * 150 ) / 100 ),
			( ( SH * 150 ) / 100 ),
			( ( SH * 95 ) / 100 ),
		};
					
	public static int[] mPositionsLandscapeLowerDeco =
		{
			( ( SH * 150 ) / 100 ),
			( ( SH * 150 ) / 100 ),
			( ( SH * 95 ) / 100 ),
		};

	private static Animation mTopAnimation;
	private static int mMovieScaleFactor;
	// movie resource ids, one per game
	private static short[] mTopMovies =
		{
			-3224,
			-28005,
			23534,
		};

	// image resource ids, one per game
	private static int[] mCenterImages =
		{
			957,
			938,
			919,
		};

	/**
	 * Like the arrays above, each is indexed by the current game.
	 */
	private static int[] mLowerImages =
		{
			958,
			939,
			920,
		};

	private static int[] mForegroundTopImages =
		{
			971,
			952,
			933,
		};

	private static int[] mForegroundBottomImages =
		{
			972,
			953,
			934,
		};

	private static int[] mSlideshowImages =
		{
			970,
			951,
			932,
		};

	/**
	 * Points at one of the three per-game sets; updateGameId reselects it on every update.
	 */
	private static int[] mScreenshotImages;
	private static int[] mScreenshotImages00 =
		{
			961,
			962,
			963,
		};

	private static int[] mScreenshotImages01 =
		{
			942,
			943,
			944,
		};

	private static int[] mScreenshotImages02 =
		{
			923,
			924,
			925,
		};

	/**
	 * Screenshot slot the strip scrolls to; slideInput lets it reach -1 or one past the last, and
	 * update wraps both cases.
	 */
	private static int mScreenshotIndex;
	private static int mCurrentSceneIndex;
	private static int mDeltaFromCenter;
	private static int mOffset;

	private static int VIRTUAL_WIDTH = 640;
	
	/**
	 * Horizontal spacing between screenshots in pixels, set to 640 by init.
	 */
	private static int mScreenshotDistance;

	/**
	 * Horizontal scroll of the strip; a value of distance times index centres that screenshot.
	 */
	private static Transition mScreenshotPosX;

	public static void init()
	{
		for ( int i = 0; i < mPositionsLowerDeco.length; i++ )
		{
			mPositionsLowerDeco[ i ] = mPositionsLandscapeLowerDeco[ i ];
			mPositionsGameBG[ i ] = mPositionsLandscapeGameBG[ i ];
			mPositionsMiddleCover[ i ] = mPositionsLandscapeMiddleCover[ i ];
			mPositionsScreenshots[ i ] = mPositionsLandscapeScreenshots[ i ];
			mPositionsLowerCover[ i ] = mPositionsLandscapeLowerCover[ i ];
		}
		
		mPositionId = POSITION_GAMESELECTOR;

		mPosGameBG = new Transition( mPositionsGameBG[ mPositionId ], LOGO_SPEED );
		mPosMiddleCover = new Transition( mPositionsMiddleCover[ mPositionId ], LOGO_SPEED );
		mPosScreenshots = new Transition( mPositionsScreenshots[ mPositionId ], LOGO_SPEED );
		mPosLowerCover = new Transition( mPositionsLowerCover[ mPositionId ], LOGO_SPEED );
		mForegroundBottom = new Transition( mPositionsLowerDeco[ mPositionId ], LOGO_SPEED );

		mTopAnimation = new Animation( mTopMovies );
		mTopAnimation.setTarget( 2 );
		mTopAnimation.setPos( SW2, SH2 );

		updateGameId();

		mMovieScaleFactor = ( SW * 65536 ) / VIRTUAL_WIDTH;
		mOffset = 0;
		mDeltaFromCenter = 0;
		mScreenshotIndex = 0;
		mCurrentSceneIndex = 0;

		mScreenshotDistance = 640;
		mScreenshotPosX = new Transition( 0, LOGO_SPEED );
	}

	public static void deinit()
	{
		mPosGameBG = null;
		mPosMiddleCover = null;
		mPosScreenshots = null;
		mPosLowerCover = null;
		mTopAnimation = null;
		mScreenshotPosX = null;
		mForegroundBottom = null;
	}

	/**
	 * Retargets every vertical layer to the chosen layout; entering the selected layout also
	 * resets the strip's current value and index to 0.
	 */
	public static void setPos( int aPositionId )
	{
		mPositionId = aPositionId;

		mPosGameBG.Value( mPositionsGameBG[  mPositionId ] );
		mPosMiddleCover.Value( mPositionsMiddleCover[  mPositionId ] );
		mPosScreenshots.Value( mPositionsScreenshots[  mPositionId ] );
		mPosLowerCover.Value( mPositionsLowerCover[  mPositionId ] );
		mForegroundBottom.Value( mPositionsLowerDeco[  mPositionId ] );

		switch ( mPositionId )
		{
			case POSITION_SELECTED:
			{
				mScreenshotPosX.actualValue( 0 );
				mScreenshotIndex = 0;
				break;
			}
		}
	}

	public static void update( int aDelta )
	{
		mPosGameBG.update();
		mPosMiddleCover.update();
		mPosScreenshots.update();
		mPosLowerCover.update();
		mForegroundBottom.update();
		mTopAnimation.update();
		// The movie follows the game background layer's vertical position.
		mTopAnimation.setPos( SW2, mPosGameBG.Value() );

		updateGameId();
		mScreenshotPosX.update();

		// wrap around past the last screenshot
		if ( mScreenshotIndex >= mScreenshotImages.length && mScreenshotPosX.Value() >= SW * mScreenshotIndex )
		{
			// With three screenshots, once the index is 3 and the scroll reaches 1920, the strip
			// jumps to -640 and heads for 0, so the first screenshot slides in from the right as
			// if it followed the last.
			mScreenshotIndex = 0;
			mScreenshotPosX.actualValue( -mScreenshotDistance );
			mScreenshotPosX.Value( mScreenshotDistance * mScreenshotIndex );
		}

		// wrap around before the first screenshot
		if ( mScreenshotIndex < 0 && mScreenshotPosX.Value() <= -SW )
		{
			// The mirror case: from index -1 at -640, the strip jumps to 1920 and heads for 1280,
			// bringing the last screenshot in from the left.
			mScreenshotIndex = mScreenshotImages.length - 1;
			mScreenshotPosX.actualValue( mScreenshotDistance * ( mScreenshotIndex + 1 ) );
			mScreenshotPosX.Value( mScreenshotDistance * ( mScreenshotIndex ) );
		}

		if ( mPositionId == POSITION_OFFSCREEN )
		{
			// The callback repeats on every update while the offscreen layout stays at rest.
			if ( !mPosGameBG.isMoving() )
			{
				GMGMainView.positionOffscreenCallback();
			}
		}
	}

	/**
	 * Layers are drawn in this order, so the centre image is drawn last.
	 */
	public static void draw()
	{
		mTopAnimation.draw( new Point(), 0, 65536 );

		GMGDraw.draw( mSlideshowImages[ mCurrentSceneIndex ], SW2, mPosScreenshots.Value() );
		drawScreenshots();
		GMGDraw.draw( mForegroundTopImages[ mCurrentSceneIndex ], SW2, mPosScreenshots.Value() );
		GMGDraw.draw( mForegroundBottomImages[ mCurrentSceneIndex ], SW2, mForegroundBottom.Value() );
		GMGDraw.draw( mLowerImages[ mCurrentSceneIndex ], SW2, mPosLowerCover.Value() );
		GMGDraw.draw( mCenterImages[ mCurrentSceneIndex ], SW2, mPosMiddleCover.Value() );
	}

	private static void drawScreenshots()
	{
		for ( int i = 0; i < mScreenshotImages.length; i++ )
		{
			// For example, with the scroll at 640, screenshot 1 lands at 640 + 320 - 640 = 320,
			// the screen centre.
			int x = ( mScreenshotDistance * i + ( mScreenshotDistance / 2 ) );
			GMGDraw.drawHeight( mScreenshotImages[ i ], x - mScreenshotPosX.Value(), mPosScreenshots.Value() );
		}
	}

	/**
	 * SLIDELEFT raises the index and SLIDERIGHT lowers it; the clamp keeps it between -1 and the
	 * length, where update's wrap checks catch it.
	 */
	public static void slideInput( int aDirection )
	{
		switch ( aDirection )
		{
			case SLIDELEFT:
			{
				mScreenshotIndex++;
				break;
			}

			case SLIDERIGHT:
			{
				mScreenshotIndex--;
				break;
			}
		}

		mScreenshotIndex = Math.max( -1, Math.min( mScreenshotImages.length, mScreenshotIndex ) );
		mScreenshotPosX.Value( mScreenshotDistance * mScreenshotIndex );
	}

	private static void updateGameId()
	{
		// Runs on every update, so setSceneIndex takes effect on the next frame; an unknown index
		// falls back to the first screenshot set.
		mTopAnimation.setMovie( mCurrentSceneIndex );

		switch ( mCurrentSceneIndex )
		{
			case 0:
			{
				mScreenshotImages = mScreenshotImages00;
				break;
			}

			case 1:
			{
				mScreenshotImages = mScreenshotImages01;
				break;
			}

			case 2:
			{
				mScreenshotImages = mScreenshotImages02;
				break;
			}

			default:
			{
				mScreenshotImages = mScreenshotImages00;
				break;
			}
		}
	}

	public static int deltaFromCenter()
	{
		return mDeltaFromCenter;
	}

	/**
	 * Accumulates the per-frame movement that GMGLogic forwards on the game page.
	 */
	public static void setOffset( int aOffset )
	{
		mOffset += aOffset;
	}

	/**
	 * A position past the last screenshot reports -1, the same value as the slot before the first.
	 */
	public static int getCurrentIndex()
	{
		int returnValue = mScreenshotIndex;

		if ( returnValue >= mScreenshotImages.length )
		{
			returnValue = -1;
		}

		return returnValue;
	}

	public static void setSceneIndex( int aSceneId )
	{
		mCurrentSceneIndex = aSceneId;
	}

	/**
	 * True only in the selector layout, and this check gates opening a game page.
	 */
	public static boolean isSceneReady()
	{
		return POSITION_GAMESELECTOR == mPositionId;
	}

	/**
	 * With three screenshots this is index 2, the only place where the fire key pushes the film
	 * button.
	 */
	public static boolean isAtLastScreenshot()
	{
		return mScreenshotIndex == mScreenshotImages.length - 1; 
	}
}
