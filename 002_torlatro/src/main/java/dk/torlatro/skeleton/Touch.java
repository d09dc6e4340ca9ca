/*
 * Tracks on-screen touch buttons, each an ID with a rectangle in 640x360 pixel space, and
 * registers the platform control overlay. touchDown presses the buttons under the point, touchMove
 * clears those the point has left, and touchUp turns held buttons into released ones.
 * clearReleased then ages these states, so isPressed and wasReleased stay true only until its next
 * call while isDown covers the whole hold. Queries go through idxFromID and answer false for
 * unknown IDs.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.util.PMMath;

/*
 * Class deals with the touch button overlay system. Touch.init/setControlOverlay
 * define the amount and position of the controls displayed on screen.
 *
 * NOTE: init MUST be called first
 */

public class Touch {

    /**
     * PRESSED is a fresh press, PRESSED_B a press that has passed one clearReleased, and RELEASED
     * a release not yet cleared.
     */
    private static final int BUTTON_STATE_VOID = 0;
    private static final int BUTTON_STATE_PRESSED = 1;
    private static final int BUTTON_STATE_RELEASED = 2;
    private static final int BUTTON_STATE_PRESSED_B = 3;
    private static final int BUTTON_STATE_IS_OVER = 4;

    /**
     * Every loop and idxFromID stop at this count, so with 0 all queries return false and the
     * coordinate and ID arrays are never read.
     */
    private static int mNumButtons = 0;
    /**
     * mButtonCoords holds four coordinates per button, x1, y1, x2, y2, in the same 640x360 pixel
     * space as the scaled touch point.
     */
    private static int[] mButtonIDMap = null;
    /**
     * Stored by reference from init and must hold 4*mNumButtons values, since touchDown,
     * touchMove, touchUp and debugDraw read four per button.
     */
    private static int[] mButtonCoords = null;
    private static int[] mButtonState = null;
    /**
     * When true, touchDown and touchMove drop type-3 touches with x below 0x8000, but touchUp
     * still handles them.
     */
    private static boolean mIgnoreHalf = false;

    // Overlay IDs
    public static final int OVERLAYID_DUMMY = 0;
    public static final int OVERLAYID_TOUCH_CONTROL = 1;
    public static final int OVERLAYID_TOUCH_CONTROL_DIGITAL = 2;

    public static final int VBUTTON_MASK_ID_DPAD = (1 << 0);
    public static final int VBUTTON_MASK_ID_ALL = 3;
    public static final int VBUTTON_MASK_ID_GMG = (1 << 16);
    public static final int VBUTTON_MASK_ID_ZEEMOTE = (1 << 20);
    /**
     * Start and current touch positions as stored by setPushPos and setMovePos; -1 means no touch.
     */
    public static int touchStartX = -1;
    public static int touchStartY = -1;
    public static int touchX = -1;
    public static int touchY = -1;
    public static boolean mScreenPressed = false;

    // Button layout
    // Seven values per control: type, four layout values, button mask and a trailing value
    public static int[][] mOverlays = {
        // Dummy
        {2, 0, 0, 0, 0, 0, 0},
        // Touch Analog
        {2, 0, 0, 0x7fff, 0xffff, 1, 0, 2, 0, 0, 0xffff, 0xffff, 3, 0, 2, 0x6000, 0xcfff, 0x499A, 0x8001, 0x10000, 0},
        // Touch Digital
        {0, 0, 0x38E3, 0x2800, 0x471C, 0x0080, 0, 0, 0, 0x7fff, 0x2800, 0x471C, 0x0008, 0, 0, 0xD7FF, 0x38E3, 0x2800, 0x471C, 0x0100, 0, 0, 0xD7FF, 0x7fff, 0x2800, 0x471C, 0x0010, 0, 2, 0, 0, 0xffff, 0xffff, 3, 0, 2, 0x6000, 0xcfff, 0x599A, 0x8001, 0x10000, 0}
    };

    /**
     * Sets up zero buttons and leaves the ID and coordinate arrays as they were; they are not read
     * while the count is 0.
     */
    public static void init() {
        mNumButtons = 0;
        mButtonState = new int[mNumButtons];
        mIgnoreHalf = false;

        flush();
        setControlOverlay();
        InputProxy.init();
    }

