/*
 * Declares one no-argument method, value, that returns an Object.
 */
package unnamed;

public interface ValueSupplier {
    Object value();
}
