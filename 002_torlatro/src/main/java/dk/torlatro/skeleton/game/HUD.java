/*
 * Drives the in-game overlay for the player object passed in: spring-animated life and coin boxes,
 * health slots, a key indicator, a menu button, and a slide-up totem bar for choosing a transform.
 * update() first runs the two springs until both settle. After that it reads touch and key input,
 * drives the totem-bar state machine through handleTotem and selectTotem, and advances the damage,
 * life and key animations. draw() renders everything from the state update() left behind, so
 * update should run before draw each frame. Touch rectangles are registered with Touch in the
 * constructor and again by activateTouch.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.ButtonPulser;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.VarProxy;
import dk.torlatro.skeleton.game.pixeline.Pixeline;
import dk.torlatro.skeleton.game.pixeline.PixelineData;
import dk.torlatro.skeleton.math.InterpolatorSpring;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.movieplayer.Movie;

public class HUD
{
	
//======================================================================
// FIELDS
//======================================================================
private static final int STATE_ENTERING = 0;
/**
 * mState starts in the entering state and switches once to idle when both box springs report done;
 * input is only read while idle.
 */
private static final int STATE_IDLE = 1;
private int mState;

/**
 * Positions are 16.16 fixed point, as the << 16 when they are set and the >> 16 in draw show.
 */
private InterpolatorSpring mSpringLifeBox;
private InterpolatorSpring mSpringCoinBox;

private Pixeline mPixeline;
private boolean mTotembarEnabled;

// Totem bar
private int mSelectedButton = 0;
private static final int TOTEM_BUTTON_COUNT = 4;
/**
 * One flag per touch id, refreshed from Touch.isDown each idle update and used by draw to offset
 * pressed buttons by PRESSED_OFFSET pixels.
 */
private boolean[] mButtonPressed;
private ButtonPulser mButtonPulser;
private static final int PULSE_SCALE_SIZE = 3092;
private static final int PULSE_SCALE_SPEED = 880000;

private static final int BUTTON_ID_JUMP = 0;
private static final int BUTTON_ID_TOTEM1 = 1;
private static final int BUTTON_ID_TOTEM2 = 2;
private static final int BUTTON_ID_TOTEM3 = 3;
private static final int BUTTON_ID_TOTEMBAR = 4;
private static final int BUTTON_ID_MENU = 5;
private static final int BUTTON_COUNT = 6;
/**
 * Four ints per button at index id*4, in the order x1, y1, x2, y2; it is passed to Touch.init
 * together with mButtonID.
 */
private int[] mButtonCoords;
private int[] mButtonID;
private static final int PRESSED_OFFSET = 2;

private static final int STATE_BAR_HIDDEN = 0;
private static final int STATE_BAR_ENTER = 1;
private static final int STATE_BAR_VISIBLE = 2;
private static final int STATE_BAR_EXIT = 3;
/**
 * Cycles hidden, enter, visible, exit, and back to hidden; only handleTotem changes it.
 */
private int mBarState;
/**
 * Bar slide progress in 16.16 fixed point, from 0 (hidden) to 65536 (fully shown).
 */
private int mInterp;
/**
 * Set in setupTouchOverlays to 320 minus the centre y of the top totem rectangle.
 */
private int mTotemBarHeight;
/**
 * Totem index chosen in the bar, or -1; it is only sent to the player once the bar has fully slid
 * out.
 */
private int mTotemRequested;

// Life animations
private Movie mAnimGainLife;
private boolean mAnimGainLifeActive;
private Movie[] mAnimLoseHealth;
private boolean[] mAnimLoseHealthActive;

// Key animation
private static final int STATE_KEY_VOID = 0;
private static final int STATE_KEY_ENTERING = 1;
private static final int STATE_KEY_IDLE = 2;
private static final int STATE_KEY_EXITING = 3;
/**
 * Driven each idle update by GameState.mActiveNumUnusedKeys; draw picks which key movie to show
 * from it.
 */
private int mKeyState;
private Movie mAnimKeyEnter;
private Movie mAnimKeyIdle;
private Movie mAnimKeyExit;

// Init spring positions
public static final int LIFEBOXSTART = -12320768;	// (-188,0) outside screen
public static final int COINBOXSTART = -9109504;	// (-139,0) outside screen

//======================================================================
// CONSTRUCTORS
//======================================================================

