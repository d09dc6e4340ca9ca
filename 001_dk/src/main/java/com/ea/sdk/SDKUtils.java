package com.ea.sdk;

import com.dalderel.ResourceBlock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * SDK services: set-up, debug logging, image creation, record storage, and text: strings by id
 * from per-language string chunks, bitmap fonts, wrapping, drawing and measuring.
 *
 * All data is big-endian, and every string is stored as DataInputStream.readUTF reads it (a u16
 * byte count, then modified UTF-8).
 *
 * Text header (the byte[] given to loadTextHeader):
 * <pre>
 *   u8  languageCount
 *   languageCount x {
 *       UTF code           locale code, e.g. "en" or "en-GB"; chooseLanguage matches it against
 *                          the microedition.locale property, and it names the chunk files
 *       u8  stringCount    header strings of this language, at least 1
 *       stringCount x UTF  header string 0 is the language's own name ("English", "Deutsch")
 *   }
 * </pre>
 *
 * Strings chunk n of language code xx (resource "/text_xx_n.bin", read by loadStringsChunk):
 * <pre>
 *   u16 firstId        string id of the chunk's first string
 *   u16 count
 *   count x UTF        strings firstId .. firstId + count - 1
 * </pre>
 * Strings may hold SDKString placeholders ("{0}") and forced line breaks (the character given to
 * wrapString, '|' in this game).
 *
 * Font (the SDKImage and byte[] given to loadFont): the image is a one-row strip of glyphs, as
 * high as the font, placed left to right with no gaps in the order the header lists them.
 * <pre>
 *   u8  spaceWidth     advance of any character the font has no glyph for (normally ' ')
 *   u8  charSpacing    pixels between two glyphs of a line
 *   s8  leading        pixels between two lines
 *   u16 glyphCount
 *   glyphCount x {
 *       u16 char       the character (a UTF-16 unit)
 *       u8  width      glyph width in pixels, and its place in the strip
 *   }
 * </pre>
 * A line is the image's height tall; the lines of a wrapped text are height + leading apart.
 */
public class SDKUtils
{
    /**
     *	Used in debug mode. Prepended to debug messages to show what class they come from.
     */
    private static String debugPrefix = null;

    /**
     * debugPrefix is set only when debug output is on.
     */
    static
    {
        if(SDKConfig.getDebugEnabled() == true)
        {
            debugPrefix = "SDKUtils::";
        }
    }

    /**
     *	The MIDlet's display, kept by init(SDKMIDlet); SDKSoundManager vibrates through it.
     */
    static Display display = null;

    /**
     *	Name of the record store holding the records saveRecord and loadRecord work on.
     */
    private static final String RECORD_STORE_NAME = "SDKRecords";

    /**
     *	Target of all text drawing.
     */
    private static SDKGraphics graphics = null;

    /**
     *	Locale code of each language in the text header, or null before loadTextHeader.
     */
    private static String[] languageCodes = null;

    /**
     *	Header strings by language; [lang][0] is the language's name.
     */
    private static String[][] headerStrings = null;

    /**
     * -1 until a header with at least one language is loaded; otherwise an index into
     * languageCodes.
     */
    private static int currentLanguage = -1;

    /**
     *	Loaded strings chunks, by chunk id; null where a chunk is not loaded.
     */
    private static String[][] chunkStrings = new String[0][];

    /**
     * Parallel to chunkStrings and always the same length; entry i is the string id of chunk i's
     * first string.
     */
    private static int[] chunkFirstIds = new int[0];

    /**
     *	The font used by every text call, as set by setFont.
     */
    private static Font font = null;

