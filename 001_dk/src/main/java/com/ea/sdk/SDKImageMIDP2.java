package com.ea.sdk;

import javax.microedition.lcdui.Image;

/**
 *	MIDP2 implementation of the SDKImage interface
 *	@see SDKImage
 */
public class SDKImageMIDP2 implements SDKImage
{
	Image image;
	/**
	 *	Initialize
	 *	@see SDKImage
	 */
	public void init(Object o)
	{
		// The object must be a javax.microedition.lcdui.Image, or the cast throws
		// ClassCastException.
		image = (Image)o;
	}
	
	/**
	 *	Gets the graphic context for this SDKImage. Use the SDKGraphics object for rendering operations on the Image object.
	 *	@return	Returns the SDKImage's graphic context
	 */
	public SDKGraphics getGraphics()
	{
		// Returns a new wrapper on each call. It can draw only on a mutable image, as MIDP
		// Image.getGraphics throws for immutable images.
		SDKGraphicsMIDP2 ret = new SDKGraphicsMIDP2();
		ret.init(image.getGraphics());
		return ret;
	}

	/**
	 *	Gets the width of the image
	 *	@return	Returns the image's width
	 */
	public int getWidth()
	{
		return image.getWidth();
	}

	/**
	 *	Gets the height of the image
	 *	@return	Returns the image's height
	 */
	public int getHeight()
	{
		return image.getHeight();
	}
}
