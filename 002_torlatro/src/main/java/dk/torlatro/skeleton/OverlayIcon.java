/*
 * Draws a small overlay image pinned to a corner, edge or center of a base image at (x, y). The
 * base and overlay sizes and anchors from PMImageManager set where the anchor point lands; only
 * that anchor offset is scaled by fp_scaleAndClip, and the overlay itself is then drawn at full
 * scale.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;

public class OverlayIcon {

    /**
     * LEFT/TOP and RIGHT/BOTTOM share values, so each axis reads its own argument; CENTER is 2 on
     * both.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int CENTER = 2;

    public static void draw(int overlayImage, int alignHorizontal, int alignVertical, int baseImage, int x, int y, int transform) {
        // 65536 is 1.0 in 16.16, so the anchor offset is not scaled.
        draw(overlayImage, alignHorizontal, alignVertical, baseImage, x, y, transform, 65536);
    }

    public static void draw(int overlayImage, int alignHorizontal, int alignVertical, int baseImage, int x, int y, int transform, int fp_scaleAndClip) {
        int width = PMImageManager.getWidth(baseImage);
        int height = PMImageManager.getHeight(baseImage);

        int anchorBaseX = -PMImageManager.getAnchorX(overlayImage);
        int anchorBaseY = -PMImageManager.getAnchorY(overlayImage);

        // Half the overlay size; the cases below shift by a quarter, three quarters or half of the
        // overlay.
        int iconWidth = PMImageManager.getWidth(overlayImage) / 2;
        int iconHeight = PMImageManager.getHeight(overlayImage) / 2;

        // For a 40 px overlay, LEFT moves x by -10, RIGHT by -30 and CENTER by -20; any other
        // value leaves x and the anchor as they are.
        switch (alignHorizontal) {
            case LEFT:
                x += (-iconWidth / 2);
                break;

            case RIGHT:
                anchorBaseX += width;
                x -= (iconWidth + (iconWidth / 2));
                break;

            case CENTER:
                anchorBaseX += (width / 2);
                x -= (iconWidth);
                break;
        }

        switch (alignVertical) {
            case TOP:
                y -= (iconHeight / 2);
                break;

            case BOTTOM:
                anchorBaseY += height;
                y -= (iconHeight + (iconHeight / 2));
                break;

            case CENTER:
                anchorBaseY += (height / 2);
                y -= iconHeight;
                break;
        }

        // The offset from the base anchor to the chosen point is scaled: with base width 100, zero
        // anchors, RIGHT and scale 32768, offsetX is 50, so the 40 px icon lands at x + 50 - 30.
        int offsetX = PMMath.MUL(PMMath.FP(anchorBaseX - PMImageManager.getAnchorX(baseImage)), fp_scaleAndClip);
        int offsetY = PMMath.MUL(PMMath.FP(anchorBaseY - PMImageManager.getAnchorY(baseImage)), fp_scaleAndClip);

        PMImageManager.draw(overlayImage,
                PMMath.FxPtoInt(offsetX) + x,
                PMMath.FxPtoInt(offsetY) + y,
                false,
                0,
                transform,
                65536);
    }
}
