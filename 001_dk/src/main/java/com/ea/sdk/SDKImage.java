package com.ea.sdk;

/**
 * An image the game can draw, or draw into when it is mutable.
 * @see SDKImageMIDP2
 */
public interface SDKImage
{
    /**
     * Wraps the platform image object (a javax.microedition.lcdui.Image on MIDP 2).
     */
    void init(Object o);

    /**
     * Gets a graphics context drawing into this image; the image must be mutable.
     */
    SDKGraphics getGraphics();

    /**
     * Sizes in pixels; SDKUtils takes a font's line height from getHeight.
     */
    int getWidth();

    int getHeight();
}
