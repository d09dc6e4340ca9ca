package dk.torlatro.skeleton;

import dk.torlatro.rflib.util.PMTrigonometry;

public class TransitionTable {

    public static final int TRANSITIONTYPE_LINEAR = 1;
    public static final int TRANSITIONTYPE_SMOOTH = 2;

    // Create a table - uses the smooth method by default
    public static int[] CreateTable(int NumElements) {
        return CreateTable(NumElements, TRANSITIONTYPE_SMOOTH);
    }

    public static int[] CreateTable(int NumElements, int method) {
        int[] table;
        switch (method) {
            case TRANSITIONTYPE_LINEAR:
                table = CreateLinearTable(NumElements);
                break;
            case TRANSITIONTYPE_SMOOTH:
                table = CreateSmoothTable(NumElements);
                break;
            default:
                table = CreateSmoothTable(NumElements);
                break;
        }
        return table;
    }

    private static int[] CreateLinearTable(int NumElements) {
        // Create new array
        int[] data = new int[NumElements];

        // Find out how much to increment data on each iteration (put on the fixed point scale)
        int const_dataIncrement = 65536 / (NumElements - 1);

        // Now populate the table - it will go from 0 to 1 on the fixed point scale.
        int data_write = 0;
        for (int i = 0; i < NumElements; i++) {
            data[i] = data_write;
            data_write += const_dataIncrement;
        }

        // Due to rounding error, be sure last value is exactly 1 on the fixed scale.
        data[NumElements - 1] = 65536;

        return data;
    }

    private static int[] CreateSmoothTable(int NumElements) {
        int[] data;

        // With fewer than two elements there is no curve, so a single entry at full value is
        // returned.
        if (NumElements < 2) {
            data = new int[1];
            data[0] = 65536;
        } else {
            // Create new array
            int SteppingFactor = 180;
            data = new int[NumElements];

            // Now populate the table - it will go from 0 to 1 on the fixed point scale.
            int j = (SteppingFactor << 16) / (NumElements - 1);
            int Cos_;
            int x = 0;
            for (int i = 0; i < NumElements; i++) {
                Cos_ = 65536 - (PMTrigonometry.cos(x >> 16));
                data[i] = (Cos_ >> 1);
                x += j;
            }

            // Due to rounding error, be sure last value is exactly 1 on the fixed scale.
            data[NumElements - 1] = 65536;
        }

        return data;
    }

}
