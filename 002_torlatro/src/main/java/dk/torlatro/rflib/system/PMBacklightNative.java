package dk.torlatro.rflib.system;

/**
 * Backlight control for a device without a backlight; all calls do nothing.
 */
public class PMBacklightNative
{
	public static void turnOn()
	{
		// No backlight
	}

	public static void turnOff()
	{
		// No backlight
	}

	public static void update()
	{
	}
}
