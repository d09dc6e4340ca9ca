/*
 * Writes the settings record (0) and slot 1's record (2) through the game's save code, then
 * changes or resets the values, loads them and checks that they come back. Both tests finally save
 * again and compare bytes, so any field that is lost, moved or re-encoded on the way through
 * fails.
 */
package com.ea.game;

import org.junit.Test;

import static com.ea.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The settings record (0) and a save slot's record (slot + 1), written and read back. */
public class RecordsTest
{
	@Test
	public void settingsRecordReadsBackAsWritten() throws Exception
	{
		start();
		set(RMS, "Rms_GSTutorialsEnabled", false);
		set(RMS, "Rms_GSLangIndex", 1);
		set(RMS, "Rms_GlobalDreamsComplete", 1L << 40);
		for (int i = 0; i < 8; i++)
		{
			call(RMS, "Rms_setSimNameCharIndex", i, i + 1);
		}
		// The array is live, so names[0] reads back whatever the settings load puts into it.
		Object[] names = (Object[]) get(RMS, "Rms_simNameStrings");
		names[0] = get(INTRO, "StateMenu_casNameString");
		call(RMS, "Rms_saveRMSAppSettings");
		byte[] written = settings();
		// The settings record is a fixed 80 bytes.
		assertEquals(80, written.length);

		set(RMS, "Rms_GSTutorialsEnabled", true);
		set(RMS, "Rms_GSLangIndex", 0);
		set(RMS, "Rms_GlobalDreamsComplete", 0L);
		call(RMS, "Rms_clearSimName", 0);
		call(RMS, "Rms_loadRMSAppSettings");
		assertEquals(false, get(RMS, "Rms_GSTutorialsEnabled"));
		assertEquals(1, get(RMS, "Rms_GSLangIndex"));
		assertEquals(1L << 40, get(RMS, "Rms_GlobalDreamsComplete"));
		// The eight name indices 1 to 8 read back as "BCDEFGHI".
		assertEquals("BCDEFGHI", names[0].toString());
		call(RMS, "Rms_saveRMSAppSettings");
		assertArrayEquals(written, settings());
	}

	@Test
	public void saveSlotReadsBackAsWritten() throws Exception
	{
		start();
		Object simData = get(MAIN, "m_simData");
		set(RMS, "Rms_gameSlotIndex", 1);
		((byte[][]) field(simData, "d_simTraits"))[0][2] = 7;
		// m_money is written with plain reflection on the object's own class, with setAccessible
		// opening it.
		java.lang.reflect.Field money = simData.getClass().getDeclaredField("m_money");
		money.setAccessible(true);
		money.setInt(simData, 4321);
		call(RMS, "Rms_saveRMSGameData");
		// Slot index 1 is saved to record 2, slot + 1.
		byte[] written = (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 2);

		call(RMS, "Rms_resetRMSGameData");
		// After the reset the trait is -1, so the 7 read below can only come from the record.
		assertEquals(-1, ((byte[][]) field(simData, "d_simTraits"))[0][2]);
		call(RMS, "Rms_loadRMSGameData");
		assertEquals(7, ((byte[][]) field(simData, "d_simTraits"))[0][2]);
		assertEquals(4321, money.getInt(simData));
		call(RMS, "Rms_saveRMSGameData");
		assertArrayEquals(written, (byte[]) call("com.ea.sdk.SDKUtils", "loadRecord", 2));
		// Record 3, slot 2's, was never written.
		assertNull(call("com.ea.sdk.SDKUtils", "loadRecord", 3));
	}
}
