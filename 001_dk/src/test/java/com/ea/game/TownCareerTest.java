package com.ea.game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.ea.game.InGameTest.*;
import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The town map, districts, work and career, dreams, chance cards, quests and events of a new game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownCareerTest
{
	static final String EVENT = "dk.torlatro.skeleton.Event";

	static byte mapMode() throws Exception
	{
		return (Byte) get(IN_GAME, "m_mapMode");
	}

	/** Waits for the next scene (map mode) to play, past the loading. */
	static void awaitScene(int mode) throws Exception
	{
		// The mode alone is not enough: state 0 and in-game state 5 must also hold, or the scene
		// may still be loading.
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

	/**
	 * Fires at an object and picks one of its actions in the context menu (the player's own actions
	 * on it first run out, as they hold the menu to cancelling them, past the message boxes of the
	 * chats the sims start by themselves). A sim in bed (put there when the house loads at her
	 * bedtime, or gone there by herself) offers only the sleeping sim's actions: the clock skips to
	 * her waking.
	 */
	static void act(Object object, int action) throws Exception
	{
		boolean sim = object.getClass().getSimpleName().equals("MapObjectSim");
		for (int i = 0; i < 10; i++)
		{
			// Waits until the player's own queued actions have run out, since they hold the menu
			// to cancelling them.
			BuildShopTest.awaitGame(() -> queue().length == 0, 30000);
			if (sim && (Boolean) invoke(object, "isSleeping"))
			{
				// her waking time is known once she is asleep (phase 18 or 19), not while she lies down
				BuildShopTest.awaitGame(() -> (Integer) invoke(object, "getSimPhase") == 18 || (Integer) invoke(object, "getSimPhase") == 19, 30000);
				// Moving the clock to her feedback time makes her wake now instead of after a
				// night's play.
				setField(simData(), "m_timeTotal", invoke(object, "getFeedbackTime"));
				BuildShopTest.awaitGame(() -> !(Boolean) invoke(object, "isSleeping"), 30000);
			}
			fireAt(object);
			boolean open = (Boolean) get(IN_GAME, "m_contextMenuActive"); // not if a message box took the fire
			if (open && (Boolean) call(MAIN, "menuContains", get(IN_GAME, "m_contextMenuActions"), action))
			{
				break;
			}
			if (open)
			{
				press(BACK);
			}
			if (sim) // busy: again once she is free or asleep
			{
				// A busy sim has the action running, so the next try waits until she is free
				// (action 0) or asleep.
				BuildShopTest.awaitGame(() -> action(object) == 0 || (Boolean) invoke(object, "isSleeping"), 60000);
			}
		}
		// After ten tries the pick runs even if the action was never seen in the menu.
		pick("m_contextMenuItems", "m_contextMenuActions", action);
	}

	/**
	 * Acts on an object and waits for in-game state s; again if a sim's chat (the two meet: a
	 * message box) took the player off it. The end of a quest shows once the game lets its alerts
	 * through again (StateInGame.checkTriggers), a moment after the action.
	 */
	static void actFor(Object object, int action, int s) throws Exception
	{
		// At most three tries; the loop stops as soon as state s is reached.
		for (int i = 0; i < 3 && inGame() != s; i++)
		{
			act(object, action);
			// The wait ends on state s, or once play is back (state 5, empty queue) with no quest
			// end still pending.
			BuildShopTest.awaitGame(() -> inGame() == s || (queue().length == 0 && inGame() == 5 && !(Boolean) get(IN_GAME, "m_showFetchQuestEnd")), 30000);
		}
		awaitState(s);
	}

	/** The game clock set to a minute of the current day. */
	static void setTime(int minute) throws Exception
	{
		// Example: a clock at 3000 minutes is in day 2, which starts at 2880, so minute 520 gives
		// 3400 (8:40).
		setField(simData(), "m_timeTotal", time() / 1440 * 1440 + minute);
	}

	/** Sets the game's random numbers so that the next Main.randPercent() is below (or, with below false, at least) a value. */
	static void nextPercent(int value, boolean below) throws Exception
	{
		// Searches seeds upward from 1. When below is true, value must be above 0, and when it is
		// false, at most 99; otherwise no v qualifies and the loop never ends.
		for (long s = 1; ; s++)
		{
			// This is one step of the 48-bit linear congruential generator used by
			// java.util.Random (multiplier 0x5DEECE66D, increment 11), keeping the top 8 bits (0
			// to 255), modulo 100. Example: s = 1 gives 0x5DEECE678, which is under 2^40, so v =
			// 0.
			int v = (int) ((((s * 0x5DEECE66DL) + 11L) & ((1L << 48L) - 1L)) >>> 40) % 100;
			if ((v < value) == below)
			{
				set("dk.torlatro.skeleton.Debug", "PMRandom_seed", s);
				return;
			}
		}
	}

	/** The town map from the shortcut menu (51), past the save prompt without saving. */
	static void toMap() throws Exception
	{
		shortcut(51);
		// The right soft key declines the save prompt.
		press(RSK);
		awaitScene(2);
	}

	/** From home or a district: the town map, then district 79 (the art district, career 0's workplace). */
	static void toDistrict() throws Exception
	{
		toMap();
		goTo(111, 1);
	}

	/** From a district: the town map and home. */
	static void toHome() throws Exception
	{
		toMap();
		shortcut(49);
		press(RSK);
		awaitScene(0);
	}

	/** Waits for in-game state s with no fade running. */
	static void awaitState(int s) throws Exception
	{
		// A running fade still holds input, so presses made during it would be lost.
		await(() -> inGame() == s && !(Boolean) get(EVENT, "PostEffects_m_fading"), 30000);
	}

	/** Waits for event id, then presses fire until it is closed. */
	static void awaitEvent(int id) throws Exception
	{
		// Event state 2 is where fire is taken. The loop stops once the event closes or another
		// event takes its place, and it gives up after ten presses.
		await(() -> inGame() == 19 && (Integer) get(EVENT, "m_eventState") == 2, 30000);
		assertEquals(id, get(EVENT, "m_eventId"));
		for (int i = 0; i < 10 && inGame() == 19 && (Integer) get(EVENT, "m_eventId") == id; i++)
		{
			press(FIRE);
		}
	}

	/** Holds off new dreams, and the needs (which work and the days passing lower) set to 80. */
	static void fresh() throws Exception
	{
		noDreams();
		// The needs are held shifted left 16 bits, so 80 is stored as 5242880.
		java.util.Arrays.fill(motives(), 80 << 16);
	}

	static boolean goal(int dream) throws Exception
	{
		return (Boolean) call(RMS, "Rms_isGoalCompleted", dream);
	}

	static byte[] promises() throws Exception
	{
		return (byte[]) field(simData(), "m_promises");
	}

	/** Brings the next dream now (SimData.updateDreams after two minutes) and waits for its popup. */
	static void newDream() throws Exception
	{
		// 120000 ms is the two minutes updateDreams waits for.
		setField(simData(), "m_dreamTimer", 120000);
		awaitState(14);
	}

	@Test
	public void a_aNewDreamIsPromisedOrExpires() throws Exception
	{
		toMainMenu();
		newGame();
		awaitScene(0);
		newDream();
		assertEquals(8, invoke(simData(), "getDream")); // the persona's first goal
		press(FIRE);
		assertEquals(5, inGame());
		assertEquals(-1, invoke(simData(), "getDream"));
		assertEquals(8, promises()[0]);
		newDream();
		assertEquals(0, invoke(simData(), "getDream"));
		// The left soft key promises the dream into the next free slot, 1.
		press(LSK);
		assertEquals(0, promises()[1]);
		newDream();
		assertEquals(14, invoke(simData(), "getDream"));
		press(RSK); // not promised
		assertEquals(5, inGame());
		// Another 240000 ms with the dream unpromised lets it expire.
		setField(simData(), "m_dreamTimer", 240000);
		await(() -> (Integer) invoke(simData(), "getDream") == -1, 5000);
		assertEquals((short) 619, get(IN_GAME, "m_tickerString1"));
		// Four promise slots, with -1 marking a free one; the unpromised dream 14 took none.
		assertArrayEquals(new byte[] { 8, 0, -1, -1 }, promises());
		noDreams();
	}

	/** Acts on a marker of the town map (184: go there) and takes the save prompt without saving into the next scene. */
	static void goTo(int marker, int mode) throws Exception
	{
		actFor(objectOfType(marker), 184, 3);
		press(RSK);
		awaitScene(mode);
	}

	/** The house the scene shows (0 home). */
	static int house() throws Exception
	{
		return (Integer) field(get(MAIN, "m_simWorld"), "m_houseId");
	}

	/**
	 * The town map's sims walk to its walk-to places; its district marker leads to the district,
	 * the marker of house 1 to that house and the home marker home.
	 */
	@Test
	public void b_theTownMapADistrictAndTheHousesEachLoadTheirMapPastTheSavePromptThatSaves() throws Exception
	{
		awaitPlay();
		// Record 1 holds save slot 0.
		byte[] saved = (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 1);
		setField(simData(), "m_money", 4321);
		shortcut(51);
		assertEquals(3, inGame());
		press(LSK); // saves
		awaitScene(2);
		assertFalse(java.util.Arrays.equals(saved, (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 1)));
		// The home marker and the district marker share a class; only the marker type tells them
		// apart.
		assertEquals(objectOfType(100).getClass(), objectOfType(111).getClass());
		// Waits until some sim other than the player walks to the district marker's place.
		BuildShopTest.awaitGame(() -> {
			for (Object sim : (Object[]) call(IN_GAME, "getSimObjects"))
			{
				if (sim != player() && action(sim) == 111)
				{
					return true;
				}
			}
			return false;
		}, 30000);
		goTo(111, 1);
		assertEquals(79, get(MAIN, "m_nextZoomMapId"));
		assertTrue(objectOfType(116) != null && objectOfType(3) != null);
		toMap();
		goTo(101, 0);
		assertEquals(1, house());
		toMap();
		goTo(100, 0);
		assertEquals(0, house());
		assertEquals(4321, money());
	}

	/** In the art district the promised dream 0 comes true: its promise is freed and it counts as a goal of the persona. */
	@Test
	public void c_aPromisedDreamComesTrueAsAGoal() throws Exception
	{
		toDistrict();
		for (int i = 0; i < 30 && promises()[1] != -1; i++) // past the district's tutorial
		{
			awaitPlay();
			Thread.sleep(500);
		}
		assertTrue(goal(0));
		assertEquals(1, field(simData(), "m_personaGoalsCompleted"));
		assertEquals((short) 347, get(IN_GAME, "m_tickerString1"));
		assertFalse(goal(8));
		assertEquals(8, promises()[0]);
	}

	/** At the workplace a job is offered: declined, then accepted, with its message box and event 5. */
	@Test
	public void d_aJobOfferIsDeclinedOrAccepted() throws Exception
	{
		awaitPlay();
		actFor(objectOfType(116), 146, 10);
		// The right soft key declines the offer, so the career stays -1.
		press(RSK);
		awaitState(5);
		assertEquals(-1, career());
		actFor(objectOfType(116), 146, 10);
		press(FIRE);
		assertEquals(9, inGame());
		assertEquals(0, career());
		assertEquals(0, level());
		press(FIRE);
		awaitEvent(5);
		awaitPlay();
		toHome();
	}

	/** The boss (the housemate) asked for a raise before a day's work: the requirement screen. */
	@Test
	public void e_aRaiseFailsBeforeADaysWork() throws Exception
	{
		fresh();
		Object boss = call(IN_GAME, "findSim", 1);
		byte[] states = (byte[]) field(simData(), "m_currentRelStates");
		if (states[1] == 0) // first a talk, unless a chat of their own came first: the two meet (a message box)
		{
			act(boss, 58);
			await(() -> states[1] != 0, 30000);
		}
		awaitPlay();
		actFor(boss, 104, 12);
		press(FIRE);
		assertEquals(5, inGame());
		assertEquals(0, level());
	}

	/** The next day at 8:40 the shortcut menu offers work; the day passes behind the curtain, then the pay. */
	@Test
	public void f_atWorkTimeTheShortcutGoesToWorkAndTheDayIsPaid() throws Exception
	{
		awaitPlay();
		fresh();
		// The next day at minute 520 (8:40): 1440 is one day.
		setTime(1440 + 520);
		int day = time() / 1440, before = money();
		shortcut(52);
		assertEquals(3, inGame());
		press(RSK);
		await(() -> state() == 0 && mapMode() == 1 && inGame() == 5, 30000);
		assertEquals(79, get(MAIN, "m_nextZoomMapId"));
		await(() -> action(player()) == 183, 10000);
		awaitState(11);
		assertEquals(before + 100, money());
		// The clock ends at 17:00 (1020 minutes into the day), within 5 minutes.
		assertEquals(day * 1440 + 17 * 60, time(), 5);
		assertEquals((short) 1, field(simData(), "m_careerDaysWorked"));
		// A draw of at least 15 means no chance card; the draw below 15 in the next test brings
		// one.
		nextPercent(15, false); // no chance card
		press(FIRE);
		assertEquals(5, inGame());
		toHome();
	}

	/** After a later day's work at the workplace, the pay and a chance card: taking it gives money, as card 0's data says. */
	@Test
	public void g_aChanceCardAfterPayChangesMoneyAsItsDataSays() throws Exception
	{
		toDistrict();
		fresh();
		setTime(1440 + 520);
		actFor(objectOfType(116), 183, 11); // work at the workplace
		int before = money();
		nextPercent(15, true);
		press(FIRE);
		assertEquals(18, inGame());
		press(FIRE);
		// One press shows the card and the next takes it.
		press(FIRE);
		assertEquals(5, inGame());
		assertEquals(before + 1000, money());
		toHome();
	}

	/** With days worked, the raise is a job offer one level up; accepting it is a promotion (event 6). */
	@Test
	public void h_aRaiseAfterWorkIsAPromotion() throws Exception
	{
		fresh();
		actFor(call(IN_GAME, "findSim", 1), 104, 10);
		press(FIRE);
		assertEquals(9, inGame());
		assertEquals(1, level());
		press(FIRE);
		awaitEvent(6);
		awaitPlay();
		assertEquals(1, field(simData(), "m_numTimesPromoted"));
	}

	/** At the workplace the job is quit (state 13): confirmed, the career ends. */
	@Test
	public void i_theJobIsQuitAtTheWorkplace() throws Exception
	{
		toDistrict();
		actFor(objectOfType(116), 148, 13);
		press(FIRE);
		assertEquals(-1, career());
		press(FIRE);
		awaitState(5); // a sim arriving loads first (state 6)
	}

	/** Chatting with the housemate may start her fetch quest; with its item bought at the shop, giving it ends the quest for its cash. */
	@Test
	public void j_aFetchQuestStartsAndEnds() throws Exception
	{
		toHome();
		fresh();
		Object sim = call(IN_GAME, "findSim", 1);
		for (int i = 0; i < 30 && inGame() != 18; i++) // a chance of 30% each, when no reaction takes the player off the chat
		{
			act(sim, 112);
			await(() -> inGame() == 18 || queue().length == 0, 30000);
		}
		assertEquals(18, inGame());
		assertEquals(1, ((byte[]) field(simData(), "m_questSims"))[0]);
		press(FIRE);
		assertEquals(5, inGame());
		BuildShopTest.openShop();
		press(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, FIRE, BACK); // item 41, the last
		BuildShopTest.changeScene(49, 0);
		assertEquals(1, invoke(simData(), "getInventoryCount", 41));
		int before = money();
		actFor(call(IN_GAME, "findSim", 1), 113, 18);
		press(FIRE);
		assertEquals(5, inGame());
		assertEquals(before + 500, money());
		assertEquals(0, invoke(simData(), "getInventoryCount", 41));
		assertEquals(-1, ((byte[]) field(simData(), "m_questSims"))[0]);
	}

	/**
	 * Talking about art (179) with the housemate, who has the hobby traits: the third time
	 * discovers her trait 17, and a friend with it is the persona's goal 14.
	 */
	@Test
	public void j_hobbyTalkDiscoversATraitAndAFriendWithItIsAGoal() throws Exception
	{
		awaitPlay();
		fresh();
		Object sim = call(IN_GAME, "findSim", 1);
		for (int i = 0; i < 15 && !goal(14); i++)
		{
			act(sim, 179);
			BuildShopTest.awaitGame(() -> goal(14) || (queue().length == 0 && inGame() == 5), 30000);
		}
		assertTrue(goal(14));
		assertEquals(true, invoke(simData(), "isTraitDiscovered", 1, 17));
	}

	/** The last goal done (a minigame's dream 8, as its end reports it): the persona event, then the end of the game. */
	@Test
	public void k_theLastGoalEndsTheGame() throws Exception
	{
		awaitPlay();
		fresh();
		// Every one of the 56 goals except 8 is done, so the minigame's dream 8 is the last.
		for (int i = 0; i < 56; i++)
		{
			if (i != 8)
			{
				call(RMS, "Rms_setGoalCompleted", i);
			}
		}
		setField(simData(), "m_personaGoalsCompleted", 5); // goals 0 and 14 of the three
		int before = money();
		set("dk.torlatro.skeleton.GameConstants", "Minigame_goalCompletedType", (byte) 0);
		set("dk.torlatro.skeleton.GameConstants", "Minigame_goalCompletedPracticed", true);
		awaitEvent(7);
		await(() -> inGame() == 9, 10000);
		// The persona event pays 5000 and the end of the game another 2000.
		assertEquals(before + 5000, money());
		press(FIRE);
		awaitEvent(8);
		await(() -> inGame() == 5, 10000);
		assertEquals(before + 7000, money());
		assertEquals(true, field(simData(), "GSEndOfGameHasBeenScreenShown"));
	}

	/**
	 * Pay and missed days (SimData.careerDayWorked, careerDayMissed) and a level's requirements
	 * (careerRequirementsMet): a day pays the level's income; every third day worked forgives a
	 * missed day; three missed days end the job as a firing; level 1 needs a day worked, level 2 two.
	 */
	@Test
	public void l_aDayPaysTheLevelsIncomeMissedDaysEndTheJobAndLevelsNeedDaysWorked() throws Exception
	{
		openPause();
		Object data = simData();
		((byte[]) field(data, "d_simCareers"))[0] = 0;
		((byte[]) field(data, "d_simCareerLevels"))[0] = 1;
		setField(data, "m_careerDaysWorked", (short) 1);
		setField(data, "m_careerDaysMissed", (short) 2);
		int before = money();
		// Level 1 of career 0 pays 200 a day.
		assertEquals(200, invoke(data, "careerDayWorked"));
		assertEquals(before + 200, money());
		assertEquals((short) 2, field(data, "m_careerDaysWorked"));
		assertEquals((short) 1, field(data, "m_careerDaysMissed")); // the third day forgave one
		invoke(data, "careerDayWorked");
		// The fourth day forgives nothing; only every third does.
		assertEquals((short) 1, field(data, "m_careerDaysMissed"));
		assertEquals(true, invoke(data, "careerRequirementsMet", 0, 2));
		setField(data, "m_careerDaysWorked", (short) 1);
		assertEquals(false, invoke(data, "careerRequirementsMet", 0, 2));
		assertEquals(true, invoke(data, "careerRequirementsMet", 0, 1));
		setField(data, "m_careerDaysWorked", (short) 0);
		assertEquals(false, invoke(data, "careerRequirementsMet", 0, 1));
		assertEquals(true, invoke(data, "careerRequirementsMet", 0, 0));
		int fired = (Integer) field(data, "m_numTimesFired");
		// One missed day was left after the forgiveness, so this second one keeps the job and the
		// third ends it.
		invoke(data, "careerDayMissed");
		assertEquals(0, career());
		invoke(data, "careerDayMissed");
		assertEquals(-1, career());
		assertEquals(fired + 1, field(data, "m_numTimesFired"));
		press(RSK);
	}

	/**
	 * Dream completion (SimData.dreamCompleteEvent): a promised or offered dream is recorded and
	 * freed, the career dreams 24, 29, 40 and 52 pay 600; a dream neither promised, offered nor a
	 * persona goal is not recorded; the end of the game comes only once.
	 */
	@Test
	public void m_onlyPromisedOfferedOrPersonaDreamsCountAndCareerDreamsPay() throws Exception
	{
		awaitPlay();
		openPause();
		Object data = simData();
		promises()[0] = 24;
		int before = money();
		invoke(data, "dreamCompleteEvent", 24);
		assertEquals(-1, promises()[0]);
		assertEquals(before + 600, money());
		setField(data, "m_dream", (byte) 40);
		invoke(data, "dreamCompleteEvent", 40);
		assertEquals(-1, invoke(data, "getDream"));
		assertEquals(before + 1200, money());
		// Dream 29 is neither promised, offered nor a persona goal here, so it pays nothing.
		invoke(data, "dreamCompleteEvent", 29);
		assertEquals(before + 1200, money());
		assertFalse((Boolean) get(IN_GAME, "m_showEndOfGameScreen"));
		press(RSK);
	}

	/** Starving, with autonomy off: hunger falls below 1, and 10 s later the sim dies (event 0) and the game goes to the menu without saving. */
	@Test
	public void n_deathReturnsToTheMenuWithoutSaving() throws Exception
	{
		awaitPlay();
		setAutonomy(false);
		fresh();
		byte[] saved = (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 1);
		setField(simData(), "m_money", 99);
		motives()[0] = 2 << 16; // most of the wait skipped: the decay takes it below 1
		for (int i = 0; i < 150 && inGame() != 19; i++) // past the hunger tutorial and message, which hold the game
		{
			if ((Boolean) get(IN_GAME, "m_tutorialMessageActive") || inGame() == 9)
			{
				press(FIRE);
			}
			Thread.sleep(300);
		}
		awaitEvent(0);
		awaitMenu(7);
		// Slot 0's record is unchanged: death never saves.
		assertArrayEquals(saved, (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 1));
	}

	/** Persona 2's third goal, dream 31, in a new game (the second slot): looking at the fashion district's sight (type 151, phase 50). */
	@Test
	public void o_aSightInTheFashionDistrictIsPersona2sThirdGoal() throws Exception
	{
		// Slot 1 with persona 2.
		newGame(1, 2);
		awaitScene(0);
		assertEquals(2, field(simData(), "m_persona"));
		noDreams();
		toMap();
		goTo(113, 1);
		assertEquals(80, get(MAIN, "m_nextZoomMapId"));
		BuildShopTest.use(objectOfType(151), 178, () -> ((Integer) field(simData(), "m_personaGoalsCompleted") & 2) != 0);
	}
}
