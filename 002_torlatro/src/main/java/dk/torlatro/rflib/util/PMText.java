/*
 * Reads strings from the current text file through PMFile one scene at a time, and caches the last
 * whole scene in sceneData. initText only records a new file and drops the cache, so reading
 * happens later, when getText or loadText asks for a scene. Text ids pack the scene into the upper
 * 16 bits and the string index into the lower 16.
 */
package dk.torlatro.rflib.util;

import dk.torlatro.rflib.io.PMFile;

public class PMText {

	public static String[] sceneData;
	public static int currentScene = -1;
	public static String lineStr;
	public static short file;

	public static void initText(short f) {
		if (file != f) {
			unloadText();

			file = f;
		}

	}

	public static short getFile() {
		return file;
	}

	public static void unloadText() {
		sceneData = null;
		lineStr = null;

		currentScene = -1;
	}

	/**
	 * With stringLine < 0 the whole scene is read into sceneData. With stringLine ≥ 0 only that
	 * one string is read, into lineStr, and sceneData is returned unchanged.
	 */
	public static String[] loadText(int stringScene, int stringLine) {
		if (stringLine < 0 && stringScene == currentScene) {
			return sceneData;
		}

		// The loading-screen flag is off only around openFile and is restored on both paths.
		boolean showProgress = PMFile.loadScreen;

		PMFile.loadScreen = false;

		boolean opened = PMFile.openFile(file);
		if (!opened) {
			sceneData = null;
			currentScene = -1;
			PMFile.loadScreen = showProgress;
			return sceneData;
		}

		PMFile.loadScreen = showProgress;

		int charType = PMFile.readUnsignedByte();

		int sceneCount = PMFile.readUnsignedByte();

		// A scene out of range returns the current sceneData unchanged.
		if (stringScene >= sceneCount) {
			return sceneData;
		}

		// Reads this scene's entry in the table of 2-byte offsets, then skips that offset plus the
		// rest of the table, so offsets count from the end of the table.
		PMFile.skip(stringScene * 2);
		PMFile.skip(PMFile.readUnsignedShort()
				+ (sceneCount - stringScene - 1) * 2);
		int stringCount = PMFile.readUnsignedShort();

		int[] sizeInChars = new int[stringCount];

		// Each string has a 4-byte entry: a char count and an offset from the end of the entry
		// list. A whole-scene read ignores the offsets, because the strings follow in order.
		if (stringLine >= 0) {
			if (stringLine < stringCount) {
				PMFile.skip(stringLine * 4);

				int stringSizeInChars = PMFile.readUnsignedShort();

				sizeInChars[0] = stringSizeInChars;
				PMFile.skip(PMFile.readUnsignedShort()
						+ (stringCount - stringLine - 1) * 4);
			} else {
				return sceneData;
			}
		} else {
			sceneData = new String[stringCount];
			currentScene = stringScene;
			for (int i = 0; i < stringCount; i++) {
				int stringSizeInChars = PMFile.readUnsignedShort();
				PMFile.readUnsignedShort();
				sizeInChars[i] = stringSizeInChars;
			}
		}

		for (int i = 0; i < stringCount; i++) {
			char[] str = new char[sizeInChars[i]];
			// charType 1 stores one byte per character; any other value stores two.
			if (charType == 1) {
				for (int c = 0; c < sizeInChars[i]; c++) {
					int b = PMFile.readUnsignedByte();
					str[c] = (char) b;
				}
			} else {
				for (int c = 0; c < sizeInChars[i]; c++) {
					int b = PMFile.readUnsignedShort(); // two-byte characters
					str[c] = (char) b;
				}
			}
			String data = String.valueOf(str);
			if (stringLine >= 0) {
				lineStr = data;
				break;
			}
			sceneData[i] = data;
		}

		PMFile.closeFile();

		return sceneData;
	}

	public static String getText(int id) {
		// Example: id 0x00030005 reads string 5 of scene 3, loading scene 3 first if another scene
		// is cached.
		int scene = id >> 16;
		int stringId = id & 0x0000FFFF;

		if (currentScene != scene) {
			loadText(scene, -1);
		}

		return sceneData[stringId];
	}

}
