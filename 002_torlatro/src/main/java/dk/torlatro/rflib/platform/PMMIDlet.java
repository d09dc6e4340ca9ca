/*
 * MIDlet entry point. The first startApp builds the canvas, shows it, hands the display to the
 * vibration wrapper and starts the canvas with this MIDlet. Later startApp calls and every
 * pauseApp stop all audio. pauseApp also clears held keys, raises the external-pause flag and
 * notifies the platform.
 */
package dk.torlatro.rflib.platform;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.system.PMVibrate;
import dk.torlatro.skeleton.Main;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PMMIDlet
    extends MIDlet
{

	// canvas
	private PMCanvas thisCanvas;

	// MIDlet methods --------------------------------------------------------------
	public void startApp()
	{
		// A non-null canvas means this is a resume, so no second canvas is made.
		if( thisCanvas == null )
		{
			try
			{
				thisCanvas = new PMCanvas();
				Display d = Display.getDisplay( this );
				d.setCurrent( thisCanvas );
				PMVibrate.init( d );
				thisCanvas.start( this );
			}
			catch(IOException e)
			{ }
		}
		else
		{
			PMAudio.stopAll();
			PMAudio.update();
		}
	}

	public void pauseApp()
	{
		// reset pressed keys
		PMCanvas.PMInput_keyState = 0;

		PMSystem.externalPause = true;
		PMAudio.stopAll();
		PMAudio.update();

		// pause the phone
		notifyPaused();

		// Handle external pause
		Main.externalEvent();
	}

	public void destroyApp( boolean unconditional ) { }

	// Helper methods --------------------------------------------------------------
	public void niceQuitAppMIDlet()
	{
		destroyApp( true );
		notifyDestroyed();
	}
}
