/*
 * Plain stand-in for net.rim.device.api.ui.Keypad, a BlackBerry device API that no registry
 * serves. Only the member SDKCanvas calls is here.
 */
package net.rim.device.api.ui;

public final class Keypad
{
    /**
     * A native keycode carries the key in its upper 16 bits and the status in its lower 16 bits;
     * this returns the key.
     */
    public static int key(int keycode)
    {
        return keycode >>> 16;
    }
}
