package com.ea.sdk;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays MIDI and WAV sounds through javax.microedition.media. The bytes of sound id n come from
 * the loader's loadResource(n); the type is told from the bytes themselves ("MThd" is MIDI,
 * "RIFF"...."WAVE" is WAV). Each id has at most one player.
 */
public class SDKSoundManager
{
    /**
     * The single instance, created lazily under the class lock by getManager.
     */
    private static SDKSoundManager manager = null;

    /**
     *	The id of the sound last started, or -1 when none is playing.
     */
    int currentSound = -1;

    private ResourceLoader loader = null;

    /**
     *	One player per sound id; the array grows to fit the highest id played.
     */
    private Player[] players = new Player[16];

    /**
     *	Volume from 0 to SDKAutoConstants.getMaxSoundVolume().
     */
    private int volume = SDKAutoConstants.getMaxSoundVolume();

    /**
     *	Loop count for the next playSound: 1 plays once, -1 loops until stopped.
     */
    private int loop = 1;

    private boolean enabled = true;

    private SDKSoundManager()
    {
    }

    /**
     * Gets the sound manager, creating it on first use. It works without a loader; it then just
     * cannot play.
     */
    public static synchronized SDKSoundManager getManager()
    {
        if (manager == null)
        {
            manager = new SDKSoundManager();
        }
        return manager;
    }

    public synchronized void setLoader(ResourceLoader loader)
    {
        this.loader = loader;
    }

    /**
     * Sets the volume of every sound, now and later.
     * @param volume from 0 to SDKAutoConstants.getMaxSoundVolume(); values outside are clamped
     */
    public synchronized void setSoundVolume(int volume)
    {
        int max = SDKAutoConstants.getMaxSoundVolume();
        // Example: -5 becomes 0, and anything above max becomes max.
        this.volume = (volume < 0) ? 0 : ((volume > max) ? max : volume);
        // Players that are already playing get the new level too, not only later ones.
        for (int i = 0; i < players.length; i++)
        {
            if (players[i] != null)
            {
                applyVolume(players[i]);
            }
        }
    }

    public synchronized int getSoundVolume()
    {
        return volume;
    }

    /**
     * Sets the loop count used by the next playSound: 1 plays once, -1 loops until stopped.
     * Player.setLoopCount does not accept 0, so 0 is taken as 1.
     */
    public synchronized void setCurrentLoop(int loop)
    {
        this.loop = (loop == 0) ? 1 : loop;
    }

    /**
     * Starts sound id from the beginning, replacing any player it already had. Does nothing while
     * sound is disabled, without a loader, or when the loader has no bytes for the id.
     */
    public synchronized void playSound(int id)
    {
        // A negative id would index players, so it is rejected here.
        if (!enabled || loader == null || id < 0)
        {
            return;
        }

        // The loader runs while this manager's lock is held.
        byte[] data = loader.loadResource(id);
        // null comes back for missing data, fewer than 12 bytes, or an unknown signature.
        String type = contentType(data);
        if (type == null)
        {
            SDKUtils.debug("SDKSoundManager::playSound: no MIDI or WAV data for sound " + id, 4);
            return;
        }

        // The old player is closed only after the data proved playable, so a bad resource leaves
        // the current sound playing.
        closePlayer(id);
        // The array grows to exactly id + 1; e.g. id 20 on 16 slots gives 21 slots.
        if (id >= players.length)
        {
            Player[] grown = new Player[id + 1];
            System.arraycopy(players, 0, grown, 0, players.length);
            players = grown;
        }

        try
        {
            Player player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(data), type);
            // Stored before realize so that on failure the catch block's closePlayer finds and
            // closes it.
            players[id] = player;
            player.realize();
            player.prefetch();
            // Set before start: Player.setLoopCount throws IllegalStateException once the player
            // is started.
            player.setLoopCount(loop);
            // After realize, because getControl throws on an unrealized player.
            applyVolume(player);
            player.start();
            // Set only after start succeeded.
            currentSound = id;
        }
        catch (Exception e)
        {
            SDKUtils.debug("SDKSoundManager::playSound: sound " + id + " failed: " + e, 4);
            // Frees the partly set-up player; currentSound keeps its earlier value.
            closePlayer(id);
        }
    }

    /**
     * Stops sound id and frees its player.
     */
    public synchronized void stopSound(int id)
    {
        closePlayer(id);
        if (currentSound == id)
        {
            currentSound = -1;
        }
    }

    /**
     * Stops every sound and frees their players.
     */
    public synchronized void stopSounds()
    {
        for (int i = 0; i < players.length; i++)
        {
            closePlayer(i);
        }
        currentSound = -1;
    }

    /**
     * Turning sound off stops every sound, and later playSound calls are ignored until it is turned
     * on again.
     */
    public synchronized void setSoundEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled)
        {
            stopSounds();
        }
    }

    /**
     * Vibrates the device for ms milliseconds, scaled by the device's vibration multiplier and
     * divider.
     */
    public void vibrate(int ms)
    {
        // Integer math, multiplied first; e.g. multiplier 3 and divider 2 turn 100 ms into 150 ms.
        int duration = ms * SDKAutoConstants.getVibrationDurationMultiplier() / SDKAutoConstants.getVibrationDurationDivider();
        try
        {
            // Before SDKUtils.init, display is null; the exception that follows is only logged.
            SDKUtils.display.vibrate(duration);
        }
        catch (Exception e)
        {
            SDKUtils.debug("SDKSoundManager::vibrate: " + e, 4);
        }
    }

    /**
     * Tells the MIDP content type from the first bytes: "MThd" is a standard MIDI file, "RIFF"
     * with "WAVE" at offset 8 is a WAV file. Returns null for anything else.
     */
    private static String contentType(byte[] data)
    {
        // 12 bytes is the shortest prefix that holds both signatures, so data[11] is always in
        // bounds below.
        if (data == null || data.length < 12)
        {
            return null;
        }
        if (data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd')
        {
            return "audio/midi";
        }
        if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'A' && data[10] == 'V' && data[11] == 'E')
        {
            return "audio/x-wav";
        }
        return null;
    }

    /**
     * The level is scaled from 0..getMaxSoundVolume() onto VolumeControl's 0..100. A player
     * without a VolumeControl keeps its own level.
     */
    private void applyVolume(Player player)
    {
        try
        {
            VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
            if (control != null)
            {
                // Multiplied before dividing so small levels are not truncated to 0; e.g. volume 5
                // of max 10 gives 50.
                control.setLevel(volume * 100 / SDKAutoConstants.getMaxSoundVolume());
            }
        }
        catch (Exception e)
        {
            // The player is closed or not yet realized; the level is applied on the next play.
        }
    }

    private void closePlayer(int id)
    {
        if (id < 0 || id >= players.length || players[id] == null)
        {
            return;
        }
        Player player = players[id];
        // The slot is emptied first, so it is cleared even if stop throws.
        players[id] = null;
        try
        {
            // stop can throw MediaException; the player is closed anyway.
            player.stop();
        }
        catch (Exception e)
        {
        }
        player.close();
    }
}
