package com.ea.game;

import org.junit.Test;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest
{
	/**
	 * An empty slot: create-a-sim (an empty name refused) starts a new game; after the next start
	 * the used slot continues it; then the slot is deleted.
	 */
	@Test
	public void createContinueAndDelete() throws Exception
	{
		// An empty name must be refused: the left soft key leaves the game on menu 13.
		toMainMenu();
		toNameEntry();
		call(RMS, "Rms_setSimNameLength", 0);
		press(LSK);
		assertEquals(13, menu());
		nameAndStart();
		saveToMenu();
		assertTrue(((boolean[]) get(RMS, "Rms_GSActiveGame"))[0]);

		restart();
		toMainMenu();
		press(FIRE);
		awaitMenu(14);
		assertEquals("BB", String.valueOf(((Object[]) get(RMS, "Rms_simNameStrings"))[0]));
		// Continuing slot 0 loads its record into m_simData, so the traits checked next come from
		// the save.
		press(FIRE);
		await(() -> state() == 0 && (Integer) get(IN_GAME, "m_state") == 5, 30000);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4 }, ((byte[][]) field(get(MAIN, "m_simData"), "d_simTraits"))[0]);
		saveToMenu();

		press(FIRE);
		awaitMenu(14);
		press(DOWN, DOWN, DOWN, FIRE);
		awaitMenu(15);
		press(FIRE);
		awaitMenu(16);
		press(LSK);
		awaitMenu(14);
		// After the delete, slot 0 no longer counts as an active game.
		assertFalse(((boolean[]) get(RMS, "Rms_GSActiveGame"))[0]);
	}
}
