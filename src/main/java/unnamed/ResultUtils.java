/*
 * Checks on the boxed kotlin.Result values that a resumed coroutine body receives.
 */
package unnamed;

import kotlin.ResultKt;

public final class ResultUtils {
    private ResultUtils() {
    }

    /** Rethrows the Throwable that a failed result holds; a successful result passes. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The raw failed result that holds e, as a resumed body receives it. */
    public static Object failure(Throwable e) {
        return ResultKt.createFailure(e);
    }
}
