/*
 * Checks the menu music through the sound manager's players array, whose entry 2 holds it. It must
 * be started at a volume above zero. The sound option must turn audio off and free that player,
 * then bring it back when chosen again.
 */
package com.ea.game;

import javax.microedition.media.Player;

import org.junit.Test;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SoundTest
{
	/** With sound on the menu music plays at a volume above zero; the sound option stops and restarts it. */
	@Test
	public void menuMusicFollowsTheSoundOption() throws Exception
	{
		toMainMenu();
		assertMusicPlays();
		// Two steps down and two fires turn sound off.
		press(DOWN, DOWN, FIRE, FIRE);
		assertEquals(false, get("dk.torlatro.rflib.audio.PMAudio", "isEnabled"));
		// With sound off the music player entry is null, not just paused.
		assertNull(((Object[]) field(manager(), "players"))[2]);
		press(FIRE);
		assertMusicPlays();
	}

	private static Object manager() throws Exception
	{
		return call("com.ea.sdk.SDKSoundManager", "getManager");
	}

	private static void assertMusicPlays() throws Exception
	{
		Player music = (Player) ((Object[]) field(manager(), "players"))[2];
		assertEquals(Player.STARTED, music.getState());
		assertTrue((Integer) field(manager(), "volume") > 0);
	}
}
