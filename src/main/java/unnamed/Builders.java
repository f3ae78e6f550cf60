/*
 * The coroutine builder that the files call, joined to kotlinx's launch. The int is the mask of
 * parameters left at their defaults: bit 1 the context, bit 2 the start mode.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class Builders {
    private Builders() {
    }

    /** Launches block in scope; UNDISPATCHED runs it at once in the caller's thread until it first suspends. */
    public static Job launch(kotlinx.coroutines.CoroutineScope scope, CoroutineContext context, DispatchMode mode, Function2 block, int defaults) {
        if ((defaults & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        CoroutineStart start = (defaults & 2) == 0 && mode == DispatchMode.UNDISPATCHED ? CoroutineStart.UNDISPATCHED : CoroutineStart.DEFAULT;
        return BuildersKt.launch(scope, context, start, block);
    }
}
