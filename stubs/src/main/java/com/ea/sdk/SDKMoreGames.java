/*
 * Plain stand-in for com.ea.sdk.SDKMoreGames, the maker's "more games" cross-promotion service,
 * which no registry serves. It has only the members Camera calls and reports itself unavailable.
 */
package com.ea.sdk;

/**
 * The "more games" screen. The service cannot be reached here, so it is never available or
 * active, and a caller that checks isAvailable() leaves the screen at once.
 */
public class SDKMoreGames
{
    public boolean isAvailable()
    {
        return false;
    }

    public boolean isActive()
    {
        return false;
    }

    /**
     * Nothing to advance while the service is unavailable.
     */
    public void update()
    {
    }

    /**
     * Nothing to draw while the service is unavailable. The target is an SDKGraphics; it is taken
     * as an Object because SDKGraphics lives in 001_dk, which this module cannot depend on.
     */
    public void paint(Object g)
    {
    }

    /**
     * Returns 1 when the key was handled; an unavailable service handles no key.
     */
    public int processKey(int keyCode)
    {
        return 0;
    }

    /**
     * Would restart the screen at the named entry point (e.g. "MAIN_MENU"); there is nothing to
     * restart while the service is unavailable.
     */
    public void reset(String entryPoint)
    {
    }
}
