/*
 * Holds the shared static state and logic for the skill minigames and for a packed resource file
 * reader. A minigame starts in Minigame_beginMiniGame and then runs Minigame_processKeysMiniGame,
 * Minigame_updateMiniGame and Minigame_renderMiniGame each frame. Each of these dispatches on
 * Minigame_gametype. The game ends through the win, lose or cancel transitions, each of which
 * finishes in Minigame_deinit, which unloads images and applies skill, relationship and goal
 * results. The reader loads a file table from head.bfc and maps a name to an index by its CRC-16.
 * It opens the file either from a byte-array cache or by positioning one shared stream inside a
 * numbered bin file, and serves later reads from whichever source PMFile_cachedFile selects.
 */
package dk.torlatro.skeleton;

import com.dalderel.ResourceBlock;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public class GameConstants {
	/**
	 * Goal flags written by Minigame_deinit when a game ends without cancelling; deinit sets the
	 * won flag to true but never clears it.
	 */
	public static boolean Minigame_goalCompletedPracticed;
	public static byte Minigame_goalCompletedType;
	public static boolean Minigame_goalCompletedWon;
	public static MapObject Minigame_targetObject;
	public static boolean Minigame_inspired;
	public static int Minigame_gameSkill;
	/**
	 * Set by callers before the game starts; Minigame_deinit resets it to -1 once the guest's
	 * reaction has been applied.
	 */
	public static int Minigame_npcID = -1; // -1 means the player is not
											// playing the minigame for an npc
	public static int Minigame_numSuccessfulPracticesConsecutive, Minigame_numSuccessfulPractices;
	public static int Minigame_gametype;
	/**
	 * Motive indices passed to adjustMotiveLevel; Minigame_adjustMotives picks one entry at
	 * random.
	 */
	public static final int[] Minigame_MOTIVE_ADJUST_WIN = { 5, 1 };
	public static final int[] Minigame_MOTIVE_ADJUST_LOSE = { 5, 1 };
	public static int Minigame_gameState;
	/**
	 * Screen layout computed once by Minigame_init and used by the background and timer rendering.
	 */
	public static int Minigame_top, Minigame_bottom, Minigame_width, Minigame_height;
	public static int Minigame_clockX, Minigame_clockY, Minigame_clockW, Minigame_timerX, Minigame_timerY, Minigame_timerW, Minigame_timerH;
	/**
	 * The timer bar fills in proportion to gameTimer/gameTimerMax, so gameTimerMax must be
	 * non-zero before rendering.
	 */
	public static int Minigame_gameTimer, Minigame_gameTimerMax;
	public static int Minigame_endTimer;
	public static boolean Minigame_done;
	public static boolean Minigame_clearBg;
	public static int Minigame_runningUpdates;
	public static int Minigame_key;
	public static boolean Minigame_interruptedByExternalEvent;
	public static int Minigame_practiceTimeOpen;
	public static int Minigame_practiceTimeClose;
	/**
	 * Commodity ids: one positive id is applied to a guest after a win, one negative id after a
	 * loss.
	 */
	public final static int[] Minigame_COMMODITIES_POS = { 4, 5, 6 };
	public final static int[] Minigame_COMMODITIES_NEG = { 0, 8, 1, 7 };
	public static final short[] SimsDataConstants_SIMSDATA_SYMBOL_LOOKUPS = { 635, 634, 161, 639, 638, 163, 637, 636,
			162, 641, 640, 164, 241, 242, 246, 247, 243, 244, 245, 240, 249, 248, 121, 6, 0, -1, 173, 4, 7, 174, 5, 175,
			176, 177, 171, 808, 809, 170, 157, 132, 2, 190, 191, 192, 193, 194, 189, 810, 811, 188, 187, 158, 144, 1,
			165, 166, 167, 168, 169, 164, 806, 807, 163, 162, 155, 157, 3, 198, 199, 200, 201, 202, 197, 812, 813, 196,
			195, 159, 893, 877, 883, 892, 880, 879, 895, 889, 888, 881, 878, 876, 894, 890, 882, 875, 891, 884, 886,
			885, 887, 492, 721, 728, 490, 723, 730, 489, 718, 725, 493, 722, 729, 494, 724, 731, 491, 720, 727, 236,
			238, 235, 237, 232, 234, 231, 233, 230, 229, 226, 228, 227, 35, 686, 687, 45, 692, 693, 44, 695, 696, 698,
			699, 746, 747, 668, 669, 39, 665, 666, 653, 654, 656, 657, 43, 743, 744, 710, 711, 713, 714, 49, 731, 732,
			48, 650, 651, 36, 737, 738, 674, 675, 671, 672, 56, 728, 729, 683, 684, 54, 659, 660, 704, 705, 57, 680,
			681, 58, 677, 678, 55, 689, 690, 707, 708, 716, 717, 722, 723, 701, 702, 719, 720, 725, 726, 740, 741, 662,
			663, 734, 735, 749, 750, 752, 753, 755, 756, 871, 775, 359, 761, 857, 764, 114, 860, 765, 861, 771, 867,
			769, 112, 865, 770, 866, 762, 858, 773, 113, 869, 763, 859, 868, 772, 864, 768, 870, 774, 767, 863, 766,
			862, 150, 121, 122, 3, 4, 818, 821, 822, 819, 820, 823, 824, 152, 126, 127, 17, 18, 832, 835, 836, 833, 834,
			837, 838, 151, 123, 124, 10, 11, 825, 828, 829, 826, 827, 830, 831, 153, 130, 131, 24, 25, 839, 842, 843,
			840, 841, 844, 845, 267, 268, 272, 273, 274, 275, 276, 277, 278, 279, 280, 281, 282, 283, 284, 285, 286,
			287, 288, 289, 290, 291, 292, 293, 319, 294, 295, 296, 298, 320, 269, 299, 300, 301, 302, 303, 304, 305,
			306, 308, 321, 270, 271, 309, 310, 311, 312, 313, 316, 317, 318, 315, 322, 297, 307, 314, 557, 0, 68, -2,
			40, 41, 2, 3, 51, 52, -3, 12, -4, 28, 46, 47, 54, 53, 358, 5, 55, 54, 6, 685, 691, 694, 697, 745, 667, 664,
			730, 709, 649, 712, 736, 688, 706, 679, 715, 748, 733, 652, 655, 721, 739, 724, 727, 673, 718, 742, 670,
			682, 661, 676, 703, 700, 658, 751, 754, 36, 37, 14, 13, 32, 359, 97, 96, 108, 111, 24, 109, 22, 110, 23,
			112, 25, 115, 353, 114, 71, 50, 46, 355, 88, 42, 66, 127, 91, 48, 39, 354, 38, 44, 60, 356, 15, 11, 59, 103,
			26, 31, 352, 26, 41, 18, 19, 16, 92, 99, 357, 40, 17, 122, 125, 123, 1046, 1047, 1050, 94, 51, 33, 45, 89,
			38, 116, 44, 56, 119, 57, 58, 124, 120, 104, 86, 95, 105, 70, 69, 4, 126, 32, 107, 106, 118, 117, 29, 31,
			30, 27, 47, 102, 93, 65, 21, 34, 42, 87, 35, 67, 43, 20, 74, 77, 80, 83, 75, 78, 81, 84, 73, 76, 79, 82, 72,
			121, 101, 28, 62, 61, 964, 974, 1059, 1063, 1065, 1069, 52, 49, 0, 550, 1, 541, 554, 2, 547, 538, 3, 543, 4,
			552, 5, 540, 546, 6, 537, 539, 7, 551, 8, 555, 553, 548, 536, 542, 556, 9, 549, 10, 545, 544, 156, 0, 149,
			155, 157, 1, 2, 3, 152, 148, 146, 147, 154, 153, 151, 145, 150 };
	public static Canvas PMFile_canvas;
	// The stream files are read from when they are not cached
	public static DataInputStream PMFile_dis = null;
	// This is the length of the currently opened file
	public static int PMFile_fileLen;
	// If true, a load screen is drawn whenever a file is opened.
	public static boolean PMFile_loadScreen = false;
	// This is the offset in bytes where we are in the BFC at the moment
	public static int PMFile_currentOffset = -1;
	// This is the bank where we are in the BFC at the moment
	public static int PMFile_currentBin = -1;
	// These are only used if the file is cached.
	// Index of the current file in use.
	public static int PMFile_currentFile = -1;
	// If true, the file was cached, if false the file in PMFile_dis was used.
	public static boolean PMFile_cachedFile;
	// The array to hold cached BFC files
	public static byte[][] PMFile_fileByteCaching;
	// The position in the array where the reading is at.
	public static int PMFile_readingFromArrayPos = 0;
	// BFC variables
	public static short[] PMFile_filesCRC;
	/**
	 * Parallel arrays indexed by file number, filled from head.bfc by PMFile_initBFC; a cache
	 * entry of zero or more makes PMFile_openFile cache the file.
	 */
	public static byte[] PMFile_filesCache;
	public static int[] PMFile_filesOffset;
	public static byte[] PMFile_filesBin;
	public static int[] PMFile_filesLen;
	public static int PMFile_fileCount;
	/**
	 * CRC-16 generator polynomial used to build the lookup table that turns file names into the
	 * ids stored in head.bfc.
	 */
	private static int PMFile_poly = 0x1021;
	private static int[] PMFile_crcTable = new int[256];

	/**
	 * Returns a point between a and b for progress t, with the curve picked by id and 65536 as the
	 * end of the path in the Fmul/Fdiv scale. Cases 0 to 2 are clipped to [0, del]. Cases 3 to 6
	 * are not clipped, so they overshoot b before settling on it. In case 3 the curve eases up to
	 * 68812 (past 65536) by t = 58982, then falls linearly. At t = 58982 the second branch gives
	 * 65536 + 3276 = 68812, so the pieces meet. At t = 65536 it gives 65536 + 3276*(65536 - 65536)
	 * = 65536, landing exactly on b.
	 */
	public static int Path_calc(int a, int b, int t, int id) {
		int x = 0;
		int del = b - a;
		switch (id) {
		case 0:
			x = Camera.MathExt_clip(Camera.MathExt_Fmul(t, del), 0, del);
			break;
		case 1:
			x = Camera.MathExt_clip(Camera.MathExt_Fmul(Camera.MathExt_smoothstepF(0, 65536, t), del), 0, del);
			break;
		case 2:
			// Feeds only the second half of the smoothstep, from 32768 to 65536, so the motion
			// starts at full speed and eases out.
			x = Camera.MathExt_clip(Camera.MathExt_Fmul(Camera.MathExt_smoothstepF(0, 65536, 32768 + (t >> 1)), del), 0, del);
			break;
		case 3:
			int scale;
			if (t < 58982) {
				scale = Camera.MathExt_Fmul(Camera.MathExt_smoothstepF(0, 58982, t), 68812);
			} else {
				scale = 65536 + Camera.MathExt_Fmul(3276, 65536 - Camera.MathExt_Fdiv(t - 58982, 6554));
			}
			x = Camera.MathExt_Fmul(scale, del);
			break;
		case 4:
			if (t < 55705) {
				scale = Camera.MathExt_Fmul(Camera.MathExt_smoothstepF(0, 55705, t), 68812);
			} else {
				// Same shape as case 3, but the peak comes earlier at t = 55705 and the fall back
				// to 65536 takes the remaining 9831.
				scale = 65536 + Camera.MathExt_Fmul(3276, 65536 - Camera.MathExt_Fdiv(t - 55705, 9831));
			}
			x = Camera.MathExt_Fmul(scale, del);
			break;
		case 5:
			if (t < 49152) {
				scale = Camera.MathExt_Fmul(Camera.MathExt_smoothstepF(0, 49152, t), 98304);
			} else {
				// A larger overshoot of 32768 over the last quarter, falling back to 65536 when t
				// reaches 65536.
				scale = 65536 + Camera.MathExt_Fmul(32768, 65536 - Camera.MathExt_Fdiv(t - 49152, 16384));
			}
			x = Camera.MathExt_Fmul(scale, del);
			break;
		case 6:
			if (t < 32768) {
				scale = Camera.MathExt_Fmul(Camera.MathExt_Fsin(Camera.MathExt_Fdiv(Camera.MathExt_Fmul(t, 102944), 32768)),
						72089);
			} else {
				// Second half: progress through it runs from 0 to 65536, a cosine wobble is added,
				// and its amplitude 6554 shrinks linearly to 0. At t = 65536, scaleSin is 6554 -
				// 6554 = 0, so the result is exactly b.
				scale = Camera.MathExt_Fdiv(t - 32768, 32768);
				int angle = Camera.MathExt_Fmul(scale, 617662);
				int scaleSin = 6554 - Camera.MathExt_Fmul(6554, scale);
				int sine = Camera.MathExt_Fcos(angle);
				scale = 65536 + Camera.MathExt_Fmul(sine, scaleSin);
			}

			x = Camera.MathExt_Fmul(scale, del);
			break;
		default:
			// Unknown ids still return a linear, clipped result after the assertion.
			Debug.ASSERT(false, "invalid path type");
			x = Camera.MathExt_clip(Camera.MathExt_Fmul(t, del), 0, del);
			break;
		}
		return a + x;
	}

	/**
	 * Derives the play area and timer layout from frame sizes. The bar sits between two clock
	 * widths on each side. For example, a clock width of 20 gives timerX = 40 and timerW = 240 -
	 * 80 = 160, leaving 40 pixels at each end.
	 */
	public static void Minigame_init() {
		Minigame_top = AnimationManager.getAnimFrameHeight(677, 0);
		Minigame_bottom = 245;
		Minigame_width = 240;
		Minigame_height = Minigame_bottom - Minigame_top;
		Minigame_clockW = AnimationManager.getAnimFrameWidth(296, 0);
		Minigame_clockX = Minigame_clockW;
		Minigame_timerH = AnimationManager.getAnimFrameHeight(298, 0);
		Minigame_timerY = (Minigame_top >> 1) - Minigame_timerH;
		Minigame_clockY = (Minigame_top - Minigame_timerH) >> 1;
		Minigame_timerW = 240 - (Minigame_clockW << 2);
		Minigame_timerX = Minigame_clockW << 1;
	}

	/**
	 * Resets the key and update counters and loads the images for one game type. Minigame_deinit
	 * must unload the same ids; type 1 uses two images.
	 */
	public static void Minigame_load(int game) {
		Minigame_key = -1;
		Minigame_runningUpdates = 0;
		switch (game) {
		case 2:
			AnimationManager.loadImage(37);
			break;
		case 3:
			AnimationManager.loadImage(38);
			break;
		case 0:
			AnimationManager.loadImage(35);
			break;
		case 1:
			AnimationManager.loadImage(36);
			AnimationManager.loadImage(74);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends a game. Unloads the images, records the goal result unless cancelled, tracks practice
	 * streaks for solo games, and applies a guest's reaction when one is set. It then restores
	 * timeouts, buffs and motive adjustment, and fires dream events tied to the zoom map.
	 */
	public static void Minigame_deinit(boolean won, boolean cancelled) {
		// Stop the minigame
		switch (Minigame_gametype) {
		case 0:
			Cursor.MinigameArt_deinit();
			AnimationManager.unloadImage(35, 0);
			break;
		case 1:
			ArrayHandler.MinigameFashion_deinit();
			AnimationManager.unloadImage(36, 0);
			AnimationManager.unloadImage(74, 0);
			break;
		case 2:
			AnimationManager.MinigameMusic_deinit();
			AnimationManager.unloadImage(37, 0);
			break;
		case 3:
			ArrayOptimizer.MinigameSport_deinit();
			AnimationManager.unloadImage(38, 0);
			break;
		}
		// For types 0 to 3, each block stores the game type as the completed goal type; a loss
		// leaves the won flag as it was.
		if (!cancelled) {
			Minigame_goalCompletedPracticed = true;
			if (Minigame_gametype == 0) {
				Minigame_goalCompletedType = 0;
				if (won) {
					Minigame_goalCompletedWon = true;
				}
			}
			if (Minigame_gametype == 2) {
				Minigame_goalCompletedType = 2;
				if (won) {
					Minigame_goalCompletedWon = true;
				}
			}
			if (Minigame_gametype == 1) {
				Minigame_goalCompletedType = 1;
				if (won) {
					Minigame_goalCompletedWon = true;
				}
			}
			if (Minigame_gametype == 3) {
				Minigame_goalCompletedType = 3;
				if (won) {
					Minigame_goalCompletedWon = true;
				}
			}
		}
		if (Minigame_npcID == -1) {
			// only count the consecutive successful practice if not for social
			// reasons
			if (won && !cancelled) {
				Minigame_numSuccessfulPractices++;
				Minigame_numSuccessfulPracticesConsecutive++;
				// Every tenth win in a row fires dream event 22 and restarts the streak, so event
				// 22 fires again at the twentieth win.
				if (Minigame_numSuccessfulPracticesConsecutive == 10) {
					Minigame_numSuccessfulPracticesConsecutive = 0;
					Main.m_simData.dreamCompleteEvent(22);
				}
			} else {
				Minigame_numSuccessfulPracticesConsecutive = 0;
			}
		}
		// Guest games only: a win raises the relationship by n and applies a random positive
		// commodity. A loss lowers it by n and applies a random negative one. If the guest has the
		// trait that matches the game, n goes from 1 to 2 and the amount of 30 to 70 is doubled to
		// 60 to 140.
		if ((Minigame_npcID != -1) && !cancelled) {
			int n = 1; // for relationship levels - will be doubled if the guest has the trait
			int amt = Main.rand(30, 70); // for commodities - will be doubled if the guest has the trait
			int desiredTrait = -1; // attribute to check with the sim
			int resourceRandID = Minigame_COMMODITIES_POS[Main.rand(0, Minigame_COMMODITIES_POS.length - 1)];
			int resourceRandID2;
			// Trait that makes the guest react more strongly to this minigame
			if (Minigame_gametype == 0){ desiredTrait = 17; }
			if (Minigame_gametype == 2){ desiredTrait = 18; }
			if (Minigame_gametype == 1){ desiredTrait = 19; }
			if (Minigame_gametype == 3){ desiredTrait = 20; }
			MapObjectSim targetSim = StateInGame.findSim(Minigame_npcID);
			if (won) {
				int feedbackID = Main.responseToFeedbackAnim(4);
				if ((desiredTrait != -1) && (Main.m_simData.hasSimGotTrait(Minigame_npcID, desiredTrait) != -1)) {
					// guest has the trait
					feedbackID = Main.responseToFeedbackAnim(6); // really loves it
					n <<= 1;
					amt <<= 1;
				}
				targetSim.simFeedback(12, 5000, feedbackID, true, false);
				Main.m_simData.adjustRelLevels(Minigame_npcID, n, 0);
				Main.m_simData.applyCommodity(Minigame_npcID, resourceRandID, amt, false);
				StateInGame.showMessageBox(979, 978);
			} else {
				int feedbackID = Main.responseToFeedbackAnim(2);
				if ((desiredTrait != -1) && (Main.m_simData.hasSimGotTrait(Minigame_npcID, desiredTrait) != -1)) {
					// guest has the trait
					feedbackID = Main.responseToFeedbackAnim(0); // really doesn't like it
					n <<= 1;
					amt <<= 1;
				}
				targetSim.simFeedback(28, 5000, feedbackID, true, false);
				Main.m_simData.adjustRelLevels(Minigame_npcID, -n, 0);
				resourceRandID2 = Minigame_COMMODITIES_NEG[Main.rand(0, Minigame_COMMODITIES_NEG.length - 1)];
				Main.m_simData.applyCommodity(Minigame_npcID, resourceRandID2, amt, false);
				StateInGame.showMessageBox(976, 977);
			}
			// Cleared last, so Minigame_increaseSkill (run from Minigame_win before this deinit)
			// still sees the guest id and skips the skill gain.
			Minigame_npcID = -1;
		}
		Main.m_simData.m_timeoutDelay = 0; // re-enable timeouts
		StateInGame.m_timeHit = 60;
		Main.m_simData.removeActiveBuff(3);
		Main.m_simData.setMotiveAdjust(1, -1638400);
		// Map mode 1 maps specific next zoom maps to dream events 0, 1, 30 and 41.
		if (StateInGame.m_mapMode == 1) {
			if (Main.getNextZoomMapId() == 79) {
				Main.m_simData.dreamCompleteEvent(0);
			}
			if (Main.getNextZoomMapId() == 81) {
				Main.m_simData.dreamCompleteEvent(1);
			}
			if (Main.getNextZoomMapId() == 80) {
				Main.m_simData.dreamCompleteEvent(30);
			}
			if (Main.getNextZoomMapId() == 82) {
				Main.m_simData.dreamCompleteEvent(41);
			}
		}
	}

	/**
	 * Starts a game on the given object. The type and target must be stored before Minigame_load
	 * and the per-type init, and before the state transition that picks the tutorial by type.
	 * Skill ids per type are 0, 2, 1 and 3 for types 0 to 3.
	 */
	public static void Minigame_beginMiniGame(int gametype, MapObject targetObject) {
		Main.m_simData.delayAlerts();
		Minigame_targetObject = targetObject;
		Minigame_gametype = gametype;
		StateInGame.hideMenus();
		int startStates = 0;
		Minigame_endTimer = 4000;
		Minigame_done = false;
		Minigame_clearBg = true;
		Minigame_load(gametype);
		Minigame_gameTimer = 0;
		switch (gametype) {
		case 0:
			Minigame_gameSkill = 0;
			Cursor.MinigameArt_init();
			break;
		case 1:
			Minigame_gameSkill = 2;
			ArrayHandler.MinigameFashion_init();
		    break;
		case 2:
			Minigame_gameSkill = 1;
			AnimationManager.MinigameMusic_init();
			break;
		case 3:
			Minigame_gameSkill = 3;
			ArrayOptimizer.MinigameSport_init();
			break;
		}
		Minigame_interruptedByExternalEvent = false;
		StateInGame.stateTransition(16);
		if (startStates != 0) {
			Minigame_stateTransitionMiniGame(1);
		} else {
			Minigame_stateTransitionMiniGame(0);
		}
	}

	/**
	 * Enters a minigame state. In state 0 the tutorial for the type is shown. State 1 wins:
	 * motives rise, tools are used, then Minigame_win runs. State 2 loses: a sound plays, motives
	 * drop, tools are used and a loss message appears before deinit. State 3 cancels: the sim is
	 * interrupted and deinit is told it was cancelled, so no goal or streak is recorded.
	 */
	public static void Minigame_stateTransitionMiniGame(int state) {
		Minigame_gameState = state;
		switch (state) {
		case 0:
			switch (Minigame_gametype) {
			case 0:
				StateInGame.showTutorialMessage((byte) 3, 897, 898);
				break;
			case 1:
				StateInGame.showTutorialMessage((byte) 4, 913, 914);
				break;
			case 2:
				StateInGame.showTutorialMessage((byte) 5, 927, 928);
				break;
			case 3:
				StateInGame.showTutorialMessage((byte) 6, 934, 935);
				break;
			}
			break;
		case 1:
			Minigame_adjustMotives(true);
			Main.m_simData.consumeTools(Minigame_gameSkill);
			Minigame_win();
			break;
		case 2:
			PMAudio.play(12, 1);
			Minigame_adjustMotives(false);
			Main.m_simData.consumeTools(Minigame_gameSkill);
			Cursor.setCursorObject(Minigame_targetObject);
			StateInGame.m_playerSim.endSimPhase();
			// Guest games show the guest loss text here; other games show the solo text.
			if (Minigame_npcID != -1) {
				StateInGame.showMessageBox(976, 977);
			} else {
				StateInGame.showMessageBox(517, 458);
			}
			Minigame_deinit(false, false);
			break;
		case 3:
			StateInGame.m_timeHit = 0;
			Main.m_simData.consumeTools(Minigame_gameSkill);
			Cursor.setCursorObject(Minigame_targetObject);
			StateInGame.m_playerSim.endSimPhase();
			StateInGame.m_playerSim.interrupt();
			StateInGame.showMessageBox(516, 458);
			Minigame_deinit(false, true);
			break;
		}
	}

	/**
	 * Handles a win. Restores the cursor to the target, moves the game to state 5 and awards skill
	 * while the guest id is still set, ends the sim phase, then runs deinit.
	 */
	public static void Minigame_win() {
		if (Minigame_targetObject != null) {
			Cursor.setCursorObject(Minigame_targetObject);
		}
    	StateInGame.stateTransition(5);
		Minigame_increaseSkill(Minigame_gameSkill);
		StateInGame.m_playerSim.endSimPhase();
		Minigame_deinit(true, false);
	}

	/**
	 * Gains skill only for solo games and compares the rank before and after. A rise to 5 fires a
	 * per-skill dream event and queues a rank event. A rise to 2 shows the rank message with an
	 * extra argument of 6. Any other rise shows the rank message. No rise shows the points message
	 * unless the rank was already 5, in which case text 520 is shown.
	 */
	public static void Minigame_increaseSkill(int skill) {
		if (Minigame_npcID != -1) { return; }
		int oldRank = Main.m_simData.getSkillRank(skill);
		Main.m_simData.increaseSkill(skill);
		int newRank = Main.m_simData.getSkillRank(skill);
		int TextPointsInc = 518;
		if (oldRank != newRank) {
			int TextRankNow = newRank == 5 ? 520 : 519;
			if (newRank == 5) {
				if (skill == 0) {
					Main.m_simData.dreamCompleteEvent(20);
				}
				if (skill == 1) {
					Main.m_simData.dreamCompleteEvent(26);
				}
				if (skill == 2) {
					Main.m_simData.dreamCompleteEvent(37);
				}
				if (skill == 3) {
					Main.m_simData.dreamCompleteEvent(49);
				}
				AnimationManager.TextHandler_dynamicString(-11, 855, Main.m_simData.getSkillDesc(skill));
				Event.triggerEvent(4, -11, skill, 856, -11);
			} else if (newRank == 2) {
				PMAudio.play(10, 1);
				StateInGame.showMessageBox(TextRankNow, Main.m_simData.getSkillDesc(skill), 6);
			} else if (oldRank != 5) {
				PMAudio.play(10, 1);
				StateInGame.showMessageBox(TextRankNow, Main.m_simData.getSkillDesc(skill));
			}
		} else if (oldRank != 5) {
			PMAudio.play(10, 1);
			StateInGame.showMessageBox(TextPointsInc, Main.m_simData.getSkillDesc(skill));
		} else if ((oldRank == 5) && (newRank == 5)) {
			StateInGame.showMessageBox(520, Main.m_simData.getSkillDesc(skill));
		}
	}

	/**
	 * Draws one frame in layers: touch areas are cleared first, then background and timer, then
	 * the game, then any tutorial or pause overlay, and the softkey bar goes on top.
	 */
	public static void Minigame_renderMiniGame() {
		ArrayOptimizer.Touch_clear();
		Minigame_renderMiniGameBGTimer();
		switch (Minigame_gametype) {
		case 0:
			Cursor.MinigameArt_render();
			break;
		case 1:
			ArrayHandler.MinigameFashion_render();
			break;
		case 2:
			AnimationManager.MinigameMusic_render();
			break;
		case 3:
			ArrayOptimizer.MinigameSport_render();
			break;
		}
		if (StateInGame.m_tutorialMessageActive) {
			Debug.UserInterface_drawTextScreen();
		}
		if (StateInGame.m_pauseMenuActive) {
			StateInGame.renderPauseMenu();
			// The pause menu sets clearBg for every frame it is shown.
			Minigame_clearBg = true;
		}
		StateInGame.renderSoftkeyBar();
	}

	/**
	 * Draws the background strips and the timer bar. The clip is saved, and the empty bar is drawn
	 * clipped to the bar area. The filled bar is then clipped to a width in proportion to the
	 * timer. For example, timerW 160 with gameTimer 3000 of 12000 gives 160*3000/12000 = 40.
	 * Multiplying before dividing keeps small ratios from rounding to zero.
	 */
	public static void Minigame_renderMiniGameBGTimer() {
		AnimationManager.drawAnimFrame(677, 0, 0, Minigame_top);
		AnimationManager.drawAnimFrame(678, 0, 0, Minigame_bottom);
		int originalX = ArrayOptimizer.PMGraphics_getClipX();
		int originalY = ArrayOptimizer.PMGraphics_getClipY();
		int originalW = ArrayOptimizer.PMGraphics_getClipWidth();
		int originalH = ArrayOptimizer.PMGraphics_getClipHeight();
		ArrayOptimizer.PMGraphics_setClip(Minigame_timerX, originalY, Minigame_timerW, originalH);
		AnimationManager.drawAnimFrame(297, 0, Minigame_timerX, Minigame_timerY);
		int clipW = Minigame_timerW * Minigame_gameTimer / Minigame_gameTimerMax;
		ArrayOptimizer.PMGraphics_setClip(Minigame_timerX, originalY, clipW, originalH);
		AnimationManager.drawAnimFrame(298, 0, Minigame_timerX, Minigame_timerY);
		// The clip is restored before the clock is drawn, so the clock is not cut by the bar clip.
		ArrayOptimizer.PMGraphics_setClip(originalX, originalY, originalW, originalH);
		AnimationManager.drawAnimFrame(296, 0, Minigame_clockX, Minigame_clockY);
	}

	/**
	 * Handles input in priority order: a pause key or a pending external interrupt opens the pause
	 * menu, then the cancel softkey ends the game as cancelled, and only otherwise does the game
	 * see the keys.
	 */
	public static void Minigame_processKeysMiniGame() {
		// escape if pause is hit
		if (Main.softPressNeg(1) || ArrayHandler.PMInput_isPressed(4) || Minigame_interruptedByExternalEvent) {
			Minigame_interruptedByExternalEvent = false;
			StateInGame.showPauseMenu();
			return;
		}
		if (Main.softPressPos(64)) {
			Minigame_stateTransitionMiniGame(3);
			return;
		}
		switch (Minigame_gametype) {
		case 0:
			Cursor.MinigameArt_processKeys();
			break;
		case 1:
			ArrayHandler.MinigameFashion_processKeys();
			break;
		case 2:
			AnimationManager.MinigameMusic_processKeys();
			break;
		case 3:
			ArrayOptimizer.MinigameSport_processKeys();
			break;
		}
	}

	/**
	 * Nothing advances while the pause menu or a tutorial message is up. Otherwise the player sim,
	 * the target, objects of type 5 and the game are updated by n.
	 */
	public static void Minigame_updateMiniGame(int n) {
		if (StateInGame.m_pauseMenuActive) { return; }
		if (StateInGame.m_tutorialMessageActive) { return; }
		StateInGame.m_playerSim.update(n);
		if (Minigame_targetObject != null) {
			Minigame_targetObject.update(n);
		}
		StateInGame.updateObjectTypes(n, 5);
		switch (Minigame_gametype) {
		case 0:
			Cursor.MinigameArt_update(n);
			break;
		case 1:
			ArrayHandler.MinigameFashion_update(n);
		    break;
		case 2:
			AnimationManager.MinigameMusic_update(n);
			break;
		case 3:
			ArrayOptimizer.MinigameSport_update(n);
			break;
		}
	}

	/**
	 * Only sets a flag; the pause menu opens on the next key pass. It is ignored when already
	 * paused.
	 */
	public static void Minigame_externalEvent() {
		if (!StateInGame.m_pauseMenuActive) {
			Minigame_interruptedByExternalEvent = true;
		}
	}

	/**
	 * Practice is open between the end and the start of the career hours. The career level counts
	 * only when the skill is the sim's current career; otherwise level 0 hours are used.
	 */
	public static boolean Minigame_isMinigameAvailable(int skill) {
		int CLevel = 0;
		if (skill == Main.m_simData.getSimCareer(0)) {
			CLevel = Main.m_simData.getSimCareerLevel(0);
		}
		int curhour = Main.m_simData.getGameTime();
		// practice is open from the end of the career hours until they start
		Minigame_practiceTimeOpen = Main.m_simData.getCareerLevelHoursEnd(skill, CLevel);
		Minigame_practiceTimeClose = Main.m_simData.getCareerLevelHoursStart(skill, CLevel);
		if (Main.m_simData.isTimeInRange(curhour, Minigame_practiceTimeOpen, Minigame_practiceTimeClose)) {
			return true;
		}
		return false;
	}

	/**
	 * Ranks 0, 1 and 5 need no tools. Other ranks need a non-zero count of every consumable, and
	 * an empty consumable list also passes.
	 */
	public static boolean Minigame_areNecessaryToolsAvailable(int skill) {
		int t = Main.m_simData.getSkillRank(skill);
		if ((t <= 1) || (t == 5)) {
			return true;
		}
		int[] tools = Main.m_simData.getSkillConsumables(skill);
		for (int i = 0; i < tools.length; i++) {
			if (Main.m_simData.getInventoryCount(tools[i]) == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks one motive from the win or lose table and moves it by 20 to 40, negated on a loss.
	 */
	public static void Minigame_adjustMotives(boolean won) {
		int randIndex;
		if (won) {
			randIndex = Main.rand(0, Minigame_MOTIVE_ADJUST_WIN.length - 1);
			Main.m_simData.adjustMotiveLevel(Minigame_MOTIVE_ADJUST_WIN[randIndex], Main.rand(20, 40));
		} else {
			randIndex = Main.rand(0, Minigame_MOTIVE_ADJUST_LOSE.length - 1);
			Main.m_simData.adjustMotiveLevel(Minigame_MOTIVE_ADJUST_LOSE[randIndex], -Main.rand(20, 40));
		}
	}
	/**
	 * Linear search by name CRC. With two names of equal CRC the lower index wins. Returns -1 when
	 * the name is not in the table.
	 */
	public static int PMFile_fileNumber(short fileCRC) {
		for (int fileNumber = 0; fileNumber < PMFile_fileCount; fileNumber++) {
			if (PMFile_filesCRC[fileNumber] == fileCRC) { return fileNumber; }
		}
		GlobalConstants.PMDebug_println("GameConstants.PMFile_fileNumber(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
		return -1;
	}

	/**
	 * One slot per file, each null until the file is cached.
	 */
	public static void PMFile_initFileCache(int fileCount) {
		PMFile_fileByteCaching = new byte[fileCount][];
		PMFile_cachedFile = false;
	}

	/**
	 * Cache this file and mark as cached.
	 */
	public static void PMFile_cacheFile(int fileIndex) {
		try {
			PMFile_currentFile = fileIndex;
			PMFile_cachedFile = true;
			PMFile_readingFromArrayPos = 0;
			PMFile_fileByteCaching[fileIndex] = new byte[PMFile_fileLen];
			// Pack it all into a byte array - we'll hold this in memory to
			// use it.
			int offset = 0;
			int n = 0;
			int fileLeft = PMFile_fileLen;
			// While we still have data left to read.
			while (fileLeft > 0) {
				// Read it!
				n = PMFile_dis.read(PMFile_fileByteCaching[fileIndex], offset, fileLeft);
				// Subtract from counter we still need to read.
				fileLeft -= n;
				// Increase offset in destination array.
				offset += n;
			}
			// Files sharing the same data share the cached array
			for (int looper = 0; looper < PMFile_fileCount; looper++) {
				if (looper != fileIndex) {
					if ((PMFile_filesOffset[looper] == PMFile_filesOffset[fileIndex]) && (PMFile_filesBin[looper] == PMFile_filesBin[fileIndex])) {
						PMFile_fileByteCaching[looper] = PMFile_fileByteCaching[fileIndex];
					}
				}
			}
			PMFile_currentOffset += PMFile_fileLen;
		} catch (Exception e) {
			// A file not read whole is not kept; the stream, now at an unknown position, is closed
			// so the next open starts the bin again.
			PMFile_fileByteCaching[fileIndex] = null;
			PMFile_cachedFile = false;
			PMFile_forceClose();
			GlobalConstants.PMDebug_println("GameConstants.PMFile_cacheFile(): Exception!");
		}
	}

	/**
	 * Reads head.bfc: a 2-byte count, then 10 bytes per file. These are a 2-byte name CRC, a
	 * 1-byte signed cache flag, a 3-byte offset, a 1-byte bin and a 3-byte length. Offsets and
	 * lengths are 24-bit big-endian, so the bytes 01 02 03 give 66051 and the largest is 16777215.
	 * currentBin starts at -1, so the first open does not treat head.bfc as a bin to skip in.
	 */
	public static void PMFile_initBFC() {
		PMFile_currentBin = -1;
		PMFile_currentOffset = 0;
		PMFile_initCRC();
		try {
			PMFile_dis = new DataInputStream(ResourceBlock.getResourceAsStream("/head.bfc"));
			// First 2 bytes are file count
			PMFile_fileCount = PMFile_dis.readUnsignedShort();
			// So let's init the arrays
			PMFile_filesCRC = new short[PMFile_fileCount];
			PMFile_filesCache = new byte[PMFile_fileCount];
			PMFile_filesOffset = new int[PMFile_fileCount];
			PMFile_filesBin = new byte[PMFile_fileCount];
			PMFile_filesLen = new int[PMFile_fileCount];
			// Loop through all file indexes
			for (int i = 0; i < PMFile_fileCount; i++) {
				// Filename CRC
				PMFile_filesCRC[i] = (short) PMFile_dis.readUnsignedShort();
				// Dynamic cache
				PMFile_filesCache[i] = PMFile_dis.readByte();
				// File offset in bin file
				PMFile_filesOffset[i] = PMFile_dis.readUnsignedByte() << 16 | PMFile_dis.readUnsignedByte() << 8
						| PMFile_dis.readUnsignedByte();
				// Bin file number
				PMFile_filesBin[i] = (byte) PMFile_dis.readUnsignedByte();
				// File length in that bin file
				PMFile_filesLen[i] = PMFile_dis.readUnsignedByte() << 16 | PMFile_dis.readUnsignedByte() << 8
						| PMFile_dis.readUnsignedByte();
				PMFile_fileLen = PMFile_filesLen[i];
			}
		} catch (Exception e) {
			GlobalConstants.PMDebug_println("GameConstants.PMFile_cacheFile(): Exception!");
		}
		PMFile_initFileCache(PMFile_fileCount);
	}

	/**
	 * Builds the MSB-first CRC-16 table for polynomial 0x1021: each entry is the remainder after
	 * shifting the 8 bits of i through the polynomial, masked to 16 bits.
	 */
	public static void PMFile_initCRC() {
		int crc = 0;
		int c = 0;
		for (int i = 0; i <= 255; i++) {
			crc = 0;
			c = i << 8;
			for (int j = 0; j <= 7; j++) {
				if (((crc ^ c) & 0x8000) != 0) {
					crc = ((crc << 1) ^ PMFile_poly);
				} else {
					crc <<= 1;
				}
				c <<= 1;
				crc &= 0xFFFF;
			}
			PMFile_crcTable[i] = crc;
		}
	}

	/**
	 * Table-driven CRC-16 starting at 0xFFFF over each char as two bytes, high byte first. The
	 * name "A" is processed as 0x00 then 0x41. Bytes from a sign-extending cast are masked to 8
	 * bits before the table lookup.
	 */
	public static short PMFile_calcCRC(String s) {
		int x, crc = 0xFFFF;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			x = (crc >> 8 ^ (byte) (c >> 8)) & 0xFF;
			x = PMFile_crcTable[x] ^ crc << 8;
			crc = x & 0xFFFF;
			x = crc >> 8 ^ (byte) (c & 0xFF);
			x = PMFile_crcTable[x & 0xFF] ^ crc << 8;
			crc = x & 0xFFFF;
		}
		return (short) (crc & 0xFFFF);
	}

	/**
	 * Reads at most 2048 bytes of a file opened outside the BFC.
	 */
	public static byte[] PMFile_fileToByteArrayNoBFC(String filename) {
		// first we open the file
		if (!PMFile_openFile(filename)) { return null; }
		byte[] fileData = new byte[2048];
		byte[] finalizedFileData;
		int i = 0;
		try {
			for (i = 0; i < fileData.length; i++) {
				fileData[i] = PMFile_dis.readByte();
			}
			finalizedFileData = fileData;
		} catch (Exception e) {
			// Data ended, keep only what was read.
			finalizedFileData = new byte[i];
			for (int j = 0; j < i; j++) {
				finalizedFileData[j] = fileData[j];
			}
		}
		return finalizedFileData;
	}

	/**
	 * Tries the BFC by name CRC and falls back to a jar read capped at 2048 bytes.
	 */
	public static byte[] PMFile_fileToByteArray(String filename) {
		byte[] data = PMFile_fileToByteArray(PMFile_calcCRC(filename));
		if (data == null)
			return PMFile_fileToByteArrayNoBFC(filename);
		else
			return data;
	}

	/**
	 * Returns a new array of the file's full length, filled from the cache or the stream.
	 */
	public static byte[] PMFile_fileToByteArray(short filename) {
		// first we open the file
		if (!PMFile_openFile(filename)) {
			GlobalConstants.PMDebug_println("GameConstants.PMFile_fileToByteArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
			return null;
		}
		byte[] data = new byte[PMFile_fileLen];
		PMFile_read(data, 0, PMFile_fileLen);
		return data;
	}

	public static byte[] PMFile_fileToConstByteArray(String filename) {
		return PMFile_fileToConstByteArray(PMFile_calcCRC(filename));
	}

	/**
	 * A cached file returns the cache array itself, shared with aliased entries and later reads,
	 * so callers must not change it. Otherwise it returns a fresh copy, and opening it may cache
	 * it.
	 */
	public static byte[] PMFile_fileToConstByteArray(short filename) {
		int fileIndex = PMFile_fileNumber(filename);
		if (fileIndex < 0) { return null; }
		if (PMFile_fileByteCaching[fileIndex] != null) { return PMFile_fileByteCaching[fileIndex]; }
		return PMFile_fileToByteArray(filename);
	}

	/**
	 * Falls back to the jar resource "/" + filename when the BFC has no entry. currentBin is set
	 * to -1 so the next BFC open reopens its bin instead of skipping within this stream.
	 */
	public static boolean PMFile_openFile(String filename) {
		// Check if the file exists in the bfc, if that fails let's try to
		// find it in the jar file.
		if (PMFile_openFile(PMFile_calcCRC(filename))) { return true; }
		try {
			GlobalConstants.PMDebug_println("GameConstants.PMFile_openFile(): WARNING! Failed to open file from the bfc. Trying to open it in the jar file.");
			InputStream s = null;
			s = ResourceBlock.getResourceAsStream("/" + filename);
			if (s == null) { return false; }
			PMFile_currentBin = -1;
			PMFile_dis = new DataInputStream(s);
			return true;
		} catch (Exception e) {
			GlobalConstants.PMDebug_println("GameConstants.PMFile_openFile(): ERROR! File not found in jar.");
			return false;
		}
	}

	/**
	 * Cached files open at once from the array. Otherwise the shared stream is placed at the
	 * file's offset. Within the same bin it only skips forward, since the stream cannot go back.
	 * For example, at bin 2 offset 500 a file at offset 800 skips 300, while one at offset 400
	 * reopens bin 2 and skips 400. Files flagged for caching are read into memory on open, and the
	 * result is whether that succeeded.
	 */
	public static boolean PMFile_openFile(short filename) {
		if (PMFile_loadScreen) {
			Main.drawLoading();
		}
		int fileIndex = PMFile_fileNumber(filename);
		// Reset variables related to using array instead of DataInputStream
		PMFile_currentFile = fileIndex;
		PMFile_readingFromArrayPos = 0;
		PMFile_cachedFile = false;
		// Check if we didn't already load this file once before.
		if (fileIndex >= 0) {
			if (PMFile_fileByteCaching[fileIndex] != null) {
				// Get file length
				PMFile_fileLen = PMFile_filesLen[fileIndex];
				// Flag as good to go
				PMFile_cachedFile = true;
				return true;
			}
		}
		if (fileIndex != -1) {
			// Set fileLen for this file
			PMFile_fileLen = PMFile_filesLen[fileIndex];
			if (PMFile_currentBin == PMFile_filesBin[fileIndex] && PMFile_currentOffset <= PMFile_filesOffset[fileIndex]) {
				// It's okay to just skip in this bin
				PMFile_skip(PMFile_filesOffset[fileIndex] - PMFile_currentOffset);
				// Do we cache this file?
				if (PMFile_filesCache[fileIndex] >= 0) {
					// Is it cached already?
					if (PMFile_fileByteCaching[fileIndex] == null) {
						// No, cache it!
						PMFile_cacheFile(fileIndex);
						return PMFile_cachedFile;
					}
				}
				return true;
			} else {
				// We have to exit the bin, and close the stream.
				try {
					// Do we have an open stream?
					if (PMFile_dis != null) {
						PMFile_forceClose();
					}
					PMFile_dis = new DataInputStream(ResourceBlock.getResourceAsStream("/" + PMFile_filesBin[fileIndex] + ".bfc"));
					PMFile_skipStream(PMFile_filesOffset[fileIndex]);
					PMFile_currentBin = PMFile_filesBin[fileIndex];
					PMFile_currentOffset = PMFile_filesOffset[fileIndex];
					// Do we cache this file?
					if (PMFile_filesCache[fileIndex] >= 0) {
						// Is it cached already?
						if (PMFile_fileByteCaching[fileIndex] == null) {
							// No, cache it!
							PMFile_cacheFile(fileIndex);
							return PMFile_cachedFile;
						}
					}
					return true;
				} catch (Exception e) {
					GlobalConstants.PMDebug_println("GameConstants.PMFile_openFile(): ERROR! Exception caught.");
					// This could happen if the bin file is missing
					return false;
				}
			}
		} else {
			// File index not found! Exit gracefully
			return false;
		}
	}

	/**
	 * Does nothing; the stream stays open so a later open in the same bin can skip forward.
	 */
	public static void PMFile_closeFile() {
	}

	/**
	 * On the stream path, currentOffset grows by the full amount even when the stream ends early,
	 * and errors are ignored.
	 */
	public static void PMFile_skip(int amount) {
		// If we are using a cached file .. increase array pos.
		if (PMFile_cachedFile) {
			PMFile_readingFromArrayPos += amount;
		} else {
			PMFile_currentOffset += amount;
			try {
				PMFile_skipStream(amount);
			} catch (Exception e) {
			}
		}
	}

	/** Where skip moves nothing, one byte is read instead; the end of the stream stops it. */
	private static void PMFile_skipStream(int amount) throws Exception {
		while (amount > 0) {
			long skipped = PMFile_dis.skip(amount);
			if (skipped <= 0) {
				if (PMFile_dis.read() < 0) {
					return;
				}
				skipped = 1;
			}
			amount -= skipped;
		}
	}

	/**
	 * Read byte array from file, of size len, into memory at array b position
	 * off.
	 */
	public static byte[] PMFile_read(byte[] b, int off, int len) {
		// If we are using a cached file .. increase array pos.
		if (PMFile_cachedFile) {
			System.arraycopy(PMFile_fileByteCaching[PMFile_currentFile], PMFile_readingFromArrayPos, b, off, len);
			PMFile_readingFromArrayPos += len;
			return b;
		}
		PMFile_currentOffset += len;
		int n = 0;
		try {
			while (len > 0) {
				n = PMFile_dis.read(b, off, len);
				len -= n;
				off += n;
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads short from file at the current pos.
	 */
	public static short PMFile_readShort() {
		// If we are using a cached file .. increase array pos.
		if (PMFile_cachedFile) {
			short s = (short) (PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos] << 8
					| PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos + 1] & 0xFF);
			PMFile_readingFromArrayPos += 2;
			return s;
		} else {
			PMFile_currentOffset += 2;
			try {
				return PMFile_dis.readShort();
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/**
	 * Reads unsigned byte from file at the current pos.
	 */
	public static int PMFile_readUnsignedByte() {
		// If we are using a cached file .. increase array pos.
		if (PMFile_cachedFile) {
			int s = (PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos] & 0xFF);
			PMFile_readingFromArrayPos += 1;
			return s;
		} else {
			PMFile_currentOffset += 1;
			try {
				return (PMFile_dis.readUnsignedByte());
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/**
	 * Reads byte from file at the current pos.
	 */
	public static byte PMFile_readByte() {
		// If we are using a cached file .. increase array pos.
		if (PMFile_cachedFile) {
			byte s = (PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos]);
			PMFile_readingFromArrayPos += 1;
			return s;
		} else {
			PMFile_currentOffset += 1;
			try {
				return (PMFile_dis.readByte());
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/**
	 * Reads int from file at the current pos.
	 */
	public static int PMFile_readInt() {
		// If we are using a cached file .. increase array pos.
		if (PMFile_cachedFile) {
			int i = ((PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos] & 0xFF) << 24
					| (PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos + 1] & 0xFF) << 16
					| (PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos + 2] & 0xFF) << 8 | PMFile_fileByteCaching[PMFile_currentFile][PMFile_readingFromArrayPos + 3] & 0xFF);
			PMFile_readingFromArrayPos += 4;
			return i;
		} else {
			PMFile_currentOffset += 4;
			try {
				return (PMFile_dis.readInt());
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/**
	 * Closes the stream and resets the current file and bin.
	 */
	public static void PMFile_forceClose() {
		try {
			PMFile_dis.close();
			PMFile_currentFile = -1;
			PMFile_currentBin = -1;
		} catch (Exception e) {
		}
		PMFile_dis = null;
	}

}
