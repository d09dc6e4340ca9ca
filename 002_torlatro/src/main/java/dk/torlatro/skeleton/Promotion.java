/*
 * Groups static entry points for per-frame update and draw, setup and teardown, resets and
 * sequence steps; every body is empty, so calls change nothing.
 */
package dk.torlatro.skeleton;

public class Promotion {

    public static void update() {
    }

    public static void draw() {
    }

    public static void init() {
    }

    public static void deinit() {
    }

    public static void resetToDefault() {
    }

    private static void reset() {
    }

    /**
     * The total argument is not stored, since the class holds no fields.
     */
    public static void setCollectedTotal(int total) {
    }

    public static void updateGoldCoinsCollected() {
    }

    public static void startPromotionSeq() {
    }

    public static void setPromoImgCloseAnim() {
    }

    public static void endPromotionSeq() {
    }
}
