/*
 * Holds global debug switches, a static menu layout and drawing toolkit laid out across a
 * 240-pixel width, a small seeded random generator and an image loader. A screen is a short array
 * of (element type, value) pairs. drawUI first measures it in a fake pass, then draws it, passing
 * one shared int[] cursor that each element reads and rewrites. Box and list geometry is published
 * through Intro.StateMenu_* fields, so elements drawn later in the same frame can align to it.
 * List and text-screen scrolling keep their state in static fields, so initList or
 * prepareTextScreen must run before the matching processKeys and draw calls, and initUI must run
 * before any arrow animation call.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;

import dk.torlatro.skeleton.state.StateInGame;

/**
 * Every member is static, so all layout helpers share the same fields and scratch arrays. A call
 * made inside another, such as a nested panel, overwrites values its caller may still be reading.
 */
public class Debug
{
	// ---------------------------------------------------
	// DEBUG SETTINGS
	// ---------------------------------------------------
	public static boolean RENDER_ATTRIB_LAYER = false;
	public static boolean RENDER_TILE_WALKABILITY = false;
	public static boolean RENDER_OBJECT_INFO = false;
	public static boolean RENDER_SIM_PATH = false;
	public static boolean RENDER_TILE_GRID = false;
	public static boolean SHOW_SIM_DATA = false;
	public static boolean RENDER_POINTS = false;
	public static boolean DISABLE_EVENTS = false;
	public static boolean CAMERA_MODE = false;

	public static boolean m_perfFPSCounterEnabled = false;
	public static boolean m_perfMemCounterEnabled = false;

	public static boolean renderMotives = false;

	public static boolean m_debugSlowMo;
	/**
	 * Fifteen slots that start as null until something stores a string in them.
	 */
	public static SDKString[] s_debugStringBuffer = new SDKString[15];
	public static boolean m_debugOutputDisplayed = false;
	public static boolean m_debugOutputBackground = false;
	public static long oTime = -1L;
	public static int snapshotCurrTime = 0;
	public static long snapshotLastTick = 0L;
	public static boolean debTimesModeIsFPS = true;

	// ---------------------------------------------------------------------------
	// USER INTERFACE STATE
	// ---------------------------------------------------------------------------
	public static int[] UserInterface_m_tempInt4 = new int[4];
	/**
	 * First visible row of the generic menu, kept between calls so the list only slides when the
	 * selection leaves the visible window; a value of -1 is read as 0.
	 */
	public static int UserInterface_topItem;
	public static int UserInterface_m_uiTextScreenWrapWidth;
	public static int UserInterface_m_uiTextScreenMaxLines;
	public static int UserInterface_m_uiWrappedLineHeight;
	public static int UserInterface_m_uiMessageBoxWidth;
	public static int UserInterface_m_uiMessageBoxWrapWidth;
	public static int UserInterface_m_uiInfoBoxWrapWidth;
	public static int UserInterface_m_uiTextHeight;
	public static int UserInterface_m_goalListItemSize;
	public static int UserInterface_textOffsetTimer;
	public static boolean UserInterface_resetTextScrollTimer;
	public static boolean UserInterface_wrapStrings;
	// x, y, width, height, element value, spare
	public static final int[] UserInterface_s_uiParams = new int[6];
	/**
	 * Twelve placeholder slots holding real string ids. UI string ids -13 to -24 resolve through
	 * them, so -13 reads slot 0 and -24 reads slot 11.
	 */
	public static final short[] UserInterface_m_uiStrings = new short[12];
	/**
	 * The two arrow players are created only in initUI, so triggering, updating or drawing the
	 * arrows before initUI dereferences null.
	 */
	public static AnimPlayer UserInterface_m_arrowLeftAnimPlayer;
	public static AnimPlayer UserInterface_m_arrowRightAnimPlayer;
	public static AnimPlayer UserInterface_m_storeHeaderAnimPlayer;
	/**
	 * List state shared by initList, processKeysList and drawUIList: Num is the item count and
	 * Leading the default item height.
	 */
	public static int UserInterface_m_uiListNum;
	public static int UserInterface_m_uiListLeading;
	public static int UserInterface_m_uiListOffset;
	/**
	 * Page is the number of items that fit; it stays -1 from initList until drawUIList has
	 * measured the list, and processKeysList ignores input while it is -1. A cursor of -1 selects
	 * scroll-only mode, in which the offset moves instead of a highlighted item.
	 */
	public static int UserInterface_m_uiListPage;
	public static int UserInterface_m_uiListCursor;
	public static int UserInterface_m_uiTextBoxTopLine;
	/**
	 * Autorepeat timing for held keys. Pressed counts milliseconds since the press, and -1 means
	 * the repeat is cancelled. Trigger counts down to the next repeated step, which happens once
	 * it drops below zero.
	 */
	public static int UserInterface_newScrollTimePressed = 0;
	public static int UserInterface_newScrollTimeTrigger = 0;
	/**
	 * Holds the 48-bit state of the linear congruential generator used by PMRandom_get and
	 * PMRandom_get16.
	 */
	public static long PMRandom_seed;

	public static void renderPerf()
	{
	}

	public static void ASSERT(boolean condition, String errorMsg)
	{
	}

	public static void debug(String msg)
	{
	}

	public static void renderDebug()
	{
	}

	// ---------------------------------------------------------------------------
	// USER INTERFACE SYSTEM
	// ---------------------------------------------------------------------------
	// DRAWING
	// ---------------------------------------------------------------------------
	// draw a particular panel with the default coordinates (full screen)
	public static void UserInterface_drawUIFullScreen(int panelNumber) { UserInterface_drawUI(panelNumber, 0, 0, 240, 245); }
	/**
	 * Moves the panel below a title of the given height and shrinks it to match; titleheight 25
	 * gives top 25 and height 220.
	 */
	public static void UserInterface_drawUIFullScreen(int panelNumber, int titleheight) { UserInterface_drawUI(panelNumber, 0, titleheight, 240, 245 - titleheight); }

	public static void UserInterface_initUI()
	{
		UserInterface_m_goalListItemSize = 3 * AnimationManager.TextHandler_getLineHeight(1) + 6;
		UserInterface_m_uiWrappedLineHeight = AnimationManager.TextHandler_getLineHeight(1) + 1;
		UserInterface_m_uiMessageBoxWidth = 216;
		// Integer arithmetic truncates: 216 * 4 / 5 = 172, not 172.8.
		UserInterface_m_uiMessageBoxWrapWidth = UserInterface_m_uiMessageBoxWidth * 4 / 5;
		// 216 * 17 / 20 = 183, before the scroll bar width is subtracted, so text never runs under
		// the bar.
		UserInterface_m_uiTextScreenWrapWidth = UserInterface_m_uiMessageBoxWidth * 17 / 20 - UserInterface_getScrollBarWidth();
		UserInterface_m_uiInfoBoxWrapWidth = 192;
		// Number of lines the text screen shows in a 156-pixel area; a line height of 10 gives 156
		// / 11 = 14 lines.
		UserInterface_m_uiTextScreenMaxLines = 156 / (AnimationManager.TextHandler_getLineHeight(1) + 1);

		UserInterface_m_uiTextHeight = AnimationManager.TextHandler_getLineHeight(1) + 1 + 1;

		UserInterface_m_arrowLeftAnimPlayer = new AnimPlayer();
		UserInterface_m_arrowRightAnimPlayer = new AnimPlayer();

		// Idle animations must be running before the first drawAnim, because drawTitleBox draws
		// these players for type 2 boxes.
		UserInterface_m_arrowLeftAnimPlayer.startAnim(669, 4);
		UserInterface_m_arrowRightAnimPlayer.startAnim(671, 4);
	}

	/**
	 * Switches to the pressed-arrow animation; once it ends, UserInterface_updateLeftRightArrows
	 * puts the idle animation back.
	 */
	public static void UserInterface_triggerLeftArrow()
	{
		UserInterface_m_arrowLeftAnimPlayer.startAnim(668, 2 * 8);
	}

	public static void UserInterface_triggerRightArrow()
	{
		UserInterface_m_arrowRightAnimPlayer.startAnim(670, 2 * 8);
	}

	/**
	 * Advances both arrows by the elapsed time and restarts the idle animation on any arrow that
	 * has stopped. The restart passes 20 as the second argument rather than the 4 used in initUI.
	 */
	public static void UserInterface_updateLeftRightArrows(int deltaTime)
	{
		UserInterface_m_arrowLeftAnimPlayer.updateAnim(deltaTime);
		UserInterface_m_arrowRightAnimPlayer.updateAnim(deltaTime);

		if(!UserInterface_m_arrowLeftAnimPlayer.isAnimating())
		{
			UserInterface_m_arrowLeftAnimPlayer.startAnim(669, 4 * 5);
		}
		if(!UserInterface_m_arrowRightAnimPlayer.isAnimating())
		{
			UserInterface_m_arrowRightAnimPlayer.startAnim(671, 4 * 5);
		}
	}

	/**
	 * index must be 0 to 11. The id is narrowed to short, so ids outside the short range wrap.
	 */
	public static void UserInterface_setUIPlaceholderString(int index, int stringIndex) { UserInterface_m_uiStrings[index] = (short)stringIndex; }
	/**
	 * Looks up the panel's pair array by number and draws it in the given rectangle.
	 */
	public static void UserInterface_drawUI(int index, int left, int top, int requestedWidth, int requestedHeight) { UserInterface_drawUI(Main.getUIPanel(index), left, top, requestedWidth, requestedHeight); }

	/**
	 * Lays a panel out in two passes. The fake pass sums the natural heights of its elements. If
	 * any element can stretch, the real pass receives the spare height (requested minus natural)
	 * to share out; otherwise the panel keeps its natural height and is centred. Example:
	 * requested 245 and natural 200 centres a fixed panel 22 pixels down, or gives a stretchy one
	 * 45 spare pixels.
	 */
	public static void UserInterface_drawUI(short[] uiPanel, int left, int top, int requestedWidth, int requestedHeight)
	{
		int[] p = UserInterface_s_uiParams;
		p[0] = left;
		p[1] = top;
		p[2] = requestedWidth;
		// The measure pass does not use the requested height, so slot 3 starts at zero.
		p[3] = 0;
		UserInterface_drawSubUI(true, uiPanel, p);

		p[0] = left;
		p[2] = requestedWidth;
		// After the fake pass, slot 3 holds the summed natural height.
		int actualHeight = p[3];
		if (UserInterface_getUIPanelStretchWeight(uiPanel) != 0) // stretchy
		{
			p[1] = top;
			// For stretchy panels, slot 3 carries only the spare pixels; drawSubUI adds the
			// natural height back when it shares them out.
			p[3] = requestedHeight - actualHeight;
		}
		else // not stretchy, center vertically
		{
			p[1] = top + ((requestedHeight-actualHeight)>>1);
			p[3] = actualHeight;
		}
		UserInterface_drawSubUI(false, uiPanel, p);
	}