public HUD (Pixeline pixeline)
{
	mPixeline = pixeline;

	mState = STATE_ENTERING;
	mBarState = STATE_BAR_HIDDEN;
	// Read once here, so a totem unlocked later does not enable the bar for this HUD instance.
	mTotembarEnabled = GameState.isTotem1Unlocked();
	mInterp = 0;
	mTotemRequested = -1;
	
	// Must run before the button arrays below are sized by BUTTON_COUNT, because it also fills
	// mButtonID and mTotemBarHeight.
	setupTouchOverlays();

	// Initialize buttons
	mButtonPressed = new boolean[BUTTON_COUNT];
	for (int i=0; i<BUTTON_COUNT; i++)
		mButtonPressed[i] = false;

	mButtonPulser = new ButtonPulser();
	mSelectedButton = BUTTON_ID_JUMP;

	mSpringLifeBox = new InterpolatorSpring();
	mSpringCoinBox = new InterpolatorSpring();

	int lifePosX = VarProxy.HUD_screenPadding << 16;
	// The coin box rests at the silver coin box offset to the right of the life box, and both rest
	// at the screen padding on y.
	int coinPosX = (VarProxy.HUD_silverCoinBoxX << 16) + lifePosX;

	// Each spring moves from its off-screen start to its resting position, all in 16.16 fixed
	// point.
	mSpringLifeBox.set(LIFEBOXSTART, VarProxy.HUD_screenPadding << 16, lifePosX, VarProxy.HUD_screenPadding << 16);
	mSpringCoinBox.set(COINBOXSTART, VarProxy.HUD_screenPadding << 16, coinPosX, VarProxy.HUD_screenPadding << 16);

	mAnimGainLife = Movie.load((short) -23666);
	mAnimGainLife.loadGfx();
	mAnimGainLifeActive = false;

	mAnimLoseHealth = new Movie[3];
	mAnimLoseHealthActive = new boolean[3];

	// Three lose-health movies, one per health slot drawn in draw, so each slot can play its
	// damage animation on its own.
	for (int i=0; i<mAnimLoseHealth.length; i++)
	{
		mAnimLoseHealth[i] = Movie.load((short) 2675);
		mAnimLoseHealth[i].loadGfx();
		mAnimLoseHealth[i].gotoTick(0);
		mAnimLoseHealthActive[i] = false;
	}

	// Init key anims
	mAnimKeyEnter = Movie.load((short) -27532);
	mAnimKeyIdle = Movie.load((short) 31807);
	mAnimKeyExit = Movie.load((short) 18629);

	mAnimKeyEnter.loadGfx();
	mAnimKeyIdle.loadGfx();
	mAnimKeyExit.loadGfx();

	mAnimKeyEnter.gotoTick(0);
	mAnimKeyIdle.gotoTick(0);
	mAnimKeyExit.gotoTick(0);

	// No key is shown until update sees at least one unused key.
	mKeyState = STATE_KEY_VOID;
}


//======================================================================
// PRIVATE METHODS
//======================================================================

