/*
 * Gives a value on request.
 */
package unnamed;

public interface ValueProvider {
    Object provide();
}
