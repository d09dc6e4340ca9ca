package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.platform.Phone;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Save slots (state 1) and the intro cutscene (state 4) that a new slot plays. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StateSlotSelectionTest
{
	private static final String SAVES = "dk.torlatro.skeleton.SaveGameHelper";
	private static final String DIALOG = "dk.torlatro.skeleton.Dialog";

	private static boolean inUse(int slot) throws Exception
	{
		return (Boolean) Phone.call(SAVES, "slotInUse", slot);
	}

	@Test
	public void a_tappingAnEmptySlotStartsANewGameWithTheIntro() throws Exception
	{
		Phone.toSlots();
		assertEquals(false, inUse(0));
		// Screen pixels: the first bar is at y 74 and the second at y 164.
		Phone.tap(320, 74); // the first bar
		Phone.waitState(4, 15000);
		assertTrue(inUse(0));
		// Byte 1 of the slot record is the reached level.
		assertEquals(0, ((byte[]) Phone.get(SAVES, "slot1Raw"))[1]); // reached level 0
	}

	@Test
	public void b_introAdvancesWithFireAndTapsIntoTheMap() throws Exception
	{
		// A shown line (dialog state 2) ends at a press or a tap before its timer runs out.
		Phone.waitFor(DIALOG, "mState", 2, 10000);
		Phone.key(Phone.FIRE);
		// The timer is still running, so the press ended the line, not its timeout.
		assertTrue((Integer) Phone.get(DIALOG, "mState") != 2 && (Integer) Phone.get(DIALOG, "mTimer") > 0);
		Phone.waitFor("dk.torlatro.skeleton.menu.StateCutscene", "mCurrentProgress", 1, 5000);
		Phone.waitFor(DIALOG, "mState", 2, 10000);
		Phone.tap(320, 180);
		assertTrue((Integer) Phone.get(DIALOG, "mState") != 2 && (Integer) Phone.get(DIALOG, "mTimer") > 0);
		Phone.pressUntil(Phone.FIRE, 2, 15000);
	}

	@Test
	public void c_cancelOnTheMapReturnsToTheSlotsAndAUsedSlotContinues() throws Exception
	{
		Phone.pressUntil(Phone.CANCEL, 1, 30000);
		// Slot 1 is now in use, so Fire goes straight to the map without the intro.
		Phone.pressUntil(Phone.FIRE, 2, 15000); // slot 1 is selected
		Phone.pressUntil(Phone.CANCEL, 1, 30000);
		Thread.sleep(2000);
	}

	@Test
	public void d_aSlotIsDeletedAfterYes() throws Exception
	{
		// FIRE2 opens the delete prompt for the selected slot.
		Phone.key(Phone.FIRE2);
		Thread.sleep(2000);
		Phone.key(Phone.FIRE); // the prompt starts on No
		Thread.sleep(2000);
		assertTrue(inUse(0));
		Phone.key(Phone.FIRE2);
		Thread.sleep(2000);
		// LEFT moves the prompt from No to Yes.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Thread.sleep(1000);
		assertEquals(false, inUse(0));
	}

	@Test
	public void e_slotsAreReadBackFromTheRecordStoreAtStart() throws Exception
	{
		Phone.tap(320, 164); // the second bar: a new game
		Phone.waitState(4, 15000);
		// Clearing the cached copy makes init() read the slots from the record store again. Slot 1
		// was just made and slot 0 was deleted in d.
		Phone.set(SAVES, "slot2Raw", null);
		Phone.call(SAVES, "init");
		assertTrue(inUse(1));
		assertEquals(false, inUse(0));
	}
}
