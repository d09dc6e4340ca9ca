/*
 * Provides beforeMain and afterMain hooks, whose bodies are both empty.
 */
package dk.torlatro.rflib.system;

public class PMInitializer
{
	public static void beforeMain()
	{
	}

	public static void afterMain()
	{
	}
}
