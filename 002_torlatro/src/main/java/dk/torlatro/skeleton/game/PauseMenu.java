package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMText;
import dk.torlatro.skeleton.ButtonPulser;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.InputProxy;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.math.Interpolator;
import dk.torlatro.skeleton.math.InterpolatorLinear;
import dk.torlatro.skeleton.math.InterpolatorSpring;
import dk.torlatro.skeleton.math.TouchInertia;

public class PauseMenu
{
	/**
	 * Sizes are 16.16 fixed point, so 266 << 16 is 266 pixels; draw() shifts them right by 16 to
	 * get pixels back.
	 */
	private static final int BOX_SIZE_X = 266 << 16;
	private static final int BOX_SIZE_Y = 305 << 16;

	private static final int BOX_SIZE_HELP_X = 374 << 16;
	private static final int BOX_SIZE_HELP_Y = 306 << 16;

	private static final int NUM_BUTTONS = 5;
	private static final int NUM_BUTTONS_HELP = 1;

	private static final int PRESSED_OFFSET = 2;

	/**
	 * Flow is ENTERING -> OPEN, OPEN -> ENTERING_HELP -> HELP -> EXITING_HELP -> OPEN, and OPEN ->
	 * EXITING; update() and draw() both switch on these values.
	 */
	private static final int STATE_ENTERING = 0;
	private static final int STATE_OPEN = 1;
	private static final int STATE_ENTERING_HELP = 2;
	private static final int STATE_HELP = 3;
	private static final int STATE_EXITING_HELP = 4;
	private static final int STATE_EXITING = 5;

	private static int mState;

	// close actions.
	private static final int CLOSE_ACTION_RESUME = 0;
	/**
	 * Only CLOSE_ACTION_RESUME makes update() return true; the other two hand control to StateGame
	 * instead.
	 */
	private static final int CLOSE_ACTION_RESET = 1;
	private static final int CLOSE_ACTION_EXIT = 2;
	// the close action to perform when the menu closes.
	private static int mCloseAction;

	private static String[] mText = new String[NUM_BUTTONS];
	private static String mTextMusicOn;
	private static String mTextMusicOff;
	private static int[] mPositionX = new int[NUM_BUTTONS];
	private static int[] mPositionY = new int[NUM_BUTTONS];
	private static int[] mTextWidths = new int[NUM_BUTTONS];
	private static int[] mButtonWidths = new int[NUM_BUTTONS];

	private static int mBoxExitTarget;
	private static int mBoxEnterTarget;
	private static int[] mButtonExitTarget = new int[NUM_BUTTONS];
	private static int[] mButtonEnterTarget = new int[NUM_BUTTONS];

	// interpolors for the main menu entering.
	// the interpolator used for entering. used so the transition can be on a
	// linear interpolator when leaving.
	private static InterpolatorLinear mBoxLinear = new InterpolatorLinear();
	private static InterpolatorSpring mBoxSpring = new InterpolatorSpring();
	private static Interpolator mBoxInterp = null;

	private static InterpolatorLinear[] mButtonLinear = new InterpolatorLinear[NUM_BUTTONS];
	private static InterpolatorSpring[] mButtonSprings = new InterpolatorSpring[NUM_BUTTONS];

	private static int[] mEnterTimer = new int[NUM_BUTTONS];

	// spacing of buttons.
	private static int mButtonSpacing = 0;

	// interpolators for menu size while entering and exiting the help box.
	private static InterpolatorSpring mBoxSizeSpring = new InterpolatorSpring();

	// the help text.
	private static String mHelpText;

	// cache
	private static int mHelpTextHeight;
	private static TouchInertia mTextScroller;

	// button data
	private static final int BUTTON_RESUME = 0;
	private static final int BUTTON_RESTART = 1;
	private static final int BUTTON_MUSIC_TOGGLE = 2;
	private static final int BUTTON_HELP = 3;
	private static final int BUTTON_EXIT = 4;
	private static final int BUTTON_BACK = 0;

	private static boolean[] mButtonDown = new boolean[NUM_BUTTONS];
	private static boolean[] mButtonDownHelp = new boolean[NUM_BUTTONS_HELP];

