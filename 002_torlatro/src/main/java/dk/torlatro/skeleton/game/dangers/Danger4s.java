/*
 * Holds static hazard strips made of 16-unit tiles, each laid along one of four orientations. draw
 * picks a tile image by orientation and repeats it mWidths[i] times, horizontally for orientations
 * 0 and 2 and vertically for 1 and 3, after a camera cull. collision builds an 8-unit-thick box
 * for each orientation and reports whether the caller's box touches any of them. There is no
 * update, as nothing here changes after construction.
 */
package dk.torlatro.skeleton.game.dangers;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;

public class Danger4s {
	private final static int HEIGHT_FP=8*(1<<16);
	
	private Vector2 mPositions[];
	private int mWidths[], mOrientations[];
	
	public Danger4s(Vector2[] positions, int[] widths, int[] orientations) {
		mPositions = positions;
		mWidths = widths;
		mOrientations = orientations;
	}
	
	public void draw(Vector2 cameraPos) {
		for(int i=0; i<mPositions.length; i++) {
			Vector2 pos=mPositions[i];
			
			long x=pos.mX*5L>>1;
			long y=pos.mY*5L>>1;
			long camX=cameraPos.mX*5L>>1;
			long camY=cameraPos.mY*5L>>1;
			
			int screenX=(int)((x>>16)-(camX>>16));
			int screenY=(int)((y>>16)-(camY>>16));
			
			switch(mOrientations[i]) {
			case 0:
			{
				// Pixel width is the tile count times 16, scaled by 2.5, so 3 tiles give 120; the
				// cull box sits 40 pixels above screenY.
				int width=16 * mWidths[i]*5>>1;
				int height=40;
				
				if(Camera.isInside(screenX, screenY-height, width, height)) {
					for(int k=0; k<mWidths[i]; k++) {
						PMImageManager.draw(54, screenX + (k*16*5>>1), screenY);
					}
				}
			}
			break;
			case 1:
				if(Camera.isInside(screenX, screenY, 40,16*mWidths[i]*5>>1)) {
					for(int k=0; k<mWidths[i]; k++) {
						PMImageManager.draw(55, screenX, screenY + (k*16*5>>1));
					}
				}
				break;
			case 2:
			{
				int width=16 * mWidths[i]*5>>1;
				int height=40;
				
				if(Camera.isInside(screenX, screenY-height, width, height)) {
					for(int k=0; k<mWidths[i]; k++) {
						PMImageManager.draw(57, screenX + (k*16*5>>1), screenY);
					}
				}
			}
			break;
			case 3:
				if(Camera.isInside(screenX, screenY, 40,16*mWidths[i]*5>>1)) {
					for(int k=0; k<mWidths[i]; k++) {
						PMImageManager.draw(56, screenX, screenY + (k*16*5>>1));
					}
				}
				break;
			}
		}
	}

	public boolean collision(int minX, int minY, int maxX, int maxY) {
		for(int i=0; i<mPositions.length; i++) {
			int lMinX=-1, lMinY=-1, lMaxX=-1, lMaxY=-1;
			
			switch(mOrientations[i]) {
			case 0:
				// 4<<14 equals 1<<16, one unit, so the box is inset by a unit at each end; with
				// width 3 it spans x+1 to x+48 units.
				lMinX=mPositions[i].mX + (4<<14);
				lMaxX=lMinX + mWidths[i]*(16<<16) - (4<<14);
				
				// Orientation 0 hurts in the 8 units above the position, while orientation 2 uses
				// the band from 16 to 8 units above it.
				lMinY=mPositions[i].mY - HEIGHT_FP;
				lMaxY=mPositions[i].mY;
				break;
			case 1:
				lMinX=mPositions[i].mX;
				lMaxX=lMinX + HEIGHT_FP;
				
				// Vertical strips run from 15 units above the position to one unit short of
				// (width-1) tiles below it.
				lMinY=mPositions[i].mY - (16<<16) + (4<<14);
				lMaxY=mPositions[i].mY+(mWidths[i]-1)*(16<<16) - (4<<14);
			
				break;
			case 2:
				lMinX=mPositions[i].mX + (4<<14);
				lMaxX=lMinX + mWidths[i]*(16<<16) - (4<<14);
				
				lMinY=mPositions[i].mY - (16<<16);
				lMaxY=lMinY + HEIGHT_FP;
				break;
			case 3:
				lMinX=mPositions[i].mX;
				lMaxX=lMinX + HEIGHT_FP;
				
				lMinY=mPositions[i].mY - (16<<16) + (4<<14);
				lMaxY=mPositions[i].mY+(mWidths[i]-1)*(16<<16) - (4<<14);
			
				break;
			}
			
			// Bounds are inclusive, so edge contact counts as a hit.
			if(maxX>=lMinX && minX<=lMaxX) {
				if(maxY>=lMinY && minY<=lMaxY) {
					return true;
				}
			}
		}
	
		return false;
	}
}
