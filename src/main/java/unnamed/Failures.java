/*
 * The illegal-state helper the files call: it throws IllegalStateException with the given message.
 */
package unnamed;

public final class Failures {
    private Failures() {
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
