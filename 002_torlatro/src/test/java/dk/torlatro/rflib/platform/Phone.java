package dk.torlatro.rflib.platform;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/**
 * Runs PMMIDlet in MicroEmulator in this JVM (memory RMS, 640x360) and drives it with key and
 * pointer events through the emulator's display, as the phone hands them to PMCanvas. The
 * emulator loads the game's classes itself, so their static state is read by name through its
 * class loader. Each test class gets a JVM of its own.
 */
public final class Phone
{
	/**
	 * Digit keys use the character's value ('5' is 53), as MIDP numbers its number keys.
	 */
	public static final int FIRE = '5', FIRE2 = '0', CANCEL = -7, LEFT = '4', RIGHT = '6', UP = '2', DOWN = '8';

	/**
	 * Guarded by the synchronized start(), so the emulator launches once per JVM and later calls
	 * return at once.
	 */
	private static boolean started;

	/** The URLs the MIDlet handed to the host's platformRequest. */
	public static final List<String> platformRequests = new Vector<String>();

	public static synchronized void start() throws Exception
	{
		if (!started)
		{
			started = true;
			// Headless.main runs the emulator and does not return, so it gets a daemon thread that
			// will not keep the JVM alive after the tests.
			Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "640", "360",
					"dk.torlatro.rflib.platform.PMMIDlet" }));
			t.setDaemon(true);
			t.start();
			// State 8 is the language screen, the first one the MIDlet shows.
			waitState(8, 30000);
			final MicroEmulator host = MIDletBridge.getMicroEmulator();
			// Every emulator call still reaches the real host. The proxy only records the URL of
			// each platformRequest on the way through.
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
					new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
						if (method.getName().equals("platformRequest"))
						{
							platformRequests.add((String) args[0]);
						}
						return method.invoke(host, args);
					}));
			Thread.sleep(1500); // the first screen resets its touch state as it starts
		}
	}

	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static void key(int code) throws InterruptedException
	{
		display().keyPressed(code);
		// The pauses give the game's own thread time to see the press, the release and the gap
		// before the next event.
		Thread.sleep(150);
		display().keyReleased(code);
		Thread.sleep(250);
	}

	public static void tap(int x, int y) throws InterruptedException
	{
		display().pointerPressed(x, y);
		Thread.sleep(150);
		display().pointerReleased(x, y);
		Thread.sleep(250);
	}

	public static Class<?> type(String name) throws ClassNotFoundException
	{
		// The MIDlet's loader is used because the same name loaded by the test's loader would be a
		// separate class with separate statics.
		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
	}

	/** A static field of one of the game's classes, by class and field name. */
	public static Object get(String cls, String field) throws Exception
	{
		return field(type(cls), null, field).get(null);
	}

	/** A field of one of the game's objects. */
	public static Object get(Object obj, String field) throws Exception
	{
		return field(obj.getClass(), obj, field).get(obj);
	}

	public static void set(String cls, String field, Object value) throws Exception
	{
		field(type(cls), null, field).set(null, value);
	}

	/**
	 * Walks up the superclasses, so inherited fields are found. Throws NoSuchFieldException once
	 * Object is passed without a match.
	 */
	private static Field field(Class<?> c, Object obj, String name) throws Exception
	{
		for (; ; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				if (c.getSuperclass() == null)
				{
					throw e;
				}
			}
		}
	}

	/** Calls a static method of one of the game's classes; args must match its parameters exactly. */
	public static Object call(String cls, String method, Object... args) throws Exception
	{
		return invoke(type(cls), null, method, args);
	}

	/** Calls a method of one of the game's objects. */
	public static Object call(Object obj, String method, Object... args) throws Exception
	{
		return invoke(obj.getClass(), obj, method, args);
	}

	private static Object invoke(Class<?> c, Object obj, String method, Object... args) throws Exception
	{
		for (Method m : c.getDeclaredMethods())
		{
			// Matches by name and parameter count only, so the first overload with that count
			// wins. Inherited methods are not searched.
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				// A method handle, since reflection would define its accessor in the emulator's loader.
				try
				{
					MethodHandle h = MethodHandles.lookup().unreflect(m);
					return obj == null ? h.invokeWithArguments(args) : h.bindTo(obj).invokeWithArguments(args);
				}
				catch (Throwable e)
				{
					// Failures of the called method itself also come back wrapped in this
					// Exception.
					throw new Exception(e);
				}
			}
		}
		throw new NoSuchMethodException(c.getName() + "." + method);
	}

	public static int state() throws Exception
	{
		// -1 while no MIDlet runs.
		return MIDletBridge.getCurrentMIDlet() == null ? -1 : (Integer) get("dk.torlatro.rflib.system.PMStateManager", "currentState");
	}

	/** Waits up to ms for the state manager to run state s, then asserts it. */
	public static void waitState(int s, long ms) throws Exception
	{
		for (long end = System.currentTimeMillis() + ms; state() != s && System.currentTimeMillis() < end; )
		{
			Thread.sleep(50);
		}
		assertEquals(s, state());
	}

	/** Waits up to ms for a static field of the game to hold value, then asserts it. */
	public static void waitFor(String cls, String field, Object value, long ms) throws Exception
	{
		// equals() needs the boxed type of the field: a byte field needs (byte) 3, since an
		// Integer 3 never equals a Byte.
		for (long end = System.currentTimeMillis() + ms; !value.equals(get(cls, field)) && System.currentTimeMillis() < end; )
		{
			Thread.sleep(20);
		}
		assertEquals(value, get(cls, field));
	}

	/** Presses a key again and again (screens ignore keys while they animate) until state s runs. */
	public static void pressUntil(int code, int s, long ms) throws Exception
	{
		for (long end = System.currentTimeMillis() + ms; state() != s && System.currentTimeMillis() < end; )
		{
			key(code);
			// Each round is about a second: 400 ms inside key() plus this pause.
			Thread.sleep(600);
		}
		assertEquals(s, state());
	}

	/** Presses a key on the level map until it is at the level: the map ignores keys while it pans or walks. */
	public static void walkTo(int key, int level) throws Exception
	{
		for (long end = System.currentTimeMillis() + 30000; level() != level && System.currentTimeMillis() < end; )
		{
			key(key);
			Thread.sleep(300);
		}
		assertEquals(level, level());
	}

	public static int level() throws Exception
	{
		return ((Number) get("dk.torlatro.skeleton.GameState", "mLevel")).intValue();
	}

	/** From the first screen through language, audio and splash into slot selection. */
	public static void toSlots() throws Exception
	{
		// The states go 8, 7, 0, 1. The tap at 590,320 moves past the language and audio screens.
		start();
		tap(590, 320);
		waitState(7, 5000);
		tap(590, 320);
		waitState(0, 5000);
		Thread.sleep(3000);
		key(FIRE2);
		waitState(1, 10000);
		Thread.sleep(2000);
	}
}
