/*
 * Reached only after a call that returns Nothing came back; throws as Kotlin does there.
 */
package unnamed;

import kotlin.KotlinNothingValueException;

public final class Unreachable {
    private Unreachable() {
    }

    public static void fail() {
        throw new KotlinNothingValueException();
    }

    public static void nothingValue() {
        throw new KotlinNothingValueException();
    }
}
