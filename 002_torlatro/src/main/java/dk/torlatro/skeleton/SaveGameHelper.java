package dk.torlatro.skeleton;

import dk.torlatro.rflib.io.PMGameData;

/**
 * Keeps three fixed-size save slots in memory and copies the selected one to and from GameState;
 * PMGameData persists the three raw arrays.
 */
public class SaveGameHelper {

    public static byte[] slot1Raw;  // Raw data of save slot 1
    public static byte[] slot2Raw;  // Raw data of save slot 2
    public static byte[] slot3Raw;  // Raw data of save slot 3
    private static byte[] selectedSlot; // Points to the current slot

    // Save slot definitions
    private static final byte OFFSET_USED = 0;             // Describes if slot is used(1) or not(0)
    private static final byte OFFSET_REACHED_LEVEL = 1;             // The last reached level
    private static final byte OFFSET_LIVES = 2;             // Player lives

    private static final byte OFFSET_SILVERCOINS = 3;           // Silver coin count
    private static final byte OFFSET_SCRIPT_STATE = 4;             // Global script state (8 bytes)
    private static final byte OFFSET_CUTSCENE_STATE = 12;            // Cutscenes that have been seen
    private static final byte OFFSET_GOLDCOINS_FOUND = 13;            // Collected gold coins (2 bytes per level)
    private static final byte OFFSET_KEYS_FOUND = 63;            // Collected keys (1 byte per level)
    private static final byte OFFSET_CHESTS_OPENED = 88;           // Opened chests (1 byte per level)
    /**
     * Layout check: 13 + 23 * 2 = 59 bytes of gold coins, but keys start at 63; keys 63 + 23 = 86,
     * chests start at 88; chests 88 + 23 = 111, within 113.
     */
    private static final byte SAVEGAME_LENGTH = 113;     // Total length of a slot in bytes

    public static void init() {
        boolean load = false;

        // Load the data set
        if (PMGameData.load()) {
            // Check if all slots are of correct length (SAVEGAME_LENGTH)
            if (slot1Raw.length == SAVEGAME_LENGTH && slot2Raw.length == SAVEGAME_LENGTH && slot3Raw.length == SAVEGAME_LENGTH) {
                load = true;
            }
        }

        // Any slot of the wrong length discards all three slots, so the sizes never disagree with
        // the offsets used below.
        if (load == false) {
            slot1Raw = new byte[SAVEGAME_LENGTH];
            slot2Raw = new byte[SAVEGAME_LENGTH];
            slot3Raw = new byte[SAVEGAME_LENGTH];

            PMGameData.save();
        }
    }