private void setupTouchOverlays ()
{
	// Setup touch input
	mButtonCoords = new int[BUTTON_COUNT * 4];
	// Each id equals its index, so touch ids 0..3 match BUTTON_ID_JUMP and the three totem ids,
	// and the same numbers index mButtonPressed.
	mButtonID = new int[BUTTON_COUNT];

	mButtonID[0] = BUTTON_ID_JUMP;
	mButtonID[BUTTON_ID_TOTEMBAR] = BUTTON_ID_TOTEMBAR;

	// Jump button
	mButtonCoords[0] = 553;
	mButtonCoords[1] = 285;
	mButtonCoords[2] = 659;
	mButtonCoords[3] = 391;

	// Trigger buttons
	mButtonCoords[BUTTON_ID_TOTEMBAR * 4 + 0] = VarProxy.HUD_totemBarButtonX - 35;
	mButtonCoords[BUTTON_ID_TOTEMBAR * 4 + 1] = VarProxy.HUD_totemBarButtonY - 35;
	mButtonCoords[BUTTON_ID_TOTEMBAR * 4 + 2] = VarProxy.HUD_totemBarButtonX + 35;
	mButtonCoords[BUTTON_ID_TOTEMBAR * 4 + 3] = VarProxy.HUD_totemBarButtonY + 35;

	// Totem rectangles are 64 pixels tall and stacked upward 65 apart: with y at 249, 184 and 119
	// they span 217..281, 152..216 and 87..151.
	int y = 249;
	mButtonID[1] = BUTTON_ID_TOTEM1;
	mButtonCoords[4] = 556;
	mButtonCoords[5] = y - 32;
	mButtonCoords[6] = 620;
	mButtonCoords[7] = y + 32;

	mButtonID[2] = BUTTON_ID_TOTEM2;
	y -= 65;	// Spacing
	mButtonCoords[8] = 556;
	mButtonCoords[9] = y -32;
	mButtonCoords[10] = 620;
	mButtonCoords[11] = y + 32;

	mButtonID[3] = BUTTON_ID_TOTEM3;
	y -= 65;
	mButtonCoords[12] = 556;
	mButtonCoords[13] = y - 32;
	mButtonCoords[14] = 620;
	mButtonCoords[15] = y + 32;

	// With y ending at 119, the bar height is 320 - 119 = 201.
	mTotemBarHeight = 320 - y;

	// Trigger menu
	mButtonID[5] = BUTTON_ID_MENU;
	mButtonCoords[20] = 559;
	mButtonCoords[21] = 7;
	mButtonCoords[22] = 617;
	mButtonCoords[23] = 65;
	

	// Registers all six rectangles, including the totem ones, whether or not the bar is showing.
	Touch.init(BUTTON_COUNT, mButtonCoords, mButtonID, true);
}

