/*
 * Checks the font and text code with a made-up font whose image is a blank SDKImage of known size.
 * It checks where SDKUtils.wrapString breaks lines and how wide getStringSize finds a string. It
 * also loads the shipped text header and string chunk 0 in both languages.
 */
package com.ea.sdk;

import org.junit.Test;

import dk.torlatro.skeleton.GameConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Text: wrapping in a font, and the shipped text header and strings chunks. */
public class TextTest
{
	/** A font 10 high: glyphs 'a' to 'z' 5 wide, other characters (space) 4, 1 pixel between glyphs. */
	private static void useFont()
	{
		// Five bytes of header, then three bytes for each of the 26 glyphs.
		byte[] header = new byte[5 + 3 * 26];
		// Index 0 holds the width of characters with no glyph (4), and index 1 the gap between
		// glyphs (1).
		header[0] = 4;
		header[1] = 1;
		header[4] = 26;
		for (int i = 0; i < 26; i++)
		{
			// Each glyph entry gives its character in byte 1 and its width in byte 2.
			header[5 + 3 * i + 1] = (byte) ('a' + i);
			header[5 + 3 * i + 2] = 5;
		}
		SDKUtils.setFont(SDKUtils.loadFont(new SDKImage()
		{
			public void init(Object o)
			{
			}

			public SDKGraphics getGraphics()
			{
				return null;
			}

			public int getWidth()
			{
				// 26 glyphs of 5 pixels each make the 130 wide strip.
				return 130;
			}

			public int getHeight()
			{
				return 10;
			}
		}, header));
	}

	private static short[] wrap(String text, int width)
	{
		short[] runs = SDKUtils.wrapString(new SDKString(text), null, width, (short) '|');
		// runs[0] is the line count, followed by a start and length pair per line; the copy drops
		// anything after them.
		short[] lines = new short[1 + 2 * runs[0]];
		System.arraycopy(runs, 0, lines, 0, lines.length);
		return lines;
	}

	@Test
	public void wrapsAtSpacesAndBreaks()
	{
		useFont();
		// "aaa bbb" is 3 * 5 + 2 + 1 + 4 + 1 + 3 * 5 + 2 = 40 wide.
		assertArrayEquals(new short[] { 2, 0, 7, 8, 3 }, wrap("aaa bbb ccc", 40));
		// At 39 "aaa bbb" no longer fits, so each word gets its own line: starts 0, 4 and 8, each
		// 3 long.
		assertArrayEquals(new short[] { 3, 0, 3, 4, 3, 8, 3 }, wrap("aaa bbb ccc", 39));
		// Two breaks in a row give an empty line, starting at 3 with length 0.
		assertArrayEquals(new short[] { 3, 0, 2, 3, 0, 4, 2 }, wrap("aa||bb", 100));
		// Three glyphs are 3 * 5 + 2 = 17 wide and four are 23, so the word is split after three.
		assertArrayEquals(new short[] { 2, 0, 3, 3, 2 }, wrap("aaaaa", 20));
		// "aa" is 11 wide, and the spaces around the break go into neither line.
		assertArrayEquals(new short[] { 2, 0, 2, 5, 2 }, wrap("aa   bb  ", 12));
		assertEquals(40, SDKUtils.getStringSize(new SDKString("aaa bbb")));
	}

	@Test
	public void everyLanguageHasEveryString()
	{
		GameConstants.PMFile_initBFC();
		// The header lists two languages.
		assertEquals(2, SDKUtils.loadTextHeader(GameConstants.PMFile_fileToByteArray("text_header.bin")));
		for (int lang = 0; lang < 2; lang++)
		{
			assertEquals(lang, SDKUtils.chooseLanguage(lang));
			// Chunk 0 holds 1084 strings, so 1083 is the last index.
			assertEquals(1084, SDKUtils.loadStringsChunk(0));
			assertEquals(lang == 0 ? "English" : "Deutsch", SDKUtils.getHeaderString(lang, 0, null).toString());
			assertEquals(lang == 0 ? "Text 1083" : "Tekst 1083", SDKUtils.getString(1083, null).toString());
		}
	}
}
