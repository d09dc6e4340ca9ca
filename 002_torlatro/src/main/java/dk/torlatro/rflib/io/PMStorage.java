/*
 * Keeps one byte array as record 1 of a MIDP record store, by default the one named by name. save
 * adds the record when the store is empty and overwrites record 1 otherwise. load reads record 1
 * and returns null when anything fails.
 */
package dk.torlatro.rflib.io;

import dk.torlatro.rflib.debug.PMDebug;

import javax.microedition.rms.RecordStore;

public class PMStorage {

    /**
     * Store name used by the one-argument save and load.
     */
    public static String name = "GameState";

    public static void save(byte[] saveData) {
        save(saveData, name);
    }

    public static void save(byte[] saveData, String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs != null) {
                // A new store's first record gets ID 1, the ID that setRecord and getRecord use
                // later.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(saveData, 0, saveData.length);
                } else {
                    rs.setRecord(1, saveData, 0, saveData.length);
                }
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            PMDebug.println("PMStorage.save(): WARNING! Save failed.");
        }
    }

    public static byte[] load() {
        return load(name);
    }

    public static byte[] load(String name) {
        byte[] loadData = null;
        RecordStore rs = null;
        try {
            // Opened with create set to true, so a missing store is made empty, getRecord(1) then
            // fails into the catch, and load returns null.
            rs = RecordStore.openRecordStore(name, true);
            if (rs != null) {
                loadData = rs.getRecord(1);
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            PMDebug.println("PMStorage.load(): WARNING! Load failed.");
        }
        return loadData;
    }
}
