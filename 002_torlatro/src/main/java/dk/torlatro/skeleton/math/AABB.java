package dk.torlatro.skeleton.math;

/**
* Axis Aliged Bounding Box
*
*/
//! Axis Aliged Bounding Box
public class AABB
{
	//! Left bound of AABB
	public int mMinX;
	//! Top bound of AABB
	public int mMinY;
	//! Right bound of AABB
	public int mMaxX;
	//! Bottom bound of AABB
	public int mMaxY;

	/**
	* Constructor.
	* All bounds are set to zero.
	*
	*/
 	public AABB()
	{
		mMinX = 0;
		mMinY =	0;
		mMaxX =	0;
		mMaxY =	0;
	}
		
	/**
	* Constructor.
	*
	* @param minX AABB's left bound
	* @param minY AABB's top bound
	* @param maxX AABB's right bound
	* @param maxY AABB's bottom bound
	*/
	public AABB(int minX, int minY, int maxX, int maxY)
	{
		mMinX = minX;
		mMinY =	minY;
		mMaxX =	maxX;
		mMaxY =	maxY;
	}

	/**
	* Test if AABBs intersect
	*
	* @param box Box the test AABB intersection with.
	* @return True if boxes intersect.
	*/
	public boolean intersects(AABB box)
	{
		// Bounds are inclusive on every side, so boxes that only share an edge or a corner count
		// as intersecting.
		return (mMinX <= box.mMaxX && mMaxX >= box.mMinX && mMinY <= box.mMaxY && mMaxY >= box.mMinY) ? true : false;
	}

	/**
	* Test if AABBs intersect
	*
	* @param minX AABB's left bound
	* @param minY AABB's top bound
	* @param maxX AABB's right bound
	* @param maxY AABB's bottom bound
	* @return True if boxes intersect.
	*/
	public boolean intersects(int minX, int minY, int maxX, int maxY)
	{
		// Same inclusive test as the box overload, taking the other box as four raw bounds so no
		// AABB has to be allocated.
		return (mMinX <= maxX && mMaxX >= minX && mMinY <= maxY && mMaxY >= minY) ? true : false;
	}
}
