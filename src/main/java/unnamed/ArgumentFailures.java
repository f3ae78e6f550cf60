/*
 * Throws IllegalArgumentException for an argument that a caller rejects.
 */
package unnamed;

public final class ArgumentFailures {
    private ArgumentFailures() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
