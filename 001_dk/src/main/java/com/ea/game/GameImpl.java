/*
 * Connects the SDK game callbacks to the skeleton engine. The SDK loop calls update each frame;
 * once draw has stored a screen graphics context, the first update starts the state manager and
 * each later update advances it. draw keeps that stored context current and shows external loading
 * while an external pause is set. pause clears key state, saves the channel 0 volume, then mutes
 * and stops audio, and resume restores that saved volume.
 */
package com.ea.game;

import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.GameConstants;
import dk.torlatro.skeleton.GlobalConstants;
import dk.torlatro.skeleton.Main;

public class GameImpl implements SDKGame
{
	boolean inited = false;

	private int m_oldVolume;

	public static com.ea.sdk.SDKCanvas canvas;

	public GameImpl(com.ea.sdk.SDKCanvas myCanvas)
	{
		canvas = myCanvas;
		GameConstants.PMFile_canvas = canvas;
	}

	public void init()
	{
	}

	public void update(long appTime)
	{
		// Updates are skipped until draw has stored a graphics context, so starting waits for the
		// first paint.
		if (ArrayOptimizer.PMGraphics_screen == null)
			return;

		if (!inited)
		{
			// Set before starting, so a start that throws is not retried and later frames go to
			// update.
			inited = true;

			try
			{
				GlobalConstants.PMStateManager_start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			GlobalConstants.PMStateManager_update();
	}

	public void draw(SDKGraphics g)
	{
		g.fillRect(-4, -4, 2, 2);

		if (Event.PMSystem_externalPause && !Main.externalDrawing)
		{
			Main.drawExternalLoading();
		}

		if (ArrayOptimizer.PMGraphics_screen != g)
		{
			ArrayOptimizer.PMGraphics_screen = g;
			ArrayOptimizer.PMGraphics_setTarget(null);
		}
	}

	public void pause()
	{
		// Clear Key State
		ArrayHandler.PMInput_keyState = 0;
		Event.PMSystem_externalPause = true;

		// Pause Audio
		m_oldVolume = PMAudio.getVolume(0);

		PMAudio.setVolumeAll(0);

		PMAudio.stopAll();
		PMAudio.update();

		Main.externalEvent();
	}

	public void resume()
	{
		// Resume Audio
		PMAudio.setVolumeAll(m_oldVolume);
	}

	public void exiting()
	{

	}

	public void appKeyPressed(int keyId, long time)
	{
		// keyId arrives as a translated flag from SDKCanvas.translateKey, so the constants below
		// match its volume flags.
		keyDownBlackBerry(keyId);
		ArrayHandler.PMInput_keyDown(keyId);
	}

	public void appKeyReleased(int keyId, long time)
	{
		ArrayHandler.PMInput_keyUp(keyId);
	}

	public void appLetterPressed(int keyId, long time)
	{
	}

	public void appLetterReleased(int keyId, long time)
	{
	}

	public void keyDownBlackBerry(int keyCode)
	{
		if (keyCode == 2097152) //KEY_VOLUME_UP
		{
			// Steps of 20 are clamped to the range 0 to 100, for example 90 becomes min(110, 100)
			// = 100.
			PMAudio.setVolumeAll(Math.min(PMAudio.getVolume(0) + 20, 100));
		}
		else if (keyCode == 4194304) //KEY_VOLUME_DOWN
		{
			PMAudio.setVolumeAll(Math.max(PMAudio.getVolume(0) - 20, 0));
		}
		else if (keyCode == 1048576) //KEY_MENU
		{
			Main.BB_MenuPressed();
		}
	}
}
