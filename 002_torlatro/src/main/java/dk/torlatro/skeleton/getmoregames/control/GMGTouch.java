package dk.torlatro.skeleton.getmoregames.control;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMTimer;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.GMGTouchOverlays;
import dk.torlatro.skeleton.MathHelper;
import dk.torlatro.skeleton.getmoregames.logic.GMGLogic;
import dk.torlatro.skeleton.getmoregames.view.GMGBackgroundView;

/**
 * Turns raw touches, given as 16.16 fractions of the screen, into pixel positions (dividing by
 * 102 and 182 gives about 640x360) and tracks drag speed and angle for slides.
 */
public class GMGTouch
{
	private static int XFACTOR = 102;
	private static int YFACTOR = 182;

	private static final int TWOPI_FP = 411775;
	private static final int DEGREE_FP = 1143;

	private static int mPosX;
	private static int mPosY;

	private static int mNewX;
	private static int mNewY;

	private static int mSpeedX;
	private static int mSpeedY;
	private static int mVelocityAngle;
	private static int mSpeed;

	private static int mMinYPos;
	private static int mMaxYPos;

	private static final int SLIDE_TIME = 200;

	private static boolean mbMovingWheel;
	private static boolean mbActiveSlide;
	private static boolean mbWaitForTouchUp;
	private static boolean mbTouchdown;

	private static long mTime;
	private static long mTimeStamp;
	private static long mTimeTouchdown;
	
	private static int mMoveCountLast;
	private static int mMoveCount;
	private static long mMoveCountTimer;

	public static void init()
	{
		mMinYPos = mMaxYPos = 0;
		mPosX = mPosY = 0;
		mNewX = mNewY = 0;		
		mSpeedX = mSpeedY = 0;
		mVelocityAngle = 0;
		mSpeed = 0;

		mbActiveSlide = false;
		mbWaitForTouchUp = false;

		mTimeTouchdown = -1;

		// Moves are counted per one-second window; getMoveCount reports the last finished window.
		mMoveCountTimer = PMTimer.getTick() + 1000;
		mMoveCount = mMoveCountLast = 0;

		mbTouchdown = false;
	}

	public static void update()
	{
		// delta time
		final long lTime = PMTimer.getTick();
		final int delta = (int) (lTime - mTime);
		mTime = lTime;
		
		if (lTime > mMoveCountTimer)
		{
			mMoveCountTimer = lTime + 1000;
			mMoveCountLast = mMoveCount;
			mMoveCount = 0;
		}

		// Two updates within one tick would divide by zero in the speed calculation below.
		if (delta == 0)
			return;

		// FP
		final int dx = (mNewX - mPosX) << 16;
		final int dy = (mNewY - mPosY) << 16;

		if (!mbActiveSlide && mTimeTouchdown > 0)
		{
			// A press turns into a slide after 200 ms or as soon as it has moved by at least one
			// pixel.
			if (((lTime - mTimeTouchdown) > SLIDE_TIME) || ((Math.abs(dx) + Math.abs(dy)) > 0))
			{
				mbActiveSlide = true;

				GMGLogic.moveTo(mNewX, mNewY, mSpeedX, mSpeedY);
			}
		}

		if (mbActiveSlide)
		{
			mSpeedX = dx / delta;
			mSpeedY = dy / delta;

			mVelocityAngle = calcAngle(mSpeedX, mSpeedY);
			mSpeed = PMMath.LEN(mSpeedX, mSpeedY);
		}

		mPosX = mNewX;
		mPosY = mNewY;
	}

