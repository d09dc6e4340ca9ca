package dk.torlatro.skeleton.game;

/**
 * Per-world tables of tile images and background map files, indexed first by
 * Defines.mWorldLookup[GameState.mLevel].
 */
public class GameTileMapping
{
	/**
	 * [world][0] is the BG1 (near) map file, [world][1] the BG2 (far) map file.
	 */
	public static final String[][] BG_TILE_MAPS = {
		{ "world1BG1.map", "world1BG2.map" },
		{ "world2BG1.map", "world2BG2.map" },
		{ "world3BG1.map", "world3BG2.map" },
		{ "world4BG1.map", "world4BG2.map" },
		{ "world5BG1.map", "world5BG2.map" },
	};

	/**
	 * Level tile value v draws image [world][v - 9].
	 */
	public static final short[][] TILE_IMAGE_MAP = {
		{ 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 345, 346, 347, 348 },
		{ 349, 350, 351, 352, 353, 354, 355, 356, 357, 358, 359, 360, 361, 362, 363, 364 },
		{ 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 376, 377, 378, 379, 380 },
		{ 381, 382, 383, 384, 385, 386, 387, 388, 389, 390, 391, 392, 393, 394, 395, 396 },
		{ 397, 398, 399, 400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412 },
	};

	/**
	 * Background map value v draws image [world][v - 1].
	 */
	public static final short[][] BG1_TILE_IMAGE_MAP = {
		{ 413, 414, 415, 416 },
		{ 421, 422, 423, 424 },
		{ 429, 430, 431, 432 },
		{ 437, 438, 439, 440 },
		{ 445, 446, 447, 448 },
	};

	/**
	 * One row per world, with four images each as in BG1_TILE_IMAGE_MAP. The ids interleave with
	 * BG1's, four near and then four far per world. World 0 is near 413 to 416 and far 417 to 420,
	 * and world 1 starts again at 421.
	 */
	public static final short[][] BG2_TILE_IMAGE_MAP = {
		{ 417, 418, 419, 420 },
		{ 425, 426, 427, 428 },
		{ 433, 434, 435, 436 },
		{ 441, 442, 443, 444 },
		{ 449, 450, 451, 452 },
	};

	/**
	 * 0 and 2 are start tiles, 1 and 3 end tiles, 4 and 5 middle tiles.
	 */
	public static final int[][] STATIC_PLATFORM_TILES = {
		{ 511, 512, 513, 514, 515, 516 },
		{ 524, 525, 526, 527, 528, 529 },
		{ 537, 538, 539, 540, 541, 542 },
		{ 550, 551, 552, 553, 554, 555 },
		{ 563, 564, 565, 566, 567, 568 },
	};

	/**
	 * 0 is the left cap, 1 the right cap, 2 to 5 middle tiles.
	 */
	public static final int[][] SLIPPERY_TILES = {
		{ 517, 518, 519, 520, 521, 522 },
		{ 530, 531, 532, 533, 534, 535 },
		{ 543, 544, 545, 546, 547, 548 },
		{ 556, 557, 558, 559, 560, 561 },
		{ 569, 570, 571, 572, 573, 574 },
	};

	/**
	 * The body tile of a moving platform.
	 */
	public static final int[][] MOVEABLE_PLATFORM_TILES = {
		{ 523 }, { 536 }, { 549 }, { 562 }, { 575 },
	};
}
