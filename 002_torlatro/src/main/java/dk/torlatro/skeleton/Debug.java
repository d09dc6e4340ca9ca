/*
 * Declares a public class with no fields or methods, so it holds no state.
 */
package dk.torlatro.skeleton;

/**
 * Java supplies an implicit public no-argument constructor.
 */
public class Debug{
}
