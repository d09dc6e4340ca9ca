package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.platform.Phone;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static dk.torlatro.skeleton.game.Level.*;
import static org.junit.Assert.assertEquals;

/** The pause menu, and reaching the exit of a new slot's levels: saving, the cutscene, the demo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuAndExitTest
{
	private static final String GAME = "dk.torlatro.skeleton.game.StateGame";
	private static final String MENU = "dk.torlatro.skeleton.game.PauseMenu";

	/** Opens the pause menu and picks its button: 0 resume, 1 restart, 2 music, 3 help, 4 exit. */
	private static void pick(int button) throws Exception
	{
		for (int i = 0; i < 20 && number(GAME, "mState") != 3; i++) // the level pauses once it plays
		{
			Phone.key(Phone.CANCEL);
		}
		// The loop may still end unpaused; this makes that a failure.
		assertEquals(3, number(GAME, "mState"));
		Phone.waitFor(MENU, "mState", 1, 5000); // open
		// Each Down moves one button from the top, so button n takes n presses.
		for (int i = 0; i < button; i++)
		{
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	private static void startLevel() throws Exception
	{
		Phone.pressUntil(Phone.FIRE, 5, 30000);
		Phone.waitFor(GAME, "mState", 2, 15000);
	}

	@Test
	public void a_pauseMenuResumesTogglesMusicShowsHelpRestartsAndExits() throws Exception
	{
		Phone.toSlots();
		Phone.tap(320, 74); // a new game in the first slot
		Phone.waitState(4, 15000);
		Phone.pressUntil(Phone.FIRE, 2, 30000);
		startLevel();
		pick(0);
		Phone.waitFor(GAME, "mState", 2, 5000);
		boolean muted = (Boolean) Phone.call("dk.torlatro.skeleton.MusicBuffer", "isMuted");
		pick(2);
		assertEquals(!muted, Phone.call("dk.torlatro.skeleton.MusicBuffer", "isMuted"));
		// The music toggle leaves the menu open on its own button.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // help, the next button down
		Phone.waitFor(MENU, "mState", 3, 5000);
		Phone.key(Phone.FIRE);
		Phone.waitFor(MENU, "mState", 1, 5000);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // resume, after exit
		Phone.waitFor(GAME, "mState", 2, 5000);
		runRightPast(200);
		release(Phone.RIGHT);
		// Level 0 has six gold coins before x 200.
		assertEquals(6, number(STATE, "mActiveNumGoldCoins"));
		pick(1);
		Phone.waitFor(GAME, "mState", 2, 15000);
		// Restart puts her back at x 48 with no coins.
		assertEquals(48, x());
		assertEquals(0, number(STATE, "mActiveNumGoldCoins"));
		pick(4);
		Phone.waitState(2, 15000);
	}

	@Test
	public void b_theExitWinsTheLevelAndSavesTheSlot() throws Exception
	{
		// The methods run in name order, and each starts where the last one left the game.
		startLevel();
		runRightPast(200);
		release(Phone.RIGHT);
		// x 1980 is where the level's exit is reached.
		drop(1980, 150);
		Phone.waitState(2, 15000);
		assertEquals(1, number(STATE, "mReachedLevel"));
		byte[] saved = (byte[]) Phone.get("dk.torlatro.skeleton.SaveGameHelper", "slot1Raw");
		assertEquals(1, saved[1]); // the reached level
		// 63 is 0b111111, one bit for each of the six coins.
		assertEquals(63, saved[14]); // level 0's six gold coins
	}

	@Test
	public void c_theLastLevelOfAWorldPlaysItsCutscene() throws Exception
	{
		// A byte, as the field holds, so the map lets her walk to level 2.
		Phone.set(STATE, "mReachedLevel", (byte) 2);
		Phone.walkTo(Phone.RIGHT, 2);
		startLevel();
		drop(1980, 150);
		Phone.waitState(4, 15000);
		Phone.pressUntil(Phone.FIRE, 2, 30000);
	}

	@Test
	public void d_winningTheFourthLevelShowsTheDemoScreen() throws Exception
	{
		// (byte) 3, since mLevel is a byte and waitFor compares with equals().
		Phone.waitFor(STATE, "mLevel", (byte) 3, 15000); // the map walks on to the new level
		startLevel();
		drop(1980, 150);
		Phone.waitState(6, 15000);
	}
}
