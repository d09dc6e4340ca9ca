/*
 * Thin static wrappers that forward draws to PMImageManager or OverlayIcon with a fixed factor,
 * multiplied by a caller scale through PMMath.MUL when one is given.
 */
package dk.torlatro.skeleton.getmoregames.view;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.OverlayIcon;

public class GMGDraw
{
	public static final int SCALEFACTOR_HEIGHT	= 65536;
	public static final int SCALEFACTOR			= 65536;
	public static final boolean bPortraitMode = false;
	
	public static void draw(int id,int x,int y)
	{

		PMImageManager.draw(id,x,y,SCALEFACTOR);
	}
	public static void draw(int id,int x,int y,int scale)
	{
		// Both factors are 65536 here, so the draw and drawHeight overloads pass identical scales.
		PMImageManager.draw(id,x,y,PMMath.MUL(SCALEFACTOR,scale));
	}	
	public static void drawHeight(int id,int x,int y)
	{

		PMImageManager.draw(id,x,y,SCALEFACTOR_HEIGHT);
	}
	public static void drawHeight(int id,int x,int y,int scale)
	{
		PMImageManager.draw(id,x,y,PMMath.MUL(SCALEFACTOR_HEIGHT,scale));
	}
	public static void drawHeightOverlayIcon(int id,int x,int y,int needWidth,int needHight,int space,int scale)
	{
		OverlayIcon.draw(id,x,y,needWidth,needHight,space,255,PMMath.MUL(SCALEFACTOR_HEIGHT,scale));
	}
	
	
}
