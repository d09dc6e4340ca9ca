package dk.torlatro.skeleton.j2memenus;

import dk.torlatro.rflib.platform.Phone;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** The first screens in the order the program shows them: language (8), audio (7), splash (0). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartScreensTest
{
	@Test
	public void a_languageFlagSetsTheLocaleAndBackMovesOn() throws Exception
	{
		Phone.start();
		// Screen pixels on the 640x360 display.
		Phone.tap(330, 150); // the second flag of the top row: de
		assertEquals(2, Phone.get("dk.torlatro.rflib.util.PMLocale", "currentLoc"));
		Phone.tap(330, 210); // the second flag of the bottom row: es
		assertEquals(3, Phone.get("dk.torlatro.rflib.util.PMLocale", "currentLoc"));
		// 590,320 is the button that moves on to the next screen.
		Phone.tap(590, 320);
		Phone.waitState(7, 5000);
	}

	@Test
	public void b_audioChoiceIsAppliedOnBack() throws Exception
	{
		Phone.tap(444, 180); // On
		assertEquals(true, Phone.get("dk.torlatro.skeleton.j2memenus.StateAudioOnOff", "enableSound"));
		Phone.tap(160, 180); // Off
		assertEquals(false, Phone.get("dk.torlatro.skeleton.j2memenus.StateAudioOnOff", "enableSound"));
		// The choice takes effect only on leaving the screen.
		assertEquals(true, Phone.get("dk.torlatro.rflib.audio.PMAudio", "isEnabled"));
		Phone.tap(590, 320);
		Phone.waitState(0, 5000);
		assertEquals(false, Phone.get("dk.torlatro.rflib.audio.PMAudio", "isEnabled"));
	}

	@Test
	public void c_splashWaitsForAKeyThenShowsTheSlots() throws Exception
	{
		// Each press moves past one logo; the last page waits for a press.
		for (int i = 0; i < 10 && Phone.state() == 0; i++)
		{
			// Up to ten presses, one second apart.
			Thread.sleep(1000);
			Phone.key(Phone.FIRE);
		}
		Phone.waitState(1, 10000);
	}
}
