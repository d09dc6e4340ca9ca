/*
 * Plain stand-in for net.rim.device.api.system.GlobalEventListener, a BlackBerry device API that
 * no registry serves. Only the method SDKCanvas implements is here.
 */
package net.rim.device.api.system;

/**
 * Native global events, identified by a GUID.
 */
public interface GlobalEventListener
{
    void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