	// touch coordinates for list of buttons (for overlay touch detection).
	// layout is X1 Y1 X2 Y2 for each button.
	private static int[] mButtonCoords = new int[NUM_BUTTONS * 4];
	/**
	 * Touch reports buttons by these IDs, which equal their index, so Touch.isDown(i) and BUTTON_*
	 * can be used interchangeably.
	 */
	private static int[] mButtonIDs = {BUTTON_RESUME, BUTTON_RESTART, BUTTON_MUSIC_TOGGLE, BUTTON_HELP, BUTTON_EXIT};

	// touch coordinates for help box.
	// layout is X1 Y1 X2 Y2 for each button.
	private static int[] mButtonCoordsHelp = new int[NUM_BUTTONS_HELP * 4];
	/**
	 * BUTTON_BACK shares value 0 with BUTTON_RESUME; only one overlay is installed at a time, so
	 * the IDs do not clash.
	 */
	private static int[] mButtonIDsHelp = {BUTTON_BACK};

	// currently selected button (for input support.
	private static int mSelectedButton = 0;

	// pulser used on selected button.
	private static ButtonPulser mButtonPulser = new ButtonPulser();


	/**
	 * Must run before openMenu() and draw(): it creates the per-button interpolators and the
	 * scroller those methods dereference.
	 */
	public static void init()
	{
		mTextMusicOff     = PMText.getText(131074);
		mTextMusicOn      = PMText.getText(131073);

		mText[BUTTON_RESUME]       = PMText.getText(131072);
		mText[BUTTON_RESTART]      = PMText.getText(131076);
		// The label names the action the button will perform, so a muted state shows the "music
		// on" text.
		mText[BUTTON_MUSIC_TOGGLE] =(MusicBuffer.isMuted() ? mTextMusicOn : mTextMusicOff);
		mText[BUTTON_HELP]         = PMText.getText(131075);
		mText[BUTTON_EXIT]         = PMText.getText(131077);

		mHelpText = PMText.getText(131078);

		mButtonSpacing = 50;

		// setup text and widths for buttons.
		setupButtons();

		// The box centre slides in from x = -266 (fully off the left edge) to x = 320, the middle
		// of a 640-wide screen.
		mBoxEnterTarget = (320 - 0) << 16;
		mBoxExitTarget = -BOX_SIZE_X;

		for(int i=0;i<NUM_BUTTONS;i++)
		{
			mButtonDown[i] = false;

			// create interpolators.
			mButtonLinear[i] = new InterpolatorLinear();
			mButtonSprings[i] = new InterpolatorSpring();

			// calculate exit and enter targets.
			mButtonEnterTarget[i] = mPositionX[i] << 16;
			// Exit target is minus the button width, enough to move the centred button past the
			// left edge.
			mButtonExitTarget[i] = - (mButtonWidths[i] << 16);
		}

		// Starting and target size are equal, so the box keeps the normal menu size until help is
		// opened.
		mBoxSizeSpring.set(BOX_SIZE_X, BOX_SIZE_Y, BOX_SIZE_X, BOX_SIZE_Y);

		// help text height.
		mHelpTextHeight = PMFont.stringBoxLines(374, mHelpText, 1).length * 19;
		// Scroll range in pixels is text height plus 18 and 20 margins minus the help box height;
		// e.g. 20 lines -> 380, and (18+380+20)-306 = 112 pixels, passed as 16.16.
		mTextScroller = new TouchInertia(((18 + mHelpTextHeight + 20) - (BOX_SIZE_HELP_Y >> 16)) << 16);

		// calculate the collision overlay.
		calculateOverlay();

		// init settings.
		mSelectedButton = 0;
	}

	public static void openMenu()
	{
		// transition to next state.
		mState = STATE_ENTERING;

		// set source/target positions of buttons.
		mBoxInterp = mBoxSpring;
		// Box uses a spring on the way in and a linear interpolator on the way out; both hold y at
		// 180, so only x moves.
		mBoxInterp.set(mBoxExitTarget, 180 << 16, mBoxEnterTarget, 180 << 16);
		for(int i=0;i<NUM_BUTTONS;i++)
		{
			mButtonSprings[i].set(mButtonExitTarget[i], mPositionY[i] << 16, mButtonEnterTarget[i], mPositionY[i] << 16);
			// Staggers the buttons: button 0 waits 100 Timer.mDt units, button 4 waits 500, so
			// they spring in one after another.
			mEnterTimer[i] = (i + 1) * 100;
		}

		// sound.
		SoundBuffer.play(43, 200);

		// apply the collision overlay.
		Touch.init(NUM_BUTTONS, mButtonCoords, mButtonIDs, false);
		// reset the button pulser.
		mButtonPulser.reset();
		// init settings.
		mSelectedButton = 0;

		// mute the music.
		MusicBuffer.setVolume(0);
	}

