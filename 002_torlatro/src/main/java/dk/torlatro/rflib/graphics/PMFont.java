/*
 * Manages bitmap fonts, each a single image strip of glyphs, in parallel static arrays indexed by
 * font id. init sizes the arrays and must run first. load fills one slot with the image, a
 * 256-entry code-to-glyph map, per-code widths and each glyph's x offset in the strip. The width
 * helpers measure text with those widths or, when they are absent, with a fixed width plus
 * kerning. stringBoxLines uses them to word-wrap text into line start indices.
 */
package dk.torlatro.rflib.graphics;

import dk.torlatro.rflib.io.PMFile;

import javax.microedition.lcdui.Image;

public class PMFont
{
	public static Image [] font;
	public static int [] charWidth;
	public static int [] kerning;		
	public static int [] charHeight;
	public static int [] leading;
	
	public static short [][] fontOffset;
	public static byte [][] fontWidth;
	public static int [] fontId;
	
	public static short [][] ascii;
			
	public static void init(int size)
	{
		ascii = new short [size][];
		charWidth = new int [size];
		charHeight = new int [size];
		
		kerning = new int [size];		

		font = new Image [size];
		fontId = new int [size];
		leading = new int [size];
		fontOffset = new short [size][];
		fontWidth = new byte [size][];
	}
	
	public static void load(int id, short fontCRC, short palCRC, short fontWidthCRC, byte defaultWidth, short asciiCRC, int kerning, int leading)
	{
		load(id, fontCRC,palCRC, fontWidthCRC,defaultWidth,asciiCRC,kerning,leading,0);
	}
	
	public static void load(int idx, short fontCRC, short palCRC, short fontWidthCRC, byte defaultWidth, short asciiCRC, int kerningValue, int leadingValue, int fontID)
	{		
		PMFont.ascii[idx]=new short[256];
		PMFont.fontWidth[idx]=new byte[256];
		
		byte [] fontWidthFile = null;
		
		fontWidthFile = PMFile.fileToByteArray(fontWidthCRC);
					
		
		short[] asciiFile = PMFile.fileToShortArray(asciiCRC);
		int asciiLen = asciiFile.length;
						
		PMFont.font[idx] = PMImage.loadImage(fontCRC,palCRC);
					
		PMFont.fontOffset[idx] = new short [asciiLen];
						
		// Initialize ascii array - a lookup to get the correct character from the font
	
		int i,j;
		i = 0;
		j = 0;

		for (i=0; i<256; i++)
		{
			PMFont.ascii[idx][i]=-1;
			PMFont.fontWidth[idx][i]=defaultWidth;			
		}
		
		int offset = 0;
		
		// Each entry of the ascii file is a character code from 0 to 255 for glyph i. Offsets
		// accumulate glyph widths, so widths 4, 6 and 5 give offsets 0, 4 and 10.
		for (i=0; i<asciiLen; i++)
		{			
			int temp = asciiFile[i];	

			PMFont.ascii[idx][temp]=(short)i;
			PMFont.fontWidth[idx][temp]=fontWidthFile[i];		
			PMFont.fontOffset[idx][i] = (short)offset;
			
			offset+=fontWidthFile[i];
		}
		
		int fontHeight = PMFont.font[idx].getHeight();
		// j stays 0, so charHeight is the whole image height. charWidth is the strip width divided
		// by the glyph count.
		PMFont.charHeight[idx] = fontHeight/(j+1);
		PMFont.charWidth[idx] = PMFont.font[idx].getWidth()/asciiLen;			
		PMFont.kerning[idx] = kerningValue;	
		PMFont.leading[idx] = leadingValue;
	}
	
	public static int getLeading(int fontid)
	{
		return leading[fontid];
	}
	
	public static boolean isLoaded(int idx)
	{
		if (font[idx] != null )
			return true;
		else
			return false;
	}
	
	public static void unload(int i)
	{			
		ascii[i] = null;
		font[i] = null;
		fontOffset[i] = null;
		fontWidth[i] = null;
	}
	
	public static void deInit()
	{
		ascii = null;
		font = null;
		fontOffset = null;
		fontWidth = null;
		System.gc();
	}
	
	public static int stringWidth(String text, int idx)
	{
		// In the fixed-width fallback, 3 characters with charWidth 8 and kerning 1 give 3*9-1 =
		// 26.
		if (fontWidth[idx] == null)
			return text.length()*(charWidth[idx]+kerning[idx]) - kerning[idx];

		int width = 0;
				
		int arrlen = text.length();
		
		for (int i=0; i<arrlen; i++)
		{		
			width += fontWidth[idx][text.charAt(i)];
		}
		
		return width + (arrlen-1)*kerning[idx];		
	}
	
