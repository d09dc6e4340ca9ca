package dk.torlatro.rflib.graphics;

import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.system.PMSystem;

import javax.microedition.lcdui.Image;

/**
 * Rebuilds standard PNG files from a compact stored form, using a template file for fixed chunk
 * bytes and a separate palette file.
 */
public class PMImage
{
	private static byte[] PNGDAT = null;
	private static int pal_flag;
	private static int pal_colors;
	private static int PAL_check;
	private static byte[] pal;
	
	/**
	 * DAT layout as read here: byte 0 colour type (2 RGB, 3 palettized), bytes 2..5 size bytes,
	 * 6..9 IHDR CRC, 10..13 IDAT CRC, 14..17 checksum, image data from 18. The template is loaded
	 * once and cached.
	 */
	public static byte[] readEnhancedPIM(byte[] DAT, short PAL)
	{
		//
		// Read PIMG chunk defaults!
		
		if (PNGDAT == null)
		{
			PNGDAT = PMFile.fileToByteArray((short) 0xdee7);
		}
		
		//
		// Input data
		byte[] TMP = DAT;
		byte[] OUT;

		int offs = 2;

		//
		// Calculate output size!
		int size = 12 /* NO_IN */+ TMP.length - offs + 4 /* IDAT */;
		
		// Size of IHDR
		size += 12 /* NO_IN */+ 13 /* IHDR */+ 4 /* IDAT */;

		offs += 16;

		// Quality flags
		int Q_RGB = 0; // RGB image?
		int Q_PAL = 0; // Palettized?

		//
		// Set quality flags

		if (TMP[0] == 2) // RGB?
		{
			Q_RGB = 1;
		}
		else if (TMP[0] == 3) // Palettized?
		{
			Q_PAL = 1;
		}

		// Palettized?
		if (Q_PAL != 0)
		{
			readPal(PAL);
			size += 12 /* NO_IN */+ pal_colors * 3 /* PLTE */;

			// Adds a 13-byte tRNS chunk only when bit 0 of the palette flag is set.
			size += 13 * (pal_flag & 1); // Mask table
		}

		// tRNS for RGB
		if (Q_RGB != 0)
		{
			size += 18;
		}

		// Output is written as the template header, IHDR, optional PLTE/tRNS, IDAT, then IEND; the
		// size computed above must match this order.
		OUT = new byte[size];
		int p = 0;

		// Fill
		System.arraycopy(PNGDAT, 0, OUT, 0, 29);

		// Set width/height
		OUT[8 + 10] = TMP[2 + 0];
		OUT[8 + 11] = TMP[2 + 1];
		OUT[8 + 14] = TMP[2 + 2];
		OUT[8 + 15] = TMP[2 + 3];

		// Set IHDR CRC
		OUT[29] = TMP[6];
		OUT[30] = TMP[7];
		OUT[31] = TMP[8];
		OUT[32] = TMP[9];

		// Set color type

		if (Q_PAL != 0)
		{
			OUT[25] = 3;
		}
		else
		{
			OUT[25] = TMP[0];
		}

		//Insert palette data
		p = 33;
		if (Q_PAL != 0)
		{
			byte[] intdata = intToBytes(pal_colors * 3);

			System.arraycopy(intdata, 0, OUT, p, 4);
			p += 4;

			//PLTE chunk mark

			System.arraycopy(PNGDAT, 42, OUT, p, 4);
			p += 4;

			// Input data

			System.arraycopy(pal, 0, OUT, p, pal.length);
			p += pal.length;

			//CRC

			System.arraycopy(intToBytes(PAL_check), 0, OUT, p, 4);

			p += 4;

			//tRNS

			if (((pal_flag & 1) == 1))
			{
				System.arraycopy(PNGDAT, 29, OUT, p, 13);

				p += 13;
			}

		}

		//tRNS for RGB

		if (Q_RGB != 0)
		{
			System.arraycopy(PNGDAT, 64, OUT, p, 18);
			p += 18;
		}

		// Insert IDAT

		System.arraycopy(intToBytes(TMP.length - 0 - offs + 4), 0, OUT, p, 4);
		System.arraycopy(PNGDAT, 46, OUT, p + 4, 4);
		System.arraycopy(TMP, 0 + offs, OUT, p + 8, TMP.length - 0 - offs);
		p += TMP.length - 0 - offs + 8;

		// Append checksum and IDAT CRC

		System.arraycopy(TMP, 14, OUT, p, 4);
		System.arraycopy(TMP, 10, OUT, p + 4, 4);
		// Copy IEND
		System.arraycopy(PNGDAT, 52, OUT, p + 8, 12);
		// The palette buffer is dropped after each image, so readPal must run again for the next
		// one.
		pal = null;
		
		return OUT;
	}
	
