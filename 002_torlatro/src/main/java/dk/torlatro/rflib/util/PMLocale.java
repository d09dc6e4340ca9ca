/*
 * Switches the active text file by locale index. set maps indexes 0 to 5 to a text file id and
 * hands it to PMText.initText, then remembers the index so that get reports the locale last
 * applied. Calling set again with the current index does nothing.
 */
package dk.torlatro.rflib.util;

import dk.torlatro.rflib.debug.PMDebug;

public class PMLocale
{
	/**
	 * Starts at -1, which matches no valid index, so the first set always reaches PMText.
	 */
	private static int currentLoc = -1;

	public static void set(int loc)
	{
		if (loc == currentLoc)
		{
			return;
		}

		switch (loc)
		{
			case 0:
				PMDebug.println(7, "PMLocale.set: setting Locale to en");
				PMText.initText((short)133);
				break;
			case 1:
				PMDebug.println(7, "PMLocale.set: setting Locale to fr");
				PMText.initText((short)-24943);
				break;
			case 2:
				PMDebug.println(7, "PMLocale.set: setting Locale to de");
				PMText.initText((short)-9097);
				break;
			case 3:
				PMDebug.println(7, "PMLocale.set: setting Locale to es");
				PMText.initText((short)3400);
				break;
			case 4:
				PMDebug.println(7, "PMLocale.set: setting Locale to it");
				PMText.initText((short)20266);
				break;
			case 5:
				PMDebug.println(7, "PMLocale.set: setting Locale to dk");
				PMText.initText((short)-20736);
				break;
			// Indexes outside 0 to 5 are logged, and currentLoc and the text file stay unchanged.
			default:
				PMDebug.println(0, "PMLocale.set: incorrect locale");
				return;
		}

		currentLoc = loc;
	}

	public static int getDefault() {
		return 0;
	}

	public static int get()
	{
		return currentLoc;
	}
}