// Handle totem bar on touch
private void handleTotem (int type)
{
	// type is the player's current totem state; it is used as the start point when cycling with
	// the alt keys while the bar is hidden.
	switch (mBarState)
	{
		// Bar hidden
		case STATE_BAR_HIDDEN:

			boolean enterBar = false;

			// Enter totem bar?
			if( mTotembarEnabled )
			{
				// In touch-jump mode the bar opens from its own button; otherwise the jump
				// rectangle opens it. Single-touch mode also accepts a press or hold, not just a
				// release.
				int buttonID = InputProxy.useTouchJump() ? BUTTON_ID_TOTEMBAR : BUTTON_ID_JUMP;
				
				if ( mTotembarEnabled
				&& (Touch.wasReleased(buttonID)
				|| (GameState.mIsSingleTouch && (Touch.isPressed(buttonID)||Touch.isDown(buttonID)))
				)
				)
				{
					enterBar = true;
				}

				if( InputProxy.isReleasedFire2() && mTotembarEnabled )
				{
					enterBar = true;
					mButtonPulser.reset();
					mSelectedButton = type;
				}
				
				if( InputProxy.isPressedAltRight() )
				{
					//Select next totem on the right, in original order (skip jump)
					for(int i=1; i<TOTEM_BUTTON_COUNT; ++i)
					{
						// Walks right from the current totem and wraps: with type 1 it tries 2, 3,
						// then 0, and the first unlocked one is sent to the player at once,
						// without opening the bar.
						int tmpButton = (type + i) % TOTEM_BUTTON_COUNT;
						if( !GameState.isTotemUnlocked(tmpButton) || tmpButton == type)
							continue;
						
						mPixeline.eventRequestTransform(tmpButton);
						mSelectedButton = tmpButton;
						break;
					}
				}
				
				if( InputProxy.isPressedAltLeft() )
				{
					//Select next totem on left, in original order (skip jump)
					//Add 4 to avoid negative modulus
					for(int i=1; i<TOTEM_BUTTON_COUNT; ++i)
					{
						// Adding TOTEM_BUTTON_COUNT keeps the operand positive: with type 1 it
						// tries 0, 3, then 2.
						int tmpButton = (TOTEM_BUTTON_COUNT + type - i) % TOTEM_BUTTON_COUNT;
						if( !GameState.isTotemUnlocked(tmpButton) || tmpButton == type)
							continue;
						mPixeline.eventRequestTransform(tmpButton);
						mSelectedButton = tmpButton;
						break;
					}
				}
			}//Enter totembar

			// Opening restarts the slide at 0 and plays a sound.
			if (enterBar)
			{
				mBarState = STATE_BAR_ENTER;
				mInterp = 0;
				SoundBuffer.play(33, 500);
			}

			break;

		// Entering state
		case STATE_BAR_ENTER:

			// Update interp
			mInterp += (9921 * Timer.mDt) >> 6;

			// Clamp
			if (mInterp >= 65536)
			{
				// With Timer.mDt of 16 each call adds (9921*16)>>6 = 2480, so progress passes
				// 65536 after 27 calls and is clamped here. The pressed flags are cleared so that
				// the touch which opened the bar does not show as pressed.
				mInterp = 65536;
				mBarState = STATE_BAR_VISIBLE;

				// Reset button states
				for (int i=0; i<mButtonPressed.length; i++)
					mButtonPressed[i] = false;
			}

			break;

		// Fully visible
		case STATE_BAR_VISIBLE:
		{
			// Set to true only when selectTotem accepts an unlocked totem; this then starts the
			// exit slide.
			boolean done = false;

			// Update pulser
			mButtonPulser.update(Timer.mDt);

			// Totembar button pressed, select current totem
			if ( (Touch.wasReleased(BUTTON_ID_TOTEMBAR))
												||
				(GameState.mIsSingleTouch && (Touch.isPressed(BUTTON_ID_TOTEMBAR)||Touch.isDown(BUTTON_ID_TOTEMBAR)))
				)
			{
				// The bar's own button confirms whatever is currently highlighted.
				done = selectTotem(mSelectedButton);
			}
			// Click totem?
			else
			{
				// All four rectangles are checked, so if several match in one frame, done and
				// mSelectedButton come from the highest matching index.
				for (int i=0; i<TOTEM_BUTTON_COUNT; i++)
				{
					if ( (Touch.wasReleased(i))
					||	 (GameState.mIsSingleTouch && (Touch.isPressed(i)||Touch.isDown(i)))
					)
					{
						done = selectTotem(i);
					}
				}
			}
			
			// Key confirmation runs after the touch checks and overwrites done with its own
			// result.
			if( InputProxy.isReleasedFire() || InputProxy.isReleasedOK() || InputProxy.isReleasedFire2() )
			{
				done = selectTotem(mSelectedButton);
			}
			else if ( InputProxy.isPressedUp() || InputProxy.isPressedAltRight())
			{
				// Highlight cycles through all four entries, jump included, wrapping from 3 to 0
				// and from 0 to 3 below; the pulse restarts on each move.
				mSelectedButton++;
				if( mSelectedButton >= TOTEM_BUTTON_COUNT )
					mSelectedButton = 0;
				
				mButtonPulser.reset();
			}
			else if( InputProxy.isPressedDown() || InputProxy.isPressedAltLeft() )
			{
				mSelectedButton--;
				if( mSelectedButton < 0 )
					mSelectedButton = TOTEM_BUTTON_COUNT - 1;
				
				mButtonPulser.reset();
			}

			if (done)
			{
				// Exit starts from full progress and counts down at the same rate as entering.
				mBarState = STATE_BAR_EXIT;
				mInterp = 65536;
			}

			break;

		}// STATE_BAR_VISIBLE

		// Exiting totem bar
		case STATE_BAR_EXIT:

			// Update interp
			mInterp -= (9921 * Timer.mDt) >> 6;

			// Clamp
			if (mInterp <= 0)
			{
				// Transform
				if (mTotemRequested > -1)
				{
					// The transform is only requested once the bar is fully hidden, and the
					// request is cleared so it fires once.
					mPixeline.eventRequestTransform(mTotemRequested);
					mTotemRequested = -1;
				}

				// Clamping to 0 keeps the next enter slide starting from a clean value.
				mInterp = 0;
				mBarState = STATE_BAR_HIDDEN;
			}

			break;
	}// switch state

}

/**
 * Returns true only for an unlocked totem, and records it in mTotemRequested. A locked one stays
 * highlighted but returns false.
 */
private boolean selectTotem (int buttonID)
{
	mSelectedButton = buttonID;
	if (GameState.isTotemUnlocked(mSelectedButton))
	{
		mTotemRequested = buttonID;
		SoundBuffer.play(35, 500);
		return true;
	}
	else if( Touch.wasReleased(buttonID) )
	{
		// The refusal sound plays only for a touch release, so keyboard confirmation of a locked
		// totem is silent.
		SoundBuffer.play(31, 500);
	}
	return false;
}

//======================================================================
// PUBLIC METHODS
//======================================================================

