package dk.torlatro.rflib.platform;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMFont;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.system.PMTimer;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class PMCanvas extends GameCanvas implements Runnable {

    public PMCanvas () throws IOException {
        super(false);
        setFullScreenMode(true);

        thisCanvas = this;
    }

    public void hideNotify ()
    {
        PMInput_keyState = 0;
        PMSystem.externalPause = true;

        PMAudio.stopAll();
        PMAudio.update();

        Main.externalEvent ();
    }

    public void showNotify()
    {

    }

    public void start (PMMIDlet midlet)
    {
        parentMIDlet = midlet;
        Thread thread = new Thread (this);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    public void run ()
    {
        PMGraphics_screen = getGraphics();
        PMGraphics_setTarget(PMGraphics_TARGET_SCREEN);
        PMGraphics_setClip(0, 0, 640, 360);

        PMStateManager.start();
        parentMIDlet.niceQuitAppMIDlet();
    }

    public static void drawLoading()
    {
        Main.drawLoading();
    }

    public static   PMMIDlet parentMIDlet = null;

    public Image PMDBImg;
    public static PMCanvas thisCanvas;

    public static void PMInput_readKeys() {
        PMSystem.sleep(5);

        PMInput_keyLast = PMInput_keyFlag;
        PMInput_keyFlag = PMInput_keyState;
        PMInput_keyState &= ~PMInput_keyClear;
        PMInput_keyClear = 0;

        PMInput_virtKeyLast = PMInput_virtKeyFlag;
        PMInput_virtKeyFlag = PMInput_virtKeyState;
        PMInput_virtKeyState &= ~PMInput_virtKeyClear;
        PMInput_virtKeyClear = 0;
    }

    private static int PMInput_codeToKey (int code) {
        for (int key = 0; key < PMInput_KEY_CODES.length; key++)
            for (int i = 0; i < PMInput_KEY_CODES[key].length; i++)
                if (code == PMInput_KEY_CODES[key][i]) return 1 << key;
        return PMInput_KEY_UNKNOWN;
    }

    protected void keyPressed (int keyCode) {
        PMInput_keyState |= PMInput_codeToKey(keyCode);

        super.keyPressed(keyCode);

        if (keyCode == -6) {
            PMInput_keyClear |= PMInput_KEY_SOFTOK;
            PMInput_keyState |= PMInput_KEY_SOFTOK;
        }

        if (keyCode == -7) {
            PMInput_keyClear |= PMInput_KEY_SOFTCANCEL;
            PMInput_keyState |= PMInput_KEY_SOFTCANCEL;
        }

        if (keyCode == 8) {
            PMInput_keyClear |= PMInput_KEY_SOFTCANCEL;
            PMInput_keyState |= PMInput_KEY_SOFTCANCEL;
        }
    }

    protected void keyReleased (int keyCode) {
        PMInput_keyClear |= PMInput_codeToKey(keyCode);

        super.keyReleased(keyCode);
    }

    /**
     * Simulates a press of the specified key(s).
     */
    public static void PMInput_press (int key) {
        if ((key & PMInput_VK_BIT) != 0) PMInput_virtKeyState |= (key & PMInput_VK_MASK);
        else
            PMInput_keyState |= key;
    }

    /**
     * Simulates a release of the specified key(s).
     */
    public static void PMInput_release (int key) {
        if ((key & PMInput_VK_BIT) != 0) PMInput_virtKeyClear |= (key & PMInput_VK_MASK);
        else
            PMInput_keyClear |= key;
    }

    public static boolean PMInput_isHeld (int key) {
        if ((key & PMInput_VK_BIT) != 0) return ((PMInput_virtKeyFlag & (key & PMInput_VK_MASK)) > 0);
        else
            return ((PMInput_keyFlag & key) != 0);
    }

    public static boolean PMInput_isPressed (int key) {
        if ((key & PMInput_VK_BIT) != 0) {
            int key2 = (key & PMInput_VK_MASK);
            return ((PMInput_virtKeyFlag & key2) != 0 && ((PMInput_virtKeyLast & key2) == 0));
        } else {
            return ((PMInput_keyFlag & key) != 0 && ((PMInput_keyLast & key) == 0));
        }
    }

    public static boolean PMInput_isReleased (int key) {
        if ((key & PMInput_VK_BIT) != 0) {
            int key2 = (key & PMInput_VK_MASK);
            return ((PMInput_virtKeyLast & key2) != 0 && (PMInput_virtKeyFlag & key2) == 0);
        } else {
            return ((PMInput_keyLast & key) != 0 && (PMInput_keyFlag & key) == 0);
        }
    }

    public static void PMInput_reset () {
        PMInput_keyFlag = 0;
        PMInput_keyLast = 0;
        PMInput_keyState = 0;
        PMInput_keyClear = 0;

        PMInput_virtKeyFlag = 0;
        PMInput_virtKeyLast = 0;
        PMInput_virtKeyState = 0;
        PMInput_virtKeyClear = 0;
    }

    public static int PMInput_keyFlag = 0, PMInput_keyLast = 0, PMInput_keyState = 0, PMInput_keyClear = 0;
    private static int PMInput_virtKeyFlag = 0, PMInput_virtKeyLast = 0, PMInput_virtKeyState = 0, PMInput_virtKeyClear = 0;

    public static final int PMInput_KEY_FIRE = 1, PMInput_KEY_FIRE2 = 2, PMInput_KEY_BACK = 4;
    public static final int PMInput_KEY_LEFT = 8, PMInput_KEY_RIGHT = 16, PMInput_KEY_UP = 32, PMInput_KEY_DOWN = 64;
    public static final int PMInput_KEY_UPLEFT = 128, PMInput_KEY_UPRIGHT = 256, PMInput_KEY_DOWNLEFT = 512, PMInput_KEY_DOWNRIGHT = 1024;
    public static final int PMInput_KEY_SOFTOK = 2048, PMInput_KEY_SOFTCANCEL = 4096, PMInput_KEY_CLEAR = 8192;
    public static final int PMInput_KEY_ALT_LEFT = 16384, PMInput_KEY_ALT_RIGHT = 32768, PMInput_KEY_FIRE3 = 65536, PMInput_KEY_FIRE4 = 131072;
    public static final int PMInput_KEY_UNKNOWN = 1073741824, PMInput_KEY_ANY = 2147483647;

    /**
     * The logcal bitwise key flag tells the virtual key system, that
     * this is an encoded key. Without it, the lower bit is interpreted as a normal
     * key flag.
     */
    private static final int PMInput_VK_BIT = 0x80000000;

    /** Remove the virtual key flag bit */
    private static final int PMInput_VK_MASK = 0x7FFFFFFF;

    /** All the <code>VK_</code> constants have the flag bit set. */
    public static final int PMInput_VK_01 = 0x80000001, PMInput_VK_02 = 0x80000002, PMInput_VK_03 = 0x80000004, PMInput_VK_04 = 0x80000008, PMInput_VK_05 = 0x80000010;
    public static final int PMInput_VK_06 = 0x80000020, PMInput_VK_07 = 0x80000040, PMInput_VK_08 = 0x80000080, PMInput_VK_09 = 0x80000100, PMInput_VK_10 = 0x80000200;
    public static final int PMInput_VK_11 = 0x80000400, PMInput_VK_12 = 0x80000800, PMInput_VK_13 = 0x80001000, PMInput_VK_14 = 0x80002000, PMInput_VK_15 = 0x80004000;
    public static final int PMInput_VK_16 = 0x80008000, PMInput_VK_17 = 0x80010000, PMInput_VK_18 = 0x80020000, PMInput_VK_19 = 0x80040000, PMInput_VK_20 = 0x80080000;
    public static final int PMInput_VK_21 = 0x80100000, PMInput_VK_22 = 0x80200000, PMInput_VK_23 = 0x80400000, PMInput_VK_24 = 0x80800000, PMInput_VK_25 = 0x81000000;
    public static final int PMInput_VK_26 = 0x82000000, PMInput_VK_27 = 0x84000000, PMInput_VK_28 = 0x88000000, PMInput_VK_29 = 0x90000000, PMInput_VK_30 = 0xA0000000;
    public static final int PMInput_VK_31 = 0xC0000000, PMInput_VK_ANY = 0xFFFFFFFF;

    public static final short[][] PMInput_KEY_CODES = {
            {'5', -6, -5, ' ', 10},
            {'0', 'l', '.'},
            {0xFFFFFFF9, 8},
            {'4', -3, 'a'},
            {'6', -4, 'd'},
            {'2', -1, 'w'},
            {'8', -2, 'x'},
            {'1', 'q'},
            {'3', 'e'},
            {'7', 'z'},
            {'9', 'c'}
    };

    public static int[] PMTouch_overlay = null;
    public static int PMTouch_id = -1;

    public static final int PMTouch_ITEM_TYPE = 0;
    public static final int PMTouch_ITEM_X = 1;
    public static final int PMTouch_ITEM_Y = 2;
    public static final int PMTouch_ITEM_W = 3;
    public static final int PMTouch_ITEM_H = 4;
    public static final int PMTouch_ITEM_MASK = 5;
    public static final int PMTouch_ITEM_STATE = 6;
    public static final int PMTouch_ITEM_SIZE = 7;

    public static final int PMTouch_ITEM_TYPE_BUTTON = 0;
    public static final int PMTouch_ITEM_TYPE_GESTURE = 1;
    public static final int PMTouch_ITEM_TYPE_POINT = 2;
    public static final int PMTouch_ITEM_TYPE_CLICK = 3;
    public static final int PMTouch_ITEM_TYPE_CUSTOM = 4;

    private static final int PMTouch_ITEM_TYPE_BITMASK = 15;

    public static final int PMTouch_CUSTOM_ACTION_ACTIVE = 1;
    public static final int PMTouch_CUSTOM_ACTION_INACTIVE = 2;
    public static final int PMTouch_CUSTOM_ACTION_PRESS = 4;
    public static final int PMTouch_CUSTOM_ACTION_RELEASE = 8;

    public static final int PMTouch_CUSTOM_ACTION_BITMASK = 15;

    public static final int PMTouch_CUSTOM_EVENT_PRESS = 4;
    public static final int PMTouch_CUSTOM_EVENT_MOVE = 8;
    public static final int PMTouch_CUSTOM_EVENT_RELEASE = 12;
    public static final int PMTouch_CUSTOM_EVENT_SLIDEIN = 16;
    public static final int PMTouch_CUSTOM_EVENT_SLIDEOUT = 20;

    public static final int PMTouch_STATE_NONE = 0;
    public static final int PMTouch_STATE_ACTIVE = 1;

    private static boolean PMTouch_overlayUpdated = false;

    public static final int PMTouch_EVENT_DOWN = 1;
    public static final int PMTouch_EVENT_MOVE = 2;
    public static final int PMTouch_EVENT_UP = 3;
    private static final int PMTouch_EVENT_SLIDEIN = 4;
    private static final int PMTouch_EVENT_SLIDEOUT = 5;
    private static final int PMTouch_EVENT_NONE = 0;

    public static final int PMTouch_GESTURE_INVERSE = 0x8000;

    private static final int PMTouch_GESTURE_RANGE = 8192;
    private static final int[] PMTouch_GESTURE_MASK = {
            PMInput_KEY_UPLEFT, PMInput_KEY_UP, PMInput_KEY_UPRIGHT,
            PMInput_KEY_LEFT, 0, PMInput_KEY_RIGHT,
            PMInput_KEY_DOWNLEFT, PMInput_KEY_DOWN, PMInput_KEY_DOWNRIGHT
    };


    public static void PMTouch_setOverlay (int id, int[] overlay) {
        if (PMTouch_id != id) {
            PMTouch_overlay = overlay;
            PMTouch_id = id;
            PMTouch_reset();
            PMTouch_overlayUpdated = true;
        }
    }

    /**
     * Touch events
     */
    public void pointerPressed (int x, int y) {
        PMTouch_event (x, y, PMTouch_EVENT_DOWN);
    }

    public void pointerDragged (int x, int y) {
        PMTouch_event (x, y, PMTouch_EVENT_MOVE);
    }

    public void pointerReleased (int x, int y) {
        PMTouch_event (x, y, PMTouch_EVENT_UP);
    }

    public static void PMTouch_event (int x, int y, int event) {
        if (PMSystem.externalPause) { // While paused, a touch acts as the fire key.
            if (event == PMTouch_EVENT_DOWN) {
                PMInput_keyState |= PMInput_KEY_FIRE;
            }
            if (event == PMTouch_EVENT_UP) {
                PMInput_keyClear |= PMInput_KEY_FIRE;
            }
        }

        if (PMTouch_overlay == null) return;

        x = (x << 16) / 640;
        y = (y << 16) / 360;

        PMTouch_overlayUpdated = false;
        for (int i = 0; i < PMTouch_overlay.length; i += PMTouch_ITEM_SIZE) {
            switch (PMTouch_overlay[i + PMTouch_ITEM_TYPE] & PMTouch_ITEM_TYPE_BITMASK) {
                case PMTouch_ITEM_TYPE_BUTTON:
                    PMTouch_eventButton (x, y, event, i);
                    break;

                case PMTouch_ITEM_TYPE_CLICK:
                    PMTouch_eventClick (x, y, event, i);
                    break;

                case PMTouch_ITEM_TYPE_GESTURE:
                    PMTouch_eventGesture (x, y, event, i);
                    break;

                case PMTouch_ITEM_TYPE_POINT:
                    PMTouch_eventPoint (x, y, event, i);
                    break;

                case PMTouch_ITEM_TYPE_CUSTOM:
                    PMTouch_eventCustom (x, y, event, i);
                    break;

                default:
                    break;
            }
            if (PMTouch_overlayUpdated) return;
        }
    }

    public static void PMTouch_eventButton (int x, int y, int event, int i) {
        if ((event != PMTouch_EVENT_UP) && PMTouch_insideItem (x, y, i)) {
            if (PMTouch_overlay[i + PMTouch_ITEM_STATE] == PMTouch_STATE_NONE) {
                PMInput_press (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
                PMTouch_overlay[i + PMTouch_ITEM_STATE] = PMTouch_STATE_ACTIVE;
            }
        } else if (PMTouch_overlay[i + PMTouch_ITEM_STATE] == PMTouch_STATE_ACTIVE) {
            PMInput_release (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
            PMTouch_overlay[i + PMTouch_ITEM_STATE] = PMTouch_STATE_NONE;
        }
    }

    public static void PMTouch_eventClick (int x, int y, int event, int i) {
        if (event == PMTouch_EVENT_DOWN && PMTouch_insideItem (x, y, i)) {
            PMInput_press (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
            PMInput_release (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
        }
    }

    public static void PMTouch_eventGesture (int x, int y, int event, int i) {
        if (PMTouch_insideItem (x, y, i)) {
            int dx, dy;
            dx = PMMath.DIV(x - PMTouch_overlay[i + PMTouch_ITEM_X], PMTouch_overlay[i + PMTouch_ITEM_W]);
            dy = PMMath.DIV(y - PMTouch_overlay[i + PMTouch_ITEM_Y], PMTouch_overlay[i + PMTouch_ITEM_H]);
            if (event == PMTouch_EVENT_DOWN) {
                PMTouch_overlay[i + PMTouch_ITEM_STATE] = ((dx & 0xffff) << 16) + (dy & 0xffff);
            } else if (event == PMTouch_EVENT_MOVE) {
                if (PMTouch_overlay[i + PMTouch_ITEM_STATE] != 0) {
                    dx -= (PMTouch_overlay[i + PMTouch_ITEM_STATE] >> 16) & 0xffff;
                    dy -= PMTouch_overlay[i + PMTouch_ITEM_STATE] & 0xffff;

                    int part;
                    if ((PMTouch_overlay[i + PMTouch_ITEM_MASK] & PMTouch_GESTURE_INVERSE) > 0) {
                        part = 3 * (1 + Math.min (1, Math.max (-1, -dy / PMTouch_GESTURE_RANGE))) + 1 + Math.min (1, Math.max (-1, -dx / PMTouch_GESTURE_RANGE));
                    } else {
                        part = 3 * (1 + Math.min (1, Math.max (-1, dy / PMTouch_GESTURE_RANGE))) + 1 + Math.min (1, Math.max (-1, dx / PMTouch_GESTURE_RANGE));
                    }

                    int key = PMTouch_overlay[i + PMTouch_ITEM_MASK] & PMTouch_GESTURE_MASK[part];
                    if (key > 0) PMInput_press (key);
                    PMInput_release (PMTouch_overlay[i + PMTouch_ITEM_MASK] ^ key);
                }
            } else if (event == PMTouch_EVENT_UP) {
                if ((PMInput_KEY_FIRE & PMTouch_overlay[i + PMTouch_ITEM_MASK]) > 0) {
                    dx -= (PMTouch_overlay[i + PMTouch_ITEM_STATE] >> 16) & 0xffff;
                    dy -= PMTouch_overlay[i + PMTouch_ITEM_STATE] & 0xffff;
                    if (Math.abs (dx) < PMTouch_GESTURE_RANGE && Math.abs (dy) < PMTouch_GESTURE_RANGE) {
                        PMInput_press (PMInput_KEY_FIRE);
                    }
                }
                PMInput_release (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
                PMTouch_overlay[i + PMTouch_ITEM_STATE] = 0;
            }
        } else {
            if (event == PMTouch_EVENT_MOVE && PMTouch_overlay[i + PMTouch_ITEM_STATE] != 0) {
                PMInput_release (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
            }
            PMTouch_overlay[i + PMTouch_ITEM_STATE] = 0;
        }
    }

    public static void PMTouch_eventPoint (int x, int y, int event, int i) {
        if (PMTouch_insideItem (x, y, i)) {
        } else if (PMTouch_overlay[i + PMTouch_ITEM_STATE] != 0) {
            event = PMTouch_EVENT_UP;
        } else {
            return;
        }
        int dx = 0, dy = 0;
        int key;
        dx = PMMath.DIV(x - PMTouch_overlay[i + PMTouch_ITEM_X], PMTouch_overlay[i + PMTouch_ITEM_W]);
        dy = PMMath.DIV(y - PMTouch_overlay[i + PMTouch_ITEM_Y], PMTouch_overlay[i + PMTouch_ITEM_H]);
        key = PMTouch_overlay[i + PMTouch_ITEM_MASK];
        if (PMTouch_overlay[i + PMTouch_ITEM_STATE] == 0) {
            if (event == PMTouch_EVENT_DOWN) {
                Main.touchDown (key, dx, dy, 0);
                PMTouch_overlay[i + PMTouch_ITEM_STATE] = 1;
            }
        } else {
            if (event == PMTouch_EVENT_MOVE) {
                Main.touchMove (key, dx, dy, 0);
            } else if (event == PMTouch_EVENT_UP && PMTouch_overlay[i + PMTouch_ITEM_STATE] == 1) {
                Main.touchUp (key, dx, dy, 0);
                PMTouch_overlay[i + PMTouch_ITEM_STATE] = 0;
            }
        }
    }

    private static void PMTouch_eventCustom (int x, int y, int event, int i) {
        int state = PMTouch_overlay[i + PMTouch_ITEM_STATE];
        int eventMask = PMTouch_overlay[i + PMTouch_ITEM_TYPE] & ~PMTouch_ITEM_TYPE_BITMASK;
        boolean inside = PMTouch_insideItem (x, y, i);
        int item = i / PMTouch_ITEM_SIZE;
        // each event selects a 4-bit action group in the type word
        int action = (eventMask >> (PMTouch_getEvent (event, state, inside) * 4)) & PMTouch_CUSTOM_ACTION_BITMASK;
        if (action == 0) return;
        if ((action & PMTouch_CUSTOM_ACTION_ACTIVE) > 0) {
            PMTouch_overlay[i + PMTouch_ITEM_STATE] = PMTouch_STATE_ACTIVE;
        }
        if ((action & PMTouch_CUSTOM_ACTION_INACTIVE) > 0) {
            PMTouch_overlay[i + PMTouch_ITEM_STATE] = PMTouch_STATE_NONE;
        }
        if ((action & PMTouch_CUSTOM_ACTION_PRESS) > 0) {
            PMInput_press (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
        }
        if ((action & PMTouch_CUSTOM_ACTION_RELEASE) > 0) {
            PMInput_release (PMTouch_overlay[i + PMTouch_ITEM_MASK]);
        }
    }

    private static int PMTouch_getEvent (int event, int state, boolean inside) {
        boolean active = (state != PMTouch_STATE_NONE);
        if (active && (event == PMTouch_EVENT_UP)) return PMTouch_CUSTOM_EVENT_RELEASE >> 2;
        if (!inside && active) return PMTouch_CUSTOM_EVENT_SLIDEOUT >> 2;
        if (inside) {
            if (active && (event == PMTouch_EVENT_MOVE)) return PMTouch_CUSTOM_EVENT_MOVE >> 2;
            if (!active && (event == PMTouch_EVENT_DOWN)) return PMTouch_CUSTOM_EVENT_PRESS >> 2;
            if (!active && (event == PMTouch_EVENT_MOVE)) return PMTouch_CUSTOM_EVENT_SLIDEIN >> 2;
        }
        return PMTouch_EVENT_NONE;
    }

    public static void PMTouch_reset () {
        if (PMTouch_overlay == null) return;

        PMTouch_overlayUpdated = true;

        for (int i = 0; i < PMTouch_overlay.length; i += PMTouch_ITEM_SIZE) {
            PMTouch_overlay[i + PMTouch_ITEM_STATE] = PMTouch_STATE_NONE;
        }
    }

    public static boolean PMTouch_insideItem (int x, int y, int i) {
        int dx = x - PMTouch_overlay[i + PMTouch_ITEM_X];
        int dy = y - PMTouch_overlay[i + PMTouch_ITEM_Y];
        return ((dx >= 0) && (dy >= 0) && (dx <= PMTouch_overlay[i + PMTouch_ITEM_W]) && (dy <= PMTouch_overlay[i + PMTouch_ITEM_H]));
    }

    /**
     * debug draw
     */
    public static void PMTouch_draw () {
        if (PMTouch_overlay == null) return;

        for (int i = 0; i < PMTouch_overlay.length; i += PMTouch_ITEM_SIZE) {
            if (PMTouch_overlay[i + PMTouch_ITEM_STATE] == PMTouch_STATE_NONE) {
                PMGraphics_setColor(0x555555);
            } else {
                PMGraphics_setColor(0xaaaaaa);
            }
            PMGraphics_drawRect(PMTouch_overlay[i + PMTouch_ITEM_X] * 640 / 65535, PMTouch_overlay[i + PMTouch_ITEM_Y] * 360 / 65535, PMTouch_overlay[i + PMTouch_ITEM_W] * 640 / 65535, PMTouch_overlay[i + PMTouch_ITEM_H] * 360 / 65535);
        }
    }

    public static final int PMGraphics_TARGET_SCREEN = -1;
    public static final int PMGraphics_TARGET_SCREEN_B = -2;

    public static final int PMGraphics_HCENTER = 1;
    public static final int PMGraphics_VCENTER = 2;
    public static final int PMGraphics_LEFT = 4;
    public static final int PMGraphics_RIGHT = 8;
    public static final int PMGraphics_TOP = 16;
    public static final int PMGraphics_BOTTOM = 32;
    public static final int PMGraphics_BASELINE = 64;

    public static final int PMGraphics_TRANS_NONE = 0;
    public static final int PMGraphics_TRANS_ROT90 = 5;
    public static final int PMGraphics_TRANS_ROT180 = 3;
    public static final int PMGraphics_TRANS_ROT270 = 6;
    public static final int PMGraphics_TRANS_MIRROR = 2;
    public static final int PMGraphics_TRANS_MIRROR_ROT90 = 7;
    public static final int PMGraphics_TRANS_MIRROR_ROT180 = 1;
    public static final int PMGraphics_TRANS_MIRROR_ROT270 = 4;


    private static final int[] PMGraphics_TRANSFORM = {PMGraphics_TRANS_NONE, PMGraphics_TRANS_MIRROR, PMGraphics_TRANS_ROT90, PMGraphics_TRANS_MIRROR_ROT90, PMGraphics_TRANS_ROT180, PMGraphics_TRANS_MIRROR_ROT180, PMGraphics_TRANS_ROT270, PMGraphics_TRANS_MIRROR_ROT270};

    public static final int PMGraphics_CENTER = -1000;

    public static Graphics PMGraphics_screen, PMGraphics_g;
    public static int PMGraphics_width, PMGraphics_height;

    public static final int PMGraphics_OPAQUE = 0xFF;

    // setup the graphics pipeline to work on the specified target
    public static void PMGraphics_setTarget (int i_TargetId) {
        if (i_TargetId == PMGraphics_TARGET_SCREEN) {
            PMGraphics_g = PMGraphics_screen;
            PMGraphics_width = 640;
            PMGraphics_height = 360;
        } else {
            PMGraphics_g = PMImageManager.getGraphics(i_TargetId);
            PMGraphics_width = PMImageManager.getWidth(i_TargetId);
            PMGraphics_height = PMImageManager.getHeight(i_TargetId);
        }
    }

    public static void PMGraphics_setColor (int i_Rgb) {
        PMGraphics_g.setColor (i_Rgb);
    }   // Set the colour in RGB format

    public static void PMGraphics_setColor (int i_Red, int i_Green, int i_Blue) {
        PMGraphics_g.setColor (i_Red, i_Green, i_Blue);
    }

    public static int PMGraphics_getColor () {
        return PMGraphics_g.getColor ();
    }

    public static void PMGraphics_setSafeColor (int rgb) {
        PMGraphics_g.setColor (PMGraphics_g.getDisplayColor (rgb));
    }

    public static void PMGraphics_clear () {
        PMGraphics_fillRect (0, 0, 640, 360);
    }

    public static void PMGraphics_fillRect (int i_X, int i_Y, int i_Width, int i_Height) {
        PMGraphics_g.fillRect (i_X, i_Y, i_Width, i_Height);
    }

    public static void PMGraphics_drawRect (int i_X, int i_Y, int i_Width, int i_Height) {
        PMGraphics_g.drawRect (i_X, i_Y, i_Width, i_Height);
    }

    public static void PMGraphics_drawImage (Image i_Image, int i_X, int i_Y) {
        PMGraphics_g.drawImage (i_Image, i_X, i_Y, 0);
    }

    public static void PMGraphics_drawImageTransform (Image i_Image, int i_X, int i_Y, final int i_TransformIndex) {
        if (i_TransformIndex == 0) PMGraphics_g.drawImage (i_Image, i_X, i_Y, 0);
        else PMGraphics_g.drawRegion (i_Image, 0, 0, i_Image.getWidth (), i_Image.getHeight (), i_TransformIndex, i_X, i_Y, 0);
    }

    public static void PMGraphics_drawImageTransform (Image i_Image, int i_X, int i_Y, int i_Width, int i_Height, int i_Ox, int i_Oy, int i_ROx, int i_ROy, boolean i_Flip, int i_Degrees) {
        // quarter turns in bits 1-2, flip in bit 0; indexes PMGraphics_TRANSFORM
        int rtOrientation = ((i_Degrees + 45) / 90 & 0x3) << 1;
        if (i_Flip) rtOrientation |= 0x1;
        switch (rtOrientation) {
            case 1:
                i_ROx = i_Width - i_ROx;
                break;

            case 2:
                int t = i_ROx;
                i_ROx = i_Height - i_ROy;
                i_ROy = t;
                break;

            case 3:
                t = i_ROx;
                i_ROx = i_Height - i_ROy;
                i_ROy = i_Width - t;
                break;

            case 4:
                i_ROx = i_Width - i_ROx;
                i_ROy = i_Height - i_ROy;
                break;

            case 5:
                i_ROy = i_Height - i_ROy;
                break;

            case 6:
                t = i_ROx;
                i_ROx = i_ROy;
                i_ROy = i_Width - t;
                break;

            case 7:
                t = i_ROx;
                i_ROx = i_ROy;
                i_ROy = t;
                break;

            default:
                break;
        }

        PMGraphics_g.drawRegion (i_Image, i_Ox, i_Oy, i_Width, i_Height, PMGraphics_TRANSFORM[rtOrientation], i_X - i_ROx, i_Y - i_ROy, 0);
    }

    public static void PMGraphics_drawRGBA (int[] i_RGB, int i_X, int i_Y) {
        PMGraphics_g.drawRGB (i_RGB, 2, i_RGB[0], i_X, i_Y, i_RGB[0], i_RGB[1], true);
    }

    public static void PMGraphics_drawLine (int i_StartX, int i_StartY, int i_EndX, int i_EndY) {
        PMGraphics_g.drawLine (i_StartX, i_StartY, i_EndX, i_EndY);
    }

    public static void PMGraphics_fillRoundRect (int i_X, int i_Y, int i_Width, int i_Height, int i_ArcToW, int i_ArcToH) {
        PMGraphics_g.fillRoundRect (i_X, i_Y, i_Width, i_Height, i_ArcToW, i_ArcToH);
    }

    public static void PMGraphics_fillArc (int i_X, int i_Y, int i_Width, int i_Height, int i_StartAngle, int i_ArcAngle) {
        PMGraphics_g.fillArc (i_X, i_Y, i_Width, i_Height, i_StartAngle, i_ArcAngle);
    }

    public static void PMGraphics_drawArc (int i_X, int i_Y, int i_Width, int i_Height, int i_StartAngle, int i_ArcAngle) {
        PMGraphics_g.drawArc (i_X, i_Y, i_Width, i_Height, i_StartAngle, i_ArcAngle);
    }

    public static void PMGraphics_drawCircle (int i_X, int i_Y, int i_Diameter) {

        int radius = i_Diameter >> 1;

        PMGraphics_g.drawArc (i_X - radius, i_Y - radius, i_Diameter, i_Diameter, 0, 360);
    }

    public static void PMGraphics_fillCircle (int i_X, int i_Y, int i_Diameter) {
        int radius = i_Diameter >> 1;
        PMGraphics_g.fillArc (i_X - radius, i_Y - radius, i_Diameter, i_Diameter, 0, 360);
    }

    public static void PMGraphics_fillTriangle (int i_Ax, int i_Ay, int i_Bx, int i_By, int i_Cx, int i_Cy) {
        if (((i_Ax < 0) && (i_Bx < 0) && (i_Cx < 0)) ||
                ((i_Ay < 0) && (i_By < 0) && (i_Cy < 0)) ||
                ((i_Ax > PMGraphics_width) && (i_Bx > PMGraphics_width) && (i_Cx > PMGraphics_width)) ||
                ((i_Ay > PMGraphics_height) && (i_By > PMGraphics_height) && (i_Cy > PMGraphics_height))) {
            return;
        }
        PMGraphics_g.fillTriangle (i_Ax, i_Ay, i_Bx, i_By, i_Cx, i_Cy);
    }

    public static void PMGraphics_drawString (String i_String, int i_X, int i_Y, int i_Anchor) {
        PMGraphics_g.drawString (i_String, i_X, i_Y, i_Anchor);
    }

    public static void PMGraphics_setClip (int i_X, int i_Y, int i_Width, int i_Height) {
        PMGraphics_g.setClip (i_X, i_Y, i_Width, i_Height);
    }

    public static int PMGraphics_getClipX () {
        return PMGraphics_g.getClipX ();
    }

    public static int PMGraphics_getClipY () {
        return PMGraphics_g.getClipY ();
    }

    public static int PMGraphics_getClipWidth () {
        return PMGraphics_g.getClipWidth ();
    }

    public static int PMGraphics_getClipHeight () {
        return PMGraphics_g.getClipHeight ();
    }

    public static void PMGraphics_flush () {
        thisCanvas.flushGraphics ();
    }

    public static int PMGraphics_drawStringLine (int x, int y, int width, String line, int font, boolean centered) {
        if (PMFont.font[font] == null) return -2;
        int oh = PMGraphics_getClipHeight (),
                ow = PMGraphics_getClipWidth (),
                ox = PMGraphics_getClipX (),
                oy = PMGraphics_getClipY (),
                sw = 0, dp = 0;

        sw = PMFont.stringWidth (line, font);
        PMGraphics_setClip (x, y, width, PMFont.charHeight[font]);

        if (width >= sw) {
            if (centered) x += (width - sw) / 2;
        } else {
            // lines wider than the box scroll back and forth over time
            dp = (int) (
                    (PMTimer.tick () % 6000l) - 3000);
            if (dp > 0) dp = -dp;
            if (dp < -2500) dp = -2500;
            if (dp <= -500) dp += 500;
            else dp = 0;
            x += (sw - width) * dp / 2000;
        }

        PMGraphics_drawString (x, y, line, font);
        PMGraphics_setClip (ox, oy, ow, oh);
        return 1;


    }

    public static int PMGraphics_drawStringBox (int x, int y, int width, int height, String line, int font, int start, int finish, boolean centered) {
        if (PMFont.font[font] == null) return -2;
        int letter, c2 = start, nextline, lastbreak, len = line.length (), pos, rowCount = 0;
        boolean writeLine = false, startsNew = true;
        height = y + height - (PMFont.charHeight[font] + PMFont.leading[font] - 1);
        while (c2 < len && y < height) {
            switch (line.charAt (c2)) {
                case ' ':
                    ++c2;
                    continue;
                case '\u000f':
                    ++c2;
                    continue;
                case '\n':
                    if (!startsNew && rowCount > 0) {
                        y += (PMFont.charHeight[font] + PMFont.leading[font]);
                        if (y > height) {
                            return c2;
                        }
                    }
                    rowCount++;
                    ++c2;
                    continue;
            }
            rowCount = 0;
            writeLine = true;

            if (writeLine) {
                writeLine = false;
                startsNew = false;
                letter = c2 + PMFont.charsInWidth (width, font, line, c2);
                lastbreak = -1;
                pos = c2;
                while (pos < len && pos < letter) {
                    if (line.charAt (pos) == '\n') {
                        lastbreak = pos;
                        break;
                    } else if (line.charAt (pos) == ' ' || line.charAt (pos) == '\u000f')
                        lastbreak = pos;
                    ++pos;
                }
                if (pos < line.length ())
                    if (lastbreak > 0 && line.charAt (pos) != ' ' && line.charAt (pos) != '\u000f') pos = lastbreak;


                if (pos >= finish) {
                    pos = finish;
                    len = 0;
                }

                if (c2 > pos) c2 = pos;

                if (centered == true) {
                    PMGraphics_drawString (x + (width - PMFont.stringWidth (line.substring (c2, pos), font)) / 2, y, line.substring (c2, pos), font);
                } else {
                    PMGraphics_drawString (x, y, line.substring (c2, pos), font);
                }
                y += (PMFont.charHeight[font] + PMFont.leading[font]);
                c2 = pos;
            }
        }
        if (c2 < len && (line.charAt (c2) != ' ' && line.charAt (c2) != '\u000f')) {
            return c2;
        }
        return c2 + 1;


    }

    public static void PMGraphics_drawString (int x, int y, String line, int font) {

        if (PMFont.font[font] == null) return;
        int oh = PMGraphics_getClipHeight (),
                ow = PMGraphics_getClipWidth (),
                ox = PMGraphics_getClipX (),
                oy = PMGraphics_getClipY (),
            e = 640,
            pc, px, dx,
            len = line.length (),
            cx = x, cy = 0, ch = 0, w = 0;
        if (y + PMFont.charHeight[font] < oy || oy + oh < y) return;
        char c;
        short img;
        if (x == PMGraphics_CENTER) x = (640 - PMFont.stringWidth (line, font)) / 2;
        cx = x >> 0;
        cy = y;
        ch = PMFont.charHeight[font];
        if (oy > cy) {
            ch -= (oy - cy);
            cy = oy;
        }
        if ((y + ch) > (oy + oh)) {
            ch = (oy + oh - cy);
        }
        for (pc = 0; pc < len; ++pc) {
            // px is where this character starts, cx where the next one starts
            px = cx;
            if (px > e) break;
            if ((c = line.charAt (pc)) == '\u000f') continue;
            img = PMFont.ascii[font][c];
            if (PMFont.fontWidth[font] == null) cx = px + PMFont.charWidth[font] + PMFont.kerning[font];
            else cx = px + PMFont.fontWidth[font][c] + PMFont.kerning[font];

            if (img == -1) continue;
            if (PMFont.fontWidth[font] == null) w = PMFont.charWidth[font];
            else w = PMFont.fontWidth[font][c];
            if (px + w < 0) continue;

            dx = px;
            if (dx >= ox && (dx + w) <= (ox + ow)) {
            } else if ((dx + w) < ox) continue;
            else if (dx > (ox + ow)) break;
            else {
                if (dx < ox) {
                    w -= (ox - dx);
                    dx = ox;
                }
                if ((dx + w) > (ox + ow)) w = (ox + ow - dx);
            }
            PMGraphics_setClip (dx, cy, w, ch);
            PMGraphics_drawImage (PMFont.font[font], px - PMFont.fontOffset[font][img], y);
            x += cx - px;
        }
        PMGraphics_setClip (ox, oy, ow, oh);
        return;
    }

    public static void PMGraphics_drawRegion (Image i_Image, int i_X, int i_Y, int i_Width, int i_Height, int i_TransformIndex, int i_XDest, int i_YDest, int i_AnchorPoint) {
        PMGraphics_g.drawRegion (i_Image, i_X, i_Y, i_Width, i_Height, i_TransformIndex, i_XDest, i_YDest, i_AnchorPoint);
    }


}
