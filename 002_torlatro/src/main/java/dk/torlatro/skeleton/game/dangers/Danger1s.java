/*
 * Holds a set of rectangular tile hazards that share one set of animated top-row movies, chosen by
 * the current world. The constructor picks seven movies and a solid tile image from
 * Defines.mWorldLookup for GameState.mLevel and rewinds them. update advances those shared movies
 * once per frame, and draw then paints every hazard with them, so one animation state serves all
 * instances. collision tests a caller's fixed-point box against each hazard's area and reports the
 * first hit.
 */
package dk.torlatro.skeleton.game.dangers;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Danger1s{
	private Vector2 mPositions[];
	private int mWidths[], mHeights[];
	private Movie[] mTileMovies;
	/**
	 * Image id passed to PMImageManager.draw for every tile below the top row of a hazard.
	 */
	private int mTileSolid;
	
	/**
	 * The three arrays are parallel and read by the same index, so they must have equal length;
	 * widths and heights count tiles, each 16 units (16<<16 in fixed point) in collision and 40
	 * pixels on screen.
	 */
	public Danger1s(Vector2[] positions, int[] widths, int[] heights) {
		mPositions = positions;
		mWidths = widths;
		mHeights = heights;
		
		switch (Defines.mWorldLookup[GameState.mLevel]) {
		case 0: mTileMovies = new Movie[7]; mTileMovies[0] = Movie.load((short) -30040); mTileMovies[1] = Movie.load((short) 17677); mTileMovies[2] = Movie.load((short) 110); mTileMovies[3] = Movie.load((short) -13722); mTileMovies[4] = Movie.load((short) -28923); mTileMovies[5] = Movie.load((short) 16544); mTileMovies[6] = Movie.load((short) 1475); mTileSolid = 469; break;
		case 1: mTileMovies = new Movie[7]; mTileMovies[0] = Movie.load((short) -17717); mTileMovies[1] = Movie.load((short) 30062); mTileMovies[2] = Movie.load((short) 12301); mTileMovies[3] = Movie.load((short) -1531); mTileMovies[4] = Movie.load((short) -16538); mTileMovies[5] = Movie.load((short) 28867); mTileMovies[6] = Movie.load((short) 13728); mTileSolid = 477; break;
		case 2: mTileMovies = new Movie[7]; mTileMovies[0] = Movie.load((short) -21782); mTileMovies[1] = Movie.load((short) 25935); mTileMovies[2] = Movie.load((short) 8236); mTileMovies[3] = Movie.load((short) -5596); mTileMovies[4] = Movie.load((short) -20665); mTileMovies[5] = Movie.load((short) 24802); mTileMovies[6] = Movie.load((short) 9601); mTileSolid = 485; break;
		case 3: mTileMovies = new Movie[7]; mTileMovies[0] = Movie.load((short) -9715); mTileMovies[1] = Movie.load((short) 5544); mTileMovies[2] = Movie.load((short) 20683); mTileMovies[3] = Movie.load((short) -25917); mTileMovies[4] = Movie.load((short) -8288); mTileMovies[5] = Movie.load((short) 4101); mTileMovies[6] = Movie.load((short) 21862); mTileSolid = 493; break;
		case 4: mTileMovies = new Movie[7]; mTileMovies[0] = Movie.load((short) -13780); mTileMovies[1] = Movie.load((short) 1417); mTileMovies[2] = Movie.load((short) 16618); mTileMovies[3] = Movie.load((short) -29982); mTileMovies[4] = Movie.load((short) -12415); mTileMovies[5] = Movie.load((short) 36); mTileMovies[6] = Movie.load((short) 17735); mTileSolid = 501; break;
		}
		
		// Each shared movie is loaded and rewound to tick 0 here, before update or draw touch it.
		for(int i=0; i<mTileMovies.length; i++) {
			mTileMovies[i].loadGfx();
			mTileMovies[i].gotoTick(0);
		}
	}
	
	public void update() {
		// Timer.mDt goes through PMMath.MUL with 1<<15, half of the 1<<16 unit used elsewhere,
		// before it advances the movies.
		int dt = PMMath.MUL(1<<15, Timer.mDt);
		
		for(int i=0; i<mTileMovies.length; i++) {
			mTileMovies[i].update(dt);
		}
	}
	
	public void draw(Vector2 cameraPos) {
		int tileStep=40;
		
		for(int i=0; i<mPositions.length; i++) {
			Vector2 pos=mPositions[i];
			
			
			// Positions are 16.16 fixed point; multiplying by 5 and shifting right by 1 scales by
			// 2.5 in a long so large coordinates do not overflow, and the later >>16 drops the
			// fraction, e.g. an mX of 100 units becomes 250 pixels.
			long x=pos.mX*5L>>1;
			long y=pos.mY*5L>>1;
			long camX=cameraPos.mX*5L>>1;
			long camY=cameraPos.mY*5L>>1;
			
			int screenX=(int)((x>>16)-(camX>>16));
			int screenY=(int)((y>>16)-(camY>>16));

			if(screenX<=640) {
				if(screenY<=360) {
					// maxX and maxY count the tiles that fit before the right and bottom bounds:
					// with screenX 200 and tileStep 40, maxX is (640-200)/40+1 = 12, then capped
					// at the hazard's width.
					int minX=0, minY=0, maxX=(640-screenX)/tileStep+1, maxY=(360-screenY)/tileStep+1;
					
					// A hazard starting left of or above the origin skips the tiles wholly past
					// it, e.g. screenX -90 gives minX 2.
					if(screenX<0) minX=-screenX/tileStep;
					if(screenY<0) minY=-screenY/tileStep;
					if(maxX>mWidths[i]) {
						maxX=mWidths[i];
					}
					if(maxY>mHeights[i]) {
						maxY=mHeights[i];
					}
	
					for(int y1=minY; y1<maxY; y1++) {
						for(int x1=minX; x1<maxX; x1++) {
							int drawX=screenX+x1*tileStep;
							int drawY=screenY+y1*tileStep;

							// Only the top row animates, and its columns cycle through the seven
							// movies, so column 9 uses movie 2.
							if(y1==0) {
								int index = x1%mTileMovies.length;
								mTileMovies[index].draw(drawX, drawY);
							}
							else PMImageManager.draw(mTileSolid,drawX, drawY);
						}
					}
				}
			}
		}
	}
	
	public boolean collision(int minX, int minY, int maxX, int maxY) {
		for(int i=0; i<mPositions.length; i++) {
			int lMinX, lMinY, lMaxX, lMaxY;
		
			lMinX=mPositions[i].mX;
			lMaxX=mPositions[i].mX+mWidths[i]*(16<<16);
			// The hit box starts one tile below the position, so the animated top row never counts
			// as a hit.
			lMinY=mPositions[i].mY+(16<<16);
			lMaxY=mPositions[i].mY+mHeights[i]*(16<<16);
			
			// Bounds are inclusive, so boxes that only touch at an edge still count as a hit.
			if(maxX>=lMinX && minX<=lMaxX) {
				if(maxY>=lMinY && minY<=lMaxY) {
					return true;
				}
			}
		}
	
		return false;
	}
}
