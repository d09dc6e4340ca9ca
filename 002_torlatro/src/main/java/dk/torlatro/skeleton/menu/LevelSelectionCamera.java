/*
 * Eases a fixed-point camera position toward a clamped target each frame and reports when it has
 * arrived. setTarget stores the goal, and update moves mTranslationFP by a fraction of the
 * remaining gap scaled by Timer.mDt. getTranslationFP returns the field itself, so callers see
 * each later update.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

public class LevelSelectionCamera
{	
	////**** TRANSLATION
	private Vector2			mTranslationFP;

	////**** TARGET POSITION
	private Vector2			mTarget;	
    
    /**
     * Upper bounds for both target and position: the map size less 16777216 and 9437184. The lower
     * bound is 0.
     */
    private int             mMenuHeight;
    private int             mMenuWidth;
    
    public LevelSelectionCamera (int mapWidth, int mapHeight, int x, int y)
    {
    	mMenuWidth = (mapWidth - 16777216);   
        mMenuHeight = (mapHeight - 9437184);     	

        mTarget = new Vector2();								    	
        setTarget(x, y);

        mTranslationFP = new Vector2();
        mTranslationFP.set(mTarget);
    }
        
    public void update ()
    {       
        ////**** DO INTERPOLATION  
    	int			tempAlpha;
    	int			xDiff;
    	int			yDiff;
                       
        // The step fraction grows linearly with frame time: with Timer.mDt of 64 it is 19393, and
        // doubling mDt doubles it.
        tempAlpha = (19393 * Timer.mDt) >> 6;     
        
        xDiff = PMMath.MUL((mTarget.mX - mTranslationFP.mX), tempAlpha);
        yDiff = PMMath.MUL((mTarget.mY - mTranslationFP.mY), tempAlpha);                
        
        // Caps one frame's move at 700000 per axis, so a distant target is approached at a bounded
        // speed before the proportional easing takes over.
        xDiff = MathUtil.clamp(xDiff, -700000, 700000);
        yDiff = MathUtil.clamp(yDiff, -700000, 700000);                
        
        mTranslationFP.mX += xDiff;
        mTranslationFP.mY += yDiff;
        
        // Clamping after the step keeps the camera inside the map, separately from the clamp
        // already applied to the target.
        mTranslationFP.mX = MathUtil.clamp(mTranslationFP.mX, 0, mMenuWidth);
        mTranslationFP.mY = MathUtil.clamp(mTranslationFP.mY, 0, mMenuHeight);        
    }
    
    /**
     * Subtracts 8388608 and 4718592, exactly half the amounts taken off the map size in the
     * constructor, so (newX, newY) becomes the center of that span. The result is clamped into
     * 0..mMenuWidth and 0..mMenuHeight.
     */
    public void setTarget(int newX, int newY)
    {
    	mTarget.mX = MathUtil.clamp(newX - 8388608, 0, mMenuWidth);    	
    	mTarget.mY = MathUtil.clamp(newY - 4718592, 0, mMenuHeight);    	
    }
    
    public boolean isTargetReached ()
    {
    	// Arrival needs both axes within 2048 of the target. The easing shrinks the gap by a
    	// fraction each frame, so this tolerance is used instead of exact equality.
    	if(MathUtil.abs(mTarget.mX - mTranslationFP.mX) < 2048 && 
    		MathUtil.abs(mTarget.mY - mTranslationFP.mY) < 2048)   		
    	{
    		return true;
    	}
    	
    	return false;
    }
    
	public Vector2 getTranslationFP ()
	{
		return mTranslationFP;
	}    		    
    
	/**
	 * Tests whether a rectangle overlaps the 640 by 360 screen. A rectangle whose right edge is at
	 * x 0 counts as inside, but one starting at x 640 does not.
	 */
	public static boolean isInside (int x, int y, int width, int height)
	{
		if((x + width) >= 0 && 640 > x &&
				(y + height) >= 0 && 360 > y)
		{
			return true;
		}
		
		return false;
	}
    
}
