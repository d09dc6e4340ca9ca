/*
 * Wraps PMCanvas key queries in pressed, held and released helpers and merges them with an
 * on-screen touch control. Drawing the control also updates it: the analog stick path writes the
 * clamped touch offset into mPadX and mPadY, which isHeldLeft, isHeldRight and getAnalogX then
 * read. The digital button path and checkForKeyInput reset those offsets to 0. hasKeyInput decides
 * whether the stick is drawn, and mMasterAlpha is the alpha passed to each overlay image.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.input.PMXperiaPlay;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.util.PMMath;

public class InputProxy 
{
	/**
	 * Largest horizontal stick offset in pixels; the knob is clamped to ±78, and getAnalogX
	 * divides by this value so full deflection maps to 1.0.
	 */
	public static final int PAD_MAX_X	= 78;
	public static final int PAD_MAX_Y  = -7;
	public static final int DPAD_MARGIN_X	= 12;
	public static final int DPAD_MARGIN_Y	= 14;

	// analogue values
	public static int mPadX, mPadY;
	// master alpha value when fading in and out...
	public static int mMasterAlpha;

	
	public static void init() 
	{
		mPadY = 0;
		mPadX = 0;
		
		// 0xff, the top of the 8-bit range, is the alpha handed to every overlay draw until
		// setMasterAlpha changes it.
		mMasterAlpha = 0xff;
	}
	
	
	
	public static boolean isPressedFire() {	return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_FIRE); }
	
	public static boolean isHeldFire() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_FIRE); }
	
	public static boolean isReleasedFire() { return PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_FIRE); }
	
	public static boolean isPressedFire2() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_FIRE2); }
	
	public static boolean isHeldFire2() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_FIRE2); }
	
	public static boolean isReleasedFire2() { return PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_FIRE2); }

	public static boolean isPressedFire3() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_FIRE3); }
	
	public static boolean isHeldFire3() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_FIRE3); }
	
	public static boolean isReleasedFire3() { return PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_FIRE3); }
	
	public static boolean isPressedOK() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_SOFTOK); }

	public static boolean isHeldOK() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_SOFTOK); }
	
	public static boolean isReleasedOK() { return PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_SOFTOK); }

	public static boolean isPressedCancel() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_SOFTCANCEL); }

	public static boolean isHeldCancel() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_SOFTCANCEL); }
	
	public static boolean isReleasedCancel() { return PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_SOFTCANCEL); }

	public static boolean isPressedBack() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_BACK); }

	public static boolean isHeldBack() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_BACK); }
	
	public static boolean isReleasedBack() { return PMCanvas.PMInput_isReleased(PMCanvas.PMInput_KEY_BACK); }

	/**
	 * Left or up-left both count, so a diagonal press also moves left; unlike isHeldLeft, this
	 * ignores the touch stick.
	 */
	public static boolean isPressedLeft() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_LEFT) || PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_UPLEFT); }

	
	public static boolean isHeldLeft() 
	{
		// The stick must be pushed past a dead zone: -39 is half of PAD_MAX_X, so outside the game
		// state an offset of -20 is ignored, while the -9 threshold in the game state counts it as
		// left.
		int dpadMargin = -39;
		
		// smaller dead zone in state 5
		if (PMStateManager.currentState == PMStateManager.STATE_StateGame)
			dpadMargin = -9;
		
		return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_LEFT) || PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_UPLEFT) || mPadX < dpadMargin; 
	}
	
	public static boolean isPressedRight() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_RIGHT) || PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_UPRIGHT); }

	
	public static boolean isHeldRight() 
	{
		int dpadMargin = 39;
		
		// smaller dead zone in state 5
		if (PMStateManager.currentState == PMStateManager.STATE_StateGame)
			dpadMargin = 9;
		
		return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_RIGHT) || PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_UPRIGHT) || mPadX > dpadMargin; 
	}
	
	
	public static boolean isPressedUp() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_UP); }

	public static boolean isHeldUp() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_UP); }

	public static boolean isPressedDown() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_DOWN); }

	public static boolean isHeldDown() { return PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_DOWN); }

	public static boolean isPressedAltLeft() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_ALT_LEFT); }
	
	public static boolean isPressedAltRight() { return PMCanvas.PMInput_isPressed(PMCanvas.PMInput_KEY_ALT_RIGHT); }
	
	
	/**
	 * Gamepad present gives false; single touch gives true only for mAnalogTouch 0; multi-touch
	 * always gives true.
	 */
	public static boolean useTouchJump()
	{
		// no touch jump while a gamepad is in use
		if (hasKeyInput()) 
			return false;
		
		
		if (GameState.mIsSingleTouch)
		{
			switch (GameState.mAnalogTouch)
			{
				case 0:
					// no analog stick so we use a jump button
					return true;
				default:
					// single touch is taken by the analog stick
					return false;
			}
		}
		
		return true;
	}
	
	
	public static int getAnalogX()
	{
		// Held keys override the stick and give a full ±1.0 in 16.16 fixed point (±65536).
		// Otherwise, with PMMath.DIV as a 16.16 division, mPadX 39 over PAD_MAX_X 78 gives 32768,
		// i.e. 0.5.
		if (PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_LEFT))
			return -1 << 16;
		else if (PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_RIGHT))
			return 1 << 16;
		
		return PMMath.DIV(mPadX << 16, (PAD_MAX_X << 16));
	}
	
	
	public static int getAnalogY()
	{
		// Only the up and down keys feed the vertical axis; mPadY is not read, so touch input
		// gives 0.
		if (PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_UP))
			return -1 << 16;
		else if (PMCanvas.PMInput_isHeld(PMCanvas.PMInput_KEY_DOWN))
			return 1 << 16;
		
		return 0;
	}
	
	
	public static boolean hasKeyInput()
	{

		if (PMXperiaPlay.isGamepadExtended())
			return true;
		
		

		return false;
	}
	
	public static void setMasterAlpha(int masterAlpha)
	{
		mMasterAlpha = masterAlpha;
	}
	
	
	/**
	 * Last hasKeyInput result seen by checkForKeyInput; starting at false means the first call
	 * with the gamepad already extended triggers a reset.
	 */
	public static boolean hadKeyInput = false;
	
	public static void checkForKeyInput()
	{
		// reset touch if the input method changed
		if (hadKeyInput != hasKeyInput()) 
		{
			hadKeyInput = hasKeyInput();
			// Releasing and flushing the touch state, and zeroing the pad below, keeps a touch or
			// stick offset from before the switch from acting as input afterwards.
			Touch.releasePos();
			Touch.flush();
			// reset pad pos as well
			mPadX = 0;
			mPadY = 0;
		}
	}
	
	
	public static void drawTouchInput(boolean digitalOverlay)
	{
		// Mode 0 draws digital buttons even with a gamepad attached; otherwise the stick is hidden
		// with a gamepad, and mPadX and mPadY keep whatever the last draw stored.
		if (GameState.mAnalogTouch == 0) 
		{
			drawTouchInputDigital(digitalOverlay);
			return;
		}
		
		// hide all graphics....
		if (hasKeyInput())
			return;
		
		// -1 in either coordinate means no touch, and the stick is then drawn centred, which also
		// sets mPadX and mPadY to 0.
		if (Touch.touchX != -1 && Touch.touchY != -1)
		{
			int middleX = 136;
			int middleY = 308;
			
			// Touch coordinates are fixed-point fractions of the stick's touch area, the left half
			// of the screen, so they are scaled to 320x360 pixels and made relative to the stick
			// centre (136, 308). A touch at x 0.5 of that area gives 160 - 136 = 24.
			drawTouchInput(middleX, middleY, (PMMath.FxPtoInt(PMMath.MUL(Touch.touchX, PMMath.FP(320))) - middleX), (PMMath.FxPtoInt(PMMath.MUL(Touch.touchY, PMMath.FP(360))) - middleY), true);
		}
		else
		{
			drawTouchInput(136, 308, 0, 0, true);
		}
	}
	
	
	public static void drawMousePointer()
	{
	}
	
	
	private static void drawTouchInput(int middleX, int middleY, int lastTouchX, int lastTouchY, boolean stickDriverDigital)
	{
		// Y is clamped only when stickDriverDigital is false, and both callers in this class pass
		// true, so mPadY stays 0 and the knob moves only horizontally.
		int clampedX = Util.Clamp(lastTouchX, -PAD_MAX_X, PAD_MAX_X);
		int clampedY = 0;
		
		if (!stickDriverDigital) 
			clampedY = Util.Clamp(lastTouchY, -PAD_MAX_Y, PAD_MAX_Y);
		
		mPadX = clampedX;
		mPadY = clampedY;
		
		PMImageManager.draw(2, middleX, middleY, false, 0, mMasterAlpha);
		
		PMImageManager.draw(1, clampedX + middleX, clampedY + middleY, false, 0, mMasterAlpha);
	}
	
	
	
	private static void drawTouchInputDigital(boolean digitalOverlay) 
	{
		if (digitalOverlay) 
		{
			// overlay buttons-------------
			int buttonX = 65535;
			
			int fireButtonX = 5120;
			int fireButtonY = 23665;
			// Coordinates are 16.16 fractions scaled by 640 or 360 and shifted back to pixels; if
			// PMMath.MUL is a 16.16 multiply, x 5120 gives 5120 * 640 / 65536 = 50 and y 23665
			// gives 129.
			PMImageManager.draw(5, PMMath.MUL(fireButtonX, 640 << 16) >> 16, PMMath.MUL(fireButtonY, 360 << 16) >> 16, false, 0, mMasterAlpha);
			
			// Mirrored from the right edge: 65535 - 5120 = 60415, about pixel 589, so the jump
			// button sits as far from the right as the fire button does from the left.
			int jumpButtonX = (buttonX - fireButtonX);
			int jumpButtonY = 23665;
			PMImageManager.draw(6, PMMath.MUL(jumpButtonX, 640 << 16) >> 16, PMMath.MUL(jumpButtonY, 360 << 16) >> 16, false, 0, mMasterAlpha);
		}
		
		// direction buttons------------------
		// positions are fixed point fractions of a 640x360 screen
		int buttonX = 65535;
					
		// left button
		int leftButtonX = 5120;
		int leftButtonY = 41869;
		PMImageManager.draw(3, PMMath.MUL(leftButtonX, 640 << 16) >> 16, PMMath.MUL(leftButtonY, 360 << 16) >> 16, false, 0, mMasterAlpha);
		
		// right button
		
		int rightButtonX = (buttonX - leftButtonX);
		int rightButtonY = leftButtonY;	// same
		PMImageManager.draw(4, PMMath.MUL(rightButtonX, 640 << 16) >> 16, PMMath.MUL(rightButtonY, 360 << 16) >> 16, false, 0, mMasterAlpha);
		
		// The digital layout has no stick, so zeroing here stops an offset from an earlier analog
		// draw from still registering as left or right.
		mPadX = 0;
		mPadY = 0;
	}
}
