/*
 * Scatters cloud images over the level in horizontal bands, moves them sideways on each update and
 * draws them offset by a scaled camera translation for parallax. All per-cloud arrays share one
 * index. Only the world 2 and world 3 branches of the constructor fill the image and width arrays,
 * and draw renders nothing for other worlds, so their zero entries are never drawn.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.math.MathUtil;
import dk.torlatro.skeleton.math.Vector2;

/**
 * Function to add moving clouds to worlds 2 and 3
 */
public class Clouds {

    // Direction
    private int mDirection;
    // Max width of canvas
    private int mMaxWidth;
    // GFX
    private int[] mImg;
    // Position
    private int[] mPositionX;
    private int[] mPositionY;
    // Width
    private int[] mWidth;
    // Velocity 
    private int[] mVelocity;
    /**
     * 16384 is a quarter of 1<<16. It scales both the level size in the constructor and the camera
     * translation in draw, so the clouds are laid out and scrolled on the same reduced scale.
     */
    private static final int PARALLAX_RATIO = 16384;

    /**
     * constructor 
     */
    public Clouds(int xWidth, int yWidth) {
        // Canvas area
        int canvasArea = PMMath.MUL(yWidth - (256 << 16), PARALLAX_RATIO);
        // Width
        int tmpMaxWidth = PMMath.MUL(xWidth, PARALLAX_RATIO);
        mMaxWidth = tmpMaxWidth;
        // Number of bins required
        int noOfBins = canvasArea / (360 << 16) + 1;
        int perBinElements = 3;
        // Allocate array memory
        mPositionX = new int[noOfBins * perBinElements];
        mPositionY = new int[noOfBins * perBinElements];
        mVelocity = new int[noOfBins * perBinElements];
        mImg = new int[noOfBins * perBinElements];
        mWidth = new int[noOfBins * perBinElements];
        // One direction is chosen for every cloud and kept when clouds respawn.
        mDirection = MathUtil.randomBounded(1) == 0 ? -1 : 1;
        // Fill the bins
        for (int i = 0; i < noOfBins; i++) {
            int binStart = i * (360 << 16);
            int binEnd = (i + 1) * (360 << 16);
            // Restrict end
            if (binEnd > canvasArea) {
                binEnd = canvasArea;
            }
            // Per layer/bin
            for (int j = 0; j < perBinElements; j++) {
                int offset = i * perBinElements + j;
                mPositionX[offset] = MathUtil.randomBounded(tmpMaxWidth);
                mPositionY[offset] = MathUtil.randomBounded(binStart, binEnd);
                mVelocity[offset] = MathUtil.randomBounded(10360, 20000) * mDirection;
                switch (Defines.mWorldLookup[GameState.mLevel]) {
                    case 2:
                        if (MathUtil.randomBounded(1) == 0) {
                            mImg[offset] = 37;
                            mWidth[offset] = (306 << 16);
                        } else {
                            mImg[offset] = 38;
                            mWidth[offset] = (219 << 16);
                        }
                        break;
                    case 3:
                        if (MathUtil.randomBounded(1) == 0) {
                            mImg[offset] = 39;
                            mWidth[offset] = (279 << 16);
                        } else {
                            mImg[offset] = 40;
                            mWidth[offset] = (113 << 16);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Update the clouds
    public void update() {
        for (int i = 0; i < mPositionX.length; i++) {
            // Wrap around when leaving the canvas
            mPositionX[i] += mVelocity[i];
            // A cloud that passes the right edge restarts one full width left of zero. A cloud
            // whose whole width has passed the left edge restarts at the right edge. Each gets a
            // new speed in the shared direction.
            if (mPositionX[i] > mMaxWidth) {
                mPositionX[i] = -mWidth[i];
                mVelocity[i] = MathUtil.randomBounded(10360, 20000) * mDirection;
            } else if (mPositionX[i] < -mWidth[i]) {
                mPositionX[i] = mMaxWidth;
                mVelocity[i] = MathUtil.randomBounded(10360, 20000) * mDirection;
            }
        }
    }

    // Draw the clouds
    public void draw(Vector2 cameraTransl) {
        switch (Defines.mWorldLookup[GameState.mLevel]) {
            // Only worlds 2 and 3 have clouds
            case 2:
            case 3:
                // Scale the camera translation to achieve the parallax.
                int originX = PMMath.MUL(cameraTransl.mX, PARALLAX_RATIO);
                int originY = PMMath.MUL(cameraTransl.mY, PARALLAX_RATIO);
                for (int i = 0; i < mPositionX.length; i++) {
                    // Multiplying by 5 and shifting right by 1 scales by 2.5 in long arithmetic,
                    // so large fixed-point values cannot overflow an int. For example, 10<<16
                    // becomes 1638400, which shifts down to pixel 25.
                    long offsetX = ((long)mPositionX[i]*5)>>1;
                    long offsetY = ((long)mPositionY[i]*5)>>1;
                    PMImageManager.draw(mImg[i], (int) ((offsetX>>16) - ((((long)originX*5)>>1)>>16)), 
                            (int) ((offsetY>>16) - ((((long)originY*5)>>1)>>16)));
                }
            default:
                break;
        }
    }
}
