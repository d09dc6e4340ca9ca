/*
 * Holds two kinds of data. The first is the static game tables read once from a packed binary
 * resource: skills, careers, personas, dreams, motives, buffs, traits, relationship states, sims,
 * actions, chance cards and quests. The second is the mutable player state that a save stores,
 * together with the rules that join the two. The constructor loads the tables first and then
 * resets the state, because every live array is sized from a table length. Each frame, update
 * advances the clock and, unless an alert delay is running, the motives, buffs, relationships and
 * dreams. Levels use 16.16 fixed point (65536 is 1.0), and time counts minutes, with 1440 per day.
 * Save and load walk the fields in the same order, so any new field must be added to both at the
 * same position.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sim ID 0 is always the player, and the per-sim loops over NPCs start at 1. The d_ tables are
 * indexed by sim and are shared with the player's own row, which is why row 0 of several of them
 * is rewritten, reset and saved.
 */
public class SimData {

	/**
	 * Persisted with the save. While it is false, completing the last persona goal also checks
	 * every non-optional goal so the end screen can be shown.
	 */
	public boolean GSEndOfGameHasBeenScreenShown;
	// static data

	private short[] d_skillDescStrings;
	/**
	 * Two consumable item IDs per skill, read through the symbol table. consumeTools removes one
	 * of each after every d_skillConsumablesUses[skill][i] + rank-based extra uses.
	 */
	private int[][] d_skillConsumables;
	private int[][] d_skillConsumablesUses;
	/**
	 * Five 16.16 increments per skill, one for each rank from 0 to 4. increaseSkill adds the entry
	 * for the current rank, so each rank can progress at its own speed.
	 */
	private int[][] d_skillRates;
	public short[][] d_skillIconAnims;
	/**
	 * Six description strings per skill, indexed by rank 0 to 5 as returned by getSkillRank.
	 */
	private short[][] d_skillLevelDescStrings;

	private short[] d_careerDescStrings;
	private short[] d_careerStreamers;
	private short[] d_careerRabbitHoles;
	/**
	 * Sim ID of each career's boss. careerRequirementsMet checks that sim's relationship state
	 * before any promotion above level 0.
	 */
	private byte[] d_careerBosses;
	private short[] d_careerFreakDeath1s;
	private short[] d_careerFreakDeath2s;
	private short[] d_careerRaiseFail1;
	private short[] d_careerRaiseFail2;

	/**
	 * The producible tables are indexed by career, and their chances are percents.
	 * chooseProducible makes one roll: below the first chance gives item 1, and below the sum of
	 * both chances gives item 2. For career 0, a roll of 0 to 24 gives item 5, 25 to 34 gives item
	 * 6, and anything higher gives nothing.
	 */
	private short[] d_careerProducible1 = { 5, 19, 12, 26 };
	private byte[] d_careerProducible1Chance = { 25, 24, 27, 28 };
	private short[] d_careerProducible2 = { 6, 20, 13, 27 };
	private byte[] d_careerProducible2Chance = { 10, 11, 8, 7 };

	/**
	 * The career level tables are ragged [career][level] arrays, and each career reads its own
	 * level count from the file.
	 */
	public short[][] d_careerLevelDescStrings;
	private short[][] d_careerLevelIncomes;
	private short[][] d_careerLevelFlags;
	/**
	 * Shift start and end as minutes since midnight, converted from the hhmm form stored in the
	 * file.
	 */
	private short[][] d_careerLevelHoursStarts;
	private short[][] d_careerLevelHoursEnds;
	/**
	 * Six bytes per level: three (requirement type, minimum value) pairs. A type of -1 leaves that
	 * pair unchecked.
	 */
	private byte[][][] d_careerLevelRequirements;

	public short[] d_personaDescStrings;
	public short[] d_personaLongDescStrings;
	private short[] d_personaIcons;
	/**
	 * Bit mask compared with d_dreamFlags. Dreams that share any bit with the player's persona
	 * count as that persona's goals.
	 */
	private short[] d_personaFlags;

	private short[] d_dreamDescStrings;
	/**
	 * Bit 2 marks dreams that random selection skips and that the all-goals check in
	 * dreamCompleteEvent ignores.
	 */
	private short[] d_dreamFlags;

	private int d_motiveCount = 0;
	private short[] d_motiveDescStrings;
	/**
	 * Start level and per-tick decay in 16.16, copied into the live motive arrays by initMotives.
	 */
	private int[] d_motiveStartLevel;
	private int[] d_motiveDecayRate;
	/**
	 * Need bits ORed into getPlayerNeedFlags whenever the motive falls below the matching
	 * d_motiveTriggersNeedLevels value.
	 */
	private short[] d_motiveTriggersNeeds;
	private int[] d_motiveTriggersNeedLevels;
	private short[] d_motiveAnimHighs;
	private short[] d_motiveAnimLows;

	public int d_buffCount = 0;
	public short[] d_buffDescStringIds;
	/**
	 * Buff lifetime in seconds; updateBuffs multiplies it by 1000 to compare with the slot timer.
	 */
	public int[] d_buffTimeouts;
	/**
	 * Buff that replaces this one on timeout, or -1 for none. While that chained buff is active,
	 * this buff cannot trigger.
	 */
	public byte[] d_buffTimeoutChains;
	/**
	 * Bit 2 keeps the buff when its trigger conditions vanish. Bit 8 stops the automatic trigger
	 * pass from adding it.
	 */
	public byte[] d_buffFlags;
	public byte[][] d_buffTriggerMotives;
	/**
	 * A positive level triggers when the motive is above it. A negative level triggers when the
	 * motive is below its negation.
	 */
	public int[][] d_buffTriggerMotiveLevels;
	public byte[][] d_buffEffectMood;
	/**
	 * Mood changes in whole units, shifted into 16.16 by applyBuffsToMood.
	 */
	public byte[][] d_buffEffectMoodAmount;
	public byte[][] d_buffEffectMotive;
	/**
	 * 16.16 amounts subtracted from a motive's decay factor while the buff is active and added
	 * back when it ends.
	 */
	public int[][] d_buffEffectMotiveFactors;

	public short[] d_traitDescStrings;
	/**
	 * Trait removed from the player when this trait is added, or -1 for none.
	 */
	public short[] d_traitExcludes;

	/**
	 * Number of level slots per NPC. adjustRelLevels treats slot 0 as friendship and slot 1 as
	 * romance.
	 */
	private int d_numRelLevels = 0;
	private short[] d_relStateDescStrings;
	private byte[] d_relStateFlags;
	private short[] d_relStateEffectAnims;
	private short[] d_relStateToStrings;
	/**
	 * For each state, the candidate target states, the level slot each candidate watches, and a
	 * threshold in whole units. A negative threshold means at or below it, a positive one at or
	 * above it.
	 */
	private byte[][] d_relStateTriggerToStates;
	private byte[][] d_relStateTriggerLevels;
	private short[][] d_relStateTriggerLevelValues;

	private int d_numSims = 0;
	private short[] d_simNameStrings;
	private byte[] d_simMacromapColors;
	/**
	 * Ten attribute bytes per sim. Row 0 is the player's, which setPlayerSimAttribute writes and
	 * the save stores.
	 */
	public byte[][] d_simAttributes;
	/**
	 * Lot ID per sim. Lot 0 is the player's own lot, and invited sims are reported as living there
	 * by getSimHome.
	 */
	private short[] d_simHomes;
	private byte[] d_simFlags;
	private byte[] d_simPartners;
	/**
	 * Current career per sim, -1 for none. Row 0 is the player's career and is changed by
	 * careerAcceptJob.
	 */
	public byte[] d_simCareers;
	private byte[] d_simCareerLevels;
	/**
	 * Traits per sim. Row 0 is the player's: five slots, with -1 marking an empty slot.
	 */
	private byte[][] d_simTraits;
	/**
	 * Quest IDs each sim can offer; questCheckTriggers walks them.
	 */
	private byte[][] d_simQuests;

	private int d_numPresets = 0;
	private byte[][] d_simPresets;

	public short[] d_commodityStringIds;

	/**
	 * Read as a short because the action table can exceed a byte's range.
	 */
	public int d_numActions = 0;
	public short[] d_actionStringIds;
	public short[] d_actionGroupStringIds;
	public int[] d_actionFlags;
	public short[] d_actionWorldArgs;
	public byte[][] d_actionConditionCommodities;
	public byte[][] d_actionConditionTraits;
	/**
	 * Bit mask of allowed relationship states, where state s is bit s+1 (see
	 * relStateToRelStateBit); 0 means any state. A mask with bit 0 set is inverted on load, so it
	 * comes to list every state except those named.
	 */
	public int[][] d_actionConditionRelStates;
	public short[][] d_actionEffectFlags;
	public byte[][] d_actionAffectFriendships;
	public byte[][] d_actionAffectRomances;
	public byte[][] d_actionAffectCommodities;
	public byte[][] d_actionAffectCommodityAmounts;
	/**
	 * Response action for each effect row, or -1 when the target gives no response.
	 */
	public short[][] d_actionResponseActions;
	public byte[][] d_actionPhases;

	private short[] d_chanceCardPrompts;
	/**
	 * Percent chance of the first result after success (yes) or failure (no); getChanceCardOutcome
	 * rolls against it.
	 */
	private byte[] d_chanceCardYesPercents;
	private byte[] d_chanceCardNoPercents;
	private byte[] d_chanceCardResultYes1s;
	private short[] d_chanceCardResultYes1Strings;
	private byte[] d_chanceCardResultYes2s;
	private short[] d_chanceCardResultYes2Strings;
	private byte[] d_chanceCardResultNo1s;
	private short[] d_chanceCardResultNo1Strings;
	private byte[] d_chanceCardResultNo2s;
	private short[] d_chanceCardResultNo2Strings;

	private short[] d_questPrompts;
	private short[] d_questMessages;
	/**
	 * Action that completes each quest. getQuestForActionFinish finds the quest from this action.
	 */
	private short[] d_questFinishActions;
	/**
	 * Item the player must hold for a generic quest; questCompleted removes one of it.
	 */
	private short[] d_questGiveItem;
	private short[] d_questRewardCash;
	private short[][] d_questTriggerActions;

	/**
	 * Scratch buffer that getObjectActions fills for createObjectContextMenu. Its length limits
	 * how many actions one object can offer.
	 */
	private short[] objectActions = new short[20];

	/**
	 * Day-of-week bits 64 to 4096 for days 0 to 6, tested against career level flags. DAY_STRINGS
	 * holds the matching weekday names in the same order.
	 */
	public static final int[] DAY_FLAGS = { 64, 128, 256, 512, 1024, 2048, 4096 };
	public static final int[] DAY_STRINGS = { 253, 258, 259, 256, 252, 254, 255 };

	/**
	 * Real-time accumulator: every 1000 units advance the game clock by one minute.
	 */
	public int m_timeTimer = 0;
	/**
	 * Absolute game minutes since midnight of day 0. A new game starts at 840, which is 14:00.
	 */
	private int m_timeTotal = 0;
	private int m_money = 0;
	public int m_moneySpent = 0;
	public int m_moneySpentOnGearMaintenance = 0;
	public int m_moneySpentOnSnacks = 0;
	public int m_moneyEarned = 0;
	public int m_moneyEarnedOnProducibles = 0;
	private boolean m_fastForward = false;

	/**
	 * Count per item, sized to the world's item table and capped per item by d_itemMaxInventory.
	 */
	private byte[] m_inventory;

	private int m_activeRecipe;

	/**
	 * Skill levels in 16.16. The integer part is the rank, 0 to 5.
	 */
	private int[] m_skillLevelsF;
	/**
	 * Two use counters per skill, one for each consumable; consumeTools increments them.
	 */
	private int[][] consumablesCounter;

	public static final int[] PERK_FLAGS = { 16, 32, 1, 2, 4, 8 };
	public static final int[] PERK_STRINGS = { 626, 632, 627, 628, 629, 630 };

	/**
	 * Day of week on which the current career was accepted, or -1. The player owes no work on that
	 * day.
	 */
	public byte m_careerAcceptDay = 0;
	public short m_careerDaysWorked = 0;
	public short m_careerDaysMissed = 0;

	/**
	 * Level last held in each career. getJobSearchLevel uses it to rehire one level below.
	 */
	public byte[] m_careerLevelsAttained;

	public int m_numTimesPromoted = 0;
	public int m_numTimesFired = 0;
	public boolean isCurrentWorkSearchRehire = false;
	/**
	 * Chosen persona 0 to 3, or -1 before one is chosen.
	 */
	public int m_persona = 0;
	public int m_personaAmount = 0;
	/**
	 * Dream currently offered but not yet promised, or -1. m_dreamTimer paces offers and expiry in
	 * updateDreams.
	 */
	private byte m_dream = 0;
	private int m_dreamTimer = 0;
	/**
	 * Four promise slots holding dream IDs, -1 when empty.
	 */
	private byte[] m_promises;
	/**
	 * One bit per persona goal, numbered in order of the persona-matching tasks.
	 */
	private int m_personaGoalsCompleted = 0;
	private boolean m_personaGoalsCompletedAll = false;
	public boolean m_personaGoalsCompletedAllShown = false;

	/**
	 * Ring of ten recent times; registerWooHoo clears entries older than one game day.
	 */
	private int[] m_woohooTimes;
	private int[] m_woohooPartners;

	/**
	 * One bit per quick-link index, as returned by getObjectQuickLinkIndex.
	 */
	private int m_quickLinkFlags = 0;

	private int m_motiveTimer;
	/**
	 * Motive levels in 16.16, clipped to 0 to 6553600 (0 to 100).
	 */
	private int[] m_motiveLevelsF;
	private int[] m_motiveDecaysF;
	/**
	 * Per-motive multiplier on the decay, 65536 (1.0) when no buff alters it.
	 */
	private int[] m_motiveDecayFactorsF;
	/**
	 * One-tick extra added to a motive's change, cleared after each motive tick.
	 */
	private int[] m_motiveDecayAdjustsF;

	/**
	 * Six buff slots, each holding a buff ID or -1, with a timer alongside.
	 */
	public short[] m_buffsActive;
	public int[] m_buffTimers;

	/**
	 * Four mood channels in 16.16, rebuilt from the active buffs.
	 */
	private int[] m_moodLevelsF;
	public int m_moodDesc = 478;
	private int m_moodLevel;

	/**
	 * Relationship state per sim. 0 is the starting state, which checkRelationshipStranger leaves
	 * on the first interaction.
	 */
	public byte[] m_currentRelStates;
	/**
	 * Per-sim bit flags. Bit 1 marks a sim in the current scene's interaction and is cleared by
	 * newScene. Bit 2 marks an invited sim. Higher bits gate quests in questConditionsSatisfied.
	 */
	private short[] m_currentRelStateFlags;
	/**
	 * Per-NPC relationship level slots in 16.16; slot 0 is friendship and slot 1 is romance.
	 */
	private int[][] m_currentRelLevelsF;

	private int[][] m_commodityLevelsF;
	/**
	 * The last ten actions the player used on each NPC, newest first, -1 when empty.
	 */
	private short[][] m_actionHistories;
	/**
	 * Per-NPC discovery count for each trait slot; 3 means the trait is discovered.
	 */
	private byte[][] m_knownTraits;
	private int m_commodityTimer;

	/**
	 * NPC interacted with most recently, or -1. It counts as recent while m_lastNPCTimer is below
	 * 6000.
	 */
	private int m_lastNPC = 0;
	public int m_lastNPCTimer = 0;

	public int numKissesGiven = 0;
	public int numSlapsGiven = 0;

	// pairs of (speech icon, icon flags)
	private static final short[] SPEECHICONS = { 2, 5, 5, 9, 10, 1, 11, 289, 13, 321, 15, 1, 16, 289, 18, 257, 19, 261,
			20, 257, 21, 257, 22, 1, 23, 513, 24, 257, 25, 257, 27, 257, 28, 305, 29, 1073, 30, 257, 359, 2 };

	/**
	 * Sim holding each quest, or -1. m_questTimes records when the quest last started or finished,
	 * for the one-day cooldown.
	 */
	private byte[] m_questSims;
	private int[] m_questTimes;

	/**
	 * While nonzero, update pauses motives, buffs, relationships and dreams. delayAlerts sets it
	 * to 2500.
	 */
	public int m_timeoutDelay = 0;
	/**
	 * One hundred slots of object state, keyed by (type << 8) | ID, with -1 marking an empty slot.
	 */
	public short[] m_objectStateIds;
	public int[] m_objectStateValues;
	public int[] m_objectStateTimes;

	public int numProduciblesProduced = 0;

	/**
	 * initData must run before resetRMSGameData, because every init step sizes its live arrays
	 * from table lengths that initData reads.
	 */
	public SimData() {
		initData();

		resetRMSGameData();
	}

	////////////////////////////////////
	// HANDLE DATA
	////////////////////////////////////

	public int determinePotentialVisitor() {
		// Returns -1 when no bank is free, so no visitor can be placed.
		if (StateInGame.nextAvailableBank() == -1) {
			return -1;
		}

		// Relationship states that can produce a visitor, each with a weight. NPCs whose home is 0
		// (the player's lot, or invited) are skipped.
		int[] currentRelationships = { 5, 6, 7, 8, 9, 10 };
		int[] percentageChance = { 1, 3, 5, 7, 9, 11 };
		int total = 0;
		int numRels = currentRelationships.length;
		for (int i = 1; i < d_numSims; i++) {
			if (getSimHome(i) == 0) {
				continue;
			}
			for (int j = 0; j < numRels; j++) {
				// Setting j to numRels ends the inner loop, so each sim is counted at most once.
				if (m_currentRelStates[i] == currentRelationships[j]) {
					total += percentageChance[j];
					// moves on to next sim
					j = numRels;
				}
			}
		}
		// No NPC in a weighted state means no visitor.
		if (total == 0) {
			return -1;
		}

		// A lottery array in which each sim appears as many times as its weight. For example, one
		// sim in state 5 (weight 1) and one in state 10 (weight 11) fill 12 slots, so the second
		// is picked 11 times in 12.
		int[] sims = new int[total];
		int pos = 0;
		numRels = currentRelationships.length;
		for (int i = 1; i < d_numSims; i++) {
			if (getSimHome(i) == 0) {
				continue;
			}
			for (int j = 0; j < numRels; j++) {
				if (m_currentRelStates[i] == currentRelationships[j]) {
					for (int k = 0; k < percentageChance[j]; k++) {
						// This pass uses the same filters as the counting pass, so pos ends
						// exactly at total. The guard only stops writes past the end.
						if (pos < total) {
							sims[pos] = i;
						}
						pos++;
					}
					// moves on to next sim
					j = numRels;
				}
			}
		}

		return sims[Main.rand(0, sims.length - 1)];
	}

	public boolean placeNewFurnitureOnLawn(int buyType) {
		// Buying needs a free slot (type -1) in the house object list.
		if (ArrayHandler.indexOf(-1, Main.m_simWorld.m_playerHouseObjectTypes) == -1) {
			return false;
		}
		int len = Main.m_simWorld.m_playerHouseObjectTypes.length;
		for (int i = 0; i < len; i++) {
			// Only type 16 entries serve as candidate lawn spots. A spot is usable only when no
			// other live object shares its X and Z.
			if (Main.m_simWorld.m_playerHouseObjectTypes[i] != 16) {
				continue;
			}
			boolean allowed = true;
			for (int j = 0; j < len; j++) {
				if (i == j) {
					continue;
				}
				if ((Main.m_simWorld.m_playerHouseObjectTypes[j] != -1)
						&& (Main.m_simWorld.m_playerHouseObjectXs[i] == Main.m_simWorld.m_playerHouseObjectXs[j])
						&& (Main.m_simWorld.m_playerHouseObjectZs[i] == Main.m_simWorld.m_playerHouseObjectZs[j])) {
					// spot is already taken
					allowed = false;
					break;
				}
			}
			if (allowed == false) {
				continue;
			}

			// find rotation
			int flags = Main.m_simWorld.d_objectFlags[buyType];
			// Uses the first of the four rotations that the bought type allows. A type with no
			// rotation bit moves on to the next spot and can end with false.
			for (int rotation = 0; rotation < 4; rotation++) {
				if ((flags & SimWorld.ROTATION_FLAGS[rotation]) != 0) {
					Main.m_simWorld.objectBuyNoRecalc(buyType,
							Main.m_simWorld.m_playerHouseObjectXs[i],
							Main.m_simWorld.m_playerHouseObjectZs[i], rotation);
					return true;
				}
			}
		}
		return false;
	}

