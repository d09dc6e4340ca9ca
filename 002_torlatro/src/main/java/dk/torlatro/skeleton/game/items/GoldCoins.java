/*
 * Places the gold coins of a level, hides the ones already found, and removes a coin when a box
 * touches it. The constructor reads the saved bitmask GameState.mActiveGoldCoinsFound. collision
 * marks a coin gone, spawns a visual effect at it and returns its index, and draw skips coins that
 * are gone. One idle movie, advanced once per update, is shared by all coins, so they animate in
 * step.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.game.VisualEffect;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class GoldCoins {
    private static final int HALF_WIDTH										=8;
    /**
     * The coin's hit box is a square reaching 8 units either side of its centre, in 16.16 fixed
     * point.
     */
    private static final int HALF_WIDTH_FP									=HALF_WIDTH<<16;
    
    private static final int STATE_COIN_IDLE									=0;
    private static final int STATE_COIN_GONE									=1;
    
    private World mWorldRef;
    
    private Vector2[] mPositions;
    private int[] mStates;
    
    private Movie mAnimIdle;
    
    
    public GoldCoins(Vector2[] pPositions,World pWorldRef) {
        mPositions = pPositions;
        mStates = new int[pPositions.length];
        
        mWorldRef = pWorldRef;
        
        mAnimIdle = Movie.load((short) -4793);
        mAnimIdle.loadGfx();
        mAnimIdle.gotoTick(0);
        
        int len = mPositions.length;
        for (int i = 0;i < len;i++){
            // Bit i set means coin i was already found. (short)(1<<i) is 0 from i = 16 on, so only
            // the first 16 coins can start hidden.
            if ( (GameState.mActiveGoldCoinsFound & (short)(1<<i)) != 0){
                mStates[i] = STATE_COIN_GONE;
            }
        }
    }
    
    public void update() {
        mAnimIdle.update( Timer.mDt);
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
                
                // The 16.16 world position is multiplied by 2.5 and truncated, and the scroll,
                // converted the same way, is subtracted; e.g. mX = 40<<16 with a scroll of 0 gives
                // px 100.
                int px = (int)((posx >> 16)-(scrx >> 16));
                int py = (int)((posy >> 16)-(scry >> 16));
                
                
                int w = 40;
                int h = 40;
                
                // 40x40 box centred on the coin.
                if(Camera.isInside(px-(w>>1),py-(h>>1),w,h)){
                    if (mStates[i] == STATE_COIN_IDLE){
                        mAnimIdle.draw(px,py);
                    }
                }// isInside?
            }// if state gone ==> no draw
        }// i
    }
    
    public int collision(int pAx1, int pAy1, int pAx2, int pAy2){
        int len = mPositions.length;
        for (int i = 0;i < len;i++){
            
            
            if (mStates[i] == STATE_COIN_IDLE){
                
                // Collision stuff
                Vector2 pos = mPositions[i];
                int bx1 = pos.mX-HALF_WIDTH_FP;
                int bx2 = pos.mX+HALF_WIDTH_FP;
                int by1 = pos.mY-HALF_WIDTH_FP;
                int by2 = pos.mY+HALF_WIDTH_FP;
                
                // Only the first idle coin that overlaps the box is taken per call; any others
                // wait for a later call.
                if( ((pAx2 >= bx1) && (pAx1 <= bx2)) && ((pAy2 >= by1) && (pAy1 <= by2)) ){
                    mStates[i] = STATE_COIN_GONE;
                    
                    VisualEffect.spawn(1,pos);
                    
                    return i;
                }
                
                
            }// if state ==coin idle
            
        }//i
        return -1;
    }
    
    /**
     * Counts every coin, whether found or not.
     */
    public int getNumTotalCoins(){
        return mPositions.length;
    }
}
