/*
 * Ties a platform's data to optional movement and solidity controllers and to a view that draws
 * it. Callers assign controllers first, then call generateView, which picks the view class from
 * the solidity type and whether a movement controller is set. Each frame, update advances the
 * movement controller, then the solidity controller, then the view, and draw hands the player
 * position to the view. collideUpdateZone tests the data's surface bounds against a box.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class Platform
{
	public static final int SOLIDITY_TYPE_NORMAL             = 0;
	public static final int SOLIDITY_TYPE_CORROSIVE          = 1;
	public static final int SOLIDITY_TYPE_DISAPPEARING       = 2;

	private int mSolidityType;

	private PlatformData      mData;
	private PlatformView      mView;
	private SurfaceCtrl       mMovementCtrl;
	private SurfaceCtrl       mSolidityCtrl;



	public Platform(PlatformData pData)
	{
		mData = pData;
		mMovementCtrl = null;
		mSolidityCtrl = null;
		mSolidityType = SOLIDITY_TYPE_NORMAL;
	}

	public int getGroupIndex()
	{
		return mData.getGroupIndex();
	}

	public void assignMovementCtrl(SurfaceCtrl pSurfaceCtrl)
	{
		mMovementCtrl = pSurfaceCtrl;
	}

	/**
	 * pSolType should be one of the SOLIDITY_TYPE constants, because generateView picks the view
	 * from it.
	 */
	public void assignSolidityCtrl(SurfaceCtrl pSurfaceCtrl,int pSolType)
	{
		mSolidityCtrl = pSurfaceCtrl;
		mSolidityType = pSolType;
	}

	/**
	 * The solidity type wins over movement, so a corrosive platform with a movement controller
	 * still gets the corrosive view. This must run before update or draw, which both call mView.
	 */
	public void generateView()
	{
		if (mSolidityType != SOLIDITY_TYPE_NORMAL)
		{
			if (mSolidityType == SOLIDITY_TYPE_CORROSIVE)
				mView = new PlatformViewCorrosive(mData);
			else if (mSolidityType == SOLIDITY_TYPE_DISAPPEARING)
				mView = new PlatformViewDisappearing(mData);
		}
		else if (mMovementCtrl != null)
		{
			mView = new PlatformViewMovable(mData);
		}
		else
		{
			mView = new PlatformViewStatic(mData);
		}
		
	}

	/**
	 * Overlap test between the surface's bounding box and the given box. Because the comparisons
	 * are strict, edges that only touch still count as overlapping.
	 */
	public boolean collideUpdateZone(AABB pAABB)
	{
		Surface surf = mData.getSurface();

		int surfMinY = surf.getFirstY();
		int surfMaxY = surf.getLastY();

		// First and last Y may come in either order. For example, first 50 and last 10 give min 10
		// and max 50.
		if (surfMinY <surfMaxY)
		{
			surfMinY = surf.getFirstY();
			surfMaxY = surf.getLastY();
		}
		else
		{
			surfMinY = surf.getLastY();
			surfMaxY = surf.getFirstY();
		}

		int surfMinX = surf.getMinX();
		int surfMaxX = surf.getMaxX();

		if (surfMaxX < pAABB.mMinX || surfMinX >pAABB.mMaxX)
			return false;

		if (surfMaxY < pAABB.mMinY || surfMinY >pAABB.mMaxY)
			return false;

		return true;
	}

	/**
	 * Both controllers run before the view in each frame.
	 */
	public void update()
	{
		if (mMovementCtrl != null)
		{
			mMovementCtrl.update();
		}

		if (mSolidityCtrl != null)
		{
			mSolidityCtrl.update();
		}

		mView.update();
	}


	public void draw(Vector2 pPlayerPos)
	{
		mView.draw(pPlayerPos);
	}

}
