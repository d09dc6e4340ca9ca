/*
 * Coordinates a screen built from five sub-views: init, deinit, update and draw forward to each
 * view in turn. This class adds its own scene background image and a full-screen overlay whose
 * draw argument comes from a Transition. The scene index chooses the background. changeScene only
 * records the index and moves three views to position 0, and positionOffscreenCallback later hands
 * the index to those views and moves them to position 1. selectPos and setSlidePos store input
 * coordinates and set two mutually exclusive flags.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Transition;
import dk.torlatro.skeleton.point.Point;

public class GMGMainView 
{
    private static int SW2                  = 320;
    private static int SH2                  = 180;
    private static int mSceneIndex;
    private static boolean mbSlideActive;
    private static boolean mbSelectActive;

    private static Point mSlidePos;
    private static Point mSelectPos;
    private static Point mSpeed;

    private static Transition mLightningAlpha;

    private static int[] mBackgroundImages = 
    {
        973,
        954,
        935
    };

    public static void init( )
    {		
        GMGIconbarView.init( );
        GMGGameLogoView.init( );
        GMGGameDescView.init( );
        GMGButtonView.init( );
        GMGBackgroundView.init( );

        mLightningAlpha = new Transition( 0, 6 );

        mSlidePos = new Point( );
        mSelectPos = new Point( );
        mSpeed = new Point( );
        mbSlideActive = false;
        mbSelectActive = false;
        mSceneIndex = 0;
    }

    public static void deinit( )
    {		
        GMGIconbarView.deinit( );
        GMGGameLogoView.deinit( );
        GMGGameDescView.deinit( );
        GMGButtonView.deinit( );
        GMGBackgroundView.deinit( );

        mLightningAlpha = null;

        // Each loop unloads 19 consecutive image ids, covering 917–935, 936–954 and 955–973. These
        // ranges include all three background images and the three icon images of the icon bar.
        for ( int i = 0 ; i < 19 ; ++i )
        {
            PMImageManager.unload( 917 + i );
        }
        for ( int i = 0 ; i < 19 ; ++i )
        {
            PMImageManager.unload( 936 + i );
        }
        for ( int i = 0 ; i < 19 ; ++i )
        {
            PMImageManager.unload( 955 + i );
        }
    }

    public static void update( int dt )
    {		
        GMGIconbarView.update( dt );
        GMGGameLogoView.update( dt );
        GMGGameDescView.update( dt );
        GMGButtonView.update( dt );
        GMGBackgroundView.update( dt );

        mLightningAlpha.update( );
    }

    public static void draw( )
    {		
        // mSceneIndex must stay within 0..2 to index mBackgroundImages. Draw order sets the
        // layering: the background comes first, the icon bar covers the logo and buttons, and the
        // overlay goes on top.
        GMGDraw.draw( mBackgroundImages[ mSceneIndex ], SW2, SH2 );					
        GMGBackgroundView.draw( );

        GMGGameLogoView.draw( );					
        GMGButtonView.draw( );
        GMGIconbarView.draw( );				

        GMGGameDescView.draw( );

        PMImageManager.draw( 912, 0, 0, false, 0, mLightningAlpha.Value( ), ( 1 << 16 ) * 640 / 5 );
    }

    public static void selectPos( int x, int y )
    {
        mSelectPos.X = x;
        mSelectPos.Y = y;
        // Selecting clears the slide flag, and setSlidePos does the reverse, so at most one of the
        // two flags is true.
        mbSlideActive = false;
        mbSelectActive = true;
    }

    public static void setSlidePos( int xDistance, int yDistance )
    {
        mSlidePos.X = xDistance;
        mSlidePos.Y = yDistance;
        mbSlideActive = true;
        mbSelectActive = false;
    }

    public static void stopSlide( )
    {
        mbSlideActive = false;
    }

    public static void setSpeed( int x, int y )
    {
        mSpeed.X = x;
        mSpeed.Y = y;
    }

    public static void changeScene( int newSceneIndex )
    {
        PMAudio.play( 27 );
        mSceneIndex = newSceneIndex;
        // The views move to position 0 but keep their old scene index until
        // positionOffscreenCallback passes the new one.
        GMGButtonView.setPos( 0 );
        GMGGameLogoView.setPos( 0 );
        GMGBackgroundView.setPos( 0 );
    }

    public static int getSceneIndex( )
    {
        return mSceneIndex;
    }

    /**
     * Called externally to setup scenes and view positions when off-screen
     */
    public static void positionOffscreenCallback( )
    {
        PMAudio.play( 27 );
        GMGButtonView.setSceneIndex( mSceneIndex );
        GMGGameLogoView.setSceneIndex( mSceneIndex );
        GMGBackgroundView.setSceneIndex( mSceneIndex );
        GMGButtonView.setPos( 1 );
        GMGGameLogoView.setPos( 1 );
        GMGBackgroundView.setPos( 1 );
    }
}
