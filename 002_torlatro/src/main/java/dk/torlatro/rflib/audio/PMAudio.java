/*
 * Manages a fixed table of sound slots on the Java ME Mobile Media API, where each slot holds at
 * most one Player for a sampled (WAV, AMR, MP3) or MIDI resource. initAudio must run first because
 * it sizes every per-slot array, and load or loadRegOnly then binds a file name and format code to
 * a slot. play, stop, stopAll and setVolume only raise per-slot flags. update, called repeatedly,
 * acts on those flags: it stops and unloads, loads on demand, applies volume and starts players.
 * Shared counters cap how many players are prefetched for each kind.
 */
package dk.torlatro.rflib.audio;

import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.system.PMTimer;

import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class PMAudio
{
    /**
     * When false, play reports success without queuing, isPlaying reports false, and update, stop,
     * stopAll and deInitAudio do nothing.
     */
    public static boolean isEnabled = true;
    /**
     * Counts of players currently prefetched; load increments them and unload decrements them when
     * the slot's prefetched flag is set.
     */
    private static int numPreloadedMIDIs;
    private static int numPreloadedWAVEs;
    /**
     * load prefetches at most this many MIDI players; any further ones are only realized.
     */
    public static final int MAX_PRELOADED_MIDIS = 1;
    public static final int MAX_PRELOADED_WAVES = 16;
    /**
     * Cap on sampled sounds that play will accept while others are playing or pending.
     */
    public static final int MAX_PLAYS = 14;
    private static int numSounds;
    
    /**
     * Pass as numLoops to loop until stopped; it reaches Player.setLoopCount, where -1 means
     * repeat indefinitely.
     */
    public static final int LOOP_INFINITE = -1;
    
    /**
     * Format codes kept in playerType; load derives the file extension and MIME type from them.
     */
    public static final int OTT   = 0;
    public static final int MIDI  = 1;
    public static final int SPMIDI= 2;
    public static final int MMF   = 3;
    public static final int SMF   = 4;
    public static final int SMAF  = 5;
    public static final int WAV   = 6;
    public static final int AMR   = 7;
    public static final int MP3   = 8;    
    
    /**
     * Slot most recently started by update, or -1; it is reset when that slot is stopped.
     */
    private static int lastPlayed;
    /**
     * Tick of the last play call that passed the 100-tick throttle.
     */
    private static long lastTimePlay;
    private static int loop[];
    /**
     * Pending requests per slot, set by the public calls and consumed by update.
     */
    private static boolean setPlay[];
    private static boolean setStop[];
    private static boolean setVolume[];
    /**
     * Volume in steps that update multiplies by 10 to get the VolumeControl level.
     */
    private static int currVolume[];
    private static int playerType[];
    private static String fileName[];
        
    /**
     * Incremented once a player realizes in load and decremented in unload.
     */
    private static int numCreatedPlayers;
    /**
     * playerWAVE holds sampled players and playerMIDI holds MIDI ones; isLoaded treats a slot as
     * loaded when either is non-null.
     */
    private static Player playerWAVE[];
    private static Player playerMIDI[];
    /**
     * Whether load prefetched this slot's player, so unload decrements the matching counter.
     */
    private static boolean prefetched[];
    
    /**
     * Records a slot's format and file name without creating a player; update creates the player
     * later when a play is pending for the slot. Returns -2 if already loaded, -3 if the slot is
     * not below numSounds, -1 for a null filename, otherwise -4 after registering.
     */
    public static int loadRegOnly(int soundSlot, String filename, int type, int mp3buffersize)
    {
        if (isLoaded(soundSlot) == true)
        {
            return -2;
        }
        
        PMDebug.println("Load sound - id: " + soundSlot + " file: " + filename);
        
        if (soundSlot >= numSounds)
        {
            return -3;
        }
        
        if (filename == null)
        {
            return -1;
        }
        
        if (PMFile.loadScreen == true)
        {
            PMCanvas.drawLoading();
        }        
        
        playerType[soundSlot] = type;
        if (filename.equals(fileName[soundSlot]) == false)
        {
            fileName[soundSlot] = filename;
        }
        
        return -4;
    }
    
    /**
     * Allocates every per-slot array with numSoundsIn entries and resets the prefetch counters;
     * all other methods index these arrays.
     */
    public static void initAudio(int numSoundsIn)
    {
        numSounds = numSoundsIn;
        
        setPlay = new boolean[numSounds];
        setStop = new boolean[numSounds];
        setVolume = new boolean[numSounds];
        currVolume = new int[numSounds];
        loop = new int[numSounds];
        playerType = new int[numSounds];
        
        lastPlayed = -1;
        
        playerWAVE = new Player[numSounds];
        playerMIDI = new Player[numSounds];
        prefetched = new boolean[numSounds];
        numPreloadedMIDIs = 0;
        numPreloadedWAVEs = 0;
        fileName = new String[numSounds];
        
        for(int i = 0; i < numSounds; i++)
        {
            setPlay[i] = false;
            setStop[i] = false;
            setVolume[i] = false;
            // Default 5 becomes VolumeControl level 50 in update.
            currVolume[i] = 5;
            loop[i] = 1;
            // 999 matches no format constant, so the slot has no format until one is registered.
            playerType[i] = 999;
            playerWAVE[i] = null;
            playerMIDI[i] = null;
        }
    }
    
    /**
     * Stops started players directly rather than through flags, then closes and releases every
     * slot's player.
     */
    public static void deInitAudio()
    {
        if (isEnabled == false)
        {
            return;
        }
        
        for(int i = 0; i < numSounds; i++)
        {
            // pauseOnly is true, so only players in STARTED state are stopped here.
            implementationStop(i, true);
        }
        
        for(int i = 0; i < numSounds; i++)
        {
            unload(i);
        }
    }
    
    public static boolean play(int soundSlot)
    {
        // A loop count of 1 plays the sound once.
        return play(soundSlot, 1);
    }
    
    public static void setState(boolean state)
    {
        isEnabled = state;
    }
    
    public static boolean getState()
    {
        return isEnabled;
    }
    
    /**
     * Creates and realizes a Player for the slot and, within the prefetch caps, prefetches it,
     * blocking until each state is reached. Returns 0 on success, -2 if already loaded, -3 if the
     * slot is not below numSounds, and -1 for a null filename or any exception during creation.
     */
    public static int load(int soundSlot, String filename, int type, int mp3buffersize)
    {
        if (isLoaded(soundSlot) == true)
        {
            return -2;
        }
        
        if (soundSlot >= numSounds)
        {
            return -3;
        }
        
        if (filename == null)
        {
            return -1;
        }
        
        if (PMFile.loadScreen == true)
        {
            PMCanvas.drawLoading();
        }
        
        playerType[soundSlot] = type;
        if (filename.equals(fileName[soundSlot]) == false)
        {
            fileName[soundSlot] = filename;
        }

        InputStream is = null;
        String fulldir = "";
        
        // For example "boom" with WAV gives "/boom.wav"; SPMIDI and every other type fall through
        // to ".mid".
        if (playerType[soundSlot] == WAV)
        {
            fulldir = "/" + fileName[soundSlot] + ".wav";
        }
        else if (playerType[soundSlot] == AMR)
        {
            fulldir = "/" + fileName[soundSlot] + ".amr";
        }
        else if (playerType[soundSlot] == MP3)
        {
            fulldir = "/" + fileName[soundSlot] + ".mp3";
        }        
        else if (playerType[soundSlot] == SPMIDI)
        {
            fulldir = "/" + fileName[soundSlot] + ".mid";
        }
        else
        {
            // Plain MIDI
            fulldir = "/" + fileName[soundSlot] + ".mid";
        }
        
        if (numCreatedPlayers >= MAX_PLAYS)
        {
        }
        
        Player playerTemp = null;
        try
        {
            boolean preCheck = false;
            
            // The leading slash in fulldir makes getResourceAsStream resolve the name from the
            // root of the application's resources rather than from a package.
            if (type == WAV)
            {
                is = fulldir.getClass().getResourceAsStream(fulldir);
                playerWAVE[soundSlot] = javax.microedition.media.Manager.createPlayer(is, "audio/x-wav");
                playerTemp = playerWAVE[soundSlot];
            }
            if (type == AMR)
            {
                is = fulldir.getClass().getResourceAsStream(fulldir);
                playerWAVE[soundSlot] = javax.microedition.media.Manager.createPlayer(is, "audio/amr");
                playerTemp = playerWAVE[soundSlot];
            }
            if (type == MP3)
            {
                is = fulldir.getClass().getResourceAsStream(fulldir);
                playerWAVE[soundSlot] = javax.microedition.media.Manager.createPlayer(is, "audio/mp3");
                playerTemp = playerWAVE[soundSlot];
            }            
            if (type == SPMIDI)
            {
                is = fulldir.getClass().getResourceAsStream(fulldir);
                playerMIDI[soundSlot] = javax.microedition.media.Manager.createPlayer(is, "audio/sp-midi");
                playerTemp = playerMIDI[soundSlot];
            }            
            if (type == MIDI)
            {
                is = fulldir.getClass().getResourceAsStream(fulldir);
                playerMIDI[soundSlot] = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
                playerTemp = playerMIDI[soundSlot];
            }
                        
            // For a type outside the five handled above, playerTemp is still null, so this call
            // throws and the catch returns -1.
            playerTemp.realize();

            // Polls every 30 ms until the player reports REALIZED.
            while (playerTemp.getState() != javax.microedition.media.Player.REALIZED)
            {
                PMSystem.sleep(30L);
            }

            numCreatedPlayers++;

            // Makes update apply currVolume to the new player on its next pass.
            setVolume[soundSlot] = true;
            
            // MIDI kinds share a cap of one prefetched player; the rest are left realized and get
            // prefetched when they are started.
            if (type == MIDI || type == SPMIDI)
            {
                if (numPreloadedMIDIs < MAX_PRELOADED_MIDIS)
                {
                    playerTemp.prefetch();
                    preCheck = true;
                    numPreloadedMIDIs++;
                }
            }
            else if (type == WAV || type == AMR || type == MP3)
            {
                if (numPreloadedWAVEs < MAX_PRELOADED_WAVES)
                {
                    playerTemp.prefetch();
                    preCheck = true;
                    numPreloadedWAVEs++;
                }
            }
            else
            {
                return -2;
            }
                        
            // Recorded so that unload decrements the right counter.
            prefetched[soundSlot] = preCheck;
            if (preCheck == true)
            {
                while (playerTemp.getState() != javax.microedition.media.Player.PREFETCHED)
                {
                    PMSystem.sleep(30L);
                } 
            }
            
            return 0;
        }
        catch(Exception e)
        {
            PMDebug.println("PMAudio.load(): Exception! load failed.");
            // Resets the slot so that isLoaded reports false and its format and name are cleared.
            if (playerTemp != null)
            {
                playerTemp.close();
                playerWAVE[soundSlot] = null;
                playerMIDI[soundSlot] = null;
                playerType[soundSlot] = 999;
                fileName[soundSlot] = "";
            }
        }
        
        return -1;
    }
    
    /**
     * Closes the slot's player, waits for CLOSED, releases both references and decrements the
     * counters; it does nothing when the slot holds no player.
     */
    public static void unload(int soundSlot)
    {
        Player playerTemp = null;
        
        if (playerWAVE[soundSlot] != null)
        {
            playerTemp = playerWAVE[soundSlot];
            if (prefetched[soundSlot] == true)
            {
                numPreloadedWAVEs--;
            }
        }
        // load only runs on a slot where both arrays are null and fills one of them, so at most
        // one of these branches applies.
        if (playerMIDI[soundSlot] != null)
        {
            playerTemp = playerMIDI[soundSlot];
            if (prefetched[soundSlot] == true)
            {
                numPreloadedMIDIs--;
            }
        }
        
        if (playerTemp != null)
        {   
            playerTemp.close();

            while (playerTemp.getState() != javax.microedition.media.Player.CLOSED)
            {
                PMSystem.sleep(30L);
            }

            playerWAVE[soundSlot] = null;
            playerMIDI[soundSlot] = null;
            prefetched[soundSlot] = false;
            numCreatedPlayers--;
        }
    }
    
    public static boolean isLoaded(int soundSlot)
    {
        if (playerWAVE[soundSlot] != null)
        {
            return true;
        }
        else if (playerMIDI[soundSlot] != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Re-marks every slot so that update reapplies the stored volume to each player on its next
     * pass.
     */
    public static void restoreVolumeAll()
    {
        for(int i = 0; i < numSounds; i++)
        {
            setVolume[i] = true;
        }
    }
    
    public static void setVolumeAll(int volume)
    {
        for(int i = 0; i < numSounds; i++)
        {
            setVolume(i, volume);
        }
    }
    
    /**
     * Negative values are clamped to 0, and no upper bound is applied here; update multiplies the
     * value by 10, so 10 gives level 100. It takes effect on the next update.
     */
    public static void setVolume(int soundSlot, int volume)
    {
        if (volume < 0)
        {
            volume = 0;
        }
        currVolume[soundSlot] = volume;       
        setVolume[soundSlot] = true;
    }
    
    public static int getVolume(int soundSlot)
    {
        return currVolume[soundSlot];
    }
    
    /**
     * A type of -1 matches any kind. A pending play request counts as playing before its player
     * has started. Only the WAV and MIDI codes, or -1, are compared with the player arrays, so for
     * AMR, MP3 or SPMIDI only a pending request is reported.
     */
    public static boolean isPlaying(int soundSlot, int type)
    {
        if (isEnabled == false)
        {
            return false;
        }
        
        boolean isPlay = false;
        
        if (setPlay[soundSlot] == true &&
           (type == playerType[soundSlot] ||
            type == -1))
        {
            return true;
        }
        
        if (
            ((type == PMAudio.WAV) ||
            (type == -1)) &&
            (playerWAVE[soundSlot] != null))
        {
            isPlay = (playerWAVE[soundSlot].getState() == Player.STARTED);
        }
        // When type is -1 only one array can be non-null for a slot, so this result does not
        // overwrite a real WAV result.
        if (((type == PMAudio.MIDI) ||
            (type == -1)) &&
            (playerMIDI[soundSlot] != null))
        {
            isPlay = (playerMIDI[soundSlot].getState() == Player.STARTED);
        }
        
        return isPlay;
    }
    
    /**
     * Queues numLoops loops for update. Returns false when fewer than 100 ticks have passed since
     * the last call that passed this check, when the slot is already playing or pending, or when
     * the sampled count reaches MAX_PLAYS. Returns true when the request is queued or audio is
     * disabled.
     */
    public static boolean play(int soundSlot, int numLoops)
    {
        if (isEnabled == false)
        {
            return true;
        }
        if ((PMTimer.tick() - lastTimePlay) < 100)
        {
            return false;
        }
        // Updated before the remaining checks, so a request rejected below still restarts the
        // throttle window.
        lastTimePlay = PMTimer.tick();

        if (isPlaying(soundSlot, -1) == true)
        {
            return false;
        }

        int numAllPlays = 0;
        // Only sampled formats count toward MAX_PLAYS, and MIDI bypasses the check; with 14 slots
        // reported playing, a further sampled play returns false.
        if (playerType[soundSlot] == WAV ||
            playerType[soundSlot] == AMR ||
            playerType[soundSlot] == MP3)
        {
            for(int i = 0; i < numSounds; i++)
            {
                if (isPlaying(i, playerType[i]) == true)
                {
                    numAllPlays++;
                }
            }        
            if (numAllPlays >= PMAudio.MAX_PLAYS)
            {
                return false;
            }
        }

        setPlay[soundSlot] = true;
        loop[soundSlot] = numLoops;
        return true;
    }
    
    /**
     * Only raises flags; update performs the stop and also unloads every non-OTT slot.
     */
    public static void stopAll()
    {
        PMDebug.println("PMAudio.stopAll()");
        if (isEnabled == false)
        {
            return;
        }
        for(int i = 0; i < numSounds; i++)
        {
            setStop[i] = true;
        }
    }
    
    public static void stop(int soundSlot)
    {
        PMDebug.println("PMAudio.stop()");
        if (isEnabled == false)
        {
            return;
        }
        
        setStop[soundSlot] = true;
    }
    
    /**
     * Stops the slot's player and rewinds it to the start, preferring the MIDI player. With
     * pauseOnly, only a STARTED player is touched. Exceptions are swallowed, so a player in an
     * unsuitable state is left as it is.
     */
    private static void implementationStop(int soundSlot, boolean pauseOnly)
    {
        Player player = null;
        
        if (playerMIDI[soundSlot] != null)
        {
            player = (Player) playerMIDI[soundSlot];
        }
        else
        {
            player = (Player) playerWAVE[soundSlot];
        }
        
        try
        {
            if (player != null)
            {
                try
                {
                    if (pauseOnly == true)
                    {
                        if (player.getState() == javax.microedition.media.Player.STARTED)
                        {
                            player.stop();
                            player.setMediaTime(0L);
                        }
                    }
                    else
                    {
                        player.stop();
                        player.setMediaTime(0L);
                    }
                }
                catch(IllegalStateException e)
                {
                }
            }
        }
        catch(MediaException mediaException)
        {
        }
    }
    
    /**
     * Must be called regularly. For each slot it handles, in order, a pending stop, MIDI
     * exclusivity, on-demand loading, volume and start. The setPlay null check lets it run before
     * initAudio.
     */
    public static void update()
    {
        
        if (isEnabled == false)
        {
            return;
        }
        
        if (setPlay == null)
        {
            return;
        }
        
        for(int i = 0; i < numSounds; i++)
        {
            if (setStop[i] == true)
            {
                setStop[i] = false;
                
                implementationStop(i, false);
                
                // Non-OTT slots are unloaded after stopping, so the next play reloads them from
                // fileName through the on-demand load below.
                if (playerType[i] != 0)
                {
                    unload(i);
                }                
                
                if (lastPlayed == i)
                {
                    lastPlayed = -1;
                }
            }
            
            if (setPlay[i] == true)
            {
                if (lastPlayed != -1)
                {
                }
                
                // A pending plain MIDI play stops every other slot and cancels their pending
                // plays, then waits for them to go quiet.
                if (playerType[i] == MIDI)
                {
                    boolean stopping = false;
                    for(int i2 = 0; i2 < numSounds; i2++)
                    {
                        if (i2 == i)
                        {
                        }
                        else
                        {
                            implementationStop(i2, false);
                            setPlay[i2] = false;
                        }
                    }
                    
                    // Wait until every other sound has actually stopped
                    stopping = true;
                    // The inner loop leaves stopping true if an earlier slot still plays, reset to
                    // false on reaching slot i, and sets it true again for a later playing slot.
                    // The wait therefore ends only when no other slot reports playing, with a 5 ms
                    // sleep between checks.
                    while (stopping == true)
                    {
                        for(int i2 = 0; i2 < numSounds; i2++)
                        {
                            if (i2 != i)
                            {
                                if (isPlaying(i2, -1) == true)
                                {                                    
                                    stopping = true;
                                    break;
                                }
                            }
                            else
                            {
                                stopping = false;
                            }
                        }
                        PMSystem.sleep(5L);
                    }
                }
            }
            
            if (isLoaded(i) == false)
            {
                // OTT slots never get a player here and are skipped.
                if (playerType[i] == OTT)
                {
                    continue;
                }
                if (setPlay[i] == true)
                {
                    // The loading screen is suppressed during this on-demand load and then
                    // restored.
                    boolean loadScreen = PMFile.loadScreen;
                    PMFile.loadScreen = false;
                    // If load fails both players stay null, so the steps below only clear this
                    // slot's flags.
                    load(i, fileName[i], playerType[i], 0);
                    PMFile.loadScreen = loadScreen;
                }
                else
                {
                    continue;
                }
            }
            
            Player player = null;
            
            if (playerMIDI[i] != null) // type must be MIDI or SPMIDI
            {
                player = (Player) playerMIDI[i];
            }
            else // WAV, AMR or MP3
            {
                player = (Player) playerWAVE[i];
            }
            if (setVolume[i] == true)
            {
                setVolume[i] = false;
                if (player != null)
                {
                    try
                    {
                        VolumeControl volCon = (VolumeControl)player.getControl("VolumeControl");
                        if (volCon != null)
                        {
                            // With the default currVolume of 5 this sets level 50.
                            volCon.setLevel(currVolume[i] * 10);
                        }
                    }
                    catch(IllegalStateException e)
                    {
                    }
                }
            }
            
            if (setPlay[i] == true)
            {
                setPlay[i] = false;
                try
                {
                    if (player != null)
                    {
                        // A started player keeps playing and this request is dropped; the loop
                        // count is set only while the player is not started.
                        if (player.getState() != javax.microedition.media.Player.STARTED)
                        {                                    
                            // A loop count of -1 (LOOP_INFINITE) repeats until stopped.
                            player.setLoopCount(loop[i]);
                            player.start();
                            
                            lastPlayed = i;
                        }
                    }
                }
                catch(MediaException mediaException)
                {
                }
                
            }
            
        }
    }
    
}