    /**
     * A loaded bitmap font; loadFont returns these as Objects.
     */
    private static final class Font
    {
        /**
         * The glyph strip; every glyph spans its full height.
         */
        SDKImage image;
        /**
         *	Glyph characters in ascending order, with their x in the strip and width.
         */
        char[] chars;
        /**
         * Parallel to chars: each glyph's x in the strip and its width. Shorts, so the strip must
         * stay under 32768 pixels wide.
         */
        short[] x;
        short[] widths;
        /**
         * The strip's height, which is also the line height.
         */
        int height;
        int spaceWidth;
        int charSpacing;
        int leading;
    }

    /**
     * One-time SDK set-up: keeps the MIDlet's Display and creates the record store.
     */
    static void init(SDKMIDlet m)
    {
        display = Display.getDisplay(m);

        RecordStore rs = null;
        try
        {
            // true creates the store when it does not exist yet.
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // Creates every slot up front, so slot n is always RMS record n + 1.
            addMissingRecords(rs, SDKAutoConstants.getMaxRecords());
        }
        catch (Exception e)
        {
            debug(debugPrefix + "init::cannot open the record store: " + e, 4);
        }
        // Also reached when opening failed; a null store is skipped.
        closeRecordStore(rs);
    }

    /**
     * Debug log; prints only when debug is enabled.
     * @param level 1 key trace, 2 frame statistics, 4 error or exception
     */
    static void debug(String msg, int level)
    {
        if(SDKConfig.getDebugEnabled() == true)
        {
            if (level == 4)
            {
                // Errors go to standard error, everything else to standard output.
                System.err.println(msg);
            }
            else
            {
                System.out.println(msg);
            }
        }
    }

    /**
     * Creates the graphics wrapper SDKCanvas paints through.
     */
    static SDKGraphics createGraphics()
    {
        return new SDKGraphicsMIDP2();
    }

    /**
     * Sets where text is drawn.
     */
    public static void setGraphics(SDKGraphics g)
    {
        graphics = g;
    }

    // Images

    /**
     * Decodes an image file (PNG) held in data[offset .. offset + length - 1].
     * @return the immutable image, or null when the data cannot be decoded
     */
    public static SDKImage createImage(byte[] data, int offset, int length)
    {
        try
        {
            SDKImageMIDP2 ret = new SDKImageMIDP2();
            // Image.createImage throws on data it cannot decode; that ends in the null return.
            ret.init(Image.createImage(data, offset, length));
            return ret;
        }
        catch (Exception e)
        {
            debug(debugPrefix + "createImage::cannot decode image: " + e, 4);
            return null;
        }
    }

    /**
     * Creates a mutable image, white, that can be drawn into through getGraphics.
     */
    public static SDKImage createImage(int width, int height)
    {
        SDKImageMIDP2 ret = new SDKImageMIDP2();
        ret.init(Image.createImage(width, height));
        return ret;
    }

    // Records

