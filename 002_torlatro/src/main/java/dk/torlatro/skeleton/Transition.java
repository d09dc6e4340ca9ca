/*
 * Moves an int toward a target over a fixed number of update calls, with the motion shaped by a
 * lookup table from TransitionTable. Value(int) starts a move, update advances it, and
 * actualValue(int) jumps to a value without animating.
 */
package dk.torlatro.skeleton;

import dk.torlatro.skeleton.math.MathUtil;

public class Transition {

    private int[] lookupTable;
    private int transitionType;
    private int value;
    private int src;
    private int dest;
    private int distance;
    private int step;
    private int length;

    /**
     *
     * @param _initialValue Starting value
     * @param _length Number of steps in action
     */
    public Transition(int _initialValue, int _length) {
        // length must be set before actualValue, which copies it into step so the new transition
        // starts finished.
        this.length = _length;
        actualValue(_initialValue);
        this.transitionType = 2;
        lookupTable = TransitionTable.CreateTable(length, transitionType);
    }

    /**
     *
     * @param _initialValue Starting value
     * @param _length Number of steps in action
     * @param curve Unused; the table is always created with curve type 2
     */
    public Transition(int _initialValue, int _length, int curve) {
        this.length = _length;
        actualValue(_initialValue);
        lookupTable = TransitionTable.CreateTable(length, 2);
    }

    public void actualValue(int value) {
        this.value = value;
        this.src = value;
        this.dest = value;
        step = length;
        distance = 0;
    }

    /**
     * Returns the target, not the current value.
     */
    public int actualValue() {
        return dest;
    }

    /**
     * Restarts from the current value, even mid-move; a target equal to dest is ignored, as close
     * holds only for equal ints.
     */
    public void Value(int dest) {
        if (!close(dest)) {
            src = value;
            this.dest = dest;
            distance = dest - value;
            step = 0;
        }
    }

    private boolean close(int newValue) {
        return MathUtil.abs(dest - newValue) < 1;

    }

    public int Value() {
        return value;
    }

    public void update() {
        step++;
        if (step < length) {
            // Table entries are shifted down 8 bits twice: with distance 100 and an entry of
            // 32768, value = src + (100*128)>>8 = src + 50.
            value = src + ((distance * (lookupTable[step] >> 8)) >> 8);
        } else {
            value = dest;
        }
    }

    public boolean isMoving() {
        return value != dest;
    }
}
