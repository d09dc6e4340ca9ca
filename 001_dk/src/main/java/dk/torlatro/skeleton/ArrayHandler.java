/*
 * Provides static helpers for several parts of the game: fill, search and count routines for
 * primitive and MapObject arrays, and saving and loading of settings and per-slot game data
 * through DataOutputStream and DataInputStream into storage records. It also runs a fashion
 * minigame, holds a symbol lookup table and tracks key state. The minigame keeps its state in
 * private static fields. MinigameFashion_init must run before MinigameFashion_update,
 * MinigameFashion_render and MinigameFashion_processKeys, and those share timers and flags in
 * GameConstants. Key handling collects device events into bit masks, and PMInput_readKeys turns
 * them into a per-frame snapshot that MinigameFashion_processKeys reads through PMInput_isPressed.
 * Settings live in record 0 and each of the three game slots lives in record slot+1.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ArrayHandler
{
    
    /**
     * Stores the same reference in every slot, so all entries share one SDKString object, and a
     * later setLength or setCharAt through one entry shows through all of them. The loop counts
     * down from the last index to 0. An empty array skips the loop.
     */
    public static final void fillArray(SDKString[] a, SDKString n) {
       
        for(int i = a.length;--i >= 0;) {
            a[i] = n;
        }
    }
    
    /**
     * Every slot gets the same MapObject reference, or null if n is null.
     */
    public static final void fillArray(MapObject[] a, MapObject n) {
 
        for(int i = a.length;--i >= 0;) {
            a[i] = n;
        }
    }
    
    /**
     * The cast keeps only the low 8 bits of n. For example, 300 is stored as 44 and 200 is stored
     * as -56.
     */
    public static final void fillArray(byte[] a, int n) {
        
        for(int i = a.length;--i >= 0;) {
            a[i] = (byte)n;
        }
    }
    
    /**
     * The cast keeps the low 16 bits of n, so 70000 is stored as 4464 (70000 - 65536).
     */
    public static final void fillArray(short[] a, int n) {
        for(int i = a.length;--i >= 0;) {
            a[i] = (short)n;
        }
    }
    
    public static final void fillArray(int[] a, int n) {
        for(int i = a.length;--i >= 0;) {
            a[i] = n;
        }
    }
    
    
    
    //----------------------------------------------------------------------------------------------------------------
    // ARRAY DATA OPTIMIZERS
    //----------------------------------------------------------------------------------------------------------------
    
    public static final int indexOf(int element, int[] a) {
        // The forms without an offset start the search at index 0 and share the offset versions'
        // rules.
        return indexOf(element, a, 0);
    }
    public static final int indexOf(int element, short[] a) {
        return indexOf(element, a, 0);
    }
    public static final int indexOf(int element, byte[] a) {
        return indexOf(element, a, 0);
    }
    public static final int indexOf(MapObject element, MapObject[] a) {
        return indexOf(element, a, 0);
    }
    
    /**
     * Scans linearly from offset to the end and returns the first matching index, or -1 if none
     * matches. An offset at or past the length returns -1 without reading. A negative offset
     * throws ArrayIndexOutOfBoundsException on the first access.
     */
    public static final int indexOf(int element, int[] a, int offset) {
        for(int i = offset, s = a.length;i < s;i++) {
            if(a[i] == element) {
                return i;
            }
        }
        
        return -1;
    }
    /**
     * Each short is sign-extended before the comparison, so element must be given in the signed
     * range -32768..32767 to ever match.
     */
    public static final int indexOf(int element, short[] a, int offset) {
        for(int i = offset, s = a.length;i < s;i++) {
            if(a[i] == element) {
                return i;
            }
        }
        
        return -1;
    }
    /**
     * Bytes are sign-extended before comparing, so searching for 200 never matches. To find a
     * value stored as (byte)200, pass -56.
     */
    public static final int indexOf(int element, byte[] a, int offset) {
        for(int i = offset, s = a.length;i < s;i++) {
            if(a[i] == element) {
                return i;
            }
        }
        
        return -1;
    }
    /**
     * Null entries are skipped before equals is called, so they never match and cause no
     * NullPointerException. The comparison uses equals, not reference identity.
     */
    public static final int indexOf(MapObject element, MapObject[] a, int offset) {
        for(int i = offset, s = a.length;i < s;i++) {
            if(a[i] != null && a[i].equals(element)) {
                return i;
            }
        }
        
        return -1;
    }
    
    public static final int indexOfFlags(int flags, short[] a) {
        return indexOfFlags(flags, a, 0);
    }
    
    /**
     * An entry matches when it shares at least one set bit with flags. For a = {4, 3, 8} and flags
     * 9: 4&9 is 0 and 3&9 is 1, so the result is 1. A flags value of 0 never matches and gives -1.
     */
    public static final int indexOfFlags(int flags, short[] a, int offset) {
        for(int i = offset, s = a.length;i < s;i++) {
            if((a[i] & flags) != 0) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Counts the entries that differ from element and returns the index of the zero-based nth such
     * entry. For a = {0, 5, 0, 7}, element 0 and nth 1, the differing entries sit at 1 and 3, so
     * the result is 3. A negative nth, or too few differing entries, gives -1.
     */
    public static final int indexOfNthElement(int nth, byte[] a, int element) {
        int k = 0;
        for(int i = 0, s = a.length;i < s;i++) {
            if(a[i] != element) {
                // k advances only on counted entries, and the post-increment compares its old
                // value, so nth 0 picks the first counted entry.
                if(k++ == nth) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    /**
     * Follows the same rule as the byte version: only entries not equal to element are counted,
     * with sign extension applied to each short.
     */
    public static final int indexOfNthElement(int nth, short[] a, int element) {
        int k = 0;
        for(int i = 0, s = a.length;i < s;i++) {
            if(a[i] != element) {
                if(k++ == nth) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Returns the index of the zero-based nth entry that shares at least one bit with flags. For a
     * = {1, 2, 3} and flags 1, nth 1 gives index 2.
     */
    public static final int indexOfNthElementFlags(int nth, short[] a, int flags) {
        int k = 0;
        for(int i = 0, s = a.length;i < s;i++) {
            if((a[i] & flags) != 0) {
                if(k++ == nth) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Works like the short version, with int entries that need no widening.
     */
    public static final int indexOfNthElementFlags(int nth, int[] a, int flags) {
        int k = 0;
        for(int i = 0, s = a.length;i < s;i++) {
            if((a[i] & flags) != 0) {
                if(k++ == nth) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * The enhanced for loop widens each short to int with sign extension before the comparison.
     */
    public static final int countOf(int element, short[] a) {
        int k = 0;
        
        for(int i : a) {
            if(i == element)
                ++k;
        }
        
        return k;
    }
    
    /**
     * Bytes are widened with sign extension, so count (byte)200 by passing -56.
     */
    public static final int countOf(int element, byte[] a) {
        int k = 0;
        
        for(int i : a) {
            if(i == element)
                ++k;
        }
        
        return k;
    }
    
    public static final int countOfFlags(int flags, int[] a) {
        return countOfFlags(flags, a, 0);
    }
    
    /**
     * Counts the entries from offset to the end that share any bit with flags. An offset at or
     * past the length gives 0.
     */
    public static final int countOfFlags(int flags, int[] a, int offset) {
        int k = 0;
        for(int i = offset, s = a.length;i < s;i++) {
            if((a[i] & flags) != 0) {
                ++k;
            }
        }
        
        return k;
    }
    
    public static final int countOfFlags(int flags, short[] a) {
        return countOfFlags(flags, a, 0);
    }
    
    public static final int countOfFlags(int flags, short[] a, int offset) {
        int k = 0;
        for(int i = offset, s = a.length;i < s;i++) {
            if((a[i] & flags) != 0) {
                ++k;
            }
        }
        
        return k;
    }
    
    
    //----------------------------------------------------------------------------------------------------------------
    // RecordManagement
    //----------------------------------------------------------------------------------------------------------------
    
    public static boolean Rms_GSTutorialsEnabled = false;
    /**
     * These settings are written to record 0 by Rms_saveRMSAppSettings and read back by
     * Rms_loadRMSAppSettings, in the fixed order those methods use.
     */
    public static boolean Rms_GSAutonomityEnabled = false;
    public static boolean Rms_GSSavePrompts = false;
    
    /**
     * Saved as a single byte, so only -128..127 round-trips. Rms_resetRMSAppSettings sets it to
     * -1.
     */
    public static int Rms_GSLangIndex = 0;
    
    /**
     * The selected slot, 0..2. It indexes the three-element slot arrays and selects storage record
     * slot+1.
     */
    public static int Rms_gameSlotIndex = 0;
    
    /**
     * Loading and clearing change the SDKString objects already held here rather than storing new
     * ones, so each entry must be set to an object first.
     */
    public static SDKString[] Rms_simNameStrings = new SDKString[3];
    // entries in the rms indicating game slot selection.
    public static boolean[] Rms_GSActiveGame = new boolean[3];//indicates that the player has made at least some progress in the active game
    
    /**
     * Bit n is set by Rms_setRMSHasSeenTutorial(n). It is stored in the slot's game record right
     * after its version int.
     */
    public static int Rms_GDTutorialFlags = 0;
    
    /**
     * Bit i marks dream or goal i. Queries test the OR of the Global and GD pairs. Only the Global
     * pair is written, to record 0; Rms_saveRMSGameData folds the GD pair into it first.
     */
    public static long Rms_GlobalDreamsDiscovered = 0;//general data, shared amongst all players
    public static long Rms_GlobalDreamsComplete = 0;//general data, shared amongst all players
    
    public static long Rms_GDDreamsDiscovered = 0;//game data, belonging to a single player
    public static long Rms_GDDreamsComplete = 0;//game data, belonging to a single player
    
    //------------------------------------------------------------------------------------------------------------------
    
    
    public static boolean Rms_getAutonomityEnabled() {
        return Rms_GSAutonomityEnabled;
    }
    
    public static boolean Rms_getTutorialsEnabled() {
        return Rms_GSTutorialsEnabled;
    }
    
    public static boolean Rms_getSavePromptsEnabled() {
        return Rms_GSSavePrompts;
    }
    
    /**
     * Sets defaults in memory: all four toggles on, global goal bits cleared, language index -1,
     * and every slot's name and active flag cleared. It writes nothing to storage, so the callers
     * here follow it with Rms_saveRMSAppSettings.
     */
    public static void Rms_resetRMSAppSettings() {
        Camera. PMVibrate_on = true;
        Rms_GSTutorialsEnabled = true;
        Rms_GSAutonomityEnabled = true;
        Rms_GSSavePrompts = true;
        
        Rms_GlobalDreamsDiscovered = 0;
        Rms_GlobalDreamsComplete = 0;
        
        Rms_GSLangIndex = -1;
        
        Rms_resetSimSaveData();
    }
    
    /**
     * Reads record 0 into the static settings. A missing record, a version mismatch or any
     * exception while reading all lead to the same recovery: reset to defaults and write them
     * back. The per-slot names and active flags come last, three times over.
     */
    public static void Rms_loadRMSAppSettings() {
        GlobalConstants.PMDebug_println("loadRMSAppSettings");

        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        // Record 0 holds the app settings; game slots 0..2 use records 1..3.
        byte[] rmsData = Cursor.PMStorage_load(0);

        if (rmsData != null) {// the rms exists
            try {
                bis = new ByteArrayInputStream(rmsData);
                dis = new DataInputStream(bis);

                int saveVersion = dis.readInt();
                int layoutVersion = dis.readInt();
                
                // Both numbers must equal the ones Rms_saveRMSAppSettings writes (5 and 3).
                // Otherwise the layout is treated as unknown, and the record is replaced by
                // defaults instead of being misread.
                if(saveVersion == 5 && layoutVersion == 3) {
                    Camera. PMVibrate_on = dis.readBoolean();
                    Rms_GSTutorialsEnabled = dis.readBoolean();
                    Rms_GSAutonomityEnabled = dis.readBoolean();
                    Rms_GSSavePrompts = dis.readBoolean();
                    
                    Rms_GlobalDreamsDiscovered = dis.readLong();
                    Rms_GlobalDreamsComplete = dis.readLong();
                    
                    // readByte sign-extends, so the -1 written after a reset reads back as -1 and
                    // not 255.
                    Rms_GSLangIndex = dis.readByte();
                    
                    // Reads each slot's name and active flag in the order Rms_saveRMSAppSettings
                    // wrote them.
                    for (int i = 0; i != 3; i++) {
                        // sim name
                        boolean done = false;
                        char ch = ' ';
                        SDKString s = Rms_simNameStrings[i];
                        
                        // All eight chars are read even after the terminating space, so the stream
                        // stays aligned for the active flag and the next slot. For "ANNA" padded
                        // with four spaces, copying stops at m = 4 and the name has length 4.
                        for(int m = 0;m < 8;m++) {
                            ch = dis.readChar();
                            
                            // Once the first space is seen, done stays true for the rest of the
                            // eight chars, so everything after it is ignored, including any
                            // non-space chars.
                            if(ch == ' ')
                                done = true;
                            
                            if(!done) {
                                s.setLength(m + 1);
                                s.setCharAt(m, ch);
                            }
                        }
                        
                        // If no space appeared, all eight chars were copied and the length is
                        // fixed at 8.
                        if(!done)
                            s.setLength(8);
                        
                        // active game flag
                        Rms_GSActiveGame[i] = dis.readBoolean();
                    }
                } else {
                    Rms_resetRMSAppSettings();
                    Rms_saveRMSAppSettings();
                }
                
            } catch (Exception e) {

                // the rms store is corrupt or something, restore all values
                GlobalConstants.PMDebug_println("exception reading RMS settings, resetting to standard values!");

                Rms_resetRMSAppSettings();
                Rms_saveRMSAppSettings();
            }

            // make sure all steams are closed
            try {
                // These streams wrap an in-memory array; a failure to close is ignored because the
                // settings are already in the static fields.
                dis.close();
                bis.close();
            } catch (Exception e) {
                // failing to close is ignored
            }

        } else {
            Rms_resetRMSAppSettings();
            Rms_saveRMSAppSettings();
        }
    }
    
    /**
     * Writes two version ints, four booleans, two longs and one byte, then 8 chars and a boolean
     * for each of 3 slots: 4+4+4+16+1+3*(16+1) = 80 bytes. The result goes to record 0. Returns
     * false if writing, storing or closing threw.
     */
    public static boolean Rms_saveRMSAppSettings() {
        GlobalConstants.PMDebug_println("saveRMSAppSettings");

        boolean error = false;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // These two version numbers are what Rms_loadRMSAppSettings checks. Change them
            // together with the layout.
            dos.writeInt(5);// save version
            
            dos.writeInt(3);// layout version

            dos.writeBoolean(Camera. PMVibrate_on);
            dos.writeBoolean(Rms_GSTutorialsEnabled);
            dos.writeBoolean(Rms_GSAutonomityEnabled);
            dos.writeBoolean(Rms_GSSavePrompts);
            dos.writeLong(Rms_GlobalDreamsDiscovered);
            dos.writeLong(Rms_GlobalDreamsComplete);
            
            dos.writeByte(Rms_GSLangIndex);
            
            for (int i = 0; i != 3; i++) {
                SDKString s = Rms_simNameStrings[i];
                
                // Exactly eight chars per name are written: longer names are cut to eight and
                // shorter ones are padded with spaces. Because the loader ends a name at its first
                // space, a space inside a name shortens it on reload.
                for(int c = 0;c != 8;c++) {
                    char ch = ' ';
                    
                    if(c < s.length()) {
                        ch = s.charAt(c);
                    }
                    
                    dos.writeChar(ch);
                }
                
                // active game flag
                dos.writeBoolean(Rms_GSActiveGame[i]);
            }

            // Nothing reaches storage if an earlier write threw, since the catch skips this call.
            Cursor.PMStorage_save(bos.toByteArray(), 0);

        } catch (Exception e) {
            error = true;
        }

        try {
            dos.close();
            bos.close();
        } catch (Exception e) {
            error = true;
        }

        return !error;
    }
    
    /**
     * Clears tutorial bits and this game's goal bits, then lets m_simData and m_simWorld reset
     * their own parts. Only memory changes; the caller saves if needed.
     */
    public static void Rms_resetRMSGameData() {
        GlobalConstants.PMDebug_println("resetRMSGameData");

        Rms_GDTutorialFlags = 0;
        Rms_resetGDGoals();
        
        Main.m_simData.resetRMSGameData();
        Main.m_simWorld.resetRMSGameData();
    }
    
    /**
     * Reads record Rms_gameSlotIndex + 1. A missing record, a wrong version or any read exception
     * resets the game data and writes fresh defaults to that record.
     */
    public static void Rms_loadRMSGameData() {
        GlobalConstants.PMDebug_println("loadRMSGameData");

        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        byte[] rmsData = Cursor.PMStorage_load(Rms_gameSlotIndex + 1);

        if (rmsData != null) {// the rms exists
            try {
                bis = new ByteArrayInputStream(rmsData);
                dis = new DataInputStream(bis);

                int version = dis.readInt();
                // Only version 5 is read; it matches the first int written by Rms_saveRMSGameData.
                if (version == 5) {
                    // start reading rms data
                    Rms_GDTutorialFlags = dis.readInt();
                    
                    // m_simData must read its part before m_simWorld, the same order
                    // Rms_saveRMSGameData writes them in. Swapping the order would misalign the
                    // stream.
                    Main.m_simData.loadRMSGameData(dis);
                    
                    Main.m_simWorld.loadRMSGameData(dis);
                    
                    // House ids restart from 0 after every successful load.
                    Main.m_nextHouseId = 0;
                } else {
                    // version mismatch: start from scratch
                    Rms_resetRMSGameData();
                    Rms_saveRMSGameData();
                }
            } catch (Exception e) {
                // the rms store is corrupt or something, restore all values
                GlobalConstants.PMDebug_println(1, "exception reading game data: {0}", e.toString());
                
                Rms_resetRMSGameData();
                Rms_saveRMSGameData();
            }

            // make sure all steams are closed
            try {
                // dis and bis are non-null here because this branch only runs when rmsData existed
                // and the streams were built first in the try.
                dis.close();
                bis.close();
            } catch (Exception e) {
                // failing to close is ignored
            }
        } else {
            Rms_resetRMSGameData();
            Rms_saveRMSGameData();
        }
    }
    
    /**
     * Folds this game's dream bits into the global sets and saves record 0 first, so discoveries
     * survive a later reset of this slot. It then writes the slot record as version, tutorial
     * flags, m_simData and m_simWorld. The result reflects only the slot record; the settings save
     * result is ignored.
     */
    public static boolean Rms_saveRMSGameData() {
        GlobalConstants.PMDebug_println("saveRMSGameData");

        Rms_GlobalDreamsDiscovered |= Rms_GDDreamsDiscovered;
        Rms_GlobalDreamsComplete |= Rms_GDDreamsComplete;
        Rms_saveRMSAppSettings();

        boolean error = false;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeInt(5);//save version
            
            dos.writeInt(Rms_GDTutorialFlags);
            
            Main.m_simData.saveRMSGameData(dos);
            
            Main.m_simWorld.saveRMSGameData(dos);
            
            // Slot index 0..2 maps to records 1..3, the same records that Rms_loadRMSGameData
            // reads.
            Cursor.PMStorage_save(bos.toByteArray(), Rms_gameSlotIndex + 1);

        } catch (Exception e) {
            error = true;
        }

        try {
            dos.close();
            bos.close();
        } catch (Exception e) {
            error = true;
        }

        return !error;
    }
    
    /**
     * Each listed menu ID maps one boolean toggle to one of two return values, 620 when the toggle
     * is true and 617 when false. Any other menu ID returns -1.
     */
    public static int Rms_getRMSOptionString(int menuID) {//returns "on" or "off" , used for menu enbled / disabled options.
        if(menuID == 846) {//state menu, settings, sound
            return PMAudio.isEnabled ? 620: 617;
        }
        else if(menuID == 937) {//state menu, settings, vibrations
            return Camera.PMVibrate_on ? 620: 617;
        }
        else if(menuID == 936) {//state menu, settings, tutorials
            return Rms_GSTutorialsEnabled ? 620: 617;
        }
        else if(menuID == 141) {//state menu, main menu, autonomy
            return Rms_GSAutonomityEnabled ? 620: 617;
        }
        else if(menuID == 779) {//state menu, main menu, save prompts
            return Rms_GSSavePrompts ? 620: 617;
        }
        else
            return -1;
    }
    
    /**
     * Loads stored data only for a slot marked active. For an inactive slot the in-memory game
     * data is left as it was until Rms_newGame or Rms_beginGame.
     */
    public static void Rms_setRMSGameSlotIndex(int slot) {
        Rms_gameSlotIndex = slot;
        
        if(Rms_getRMSActiveGame()) {
            Rms_loadRMSGameData();
        }
    }
    
    public static SDKString Rms_getSimName() {//name of current sim
        // Uses the current slot index, so Rms_setRMSGameSlotIndex must have selected the slot
        // first.
        return Rms_simNameStrings[Rms_gameSlotIndex];
    }
    
    public static SDKString Rms_getSimName(int index) {
        return Rms_simNameStrings[index];
    }
    
    public static boolean Rms_getRMSActiveGame() {//has the user picked up or destroyed the current selected save slot
        return Rms_GSActiveGame[Rms_gameSlotIndex];
    }
    
    public static boolean Rms_getRMSActiveGame(int slot) {//has the user picked up or destroyed the given save slot
        return Rms_GSActiveGame[slot];
    }
    
    /**
     * Clears the name and active flag of all three slots.
     */
    public static void Rms_resetSimSaveData() {
        GlobalConstants.PMDebug_println("resetSimSaveData");

        for(int i = 0;i < 3;i++) {
            Rms_resetSimSaveData(i);
        }
    }
    
    /**
     * Shortens the name to one letter and marks the slot inactive. Storage is not touched until a
     * later save.
     */
    public static void Rms_resetSimSaveData(int slot) {
        Rms_clearSimName(slot);
        Rms_GSActiveGame[slot] = false;
    }
    
    /**
     * Marks the current slot active and clears its tutorial bits. It then saves record 0 so the
     * active flag persists before the new game is set up and written to the slot's record.
     * Rms_saveRMSGameData saves record 0 again after merging goal bits.
     */
    public static void Rms_newGame() {
        GlobalConstants.PMDebug_println("newGame");
        
        Rms_GSActiveGame[Rms_gameSlotIndex] = true;//active
        
        Rms_GDTutorialFlags = 0;
        
        Rms_saveRMSAppSettings();
        
        Main.m_simData.newGame();
        
        Rms_saveRMSGameData();
        
        StateInGame.m_timeAnimPlayer = null;
    }
    
    /**
     * Reloads the current slot. A missing or unreadable record becomes fresh defaults, so play can
     * start either way.
     */
    public static void Rms_beginGame() {
        GlobalConstants.PMDebug_println("beginGame");
        
        Rms_loadRMSGameData();
        
        Main.m_nextHouseId = 0;
    }
    
    /**
     * Tests bit n of the tutorial flags. Java masks an int shift count to its low five bits, so n
     * must stay within 0..31; n = 32 would test bit 0.
     */
    public static boolean Rms_getRMSHasSeenTutorial(int n) {
        return (Rms_GDTutorialFlags & (1 << n)) != 0;
    }
    
    /**
     * Bits are only ever added here. They are cleared only by Rms_newGame or Rms_resetRMSGameData.
     */
    public static void Rms_setRMSHasSeenTutorial(int n) {
        Rms_GDTutorialFlags = Rms_GDTutorialFlags | (1 << n);
    }
    
    /**
     * Also clears the end-of-game-screen flag on m_simData. Memory only; the caller must save to
     * persist it.
     */
    public static void Rms_resetGlobalGoals() {
        Main.m_simData.GSEndOfGameHasBeenScreenShown = false;
        Rms_GlobalDreamsDiscovered = 0;
        Rms_GlobalDreamsComplete = 0;
    }
    
    public static void Rms_resetGDGoals() {
        Rms_GDDreamsDiscovered = 0;
        Rms_GDDreamsComplete = 0;
    }
    
    /**
     * A dream counts as discovered if either the global or this game's bit is set. For a long, the
     * shift count is masked to 0..63.
     */
    public static boolean Rms_isDreamDiscovered(int i) {
        return ((Rms_GlobalDreamsDiscovered  | Rms_GDDreamsDiscovered) & (1L << i)) != 0L;
    }
    
    public static void Rms_setGoalDiscovered(int i) {
        Rms_GDDreamsDiscovered |= 1L << i;
    }
    
    /**
     * Counts the set bits of the combined mask one position at a time. The arithmetic shift is
     * harmless because only bit 0 is kept each step. For global 0b101 and game 0b110 the OR is
     * 0b111, giving 3.
     */
    public static int Rms_getNumGoalsDiscovered() {
        long num = (Rms_GlobalDreamsDiscovered  | Rms_GDDreamsDiscovered);
        int n = 0;
        
        for(int i = 0;i < 64;i++) {
            n += (num >> i) & 1L;
        }
        
        return n;
    }
    
    public static boolean Rms_isGoalCompleted(int i) {
        return ((Rms_GlobalDreamsComplete  | Rms_GDDreamsComplete) & (1L << i)) != 0L;
    }
    
    /**
     * Marks the goal discovered as well, so within this game every completed bit is also a
     * discovered bit.
     */
    public static void Rms_setGoalCompleted(int i) {
        Rms_setGoalDiscovered(i);
        Rms_GDDreamsComplete |= 1L << i;
    }
    
    /**
     * Counts set bits of the combined completion masks the same way as Rms_getNumGoalsDiscovered.
     */
    public static int Rms_getNumGoalsComplete() {
        long num = (Rms_GlobalDreamsComplete  | Rms_GDDreamsComplete);
        int n = 0;
        
        for(int i = 0;i < 64;i++) {
            n += (num >> i) & 1L;
        }
        
        return n;
    }
    
    /**
     * These name-editing helpers work on Intro.StateMenu_casNameString, not on the per-slot
     * Rms_simNameStrings.
     */
    public static int Rms_getSimNameLength() {
        return  Intro.StateMenu_casNameString.length();
    }
    
    public static void Rms_setSimNameLength(int n) {
        Intro.StateMenu_casNameString.setLength(n);
    }
    
    /**
     * Leaves a one-character name holding the first selectable letter, so a cleared slot name is
     * never empty.
     */
    public static void Rms_clearSimName(int slot) {
        Rms_simNameStrings[slot].setLength(1);
        Rms_simNameStrings[slot].setCharAt(0, Intro.StateMenu_SELECT_LETTERS[0]);
    }
    
    /**
     * Returns the position, in Intro.StateMenu_SELECT_LETTERS, of the char at position p of the
     * name being edited, or -1 if that char is not in the table. p must be below the name's
     * length.
     */
    public static int Rms_getSimNameCharIndex(int p) {
        int i = -1;
        
        for(int c = 0, l = Intro.StateMenu_SELECT_LETTERS.length;c < l;c++) {
            if( Intro.StateMenu_casNameString.charAt(p) == Intro.StateMenu_SELECT_LETTERS[c]) {
                i = c;
                break;
            }
        }
        
        return i;
    }
    
    /**
     * Wraps v into the letter table so stepping past either end cycles. With a 27-letter table, v
     * = -1 gives -1 % 27 = -1, which becomes 26 (the last letter), and v = 27 gives 0.
     */
    public static void Rms_setSimNameCharIndex(int p, int v) {
        int index = v;
        
        index = index % Intro.StateMenu_SELECT_LETTERS.length;
        
        // The modulo operator does not give positive results for negative values!
        if (index < 0)
            index += Intro.StateMenu_SELECT_LETTERS.length;
        
        int l =  Intro.StateMenu_casNameString.length();
        
        // Grows the name so p becomes a valid index before the char is set.
        if(p >= l) {
             Intro.StateMenu_casNameString.setLength(p + 1);
        }
        
         Intro.StateMenu_casNameString.setCharAt(p, Intro.StateMenu_SELECT_LETTERS[index]);
    }
    
    
    
    
    
    
    
    //----------------------------------------------------------------------------------------------------------------
    // MINIGAME HANDLER
    //----------------------------------------------------------------------------------------------------------------
    
    
    public static void MinigameFashion_init() {
        // Both start masks are indexed by skill rank. Bits 1, 2, 4 and 8 mark categories 0..3 that
        // are dressed at the start; rank 0's value 6, for example, dresses categories 1 and 2.
        MinigameFashion_simStartClothes = new byte[] { 6, 14, 7, 7, 15, 15 };
        MinigameFashion_mannequinStartClothes = new byte[] { 6, 14, 7, 7, 15, 15 };
        
        // Four categories each; entry c holds an item number 1..3, or 0 for nothing worn.
        MinigameFashion_simClothes = new int[4];
        MinigameFashion_mannequinClothes = new int[4];
        
        // Twelve frame sizes laid out as category*3 + item - 1. Indices 0..2 come from 319, 321
        // and 323, and so on, matching the back-view ids that MinigameFashion_getAnim returns.
        MinigameFashion_itemWidths = new short[12];
        MinigameFashion_itemHeights = new short[12];

        MinigameFashion_bodyWidth = AnimationManager.getAnimFrameWidth(304, 0);
        MinigameFashion_bodyHeight = AnimationManager.getAnimFrameHeight(304, 0);
        
        MinigameFashion_mannequinHeadWidth = AnimationManager.getAnimFrameWidth(318, 0);
        MinigameFashion_mannequinHeadHeight = AnimationManager.getAnimFrameHeight(318, 0);
        
        MinigameFashion_simHeadWidth = AnimationManager.getAnimFrameWidth(325, 0);
        MinigameFashion_simHeadHeight = AnimationManager.getAnimFrameHeight(325, 0);
        
        MinigameFashion_itemWidths[0] = (short)AnimationManager.getAnimFrameWidth(319, 0);
        MinigameFashion_itemWidths[1] = (short)AnimationManager.getAnimFrameWidth(321, 0);
        MinigameFashion_itemWidths[2] = (short)AnimationManager.getAnimFrameWidth(323, 0);
        
        MinigameFashion_itemWidths[3] = (short)AnimationManager.getAnimFrameWidth(312, 0);
        MinigameFashion_itemWidths[4] = (short)AnimationManager.getAnimFrameWidth(314, 0);
        MinigameFashion_itemWidths[5] = (short)AnimationManager.getAnimFrameWidth(316, 0);
        
        MinigameFashion_itemWidths[6] = (short)AnimationManager.getAnimFrameWidth(326, 0);
        MinigameFashion_itemWidths[7] = (short)AnimationManager.getAnimFrameWidth(328, 0);
        MinigameFashion_itemWidths[8] = (short)AnimationManager.getAnimFrameWidth(330, 0);
        
        MinigameFashion_itemWidths[9] = (short)AnimationManager.getAnimFrameWidth(306, 0);
        MinigameFashion_itemWidths[10] = (short)AnimationManager.getAnimFrameWidth(308, 0);
        MinigameFashion_itemWidths[11] = (short)AnimationManager.getAnimFrameWidth(310, 0);
        
        MinigameFashion_itemHeights[0] = (short)AnimationManager.getAnimFrameHeight(319, 0);
        MinigameFashion_itemHeights[1] = (short)AnimationManager.getAnimFrameHeight(321, 0);
        MinigameFashion_itemHeights[2] = (short)AnimationManager.getAnimFrameHeight(323, 0);
        
        MinigameFashion_itemHeights[3] = (short)AnimationManager.getAnimFrameHeight(312, 0);
        MinigameFashion_itemHeights[4] = (short)AnimationManager.getAnimFrameHeight(314, 0);
        MinigameFashion_itemHeights[5] = (short)AnimationManager.getAnimFrameHeight(316, 0);
        
        MinigameFashion_itemHeights[6] = (short)AnimationManager.getAnimFrameHeight(326, 0);
        MinigameFashion_itemHeights[7] = (short)AnimationManager.getAnimFrameHeight(328, 0);
        MinigameFashion_itemHeights[8] = (short)AnimationManager.getAnimFrameHeight(330, 0);
        
        MinigameFashion_itemHeights[9] = (short)AnimationManager.getAnimFrameHeight(306, 0);
        MinigameFashion_itemHeights[10] = (short)AnimationManager.getAnimFrameHeight(308, 0);
        MinigameFashion_itemHeights[11] = (short)AnimationManager.getAnimFrameHeight(310, 0);
        
        // The rank indexes six-entry tables, so it must be 0..5.
        int skill = Main.m_simData.getSkillRank(GameConstants.Minigame_gameSkill);
        
        GameConstants.Minigame_gameTimerMax = MinigameFashion_GAME_TIME[skill];
        
        // The countdown starts full. MinigameFashion_render uses gameTimer < gameTimerMax to tell
        // whether play has begun.
        GameConstants.Minigame_gameTimer = GameConstants.Minigame_gameTimerMax;
        
        // Must run after the clothes arrays are allocated and before the list geometry below,
        // since it sets listElementCount.
        MinigameFashion_setupFiguresAndItemList(skill);
        
        MinigameFashion_playingfieldW = 240;
        MinigameFashion_playingfieldX = 0;
        
        MinigameFashion_itemSelectorBorder = 3;
        
        // The list band is one frame of 316 tall plus a 3-pixel border top and bottom. With a
        // frame height of 30 this gives 36, so the band spans y 209..244 and each square element
        // is 36 wide.
        MinigameFashion_listHeight = AnimationManager.getAnimFrameHeight(316, 0) + 2 * MinigameFashion_itemSelectorBorder;
        
        MinigameFashion_listY = 245 - MinigameFashion_listHeight;
        
        MinigameFashion_listElementWidth = MinigameFashion_listHeight;
        
        // The widths are 16.16 fixed-point fractions of the 240-pixel field. With 5 elements of 36
        // pixels, the list is 36*5*65536/240 = 49152 (0.75 field) and one item is 36*65536/240 =
        // 9830.
        MinigameFashion_fpListWidth = MinigameFashion_listElementWidth * MinigameFashion_listElementCount * 0x10000 / MinigameFashion_playingfieldW;
        MinigameFashion_fpItemWidth = MinigameFashion_listElementWidth * 0x10000 / MinigameFashion_playingfieldW;
        
        // Scroll speed per second is 1.25 item widths, 9830*10/8 = 12287 with the numbers above.
        MinigameFashion_listScrollSpeed = MinigameFashion_fpItemWidth * 10 / 8;
        
        MinigameFashion_itemSelectorIndex = 0;
        
        MinigameFashion_fpListOffset = 0;
        
        MinigameFashion_clothesMatch = false;
        
        // With a body width of 40: ww = 20, simBodyX = 120 + 10 = 130, and mannequinBodyX = 120 -
        // 10 - 40 = 70.
        int ww = MinigameFashion_bodyWidth >> 1;
        
        MinigameFashion_simBodyX = 120 + (ww >> 1);
        
        // The available height is listY - Minigame_top. The body is centred in it and then moved
        // down by half the sim head height.
        MinigameFashion_simBodyY = GameConstants.Minigame_top + ((245 - GameConstants.Minigame_top - (245 - MinigameFashion_listY) - MinigameFashion_bodyHeight) / 2) + (MinigameFashion_simHeadHeight >> 1);
        
        MinigameFashion_mannequinBodyX = 120 - (ww >> 1) - MinigameFashion_bodyWidth;
        
        MinigameFashion_mannequinBodyY = MinigameFashion_simBodyY;
    }
    
    /**
     * Drops the arrays; MinigameFashion_init must run again before the next update, render or key
     * processing.
     */
    public static void MinigameFashion_deinit() {
        MinigameFashion_simClothes = null;
        MinigameFashion_mannequinClothes = null;
        MinigameFashion_listClothes = null;
        
        MinigameFashion_itemWidths = null;
        MinigameFashion_itemHeights = null;
        
        MinigameFashion_simStartClothes = null;
        MinigameFashion_mannequinStartClothes = null;
    }
    
    /**
     * Starting time per skill rank, in the same units as the msDelta subtracted from it each
     * update.
     */
    private static final int MinigameFashion_GAME_TIME[] = new int[] { 17000, 16000, 17000, 18000, 19000, 20000 };
    
    /**
     * Per skill rank, the number of list entries for each category. For all six ranks, a category
     * has entries exactly when its bit is set in the mannequin start mask.
     */
    private static final byte MinigameFashion_LEVEL_LIST_SHOES[] = new byte[] { 0, 0, 2, 3, 2, 3 };
    private static final byte MinigameFashion_LEVEL_LIST_LEGS[] = new byte[] { 3, 2, 3, 2, 2, 3 };
    private static final byte MinigameFashion_LEVEL_LIST_TORSO[] = new byte[] { 2, 2, 2, 3, 2, 3 };
    private static final byte MinigameFashion_LEVEL_LIST_HATS[] = new byte[] { 0, 2, 0, 0, 3, 3 };
    
    private static int MinigameFashion_simClothes[];
    private static int MinigameFashion_mannequinClothes[];
    
    /**
     * Each occupied entry packs item << 16 | category, and 0 marks a free slot.
     */
    private static int MinigameFashion_listClothes[];
    
    private static byte MinigameFashion_simStartClothes[];
    private static byte MinigameFashion_mannequinStartClothes[];
    
    private static short MinigameFashion_itemWidths[];
    private static short MinigameFashion_itemHeights[];
    
    private static int MinigameFashion_bodyWidth;
    private static int MinigameFashion_bodyHeight;
    
    private static int MinigameFashion_mannequinHeadWidth;
    private static int MinigameFashion_mannequinHeadHeight;
    
    private static int MinigameFashion_simHeadWidth;
    private static int MinigameFashion_simHeadHeight;
    
    private static int MinigameFashion_simBodyX;
    private static int MinigameFashion_simBodyY;
    
    private static int MinigameFashion_mannequinBodyX;
    private static int MinigameFashion_mannequinBodyY;
    
    private static int MinigameFashion_itemSelectorBorder;
    
    private static int MinigameFashion_itemSelectorIndex;
    
    /**
     * The scroll position in 16.16 field widths. It moves from 0 down toward -fpListWidth and
     * wraps back by one list width.
     */
    private static int MinigameFashion_fpListOffset;
    private static int MinigameFashion_fpListWidth;
    private static int MinigameFashion_fpItemWidth;
    
    private static int MinigameFashion_listY;
    private static int MinigameFashion_listHeight;
    private static int MinigameFashion_listElementCount;
    private static int MinigameFashion_listElementWidth;
    
    private static int MinigameFashion_listScrollSpeed;
    
    private static boolean MinigameFashion_clothesMatch;
    
    private static int MinigameFashion_playingfieldW;
    private static int MinigameFashion_playingfieldX;
    
    /**
     * Dresses the mannequin at random in its masked categories. It then dresses the sim to differ
     * only where the list offers replacements, and scatters each category's list items into random
     * free slots. The first item of each category is always the mannequin's own, so a match can be
     * reached.
     */
    private static void MinigameFashion_setupFiguresAndItemList(int skill) {
            int l0 = MinigameFashion_LEVEL_LIST_SHOES[skill];
            int l1 = MinigameFashion_LEVEL_LIST_LEGS[skill];
            int l2 = MinigameFashion_LEVEL_LIST_TORSO[skill];
            int l3 = MinigameFashion_LEVEL_LIST_HATS[skill];
            
            MinigameFashion_listElementCount = l0 + l1 + l2 + l3;
            MinigameFashion_listClothes = new int[MinigameFashion_listElementCount];
            
            // Only categories whose bit is set get a random mannequin item; the rest stay 0.
            if((MinigameFashion_mannequinStartClothes[skill] & 1) > 0)
                MinigameFashion_mannequinClothes[0] = Debug.PMRandom_get16() % 3 + 1;
            
            if((MinigameFashion_mannequinStartClothes[skill] & 2) > 0)
                MinigameFashion_mannequinClothes[1] = Debug.PMRandom_get16() % 3 + 1;
            
            if((MinigameFashion_mannequinStartClothes[skill] & 4) > 0)
                MinigameFashion_mannequinClothes[2] = Debug.PMRandom_get16() % 3 + 1;
            
            if((MinigameFashion_mannequinStartClothes[skill] & 8) > 0)
                MinigameFashion_mannequinClothes[3] = Debug.PMRandom_get16() % 3 + 1;
            
            // A category with no list entries copies the mannequin's item so it already matches.
            // Otherwise the sim gets a different item, which the player must replace from the
            // list.
            if((MinigameFashion_simStartClothes[skill] & 1) > 0) {
                if(l0 == 0)
                    MinigameFashion_simClothes[0] = MinigameFashion_mannequinClothes[0];
                else {
                    MinigameFashion_simClothes[0] = MinigameFashion_getRandomItem(MinigameFashion_mannequinClothes[0]);
                }
            }
            
            if((MinigameFashion_simStartClothes[skill] & 2) > 0) {
                if(l1 == 0)
                    MinigameFashion_simClothes[1] = MinigameFashion_mannequinClothes[1];
                else {
                    MinigameFashion_simClothes[1] = MinigameFashion_getRandomItem(MinigameFashion_mannequinClothes[1]);
                }
            }
            
            if((MinigameFashion_simStartClothes[skill] & 4) > 0) {
                if(l2 == 0)
                    MinigameFashion_simClothes[2] = MinigameFashion_mannequinClothes[2];
                else {
                    MinigameFashion_simClothes[2] = MinigameFashion_getRandomItem(MinigameFashion_mannequinClothes[2]);
                }
            }
            
            if((MinigameFashion_simStartClothes[skill] & 8) > 0) {
                if(l3 == 0)
                    MinigameFashion_simClothes[3] = MinigameFashion_mannequinClothes[3];
                else {
                    MinigameFashion_simClothes[3] = MinigameFashion_getRandomItem(MinigameFashion_mannequinClothes[3]);
                }
            }
            
            int type = -1;
            int nItems = 0;
            int j = 0;
            
            for(int i = 0;i < 4;i++) {
                switch(i) {
                    case 0: {
                        type = 0;
                        nItems = l0;
                        j = MinigameFashion_mannequinClothes[0];
                        break;
                    }
                    case 1: {
                        type = 1;
                        nItems = l1;
                        j = MinigameFashion_mannequinClothes[1];
                        break;
                    }
                    case 2: {
                        type = 2;
                        nItems = l2;
                        j = MinigameFashion_mannequinClothes[2];
                        break;
                    }
                    case 3: {
                        type = 3;
                        nItems = l3;
                        j = MinigameFashion_mannequinClothes[3];
                        break;
                    }
                }
                
                int q = 0;
                // l records the items already placed for this category and starts as zeros, so the
                // mannequin's item is never picked twice.
                int l[] = new int[3];
                
                for(int k = 0;k < nItems;k++) {
                    boolean found;
                    int i2;
                    int p;
                    
                    if(k == 0) {// the item worn by the mannequin
                        i2 = j;
                    }
                    else {// get a random item that should not be on the mannequin
                        // Draws again until the item is neither the mannequin's nor already
                        // placed. With at most three entries per category and three item numbers,
                        // a candidate is left each time.
                        do {
                            found = false;
                            
                            i2 = Debug.PMRandom_get16() % 3 + 1;
                            
                            for(int m = 0;m < l.length;m++) {
                                if(l[m] == i2) {
                                    found = true;
                                    break;
                                }
                            }
                        } while(i2 == j || found == true);
                    }
                    
                    l[q] = i2;
                    ++q;
                    
                    // pick a free slot in the list
                    do {
                        found = false;
                        
                        p = Debug.PMRandom_get16() % MinigameFashion_listElementCount;
                        
                        if(MinigameFashion_listClothes[p] != 0) {
                            found = true;
                            continue;
                        }
                    } while(found == true);
                    
                    // For example, item 2 in category 1 is stored as 2 << 16 | 1 = 131073.
                    MinigameFashion_listClothes[p] = i2 << 16 | type;
                }
            }
    }
    
    /**
     * Draws until the result differs from oldItem, so the sim starts with a wrong item in that
     * category.
     */
    private static int MinigameFashion_getRandomItem(int oldItem) {
        int tmp;
        
        do {
            tmp = Debug.PMRandom_get16() % 3 + 1;
        } while(tmp == oldItem);
        
        return tmp;
    }
    
    /**
     * Each frame, checks for a match and advances the countdown and scroller while unmatched. It
     * then runs one of two end sequences: timeout or match.
     */
    public static void MinigameFashion_update(int msDelta) {
        MinigameFashion_clothesMatch = MinigameFashion_checkForMatch();
        
        // The timer pauses once the clothes match or the game is done, so the remaining time is
        // kept.
        if(!MinigameFashion_clothesMatch && !GameConstants.Minigame_done) {
            GameConstants.Minigame_gameTimer -= msDelta;
            
            if(msDelta > 0) {
                // Counts only frames with positive time. MinigameFashion_render waits for more
                // than 2 of them before switching to partial redraws.
                GameConstants.Minigame_runningUpdates++;
            }
        }
        
        if(GameConstants.Minigame_gameTimer > 0 && !MinigameFashion_clothesMatch) {
            MinigameFashion_updateClothesScroller(msDelta);
        }
        
        GlobalConstants.Particle_update(msDelta);
        
        if(GameConstants.Minigame_gameTimer <= 0 && !MinigameFashion_clothesMatch) {
            // An end timer of exactly 4000 is treated as not started, and a 500 wait replaces it
            // on timeout.
            if(GameConstants.Minigame_endTimer == 4000)
                GameConstants.Minigame_endTimer = 500;
            
            GameConstants.Minigame_endTimer -= msDelta;
            
            if(GameConstants.Minigame_endTimer <= 0) {
                if(!GameConstants.Minigame_done) {
                    GameConstants.Minigame_done = true;
                    GameConstants.Minigame_clearBg = true;
                    // The done flag makes this transition with argument 2 happen once.
                    GameConstants.Minigame_stateTransitionMiniGame(2);
                }
            }
        }
        else if(MinigameFashion_clothesMatch) {
            // The wait after a match is longer when audio is on, 3000 instead of 500.
            if(GameConstants.Minigame_endTimer == 4000)
                if (PMAudio.isEnabled)
                    GameConstants.Minigame_endTimer = 3000;
                else
                    GameConstants.Minigame_endTimer = 500;
        
            GameConstants.Minigame_endTimer -= msDelta;
            
            // done guards the one-time effects: the sound, the full redraw and the soft-key
            // change.
            if(!GameConstants.Minigame_done) {
                PMAudio.play (11,1);
                
                GameConstants.Minigame_clearBg = true;

                GameConstants.Minigame_done = true;
                
                Main.setSoftKeys(1, 0);
            }
            if(GameConstants.Minigame_endTimer <= 0) {
                // A match ends with argument 1 and a timeout with 2.
                GameConstants.Minigame_stateTransitionMiniGame(1);
            }
        }
    }
    
    public static void MinigameFashion_render() {
        ArrayOptimizer.PMGraphics_setColor(0x90A29D);
        ArrayOptimizer.PMGraphics_fillRect(0, GameConstants.Minigame_top + GameConstants.Minigame_height - 3, 240, 3);
        
        // SAVE TEH CLIP, WE NEED IT IN A BIT...
        int _clipX = ArrayOptimizer.PMGraphics_getClipX();
        // The clip is changed below and restored at the end, so callers keep their own clip.
        int _clipY = ArrayOptimizer.PMGraphics_getClipY();
        int _clipW = ArrayOptimizer.PMGraphics_getClipWidth();
        int _clipH = ArrayOptimizer.PMGraphics_getClipHeight();
        
        // A full redraw clips to the whole playing field. Otherwise only the band from above the
        // sim's head (less the height at index 11 and one pixel) down to 245 is redrawn, clamped
        // at Minigame_top.
        if(GameConstants.Minigame_clearBg) {
            ArrayOptimizer.PMGraphics_setClip(
                MinigameFashion_playingfieldX,
                GameConstants.Minigame_top,
                MinigameFashion_playingfieldW,
                GameConstants.Minigame_height
            );
        }
        else {
            int minCasAreaY = MinigameFashion_simBodyY - MinigameFashion_simHeadHeight - MinigameFashion_itemHeights[11] - 1;
            
            if(minCasAreaY < GameConstants.Minigame_top)
                minCasAreaY = GameConstants.Minigame_top;
            
            ArrayOptimizer.PMGraphics_setClip(
                MinigameFashion_playingfieldX,
                minCasAreaY,
                MinigameFashion_playingfieldW,
                245 - minCasAreaY
            );
        }
        
        MinigameFashion_drawBg();
        
        MinigameFashion_drawSim();
        MinigameFashion_drawMannequin();
        
        MinigameFashion_drawClothesScroller();
        
        MinigameFashion_drawListSelector();
        
        // After play has begun and more than two timed frames have run, later frames redraw only
        // the band. The done flag keeps full redraws on at the end.
        if(GameConstants.Minigame_gameTimer < GameConstants.Minigame_gameTimerMax && !GameConstants.Minigame_done && GameConstants.Minigame_runningUpdates > 2)
            GameConstants.Minigame_clearBg = false;
        
        ArrayOptimizer.PMGraphics_setClip(
            _clipX,
            _clipY,
            _clipW,
            _clipH
        );
        
        if(GameConstants.Minigame_gameTimer > 0 && !MinigameFashion_clothesMatch && !StateInGame.m_pauseMenuActive) {
        }
    }
    
    /**
     * On a fresh press of key bit 1, swaps the list item under the selector with the sim's current
     * item of that category. The list keeps the exchanged item, so nothing is lost.
     */
    public static void MinigameFashion_processKeys() {
        GameConstants.Minigame_key = -1;
        
        if(GameConstants.Minigame_gameTimer > 0 && !GameConstants.Minigame_done) {
            if(PMInput_isPressed(1)) {
                GameConstants.Minigame_key = 5;
                
                int clothing = MinigameFashion_listClothes[MinigameFashion_itemSelectorIndex];
                // The low 16 bits hold the category and the high bits hold the item number.
                int clothingType = clothing & 0x0000FFFF;
                int clothingItem = clothing >> 16;
                
                int oldClothingItem = MinigameFashion_simClothes[clothingType];
                
                // If the sim wore nothing in that category, the list slot becomes free; otherwise
                // it receives the sim's old item.
                if(oldClothingItem == 0) {
                    MinigameFashion_listClothes[MinigameFashion_itemSelectorIndex] = 0;
                }
                else {
                    MinigameFashion_listClothes[MinigameFashion_itemSelectorIndex] = oldClothingItem << 16 | clothingType;
                }
                
                MinigameFashion_simClothes[clothingType] = clothingItem;
            }
        }
    }

    
    private static void MinigameFashion_drawBg() {
        int bgHeight = AnimationManager.getAnimFrameHeight(781, 0);
        
        // The background frame is placed at y = listY plus a tenth of its height.
        AnimationManager.drawAnimFrame(781, 0, 240, MinigameFashion_listY + (bgHeight / 10));
    }
    
    private static void MinigameFashion_updateClothesScroller(int msDelta) {
        // Moves the list left by speed times msDelta/1000. With 12287 per second, a 100 ms frame
        // moves it 1228 units.
        MinigameFashion_fpListOffset -= msDelta * MinigameFashion_listScrollSpeed / 1000;
        
        // One list width is added back once the offset passes -fpListWidth, so the offset stays
        // within one loop of the list.
        if(MinigameFashion_fpListOffset < -MinigameFashion_fpListWidth)
            MinigameFashion_fpListOffset += MinigameFashion_fpListWidth;
        
        // Adding half an item rounds to the nearest item. An offset of -12000 gives
        // (12000+4915)/9830 = 1. The modulo maps the value reached at the wrap point back to 0.
        MinigameFashion_itemSelectorIndex = ((-MinigameFashion_fpListOffset + (MinigameFashion_fpItemWidth >> 1)) / MinigameFashion_fpItemWidth) % MinigameFashion_listElementCount;
    }
    
    private static void MinigameFashion_drawClothesScroller() {
        ArrayOptimizer.PMGraphics_setColor(0x3A494A);
        ArrayOptimizer.PMGraphics_fillRect(0, MinigameFashion_listY - 1, 240, 1);
        
        ArrayOptimizer.PMGraphics_setColor(0x90A29D);
        ArrayOptimizer.PMGraphics_fillRect(0, MinigameFashion_listY, 240, MinigameFashion_listHeight);
        
        int i = 0;
        
        // start at the first list position left of (or at) the screen edge
        int offset = MinigameFashion_fpListOffset + 0x8000;
        
        while(offset > 0) {
            offset -= MinigameFashion_fpListWidth;
        }
        
        // Converts the 16.16 offset to pixels. With offset 0, 5 items and 36-pixel elements: 32768
        // - 49152 = -16384, so x = 240*-16384 >> 16 = -60. Item 0 then repeats at -60 + 5*36 =
        // 120, the field centre.
        int x = MinigameFashion_playingfieldW * offset >> 16;
        int y = MinigameFashion_listY;
        
        int w, h;
        
        do {
            // The index wraps, so the list repeats across the field.
            int k = (i % MinigameFashion_listElementCount);
            
            // Here clothingType holds the high half (the item number, 0 for a free slot) and
            // clothingItem holds the low half (the category).
            int clothingType = MinigameFashion_listClothes[k] >> 16;
            
            // Skips free slots and elements that end left of the field.
            if(x + MinigameFashion_listElementWidth >= 0 && clothingType > 0) {
                int clothingItem = MinigameFashion_listClothes[k] & 0x0000FFFF;
                
                // The index is low half*3 + high half - 1. For category 1, item 2 that is 1*3 + 2
                // - 1 = 4, the width of frame 314, which is the same frame
                // MinigameFashion_getAnim(1, 2, false) returns.
                w = MinigameFashion_getItemWidth(clothingItem, clothingType);
                h = MinigameFashion_getItemHeight(clothingItem, clothingType);
                
                // Each item is centred horizontally on x and vertically within the list band.
                AnimationManager.drawAnimFrame(MinigameFashion_getAnim(clothingItem, clothingType, false), 1, x - (w >> 1), y + ((MinigameFashion_listHeight - h) >> 1));
            }
            
            x += MinigameFashion_listElementWidth;
            
            // Continues until x is one element past the right edge, so partly visible items at
            // both ends are drawn.
            ++i;
        } while(x < MinigameFashion_playingfieldW + MinigameFashion_listElementWidth);
    }
    
    private static void MinigameFashion_drawListSelector() {
        // The selector frames the element at the field centre. With 36-pixel elements: (240 -
        // 36)/2 - 3 = 99 wide start, width 36 + 6 = 42, so it spans 99..141 around x 120.
        int selectorX = ((MinigameFashion_playingfieldW - MinigameFashion_listElementWidth) >> 1) - MinigameFashion_itemSelectorBorder;
        int selectorWidth = MinigameFashion_listHeight + (2 * MinigameFashion_itemSelectorBorder);
        
        int listH = MinigameFashion_listHeight - 1;
        
        // Three rectangles, each inset by one more pixel, form the selector border.
        ArrayOptimizer.PMGraphics_setColor(0x9EAFAA);
        ArrayOptimizer.PMGraphics_drawRect(selectorX, MinigameFashion_listY, selectorWidth, listH);
        ArrayOptimizer.PMGraphics_setColor(0xBBCEC8);
        ArrayOptimizer.PMGraphics_drawRect(selectorX + 1, MinigameFashion_listY + 1, selectorWidth - 2, listH - 2);
        ArrayOptimizer.PMGraphics_setColor(0xACC1BB);
        ArrayOptimizer.PMGraphics_drawRect(selectorX + 2, MinigameFashion_listY + 2, selectorWidth - 4, listH - 4);
    }
    
    /**
     * The sim's body and clothes use the front-view frames (getAnim with true); the mannequin uses
     * the back-view ones.
     */
    private static void MinigameFashion_drawSim() {
        AnimationManager.drawAnimFrame(305, 0, MinigameFashion_simBodyX, MinigameFashion_simBodyY);
        AnimationManager.drawAnimFrame(325, 0, MinigameFashion_simBodyX, MinigameFashion_simBodyY);
        
        for(int i = 0;i < 4;i++) {
            // Categories with item 0 are not drawn.
            if(MinigameFashion_simClothes[i] != 0) {
                AnimationManager.drawAnimFrame(MinigameFashion_getAnim(i, MinigameFashion_simClothes[i], true), 0, MinigameFashion_simBodyX, MinigameFashion_simBodyY);
            }
        }
    }
    
    private static void MinigameFashion_drawMannequin() {
        AnimationManager.drawAnimFrame(304, 0, MinigameFashion_mannequinBodyX, MinigameFashion_mannequinBodyY);
        AnimationManager.drawAnimFrame(318, 0, MinigameFashion_mannequinBodyX, MinigameFashion_mannequinBodyY);
        
        for(int i = 0;i < 4;i++) {
            if(MinigameFashion_mannequinClothes[i] != 0) {
                AnimationManager.drawAnimFrame(MinigameFashion_getAnim(i, MinigameFashion_mannequinClothes[i], false), 0, MinigameFashion_mannequinBodyX, MinigameFashion_mannequinBodyY);
            }
        }
    }
    
    /**
     * Matches only when all four categories are equal, including categories both figures leave at
     * 0.
     */
    private static boolean MinigameFashion_checkForMatch() {
        if(MinigameFashion_simClothes[0] != MinigameFashion_mannequinClothes[0])
            return false;
        if(MinigameFashion_simClothes[1] != MinigameFashion_mannequinClothes[1])
            return false;
        if(MinigameFashion_simClothes[2] != MinigameFashion_mannequinClothes[2])
            return false;
        if(MinigameFashion_simClothes[3] != MinigameFashion_mannequinClothes[3])
            return false;
        
        return true;
    }
    
    /**
     * Maps a category 0..3 and item 1..3 to a frame id, where each front id is the back id plus
     * one. Any other pair, such as item 0, gives -1.
     */
    private static int MinigameFashion_getAnim(int clothingType, int clothingItem, boolean front) {
        int id = -1;
        
        switch(clothingType) {
            case 0: {
                switch(clothingItem) {
                    case 1: id = front ? 320 : 319; break;
                    case 2: id = front ? 322 : 321; break;
                    case 3: id = front ? 324 : 323; break;
                }
                break;
            }
            case 1: {
                switch(clothingItem) {
                    case 1: id = front ? 313 : 312; break;
                    case 2: id = front ? 315 : 314; break;
                    case 3: id = front ? 317 : 316; break;
                }
                break;
            }
            case 2: {
                switch(clothingItem) {
                    case 1: id = front ? 327 : 326; break;
                    case 2: id = front ? 329 : 328; break;
                    case 3: id = front ? 331 : 330; break;
                }
                break;
            }
            case 3: {
                switch(clothingItem) {
                    case 1: id = front ? 307 : 306; break;
                    case 2: id = front ? 309 : 308; break;
                    case 3: id = front ? 311 : 310; break;
                }
                break;
            }
        }
        
        return id;
    }
    
    private static int MinigameFashion_getItemHeight(int clothingItem, int clothingType) {
        // Uses the same category*3 + item - 1 layout that MinigameFashion_init filled in.
        return MinigameFashion_itemHeights[(clothingItem) * 3 + clothingType - 1];
    }
    
    private static int MinigameFashion_getItemWidth(int clothingItem, int clothingType) {
        return MinigameFashion_itemWidths[(clothingItem) * 3 + clothingType - 1];
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // UI SYMBOL LOOKUPS
    //----------------------------------------------------------------------------------------------------------------
    
    public static final short[] SimsUIConstants_SIMSUI_SYMBOL_LOOKUPS = {75, 25, 67, 68, 72, 5, 24, 30, 26, 27, 28, 29,
            23, 21, 19, 20, 22, 42, 48, 44, 46, 43, 45, 41, 40, 39, 47, 53, 51, 54, 55, 56, 57, 61, 59, 62, 63, 64, 65,
            49, 32, 34, 31, 0, 2, 3, 4, 1, 852, 0, 10, 423, -13, 4, 4, 348, 2, 3, -14, -15, 798, 203, 7, 1, 260, -20,
            362, -21, 633, -22, -23, -24, 161, 416, -16, 365, -17, 939, -18, 144, -19, 9, 804, 5, 849, -5, 3, 872, 873,
            797, 139, 8, 251, 48, 2, 799, 5, 366, 6, 802, 7, 16, -10, 17, 800, 4, 803, 3, 0, 2, 1, 3, 0, 224, 1, 9, 159,
            792, 367, 790, 874, 27, 10, 524, 817};
    
    //----------------------------------------------------------------------------------------------------------------
    // INPUT HANDLER
    //----------------------------------------------------------------------------------------------------------------
    
	public static int PMInput_keyFlag = 0;
	/**
	 * Bit masks of logical keys, one bit per row of PMInput_KEY_CODES. keyFlag and keyLast are the
	 * current and previous frame snapshots. keyState collects presses, and keyClear collects
	 * releases to apply.
	 */
	public static int PMInput_keyLast = 0;
	public static int PMInput_keyState = 0;
	public static int PMInput_keyClear = 0;

	// device key codes per logical key; the row index is the key's bit
	public static final int[][] PMInput_KEY_CODES = new int[][]{
		{4096, 16},
		{128},
		{524288},
		{2048, 4},
		{8192, 8},
		{512, 1},
		{32768, 2},
		{256},
		{1024},
		{16384},
		{65536},
		{32},
		{64},
	};

	/**
	 * Call once per frame before any PMInput_isHeld, isPressed or isReleased query. The previous
	 * snapshot moves to keyLast, the collected state becomes keyFlag, and only then are released
	 * keys cleared.
	 */
	public static void PMInput_readKeys() 
        {
		Event.PMSystem_sleep(5);

		PMInput_keyLast = PMInput_keyFlag;
		PMInput_keyFlag = PMInput_keyState;
		// Releases are applied after the snapshot, so a key pressed and released within one frame
		// still appears held for that frame and reads as released on the next.
		PMInput_keyState &= ~PMInput_keyClear;
		PMInput_keyClear = 0;
	}

        private static int PMInput_codeToKey(int code) 
{
           
		// Returns 1 << row for the first row containing the code. For example, code 128 is in row
		// 1 and gives 2.
		for (int i = 0; i < PMInput_KEY_CODES.length; i++) {
			for (int j = 0; j < PMInput_KEY_CODES[i].length; j++) {
				if (code == PMInput_KEY_CODES[i][j]) {
					return 1 << i;
				}
			}
		}
	
		// Unknown codes map to bit 20, above the 13 defined rows, so they never alias a defined
		// key.
		return 1 << 20; /* UNKNOWN KEY CODE! */
	}

	public static void PMInput_keyDown(int code) 
{
		// The raw device code goes to Camera.StateMoreGames_processKey before it is mapped to a
		// key bit.
		Camera.StateMoreGames_processKey(code);
		PMInput_keyState |= PMInput_codeToKey(code);
	}

	public static void PMInput_keyUp(int code) 
{
                
		// Only marks the bit for clearing; PMInput_readKeys removes it from keyState after taking
		// the snapshot.
		PMInput_keyClear |= PMInput_codeToKey(code);
	}

	public static boolean PMInput_isHeld(int k) 
{
            
		// k is a key bit mask; any of its bits held in the current snapshot counts.
		return (PMInput_keyFlag & k) > 0;
	}

	public static boolean PMInput_isPressed(int k) 
{
                
		// True only in the first frame a key appears, held now but not in the previous snapshot.
		return (PMInput_keyFlag & k) > 0 && (PMInput_keyLast & k) == 0;
	}

	public static boolean PMInput_isReleased(int k) 
{
                
		// True only in the first frame after a key leaves the snapshot.
		return ((PMInput_keyLast & k) > 0) && (PMInput_keyFlag & k) == 0;
	}

	public static void PMInput_reset() 
{
            
		// Clears all four masks, dropping any pending presses and releases.
		PMInput_keyFlag = 0;
		PMInput_keyLast = 0;
		PMInput_keyState = 0;
		PMInput_keyClear = 0;
	}
}
