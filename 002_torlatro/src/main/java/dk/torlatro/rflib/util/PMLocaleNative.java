/*
 * Reports a default locale index, always 0, which PMLocale.set treats as en.
 */
package dk.torlatro.rflib.util;

public class PMLocaleNative
{
	public static int getDefault()
	{
		return 0;
	}
}