	/**
	 * Walks the panel's (type, value) pairs twice. The first loop always measures: it fakes each
	 * element to sum heights and stretch weights, and the cursor in p moves as it goes. When
	 * drawing for real, the second loop restores the start cursor and gives each element a height.
	 * Stretchy elements get a weighted share of the spare space; others get what remains of the
	 * budget. A panel array of odd length overruns on uiPanel[i+1].
	 */
	public static void UserInterface_drawSubUI(boolean fakeDraw, short[] uiPanel, int[] p)
	{
		int startLeft = p[0];
		int startTop = p[1];
		int width = p[2];
		int requestedHeight = p[3];

		int totalStretchWeight = 0;
		int actualHeight = 0;
		int uiType, uiValue;
		for (int i = 0; i < uiPanel.length; i += 2)
		{
			uiType = uiPanel[i];
			uiValue = uiPanel[i+1];

			// Elements read their value from slot 4, so it must be set before every call.
			p[4] = uiValue;

			UserInterface_drawUIElement(true, uiType, p);

			int elementHeight = p[3];
			totalStretchWeight += UserInterface_getUIElementStretchWeight(uiType, uiValue);
			actualHeight += elementHeight;
		}
		if (!fakeDraw)
		{
			int heightLeft = requestedHeight;
			// if this panel expands vertically to fill up space assigned to it,
			// it needs to be sure it has exactly that much vertical space
			if (totalStretchWeight > 0)
				heightLeft += actualHeight;

			// The measure loop moved the cursor, so it is put back before drawing.
			p[0] = startLeft;
			p[1] = startTop;
			p[2] = width;

			int acc = 0;
			for (int i = 0; i < uiPanel.length; i += 2)
			{
				uiType = uiPanel[i];
				uiValue = uiPanel[i+1];

				p[4] = uiValue;

				int stretchWeight = UserInterface_getUIElementStretchWeight(uiType, uiValue);
				if (stretchWeight != 0)
				{
					// Shares the spare height by weight; with 45 spare pixels and weights 1 and 2
					// the shares are 15 and 30. Integer division can drop pixels: 46 split three
					// ways gives 15 each.
					p[3] = (requestedHeight * stretchWeight) / totalStretchWeight;
					UserInterface_drawUIElement(fakeDraw, uiType, p);
				}
				else
				{
					// A fixed element is offered whatever height is left, which boxes (types 1 to
					// 6) use for their frames.
					p[3] = heightLeft - acc;
					UserInterface_drawUIElement(fakeDraw, uiType, p);
				}
				// Adds the height the element reports, which may differ from the height it was
				// offered.
				acc += p[3];
			}
		}
		if(fakeDraw)
		{
			// The measure pass returns the natural height; drawUI reads it in slot 3.
			p[3] = actualHeight;
		}
		else
		{
			p[3] = requestedHeight + actualHeight;
		}
	}

	/**
	 * Weight decides how much spare height an element receives. Vertical space (22) weighs its own
	 * value, a list (27) weighs 1, a nested panel (29) weighs the sum of its own elements, and
	 * every other type weighs 0. A panel that contains itself through type 29 recurses without
	 * end.
	 */
	public static int UserInterface_getUIElementStretchWeight(int uiType, int uiValue)
	{
		int ret = 0;
		if (uiType == 22) // vertical space
			return uiValue;
		if (uiType == 27) // list
			ret = 1;
		else if (uiType == 29) // sub panel
			ret = UserInterface_getUIPanelStretchWeight(Main.getUIPanel(uiValue));
		return ret;
	}

	/**
	 * Sums its elements' weights; an empty panel weighs 0, so drawUI treats it as fixed and
	 * centres it.
	 */
	public static int UserInterface_getUIPanelStretchWeight(short[] uiPanel)
	{
		int weight = 0;
		for (int i = 0, num = uiPanel.length; i < num; i += 2)
			weight += UserInterface_getUIElementStretchWeight(uiPanel[i], uiPanel[i+1]);
		return weight;
	}

