/*
 * Builds fixed-point curve tables that rise from 0 to 1.0 and fall back, with the last entry
 * forced to 0; unknown types fall back to the smooth cosine curve.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;

public class MovementTable {
   
    public static final int MOVEMENTTYPE_SMOOTH = 1;
    public static final int MOVEMENTTYPE_PARABEL = 2;

    public static int[] CreateTable(int length) {
        return CreateTable(length, MOVEMENTTYPE_SMOOTH);
    }
    
    public static int[] CreateTable(int length, int type) {
        int[] returnvalue;
        switch (type) {
            default:
            case MOVEMENTTYPE_SMOOTH:
                returnvalue = CreateSmoothTable(length);
                break;
            case MOVEMENTTYPE_PARABEL:
                returnvalue = CreateParabelTable(length);
                break;
        }
        return returnvalue;
    }

    private static int[] CreateSmoothTable(int length) {
        int[] table = new int[length];
        for (int index = 0; index < length - 1; index++) {
            // The angle sweeps 180 to 540 degrees, so with a 16.16 cosine index 0 gives 0 and the
            // middle gives 1.0; length must be at least 2.
            table[index] = (1 << 15) + (PMTrigonometry.cos((180 + ((360 * index) / (length - 1))) % 360) / 2);
        }
        table[length - 1] = 0;
        return table;
    }

    private static int[] CreateParabelTable(int length) {
        int[] table = new int[length];

        int step = (1<<17) / (length - 1);
        int value = -1 * (1<<16);
        int index = 0;
        for (int i = 0; i < length; i++) {
            table[i] = (1<<16) - PMMath.MUL(value, value);
            value += step;
        }

        // Forced to 0 because the step rounds down: length 4 gives step 43690, a last value of
        // 65534 and 1 - v² = 4.
        table[length - 1] = 0;
        return table;
    }
}