public void update ()
{
	// While idle, input is read only when no dialog is up, the player is alive and has not won;
	// the animations below keep running in all cases.
	if (mState == STATE_IDLE)
	{
		// Touch stuff
		PixelineData data = mPixeline.getDataRef();

		// Only update input when not paused
		if (!Dialog.isActive() && data.isAlive() && !mPixeline.hasWon())
		{
			// Update button states
			for (int i=0; i<BUTTON_COUNT; i++)
				mButtonPressed[i] = Touch.isDown(mButtonID[i]);

			// Handle jump button pressed/down
			// Touch or tilt input?
			if (InputProxy.useTouchJump())
			{
				// Pressed
				if (Touch.isPressed(BUTTON_ID_JUMP))
					data.setJumpButtonPressed(true);
				else
					data.setJumpButtonPressed(false);

				// Down
				if (Touch.isDown(BUTTON_ID_JUMP))
					data.setJumpButtonDown(true);
				else
					data.setJumpButtonDown(false);
				
			}

			// Either a press or a release of the menu rectangle opens the menu.
			if (Touch.wasReleased(BUTTON_ID_MENU)||Touch.isPressed(BUTTON_ID_MENU))
			{
				StateGame.startMenu();
			}

			// Handle totem bar
			handleTotem(data.getTotemState());
		}

		// Update damage anims
		for (int i=0; i<mAnimLoseHealth.length; i++)
		{
			// A slot is treated as finished when Movie.update returns true; it is then rewound to
			// tick 0 so the next eventLoseHealth plays it from the start.
			if (mAnimLoseHealthActive[i])
			{
				// Reset lose health anims
				if (mAnimLoseHealth[i].update(Timer.mDt))
				{
					mAnimLoseHealth[i].gotoTick(0);
					mAnimLoseHealthActive[i] = false;
				}
			}
		}

		if (mAnimGainLifeActive)
		{
			if (mAnimGainLife.update(Timer.mDt))
			{
				mAnimGainLife.gotoTick(0);
				mAnimGainLifeActive = false;
			}
		}

		// Key anims
		switch (mKeyState)
		{
			// Keys are tracked only through the unused-key count: any count above zero shows the
			// key, and zero or less hides it.
			case STATE_KEY_VOID:

				// Gained key
				if (GameState.mActiveNumUnusedKeys > 0)
				{
					mAnimKeyEnter.gotoTick(0);
					mKeyState = STATE_KEY_ENTERING;
				}
				break;
				
			// If the key is lost mid-entry, the exit movie starts straight away instead of waiting
			// for the entry to end.
			case STATE_KEY_ENTERING:
				
				// Key lost
				if (GameState.mActiveNumUnusedKeys <= 0)
				{
					mAnimKeyExit.gotoTick(0);
					mKeyState = STATE_KEY_EXITING;
					break;
				}
				// Still animating
				if (!mAnimKeyEnter.update(Timer.mDt))
					break;

				// Goto idle
				mAnimKeyIdle.gotoTick(0);
				mKeyState = STATE_KEY_IDLE;
				break;

			case STATE_KEY_IDLE:

				// Key lost
				if (GameState.mActiveNumUnusedKeys <= 0)
				{
					mAnimKeyExit.gotoTick(0);
					mKeyState = STATE_KEY_EXITING;
					break;
				}

				// Play idle anim
				mAnimKeyIdle.update(Timer.mDt);
				break;
				
			// A key gained while exiting reverses into the entry movie from tick 0.
			case STATE_KEY_EXITING:

				if (GameState.mActiveNumUnusedKeys > 0)
				{
					mAnimKeyEnter.gotoTick(0);
					mKeyState = STATE_KEY_ENTERING;
					break;
				}
				
				// The exit movie is not rewound here, because every path into exiting calls
				// gotoTick(0) first.
				if (mAnimKeyExit.update(Timer.mDt))
					mKeyState = STATE_KEY_VOID;

				break;
		}

		return;
	}
	//Enter HUD
	else
	{
		// Both springs must settle before input and animations start.
		mSpringLifeBox.update(Timer.mDt);
		mSpringCoinBox.update(Timer.mDt);

		if (mSpringLifeBox.isDone() && mSpringCoinBox.isDone())
			mState = STATE_IDLE;
	}
}

