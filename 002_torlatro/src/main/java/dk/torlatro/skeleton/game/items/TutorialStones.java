/*
 * Keeps stones as parallel position and type arrays. It draws the stones whose on-screen box
 * overlaps the camera view, and it reports the type of the first stone that a given rectangle
 * overlaps.
 */
package dk.torlatro.skeleton.game.items;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;

public class TutorialStones
{
	private static final int HALF_WIDTH = 16;

	/**
	 * This is 16 shifted left by 16, the half-width in the same 16.16 units as the stone
	 * positions.
	 */
	private static final int HALF_WIDTH_FP = 1048576;

	private Vector2[] mPositions;
	private int[] mTypes;

	public TutorialStones(Vector2[] positions, int[] types)
	{
		mPositions = positions;
		mTypes = types;
	}

	public void draw(Vector2 cameraPos)
	{
		for (int i = 0; i < mPositions.length; ++i)
		{
			Vector2 p = mPositions[i];
			// World coordinates are scaled by 5/2 before the 16 fractional bits are dropped; the
			// camera is scaled the same way, so the difference is a screen offset.
			long pXTemp = p.mX * 5L;
			pXTemp >>= 1;
			long pYTemp = p.mY * 5L;
			pYTemp >>= 1;
			long cXTemp = cameraPos.mX * 5L;
			cXTemp >>= 1;
			long cYTemp = cameraPos.mY * 5L;
			cYTemp >>= 1;
			int pCamX = (int) ((pXTemp >> 16) - (cXTemp >> 16));
			int pCamY = (int) ((pYTemp >> 16) - (cYTemp >> 16));
			int w = 96;
			int h = 94;

			// The 96x94 visibility box is anchored at its bottom centre on the stone's screen
			// point.
			if (Camera.isInside(pCamX - (w >> 1), pCamY - h, w, h))
			{
				PMImageManager.draw(59, pCamX, pCamY);
			}
		}
	}

	public int collision(int x1, int y1, int x2, int y2)
	{
		for (int i = 0; i < mPositions.length; ++i)
		{
			Vector2 p = mPositions[i];
			int minX = p.mX - HALF_WIDTH_FP;
			int maxX = p.mX + HALF_WIDTH_FP;
			int minY = p.mY - HALF_WIDTH_FP;
			int maxY = p.mY + HALF_WIDTH_FP;

			// The overlap test is inclusive on all sides, the first match in array order wins, and
			// -1 below means no stone overlaps.
			if (x2 >= minX && x1 <= maxX && y2 >= minY && y1 <= maxY)
			{
				return mTypes[i];
			}
		}

		return -1;
	}
}
