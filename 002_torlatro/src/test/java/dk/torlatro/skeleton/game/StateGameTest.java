package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.platform.Phone;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static dk.torlatro.skeleton.game.Level.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Playing the first level (state 5): moving, the totem forms, items, enemies and dangers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StateGameTest
{
	@Test
	public void a_runningCollectsTheItemsAndTurningBrakes() throws Exception
	{
		enter(0);
		// With 98 set, the three coins on the run reach 101, which leaves 1 and one extra life, as
		// asserted below.
		Phone.set(STATE, "mSilverCoins", (byte) 98);
		int lives = number(STATE, "mLives");
		runRightPast(410);
		release(Phone.RIGHT);
		hold(Phone.LEFT);
		// Three silver coins: the hundredth gives a life.
		assertEquals(1, number(STATE, "mSilverCoins"));
		assertEquals(lives + 1, number(STATE, "mLives"));
		// The life's script is marked played in its own bit, not in those of the worlds' intros.
		long scripts = (Long) Phone.get(STATE, "mScriptStateGlobal");
		// Bits 1 to 4 must stay clear while bit 26 is set.
		assertEquals(0L, scripts & 0x1eL);
		assertEquals(0x4000000L, scripts & 0x4000000L);
		assertEquals(6, number(STATE, "mActiveNumGoldCoins"));
		assertEquals(1, number(STATE, "mActiveNumChestsOpened")); // with the key found before it
		assertEquals(0, number(STATE, "mActiveNumUnusedKeys"));
		assertEquals(0, number(STATE, "mActiveCheckpoint"));
		boolean braked = false;
		// Polls about one second (50 times 20 ms) while LEFT is held against the run to the right.
		for (int i = 0; i < 50 && !braked; i++)
		{
			braked = action() == 2;
			Thread.sleep(20);
		}
		// Released before the assertion, so the key is not left down.
		release(Phone.LEFT);
		assertTrue(braked);
	}

	@Test
	public void b_jumpingLeavesTheGroundAndLandsAgain() throws Exception
	{
		Thread.sleep(1000);
		int ground = y(), top = ground;
		Phone.key(Phone.FIRE);
		// Ends once the player has risen and is on the ground again, or after about two seconds.
		for (int i = 0; i < 100 && (top == ground || !(Boolean) Phone.call(pixeline(), "isOnGround")); i++)
		{
			top = Math.min(top, y());
			Thread.sleep(20);
		}
		assertTrue(top < ground - 16);
		assertEquals(ground, y());
	}

	@Test
	public void c_theTotemBarChangesTheForm() throws Exception
	{
		Object hud = Phone.get(world(), "mHUD");
		Phone.key(Phone.FIRE2);
		Thread.sleep(500);
		assertEquals(2, Phone.get(hud, "mBarState")); // visible
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Thread.sleep(1500);
		assertEquals(1, Phone.call(pixeline(), "getTotemState"));
		Phone.key(Phone.FIRE2);
		Thread.sleep(500);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Thread.sleep(1500);
		assertEquals(0, Phone.call(pixeline(), "getTotemState"));
	}

	@Test
	public void d_landingOnAnEnemyKillsItAndRunningIntoOneCostsHealth() throws Exception
	{
		Object data = Phone.call(enemy(1), "getDataRef");
		Object at = Phone.call(data, "getPositionRef");
		// The shift drops the 16 fraction bits of mX to get the whole-unit position passed to
		// drop.
		drop(((Integer) Phone.get(at, "mX") >> 16) + 4, 120);
		Thread.sleep(1500);
		assertEquals(2, Phone.get(Phone.get(enemy(1), "mStateController"), "mActiveStateID")); // dying
		assertEquals(3, health());
		// The spiky one, landed on while its spikes are in, dies showing its die image.
		Object spiky = Phone.get(enemy(6), "mStateController");
		// Waits up to about ten seconds for idling with at least 2000 left on mTimeToSpikes, so
		// the landing comes before the spikes come out.
		for (int i = 0; i < 500 && ((Integer) Phone.get(spiky, "mActiveStateID") != 0
				|| (Integer) Phone.get(Phone.get(spiky, "mStateIdling"), "mTimeToSpikes") < 2000); i++)
		{
			Thread.sleep(20);
		}
		at = Phone.call(Phone.call(enemy(6), "getDataRef"), "getPositionRef");
		drop(((Integer) Phone.get(at, "mX") >> 16) + 4, 120);
		Thread.sleep(1000);
		assertEquals(2, Phone.get(spiky, "mActiveStateID"));
		assertEquals(4, Phone.get(Phone.get(enemy(6), "mView"), "mAnimState"));
		at = Phone.call(Phone.call(enemy(2), "getDataRef"), "getPositionRef");
		// Lands 40 to the left of enemy 2 and then runs right into it, taking health from 3 to 2.
		drop(((Integer) Phone.get(at, "mX") >> 16) - 40, 150);
		Thread.sleep(500);
		hold(Phone.RIGHT);
		Thread.sleep(1500);
		release(Phone.RIGHT);
		assertEquals(2, health());
	}

	@Test
	public void e_healthRefillsAndATutorialStoneShowsItsText() throws Exception
	{
		Thread.sleep(2000);
		// Landing at 220 brings health from 2 back to 3.
		drop(220, 150);
		Thread.sleep(1000);
		assertEquals(3, health());
		drop(500, 150);
		Thread.sleep(1000);
		assertTrue((Boolean) Phone.call("dk.torlatro.skeleton.Dialog", "isActive"));
		// Bit 11 of the global script state.
		assertTrue(((Long) Phone.get(STATE, "mScriptStateGlobal") & 0x800L) != 0); // the jump sign
		// Each FIRE advances the dialog; at most 20 presses.
		for (int i = 0; i < 20 && (Boolean) Phone.call("dk.torlatro.skeleton.Dialog", "isActive"); i++)
		{
			Phone.key(Phone.FIRE);
		}
		assertEquals(false, Phone.call("dk.torlatro.skeleton.Dialog", "isActive"));
	}

	@Test
	public void f_fallingIntoTheWaterCostsALifeAndReturnsToTheMap() throws Exception
	{
		int lives = number(STATE, "mLives");
		drop(1520, 150);
		Phone.waitState(2, 15000);
		assertEquals(lives - 1, number(STATE, "mLives"));
	}

	@Test
	public void g_withNoLivesLeftTheGameIsOverAndTheSlotsFollow() throws Exception
	{
		// With one life left, the next fall into the water ends the game.
		Phone.set(STATE, "mLives", (byte) 1);
		Phone.pressUntil(Phone.FIRE, 5, 30000);
		Phone.waitFor("dk.torlatro.skeleton.game.StateGame", "mState", 2, 15000);
		drop(1520, 150);
		// Both waits use the same 15-second limit for each state change.
		Phone.waitState(3, 15000);
		Phone.waitState(1, 15000);
	}
}