public void draw (int layer)
{
	// For that StateGame state nothing is drawn at all.
	if (StateGame.mState == 3)
	{
		return;
	}

	// Draw HUD boxes (Altijd zichtbaar)
	int boxX = mSpringLifeBox.getX() >>16;
	// Spring positions are converted from 16.16 fixed point to whole pixels.
	int boxY = mSpringLifeBox.getY()>>16;

	int coinX = mSpringCoinBox.getX() >> 16;
	int coinY = mSpringCoinBox.getY() >> 16;

	PMImageManager.draw(248, boxX, boxY);
	PMImageManager.draw(250, coinX, coinY);

	int x, y;

	PixelineData data = mPixeline.getDataRef();

	// Draw life icon
	x = boxX + VarProxy.HUD_livesX;
	y = VarProxy.HUD_livesY;

	// Animation playing, draw that
	if (mAnimGainLifeActive)
		mAnimGainLife.draw(x, y);
	else
		// Only draw life token if no animation is playing
		PMImageManager.draw(242, x, y);

	x += 18;

	// Draw heart icon
	PMImageManager.draw(247, x, y);

	x += 26;

	// Text is drawn 33 pixels above the icon row, as is the coin value below.
	PMCanvas.PMGraphics_drawString(x, y - 33, ""+GameState.mLives, 0);

	// Damage stuff
	int color = data.getHealth();

	//Draw life icons and health fill
	for (int i=0; i<3; i++)
	{
		// Slot i is coloured when i is below the health value: with health 2, slots 0 and 1 are
		// coloured and slot 2 is grey. Any active damage movie is drawn over the fill.
		switch (i)
		{
			case 0:
				x = boxX + VarProxy.HUD_health1X;
				y = VarProxy.HUD_health1Y;
				break;

			case 1:
				x = boxX + VarProxy.HUD_health2X;
				y = VarProxy.HUD_health2Y;
				break;

			case 2:
				x = boxX + VarProxy.HUD_health3X;
				y = VarProxy.HUD_health3Y;
				break;
		}

		// Draw life fill
		// Draw fill if index is lower than life, colored
		if (i < color)
		{
			PMImageManager.draw(243, x, y);
		}
		// Grayscale fill
		else
		{
			PMImageManager.draw(244, x, y);
		}

		// Damage animation
		if (mAnimLoseHealthActive[i])
			mAnimLoseHealth[i].draw(x, y);
	}

	// Coins
	String value = "" + GameState.mSilverCoins;
	// Centres the coin row on the spring x: with a text width of 20, the row width is 78 and coinX
	// moves by -39 + 16 = -23.
	int coinWidth = 58 + PMFont.stringWidth(value, 0);
	coinX = coinX - (coinWidth >> 1) + 16;
	y = VarProxy.HUD_silverCoinsY;

	PMImageManager.draw(245, coinX, y);
	coinX += 16;
	PMImageManager.draw(247, coinX, y );
	coinX += 26;

	PMCanvas.PMGraphics_drawString(coinX, y - 33, value, 0);

	// Key anims
	switch (mKeyState)
	{
		case STATE_KEY_ENTERING:
			mAnimKeyEnter.draw(VarProxy.HUD_keyBoxX, 0);
			break;
		case STATE_KEY_IDLE:
			mAnimKeyIdle.draw(VarProxy.HUD_keyBoxX, 0);
			break;
		case STATE_KEY_EXITING:
			mAnimKeyExit.draw(VarProxy.HUD_keyBoxX, 0);
			break;
	}

	// The menu button, like the others, shifts right and down by PRESSED_OFFSET while its
	// rectangle is held.
	int pressed = mButtonPressed[BUTTON_ID_MENU] ? PRESSED_OFFSET : 0;
	// Draw menu button
	x = 588 + pressed;
	y = 36 + pressed;
	PMImageManager.draw(263, x, y);

	//Draw totem bar
	if( mBarState != STATE_BAR_HIDDEN && mTotembarEnabled )
	{
		// The eased progress is limited by mTotemBarHeight, so that the top slot's y below stops
		// at the top touch rectangle.
		int interp = MathUtil.smoothStep(mInterp, mTotemBarHeight);
		
		data.getTotemState();
		int spacingY = 65;
		// Slots are drawn top to bottom as totem 3, totem 2, totem 1, then jump, 65 apart, in the
		// same order as the touch rectangles. Each slot's image depends on whether it is unlocked
		// and whether it is highlighted.
		int topY = 320 - interp;
		
		int topFrame = 259;
		int frame2 = 259;
		int frame3 = 259;
		int frame4 = 258;
		
		if( GameState.isTotem1Unlocked() )
			topFrame = (mSelectedButton==BUTTON_ID_TOTEM1) ? 251 : 255;
		else
			topFrame = (mSelectedButton==BUTTON_ID_TOTEM1) ? 260 : 259;
		
		if( GameState.isTotem2Unlocked() )
			frame2 = (mSelectedButton==BUTTON_ID_TOTEM2) ? 252 : 256;
		else
			frame2 = (mSelectedButton==BUTTON_ID_TOTEM2) ? 260 : 259;
		
		if( GameState.isTotem3Unlocked() )
			frame3 = (mSelectedButton==BUTTON_ID_TOTEM3) ? 253 : 257;
		else
			frame3 = (mSelectedButton==BUTTON_ID_TOTEM3) ? 260 : 259;
		
		frame4 = (mSelectedButton==BUTTON_ID_JUMP) ? 254 : 258;
		
				
		// Pressed offsets apply only in the visible state, so the slots do not jitter during the
		// slide.
		PMImageManager.draw(frame3, 588
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_TOTEM3] ? PRESSED_OFFSET : 0 ),
			topY
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_TOTEM3] ? PRESSED_OFFSET : 0 ) );
		
		topY += spacingY;
		PMImageManager.draw(frame2, 588
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_TOTEM2] ? PRESSED_OFFSET : 0 ),
			topY
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_TOTEM2] ? PRESSED_OFFSET : 0 ) );
		
		topY += spacingY;
		PMImageManager.draw(topFrame, 588
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_TOTEM1] ? PRESSED_OFFSET : 0 ),
			topY
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_TOTEM1] ? PRESSED_OFFSET : 0 ) );
		
		topY += spacingY;
		PMImageManager.draw(frame4, 588
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_JUMP] ? PRESSED_OFFSET : 0 ),
			topY
			+ ( mBarState == STATE_BAR_VISIBLE && mButtonPressed[BUTTON_ID_JUMP] ? PRESSED_OFFSET : 0 ) );
	}
	//Draw jump button (to touch screen)
	else
	{
		// When the bar is hidden or disabled, only the plain jump button is shown in the bottom
		// slot position.
		PMImageManager.draw(262, 588 + (mButtonPressed[BUTTON_ID_JUMP]?PRESSED_OFFSET:0), (320 + (mButtonPressed[BUTTON_ID_JUMP]?PRESSED_OFFSET:0)));
	}
	
	// The separate bar button is shown only in touch-jump mode, matching the id that handleTotem
	// listens to there.
	if( mTotembarEnabled && InputProxy.useTouchJump() )
	{
		PMImageManager.draw(261,
		VarProxy.HUD_totemBarButtonX + (mButtonPressed[BUTTON_ID_TOTEMBAR]?PRESSED_OFFSET:0),
		VarProxy.HUD_totemBarButtonY + (mButtonPressed[BUTTON_ID_TOTEMBAR]?PRESSED_OFFSET:0) );
	}

	// Other touch input is drawn only while the bar is fully hidden.
	if( mBarState == STATE_BAR_HIDDEN )
		InputProxy.drawTouchInput(true);
}

public void activateTouch ()
{
	// Registers the same rectangles and ids with Touch again, exactly as the constructor does.
	Touch.init(BUTTON_COUNT, mButtonCoords, mButtonID, true);
}

public boolean totemBarActive ()
{
	// True during the enter, visible and exit states, not just when the bar is fully shown.
	return (mBarState != STATE_BAR_HIDDEN);
}

public boolean isHUDReady ()
{
	// Becomes true once both box springs have settled.
	return (mState == STATE_IDLE);
}

//Start of lose health anim
public void eventLoseHealth (int index)
{
	// index must be 0..2. A slot that is already playing is left alone, and no rewind happens here
	// because update rewinds each slot when it finishes.
	if (!mAnimLoseHealthActive[index])
	{
		mAnimLoseHealthActive[index] = true;
	}
}

//Start of gain life anim
public void eventGainLife ()
{
	// A repeat call while the animation is playing is ignored; otherwise the animation restarts
	// from tick 0.
	if (!mAnimGainLifeActive)
	{
		mAnimGainLifeActive = true;
		mAnimGainLife.gotoTick(0);
	}
}

}
