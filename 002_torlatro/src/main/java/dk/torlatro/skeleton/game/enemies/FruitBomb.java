/*
 * A single horizontal projectile that moves at a fixed speed until it has covered a set range,
 * then goes inactive. setFireRange must be called before fire, since fire turns that range into a
 * life time. After that, update moves the projectile and counts the time down, and draw shows it
 * only while it is active.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class FruitBomb {
    
    private static final int STATE_VOID				=0;
    private static final int STATE_ACTIVE			=1;

    private static final int FULL_SIZE			=4;
    
    private int mState;
    
    private Vector2 mPosition;
    
    private int mVelocityX;
    
    private int mLifeTimer;
    
    private int mFireRange;
    
    
    public FruitBomb() {
        mState = STATE_VOID;
        
        mPosition = new Vector2();
    }
    
    public void fire(int pFireDirection,int pFireStartX,int pFireStartY){
        
        mState = STATE_ACTIVE;
        
        mPosition.set(pFireStartX,pFireStartY);
        
        // The speed is 2.0 per update in 16.16 fixed point, and the sign of pFireDirection sets
        // the direction. It must be nonzero, because the magnitude of this speed is the divisor
        // below.
        mVelocityX = 131072 * pFireDirection;
        
        // This is the number of updates needed to cover the range, times the frame time. Example:
        // a range of 20<<16 over a speed of 131072 gives 10 updates; update subtracts Timer.mDt
        // each call, so with a steady frame time the projectile stops after 10 moves, or 20 units.
        // Integer division drops any partial step.
        mLifeTimer = ((mFireRange/MathUtil.abs(mVelocityX))*Timer.mDt);
        
        
        
    }
    
    public void update() {
        switch(mState){
            case STATE_ACTIVE:
            
            // The projectile moves by a fixed step on each call; the step is not scaled by the
            // frame time.
            mPosition.mX += mVelocityX;
            
            mLifeTimer-= Timer.mDt;
            
            if(mLifeTimer<=0)
            mState=STATE_VOID;
            break;
        }
    }
    
    public void draw(Vector2 pScrollPos) {
        switch(mState){
            case STATE_ACTIVE:
            
            long ax = (mPosition.mX*5L) >> 1;
            long ay = (mPosition.mY*5L) >> 1;
            
            long bx = (pScrollPos.mX*5L) >> 1;
            long by = (pScrollPos.mY*5L) >> 1;
            
            int px = (int)((ax >> 16)-(bx >> 16));
            int py = (int)((ay >> 16)-(by >> 16));
            
            
            
            
            
            int w = 10;
            int h = 10;
            
            // 10x10 box centred on the projectile.
            if(Camera.isInside(px-(w>>1),py-(h>>1),w,h)){
                PMImageManager.draw(48,px,py);
            }
            
            
            break;
        }
    }
    
    public void destroy(){
        mState = STATE_VOID;
    }
    
    public boolean getActive(){
        return mState==STATE_ACTIVE;
    }
    
    public Vector2 getPositionRef(){
        return mPosition;
    }
    
    public void setFireRange(int pFireRange){
        mFireRange = pFireRange;
    }
    
    
}
