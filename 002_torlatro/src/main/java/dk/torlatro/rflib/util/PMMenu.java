/*
 * Loads menu definitions from a binary file through PMFile into static arrays indexed first by
 * page and then by item. setPage selects a page and loads its text scene through PMText. The line
 * accessors turn text ids into strings with PMText.getText, and the getCommand methods unpack the
 * fields of each command int. load must run before setPage or any accessor.
 */
package dk.torlatro.rflib.util;

import dk.torlatro.rflib.io.PMFile;

public class PMMenu {

	public final static int EXIT = -1;

	public static int lastPage, currentPage;

	public static int dynamicToStatic(int pos) {
		return -1;
	}

	public static int staticToDynamic(int pos) {
		return -1;
	}

	public static void setItemState(int page, int pos, boolean isOn) {
	}

	/**
	 * Intro and outro are the two action lists read in loadPage before the items.
	 */
	public static int[] getPageIntro(int page) {
		return pageCommands[page][0];
	}

	public static int[] getPageOutro(int page) {
		return pageCommands[page][1];
	}

	/**
	 * The selection resets to 0 only when the page differs from the previous one, so returning to
	 * the same page keeps the cursor. The page needs at least one line, because its first text id
	 * chooses the PMText scene to load.
	 */
	public static void setPage(int page) {
		currentPage = page;

		if (lastPage != currentPage) {
			currentPos = 0;
		}

		lastPage = currentPage;

		PMText.loadText(text[currentPage][0] >> 16, -1);
	}

	public static int getPage() {
		return currentPage;
	}

	public static int currentPos;
	public static int[][][] commands, pageCommands;
	public static int[][] text;
	public static byte[][] posKey, negKey;
	public static int back[], desc[];
	public static boolean simple[];

	public static int[] update() {
		byte pos = posKey[currentPage][currentPos];
		byte neg = negKey[currentPage][currentPos];

		int newPos = -1;

		return null;
	}

	public static boolean isSimplePage() {
		return simple[currentPage];
	}

	public static int getSelectedPos() {
		return currentPos;
	}

	public static void setSelectedPos(int pos) {
		currentPos = pos;
	}

	public static int getLineCount() {
		return text[currentPage].length;
	}

	/**
	 * A description id of -1 means the page has none.
	 */
	public static String getDescription() {
		if (desc[currentPage] == -1)
			return null;
		return PMText.getText(desc[currentPage]);
	}

	/**
	 * Positions out of range give an empty string instead of throwing.
	 */
	public static String getLine(int pos) {
		if (pos >= 0 && pos < text[currentPage].length)
			return PMText.getText(text[currentPage][pos]);
		return "";
	}

	public static String[] getLines() {
		String[] str = new String[getLineCount()];

		for (int i = 0; i < str.length; i++)
			str[i] = getLine(i);

		return str;
	}

	public static int[] getCommands(int btn) {
		return commands[currentPage][btn];
	}

	/**
	 * Example: 0x00020AFF gives action 2, value 10 and, through getCommandParam, param -1.
	 */
	public static int getCommandAction(int cmd) {
		return (cmd & 0xFF0000) >> 16;
	}

	public static int getCommandValue(int cmd) {
		return (cmd & 0xFF00) >> 8;
	}

	/**
	 * The param byte is read as signed: 255 maps to -1 and 128 to -128.
	 */
	public static int getCommandParam(int cmd) {
		int v = cmd & 0xFF;
		if (v > 127)
			v = -(255 - v) - 1;
		return v;
	}

	/**
	 * After this, load must run again before any page accessor is used.
	 */
	public static void unload() {
		commands = null;
		pageCommands = null;
		text = null;
		back = null;
		simple = null;
		posKey = negKey = null;
	}

	/**
	 * The file starts with a page-count byte, and the page records follow in order.
	 */
	public static void load(short menuFile) {
		PMFile.openFile(menuFile);

		int count = PMFile.readUnsignedByte();

		commands = new int[count][][];
		pageCommands = new int[count][][];
		text = new int[count][];

		posKey = new byte[count][];
		negKey = new byte[count][];

		back = new int[count];
		desc = new int[count];

		simple = new boolean[count];

		for (int i = 0; i < count; i++)
			loadPage(i);
	}

	/**
	 * Page layout: item count, simple flag, back page, description text id and one ignored byte,
	 * then the intro and outro actions. After that come, for each item, a text id, a positive and
	 * a negative key byte, and its action list.
	 */
	private static void loadPage(int p) {
		int count = PMFile.readUnsignedByte();

		commands[p] = new int[count][];
		text[p] = new int[count];

		posKey[p] = new byte[count];
		negKey[p] = new byte[count];

		simple[p] = PMFile.readUnsignedByte() == 1;
		back[p] = PMFile.readUnsignedByte();
		desc[p] = PMFile.readInt();
		PMFile.readUnsignedByte();

		pageCommands[p] = new int[2][];
		pageCommands[p][0] = loadAction();
		pageCommands[p][1] = loadAction();

		for (int i = 0; i < count; i++) {
			text[p][i] = PMFile.readInt();

			posKey[p][i] = PMFile.readByte();
			negKey[p][i] = PMFile.readByte();

			commands[p][i] = loadAction();
		}
	}

	/**
	 * An action list is a count byte followed by that many command ints; a count of 0 gives an
	 * empty array.
	 */
	private static int[] loadAction() {
		int count = PMFile.readUnsignedByte();

		int[] cmd = new int[count];

		for (int i = 0; i < count; i++)
			cmd[i] = PMFile.readInt();

		return cmd;
	}

}
