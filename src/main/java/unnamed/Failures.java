/*
 * The one illegal-state helper: each name the files call it by throws IllegalStateException
 * with the given message.
 */
package unnamed;

public class Failures {
    protected Failures() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