	/**
	 * Ignored unless fully open, so a second close or a close during an animation does not restart
	 * the transition.
	 */
	public static void closeMenu()
	{
		// only do setup if the menu is open.
		if (mState == STATE_OPEN)
		{
			// transition to next state.
			mState = STATE_EXITING;

			// set source/target positions of buttons.
			mBoxInterp = mBoxLinear;
			mBoxInterp.set(mBoxEnterTarget, 180 << 16, mBoxExitTarget, 180 << 16);
			for(int i=0;i<NUM_BUTTONS;i++)
			{
				mButtonLinear[i].set(mButtonEnterTarget[i], mPositionY[i] << 16, mButtonExitTarget[i], mPositionY[i] << 16);
				// Zero delay makes all buttons slide out together, unlike the staggered entry.
				mEnterTimer[i] = 0;
			}

			// sound.
			SoundBuffer.play(43, 200);
		}
	}

	/**
	 * Call once per frame; returns true only on the frame the exit animation finishes after a
	 * resume, otherwise false.
	 */
	public static boolean update()
	{
		switch(mState)
		{
			case STATE_ENTERING:
			{
				mBoxInterp.update(Timer.mDt);
				boolean doneEntering = true;

				for(int i=0;i<NUM_BUTTONS;i++)
				{
					if (mEnterTimer[i] <= 0)
					{
						mButtonSprings[i].update(Timer.mDt);
						if (! mButtonSprings[i].isDone())
							doneEntering = false;
					}
					else
					{
						mEnterTimer[i] -= Timer.mDt;
						doneEntering = false;
					}

				}

				// The menu becomes interactive only when the box and every button have settled.
				if ((mBoxInterp.isDone()) && (doneEntering))
				{
					// transition to next state.
					mState = STATE_OPEN;

				}

				break;
			}
			case STATE_OPEN:
			{
				// if the dialog is active, we dont handle any input.
				if (! Dialog.isActive())
				{
					// touch input.
					for(int i=0;i<NUM_BUTTONS;i++)
					{
						// Touch state first, then key state below; the second loop assigns every
						// entry again.
						mButtonDown[i] = (Touch.isDown(i)) || (Touch.isPressed(i));
					}

                    mButtonPulser.update(Timer.mDt);

					// button states.
					for(int b=0;b<NUM_BUTTONS;b++)
					{
						mButtonDown[b] = (mSelectedButton == b) && ((InputProxy.isHeldFire()) || (InputProxy.isHeldOK()));
					}

					boolean clicked = false;
					boolean musicButton = false;
					boolean helpButton = false;
					// touch support.
					if ((Touch.wasReleased(BUTTON_RESUME)) || (Touch.isDown(BUTTON_RESUME)) || (Touch.isPressed(BUTTON_RESUME)) || InputProxy.isPressedBack() || InputProxy.isHeldBack())
					{
						// sound.
						SoundBuffer.play(35, 500);

						// handle touch.
						// resume
						mCloseAction = CLOSE_ACTION_RESUME;
						clicked = true;
					}
					else
					if ((Touch.wasReleased(BUTTON_RESTART)) || (Touch.isDown(BUTTON_RESTART)) || (Touch.isPressed(BUTTON_RESTART)))
					{
						// sound.
						SoundBuffer.play(35, 500);

						// handle touch.
						// restart
						mCloseAction = CLOSE_ACTION_RESET;
						clicked = true;
					}
				else
					if (Touch.wasReleased(BUTTON_MUSIC_TOGGLE))
					{
						// sound.
						SoundBuffer.play(35, 500);

						// special case for music toggle button. we just toggle the mute state of the sound.
						musicButton = true;
					}
					else
					if ((Touch.wasReleased(BUTTON_HELP)) || (Touch.isDown(BUTTON_HELP)) || (Touch.isPressed(BUTTON_HELP)))
					{
						// sound.
						SoundBuffer.play(35, 500);

						// help button opens the help box.
						helpButton = true;
					}
				else
					if ((Touch.wasReleased(BUTTON_EXIT)) || (Touch.isDown(BUTTON_EXIT)) || (Touch.isPressed(BUTTON_EXIT)))
					{
						// sound.
						SoundBuffer.play(35, 500);

						// handle touch.
						// exit
						mCloseAction = CLOSE_ACTION_EXIT;
						clicked = true;
					}

					// keys support.
					if ((InputProxy.isReleasedFire()) || (InputProxy.isReleasedOK()))
					{
						// sound.
						SoundBuffer.play(35, 500);

						// perform action of selected button.
						switch(mSelectedButton)
						{
							case BUTTON_RESUME:
								// resume
								mCloseAction = CLOSE_ACTION_RESUME;
								clicked = true;
								break;
							case BUTTON_RESTART:
								// restart
								mCloseAction = CLOSE_ACTION_RESET;
								clicked = true;
								break;
							case BUTTON_EXIT:
								// exit
								mCloseAction = CLOSE_ACTION_EXIT;
								clicked = true;
								break;
							case BUTTON_MUSIC_TOGGLE:
								musicButton = true;
								break;
							case BUTTON_HELP:
								helpButton = true;
								break;
						}
					}
					else if (InputProxy.isPressedUp())
					{
						// move up.
						mSelectedButton --;
						// Wraps around: up from 0 goes to 4, down from 4 goes to 0.
						if (mSelectedButton < 0)
							mSelectedButton = NUM_BUTTONS - 1;
						// reset pulser.
						mButtonPulser.reset();
					}
					else if (InputProxy.isPressedDown())
					{
						// move down.
						mSelectedButton ++;
						if (mSelectedButton >= NUM_BUTTONS)
							mSelectedButton = 0;
						// reset pulser.
						mButtonPulser.reset();
					}

					// At most one result is acted on per frame, in the order close, music, help.
					if (clicked)
					{
						// close menu.
						closeMenu();
					}
					else if (musicButton)
					{
						// toggle mute.
						if (MusicBuffer.isMuted())
						{
							// newt state = sound ON.
							mText[BUTTON_MUSIC_TOGGLE] = mTextMusicOff;
							// toggle sound in sound engine.
							MusicBuffer.setMuted(false);
						}
						else
						{
							// new state = sound OFF.
							mText[BUTTON_MUSIC_TOGGLE] = mTextMusicOn;
							// toggle sound in sound engine.
							MusicBuffer.setMuted(true);

						}

							// setup buttons (new text of music button means buttons may shift a bit).
							setupButtons();
							// setup collision overlay (button coordinates has changed).
							calculateOverlay();
					}
					else if (helpButton)
					{
						// transition to next state.
						mState = STATE_ENTERING_HELP;

						// Only the size animates into help; position stays where the menu box is.
						mBoxSizeSpring.set(BOX_SIZE_X, BOX_SIZE_Y, BOX_SIZE_HELP_X, BOX_SIZE_HELP_Y);
					}

				}
				else
				{
					// dialog active. do nothing.
				}

				break;
			}
			case STATE_ENTERING_HELP:
				mBoxSizeSpring.update(Timer.mDt);

				if (mBoxSizeSpring.isDone())
				{
					// transition to next state.
					mState = STATE_HELP;

					mHelpText = PMText.getText(131078);

					// apply the collision overlay.
					Touch.init(NUM_BUTTONS_HELP, mButtonCoordsHelp, mButtonIDsHelp, false);
					// init settings.
					mSelectedButton = 0;

					// Each visit to help starts scrolled to the top.
					mTextScroller.reset();
				}
				break;
			case STATE_HELP:


				mTextScroller.update(Timer.mDt);


				for(int bh=0;bh<NUM_BUTTONS_HELP;bh++)
				{
					mButtonDownHelp[bh] = (Touch.isDown(bh)) || ((mSelectedButton == bh) && ((InputProxy.isHeldFire()) || (InputProxy.isHeldOK())));
				}

                mButtonPulser.update(Timer.mDt);

				boolean backButton = false;
				if ((Touch.wasReleased(BUTTON_BACK)) || (Touch.isDown(BUTTON_BACK)) || (Touch.isPressed(BUTTON_BACK)))
				{
					// sound.
					SoundBuffer.play(35, 500);

					// handle touch.
					backButton = true;
				}

				// Any confirm or cancel key leaves help, because back is the only button here.
				if ((InputProxy.isReleasedCancel()) || (InputProxy.isReleasedOK()) || (InputProxy.isReleasedFire()) || (InputProxy.isReleasedBack()) || (InputProxy.isReleasedFire2()))
				{
					// sound.
					SoundBuffer.play(35, 500);

					// perform action of selected button.
					switch(mSelectedButton)
					{
						case BUTTON_BACK:
							backButton = true;
							break;
					}
				}
				else
				if (InputProxy.isHeldDown())
					mTextScroller.applyMovement(false);
				else if (InputProxy.isHeldUp())
					mTextScroller.applyMovement(true);


				if (backButton)
				{
					// transition to next state.
					mState = STATE_EXITING_HELP;

					mBoxSizeSpring.set(BOX_SIZE_HELP_X, BOX_SIZE_HELP_Y, BOX_SIZE_X, BOX_SIZE_Y);
				}
				break;
			case STATE_EXITING_HELP:
				mBoxSizeSpring.update(Timer.mDt);

				if (mBoxSizeSpring.isDone())
				{
					// transition to next state.
					mState = STATE_OPEN;

					// apply the collision overlay.
					Touch.init(NUM_BUTTONS, mButtonCoords, mButtonIDs, false);
					// init settings.
					mSelectedButton = BUTTON_HELP;
				}
				break;
			case STATE_EXITING:
			{

				mBoxInterp.update(Timer.mDt);
				boolean doneEntering = true;

				for(int i=0;i<NUM_BUTTONS;i++)
				{
					if (mEnterTimer[i] <= 0)
					{
						mButtonLinear[i].update(Timer.mDt);
						if (! mButtonLinear[i].isDone())
							doneEntering = false;
					}
					else
					{
						mEnterTimer[i] -= Timer.mDt;
						doneEntering = false;
					}

				}

				if ((mBoxInterp.isDone()) && (doneEntering))
				{
					// unmute.
					if (mCloseAction == CLOSE_ACTION_RESUME)
					{
						// Volume is restored only on resume; openMenu() set it to 0, and restart
						// or exit leave it there for StateGame.
						MusicBuffer.setVolume(MusicBuffer.DEFAULT_MUSIC_VOLUMEN);
					}

					switch(mCloseAction)
					{
						case CLOSE_ACTION_RESUME:
							// tell the caller the menu has closed.
							return true;
						case CLOSE_ACTION_RESET:
							StateGame.restartLevel();
							break;
						case CLOSE_ACTION_EXIT:
							StateGame.transitionToMenuPauseMenu();
							break;
					}



				}
			}
			break;
		}

		return false;
	}

