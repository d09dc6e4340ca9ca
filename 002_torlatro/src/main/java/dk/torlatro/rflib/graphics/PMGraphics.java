/*
 * Declares an empty class with no fields or methods.
 */
package dk.torlatro.rflib.graphics;

public class PMGraphics
{
}
