/*
 * The continuation type that the project's files name: kotlin.coroutines.Continuation under the
 * package's own name, so that a coroutine body written in Java or Kotlin hands the same type on.
 */
package unnamed;

public interface Continuation<T> extends kotlin.coroutines.Continuation<T> {
    /** The given continuation as this type: itself where it is one already, else a view that forwards to it. */
    static <T> Continuation<T> of(kotlin.coroutines.Continuation<T> continuation) {
        if (continuation instanceof Continuation) {
            return (Continuation<T>) continuation;
        }
        return new Continuation<T>() {
            @Override
            public kotlin.coroutines.CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result);
            }
        };
    }
}
