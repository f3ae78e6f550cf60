/*
 * Throws for a value that was required and found null.
 */
package unnamed;

public final class NullFailures {
    private NullFailures() {
    }

    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