	public static void touchDown(int keys, int x, int y)
	{
		mbTouchdown = true;
		mMoveCount++;

		switch (keys)
		{
		case GMGTouchOverlays.BUTTON_FULLSCREEN:
			// Wheel drags start only inside the pixel y range set by setSlideRange; both bounds are
			// inclusive.
			final int pixelY = y / YFACTOR;
			if (pixelY >= mMinYPos && pixelY <= mMaxYPos)
			{
				mbMovingWheel = true;

				mPosX = x / XFACTOR;
				mPosY = y / YFACTOR;
				mbActiveSlide = false;

				mTimeStamp = PMTimer.getTick();
				mTimeTouchdown = mTimeStamp;

				mNewX = mPosX;
				mNewY = mPosY;

				mSpeedX = 0;
				mSpeedY = 0;
				mSpeed = 0;
				mVelocityAngle = 0;
			}
			break;

		case GMGTouchOverlays.BUTTON_EXIT:
			GMGLogic.doExit();
			break;

		case GMGTouchOverlays.BUTTON_LEFT:
			GMGLogic.moveLeft();
			break;
		case GMGTouchOverlays.BUTTON_RIGHT:
			GMGLogic.moveRight();
			break;

		case GMGTouchOverlays.BUTTON_FULL:
			mbWaitForTouchUp = true;
			GMGLogic.pushButton(GMGLogic.BUTTON_FULL);
			PMAudio.play(26);
			break;
		case GMGTouchOverlays.BUTTON_FREE:
			mbWaitForTouchUp = true;
			GMGLogic.pushButton(GMGLogic.BUTTON_FREE);
			PMAudio.play(26);
			break;
		case GMGTouchOverlays.BUTTON_FILM:
			// This button is handled only when the last screenshot is showing.
			if (GMGBackgroundView.isAtLastScreenshot())
			{
				mbWaitForTouchUp = true;
				GMGLogic.pushButton(GMGLogic.BUTTON_FILM);
				PMAudio.play(26);
			}
			break;

		case GMGTouchOverlays.BUTTON_SELECT:
			mbWaitForTouchUp = true;
			GMGLogic.pushButton(GMGLogic.BUTTON_SELECT);
			PMAudio.play(26);
			break;

		case GMGTouchOverlays.BUTTON_OSAO:
			mbWaitForTouchUp = true;
			GMGLogic.pushButton(GMGLogic.BUTTON_OSAO);
			PMAudio.play(26);
			break;
		}
	}

	public static void touchMove(int keys, int x, int y)
	{
		mMoveCount++;

		if (!mbWaitForTouchUp && mbMovingWheel)
		{
			mNewX = x / XFACTOR;
			mNewY = y / YFACTOR;

			GMGLogic.moveTo(mNewX, mNewY, mVelocityAngle, mSpeed);

			mTimeStamp = PMTimer.getTick();
		}
	}

	public static void touchUp(int keys, int x, int y)
	{
		mbTouchdown = false;

		mMoveCount++;

		mbMovingWheel = false;

		switch (keys)
		{
		case GMGTouchOverlays.BUTTON_FULLSCREEN:
			final int pixelX = x / XFACTOR;
			final int pixelY = y / YFACTOR;

			// A release with no active slide counts as a tap at that position; after a slide, the
			// measured angle and speed are handed on unless a button press is still waiting for
			// release.
			if (!mbActiveSlide)
			{
				GMGLogic.touch(pixelX, pixelY);
			}
			else
			{
				if (!mbWaitForTouchUp)
					GMGLogic.slide(pixelX, pixelY, mVelocityAngle, mSpeed);
			}

			// reset
			mbWaitForTouchUp = false;
			mbActiveSlide = false;
			mTimeTouchdown = -1;
			break;

		}
	}

	
	/**
	 * Resets the touch id and swaps the overlay; a pending press is released through a synthetic
	 * touch-up at pixel 0,0.
	 */
	public static void setScene( int canvasOverlay )
	{
		// Clears pressed buttons in MPE if any
		PMCanvas.PMTouch_id = -1;
		
		PMCanvas.PMTouch_setOverlay( canvasOverlay, 
				GMGTouchOverlays.overlaysLandscape[canvasOverlay]);
				
		// If still touchdown, reset state
		if (mbTouchdown)
			touchUp( GMGTouchOverlays.BUTTON_FULLSCREEN, 0, 0 );
	}

	/**
	 * Returns a whole degree from 0 to 359; the negated arc tangent is wrapped into one full turn
	 * before the fixed-point value is turned into degrees.
	 */
	private static int calcAngle(int x, int y)
	{
		int a = -(MathHelper.aTan2(y, x));
		if (a < 0)
			a = TWOPI_FP + a;

		int deg = (((a / DEGREE_FP) % 360));
		return deg;
	}
	
	public static void setSlideRange( int min, int max )
	{
		mMinYPos = min;
		mMaxYPos = max;
	}
	
	public static int getMoveCount()
	{
		return mMoveCountLast;
	}
}
