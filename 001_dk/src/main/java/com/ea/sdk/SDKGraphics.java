package com.ea.sdk;

/**
 * Graphics context the game draws with. Text is drawn through SDKUtils.
 * @see SDKGraphicsMIDP2
 */
public interface SDKGraphics
{
    /**
     * Wraps the platform graphics object (a javax.microedition.lcdui.Graphics on MIDP 2).
     */
    void init(Object o);

    void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void drawLine(int x1, int y1, int x2, int y2);

    void drawRect(int x, int y, int width, int height);

    /**
     * SDKUtils draws glyphs with transform 0 and anchor Graphics.TOP | Graphics.LEFT, copying a
     * width x height region from (x_src, y_src).
     */
    void drawRegion(SDKImage image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor);

    void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void fillRect(int x, int y, int width, int height);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

    int getClipHeight();

    int getClipWidth();

    int getClipX();

    int getClipY();

    int getColor();

    void setClip(int x, int y, int width, int height);

    void setColor(int rgb);

    /**
     * anchor takes the javax.microedition.lcdui.Graphics anchor bits.
     */
    void drawImage(SDKImage image, int x, int y, int anchor);
}
