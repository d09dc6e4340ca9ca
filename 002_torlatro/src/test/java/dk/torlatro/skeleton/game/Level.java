package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.platform.Phone;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

/** Starts a shipped level from the third slot's map and reads and places Pixeline in it. */
final class Level
{
	static final String STATE = "dk.torlatro.skeleton.GameState";

	/** Through the start screens and the third slot's map into the level at the map's index. */
	static void enter(int level) throws Exception
	{
		// Two downs from the first slot select the third.
		Phone.toSlots();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitState(2, 15000);
		Phone.walkTo(Phone.RIGHT, level);
		Phone.pressUntil(Phone.FIRE, 5, 30000);
		Phone.waitFor("dk.torlatro.skeleton.game.StateGame", "mState", 2, 15000); // running
	}

	static int number(String cls, String field) throws Exception
	{
		return ((Number) Phone.get(cls, field)).intValue();
	}

	static Object world() throws Exception
	{
		return Phone.get("dk.torlatro.skeleton.game.StateGame", "mWorld");
	}

	static Object pixeline() throws Exception
	{
		return Phone.call(Phone.get(world(), "mPixeline"), "getDataRef");
	}

	/** Pixeline's state: 0 idle, 1 running, 2 braking, 3 jumping, 4 dying. */
	static int action() throws Exception
	{
		return (Integer) Phone.call(Phone.get(Phone.get(world(), "mPixeline"), "mStateController"), "getState");
	}

	static int x() throws Exception
	{
		// Positions are 16.16 fixed point, so >> 16 gives whole pixels: 3145728 (48 << 16) gives
		// 48.
		return (Integer) Phone.get(Phone.call(pixeline(), "getPositionRef"), "mX") >> 16;
	}

	static int y() throws Exception
	{
		return (Integer) Phone.get(Phone.call(pixeline(), "getPositionRef"), "mY") >> 16;
	}

	static int health() throws Exception
	{
		return (Integer) Phone.call(pixeline(), "getHealth");
	}

	/**
	 * Puts Pixeline in the air at x,y (world pixels), falling as after a jump; again if the game's
	 * own frame, running meanwhile, put her back on the ground she stood on.
	 */
	static void drop(int x, int y) throws Exception
	{
		// The first pass always runs. Up to five passes repeat while she is not jumping (3) or is
		// more than 8 pixels from x.
		for (int i = 0; i < 5 && (i == 0 || action() != 3 || Math.abs(x() - x) > 8); i++)
		{
			Phone.call(pixeline(), "setPosition", x << 16, y << 16);
			// Both positions are set to x,y, so the next frame sees no move from where she stood.
			Phone.call(pixeline(), "setPositionPrev", x << 16, y << 16);
			Phone.call(pixeline(), "setOnGround", false);
			Phone.call(Phone.get(Phone.get(world(), "mPixeline"), "mStateController"), "requestStateChange", 3);
			Thread.sleep(40);
		}
	}

	/** The first enemy of kind 1 to 6. */
	static Object enemy(int kind) throws Exception
	{
		// Throws if the level has no enemy of that kind.
		return java.lang.reflect.Array.get(Phone.get(world(), "mEnemy" + kind + "List"), 0);
	}

	/**
	 * Stays pressed until release() is called, even across tests.
	 */
	static void hold(int key) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	static void release(int key) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	/** Holds a key until Pixeline is right of x. */
	static void runRightPast(int x) throws Exception
	{
		// Returns with RIGHT still held. Callers release it.
		hold(Phone.RIGHT);
		for (long end = System.currentTimeMillis() + 20000; x() <= x && System.currentTimeMillis() < end; )
		{
			Thread.sleep(20);
		}
		assertEquals(true, x() > x);
	}
}
