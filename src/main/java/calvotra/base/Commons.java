/*
 * Declares an empty public class with no fields or methods.
 */
package calvotra.base;

public class Commons {
}
