/*
 * Draws an enemy from its Enemy6Data according to an animation state set from outside: fixed
 * images for idle, anticipate, spikes and die, and a movie for the spike retract. The owner calls
 * setAnimState to switch state, update each tick to advance the retract movie, and draw with the
 * scroll position. isRetractDone reports when that movie has finished. Position is read from the
 * shared data object on every draw, so the view keeps no copy of it.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Enemy6View {
    
    
    
    // Enemy reference
    protected Enemy6Data mData;
    
    
    		/**
    		 * State ids for setAnimState; draw maps each one to an image or the movie, and only
    		 * SPIKES_RETRACT is animated in update.
    		 */
    		public static final int STATE_ANIM_IDLE									=0;
		public static final int STATE_ANIM_ANTICIPATE							=1;
		public static final int STATE_ANIM_SPIKES							=2;
		public static final int STATE_ANIM_SPIKES_RETRACT=3;
		public static final int STATE_ANIM_DIE									=4;
    
    private int mAnimState;
    
    private Movie mAnimSpikedRetract;
    
    /**
     * True from entering the retract state until its movie reports done; it starts false, so
     * isRetractDone is true before any retract has begun.
     */
    private boolean mRetracting;
    
    
    
    public Enemy6View(Enemy6Data data){
        mData = data;
        
        
        mAnimSpikedRetract = Movie.load((short) 28839);
        mAnimSpikedRetract.loadGfx();
        
        PMImageManager.load(50);
    }
    
    public void update() {
        switch(mAnimState){
            case STATE_ANIM_SPIKES_RETRACT:
            // The movie is advanced only in the retract state, so in every other state it stays at
            // tick 0.
            mAnimSpikedRetract.update( Timer.mDt);
            
            if (mAnimSpikedRetract.isDone())
            mRetracting = false;
            
            
            
            
            break;
        }
    }
    
    public void draw(Vector2 pScrollPos) {
        Vector2 pos = mData.getPositionRef();
        mData.getDimensionRef();
        
        // The 16.16 fixed-point world position is scaled by 2.5 (times 5, shift right 1) and its
        // integer part taken, e.g. mX = 100<<16 gives 250 pixels; the scroll offset is converted
        // the same way and then subtracted.
        long posx = (pos.mX*5L) >> 1;
        long posy = (pos.mY*5L) >> 1;
        
        long scrx = (pScrollPos.mX*5L) >> 1;
        long scry = (pScrollPos.mY*5L) >> 1;
        
        int px = (int)((posx >> 16)-(scrx >> 16));
        int py = (int)((posy >> 16)-(scry >> 16));
        
        
        int w = 80;
        int h = 80;
        
        // The box is centred on px and reaches a full height above py, so py is the bottom edge of
        // the sprite.
        if(Camera.isInside(px-(w>>1),py-(h>>0),w,h)){
            switch(mAnimState){
                case STATE_ANIM_IDLE:
                PMImageManager.draw(51,px,py);
                
                break;
                case STATE_ANIM_ANTICIPATE:
                PMImageManager.draw(52,px,py);
                break;
                case STATE_ANIM_SPIKES:
                PMImageManager.draw(53,px,py);
                break;
                case STATE_ANIM_SPIKES_RETRACT:
                mAnimSpikedRetract.draw(px,py);
                
                break;
                case STATE_ANIM_DIE:
                PMImageManager.draw(50,px,py);
                break;
            }
        }
    }
    
    public void setAnimState(int pAnimState) {
        mAnimState = pAnimState;
        
        // Every state change rewinds the retract movie, so entering the retract state again
        // replays it from the start.
        mAnimSpikedRetract.gotoTick(0);
        
        switch(pAnimState){
            case STATE_ANIM_SPIKES_RETRACT:
            mRetracting = true;
            break;
        }
    }
    
    public boolean isRetractDone(){
        return !mRetracting;
    }
    
    
    
}