	/**
	 * x, y, w, h are 16.16; x, y is the box centre. Edges are tiled with 34-pixel images; e.g. w =
	 * 266 gives 266/34 = 7.8, so 8 tiles cover the top edge.
	 */
	private static void drawBox(int x, int y, int w, int h)
	{
		int bw = w + (28 << 16);
		int bh = h + (29 << 16);
		int hw = PMMath.DIV(bw, 40 << 16);
		int hh = PMMath.DIV(bh, 40 << 16);
		int tw = PMMath.DIV(w, 34 << 16);
		int th = PMMath.DIV(h, 29 << 16);
		int w1 = (tw >> 16) + 1;
		int h1 = (th >> 16) + 1;

		int ww1 = w >> 16;
		int hh1 = h >> 16;
		x >>= 16;
		y >>= 16;



		// draw center.
		PMCanvas.PMGraphics_setColor(0xd0, 0x8b, 0x19);
		PMCanvas.PMGraphics_fillRect(x - (ww1 >> 1), y - (hh1 >> 1), ww1, hh1);

		// draw top left corner.
		PMImageManager.draw(270, x - (ww1 >> 1), y - (hh1 >> 1));

		// draw top/bottom.
		PMCanvas.PMGraphics_setClip(x - (ww1 >> 1), 0, ww1, 360);
		// Skips the edge tiles once the box is entirely off the left of the screen.
		if ((x - (ww1 >> 1)) + ww1 > 0)
			for(int i=0;i<w1;i++)
			{
				PMImageManager.draw(271, (x - (ww1 >> 1)) + i * 34, y - (hh1 >> 1));
				PMImageManager.draw(275, (x - (ww1 >> 1)) + i * 34, y + (hh1 >> 1));
			}
		// draw left/right.
		PMCanvas.PMGraphics_setClip(0, y - (hh1 >> 1), 640, hh1);
		for(int i=0;i<h1;i++)
		{
			PMImageManager.draw(276, x - (ww1 >> 1), (y - (hh1 >> 1)) + i * 34);
			PMImageManager.draw(273, x + (ww1 >> 1), (y - (hh1 >> 1)) + i * 34);
		}

		// restore clip.
		PMCanvas.PMGraphics_setClip(0, 0, 640, 360);

		// draw topright corner.
		PMImageManager.draw(272, (x + (ww1 >> 1)), y - (hh1 >> 1));

		// draw bottomright corner.
		PMImageManager.draw(274, (x + (ww1 >> 1)), (y + (hh1 >> 1)));

		// draw bottomleft corner.
		PMImageManager.draw(277, (x - (ww1 >> 1)), (y + (hh1 >> 1)));
	}

