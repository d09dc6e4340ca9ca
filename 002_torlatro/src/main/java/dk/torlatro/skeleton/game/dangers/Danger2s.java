/*
 * Runs a group of hazards that wait, then leap upward and fall back to their base under world
 * gravity. Each instance's fire timer counts down only while its base lies inside the playing
 * area; at zero the instance takes its jump force as velocity and plays a positional sound. While
 * the timer stays at zero, update adds gravity into a vertical offset until the offset turns
 * positive, which restores the fire delay. draw and collision act only on instances whose timer is
 * zero, so a hazard is visible and harmful only in the air.
 */
package dk.torlatro.skeleton.game.dangers;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.SoundBufferPositional;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Danger2s {
	private static final int HALF_WIDTH=8;
	/**
	 * Half the side of the square hit box: 8 units in 16.16 fixed point.
	 */
	private static final int HALF_WIDTH_FP=HALF_WIDTH*(1<<16);

	private Vector2 mPositions[];
	private int mFireDelays[];
	private int mJumpForces[];
	
	/**
	 * A value above zero is the remaining wait; exactly zero marks an instance in the air.
	 */
	private int mFireTimers[];
	
	private int mJumpVelocities[];
	private int mJumpOffsets[];

	private boolean mRotate;
	private int mAngle;
	/**
	 * mAngle wraps within 65536, and mDrawAngle maps it onto 0 to 359 for drawing; all instances
	 * share this one angle.
	 */
	private int mDrawAngle;
	private Movie mAnimJumper;
	
	/**
	 * startDelays, fireDelays and jumpForces are read by the same index as positions; startDelays
	 * seeds the first wait and fireDelays every later one.
	 */
	public Danger2s(Vector2[] positions, int[] startDelays, int[] fireDelays, int[] jumpForces) {
		mPositions = positions;
		mFireDelays = fireDelays;
		mJumpForces = jumpForces;
		
		mFireTimers = new int[mPositions.length];
		mJumpVelocities = new int[mPositions.length];
		mJumpOffsets = new int[mPositions.length];
		
		for(int i=0; i<mPositions.length; i++) {
			mFireTimers[i] = startDelays[i];
			mJumpVelocities[i] = 0;
			mJumpOffsets[i] = 0;
		}
		
		mAngle = 0;
		mDrawAngle=0;
		
		// Worlds 2 and 3 load no movie and leave mAnimJumper null, drawing images instead, which
		// is why update checks for null.
		switch (Defines.mWorldLookup[GameState.mLevel]) {
		case 0:
			mAnimJumper = Movie.load((short) 27060);
			mAnimJumper.loadGfx();
			mAnimJumper.gotoTick(0);
			mRotate = false;
			break;
		case 1:
			mAnimJumper = Movie.load((short) 22999);
			mAnimJumper.loadGfx();
			mAnimJumper.gotoTick(0);
			mRotate = true;
			break;
		case 2:
			mRotate = true;
			break;
		case 3:
			mRotate = true;
			break;
		case 4:
			mAnimJumper = Movie.load((short) 27060);
			mAnimJumper.loadGfx();
			mAnimJumper.gotoTick(0);
			mRotate = false;
			break;
		}
		
		
	}
	
	public void update(AABB playingArea) {
		if(mAnimJumper!=null) {
			mAnimJumper.update(Timer.mDt);
		}
		
		if(mRotate) {
			// Shift binds looser than multiply, so this adds 3971*mDt>>6; an mDt of 16 adds 992.
			mAngle += 3971*Timer.mDt>>6;
			
			while(mAngle>65536) {
				mAngle-=65536;
			}
			
			// Example: an mAngle of 32768 gives 32768*359>>16 = 179.
			mDrawAngle = mAngle*359>>16;
		}
		
		for(int i=0; i<mPositions.length; i++) {
			Vector2 pos=mPositions[i];
			
			if(mFireTimers[i]>0) {
				// The countdown pauses while the base is outside the playing area; the bounds are
				// inclusive.
				if(pos.mX>=playingArea.mMinX && pos.mX<=playingArea.mMaxX) {
					if(pos.mY>=playingArea.mMinY && pos.mY<=playingArea.mMaxY) {
						mFireTimers[i]-=Timer.mDt;
						
						if(mFireTimers[i]<=0) {
							// Clamping to exactly zero matters because the else branch, draw and
							// collision all test for zero.
							mFireTimers[i]=0;
							mJumpVelocities[i]=mJumpForces[i];
							SoundBufferPositional.play(39, 200, pos.mX, pos.mY+mJumpOffsets[i]);
						}
					}
				}
			}
			// Jumping up and down
			else {
				mJumpVelocities[i]+=Timer.mFeatureWorldGravity;
				
				if(mJumpVelocities[i]>Timer.mFeatureWorldGravityMax) {
					mJumpVelocities[i]=Timer.mFeatureWorldGravityMax;
				}
				
				// Landing is detected by the offset turning positive, so a jump rises only if the
				// velocity after the first gravity step is negative; otherwise the hazard lands on
				// the same update.
				mJumpOffsets[i]+=mJumpVelocities[i];
				
				if(mJumpOffsets[i]>0) {
					mFireTimers[i]=mFireDelays[i];
					mJumpVelocities[i]=0;
					mJumpOffsets[i]=0;
				}
			}
		}
	}
	
	public void draw(Vector2 cameraPos) {
		for(int i=0; i<mPositions.length; i++) {
			if(mFireTimers[i]==0) {
				Vector2 pos=mPositions[i];
				
				long x=pos.mX*5L>>1;
				long y=(pos.mY+mJumpOffsets[i])*5L>>1;
				long camX=cameraPos.mX*5L>>1;
				long camY=cameraPos.mY*5L>>1;
				
				int screenX=(int)((x>>16)-(camX>>16));
				int screenY=(int)((y>>16)-(camY>>16));
				
				int width=40;
				int height=40;
				
				// The 40-pixel cull box is centred on the drawn point, like the hit box.
				if(Camera.isInside(screenX-(width>>1),screenY-(height>>1),width,height)) {
					switch (Defines.mWorldLookup[GameState.mLevel]) {
					case 0: mAnimJumper.draw(screenX, screenY);break;
					case 1: mAnimJumper.draw(screenX, screenY, mDrawAngle);break;
					case 2: PMImageManager.draw(510, screenX, screenY, false, mDrawAngle);break;
					case 3: PMImageManager.draw(508, screenX, screenY, false, mDrawAngle);break;
					case 4: mAnimJumper.draw(screenX, screenY);break;
					}
				}
			}
		}
	}

	public boolean collision(int minX, int minY, int maxX, int maxY) {
		for(int i=0; i<mPositions.length; i++) {
			if(mFireTimers[i]==0) {
				int lMinX, lMinY, lMaxX, lMaxY;
				
				lMinX=mPositions[i].mX - HALF_WIDTH_FP;
				lMaxX=mPositions[i].mX + HALF_WIDTH_FP;
				
				// The hit box follows the jump offset, so it rises and falls with the drawn
				// sprite.
				lMinY=mPositions[i].mY + mJumpOffsets[i] - HALF_WIDTH_FP;
				lMaxY=mPositions[i].mY + mJumpOffsets[i] + HALF_WIDTH_FP;
	
				if(maxX>=lMinX && minX<=lMaxX) {
					if(maxY>=lMinY && minY<=lMaxY) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
}
