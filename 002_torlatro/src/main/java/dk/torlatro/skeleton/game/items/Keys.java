/*
 * Places a level's keys, hides the keys recorded as found in GameState.mActiveKeysFound, and
 * removes a key when a box touches it. collision marks the key gone, asks the World to spawn a
 * blink particle there, and returns the key's index, or -1 if none is hit. All keys are drawn with
 * one idle movie, advanced once per update, so they animate in step. Keys that are gone are
 * skipped by both draw and collision.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.game.particles.ParticleSystem;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Keys {
    private static final int HALF_WIDTH										=8;
    /**
     * A square hit box reaching 8 units either side of the key's centre, in 16.16 fixed point.
     */
    private static final int HALF_WIDTH_FP									=HALF_WIDTH<<16;
    
    private static final int STATE_KEY_IDLE									=0;
    private static final int STATE_KEY_GONE									=1;
    
    private World mWorldRef;
    
    private Vector2[] mPositions;
    
    /**
     * Per-key state, indexed like mPositions; a new int array starts every key at STATE_KEY_IDLE
     * (0).
     */
    private int[] mStates;
    
    private Movie mAnimIdle;
    
    
    public Keys(Vector2[] pPositions,World mWorld) {
        mPositions = pPositions;
        mWorldRef = mWorld;
        
        mStates = new int[pPositions.length];
        
        mAnimIdle = Movie.load((short) -24456);
        mAnimIdle.loadGfx();
        mAnimIdle.gotoTick(0);	
        
        //which keys found already in this level?
        for (int i = 0;i < mPositions.length;i++){
            // (short)(1<<i) covers only bits 0 to 15; from i = 16 it is 0, so later keys are never
            // hidden at the start.
            if ( (GameState.mActiveKeysFound & (short)(1<<i)) != 0){
                mStates[i] = STATE_KEY_GONE;		
            }
        }
    }
    
    public void update() {
        mAnimIdle.update( Timer.mDt);
    }
    
    public void draw(Vector2 pScrollPos) {
        for (int i = 0;i < mPositions.length;i++){
            if (mStates[i] != STATE_KEY_GONE){
                Vector2 pos = mPositions[i];
                
                long posx = (pos.mX*5L) >> 1;
                long posy = (pos.mY*5L) >> 1;
                
                long scrx = (pScrollPos.mX*5L) >> 1;
                long scry = (pScrollPos.mY*5L) >> 1;
                
                // The 16.16 world position is scaled by 2.5 and truncated, minus the scroll
                // converted the same way; e.g. mY = 20<<16 with a scroll of 0 gives py 50.
                int px = (int)((posx >> 16)-(scrx >> 16));
                int py = (int)((posy >> 16)-(scry >> 16));
                
                int w = 40;
                int h = 40;
                
                
                // 40x40 box centred on the key.
                if(Camera.isInside(px-(w>>1),py-(h>>1),w,h)){
                    
                    if (mStates[i] == STATE_KEY_IDLE){
                        mAnimIdle.draw(px,py);
                    }// if idle
                }// isInside?
            }
        }//i
    }
    
    public int collision(int pAx1, int pAy1, int pAx2, int pAy2) {
        
        for (int i = 0;i < mPositions.length;i++){
            
            if (mStates[i] == STATE_KEY_IDLE){
                
                // Collision stuff
                Vector2 pos = mPositions[i];
                int bx1 = pos.mX-HALF_WIDTH_FP;
                int bx2 = pos.mX+HALF_WIDTH_FP;
                int by1 = pos.mY-HALF_WIDTH_FP;
                int by2 = pos.mY+HALF_WIDTH_FP;
                
                // A hit removes the key at once and spawns a blink particle at its centre; only the
                // first key hit per call is taken.
                if( ((pAx2 >= bx1) && (pAx1 <= bx2)) && ((pAy2 >= by1) && (pAy1 <= by2)) ){
                    mStates[i] = STATE_KEY_GONE;				
                    
                    mWorldRef.spawnParticle(ParticleSystem.PARTICLE_TYPE_BLINK, pos.mX, pos.mY, 0, 0);
                    
                    return i;
                }		
            }
            
        }
        // -1 means that no idle key overlaps the box.
        return -1;
    }
    
    
}
