package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.platform.Phone;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The level map (state 2) of the third slot, which the slot screen unlocks to the last level, the
 * demo screen (state 6) past the shipped levels and "get more games" (state 9).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StateLevelSelectionTest
{
	private static final String STATE = "dk.torlatro.rflib.system.PMStateManager";

	@Test
	public void a_pixelineWalksBetweenTheFlagsUpToTheMapsLimit() throws Exception
	{
		Phone.toSlots();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitState(2, 15000);
		// Right to 1, left back to 0, then right to 4, the last level the map allows.
		Phone.walkTo(Phone.RIGHT, 1);
		Phone.walkTo(Phone.LEFT, 0);
		Phone.walkTo(Phone.RIGHT, 4);
		// The map ignores keys while she walks. Once she has stopped, Right must leave her at 4.
		Thread.sleep(1500);
		Phone.key(Phone.RIGHT);
		Thread.sleep(1500);
		assertEquals(4, Phone.level());
	}

	@Test
	public void b_aLevelPastTheShippedOnesLeadsToTheDemoScreen() throws Exception
	{
		Phone.key(Phone.FIRE);
		Phone.waitState(6, 10000);
	}

	@Test
	public void c_theDemoScreenOpensGetMoreGamesWhichHandsItsLinkToThePhone() throws Exception
	{
		Phone.pressUntil(Phone.FIRE, 9, 10000);
		// State 6 opened it, so leaving returns to the demo screen.
		assertEquals(6, Phone.get(STATE, "lastState"));
		// On the game page, right runs through the screenshots; fire on the last one takes the link.
		for (int i = 0; i < 20 && Phone.state() == 9; i++)
		{
			Phone.key(Phone.RIGHT);
			Thread.sleep(300);
			Phone.key(Phone.FIRE);
			Thread.sleep(300);
		}
		// Exactly one URL, recorded by the proxy that start() installs.
		assertEquals(1, Phone.platformRequests.size());
		assertTrue(Phone.platformRequests.get(0).startsWith("http"));
		// Back to the demo screen, which returns to the map at once.
		Phone.waitState(2, 10000);
	}

	@Test
	public void d_acceptOnTheMapStartsAShippedLevel() throws Exception
	{
		// Level 3 is a shipped one. The tap repeats because the map ignores input while it pans or
		// walks.
		Phone.walkTo(Phone.LEFT, 3);
		for (long end = System.currentTimeMillis() + 10000; Phone.state() == 2 && System.currentTimeMillis() < end; )
		{
			Phone.tap(588, 320);
			Thread.sleep(500);
		}
		Phone.waitState(5, 15000);
	}
}
