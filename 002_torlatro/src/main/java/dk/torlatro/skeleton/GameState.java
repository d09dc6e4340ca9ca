/*
 * Holds the game's progress and settings as static fields shared by every caller. Per-level
 * collection totals live in arrays indexed by level. Two scalar copies hold the current level's
 * totals: an "active" set and a "memorized" set. resetState loads the totals of mLevel into both
 * copies, restoreStoredState rolls the active copy back to the memorized one, and resetToDefault
 * clears everything for a new game. updateCollectionState compares the per-level totals with the
 * counts in Defines, and the totem checks look mReachedLevel up in Defines.mWorldLookup.
 */
package dk.torlatro.skeleton;

public class GameState
{
	/**
	 * Six single-bit masks, 1 through 32, so each fits in a byte and several can be combined with
	 * bitwise OR.
	 */
	public static final int CUTSCENE_INTRO_OFFSET		 = 1 << 0;
	public static final int CUTSCENE_WORLD1_OFFSET		 = 1 << 1;
	public static final int CUTSCENE_WORLD2_OFFSET		 = 1 << 2;
	public static final int CUTSCENE_WORLD3_OFFSET		 = 1 << 3;
	public static final int CUTSCENE_WORLD4_OFFSET		 = 1 << 4;
	public static final int CUTSCENE_WORLD5_OFFSET		 = 1 << 5;

	
	/**
	 * These five are computed as int shifts and then widened to long; from bit 5 on, the 1L
	 * operand keeps the shift in long arithmetic, which any mask past bit 31 would need.
	 */
	public static final long W1L1_PLAYED_OFFSET					= 1 << 0;
	public static final long W2L1_PLAYED_OFFSET					= 1 << 1;
	public static final long W3L1_PLAYED_OFFSET					= 1 << 2;
	public static final long W4L1_PLAYED_OFFSET					= 1 << 3;
	public static final long W5L1_PLAYED_OFFSET					= 1 << 4;
	
	public static final long CHEST_OPENED_OFFSET				= 1L << 5;
	public static final long CHECKPOINT_PASSED_OFFSET			= 1L << 6;
	public static final long FIRST_LEVEL_COMPLETED_OFFSET		= 1L << 7;
	public static final long SLIPPERY_ENCOUNTERED_OFFSET		= 1L << 8;
	
	public static final long FIRST_LEVEL_AFTER_TOTEM1_OFFSET	= 1L << 9;
	public static final long ALL_LEVELS_COMPLETE_OFFSET			= 1L << 10;
	
	public static final long SIGN_JUMP_PLAYED_OFFSET			= 1L << 11;
	public static final long SIGN_MONSTER_PLAYED_OFFSET			= 1L << 12;
	public static final long SIGN_HEALTH_PLAYED_OFFSET			= 1L << 13;
	public static final long SIGN_SILVER_COIN_PLAYED_OFFSET		= 1L << 14;
	public static final long SIGN_GOLD_COIN_PLAYED_OFFSET		= 1L << 15;
	public static final long SIGN_CHEST_PLAYED_OFFSET			= 1L << 16;
	public static final long SIGN_SMALLER_PLAYED_OFFSET			= 1L << 17;
	public static final long SIGN_TOTEM1_PLAYED_OFFSET			= 1L << 18;
	public static final long SIGN_TOTEM2_PLAYED_OFFSET			= 1L << 19;
	public static final long SIGN_TOTEM3_PLAYED_OFFSET			= 1L << 20;
	public static final long SIGN_STRONGER_PLAYED_OFFSET		= 1L << 21;
	