    /**
     * aButtonIDMap needs aNumButtons entries and aButtonCoords needs 4*aNumButtons; both are kept
     * rather than copied, so later changes to them alter the hit tests.
     */
    public static void init(
            int aNumButtons,
            int[] aButtonCoords,
            int[] aButtonIDMap,
            boolean aIgnoreHalf) {
        mNumButtons = aNumButtons;
        mButtonIDMap = aButtonIDMap;
        mButtonCoords = aButtonCoords;
        mButtonState = new int[mNumButtons];
        mIgnoreHalf = aIgnoreHalf;

        flush();
        setControlOverlay();
        InputProxy.init();
    }

    public static void setControlOverlay() {
        // Dismiss controller type
        PMCanvas.PMTouch_id = -1;
        // The analog row of mOverlays holds three seven-value controls and the digital row six;
        // only a value of 1 picks analog.
        if (GameState.mAnalogTouch == 1) {
            PMCanvas.PMTouch_setOverlay(OVERLAYID_TOUCH_CONTROL, mOverlays[OVERLAYID_TOUCH_CONTROL]);
        } else {
            PMCanvas.PMTouch_setOverlay(OVERLAYID_TOUCH_CONTROL_DIGITAL, mOverlays[OVERLAYID_TOUCH_CONTROL_DIGITAL]);
        }
    }

    public static void flush() {
        for (int x = 0; x < mNumButtons; x++) {
            mButtonState[x] = BUTTON_STATE_VOID;
        }
        mScreenPressed = false;
    }

    /**
     * A RELEASED button returns to VOID and a PRESSED one becomes PRESSED_B, so isPressed and
     * wasReleased each hold for one call interval while isDown stays true.
     */
    public static void clearReleased() {
        for (int x = 0; x < mNumButtons; x++) {
            if (mButtonState[x] == BUTTON_STATE_RELEASED) {
                mButtonState[x] = BUTTON_STATE_VOID;
            } else if (mButtonState[x] == BUTTON_STATE_PRESSED) {
                mButtonState[x] = BUTTON_STATE_PRESSED_B;
            }
        }

        mScreenPressed = false;
    }

    public static boolean isUp(int id) {
        int idx = idxFromID(id);
        if (idx < 0) {
            return false;
        }
        return mButtonState[idx] == BUTTON_STATE_VOID;
    }

    public static boolean isOver(int id) {
        int idx = idxFromID(id);
        if (idx < 0) {
            return false;
        }
        return mButtonState[idx] == BUTTON_STATE_IS_OVER;
    }

    public static boolean isDown(int id) {
        int idx = idxFromID(id);
        if (idx < 0) {
            return false;
        }
        return mButtonState[idx] == BUTTON_STATE_PRESSED || mButtonState[idx] == BUTTON_STATE_PRESSED_B;
    }

    public static boolean isPressed(int id) {
        int idx = idxFromID(id);
        if (idx < 0) {
            return false;
        }
        return mButtonState[idx] == BUTTON_STATE_PRESSED;
    }

    public static boolean wasReleased(int id) {
        int idx = idxFromID(id);
        if (idx < 0) {
            return false;
        }
        return mButtonState[idx] == BUTTON_STATE_RELEASED;
    }

    /**
     * Searches from the last button down, so with duplicate IDs the highest index wins; returns -1
     * when the ID is absent.
     */
    private static int idxFromID(int id) {
        int rv = -1;
        for (int x = mNumButtons - 1; x >= 0; --x) {
            if (mButtonIDMap[x] == id) {
                rv = x;
                break;
            }
        }
        return rv;
    }

    public static void touchDown(int aType, int aX, int aY) {
        // Touches of type 3 on the left half are ignored when mIgnoreHalf is set
        if (aX >= 0x8000 || aType != 3 || (aType == 3 && !mIgnoreHalf)) {
            // Scale the 0..0xffff touch position to 640x360 pixels
            int pixelX = (PMMath.MUL(aX, 41943040) >> 16);
            int pixelY = (PMMath.MUL(aY, 23592960) >> 16);

            // With the scaling above, aX 0x8000 maps to pixel 320; each button owns
            // coordIndex..coordIndex+3 as x1, y1, x2, y2.
            int coordIndex = 0;
            for (int x = 0; x < mNumButtons; x++) {
                if (insideRect(pixelX, pixelY,
                        mButtonCoords[coordIndex + 0],
                        mButtonCoords[coordIndex + 1],
                        mButtonCoords[coordIndex + 2],
                        mButtonCoords[coordIndex + 3])) {
                    // Buttons are set to PRESSED only here; a point on a shared edge presses both
                    // buttons, because insideRect includes its bounds.
                    mButtonState[x] = BUTTON_STATE_PRESSED;
                }
                coordIndex += 4;
            }

            // Runs after the button loop, so buttons under the point are already pressed when the
            // state switches; the box spans pixels 0..72 by 288..360.
            if (PMStateManager.currentState == PMStateManager.STATE_StateSlotSelection) {
                int x = 0;
                int y = 288;
                // These bounds are in plain pixels, like pixelX and pixelY.
                if (insideRect(pixelX, pixelY, x, y, x + 72, y + 72)) {
                    PMStateManager.set(PMStateManager.STATE_StateLanguageSelect, 1);
                    PMCanvas.PMInput_reset();
                    return;
                }
            }

        }
    }

