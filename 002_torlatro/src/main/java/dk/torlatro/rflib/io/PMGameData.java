/*
 * Serializes the three save slots held in SaveGameHelper into one byte array for PMStorage and
 * decodes them back. Each slot is written as a four-byte little-endian length followed by its
 * bytes, in slot order 1, 2, 3, so load reads them in that same order. A null slot is stored as
 * length 0 and comes back as null.
 */
package dk.torlatro.rflib.io;

import dk.torlatro.skeleton.SaveGameHelper;

public class PMGameData {

    /**
     * The total is 12 bytes of lengths plus each non-null slot. For example, slots of 5, null and
     * 2 bytes give 19 bytes: 05 00 00 00, five bytes, 00 00 00 00, 02 00 00 00, then two bytes.
     */
    public static void save() {
        int len = 3*4; // lengths of the three save slots
        if ( SaveGameHelper.slot1Raw != null ) { len+=SaveGameHelper.slot1Raw.length; }
        if ( SaveGameHelper.slot2Raw != null ) { len+=SaveGameHelper.slot2Raw.length; }
        if ( SaveGameHelper.slot3Raw != null ) { len+=SaveGameHelper.slot3Raw.length; }
        byte[] saveData = new byte[len];
        int index = 0;
        int size = 0;

        if ( SaveGameHelper.slot1Raw != null ) { size = SaveGameHelper.slot1Raw.length; }
        // Length of the slot, little-endian
        saveData[index++] = (byte)(size&0xff);
        saveData[index++] = (byte)((size>>8)&0xff);
        saveData[index++] = (byte)((size>>16)&0xff);
        saveData[index++] = (byte)((size>>24)&0xff);
        for ( int i = 0 ; i < size ; i++ )
        {
            saveData[index++] = SaveGameHelper.slot1Raw[i];
        }

        // Reset so a null slot 2 writes length 0 instead of reusing slot 1's size.
        size = 0;
        if ( SaveGameHelper.slot2Raw != null ) { size = SaveGameHelper.slot2Raw.length; }
        // Length of the slot, little-endian
        saveData[index++] = (byte)(size&0xff);
        saveData[index++] = (byte)((size>>8)&0xff);
        saveData[index++] = (byte)((size>>16)&0xff);
        saveData[index++] = (byte)((size>>24)&0xff);
        for ( int i = 0 ; i < size ; i++ )
        {
            saveData[index++] = SaveGameHelper.slot2Raw[i];
        }

        size = 0;
        if ( SaveGameHelper.slot3Raw != null ) { size = SaveGameHelper.slot3Raw.length; }
        // Length of the slot, little-endian
        saveData[index++] = (byte)(size&0xff);
        saveData[index++] = (byte)((size>>8)&0xff);
        saveData[index++] = (byte)((size>>16)&0xff);
        saveData[index++] = (byte)((size>>24)&0xff);
        for ( int i = 0 ; i < size ; i++ )
        {
            saveData[index++] = SaveGameHelper.slot3Raw[i];
        }

        // send it to the persistent storage system that is defined for this platform.
        PMStorage.save(saveData);
    }

    /**
     * Returns false when nothing is stored or the data runs short of what its lengths claim; slots
     * decoded before such a failure keep their new values.
     */
    public static boolean load() {

        // get data from persistent storage as one complete byte array.
        byte[] saveData = PMStorage.load();

        if ( saveData == null )
        {
            return false;
        }

        // decode data. Read the byte array
        int index = 0;
        try
        {
            // A size of 0 or less leaves the slot null, and index moves only past the four length
            // bytes.
            int size = ((int)((saveData[index] & 0xff) + ((saveData[index+1]<<8)&0xff00) + ((saveData[index+2]<<16)&0xff0000) + ((saveData[index+3]<<24)&0xff000000)));
            index += 4;
            SaveGameHelper.slot1Raw = null;
            if ( size > 0 )
            {
                SaveGameHelper.slot1Raw = new byte[size];
                for ( int i = 0 ; i < size ; i++ )
                {
                    SaveGameHelper.slot1Raw[i] = saveData[index+i];
                }
                index += size;
            }

            size = ((int)((saveData[index] & 0xff) + ((saveData[index+1]<<8)&0xff00) + ((saveData[index+2]<<16)&0xff0000) + ((saveData[index+3]<<24)&0xff000000)));
            index += 4;
            SaveGameHelper.slot2Raw = null;
            if ( size > 0 )
            {
                SaveGameHelper.slot2Raw = new byte[size];
                for ( int i = 0 ; i < size ; i++ )
                {
                    SaveGameHelper.slot2Raw[i] = saveData[index+i];
                }
                index += size;
            }

            size = ((int)((saveData[index] & 0xff) + ((saveData[index+1]<<8)&0xff00) + ((saveData[index+2]<<16)&0xff0000) + ((saveData[index+3]<<24)&0xff000000)));
            index += 4;
            SaveGameHelper.slot3Raw = null;
            if ( size > 0 )
            {
                SaveGameHelper.slot3Raw = new byte[size];
                for ( int i = 0 ; i < size ; i++ )
                {
                    SaveGameHelper.slot3Raw[i] = saveData[index+i];
                }
                index += size;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Does nothing with the slot number or the slots.
     */
    public static void save(int slot) {
    }

    /**
     * Returns true without reading or changing any slot.
     */
    public static boolean load(int slot) {
        return true;
    }

}
