/*
 * Walks the main menu by key presses, checking the menu state or the shared screen each item
 * opens, then confirms Exit and checks that the MIDlet stops.
 */
package com.ea.game;

import org.junit.Test;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainMenuTest
{
	/** Goals, Options, Help (a topic), About open and close; Exit asks first, then ends the MIDlet. */
	@Test
	public void eachItemOpensAndExitEndsTheMidlet() throws Exception
	{
		toMainMenu();
		press(DOWN, FIRE);
		awaitMenu(8);
		press(RSK);
		awaitMenu(7);
		press(DOWN, FIRE);
		assertEquals(0, shared());
		press(BACK, DOWN, FIRE);
		assertEquals(3, shared());
		press(FIRE);
		assertEquals(4, shared());
		press(BACK, BACK, DOWN, FIRE);
		assertEquals(5, shared());
		// Exit opens no shared screen (-1) but menu state 19, its question; RSK declines back to 7
		// with the cursor still on Exit, so FIRE asks again and LSK accepts.
		press(BACK, DOWN, FIRE);
		assertEquals(-1, shared());
		assertEquals(19, menu());
		press(RSK);
		assertEquals(7, menu());
		press(FIRE, LSK);
		await(() -> !running(), 10000);
		assertFalse((Boolean) get("com.ea.sdk.SDKMIDlet", "running"));
	}
}
