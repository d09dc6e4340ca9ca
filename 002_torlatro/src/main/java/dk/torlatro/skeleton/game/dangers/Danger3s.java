/*
 * Drives hazards that each cycle through idle, shaking, firing and cooldown, with collision as the
 * trigger. collision moves an idle instance to shaking when the caller's box overlaps it, and back
 * to idle if the box leaves while it is shaking. update moves shaking to firing when the shake
 * timer runs out, grows a damage height while firing, and enters cooldown when the firing movie
 * ends, returning to idle after a further wait. mNumRumbles counts instances in shaking or firing,
 * and update starts or stops sound 40 from that count.
 */
package dk.torlatro.skeleton.game.dangers;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Danger3s {
	/**
	 * Hit box width, 32 units in 16.16 fixed point; heights come per instance from mHeight.
	 */
	private final static int WIDTH_FP=32*(1<<16);
	
	private final static int HEIGHT_3_TILES=0; 	// 3 tiles high
	private final static int HEIGHT_5_TILES=1; 	// 5 tiles high
	private final static int HEIGHT_7_TILES=2;	// 7 tiles high
	
	private final static int STATE_IDLE = 0;
	private final static int STATE_SHAKING = 1;
	private final static int STATE_FIRING = 2;
	private final static int STATE_COOLDOWN = 3;
		
	private Vector2 mPositions[];

	private Movie mAnimShaking[], mAnimFiring[];
	private int mState[];
	/**
	 * Both timers start at 1000 and are reduced by Timer.mDt each update in their state.
	 */
	private int mShakeTimer[], mCooldownTimer[];
	/**
	 * mHeight is the full column height in fixed point; mDamageHeight grows from zero toward it
	 * while firing and is cleared when an instance leaves shaking or firing.
	 */
	private int mHeight[], mDamageHeight[];

	private int mNumRumbles;
	private int mRumbleId;
	
	/**
	 * heights holds HEIGHT_ codes, not distances; each code picks a firing movie and sets mHeight
	 * to 3, 5 or 7 tiles of 16 units.
	 */
	public Danger3s(Vector2[] positions, int[] heights) {
		mPositions = positions;
		
		mAnimShaking = new Movie[mPositions.length];
		mAnimFiring = new Movie[mPositions.length];

		mState = new int[mPositions.length];
		mShakeTimer = new int[mPositions.length];
		mCooldownTimer = new int[mPositions.length];

		mHeight = new int[mPositions.length];
		mDamageHeight = new int[mPositions.length];
		
		for(int i=0; i<mPositions.length; i++) {
			mState[i]=STATE_IDLE;
			mShakeTimer[i]=1000;
			mCooldownTimer[i]=1000;
			
			switch (Defines.mWorldLookup[GameState.mLevel]) {
			case 0:
				mAnimShaking[i] = Movie.load((short) 21206);
				switch(heights[i]) {
				case HEIGHT_3_TILES: mAnimFiring[i] = Movie.load((short) 726);mHeight[i]=16*3*(1<<16);break;
				case HEIGHT_5_TILES: mAnimFiring[i] = Movie.load((short) -29251);mHeight[i]=16*5*(1<<16);break;
				case HEIGHT_7_TILES: mAnimFiring[i] = Movie.load((short) 1915);mHeight[i]=16*7*(1<<16);break;
				}
				break;
			case 1:
				mAnimShaking[i] = Movie.load((short) 25269);
				switch(heights[i]) {
				case HEIGHT_3_TILES: mAnimFiring[i] = Movie.load((short) 12981);mHeight[i]=16*3*(1<<16);break;
				case HEIGHT_5_TILES: mAnimFiring[i] = Movie.load((short) -16930);mHeight[i]=16*5*(1<<16);break;
				case HEIGHT_7_TILES: mAnimFiring[i] = Movie.load((short) 14104);mHeight[i]=16*7*(1<<16);break;
				}
				break;
			case 2:
				mAnimShaking[i] = Movie.load((short) 29332);
				switch(heights[i]) {
				case HEIGHT_3_TILES: mAnimFiring[i] = Movie.load((short) 8852);mHeight[i]=16*3*(1<<16);break;
				case HEIGHT_5_TILES: mAnimFiring[i] = Movie.load((short) -20993);mHeight[i]=16*5*(1<<16);break;
				case HEIGHT_7_TILES: mAnimFiring[i] = Movie.load((short) 10041);mHeight[i]=16*7*(1<<16);break;
				}
				break;
			case 3:
				mAnimShaking[i] = Movie.load((short) 627);
				switch(heights[i]) {
				case HEIGHT_3_TILES: mAnimFiring[i] = Movie.load((short) 21107);mHeight[i]=16*3*(1<<16);break;
				case HEIGHT_5_TILES: mAnimFiring[i] = Movie.load((short) -8936);mHeight[i]=16*5*(1<<16);break;
				case HEIGHT_7_TILES: mAnimFiring[i] = Movie.load((short) 22494);mHeight[i]=16*7*(1<<16);break;
				}
				break;
			case 4:
				mAnimShaking[i] = Movie.load((short) 4690);
				switch(heights[i]) {
				case HEIGHT_3_TILES: mAnimFiring[i] = Movie.load((short) 16978);mHeight[i]=16*3*(1<<16);break;
				case HEIGHT_5_TILES: mAnimFiring[i] = Movie.load((short) -12999);mHeight[i]=16*5*(1<<16);break;
				case HEIGHT_7_TILES: mAnimFiring[i] = Movie.load((short) 18431);mHeight[i]=16*7*(1<<16);break;
				}
				break;
			}
			
			mAnimShaking[i].gotoTick(0);
			mAnimFiring[i].gotoTick(0);
			
			mDamageHeight[i]=0;
		}
		
		mNumRumbles=0;
		mRumbleId=-1;
	}
	
	public void update() {
		// Checking isPlaying first keeps the loop from being restarted on every update while the
		// count stays positive.
		if(mNumRumbles>0 && PMAudio.isPlaying(40,-1)==false) {
			PMAudio.play(40,-1);
		}
		else if(mNumRumbles<=0 && PMAudio.isPlaying(40,-1)==true) {
			PMAudio.stop(40);
		}
		
		for(int i=0; i<mPositions.length; i++) {
			if(mState[i]==STATE_SHAKING) {
				// 64*mDt>>6 equals mDt unless the product overflows, so the movie advances at the
				// timer's rate.
				mAnimShaking[i].update(64*Timer.mDt>>6);
				
				mShakeTimer[i]-=Timer.mDt;
				
				if(mShakeTimer[i]<=0) {
					mState[i]=STATE_FIRING;
				}
			}
			else if(mState[i]==STATE_FIRING) {
				mAnimShaking[i].update(64*Timer.mDt>>6);
				mAnimFiring[i].update(64*Timer.mDt>>6);
				
				if(mAnimFiring[i].isDone()) {
					mState[i]=STATE_COOLDOWN;
					mShakeTimer[i]=1000;
					
					mAnimShaking[i].gotoTick(0);
					mAnimFiring[i].gotoTick(0);
					mDamageHeight[i]=0;
					// Pairs with the increment in collision made when the instance entered
					// shaking.
					mNumRumbles--;
				}
				
				if(mDamageHeight[i] < mHeight[i]) {
					// Growth per update is 635500*mDt>>6; with an mDt of 16 that is 158875, so a
					// 3-tile column (3145728) fills in 20 updates.
					mDamageHeight[i]+=635500*Timer.mDt>>6;
					
					if(mDamageHeight[i]>=mHeight[i]) {
						// The sound plays once per firing, on the update where the damage height
						// first reaches the full height, since growth stops after that.
						SoundBuffer.play(30,500);
					}
				}
			}
			else if(mState[i]==STATE_COOLDOWN) {
				mCooldownTimer[i]-=Timer.mDt;
				
				if(mCooldownTimer[i]<=0) {
					mState[i]=STATE_IDLE;
					mCooldownTimer[i]=1000;
				}
			}
		}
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
			
			int width=40;
			// height stays in fixed point scaled by 2.5 and is shifted to pixels at the cull test;
			// a 7-tile column gives 280 pixels.
			int height=mHeight[i]*5>>1;
			
			if(Camera.isInside(screenX, screenY, 2*width, height>>16)) {
				switch(mState[i]) {
				case STATE_IDLE:
					mAnimShaking[i].draw(screenX, screenY);
				case STATE_SHAKING:
					mAnimShaking[i].draw(screenX, screenY);
					break;
				case STATE_FIRING:
					mAnimShaking[i].draw(screenX, screenY);
					mAnimFiring[i].draw(screenX, screenY+8);
					break;
				case STATE_COOLDOWN:
					mAnimShaking[i].draw(screenX, screenY);
					break;						
				}
			}
		}
	}

	/**
	 * Besides reporting a hit, this call drives state changes, so it must run every frame with the
	 * player's box; it returns at the first hit, leaving later instances unchecked for that frame.
	 */
	public boolean collision(int minX, int minY, int maxX, int maxY) {
		for(int i=0; i<mPositions.length; i++) {
			int lMinX, lMinY, lMaxX, lMaxY, lDamageY;
			
			lMinX=mPositions[i].mX;
			lMaxX=mPositions[i].mX+WIDTH_FP;
			lMinY=mPositions[i].mY;
			lMaxY=mPositions[i].mY+mHeight[i];
			lDamageY=mPositions[i].mY+mDamageHeight[i];

			if(maxX>=lMinX && minX<=lMaxX) {
				if(maxY>=lMinY && minY<=lMaxY) {
					if(mState[i]==STATE_IDLE) {
						mState[i]=STATE_SHAKING;
						mNumRumbles++;
					}
					else if(mState[i]==STATE_FIRING) {
						// Only the span of y from the position to the position plus the current
						// damage height hurts, so a box whose minY lies past that line is not hit.
						if(minY < lDamageY) {
							return true;
						}
					}
					// If we can't shake or fire, then do nothing
				}
			}
			// While we don't collide, we make sure that the state is back to Idle
			else {
				// Leaving while shaking cancels it and undoes the rumble count; firing and
				// cooldown carry on regardless.
				if(mState[i]==STATE_SHAKING) {
					mState[i]=STATE_IDLE;
					mShakeTimer[i]=1000;
				
					mAnimShaking[i].gotoTick(0);
					mDamageHeight[i]=0;
					mNumRumbles--;
				}
			}
		}
	
		return false;
	}
}
