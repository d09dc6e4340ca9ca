package com.ea.game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.ea.game.InGameTest.*;
import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Build mode (in-game state 7), the furniture catalogue, the shop (state 17), items received
 * (state 15), the inventory and using items, on a new game, in order. The house holds floor slots
 * at (5,5), (10,5) and under the player's bed at (3,3), a chair (type 11, 300, sells for 150) on
 * the first, a computer with the catalogue (47), a stove (56) and a garden stump (41); the town
 * map holds the shop (115).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildShopTest
{
	static final String LEFT = "LEFT";

	static Object world() throws Exception
	{
		return get(MAIN, "m_simWorld");
	}

	static int money() throws Exception
	{
		return (Integer) field(simData(), "m_money");
	}

	static int buyMode() throws Exception
	{
		return (Integer) get(IN_GAME, "m_buyModeState");
	}

	static int held(int item) throws Exception
	{
		return (Integer) invoke(simData(), "getInventoryCount", item);
	}

	/** The object's tile, x and z. */
	static int[] tile(Object o) throws Exception
	{
		return new int[] { (Integer) invoke(world(), "coordWorldToWorldTileX", invoke(o, "getPosX")),
				(Integer) invoke(world(), "coordWorldToWorldTileZ", invoke(o, "getPosZ")) };
	}

	/** The tiles of the objects of a type (build points are type 8). */
	static java.util.List<String> tiles(int type) throws Exception
	{
		java.util.List<String> l = new java.util.ArrayList<>();
		for (Object o : (Object[]) call(IN_GAME, "getObjects"))
		{
			if ((Integer) invoke(o, "getType") == type)
			{
				int[] t = tile(o);
				l.add(t[0] + "," + t[1]);
			}
		}
		java.util.Collections.sort(l);
		return l;
	}

	/** The title of the message box. */
	static int box() throws Exception
	{
		return ((short[]) get("dk.torlatro.skeleton.Debug", "UserInterface_m_uiStrings"))[0];
	}

	/** Waits for a condition, firing through the message boxes and events that may come up meanwhile (a chat with the housemate). */
	static void awaitGame(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception
	{
		// Checks the condition before the first sleep and again on each pass, so a wait already
		// met costs no time; on timeout it fails rather than returning quietly.
		for (long end = System.currentTimeMillis() + ms; !condition.call() && System.currentTimeMillis() < end; )
		{
			Thread.sleep(100);
			// Checked again after the sleep so that no stray FIRE reaches the screen that follows
			// once the condition holds. Only states 9 and 19 are fired through.
			if (!condition.call() && (inGame() == 9 || inGame() == 19))
			{
				press(FIRE);
			}
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Fires at an object, picks an action from its menu (then presses keys, as for a submenu) and
	 * waits for the condition; again if a chat with the housemate took the player off it.
	 */
	static void use(Object object, int action, java.util.concurrent.Callable<Boolean> condition, String... keys) throws Exception
	{
		// At most five tries. A chat that pulls the player off the object ends the wait below
		// without the condition, and the next pass fires again.
		for (int i = 0; i < 5 && !condition.call(); i++)
		{
			fireAt(object);
			if (!(Boolean) get(IN_GAME, "m_contextMenuActive")) // a message box took the fire
			{
				continue;
			}
			pick("m_contextMenuItems", "m_contextMenuActions", action);
			press(keys);
			// Also ends when the player is idle at home (empty queue, state 5), so a lost action
			// does not hang for the full 30 s.
			awaitGame(() -> condition.call() || (queue().length == 0 && inGame() == 5), 30000);
		}
		assertTrue("not done: " + action, condition.call());
	}

	/** Takes a shortcut-menu scene change (51 the town map, 49 home), Neg at the save prompt, and waits for the scene's map mode. */
	static void changeScene(int item, int mode) throws Exception
	{
		shortcut(item);
		press(RSK);
		// The scene counts as loaded only when the outer state is 0, the in-game state is 5 and
		// the map mode matches.
		awaitGame(() -> state() == 0 && inGame() == 5 && (Byte) get(IN_GAME, "m_mapMode") == mode, 30000);
	}

	/** Goes to the town map (Neg at the save prompt) and opens the shop there. */
	static void openShop() throws Exception
	{
		changeScene(51, 2);
		noDreams();
		use(objectOfType(115), 106, () -> inGame() == 17);
	}

	/** In build mode: moves the cursor onto an object with the arrow keys and fires. */
	static void fireInBuild(Object object) throws Exception
	{
		pointAt(object);
		press(FIRE);
	}

	@Test
	public void a_aNewGame() throws Exception
	{
		toMainMenu();
		newGame();
		awaitPlay();
		noDreams();
		assertEquals(700, money());
	}

	/** Build mode: the chair is picked up and moved, rotated, then sold for its price. */
	@Test
	public void b_buildModeMovesRotatesAndSellsTheChair() throws Exception
	{
		awaitPlay();
		shortcut(793);
		assertEquals(7, inGame());
		assertEquals(1, buyMode());
		Object chair = objectOfType(11);
		assertArrayEquals(new int[] { 5, 5 }, tile(chair));
		fireInBuild(chair);
		pick("m_contextMenuItems", "m_contextMenuItems", 85);
		assertEquals(10, buyMode());
		// Build points on the free slots where the chair fits: not under the bed.
		assertEquals(java.util.Arrays.asList("10,5", "5,5"), tiles(8));
		Object to = null;
		// Only one build point lies at x 10: the slot at (10,5).
		for (Object o : (Object[]) call(IN_GAME, "getObjects"))
		{
			if ((Integer) invoke(o, "getType") == 8 && tile(o)[0] == 10)
			{
				to = o;
			}
		}
		fireInBuild(to);
		assertEquals(1, buyMode());
		assertArrayEquals(new int[] { 10, 5 }, tile(chair));
		assertEquals(0, tiles(8).size());
		int id = (Integer) invoke(chair, "getId");
		// The house layout, indexed by the object's id, records the move as well as the live
		// object.
		assertEquals(10, ((byte[]) field(world(), "m_playerHouseObjectXs"))[id]);

		fireInBuild(chair);
		pick("m_contextMenuItems", "m_contextMenuItems", 98);
		assertEquals(1, invoke(chair, "getFacingDir"));
		assertEquals(1, ((byte[]) field(world(), "m_playerHouseObjectFacingDirs"))[id]);

		fireInBuild(chair);
		pick("m_contextMenuItems", "m_contextMenuItems", 100);
		assertEquals(9, buyMode());
		press(FIRE);
		assertEquals(1, buyMode());
		// 700 at the start plus the chair's 150 = 850.
		assertEquals(850, money());
		assertNull(objectOfType(11));
		// -1 marks the id's slot as empty in the house layout.
		assertEquals(-1, ((short[]) field(world(), "m_playerHouseObjectTypes"))[id]);
		press(BACK);
		assertEquals(5, inGame());
	}

	/** The catalogue on the computer: the chair is bought and placed; the dearer sofa is refused. */
	@Test
	public void c_theCatalogueBuysAndPlacesAChairAndRefusesWhatCostsTooMuch() throws Exception
	{
		use(objectOfType(47), 107, () -> inGame() == 7 && buyMode() == 2);
		// Two catalogue entries: the chair first, the dearer sofa reached with DOWN.
		assertEquals(2, invoke(world(), "getFurnitureNthCount"));
		press(FIRE);
		assertEquals(4, buyMode());
		assertEquals(java.util.Arrays.asList("10,5", "5,5"), tiles(8));
		press(FIRE);
		assertEquals(5, buyMode());
		press(FIRE);
		// 850 - 300 = 550.
		assertEquals(550, money());
		assertEquals(1, tiles(11).size());
		awaitGame(() -> buyMode() == 2, 5000);
		press(DOWN, FIRE);
		// State 7 is the refusal: the sofa costs more than 550, and the money stays as it was.
		assertEquals(7, buyMode());
		assertEquals(550, money());
		press(FIRE);
		assertEquals(2, buyMode());
		press(BACK);
		assertEquals(1, tiles(11).size());
		awaitPlay(); // the first purchase completes the persona's goals (none in the data): event 7
	}

	/** The shop on the town map: right buys, left sells, each at its price. */
	@Test
	public void d_theShopBuysAndSellsItemsForMoney() throws Exception
	{
		openShop();
		int m = money();
		// The stock: 28 and 29 (tools for tending), 30 (a seed), 36 (fruit, sold only), 40 (a recipe), 41 (its ingredient).
		assertEquals(6, invoke(world(), "getItemNthCount", 115));
		press(DOWN); // 29 at 10
		press(RIGHT, RIGHT, RIGHT, FIRE);
		// Three RIGHTs make an amount of 3, at 10 each: m - 30.
		assertEquals(3, held(29));
		assertEquals(m - 30, money());
		// Selling one at 5 gives m - 30 + 5 = m - 25.
		press(LEFT, FIRE); // sells one at 5
		assertEquals(2, held(29));
		assertEquals(m - 25, money());
		press(UP, RIGHT, RIGHT, FIRE); // 28 at 30: one at most
		assertEquals(1, held(28));
		press(DOWN, DOWN, RIGHT, FIRE, DOWN, DOWN, RIGHT, FIRE, DOWN, RIGHT, FIRE); // 30, 40, 41
		assertEquals(1, held(30));
		assertEquals(1, held(40));
		assertEquals(1, held(41));
		// After m - 25, the purchases are 28 at 30, 30 at 20, 40 at 50 and 41 at 15, so m - 140 in
		// all.
		assertEquals(m - 25 - 30 - 20 - 50 - 15, money());
		press(BACK);
		assertEquals(5, inGame());
		// Back home, so the next test starts in map mode 0.
		changeScene(49, 0);
	}

	/** The inventory lists what is held; planting, tending, harvesting (items received) and cooking use items. */
	@Test
	public void e_itemsArePlantedTendedHarvestedAndCooked() throws Exception
	{
		awaitPlay();
		noDreams();
		shortcut(799);
		assertEquals(6, get(IN_GAME, "m_infoScreenState"));
		assertEquals(6, invoke(simData(), "getInventoryNthCount")); // the five bought and the persona's first item
		press(BACK);
		press(BACK);

		Object stump = objectOfType(41);
		// Planting turns the stump into type 42 and spends the seed, 30.
		use(stump, 119, () -> (Integer) invoke(stump, "getType") == 42, FIRE); // the seed
		assertEquals(0, held(30));
		awaitGame(() -> queue().length == 0, 30000);
		// Tending spends one of the two 29s left over from d.
		use(stump, 109, () -> held(29) == 1);
		awaitGame(() -> queue().length == 0, 30000);
		// Harvesting opens items received (state 15), gives five fruit and turns the object back
		// into type 41.
		use(stump, 110, () -> inGame() == 15);
		assertEquals(5, held(36));
		assertEquals(41, invoke(stump, "getType"));
		press(FIRE);
		assertEquals(5, inGame());

		// Hunger at 20, in 16.16 fixed point, so the rise to above 30 can only come from the meal.
		motives()[0] = 20 << 16;
		// Cooking spends the ingredient, 41, and keeps the recipe, 40.
		use(objectOfType(56), 133, () -> held(41) == 0, FIRE); // the recipe
		assertEquals(1, held(40));
		awaitGame(() -> queue().length == 0, 30000);
		assertTrue(motives()[0] > 30 << 16);
	}

	/**
	 * Placement and money in the catalogue (processKeysBuildModeSelect, SimWorld.createBuildPoints):
	 * a price above the money is refused, the exact price is enough; cancelling the placement
	 * costs nothing; a slot a sim stands on or that an object fills takes nothing, and with no
	 * slot free the purchase is refused.
	 */
	@Test
	public void f_placementNeedsAFreeSlotAndBuyingTheMoney() throws Exception
	{
		awaitPlay();
		noDreams();
		Object world = world(), chair = objectOfType(11);
		// After b the chair may stand on either slot, so the free slot is the other one.
		int[] free = tile(chair)[0] == 5 ? new int[] { 10, 5 } : new int[] { 5, 5 };
		use(objectOfType(47), 107, () -> inGame() == 7 && buyMode() == 2);
		// One short of the chair's 300, so it is refused (state 7); exactly 300 is enough.
		setField(simData(), "m_money", 299);
		press(FIRE);
		assertEquals(7, buyMode());
		press(FIRE);
		setField(simData(), "m_money", 300);
		press(FIRE);
		assertEquals(4, buyMode());
		assertEquals(java.util.Arrays.asList(free[0] + "," + free[1]), tiles(8));
		press(BACK);
		assertEquals(2, buyMode());
		assertEquals(300, money());
		assertEquals(0, tiles(8).size());

		Object sim = player();
		int x = (Integer) invoke(sim, "getPosX"), z = (Integer) invoke(sim, "getPosZ");
		// With the player standing on the free slot, no build point is made there. Her position is
		// put back before placing.
		invoke(sim, "setPos", invoke(world, "coordWorldTileToWorldCenterX", free[0]), invoke(world, "coordWorldTileToWorldCenterZ", free[1]));
		assertEquals(0, invoke(world, "createBuildPoints", 11));
		invoke(sim, "setPos", x, z);
		// Buys and places on the free slot: 300 - 300 = 0.
		press(FIRE, FIRE, FIRE);
		assertEquals(0, money());
		assertEquals(2, tiles(11).size());
		awaitGame(() -> buyMode() == 2, 5000);
		// The money is ample, yet with both slots filled the purchase is refused (state 3).
		setField(simData(), "m_money", 5000);
		press(FIRE);
		assertEquals(3, buyMode());
		press(FIRE);
		assertEquals(2, buyMode());
		assertEquals(5000, money());
		press(BACK);
		awaitPlay();
	}

	/**
	 * The shop's amounts (setShoppingTradeAmount): buying stops at the money and at the most held,
	 * selling at what is held; an item without a buy price is only sold.
	 */
	@Test
	public void g_shopAmountsStopAtTheMoneyTheMostHeldAndWhatIsHeld() throws Exception
	{
		openShop();
		setField(simData(), "m_money", 25);
		press(DOWN, RIGHT, RIGHT, RIGHT); // 29 at 10
		// With 25 at 10 each, the amount stops at 2, since a third would cost 30.
		assertEquals(2, get(IN_GAME, "m_shoppingTradeAmount"));
		setField(simData(), "m_money", 1000);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		// Capped at 5 held in all, less what is already held.
		assertEquals(5 - held(29), get(IN_GAME, "m_shoppingTradeAmount"));
		press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		// Selling stops at everything held.
		assertEquals(-held(29), get(IN_GAME, "m_shoppingTradeAmount"));
		press(DOWN, DOWN, RIGHT); // 36, the fruit: no buy price
		assertEquals(0, get(IN_GAME, "m_shoppingTradeAmount"));
		press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		// -5: the five fruit harvested in e.
		assertEquals(-5, get(IN_GAME, "m_shoppingTradeAmount"));
		press(FIRE);
		assertEquals(0, held(36));
		// 1000 plus 5 fruit at 15 each = 1075.
		assertEquals(1075, money());
		press(BACK);
		assertEquals(5, inGame());
	}

	/**
	 * The phone (processCallAction, finishCallAction): with no one known who lives elsewhere there
	 * is no one to call; sim 2, of house 1, met on the town map and talked to until a friend, is
	 * called, which lifts the social need, and invited over, once.
	 */
	@Test
	public void h_thePhoneCallsAndInvitesAFriendFromElsewhere() throws Exception
	{
		changeScene(49, 0);
		noDreams();
		TownCareerTest.setTime(12 * 60);
		Object phone = objectOfType(48);
		fireAt(phone);
		pick("m_contextMenuItems", "m_contextMenuActions", 143);
		assertEquals(9, inGame());
		assertEquals(531, box()); // no one to call
		assertEquals(0, queue().length);
		press(FIRE);

		// Sim 2 met on the town map (171: an encounter on the street) and talked to until a friend.
		changeScene(51, 2);
		noDreams();
		awaitGame(() -> call(IN_GAME, "findSim", 2) != null, 60000); // sim 1 or 2 comes every 5 s
		TownCareerTest.actFor(call(IN_GAME, "findSim", 2), 171, 3);
		press(RSK);
		awaitGame(() -> state() == 0 && (Byte) get(IN_GAME, "m_mapMode") == 1 && (Boolean) get(IN_GAME, "m_contextMenuActive"), 30000);
		// The field's array itself is kept, so the game's later writes to it show in the checks
		// below.
		byte[] states = (byte[]) field(simData(), "m_currentRelStates");
		pick("m_contextMenuItems", "m_contextMenuActions", 58);
		// At most ten talks; state 5 is a friend.
		for (int i = 0; i < 10 && states[2] != 5; i++)
		{
			awaitGame(() -> queue().length == 0 && inGame() == 5, 30000);
			TownCareerTest.act(call(IN_GAME, "findSim", 2), 58);
		}
		awaitGame(() -> states[2] == 5, 30000);
		// Back to the town map first, then home.
		changeScene(51, 2);
		changeScene(49, 0);
		noDreams();
		TownCareerTest.setTime(12 * 60);
		phone = objectOfType(48); // the home's new objects
		motives()[4] = 50 << 16; // the wait for the social need to fall skipped: the housemate's chats (15 each) may have filled it
		int social = motives()[4];
		// A call lifts the social need by more than 10 (in 16.16).
		use(phone, 143, () -> motives()[4] > social + (10 << 16), FIRE);
		// Calling does not bring sim 2 over; inviting does.
		assertNull(call(IN_GAME, "findSim", 2));
		use(phone, 144, () -> call(IN_GAME, "findSim", 2) != null, FIRE);
		awaitGame(() -> queue().length == 0, 30000);
		use(phone, 144, () -> inGame() == 9 && box() == 30, FIRE); // already here
		// The player, the housemate and the guest.
		assertEquals(3, ((Object[]) call(IN_GAME, "getSimObjects")).length);
	}
}
