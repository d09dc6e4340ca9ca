package com.ea.game;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertTrue;

/**
 * Runs MainMIDlet in MicroEmulator in this JVM (memory RMS, the device of
 * src/main/resources/device/device.xml) and presses the device's buttons, so each key sends the
 * code the descriptor gives it. The emulator loads the game's classes itself; their static state
 * is read by name through its class loader. Each test class gets a JVM of its own.
 */
public final class Phone
{
	/** Buttons of the device descriptor. */
	public static final String UP = "UP", DOWN = "DOWN", RIGHT = "RIGHT", FIRE = "SELECT", LSK = "SOFT1", RSK = "SOFT2", BACK = "BACK";

	public static final String INTRO = "dk.torlatro.skeleton.Intro", MAIN = "dk.torlatro.skeleton.Main",
			RMS = "dk.torlatro.skeleton.ArrayHandler", IN_GAME = "dk.torlatro.skeleton.state.StateInGame";

	private static ClassLoader loader;

	/** Starts the game and waits for the end of loading (the state manager in the menu). */
	public static synchronized void start() throws Exception
	{
		if (loader == null)
		{
			Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--device", "device/device.xml",
					"com.ea.game.MainMIDlet" }));
			t.setDaemon(true);
			t.start();
			awaitStart();
		}
	}

	/** Closes the MIDlet as the host does and starts it again on the same record store. */
	public static void restart() throws Exception
	{
		MIDletBridge.getMIDletAccess().destroyApp(true);
		await(() -> !running(), 10000);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		awaitStart();
	}

	private static void awaitStart() throws Exception
	{
		await(() -> running(), 30000);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		await(() -> state() == 1, 30000);
	}

	/** True while MainMIDlet (not the emulator's launcher) is the current MIDlet. */
	public static boolean running()
	{
		return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.ea.game.MainMIDlet");
	}

	public static void press(String... buttons) throws Exception
	{
		for (String name : buttons)
		{
			hold(name, 150);
		}
	}

	private static J2SEButton button(String name)
	{
		for (Object b : DeviceFactory.getDevice().getButtons())
		{
			if (((J2SEButton) b).getName().equals(name))
			{
				return (J2SEButton) b;
			}
		}
		return null;
	}

	/** Holds a button down for ms milliseconds. */
	public static void hold(String name, int ms) throws Exception
	{
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		input.buttonPressed(button(name), '\0');
		Thread.sleep(ms);
		input.buttonReleased(button(name), '\0');
		Thread.sleep(250);
	}

	/** In a game's menu (items in menu, the game's values in values): moves down to the item with the value and fires. */
	public static void pick(String menu, String values, int value) throws Exception
	{
		for (int i = 0; i < 20 && ((short[]) get(IN_GAME, values))[5 + ((short[]) get(IN_GAME, menu))[2]] != value; i++)
		{
			press(DOWN);
		}
		assertTrue("no item " + value, ((short[]) get(IN_GAME, values))[5 + ((short[]) get(IN_GAME, menu))[2]] == value);
		press(FIRE);
	}

	public static Object get(String cls, String field) throws Exception
	{
		Field f = Class.forName(cls, true, loader).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A field of one of the game's objects. */
	public static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Sets a field of one of the game's objects. */
	public static void setField(Object o, String name, Object value) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	public static void set(String cls, String field, Object value) throws Exception
	{
		Field f = Class.forName(cls, true, loader).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls a method of one of the game's objects by name and argument count. */
	public static Object invoke(Object o, String method, Object... args) throws Exception
	{
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals(method) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					try
					{
						return MethodHandles.lookup().unreflect(m).bindTo(o).invokeWithArguments(args);
					}
					catch (Throwable e)
					{
						throw new Exception(e);
					}
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Calls a static method by name and argument count. */
	public static Object call(String cls, String method, Object... args) throws Exception
	{
		for (Method m : Class.forName(cls, true, loader).getDeclaredMethods())
		{
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				// A method handle, since reflection would define its accessor in the emulator's loader.
				try
				{
					return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
				}
				catch (Throwable e)
				{
					throw new Exception(e);
				}
			}
		}
		throw new NoSuchMethodException(cls + "." + method);
	}

	/** The state manager's state: 3 loading, 1 menu, 0 in game. */
	public static int state() throws Exception
	{
		return (Integer) get("dk.torlatro.skeleton.GlobalConstants", "PMStateManager_currentState");
	}

	/** The menu's state (Intro.StateMenu_m_state). */
	public static int menu() throws Exception
	{
		return (Integer) get(INTRO, "StateMenu_m_state");
	}

	/** Waits for menu state m with no fade running (keys are ignored during a fade). */
	public static void awaitMenu(int m) throws Exception
	{
		await(() -> state() == 1 && menu() == m && !(Boolean) get("dk.torlatro.skeleton.Event", "PostEffects_m_fading"), 30000);
	}

	/** The open options, help or text screen of the menu, -1 for none. */
	public static int shared() throws Exception
	{
		return (Integer) get(INTRO, "StateMenu_m_sharedMenuState");
	}

	/** The settings record as the game stored it. */
	public static byte[] settings() throws Exception
	{
		return (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 0);
	}

	public static void await(Callable<Boolean> condition, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.call() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** From the start (the first language on a first start, sound on) through the intro to the main menu. */
	public static void toMainMenu() throws Exception
	{
		start();
		await(() -> menu() == 4 || menu() == 5, 30000);
		if (menu() == 4)
		{
			press(FIRE);
		}
		awaitMenu(5);
		press(LSK);
		await(() -> (Integer) get(INTRO, "m_introState") == 13, 30000);
		// A press in the title's first frames can go unseen: press until the intro leaves.
		for (int i = 0; i < 20 && (Integer) get(INTRO, "m_introState") == 13; i++)
		{
			press(FIRE);
		}
		await(() -> (Integer) get(INTRO, "m_introState") == 18, 30000);
		awaitMenu(7);
	}

	/** From the main menu: create-a-sim in the first empty slot (first look, persona, five traits, name "BB") into a new game. */
	public static void newGame() throws Exception
	{
		newGame(0, 0);
	}

	/** As newGame, in the slot'th slot (an empty one), with the persona'th persona of the list. */
	public static void newGame(int slot, int persona) throws Exception
	{
		toNameEntry(slot, persona);
		nameAndStart();
	}

	/** From the main menu: create-a-sim in the first empty slot up to the name (first look, persona, five traits). */
	public static void toNameEntry() throws Exception
	{
		toNameEntry(0, 0);
	}

	static void toNameEntry(int slot, int persona) throws Exception
	{
		press(FIRE);
		awaitMenu(14);
		for (int i = 0; i < slot; i++)
		{
			press(DOWN);
		}
		press(FIRE);
		awaitMenu(10);
		press(LSK);
		awaitMenu(11);
		for (int i = 0; i < persona; i++)
		{
			press(DOWN);
		}
		press(FIRE, LSK);
		awaitMenu(12);
		for (int i = 0; i < 5; i++)
		{
			press(FIRE, DOWN);
		}
		press(LSK);
		awaitMenu(13);
	}

	/** At create-a-sim's name: enters "BB" and starts the game. */
	public static void nameAndStart() throws Exception
	{
		press(UP, RIGHT, UP, LSK);
		awaitMenu(18);
		press(LSK);
		await(() -> state() == 0, 10000);
	}

	/** In a game: closes what is open until the pause menu shows, then saves and goes to the menu. */
	public static void saveToMenu() throws Exception
	{
		await(() -> state() == 0 && (Integer) get(IN_GAME, "m_state") > 2, 30000);
		for (long end = System.currentTimeMillis() + 30000; !(Boolean) get(IN_GAME, "m_pauseMenuActive") && System.currentTimeMillis() < end; )
		{
			press(BACK);
		}
		press(DOWN, DOWN, DOWN, DOWN, FIRE, LSK);
		awaitMenu(7);
	}
}
