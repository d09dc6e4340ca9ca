/*
 * Health pickups of a level, drawn with a shared idle movie whose transparency follows the
 * player's health. update takes whether health is full: if it is, the alpha fades down toward 80,
 * and if not, it rises toward 255. draw applies that alpha to every pickup still present.
 * collision only reports which pickup a box touches; take removes it and spawns an effect, so the
 * caller decides whether a touch is consumed. No saved state is read, so every pickup is present
 * when the object is constructed.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.game.VisualEffect;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Health {
                private static final int HALF_WIDTH											=8;
                private static final int HALF_WIDTH_FP										=HALF_WIDTH<<16;
                
                private static final int STATE_HEALTH_IDLE									=0;
                private static final int STATE_HEALTH_GONE									=1;
                
                /**
                 * The alpha limits are kept in 16.16 fixed point so that small per-frame steps add
                 * up; draw shifts right by 16 to get 80 or 255 on the 0 to 255 scale.
                 */
                private static final int FULL_HEALTH_ALPHA									=80<<16;
                private static final int NORMAL_HEALTH_ALPHA									=255<<16;
                
                private World mWorldRef;
                
                private Vector2[] mPositions;
                private int[] mStates;
                
                private Movie mAnimIdle;
    
    private boolean mFullHealth;
    
    /**
     * Current alpha in 16.16 fixed point; it starts at the full-health value of 80<<16, so pickups
     * begin faded.
     */
    private int mCurrentAlpha;
    
                public Health(Vector2[] pPositions,World mWorld) {
                                mPositions = pPositions;
        mWorldRef = mWorld;
        
                                mStates = new int[pPositions.length];
        
        mFullHealth = true;
        
        mCurrentAlpha = FULL_HEALTH_ALPHA;
        
                                mAnimIdle = Movie.load((short) 16246);
        
                                mAnimIdle.loadGfx();
        
                                mAnimIdle.gotoTick(0);
                }
                
                public void update(boolean pHealthFull) {
                                mAnimIdle.update( Timer.mDt);
        
        // Stores the latest flag from the caller; the alpha then moves one step toward the
        // matching limit.
        mFullHealth=pHealthFull;
        
        if (mFullHealth){
            if (mCurrentAlpha > FULL_HEALTH_ALPHA){
                // The step is 4092/65536 of an alpha unit per unit of Timer.mDt. With a dt of 16
                // the step is 65472, just under 1.0, so fading from 80 to 255 takes 176 updates.
                mCurrentAlpha -= 4092*Timer.mDt;
                
                // The clamp stops any overshoot exactly at the lower limit.
                if (mCurrentAlpha <FULL_HEALTH_ALPHA)
                mCurrentAlpha = FULL_HEALTH_ALPHA;
                
            }
        }else{
            if (mCurrentAlpha < NORMAL_HEALTH_ALPHA){
                mCurrentAlpha += 4092*Timer.mDt;
                
                // The upper clamp keeps alpha>>16 at no more than 255 for drawAlpha.
                if (mCurrentAlpha > NORMAL_HEALTH_ALPHA)
                mCurrentAlpha = NORMAL_HEALTH_ALPHA;
                
            }
        }
        
                }
                
                public void draw(Vector2 pScrollPos) {
                                for (int i = 0;i < mPositions.length;i++){
                                                if (mStates[i] != STATE_HEALTH_GONE){
                                                                Vector2 pos = mPositions[i];
                                                                
                                                                long posx = (pos.mX*5L) >> 1;
                                long posy = (pos.mY*5L) >> 1;
                                                                
                                long scrx = (pScrollPos.mX*5L) >> 1;
                                long scry = (pScrollPos.mY*5L) >> 1;
                                
                                int px = (int)((posx >> 16)-(scrx >> 16));
                                int py = (int)((posy >> 16)-(scry >> 16));
                                
                                
                                                                int w = 40;
                                                                int h = 40;
                                                                
                                                                if(Camera.isInside(px-(w>>1),py-(h>>1),w,h)){
                                                                                // Passes the integer part of the alpha, which stays
                                                                                // between 80 and 255.
                                                                                mAnimIdle.drawAlpha(px,py, (mCurrentAlpha >> 16));
                                                                }// isInside?
                                                }
                                }//i
                }
                
                public int collision(int pAx1, int pAy1, int pAx2, int pAy2) {
                                for (int i = 0;i < mPositions.length;i++){
                                                if (mStates[i] == STATE_HEALTH_IDLE){
                                                                
                                                                // Collision stuff
                                                                Vector2 pos = mPositions[i];
                                                                int bx1 = pos.mX-HALF_WIDTH_FP;
                                                                int bx2 = pos.mX+HALF_WIDTH_FP;
                                                                int by1 = pos.mY-HALF_WIDTH_FP;
                                                                int by2 = pos.mY+HALF_WIDTH_FP;
                                                                
                                                                // Returns the first present pickup whose square of 8
                                                                // units either side overlaps the box. The pickup
                                                                // stays until take is called, so it is reported
                                                                // again on each call.
                                                                if( ((pAx2 >= bx1) && (pAx1 <= bx2)) && ((pAy2 >= by1) && (pAy1 <= by2)) ){
                                                                                return i;
                                                                }
                                                                
                                                                
                                                }
                                }
                                return -1;
                }
    
    /**
     * Marks the pickup gone so that draw and collision skip it, then spawns effect 0 at its
     * position; pIndex is expected to come from collision.
     */
    public void take(int pIndex){
        Vector2 pos = mPositions[pIndex];
        mStates[pIndex] = STATE_HEALTH_GONE;
        
        VisualEffect.spawn(0,pos);
    }
                
                
}
