/*
 * Plays at most one level-selection script at a time, chosen from a subevent of entering the level
 * selection. init loads every script in mScriptIDs into mScripts, and startScript maps the
 * subevent to an index into that array and starts it. update advances the active script with
 * Timer.mDt and clears it when done, and deinit releases the scripts. init must run before
 * startScript, since startScript reads mScripts directly.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.util.PMRandom;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.script.Script;

public class LevelSelectionScriptHelper
{
	public static final int EVENT_ENTER_LEVEL_SELECTION						    = 0x0;	    
	
	/**
	 * Resource IDs handed to Script.load. The position in this array is the scriptID used by
	 * startScript.
	 */
	private static short[] mScriptIDs =
	{
	    16191, 3932, 8061, 28570, 32699, 24569, -20970, -16841, 6190, 2063, 14444, 16766
	};
	/**
	 * Every entry is 1, and a running script is replaced only by a strictly higher priority. So a
	 * request made while a script plays is dropped.
	 */
	private static short[] mScriptPriority =
	{
	    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

	private static Script				mActiveScript;
	/**
	 * 0 means no script is active, which lets any priority-1 script start.
	 */
	private static short				mActivePriority;
	
    private static Script[] mScripts;
	
	public static void init ()
	{
	    int		i;
	    
	    mActiveScript = null;
	    mActivePriority = 0;
	    
	    mScripts = new Script[mScriptIDs.length];
	    for(i = 0; i < mScriptIDs.length; i++)
	    {
	        mScripts[i] = Script.load(mScriptIDs[i]);
	    }
	}
	
	public static void deinit ()
	{	   
	    int			i;
	    
	    //**** RELEASE SCRIPTS DATA		
		for(i = 0; i < mScripts.length; i++)
		{
			// Script.unload is called once per array entry with no argument. After deinit, init
			// must run again before startScript.
			Script.unload();
			mScripts[i] = null;
		}
		
		mScripts = null;
	}	
	
	public static void update ()
	{	        
        if(mActiveScript != null)
        {
        	mActiveScript.update(Timer.mDt);
        
        	// Clearing both fields here is what allows the next startScript call to run a script.
        	if(mActiveScript.isDone())
        	{
        		mActiveScript = null;
        		mActivePriority = 0;
        	}        	
        }        
	}
	
	public static void startScript (int event, int subEvent)
	{
		int 			scriptID;
		int				scriptVar;
		
		//**** GET PROPER SCRIPT ID AND PASS ALONG VAR (if there is any).				
		scriptID = -1;
		scriptVar = -1;
		
		switch (event)
		{
			case EVENT_ENTER_LEVEL_SELECTION:
			{
				switch (subEvent)
				{
					case Defines.ENTER_SLOT_SELECTION:
					{
						scriptID = 0;
						break;
					}
						
					case Defines.ENTER_GAME_COMPLETE_ALL_ITEMS:
					{
						scriptID = 3;
						break;
					}
						
					case Defines.ENTER_GAME_COMPLETE_NOT_ALL_ITEMS:
					{
						scriptID = 1;
						// Random variant index passed to the script. For a 16-bit value in
						// 0..65535 this yields 0..3: for example, 49152 << 2 is 196608, and
						// shifting down by 16 gives 3.
						scriptVar = (PMRandom.get16() << 2) >> 16;
						break;
					}

					case Defines.ENTER_GAME_NOT_COMPLETE_LIVES_LEFT:
					{
						scriptID = 2;
						break;
					}						
						
					case Defines.ENTER_GAME_COMPLETE_ALL_ITEMS_IN_GAME:
					{
						// Bit 0x400 of mScriptStateGlobal makes this script play once. The same
						// bit guards script 11 below, so whichever plays first blocks the other.
						if((GameState.mScriptStateGlobal & 0x400L) == 0L)
						{
							scriptID = 4;
							GameState.mScriptStateGlobal = GameState.mScriptStateGlobal | 0x400L;
						}
						break;
					}
						
					case Defines.ENTER_CUTSCENE_INTRO:
					{
						scriptID = 5;
						break;
					}						
						
					case Defines.ENTER_CUTSCENE_WORLD1:
					{
						scriptID = 6;
						break;
					}

					case Defines.ENTER_CUTSCENE_WORLD2:
					{
						scriptID = 7;
						break;
					}
						
					case Defines.ENTER_CUTSCENE_WORLD3:
					{						
						scriptID = 8;
						break;
					}
						
					case Defines.ENTER_CUTSCENE_WORLD4:
					{
					    scriptID = 9;
						break;
					}
						
					case Defines.ENTER_CUTSCENE_WORLD5:
					{
						// The break inside the if leaves the switch, so script 10 plays every time
						// not everything was collected. The once-only check runs only when
						// everything was collected.
						if(!GameState.mAllCollectedInGame)
						{
							scriptID = 10;
							break;
						}
						
						if((GameState.mScriptStateGlobal & 0x400L) == 0L)
						{
							scriptID = 11;
							GameState.mScriptStateGlobal = GameState.mScriptStateGlobal | 0x400L;
						}								
						break;
					}					
					
					//****
					default:
					{
						break;
					}						
				}
				
				break;
			}
				
			default:
				break;
		}			
		
		// -1 covers unknown events and subevents, and the once-only cases whose bit was already
		// set.
		if(scriptID != -1) 
		{			
			if(mActiveScript != null)
			{
				//Only play new script, if new priority is HIGHER than current active script
				if(mActivePriority < mScriptPriority[scriptID])
				{
					mActiveScript.stop();	// <-- stop it, not pause...
					
					mActiveScript = mScripts[scriptID];
					mActivePriority = mScriptPriority[scriptID];
					
					//The script parameter is passed in variable 0
					if(scriptVar >= 0) mActiveScript.setVariable(0, scriptVar);
					// Rewinding restarts the chosen script from its beginning, even if it ran
					// before.
					mActiveScript.rewind();
				}			
			}
			else
			{
				mActiveScript = mScripts[scriptID];
				mActivePriority = mScriptPriority[scriptID];
				
				//The script parameter is passed in variable 0
				if(scriptVar >= 0) mActiveScript.setVariable(0, scriptVar);
				mActiveScript.rewind();
			}
		}
	}
	
	public static boolean isScriptPlaying ()
	{
		if(mActiveScript != null)
		{
			return true;
		}
		
		return false;
	}
}