	/**
	 * Draws one element, or only measures it when fakeDraw is set. It reads x, y, width, height
	 * and value from p and writes back the cursor for the next element and the height used.
	 * Several types only reshape the cursor, such as margins that narrow x and width for the
	 * elements after them. Headings and the highlighted row report height 0, so the next element
	 * starts at the same y.
	 */
	public static void UserInterface_drawUIElement(boolean fakeDraw, int uiType, int[] p)
	{
		int x = p[0];
		int y = p[1];
		int width = p[2];
		int height = p[3];

		int value = p[4];

		int drawnHeight = 0;
		switch (uiType)
		{
		// ---------------------
		// boxes and frames and dividers
		// ---------------------
		case 0:
		{
			// A plain outline in colour 0 with no height of its own; drawn only in the real pass.
			if (!fakeDraw)
			{
				AnimationManager.setColor(0);
				ArrayOptimizer.PMGraphics_drawRect(x, y, width, height);
			}
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		{
			// Type 4 is a message box with a fixed width, centred on screen: with 216 wide, (240 -
			// 216) >> 1 = 12, since >> binds after the subtraction.
			if (uiType == 4)
			{
				width = UserInterface_m_uiMessageBoxWidth;
				x = 240 - width >> 1;
			}

			if (!fakeDraw) // real draw
			{
				int titlebarHeight = AnimationManager.getAnimFrameHeight(693, 0);
				// Publishes the box geometry so lists, trait boxes and button bars drawn later in
				// this frame can size themselves against it.
				Intro.StateMenu_messageBoxX = x;
				Intro.StateMenu_messageBoxY = y;
				Intro.StateMenu_messageBoxTitlebarH = titlebarHeight;
				Intro.StateMenu_messageBoxWidth = width;
				Intro.StateMenu_messageBoxHeight = height;

				UserInterface_drawTitleBox(x, y, width, height, value, uiType);
			}

			// Moves the cursor into the box's client area, 21 below the top and 4 in from each
			// side. The 25 reported as height covers the top and bottom insets.
			x += 4;
			y += 21;
			width -= 8;

			drawnHeight = 25;

			if (!fakeDraw)
			{
				// need to keep track of box client area for contents that want to "center" themselves
				Intro.StateMenu_firstPageElementY = y;
				// For type 3, drawTitleBox has already set the last element fields from the header
				// frame, so they are not overwritten here.
				if (uiType != 3)
				{
					Intro.StateMenu_lastPageElementY = y;
					Intro.StateMenu_lastPageElementH = height;
				}
			}
			break;
		}
		case 5:
		{
			if (!fakeDraw) // real draw
			{
				// A 6-pixel ring with no height of its own.
				UserInterface_drawTitleBoxMargin(x, y, width, height);
			}
			break;
		}

		// ---------------------
		// round box containing client area
		// ---------------------
		case 6:
		{
			if (!fakeDraw) // real draw
			{
				// Records the client box so later list and trait elements can measure from its top
				// and height.
				Intro.StateMenu_lastPageElementY = y;
				Intro.StateMenu_lastPageElementH = height;
				UserInterface_drawInnerBox(x, y, width, height);
			}
			// Client area sits 8 pixels inside the rounded box on every side, and the 16 reported
			// covers the top and bottom insets.
			x += 8;
			y += 8;
			width -= 16;
			drawnHeight = 16;
			break;
		}
		case 7:
		{
			if (!fakeDraw)
			{
				UserInterface_drawDescBox(x, y, width, height);
			}
			// Description box contents sit 4 pixels inside; the 8 reported covers the top and
			// bottom insets.
			x += 4;
			y += 4;
			width -= 8;
			drawnHeight = 8;
			break;
		}

		// ---------------------
		// text headings
		// ---------------------
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		{
			// Headings take no height, so a following type 15 advances by the text height. A
			// placeholder that resolves to null draws nothing.
			if (!fakeDraw)
			{
				SDKString valString = UserInterface_getUIString(value);
				if (valString != null)
				{
					int textX = x;
					int textY = y + 1;
					int anchor = 20; // top | left
					// Types 9 and 12 align left, 10 and 13 right, and 11 and 14 centre across the
					// width.
					if (uiType == 10 || uiType == 13)
					{
						textX += width;
						anchor = 24; // top | right
					}
					else if (uiType == 11 || uiType == 14)
					{
						textX += width >> 1;
						anchor = 17; // top | hcenter
					}
					int font = 1;
					// Types 12 to 14 use font 0 and start 2 pixels higher than the font-1
					// headings.
					if (uiType == 12 || uiType == 13 || uiType == 14)
					{
						font = 0;
						textY = y - 2;
					}

					AnimationManager.TextHandler_drawString(valString, font, textX, textY, anchor);
				}
			}
			break;
		}
		case 15:
		{
			// A blank line of text height that only moves the cursor down.
			drawnHeight = UserInterface_m_uiTextHeight;

			y += drawnHeight;
			break;
		}
		case 16:
		case 17:
		{
			// The value is a minimum line count: with value 3, five wrapped lines and a line
			// height of 11, the block takes 55 pixels. The text comes from the text handler's last
			// wrap, so the wrap must happen before the panel is drawn.
			int height2 = Math.max(value, AnimationManager.TextHandler_getNumWrappedLines()) * UserInterface_m_uiWrappedLineHeight;

			if(!fakeDraw)
			{
				// When drawing for real, type 17 centres its text in the height it was offered
				// rather than in its measured height.
				if (uiType == 17)
				{
					height2 = height;
				}

				AnimationManager.TextHandler_drawWrappedString(1, x + (width>>1), y + (height2>>1), 3);
			}

			drawnHeight = height2;

			y += drawnHeight;

			break;
		}
		// ---------------------
		// horizontal divider
		// ---------------------
		case 18:
		{
			// A 1-pixel line in the colour given by the value, inset 1 pixel on the left and 2 on
			// the right.
			drawnHeight = 1;
			if (!fakeDraw)
			{
				AnimationManager.setColor(value);
				ArrayOptimizer.PMGraphics_fillRect(x + 1, y, width - 3, 1);
			}
			y++;
			break;
		}

		// ---------------------
		// special elements
		// ---------------------
		case 19:
		{
			// On pages 7 and 11 the bar starts 1 pixel below the last recorded page element,
			// ignoring the cursor.
			if (Intro.StateMenu_page == 7 || Intro.StateMenu_page == 11) { y = Intro.StateMenu_lastPageElementY + Intro.StateMenu_lastPageElementH + 1; }
			// The bar starts 3 pixels down, under a 3-pixel ribbon, and reaches pixel row 242;
			// from y 200, buttonY is 203 and the bar is 39 tall.
			int buttonY = y + 3;
			// the button bar reaches down to the bottom of the screen
			int buttonHeight = 242 - buttonY;
			if (!fakeDraw)
			{
				// ribbon above the bar
				AnimationManager.setColor(48);
				ArrayOptimizer.PMGraphics_fillRect(0, y, 240, 3);
				// main bar color
				AnimationManager.setColor(47);
				ArrayOptimizer.PMGraphics_fillRect(0, buttonY, 240, buttonHeight);

				y = buttonY;
				// The real pass reports the offered height minus the bar height; the measure pass
				// reports the offered height. Either way the cursor moves onto the bar at full
				// screen width.
				drawnHeight = height - buttonHeight;
			}
			else
			{
				drawnHeight = height;
				y = buttonY;
			}
			x = 0;
			width = 240;
			break;
		}
		case 20: // highlighted row with left/right arrows
		{
			if (!fakeDraw)
			{
				// Fills a full-width band of text height plus 2, framed by 1-pixel lines. Both
				// arrows sit to the right of width - 25, and the element reports no height.
				int top = y - 1;
				int rowHeight = UserInterface_m_uiTextHeight + 2;
				AnimationManager.setColor(48);
				ArrayOptimizer.PMGraphics_fillRect(0, top, 240, 1);
				ArrayOptimizer.PMGraphics_fillRect(0, top + rowHeight - 1, 240, 1);
				AnimationManager.setColor(1);
				ArrayOptimizer.PMGraphics_fillRect(0, top + 1, 240, rowHeight - 2);

				int leftArrowX = x + width - 25 + 3;
				int rightArrowX = x + width + 3;
				int arrowY = top + (rowHeight >> 1) - 1;
				AnimationManager.drawAnimFrame(740, 0, leftArrowX, arrowY);
				AnimationManager.drawAnimFrame(739, 0, rightArrowX, arrowY);
			}
			break;
		}
		case 21: // centered inner box with a single string
		{
			// A box 4/5 of the width, centred: width 200 gives 160 wide, starting 20 pixels in. It
			// is 8 pixels taller than a text line.
			int boxHeight = UserInterface_m_uiTextHeight + 8;
			if (!fakeDraw)
			{
				int boxWidth = width * 4 / 5;
				int boxX = x + (width - boxWidth >> 1);
				UserInterface_drawInnerBox(boxX, y, boxWidth, boxHeight);
				AnimationManager.TextHandler_drawString(UserInterface_getUIString(value), 0, boxX + (boxWidth >> 1), y + (boxHeight >> 1) + 2, 3);
			}
			drawnHeight = boxHeight;
			y += drawnHeight;
			break;
		}

		// ---------------------
		// spacing
		// ---------------------
		case 22:
		{
			// Measures as 0 and, when drawing for real, uses exactly the stretch share it was
			// offered, so it only absorbs spare space.
			if (!fakeDraw)
			{
				drawnHeight = height;
				y += drawnHeight;
			}
			break;
		}
		case 23: // margin on all sides
		{
			// Narrows by the value on all sides, e.g. 4 gives x + 4 and width - 8. It reports
			// twice the value as height, although y only moves once.
			x += value;
			width -= value << 1;
			y += value;
			drawnHeight = value << 1;
			break;
		}
		case 24: // horizontal margin
		{
			// Narrows the width for the elements after it without using any height.
			x += value;
			width -= value << 1;
			break;
		}
		case 25: // vertical margin
		{
			// Moves down by the value but reports twice the value, keeping room for a matching
			// bottom margin.
			y += value;
			drawnHeight = value << 1;
			break;
		}
		case 26: // fixed vertical space
		{
			drawnHeight = value;
			y += drawnHeight;
			break;
		}

		// ---------------------
		// subscreen selection lists
		// ---------------------
		case 27:
		{
			// Lists take no height while measuring and get their height from their stretch weight
			// of 1. drawUIList may replace that height, so the cursor is taken back from the
			// height it recorded.
			if (!fakeDraw)
			{
				UserInterface_drawUIList(x, y, width, height, value);

				drawnHeight = Intro.StateMenu_lastPageElementH;
				y = Intro.StateMenu_lastPageElementY + drawnHeight;
			}
			break;
		}

		// ---------------------
		// boxes containing text entries
		// ---------------------
		case 28:
		{
			// While measuring, drawTextBox writes the box height into slot 3. When drawing it
			// leaves slot 3 alone, so the offered height is reported.
			UserInterface_drawTextBox(fakeDraw, p);

			drawnHeight = p[3];
			y += drawnHeight;
			break;
		}
		case 29: // nested panel
		{
			// Lays out the sub-panel using the same p. The write-back at the end restores this
			// element's x and width over whatever the sub-panel left there.
			UserInterface_drawSubUI(fakeDraw, Main.getUIPanel(value), p);

			drawnHeight = p[3];
			y += drawnHeight;
			break;
		}
		case 30:
		{
			drawnHeight = Intro.StateMenu_drawUIPersonaDesc(fakeDraw, x, y, width, drawnHeight);
			y += drawnHeight;
			break;
		}
		case 31:
		case 33:
		case 36:
		{
			drawnHeight = UserInterface_drawUITraitsList(fakeDraw, x, y, width, drawnHeight, uiType);
			y += drawnHeight;
			break;
		}
		case 32:
		{
			drawnHeight = StateInGame.drawUICurrentDream(fakeDraw, x, y + 1, width, drawnHeight);
			y += drawnHeight;
			break;
		}
		case 34:
		{
			// Computed only while the field is 0, from the last page element height minus 20.
			if (!fakeDraw && Intro.StateMenu_availableVerticalPageSpace == 0)
				Intro.StateMenu_availableVerticalPageSpace = Intro.StateMenu_lastPageElementH - 19 - 1;
			drawnHeight = StateInGame.drawUISkill(fakeDraw, x, y, width, drawnHeight, value);
			y += drawnHeight;
			break;
		}
		case 35:
		{
			drawnHeight = StateInGame.drawUIRelationship(fakeDraw, x, y, width, drawnHeight);
			y += drawnHeight;
			break;
		}
		case 37:
		{
			// Returns before the write-back, so the furniture preview decides what p holds for the
			// next element.
			StateInGame.drawUIFurniturePreview(fakeDraw, p);
			return;
		}
		case 38:
		{
			drawnHeight = StateInGame.drawUIGetItem(fakeDraw, x, y, width, drawnHeight);
			y += drawnHeight;
			break;
		}
		// Types 40 and 41 leave the cursor where it was and report no height.
		case 40:
		case 41:
			break;
		default:
			ASSERT(false, "invalid ui element");
			break;
		}

		// Hands the moved cursor and the used height to the next element through the shared array.
		p[0] = x;
		p[1] = y;
		p[2] = width;
		p[3] = drawnHeight;
	}

	/**
	 * Draws the box parts chosen by uiType. Type 39 draws only a rounded body and the title. Type
	 * 4 adds the title bar. Types 1 to 3 add the title bar, a black outline and a colour-47 body.
	 * Type 2 also draws the scroll arrows, and type 3 the store header. Every clip change is
	 * undone before returning.
	 */
	public static void UserInterface_drawTitleBox(int x, int y, int width, int height, int param, int uiType)
	{
		boolean isInsert = uiType == 39;
		if (uiType == 4 || isInsert)
			UserInterface_drawRoundedBox(x, y, width, height);

		int clipx = ArrayOptimizer.PMGraphics_getClipX(), clipy = ArrayOptimizer.PMGraphics_getClipY(), clipw = ArrayOptimizer.PMGraphics_getClipWidth(), cliph = ArrayOptimizer.PMGraphics_getClipHeight();

		int lcornerwidth = AnimationManager.getAnimFrameWidth(693, 0);
		int lcornerheight = AnimationManager.getAnimFrameHeight(693, 0);

		if (!isInsert)
		{
			// draw the title bar: corners, then the stretched middle
			AnimationManager.drawAnimFrame(693, 0, x, y);
			// The left and right corners are drawn at their natural size. The middle frame is then
			// clipped to the gap between them, width minus two corner widths.
			AnimationManager.drawAnimFrame(693, 2, x+width-lcornerwidth, y);
			ArrayOptimizer.PMGraphics_setClip(x+lcornerwidth, clipy, width-(lcornerwidth<<1), cliph);
			AnimationManager.drawAnimFrame(693, 1, x+lcornerwidth, y);
			ArrayOptimizer.PMGraphics_setClip(clipx, clipy, clipw, cliph);
		}

		if (uiType != 4 && !isInsert)
		{
			// black outline below the title bar
			AnimationManager.setColor(0);
			// Left and right edges run from below the title bar to the bottom, and one bottom row
			// closes the outline.
			ArrayOptimizer.PMGraphics_fillRect(x, y + lcornerheight, 1, height - lcornerheight);
			ArrayOptimizer.PMGraphics_fillRect(x + width - 1, y + lcornerheight, 1, height - lcornerheight);
			ArrayOptimizer.PMGraphics_fillRect(x, y + height - 1, width, 1);

			// body color inside the outline
			AnimationManager.setColor(47);
			ArrayOptimizer.PMGraphics_fillRect(x + 1, y + lcornerheight, width - 2, height - lcornerheight - 1);
		}

		// draw the title
		if(param != -1)
		{
			// The title scrolls in scroller slot 0 across the box width less 12; a param of -1
			// means no title.
			int textCenter = x + (width>>1);
			int textY = y + 3;
			int textWidth = width - 12;
			AnimationManager.TextHandler_renderScroller(0, UserInterface_getUIString(param), 0, textCenter - (textWidth>>1), textY, textWidth, 17);
		}

		if (uiType == 2)
		{
			// draw the scrolling arrows
			int arrowY = y + 3;
			UserInterface_m_arrowLeftAnimPlayer.drawAnim(x + 4, arrowY);
			UserInterface_m_arrowRightAnimPlayer.drawAnim(x + width - 4, arrowY);
		}

		if (uiType == 3)
		{
			UserInterface_getUIPlaceholderStringId(param);
			int[] box = UserInterface_m_tempInt4;
			// Both header copies are clipped to the frame's collision box, the second mirrored to
			// the right edge. The last element fields are then pointed at the header height.
			AnimationManager.getAnimFrameCollisionBox(box, 746, 0, 0);
			ArrayOptimizer.PMGraphics_setClip(x + box[0], y + box[1], box[2], box[3]);
			UserInterface_m_storeHeaderAnimPlayer.drawAnim(x, y);
			ArrayOptimizer.PMGraphics_setClip(x + width - box[2] + box[0], y + box[1], box[2], box[3]);
			UserInterface_m_storeHeaderAnimPlayer.drawAnim(x + width - box[2], y);
			ArrayOptimizer.PMGraphics_setClip(clipx, clipy, clipw, cliph);
			Intro.StateMenu_lastPageElementY = 0;
			Intro.StateMenu_lastPageElementH = box[3];
		}
	}

	/**
	 * Draws a 6-pixel ring in colour 48 inside the given rectangle. It leaves the clip set to 240
	 * by 260, so callers that depend on a smaller clip must restore it.
	 */
	public static void UserInterface_drawTitleBoxMargin(int x, int y, int width, int height)
	{
		ArrayOptimizer.PMGraphics_setClip(0,0,240,260);
		int lrsize = 6;
		AnimationManager.setColor(48);
		ArrayOptimizer.PMGraphics_fillRect(x, y, width, lrsize);
		ArrayOptimizer.PMGraphics_fillRect(x, y + height - lrsize, width, lrsize);

		ArrayOptimizer.PMGraphics_fillRect(x, y + lrsize, lrsize, height - lrsize*2);
		ArrayOptimizer.PMGraphics_fillRect(x + width - lrsize, y + lrsize, lrsize, height - lrsize*2);
	}

	//
	// Draws a nine-slice box from the frames of the given animation and optionally fills its centre.
	//
	public static void UserInterface_drawAnimBox(int x, int y, int width, int height, int frameNo, int color)
	{
		int clipx = ArrayOptimizer.PMGraphics_getClipX(), clipy = ArrayOptimizer.PMGraphics_getClipY(), clipw = ArrayOptimizer.PMGraphics_getClipWidth(), cliph = ArrayOptimizer.PMGraphics_getClipHeight();
		int lcornerwidth = AnimationManager.getAnimFrameWidth(frameNo, 0);
		int lcornerheight = AnimationManager.getAnimFrameHeight(frameNo, 0);

		int cx = x + lcornerwidth;
		int cy = y + lcornerheight;

		int cWidth = width - (lcornerwidth << 1);
		int cHeight = height - (lcornerheight << 1);

		// draw corners
		AnimationManager.drawAnimFrame(frameNo, 0, x, y);
		AnimationManager.drawAnimFrame(frameNo, 2, x + width - lcornerwidth, y);

		AnimationManager.drawAnimFrame(frameNo, 6, x, y + height - lcornerheight);
		AnimationManager.drawAnimFrame(frameNo, 4, x + width - lcornerwidth, y + height - lcornerheight);

		// draw sides
		// left
		ArrayOptimizer.PMGraphics_setClip(clipx, cy, clipw, cHeight);
		AnimationManager.drawAnimFrame(frameNo, 7, x, cy);
		// right
		AnimationManager.drawAnimFrame(frameNo, 3, x + width - lcornerwidth, cy);
		ArrayOptimizer.PMGraphics_setClip(cx, clipy, cWidth, cliph);

		// draw top
		AnimationManager.drawAnimFrame(frameNo, 1, cx, y);
		// draw bottom
		AnimationManager.drawAnimFrame(frameNo, 5, cx, y + height - lcornerheight );
		ArrayOptimizer.PMGraphics_setClip(clipx, clipy, clipw, cliph);

		if(color != -1)
		{
			AnimationManager.setColor(color);
			ArrayOptimizer.PMGraphics_fillRect(cx, cy, cWidth, cHeight);
		}
	}

	public static void UserInterface_drawInnerBox(int x, int y, int width, int height)
	{
		UserInterface_drawAnimBox(x, y, width, height, 685, 1);
	}

	public static void UserInterface_drawInnerTitleBox(int x, int y, int width, int height)
	{
		UserInterface_drawAnimBox(x, y, width, height, 691, 52);
	}

	// Draw a box that looks like a button
	public static void UserInterface_drawButtonBox(int list_x, int list_y, int list_w, int list_h, boolean statusOfColor, int string1)
	{
		UserInterface_drawButtonBox(list_x,list_y,list_w,list_h,statusOfColor, AnimationManager.TextHandler_getString(string1), (string1 == 488));
	}

	/**
	 * In status mode the box grows by 1 pixel on each side and the label uses font 0; otherwise it
	 * uses font 1. When the two fonts differ in height, the status label moves up 1 pixel.
	 */
	public static void UserInterface_drawButtonBox(int list_x, int list_y, int list_w, int list_h, boolean statusOfColor, SDKString string, boolean selected)
	{
		int color2 = 69;

		int textStyle;

		if (statusOfColor)
		{
			textStyle = 0;
			if(selected)
			{
				UserInterface_drawAnimBox(list_x-1, list_y-1, list_w+2, list_h+2, 688, 73);
			}
			else
			{
				UserInterface_drawAnimBox(list_x-1, list_y-1, list_w+2, list_h+2, 687, color2);
			}
		}
		else
		{
			textStyle = 1;
			int color1 = 61;
			if(selected)
			{
				UserInterface_drawAnimBox(list_x, list_y, list_w, list_h, 689, 65);
			}
			else
			{
				UserInterface_drawAnimBox(list_x, list_y, list_w, list_h, 690, color1);
			}
		}

		int largeHeight = AnimationManager.TextHandler_getLineHeight(0);
		int smallHeight = AnimationManager.TextHandler_getLineHeight(1);
		if (statusOfColor && largeHeight != smallHeight)
			list_y --;
		AnimationManager.TextHandler_drawString(string,textStyle, list_x + (list_w>>1), list_y + (list_h>>1) + 2, 3);
	}

	public static void UserInterface_drawRoundedBox(int x, int y, int width, int height)
	{
		UserInterface_drawAnimBox(x, y, width, height, 686, 47);
	}

	public static void UserInterface_drawDescBox(int x, int y, int width, int height, int borderCol)
	{
		// The outline is drawn one pixel in from the width and height. A colour-44 shadow runs
		// along the inside top and left edges, and the rest is filled with 45.
		AnimationManager.setColor(borderCol);
		ArrayOptimizer.PMGraphics_drawRect(x, y, width - 1, height - 1);
		// inner shadow along top and left edge
		AnimationManager.setColor(44);
		ArrayOptimizer.PMGraphics_fillRect(x + 1, y + 1, width - 2, 1);
		ArrayOptimizer.PMGraphics_fillRect(x + 1, y + 2, 1, height - 3);
		AnimationManager.setColor(45);
		ArrayOptimizer.PMGraphics_fillRect(x + 2, y + 2, width - 3, height - 3);
	}

	public static void UserInterface_drawDescBox(int x, int y, int width, int height)
	{
		UserInterface_drawDescBox(x, y, width, height, 48);
	}

	public static void UserInterface_drawDescBoxDark(int x, int y, int width, int height)
	{
		UserInterface_drawDescBox(x, y, width, height, 0);
	}

	/**
	 * Height is 16 pixels of padding plus one line height per line, clamped to between 5 lines and
	 * the screen maximum. With a line height of 10, 3 lines give 71 and 30 lines with a maximum of
	 * 14 give 170. The measure pass only reports this height; the draw pass narrows for the scroll
	 * bar and shows lines from the current top line.
	 */
	public static void UserInterface_drawTextBox(boolean fakeDraw, int[] p)
	{
		int boxHeight = (AnimationManager.TextHandler_getLineHeight(1) + 1) * Math.max(5,
				Math.min(AnimationManager.TextHandler_getNumWrappedLines(), UserInterface_m_uiTextScreenMaxLines)) + 16;
		if (fakeDraw)
		{
			p[3] = boxHeight;
			return;
		}
		int x = p[0];
		int width = p[2] - UserInterface_getScrollBarWidth();
		int y = p[1];
		UserInterface_drawInnerBox(x, y, width, boxHeight);
		AnimationManager.TextHandler_drawPartWrappedString(1, x + 8, y + 8, 20, UserInterface_m_uiTextBoxTopLine,
				UserInterface_m_uiTextScreenMaxLines);
		UserInterface_drawScrollBar(x + width, y, boxHeight, UserInterface_m_uiTextBoxTopLine, UserInterface_m_uiTextScreenMaxLines,
				AnimationManager.TextHandler_getNumWrappedLines(), true, true);
	}

	/**
	 * The rounded bar starts at y -3, so its top edge sits off screen, and the title sits in an
	 * inner box 6 pixels narrower. Height 25 gives a 19-pixel inner box and a 28-pixel bar, and 25
	 * is returned as the bottom of the visible part.
	 */
	public static int UserInterface_drawDropDownTitle(int x, int width, int height, int stringId)
	{
		int h = height-6;
		int boxHeight = 9 + h;

		// main bar
		UserInterface_drawRoundedBox(x, -3, width, boxHeight);
		int innerWidth = width - 6;
		int innerX = x + (width - innerWidth >> 1);

		UserInterface_drawInnerTitleBox(innerX, 3, innerWidth, h);

		AnimationManager.TextHandler_drawString(stringId, 0, innerX+(innerWidth>>1), 3 + (h>>1) +2, 3);

		return boxHeight - 3;
	}

	public static int UserInterface_drawDropDownTitle(int x, int width, int stringId)
	{
		return UserInterface_drawDropDownTitle(x, width, 25, stringId);
	}

	/**
	 * Fixed layout: a 47-pixel bar from y -3 holds a scrolling title and an optional subtitle box.
	 * It returns 44, the visible bottom; a subtitle id of -1 leaves the box empty.
	 */
	public static int UserInterface_drawDropDownDoubleTitle(int x, int width, int titleStringScroll, int subtitleStringId)
	{
		// main bar
		UserInterface_drawRoundedBox(x, -3, width, 47);
		int innerWidth = width - 6;
		int innerX = x + (width - innerWidth >> 1);

		UserInterface_drawInnerTitleBox(innerX, 3, innerWidth, 19);
		AnimationManager.TextHandler_renderScroller(0, titleStringScroll, 0, innerX+3, 14, innerWidth-6, 3);
		UserInterface_drawInnerBox(innerX, 25, innerWidth, 16);
		if(subtitleStringId != -1) AnimationManager.TextHandler_drawString(subtitleStringId, 1, innerX + (innerWidth>>1), 34, 3);
		return 44;
	}

	public static void UserInterface_drawHUDSim(int horizontalValue, int verticalValue, boolean flag)
	{
		UserInterface_drawHUDSim(horizontalValue, verticalValue, 0, false, 0, flag);
	}

	/**
	 * Attribute 0 picks one of two sprite pairs, the mirror flag picks within the pair, and
	 * attribute 2 picks the frame. The bank is set back to 0 afterwards, so callers always find
	 * bank 0.
	 */
	public static void UserInterface_drawHUDSim(int horizontalValue, int verticalValue, int simIndex, boolean horizontalMirror, int bank, boolean flag)
	{
		int spriteToLoad;

		// attribute 0 is the gender, attribute 2 the portrait frame
		if(Main.m_simData.getSimAttribute(simIndex, 0) == 0)
		{
			spriteToLoad = horizontalMirror ? 707 : 706;
		}
		else
		{
			spriteToLoad = horizontalMirror ? 705 : 704;
		}

		int animid = Main.m_simData.getSimAttribute(simIndex, 2);
		AnimationManager.setBank(bank);
		AnimationManager.drawAnimFrame(spriteToLoad, animid, horizontalValue, verticalValue);
		AnimationManager.setBank(0);
	}

	/**
	 * Draws a frame of thickness lrsize in the current colour. Height 20 and lrsize 3 give 3-pixel
	 * bars at y and y + 17 and side bars 14 tall starting at y + 3.
	 */
	public static void UserInterface_drawHollowBox(int x, int y, int width, int height, int lrsize)
	{
		height-=lrsize+lrsize;
		ArrayOptimizer.PMGraphics_fillRect(x, y, width, lrsize);
		ArrayOptimizer.PMGraphics_fillRect(x, y + height+lrsize, width, lrsize);

		ArrayOptimizer.PMGraphics_fillRect(x, y + lrsize, lrsize, height);
		ArrayOptimizer.PMGraphics_fillRect(x + width - lrsize, y + lrsize, lrsize, height);
	}

	/**
	 * Ids of -12 and up go straight to the text handler, including the dynamic ids written by
	 * renderGoalsScreen. -1987 gives the sim name, and -13 to -24 resolve through the placeholder
	 * slots. A placeholder holding 557 yields null, which headings skip.
	 */
	public static SDKString UserInterface_getUIString(int index)
	{
		if (index >= -12) { return AnimationManager.TextHandler_getString(index); }
		if (index == -1987) return ArrayHandler.Rms_getSimName();
		ASSERT(index >= -24, "invalid string id");

		// get the placeholder string
		int realIndex = UserInterface_getUIPlaceholderStringId(index);
		if(realIndex == 557) return null;
		return AnimationManager.TextHandler_getString(realIndex);
	}

	public static int UserInterface_getUIPlaceholderStringId(int index)
	{
		// Maps -13 to slot 0 and -24 to slot 11; any id outside that range indexes out of bounds.
		return UserInterface_m_uiStrings[-12-1-index];
	}

	/**
	 * Resets scrolling to the top. Page becomes -1 so key handling waits for the next draw, and
	 * marker becomes the start cursor, or -1 for a scroll-only list.
	 */
	public static void UserInterface_initList(int num, int leading, int marker)
	{
		UserInterface_m_uiListNum = num;
		UserInterface_m_uiListLeading = leading;
		UserInterface_m_uiListOffset = 0;
		UserInterface_m_uiListPage = -1;
		UserInterface_m_uiListCursor = marker;
	}

	/**
	 * Moves the cursor, or the offset in scroll-only mode, by one step per repeat. A press steps
	 * at once. After 750 ms held, Trigger counts down by each frame's time and steps whenever it
	 * drops below zero, then reloads to 375. At 50 ms frames that is one step per eight frames. It
	 * returns true only if the cursor changed, so scroll-only lists always return false.
	 */
	public static boolean UserInterface_processKeysList()
	{
		if (UserInterface_m_uiListPage != -1)
		{
			int cursor = UserInterface_m_uiListCursor;
			int marker = UserInterface_m_uiListCursor == -1 ? UserInterface_m_uiListOffset : UserInterface_m_uiListCursor;

			int timeInterval = Intro.StateMenu_timeInterval;
			boolean scroll = false, backwards = false;
			if (ArrayHandler.PMInput_isPressed(96))
			{
				// initialise logic for autoscrolling
				UserInterface_newScrollTimePressed = 0;
				UserInterface_newScrollTimeTrigger = -1;
				UserInterface_resetTextScrollTimer = true;
				UserInterface_textOffsetTimer = 0;

				scroll = true;
				backwards = ArrayHandler.PMInput_isPressed(32);
			}
			else if (ArrayHandler.PMInput_isReleased(96))
			{
				// cancel autoscrolling
				UserInterface_newScrollTimePressed = -1;
				UserInterface_resetTextScrollTimer = true;
				UserInterface_textOffsetTimer = 0;
			}

			if (ArrayHandler.PMInput_isHeld(96))
			{
				UserInterface_resetTextScrollTimer = true;
				UserInterface_textOffsetTimer = 0;

				if (UserInterface_newScrollTimePressed >= 0)
				{
					if (UserInterface_newScrollTimePressed >= 750)
					{
						scroll = true;
						backwards = ArrayHandler.PMInput_isHeld(32);
						UserInterface_newScrollTimeTrigger -= timeInterval;
					}
					UserInterface_newScrollTimePressed += timeInterval;
				}
			}

			// Press sets Trigger to -1, which lets the first step happen in the same frame.
			if (scroll && UserInterface_newScrollTimeTrigger < 0)
			{
				UserInterface_newScrollTimeTrigger = 375;

				int delta = 1;

				if (GlobalConstants.PMStateManager_currentState == GlobalConstants.PMStateManager_STATE_INGAME
						&& (StateInGame.m_state == 7 || StateInGame.m_state == 8))
					delta = 1;
				if (GlobalConstants.PMStateManager_currentState == GlobalConstants.PMStateManager_STATE_MENU
						&& (Intro.StateMenu_m_state == 11 || Intro.StateMenu_m_state == 12))
					delta = 1;

				marker += backwards ? -delta : delta;
			}

			if (UserInterface_m_uiListCursor == -1)
			{
				// Scroll-only lists clamp without wrapping: 10 items with 4 per page keep the
				// offset between 0 and 6.
				UserInterface_m_uiListOffset = Math.max(0, Math.min(marker, UserInterface_m_uiListNum - UserInterface_m_uiListPage));
			}
			else
			{
				// wrap around at both ends
				if (marker < 0)
					marker += UserInterface_m_uiListNum;
				else if (marker >= UserInterface_m_uiListNum)
					marker -= UserInterface_m_uiListNum;
				UserInterface_m_uiListCursor = Math.max(0, Math.min(marker, UserInterface_m_uiListNum - 1));
			}
			return cursor != UserInterface_m_uiListCursor;
		}
		return false;
	}

	public static int UserInterface_getListNum()
	{
		return UserInterface_m_uiListNum;
	}

	public static int UserInterface_getListOffset()
	{
		return UserInterface_m_uiListOffset;
	}

	public static int UserInterface_getListCursor()
	{
		return UserInterface_m_uiListCursor;
	}

	/**
	 * Draws a bordered list with a scroll bar. The current menu page can override the item height
	 * and list height it was given. The final height and item height are written to Intro fields
	 * for the list element and row drawers. A cursor outside the visible page slides the offset,
	 * and the list-specific drawer runs inside a clip set to the content area.
	 */
	public static void UserInterface_drawUIList(int list_x, int list_y, int list_w, int list_h, int listId)
	{
		int listWidth = list_w-UserInterface_getScrollBarWidth();
		int xAlign = list_x + 2;
		int yAlign = list_y + 2;
		int wAlign = listWidth - 2 - 1;
		int num = UserInterface_m_uiListNum;
		Intro.StateMenu_listItemHeight = UserInterface_m_uiListLeading;

		Intro.StateMenu_lastPageElementY = list_y;
		Intro.StateMenu_listFontHeight = AnimationManager.TextHandler_getLineHeight(1);

		switch(Intro.StateMenu_page)
		{
		case 0:
			// Page 0 sizes the list to show every item: with font height 12, items are 15 tall and
			// 10 items need 153 pixels.
			Intro.StateMenu_listFontHeight = AnimationManager.TextHandler_getLineHeight(0);
			Intro.StateMenu_listItemHeight = Intro.StateMenu_listFontHeight + (Intro.StateMenu_listFontHeight >> 2);
			list_h = Intro.StateMenu_listItemHeight * num + 2 + 1;
			break;
		case 1:
		{
			Intro.StateMenu_listFontHeight = AnimationManager.TextHandler_getLineHeight(0);
			Intro.StateMenu_listItemHeight = Intro.StateMenu_listFontHeight + (Intro.StateMenu_listFontHeight >> 2);
			int spaceLeft = Intro.StateMenu_listFontHeight*6+3+2;
			// Leaves room for six font lines plus 5 pixels below the list, measured from the
			// message box height.
			list_h = Intro.StateMenu_messageBoxHeight - Intro.StateMenu_lastPageElementY - spaceLeft;
			break;
		}
		case 3:
		{
			int lineHeight = AnimationManager.TextHandler_getLineHeight(0);
			Intro.StateMenu_listItemHeight = Intro.StateMenu_listFontHeight*4+(Intro.StateMenu_listFontHeight>>1) + 2;
			list_h = Intro.StateMenu_messageBoxHeight - Intro.StateMenu_lastPageElementY - ((lineHeight+2)*2)-3;
			break;
		}
		case 4:
		{
			AnimationManager.TextHandler_getLineHeight(0);
			Intro.StateMenu_listItemHeight = StateInGame.relationshipListItemSize;
			list_h = Intro.StateMenu_messageBoxHeight - Intro.StateMenu_lastPageElementY - 3;
			break;
		}
		case 6:
			Intro.StateMenu_listFontHeight = AnimationManager.TextHandler_getLineHeight(0);
			Intro.StateMenu_listItemHeight = Intro.StateMenu_listFontHeight + (Intro.StateMenu_listFontHeight >> 1);
			break;
		case 7:
			Intro.StateMenu_listItemHeight = Intro.StateMenu_listFontHeight*4+(Intro.StateMenu_listFontHeight>>1) + 2;
			list_h = Intro.StateMenu_listItemHeight + 4;
			break;
		case 10:
		{
			Intro.StateMenu_listItemHeight = Intro.StateMenu_listFontHeight*4+(Intro.StateMenu_listFontHeight>>1) + 2;
			int lowerTextSpace = Intro.StateMenu_listFontHeight*6+3+2;
			list_h = Intro.StateMenu_messageBoxHeight - Intro.StateMenu_lastPageElementY - lowerTextSpace;
			// If the list is only 1 or 2 pixels taller than one item, the item shrinks to the
			// usable height. For list_h 50 and item 48, the item becomes 47, so 47 / 47 shows one
			// row instead of 47 / 48 showing none.
			int spareHeight = list_h - Intro.StateMenu_listItemHeight;
			if (spareHeight > 0 && spareHeight < 3)
				Intro.StateMenu_listItemHeight = list_h - 2 - 1;
			break;
		}
		default:
			break;
		}
		// Stored so the list element (type 27) can report this height and trait boxes can sit
		// below it.
		Intro.StateMenu_lastPageElementH = list_h;				// cache for later screens' drawing inside same frame

		int hAlign = list_h - 2 - 1;

		UserInterface_drawInnerBox(list_x, list_y, listWidth, list_h);

		// number of items fitting on one page
		int listPage = hAlign / Intro.StateMenu_listItemHeight;
		UserInterface_m_uiListPage = listPage;
		if (UserInterface_m_uiListCursor != -1)
		{
			// adjust offset based on cursor
			int cursorPos = UserInterface_m_uiListCursor;
			int offset = UserInterface_m_uiListOffset;
			// Keeps the cursor on screen with minimum movement: cursor 8, offset 0 and 6 per page
			// give offset 3.
			if(cursorPos < offset) offset = cursorPos;
			else if(cursorPos >= offset + listPage) offset = Math.max(0, cursorPos - listPage + 1);
			UserInterface_m_uiListOffset = offset;
		}

		boolean doDrawDownArrow = true;

		if(Intro.StateMenu_page == 0 ||
		   Intro.StateMenu_page == 1 ||
		   Intro.StateMenu_page == 9 ||
		   Intro.StateMenu_page == 5 ||
		   Intro.StateMenu_page == 4)
		{
			doDrawDownArrow = false;
		}

		UserInterface_drawScrollBar(list_x + listWidth, list_y, list_h, UserInterface_m_uiListOffset, listPage, num, true, doDrawDownArrow);

		int clipx = ArrayOptimizer.PMGraphics_getClipX(), clipy = ArrayOptimizer.PMGraphics_getClipY(), clipw = ArrayOptimizer.PMGraphics_getClipWidth(), cliph = ArrayOptimizer.PMGraphics_getClipHeight();
		// Row drawers may draw past the list, so they run inside the list's inner area and the
		// caller's clip is restored afterwards.
		ArrayOptimizer.PMGraphics_setClip(xAlign, yAlign, wAlign, hAlign);
		// draw the list contents
		switch (listId)
		{
		case 0:
			Intro.StateMenu_drawListPersonas(xAlign, yAlign, wAlign, hAlign);
		break;
		case 1:
			Intro.StateMenu_drawListTraits(xAlign, yAlign, wAlign, hAlign);
		break;
		case 2:
		case 4:
		case 8:
			UserInterface_drawListGoals(xAlign, yAlign, wAlign, hAlign, listId);
		break;
		case 3:
			StateInGame.drawListStatus(xAlign, yAlign, wAlign, hAlign);
		break;
		case 5:
		case 6:
		case 9:
			StateInGame.drawListInventory(xAlign, yAlign, wAlign, hAlign, listId);
		break;
		case 7:
			StateInGame.drawListRelationships(xAlign, yAlign, wAlign, hAlign);
		break;
		case 10:
			StateInGame.drawListFurniture(xAlign, yAlign, wAlign, hAlign);
		break;
		default:
			ASSERT(false, "unknown list id");
		break;
		}
		ArrayOptimizer.PMGraphics_setClip(clipx, clipy, clipw, cliph);
	}

	/**
	 * One-pixel line in colour 46 under a list row.
	 */
	public static void UserInterface_drawListDivider(int left, int top, int width)
	{
		AnimationManager.setColor(46);
		ArrayOptimizer.PMGraphics_fillRect(left, top, width, 1);
	}

	/**
	 * The row at the current offset gets the top variant, a row reaching topY is cut off at topY
	 * with the bottom variant, and any other row gets a plain fill.
	 */
	public static void UserInterface_drawListSelect(int left, int top, int width, int height, int topY, int col, int cursor)
	{
		if (cursor == UserInterface_getListOffset())
			UserInterface_drawListSelectTop(left, top, width, height, col);
		else if (top+height >= topY)
			UserInterface_drawListSelectBottom(left, top, width, topY-top, col);
		else
			UserInterface_drawListSelect(left, top, width, height, col);
	}

	public static void UserInterface_drawListSelect(int left, int top, int width, int height, int col)
	{
		AnimationManager.setColor(col);
		// Leaves the row's first pixel line unfilled, filling height - 1 from top + 1.
		ArrayOptimizer.PMGraphics_fillRect(left, top + 1, width, height -1);
	}

	public static void UserInterface_drawListSelectTop(int left, int top, int width, int height, int col)
	{
		AnimationManager.setColor(col);
		// The top line is inset 1 pixel at each end so the band's corners look rounded.
		ArrayOptimizer.PMGraphics_fillRect(left + 1, top, width - 2, 1);
		ArrayOptimizer.PMGraphics_fillRect(left, top + 1, width, height -1);
	}

	public static void UserInterface_drawListSelectBottom(int left, int top, int width, int height, int col)
	{
		AnimationManager.setColor(col);
		// The body stops one row early and the last row is inset 1 pixel at each end.
		ArrayOptimizer.PMGraphics_fillRect(left, top + 1, width, height -1 -1);
		ArrayOptimizer.PMGraphics_fillRect(left + 1, top +height -1, width - 2, 1);
	}

	/**
	 * Builds "text 349, completed count, text 345, total" into dynamic string -9 and the matching
	 * discovered line into -8. It points placeholder slots 1 and 2 (ids -14 and -15) at them and
	 * then draws the panel, which reads them.
	 */
	public static void UserInterface_renderGoalsScreen(int uiPanel)
	{
		SDKString string = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendStringIdToBuffer(349);
		AnimationManager.TextHandler_appendIntToBuffer(ArrayHandler.Rms_getNumGoalsComplete());
		AnimationManager.TextHandler_appendStringIdToBuffer(345);
		AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getTaskCount());
		AnimationManager.TextHandler_dynamicString(-9, string);
		UserInterface_setUIPlaceholderString(1, -9);		// completed goals string

		string = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendStringIdToBuffer(350);
		AnimationManager.TextHandler_appendIntToBuffer(ArrayHandler.Rms_getNumGoalsDiscovered());
		AnimationManager.TextHandler_appendStringIdToBuffer(345);
		AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getTaskCount());
		AnimationManager.TextHandler_dynamicString(-8, string);
		UserInterface_setUIPlaceholderString(2, -8);		// discovered goals string

