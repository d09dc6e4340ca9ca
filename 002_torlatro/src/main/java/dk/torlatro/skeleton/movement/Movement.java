/*
 * Plays one lookup-table curve scaled by an amplitude: move() restarts it, each update() stores
 * MUL(size, table[step]) for Value(), and past the table's end the value stays 0.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.rflib.util.PMMath;

public class Movement {

    private int[] mLookupTable;
    private int mSize;
    private int mStep;
    private int mLength;
    private int mValue;

    public Movement(int length) {
        mLookupTable = MovementTable.CreateTable(length, MovementTable.MOVEMENTTYPE_PARABEL);
        mLength = length;
        
        mStep = mLength;
        mSize = 0;
        mValue = 0;
    }
    
    public Movement(int length, int type) {
        mLookupTable = MovementTable.CreateTable(length, type);
        mLength = length;
        
        mStep = mLength;
        mSize = 0;
        mValue = 0;
    }

    public void move(int size) {
        mStep = 0;
        mSize = size;
    }

    public int Value() {
        return mValue;
    }

    public void update() {
        // table[0] is never read because the step increments first; a new object starts with the
        // step at the table length, so its value is 0 until move().
        mStep++;
        if (mStep < mLength) {
            mValue = PMMath.MUL(mSize, mLookupTable[mStep]);
        } else {
            mValue = 0;
        }
    }
}
