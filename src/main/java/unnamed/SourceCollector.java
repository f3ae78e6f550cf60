/*
 * Coroutine body that collects a source into the controller; PrimaryCollector and
 * SecondaryCollector are its two kinds of source. kotlinx hands its own completion into invoke, so
 * it is taken through Continuation.of. A collection that suspends is resumed through resumeWith.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public abstract class SourceCollector extends SuspendLambda implements Function2 {
    public final Controller controller;
    public final Flow<Object> source;
    // The caller's number for this body, carried over into each fresh instance.
    public final int kind;
    // 0 before the collection starts, 1 once it has started.
    private int label;

    protected SourceCollector(Controller controller, Flow<Object> source, Continuation continuation, int kind) {
        super(2, continuation);
        this.controller = controller;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SourceCollector) create(scope, Continuation.of((kotlin.coroutines.Continuation) continuation))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultUtils.throwOnFailure(result);
        if (label == 0) {
            label = 1;
            Object outcome = source.collect(controller, this);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return outcome;
            }
        }
        return Unit.INSTANCE;
    }
}
