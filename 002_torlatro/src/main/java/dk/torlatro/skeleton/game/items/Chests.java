/*
 * Tracks each chest of a level through shut, taken and open, and draws the matching movie at its
 * position. The constructor marks the chests already recorded as opened in
 * GameState.mActiveChestsOpened. collision reports a shut chest that the box touches, open starts
 * its taken movie, and update moves the chest to open once that movie ends. All chests share one
 * movie per state, so chests in the same state animate in step.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Chests {
    private static final int HALF_WIDTH								=13;
    private static final int HALF_WIDTH_FP							=HALF_WIDTH<<16;
    /**
     * Hit box in 16.16 fixed point: 13 units either side and 24 units up from the position, which
     * is the chest's base.
     */
    private static final int HEIGHT_FP								=24<<16;
    
    private static final int STATE_CHEST_SHUT						=0;
    private static final int STATE_CHEST_TAKEN						=1;
    private static final int STATE_CHEST_OPEN						=2;
    
    private Vector2[] mPositions;
    
    
    /**
     * Per-chest state, indexed like mPositions; a fresh int array is all 0, which is
     * STATE_CHEST_SHUT.
     */
    private int[] mStates;
    
    private Movie mAnimShut;
    private Movie mAnimTaken;
    private Movie mAnimOpen;
    
    public Chests(Vector2[] pPositions) {
        mPositions = pPositions;
        
        mStates = new int[pPositions.length];
        // All chests start shut
        
        mAnimShut = Movie.load((short) 18422);
        mAnimTaken = Movie.load((short) -19668);
        mAnimOpen = Movie.load((short) -11127);
        
        mAnimShut.loadGfx();
        mAnimTaken.loadGfx();
        mAnimOpen.loadGfx();
        
        mAnimShut.gotoTick(0);
        mAnimTaken.gotoTick(0);
        mAnimOpen.gotoTick(0);
        
        
        
        // Which have been collected?
        for (int i = 0;i < mPositions.length;i++){
            
            // Bit i of the saved mask marks chest i as already open. The short cast keeps only
            // bits 0 to 15, so from i = 16 the mask is 0 and those chests always start shut.
            if ((GameState.mActiveChestsOpened & (short)(1<<i) ) != 0){
                mStates[i] = STATE_CHEST_OPEN;
            }
            
        }
    }
    
    public void update() {
        // Only want max one going at a time
        for (int i = 0;i < mPositions.length;i++){
            // The first taken chest found drives the shared taken movie and the loop then returns,
            // so at most one chest advances per update.
            if (mStates[i] == STATE_CHEST_TAKEN){
                // Multiplying by 64 and shifting right by 6 leaves a non-negative dt unchanged,
                // e.g. 16 becomes 1024 and then 16 again.
                mAnimTaken.update( (64*Timer.mDt)>>6);
                if (mAnimTaken.isDone()){
                    mStates[i] = STATE_CHEST_OPEN;
                }
                return;
            }// STATE_CHEST_TAKEN
        }// i
    }
    
    public void draw(Vector2 pScrollPos){
        
        for (int i = 0;i < mPositions.length;i++){
            
            Vector2 pos = mPositions[i];
            long posx = (pos.mX*5L) >> 1;
            long posy = (pos.mY*5L) >> 1;
            
            long scrx = (pScrollPos.mX*5L) >> 1;
            long scry = (pScrollPos.mY*5L) >> 1;
            
            int px = (int)((posx >> 16)-(scrx >> 16));
            int py = (int)((posy >> 16)-(scry >> 16));
            
            
            int w = 67;
            int h = 60;
            
            // The box is centred horizontally and reaches a full height above py, so the chest is
            // drawn anchored at its bottom.
            if(Camera.isInside(px-(w>>1),py-(h>>0),w,h)){
                
                switch(mStates[i]){
                    case STATE_CHEST_SHUT:
                    mAnimShut.draw(px,py);
                    break;
                    case STATE_CHEST_TAKEN:
                    mAnimTaken.draw(px,py);
                    break;
                    case STATE_CHEST_OPEN:
                    mAnimOpen.draw(px,py);
                    break;
                }
            }// isInside
            
            
        }// i
    }
    
    public int collision(int pAx1, int pAy1, int pAx2, int pAy2) {
        
        for (int i = 0;i < mPositions.length;i++){
            
            // Taken and open chests are ignored, so a chest can be hit only while it is shut.
            if (mStates[i] == STATE_CHEST_SHUT){
                
                // Collision stuff
                Vector2 pos = mPositions[i];
                int bx1 = pos.mX-HALF_WIDTH_FP;
                int bx2 = pos.mX+HALF_WIDTH_FP;
                int by1 = pos.mY-HEIGHT_FP;
                int by2 = pos.mY;
                
                if( ((pAx2 >= bx1) && (pAx1 <= bx2)) && ((pAy2 >= by1) && (pAy1 <= by2)) ){
                    // The chest's state is left unchanged here; the caller must call open(i), or
                    // the same index comes back on the next call.
                    return i;
                }
                
            }
        }
        return -1;
    }
    
    /**
     * Rewinds the single shared taken movie, which also restarts it for any other chest that is
     * still in the taken state.
     */
    public void open(int pIndex) {
        // Start anim
        mAnimTaken.gotoTick(0);
        
        mStates[pIndex] = STATE_CHEST_TAKEN;
    }
    
    
    public int getNumTotalChests(){
        return mPositions.length;
    }
    
    public Vector2 getChestPosition(int pIndex){
        return mPositions[pIndex];
    }
    
    public boolean isChestOpened(int pIndex){
        // True for taken as well as open, so a chest counts as opened as soon as its movie starts.
        return mStates[pIndex] != STATE_CHEST_SHUT;
    }
    
    
}
