/*
 * Holds every checkpoint of a level and draws each one as off, on or just taken, based on
 * GameState.mActiveCheckpoint. collision finds the next checkpoint touched beyond the active one
 * and starts the one-shot taken movie. update plays that movie until it is done, after which the
 * active checkpoint shows its on movie again. This class never writes GameState; acting on the
 * returned index is left to the caller.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Checkpoints {
    private static final int HALF_WIDTH							=16;
    /**
     * Hit box in 16.16 fixed point: 16 units either side of the checkpoint and 80 units up from
     * its position, which is its base.
     */
    private static final int HALF_WIDTH_FP						=HALF_WIDTH<<16;
    private static final int HEIGHT_FP								=80<<16;
    
    private Vector2[] mPositions;
    
    private Movie mAnimOff;
    private Movie mAnimOn;
    private Movie mAnimTaken;
    
    /**
     * True while the taken movie plays after a hit; in the meantime draw shows it instead of the
     * active checkpoint's on movie.
     */
    private boolean mPlayingTakenAnim;
    
    
    public Checkpoints(Vector2[] pPositions) {
        mPositions = pPositions;
        
        mAnimOff = Movie.load((short) -5847);
        mAnimOn = Movie.load((short) -280);
        mAnimTaken = Movie.load((short) -702);
        
        mAnimOff.loadGfx();
        mAnimOn.loadGfx();
        mAnimTaken.loadGfx();
        
        
        mAnimOff.gotoTick(0);
        mAnimOn.gotoTick(0);
        mAnimTaken.gotoTick(0);
        
        mPlayingTakenAnim = false;
    }
    
    public void update() {
        if(mPlayingTakenAnim){
            mAnimTaken.update(Timer.mDt);
            
            if (mAnimTaken.isDone())
            mPlayingTakenAnim = false;
            
        }
    }
    
    public void draw(Vector2 pScrollPos) {
        for (int i = 0;i < mPositions.length;i++){
            Vector2 pos = mPositions[i];
            long posx = (pos.mX*5L) >> 1;
            long posy = (pos.mY*5L) >> 1;
            
            long scrx = (pScrollPos.mX*5L) >> 1;
            long scry = (pScrollPos.mY*5L) >> 1;
            
            int px = (int)((posx >> 16)-(scrx >> 16));
            int py = (int)((posy >> 16)-(scry >> 16));
            
            
            int w = 80;
            int h = 200;
            
            if(Camera.isInside(px-(w>>1),py-(h>>1),w,h)){
                
                // Only the checkpoint at the active index can be lit; all the others share the off
                // movie.
                if (i==GameState.mActiveCheckpoint){
                    if (mPlayingTakenAnim){
                        mAnimTaken.draw(px,py);
                    }else{
                        mAnimOn.draw(px,py);
                    }
                }else{
                    mAnimOff.draw(px,py);
                }
                
            }
            
            
            
            
            
        }
    }
    
    public int collision(int pAx1, int pAy1, int pAx2, int pAy2) {
        
        // Nothing is left to reach once the last index is active; e.g. with 4 checkpoints and
        // active index 3 this returns at once.
        if ( GameState.mActiveCheckpoint >= (mPositions.length-1) )
        return -1;
        
        
        for (int i = 0;i < mPositions.length;i++){
            // Checkpoints at or before the active one are skipped, so progress only moves forward;
            // with active index 1 of 4, only indices 2 and 3 are tested.
            if (i > GameState.mActiveCheckpoint){
                Vector2 pos = mPositions[i];
                int bx1 = pos.mX-HALF_WIDTH_FP;
                int bx2 = pos.mX+HALF_WIDTH_FP;
                int by1 = pos.mY-HEIGHT_FP;
                int by2 = pos.mY;
                
                if( ((pAx2 >= bx1) && (pAx1 <= bx2)) && ((pAy2 >= by1) && (pAy1 <= by2)) ){
                    
                    // Rewinds and restarts the taken movie. Until the caller moves
                    // GameState.mActiveCheckpoint up to i, the same overlap returns i again and
                    // rewinds the movie on every call.
                    mAnimTaken.gotoTick(0);
                    mPlayingTakenAnim = true;
                    
                    return i;
                }
            }//if
        }
        return -1;
    }
    
    public Vector2 getCheckpointPosition(int pIndex) {
        return mPositions[pIndex];
    }
    
    
}
