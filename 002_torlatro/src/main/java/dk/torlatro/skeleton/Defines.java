/*
 * Gathers build switches, screen and tile sizes in pixels and in PMMath.ONE fixed point, per-level
 * lookup tables indexed by a level number from 0 to NUM_LEVELS - 1, and the ENTER_ codes.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.util.PMMath;

/**
 * These settings are used to configure compiling of the game engine.
 */
public class Defines
{
	public final static boolean SLOT_HACK_ACTIVE = true;
	public final static boolean AABB_DRAW = false;
	
	public final static boolean SOUND_DISABLE = false;
	public final static boolean MUSIC_DISABLE = false;
	
	public final static boolean DBG_LEVEL_SELECTION_DISABLE_TILE_UNLOADING = true;
	
	/**
	 * Fixed-point sizes are pixel counts multiplied by PMMath.ONE, and the halves serve as centre
	 * coordinates; for example, Dialog centres its box horizontally on SCREEN_WIDTH_HALF_FP.
	 */
	public final static int SCREEN_WIDTH_FP                     = 640 * PMMath.ONE;
	public final static int SCREEN_HEIGHT_FP                    = 360 * PMMath.ONE;
	
	public final static int SCREEN_WIDTH_HALF_FP                = SCREEN_WIDTH_FP / 2;
	public final static int SCREEN_HEIGHT_HALF_FP               = SCREEN_HEIGHT_FP / 2;
	
	/**
	 * The scaled screen keeps the same 16:9 shape: 256 * 5 / 2 = 640 and 144 * 5 / 2 = 360, which
	 * is the same 5/2 factor that the *_SCALED tile sizes apply.
	 */
	public final static int SCREEN_WIDTH_SCALED                 = 256;
	public final static int SCREEN_HEIGHT_SCALED                = 144;
	
	public final static int SCREEN_WIDTH_SCALED_FP              = SCREEN_WIDTH_SCALED * PMMath.ONE;
	public final static int SCREEN_HEIGHT_SCALED_FP             = SCREEN_HEIGHT_SCALED * PMMath.ONE;
	
	public final static int SCREEN_WIDTH_HALF_SCALED_FP         = SCREEN_WIDTH_SCALED_FP / 2;
	public final static int SCREEN_HEIGHT_HALF_SCALED_FP        = SCREEN_HEIGHT_SCALED_FP / 2;
	
	public final static int TILE_SIZE                           = 16;
	/**
	 * Multiplying by 5 before dividing by 2 keeps the result exact: 16 * 5 / 2 = 40 pixels, and
	 * the FP variant gives 40 * PMMath.ONE.
	 */
	public final static int TILE_SIZE_SCALED                    = ( TILE_SIZE * 5 ) / 2;
	public final static int TILE_SIZE_HALF                      = TILE_SIZE / 2;
	public final static int TILE_SIZE_HALF_SCALED               = TILE_SIZE_SCALED / 2;
	public final static int TILE_SIZE_FP                        = TILE_SIZE * PMMath.ONE;
	public final static int TILE_SIZE_FP_SCALED                 = ( TILE_SIZE * PMMath.ONE * 5 ) / 2;
	public final static int TILE_SIZE_FP_HALF                   = ( TILE_SIZE_FP / 2 );
	public final static int TILE_SIZE_FP_HALF_SCALED            = TILE_SIZE_FP_SCALED / 2;
	
	/**
	 * Background tiles are four normal tiles wide, which is 64 pixels, or 160 scaled.
	 */
	public final static int TILE_SIZE_BG                        = TILE_SIZE * 4;
	public final static int TILE_SIZE_BG_SCALED                 = ( TILE_SIZE_BG * 5 ) / 2;
	public final static int TILE_SIZE_BG_FP                     = TILE_SIZE_BG * PMMath.ONE;
	public final static int TILE_SIZE_BG_FP_SCALED              = ( TILE_SIZE_BG * PMMath.ONE * 5 ) / 2;
	public final static int TILE_SIZE_BG_FP_HALF                = TILE_SIZE_BG_FP / 2;
	public final static int TILE_SIZE_BG_FP_HALF_SCALED         = TILE_SIZE_BG_FP_SCALED / 2;
	
	public final static int MENU_TILE_SIZE                      = 64;
	public final static int MENU_TILE_SIZE_FP                   = MENU_TILE_SIZE * PMMath.ONE;
	public final static int MENU_TILE_SIZE_FP_HALF              = MENU_TILE_SIZE_FP / 2;
	
	
	/**
	 * Every lookup array below holds NUM_LEVELS entries indexed by level number. World 0 has three
	 * levels and worlds 1 to 4 have five each, so 3 + 4 * 5 = 23; for example, level 8 maps to
	 * world 2, level 0 of that world.
	 */
	public final static int NUM_LEVELS = 23;
	public static int[] mLevelLookup =    { 0, 1, 2, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
	public static int[] mWorldLookup =    { 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4 };
	/**
	 * Start flags are true exactly where mLevelLookup is 0, and final flags are true exactly at
	 * each world's last level: 2, 7, 12, 17 and 22.
	 */
	public static boolean[] mWorldStartLookup = { true, false, false, true, false, false, false, false, true, false, false, false, false, true, false, false, false, false, true, false, false, false, false };
	public static boolean[] mWorldFinalLookup = { false, false, true, false, false, false, false, true, false, false, false, false, true, false, false, false, false, true, false, false, false, false, true };
	
	public final static int ENTER_SLOT_SELECTION = 0;
	public final static int ENTER_GAME_OVER = 1;
	public final static int ENTER_PAUSE_MENU = 2;
	
	public final static int ENTER_GAME_COMPLETE_ALL_ITEMS = 3;
	public final static int ENTER_GAME_COMPLETE_NOT_ALL_ITEMS = 4;
	public final static int ENTER_GAME_NOT_COMPLETE_LIVES_LEFT = 5;
	public final static int ENTER_GAME_COMPLETE_ALL_ITEMS_IN_GAME = 6;

	public final static int ENTER_CUTSCENE_INTRO = 7;
	public final static int ENTER_CUTSCENE_WORLD1 = 8;
	public final static int ENTER_CUTSCENE_WORLD2 = 9;
	public final static int ENTER_CUTSCENE_WORLD3 = 10;
	public final static int ENTER_CUTSCENE_WORLD4 = 11;
	public final static int ENTER_CUTSCENE_WORLD5 = 12;
	

	
	/**
	 * Per-level collectible counts in the same level order; level 0 has no chests.
	 */
	public static int[] mNumGoldCoins  = { 6, 9, 8, 9, 5, 8, 8, 8, 9, 7, 7, 9, 8, 8, 6, 8, 7, 5, 7, 8, 7, 10, 9 };
	public static int[] mNumChests     = { 0, 5, 6, 4, 3, 4, 4, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3,  3, 3 };
}
