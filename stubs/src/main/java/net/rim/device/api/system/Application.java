/*
 * Plain stand-in for net.rim.device.api.system.Application, a BlackBerry device API that no
 * registry serves. Only the members SDKCanvas calls are here.
 */
package net.rim.device.api.system;

/**
 * The running application. Off a BlackBerry there is no native event source, so registering a
 * listener does nothing; MIDP delivers key and visibility events to the canvas itself.
 */
public class Application
{
    private static final Application instance = new Application();

    public static Application getApplication()
    {
        return instance;
    }

    /**
     * Ignores the listener; BlackBerry delivers it native key events.
     */
    public void addKeyListener(KeyListener listener)
    {
    }

    public void enableKeyUpEvents(boolean enable)
    {
    }

    public void addTrackwheelListener(TrackwheelListener listener)
    {
    }

    public void addSystemListener(SystemListener listener)
    {
    }

    public void addGlobalEventListener(GlobalEventListener listener)
    {
    }

    public void addHolsterListener(HolsterListener listener)
    {
    }
}
