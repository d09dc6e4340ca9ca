/*
 * Draws a platform that fades out, using four animation stages per platform size. The constructor
 * fills only the missing entries of the shared static arrays in PlatformAnimationCache, so every
 * instance of the same size reuses one set of four movies. It also records the platform width.
 * draw turns the surface position and the view position into screen pixels and skips platforms
 * that Camera.isInside rejects. It then maps the platform's alpha value to a stage index and draws
 * the cached movie for that size and stage.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

/**
 * a PlatformViewDisappearing is drawn with one of four cached animations per
 * platform size, chosen by how far the platform has faded out.
 *
 */
public class PlatformViewDisappearing extends PlatformView {

    /**
     * Platform width before the 5/4 screen scale: 40, 60 or 80 for sizes 0, 1 and 2. It stays 0
     * for any other size.
     */
    private int mWidth;
    private int mSize;

    public PlatformViewDisappearing(PlatformData data) {
        mData = data;
        // Each size has its own cache array, and each slot is loaded only while it is still null.
        // For a size other than 0, 1 or 2 nothing is loaded.
        switch (mData.getSize()) {
            case 0:
                {
                    if( PlatformAnimationCache.mDisappearingSmall[0] == null ) {
                        PlatformAnimationCache.mDisappearingSmall[0] = Movie.load( (short)-3730 );
                    }
                    if( PlatformAnimationCache.mDisappearingSmall[1] == null ) {
                        PlatformAnimationCache.mDisappearingSmall[1] = Movie.load( (short)-1910 );
                    }
                    if( PlatformAnimationCache.mDisappearingSmall[2] == null ) {
                        PlatformAnimationCache.mDisappearingSmall[2] = Movie.load( (short)-14103 );
                    }
                    if( PlatformAnimationCache.mDisappearingSmall[3] == null ) {
                        PlatformAnimationCache.mDisappearingSmall[3] = Movie.load( (short)-10040 );
                    }             
                    mWidth = 40;
                }
                break;
            case 1:
                {
                    if( PlatformAnimationCache.mDisappearingMedium[0] == null ) {
                        PlatformAnimationCache.mDisappearingMedium[0] = Movie.load( (short)5189 );                        
                    }
                    if( PlatformAnimationCache.mDisappearingMedium[1] == null ) {
                        PlatformAnimationCache.mDisappearingMedium[1] = Movie.load( (short)-11016 );
                    }
                    if( PlatformAnimationCache.mDisappearingMedium[2] == null ) {
                        PlatformAnimationCache.mDisappearingMedium[2] = Movie.load( (short)-7013 );
                    }
                    if( PlatformAnimationCache.mDisappearingMedium[3] == null ) {
                        PlatformAnimationCache.mDisappearingMedium[3] = Movie.load( (short)-2886 );
                    }  
                    mWidth = 60;
                }
                break;  
            case 2:
                {
                    if( PlatformAnimationCache.mDisappearingLarge[0] == null ) {
                        PlatformAnimationCache.mDisappearingLarge[0] = Movie.load( (short)-15350 );
                    }
                    if( PlatformAnimationCache.mDisappearingLarge[1] == null ) {
                        PlatformAnimationCache.mDisappearingLarge[1] = Movie.load( (short)1245 );
                    }
                    if( PlatformAnimationCache.mDisappearingLarge[2] == null ) {
                        PlatformAnimationCache.mDisappearingLarge[2] = Movie.load( (short)13502 );
                    }
                    if( PlatformAnimationCache.mDisappearingLarge[3] == null ) {
                        PlatformAnimationCache.mDisappearingLarge[3] = Movie.load( (short)9375 );
                    }             
                    mWidth = 80;
                }
                break;               
        }
    }

    public void draw( Vector2 pos ) {
        Surface surface = mData.getSurface();
        // The multiply by 5L and the shift by 2 scale by 5/4 in 64-bit arithmetic, and the shift
        // by 16 drops the fixed-point fraction. For example, a minX of 100<<16 gives 6553600*5>>2
        // = 8192000, and >>16 gives 125 pixels.
        long lsx = (surface.getMinX() * 5L >> 2) >> 16;
        long lsy = (surface.getFirstY() * 5L >> 2) >> 16;
        long lpx = (pos.mX * 5L >> 2) >> 16;
        long lpy = (pos.mY * 5L >> 2) >> 16;
        // Subtracting the view position from the surface position gives the platform's screen
        // position.
        int x = (int)(lsx - lpx);
        int y = (int)(lsy - lpy);

        // The culling width applies the same 5/4 scale to mWidth, so 40 becomes 50, 60 becomes 75
        // and 80 becomes 100.
        if( ! Camera.isInside( x, y, ((mWidth*(5<<16))>>2)>>16, 20 ) ) {
            return;
        }
       
        // map the fade value to one of the four animation stages
        int alpha = (mData.getAlphaValue()*225>>16)+30;
        // alpha runs from 30 up. An alpha value of 32768 gives 7372800>>16 = 112, plus 30 = 142,
        // which selects stage 1. An alpha value of 0 gives 30, which is stage 3. At 65536 the
        // result is exactly 255, which matches no range, so index keeps its default of 0.
        int index = 0;
        if( alpha < 255 && alpha >= 191 )
        {
            index = 0;
        } else if( alpha < 191 && alpha >= 127 )
        {
            index = 1;
        } else if( alpha < 127 && alpha >= 63 )
        {
            index = 2;
        } else if( alpha < 63 && alpha >= 0 )
        {
            index = 3;
        }
        // The movie is chosen by both size and stage. Any other size draws nothing.
        switch( mData.getSize() ) {
            case 0:
                {
                    PlatformAnimationCache.mDisappearingSmall[index].draw(x,y);
                }
                break;
            case 1:
                {
                    PlatformAnimationCache.mDisappearingMedium[index].draw(x,y);
                }
                break;  
            case 2:
                {
                    PlatformAnimationCache.mDisappearingLarge[index].draw(x,y);
                }
                break;
        }
    }
   
}
