/*
 * Plain stand-in for net.rim.device.api.system.SystemListener2, a BlackBerry device API that no
 * registry serves. Only the methods SDKCanvas implements are here.
 */
package net.rim.device.api.system;

/**
 * Further native system events: backlight, cradle, reset, power-off request and USB.
 */
public interface SystemListener2 extends SystemListener
{
    void backlightStateChange(boolean on);

    void cradleMismatch(boolean mismatch);

    void fastReset();

    void powerOffRequested(int reason);

    void usbConnectionStateChange(int state);
}
