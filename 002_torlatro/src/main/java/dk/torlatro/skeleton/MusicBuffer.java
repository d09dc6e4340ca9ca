/*
 * Plays one looping music track through PMAudio using a three-state machine: stopped, waiting and
 * playing. play only records the track and marks it waiting; update, called from Main.preFlush
 * each frame, starts it when the device is not already playing that id and restarts it whenever it
 * ends. Volume is kept on a 0–255 scale and sent to the device as 0–10, or 0 while muted.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.audio.PMAudio;

public class MusicBuffer
{

	private static final int STATE_STOPPED      =  0;
    private static final int STATE_WAITING      =  1;
    private static final int STATE_PLAYING      =  2; 
      
	private static int      mState;
    private static int      mMusicID;
	/**
	 * Set to the music id once playback starts and -1 when nothing is playing; volume calls only
	 * reach the device while it is set.
	 */
	private static int      mSessionID; 
	private static boolean  mMuted;
	private static int      mVolume;
    
    /**
     * A volume on the same 0–255 scale that setVolume takes.
     */
    public static int DEFAULT_MUSIC_VOLUMEN = 0xFF;
    
    //
    // Static functions
    //
     
    public static void init()
    {
        //
        // Music
        //
        mState = STATE_STOPPED;
        mMusicID = -1;
        mSessionID = -1;
        mMuted = false;
        // Volume starts at 0, so music plays at device volume 0 until setVolume is called.
        mVolume = 0;
    }
     
    public static void update()
    {
        //
        // Music
        //
        if (mState == STATE_WAITING && mMusicID != -1 && mSessionID == -1 && ! PMAudio.isPlaying(mMusicID, -1))
        {
			PMAudio.play(mMusicID, -1);
			mSessionID = mMusicID;
			
			//
			// Set volume on the device
			//
			int volume = (mVolume * 10) / 255;
			
			if (PMAudio.getVolume(mSessionID) != (mMuted ? 0 : volume))
			{
				PMAudio.setVolume(mSessionID, mMuted ? 0 : volume);
			}
			
			mState = STATE_PLAYING;
        }
        
        // Once playing, a track that has ended is started again here, so music loops until stop.
        if (mState == STATE_PLAYING && mMusicID != -1 && mSessionID != -1 && ! PMAudio.isPlaying(mMusicID, -1))
        {
			PMAudio.play(mMusicID, -1);
			mSessionID = mMusicID;
        }
    }
     
    public static void play(int id)
    {
        // A track still waiting has not reached the device, so only a playing one needs stopping;
        // a second play while waiting just replaces the id.
        if (mState == STATE_PLAYING)
        {
			stop();
        }
         
        mMusicID  = id;
        mState    = STATE_WAITING;
    }
     
    public static void stop()
    {	
        // Unload and PMAudio.update happen only for a track that has actually started; a waiting
        // one is just cancelled by the resets below.
        if (mState == STATE_PLAYING && mSessionID >= 0)
        {
			PMAudio.stop(mSessionID);
			PMAudio.unload(mSessionID);
			PMAudio.update();
        }
         
        mMusicID    = -1;
        mSessionID  = -1;
        mState      = STATE_STOPPED;
    }     
     
    public static void setVolume(int volume)
    {	
        mVolume = volume;
		
		int volumeScaled = (mVolume * 10) / 255;
		
		if (mSessionID >= 0)
        {
			PMAudio.setVolume(mSessionID, mMuted ? 0 : volumeScaled);
        }
    }
    
    public static int getVolume()
    {
        return mVolume;
    }
    
    public static void setMuted(boolean muted)
    {
        // Muting stops the sound but leaves the state as playing, so update's restart branch will
        // play it again, now with volume 0 set below.
        if (muted == true && mMuted == false && mSessionID != -1)
        {
			PMAudio.stop(mSessionID);
        }
		
        mMuted = muted;
		int volume = (mVolume * 10) / 255;
		
		if (mSessionID >= 0)
        {
			PMAudio.setVolume(mSessionID, mMuted ? 0 : volume);
        }
    }
	
    public static boolean isMuted()
    {
        return mMuted;
    }
     
}
