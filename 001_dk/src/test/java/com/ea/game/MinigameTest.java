package com.ea.game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.ea.game.InGameTest.*;
import static com.ea.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The four minigames (in-game state 16), each reached from its object's action in a new game at
 * home and played with keys, in order: art, fashion, music, sport; then losing, the pause and the
 * rules they share.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinigameTest
{
	static final String MG = "dk.torlatro.skeleton.GameConstants", ART = "dk.torlatro.skeleton.Cursor",
			FASHION = "dk.torlatro.skeleton.ArrayHandler", MUSIC = "dk.torlatro.skeleton.AnimationManager",
			SPORT = "dk.torlatro.skeleton.ArrayOptimizer", LEFT = "LEFT";

	static int timer() throws Exception
	{
		return (Integer) get(MG, "Minigame_gameTimer");
	}

	static boolean done() throws Exception
	{
		return (Boolean) get(MG, "Minigame_done");
	}

	static int[] skills() throws Exception
	{
		return (int[]) field(simData(), "m_skillLevelsF");
	}

	static Object[] players() throws Exception
	{
		return (Object[]) field(call("com.ea.sdk.SDKSoundManager", "getManager"), "players");
	}

	/** Chooses the action on the object of the type; answers the action's tutorial, then the minigame's, if they show (the first time). */
	static void begin(int type, int action, int actionTutorial, int gameTutorial) throws Exception
	{
		noDreams();
		java.util.Arrays.fill(motives(), 80 << 16); // each game's end moves a need by 20 to 40
		if (actionTutorial < 0) // again if a chat's message box or reaction takes the fire or the player
		{
			BuildShopTest.use(objectOfType(type), action, () -> inGame() == 16);
		}
		else
		{
			fireAt(objectOfType(type));
			pick("m_contextMenuItems", "m_contextMenuActions", action);
			await(() -> (Boolean) get(IN_GAME, "m_tutorialMessageActive"), 20000);
			assertEquals((byte) actionTutorial, get(IN_GAME, "m_tutorialMessageShowing"));
			assertEquals(action, action(player()));
			press(FIRE);
			await(() -> inGame() == 16 || action(player()) != action, 5000);
			if (inGame() != 16) // again if a chat's reaction took the player off it
			{
				BuildShopTest.use(objectOfType(type), action, () -> inGame() == 16);
			}
			assertTrue((Boolean) get(IN_GAME, "m_tutorialMessageActive"));
			assertEquals((byte) gameTutorial, get(IN_GAME, "m_tutorialMessageShowing"));
			int t = timer();
			Thread.sleep(500);
			assertEquals(t, timer()); // the game waits under its tutorial
			press(FIRE);
			assertFalse((Boolean) get(IN_GAME, "m_tutorialMessageActive"));
		}
		answerTutorialsUntil(16);
		assertEquals(0, get(MG, "Minigame_gameState"));
	}

	/** Answers tutorials (shown only the first time) until the in-game state is reached. */
	static void answerTutorialsUntil(int state) throws Exception
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && (inGame() != state || (Boolean) get(IN_GAME, "m_tutorialMessageActive")); Thread.sleep(100))
		{
			if ((Boolean) get(IN_GAME, "m_tutorialMessageActive"))
			{
				press(FIRE);
			}
		}
		assertEquals(state, inGame());
	}

	/** After a win: the win sound, the skill up by half its rate (one point in the data) at home, the dream for it done. */
	static void assertWon(int skill, int before, int wonDream) throws Exception
	{
		assertNotNull(players()[11]);
		await(() -> inGame() != 16, 10000);
		assertEquals(1, get(MG, "Minigame_gameState"));
		assertEquals(before + (1 << 15), skills()[skill]);
		awaitPlay();
		assertEquals((byte) -1, field(simData(), "m_dream"));
		assertTrue((Boolean) call(RMS, "Rms_isGoalCompleted", wonDream));
	}

	@Test
	public void a_aNewHomeHasTheFourMinigameObjects() throws Exception
	{
		toMainMenu();
		newGame();
		await(() -> inGame() == 5 && !(Boolean) get("dk.torlatro.skeleton.Event", "PostEffects_m_fading"), 30000);
		awaitPlay();
		for (int type = 37; type <= 40; type++)
		{
			assertNotNull(objectOfType(type));
		}
	}

	/** Art: remember the splats shown, then paint each in order (colour from the palette, then its field). */
	@Test
	public void b_artIsWonByPaintingTheSplatsShown() throws Exception
	{
		int before = skills()[0];
		setField(simData(), "m_dream", (byte) 24);
		begin(37, 167, 21, 3);
		assertNull(players()[11]);
		await(() -> (Integer) get(ART, "MinigameArt_currentState") == 1, 20000);
		press(FIRE);
		int[] solution = (int[]) get(ART, "MinigameArt_solution"), sequence = (int[]) get(ART, "MinigameArt_sequence");
		for (int pos : sequence)
		{
			await(() -> (Integer) get(ART, "MinigameArt_currentState") == 2, 5000);
			while ((Integer) get(ART, "MinigameArt_cursorPos") != solution[pos])
			{
				press((Integer) get(ART, "MinigameArt_cursorPos") > solution[pos] ? UP : DOWN);
			}
			press(FIRE);
			assertEquals(3, get(ART, "MinigameArt_currentState"));
			while ((Integer) get(ART, "MinigameArt_cursorPos") / 3 != pos / 3)
			{
				press(DOWN);
			}
			while ((Integer) get(ART, "MinigameArt_cursorPos") != pos)
			{
				press(RIGHT);
			}
			press(FIRE);
		}
		await(() -> done(), 5000);
		assertWon(0, before, 24);
	}

	@Test
	public void c_fashionIsWonByDressingTheSimAsTheMannequin() throws Exception
	{
		int before = skills()[2];
		setField(simData(), "m_dream", (byte) 40);
		begin(38, 168, 22, 4);
		int[] sim = (int[]) get(FASHION, "MinigameFashion_simClothes"), mannequin = (int[]) get(FASHION, "MinigameFashion_mannequinClothes");
		for (long end = System.currentTimeMillis() + 20000; !done() && System.currentTimeMillis() < end; Thread.sleep(20))
		{
			int item = ((int[]) get(FASHION, "MinigameFashion_listClothes"))[(Integer) get(FASHION, "MinigameFashion_itemSelectorIndex")];
			if (item != 0 && sim[item & 0xFFFF] != mannequin[item & 0xFFFF] && item >> 16 == mannequin[item & 0xFFFF])
			{
				press(FIRE);
			}
		}
		assertTrue(done());
		assertWon(2, before, 40);
	}

	/** Music: notes fall down four lanes; the lane's direction key plays one on its button. */
	@Test
	public void d_musicIsWonByPlayingTheNotesOnTheirButtons() throws Exception
	{
		int before = skills()[1];
		setField(simData(), "m_dream", (byte) 29);
		begin(39, 169, 23, 5);
		playMusic(30000);
		assertTrue(done());
		assertWon(1, before, 29);
	}

	/** Presses a note's lane key as the note comes onto its button, until the game is done. */
	static void playMusic(int ms) throws Exception
	{
		String[] keys = { LEFT, UP, DOWN, RIGHT };
		for (long end = System.currentTimeMillis() + ms; !done() && System.currentTimeMillis() < end; Thread.sleep(5))
		{
			int[] lanes = (int[]) get(MUSIC, "MinigameMusic_noteLanes"), y = (int[]) get(MUSIC, "MinigameMusic_noteY");
			int hitY = (Integer) get(MUSIC, "MinigameMusic_hitY");
			for (int i = 0; lanes != null && i < lanes.length; i++)
			{
				int dy = (y[i] >> 16) - hitY;
				if (lanes[i] != -1 && dy >= -8 && dy <= -2)
				{
					hold(keys[lanes[i]], 60);
					break;
				}
			}
		}
	}

	/** Sport: fire while the aim points at the hoop past the opponent, for the goals needed. */
	@Test
	public void e_sportIsWonByShootingTheGoalsNeeded() throws Exception
	{
		int before = skills()[3];
		setField(simData(), "m_dream", (byte) 52);
		begin(40, 170, 24, 6);
		for (long end = System.currentTimeMillis() + 30000; !done() && System.currentTimeMillis() < end; Thread.sleep(10))
		{
			if ((Boolean) get(SPORT, "MinigameSport_ballReady") && (Integer) get(SPORT, "MinigameSport_shootingDir") == 4)
			{
				press(FIRE);
			}
		}
		assertTrue(done());
		assertWon(3, before, 52);
	}

	/** Each game, its time run out: the lose sound and message, no skill, but the practice counts towards its dream. */
	@Test
	public void f_eachIsLostWhenTheTimeRunsOut() throws Exception
	{
		int[][] games = { { 37, 167, 0, 8 }, { 38, 168, 2, 32 }, { 39, 169, 1, 7 }, { 40, 170, 3, 45 } };
		for (int[] g : games)
		{
			int skill = skills()[g[2]];
			awaitPlay();
			setField(simData(), "m_dream", (byte) g[3]);
			begin(g[0], g[1], -1, -1);
			set(MG, "Minigame_gameTimer", 1000);
			await(() -> timer() <= 0, 20000);
			assertEquals(16, inGame());
			await(() -> inGame() != 16, 5000);
			assertEquals(2, get(MG, "Minigame_gameState"));
			assertEquals(9, inGame()); // "you lost" message
			assertNotNull(players()[12]);
			assertEquals(skill, skills()[g[2]]);
			awaitPlay();
			assertEquals((byte) -1, field(simData(), "m_dream"));
		}
	}

	/** Back and the right soft key pause a game (its time stops) and close the pause menu again; the left soft key gives it up. */
	@Test
	public void g_theGamePausesAndIsGivenUp() throws Exception
	{
		int[][] games = { { 37, 167 }, { 38, 168 }, { 39, 169 }, { 40, 170 } };
		for (int[] g : games)
		{
			awaitPlay();
			begin(g[0], g[1], -1, -1);
			for (String key : new String[] { BACK, RSK })
			{
				press(key);
				assertTrue((Boolean) get(IN_GAME, "m_pauseMenuActive"));
				int t = timer();
				Thread.sleep(500);
				assertEquals(t, timer());
				press(RSK);
				assertFalse((Boolean) get(IN_GAME, "m_pauseMenuActive"));
				await(() -> timer() < t, 12000);
			}
			press(LSK);
			assertEquals(3, get(MG, "Minigame_gameState"));
			assertEquals(9, inGame());
			assertEquals(0, action(player()));
		}
	}

	/**
	 * Difficulty by skill rank: from rank 2 to 4 a game needs its tools (none here: a message and no
	 * game); at rank 5 none are needed and each game takes its top rank's time.
	 */
	@Test
	public void h_theSkillRankSetsTheToolsNeededAndTheTime() throws Exception
	{
		awaitPlay();
		skills()[1] = 2 << 16;
		((byte[]) field(simData(), "m_inventory"))[0] = 0; // the music tools
		noDreams();
		fireAt(objectOfType(39));
		pick("m_contextMenuItems", "m_contextMenuActions", 169);
		int last = (Integer) get(MG, "Minigame_gametype");
		answerTutorialsUntil(9);
		assertEquals(last, get(MG, "Minigame_gametype")); // none begun
		int[][] games = { { 37, 167, 0, 30000 }, { 38, 168, 2, 20000 }, { 39, 169, 1, 38000 }, { 40, 170, 3, 38000 } };
		for (int[] g : games)
		{
			awaitPlay();
			skills()[g[2]] = 5 << 16;
			begin(g[0], g[1], -1, -1);
			assertEquals(g[3], get(MG, "Minigame_gameTimerMax"));
			press(LSK);
		}
		assertEquals(5, ((int[]) get(ART, "MinigameArt_sequence")).length);
	}

	/** A win that reaches rank 5 completes the skill's top dream and opens its event. */
	@Test
	public void i_aWinToTheTopRankCompletesItsDreamAndOpensItsEvent() throws Exception
	{
		awaitPlay();
		skills()[1] = (5 << 16) - 1;
		((byte[]) field(simData(), "m_inventory"))[0] = 5; // the music tools
		setField(simData(), "m_dream", (byte) 26);
		begin(39, 169, -1, -1);
		set(MUSIC, "MinigameMusic_notesPlayed", 13); // of 14 at rank 4
		playMusic(20000);
		await(() -> inGame() == 19, 10000);
		assertEquals(4, get("dk.torlatro.skeleton.Event", "m_eventId")); // the skill's top-rank event
		assertEquals(5 << 16, skills()[1]);
		assertEquals((byte) -1, field(simData(), "m_dream"));
	}
}