	private static int[] button9patch = 
		{279, 280, 281,
		 285, 287, 282,
		 286, 284, 283};
	private static int[] button9patchSelected = 
		{288, 289, 290,
		 294, 296, 291,
		 295, 293, 292};
	
	public static void drawButton(int[] buttonImages, int x, int y, int w, int h)
	{
	}

	public static void draw()
	{
		// Draws according to the current interpolators, so the same code covers entering, open and
		// exiting.
		int mx = mBoxInterp.getX();
		int my = mBoxInterp.getY();
		int mw = mBoxSizeSpring.getX();
		int mh = mBoxSizeSpring.getY();

		// draw the box.
		drawBox(mx, my, mw, mh);

		int cx = mx >> 16;
		int cy = my >> 16;
		int cw = mw >> 16;
		int ch = mh >> 16;

		switch (mState)
		{
			case STATE_ENTERING:
			case STATE_OPEN:
			case STATE_EXITING:
				// draw background transitioning.
				for(int i=0;i<NUM_BUTTONS;i++)
				{
					int buttonW = mButtonWidths[i];
					int buttonH = 35;
					int buttonScale = 0x10000;

					// draw the button.
					int[] buttonImages = button9patch;

					int totalButtonWidth = (PMMath.MUL(buttonScale, (int)buttonW << 16) >> 16);
					int totalButtonHeight = (PMMath.MUL(buttonScale, (int)buttonH << 16) >> 16) ;

					int buttonX = 0;
					int buttonY = 0;

					// Exiting uses the linear interpolators; entering and open read the springs,
					// which rest at their targets.
					if (mState == STATE_EXITING)
					{
						buttonX = (mButtonLinear[i].getX() >> 16) - (totalButtonWidth >> 1);
						buttonY = (mButtonLinear[i].getY() >> 16) - (totalButtonHeight >> 1);
					}
					else
					{
						buttonX = (mButtonSprings[i].getX() >> 16) - (totalButtonWidth >> 1);
						buttonY = (mButtonSprings[i].getY() >> 16) - (totalButtonHeight >> 1);
					}

					drawButton(
						buttonImages,
						buttonX + (mButtonDown[i] ? PRESSED_OFFSET : 0),
						buttonY + (mButtonDown[i] ? PRESSED_OFFSET : 0),
						totalButtonWidth,
						totalButtonHeight);

					int halfTextWidth = (mTextWidths[i]) >> 1;
					int halfTextHeight = 33;

					int textX = 0;
					int textY = 0;

					// find center from the button, and subtract half the height of text.


					if (mState == STATE_EXITING)
					{
						// half width of text.
						textX = (mButtonLinear[i].getX() >> 16) - halfTextWidth;
						textY = (mButtonLinear[i].getY() >> 16) - halfTextHeight;
					}
					else
					{
						// half width of text.
						textX = (mButtonSprings[i].getX() >> 16) - halfTextWidth;
						textY = (mButtonSprings[i].getY() >> 16) - halfTextHeight;
					}

					PMCanvas.PMGraphics_drawString((textX + (mButtonDown[i] ? PRESSED_OFFSET : 0)), (textY + (mButtonDown[i] ? PRESSED_OFFSET : 0)), mText[i], 0);
				}

				break;
			case STATE_HELP:


		// Clip the text to the help box inset by 20 pixels; >> 17 converts 16.16 to pixels and
		// halves it, e.g. 374 -> 187.
		PMCanvas.PMGraphics_setClip(cx - (BOX_SIZE_HELP_X >> 17) + 20, cy - (BOX_SIZE_HELP_Y >> 17) + 20, (BOX_SIZE_HELP_X >> 16) - 40, (BOX_SIZE_HELP_Y >> 16) - 40);

		// Scroller offset shifts the text up; the clip hides what moves outside the box.
		PMCanvas.PMGraphics_drawStringBox((cx - (BOX_SIZE_HELP_X >> 17)) + 20, ((cy - (BOX_SIZE_HELP_Y >> 17)) + 20) - mTextScroller.getOffset(), (BOX_SIZE_HELP_X >> 16) - 40, mHelpTextHeight, mHelpText, 2, 0, mHelpText.length(), false);

					// back button.
					// draw the button.
					int bx1 = 600 + (mButtonDownHelp[0] ? PRESSED_OFFSET : 0);
					int by1 = 320 + (mButtonDownHelp[0] ? PRESSED_OFFSET : 0);

					// Clip opened to a 71x71 square around the back icon, then restored to the
					// text area.
					PMCanvas.PMGraphics_setClip(bx1 - 35, by1 - 35, 71, 71);
					PMImageManager.draw(265, bx1, by1, 1 << 16);
					PMCanvas.PMGraphics_setClip(cx - (BOX_SIZE_HELP_X >> 17) + 20, cy - (BOX_SIZE_HELP_Y >> 17) + 20, (BOX_SIZE_HELP_X >> 16) - 40, (BOX_SIZE_HELP_Y >> 16) - 40);

				break;
		}

		// draw dialog.
		Dialog.draw();
	}

