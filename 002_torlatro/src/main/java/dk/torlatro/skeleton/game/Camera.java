package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.pixeline.PixelineData;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Camera class employed as interface between the objects in the game world and the screen
 * 
 * As this is a side-scroller the camera follows the position of the PixelineData that
 * is linked to the main character.
 * 
 * The camera keeps the focus on the model but it also ensures the camera never captures an
 * out-of-bounds region by clamping the translation to the level bounds.
 * 
 * The camera also moves ahead of the model depending on the model's speed and the held
 * direction to give a feeling of momentum during movement.
 */
public class Camera {
    
    // The model entity focused by the camera
    private PixelineData mData;
    
    // Translation vector applied to all entities
    private Vector2 mTranslationFP;
    
    // Level dimensions (world units)
    private int mWorldStart;
    private int mWorldEnd;
    private int mWorldTop;
    
    // Bounds
    private int mClampHeight;
    
    // Level height
    private int mWorldHeight;
    
    // Stuff needed to offset camera
    private int mCurrentOffset;
    private static final int STATE_LEFT = 0;
    private static final int STATE_CENTER = 1;
    private static final int STATE_RIGHT = 2;
    private int mState;
    private int mStartOffset;
    private int mDelta;
    private int mInterp;
    
    public Camera(PixelineData data, int worldStart, int worldEnd, int worldHeight) {
        mData = data;
        
        mTranslationFP = new Vector2();
        
        // Initial translation centered on the player
        Vector2 p = mData.getPositionRef();
        // Values are 16.16 fixed point; 128 by 72 is half of a 256 by 144 view, so the player
        // starts centred.
        mTranslationFP.set(p.mX-(128<<16), p.mY-(72<<16));

        // Copy the canvas world dimensions
        mWorldStart = worldStart;
        // The right bound is reduced by the view width so the view's right edge never passes
        // worldEnd.
        mWorldEnd = worldEnd-(256<<16);
        mWorldTop = 0;
        mWorldHeight = worldHeight;
        mClampHeight = worldHeight-(144<<16);
        
        mCurrentOffset = 0;
        mStartOffset = 0;
        mDelta = 0;
        mInterp = 0;
        mState = STATE_CENTER;
    }

    public void update() {
        if(mData.isAlive()) {
            // For easy read
            Vector2 p = mData.getPositionRef();
            Vector2 v = mData.getVelocityRef();

            // Within half the max run speed and with no direction held, the camera recentres;
            // holding right or moving faster pushes the view ahead.
            if((v.mX > -(mData.getRunSpeedMax()>>1)) && !InputProxy.isHeldLeft()) {
                if((v.mX < (mData.getRunSpeedMax()>>1)) && !InputProxy.isHeldRight()) {
                   if(mState != STATE_CENTER) {
                       mStartOffset = mCurrentOffset;
                       mDelta = -mStartOffset;
                       // Each state change restarts the blend from the current offset, so
                       // reversing mid-blend does not jump.
                       mInterp = 0;
                       mState = STATE_CENTER;
                    }
                }
                else {
                    if(mState != STATE_RIGHT) {
                       mStartOffset = mCurrentOffset;
                       // 100<<15 is 50 units in fixed point, the look-ahead distance to either
                       // side.
                       mDelta = (100<<15)-mStartOffset;
                       mInterp = 0;
                        mState = STATE_RIGHT;
                    }         
                }
            }
            else {
                if(mState != STATE_LEFT) {
                    mStartOffset = mCurrentOffset;
                    mDelta = -(100<<15)-mStartOffset;
                    mInterp = 0;
                    mState = STATE_LEFT;
                }         
            }
            if(mInterp < (1<<16)) {
                // mInterp runs from 0 to 1.0 (1<<16), scaled by frame time, so the blend length
                // does not depend on frame rate.
                mInterp += (1745*Timer.mDt)>>6;
                mCurrentOffset = mStartOffset+MathUtil.smoothStep(mInterp,mDelta);
            }

            // Vertical offset depending on the player's height in the level
            int parallaxRatio = (1<<16)-PMMath.DIV(p.mY, mWorldHeight);
            parallaxRatio = PMMath.MUL(parallaxRatio, 36<<16);

            // Compute the new camera translation
            int tx = (p.mX-(128<<16)+mCurrentOffset);
            // 98304 is 1.5 in fixed point, so the player sits 108 units below the top instead of
            // 72.
            int ty = (p.mY-PMMath.MUL((72<<16),98304)+parallaxRatio);
            // Keep the camera inside the level boundaries
            tx = MathUtil.clamp(tx, mWorldStart, mWorldEnd);
            ty = MathUtil.clamp(ty, mWorldTop, mClampHeight);
            
            mTranslationFP.set(tx, ty);
        }
    }
    
    // Translation getter
    public Vector2 getTranslationFPRef() {
        return mTranslationFP;
    }
    
    // Culling method for the camera view
    public static boolean isInside(int x, int y, int w, int h) {
        // Takes screen pixels, not fixed point; any overlap with the 640 by 360 screen counts as
        // inside.
        return (x+w >= 0 && 640 > x) && (y+h >= 0 && 360 > y);  
    }
    
}
