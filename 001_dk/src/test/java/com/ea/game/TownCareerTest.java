package com.ea.game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.ea.game.InGameTest.*;
import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The town map, districts, work and career, dreams, chance cards, quests and events of a new game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownCareerTest
{
	static final String SIM_DATA = "dk.torlatro.skeleton.SimData", EVENT = "dk.torlatro.skeleton.Event";

	static byte mapMode() throws Exception
	{
		return (Byte) get(IN_GAME, "m_mapMode");
	}

	/** Waits for the next scene (map mode) to play, past the loading. */
	static void awaitScene(int mode) throws Exception
	{
		await(() -> state() == 0 && inGame() == 5 && mapMode() == mode, 30000);
		awaitPlay();
	}

	static int money() throws Exception
	{
		return (Integer) field(simData(), "m_money");
	}

	static int career() throws Exception
	{
		return (Integer) invoke(simData(), "getSimCareer", 0);
	}

	static int level() throws Exception
	{
		return (Integer) invoke(simData(), "getSimCareerLevel", 0);
	}

	/** Fires at an object and picks one of its actions in the context menu. */
	static void act(Object object, int action) throws Exception
	{
		fireAt(object);
		pick("m_contextMenuItems", "m_contextMenuActions", action);
	}

	/** The game clock set to a minute of the current day. */
	static void setTime(int minute) throws Exception
	{
		setField(simData(), "m_timeTotal", time() / 1440 * 1440 + minute);
	}

	@Test
	public void a_theTownMapADistrictAndHomeEachLoadTheirMapPastTheSavePromptThatSaves() throws Exception
	{
		toMainMenu();
		newGame();
		awaitScene(0);
		noDreams();
		byte[] saved = (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 1);
		setField(simData(), "m_money", 4321);
		shortcut(51);
		assertEquals(3, inGame());
		press(LSK); // saves
		awaitScene(2);
		assertFalse(java.util.Arrays.equals(saved, (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 1)));
		assertEquals(objectOfType(100).getClass(), objectOfType(111).getClass());
		act(objectOfType(111), 184);
		await(() -> inGame() == 3, 30000);
		press(RSK);
		awaitScene(1);
		assertEquals(79, get(MAIN, "m_nextZoomMapId"));
		assertTrue(objectOfType(116) != null && objectOfType(3) != null);
		shortcut(51);
		press(RSK);
		awaitScene(2);
		shortcut(49);
		press(RSK);
		awaitScene(0);
		assertEquals(4321, money());
	}
}