    /**
     * Stores data as record id, replacing what it held. Ids run from 0 to
     * SDKAutoConstants.getMaxRecords() - 1; they are RMS records 1 and up of one record store.
     */
    public static void saveRecord(int id, byte[] data)
    {
        if (id < 0 || id >= SDKAutoConstants.getMaxRecords())
        {
            debug(debugPrefix + "saveRecord::no record " + id, 4);
            return;
        }

        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // Creates the slot if init could not, because setRecord throws
            // InvalidRecordIDException for a record that does not exist.
            addMissingRecords(rs, id + 1);
            // null data is stored as zero bytes; e.g. slot 0 is written to RMS record 1.
            rs.setRecord(id + 1, data, 0, (data == null) ? 0 : data.length);
        }
        catch (Exception e)
        {
            debug(debugPrefix + "saveRecord::record " + id + " not saved: " + e, 4);
        }
        closeRecordStore(rs);
    }

    /**
     * @return the data last saved as record id, or null when nothing (or nothing but an empty
     *         array) was saved there or the store cannot be read
     */
    public static byte[] loadRecord(int id)
    {
        if (id < 0 || id >= SDKAutoConstants.getMaxRecords())
        {
            return null;
        }

        byte[] ret = null;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // getNextRecordID is one past the last record added; with no deletions every id below
            // it exists, so getRecord cannot fail on a missing record.
            if (id + 1 < rs.getNextRecordID())
            {
                // getRecord gives null for a record that holds no bytes.
                ret = rs.getRecord(id + 1);
            }
        }
        catch (Exception e)
        {
            debug(debugPrefix + "loadRecord::record " + id + " not loaded: " + e, 4);
        }
        closeRecordStore(rs);
        return ret;
    }

    /**
     * Records are never deleted, so adding empty records until there are count of them makes
     * record id n + 1 hold slot n.
     */
    private static void addMissingRecords(RecordStore rs, int count) throws Exception
    {
        // Example: an empty store has next id 1; for count 3 this adds records 1, 2 and 3 and
        // stops at next id 4.
        while (rs.getNextRecordID() <= count)
        {
            rs.addRecord(null, 0, 0);
        }
    }

    private static void closeRecordStore(RecordStore rs)
    {
        if (rs != null)
        {
            try
            {
                // A failed close is ignored; the store holds nothing unsaved.
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    // Languages and strings

    /**
     * Reads the text header (layout in the class comment) and makes language 0 current. Loaded
     * strings chunks are dropped.
     * @return the number of languages, or 0 when the header cannot be read
     */
    public static int loadTextHeader(byte[] header)
    {
        try
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(header));
            // One unsigned byte, so at most 255 languages.
            int numLanguages = dis.readUnsignedByte();
            String[] codes = new String[numLanguages];
            String[][] strings = new String[numLanguages][];
            for (int i = 0; i < numLanguages; i++)
            {
                codes[i] = dis.readUTF();
                strings[i] = new String[dis.readUnsignedByte()];
                for (int j = 0; j < strings[i].length; j++)
                {
                    strings[i][j] = dis.readUTF();
                }
            }

            // The fields change only after the whole header parsed, so a bad header leaves the old
            // languages and chunks in place.
            languageCodes = codes;
            headerStrings = strings;
            // A header with no languages leaves no current language, and loadStringsChunk then
            // refuses every chunk.
            currentLanguage = (numLanguages > 0) ? 0 : -1;
            // Chunks are dropped because their files were named by the old language codes.
            chunkStrings = new String[0][];
            chunkFirstIds = new int[0];
            return numLanguages;
        }
        catch (Exception e)
        {
            debug(debugPrefix + "loadTextHeader::bad text header: " + e, 4);
            return 0;
        }
    }

    /**
     * Picks a language and makes it current (see setCurrentLanguage): preferred when it is a valid
     * index, otherwise the language whose code matches the microedition.locale property (the whole
     * code first, then just its first two letters), otherwise language 0.
     * @return the language chosen, or -1 when no text header is loaded
     */
    public static int chooseLanguage(int preferred)
    {
        if (languageCodes == null || languageCodes.length == 0)
        {
            return -1;
        }

        int chosen = -1;
        // A valid preferred index wins without the locale being looked at.
        if (preferred >= 0 && preferred < languageCodes.length)
        {
            chosen = preferred;
        }
        else
        {
            String locale = System.getProperty("microedition.locale");
            if (locale != null)
            {
                // Normalized so that "en_GB", "EN-gb" and "en-GB" all compare equal.
                locale = locale.replace('_', '-').toLowerCase();
                for (int i = 0; i < languageCodes.length && chosen == -1; i++)
                {
                    if (languageCodes[i].replace('_', '-').toLowerCase().equals(locale))
                    {
                        chosen = i;
                    }
                }
                // Runs only when no code matched exactly; the first language sharing the first two
                // letters wins, e.g. locale "de-AT" picks "de".
                for (int i = 0; i < languageCodes.length && chosen == -1; i++)
                {
                    String code = languageCodes[i].toLowerCase();
                    // Both lengths are checked so substring cannot throw.
                    if (code.length() >= 2 && locale.length() >= 2 && code.substring(0, 2).equals(locale.substring(0, 2)))
                    {
                        chosen = i;
                    }
                }
            }
            if (chosen == -1)
            {
                chosen = 0;
            }
        }

        // Also reloads the loaded chunks in the chosen language.
        setCurrentLanguage(chosen);
        return chosen;
    }

    /**
     * @return the current language, or -1 when no text header is loaded
     */
    public static int getCurrentLanguage()
    {
        return currentLanguage;
    }

    /**
     * Makes lang the current language and reloads every loaded strings chunk in it.
     * @return false when lang is not a language of the text header (nothing changes then), or when
     *         a chunk could not be reloaded (that chunk keeps its old strings)
     */
    public static boolean setCurrentLanguage(int lang)
    {
        if (languageCodes == null || lang < 0 || lang >= languageCodes.length)
        {
            return false;
        }

        // Set before reloading, because loadStringsChunk builds its file name from
        // currentLanguage.
        currentLanguage = lang;
        boolean ok = true;
        for (int i = 0; i < chunkStrings.length; i++)
        {
            // Only loaded chunks are reloaded; freed ones stay free.
            if (chunkStrings[i] != null && loadStringsChunk(i) < 0)
            {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Loads strings chunk id of the current language from the resource "/text_&lt;code&gt;_&lt;id&gt;.bin"
     * (layout in the class comment), replacing that chunk if it was loaded.
     * @return the number of strings loaded, or -1 when the chunk cannot be read (a chunk loaded
     *         before is then kept)
     */
    public static int loadStringsChunk(int id)
    {
        // currentLanguage is -1 whenever no header with languages is loaded.
        if (currentLanguage < 0 || id < 0)
        {
            return -1;
        }

        // Example: code "en" and id 2 give "/text_en_2.bin".
        String name = "/text_" + languageCodes[currentLanguage] + "_" + id + ".bin";
        InputStream is = null;
        try
        {
            is = ResourceBlock.getResourceAsStream(name);
            if (is == null)
            {
                debug(debugPrefix + "loadStringsChunk::missing " + name, 4);
                return -1;
            }
            DataInputStream dis = new DataInputStream(is);
            int firstId = dis.readUnsignedShort();
            String[] strings = new String[dis.readUnsignedShort()];
            for (int i = 0; i < strings.length; i++)
            {
                strings[i] = dis.readUTF();
            }

            // Every string is read before anything is stored, so a read failure leaves the tables
            // as they were. The tables only grow, to id + 1 entries.
            if (id >= chunkStrings.length)
            {
                String[][] grownStrings = new String[id + 1][];
                int[] grownIds = new int[id + 1];
                System.arraycopy(chunkStrings, 0, grownStrings, 0, chunkStrings.length);
                System.arraycopy(chunkFirstIds, 0, grownIds, 0, chunkFirstIds.length);
                chunkStrings = grownStrings;
                chunkFirstIds = grownIds;
            }
            chunkStrings[id] = strings;
            chunkFirstIds[id] = firstId;
            return strings.length;
        }
        catch (Exception e)
        {
            debug(debugPrefix + "loadStringsChunk::bad " + name + ": " + e, 4);
            return -1;
        }
        finally
        {
            // The stream is closed on every path, including the early return.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Drops strings chunk id; its strings read as empty until it is loaded again.
     */
    public static void freeStringsChunk(int id)
    {
        if (id >= 0 && id < chunkStrings.length)
        {
            // The table keeps its length; only the entry is cleared.
            chunkStrings[id] = null;
        }
    }

    /**
     * Gets string id from the loaded strings chunks of the current language.
     * @param def a string to fill and return, or null for a new one
     * @return def (or the new string) holding the text; empty when no loaded chunk has the id
     */
    public static SDKString getString(int id, SDKString def)
    {
        String text = null;
        // When chunk ranges overlap, the lowest chunk index that covers the id wins.
        for (int i = 0; i < chunkStrings.length && text == null; i++)
        {
            // Example: firstId 100 with 20 strings covers ids 100..119, and id 105 is entry 5.
            if (chunkStrings[i] != null && id >= chunkFirstIds[i] && id < chunkFirstIds[i] + chunkStrings[i].length)
            {
                text = chunkStrings[i][id - chunkFirstIds[i]];
            }
        }
        if (text == null)
        {
            debug(debugPrefix + "getString::string " + id + " is not loaded", 4);
            // A missing id still gives a non-null, empty result.
            text = "";
        }
        return fill(def, text);
    }

    /**
     * Gets header string id of language stringsRange; header string 0 is the language's name.
     * @param def a string to fill and return, or null for a new one
     * @return def (or the new string) holding the text; empty when the header has no such string
     */
    public static SDKString getHeaderString(int stringsRange, int id, SDKString def)
    {
        String text = "";
        // stringsRange is a language index into the header.
        if (headerStrings != null && stringsRange >= 0 && stringsRange < headerStrings.length
                && id >= 0 && id < headerStrings[stringsRange].length)
        {
            text = headerStrings[stringsRange][id];
        }
        else
        {
            debug(debugPrefix + "getHeaderString::no header string " + id + " for language " + stringsRange, 4);
        }
        return fill(def, text);
    }

    private static SDKString fill(SDKString def, String text)
    {
        if (def == null)
        {
            return new SDKString(text);
        }
        // Refilling def avoids a new allocation per call.
        def.set(text);
        return def;
    }

    // Fonts

    /**
     * Builds a bitmap font from its glyph strip and header (layout in the class comment).
     * @return the font, to be passed to setFont, or null when the header cannot be read
     */
    public static Object loadFont(SDKImage fontImage, byte[] header)
    {
        try
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(header));
            Font f = new Font();
            f.image = fontImage;
            // The line height comes from the image, not from the header.
            f.height = fontImage.getHeight();
            f.spaceWidth = dis.readUnsignedByte();
            f.charSpacing = dis.readUnsignedByte();
            // Signed, so a negative leading makes lines overlap.
            f.leading = dis.readByte();
            int n = dis.readUnsignedShort();
            f.chars = new char[n];
            f.x = new short[n];
            f.widths = new short[n];
            // x advances in header order, because the strip is laid out in that order; sorting
            // only reorders the lookup arrays.
            int x = 0;
            for (int i = 0; i < n; i++)
            {
                // Insertion by character, so glyphs can be found by binary search.
                char ch = (char)dis.readUnsignedShort();
                int w = dis.readUnsignedByte();
                int j = i;
                // Example: header 'b' (width 5) then 'a' (width 4) sorts to 'a' at x 5 and 'b' at
                // x 0.
                while (j > 0 && f.chars[j - 1] > ch)
                {
                    f.chars[j] = f.chars[j - 1];
                    f.x[j] = f.x[j - 1];
                    f.widths[j] = f.widths[j - 1];
                    j--;
                }
                f.chars[j] = ch;
                f.x[j] = (short)x;
                f.widths[j] = (short)w;
                x += w;
            }
            return f;
        }
        catch (Exception e)
        {
            debug(debugPrefix + "loadFont::bad font header: " + e, 4);
            return null;
        }
    }

    /**
     * Sets the font every text call uses; fontData is a result of loadFont.
     */
    public static void setFont(Object fontData)
    {
        // Every measuring and drawing call reads font, so this must come first; anything not
        // returned by loadFont fails the cast.
        font = (Font)fontData;
    }

    /**
     * @return the distance between the tops of two lines of the current font
     */
    public static int getLineSize()
    {
        // Example: height 12 and leading 2 give 14.
        return font.height + font.leading;
    }

    /**
     * @return the advance of a space in the current font
     */
    public static int getSpaceSpacing()
    {
        // A font with no ' ' glyph gives spaceWidth.
        return charWidth(font, ' ');
    }

    /**
     * @return the pixels between two lines of the current font
     */
    public static int getLeadingSpacing()
    {
        return font.leading;
    }

    /**
     * @return the index of ch in the font's glyphs, or -1 when it has no glyph
     */
    private static int glyphIndex(Font f, char ch)
    {
        int low = 0;
        int high = f.chars.length - 1;
        while (low <= high)
        {
            // The unsigned shift keeps the midpoint correct even if low + high overflows.
            int mid = (low + high) >>> 1;
            if (f.chars[mid] < ch)
            {
                low = mid + 1;
            }
            else if (f.chars[mid] > ch)
            {
                high = mid - 1;
            }
            else
            {
                return mid;
            }
        }
        return -1;
    }

    private static int charWidth(Font f, char ch)
    {
        int i = glyphIndex(f, ch);
        // Characters without a glyph advance by spaceWidth.
        return (i < 0) ? f.spaceWidth : f.widths[i];
    }

    // Measuring and drawing

    /**
     * @return the width of the whole string in the current font
     */
    public static int getStringSize(SDKString text)
    {
        return getSubStringSize(text, 0, text.count);
    }

    /**
     * @return the width of the length characters from index from, in the current font: their
     *         widths plus the font's spacing between each two
     */
    public static int getSubStringSize(SDKString text, int from, int length)
    {
        if (length <= 0)
        {
            return 0;
        }
        // Spacing goes only between characters; e.g. widths 5, 6, 5 with spacing 1 give 2 + 16 =
        // 18.
        int width = (length - 1) * font.charSpacing;
        for (int i = from; i < from + length; i++)
        {
            // from + length must not exceed length(); only value's capacity is checked here.
            width += charWidth(font, text.value[i]);
        }
        return width;
    }

    /**
     * Draws the string on one line with the current font.
     * @param anchor Graphics anchor bits; 0 means TOP | LEFT
     */
    public static void drawString(SDKString text, int x, int y, int anchor)
    {
        drawSubString(text, 0, text.count, x, y, anchor);
    }

    /**
     * Draws the length characters from index from on one line with the current font.
     * Horizontally the anchor may be LEFT, HCENTER or RIGHT; vertically TOP, VCENTER, BOTTOM or
     * BASELINE, where the baseline is the bottom of the glyphs. 0 means TOP | LEFT.
     */
    public static void drawSubString(SDKString text, int from, int length, int x, int y, int anchor)
    {
        // HCENTER is tested before RIGHT, so if both are set the text is centered. Halving
        // truncates: width 15 shifts by 7.
        if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= getSubStringSize(text, from, length) / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= getSubStringSize(text, from, length);
        }

        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= font.height / 2;
        }
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
        {
            y -= font.height;
        }

        for (int i = from; i < from + length; i++)
        {
            int glyph = glyphIndex(font, text.value[i]);
            if (glyph < 0)
            {
                x += font.spaceWidth;
            }
            else
            {
                // A zero-width glyph draws nothing but still gets charSpacing after it.
                if (font.widths[glyph] > 0)
                {
                    graphics.drawRegion(font.image, font.x[glyph], 0, font.widths[glyph], font.height, 0, x, y, Graphics.TOP | Graphics.LEFT);
                }
                x += font.widths[glyph];
            }
            x += font.charSpacing;
        }
    }

    /**
     * Splits the string into lines no wider than width in the current font. Lines break after the
     * last space that fits (a word wider than a line is cut), and at every breakChar, which is not
     * drawn. Spaces at the end of a line, and at the start of a line that follows a wrap, are left
     * out of it.
     * @param runs an array to fill and return when it is long enough, or null
     * @param breakChar the forced line break character; every caller passes '|'
     * @return runs[0] the number of lines; then for line k (from 1) runs[2k - 1] the index of its
     *         first character and runs[2k] its length
     */
    public static short[] wrapString(SDKString text, short[] runs, int width, short breakChar)
    {
        // A given array is reused only when it holds the count and at least one line.
        if (runs == null || runs.length < 3)
        {
            // Count plus room for 4 lines.
            runs = new short[1 + 2 * 4];
        }

        char[] v = text.value;
        int n = text.count;
        int lines = 0;
        int pos = 0;
        while (pos < n)
        {
            int lineStart = pos;
            int lineEnd;
            int next;
            int lineWidth = 0;
            int lastSpace = -1;
            int i = pos;
            while (true)
            {
                if (i == n)
                {
                    lineEnd = n;
                    next = n;
                    break;
                }
                char ch = v[i];
                // The break character is left out, and unlike after a wrap, spaces following it
                // stay at the start of the next line.
                if (ch == (char)breakChar)
                {
                    lineEnd = i;
                    next = i + 1;
                    break;
                }
                // charSpacing counts only before the second and later characters.
                int w = lineWidth + charWidth(font, ch) + ((i > lineStart) ? font.charSpacing : 0);
                // A line always takes at least one character, so even a width narrower than one
                // glyph moves forward.
                if (w > width && i > lineStart)
                {
                    // The character that overflows is a space: the line ends before it.
                    if (ch == ' ')
                    {
                        lineEnd = i;
                        next = i + 1;
                    }
                    else if (lastSpace > lineStart)
                    {
                        lineEnd = lastSpace;
                        next = lastSpace + 1;
                    }
                    else
                    {
                        // No usable space: the word is cut here and continues on the next line.
                        lineEnd = i;
                        next = i;
                    }
                    // The next line starts at its first non-space character.
                    while (next < n && v[next] == ' ')
                    {
                        next++;
                    }
                    break;
                }
                if (ch == ' ')
                {
                    lastSpace = i;
                }
                lineWidth = w;
                i++;
            }

            // A line of spaces only ends up with length 0.
            while (lineEnd > lineStart && v[lineEnd - 1] == ' ')
            {
                lineEnd--;
            }

            lines++;
            if (runs.length < 1 + 2 * lines)
            {
                short[] grown = new short[1 + 4 * lines];
                System.arraycopy(runs, 0, grown, 0, runs.length);
                runs = grown;
            }
            // Entries are shorts, so starts and lengths must stay below 32768.
            runs[2 * lines - 1] = (short)lineStart;
            runs[2 * lines] = (short)(lineEnd - lineStart);
            pos = next;
        }

        // Empty text gives 0 lines.
        runs[0] = (short)lines;
        return runs;
    }

    /**
     * Draws numLines lines of a wrapString result, from line firstLine (counted from 1), each
     * lines getLineSize() below the one before. The anchor's horizontal part places each line; its
     * vertical part places the block of lines drawn (BASELINE as BOTTOM).
     */
    public static void drawWrappedString(SDKString text, short[] runs, int firstLine, int numLines, int x, int y, int anchor)
    {
        if (firstLine < 1)
        {
            numLines += firstLine - 1;
            firstLine = 1;
        }
        // Clamped to the lines runs actually holds.
        if (firstLine + numLines - 1 > runs[0])
        {
            numLines = runs[0] - firstLine + 1;
        }
        if (numLines <= 0)
        {
            return;
        }

        int lineSize = font.height + font.leading;
        // No leading after the last line; e.g. 3 lines, height 12 and leading 2 give 3 * 14 - 2 =
        // 40.
        int blockHeight = numLines * lineSize - font.leading;
        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= blockHeight / 2;
        }
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
        {
            y -= blockHeight;
        }

        // The vertical bits have been applied to the block already, so each line is drawn with
        // TOP.
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        for (int line = firstLine; line < firstLine + numLines; line++)
        {
            drawSubString(text, runs[2 * line - 1], runs[2 * line], x, y, horizontal | Graphics.TOP);
            y += lineSize;
        }
    }
}
