package com.ea.game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new game at home (StateInGame, in-game state 5), played with keys, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameTest
{
	static final String CURSOR = "dk.torlatro.skeleton.Cursor";

	static int inGame() throws Exception
	{
		return (Integer) get(IN_GAME, "m_state");
	}

	static Object simData() throws Exception
	{
		return get(MAIN, "m_simData");
	}

	static Object player() throws Exception
	{
		return call(IN_GAME, "getPlayerSim");
	}

	static int action(Object sim) throws Exception
	{
		return (Integer) field(sim, "m_simAction");
	}

	static int[] motives() throws Exception
	{
		return (int[]) field(simData(), "m_motiveLevelsF");
	}

	/** Fires through the popups (new dream, tutorials, message boxes) until the home plays. */
	static void awaitPlay() throws Exception
	{
		// Polls every 300 ms for up to 30 s, then fails with the state it got stuck in.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; )
		{
			Thread.sleep(300);
			if (inGame() == 5 && !(Boolean) get(IN_GAME, "m_tutorialMessageActive") && !(Boolean) get(IN_GAME, "m_pauseMenuActive")
					&& (Integer) get(IN_GAME, "m_curtainState") == 0 && !(Boolean) get("dk.torlatro.skeleton.Event", "PostEffects_m_fading"))
			{
				return;
			}
			// FIRE is held back in states 1 and 6 and while the curtain runs.
			if (inGame() != 1 && inGame() != 6 && (Integer) get(IN_GAME, "m_curtainState") == 0)
			{
				press(FIRE);
			}
		}
		assertEquals(5, inGame());
	}

	/**
	 * Once the player is free (an empty queue), moves the cursor onto an object with the arrow keys
	 * and fires at it. A message box that comes up over the opened menu takes the keys until it is
	 * closed, and the menu shows again.
	 */
	static void fireAt(Object object) throws Exception
	{
		// pointAt gives up when the game pauses, so the aim is redone once awaitPlay has closed
		// the popup.
		do
		{
			awaitPlay();
			await(() -> queue().length == 0 || (Boolean) call(IN_GAME, "gamePaused"), 30000);
			pointAt(object);
		}
		while ((Boolean) call(IN_GAME, "gamePaused"));
		press(FIRE);
		// A message box over the open menu is fired through until the home state returns.
		if ((Boolean) get(IN_GAME, "m_contextMenuActive"))
		{
			BuildShopTest.awaitGame(() -> inGame() == 5, 30000);
		}
	}

	/**
	 * Presses the arrow key (or diagonal) towards the object until the cursor rests on it: the
	 * cursor snaps to the nearest object it may pick in that direction, else moves freely, longer
	 * the further the object is. Stops early if the game pauses (build mode, state 7, goes on).
	 */
	static void pointAt(Object object) throws Exception
	{
		// Indexed by octant of atan2(dz, dx): dz > 0 and dx = 0 gives 2, DOWN; a slightly negative
		// angle rounds to -1, and & 7 makes it 7, "3".
		String[] keys = { RIGHT, "9", DOWN, "7", "LEFT", "1", UP, "3" }; // clockwise from the right, z downwards
		java.util.concurrent.Callable<Boolean> paused = () -> inGame() != 7 && (Boolean) call(IN_GAME, "gamePaused");
		int[] spot = new int[2];
		for (int i = 0; i < 80 && !paused.call(); i++)
		{
			// The cursor's object is read only once snapping is over, because it changes while the
			// cursor slides.
			await(() -> !(Boolean) get(CURSOR, "m_cursorSnapping") || paused.call(), 5000);
			if (get(CURSOR, "m_cursorObject") == object && !(Boolean) get(CURSOR, "m_cursorSnapping"))
			{
				return;
			}
			invoke(object, "getHotSpot", spot);
			double dx = spot[0] - cursorX(), dz = spot[1] - cursorZ();
			// Hold time is 4 ms for each 65536 of distance, kept within 50 and 400 ms. For
			// example, 25 × 65536 away gives 100 ms.
			hold(keys[(int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4)) & 7], (int) Math.min(400, Math.max(50, Math.hypot(dx, dz) / 65536 * 4)));
		}
		assertTrue("the cursor is not on " + object, get(CURSOR, "m_cursorObject") == object || paused.call());
	}

	/** Opens the shortcut menu (left soft key) and picks an item. */
	static void shortcut(int item) throws Exception
	{
		// A popup can swallow LSK; awaitPlay closes it before the next press.
		while (!(Boolean) get(IN_GAME, "m_shortcutMenuActive"))
		{
			press(LSK);
			if (!(Boolean) get(IN_GAME, "m_shortcutMenuActive"))
			{
				awaitPlay();
			}
		}
		pick("m_shortcutMenuItems", "m_shortcutMenuItems", item);
	}

	/** Opens the pause menu (right soft key) and picks an item. */
	static void pause(int item) throws Exception
	{
		openPause();
		pick("m_pauseMenuItems", "m_pauseMenuItems", item);
	}

	static void openPause() throws Exception
	{
		while (!(Boolean) get(IN_GAME, "m_pauseMenuActive"))
		{
			press(RSK);
			if (!(Boolean) get(IN_GAME, "m_pauseMenuActive"))
			{
				awaitPlay();
			}
		}
	}

	/** Holds off the next new-dream popup (SimData.updateDreams), which pauses the game. */
	static void noDreams() throws Exception
	{
		// A large negative timer puts the next dream far off.
		setField(simData(), "m_dreamTimer", -100000000);
	}

	static Object objectOfType(int type) throws Exception
	{
		for (Object o : (Object[]) call(IN_GAME, "getObjects"))
		{
			if ((Integer) invoke(o, "getType") == type)
			{
				return o;
			}
		}
		// Null when no object of the type exists. Otherwise it is the first one in getObjects'
		// order.
		return null;
	}

	/** The player's bed, or the housemate's if she sleeps in the player's, as a user takes the free one. */
	static Object freeBed() throws Exception
	{
		Object housemate = call(IN_GAME, "findSim", 1), bed = objectOfType(2);
		return housemate != null && invoke(housemate, "getOccupiedObject") == bed ? objectOfType(3) : bed;
	}

	static int x(Object o) throws Exception
	{
		return (Integer) invoke(o, "getPosX");
	}

	static int cursorX() throws Exception
	{
		return (Integer) get(CURSOR, "m_cursorPosX");
	}

	static int cursorZ() throws Exception
	{
		return (Integer) get(CURSOR, "m_cursorPosZ");
	}

	/** The game clock in minutes from the start of day 0. */
	static int time() throws Exception
	{
		return (Integer) field(simData(), "m_timeTotal");
	}

	static short[] queue() throws Exception
	{
		// Only the first n entries are live; narrowed to short to compare with short arrays.
		int[] a = (int[]) get(IN_GAME, "m_actionQueueActions");
		int n = (Integer) get(IN_GAME, "m_actionQueueSize");
		short[] q = new short[n];
		for (int i = 0; i < n; i++)
		{
			q[i] = (short) a[i];
		}
		return q;
	}

	@Test
	public void a_theHomeLoadsWithTheSimsAndTheTutorial() throws Exception
	{
		toMainMenu();
		newGame();
		await(() -> inGame() == 5 && !(Boolean) get("dk.torlatro.skeleton.Event", "PostEffects_m_fading"), 30000);
		assertEquals((byte) 0, get(IN_GAME, "m_mapMode"));
		assertEquals(2, ((Object[]) call(IN_GAME, "getSimObjects")).length);
		assertEquals(field(simData(), "m_money"), get(IN_GAME, "m_displayedMoney"));
		assertTrue((Boolean) get(IN_GAME, "m_tutorialMessageActive"));
		assertEquals((byte) 0, get(IN_GAME, "m_tutorialMessageShowing"));
		press(FIRE);
		assertEquals((byte) 1, get(IN_GAME, "m_tutorialMessageShowing"));
		assertTrue((Boolean) get(IN_GAME, "m_tutorialMessageActive"));
		awaitPlay();
		// Autonomy off (the options' fourth item), so the player's own chats leave the keys' jobs be.
		pause(621);
		press(DOWN, DOWN, DOWN, FIRE, BACK, BACK);
		// The stored setting is checked, not just the menu.
		assertFalse((Boolean) call(RMS, "Rms_getAutonomityEnabled"));
		awaitPlay();
	}

	@Test
	public void b_theCursorMovesAndFireOnTheFloorWalks() throws Exception
	{
		// Each move goes the key's way, freely or snapping to an object within 45 degrees of it.
		int x = cursorX(), z = cursorZ();
		hold(RIGHT, 300);
		assertTrue(cursorX() > x);
		x = cursorX();
		z = cursorZ();
		hold("3", 300); // up and right
		assertTrue(cursorX() > x && cursorZ() < z);
		x = cursorX();
		z = cursorZ();
		hold("7", 300); // down and left
		assertTrue(cursorX() < x && cursorZ() > z);
		Object world = get(MAIN, "m_simWorld");
		int tx = 0, tz = 0;
		for (int i = 0; i < 20; i++)
		{
			tx = (Integer) invoke(world, "coordWorldToWorldTileX", invoke(world, "coordScreenToWorldX", cursorX(), cursorZ()));
			tz = (Integer) invoke(world, "coordWorldToWorldTileZ", invoke(world, "coordScreenToWorldZ", cursorX(), cursorZ()));
			if ((Boolean) invoke(world, "isWorldTileWalkable", tx, tz) && get(CURSOR, "m_cursorObject") == null)
			{
				break;
			}
			hold(DOWN, 150);
		}
		press(FIRE);
		// 111 is the walk the fire starts.
		assertEquals(111, action(player()));
		Object sim = player();
		await(() -> action(sim) == 0, 20000);
		// Only the tile's x is checked.
		assertEquals(tx, invoke(world, "coordWorldToWorldTileX", x(sim)));
		for (int i = 0; i < 5 && !(Boolean) get(IN_GAME, "m_quickLinksActive"); i++) // again if a chat's message box took the fire
		{
			fireAt(sim);
		}
		assertTrue((Boolean) get(IN_GAME, "m_quickLinksActive"));
		press(BACK);
		assertFalse((Boolean) get(IN_GAME, "m_quickLinksActive"));
	}

	@Test
	public void c_aChosenActionIsQueuedCancelledOrDoneAndSleepRunsTheCurtainIntoTheNextDay() throws Exception
	{
		noDreams();
		motives()[0] = 100 << 16; // hunger kept off its buff and tutorial until d: it falls by 20 to 45 over the night's sleep, the more the slower the machine
		Object sim = player(), bed = objectOfType(2);
		boolean cancelled = false;
		for (int j = 0; j < 5 && !cancelled; j++) // again if a chat's reaction came into the queue as it was cancelled
		{
			for (int i = 0; i < 5 && !java.util.Arrays.equals(new short[] { 128 }, queue()); i++) // again if a chat's message box took the fire or its reaction the player
			{
				fireAt(bed);
				if ((Boolean) get(IN_GAME, "m_contextMenuActive"))
				{
					pick("m_contextMenuItems", "m_contextMenuActions", 128);
				}
			}
			assertArrayEquals(new short[] { 128 }, queue());
			shortcut(794);
			// Cancelled means both the queue and the running action are empty.
			cancelled = queue().length == 0 && action(sim) == 0;
			BuildShopTest.awaitGame(() -> queue().length == 0, 30000);
		}
		assertTrue(cancelled);

		setField(simData(), "m_timeTotal", 1200); // 20:00 of day 0
		// Energy low enough that the sleep lasts past midnight.
		motives()[1] = 10 << 16;
		BuildShopTest.use(freeBed(), 128, () -> (Integer) get(IN_GAME, "m_curtainState") != 0);
		assertEquals(128, action(sim));
		assertEquals(4, field(sim, "m_posture"));
		BuildShopTest.awaitGame(() -> queue().length == 0, 30000);
		// 1440 minutes to a day: day 1 has begun.
		assertTrue(time() >= 1440);
		assertTrue(motives()[1] > 90 << 16);
	}

	@Test
	public void d_hungerFallsToABuffAndEatingEndsIt() throws Exception
	{
		int hunger = motives()[0];
		Thread.sleep(1500);
		assertTrue(motives()[0] < hunger);
		motives()[0] = 10 << 16;
		await(() -> ((short[]) field(simData(), "m_buffsActive"))[0] == 1 && (Boolean) get(IN_GAME, "m_tutorialMessageActive"), 10000);
		assertEquals((byte) 11, get(IN_GAME, "m_tutorialMessageShowing"));
		BuildShopTest.use(objectOfType(13), 57, () -> motives()[0] > 50 << 16);
		await(() -> ((short[]) field(simData(), "m_buffsActive"))[0] == -1, 30000);
	}

	@Test
	public void e_talkingToTheHousemateChangesTheRelationshipOnItsScreen() throws Exception
	{
		noDreams();
		byte[] states = (byte[]) field(simData(), "m_currentRelStates");
		states[1] = 0; // strangers again, if the housemate chatted with the player by herself
		for (int i = 0; i < 5 && states[1] != 1; i++) // again if she went off to eat or to bed
		{
			TownCareerTest.act(call(IN_GAME, "findSim", 1), 58);
			BuildShopTest.awaitGame(() -> states[1] == 1 || (queue().length == 0 && inGame() == 5), 30000);
		}
		assertEquals(1, states[1]); // acquaintances, told in a message box
		awaitPlay();
		shortcut(802);
		assertEquals(8, inGame());
		assertEquals(0, get(IN_GAME, "m_infoScreenState"));
		assertEquals(1, call(IN_GAME, "getInfoSim"));
		press(BACK);
		assertEquals(5, inGame());
		press(BACK);
	}

	@Test
	public void f_theShortcutMenuOpensAndClosesEachScreenBuildModeTheMapAndHome() throws Exception
	{
		awaitPlay();
		noDreams();
		// In the order of infoScreenState 0 to 6.
		int[] screens = { 802, 795, 803, 797, 804, 800, 799 };
		for (int i = 0; i < screens.length; i++)
		{
			shortcut(screens[i]);
			assertEquals(8, inGame());
			assertEquals(i, get(IN_GAME, "m_infoScreenState"));
			press(BACK);
			assertEquals(5, inGame());
			assertTrue((Boolean) get(IN_GAME, "m_shortcutMenuActive"));
		}
		shortcut(793);
		assertEquals(7, inGame());
		// Build mode may need several BACKs; five at most.
		for (int i = 0; i < 5 && inGame() == 7; i++)
		{
			press(BACK);
		}
		assertEquals(5, inGame());
		// The map, then home, each past the save prompt (Neg: without saving).
		shortcut(51);
		assertEquals(3, inGame());
		press(RSK);
		await(() -> state() == 0 && inGame() == 5 && (Byte) get(IN_GAME, "m_mapMode") == 2, 30000);
		awaitPlay();
		shortcut(49);
		press(RSK);
		await(() -> state() == 0 && inGame() == 5 && (Byte) get(IN_GAME, "m_mapMode") == 0, 30000);
		awaitPlay();
		fireAt(player());
		assertTrue((Boolean) get(IN_GAME, "m_quickLinksActive"));
		press(BACK);
	}

	/** Sets autonomy, the fourth item of the pause menu's options. */
	static void setAutonomy(boolean on) throws Exception
	{
		pause(621);
		press(DOWN, DOWN, DOWN);
		if ((Boolean) get(RMS, "Rms_GSAutonomityEnabled") != on)
		{
			press(FIRE);
		}
		press(BACK, BACK);
		assertEquals(on, get(RMS, "Rms_GSAutonomityEnabled"));
		assertFalse((Boolean) get(IN_GAME, "m_pauseMenuActive"));
	}

	static boolean buffActive(int buff) throws Exception
	{
		return (Integer) invoke(simData(), "buffGetActiveSlot", buff) != -1;
	}

	/**
	 * With tutorials on and autonomy off, a sim left to tire gets buff 4 (tired) below 20 energy,
	 * buff 5 below 5, and 10 s later passes out: the curtain runs, she naps in bed, wakes, and the
	 * game goes on into the next day, where she is put to bed. The popups on the way are closed
	 * with fire, as a user does.
	 */
	@Test
	public void g_aSimLeftToTirePassesOutAndSleepsIntoTheNextDay() throws Exception
	{
		awaitPlay();
		setAutonomy(false);
		noDreams();
		motives()[1] = 21 << 16; // the wait down to just above buff 4 skipped
		boolean tired = false;
		int day = -1, napped = 0;
		// Ends once the day is set, the curtain is down, the nap was seen and is over; 10 minutes
		// at most.
		for (long end = System.currentTimeMillis() + 600000; System.currentTimeMillis() < end && (day < 0 || (Integer) get(IN_GAME, "m_curtainState") != 0 || napped == 0 || action(player()) == 129); Thread.sleep(100))
		{
			// Buff 4 must show while energy is still above 5, before buff 5 takes over.
			tired |= buffActive(4) && motives()[1] > 5 << 16;
			if (day < 0 && buffActive(5))
			{
				day = time() / 1440;
				setField(simData(), "m_timeTotal", day * 1440 + 1400); // the clock skipped to 23:20
			}
			napped = action(player()) == 129 ? 1 : napped;
			if ((Boolean) get(IN_GAME, "m_tutorialMessageActive") || inGame() == 9 || inGame() == 19)
			{
				press(FIRE);
			}
		}
		assertTrue("tired before exhausted", tired);
		assertEquals(true, call(RMS, "Rms_getRMSHasSeenTutorial", (byte) 12));
		assertEquals(true, call(RMS, "Rms_getRMSHasSeenTutorial", (byte) 13));
		assertEquals(1, napped);
		assertEquals(0, (int) (Integer) get(IN_GAME, "m_curtainState"));
		assertTrue(time() >= (day + 1) * 1440);
		BuildShopTest.use(freeBed(), 128, () -> motives()[1] > 90 << 16); // the nap leaves her exhausted: to bed
	}

	/** Autonomy: an idle hungry sim (below 20) goes to eat by herself when it is on, and not when it is off. */
	@Test
	public void g_withAutonomyAnIdleHungrySimEatsByHerself() throws Exception
	{
		awaitPlay();
		setAutonomy(false);
		noDreams();
		motives()[0] = 21 << 16; // the wait down to just above the need skipped
		// Below 18, then 5 s more, to show that with autonomy off the idle sim does not eat.
		BuildShopTest.awaitGame(() -> motives()[0] < 18 << 16, 60000);
		Thread.sleep(5000);
		assertTrue(action(player()) != 57 && motives()[0] < 18 << 16);
		setAutonomy(true);
		BuildShopTest.awaitGame(() -> action(player()) == 57, 60000);
		BuildShopTest.awaitGame(() -> motives()[0] > 50 << 16, 60000);
	}

	/**
	 * The action queue (StateInGame.processSimAction and the cancels) while the pause menu holds
	 * the game: three slots, the first the running action; a fourth replaces the last; cancel
	 * drops the last, cancelling an object's action closes the gap, and cancelling the running one
	 * interrupts the sim.
	 */
	@Test
	public void h_theActionQueueHoldsThreeAndCancelsFromTheEndOrByObject() throws Exception
	{
		awaitPlay();
		noDreams();
		Object food = objectOfType(13), bed = objectOfType(2), bed2 = objectOfType(3), sim = player();
		// The pause menu holds the game, so the queue stays as it is built.
		call(IN_GAME, "processSimAction", 57, food, 0, 0);
		await(() -> queue().length == 1, 5000);
		openPause();
		call(IN_GAME, "processSimAction", 128, bed, 0, 0);
		call(IN_GAME, "processSimAction", 128, bed2, 0, 0);
		assertArrayEquals(new short[] { 57, 128, 128 }, queue());
		call(IN_GAME, "processSimAction", 111, null, 0, 0);
		// A fourth action replaces the last, 128 on bed2.
		assertArrayEquals(new short[] { 57, 128, 111 }, queue());
		call(IN_GAME, "cancelSimAction");
		assertArrayEquals(new short[] { 57, 128 }, queue());
		call(IN_GAME, "processSimAction", 128, bed2, 0, 0);
		// Removes bed's entry and closes the gap, so bed2's moves into slot 1.
		call(IN_GAME, "processCancelAction", bed);
		assertArrayEquals(new short[] { 57, 128 }, queue());
		assertEquals(bed2, ((Object[]) get(IN_GAME, "m_actionQueueArg1s"))[1]);
		call(IN_GAME, "cancelSimAction");
		// Cancelling the running action's object interrupts the sim.
		call(IN_GAME, "processCancelAction", food);
		assertEquals(0, action(sim));
		press(RSK);
		await(() -> queue().length == 0, 5000);
	}

	/** Needs (SimData.updateMotives): each half second a motive moves by half its decay and adjustment, within 0 and 100. */
	@Test
	public void i_needsDecayByHalfTheirRateEachHalfSecondWithinTheirBounds() throws Exception
	{
		openPause();
		Object data = simData();
		int[] m = motives();
		m[0] = 50 << 16;
		m[2] = 0;
		setField(data, "m_motiveTimer", 0);
		// 400 ms is short of the half-second step: no change.
		invoke(data, "updateMotives", 400);
		assertEquals(50 << 16, m[0]);
		// 400 + 101 = 501 crosses one step: half of 6554 is 3277 off.
		invoke(data, "updateMotives", 101);
		assertEquals((50 << 16) - 6554 / 2, m[0]);
		// Held at 0: the lower bound.
		assertEquals(0, m[2]);
		invoke(data, "setMotiveAdjust", 0, 200 << 16);
		invoke(data, "updateMotives", 501);
		// An adjustment of 200 takes it past 100; it is clamped there.
		assertEquals(100 << 16, m[0]);
		invoke(data, "updateMotives", 501);
		// The next step is decay alone, 3277 off again.
		assertEquals((100 << 16) - 6554 / 2, m[0]);
		press(RSK);
	}

	@Test
	public void k_thePauseMenuResumesSavesAndAGameContinuesAfterARestart() throws Exception
	{
		pause(778);
		assertFalse((Boolean) get(IN_GAME, "m_pauseMenuActive"));
		press(BACK);
		pick("m_pauseMenuItems", "m_pauseMenuItems", 361);
		assertEquals(3, shared());
		press(BACK);
		assertEquals(-1, shared());
		pick("m_pauseMenuItems", "m_pauseMenuItems", 781);
		press(FIRE);
		assertFalse((Boolean) get(IN_GAME, "m_pauseMenuActive"));
		setField(simData(), "m_money", 1234);
		pause(785);
		int saved = time();
		press(FIRE);
		awaitMenu(7);

		restart();
		toMainMenu();
		press(FIRE);
		awaitMenu(14);
		press(FIRE);
		await(() -> state() == 0 && inGame() == 5, 30000);
		assertEquals(1234, field(simData(), "m_money"));
		// A minute's difference allowed.
		assertEquals(saved, time(), 1);
		// A continued game shows no tutorial.
		assertFalse((Boolean) get(IN_GAME, "m_tutorialMessageActive"));
		// Quit without saving, then save and exit, which ends the program.
		awaitPlay();
		pause(759);
		press(FIRE);
		awaitMenu(7);
		press(FIRE);
		awaitMenu(14);
		press(FIRE);
		await(() -> state() == 0 && inGame() == 5, 30000);
		assertEquals(saved, time(), 1);
		awaitPlay();
		pause(783);
		press(FIRE);
		await(() -> !running(), 10000);
	}
}
