/*
 * Declares one no-argument operation, apply, that returns an Object.
 */
package unnamed;

public interface ApplyFunction {
    Object apply();
}
