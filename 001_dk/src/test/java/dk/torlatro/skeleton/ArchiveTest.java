package dk.torlatro.skeleton;

import java.util.Arrays;

import org.junit.Test;

import dk.torlatro.rflib.audio.PMAudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The archive: /head.bfc finds each file the code names by the CRC of its name, in /0.bfc. */
public class ArchiveTest
{
	private static String start(byte[] data, int n)
	{
		return new String(data, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	public void everyNamedFileIsFound() throws Exception
	{
		GameConstants.PMFile_initBFC();
		Main.loadSounds();
		String[] names = Intro.ResourceConstants_RESOURCE_FILENAMES_LIST;
		// From the last file back to the first, so each read reopens the data file.
		for (int i = names.length - 1; i >= 0; i--)
		{
			byte[] data = GameConstants.PMFile_fileToByteArray(names[i]);
			// The first 76 named resources must start with the PNG signature, and every later one
			// must not.
			assertEquals(names[i], i < 76, start(data, 4).equals("\u0089PNG"));
		}
		for (String sound : PMAudio.files)
		{
			assertTrue(sound, start(GameConstants.PMFile_fileToConstByteArray(sound), 4).matches("MThd|RIFF"));
		}
		byte[] colors = GameConstants.PMFile_fileToByteArray("color.bin");
		// The unsigned first byte counts the 4-byte entries after it: a first byte of 3 means 13
		// bytes in all.
		assertEquals(1 + 4 * (colors[0] & 0xFF), colors.length);
		assertArrayEquals(colors, GameConstants.PMFile_fileToByteArray("color.bin"));
		assertNull(GameConstants.PMFile_fileToConstByteArray("missing.bin"));
	}
}
