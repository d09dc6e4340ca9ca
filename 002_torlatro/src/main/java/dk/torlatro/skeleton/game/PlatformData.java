/*
 * Holds one platform's collision surface, size code, group index and a mutable alpha value.
 * PlatformViewCorrosive reads the surface and size, and watches alpha to decide when the platform
 * falls and when it returns.
 */
package dk.torlatro.skeleton.game;

public class PlatformData {

    // Platform sizes
    public static final int PLATFORM_SIZE_SMALL = 0;
    public static final int PLATFORM_SIZE_MEDIUM = 1;
    public static final int PLATFORM_SIZE_LARGE = 2;
    // Size constants
    public static final int SIZE_SMALL = 40;
    public static final int SIZE_MEDIUM = 60;
    public static final int SIZE_LARGE = 80;

    private Surface mSurface;
    private int mGroupIndex;
    private int mPlatformSize;
    private int mAlphaValue;

    public PlatformData(Surface surface, int size, int groupIndex) {
        mSurface = surface;
        mGroupIndex = groupIndex;
        mPlatformSize = size;
        // Alpha starts positive, so a new platform begins present rather than falling.
        mAlphaValue = 65536;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public int getGroupIndex() {
        return mGroupIndex;
    }

    public int getAlphaValue() {
        return mAlphaValue;
    }

    public void setAlphaValue(int alpha) {
        mAlphaValue = alpha;
    }

    public int getSize() {
        return mPlatformSize;
    }
}
