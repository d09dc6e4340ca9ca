/*
 * Places a level's silver coins and removes every coin a box touches. Unlike the other collision
 * methods here, which stop at one hit, this collision takes all overlapping coins in one call. It
 * spawns a blink particle for each coin through the World and returns how many coins it took.
 * Nothing is read from saved state, so every coin starts idle when the object is constructed. One
 * movie, advanced in update, draws all the coins in step.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.game.particles.ParticleSystem;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class SilverCoins {
    private static final int STATE_COIN_IDLE									=0;
    private static final int STATE_COIN_GONE									=1;
    
    private static final int HALF_WIDTH										=7;
    /**
     * Hit box reaching 7 units either side of the coin's centre, in 16.16 fixed point.
     */
    private static final int HALF_WIDTH_FP									=HALF_WIDTH<<16;
    
    private World mWorldRef;
    
    private Vector2[] mPositions;
    private int[] mStates;
    
    private Movie mAnimNormal;
    
    
    public SilverCoins(Vector2[] pPositions, World pWorldRef) {
        mPositions = pPositions;
        mWorldRef = pWorldRef;
        
        // All 0, i.e. STATE_COIN_IDLE, since no found-coins mask is applied.
        mStates = new int[pPositions.length];
        
        mAnimNormal = Movie.load((short) 5428);
        
        mAnimNormal.loadGfx();
        
        mAnimNormal.gotoTick(0);
    }
    
    public void update() {
        mAnimNormal.update( Timer.mDt);
    }
    
    public void draw(Vector2 pScrollPos) {
        int len = mPositions.length;
        for (int i = 0;i < len;i++){
            if (mStates[i] != STATE_COIN_GONE){
                Vector2 pos = mPositions[i];
                
                long posx = (pos.mX*5L) >> 1;
                long posy = (pos.mY*5L) >> 1;
                
                long scrx = (pScrollPos.mX*5L) >> 1;
                long scry = (pScrollPos.mY*5L) >> 1;
                
                int px = (int)((posx >> 16)-(scrx >> 16));
                int py = (int)((posy >> 16)-(scry >> 16));
                
                // 35x35 box centred on the coin.
                int w = 35;
                int h = 35;
                
                if(Camera.isInside(px-(w>>1),py-(h>>1),w,h)){
                    if (mStates[i] == STATE_COIN_IDLE){
                        mAnimNormal.draw(px,py);
                    }
                }// isInside?
            }// if state != gone
        }// i
    }
    
    public int collision(int pAx1, int pAy1, int pAx2, int pAy2) {
        int len = mPositions.length;
        // Count of coins taken in this call; it is 0 when nothing overlaps, never -1.
        int retVal = 0;
        for (int i = 0;i < len;i++){
            
            
            if (mStates[i] == STATE_COIN_IDLE){
                
                // Collision stuff
                Vector2 pos = mPositions[i];
                int bx1 = pos.mX-HALF_WIDTH_FP;
                int bx2 = pos.mX+HALF_WIDTH_FP;
                int by1 = pos.mY-HALF_WIDTH_FP;
                int by2 = pos.mY+HALF_WIDTH_FP;
                
                if( ((pAx2 >= bx1) && (pAx1 <= bx2)) && ((pAy2 >= by1) && (pAy1 <= by2)) ){
                    // There is no early return: each overlapping idle coin is counted and removed,
                    // so a box over three coins returns 3.
                    retVal++;
                    
                    mStates[i] = STATE_COIN_GONE;
                    
                    // Particles at former coin position
                    mWorldRef.spawnParticle(ParticleSystem.PARTICLE_TYPE_BLINK, pos.mX, pos.mY, 0, 0);
                }
            }
        }
        return retVal;
    }
}
