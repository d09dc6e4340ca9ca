/*
 * Opens Options from the main menu, switches four settings off and checks the stored record, then
 * goes through the language screen and resets everything saved.
 */
package com.ea.game;

import java.util.Arrays;

import org.junit.Test;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class OptionsTest
{
	/** Vibration, tutorials, autonomy and save prompts toggle into the settings record; then language and reset all. */
	@Test
	public void optionsToggleAndAreSaved() throws Exception
	{
		toMainMenu();
		press(DOWN, DOWN, FIRE);
		assertEquals(0, shared());
		// Bytes 8 to 11 of the settings record hold the four toggles, each 1 before any is
		// switched.
		assertArrayEquals(new byte[] { 1, 1, 1, 1 }, Arrays.copyOfRange(settings(), 8, 12));
		press(DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
		assertEquals(false, get("dk.torlatro.skeleton.Camera", "PMVibrate_on"));
		assertEquals(false, get(RMS, "Rms_GSSavePrompts"));
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, Arrays.copyOfRange(settings(), 8, 12));

		// Screen 6 lists the languages; the second one's FIRE stores 1 at byte 28 and returns to
		// Options.
		press(DOWN, FIRE);
		assertEquals(6, shared());
		press(DOWN, FIRE);
		assertEquals(0, shared());
		assertEquals(1, settings()[28]);

		((boolean[]) get(RMS, "Rms_GSActiveGame"))[2] = true;
		set(RMS, "Rms_GlobalDreamsComplete", 5L);
		// Reset asks first and LSK accepts; the slot flag and dream count set just above give it
		// something to clear.
		press(DOWN, FIRE, LSK);
		assertEquals(-1, shared());
		assertEquals(0L, get(RMS, "Rms_GlobalDreamsComplete"));
		assertEquals(false, ((boolean[]) get(RMS, "Rms_GSActiveGame"))[2]);
		assertEquals(0, settings()[79]); // slot 2's active flag, the record's last byte
	}
}
