/*
 * Plain stand-in for net.rim.device.api.system.HolsterListener, a BlackBerry device API that no
 * registry serves. Only the methods SDKCanvas implements are here.
 */
package net.rim.device.api.system;

/**
 * Native holster events: the device was put into or taken out of its holster.
 */
public interface HolsterListener
{
    void inHolster();

    void outOfHolster();
}
