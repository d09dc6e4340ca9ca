package dk.torlatro.skeleton.math;

import dk.torlatro.rflib.util.PMMath;

/**
* Swept intersection test
*
*/

//! Swept intersection test
public class SweepTest
{
	private static Vector2 mSlabXNormal = new Vector2(65536, 0);
	private static Vector2 mSlabYNormal = new Vector2(0, 65536);
	private static Vector2 mTempVec = new Vector2();

	private static boolean PointSlabSweep(int start, int end, int position, int sweep, Vector2 normal, SweepTestResult info)
	{
		int startDist = start - position;
		int endDist = end - position;

		// Only a start that is strictly inside the slab counts as overlapping. The smaller exit
		// depth along the normal becomes the minimum translation when it is shorter than the
		// stored one; a negative stored square means none is set yet.
		boolean collision = startDist < 0 && endDist > 0;

		if (collision)
		{
			int min = MathUtil.abs(startDist) < MathUtil.abs(endDist) ? startDist : endDist;
			mTempVec.set(normal);
			mTempVec.scale(min);
			long res = mTempVec.lengthSqr();
			if (res < info.mMTDSqr || (info.mMTDSqr < 0))
			{
				info.mMTD.set(mTempVec);
				info.mMTDSqr = res;
			}
		}

		// A sweep below 0x2000 (1/8 in 16.16) is treated as no motion, so it avoids dividing by a
		// near-zero value. The answer is then static overlap only.
		if (MathUtil.abs(sweep) < 0x00002000)
		{
			return collision;
		}

		int t0 = PMMath.DIV(start - position, sweep);
		int t1 = PMMath.DIV(end - position, sweep);
		int autoSwap;
		int autoFlip;

		// Order the times so that t0 is the smaller one
		if (t0 < t1)
		{
			autoFlip = -65536;
		}
		else
		{
			autoSwap = t0;
			t0 = t1;
			t1 = autoSwap;
			autoFlip = 65536;
		}

		// The latest entry time across all slabs is the time of first contact. Its normal is kept,
		// pointing against the motion.
		if (t0 > info.mTimeFirst)
		{
			info.mTimeFirst = t0;
			mTempVec.set(normal);
			mTempVec.scale(autoFlip);
			info.mNormalFirst.set(mTempVec);
			info.mCollision = true;
		}

		if (t1 < info.mTimeLast)
		{
			info.mTimeLast = t1;
			mTempVec.set(normal);
			mTempVec.scale(-autoFlip);
			info.mNormalLast.set(mTempVec);
		}

		// If the earliest exit comes before the latest entry, the slab intervals never overlap at
		// the same time, so there is no hit.
		if (info.mTimeLast < info.mTimeFirst)
		{
			return false;
		}

		return true;
	}

	private static boolean PointBoxSweep(int x0, int y0, int x1, int y1, int aRight, int aBottom, int vX, int vY, SweepTestResult result)
	{
		// X is tested before Y, and both share one result, so the entry and exit times narrow
		// across the two axes.
		if (!PointSlabSweep(x0, x1, aRight, vX, mSlabXNormal, result))
		{
			return false;
		}
		if (!PointSlabSweep(y0, y1, aBottom, vY, mSlabYNormal, result))
		{
			return false;
		}
		return true;
	}	

	/**
	* Returns the time of impact of two moving and sweeping AABB
	* 
	* @param ax0 AABB1's start left bound
	* @param ay0 AABB1's start top bound
	* @param ax1 AABB1's end left bound
	* @param ay1 AABB1's end top bound
	* @param aw AABB1's width
	* @param ah AABB1's height
	* @param bw AABB2's width
	* @param bh AABB2's height
	* @param vx velocity x
	* @param vy velocity y
	* @param info Return information about the sweep
	* @return True if there was a sweep hit.
	*/
	//! Returns the time of impact of two moving and sweeping AABB
	public static boolean BoxBoxSweep(int ax0, int ay0, int ax1, int ay1, int aw, int ah, int bw, int bh, int vx, int vy, SweepTestResult info)
	{
		info.reset();
		// One box is shrunk to a point and the other grown by half of both sizes, so the box test
		// becomes a point test against two slabs.
		int extentX = (bw - aw) >> 1;
		int extentY = (bh - ah) >> 1;
		if (!PointBoxSweep(ax0 - extentX, ay0 - extentY, ax1 + extentX, ay1 + extentY, (bw + aw) >> 1, (bh + ah) >> 1, vx, vy, info))
		{
			return false;
		}

		if (info.mCollision)
		{
			// A hit is accepted only when entry falls within this sweep, with time from 0 to 65536
			// (1.0 in 16.16).
			if (info.mTimeFirst < 0 || info.mTimeFirst > 65536)
			{
				return false;
			}
			info.mMTD.set(0, 0);
		}
		else
		{
			// The boxes already overlap at the start, so the contact time is zero and the normal
			// follows the minimum translation direction.
			info.mTimeFirst = 0;
			info.mNormalFirst.set(info.mMTD);
			info.mNormalFirst.normalize();
		}
		return true;
	}
}