	/**
	 * Big-endian, as PNG lengths and CRCs require: 0x01020304 gives {1,2,3,4}.
	 */
	public static byte[] intToBytes(int intValue)
	{
		byte[] buf = new byte[4];
		buf[0] =(byte) ((intValue >>24) & 0xFF);
		buf[1] =(byte) ((intValue >>16)  & 0xFF);
		buf[2] =(byte) ((intValue >>8) & 0xFF);
		buf[3] =(byte) ((intValue) & 0xFF);
		
		return buf;
	}
	
	public static void readPal(String name)
	{
		readPal(PMFile.calcCRC(name));
		
	}
	public static void readPal(short id)
	{
		PMFile.openFile(id);
		pal_flag = PMFile.readByte();
		// Stored as count minus one, so 1..256 colours fit in one byte.
		pal_colors = PMFile.readUnsignedByte() + 1;
		PAL_check = PMFile.readInt() ;
		
		pal = new byte[pal_colors * 3];
		PMFile.read(pal, 0, pal.length);
			
		PMFile.closeFile();
	}
	
	public static Image loadImage(String img, String palette)
	{
		return loadImage(PMFile.calcCRC(img), PMFile.calcCRC(palette));
	}
	public static Image loadImage(short img, short palette)
	{
		return loadImage(img, (int)palette);		
	}
	
	public static Image loadImage(short img, int palette)
	{
		Image pimage = null;
		byte[] data = PMFile.fileToConstByteArray(img);
		
		if (data == null)
			return null;
		
		// Check if PNG
		if ( (data[0] != (byte)137) && (data[1] != 80))
		{
			data = PMImage.readEnhancedPIM((data), (short)palette);
		}
		
		pimage = Image.createImage(data,0, data.length);		
		
		System.gc();
		
		PMSystem.sleep(10);
			
		return pimage;
	}
	
	public static int[] loadRGBA(String img, String palette, String alpha)
	{
		return loadRGBA(PMFile.calcCRC(img), PMFile.calcCRC(palette), PMFile.calcCRC(alpha));
	}
	
	
	public static int[] loadRGBA(short img, short palette, int alpha)
	{
		// Load image
			
		Image image = PMImage.loadImage(img, palette);
		
		if (image == null)
		{			
			return null;
		}
		
		int width = image.getWidth();
		int height = image.getHeight();

		// Create output
		int[] out = new int[2 + width * height];
		out[0] = width;
		out[1] = height;
		
		// Get RGB values
		image.getRGB(out, 2, width, 0, 0, width, height);
		// Every non-transparent pixel gets the same alpha from the low byte of alpha; opaque
		// magenta is first made fully transparent, so it keeps alpha 0.
		int a = (alpha & 0xFF) << 24;
		// Add alpha to pixels
		for (int i = 2; i < out.length; i++)
		{
			// Check if opaque magenta
			if (out[i] == 0xFFFF00FF)
			{
				out[i] = 0xFF00FF; // Make it fully transparent
			}
			
			if ((out[i] & 0xff000000) != 0)
			{
				out[i] = (out[i] & 0xffffff) | a;
			}
		}

		return out;
	}
	
	public static int[] loadRGBA(short img, short palette, short alpha)
	{
		// Load image
		Image image = PMImage.loadImage(img, palette);			
		if ( image == null) { return null;}

		int width = image.getWidth();
		int height = image.getHeight();

		// Create output
		int[] out = new int[2 + width * height];
		out[0] = width;
		out[1] = height;

		// Get RGB values
		image.getRGB(out, 2, width, 0, 0, width, height);

		// Get alpha values
		byte[] alf = PMFile.fileToConstByteArray(alpha);	
		if ( alf != null)
		{
			// Add alpha to pixels
			for (int i = 0; i < alf.length; i++)
			{
				// Add alpha to pixel i
				out[i+2] = (out[i+2]&0x00ffffff)+((int)alf[i]<<24);
			}
		}
		return out;
	}
}
