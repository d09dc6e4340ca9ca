/*
 * Offers println, print and assertTrue calls whose bodies are empty, so calling them has no
 * effect.
 */
package dk.torlatro.rflib.debug;

public class PMDebugNative
{
	public static void println (String a) {}
	public static void print (String a) {}
	public static void assertTrue(boolean value) { }
	public static void assertTrue(boolean value, String message) { }
}
