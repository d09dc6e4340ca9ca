/*
 * Answers two device queries, and both methods here always return false.
 */
package dk.torlatro.rflib.input;

public class PMXperiaPlay {

    public static boolean isXperiaPlay() {
        return false;
    }

    public static boolean isGamepadExtended() {
        return false;
    }
}