    public static void touchMove(int aType, int aX, int aY) {

        // Same left-half filter as touchDown.
        if (aX >= 0x8000 || aType != 3 || (aType == 3 && !mIgnoreHalf)) {
            int pixelX = (PMMath.MUL(aX, 41943040) >> 16);
            int pixelY = (PMMath.MUL(aY, 23592960) >> 16);

            int coordIndex = 0;
            for (int x = 0; x < mNumButtons; x++) {
                if (!insideRect(pixelX, pixelY,
                        mButtonCoords[coordIndex + 0],
                        mButtonCoords[coordIndex + 1],
                        mButtonCoords[coordIndex + 2],
                        mButtonCoords[coordIndex + 3])) {
                    // Any button not under this point is cleared, whichever touch pressed it, and
                    // no button is pressed here.
                    mButtonState[x] = BUTTON_STATE_VOID;
                }
                coordIndex += 4;
            }
        }
    }

    public static void touchUp(int aType, int aX, int aY) {
        // There is no left-half filter here, so every release is hit-tested.
        int pixelX = (PMMath.MUL(aX, 41943040) >> 16);
        int pixelY = (PMMath.MUL(aY, 23592960) >> 16);

        int coordIndex = 0;
        for (int x = 0; x < mNumButtons; x++) {
            if (insideRect(pixelX, pixelY,
                    mButtonCoords[coordIndex + 0],
                    mButtonCoords[coordIndex + 1],
                    mButtonCoords[coordIndex + 2],
                    mButtonCoords[coordIndex + 3])) {
                // Only held buttons become RELEASED; a VOID button under the release point stays
                // VOID, and every button outside the point is cleared.
                if (mButtonState[x] == BUTTON_STATE_PRESSED
                        || mButtonState[x] == BUTTON_STATE_PRESSED_B) {
                    mButtonState[x] = BUTTON_STATE_RELEASED;
                }
            } else {
                mButtonState[x] = BUTTON_STATE_VOID;
            }
            coordIndex += 4;
        }
    }

    /**
     * Starts a touch, with the current position beginning at the start position.
     */
    public static void setPushPos(int aX, int aY) {
        touchStartX = aX;
        touchStartY = aY;
        touchX = aX;
        touchY = aY;
    }

    public static void setMovePos(int aX, int aY) {
        touchX = aX;
        touchY = aY;
    }

    public static void releasePos() {
        setPushPos(-1, -1);
        setMovePos(-1, -1);
    }

    public static void debugDraw() {
        for (int x = 0; x < mNumButtons; x++) {
            int w = mButtonCoords[x * 4 + 2] - mButtonCoords[x * 4 + 0];
            int h = mButtonCoords[x * 4 + 3] - mButtonCoords[x * 4 + 1];
            // PRESSED_B and RELEASED buttons keep whatever colour was set last.
            if (mButtonState[x] == BUTTON_STATE_VOID) {
                PMCanvas.PMGraphics_setColor(0xcccccc);
            } else if (mButtonState[x] == BUTTON_STATE_PRESSED) {
                PMCanvas.PMGraphics_setColor(0x00ff00);
            }
            PMCanvas.PMGraphics_drawRect(
                    (mButtonCoords[x * 4 + 0]),
                    (mButtonCoords[x * 4 + 1]),
                    w, h);
        }
    }

    /**
     * Bounds are inclusive on all four sides, so an x1..x2 of 0..72 covers 73 pixel columns.
     */
    public static boolean insideRect(int x, int y, int x1, int y1, int x2, int y2) {
        if (x >= x1) {
            if (x <= x2) {
                if (y >= y1) {
                    if (y <= y2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
