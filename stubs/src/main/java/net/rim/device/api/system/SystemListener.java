/*
 * Plain stand-in for net.rim.device.api.system.SystemListener, a BlackBerry device API that no
 * registry serves. Only the methods SDKCanvas implements are here.
 */
package net.rim.device.api.system;

/**
 * Native power and battery events.
 */
public interface SystemListener
{
    void batteryGood();

    void batteryLow();

    void batteryStatusChange(int status);

    void powerOff();

    void powerUp();
}
