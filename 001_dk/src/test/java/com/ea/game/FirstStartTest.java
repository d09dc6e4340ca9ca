package com.ea.game;

import org.junit.Test;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstStartTest
{
	/** Loading ends in the language list; the choice is stored, and the next start goes straight to the sound prompt in it. */
	@Test
	public void languageThenSoundPromptAndTheLanguageIsKept() throws Exception
	{
		start();
		awaitMenu(4);
		assertEquals(12, get(MAIN, "initCounter"));
		press(DOWN, FIRE);
		awaitMenu(5);
		assertEquals(1, settings()[28]);
		press(LSK);
		awaitMenu(6);
		assertTrue((Boolean) get("dk.torlatro.rflib.audio.PMAudio", "isEnabled"));

		restart();
		awaitMenu(5);
		assertEquals(1, call("com.ea.sdk.SDKUtils", "getCurrentLanguage"));
	}
}
