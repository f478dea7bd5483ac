/*
 * Three-level verdict, declared in order from GOOD to BAD.
 */
package app.rate.overlay;

public enum Rating {
    GOOD,
    OK,
    BAD
}
