package dk.torlatro.rflib.audio;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKSoundManager;

import dk.torlatro.skeleton.GameConstants;

/**
 * Registers file names by sound index and serves their bytes to the SDK sound manager on demand.
 */
public class PMAudio implements ResourceLoader {
	
	public static boolean isEnabled                   =  true;
	public static boolean isEnabledHistory 			  =  false;
	
    public static SDKSoundManager soundManager;
    private static PMAudio		  instance;
    
    public static String[]        files;
    
    private static int currentVolume;

    public byte[] loadResource(int resourceID) {
    	return (GameConstants.PMFile_fileToConstByteArray( files[resourceID]));
    }
    
    /**
     * Must run before any other call; the other methods use soundManager without null checks
     * except stopAll and update.
     */
    public static void  initAudio( final int size) {
        soundManager  = SDKSoundManager.getManager();
        instance      = new PMAudio();
        soundManager.setLoader(instance);
        currentVolume = soundManager.getSoundVolume();
        
        files         = new String[size];
    }
    
    /**
     * Only records the file name; the sound bytes are fetched later through loadResource. Types
     * other than 1 and 6 keep the bare name.
     */
    public static int loadRegOnly(
             final int  index
             ,      final String  name
             ,      final int      type
             ,      final int      bank
             ) {
    	String filename = name;
    	// type 1 is MIDI, type 6 is WAV
    	if( type == 1) filename += ".mid";
    	else if( type == 6) filename += ".wav";
		files[index] = filename;
		
		return -4;
    }

    public static void setVolumeAll(int value) {
        soundManager.setSoundVolume(value);
        currentVolume = value;
        
    }
    
    public static int getVolume(int idx) {    	
    	return soundManager.getSoundVolume();    	
    }
    
    /**
     * Play audio source
     *
     * @param 	idx 	ID of the audio entry
     * @param 	repetitions number of repetitions
     *
     * @return 	always true
     */
	
	public static boolean play( final int idx, final int repetitions ) {
		// Loop count must be set before playSound for it to apply to this sound.
		soundManager.setCurrentLoop(repetitions);
		soundManager.playSound(idx);
        // Reapplies the manager's volume from initAudio, or the last one passed to setVolumeAll,
        // after each play.
        soundManager.setSoundVolume(currentVolume);
		return true;
	}
	
	/**
	 * Stop all audio
	 */
	public static void stopAll() {
		if( soundManager != null) soundManager.stopSounds();
	}
	
	/**
	 * Stop audio entry
	 * 
	 * @param idx 	ID of the audio entry
	 */
	public static void stop( final int idx ) {
		soundManager.stopSound( idx );
	}
	
	/**
	 * Update audio subsystem
	 */
	public static void update() {
				
		// Pushes the enabled flag to the manager only when it changed since the previous update.
		if( (isEnabledHistory != isEnabled) && soundManager != null ) {
			soundManager.setSoundEnabled( isEnabled );
		}
		isEnabledHistory = isEnabled;
	}

   
}
