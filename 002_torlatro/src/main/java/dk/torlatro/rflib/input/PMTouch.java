/*
 * Declares PMTouch, a public class with no fields or methods.
 */
package dk.torlatro.rflib.input;

public class PMTouch {
}