	public static int charsInWidth(int width, int idx)
	{
		// This inverts the fixed-width formula: width 26 gives (26+1)/9 = 3 characters.
		return (width+kerning[idx])/(charWidth[idx]+kerning[idx]);
	}
	
	public static int charsInWidth(int width, int idx,String s, int o)
	{
		if (fontWidth[idx]==null)
			return charsInWidth(width, idx);
		
		int len = s.length();
		int i;
		// Counts characters from offset o until the glyph widths overrun width, charging kerning
		// after each glyph that fits. With glyph widths of 5, width 12 and kerning 1, the budget
		// goes 7, 6, 1, 0 and then -5, so 2 is returned.
		for ( i=o; i<len; i++)
		{
			char c = s.charAt(i);
			if (c<0)
			{
				return i-o+1;
			}

			width -= fontWidth[idx][c];				
			
			if (width<0)
			{
				break;
			}
			else
			{
				width-= kerning[idx];
			}
		}

		return i-o;
	}
	
	public static String[] stringBoxLinesString(int boxWidth, String text, int fontID)
	{
		int [] lines = PMFont.stringBoxLines(boxWidth, text, fontID);

		String [] a = new String [lines.length];
			
		for ( int i=0; i< lines.length; i++)
		{
			if (i==lines.length-1)
			{
				// Each line runs from its start index to the next start, so trailing spaces and
				// newlines stay in the line. The last line runs to the end of the text.
				a[i] = text.substring(lines[i]);
			}
			else
			{
				a[i] = text.substring(lines[i],lines[i+1]);
			}
		}
		
		return a;				
	}
	
	/**
	 * Returns start indices of the wrapped lines, or null when the font is not loaded. breaks starts
	 * at len/8 (at least 10) entries and doubles whenever it fills up.
	 */
	public static int[] stringBoxLines(int boxWidth, String text, int fontID)
	{
		if (PMFont.font[fontID] == null)
			return null;

		int items=0;
		int postfix_mark = 99999;
		int length = 0;
		int max_breaks = 0;
		int len = text.length();
	
		int i = 0;
		max_breaks = 100000;
		int breaks_capacity = len/8;

		if ( breaks_capacity < 10 )
			breaks_capacity = 10;

		int [] breaks = new int [breaks_capacity];

		// Scan until the entire input text is examined

		boolean endParagraph = false;
		boolean firstWord = true;
		int newLineCount = 0;
		while ( i < len && length < max_breaks )
		{
			// At most one break is written per pass, so checking capacity at the top of the loop
			// keeps every write in range.
			if (items == breaks.length)
			{
				int [] grown = new int [breaks.length*2];
				System.arraycopy(breaks, 0, grown, 0, items);
				breaks = grown;
			}

			char mark = text.charAt( i );

			boolean addSpace = true;

			switch (mark)
			{
				case ' ':
					addSpace=false;
					i++;
					break;
				case '\n':
					// A newline that comes after the first word and after another newline records
					// its own index, which produces an empty line for a blank line.
					if (!firstWord && newLineCount>0)
						breaks[items++] = i;
					
					newLineCount++;
					addSpace=false; 
					i++; 
					break; // Linebreak
				case 0xf:							
					addSpace=false; 
					i++; 
					break;
			}

			if (addSpace)
			{
				newLineCount = 0;
				endParagraph=true;
			}
			
			if (!endParagraph)
				continue;
			
			endParagraph=false;
			firstWord = false;
			int endPos = i + charsInWidth(boxWidth,fontID, text,i);

			if (endPos > len)
				endPos = len;
			
			int startPos = i;

			// Backtrack to the last space/line break that fits on the line

			int lastPost = -1;

			for ( i=startPos; i<endPos; i++ )
			{				
				if ( text.charAt(i) == '\n' )
				{
					lastPost = i;
					break;
				}
				
				if ( text.charAt(i)==' ' || text.charAt(i)==0xf )
				{
					lastPost = i;
				}
			}

			// Break the line at the last space/line break found

			if (i < len && lastPost > 0)
			{
				// Unless the scan reached the end of the text, the line is cut at the last space
				// or 0xf, or at the first newline found. If ten characters fit, "hello world foo"
				// gives starts 0 and 6.
				i = lastPost;
			}

			if ( i >= postfix_mark )
			{
				i = postfix_mark;
				len = 0; // Just to stop the loop
			}

			if (startPos>i)
			{
				startPos = i;
			}
			breaks[items++] = startPos;
		}

		int [] out = new int [items];
			
		for (i=0; i<items; i++)
		{
			out[i] = breaks[i];
		}
			
		return out;
	}
}