	public static final long CHEST_OPENED_PLAYED_OFFSET				= 22;
	public static final long CHECKPOINT_PLAYED_OFFSET				= 23;
	public static final long LEVEL_COMPLETED_PLAYED_OFFSET			= 24;
	public static final long SLIPPERY_SURFACE_PLAYED_OFFSET			= 25;
	public static final long SILVER_COIN_LIFE_PLAYED_OFFSET			= 26;
	public static final long TOTEM1_TRANSITION_PLAYED_OFFSET		= 27;
	public static final long TOTEM2_TRANSITION_PLAYED_OFFSET		= 28;
	public static final long TOTEM3_TRANSITION_PLAYED_OFFSET		= 29;
	public static final long LOSE_LIFE_PLAYED_OFFSET				= 30;
	public static final long ALL_COLLECTED_PLAYED_OFFSET			= 31;
	public static final long LOCKED_TOTEM_PRESSED_PLAYED_OFFSET		= 32;
	
	
	public static int mSelectedSlotID = -1;

	
	public static byte mReachedLevel;
	public static byte mLives;
	public static byte mSilverCoins;
	public static long mScriptStateGlobal;
	public static byte mCutsceneState;
	// analog modes
	public static byte mAnalogTouch;
	public static boolean mIsSingleTouch;
	// summary arrays
	public static short[] mGoldCoinsFound = new short[Defines.NUM_LEVELS];
	/**
	 * Like the gold-coin table, these tables have one entry per level; resetState reads them at
	 * index mLevel and updateCollectionState reads every entry.
	 */
	public static byte[] mKeysFound = new byte[Defines.NUM_LEVELS];
	public static byte[] mChestsOpened = new byte[Defines.NUM_LEVELS];
	public static byte[] mNumGoldCoins = new byte[Defines.NUM_LEVELS];
	public static byte[] mNumUnusedKeys = new byte[Defines.NUM_LEVELS];
	public static byte[] mNumChestsOpened = new byte[Defines.NUM_LEVELS];
	

	public static int mPlayCutscene;
	public static byte mLastPlayedLevel;

	public static byte mActiveCheckpoint;
	
	// memorized 
	
	public static short mMemGoldCoinsFound;
	public static byte mMemKeysFound;
	public static byte mMemChestsOpened;
	public static byte mMemNumGoldCoins;
	public static byte mMemNumUnusedKeys;
	public static byte mMemNumChestsOpened;
	
	// current
	public static short mActiveGoldCoinsFound;
	public static byte mActiveKeysFound;
	public static byte mActiveChestsOpened;
	public static byte mActiveNumGoldCoins;
	public static byte mActiveNumUnusedKeys;
	public static byte mActiveNumChestsOpened;
	
	public static boolean mAllCollectedInGame;
	public static boolean mAllGoldCoinsCollected;
	public static boolean mAllChestsOpened;
	
	public static byte mLevel;
	public static boolean mMovePixelineToNextLevel;
	
	public static void resetState() 
	{
		// -1 marks no active checkpoint, the same value resetToDefault uses.
		mActiveCheckpoint = -1;
		
		// mLevel must lie in 0..NUM_LEVELS-1 or these reads throw ArrayIndexOutOfBoundsException;
		// the level's stored totals become the starting active values.
		mActiveGoldCoinsFound = mGoldCoinsFound[mLevel];
		mActiveKeysFound = mKeysFound[mLevel];
		mActiveChestsOpened = mChestsOpened[mLevel];
		mActiveNumGoldCoins = mNumGoldCoins[mLevel];
		mActiveNumUnusedKeys = mNumUnusedKeys[mLevel];
		mActiveNumChestsOpened = mNumChestsOpened[mLevel];
		
		
		// save current coins, keys, chests and gold coins
		mMemGoldCoinsFound = mActiveGoldCoinsFound;
		// Copying the same values into the memorized set gives restoreStoredState a snapshot of
		// the level's start to roll back to.
		mMemKeysFound = mActiveKeysFound;
		mMemChestsOpened = mActiveChestsOpened;
		mMemNumGoldCoins = mActiveNumGoldCoins;
		mMemNumUnusedKeys = mActiveNumUnusedKeys;
		mMemNumChestsOpened = mActiveNumChestsOpened;
	}
	
	
	public static void restoreStoredState() 
	{	
		// Only the active set is rewritten; the memorized set and the per-level arrays keep their
		// values, so repeated calls return to the same snapshot until resetState runs again.
		mActiveGoldCoinsFound = mMemGoldCoinsFound;
		mActiveKeysFound = mMemKeysFound;
		mActiveChestsOpened = mMemChestsOpened;
		mActiveNumGoldCoins = mMemNumGoldCoins;
		mActiveNumUnusedKeys = mMemNumUnusedKeys;
		mActiveNumChestsOpened = mMemNumChestsOpened;
	}
	
