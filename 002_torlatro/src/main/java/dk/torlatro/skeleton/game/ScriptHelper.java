/*
 * Plays one-time tutorial and story scripts in response to game events. The constructor loads
 * every script listed in mScriptIDs into mScripts at the same index. When activated and idle,
 * handleEvent picks the scripts for an event, sets a bit in GameState.mScriptStateGlobal so that
 * event never queues them again, and places them in a three-slot queue. update runs the queued
 * scripts one after another, one step per frame, and empties the queue after the last one
 * finishes; stopAll cuts playback short. An event that arrives while a script is queued, or before
 * activate is called, is dropped without setting its bit, so it can still trigger later.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.script.Script;

public class ScriptHelper
{
    /**
     * Queue capacity. A single event fills at most two slots (EVENT_LEVEL_STARTED: an intro plus
     * mScripts[2]); every other event queues at most one script.
     */
    private static final int SCRIPT_QUEUE_SIZE = 3;// 3 scripts in queue

    /**
     * Event codes passed to handleEvent. A value with no case in the switch queues nothing.
     */
    public static final byte EVENT_LEVEL_STARTED = 0;
    public static final byte EVENT_SIGN_JUMP = 1;
    public static final byte EVENT_SIGN_SILVER_COIN = 2;
    public static final byte EVENT_SIGN_HEALTH_FULL = 3;
    public static final byte EVENT_SIGN_HEALTH_NOT_FULL = 4;
    public static final byte EVENT_SIGN_MONSTER = 5;
    public static final byte EVENT_SIGN_GOLD_COIN = 6;
    public static final byte EVENT_SIGN_CHEST = 7;
    public static final byte EVENT_SIGN_SMALLER = 8;
    public static final byte EVENT_SIGN_TOTEM1 = 9;
    public static final byte EVENT_SIGN_TOTEM2 = 10;
    public static final byte EVENT_SIGN_STRONGER = 11;
    public static final byte EVENT_SIGN_TOTEM3 = 12;
    public static final byte EVENT_CHEST_OPENED = 13;
    public static final byte EVENT_CHECKPOINT = 14;
    public static final byte EVENT_LEVEL_COMPLETED = 15;
    public static final byte EVENT_SLIPPERY_SURFACE = 16;
    public static final byte EVENT_SILVER_COIN_LIFE = 17;
    public static final byte EVENT_TOTEM1_TRANSITION = 18;
    public static final byte EVENT_TOTEM2_TRANSITION = 19;
    public static final byte EVENT_TOTEM3_TRANSITION = 20;
    public static final byte EVENT_LOSE_LIFE = 21;
    public static final byte EVENT_ALL_COLLECTED = 22;
    public static final byte EVENT_LOCKED_TOTEM_PRESSED = 23;

    // Script resource IDs, loaded into mScripts in the same order
    private static short[] mScriptIDs =
    {
        -16818,
       -12631,
       -26273,
       -30338,
       -18147,
       -22212,
       -9765,
       -13830,
       -1639,
       -5704,

       -12242,
       -8115,
       -3988,
       -32629,
       -28502,
       -24375,
       16647,
       20774,
       -9937,
       -5812,
       -1683,
       -30326,
       -26197,
       -22072,
       -17943,
       18438,
       22567,
       -450,
       -4577,
    };

    /**
     * Loaded scripts, indexed like mScriptIDs. handleEvent refers to them by position, so
     * reordering mScriptIDs changes which script each event plays.
     */
    private Script[] mScripts;

    /**
     * Slot of mScriptQueue that is currently playing. A null slot here means nothing is queued,
     * and handleEvent uses that as its idle test.
     */
    private int mScriptQueueProgress;
    /**
     * Next free slot in mScriptQueue, which is also the count of queued scripts. While it is
     * nonzero, isScriptPlaying reports true.
     */
    private int mScriptQueueAddIndex;
    /**
     * Slots hold references to the shared mScripts instances, so a script that plays again must be
     * rewound first.
     */
    private Script[] mScriptQueue;

    /**
     * Set by activate. Until then, handleEvent ignores every event.
     */
    private boolean mActivated;

    /**
     * Loads every script up front, so each later play reuses the same Script object from mScripts.
     */
    public ScriptHelper()
    {
        mScripts = new Script[mScriptIDs.length];
        for(int i = 0; i < mScriptIDs.length; i++)
        {
            mScripts[i] = Script.load( mScriptIDs[i] );
        }

        mScriptQueue = new Script[SCRIPT_QUEUE_SIZE];
        for(int i = 0; i < mScriptQueue.length; i++)
        {
            mScriptQueue[i] = null;
        }

        mScriptQueueProgress = 0;
        mScriptQueueAddIndex = 0;

        mActivated = false;
    }

    /**
     * Advances the current script by Timer.mDt. A finished script stays current until no Dialog is
     * active, so the next script cannot start while a dialog is open. With two queued scripts,
     * progress goes 0, then 1, then 2; slot 2 is null, so the queue is cleared.
     */
    public void update()
    {
        // Play script
        if( mScriptQueue[mScriptQueueProgress] != null )
        {
            mScriptQueue[mScriptQueueProgress].update( Timer.mDt );

            if( mScriptQueue[mScriptQueueProgress].isDone() == true && Dialog.isActive() == false )
            {
                mScriptQueueProgress++;

                if( mScriptQueue[mScriptQueueProgress] == null )
                {
                    // All scripts done - go back and free up all slots
                    for(int i = 0; i < mScriptQueue.length; i++)
                    {
                        mScriptQueue[i] = null;
                    }

                    // Resetting both indices returns the helper to idle, which lets handleEvent
                    // queue scripts again.
                    mScriptQueueProgress = 0;
                    mScriptQueueAddIndex = 0;
                }
            }
        }
    }

    /**
     * Each case tests its played bit, queues its script at mScriptQueueAddIndex and then sets the
     * bit. For example, on the first level of world 1 with neither bit set, it queues mScripts[6]
     * in slot 0 and mScripts[2] in slot 1, leaving mScriptQueueAddIndex at 2.
     */
    public void handleEvent(byte eventID)
    {
        // Queue script
        if( mScriptQueue[mScriptQueueProgress] == null && mActivated == true )
        {
            // The current slot is null only when the queue is empty (initially, or after update or
            // stopAll cleared it). This means an event during playback is dropped, and its bit
            // stays clear.
            switch( eventID )
            {
            case EVENT_LEVEL_STARTED:
            {
                // The world number and the first-level flag for GameState.mLevel select at most
                // one of the five intros below.
                int currentWorld = Defines.mWorldLookup[GameState.mLevel];
                boolean firstLevel = Defines.mWorldStartLookup[GameState.mLevel];

                // Intro
                if( currentWorld == 0 && firstLevel == true )
                {
                    // Bits W1L1_PLAYED_OFFSET to W5L1_PLAYED_OFFSET record the intros for worlds 0 to 4. Setting the bit right
                    // after queuing keeps the intro from being queued again.
                    if((GameState.mScriptStateGlobal & GameState.W1L1_PLAYED_OFFSET) == 0 )
                    {
                        // Intro
                        mScriptQueue[mScriptQueueAddIndex++] = mScripts[0];

                        GameState.mScriptStateGlobal |= GameState.W1L1_PLAYED_OFFSET;
                    }
                }
                else if( currentWorld == 1 && firstLevel == true )
                {
                    if((GameState.mScriptStateGlobal & GameState.W2L1_PLAYED_OFFSET ) == 0 )
                    {
                        // Intro
                        mScriptQueue[mScriptQueueAddIndex++] = mScripts[6];

                        GameState.mScriptStateGlobal |= GameState.W2L1_PLAYED_OFFSET;
                    }                    
                }
                else if( currentWorld == 2 && firstLevel == true )
                {
                    if((GameState.mScriptStateGlobal & GameState.W3L1_PLAYED_OFFSET ) == 0 )
                    {
                        // Intro
                        mScriptQueue[mScriptQueueAddIndex++] = mScripts[7];

                        GameState.mScriptStateGlobal |= GameState.W3L1_PLAYED_OFFSET;
                    }                    
                }
                else if( currentWorld == 3 && firstLevel == true )
                {
                    if((GameState.mScriptStateGlobal & GameState.W4L1_PLAYED_OFFSET ) == 0)
                    {
                        // Intro
                        mScriptQueue[mScriptQueueAddIndex++] = mScripts[8];

                        GameState.mScriptStateGlobal |= GameState.W4L1_PLAYED_OFFSET;
                    }                    
                }
                else if( currentWorld == 4 && firstLevel == true )
                {
                    if((GameState.mScriptStateGlobal & GameState.W5L1_PLAYED_OFFSET ) == 0 )
                    {
                        // Intro
                        mScriptQueue[mScriptQueueAddIndex++] = mScripts[9];

                        GameState.mScriptStateGlobal |= GameState.W5L1_PLAYED_OFFSET;
                    }
                }

                // This is independent of the intro chain. On any level outside world 0 it adds
                // mScripts[2] once, after the intro if one was queued.
                if( currentWorld > 0 && (GameState.mScriptStateGlobal&GameState.FIRST_LEVEL_AFTER_TOTEM1_OFFSET) == 0)
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[2];
                    GameState.mScriptStateGlobal |= GameState.FIRST_LEVEL_AFTER_TOTEM1_OFFSET;
                }
            }break;

            // The sign cases follow one pattern, each with its own played bit and a script index
            // running from 18 to 28.
            case EVENT_SIGN_JUMP:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_JUMP_PLAYED_OFFSET) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[18];

                    GameState.mScriptStateGlobal |= GameState.SIGN_JUMP_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_SILVER_COIN:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_SILVER_COIN_PLAYED_OFFSET) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[19];

                    GameState.mScriptStateGlobal |= GameState.SIGN_SILVER_COIN_PLAYED_OFFSET;
                }
            }break;

            // Both health signs share the SIGN_HEALTH_PLAYED_OFFSET bit, so only the first of the two ever plays.
            case EVENT_SIGN_HEALTH_FULL:    // Health full sign activate
            case EVENT_SIGN_HEALTH_NOT_FULL:    // Health not full sign activate
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_HEALTH_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[20];

                    GameState.mScriptStateGlobal |= GameState.SIGN_HEALTH_PLAYED_OFFSET;

                    // Script variable 0 selects the full / not full variant
                    if( eventID == EVENT_SIGN_HEALTH_FULL )
                    {
                        // mScriptQueueAddIndex-1 addresses the slot filled just above, that is,
                        // the health sign script.
                        mScriptQueue[mScriptQueueAddIndex-1].setVariable( 0, 0 );
                    }
                    else
                    {
                        mScriptQueue[mScriptQueueAddIndex-1].setVariable( 0, 1 );
                    }
                }
            }break;

            case EVENT_SIGN_MONSTER:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_MONSTER_PLAYED_OFFSET) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[21];

                    GameState.mScriptStateGlobal |= GameState.SIGN_MONSTER_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_GOLD_COIN:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_GOLD_COIN_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[22];

                    GameState.mScriptStateGlobal |= GameState.SIGN_GOLD_COIN_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_CHEST:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_CHEST_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[23];

                    GameState.mScriptStateGlobal |= GameState.SIGN_CHEST_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_SMALLER:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_SMALLER_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[24];

                    GameState.mScriptStateGlobal |= GameState.SIGN_SMALLER_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_TOTEM1:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_TOTEM1_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[25];

                    GameState.mScriptStateGlobal |= GameState.SIGN_TOTEM1_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_TOTEM2:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_TOTEM2_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[26];

                    GameState.mScriptStateGlobal |= GameState.SIGN_TOTEM2_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_STRONGER:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_STRONGER_PLAYED_OFFSET ) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[27];

                    GameState.mScriptStateGlobal |= GameState.SIGN_STRONGER_PLAYED_OFFSET;
                }
            }break;

            case EVENT_SIGN_TOTEM3:
            {
                if( (GameState.mScriptStateGlobal & GameState.SIGN_TOTEM3_PLAYED_OFFSET) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[28];

                    GameState.mScriptStateGlobal |= GameState.SIGN_TOTEM3_PLAYED_OFFSET;
                }
            }break;

            case EVENT_CHEST_OPENED:
            {
                if( (GameState.mScriptStateGlobal & GameState.CHEST_OPENED_OFFSET) == 0 )
                {
                    // The chest, checkpoint and slippery cases use their GameState constants
                    // directly as masks, the same as the sign cases.
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[1];
                    GameState.mScriptStateGlobal |= GameState.CHEST_OPENED_OFFSET;
                }
            }break;

            case EVENT_CHECKPOINT:
            {
                if( (GameState.mScriptStateGlobal & GameState.CHECKPOINT_PASSED_OFFSET) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[3];
                    GameState.mScriptStateGlobal |= GameState.CHECKPOINT_PASSED_OFFSET;
                }
            }break;

            // This case and the later ones treat their constants as bit positions, testing and
            // setting 1L shifted left by each constant.
            case EVENT_ALL_COLLECTED:
            {
                // Level has been completed in all ways
                if( (GameState.mScriptStateGlobal & (1L << GameState.ALL_COLLECTED_PLAYED_OFFSET)) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[11];
                    GameState.mScriptStateGlobal |= (1L << GameState.ALL_COLLECTED_PLAYED_OFFSET);
                }
            }break;

            case EVENT_SLIPPERY_SURFACE:    // Slippery surface
            {
                if( (GameState.mScriptStateGlobal & GameState.SLIPPERY_ENCOUNTERED_OFFSET) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[5];
                    GameState.mScriptStateGlobal |= GameState.SLIPPERY_ENCOUNTERED_OFFSET;
                }
            }break;

            case EVENT_SILVER_COIN_LIFE:    // Silver coin life
            {
                if( (GameState.mScriptStateGlobal & (1L << GameState.SILVER_COIN_LIFE_PLAYED_OFFSET)) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[12];
                    GameState.mScriptStateGlobal |= (1L << GameState.SILVER_COIN_LIFE_PLAYED_OFFSET);
                }
            }break;

            case EVENT_TOTEM1_TRANSITION:
            {
                if( (GameState.mScriptStateGlobal & (1L << GameState.TOTEM1_TRANSITION_PLAYED_OFFSET)) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[13];
                    GameState.mScriptStateGlobal |= (1L << GameState.TOTEM1_TRANSITION_PLAYED_OFFSET);
                }
            }break;

            case EVENT_TOTEM2_TRANSITION:
            {
                if( (GameState.mScriptStateGlobal & (1L << GameState.TOTEM2_TRANSITION_PLAYED_OFFSET)) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[14];
                    GameState.mScriptStateGlobal |= (1L << GameState.TOTEM2_TRANSITION_PLAYED_OFFSET);
                }
            }break;

            case EVENT_TOTEM3_TRANSITION:
            {
                if( (GameState.mScriptStateGlobal & (1L << GameState.TOTEM3_TRANSITION_PLAYED_OFFSET)) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[15];
                    GameState.mScriptStateGlobal |= (1L << GameState.TOTEM3_TRANSITION_PLAYED_OFFSET);
                }
            }break;

            case EVENT_LOCKED_TOTEM_PRESSED:
            {
                if( (GameState.mScriptStateGlobal & (1L << GameState.LOCKED_TOTEM_PRESSED_PLAYED_OFFSET)) == 0 )
                {
                    mScriptQueue[mScriptQueueAddIndex++] = mScripts[17];
                    GameState.mScriptStateGlobal |= (1L << GameState.LOCKED_TOTEM_PRESSED_PLAYED_OFFSET);
                }
            }break;

            // EVENT_LEVEL_COMPLETED, EVENT_LOSE_LIFE and any unknown ID land here and queue
            // nothing.
            default:
                break;
            }

            // Reset all scripts to start
            if( mScriptQueueAddIndex > 0 )
            {
                // Each queued script is restarted from its beginning, because the same Script
                // instances are reused across plays. When nothing was queued, the loop is skipped.
                for( int i = 0; i < mScriptQueueAddIndex; i++ )
                {
                    mScriptQueue[i].rewind();
                }
            }

            // Playback starts from slot 0 on the next update.
            mScriptQueueProgress = 0;
        }
    }

    /**
     * One-way switch: nothing in this class clears mActivated again.
     */
    public void activate()
    {
        mActivated = true;
    }

    /**
     * True from the moment a script is queued until update or stopAll empties the queue. This
     * includes the time a finished script waits for a Dialog to close.
     */
    public boolean isScriptPlaying()
    {
        if( mScriptQueueAddIndex > 0 )
            return true;

        return false;
    }

    /**
     * Only the current script receives stop(); the scripts queued after it are simply dropped.
     * With nothing queued this does nothing. Played bits already set stay set, so stopped scripts
     * are not queued again by their events.
     */
    public void stopAll()
    {
        if( mScriptQueue[mScriptQueueProgress] != null )
        {
            mScriptQueue[mScriptQueueProgress].stop();

            // Stop all scripts - go back and free up all slots
            for(int i = 0; i < mScriptQueue.length; i++)
            {
                mScriptQueue[i] = null;
            }

            mScriptQueueProgress = 0;
            mScriptQueueAddIndex = 0;
        }
    }
}