	/**
	 * Buttons are centred at x = 320 and stacked 50 apart from y = 78 (i=0) to y = 278 (i=4);
	 * width is text plus 5 pixels on each side.
	 */
	private static void setupButtons()
	{
		for(int i=0;i<NUM_BUTTONS;i++)
		{
			mTextWidths[i] = PMFont.stringWidth(mText[i], 0);
			mButtonWidths[i] = 5 + mTextWidths[i] + 5;

			mPositionX[i] = 320;
			mPositionY[i] = 28 + ((i + 1) * mButtonSpacing);
		}
	}

	/**
	 * Pixel rectangles as X1 Y1 X2 Y2; e.g. at y = 78 with width 110: 265, 61, 375, 95. Recompute
	 * after any width change.
	 */
	private static void calculateOverlay()
	{
		for(int i=0;i<NUM_BUTTONS;i++)
		{
			int bi = i * 4;
			mButtonCoords[bi] = mPositionX[i] - (mButtonWidths[i]  >> 1);
			mButtonCoords[bi + 1] = mPositionY[i]  - 17;
			mButtonCoords[bi + 2] = mPositionX[i] + (mButtonWidths[i] >> 1);
			mButtonCoords[bi + 3] = mPositionY[i] + 17;
		}

				// help.
				mButtonCoordsHelp[0] = 635 - 70;
				mButtonCoordsHelp[1] = (320 - 40) + 5;
				mButtonCoordsHelp[2] = mButtonCoordsHelp[0] + 70;
				mButtonCoordsHelp[3] = mButtonCoordsHelp[1] + 70;
	}

	/**
	 * Drag input only scrolls the help text; it is ignored in every other state.
	 */
	public static void touchDown(int x, int y)
	{
		if (mState == STATE_HELP)
			mTextScroller.touchDown(x, y);
	}

	public static void touchMove(int x, int y)
	{
		if (mState == STATE_HELP)
			mTextScroller.touchMove(x, y);
	}

	public static void touchUp(int x, int y)
	{
		if (mState == STATE_HELP)
			mTextScroller.touchUp(x, y);
	}




}