		UserInterface_drawUIFullScreen(uiPanel);
	}

	public static void UserInterface_initListGoals()
	{
		// Goal lists start in scroll-only mode, sized to every goal and spaced by the goal item
		// height from initUI.
		UserInterface_initList(Main.m_simData.getTaskCount(), UserInterface_m_goalListItemSize, -1);
	}

	// Maps a list position to a goal index: completed goals first, then discovered ones, then undiscovered ones
	public static int UserInterface_remapGlobalGoalIndex(int idx)
	{
		int ns = Main.m_simData.getTaskCount();
		int discovered = ArrayHandler.Rms_getNumGoalsDiscovered();
		int completed = ArrayHandler.Rms_getNumGoalsComplete();
		int curCompleteGoal = 0;
		int curActiveGoal = 0;

		// Scans goals in index order. Completed goals take positions 0 to completed - 1 and active
		// ones follow. Any position at or past the discovered count returns the first undiscovered
		// goal. Example with goals active, completed, undiscovered, completed, active (discovered
		// 4, completed 2): position 0 gives 1, 1 gives 3, 2 gives 0 and 4 gives 2. The counts must
		// match the flags, or no goal matches and -1 is returned.
		for(int i = 0; i < ns; i++ )
		{
			if (!ArrayHandler.Rms_isDreamDiscovered(i) && idx >= discovered)	return i;

			if(ArrayHandler.Rms_isDreamDiscovered(i))
			{
				if(ArrayHandler.Rms_isGoalCompleted(i))
				{
					if(curCompleteGoal == idx) return i;
					curCompleteGoal++;
				}
				else
				{
					if(curActiveGoal == idx - completed && idx >= completed) return i;
					curActiveGoal++;
				}
			}
		}

		ASSERT(false, "no dreams! (shouldn't happen)");

		return -1;
	}

	// ---------------------------------------------------------------------------
	// Draw a scrolling list of wrapped goal / dream / promise descriptions
	// ---------------------------------------------------------------------------
	public static void UserInterface_drawListGoals(int loc_x, int loc_y, int loc_w, int loc_h, int listId)
	{
		int iconX = loc_x + 3;
		int iconHeight = AnimationManager.getAnimFrameHeight(674, 0);
		int dividerX = loc_x + iconHeight + 6;
		// (itemHeight - iconHeight) >> 1 centres the icon vertically, since >> binds after the
		// subtraction.
		int iconOffsetY = Intro.StateMenu_listItemHeight - iconHeight >> 1;
		int textX = dividerX + 3;
		int wrapWidth = loc_x + loc_w - textX - 3;
		int textOffsetY = (Intro.StateMenu_listItemHeight >> 1) + 1;

		// vertical divider between icons and text
		AnimationManager.setColor(46);
		ArrayOptimizer.PMGraphics_fillRect(dividerX, loc_y, 1, loc_h);

		int bary = loc_y;
		int cnt = 0;
		int iOffset = UserInterface_getListOffset();
		int num = UserInterface_getListNum();
		int yEndPixel = loc_y + loc_h;
		while (bary < yEndPixel && iOffset < num)
		{
			int iItem = iOffset;
			int frame = 0;
			int descString;
			int imageToLoad;
			if (listId == 2)
			{
				int remapidx = UserInterface_remapGlobalGoalIndex(iItem);
				if (ArrayHandler.Rms_isDreamDiscovered(remapidx))
				{
					descString = Main.m_simData.getDreamDescString(remapidx);
					if (ArrayHandler.Rms_isGoalCompleted(remapidx))
					{
						imageToLoad = 674;
						frame = 1;
					}
					else
					{
						imageToLoad = 674;
						frame = 0;
					}
				}
				else
				{
					// undiscovered goal
					descString = 328;
					imageToLoad = 674;
					frame = 2;
				}
			}
			else if (listId == 8)
			{
				int promise = Main.m_simData.getPromise(iItem);
				descString = Main.m_simData.getDreamDescString(promise);
				imageToLoad = 701;
				if (promise == -1)
				{
					imageToLoad = 359;
				}
			}
			else
			{
				int goal = Main.m_simData.getPersonaNthGoalItem(iItem);
				descString = Main.m_simData.getDreamDescString(goal);
				imageToLoad = 674;
				frame = Main.m_simData.isPersonaGoalsCompleted(iItem) ? 1 : 0;
			}

			int clipx = ArrayOptimizer.PMGraphics_getClipX(), clipy = ArrayOptimizer.PMGraphics_getClipY(), clipw = ArrayOptimizer.PMGraphics_getClipWidth(), cliph = ArrayOptimizer.PMGraphics_getClipHeight();
			// The last visible row is clipped to what remains: area 100, item 36 and cnt 2 give a
			// 28-pixel clip.
			ArrayOptimizer.PMGraphics_setClip(clipx, bary, clipw,
					bary + Intro.StateMenu_listItemHeight > loc_y + loc_h ? loc_h - cnt * Intro.StateMenu_listItemHeight
					: Intro.StateMenu_listItemHeight);

			if (UserInterface_wrapStrings)
			{
				AnimationManager.TextHandler_wrapStringChunk(cnt, descString, 1, wrapWidth);
			}
			int numLines = AnimationManager.TextHandler_getNumWrappedLinesChunk(cnt);
			int textY = bary + textOffsetY;
			int visibleLines = Intro.StateMenu_listItemHeight / Intro.StateMenu_listFontHeight;
			// Text taller than the row is shifted half its overflow at first. With font 10, item
			// 36 and 5 lines, 3 lines fit, the overflow is 20 and the start shift is 10.
			int overflow = numLines > visibleLines ? Intro.StateMenu_listFontHeight * (numLines - visibleLines) : 0;
			int scroll = overflow >> 1;
			int pauseTime = 2000;
			// One second of scrolling per two overflowing lines, rounded down, plus one: 2 extra
			// lines give 2000 ms.
			int scrollTime = ((numLines - visibleLines >> 1) + 1) * 1000;
			// the top item scrolls its overflowing text: pause, scroll, pause, restart
			if (bary == loc_y && scroll > 0)
			{
				if (UserInterface_textOffsetTimer > 2 * pauseTime + scrollTime)
				{
					UserInterface_textOffsetTimer = 0;
				}
				else if (UserInterface_textOffsetTimer > pauseTime + scrollTime)
				{
					scroll -= overflow;
				}
				else if (UserInterface_textOffsetTimer > pauseTime)
				{
					scroll -= overflow * (UserInterface_textOffsetTimer - pauseTime) / scrollTime;
				}
			}
			AnimationManager.TextHandler_drawWrappedStringChunk(cnt, descString, 1, wrapWidth, textX, textY + scroll, 6);
			ArrayOptimizer.PMGraphics_setClip(clipx, clipy, clipw, cliph);
			AnimationManager.drawAnimFrame(imageToLoad, frame, iconX, bary + iconOffsetY);

			cnt++;
			bary += Intro.StateMenu_listItemHeight;
			iOffset++;

			UserInterface_drawListDivider(loc_x, bary, loc_w);
		}

		UserInterface_wrapStrings = false;
	}

	// draws the numbered traits list in a description box
	public static int UserInterface_drawUITraitsList(boolean fakeDraw, int list_x, int list_y, int list_w, int list_h, int uiType)
	{
		int skipSize = Intro.StateMenu_listFontHeight;
		int boxHeight;
		int boxY;

		if (Intro.StateMenu_page == 11)
		{
			int lineCount;
			if (uiType == 36)
			{
				lineCount = Main.m_simData.getSimTraitCount(StateInGame.getInfoSim()) + 1;
			}
			else
			{
				lineCount = 5 + 1;
			}
			boxHeight = Intro.StateMenu_listFontHeight * 5 + 3 + 2;
			// Example with font 10, box Y 10 and height 200: the box is 55 tall and starts at 153.
			boxY = Intro.StateMenu_messageBoxHeight + Intro.StateMenu_messageBoxY - boxHeight - 2;
		}
		else
		{
			boxY = Intro.StateMenu_lastPageElementY + Intro.StateMenu_lastPageElementH + 1;
			boxHeight = Intro.StateMenu_messageBoxY + Intro.StateMenu_messageBoxHeight - boxY - 2 - 1;
		}

		if (!fakeDraw)
		{
			int sim = 0;
			int traitCount = 5;
			if (uiType == 36)
			{
				sim = StateInGame.getInfoSim();
				traitCount = Main.m_simData.getSimTraitCount(sim);
			}

			UserInterface_drawDescBox(list_x, boxY, list_w, boxHeight);

			int textX = list_x + 3;
			int titleY = boxY + 3;
			int traitX = textX + 10;
			int firstLineY = titleY + skipSize + 1;
			int underlineOffset = skipSize - 2;
			// Underlines stop half the width plus 5 short of the right edge: width 180 gives
			// 85-pixel lines.
			int underlineInset = (list_w >> 1) + 5;
			int title = 896;
			if (uiType == 31)
			{
				title = 223;
			}
			AnimationManager.TextHandler_drawString(title, 1, textX, titleY, 20);
			AnimationManager.TextHandler_clearStringBuffer();

			int lineY = firstLineY - 1;
			for (int i = 0; i < traitCount; i++)
			{
				// Each row is its number plus the suffix string 558, built in the shared buffer.
				SDKString number = AnimationManager.TextHandler_clearStringBuffer();
				AnimationManager.TextHandler_appendIntToBuffer(i + 1);
				AnimationManager.TextHandler_appendStringIdToBuffer(558);
				AnimationManager.TextHandler_drawString(number, 1, textX, lineY, 20);

				int trait = Main.m_simData.getSimTrait(sim, i);
				if (uiType == 36 && !Main.m_simData.isTraitDiscovered(sim, trait))
				{
					trait = -1;
				}
				if (trait != -1)
				{
					AnimationManager.TextHandler_drawString(Main.m_simData.d_traitDescStrings[trait], 1, traitX, lineY, 20);
				}
				else
				{
					// unknown trait: draw a blank line
					AnimationManager.setColor(0);
					ArrayOptimizer.PMGraphics_fillRect(traitX, lineY + underlineOffset, list_w - underlineInset, 1);
				}
				lineY += skipSize;
			}

			if (uiType == 36)
			{
				StateInGame.drawUINPCPortrait(list_x, boxY, list_w, boxHeight);
			}
			else if (uiType == 33)
			{
				StateInGame.drawUIPlayerPortrait(list_x, boxY, list_w, boxHeight);
			}
		}
		return boxHeight;
	}

	/**
	 * Puts the title into placeholder slot 0 (id -13) and wraps the body at message-box width.
	 * Both must happen before drawing, because the panel's text element reads the last wrap.
	 */
	public static void UserInterface_prepareGenericMessageBox(int stringToWrap, int titleString)
	{
		UserInterface_setUIPlaceholderString(0, titleString);
		AnimationManager.TextHandler_wrapString(stringToWrap, 1, UserInterface_m_uiMessageBoxWrapWidth);
	}

	public static void UserInterface_drawGenericMessageBox()
	{
		UserInterface_drawUIFullScreen(1);
	}

	// wrapping text screen
	public static void UserInterface_prepareTextScreen(int stringToWrap, int titleString, boolean boot)
	{
		UserInterface_setUIPlaceholderString(0, titleString);
		AnimationManager.TextHandler_wrapString(stringToWrap, 1, UserInterface_m_uiTextScreenWrapWidth);
		if (boot) UserInterface_m_uiTextBoxTopLine = 0;
	}

	public static void UserInterface_drawTextScreen() { UserInterface_drawUIFullScreen(2); }

	/**
	 * Uses the same press, 750 ms hold and 375 ms repeat timing as list scrolling. In game it
	 * takes the frame time from StateInGame. The top line stays between 0 and lines minus the
	 * maximum: 30 lines and a maximum of 14 stop it at 16.
	 */
	public static void UserInterface_processKeysTextScreen()
	{
		// only scroll if the text doesn't fit
		if (AnimationManager.TextHandler_getNumWrappedLines() > UserInterface_m_uiTextScreenMaxLines)
		{
			int timeInterval = Intro.StateMenu_timeInterval;
			if(GlobalConstants.PMStateManager_currentState == GlobalConstants.PMStateManager_STATE_INGAME) timeInterval = StateInGame.timeInterval;

			boolean lineUp = false, scroll = false;
			if (ArrayHandler.PMInput_isPressed(96))
			{
				// initialise logic for autoscrolling
				UserInterface_newScrollTimePressed = 0;
				UserInterface_newScrollTimeTrigger = -1;
				scroll = true;
				lineUp = ArrayHandler.PMInput_isPressed(32);
			}
			else if (ArrayHandler.PMInput_isReleased(96))
			{
				// cancel autoscrolling
				UserInterface_newScrollTimePressed = -1;
			}

			if (ArrayHandler.PMInput_isHeld(96) && UserInterface_newScrollTimePressed >= 0)
			{
				if (UserInterface_newScrollTimePressed >= 750)
				{
					scroll = true;
					lineUp = ArrayHandler.PMInput_isHeld(32);
					UserInterface_newScrollTimeTrigger -= timeInterval;
				}
				UserInterface_newScrollTimePressed += timeInterval;
			}

			if (scroll && UserInterface_newScrollTimeTrigger < 0)
			{
				UserInterface_newScrollTimeTrigger = 375;
				if (lineUp)
					UserInterface_m_uiTextBoxTopLine = Math.max(0, UserInterface_m_uiTextBoxTopLine - 1);
				else
					UserInterface_m_uiTextBoxTopLine = Math.min(UserInterface_m_uiTextBoxTopLine + 1, AnimationManager.TextHandler_getNumWrappedLines() - UserInterface_m_uiTextScreenMaxLines);
			}
		}
	}

	/**
	 * No custom labels, so item strings come from ptr.
	 */
	public static void UserInterface_drawGenericMenu(short[] ptr, int param) { UserInterface_drawGenericMenu(ptr, param, null); }

	/**
	 * ptr holds the item count in 0, the title string in 1, the selection in 2 and item string ids
	 * from index 5. Bit 1 of param adds a 4-pixel border. Bits 2 and 4 pin a 120-wide popup to the
	 * left or right of the viewport, and bit 8 to the screen's left edge. Bit 0x10 drops the title
	 * and 0x20 switches colours. Without custom labels, every item id must exist at ptr[5 + i].
	 */
	public static void UserInterface_drawGenericMenu(short[] ptr, int param, SDKString[] customLabels)
	{
		// Load up generic menu parameters
		int normalCharHeight = AnimationManager.TextHandler_getLineHeight(1);
		int largeCharHeight = AnimationManager.TextHandler_getLineHeight(0);
		int itemHeight = largeCharHeight + (largeCharHeight >> 2);
		int length = ptr[0];
		int selectedIndex = ptr[2];

		// Finds the previous action among the context menu items and stores its position in
		// ptr[2]. selectedIndex was read above, so the restored choice shows from the next call.
		if(StateInGame.contextMenuIsTainted)
		{
			// reselect the previously chosen action
			StateInGame.contextMenuIsTainted = false;
			int start = 5;
			int end = start + StateInGame.m_contextMenuItems[0];
			for(int t = start; t < end; t++)
			{
				if(ptr[t] == StateInGame.contextMenuPreviousAction)
				{
					ptr[2] = (short)(t-5);
					break;
				}
			}
		}

		int mainMarginX = (param & 1) != 0 ? 4 : 0;
		if(mainMarginX%2 != 0) mainMarginX++;

		boolean bottomBox = (param & 6) != 0;
		int displayWidth;
		if (bottomBox)
			displayWidth = 120;
		else if ((param & 8) != 0)
			displayWidth = 120;
		else
			displayWidth = 192;

		int titleBarHeight = (param & 0x10) == 0 ? itemHeight : 0;

		// Items start below the title plus twice the border plus 2: item 15 and border 4 give 25.
		int mainTopY = titleBarHeight > 0 ? (titleBarHeight + (mainMarginX * 2 + 2)) : 0;

		// Works out to relationshipBarY - 2, the space above the relationship bar.
		int screenEffectiveHeight = 260 - (260 - StateInGame.relationshipBarY) - 2;
		int mainRenderHeight = bottomBox && StateInGame.relationshipBarY > 0 ? screenEffectiveHeight : 243;

		// Rows that fit below the title: (243 - 25) / 15 = 14.
		int numVisibleItems = (mainRenderHeight - mainTopY) / itemHeight;

		int visibleNumItems = Math.min(numVisibleItems, length);

		// slide the top item to make any selected item visible
		if (selectedIndex < UserInterface_topItem)
		{
			UserInterface_topItem = selectedIndex;
		}
		else if (selectedIndex >= UserInterface_topItem + numVisibleItems)
		{
			UserInterface_topItem = selectedIndex + 1 - numVisibleItems;
		}
		int sTopItem = UserInterface_topItem == -1 ? 0 : UserInterface_topItem;

		// Title, rows, border on both sides and 3 pixels of padding: 15 + 5 * 15 + 8 + 3 = 101.
		int boxHeight = titleBarHeight + (visibleNumItems * itemHeight) + (mainMarginX * 2) + 2 + 1;
		int popupLeft;
		if ((param & 2) != 0)
			popupLeft = Main.m_simWorld.m_viewportX + 3;
		else if ((param & 4) != 0)
			popupLeft = Main.m_simWorld.m_viewportX + Main.m_simWorld.m_viewportWidth - displayWidth - 3;
		else if ((param & 8) != 0)
			popupLeft = 3;
		else
			popupLeft = (240 - displayWidth) >> 1;
		int popupTop;
		if (bottomBox)
			popupTop = (mainRenderHeight - boxHeight) >> 1;
		else
			popupTop = (245 - boxHeight) >> 1;

		if (mainMarginX != 0)
		{
			int col = 48;
			int col2 = 32;
			if ((param & 0x20) != 0)
			{
				col = 48;
				col2 = 47;
			}

			// popup border
			AnimationManager.setColor(col);
			ArrayOptimizer.PMGraphics_drawRect(popupLeft, popupTop, displayWidth, boxHeight);

			AnimationManager.setColor(col2);
			UserInterface_drawHollowBox(popupLeft+1, popupTop+1, displayWidth-1, boxHeight-1, mainMarginX-1);

			// inner area inside the border
			popupLeft += mainMarginX;
			popupTop += mainMarginX;
			displayWidth -= (mainMarginX<<1);
			boxHeight -= (mainMarginX<<1);
		}
		boolean isScrollbar = visibleNumItems != length;

		int textX = popupLeft + 3;
		// With a scroll bar the text gives up 9 pixels on the right; without one it gains 1.
		int textWidth = displayWidth - 6 + (isScrollbar ? -9 : 1);
		int textCenter = textX + (textWidth >> 1);

		AnimationManager.setColor(47);
		ArrayOptimizer.PMGraphics_fillRect(popupLeft, popupTop, displayWidth, boxHeight);
		AnimationManager.setColor(48);
		ArrayOptimizer.PMGraphics_drawRect(popupLeft, popupTop, displayWidth, boxHeight);

		if ((param & 0x10) == 0)
		{
			int dividerY = popupTop + titleBarHeight;
			int mainy = ((titleBarHeight - largeCharHeight) >> 1) + popupTop;
			// Moves the title 1 pixel down when both fonts match, or 1 pixel up when they differ.
			if (normalCharHeight == largeCharHeight)
				mainy++;
			else
				mainy--;

			ArrayOptimizer.PMGraphics_fillRect(popupLeft, dividerY, displayWidth, 1);
			AnimationManager.TextHandler_renderScroller(0, ptr[1], 0, popupLeft+3, mainy, displayWidth-3-3, 17);
		}

		if(isScrollbar)
		{
			UserInterface_drawScrollBar(popupLeft + displayWidth - UserInterface_getScrollBarWidth(), popupTop + titleBarHeight + 2, boxHeight-titleBarHeight-4, sTopItem, visibleNumItems, length, false, false);
		}

		// Row start below the title: with border 4 it is title + 2, without a border exactly
		// title.
		int chunkY = popupTop + titleBarHeight + mainMarginX + 1 - ((mainMarginX >> 1) + 1);
		if(bottomBox)
		{
			chunkY++;
		}

		for(int temp=0; temp<visibleNumItems; temp++)
		{
			int i = sTopItem + temp;
			int font = 1;
			int textBoxHeight = ((itemHeight - normalCharHeight) >> 1) + 1;

			// With custom labels indexY stays -1 and the label array is used; items 43 and 63 are
			// never highlighted.
			short indexY = -1;
			if(customLabels == null) indexY = ptr[5 + i];

			if(selectedIndex == i && indexY != 43 && indexY != 63)
			{
				// selected entries use the large font on a highlight
				font = 0;
				textBoxHeight = ((itemHeight - largeCharHeight) >> 1) + 1;
				if (normalCharHeight != largeCharHeight)
				{
					// A taller selected font starts higher: item 15, large 12 and normal 10 give
					// -1 instead of the normal 3.
					textBoxHeight -= largeCharHeight - normalCharHeight + 1;
				}
				if ((param & 0x20) != 0)
				{
					AnimationManager.setColor(1);
					ArrayOptimizer.PMGraphics_fillRect(textX, chunkY, textWidth, itemHeight);
				}
				else if (bottomBox)
				{
					AnimationManager.setColor(48);
					ArrayOptimizer.PMGraphics_fillRect(textX, chunkY + 1, textWidth, itemHeight);
				}
				else
				{
					UserInterface_drawMenuSelector(textX, chunkY, textWidth, itemHeight);
				}
			}

			int lineY = chunkY;
			if (bottomBox)
			{
				lineY++;
			}

			// An id with a stored option value is drawn as label, space and value, centred
			// together. Otherwise a selected item scrolls in its own scroller slot (slot 0 is the
			// title) and the others are clipped.
			int optionString = ArrayHandler.Rms_getRMSOptionString(indexY);
			if(optionString != -1)
			{
				// label followed by the current option value, centered together
				int labelWidth = AnimationManager.TextHandler_getStringWidth(indexY, font) + AnimationManager.TextHandler_getSpaceWidth(font);
				int labelX = textCenter - ((labelWidth + AnimationManager.TextHandler_getStringWidth(optionString, font)) >> 1);
				int optionX = labelX + labelWidth;
				AnimationManager.TextHandler_drawString(indexY, font, labelX, lineY + textBoxHeight, 20);
				AnimationManager.TextHandler_drawString(optionString, font, optionX, lineY + textBoxHeight, 20);
			}
			else if (indexY != -1)
			{
				if (selectedIndex == i)
					AnimationManager.TextHandler_renderScroller(1 + temp, indexY, font, textX, lineY + textBoxHeight, textWidth, 17);
				else
					AnimationManager.TextHandler_drawClippedString(indexY, font, textX, lineY + textBoxHeight, textWidth, 17);
			}
			else
			{
				SDKString vt = customLabels[i];
				if (selectedIndex == i)
					AnimationManager.TextHandler_renderScroller(1 + temp, vt, font, textX, lineY + textBoxHeight, textWidth, 17);
				else
					AnimationManager.TextHandler_drawClippedString(vt, font, textX, lineY + textBoxHeight, textWidth, 17);
			}
			chunkY += itemHeight;
		}
	}

	/**
	 * Three bands: a top line in colour 33, a body in 34 and a bottom line in 35.
	 */
	public static void UserInterface_drawMenuSelector(int x, int y, int width, int height)
	{
		AnimationManager.setColor(33);
		ArrayOptimizer.PMGraphics_fillRect(x, y, width, 1);
		AnimationManager.setColor(34);
		ArrayOptimizer.PMGraphics_fillRect(x, y+1, width, height - 2);
		AnimationManager.setColor(35);
		ArrayOptimizer.PMGraphics_fillRect(x, y+height-1, width, 1);
	}

	/**
	 * Draws arrows at both ends and a track and handle between them. The handle is sized to the
	 * visible share of items, at least 18 pixels, and placed in proportion to the offset. Example:
	 * track 100, 6 of 20 items shown and offset 7 give a 30-pixel handle starting 35 pixels down;
	 * offset 14 puts it at the bottom. When every item fits, one full-length bar is drawn in frame
	 * 0.
	 */
	public static void UserInterface_drawScrollBar(int x, int y, int height, int offset, int itemsDisplayed, int itemsTotal, boolean drawBorder, boolean doDrawDownArrowFrame)
	{
		x += 3;

		int arrowHeight = AnimationManager.getAnimFrameHeight(711, 0);
		int trackY = y + arrowHeight + 1 + 2;
		int trackHeight = height - ((arrowHeight + 1 + 2) << 1);

		int upFrame;
		int downFrame;
		int fillFrame;
		int barHeight;
		int barY;
		if (itemsDisplayed >= itemsTotal)
		{
			// everything fits
			if (doDrawDownArrowFrame)
			{
				upFrame = 0;
				downFrame = 0;
			}
			else
			{
				if (itemsTotal < 2)
				{
					upFrame = 0;
					downFrame = 0;
				}
				else
				{
					upFrame = 1;
					downFrame = 1;
				}
			}
			fillFrame = 0;
			barHeight = trackHeight;
			barY = trackY;
		}
		else
		{
			if (doDrawDownArrowFrame)
			{
				// With doDrawDownArrowFrame set, each arrow shows frame 1 only while more items
				// lie in its direction; otherwise both always show frame 1.
				upFrame = offset > 0 ? 1 : 0;
				downFrame = offset + itemsDisplayed < itemsTotal ? 1 : 0;
			}
			else
			{
				upFrame = 1;
				downFrame = 1;
			}
			fillFrame = 2;
			barHeight = Math.max(18, trackHeight * itemsDisplayed / itemsTotal);
			// Halves the handle when the track's spare length is tiny compared with the items per
			// page.
			if (trackHeight - 18 <= itemsTotal / (itemsDisplayed + 1) + 1)
			{
				barHeight /= 2;
			}
			// The divisor is non-zero because this branch only runs when fewer items show than
			// exist.
			barY = trackY + (trackHeight - barHeight) * offset / (itemsTotal - itemsDisplayed);
		}

		int upY = y + 2;
		int downY = y + height - 2 - arrowHeight;
		AnimationManager.drawAnimFrame(711, upFrame, x, upY);
		AnimationManager.drawAnimFrame(710, downFrame, x, downY);

		if (fillFrame == 2)
		{
			// track behind the handle
			UserInterface_drawScrollBarFill(x, trackY, trackHeight, 1);
		}
		UserInterface_drawScrollBarFill(x, barY, barHeight, fillFrame);

		if (drawBorder)
		{
			int borderX = x - 2;
			int borderWidth = AnimationManager.getAnimFrameWidth(714, 0) + 4;
			AnimationManager.setColor(48);
			ArrayOptimizer.PMGraphics_fillRect(borderX, y, borderWidth, 1);
			ArrayOptimizer.PMGraphics_fillRect(borderX, y + height - 1, borderWidth, 1);
			ArrayOptimizer.PMGraphics_fillRect(borderX + borderWidth, y, 1, height);
		}
	}

	/**
	 * Builds a bar from a top cap, a middle and a bottom cap, with sliderFill choosing the frame
	 * set. A non-handle bar too short for both caps shows each cap cut at the middle. With 5-pixel
	 * caps and 8 pixels of fill, 4 come from each. The middle frame is drawn once and clipped, so
	 * it must be at least as long as the gap.
	 */
	public static void UserInterface_drawScrollBarFill(int x, int y, int maxFill, int sliderFill)
	{
		int topSliderPartHeight = AnimationManager.getAnimFrameHeight(713, sliderFill);
		int bottomSliderPartHeight = AnimationManager.getAnimFrameHeight(712, sliderFill);

		boolean isHandle = sliderFill == 2;

		int cx = ArrayOptimizer.PMGraphics_getClipX(), cy = ArrayOptimizer.PMGraphics_getClipY(), cwidth = ArrayOptimizer.PMGraphics_getClipWidth(), h = ArrayOptimizer.PMGraphics_getClipHeight();

		ArrayOptimizer.PMGraphics_setClip(cx, y, cwidth, maxFill);
		if(maxFill < (topSliderPartHeight+bottomSliderPartHeight) && !isHandle)
		{
			// too short for both ends: show the top and bottom part split in the middle
			int topVisible = topSliderPartHeight - ((topSliderPartHeight + bottomSliderPartHeight - maxFill) >> 1);
			ArrayOptimizer.PMGraphics_setClip(cx, y, cwidth, topVisible);
			AnimationManager.drawAnimFrame(713, sliderFill, x, y);

			ArrayOptimizer.PMGraphics_setClip(cx, y + topVisible, cwidth, maxFill - topVisible);
			AnimationManager.drawAnimFrame(712, sliderFill, x, y + maxFill - bottomSliderPartHeight);
		}
		else
		{
			// top part of bar
			AnimationManager.drawAnimFrame(713, sliderFill, x, y);

			// bottom part of bar
			AnimationManager.drawAnimFrame(712, sliderFill, x, y + maxFill - bottomSliderPartHeight);

			int middleY = y+topSliderPartHeight;
			ArrayOptimizer.PMGraphics_setClip(cx, middleY, cwidth, maxFill-(topSliderPartHeight+bottomSliderPartHeight));
			AnimationManager.drawAnimFrame(714, sliderFill, x, middleY);
		}
		ArrayOptimizer.PMGraphics_setClip(cx, cy, cwidth, h);
	}

	/**
	 * Middle frame width plus 3 pixels of spacing on each side.
	 */
	public static int UserInterface_getScrollBarWidth() { return AnimationManager.getAnimFrameWidth(714, 0) + 3 + 3; }

	// moves valueToUpdate towards desiredResult by (difference * multiplier) >> bitshift, at least one unit, without overshooting
	public static int UserInterface_interpolateValue(int valueToUpdate, int desiredResult, int multiplier, int bitshift)
	{
		if (valueToUpdate != desiredResult)
		{
			// Example: 0 towards 100 with multiplier 1 and shift 2 steps to 25. From 98 the step
			// rounds to 0 and becomes 1, so the target is always reached. Negative steps round
			// down: a delta of -3 gives -1. A multiplier larger than 1 << bitshift is clamped to
			// land exactly on the target.
			int delta = desiredResult - valueToUpdate;
			int step = delta * multiplier >> bitshift;
			if (step == 0)
			{
				step = Camera.MathExt_sign(delta);
			}
			else if (delta > 0 && valueToUpdate + step > desiredResult || delta < 0 && valueToUpdate + step < desiredResult)
			{
				step = delta;
			}
			valueToUpdate += step;
		}
		return valueToUpdate;
	}

	/**
	 * The seed is stored as given, so one seed always replays the same sequence.
	 */
	public static final void PMRandom_init(int seed) {		PMRandom_seed = ((long) seed);	}

	/**
	 * Advances the 48-bit state and returns its top 8 bits, a value from 0 to 255.
	 */
	public static final int PMRandom_get() {		PMRandom_seed = ((PMRandom_seed * 0x5DEECE66DL) + 11L) & ((1L << 48L) - 1L);	return (int) (PMRandom_seed >>> (48L - 8L));	}
	/**
	 * Same step, but returns the top 16 bits, 0 to 65535. Both methods advance the one shared
	 * seed, so calls to either change what the other returns next.
	 */
	public static final int PMRandom_get16() {		PMRandom_seed = ((PMRandom_seed * 0x5DEECE66DL) + 11L) & ((1L << 48L) - 1L);	return (int) (PMRandom_seed >>> (48L - 16L));	}

	/**
	 * Both names are turned into short ids with PMFile_calcCRC before loading.
	 */
	public static SDKImage PMImage_loadImage(String fileName, String name)
	{
		return PMImage_loadImage(GameConstants.PMFile_calcCRC(fileName), GameConstants.PMFile_calcCRC(name));
	}

	public static SDKImage PMImage_loadImage(short fileName, short record)
	{
		return PMImage_loadImage(fileName, (int) record);
	}

	/**
	 * Returns null when the file has no data; otherwise decodes the whole byte array. It then
	 * requests garbage collection and sleeps 10 ms before returning the image.
	 */
	public static SDKImage PMImage_loadImage(short fileName, int record)
	{
		SDKImage img = null;
		byte[] pData = GameConstants.PMFile_fileToConstByteArray(fileName);
		if(pData == null) return null;

		img = SDKUtils.createImage(pData, 0, pData.length);

		System.gc();

		Event.PMSystem_sleep(10L);

		return img;
	}
}