	public static void resetToDefault()
	{
		// mSelectedSlotID, mAnalogTouch and mIsSingleTouch are not touched here, so the slot
		// choice and touch settings survive the reset.
		mReachedLevel = 0;
		mLevel = 0;
		mMovePixelineToNextLevel = false;
		
		// A new game begins with five lives, no silver coins and no script or cutscene flags set.
		mLives = 5;
		mSilverCoins = 0;
		mScriptStateGlobal = 0;
		mCutsceneState = 0;
		
		for (int i = 0; i < Defines.NUM_LEVELS; i++) 
		{
			mGoldCoinsFound[i] = 0;
			mKeysFound[i] = 0;
			mChestsOpened[i] = 0;
			mNumGoldCoins[i] = 0;
			mNumUnusedKeys[i] = 0;
			mNumChestsOpened[i] = 0;
		}
		
		mPlayCutscene = 0;
		mLastPlayedLevel = -1;
		mActiveCheckpoint = -1;
		
		mMemGoldCoinsFound = 0;
		mMemKeysFound = 0;
		mMemChestsOpened = 0;
		mMemNumGoldCoins = 0;
		mMemNumUnusedKeys = 0;
		mMemNumChestsOpened = 0;
		
		mActiveGoldCoinsFound = 0;
		mActiveKeysFound = 0;
		mActiveChestsOpened = 0;
		mActiveNumGoldCoins = 0;
		mActiveNumUnusedKeys = 0;
		mActiveNumChestsOpened = 0;
		
		mAllCollectedInGame = false;
		mAllGoldCoinsCollected = false;
		mAllChestsOpened = false;
	}
	
	/**
	 * Flags whether all gold coins have been collected and all chests
	 * opened in every level of the game
	 */
	public static void updateCollectionState()
	{
		// Assumes success and clears the flag at the first level with fewer gold coins or fewer
		// opened chests than Defines lists, returning at once; if level 0 has 3 of 4 coins the
		// loop stops at i = 0. With NUM_LEVELS 0 the flag stays true. mAllGoldCoinsCollected and
		// mAllChestsOpened are not updated here.
		mAllCollectedInGame = true;
		for (int i = 0; i < Defines.NUM_LEVELS; i++) 
		{
			if (mNumGoldCoins[i] < Defines.mNumGoldCoins[i]) 
			{
				mAllCollectedInGame = false;
				return;
			}
			
			if (mNumChestsOpened[i] < Defines.mNumChests[i])
			{
				mAllCollectedInGame = false;
				return;
			}
		}
	}
	
	/**
	 * Check if totem dialog can be shown
	 * @param totemLevel
	 * @return
	 */
	public static boolean isTotemUnlocked(int totemLevel)
	{
		// Totem levels 1 to 3 go to their own check; any other value, including 0 or a negative
		// one, falls through to true.
		switch (totemLevel)
		{
			case 1:
				return isTotem1Unlocked();
			case 2:
				return isTotem2Unlocked();
			case 3:
				return isTotem3Unlocked();
		}
		
		return true;
	}
	
	/**
	 * Check if totem dialog can be shown
	 * @return
	 */
	public static boolean isTotem1Unlocked()
	{
		boolean retVal = false;
		// The >= NUM_LEVELS test comes first, so the short-circuit keeps the lookup index inside the
		// NUM_LEVELS-entry table once every level is reached. A negative mReachedLevel would still throw.
		if (GameState.mReachedLevel >= Defines.NUM_LEVELS || Defines.mWorldLookup[GameState.mReachedLevel] > 0)
		{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Check if totem dialog can be shown
	 * @return
	 */
	public static boolean isTotem2Unlocked()
	{
		boolean retVal = false;
		// Same shape as isTotem1Unlocked with a higher threshold: a lookup value of 2 unlocks
		// totems 1 and 2 but fails the > 2 test of totem 3. Reaching NUM_LEVELS or more unlocks
		// all three without a lookup.
		if (GameState.mReachedLevel >= Defines.NUM_LEVELS || Defines.mWorldLookup[GameState.mReachedLevel] > 1)
		{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Check if totem dialog can be shown
	 * @return
	 */
	public static boolean isTotem3Unlocked()
	{
		boolean retVal = false;
		if (GameState.mReachedLevel >= Defines.NUM_LEVELS || Defines.mWorldLookup[GameState.mReachedLevel] > 2)
		{
			retVal = true;
		}
		return retVal;
	}
}