    /**
     * Load the specified savegame slot
     */
    public static void loadSlot(int aSlotID) {
        // Ids outside 0..2 leave the previous selection and GameState untouched.
        if (aSlotID < 0 || aSlotID > 2) {
            return;
        }

        if (aSlotID == 0) {
            selectedSlot = slot1Raw;
        } else if (aSlotID == 1) {
            selectedSlot = slot2Raw;
        } else if (aSlotID == 2) {
            selectedSlot = slot3Raw;
        }

        // An unused slot only resets GameState, yet the selection still points at it, so a later
        // saveSlot writes into this slot.
        if (selectedSlot[OFFSET_USED] == 0) {
            // Slot is not used. Set to default values and return
            GameState.resetToDefault();

            return;
        }

        // Set before the level fields so a loaded slot never reports a level played in this
        // session.
        GameState.mLastPlayedLevel = -1;

        GameState.mReachedLevel = selectedSlot[OFFSET_REACHED_LEVEL];

        GameState.mLives = selectedSlot[OFFSET_LIVES];
        GameState.mSilverCoins = selectedSlot[OFFSET_SILVERCOINS];

        // The script state is stored big-endian; the 0xFF mask stops sign extension, e.g. byte
        // 0x80 becomes 0x80 and not 0xFFFFFF80 before the shift.
        GameState.mScriptStateGlobal = (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 0] & 0xFF)) << 56)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 1] & 0xFF)) << 48)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 2] & 0xFF)) << 40)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 3] & 0xFF)) << 32)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 4] & 0xFF)) << 24)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 5] & 0xFF)) << 16)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 6] & 0xFF)) << 8)
                | (((long) (selectedSlot[OFFSET_SCRIPT_STATE + 7] & 0xFF)));

        GameState.mCutsceneState = selectedSlot[OFFSET_CUTSCENE_STATE];

        // Loops over 23 levels, which must match the per-level block sizes in the offsets above.
        for (int i = 0; i < Defines.NUM_LEVELS; i++) {
            short highByte = (short) (selectedSlot[OFFSET_GOLDCOINS_FOUND + i * 2 + 0] & 0xFF);
            short lowByte = (short) (selectedSlot[OFFSET_GOLDCOINS_FOUND + i * 2 + 1] & 0xFF);
            // Two bytes big-endian form 16 coin flags, e.g. 0x01,0x03 gives 0x0103 and three
            // coins.
            short tempValue = (short) ((highByte << 8) | lowByte);
            GameState.mGoldCoinsFound[i] = tempValue;

            GameState.mKeysFound[i] = selectedSlot[OFFSET_KEYS_FOUND + i];
            GameState.mChestsOpened[i] = selectedSlot[OFFSET_CHESTS_OPENED + i];

            // Calculate number of gold coins
            GameState.mNumGoldCoins[i] = 0;
            GameState.mNumUnusedKeys[i] = 0;
            GameState.mNumChestsOpened[i] = 0;
            // A short is sign-extended when tested, but only bits 0..15 are read, so bit 15 still
            // counts as one coin.
            for (byte j = 0; j < 16; j++) {
                if ((GameState.mGoldCoinsFound[i] & (1 << j)) != 0) {
                    GameState.mNumGoldCoins[i]++;
                }
            }

            // Calculate number of keys
            for (byte j = 0; j < 8; j++) {
                if ((GameState.mKeysFound[i] & (1 << j)) != 0) {
                    GameState.mNumUnusedKeys[i]++;
                }
            }

            // Calculate number of chests opened
            for (byte j = 0; j < 8; j++) {
                if ((GameState.mChestsOpened[i] & (1 << j)) != 0) {
                    GameState.mNumChestsOpened[i]++;
                }
            }


            // Subtract used keys from unused keys
            GameState.mNumUnusedKeys[i] -= GameState.mNumChestsOpened[i];
        }

        // A reached level of 23 or more means all levels are done, so play resumes at the last
        // index, 22.
        if (GameState.mReachedLevel < Defines.NUM_LEVELS) {
            GameState.mLevel = GameState.mReachedLevel;
        } else {
            // Replay last level if all were completed
            GameState.mLevel = 22;
        }
    }

    /**
     * Save the selected slot data
     */
    public static void saveSlot() {
        // Set the slot is used
        selectedSlot[OFFSET_USED] = 1;

        // Set reached level
        selectedSlot[OFFSET_REACHED_LEVEL] = GameState.mReachedLevel;

        // Set user data
        selectedSlot[OFFSET_LIVES] = GameState.mLives;
        selectedSlot[OFFSET_SILVERCOINS] = GameState.mSilverCoins;

        // Written in the same big-endian order that loadSlot reads back.
        selectedSlot[OFFSET_SCRIPT_STATE + 0] = (byte) ((GameState.mScriptStateGlobal >> 56) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 1] = (byte) ((GameState.mScriptStateGlobal >> 48) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 2] = (byte) ((GameState.mScriptStateGlobal >> 40) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 3] = (byte) ((GameState.mScriptStateGlobal >> 32) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 4] = (byte) ((GameState.mScriptStateGlobal >> 24) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 5] = (byte) ((GameState.mScriptStateGlobal >> 16) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 6] = (byte) ((GameState.mScriptStateGlobal >> 8) & 0xFF);
        selectedSlot[OFFSET_SCRIPT_STATE + 7] = (byte) ((GameState.mScriptStateGlobal) & 0xFF);

        selectedSlot[OFFSET_CUTSCENE_STATE] = GameState.mCutsceneState;

        for (int i = 0; i < Defines.NUM_LEVELS; i++) {
            byte highByte = (byte) (GameState.mGoldCoinsFound[i] >> 8);
            byte lowByte = (byte) (GameState.mGoldCoinsFound[i]);

            selectedSlot[OFFSET_GOLDCOINS_FOUND + i * 2 + 0] = highByte;
            selectedSlot[OFFSET_GOLDCOINS_FOUND + i * 2 + 1] = lowByte;
            selectedSlot[OFFSET_KEYS_FOUND + i] = GameState.mKeysFound[i];
            selectedSlot[OFFSET_CHESTS_OPENED + i] = GameState.mChestsOpened[i];
        }

        // Needs a prior loadSlot with a valid id; otherwise selectedSlot is still null.
        PMGameData.save();
    }

    /**
     * Deletes given slot
     */
    public static void deleteSlot(int aSlotID) {
        if (aSlotID < 0 || aSlotID > 2) {
            return;
        }

        if (aSlotID == 0) {
            // Replacing the array zeroes OFFSET_USED, which marks the slot free; a selectedSlot
            // pointing at the old array no longer writes to disk.
            slot1Raw = new byte[SAVEGAME_LENGTH];
        } else if (aSlotID == 1) {
            slot2Raw = new byte[SAVEGAME_LENGTH];
        } else if (aSlotID == 2) {
            slot3Raw = new byte[SAVEGAME_LENGTH];
        }

        PMGameData.save();
    }

    /**
     * Returns true if slot is in use
     */
    public static boolean slotInUse(int aSlotID) {
        if (aSlotID == 0) // or slot1
        {
            return slot1Raw[OFFSET_USED] == 1;
        } else if (aSlotID == 1) // or slot2
        {
            return slot2Raw[OFFSET_USED] == 1;
        } else if (aSlotID == 2) // or slot3
        {
            return slot3Raw[OFFSET_USED] == 1;
        }

        // Invalid ids read as unused rather than throwing.
        return false;
    }

    /**
     * Returns level for slot
     */
    public static int slotLevel(int aSlotID) {
        if (aSlotID == 0) // or slot1
        {
            // Returns the signed byte, so a stored level above 127 comes back negative.
            return slot1Raw[OFFSET_REACHED_LEVEL];
        } else if (aSlotID == 1) // or slot2
        {
            return slot2Raw[OFFSET_REACHED_LEVEL];
        } else if (aSlotID == 2) // or slot3
        {
            return slot3Raw[OFFSET_REACHED_LEVEL];
        }

        return 0;
    }

    /**
     * Returns lives for slot
     */
    public static int slotLives(int aSlotID) {
        if (aSlotID == 0) // or slot1
        {
            return slot1Raw[OFFSET_LIVES];
        } else if (aSlotID == 1) // or slot2
        {
            return slot2Raw[OFFSET_LIVES];
        } else if (aSlotID == 2) // or slot3
        {
            return slot3Raw[OFFSET_LIVES];
        }

        return 0;
    }
} // End class
