package com.ea.sdk;

import javax.microedition.lcdui.Graphics;

/**
 *	MIDP 2 implementation of the SDKGraphics interface
 *	@see SDKGraphics
 */

class SDKGraphicsMIDP2 implements SDKGraphics
{
	Graphics graphics;
	
	public void init(Object o)
	{
		// The object must be a javax.microedition.lcdui.Graphics, or the cast throws
		// ClassCastException.
		this.graphics = (Graphics)o;
	}
	
	/**
	 *	Draws the specified arc, using the current color and stroke style, within the specified rectangular area
	 *	@param	x	the x coordinate of the upper-left corner of the arc to be drawn
	 *	@param	y	the y coordinate of the upper-left corner of the arc to be drawn
	 *	@param	width	the width of the the arc to be drawn
	 *	@param	height	the height of the the arc to be drawn
	 *	@param	startAngle	the beginning angle
	 *	@param	arcAngle the angular extent of the arc, relative to the start angle
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		graphics.drawArc(x,y,width,height,startAngle,arcAngle);
	}

	/**
	 *	Draws a line, using the current color, between the points (x1, y1)and (x2, y2) in this graphics context coordinate system
	 *	@param	x1	the x coordinate of the start point
	 *	@param	y1	the y coordinate of the start point
	 *	@param	x2	the x coordinate of the end point
	 *	@param	y2	the y coordinate of the end point
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		graphics.drawLine(x1,y1,x2,y2);
	}

	/**
	 *	Draws the outline of the specified rectangle using the current color and stroke style
	 *	@param	x	the x coordinate of the upper-left corner of the rectangle to be drawn
	 *	@param	y	the y coordinate of the upper-left corner of the rectangle to be drawn
	 *	@param	width	the width of the rectangle to be drawn
	 *	@param	height	the height of the rectangle to be drawn
	 */
	public void drawRect(int x, int y, int width, int height)
	{
		graphics.drawRect(x,y,width,height);
	}

	/**
	 *	Draws an image region.
	 */
	public void drawRegion(SDKImage image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		// The image must be an SDKImageMIDP2, or the cast throws ClassCastException.
		graphics.drawRegion(((SDKImageMIDP2)image).image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	/**
	 *	Fills the specified arc, using the current color.
	 *	@param	x	the x coordinate of the upper-left corner of the arc to be filled
	 *	@param	y	the y coordinate of the upper-left corner of the arc to be filled
	 *	@param	width	the width of the the arc to be filled
	 *	@param	height	the height of the the arc to be filled
	 *	@param	startAngle	the beginning angle
	 *	@param	arcAngle the angular extent of the arc, relative to the start angle
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle)
	{
		graphics.fillArc(x,y,width,height,startAngle,arcAngle);
	}

	/**
	 *	Fills the specified rectangle
	 *	@param	x	the x coordinate of the upper-left corner of the rectangle to be filled
	 *	@param	y	the y coordinate of the upper-left corner of the rectangle to be filled
	 *	@param	width	the width of the rectangle to be filled
	 *	@param	height	the height of the rectangle to be filled
	 */
	public void fillRect(int x, int y, int width, int height)
	{
		// Passes straight through to MIDP graphics, so the clip and color already set on the
		// wrapped graphics apply.
		graphics.fillRect(x,y,width,height);
	}

	/**
	 *	Fills a triangular area
	 *	@param	x1	the x coordinate of the start point
	 *	@param	y1	the y coordinate of the start point
	 *	@param	x2	the x coordinate of the first end point
	 *	@param	y2	the y coordinate of the first end point
	 *	@param	x3	the x coordinate of the second end point
	 *	@param	y3	the y coordinate of the second end point
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		graphics.fillTriangle(x1,y1,x2,y2,x3,y3);
	}

	/**
	 *	Gets the height of the clipping area of the graphics context, which is the smallest rectangle completely containing the current clip.
	 *	@return	Returns the height in pixels of the current clip
	 *	@see #getClipWidth
	 */
	public int getClipHeight()
	{
		return graphics.getClipHeight();
	}

	/**
	 *	Gets the width of the clipping area of the graphics context, which is the smallest rectangle completely containing the current clip.
	 *	@return	Returns the width in pixels of the current clip
	 *	@see #getClipHeight
	 */
	public int getClipWidth()
	{
		return graphics.getClipWidth();
	}

	/**
	 *	Gets the x coordinate of the clipping area of the graphics context, which is the smallest rectangle completely containing the current clip
	 *	@return	Returns the x coordinate of the current clip
	 *	@see #getClipY
	 */
	public int getClipX()
	{
		return graphics.getClipX();
	}

	/**
	 *	Gets the y coordinate of the clipping area of the graphics context, which is the smallest rectangle completely containing the current clip
	 *	@return	Returns the y coordinate of the current clip
	 *	@see #getClipX
	 */
	public int getClipY()
	{
		return graphics.getClipY();
	}

	/**
	 *	Gets the current color
	 *	@return	Returns an integer containing the current color in the RGB model this is in the format 0x00RRGGBB
	 */
	public int getColor()
	{
		return graphics.getColor();
	}

	/**
	 *	Sets the current clip to the rectangle specified by the given co-ordinates
	 *	@param x	the x coordinate of the clip to be set
	 *	@param y	the y coordinate of the clip to be set
	 *	@param width	the width of the clip to be set
	 *	@param height	the height of the clip to be set
	 */
	public void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x,y,width,height);
	}

	/**
	 *	Sets the current color to the specified RGB value, r, g and b for RGB are integers in the range 0 - 255
	 *	@param	rgb	the three 8 bit values for the new colour
	 */
	public void setColor(int rgb)
	{
		graphics.setColor(rgb);
	}

	/**
	 *	Draws the specified image by using the anchor point. The image can be drawn in a different position than the one specified originally by changing the anchor point.
	 */
	public void drawImage(SDKImage image, int x, int y, int anchor)
	{
		// The image must be an SDKImageMIDP2, since its inner Image is read directly.
		graphics.drawImage(((SDKImageMIDP2)image).image, x, y, anchor);
	}
}
