package com.ea.game;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.midlet.MIDlet;

/**
 * The real entry point for this MIDlet
 *
 */
public class MainMIDlet extends SDKMIDlet
{

	/**
	 * Handle to the device MIDlet instance.
	 */
	public static MIDlet thisMIDlet = null;


	/**
	 * Starts the application
	 */
	public void startApp()
	{
		// Call the superclass Activate
		super.startApp();
	}

	protected void pauseApp()
	{
		// Call the superclass Deactivate
		super.pauseApp();
	}

	/**
	 * Always passes true to the superclass, whatever value is received.
	 */
	protected void destroyApp(boolean unconditional)
	{
		// Call the superclass Destroy
		super.destroyApp(true);
	}
}