	private void initData() {
		// Reads resource 86 strictly in sequence, so the reads below must match the file layout
		// byte for byte. Each section starts with its count. Shorts that name strings, animations
		// or objects go through SYMBOL_LOOKUPS, while plain numbers are stored as read.
		Cursor.ResourceManager_loadBinaryFile(86);
		int skillCount = GameConstants.PMFile_readByte();
		d_skillDescStrings = new short[skillCount];
		d_skillConsumables = new int[skillCount][2];
		d_skillConsumablesUses = new int[skillCount][2];
		d_skillRates = new int[skillCount][5];
		d_skillIconAnims = new short[skillCount][3];
		d_skillLevelDescStrings = new short[skillCount][6];
		for (int i = 0; i < skillCount; i++) {
			// Per skill: description, two (consumable, uses) pairs, three icon animations, five
			// rank rates and six level descriptions.
			d_skillDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			for (int j = 0; j < 2; j++) {
				d_skillConsumables[i][j] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
				d_skillConsumablesUses[i][j] = GameConstants.PMFile_readByte();
			}
			for (int j = 0; j < 3; j++) {
				d_skillIconAnims[i][j] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			}
			for (int j = 0; j < 5; j++) {
				d_skillRates[i][j] = GameConstants.PMFile_readInt();
			}
			for (int j = 0; j < 6; j++) {
				d_skillLevelDescStrings[i][j] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			}
		}
		int careerCount = GameConstants.PMFile_readByte();
		d_careerDescStrings = new short[careerCount];
		d_careerStreamers = new short[careerCount];
		d_careerRabbitHoles = new short[careerCount];
		d_careerBosses = new byte[careerCount];
		d_careerFreakDeath1s = new short[careerCount];
		d_careerFreakDeath2s = new short[careerCount];
		d_careerRaiseFail1 = new short[careerCount];
		d_careerRaiseFail2 = new short[careerCount];
		d_careerLevelDescStrings = new short[careerCount][];
		d_careerLevelIncomes = new short[careerCount][];
		d_careerLevelFlags = new short[careerCount][];
		d_careerLevelHoursStarts = new short[careerCount][];
		d_careerLevelHoursEnds = new short[careerCount][];
		d_careerLevelRequirements = new byte[careerCount][][];
		for (int i = 0; i < careerCount; i++) {
			d_careerDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_careerStreamers[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_careerRabbitHoles[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_careerBosses[i] = GameConstants.PMFile_readByte();
			d_careerFreakDeath1s[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_careerFreakDeath2s[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_careerRaiseFail1[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_careerRaiseFail2[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];

			// Each career carries its own number of levels, so the level arrays are ragged.
			int levelCount = GameConstants.PMFile_readByte();
			d_careerLevelDescStrings[i] = new short[levelCount];
			d_careerLevelIncomes[i] = new short[levelCount];
			d_careerLevelFlags[i] = new short[levelCount];
			d_careerLevelHoursStarts[i] = new short[levelCount];
			d_careerLevelHoursEnds[i] = new short[levelCount];
			d_careerLevelRequirements[i] = new byte[levelCount][6];
			for (int j = 0; j < levelCount; j++) {
				d_careerLevelDescStrings[i][j] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
				d_careerLevelIncomes[i][j] = GameConstants.PMFile_readShort();
				d_careerLevelFlags[i][j] = GameConstants.PMFile_readShort();

				// hours are stored as hhmm, convert to minutes
				short start = GameConstants.PMFile_readShort();
				short end = GameConstants.PMFile_readShort();
				// Example: 1730 becomes 30 + 17 * 60 = 1050 minutes; 900 becomes 0 + 9 * 60 = 540.
				int startConverted = (start % 100) + ((start / 100) * 60);
				int endConverted = (end % 100) + ((end / 100) * 60);
				d_careerLevelHoursStarts[i][j] = (short) startConverted;
				d_careerLevelHoursEnds[i][j] = (short) endConverted;

				// Requirement types go through the symbol table and are narrowed to a byte.
				// Minimum values are read raw.
				d_careerLevelRequirements[i][j][0] = (byte) GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
				d_careerLevelRequirements[i][j][1] = GameConstants.PMFile_readByte();
				d_careerLevelRequirements[i][j][2] = (byte) GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
				d_careerLevelRequirements[i][j][3] = GameConstants.PMFile_readByte();
				d_careerLevelRequirements[i][j][4] = (byte) GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
				d_careerLevelRequirements[i][j][5] = GameConstants.PMFile_readByte();
			}
		}
		d_careerLevelDescStrings = ArrayOptimizer.Optimize(d_careerLevelDescStrings);
		d_careerLevelIncomes = ArrayOptimizer.Optimize(d_careerLevelIncomes);
		d_careerLevelFlags = ArrayOptimizer.Optimize(d_careerLevelFlags);
		d_careerLevelHoursStarts = ArrayOptimizer.Optimize(d_careerLevelHoursStarts);
		d_careerLevelHoursEnds = ArrayOptimizer.Optimize(d_careerLevelHoursEnds);
		d_careerLevelRequirements = ArrayOptimizer.Optimize(d_careerLevelRequirements);

		// The persona count is kept in m_personaAmount.
		m_personaAmount = GameConstants.PMFile_readByte();
		d_personaDescStrings = new short[m_personaAmount];
		d_personaLongDescStrings = new short[m_personaAmount];
		d_personaIcons = new short[m_personaAmount];
		d_personaFlags = new short[m_personaAmount];
		for (int i = 0; i < m_personaAmount; i++) {
			d_personaDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_personaLongDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_personaIcons[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_personaFlags[i] = GameConstants.PMFile_readShort();
		}
		int dreamCount = GameConstants.PMFile_readByte();
		d_dreamDescStrings = new short[dreamCount];
		d_dreamFlags = new short[dreamCount];
		for (int i = 0; i < dreamCount; i++) {
			d_dreamDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_dreamFlags[i] = GameConstants.PMFile_readShort();
		}

		d_motiveCount = GameConstants.PMFile_readByte();
		d_motiveDescStrings = new short[d_motiveCount];
		d_motiveStartLevel = new int[d_motiveCount];
		d_motiveDecayRate = new int[d_motiveCount];
		d_motiveTriggersNeeds = new short[d_motiveCount];
		d_motiveTriggersNeedLevels = new int[d_motiveCount];
		d_motiveAnimHighs = new short[d_motiveCount];
		d_motiveAnimLows = new short[d_motiveCount];
		for (int i = 0; i < d_motiveCount; i++) {
			d_motiveDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_motiveStartLevel[i] = GameConstants.PMFile_readInt();
			d_motiveDecayRate[i] = GameConstants.PMFile_readInt();
			d_motiveTriggersNeeds[i] = GameConstants.PMFile_readShort();
			d_motiveTriggersNeedLevels[i] = GameConstants.PMFile_readInt();
			d_motiveAnimHighs[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_motiveAnimLows[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
		}
		d_buffCount = GameConstants.PMFile_readByte();
		d_buffDescStringIds = new short[d_buffCount];
		d_buffTimeouts = new int[d_buffCount];
		d_buffTimeoutChains = new byte[d_buffCount];
		d_buffFlags = new byte[d_buffCount];
		d_buffTriggerMotives = new byte[d_buffCount][];
		d_buffTriggerMotiveLevels = new int[d_buffCount][];
		d_buffEffectMood = new byte[d_buffCount][];
		d_buffEffectMoodAmount = new byte[d_buffCount][];
		d_buffEffectMotive = new byte[d_buffCount][];
		d_buffEffectMotiveFactors = new int[d_buffCount][];
		for (int i = 0; i < d_buffCount; i++) {
			d_buffDescStringIds[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_buffTimeouts[i] = GameConstants.PMFile_readInt();
			d_buffTimeoutChains[i] = GameConstants.PMFile_readByte();
			d_buffFlags[i] = GameConstants.PMFile_readByte();

			// Each buff has three variable-length lists, each prefixed by its own count byte:
			// trigger motives, mood effects and motive factor effects.
			int totalTriggerMotive = GameConstants.PMFile_readByte();
			d_buffTriggerMotives[i] = new byte[totalTriggerMotive];
			d_buffTriggerMotiveLevels[i] = new int[totalTriggerMotive];
			for (int j = 0; j < totalTriggerMotive; j++) {
				d_buffTriggerMotives[i][j] = GameConstants.PMFile_readByte();
				d_buffTriggerMotiveLevels[i][j] = GameConstants.PMFile_readInt();
			}

			int totalEffectMood = GameConstants.PMFile_readByte();
			d_buffEffectMood[i] = new byte[totalEffectMood];
			d_buffEffectMoodAmount[i] = new byte[totalEffectMood];
			for (int j = 0; j < totalEffectMood; j++) {
				d_buffEffectMood[i][j] = (byte) GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
				d_buffEffectMoodAmount[i][j] = GameConstants.PMFile_readByte();
			}

			int totalEffectMotive = GameConstants.PMFile_readByte();
			d_buffEffectMotive[i] = new byte[totalEffectMotive];
			d_buffEffectMotiveFactors[i] = new int[totalEffectMotive];
			for (int j = 0; j < totalEffectMotive; j++) {
				d_buffEffectMotive[i][j] = GameConstants.PMFile_readByte();
				d_buffEffectMotiveFactors[i][j] = GameConstants.PMFile_readInt();
			}
		}
		d_buffTriggerMotives = ArrayOptimizer.Optimize(d_buffTriggerMotives);
		d_buffTriggerMotiveLevels = ArrayOptimizer.Optimize(d_buffTriggerMotiveLevels);
		d_buffEffectMood = ArrayOptimizer.Optimize(d_buffEffectMood);
		d_buffEffectMoodAmount = ArrayOptimizer.Optimize(d_buffEffectMoodAmount);
		d_buffEffectMotive = ArrayOptimizer.Optimize(d_buffEffectMotive);
		d_buffEffectMotiveFactors = ArrayOptimizer.Optimize(d_buffEffectMotiveFactors);

		int traitCount = GameConstants.PMFile_readByte();
		d_traitDescStrings = new short[traitCount];
		d_traitExcludes = new short[traitCount];
		for (int i = 0; i < traitCount; i++) {
			d_traitDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_traitExcludes[i] = GameConstants.PMFile_readByte();
		}

		// The number of relationship level slots comes before the state count in the file.
		d_numRelLevels = GameConstants.PMFile_readByte();
		int relStateCount = GameConstants.PMFile_readByte();
		d_relStateDescStrings = new short[relStateCount];
		d_relStateFlags = new byte[relStateCount];
		d_relStateEffectAnims = new short[relStateCount];
		d_relStateToStrings = new short[relStateCount];
		d_relStateTriggerToStates = new byte[relStateCount][];
		d_relStateTriggerLevels = new byte[relStateCount][];
		d_relStateTriggerLevelValues = new short[relStateCount][];
		for (int i = 0; i < relStateCount; i++) {
			d_relStateDescStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_relStateFlags[i] = GameConstants.PMFile_readByte();
			d_relStateEffectAnims[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_relStateToStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];

			// This count is read unsigned, unlike the other section counts.
			int totalTriggerLevels = GameConstants.PMFile_readUnsignedByte();
			d_relStateTriggerToStates[i] = new byte[totalTriggerLevels];
			d_relStateTriggerLevels[i] = new byte[totalTriggerLevels];
			d_relStateTriggerLevelValues[i] = new short[totalTriggerLevels];
			for (int j = 0; j < totalTriggerLevels; j++) {
				d_relStateTriggerToStates[i][j] = GameConstants.PMFile_readByte();
				d_relStateTriggerLevels[i][j] = GameConstants.PMFile_readByte();
				d_relStateTriggerLevelValues[i][j] = GameConstants.PMFile_readShort();
			}
		}
		d_relStateTriggerToStates = ArrayOptimizer.Optimize(d_relStateTriggerToStates);
		d_relStateTriggerLevels = ArrayOptimizer.Optimize(d_relStateTriggerLevels);
		d_relStateTriggerLevelValues = ArrayOptimizer.Optimize(d_relStateTriggerLevelValues);

		// Sim index 0 in this table is the player's row.
		d_numSims = GameConstants.PMFile_readByte();
		d_simNameStrings = new short[d_numSims];
		d_simMacromapColors = new byte[d_numSims];
		d_simAttributes = new byte[d_numSims][10];
		d_simHomes = new short[d_numSims];
		d_simFlags = new byte[d_numSims];
		d_simPartners = new byte[d_numSims];
		d_simCareers = new byte[d_numSims];
		d_simCareerLevels = new byte[d_numSims];
		d_simTraits = new byte[d_numSims][];
		d_simQuests = new byte[d_numSims][];
		for (int i = 0; i < d_numSims; i++) {
			d_simNameStrings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_simMacromapColors[i] = GameConstants.PMFile_readByte();
			if (d_simMacromapColors[i] == 2) {
			}
			if (d_simMacromapColors[i] == 3) {
			}
			for (int j = 0; j < 10; j++) {
				d_simAttributes[i][j] = GameConstants.PMFile_readByte();
			}
			d_simHomes[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_simFlags[i] = GameConstants.PMFile_readByte();
			d_simPartners[i] = GameConstants.PMFile_readByte();
			d_simCareers[i] = GameConstants.PMFile_readByte();
			d_simCareerLevels[i] = GameConstants.PMFile_readByte();
			int totalTraits = GameConstants.PMFile_readByte();
			d_simTraits[i] = new byte[totalTraits];
			for (int j = 0; j < totalTraits; j++) {
				d_simTraits[i][j] = GameConstants.PMFile_readByte();
			}
			int totalQuests = GameConstants.PMFile_readByte();
			d_simQuests[i] = new byte[totalQuests];
			for (int j = 0; j < totalQuests; j++) {
				d_simQuests[i][j] = GameConstants.PMFile_readByte();
			}
		}
		ArrayOptimizer.Optimize(d_simTraits);
		ArrayOptimizer.Optimize(d_simQuests);

		// Preset rows are fixed at 12 bytes each.
		d_numPresets = GameConstants.PMFile_readByte();
		d_simPresets = new byte[d_numPresets][12];
		for (int i = 0; i < d_numPresets; i++) {
			for (int j = 0; j < 12; j++) {
				d_simPresets[i][j] = GameConstants.PMFile_readByte();
			}
		}

		int commodityCount = GameConstants.PMFile_readByte();
		d_commodityStringIds = new short[commodityCount];
		for (int i = 0; i < commodityCount; i++) {
			d_commodityStringIds[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
		}

		// The action count is a short, unlike the byte counts of the other sections.
		d_numActions = GameConstants.PMFile_readShort();
		d_actionStringIds = new short[d_numActions];
		d_actionGroupStringIds = new short[d_numActions];
		d_actionFlags = new int[d_numActions];
		d_actionWorldArgs = new short[d_numActions];
		d_actionPhases = new byte[d_numActions][];
		d_actionConditionCommodities = new byte[d_numActions][];
		d_actionConditionTraits = new byte[d_numActions][];
		d_actionConditionRelStates = new int[d_numActions][];
		d_actionEffectFlags = new short[d_numActions][];
		d_actionAffectFriendships = new byte[d_numActions][];
		d_actionAffectRomances = new byte[d_numActions][];
		d_actionAffectCommodities = new byte[d_numActions][];
		d_actionAffectCommodityAmounts = new byte[d_numActions][];
		d_actionResponseActions = new short[d_numActions][];
		for (int i = 0; i < d_numActions; i++) {
			d_actionStringIds[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_actionGroupStringIds[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_actionFlags[i] = GameConstants.PMFile_readInt();
			d_actionWorldArgs[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			// One count covers every parallel per-effect array of the action, so row j means the
			// same response in all of them.
			int effectCount = GameConstants.PMFile_readByte();
			d_actionConditionCommodities[i] = new byte[effectCount];
			d_actionConditionTraits[i] = new byte[effectCount];
			d_actionConditionRelStates[i] = new int[effectCount];
			d_actionEffectFlags[i] = new short[effectCount];
			d_actionAffectFriendships[i] = new byte[effectCount];
			d_actionAffectRomances[i] = new byte[effectCount];
			d_actionAffectCommodities[i] = new byte[effectCount];
			d_actionAffectCommodityAmounts[i] = new byte[effectCount];
			d_actionResponseActions[i] = new short[effectCount];
			for (int j = 0; j < effectCount; j++) {
				d_actionConditionCommodities[i][j] = GameConstants.PMFile_readByte();
				d_actionConditionTraits[i][j] = GameConstants.PMFile_readByte();
				int rel = GameConstants.PMFile_readInt();
				// Bit 0 marks an inverted mask. ~rel clears bit 0 and flips the state bits, so the
				// stored mask allows every state except the listed ones.
				if ((rel & 0x1) != 0) {
					rel = ~rel;
				}
				d_actionConditionRelStates[i][j] = rel;
				d_actionEffectFlags[i][j] = GameConstants.PMFile_readShort();
				d_actionAffectFriendships[i][j] = GameConstants.PMFile_readByte();
				d_actionAffectRomances[i][j] = GameConstants.PMFile_readByte();
				d_actionAffectCommodities[i][j] = GameConstants.PMFile_readByte();
				d_actionAffectCommodityAmounts[i][j] = GameConstants.PMFile_readByte();
				d_actionResponseActions[i][j] = GameConstants.PMFile_readShort();
			}

			int phaseCount = GameConstants.PMFile_readByte();
			// Actions with flag 0x10000000 share the phase array already built for action 26, and
			// no phase bytes follow for them. The count byte is still read.
			if ((d_actionFlags[i] & 0x10000000) != 0) {
				d_actionPhases[i] = d_actionPhases[26];
			} else {
				d_actionPhases[i] = new byte[phaseCount];
				int len = d_actionPhases[i].length;
				for (int j = 0; j < len; j++) {
					d_actionPhases[i][j] = GameConstants.PMFile_readByte();
				}
			}
		}
		d_actionPhases = ArrayOptimizer.Optimize(d_actionPhases);
		d_actionConditionCommodities = ArrayOptimizer.Optimize(d_actionConditionCommodities);
		d_actionConditionTraits = ArrayOptimizer.Optimize(d_actionConditionTraits);
		d_actionConditionRelStates = ArrayOptimizer.Optimize(d_actionConditionRelStates);
		d_actionEffectFlags = ArrayOptimizer.Optimize(d_actionEffectFlags);
		d_actionAffectFriendships = ArrayOptimizer.Optimize(d_actionAffectFriendships);
		d_actionAffectRomances = ArrayOptimizer.Optimize(d_actionAffectRomances);
		d_actionAffectCommodities = ArrayOptimizer.Optimize(d_actionAffectCommodities);
		d_actionAffectCommodityAmounts = ArrayOptimizer.Optimize(d_actionAffectCommodityAmounts);
		d_actionResponseActions = ArrayOptimizer.Optimize(d_actionResponseActions);

		int chanceCardCount = GameConstants.PMFile_readByte();
		d_chanceCardPrompts = new short[chanceCardCount];
		d_chanceCardYesPercents = new byte[chanceCardCount];
		d_chanceCardNoPercents = new byte[chanceCardCount];
		d_chanceCardResultYes1s = new byte[chanceCardCount];
		d_chanceCardResultYes1Strings = new short[chanceCardCount];
		d_chanceCardResultYes2s = new byte[chanceCardCount];
		d_chanceCardResultYes2Strings = new short[chanceCardCount];
		d_chanceCardResultNo1s = new byte[chanceCardCount];
		d_chanceCardResultNo1Strings = new short[chanceCardCount];
		d_chanceCardResultNo2s = new byte[chanceCardCount];
		d_chanceCardResultNo2Strings = new short[chanceCardCount];
		for (int i = 0; i < chanceCardCount; i++) {
			d_chanceCardPrompts[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_chanceCardYesPercents[i] = GameConstants.PMFile_readByte();
			d_chanceCardNoPercents[i] = GameConstants.PMFile_readByte();
			d_chanceCardResultYes1s[i] = GameConstants.PMFile_readByte();
			d_chanceCardResultYes1Strings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_chanceCardResultYes2s[i] = GameConstants.PMFile_readByte();
			d_chanceCardResultYes2Strings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_chanceCardResultNo1s[i] = GameConstants.PMFile_readByte();
			d_chanceCardResultNo1Strings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_chanceCardResultNo2s[i] = GameConstants.PMFile_readByte();
			d_chanceCardResultNo2Strings[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
		}

		int questCount = GameConstants.PMFile_readByte();
		d_questPrompts = new short[questCount];
		d_questMessages = new short[questCount];
		d_questFinishActions = new short[questCount];
		d_questGiveItem = new short[questCount];
		d_questRewardCash = new short[questCount];
		d_questTriggerActions = new short[questCount][];
		for (int i = 0; i < questCount; i++) {
			d_questPrompts[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_questMessages[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_questFinishActions[i] = GameConstants.PMFile_readShort();
			d_questGiveItem[i] = GameConstants.SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS[GameConstants.PMFile_readShort()];
			d_questRewardCash[i] = GameConstants.PMFile_readShort();
			int totalActions = GameConstants.PMFile_readByte();
			d_questTriggerActions[i] = new short[totalActions];
			for (int j = 0; j < totalActions; j++) {
				d_questTriggerActions[i][j] = GameConstants.PMFile_readShort();
			}
		}

		// Closes the resource once every section has been read.
		GameConstants.PMFile_closeFile();
	}

	// //////////////////////////////////
	// GLOBAL
	// //////////////////////////////////

	public int getGameTimeAbs() {
		return m_timeTotal;
	}

	public int getGameTime() {
		return getGameTime(m_timeTotal);
	}

	public int getGameTime(int gameTime) {
		// Minutes since midnight, 0 to 1439.
		return gameTime % 1440;
	}

	public int getGameDay() {
		return getGameDay(m_timeTotal);
	}

	public int getGameDay(int gameTime) {
		// Day of week 0 to 6, counting from day 0 at absolute time 0.
		return (gameTime / 1440) % 7;
	}

	public int getGameMidnight(int gameTime) {
		// Start of the day containing gameTime. Example: 3000 becomes 2880.
		return (gameTime / 1440) * 1440;
	}

	public int getTotalDays() {
		// Whole days since the new-game start at 840. Example: 3000 gives (3000 - 840) / 1440 = 1.
		return (getGameTimeAbs() - 840) / 1440;
	}

	public int getMoney() {
		return m_money;
	}

	public void adjustMoney(int amount, int spentType) {
		// Every change reaches the balance. Negative amounts are also added to m_moneySpent as a
		// positive total.
		m_money += amount;
		if (amount < 0) {
			m_moneySpent -= amount;
		}
		// The category adds an extra tally: 0 earned, 1 gear maintenance, 2 snacks, 3 producibles;
		// any other value, such as -1, adds none. Spending categories subtract, so spending stays
		// positive. Example: adjustMoney(-20, 2) lowers the balance by 20 and raises m_moneySpent
		// and m_moneySpentOnSnacks by 20 each.
		switch (spentType) {
		case 0:
			m_moneyEarned += amount;
			break;
		case 1:
			m_moneySpentOnGearMaintenance -= amount;
			break;
		case 2:
			m_moneySpentOnSnacks -= amount;
			break;
		case 3:
			m_moneyEarnedOnProducibles += amount;
			break;
		}
	}

	private void initGameTimeMoney() {
		// A new game starts at 14:00 on day 0 with 700 money.
		m_timeTotal = 840;
		m_money = 700;
		m_moneySpent = 0;
		m_moneySpentOnGearMaintenance = 0;
		m_moneySpentOnSnacks = 0;
		m_moneyEarned = 0;
		m_moneyEarnedOnProducibles = 0;
		m_fastForward = false;
	}

	public void setFastforward(boolean flag) {
		m_fastForward = flag;
	}

	public boolean getFastforward() {
		return m_fastForward;
	}

	private void updateGameTime(int delta) {
		m_timeTimer += delta;
		// Only whole minutes are applied, and the remainder stays in the timer. Example: a timer
		// of 2500 advances 2 minutes and keeps 500. The time triggers get the old and new totals,
		// so they can detect every boundary crossed in one jump.
		if (m_timeTimer > 1000) {
			int minutes = m_timeTimer / 1000;
			m_timeTimer -= 1000 * minutes;
			int timeOld = m_timeTotal;
			m_timeTotal += minutes;
			StateInGame.checkGameTimeTriggers(timeOld, m_timeTotal);
		}
	}

	public int getCostForAction(int action) {
		// Fixed money cost of the few actions that charge; every other action costs 0.
		if (action == 132) {
			return 10;
		}
		if (action == 174) {
			return 30;
		}
		if (action == 175) {
			return 2;
		}
		if (action == 177) {
			return 4;
		}
		return 0;
	}

	public int getDesiredWakeupTime(int sim) {
		// Default wake time 480 (08:00); trait 10 moves it to 09:00, otherwise trait 11 moves it
		// to 07:00.
		int dsiredTime = 480;
		if (hasSimGotTrait(sim, 10) != -1) {
			dsiredTime = 540;
		} else if (hasSimGotTrait(sim, 11) != -1) {
			dsiredTime = 420;
		}
		return dsiredTime;
	}

	public int getWakeupTime(int sim) {
		int timeAbs = getGameTimeAbs();
		int timeWake;
		// The player sleeps longer when motive 1 is lower. The unfilled share of that motive (1
		// minus level/100) scales a 600-minute maximum; at 25 of 100 that is 0.75 of 600, or 450
		// minutes. NPCs always sleep 600 minutes.
		if (sim == 0) {
			int tirInv = 65536 - Camera.MathExt_Fdiv(m_motiveLevelsF[1], 6553600);
			timeWake = timeAbs + Camera.MathExt_Fmul(tirInv, 600);
		} else {
			timeWake = timeAbs + 600;
		}
		int currentCareer = getSimCareer(sim);
		if (currentCareer != -1) {
			// A job starting within the next day caps the wake time at one hour before the shift.
			int timeJob = getNextJobStartTime(sim, timeAbs) - 60;
			if (timeJob > timeAbs && timeJob - timeAbs < 1440) {
				timeWake = Math.min(timeJob, timeWake);
			}
		}
		return timeWake;
	}

	public void updateSkipWorking() {
		// Jumps the clock to the end of the player's shift, wrapping overnight. Example: an end of
		// 1020 at time 1050 gives -30 + 1440 = 1410 minutes.
		int delta = getCareerLevelHoursEnd(getSimCareer(0), getSimCareerLevel(0)) - getGameTime();
		if (delta < 0) {
			delta += 1440;
		}
		updateGameTime(delta * 1000);

		// Fixed costs of a worked shift, in units: motive 1 -40, motives 0 and 3 -20, motive 5
		// -25. Motive 2 rises by 50 if below 35, else falls by 15.
		adjustMotiveLevel(1, -2621440);
		adjustMotiveLevel(0, -1310720);
		adjustMotiveLevel(3, -1310720);
		adjustMotiveLevel(5, -1638400);
		adjustMotiveLevel(2, getMotiveLevel(2) < 2293760 ? 3276800 : -983040);
		delayAlerts();
	}

	public void updateSkipSleeping(int timeEnd) {
		// Jumps straight to timeEnd and then applies the sleep effects: motive 1 +100 (clipped
		// full), motive 2 -10, and motives 0 and 3 -20 and -15 unless buffs 0 and 8 protect them.
		updateGameTime((timeEnd - getGameTimeAbs()) * 1000);

		adjustMotiveLevel(1, 6553600);
		adjustMotiveLevel(2, -655360);
		adjustMotiveLevelWithBuffCheck(0, -1310720, 0);
		adjustMotiveLevelWithBuffCheck(3, -983040, 8);

		// Pauses the alert systems so that waking does not immediately fire stacked messages.
		delayAlerts();
	}

	// //////////////////////////////////
	// INVENTORY
	// //////////////////////////////////

	private void initInventory() {
		// Allocated once to the world's item count and zeroed on every reset.
		if (m_inventory == null) {
			m_inventory = new byte[Main.m_simWorld.d_itemDescStringIds.length];
		}
		ArrayHandler.fillArray(m_inventory, 0);
	}

	public int getInventoryCount(int item) {
		return m_inventory[item];
	}

	public int getInventoryNthCount() {
		// Number of distinct items held, that is, entries that are not zero.
		return m_inventory.length - ArrayHandler.countOf(0, m_inventory);
	}

	public int getInventoryNthItem(int n) {
		// Item index of the n-th held item, for menus that list only owned items.
		return ArrayHandler.indexOfNthElement(n, m_inventory, 0);
	}

	public int adjustInventory(int item, int amount) {
		// Additions are capped at the room left under the item's maximum, and the applied amount
		// is returned. Example: max 5, holding 4, add 3 adds 1 and returns 1. The cap takes no
		// effect on negative amounts.
		int adjust = Math.min(amount, Main.m_simWorld.d_itemMaxInventory[item] - m_inventory[item]);
		m_inventory[item] += (byte) adjust;
		return adjust;
	}

	public void createPlantContextMenu(short[] s, short[] a, int action) {
		// The header is the action's string in both arrays. Each entry adds an item name to s and
		// the same action to a, so a menu position identifies the item.
		short stringAction = d_actionStringIds[action];
		Main.menuClear(s, stringAction);
		Main.menuClear(a, stringAction);

		byte[] inv = m_inventory;
		for (int i = 0; i < inv.length; i++) {
			// Only held items with item flag 0x20 can be planted.
			if (inv[i] > 0 && (Main.m_simWorld.d_itemFlags[i] & 0x20) != 0) {
				Main.menuAppendItem(s, Main.m_simWorld.d_itemDescStringIds[i]);
				Main.menuAppendItem(a, action);
			}
		}
	}

	public void createCookContextMenu(short[] s, short[] a, int action) {
		short stringAction = d_actionStringIds[action];
		Main.menuClear(s, stringAction);
		Main.menuClear(a, stringAction);

		byte[] inv = m_inventory;
		for (int i = 0; i < inv.length; i++) {
			// Only held items with item flag 0x400 can be cooked.
			if (inv[i] > 0 && (Main.m_simWorld.d_itemFlags[i] & 0x400) != 0) {
				Main.menuAppendItem(s, Main.m_simWorld.d_itemDescStringIds[i]);
				Main.menuAppendItem(a, action);
			}
		}
	}

	public boolean startRecipe(int recipe) {
		// All or nothing: every ingredient is checked before any is consumed, so a missing one
		// leaves the inventory untouched.
		int total = Main.m_simWorld.d_recipeIngredients[recipe].length;
		for (int i = 0; i < total; i++) {
			if (getInventoryCount(Main.m_simWorld.d_recipeIngredients[recipe][i]) < 1) {
				return false;
			}
		}

		// all ok, adjust inv
		for (int i = 0; i < total; i++) {
			adjustInventory(Main.m_simWorld.d_recipeIngredients[recipe][i], -1);
		}

		m_activeRecipe = recipe;
		return true;
	}

	// //////////////////////////////////
	// SKILL
	// //////////////////////////////////

	private void initSkills() {
		int total = getSkillCount();
		// Skill levels are allocated once and zeroed; the consumable counters are rebuilt on every
		// reset.
		if (m_skillLevelsF == null) {
			m_skillLevelsF = new int[total];
		}
		ArrayHandler.fillArray(m_skillLevelsF, 0);

		consumablesCounter = new int[total][2];
		for (int i = 0; i < consumablesCounter.length; i++) {
			ArrayHandler.fillArray(consumablesCounter[i], 0);
		}
	}

	public int getSkillLevel(int skill) {
		return m_skillLevelsF[skill];
	}

	public int getSkillCount() {
		return d_skillDescStrings.length;
	}

	public int getSkillDesc(int skill) {
		return d_skillDescStrings[skill];
	}

	public int[] getSkillConsumables(int skill) {
		return d_skillConsumables[skill];
	}

	public void consumeTools(int skill) {
		// don't use tools if rank level 1 or 5 (master)
		if (getSkillRank(skill) <= 1 || getSkillRank(skill) == 5) {
			return;
		}
		// only use a tool depending on skill level
		int level_dep = 0;
		// Extra uses per consumable grow with rank: rank 2 adds 0, rank 3 adds 1, rank 4 adds 2.
		if (getSkillRank(skill) == 3) {
			level_dep = 1;
		} else if (getSkillRank(skill) == 4) {
			level_dep = 2;
		}
		for (int i = 0; i < 2; i++) {
			// Each call advances both counters. A counter that reaches its uses plus the extra
			// resets and removes one of that consumable. Example: uses 3 at rank 3 removes an item
			// on every fourth call.
			consumablesCounter[skill][i]++;
			if (consumablesCounter[skill][i] >= d_skillConsumablesUses[skill][i]
					+ level_dep) {
				consumablesCounter[skill][i] = 0;
				adjustInventory(d_skillConsumables[skill][i], -1);
			}
		}
	}

	public int getSkillLevelDesc(int skill) {
		return d_skillLevelDescStrings[skill][getSkillRank(skill)];
	}

	public int getSkillRank(int skill) {
		// The integer part of the 16.16 level; 65536 per rank.
		return m_skillLevelsF[skill] / 65536;
	}

	public void increaseSkill(int skill) {
		int[] skillLevelsF = m_skillLevelsF;
		int rank = getSkillRank(skill);
		// Rank 5 is the top and takes no further progress.
		if (rank >= 5) {
			return;
		}

		// Inspiration doubles one gain and is then used up. Otherwise map mode 0 halves the gain
		// and the other modes give the full rate.
		if (GameConstants.Minigame_inspired) {
			skillLevelsF[skill] += d_skillRates[skill][rank] * 200 / 100;
			GameConstants.Minigame_inspired = false;
		} else {
			if (StateInGame.m_mapMode == 0) {
				skillLevelsF[skill] += d_skillRates[skill][rank] * 50 / 100;
			} else {
				skillLevelsF[skill] += d_skillRates[skill][rank];
			}
		}

		// Caps the level at the next rank boundary, so one call can reach a rank but never pass
		// it. Example: at 1.9 a gain of 0.3 stops at 2.0, rank 2.
		skillLevelsF[skill] = Math.min(skillLevelsF[skill], 65536 * (rank + 1));
	}

	// //////////////////////////////////
	// CAREER
	// //////////////////////////////////

	private void initCareer() {
		// The player starts with no career, so the level value is irrelevant until a job is taken.
		d_simCareers[0] = -1;
		d_simCareerLevels[0] = 0;
		m_careerAcceptDay = -1;
		m_careerDaysWorked = 0;
		m_careerDaysMissed = 0;
		// Allocated once to the career count and zeroed on every reset.
		if (m_careerLevelsAttained == null) {
			m_careerLevelsAttained = new byte[d_careerDescStrings.length];
		}
		ArrayHandler.fillArray(m_careerLevelsAttained, 0);
	}

	public void careerAcceptJob(int careerIdx, int levelIdx) {
		// The old values are kept so the message and dream checks can tell promotion, demotion and
		// new job apart.
		int oldCareerIdx = d_simCareers[0];
		int oldLevelIdx = d_simCareerLevels[0];
		d_simCareers[0] = (byte) careerIdx;
		d_simCareerLevels[0] = (byte) levelIdx;
		if (careerIdx != -1) {
			m_careerLevelsAttained[careerIdx] = (byte) levelIdx;
		}
		m_careerDaysWorked = 0;
		m_careerDaysMissed = 0;

		// careerIdx -1 means quitting or being fired: the counters are reset and no message is
		// shown.
		if (careerIdx == -1) {
			return;
		}

		// The accept day is set only when the career changes, so a promotion keeps the old free
		// day.
		if (oldCareerIdx != careerIdx) {
			m_careerAcceptDay = (byte) getGameDay();
		}

		int reason;
		if (oldCareerIdx == careerIdx) {
			if (levelIdx > oldLevelIdx) {
				reason = 647;
			} else {
				reason = 265;
			}
		} else {
			reason = 417;
		}

		// Computed after the new career and level are stored, so the delivery day uses the new
		// level's hours and work days.
		int deliveryDay = getGameDay(getNextJobStartTime(0, getGameTimeAbs()));
		int deliveryLine;
		// Tomorrow gets its own string; any later day is named by weekday from DAY_STRINGS.
		if (getGameDay(getGameTimeAbs() + 1440) == deliveryDay) {
			deliveryLine = 257;
		} else {
			deliveryLine = DAY_STRINGS[deliveryDay];
		}
		SDKString dayStr = AnimationManager.TextHandler_getString(deliveryLine);
		SDKString timeStr = AnimationManager.TextHandler_clearStringBuffer();
		AnimationManager.TextHandler_appendTimeToBuffer24Hour(d_careerLevelHoursStarts[careerIdx][levelIdx]);
		AnimationManager.TextHandler_dynamicString(-11, reason, dayStr, timeStr,
				AnimationManager.TextHandler_getString(Main.m_simWorld.d_objectStringIds[d_careerRabbitHoles[careerIdx]]));
		int boxType = 0;
		if (oldCareerIdx == careerIdx) {
			if (levelIdx > oldLevelIdx) {
				boxType = 4;
				// Any promotion completes dream 18. Reaching the last level of the career matching
				// the persona also completes that persona's dream.
				Main.m_simData.dreamCompleteEvent(18);
				if (levelIdx == d_careerLevelDescStrings[careerIdx].length - 1) {
					// top level of the persona's own career reached
					if (m_persona == 0 && careerIdx == 0) {
						dreamCompleteEvent(19);
					}
					if (m_persona == 2 && careerIdx == 2) {
						dreamCompleteEvent(36);
					}
					if (m_persona == 1 && careerIdx == 1) {
						dreamCompleteEvent(25);
					}
					if (m_persona == 3 && careerIdx == 3) {
						dreamCompleteEvent(48);
					}
				}
			}
		} else {
			if (careerIdx != -1) {
				boxType = 3;
			}
		}

		StateInGame.showMessageBox(-11, getCareerLevelDescString(careerIdx, levelIdx), boxType);
	}

	public int careerDayWorked() {
		// Pays the current level's income without a spending category.
		int pay = getCareerLevelIncome(getSimCareer(0), getSimCareerLevel(0));
		adjustMoney(pay, -1);
		m_careerDaysWorked++;
		// Each third day worked (counts 2, 5, 8 and so on) forgives one missed day.
		if ((m_careerDaysWorked % 3) == 2 && m_careerDaysMissed > 0) {
			m_careerDaysMissed--;
		}
		return pay;
	}

	public void careerDayMissed() {
		m_careerDaysMissed++;
		// The third missed day fires the player. careerAcceptJob(-1, 0) also resets both day
		// counters.
		if (m_careerDaysMissed >= 3) {
			careerAcceptJob(-1, 0);
			m_numTimesFired++;
		}
	}

	public int getRequirementValue(int requirement, int variant) {
		int count = 0;
		// Types 1 to 3 and the default (including 0) are skill ranks. Type 4 counts NPCs whose
		// state has flag 0x10. Type 5 counts those NPCs who also have trait 17 + variant
		// discovered. Type 6 is the tier 0 to 3 of the best item owned from a three-item set. Type
		// 7 is days worked. careerRequirementsMet passes the career index as the variant.
		switch (requirement) {
		case 1:
			return getSkillRank(2);
		case 2:
			return getSkillRank(1);
		case 3:
			return getSkillRank(3);
		case 4:
			for (int i = 1; i < d_numSims; i++) {
				if ((getRelStateFlags(m_currentRelStates[i]) & 0x10) != 0) {
					count++;
				}
			}
			return count;
		case 5:
			switch (variant) {
			case 0:
				for (int i = 1; i < d_numSims; i++) {
					if ((getRelStateFlags(m_currentRelStates[i]) & 0x10) != 0
							&& isTraitDiscovered(i, 17)) {
						count++;
					}
				}
				break;
			case 1:
				for (int i = 1; i < d_numSims; i++) {
					if ((getRelStateFlags(m_currentRelStates[i]) & 0x10) != 0
							&& isTraitDiscovered(i, 18)) {
						count++;
					}
				}
				break;
			case 2:
				for (int i = 1; i < d_numSims; i++) {
					if ((getRelStateFlags(m_currentRelStates[i]) & 0x10) != 0
							&& isTraitDiscovered(i, 19)) {
						count++;
					}
				}
				break;
			case 3:
				for (int i = 1; i < d_numSims; i++) {
					if ((getRelStateFlags(m_currentRelStates[i]) & 0x10) != 0
							&& isTraitDiscovered(i, 20)) {
						count++;
					}
				}
				break;
			default:
				return 0;
			}
			return count;
		case 6:
			switch (variant) {
			case 0:
				// Items are checked best first, so owning the top item of the set gives 3 whatever
				// else is held.
				if (getInventoryCount(2) > 0) {
					return 3;
				} else if (getInventoryCount(1) > 0) {
					return 2;
				} else if (getInventoryCount(0) > 0) {
					return 1;
				} else {
					return 0;
				}
			case 1:
				if (getInventoryCount(16) > 0) {
					return 3;
				} else if (getInventoryCount(15) > 0) {
					return 2;
				} else if (getInventoryCount(14) > 0) {
					return 1;
				} else {
					return 0;
				}
			case 2:
				if (getInventoryCount(9) > 0) {
					return 3;
				} else if (getInventoryCount(8) > 0) {
					return 2;
				} else if (getInventoryCount(7) > 0) {
					return 1;
				} else {
					return 0;
				}
			case 3:
				if (getInventoryCount(23) > 0) {
					return 3;
				} else if (getInventoryCount(22) > 0) {
					return 2;
				} else if (getInventoryCount(21) > 0) {
					return 1;
				} else {
					return 0;
				}
			default:
				return 0;
			}
		case 7:
			return m_careerDaysWorked;
		default:
			return getSkillRank(0);
		}
	}

	public int getRequirementName(int requirement, int variant) {
		// Name strings parallel to getRequirementValue's types and variants; anything unknown
		// falls back to 557.
		switch (requirement) {
		case 0:
			return 818;
		case 1:
			return 825;
		case 2:
			return 832;
		case 3:
			return 839;
		case 4:
			return 346;
		case 5:
			switch (variant) {
			case 0:
				return 185;
			case 1:
				return 184;
			case 2:
				return 183;
			case 3:
				return 186;
			default:
				return 557;
			}
		case 6:
			switch (variant) {
			case 0:
				return 181;
			case 1:
				return 179;
			case 2:
				return 180;
			case 3:
				return 182;
			default:
				return 557;
			}
		case 7:
			return 178;
		}
		return 557;
	}

	public boolean careerRequirementsMet(int careerIdx, int levelIdx) {
		// Each of the three pairs needs the current value to be at least the minimum.
		byte[] domainRequirements = d_careerLevelRequirements[careerIdx][levelIdx];
		byte reqsType = domainRequirements[0];
		byte reqsVelue = domainRequirements[1];

		if (reqsType != -1) {
			int statValue = getRequirementValue(reqsType, careerIdx);
			if (statValue < reqsVelue) {
				return false;
			}
		}

		reqsType = domainRequirements[2];
		reqsVelue = domainRequirements[3];

		if (reqsType != -1) {
			int statValue = getRequirementValue(reqsType, careerIdx);
			if (statValue < reqsVelue) {
				return false;
			}
		}

		reqsType = domainRequirements[4];
		reqsVelue = domainRequirements[5];

		if (reqsType != -1) {
			// previous employment is not required again on a rehire
			if (isCurrentWorkSearchRehire == false || reqsType != 7) {
				int statValue = getRequirementValue(reqsType, careerIdx);
				if (statValue < reqsVelue) {
					return false;
				}
			}
		}
		// Any level above 0 also needs the boss's relationship state to lack flag 2.
		if (levelIdx >= 1) {
			int boss = getCareerBoss(careerIdx);
			if ((getRelStateFlags(m_currentRelStates[boss]) & 2) != 0) {
				return false;
			}
		}
		// Only success clears the rehire mark. A failed check leaves it set for the next check.
		isCurrentWorkSearchRehire = false;
		return true;
	}

	public int getJobSearchCareerFromObject(MapObject object) {
		int obType = object.getType();
		// The career whose building type matches the object, or -1.
		return ArrayHandler.indexOf(obType, d_careerRabbitHoles);
	}

	public int getJobSearchLevel(int careerIdx) {
		if (careerIdx == -1) {
			return 0;
		}
		// if this career was held before, mark as rehire so that the
		// previous employment requirement is skipped
		if (m_careerLevelsAttained[careerIdx] != 0) {
			// Marks a return to a career held before, so careerRequirementsMet can drop its
			// days-worked requirement.
			isCurrentWorkSearchRehire = true;
		}
		// Rehire one level below the last one held, never below 0. Example: last level 3 offers
		// level 2; a career never held offers level 0.
		return Math.max(m_careerLevelsAttained[careerIdx] - 1, 0);
	}

	public boolean isItAWorkDayToday() {
		final int ID = 0;
		if (d_simCareers[ID] == -1) {
			return false;
		}
		int day = getGameDay(getGameTimeAbs());
		int dayMask = DAY_FLAGS[day];
		// True when today's weekday bit is set in the player's current level flags.
		return ((d_careerLevelFlags[d_simCareers[ID]][d_simCareerLevels[ID]] & dayMask) != 0);
	}

	public boolean isTimeInRange(int time, int timeStart, int timeEnd) {
		// Bounds are normalized into one day first, so negative starts work. A start after the end
		// means the range wraps past midnight. Example: start -120 becomes 1320 with end 420, true
		// for 22:00 to 07:00 inclusive.
		timeStart = (timeStart + 1440) % 1440;
		timeEnd = (timeEnd + 1440) % 1440;
		if (timeStart < timeEnd) {
			return (time >= timeStart) && (time <= timeEnd);
		}
		return (time >= timeStart) || (time <= timeEnd);
	}

	public int getTimeFlags(int ID) {
		return getTimeFlags(ID, getGameTimeAbs());
	}

	public int getTimeFlags(int ID, int timeAbs) {
		int flags = 0;
		int day = getGameDay(timeAbs);
		int time = getGameTime(timeAbs);

		// WAKE TIME CHECK
		int timeDesiredWakeUp = getDesiredWakeupTime(ID);
		// Without a job, the sleep window is the ten hours ending at the desired wake time.
		int timeStart = timeDesiredWakeUp - 600;
		int timeEnd = timeDesiredWakeUp;

		int career = d_simCareers[ID];
		if (career == -1) {
			// Flag 8 means off duty, flag 1 the 30 minutes before the shift, flag 2 the first hour
			// of it, flag 4 the rest of it, and 0x10 inside the sleep window.
			flags |= 8;
		} else {
			int careerLevel = d_simCareerLevels[ID];
			int timeStartToday = d_careerLevelHoursStarts[career][careerLevel];
			// The player owes no work on the day the career was accepted.
			if (ID == 0 && day == m_careerAcceptDay) {
				flags |= 8;
			} else {
				if (ID == 0) {
					// Side effect: the first call on any later day clears the accept day.
					m_careerAcceptDay = -1;
				}
				// find out if work day
				int dayMask = DAY_FLAGS[day];
				if ((d_careerLevelFlags[career][careerLevel] & dayMask) != 0) {
					int timeEndToday = d_careerLevelHoursEnds[career][careerLevel];
					// have not arrived yet
					if (time < timeStartToday - 30) {
						flags |= 8;
					} else if (time < timeStartToday) {
						flags |= 1;
					} else if (time < timeStartToday + 60) {
						flags |= 2;
					} else if (time < timeEndToday) {
						flags |= 4;
					} else {
						flags |= 8;
					}
				} else {
					flags |= 8;
				}
			}
			// With a job, the sleep window runs from eleven hours before the start to one hour
			// before it. A start of 540 gives -120 to 480, that is 22:00 to 08:00.
			timeStart = timeStartToday - 660;
			timeEnd = timeStartToday - 60;
		}

		if (isTimeInRange(time, timeStart, timeEnd)) {
			flags |= 0x10;
		}
		return flags;
	}

	public int getNextJobStartTime(int id, int timeAbs) {
		int career = getSimCareer(id);
		int careerLevel = getSimCareerLevel(id);
		int workDays = getCareerLevelFlags(career, careerLevel);
		int startOfDay = getCareerLevelHoursStart(career, careerLevel);
		int time = getGameTime(timeAbs);
		int day = getGameDay(timeAbs);
		int ddist = day;
		// Scans seven days from today for the first work day. It skips the player's accept day,
		// and today once its start has passed. If none matches, ddist ends on the last day
		// checked.
		for (int i = 0; i < 7; i++) {
			int dayOffset = ((day + i) % 7);
			ddist = dayOffset;
			int dayFlag = DAY_FLAGS[dayOffset];
			if ((workDays & dayFlag) != 0
					&& (id != 0 || (dayOffset != m_careerAcceptDay))
					&& (dayOffset != day || time < startOfDay)) {
				break;
			}
		}
		// Midnight is taken from the current clock, not from timeAbs. Example: day 1 at time 600
		// with a start of 540 skips today, and day 2 gives midnight + 540 + 1440.
		int timeWake = getGameMidnight(getGameTimeAbs()) + startOfDay;
		if (ddist != day) {
			timeWake += 1440 * ((ddist - day + 7) % 7);
		}
		return timeWake;
	}

	private boolean isPlaceForWork(MapObject object, int ID) {
		int career = d_simCareers[ID];
		if (career == -1) {
			return false;
		}
		if (object != null) {
			// An object is a workplace when its type is the building of the sim's career.
			int workObject = getCareerRabbitHole(career);
			return object.getType() == workObject;
		}

		return false;
	}

	public boolean isTimeForWork(MapObject object, int ID) {
		if (object != null && isPlaceForWork(object, ID) == false) {
			return false;
		}
		int flags = getTimeFlags(ID);
		// True from 30 minutes before the shift to the end of its first hour, that is, time flags
		// 1 or 2.
		return (flags & 3) != 0;
	}

	public int getCareerLevelCount(int careerIdx) {
		return d_careerLevelDescStrings[careerIdx].length;
	}

	public int getCareerDescString(int careerIdx) {
		if (careerIdx == -1) {
			return 203;
		}
		return d_careerDescStrings[careerIdx];
	}

	public int getCareerStreamer(int careerIdx) {
		return d_careerStreamers[careerIdx];
	}

	public int getCareerRabbitHole(int careerIdx) {
		return d_careerRabbitHoles[careerIdx];
	}

	public int getCareerBoss(int careerIdx) {
		return d_careerBosses[careerIdx];
	}

	public int getCareerDeathString() {
		int career = d_simCareers[0];
		// Picks either of the two death strings with even odds.
		if (Main.randPercent() < 50) {
			return d_careerFreakDeath1s[career];
		} else {
			return d_careerFreakDeath2s[career];
		}
	}

	public int getCareerFailString(int careerIdx, int levelIdx) {
		// The top level uses the second failure string; all other levels use the first.
		if (levelIdx == Main.m_simData.getCareerLevelCount(careerIdx) - 1) {
			return d_careerRaiseFail2[careerIdx];
		} else {
			return d_careerRaiseFail1[careerIdx];
		}
	}

	public int getCareerLevelDescString(int careerIdx, int levelIdx) {
		return d_careerLevelDescStrings[careerIdx][levelIdx];
	}

	public int getCareerLevelIncome(int careerIdx, int levelIdx) {
		return d_careerLevelIncomes[careerIdx][levelIdx];
	}

	public int getCareerLevelFlags(int careerIdx, int levelIdx) {
		return d_careerLevelFlags[careerIdx][levelIdx];
	}

	public int getCareerLevelFlagsPlayer() {
		int careerIdx = getSimCareer(0);
		int levelIdx = getSimCareerLevel(0);
		// Guards against having no career, so the caller gets 0 instead of an index error.
		if (careerIdx < 0 || levelIdx < 0) {
			return 0;
		}
		return d_careerLevelFlags[careerIdx][levelIdx];
	}

	public int getCareerLevelHoursStart(int careerIdx, int levelIdx) {
		return d_careerLevelHoursStarts[careerIdx][levelIdx];
	}

	public int getCareerLevelHoursEnd(int careerIdx, int levelIdx) {
		return d_careerLevelHoursEnds[careerIdx][levelIdx];
	}

	public byte[] getCareerLevelRequirements(int careerIdx, int levelIdx) {
		return d_careerLevelRequirements[careerIdx][levelIdx];
	}

	// //////////////////////////////////
	// PERSONA
	// //////////////////////////////////

	public int getPersonaIcon() {
		if (m_persona == -1) {
			// With no persona chosen, persona 0's icon is shown.
			return d_personaIcons[0];
		}
		return d_personaIcons[m_persona];
	}

	public int getPersonaFlags() {
		if (m_persona == -1) {
			// No persona means no flags, so no dream counts as a persona goal.
			return 0;
		}
		return d_personaFlags[m_persona];
	}

	public int getPersonaNthGoalCount() {
		// Number of dreams that share any bit with the persona's flags.
		return ArrayHandler.countOfFlags(getPersonaFlags(), d_dreamFlags);
	}

	public int getPersonaNthGoalItem(int n) {
		return ArrayHandler.indexOfNthElementFlags(n, d_dreamFlags,
				getPersonaFlags());
	}

	/**
	 * Each persona maps to one action flag bit from 0xf000000. No persona (-1) maps to 0, so
	 * persona-only actions are hidden then.
	 */
	private int getPersonaActionFlags() {
		// Each persona maps to one bit inside 0xf000000, matched against action flags in the
		// context menus.
		switch (m_persona) {
		case 0:
			return 16777216;
		case 1:
			return 33554432;
		case 2:
			return 67108864;
		case 3:
			return 134217728;
		}
		return 0;
	}

	public boolean showPersonaComplete() {
		// True once all persona goals are done and before the screen for it has been shown.
		return m_personaGoalsCompletedAll == true
				&& m_personaGoalsCompletedAllShown == false;
	}

	// //////////////////////////////////
	// DREAM
	// //////////////////////////////////

	private void initDreams() {
		m_dream = -1;
		// Starts just below the 120000 offer threshold, so the first dream appears soon after a
		// new game.
		m_dreamTimer = 115000;
		if (m_promises == null) {
			m_promises = new byte[4];
			// The woohoo arrays are allocated together with the promise slots, so a single null
			// check covers all three.
			m_woohooTimes = new int[10];
			m_woohooPartners = new int[10];
		}
		ArrayHandler.fillArray(m_promises, -1);
		m_personaGoalsCompleted = 0;
		m_personaGoalsCompletedAll = false;
		m_personaGoalsCompletedAllShown = false;

		ArrayHandler.fillArray(m_woohooTimes, -1);
		ArrayHandler.fillArray(m_woohooPartners, -1);

		m_quickLinkFlags = 0;
	}

	private void updateDreams(int delta) {
		// An offered dream expires after more than 240000 units. With none offered, a new one is
		// drawn after more than 120000 units.
		m_dreamTimer += delta;

		if (m_dream != -1) {
			if (m_dreamTimer > 240000) {
				StateInGame.showExpiredDream(m_dream);
				m_dream = -1;
				m_dreamTimer = 0;
			}
		} else {
			if (m_dreamTimer > 120000) {
				// dreamNew can return -1. The timer still resets, so another draw waits a further
				// 120000 units.
				m_dream = (byte) dreamNew();
				m_dreamTimer = 0;
				StateInGame.showNewDream();
			}
		}
	}

	private int dreamNew() {
		int totalTasks = d_dreamFlags.length;
		int dream = -1;

		boolean randomSearch = true;

		// hint at personality objective a few times first
		int[] dreamHints = null;
		// Persona hints come first: the first hint that is neither completed nor promised is
		// offered, and no random draw follows.
		switch (m_persona) {
		case 0:
			dreamHints = new int[] { 8, 0, 14 };
			break;
		case 1:
			dreamHints = new int[] { 7, 1, 2 };
			break;
		case 2:
			dreamHints = new int[] { 32, 30, 31 };
			break;
		case 3:
			dreamHints = new int[] { 45, 41, 46 };
			break;
		}
		if (dreamHints != null) {
			for (int i = 0; i < dreamHints.length; i++) {
				if (ArrayHandler.Rms_isGoalCompleted(dreamHints[i]) == false
						&& getDreamSlot(dreamHints[i]) == -1) {
					dream = dreamHints[i];
					randomSearch = false;
					break;
				}
			}
		}

		if (randomSearch) {
			// Makes totalTasks random draws, which may repeat. It takes the first that is not
			// completed, not promised, not marked with flag 2, and suitable. If every draw fails,
			// the result is -1.
			for (int i = 0; i < totalTasks; i++) {
				int possibleDream = Main.rand(0, totalTasks - 1);
				if (ArrayHandler.Rms_isGoalCompleted(possibleDream) == false
						&& getDreamSlot(possibleDream) == -1
						&& (d_dreamFlags[possibleDream] & 2) == 0
						&& dreamSuitable(possibleDream)) {
					dream = possibleDream;
					break;
				}
			}
		}

		if (dream != -1) {
			// Marks the chosen dream as discovered in the persistent goal record.
			ArrayHandler.Rms_setGoalDiscovered(dream);
		}
		return dream;
	}

	public void dreamToPromise() {
		// Moves the offered dream into the first empty promise slot. Nothing happens when all four
		// are full or no dream is offered.
		int slot = getDreamSlot(-1);
		if (slot == -1 || m_dream == -1) {
			return;
		}
		m_promises[slot] = m_dream;
		m_dream = -1;
		m_dreamTimer = 0;

		StateInGame.showNewPromise(slot);
	}

	public boolean isDreamToPromisePossible() {
		return ArrayHandler.indexOf(-1, m_promises) != -1;
	}

	private boolean dreamSuitable(int dream) {
		switch (dream) {
		case 3:
			// Dream 3 is offered only while recipes remain to buy. Dream 18 needs a job below its
			// top level. The career dreams need the matching career.
			return Main.m_simWorld.areThereAnyRecipesLeftToBuy();
		case 18:
			if (d_simCareers[0] != -1) {
				return (d_simCareerLevels[0] < (d_careerLevelDescStrings[d_simCareers[0]].length - 1));
			}
			return false;
		case 22:
			// Side effect: merely testing dream 22 resets the consecutive practice count, even if
			// the dream is not chosen.
			GameConstants.Minigame_numSuccessfulPracticesConsecutive = 0;
			return true;
		case 24:
			return (d_simCareers[0] == 0);
		case 29:
			return (d_simCareers[0] == 1);
		case 40:
			return (d_simCareers[0] == 2);
		case 52:
			return (d_simCareers[0] == 3);
		default:
			return true;
		}
	}

	public int getDreamSlot(int dream) {
		return ArrayHandler.indexOf(dream, m_promises);
	}

	public int getDream() {
		return m_dream;
	}

	public int getPromise(int slot) {
		return m_promises[slot];
	}

	public int getDreamDescString(int dream) {
		// Out-of-range IDs, including -1, fall back to string 323.
		if (dream >= 0 && dream < d_dreamDescStrings.length) {
			return d_dreamDescStrings[dream];
		}
		return 323;
	}

	public int getTaskCount() {
		return d_dreamDescStrings.length;
	}

	public int getTaskFlags(int task) {
		return d_dreamFlags[task];
	}

	public void dreamCompleteEvent(int completed) {
		boolean showGoalWindow = false;
		// A completed dream frees its promise slot or clears the offered dream. Either case shows
		// the goal window.
		int completedPromise = getDreamSlot(completed);

		if (completedPromise != -1) {
			showGoalWindow = true;
			m_promises[completedPromise] = -1;
		} else if (m_dream == completed) {
			showGoalWindow = true;
			m_dream = -1;
			m_dreamTimer = 0;
		}

		// personality goal?
		int flag = 0;
		int total = 0;
		int complete = 0;
		int maxTasks = getTaskCount();
		int personaFlags = getPersonaFlags();
		for (int i = 0; i < maxTasks; i++) {
			int flags = getTaskFlags(i);
			if ((flags & personaFlags) == 0) {
				continue;
			}
			// Bits are numbered by the order of persona-matching tasks, so bit n stands for the
			// n-th persona goal, matching isPersonaGoalsCompleted(n).
			flag = 1 << total;
			total++;
			// A persona goal shows the window the first time it completes, even when it was
			// neither promised nor offered.
			if (completed == i && (m_personaGoalsCompleted & flag) == 0) {
				m_personaGoalsCompleted |= flag;
				showGoalWindow = true;
			}
			if ((m_personaGoalsCompleted & flag) != 0) {
				complete++;
			}
		}
		if (showGoalWindow) {
			ArrayHandler.Rms_setGoalCompleted(completed);
			StateInGame.showGoalCompleted(completed, completedPromise);
		}

		// All persona goals done. Once per game, unless the end screen is pending, every goal
		// without flag 2 is checked, and a full set schedules the end screen and grants 5000.
		if (complete == total) {
			m_personaGoalsCompletedAll = true;

			// check all goals when one persona goal is completed
			if (GSEndOfGameHasBeenScreenShown == false) {
				if (StateInGame.m_showEndOfGameScreen == false) {
					boolean completeAll = true;
					for (int i = 0; i < getTaskCount(); i++) {
						int flags = getTaskFlags(i);
						if ((flags & 2) != 0) {
							continue;
						}
						if (ArrayHandler.Rms_isGoalCompleted(i) == false) {
							completeAll = false;
							break;
						}
					}
					if (completeAll == true) {
						StateInGame.m_showEndOfGameScreen = true;
						adjustMoney(5000, -1);
					}
				}
			}
		}
		if (showGoalWindow) {
			// The completion sound plays only when no end screen or persona-complete screen is
			// about to appear.
			if (StateInGame.m_showEndOfGameScreen == false
					&& (showPersonaComplete() == false)) {
				PMAudio.play(1, 1);
			}
		}

		if (showGoalWindow) {
			// give bonus cash for some dreams
			boolean giveBonus = false;
			// The four career dreams each pay a 600 bonus, counted as earned money.
			switch (completed) {
			case 24:
				giveBonus = true;
				break;
			case 29:
				giveBonus = true;
				break;
			case 40:
				giveBonus = true;
				break;
			case 52:
				giveBonus = true;
				break;
			}
			if (giveBonus) {
				adjustMoney(600, 0);
			}
		}

	}

	public boolean registerWooHoo() {
		// Also sets the hit timer on the game state.
		StateInGame.m_timeHit = 60;

		boolean ok = false;
		int[] time = m_woohooTimes;
		int timeAbs = getGameTimeAbs();
		int free = -1;
		int total = 0;
		for (int i = 0; i < 10; i++) {
			int t = time[i];
			// clear if 24 hours have passed
			if (timeAbs - t > 1440) {
				time[i] = -1;
				t = -1;
			}
			// register
			if (t == -1 && free == -1) {
				free = i;
				time[i] = timeAbs;
				t = timeAbs;
			}
			if (t != -1) {
				total++;
			}
		}
		// Returns false when the time was recorded and fewer than ten recent entries exist. It
		// returns true when all ten slots hold a time from the last day, or when no slot was free.
		if (free != -1 && total < 10) {
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}

	public boolean isPersonaGoalsCompleted(int ID) {
		// Bit ID follows the persona goal numbering used in dreamCompleteEvent.
		return ((m_personaGoalsCompleted & (1 << ID)) != 0);
	}

	// //////////////////////////////////
	// BONUS LEVELS
	// //////////////////////////////////

	public boolean isQuickLinkVisited(int obType) {
		// Objects without a quick-link index are never counted as visited.
		int obNumber = Main.m_simWorld.getObjectQuickLinkIndex(obType);
		if (obNumber != -1) {
			return ((m_quickLinkFlags & (1 << obNumber)) != 0);
		}
		return false;
	}

	public void setQuickLinkVisited(int obType) {
		int obNumber = Main.m_simWorld.getObjectQuickLinkIndex(obType);
		if (obNumber != -1) {
			m_quickLinkFlags |= (1 << obNumber);
		}
	}

	// //////////////////////////////////
	// MOTIVES
	// //////////////////////////////////

	public int getMotiveCount() {
		return d_motiveCount;
	}

	public short getMotiveDescString(int motive) {
		return d_motiveDescStrings[motive];
	}

	public short getMotiveHighAnim(int motive) {
		return d_motiveAnimHighs[motive];
	}

	public short getMotiveLowAnim(int motive) {
		return d_motiveAnimLows[motive];
	}

	public int getMotiveLevel(int motive) {
		return m_motiveLevelsF[motive];
	}

	private void initMotives() {
		if (m_motiveLevelsF == null) {
			m_motiveLevelsF = new int[d_motiveCount];
			m_motiveDecaysF = new int[d_motiveCount];
			m_motiveDecayAdjustsF = new int[d_motiveCount];
			m_motiveDecayFactorsF = new int[d_motiveCount];
		}
		// Levels and decay rates start from the tables. Each factor starts at 65536 (1.0), which
		// means no buff changes the decay.
		System.arraycopy(d_motiveStartLevel, 0, m_motiveLevelsF, 0,
				d_motiveCount);
		System.arraycopy(d_motiveDecayRate, 0, m_motiveDecaysF, 0, d_motiveCount);
		ArrayHandler.fillArray(m_motiveDecayAdjustsF, 0);
		ArrayHandler.fillArray(m_motiveDecayFactorsF, 65536);
		m_motiveTimer = 0;
	}

	private void updateMotives(int delta) {
		m_motiveTimer += delta;
		// One tick per more than 500 units. The timer resets to 0, so any overshoot is dropped.
		if (m_motiveTimer > 500) {
			m_motiveTimer = 0;

			int[] pSimMotives = m_motiveDecaysF;
			int[] pSimMotiveFactors = m_motiveDecayFactorsF;
			int[] pSimMotiveAdjustments = m_motiveDecayAdjustsF;

			for (int i = 0; i < d_motiveCount; i++) {
				// Each motive changes by half of (factor x decay + one-tick adjust). Example:
				// factor 1.0, decay -2.0 and adjust 0 give -1.0 per tick.
				int adjust = (Camera.MathExt_Fmul(pSimMotiveFactors[i],
						pSimMotives[i]) + pSimMotiveAdjustments[i]) >> 1;
				adjustMotiveLevel(i, adjust);
			}
			// Adjusts last a single tick; setMotiveAdjust must be called again to keep one.
			ArrayHandler.fillArray(m_motiveDecayAdjustsF, 0);
		}
	}

	public void adjustMotiveLevel(int motive, int deltaF) {
		m_motiveLevelsF[motive] += deltaF;
		// Clipped to 0 to 100 (6553600) after every change.
		m_motiveLevelsF[motive] = Camera.MathExt_clip(m_motiveLevelsF[motive], 0, 6553600);
	}

	private void adjustMotiveLevelWithBuffCheck(int motive, int deltaF,
			int buff) {
		if (buffGetActiveSlot(buff) == -1) {
			adjustMotiveLevel(motive, deltaF);
		}
	}

	public void setMotiveAdjust(int motive, int valueF) {
		// Consumed and cleared by the next motive tick.
		m_motiveDecayAdjustsF[motive] = valueF;
	}

	public int getPlayerNeedFlags() {
		int flags = 0;
		int[] simMotiveLevels = m_motiveLevelsF;
		short[] simMotiveTriggesNeeds = d_motiveTriggersNeeds;
		int[] simMotiveTriggesNeedLevels = d_motiveTriggersNeedLevels;
		for (int i = 0; i < simMotiveLevels.length; i++) {
			// Each motive below its threshold ORs in its need bits, so several needs can be
			// reported together.
			if (simMotiveLevels[i] < simMotiveTriggesNeedLevels[i]) {
				flags |= simMotiveTriggesNeeds[i];
			}
		}
		return flags;
	}

	// //////////////////////////////////
	// BUFFS
	// //////////////////////////////////

	private void initBuffs() {
		if (m_buffsActive == null) {
			// Six buff slots, allocated once and emptied on every reset.
			m_buffsActive = new short[6];
			m_buffTimers = new int[6];
		}
		ArrayHandler.fillArray(m_buffsActive, -1);
		ArrayHandler.fillArray(m_buffTimers, 0);
	}

	private void updateBuffs(int delta) {
		short[] simBuffsActive = m_buffsActive;
		int[] simBuffsTimers = m_buffTimers;
		byte[] pBuffFlags = d_buffFlags;
		int[] pBuffTimeoutTimes = d_buffTimeouts;
		byte[] pBuffTimeoutBuffs = d_buffTimeoutChains;

		// First pass over the slots: drop buffs whose conditions vanished, unless flag 2 keeps
		// them, and handle timeouts.
		for (int i = 0; i < 6; i++) {
			int buff = simBuffsActive[i];
			if (buff == -1) {
				continue;
			}

			// check for mid-game removal of conditions
			if ((pBuffFlags[buff] & 2) == 0 && buffTriggerConditionsExist(buff) == false) {
				removeActiveBuff(buff);
				continue;
			}

			// check for timeout
			int timeDelay = pBuffTimeoutTimes[buff] * 1000;
			simBuffsTimers[i] += delta;
			if (simBuffsTimers[i] > timeDelay) {
				int buffExit;
				// The timer is clamped at the timeout, so a buff that stays is tested again on
				// every update.
				simBuffsTimers[i] = timeDelay;
				buffExit = pBuffTimeoutBuffs[buff];
				// if no chain, try and remove buff for good, conditions may
				// still exist
				if (buffExit != -1) {
					setBuff(i, buffExit);
				} else {
					if (buffTriggerConditionsExist(buff) == false) {
						removeActiveBuff(buff);
					} else {
						// Buffs 2, 5 and 10 act on timeout while their conditions persist: buff 2
						// kills the player, buff 5 passes out and chains to buff 4, and buff 10
						// raises motive 2 by 50 and then queues action 4 or, in map mode, drains
						// motive 3. Each returns at once, so only one such event happens per
						// update.
						switch (buff) {
						case 2:
							AnimationManager.TextHandler_dynamicString(-11, 814,
									ArrayHandler.Rms_getSimName());
							StateInGame.killPlayer(-11);
							// we want to early exit if we are displaying the last message!
							delayAlerts();
							return;
						case 5:
							StateInGame.passOut();
							// we want to early exit if we are displaying the last message!
							delayAlerts();
							setBuff(i, 4);
							return;
						case 10:
							adjustMotiveLevel(2, 3276800);
							removeActiveBuff(buff);
							if (StateInGame.isMapMode() == false) {
								if (StateInGame.m_playerSim.isReady() == false) {
									StateInGame.m_playerSim.interrupt();
								}
								StateInGame.m_playerSim.queueSimAction(4, null, 0, 0);
							} else {
								Main.m_simData.adjustMotiveLevel(3, -6553600);
							}
							delayAlerts();
							return;
						}
					}
				}
			}
		}

		// ignore trigger if currently dead
		if (StateInGame.m_state == 9) {
			return;
		}

		// update buff messages
		for (int i = 0, len = d_buffCount; i < len; i++) {
			int buff = i;
			// ignore if buff is player triggered or if trigger conditions are
			// not met
			if ((pBuffFlags[buff] & 8) != 0
					|| buffTriggerConditionsExist(buff) == false) {
				continue;
			}
			// Buff 3 becomes buff 6 during phase 48 or while buff 6 is already active. An active
			// buff 6 that keeps triggering has its timer restarted.
			if (buff == 3) {
				if (StateInGame.m_playerSim.getSimPhase() == 48
						|| buffGetActiveSlot(6) != -1) {
					buff = 6;
				}
			}
			int slot = buffGetActiveSlot(buff);
			if (slot == -1) {
				addActiveBuff(buff);
				// we want to early exit every time we add a buff message!
				delayAlerts();
				return;
			} else if (buff == 6) {
				m_buffTimers[slot] = 0;
			}
		}
	}

	private void applyBuffsToMood() {
		int[] simMoodsF = m_moodLevelsF;
		// Rebuilt from zero each time, so the mood depends only on the buffs now active.
		ArrayHandler.fillArray(simMoodsF, 0);
		for (int i = 0; i < 6; i++) {
			int buff = m_buffsActive[i];
			if (buff == -1) {
				continue;
			}
			byte[] mood = d_buffEffectMood[buff];
			byte[] moodAmounts = d_buffEffectMoodAmount[buff];
			int total = mood.length;
			for (int j = 0; j < total; j++) {
				// Whole-unit amounts are shifted into 16.16 before they are summed.
				simMoodsF[mood[j]] += moodAmounts[j] << 16;
			}
		}
		// Only channels 0 and 1 are clipped to ±100; channels 2 and 3 keep the raw sum.
		for (int i = 0; i < 2; i++) {
			simMoodsF[i] = Camera.MathExt_clip(simMoodsF[i], -6553600, 6553600);
		}
		updateMood();
	}

	// all parts of a buff should be initiated here
	private void setBuff(int slot, int buff) {
		// All slot changes go through here, so the motive factor effects always stay paired. The
		// old buff's factors are added back before the new buff's are subtracted, which returns
		// each factor to 1.0 once no buff touches it.
		int buffLast = m_buffsActive[slot];
		m_buffsActive[slot] = (short) buff;
		m_buffTimers[slot] = 0;
		// The sim's visuals end the old buff before starting the new one, including the -1 case.
		StateInGame.m_playerSim.endBuff(buffLast);
		StateInGame.m_playerSim.startBuff(buff);
		// apply motive factor
		byte[][] pBuffEffectMotive = d_buffEffectMotive;
		int[][] pBuffEffectMotiveFactor = d_buffEffectMotiveFactors;

		int[] simMotiveFactors = m_motiveDecayFactorsF;

		if (buffLast != -1) {
			for (int j = 0; j < pBuffEffectMotive[buffLast].length; j++) {
				simMotiveFactors[pBuffEffectMotive[buffLast][j]] += pBuffEffectMotiveFactor[buffLast][j];
			}
		}
		if (buff != -1) {
			for (int j = 0; j < pBuffEffectMotive[buff].length; j++) {
				simMotiveFactors[pBuffEffectMotive[buff][j]] -= pBuffEffectMotiveFactor[buff][j];
			}

			// remove buff if incompatibilities exist
			if (buff == 9) {
				removeActiveBuff(8);
			} else if (buff == 8) {
				removeActiveBuff(9);
			} else if (buff == 3) {
				removeActiveBuff(6);
				removeActiveBuff(7);
				removeActiveBuff(4);
			} else if (buff == 4) {
				removeActiveBuff(3);
			} else if (buff == 6) {
				removeActiveBuff(3);
				removeActiveBuff(7);
			} else if (buff == 1) {
				removeActiveBuff(0);
			} else if (buff == 0) {
				removeActiveBuff(1);
			}

			// buff warnings
			if (buff == 2) {
				StateInGame.showMessageBox(815, 155);
			} else if (buff == 1) {
				StateInGame.showTutorialMessage((byte) 11, 149, 921);
			} else if (buff == 4) {
				StateInGame.showTutorialMessage((byte) 12, 152, 932);
			} else if (buff == 5) {
				StateInGame.showTutorialMessage((byte) 13, 148, 912);
			} else if (buff == 10) {
				StateInGame.showTutorialMessage((byte) 14, 151, 929);
			} else if (buff == 9) {
				StateInGame.showTutorialMessage((byte) 15, 153, 933);
			} else if (buff == 11) {
				StateInGame.showTutorialMessage((byte) 16, 145, 899);
			}
		}

		// The mood is recomputed after every slot change.
		applyBuffsToMood();
	}

	private void addActiveBuff(int buff) {
		int slot = ArrayHandler.indexOf(-1, m_buffsActive);
		// With all six slots full, the new buff is dropped.
		if (slot == -1) {
			return;
		}
		setBuff(slot, buff);
	}

	public void removeActiveBuff(int buff) {
		int slot = ArrayHandler.indexOf(buff, m_buffsActive);
		if (slot == -1) {
			return;
		}
		// Clears the slot through setBuff, so its motive factors are restored.
		setBuff(slot, -1);
	}

	private boolean buffTriggerConditionsExist(int buff) {
		// skip trigger if chain incompatible buff is in action
		int chainBuff = d_buffTimeoutChains[buff];
		// A buff cannot trigger while the buff it chains into is active.
		if (chainBuff != -1 && buffGetActiveSlot(chainBuff) != -1) {
			return false;
		}
		int[] simMotiveLevels = m_motiveLevelsF;
		byte[] pBuffTriggerMotives = d_buffTriggerMotives[buff];
		int[] pBuffTriggerMotiveLevels = d_buffTriggerMotiveLevels[buff];
		int total = pBuffTriggerMotives.length;
		// A buff with no trigger motives always counts as triggered.
		if (total == 0) {
			return true;
		}
		// Any single satisfied trigger is enough. Example: a level of -1310720 triggers while that
		// motive is below 20.
		for (int j = 0; j < total; j++) {
			int motiveIdx = pBuffTriggerMotives[j];
			int levelF = pBuffTriggerMotiveLevels[j];
			int simLevelF = simMotiveLevels[motiveIdx];
			// levels > 0 trigger above the level
			// levels < 0 trigger below the negated level
			if ((levelF > 0 && simLevelF > levelF)
					|| (levelF < 0 && simLevelF < -levelF)) {
				return true;
			}
		}

		return false;
	}

	public int buffGetActiveSlot(int buff) {
		short[] simsBuffActive = m_buffsActive;
		// Slot holding the buff, or -1. Passing -1 finds the first empty slot.
		for (int i = 0; i < 6; i++) {
			if (simsBuffActive[i] == buff) {
				return i;
			}
		}
		return -1;
	}

	// //////////////////////////////////
	// SIMS
	// //////////////////////////////////

	public int getTraitCount() {
		return 17;
	}

	// //////////////////////////////////
	// MOOD
	// //////////////////////////////////

	private void initMoods() {
		if (m_moodLevelsF == null) {
			m_moodLevelsF = new int[4];
		}
		// Every mood channel starts at 25 (1638400).
		ArrayHandler.fillArray(m_moodLevelsF, 1638400);
	}

	private void updateMood() {
		int[] simMoodsF = m_moodLevelsF;

		// Tracks the highest channel, and the lowest channel with its index.
		int maxMood = Integer.MIN_VALUE;

		int minMood = Integer.MAX_VALUE;
		int minMoodType = -1;
		for (int i = 0; i < 4; i++) {
			if (simMoodsF[i] > maxMood) {
				maxMood = simMoodsF[i];
			}
			if (simMoodsF[i] < minMood) {
				minMood = simMoodsF[i];
				minMoodType = i;
			}
		}
		int desc = 478;
		int feeling = maxMood;
		// A low channel below -10 takes priority: below -50 a strong negative description is
		// chosen, else a mild one, each picked by channel. Example: channels {30, -20, 0, 0} give
		// the mild string for channel 1, with level -20.
		if (minMood < -655360) {
			if (minMood < -3276800) {
				switch (minMoodType) {
				case 1:
					desc = 483;
					break;
				case 2:
					desc = 481;
					break;
				case 3:
					desc = 479;
					break;
				default:
					desc = 476;
					break;
				}
			} else {
				switch (minMoodType) {
				case 1:
					desc = 484;
					break;
				case 2:
					desc = 485;
					break;
				case 3:
					desc = 475;
					break;
				default:
					desc = 482;
					break;
				}
			}
			feeling = minMood;
		} else if (maxMood > 655360) {
			if (maxMood > 4915200) {
				desc = 477;
			} else if (maxMood > 2621440) {
				desc = 486;
			} else {
				desc = 480;
			}
			feeling = maxMood;
		}

		m_moodDesc = desc;
		// m_moodLevel is signed: the lowest channel when it won, otherwise the highest.
		m_moodLevel = feeling;
	}

	public int getMoodLevel() {
		return m_moodLevel;
	}

	// //////////////////////////////////
	// RELATIONSHIPS
	// //////////////////////////////////

	private void initRelationships() {
		int totalSims = d_numSims;

		// Allocated once. Row 0 (the player) gets no level, commodity, history or trait arrays,
		// which is why every per-NPC loop starts at 1.
		if (m_currentRelStates == null) {
			byte[] currentRelStates = new byte[totalSims];
			short[] currentRelStateFlags = new short[totalSims];
			int[][] currentRelLevelsF = new int[totalSims][];
			int[][] simCommodiyLevelsF = new int[totalSims][];
			short[][] simActionHistories = new short[totalSims][];
			byte[][] simKnownTraits = new byte[totalSims][];

			for (int i = 1; i < totalSims; i++) {
				// Known-trait counts are sized from each NPC's trait list.
				currentRelLevelsF[i] = new int[d_numRelLevels];
				simCommodiyLevelsF[i] = new int[d_commodityStringIds.length];
				simActionHistories[i] = new short[10];
				simKnownTraits[i] = new byte[d_simTraits[i].length];
			}
			m_currentRelStates = currentRelStates;
			m_currentRelStateFlags = currentRelStateFlags;
			m_currentRelLevelsF = currentRelLevelsF;
			m_commodityLevelsF = simCommodiyLevelsF;
			m_actionHistories = simActionHistories;
			m_knownTraits = simKnownTraits;
		}

		for (int i = 1; i < totalSims; i++) {
			m_currentRelStates[i] = 0;
			m_currentRelStateFlags[i] = 0;
			ArrayHandler.fillArray(m_currentRelLevelsF[i], 0);
			// Action histories use -1 for empty entries, so no real action matches them.
			ArrayHandler.fillArray(m_actionHistories[i], -1);
			ArrayHandler.fillArray(m_knownTraits[i], 0);
		}

		m_commodityTimer = 0;

		m_lastNPC = -1;
		m_lastNPCTimer = 0;
	}

	private void updateRelationships(int delta) {
		// The recent-NPC timer runs on the normal time step, not on delta, so fast-forward does
		// not shorten it.
		if (m_lastNPCTimer < 6000) {
			m_lastNPCTimer += StateInGame.getNormalTimeStep();
			if (m_lastNPCTimer >= 6000) {
				m_lastNPC = -1;
			}
		}

		m_commodityTimer += delta;
		// Commodities are processed on the update where this timer resets, once per more than 3000
		// units.
		if (m_commodityTimer > 3000) {
			m_commodityTimer = 0;
		}

		int total = d_numSims;
		for (int i = 1; i < total; i++) {
			// Relationship triggers are tested for every NPC on every update.
			checkRelationshipTriggers(i);

			if (m_commodityTimer == 0) {
				int commodity = getDominantCommodity(i);

				// Every commodity decays by 5 per commodity tick. A resulting change of the
				// dominant commodity is announced only for the recently met NPC.
				decayCommodities(i, 327680);

				int newCommodity = getDominantCommodity(i);
				if (m_lastNPC == i && m_lastNPCTimer < 6000) {
					if (commodity != newCommodity) {
						AnimationManager.TextHandler_dynamicString(-12,
								d_commodityStringIds[newCommodity],
								getSimName(i));
						StateInGame.showTickerMessage(-12, -1);
					}
				}
			}
		}
	}

	public void setLastNPC(int ID) {
		// Restarts the 6000-unit window during which this NPC counts as recent.
		m_lastNPC = ID;
		m_lastNPCTimer = 0;
	}

	public int getLastNPC() {
		return m_lastNPC;
	}

	public boolean isLastNPCStillRelevant() {
		return m_lastNPCTimer < 6000;
	}

	private void decayCommodities(int ID, int factor) {
		int[] simCommodityLevelsF = m_commodityLevelsF[ID];
		for (int i = 0; i < simCommodityLevelsF.length; i++) {
			// Floors at 0, so decay never makes a commodity negative.
			simCommodityLevelsF[i] -= factor;
			if (simCommodityLevelsF[i] < 0) {
				simCommodityLevelsF[i] = 0;
			}
		}
	}

	private boolean checkRelationshipStranger(int ID) {
		// A first interaction moves a sim out of state 0 into state 1, or into state 2 when
		// friendship is already negative.
		if (m_currentRelStates[ID] == 0) {
			int newState = 1;
			if (m_currentRelLevelsF[ID][0] < 0) {
				newState = 2;
			}
			relationshipStateTransition(ID, newState);
			return true;
		}
		return false;
	}

	public void adjustRelLevels(int id, int deltaFriendship, int deltaRomance) {
		int[] levels = m_currentRelLevelsF[id];
		// Deltas are whole units. Friendship is clipped to ±30, romance to -5 and 30. Example: +3
		// friendship at 29 stops at 30.
		int adjustFriendship = levels[0] + (deltaFriendship << 16);
		int adjustRomance = levels[1] + (deltaRomance << 16);
		levels[0] = Camera.MathExt_clip(adjustFriendship, -1966080, 1966080);
		levels[1] = Camera.MathExt_clip(adjustRomance, -327680, 1966080);
	}

	private boolean checkRelationshipTriggers(int ID) {
		byte relState = m_currentRelStates[ID];
		int[] levels = m_currentRelLevelsF[ID];
		byte[] pRelStateTriggers = d_relStateTriggerToStates[relState];
		byte[] pRelStateTriggerLevels = d_relStateTriggerLevels[relState];
		short[] pRelStateTriggerLeveValues = d_relStateTriggerLevelValues[relState];
		int total = pRelStateTriggers.length;
		// Fires the first trigger whose threshold is met, in table order. A negative threshold
		// needs the level at or below it, a positive one at or above it.
		for (int j = 0; j < total; j++) {
			boolean ok = true;
			int levelSlot = pRelStateTriggerLevels[j];
			int valueLevel = pRelStateTriggerLeveValues[j];

			int simValueF = levels[levelSlot];

			// check if levels have been met
			boolean valueLevelF = (valueLevel < 0);
			valueLevel <<= 16;
			if ((valueLevelF == true && simValueF > valueLevel)
					|| (valueLevelF == false && simValueF < valueLevel)) {
				ok = false;
			}

			if (ok) {
				int newState = pRelStateTriggers[j];
				// negative friendship turns a stranger into an enemy
				if (newState == 1 && levels[0] < 0) {
					newState = 2;
				}
				// The transition zeroes all levels, so at most one transition happens per call.
				relationshipStateTransition(ID, newState);
				return true;
			}
		}
		return false;
	}

	public int[] gatherSocialInfo() {
		// Counts NPCs whose state has flag 1, and otherwise those with flag 2, then appends the
		// kiss and slap totals.
		int[] socialResults = {0, 0, 0, 0};
		for (int i = 1; i < m_currentRelStates.length; i++)
		{
			if ((d_relStateFlags[m_currentRelStates[i]] & 1) != 0) {
				socialResults[0]++;
			}
			else if ((d_relStateFlags[m_currentRelStates[i]] & 2) != 0) {
				socialResults[1]++;
			}
		}
		socialResults[2] = numKissesGiven;
		socialResults[3] = numSlapsGiven;
		return socialResults;
	}

	public void checkFriendGoals(int ID) {
		// check for at least one friend with a discovered trait
		if (isTraitDiscovered(ID, 17)) {
			dreamCompleteEvent(14);
		}

		if (isTraitDiscovered(ID, 19)) {
			dreamCompleteEvent(34);
		}

		if (isTraitDiscovered(ID, 20)) {
			dreamCompleteEvent(46);
		}

		// at least two friends with the same trait
		int total17 = 0;
		int total18 = 0;
		int total19 = 0;
		int total20 = 0;
		byte[] rel = m_currentRelStates;
		// Only NPCs whose state has flag 1 count. Once two share a discovered trait, that trait's
		// dream completes.
		for (int i = 1; i < rel.length; i++) {
			if ((d_relStateFlags[rel[i]] & 1) != 0) {
				if (isTraitDiscovered(i, 17)) {
					total17++;
					if (total17 >= 2) {
						Main.m_simData.dreamCompleteEvent(23);
					}
				}

				if (isTraitDiscovered(i, 19)) {
					total19++;
					if (total19 >= 2) {
						Main.m_simData.dreamCompleteEvent(39);
					}
				}

				if (isTraitDiscovered(i, 18)) {
					total18++;
					if (total18 >= 2) {
						Main.m_simData.dreamCompleteEvent(28);
					}
				}

				if (isTraitDiscovered(i, 20)) {
					total20++;
					if (total20 >= 2) {
						Main.m_simData.dreamCompleteEvent(51);
					}
				}
			}
		}
	}

	private void relationshipStateTransition(int ID, int newState) {
		byte[] rels = m_currentRelStates;
		int stateChanged = rels[ID];
		// Every transition zeroes the level slots, so progress toward the next state starts over.
		rels[ID] = (byte) newState;
		ArrayHandler.fillArray(m_currentRelLevelsF[ID], 0);

		// Gaining flag 0x10 re-checks the friend goals for this sim.
		if (((getRelStateFlags(stateChanged) & 0x10) == 0)
				&& ((getRelStateFlags(newState) & 0x10) != 0)) {
			checkFriendGoals(ID);
		}

		if (((getRelStateFlags(stateChanged) & 8) == 0)
				&& ((getRelStateFlags(newState) & 8) != 0)) {
			// Gaining flag 8 completes dream 5 only in map mode 1 on zoom map 81.
			if ((StateInGame.m_mapMode == 1)
					&& (Main.m_nextZoomMapId == 81)) {
				dreamCompleteEvent(5);
			}
		}

		// State 12 starts an event instead of showing the state message.
		if (newState == 12) {
			Event.triggerEvent(1, -1, ID, 142, -1);
		} else {
			AnimationManager.TextHandler_dynamicString(-11,
					d_relStateToStrings[newState], d_simNameStrings[ID]);
			StateInGame.showMessageBox(-11, getRelStateDescString(newState));
		}

	}

	private boolean actionEffectEvent(int ID, int action, int effectFlags) {
		int newRelState = -1;

		// Actions 90, 91, 100 and 101 set a relationship state directly. 102 and 103 set and clear
		// the invited flag. 104 is a promotion request: refused under effect flag 0x800, otherwise
		// a job offer for the next level unless already at the top. 105 offers to quit.
		if (action == 90) {
			newRelState = 11;
		} else if (action == 91) {
			newRelState = 12;
		} else if (action == 101) {
			newRelState = 13;
		} else if (action == 100) {
			newRelState = 14;
		} else if (action == 102) {
			setSimCurRelStateFlags(ID, 2);
			StateInGame.showMessageBox(507, 523);
		} else if (action == 103) {
			unsetSimCurRelStateFlags(ID, 2);
			StateInGame.showMessageBox(508, 419);
		} else if (action == 104) {
			if ((effectFlags & 0x800) != 0) {
				StateInGame.showMessageBox(648, getSimName(ID));
			} else {
				int career = d_simCareers[0];
				int level = d_simCareerLevels[0];
				// if not maxed out
				if (level < d_careerLevelFlags[career].length - 1) {
					StateInGame.showJobOffer(career, level + 1);
				}
			}
		} else if (action == 105) {
			StateInGame.showQuitJob();
		}

		// actually propagate state transition
		if (newRelState != -1) {
			relationshipStateTransition(ID, newRelState);
			return true;
		}
		return false;
	}

	public void applyCommodity(int ID, int commodityToAdjust, int amount,
			boolean silent) {
		// The dominant commodity is taken before the change so that a shift can be detected.
		int commodity = getDominantCommodity(ID);
		int[] simCommodityLevelsF = m_commodityLevelsF[ID];
		for (int i = 0; i < simCommodityLevelsF.length; i++) {
			// decay all commodities except the one to adjust
			if (i == commodityToAdjust) {
				// The chosen commodity gains whole units, capped at 200 (13107200). Every other
				// commodity loses 10, floored at 0.
				simCommodityLevelsF[commodityToAdjust] += amount << 16;
				if (simCommodityLevelsF[commodityToAdjust] > 13107200) {
					simCommodityLevelsF[commodityToAdjust] = 13107200;
				}
			} else {
				simCommodityLevelsF[i] -= 655360;
				if (simCommodityLevelsF[i] < 0) {
					simCommodityLevelsF[i] = 0;
				}
			}
		}

		int newCommodity = getDominantCommodity(ID);
		// silent is true when the same action just discovered a trait, so two ticker messages do
		// not appear together.
		if (newCommodity != commodity && silent == false) {
			AnimationManager.TextHandler_dynamicString(-12,
					d_commodityStringIds[newCommodity], getSimName(ID));
			StateInGame.showTickerMessage(-12, -1);
			// Commodities 1, 2 and 8 set flag 16, one of the flags that quest conditions test.
			if (newCommodity == 1 || newCommodity == 2 || newCommodity == 8) {
				setSimCurRelStateFlags(ID, 16);
			}
		}
	}

	public void relationshipAction(int[] reactiveInfo, int ID, int ID2,
			int action) {
		int dialogAction = 0;
		short newReaction = -1;
		short newReactionReverse = -1;
		short effectFlags = 0;
		boolean stateChanged = false;
		// Fills reactiveInfo with [dialog action, reaction, reverse reaction]. Three cases: an NPC
		// acting on the player (ID2 0), an NPC acting on an NPC, and the player acting on an NPC
		// (ID 0).
		int actionFlags = d_actionFlags[action];

		if (ID2 == 0) {
			// Unless flag 0x80000 suppresses the reply, action 19 gets dialog 35 with reaction 11,
			// and any other action dialog 19 with reaction 10. Both sims are then marked as
			// interacting.
			if ((actionFlags & 0x80000) == 0) {
				if (action == 19) {
					dialogAction = 35;
					newReaction = 11;
				} else {
					dialogAction = 19;
					newReaction = 10;
				}
			}
			setSimCurRelStateFlags(ID, 1);
			setSimCurRelStateFlags(0, 1);
			if (checkRelationshipStranger(ID)) {
				stateChanged = true;
			}
		} else if (ID != 0) {
			if ((actionFlags & 0x80000) == 0) {
				dialogAction = 20;
				newReaction = 10;
			}
		} else {
			// Picks the effect row that applies to this NPC. -1 means no response, and both
			// branches below then leave the reaction at -1.
			int action_index = calcActionEffect(ID2, action);
			if (action_index == -1) {
				if ((actionFlags & 0x200000) != 0) {
					newReaction = -1;
				} else {
					newReaction = -1;
				}
			} else {
				boolean discoverTrait = false;
				byte trait = d_actionConditionTraits[action][action_index];
				// A row with a trait condition advances discovery of that trait.
				if (trait != -1) {
					discoverTrait = tryDiscoverTrait(ID2, trait);
				}
				// update action history
				short[] histories = m_actionHistories[ID2];
				// Shifts the history, dropping the oldest entry, and records the action at the
				// front.
				for (int i = 9; i > 0; i--) {
					histories[i] = histories[i - 1];
				}
				histories[0] = (short) action;

				// Flag 0x10 ends the interaction. Any other action marks both sides as
				// interacting.
				if ((actionFlags & 0x10) != 0) {
					unsetSimCurRelStateFlags(ID2, 1);
				} else {
					setSimCurRelStateFlags(ID2, 1);
					setSimCurRelStateFlags(0, 1);
				}

				// a sleeping sim without a response is not affected
				newReaction = d_actionResponseActions[action][action_index];
				boolean useAffects = true;
				MapObjectSim sim = StateInGame.findSim(ID2);
				// A sleeping NPC with no response to this row keeps its levels and commodities.
				if (newReaction == -1 && sim != null && sim.isSleeping()) {
					useAffects = false;
				}
				int fl = 0;
				if (useAffects) {
					byte affectFriendship = d_actionAffectFriendships[action][action_index];
					byte affectRomance = d_actionAffectRomances[action][action_index];

					adjustRelLevels(ID2, affectFriendship, affectRomance);

					// The net change in levels sets the dialog intensity below.
					fl = affectFriendship + affectRomance;
					if (affectRomance > 0) {
						dialogAction |= 0x40;
					}

					applyCommodity(ID2,
							d_actionAffectCommodities[action][action_index],
							d_actionAffectCommodityAmounts[action][action_index],
							discoverTrait);
				}
				// Effect flag 8 runs the action's special event. Without it, a promotion request
				// below the top level shows the raise-failure message.
				effectFlags = d_actionEffectFlags[action][action_index];
				if ((effectFlags & 8) != 0) {
					if (actionEffectEvent(ID2, action, effectFlags)) {
						stateChanged = true;
					}
				} else if (action == 104) {
					int career = d_simCareers[0];
					int level = d_simCareerLevels[0];
					if (level < d_careerLevelFlags[career].length - 1) {
						StateInGame.showJobRaiseFail(career, level + 1);
					}
				}
				// Level triggers come first. If none fired, a stranger check runs unless flag
				// 0x200000 skips it.
				if (checkRelationshipTriggers(ID2)) {
					stateChanged = true;
				} else if ((actionFlags & 0x200000) == 0
						&& checkRelationshipStranger(ID2)) {
					stateChanged = true;
				}
				if (stateChanged == true) {
					newReactionReverse = d_relStateEffectAnims[m_currentRelStates[ID2]];
				}
				int level;
				if (newReactionReverse != -1) {
					// The dialog level is centred on 3: 3 plus the net change, clipped to 0 to 6,
					// or exactly 3 when the state changed. Below 3 is marked 0x20, otherwise 0x10.
					// Example: friendship -2 and romance 0 give level 1, so dialog 1 | 0x20 = 33.
					// When the romance bit 0x40 is set, the level is never below 3.
					level = dialogAction | 3;
				} else {
					level = dialogAction | Camera.MathExt_clip(3 + fl, 0, 6);
				}
				if (level < 3) {
					dialogAction = level | 0x20;
				} else {
					dialogAction = level | 0x10;
				}
			}
		}

		if (newReaction != -1) {
			int anim_ID = -1;
			if (ID == 0) {
				anim_ID = ID2;
			} else if (ID2 == 0) {
				anim_ID = ID;
			}

			// A conversation between the player and an NPC raises motive 4 by 15 and makes that
			// NPC the recent one.
			if (anim_ID != -1) {
				adjustMotiveLevel(4, 983040);
				setLastNPC(anim_ID);
			}
		}

		if (ID == 0) {
			if ((effectFlags & 0x1000) != 0) {
				// Quest triggers run for rows with effect flag 0x1000. A state change in the same
				// action suppresses new quests.
				questCheckTriggers(ID2, action, !stateChanged);
			}
		}

		reactiveInfo[0] = dialogAction;
		reactiveInfo[1] = newReaction;
		reactiveInfo[2] = newReactionReverse;
	}

	public int getRelStateDescString(int idx) {
		return d_relStateDescStrings[idx];
	}

	public int getRelStateFlags(int idx) {
		return d_relStateFlags[idx];
	}

	public int getRelState(int ID) {
		return m_currentRelStates[ID];
	}

	public void getRelationshipLevels(int ID, int[] levels) {
		int relState = getRelState(ID);
		int[] simValuesF = m_currentRelLevelsF[ID];
		byte[] pRelStateTriggers = d_relStateTriggerToStates[relState];
		byte[] pRelStateTriggerLevels = d_relStateTriggerLevels[relState];
		short[] pRelStateTriggerLeveValues = d_relStateTriggerLevelValues[relState];

		int levelsIdx = 0;
		int total = pRelStateTriggers.length;
		// Outputs pairs of (target state, 16.16 progress) for triggers whose threshold sign
		// matches the current level's sign, ending with -1. The caller's array needs 2 x triggers
		// + 1 entries. Example: threshold 20 at level 10 gives 0.5 (32768).
		for (int j = 0; j < total; j++) {
			int levelSlot = pRelStateTriggerLevels[j];
			int valueLevel = pRelStateTriggerLeveValues[j];

			int simValue = simValuesF[levelSlot] >> 16;

			if ((valueLevel > 0 && simValue > 0)
					|| (valueLevel < 0 && simValue < 0)) {
				// pairs of target state and progress towards it
				levels[levelsIdx + 0] = pRelStateTriggers[j];
				levels[levelsIdx + 1] = Camera.MathExt_Fdiv(simValue << 16, valueLevel << 16);
				levelsIdx += 2;
			}
		}
		levels[levelsIdx] = -1;
	}

	public boolean isWelcome() {
		// Outside house mode every sim is welcome.
		if (StateInGame.isHouseMode() == false) {
			return true;
		}
		int currentLot = Main.m_simWorld.m_houseId;
		int total = getSimCount();
		for (int i = 1; i < total; i++) {
			if (getSimHome(i) != currentLot) {
				continue;
			}
			// Inside a house, any resident whose state has flag 0x20 lets the player in. Otherwise
			// only the player's own lot (0) does.
			if ((getRelStateFlags(getRelState(i)) & 0x20) != 0) {
				return true;
			}
		}
		return (currentLot == 0);
	}

	public void setSimCurRelStateFlags(int ID, int relStateFlag) {
		m_currentRelStateFlags[ID] |= relStateFlag;
	}

	private void unsetSimCurRelStateFlags(int ID, int relStateFlag) {
		m_currentRelStateFlags[ID] &= ~relStateFlag;
	}

	public boolean getSimCurRelStateFlags(int ID, int relStateFlag) {
		return (m_currentRelStateFlags[ID] & relStateFlag) != 0;
	}

	public int getRelationshipNthCount() {
		// Number of sims whose state is not 0.
		return m_currentRelStates.length
				- ArrayHandler.countOf(0, m_currentRelStates);
	}

	public int getRelationshipNthItem(int n) {
		return ArrayHandler.indexOfNthElement(n, m_currentRelStates, 0);
	}

	public static int getNumQueuedMinigames() {
		int total = 0;
		for (int i = 0; i < StateInGame.m_actionQueueActions.length; i++) {
			// Counts the skill minigame actions waiting in the action queue; the menus block
			// further minigames when any are queued.
			int action = StateInGame.m_actionQueueActions[i];
			if (action == 159 || action == 167 || action == 163
					|| action == 160 || action == 168 || action == 164
					|| action == 161 || action == 169 || action == 165
					|| action == 162 || action == 170 || action == 166) {
				total++;
			}
		}
		return total;
	}

	public void createContextMenu(MapObject object, short[] s, short[] a) {
		// Objects with flag 16384 are sims and get the social menu.
		if (object.getFlag(16384)) {
			createSimContextMenu((MapObjectSim) object, s, a);
		} else {
			createObjectContextMenu(object, s, a);
		}
	}

	private void createSimContextMenu(MapObjectSim object, short[] s, short[] a) {
		int totalActions = d_numActions;
		short[] stringActions = d_actionStringIds;
		int[] flags = d_actionFlags;
		int ID = object.getId();
		boolean sleeping = object.isSleeping();

		// Opening a sim's menu makes it the recent NPC.
		setLastNPC(ID);

		short stringSim = d_simNameStrings[ID];
		// Menus hold the title from menuClear and then paired entries: a string in s and an action
		// in a.
		Main.menuClear(s, stringSim);
		Main.menuClear(a, stringSim);
		// In map mode a sim offers only action 171.
		if (StateInGame.isMapMode()) {
			int simAction = 171;
			Main.menuAppendItem(s, stringActions[simAction]);
			Main.menuAppendItem(a, simAction);
			return;
		}
		for (int i = 0; i < totalActions; i++) {
			// Only actions with flag 1 are social actions. Flag 4 marks actions only for sleeping
			// sims; all others are only for awake sims.
			if ((flags[i] & 1) == 0) {
				continue;
			}
			// filter for sleeping
			if ((flags[i] & 4) == 0 && sleeping) {
				continue;
			}
			if ((flags[i] & 4) != 0 && sleeping == false) {
				continue;
			}
			// filter for default values
			if (stringActions[i] == 557) {
				continue;
			}
			if (stringActions[i] == 38 && StateInGame.isHouseMode() == false) {
				continue;
			}
			boolean allow = true;
			int actionFlags = flags[i];
			// do relationship flag filters
			if ((actionFlags & 8) != 0) {
				allow = getSimCurRelStateFlags(ID, 1) == false;
			} else if ((actionFlags & 0x10) != 0) {
				allow = getSimCurRelStateFlags(ID, 1) == true;
			}
			// persona specific actions
			if ((actionFlags & 0xf000000) != 0) {
				allow = (actionFlags & getPersonaActionFlags()) != 0;
			}
			// filter for actions without a valid response
			if (allow) {
				// An action appears only if this NPC would have a response row for it.
				allow = calcActionEffect(ID, i) != -1;
			}

			// filter by requirements
			if (allow) {
				int career = d_simCareers[0];
				// Flag 0x4000 limits an action to the player's boss, flag 0x8000 to coworkers in
				// the same career.
				if ((actionFlags & 0x4000) != 0) {
					if (career != -1) {
						allow = (getCareerBoss(career) == ID);
					} else {
						allow = false;
					}
				}
				if (allow && (actionFlags & 0x8000) != 0) {
					if (career != -1) {
						allow = (getSimCareer(ID) == career);
					} else {
						allow = false;
					}
				}
			}

			// filter for invitations and homes
			if (allow) {
				int home = Main.m_simWorld.m_houseId;
				int simHome = getSimHome(ID);
				// Both bits together need an invited sim. 0x10000 alone needs the player's lot and
				// a visitor who lives elsewhere. 0x20000 alone needs another lot where this sim
				// lives.
				if ((actionFlags & 0x30000) == 0x30000) {
					allow = getSimCurRelStateFlags(ID, 2);
				} else if ((actionFlags & 0x10000) != 0) {
					allow = ((home == 0) && (simHome != 0));
				} else if ((actionFlags & 0x20000) != 0) {
					allow = ((home != 0) && (simHome == home));
				}
			}

			// filter for known quests
			if (allow) {
				// Quest-finishing actions appear only to the sim holding that quest, and only once
				// its conditions are met.
				if ((actionFlags & 0x800000) != 0) {
					int quest = getQuestForActionFinish(i);
					if (quest >= 0 && quest < m_questSims.length) {
						allow = (m_questSims[quest] == ID && questConditionsSatisfied(quest) == true);
					} else {
						allow = false;
					}
				}
			}

			// filter by specific actions
			if (allow) {
				switch (i) {
				case 90:
					// Action 90 is hidden while any sim is in state 12.
					allow = ArrayHandler.indexOf(12, m_currentRelStates) == -1;
					break;
				case 99: {
					MapObject playerSim = StateInGame.getPlayerSim();
					int dx = Math.abs(object.getPosX() - playerSim.getPosX());
					int dz = Math.abs(object.getPosZ() - playerSim.getPosZ());
					// Action 99 needs the player more than 2097152 world units away, measured as
					// the sum of the X and Z distances.
					allow = dx + dz > 524288 << 2;
					break;
				}
				case 102:
					// Action 102 (invite) is hidden while any sim is already invited.
					allow = ArrayHandler.indexOfFlags(2, m_currentRelStateFlags) == -1;
					break;
				case 103:
					allow = m_currentRelStates[ID] != 12;
					break;
				case 104:
					allow = (d_simCareerLevels[0] < (d_careerLevelFlags[d_simCareers[0]].length - 1));
					break;
				case 159:
				case 160:
				case 161:
				case 162:
				case 167:
				case 168:
				case 169:
				case 170:
					allow = getNumQueuedMinigames() == 0;
					break;
				// Skill minigames with an NPC need rank 1 in their skill (131072 is rank 2), a
				// state above 0 and an empty minigame queue.
				case 163:
					allow = m_skillLevelsF[0] >= 131072
							&& m_currentRelStates[ID] > 0
							&& getNumQueuedMinigames() == 0;
					break;
				case 164:
					allow = m_skillLevelsF[2] >= 131072
							&& m_currentRelStates[ID] > 0
							&& getNumQueuedMinigames() == 0;
					break;
				case 165:
					allow = m_skillLevelsF[1] >= 131072
							&& m_currentRelStates[ID] > 0
							&& getNumQueuedMinigames() == 0;
					break;
				case 166:
					allow = m_skillLevelsF[3] >= 131072
							&& m_currentRelStates[ID] > 0
							&& getNumQueuedMinigames() == 0;
					break;
				}
			}
			if (allow) {
				Main.menuAppendItem(s, stringActions[i]);
				Main.menuAppendItem(a, i);
			}
		}
	}

	private void createObjectContextMenu(MapObject object, short[] s, short[] a) {
		MapObjectSim sim = StateInGame.getPlayerSim();

		short[] stringActions = d_actionStringIds;
		int[] flags = d_actionFlags;
		int string = object.getTypeString();
		Main.menuClear(s, string);
		Main.menuClear(a, string);
		int action;
		int type = object.getType();

		int total = Main.m_simWorld.getObjectActions(type, objectActions);

		// Object flags 0x2000000 and 0x4000000 add actions 118 and 117 at the top while runtime
		// flags 256 and 512 are set.
		int objectFlags = Main.m_simWorld.d_objectFlags[type];
		if ((objectFlags & 0x2000000) != 0 && object.getRuntimeFlag(256)) {
			action = 118;
			Main.menuAppendItem(s, stringActions[action]);
			Main.menuAppendItem(a, action);
		}
		if ((objectFlags & 0x4000000) != 0 && object.getRuntimeFlag(512)) {
			action = 117;
			Main.menuAppendItem(s, stringActions[action]);
			Main.menuAppendItem(a, action);
		}

		for (int i = 0; i < total; i++) {
			action = objectActions[i];

			// sim-only actions are not shown for objects
			if ((flags[action] & 1) != 0) {
				continue;
			}

			// some actions need a free slot on this object
			if (type == 48) {
				// On type 48, actions 128, 129, 130 and 149 need a free slot on the object.
				if (action == 128 || action == 129 || action == 130 || action == 149) {
					if (!object.occupiedIsAnyAvailable()) {
						continue;
					}
				}
			}

			// Action flags test object runtime state: 0x20 needs runtime flag 64 and 0x40 forbids
			// it, 0x80 needs an idle object, 0x100 an active one, and 0x200 and 0x400 forbid
			// runtime flags 256 and 512.
			if ((flags[action] & 0x20) != 0) {
				if (object.getRuntimeFlag(64) == false) {
					continue;
				}
			}

			if ((flags[action] & 0x40) != 0) {
				if (object.getRuntimeFlag(64) == true) {
					continue;
				}
			}

			// filter for idle objects
			if ((flags[action] & 0x80) != 0) {
				if (object.isIdle() == false) {
					continue;
				}
			}

			if ((flags[action] & 0x100) != 0) {
				if (object.isActive() == false) {
					continue;
				}
			}

			if ((flags[action] & 0x200) != 0) {
				if (object.getRuntimeFlag(256) == true) {
					continue;
				}
			}

			if ((flags[action] & 0x400) != 0) {
				if (object.getRuntimeFlag(512) == true) {
					continue;
				}
			}

			// Work flags: 0x1000 needs the player's workplace, 0x2000 also the right time, and
			// 0x800 any place but the workplace.
			if ((flags[action] & 0x1000) != 0) {
				if (isPlaceForWork(object, 0) == false) {
					continue;
				}
			}

			if ((flags[action] & 0x2000) != 0) {
				if (isTimeForWork(object, 0) == false) {
					continue;
				}
			}

			if ((flags[action] & 0x800) != 0) {
				if (isPlaceForWork(object, 0) == true) {
					continue;
				}
			}

			// Flag 0x20000 only at the player's lot, 0x10000 only away from it, the reverse of the
			// sim menu's meaning.
			if ((flags[action] & 0x20000) != 0) {
				if (Main.m_simWorld.m_houseId != 0) {
					continue;
				}
			}

			if ((flags[action] & 0x10000) != 0) {
				if (Main.m_simWorld.m_houseId == 0) {
					continue;
				}
			}

			if ((flags[action] & 0xf000000) != 0) {
				if ((flags[action] & getPersonaActionFlags()) == 0) {
					continue;
				}
			}

			if (action == 137) {
				if (object.getRuntimeFlag(16384) == true) {
					continue;
				}
			}
			if (action == 138) {
				if (object.getRuntimeFlag(32768) == true) {
					continue;
				}
			}

			// An interactive object still counting down to idle offers nothing.
			if ((object.isInteractivity()) && (object.m_switchToIdleTimer > -1)) {
				continue;
			}

			// filter minigames if already a queued minigame
			int numQueued = getNumQueuedMinigames();
			if (action == 159 && m_skillLevelsF[0] < 65536 && numQueued > 0) {
				continue;
			}
			if (action == 160 && m_skillLevelsF[2] < 65536 && numQueued > 0) {
				continue;
			}
			if (action == 161 && m_skillLevelsF[1] < 65536 && numQueued > 0) {
				continue;
			}
			if (action == 162 && m_skillLevelsF[3] < 65536 && numQueued > 0) {
				continue;
			}
			if ((action == 163 || action == 167 || action == 159) && numQueued > 0) {
				continue;
			}
			if ((action == 164 || action == 168 || action == 160) && numQueued > 0) {
				continue;
			}
			if ((action == 165 || action == 169 || action == 161) && numQueued > 0) {
				continue;
			}
			if ((action == 166 || action == 170 || action == 162) && numQueued > 0) {
				continue;
			}

			// Action 158 is hidden during an interaction and at the player's own lot.
			if (action == 158
					&& (getSimCurRelStateFlags(0, 1) || Main.m_simWorld.m_houseId == 0)) {
				continue;
			}

			if (action == 157) {
				int tileX = Main.m_simWorld.coordWorldToWorldTileX(sim.getPosX());
				int tileZ = Main.m_simWorld.coordWorldToWorldTileZ(sim.getPosZ());
				int attribute = Main.m_simWorld.getAttribute(tileX, tileZ);
				// Action 157 is hidden when the player's tile has attribute bit 0x10.
				if ((attribute & 0x10) != 0) {
					continue;
				}
			}

			Main.menuAppendItem(s, stringActions[action]);
			Main.menuAppendItem(a, action);
		}

		if ((objectFlags & 0x1000) != 0) {
			// Objects with flag 0x1000 add action 111 unless the player already occupies this
			// object, but always in map mode 2.
			MapObject ob = sim.getOccupiedObject();
			if (ob == null || (ob != null && ob.equals(object) == false)
					|| StateInGame.m_mapMode == 2) {
				action = 111;
				Main.menuAppendItem(s, stringActions[action]);
				Main.menuAppendItem(a, action);
			}
		}

		// Index 0 holds the item count, so an empty menu gets a single fallback entry with action
		// -4.
		if (s[0] == 0) {
			Main.menuAppendItem(s, 43);
			Main.menuAppendItem(a, -4);
		}

	}

	public void compactContextMenu(short[] s, short[] a, short[] am) {
		// Reads a built menu, am, whose count is at index 0, title at 1 and actions from 5. Groups
		// with two or more actions collapse into one group entry, with action -2, added once.
		Main.menuClear(s, am[1]);
		Main.menuClear(a, 557);
		short[] actions = d_actionStringIds;
		short[] groupMap = d_actionGroupStringIds;

		short total = am[0];
		for (int i = 0; i < total; i++) {
			short action = am[5 + i];
			short group = groupMap[action];

			if (group != 557 && countContextMenuGroup(am, group) >= 2) {
				if (Main.menuContains(s, group) == false) {
					Main.menuAppendItem(s, group);
					Main.menuAppendItem(a, -2);
				}
			} else {
				Main.menuAppendItem(s, actions[action]);
				Main.menuAppendItem(a, action);
			}
		}
	}

	private int countContextMenuGroup(short[] menu, int group) {
		short[] groupMap = d_actionGroupStringIds;
		int total = 0;
		// Counts the menu's actions that share a group string.
		short size = menu[0];
		for (int i = 0; i < size; i++) {
			if (groupMap[menu[5 + i]] == group) {
				total++;
			}
		}
		return total;
	}

	public void filterContextMenu(short[] s, short[] a, short[] am, int group) {
		// Expands one collapsed group: lists only that group's actions, under the group's title.
		Main.menuClear(s, group);
		Main.menuClear(a, group);
		short[] actions = d_actionStringIds;
		short[] groupMap = d_actionGroupStringIds;

		short total = am[0];
		for (int i = 0; i < total; i++) {
			short action = am[5 + i];
			if (groupMap[action] != group) {
				continue;
			}
			Main.menuAppendItem(s, actions[action]);
			Main.menuAppendItem(a, action);
		}

	}

	public void createCallContextMenu(short[] s, short[] a, int action) {
		short stringAction = d_actionStringIds[action];
		Main.menuClear(s, stringAction);
		Main.menuClear(a, stringAction);

		// Lists sims already met who do not live at the current lot, each paired with the same
		// action.
		for (int i = 1; i < d_numSims; i++) {
			if (m_currentRelStates[i] == 0) {
				continue;
			}
			if (getSimHome(i) == Main.m_simWorld.m_houseId) {
				continue;
			}
			Main.menuAppendItem(s, d_simNameStrings[i]);
			Main.menuAppendItem(a, action);
		}
	}

	public int getDominantCommodity(int ID) {
		int[] values = m_commodityLevelsF[ID];
		int total = values.length;
		// Only values above 0 can win, and ties keep the lower index. When all are zero the result
		// is commodity 3.
		int commodity = 3;
		int maxValue = 0;
		for (int i = 0; i < total; i++) {
			if (values[i] > maxValue) {
				maxValue = values[i];
				commodity = i;
			}
		}
		return commodity;
	}

	private int relStateToRelStateBit(int relState) {
		// State s maps to bit s + 1, so bit 0 stays free for the inverted-mask marker. Example:
		// state 5 is 64.
		return 1 << (relState + 1);
	}

	private boolean checkActionHistory(int ID, int action, int targetCount,
			int historyRange) {
		short[] histories = m_actionHistories[ID];

		int count = 0;
		// True once the action appears targetCount times within the newest historyRange entries.
		for (int i = 0; i < historyRange; i++) {
			if (histories[i] == action) {
				count++;
				if (count >= targetCount) {
					return true;
				}
			}
		}
		return false;
	}

	private int calcActionEffect(int ID, int action) {
		int dominantComodity = getDominantCommodity(ID);
		int relBitThis = relStateToRelStateBit(m_currentRelStates[ID]);

		// find a suitable response
		// action responses are prioritized so that generalized responses are
		// at the front and more specialized ones are at the back.
		byte[] conditionsCommodity = d_actionConditionCommodities[action];
		byte[] conditionsTraits = d_actionConditionTraits[action];
		int[] conditionsRelstates = d_actionConditionRelStates[action];
		short[] effectFlags = d_actionEffectFlags[action];

		// check for trigger condition
		for (int idx = conditionsCommodity.length - 1; idx >= 0; idx--) {

			// check for commodity match
			byte commodity = conditionsCommodity[idx];
			if (commodity != -1 && commodity != dominantComodity) {
				continue;
			}

			// check for trait based interactions
			byte trait = conditionsTraits[idx];
			if (trait != -1) {
				if (hasSimGotTrait(ID, trait) == -1) {
					continue;
				}
			}

			// check for relstate match
			int matchRelState = conditionsRelstates[idx];

			if (matchRelState != 0) {
				boolean allow = (matchRelState & relBitThis) != 0;

				if (allow == false) {
					continue;
				}
			}

			// repeat responses only apply once the action has been repeated
			short flags = effectFlags[idx];
			// Repeat rows need the action repeated: bit 1 needs 2 in the last 4, bit 4 needs 6 in
			// the last 10, otherwise 3 in the last 6. During relationshipAction the history does
			// not yet hold the current use.
			if ((flags & 7) != 0) {
				int count = 3;
				int range = 6;
				if ((flags & 1) != 0) {
					count = 2;
					range = 4;
				} else if ((flags & 4) != 0) {
					count = 6;
					range = 10;
				}

				if (checkActionHistory(ID, action, count, range) == false) {
					continue;
				}
			}

			// check stats filter
			int skill = -1;
			// With several skill bits set, the last tested one wins. The row needs rank 1, or rank
			// 3 with 0x100.
			if ((flags & 0x10) != 0) {
				skill = 0;
			}
			if ((flags & 0x20) != 0) {
				skill = 2;
			}
			if ((flags & 0x40) != 0) {
				skill = 1;
			}
			if ((flags & 0x80) != 0) {
				skill = 3;
			}
			if (skill != -1) {
				int skillLevel = 65536;
				if ((flags & 0x100) != 0) {
					skillLevel = 196608;
				}
				if (m_skillLevelsF[skill] < skillLevel) {
					continue;
				}
			}

			// check buff filter
			if ((flags & 0x600) != 0) {
				if ((flags & 0x400) != 0) {
					if (buffTriggerConditionsExist(4) == false) {
						continue;
					}
				} else {
					if (buffTriggerConditionsExist(1) == false) {
						continue;
					}
				}
			}

			// check to see if conditions are met to promote
			if (action == 104 && (flags & 8) != 0) {
				if ((flags & 0x800) == 0) {
					byte career = d_simCareers[0];
					if (career == -1) {
						continue;
					}
					int level = d_simCareerLevels[0];
					// can we be promoted to the next level?
					if (level >= d_careerLevelDescStrings[career].length - 1) {
						continue;
					}
					if (careerRequirementsMet(career, level + 1) == false) {
						continue;
					}
				}
			}

			return idx;
		}
		return -1;
	}

	public boolean actionAccept(int ID, int ID2, int action) {
		if (ID == 0) {
			int idx = calcActionEffect(ID2, action);
			// The player's action is refused when the chosen row carries 0x800.
			if ((d_actionEffectFlags[action][idx] & 0x800) != 0) {
				return false;
			}
		}
		return true;
	}

	public int getActionTalkIcon(int action) {
		// set up conditions
		int iconFlags = 1;
		// Picks the icon flags for the action; unlisted actions use 1.
		switch (action) {
		case 19:
		case 20:
		case 28:
		case 95:
		case 96:
		case 97:
			iconFlags = 16;
			break;
		case 65:
			iconFlags = 4;
			break;
		case 66:
			iconFlags = 64;
			break;
		case 81:
		case 82:
		case 83:
			iconFlags = 32;
			break;
		case 99:
			iconFlags = 8;
			break;
		case 145:
			iconFlags = 256;
			break;
		}

		// find common matches ends in default if not match
		int total = 0;
		// Counts the icons whose flags share a bit with iconFlags, then picks one uniformly.
		// Example: flags 4 match the icons paired with 5 and 261, giving icon 2 or 19. Flags 8
		// match none and give 359.
		for (int i = 0; i < SPEECHICONS.length; i += 2) {
			if ((iconFlags & SPEECHICONS[i + 1]) != 0) {
				total++;
			}
		}
		if (total <= 0) {
			return 359;
		}
		// get random option
		int rnd = Main.rand(0, total - 1);
		int slot = 0;
		for (int i = 0; i < SPEECHICONS.length; i += 2) {
			if ((iconFlags & SPEECHICONS[i + 1]) != 0) {
				if (slot == rnd) {
					return SPEECHICONS[i];
				}
				slot++;
			}
		}
		return 359;
	}

	// //////////////////////////////////
	// CHANCE
	// //////////////////////////////////

	private boolean chanceCardAppropriate(int idx) {
		byte resultNo1 = d_chanceCardResultNo1s[idx];
		byte resultNo2 = d_chanceCardResultNo2s[idx];
		byte resultYes1 = d_chanceCardResultYes1s[idx];
		byte resultYes2 = d_chanceCardResultYes2s[idx];

		int career = getSimCareer(0);
		int level = getSimCareerLevel(0);
		// Demotion cards are skipped at level 0, promotion cards within the top three levels. A
		// career must be held, since the level count is read by career.
		if ((resultNo1 == 2 || resultNo2 == 2 || resultYes1 == 2 || resultYes2 == 2)
				&& level == 0) {
			GlobalConstants.PMDebug_println("avoiding demotion card");
			return false;
		}
		// avoid promotion near the top job levels
		if ((resultNo1 == 1 || resultNo2 == 1 || resultYes1 == 1 || resultYes2 == 1)
				&& level >= d_careerLevelDescStrings[career].length - 3) {
			GlobalConstants.PMDebug_println("avoiding promotion card");
			return false;
		}
		return true;
	}

	public int getChanceCardForWork() {
		// avoid some cards
		int idx;
		// Redraws at random until a card passes chanceCardAppropriate.
		do {
			idx = Main.rand(0, d_chanceCardPrompts.length - 1);
			GlobalConstants.PMDebug_println(2, "trying card: {0}", idx);
		} while (chanceCardAppropriate(idx) == false);
		GlobalConstants.PMDebug_println(2, "final card: {0}", idx);
		return idx;
	}

	public int getChanceCardOutcome(int idx, boolean success) {
		// Success gives type 0 below the yes percent, else 1. Failure gives type 2 below the no
		// percent, else 3. Example: yes 60 with a roll of 45 gives 0.
		int chance = Main.randPercent();
		if (success) {
			return chance < d_chanceCardYesPercents[idx] ? 0 : 1;
		}
		return chance < d_chanceCardNoPercents[idx] ? 2 : 3;
	}

	public int getChanceCardPromptString(int idx) {
		return d_chanceCardPrompts[idx];
	}

	public int getChanceCardOutcomeString(int idx, int type) {
		// The types match getChanceCardOutcome: 0 and 1 are the yes results, 2 and 3 the no
		// results.
		switch (type) {
		case 0:
			return d_chanceCardResultYes1Strings[idx];
		case 1:
			return d_chanceCardResultYes2Strings[idx];
		case 2:
			return d_chanceCardResultNo1Strings[idx];
		case 3:
			return d_chanceCardResultNo2Strings[idx];
		}
		return d_chanceCardResultYes1Strings[idx];
	}

	public void performChanceCardOutcome(int idx, int type) {
		byte outcome;
		switch (type) {
		case 0:
			outcome = d_chanceCardResultYes1s[idx];
			break;
		case 1:
			outcome = d_chanceCardResultYes2s[idx];
			break;
		case 2:
			outcome = d_chanceCardResultNo1s[idx];
			break;
		case 3:
			outcome = d_chanceCardResultNo2s[idx];
			break;
		default:
			outcome = d_chanceCardResultYes1s[idx];
			break;
		}

		int career = d_simCareers[0];
		int level = d_simCareerLevels[0];
		int newLevel = level + 1;
		// Outcome codes: 1 promotion, 2 demotion, 3 fired, 4 a career-specific item, 5 a bonus of
		// 1000 counted as earned.
		switch (outcome) {
		// job actions
		case 1:
			careerAcceptJob(career, newLevel);
			m_numTimesPromoted++;
			break;
		case 2:
			careerAcceptJob(career, level - 1);
			break;
		case 3:
			careerAcceptJob(-1, 0);
			m_numTimesFired++;
			break;
		case 4: {
			int item = -1;
			int amount = 1;
			switch (career) {
			case 0:
				item = 43;
				break;
			case 1:
				item = 36;
				break;
			case 2:
				item = 52;
				break;
			case 3:
				item = 57;
				break;
			}
			adjustInventory(item, amount);
			break;
		}
		case 5:
			adjustMoney(1000, 0);
			break;
		}
	}

	// //////////////////////////////////
	// QUEST
	// //////////////////////////////////

	private void initQuests() {
		// Sized to the quest table once, then cleared so that no quest is held and none has a
		// start time.
		if (m_questSims == null) {
			m_questSims = new byte[d_questPrompts.length];
			m_questTimes = new int[d_questPrompts.length];
		}
		ArrayHandler.fillArray(m_questSims, -1);
		ArrayHandler.fillArray(m_questTimes, -1);
	}

	public int getQuestPromptString(int quest) {
		return d_questPrompts[quest];
	}

	public int getQuestMessageString(int quest) {
		return d_questMessages[quest];
	}

	private int getQuestForActionFinish(int action) {
		return ArrayHandler.indexOf(action, d_questFinishActions);
	}

	private void questCheckTriggers(int ID, int action2, boolean allowTrigger) {
		int timeNow = getGameTimeAbs();
		int curTime;
		boolean retrigger;

		// Walks this sim's quests. A quest the sim already holds either finishes on its finish
		// action or waits one day before it can retrigger. A quest held by another sim is skipped.
		byte[] pCheckQuests = d_simQuests[ID];
		int total = pCheckQuests.length;
		for (int i = 0; i < total; i++) {
			int questId = pCheckQuests[i];
			curTime = m_questTimes[questId];

			retrigger = false;

			// see if we are retriggering a sim currently present
			boolean simPresent = (m_questSims[questId] == ID);
			if (simPresent == true) {
				if (d_questFinishActions[questId] == action2) {
					StateInGame.triggerFetchQuestEnd(questId, ID);
					return;
				}
				// allow the quest to be triggered again once enough time has passed
				if (timeNow - curTime < 1440) {
					GlobalConstants.PMDebug_println("skip sim currently active");
					continue;
				}
				retrigger = true;
				GlobalConstants.PMDebug_println("retrigger?");
			} else if (m_questSims[questId] != -1) {
				GlobalConstants.PMDebug_println("skip active");
				continue;
			}

			// check to see if triggering is suppressed
			if (allowTrigger == false) {
				GlobalConstants.PMDebug_println("skip supressed");
				continue;
			}

			// a new quest starts only if the action triggers it, no other
			// quest of this sim is active, enough time has passed and the
			// dice roll allows it
			if (ArrayHandler.indexOf(action2, d_questTriggerActions[questId]) == -1) {
				continue;
			}

			if (retrigger == false) {
				if (ArrayHandler.indexOf(ID, m_questSims) != -1) {
					GlobalConstants.PMDebug_println("other active");
					continue;
				}

				if (curTime != -1) {
					if (timeNow - curTime < 1440) {
						GlobalConstants.PMDebug_println("skip time");
						continue;
					}
				}

				if (Main.randPercent() < 70) {
					GlobalConstants.PMDebug_println("skip chance");
					continue;
				}
			}

			// Starts at most one quest per call.
			m_questTimes[questId] = getGameTimeAbs();
			questStart(questId, ID);
			return;
		}
	}

	private void questStart(int idx, int ID) {
		// Records the holder before the UI is triggered.
		m_questSims[idx] = (byte) ID;
		StateInGame.triggerFetchQuest(idx, ID);
		// hack to clear flags
		switch (idx) {
		case 5:
			unsetSimCurRelStateFlags(5, 4);
			break;
		case 7:
			unsetSimCurRelStateFlags(4, 16);
			break;
		case 8:
			unsetSimCurRelStateFlags(4, 4);
			break;
		case 10:
			unsetSimCurRelStateFlags(6, 16);
			break;
		case 11:
			unsetSimCurRelStateFlags(6, 4);
			break;
		case 15:
			unsetSimCurRelStateFlags(11, 16);
			break;
		case 16:
			unsetSimCurRelStateFlags(11, 4);
			break;
		case 18:
			unsetSimCurRelStateFlags(12, 8);
			break;
		case 25:
			unsetSimCurRelStateFlags(19, 32);
			break;
		case 26:
			unsetSimCurRelStateFlags(20, 64);
			break;
		case 27:
			unsetSimCurRelStateFlags(15, 8);
			break;
		case 28:
			unsetSimCurRelStateFlags(20, 4);
			break;
		case 29:
			unsetSimCurRelStateFlags(19, 16);
			break;
		case 30:
			unsetSimCurRelStateFlags(15, 4);
			break;
		case 31:
			unsetSimCurRelStateFlags(21, 32);
			break;
		case 33:
			unsetSimCurRelStateFlags(14, 32);
			break;
		case 34:
			unsetSimCurRelStateFlags(18, 4);
			break;
		case 35:
			unsetSimCurRelStateFlags(18, 16);
			break;
		}
	}

	public void questCompleted(int idx) {
		// check rewards
		int money = d_questRewardCash[idx];
		if (money != 0) {
			adjustMoney(money, -1);
		}
		// adjust inventory
		int inv = d_questGiveItem[idx];
		if (inv != -1) {
			adjustInventory(inv, -1);
		}

		// Frees the quest, and the timestamp begins the one-day cooldown before it can start
		// again.
		m_questSims[idx] = -1;
		m_questTimes[idx] = getGameTimeAbs();
	}

	private boolean questConditionsSatisfied(int idxAction) {
		int questIdx = idxAction;
		short[] relStateFlags = m_currentRelStateFlags;

		// The listed quests test a relationship flag on a fixed sim. Any other quest is satisfied
		// by holding its give item.
		switch (questIdx) {
		case 5:
			return ((relStateFlags[5] & 4) != 0);
		case 7:
			return ((relStateFlags[4] & 0x10) != 0);
		case 8:
			return ((relStateFlags[4] & 4) != 0);
		case 10:
			return ((relStateFlags[6] & 0x10) != 0);
		case 11:
			return ((relStateFlags[6] & 4) != 0);
		case 15:
			return ((relStateFlags[11] & 0x10) != 0);
		case 16:
			return ((relStateFlags[11] & 4) != 0);
		case 18:
			return ((relStateFlags[12] & 8) != 0);
		case 25:
			return ((relStateFlags[19] & 0x20) != 0);
		case 26:
			return ((relStateFlags[20] & 0x40) != 0);
		case 27:
			return ((relStateFlags[15] & 8) != 0);
		case 28:
			return ((relStateFlags[20] & 4) != 0);
		case 29:
			return ((relStateFlags[19] & 0x10) != 0);
		case 30:
			return ((relStateFlags[15] & 4) != 0);
		case 31:
			return ((relStateFlags[21] & 0x20) != 0);
		case 33:
			return ((relStateFlags[14] & 0x20) != 0);
		case 34:
			return ((relStateFlags[18] & 4) != 0);
		case 35:
			return ((relStateFlags[18] & 0x10) != 0);
		}
		return (getInventoryCount(d_questGiveItem[questIdx]) > 0);
	}

	// //////////////////////////////////
	// SIM
	// //////////////////////////////////

	private void initSims() {
		int playerTraits = d_simTraits[0].length;
		// The player's trait row is forced to five slots, all empty, when the table row has
		// another length.
		if (playerTraits != 5) {
			d_simTraits[0] = new byte[5];
			ArrayHandler.fillArray(d_simTraits[0], -1);
		}
	}

	public int getSimCount() {
		return d_numSims;
	}

	public int getSimName(int ID) {
		return d_simNameStrings[ID];
	}

	public int getSimPartner(int ID) {
		return d_simPartners[ID];
	}

	public int getSimMacromapColor(int ID) {
		return d_simMacromapColors[ID];
	}

	public int getSimAttribute(int ID, int attr) {
		// -1 falls back to the player's row.
		if (ID == -1) {
			ID = 0;
		}
		return d_simAttributes[ID][attr];
	}

	public int getSimHome(int ID) {
		// invited sims count as being at the player's home
		if (getSimCurRelStateFlags(ID, 2)) {
			return 0;
		}

		return d_simHomes[ID];
	}

	public int getSimCareer(int ID) {
		return d_simCareers[ID];
	}

	public int getSimCareerLevel(int ID) {
		return d_simCareerLevels[ID];
	}

	public void setPlayerSimAttribute(int attr, int value) {
		d_simAttributes[0][attr] = (byte) value;
	}

	public boolean hasSimGotFlag(int ID, int flag) {
		return (d_simFlags[ID] & flag) != 0;
	}

	public int hasSimGotTrait(int ID, int trait) {
		// Slot of the trait in the sim's list, or -1.
		return ArrayHandler.indexOf(trait, d_simTraits[ID]);
	}

	public boolean isTraitDiscovered(int ID, int trait) {
		int slot = hasSimGotTrait(ID, trait);
		if (slot != -1) {
			// A trait is known once its count reaches 3.
			return m_knownTraits[ID][slot] >= 3;
		}
		return false;
	}

	public boolean tryDiscoverTrait(int ID, int trait) {
		byte[] knownTraits = m_knownTraits[ID];
		int slot = hasSimGotTrait(ID, trait);
		// Each call adds one, up to 3. Only the call that reaches 3 announces the trait, completes
		// dream 16, re-checks friend goals for a sim whose state has flag 1, and returns true.
		if (slot != -1 && knownTraits[slot] < 3) {
			knownTraits[slot]++;
			if (knownTraits[slot] == 3) {
				AnimationManager.TextHandler_dynamicString(-12, 266, getSimName(ID),
						d_traitDescStrings[trait]);
				StateInGame.showTickerMessage(-12, -1);
				dreamCompleteEvent(16);
				if ((getRelStateFlags(m_currentRelStates[ID]) & 1) != 0) {
					checkFriendGoals(ID);
				}
				return true;
			}
		}
		return false;
	}

	public int getSimTraitCount(int ID) {
		return d_simTraits[ID].length;
	}

	public int getSimTrait(int ID, int slot) {
		return d_simTraits[ID][slot];
	}

	public int getNumPlayerTraits() {
		byte[] traits = d_simTraits[0];
		// Slots left at -1 are not counted.
		int count = traits.length - ArrayHandler.countOf(-1, traits);
		return count;
	}

	public void traitPlayerAdd(int trait) {
		// Adding a held trait does nothing. Any excluded trait is removed first, so its slot can
		// be reused. A full row takes nothing.
		if (hasSimGotTrait(0, trait) != -1) {
			return;
		}
		// remove exclude
		int exclude = d_traitExcludes[trait];
		if (exclude != -1) {
			traitPlayerRemove(exclude);
		}
		int slot = hasSimGotTrait(0, -1);
		if (slot != -1) {
			d_simTraits[0][slot] = (byte) trait;
		}
	}

	public void traitPlayerRemove(int trait) {
		int slot = hasSimGotTrait(0, trait);
		if (slot != -1) {
			d_simTraits[0][slot] = -1;
		}
	}

	public int getSimByName(int name) {
		return ArrayHandler.indexOf(name, d_simNameStrings, 1);
	}

	public boolean acceptInvitation(int ID) {
		// Friends (state flag 1) accept only outside their sleep window and while off duty.
		if ((getRelStateFlags(m_currentRelStates[ID]) & 1) != 0
				&& (getTimeFlags(ID) & 0x10) == 0
				&& (getTimeFlags(ID) & 8) != 0) {
			return true;
		}
		return false;
	}

	// //////////////////////////////////
	// UPDATE
	// //////////////////////////////////

	public void update(int delta, boolean allowDelayed) {
		// note we are updating time regardless of delay
		updateGameTime(delta);
		// The clock always runs. The other systems pause while an alert delay is active.
		if (isDelayed() == false) {
			updateMotives(delta);
			updateBuffs(delta);
			updateRelationships(delta);
			updateDreams(delta);
		}
		// The delay counts down only on updates where it is active, so the systems resume the
		// update after it reaches 0.
		if (isDelayed()) {
			m_timeoutDelay = Math.max(m_timeoutDelay - delta, 0);
		}
	}

	public void newScene() {
		setFastforward(false);
		setLastNPC(-1);

		// Drops one-tick motive adjustments left from the previous scene.
		ArrayHandler.fillArray(m_motiveDecayAdjustsF, 0);

		// clear the entire relationship list
		for (int i = 1; i < d_numSims; i++) {
			unsetSimCurRelStateFlags(i, 1);
			ArrayHandler.fillArray(m_commodityLevelsF[i], 0);
			ArrayHandler.fillArray(m_actionHistories[i], -1);
		}
		unsetSimCurRelStateFlags(0, 1);
		delayAlerts();
	}

	public void delayAlerts() {
		m_timeoutDelay = 2500;
	}

	public boolean isDelayed() {
		return m_timeoutDelay != 0;
	}

	// //////////////////////////////////
	// NEW GAME
	// //////////////////////////////////

	public void newGame() {
		// unlock personality dream
		int maxTasks = getTaskCount();
		// Must run after the persona is chosen. The persona's goals are marked discovered, and
		// that persona's skill starts at rank 1 with one starting item. With persona -1 neither
		// happens.
		int personaFlags = getPersonaFlags();
		for (int i = 0; i < maxTasks; i++) {
			if ((getTaskFlags(i) & personaFlags) == 0) {
				continue;
			}
			ArrayHandler.Rms_setGoalDiscovered(i);
		}

		int initSkill = -1;
		int initItem = -1;
		switch (m_persona) {
		case 0:
			initSkill = 0;
			initItem = 0;
			break;
		case 1:
			initSkill = 1;
			initItem = 14;
			break;
		case 2:
			initSkill = 2;
			initItem = 7;
			break;
		case 3:
			initSkill = 3;
			initItem = 21;
			break;
		}
		if (initSkill > -1 && initItem > -1) {
			m_skillLevelsF[initSkill] = 1 << 16;
			adjustInventory(initItem, 1);
		}

		// The quick link for object type 100 starts as visited.
		setQuickLinkVisited(100);
	}

	// //////////////////////////////////
	// SAVE/ LOAD
	// //////////////////////////////////

	private void initObjectValues() {
		// One hundred keyed slots, allocated once. Ids use -1 for free slots.
		if (m_objectStateIds == null) {
			m_objectStateIds = new short[100];
			m_objectStateValues = new int[100];
			m_objectStateTimes = new int[100];
		}
		ArrayHandler.fillArray(m_objectStateIds, -1);
		ArrayHandler.fillArray(m_objectStateValues, 0);
		ArrayHandler.fillArray(m_objectStateTimes, 0);
	}

	public void saveObjectValue(int type, int ID, int value) {
		// In map modes 1 and 2 the key type becomes the zoom map ID or 83, so state is stored per
		// map. The same remap runs in the get, time and remove methods.
		if (StateInGame.m_mapMode == 1) {
			type = Main.m_nextZoomMapId;
		} else if (StateInGame.m_mapMode == 2) {
			type = 83;
		}

		// Example: type 3 and ID 7 give key 775. The key is narrowed to a short, so it must fit in
		// 16 bits.
		int typeID = (type << 8) | ID;
		int obIdx = ArrayHandler.indexOf(typeID, m_objectStateIds);
		// Storing 0 removes the entry; other values reuse the key's slot or take the first free
		// one, along with a timestamp.
		if (value == 0 && obIdx != -1) {
			removeObjectValue(type, ID);
		} else {
			if (obIdx == -1) {
				obIdx = ArrayHandler.indexOf(-1, m_objectStateIds);
			}
			m_objectStateIds[obIdx] = (short) typeID;
			m_objectStateValues[obIdx] = value;
			m_objectStateTimes[obIdx] = getGameTimeAbs();
		}

	}

	public int getObjectValue(int type, int ID) {
		if (StateInGame.m_mapMode == 1) {
			type = Main.m_nextZoomMapId;
		} else if (StateInGame.m_mapMode == 2) {
			type = 83;
		}

		int obIdx = ArrayHandler.indexOf((type << 8) | ID, m_objectStateIds);
		if (obIdx == -1) {
			// A missing key reads as 0, the same as a stored 0.
			return 0;
		}
		return m_objectStateValues[obIdx];
	}

	public int getObjectValueTime(int type, int ID) {
		if (StateInGame.m_mapMode == 1) {
			type = Main.m_nextZoomMapId;
		} else if (StateInGame.m_mapMode == 2) {
			type = 83;
		}

		int obIdx = ArrayHandler.indexOf((type << 8) | ID, m_objectStateIds);
		if (obIdx == -1) {
			// A missing key gives -1 as its time.
			return -1;
		}
		return m_objectStateTimes[obIdx];
	}

	public void removeObjectValue(int type, int ID) {
		if (StateInGame.m_mapMode == 1) {
			type = Main.m_nextZoomMapId;
		} else if (StateInGame.m_mapMode == 2) {
			type = 83;
		}
		int obIdx = ArrayHandler.indexOf((type << 8) | ID, m_objectStateIds);
		if (obIdx != -1) {
			m_objectStateIds[obIdx] = -1;
			m_objectStateValues[obIdx] = 0;
			m_objectStateTimes[obIdx] = 0;
		}
	}

	public void chooseProducible() {
		int career = getSimCareer(0);
		// are we allowed to pick producibles
		int careerLevelFlags = getCareerLevelFlagsPlayer();
		// Only levels with flag 0x20 produce items. Otherwise the game moves straight to state 5.
		if ((careerLevelFlags & 0x20) == 0) {
			StateInGame.stateTransition(5);
			return;
		}
		int rnd = Main.randPercent();
		short idx = -1;
		// this code ensures that we modify inventory only if a correct item has
		// been selected
		if (rnd < d_careerProducible1Chance[career]) {
			if (adjustInventory(d_careerProducible1[career], 1) > 0) {
				idx = d_careerProducible1[career];
			} else {
				idx = -1;
			}
		} else if (rnd < d_careerProducible1Chance[career]
				+ d_careerProducible2Chance[career]) {
			if (adjustInventory(d_careerProducible2[career], 1) > 0) {
				idx = d_careerProducible2[career];
			} else {
				idx = -1;
			}
		}
		if (idx != -1) {
			AnimationManager.TextHandler_dynamicString(-11, 941,
					Main.m_simWorld.d_itemDescStringIds[idx]);
			StateInGame.showMessageBox(-11, 942, 7);
			numProduciblesProduced++;
		} else {
			StateInGame.stateTransition(5);
		}
	}

	public void resetRMSGameData() {
		// Order matters: the init steps size arrays from the tables and the world's item table.
		// The player's trait row is emptied before initSims checks its length, and
		// initRelationships follows both.
		initGameTimeMoney();
		initInventory();
		initSkills();
		initCareer();
		// no persona chosen yet
		m_persona = -1;
		// set traits to unknown traits
		ArrayHandler.fillArray(d_simTraits[0], -1);
		initDreams();
		initMotives();
		initBuffs();
		initMoods();
		initQuests();
		initSims();
		initRelationships();
		initObjectValues();

		// Clears the player's attributes and the statistics the save stores, so a new game starts
		// with zero tallies.
		ArrayHandler.fillArray(d_simAttributes[0], 0);
		// end screen and minigames
		GSEndOfGameHasBeenScreenShown = false;
		GameConstants.Minigame_numSuccessfulPracticesConsecutive = 0;
		GameConstants.Minigame_numSuccessfulPractices = 0;

		m_moneySpent = 0;
		m_moneySpentOnGearMaintenance = 0;
		m_moneySpentOnSnacks = 0;
		m_moneyEarned = 0;
		m_moneyEarnedOnProducibles = 0;

		StateInGame.amountSpentOnFurniture = 0;
		StateInGame.amountSpentOnHobbyRoom = 0;

		StateInGame.numItemsSoldArt = 0;
		StateInGame.numItemsSoldFashion = 0;
		StateInGame.numItemsSoldMusic = 0;
		StateInGame.numItemsSoldSport = 0;

		numKissesGiven = 0;
		numSlapsGiven = 0;

		m_numTimesPromoted = 0;
		m_numTimesFired = 0;

		StateInGame.numMessagesRead = 0;
		StateInGame.numShowers = 0;
		StateInGame.numTimesPassedOut = 0;

	}

	public void loadRMSGameData(DataInputStream stream) throws IOException {
		// Must read exactly the fields, order and widths that saveRMSGameData writes. Array
		// lengths come from the tables, so they must match the save's tables.
		GameConstants.Minigame_inspired = false;

		for (int i = 0; i < 10; i++) {
			d_simAttributes[0][i] = stream.readByte();
		}
		byte[] traits = d_simTraits[0];
		for (int i = 0; i < 5; i++) {
			traits[i] = stream.readByte();
		}

		m_timeTimer = stream.readInt();
		m_timeTotal = stream.readInt();
		m_money = stream.readInt();
		m_moneySpent = stream.readInt();
		m_moneySpentOnGearMaintenance = stream.readInt();
		m_moneySpentOnSnacks = stream.readInt();
		m_moneyEarned = stream.readInt();
		m_moneyEarnedOnProducibles = stream.readInt();

		for (int i = 0; i < m_inventory.length; i++) {
			m_inventory[i] = stream.readByte();
		}

		for (int i = 0; i < m_skillLevelsF.length; i++) {
			m_skillLevelsF[i] = stream.readInt();
		}

		d_simCareers[0] = stream.readByte();
		d_simCareerLevels[0] = stream.readByte();
		m_careerAcceptDay = stream.readByte();
		m_careerDaysWorked = stream.readShort();
		m_careerDaysMissed = stream.readShort();

		for (int i = 0; i < m_careerLevelsAttained.length; i++) {
			m_careerLevelsAttained[i] = stream.readByte();
		}

		m_persona = stream.readByte();

		m_dream = stream.readByte();
		m_dreamTimer = stream.readInt();

		for (int i = 0; i < m_promises.length; i++) {
			m_promises[i] = stream.readByte();
		}

		m_personaGoalsCompleted = stream.readInt();
		m_personaGoalsCompletedAll = stream.readBoolean();
		m_personaGoalsCompletedAllShown = stream.readBoolean();

		for (int i = 0; i < m_woohooTimes.length; i++) {
			m_woohooTimes[i] = stream.readInt();
		}
		for (int i = 0; i < m_woohooPartners.length; i++) {
			m_woohooPartners[i] = stream.readInt();
		}

		m_quickLinkFlags = stream.readInt();

		for (int i = 0; i < m_motiveLevelsF.length; i++) {
			m_motiveLevelsF[i] = stream.readInt();
		}

		for (int i = 0; i < 6; i++) {
			m_buffsActive[i] = stream.readShort();
			m_buffTimers[i] = stream.readInt();
		}
		// Mood is not stored, so it is rebuilt from the loaded buffs.
		applyBuffsToMood();

		int totalSims = d_numSims;
		// Only NPCs 1 and up have relationship rows, matching the save loop.
		for (int i = 1; i < totalSims; i++) {
			m_currentRelStates[i] = stream.readByte();
			m_currentRelStateFlags[i] = stream.readShort();

			int[] pCurrentRelLevels = m_currentRelLevelsF[i];
			for (int j = 0; j < pCurrentRelLevels.length; j++) {
				pCurrentRelLevels[j] = stream.readInt();
			}

			byte[] pKnownTraits = m_knownTraits[i];
			for (int j = 0; j < pKnownTraits.length; j++) {
				pKnownTraits[j] = stream.readByte();
			}
		}

		// All 100 object slots are read, including empty ones.
		for (int i = 0; i < 100; i++) {
			m_objectStateIds[i] = stream.readShort();
			m_objectStateValues[i] = stream.readInt();
			m_objectStateTimes[i] = stream.readInt();
		}

		for (int i = 0; i < m_questSims.length; i++) {
			m_questSims[i] = stream.readByte();
			m_questTimes[i] = stream.readInt();
		}

		GSEndOfGameHasBeenScreenShown = stream.readBoolean();

		// The consumable counters follow the skill count, so the order must match the save loop.
		for (int i = 0; i < consumablesCounter.length; i++) {
			for (int j = 0; j < consumablesCounter[i].length; j++) {
				consumablesCounter[i][j] = stream.readInt();
			}
		}

		GameConstants.Minigame_numSuccessfulPracticesConsecutive = stream.readInt();
		GameConstants.Minigame_numSuccessfulPractices = stream.readInt();

		StateInGame.amountSpentOnFurniture = stream.readInt();
		StateInGame.amountSpentOnHobbyRoom = stream.readInt();
		StateInGame.numItemsSoldArt = stream.readInt();
		StateInGame.numItemsSoldFashion = stream.readInt();
		StateInGame.numItemsSoldMusic = stream.readInt();
		StateInGame.numItemsSoldSport = stream.readInt();
		numKissesGiven = stream.readInt();
		numSlapsGiven = stream.readInt();
		m_numTimesPromoted = stream.readInt();
		m_numTimesFired = stream.readInt();

		StateInGame.numMessagesRead = stream.readInt();
		StateInGame.numShowers = stream.readInt();
		StateInGame.numTimesPassedOut = stream.readInt();
	}

	public void saveRMSGameData(DataOutputStream stream) throws IOException {
		// The field order here defines the save layout read back by loadRMSGameData. Changing or
		// adding a field needs the same change there.
		for (int i = 0; i < 10; i++) {
			stream.writeByte(d_simAttributes[0][i]);
		}
		byte[] traits = d_simTraits[0];
		for (int i = 0; i < 5; i++) {
			stream.writeByte(traits[i]);
		}

		stream.writeInt(m_timeTimer);
		stream.writeInt(m_timeTotal);
		stream.writeInt(m_money);
		stream.writeInt(m_moneySpent);
		stream.writeInt(m_moneySpentOnGearMaintenance);
		stream.writeInt(m_moneySpentOnSnacks);
		stream.writeInt(m_moneyEarned);
		stream.writeInt(m_moneyEarnedOnProducibles);

		for (int i = 0; i < m_inventory.length; i++) {
			stream.writeByte(m_inventory[i]);
		}

		for (int i = 0; i < m_skillLevelsF.length; i++) {
			stream.writeInt(m_skillLevelsF[i]);
		}

		stream.writeByte(d_simCareers[0]);
		stream.writeByte(d_simCareerLevels[0]);
		stream.writeByte(m_careerAcceptDay);
		stream.writeShort(m_careerDaysWorked);
		stream.writeShort(m_careerDaysMissed);

		for (int i = 0; i < m_careerLevelsAttained.length; i++) {
			stream.writeByte(m_careerLevelsAttained[i]);
		}

		stream.writeByte(m_persona);

		stream.writeByte(m_dream);
		stream.writeInt(m_dreamTimer);

		for (int i = 0; i < m_promises.length; i++) {
			stream.writeByte(m_promises[i]);
		}

		stream.writeInt(m_personaGoalsCompleted);
		stream.writeBoolean(m_personaGoalsCompletedAll);
		stream.writeBoolean(m_personaGoalsCompletedAllShown);

		for (int i = 0; i < m_woohooTimes.length; i++) {
			stream.writeInt(m_woohooTimes[i]);
		}

		for (int i = 0; i < m_woohooPartners.length; i++) {
			stream.writeInt(m_woohooPartners[i]);
		}

		stream.writeInt(m_quickLinkFlags);

		for (int i = 0; i < m_motiveLevelsF.length; i++) {
			stream.writeInt(m_motiveLevelsF[i]);
		}

		// Buff slots store the ID and timer; the effects and mood are rebuilt on load.
		for (int i = 0; i < 6; i++) {
			stream.writeShort(m_buffsActive[i]);
			stream.writeInt(m_buffTimers[i]);
		}

		int totalSims = d_numSims;
		for (int i = 1; i < totalSims; i++) {
			stream.writeByte(m_currentRelStates[i]);
			stream.writeShort(m_currentRelStateFlags[i]);

			int[] pCurrentRelLevels = m_currentRelLevelsF[i];
			for (int j = 0; j < pCurrentRelLevels.length; j++) {
				stream.writeInt(pCurrentRelLevels[j]);
			}

			byte[] knownTraits = m_knownTraits[i];
			for (int j = 0; j < knownTraits.length; j++) {
				stream.writeByte(knownTraits[j]);
			}
		}

		// All 100 object slots are written, so the size of this section is fixed.
		for (int i = 0; i < 100; i++) {
			stream.writeShort(m_objectStateIds[i]);
			stream.writeInt(m_objectStateValues[i]);
			stream.writeInt(m_objectStateTimes[i]);
		}

		for (int i = 0; i < m_questSims.length; i++) {
			stream.writeByte(m_questSims[i]);
			stream.writeInt(m_questTimes[i]);
		}

		stream.writeBoolean(GSEndOfGameHasBeenScreenShown);

		// Per-skill consumable counters, two each, in skill order.
		for (int i = 0; i < consumablesCounter.length; i++) {
			for (int j = 0; j < consumablesCounter[i].length; j++) {
				stream.writeInt(consumablesCounter[i][j]);
			}
		}

		stream.writeInt(GameConstants.Minigame_numSuccessfulPracticesConsecutive);
		stream.writeInt(GameConstants.Minigame_numSuccessfulPractices);

		stream.writeInt(StateInGame.amountSpentOnFurniture);
		stream.writeInt(StateInGame.amountSpentOnHobbyRoom);
		stream.writeInt(StateInGame.numItemsSoldArt);
		stream.writeInt(StateInGame.numItemsSoldFashion);
		stream.writeInt(StateInGame.numItemsSoldMusic);
		stream.writeInt(StateInGame.numItemsSoldSport);
		stream.writeInt(numKissesGiven);
		stream.writeInt(numSlapsGiven);
		stream.writeInt(m_numTimesPromoted);
		stream.writeInt(m_numTimesFired);

		stream.writeInt(StateInGame.numMessagesRead);
		stream.writeInt(StateInGame.numShowers);
		stream.writeInt(StateInGame.numTimesPassedOut);
	}

}
