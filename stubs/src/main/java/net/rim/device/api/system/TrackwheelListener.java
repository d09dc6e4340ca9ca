/*
 * Plain stand-in for net.rim.device.api.system.TrackwheelListener, a BlackBerry device API that no
 * registry serves. Only the methods SDKCanvas implements are here.
 */
package net.rim.device.api.system;

/**
 * Native trackwheel events. Each method returns true when the event was consumed.
 */
public interface TrackwheelListener
{
    boolean trackwheelClick(int status, int time);

    boolean trackwheelUnclick(int status, int time);

    boolean trackwheelRoll(int amount, int status, int time);
}
