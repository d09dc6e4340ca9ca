package dk.torlatro.skeleton.game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Landing: the sweep of a falling body against a floor as the shipped levels lay it out. */
public class SurfaceTest
{
	/**
	 * 16.16 fixed point, as the game stores positions.
	 */
	private static final int FP = 1 << 16;

	/** A floor from x 32 to 600 at y 160; the outer vertices lie beyond its ends. */
	private static Surface floor()
	{
		// The four vertices make three segments, with direction (1, 0) and lengths 16, 568 and 16.
		// The middle one is the floor from 32 to 600.
		return new Surface(new int[] { 16 * FP, 32 * FP, 600 * FP, 616 * FP }, new int[] { 160 * FP, 160 * FP, 160 * FP, 160 * FP },
				new int[] { FP, FP, FP }, new int[] { 0, 0, 0 }, new int[] { 16 * FP, 568 * FP, 16 * FP }, false, false);
	}

	@Test
	public void aFallThroughTheFloorLandsOnItWhereItCrosses()
	{
		Surface floor = floor();
		SurfaceIntersectionResult hit = new SurfaceIntersectionResult();
		assertTrue(floor.intersectionTest(100 * FP, 150 * FP, 100 * FP, 170 * FP, 8 * FP, hit));
		assertSame(floor, hit.mSurface);
		assertEquals(1, hit.mSegmentIndex);
		// The fall crosses at x 100, which lies 100 - 32 = 68 into segment 1.
		assertEquals(68, hit.mLengthOffset >> 16);
	}

	@Test
	public void aFallBesideTheFloorOrARiseThroughItMisses()
	{
		SurfaceIntersectionResult hit = new SurfaceIntersectionResult();
		assertFalse(floor().intersectionTest(700 * FP, 150 * FP, 700 * FP, 170 * FP, 8 * FP, hit));
		// The same path upward misses. Only a downward crossing lands.
		assertFalse(floor().intersectionTest(100 * FP, 170 * FP, 100 * FP, 150 * FP, 8 * FP, hit));
	}
}
