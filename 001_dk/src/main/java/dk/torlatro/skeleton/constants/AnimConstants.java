/*
 * Holds one static table of short image resource ids in a fixed, unsorted order; the array
 * reference is final but its entries are not.
 */
package dk.torlatro.skeleton.constants;

public class AnimConstants {
    public static final short[] IMAGE_RES_IDS ={
            24, 5, 46, 49, 41, 47, 0, 1, 2, 3, 21, 4, 16, 11, 6, 15, 9, 10, 7, 8, 12, 13, 14, 17, 18, 45, 30, 26, 27, 28, 29, 32, 33, 31, 34, 75,
            35, 36, 37, 38, 67, 68, 66, 72, 19, 23, 20, 22, 39, 40, 42, 43, 44, 48, 51, 53, 54, 55, 56, 57, 59, 61, 62, 63, 64, 65, 25, 52, 60,
            73, 74, 50, 58
    };
}
