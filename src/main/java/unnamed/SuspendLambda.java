/*
 * Base of the project's coroutine bodies. A subclass's invoke builds a fresh copy through create
 * and runs invokeSuspend on it; a body that returns COROUTINE_SUSPENDED is resumed later through
 * resumeWith, which runs invokeSuspend again and hands a finished body's result (or the exception
 * it threw) to the completion.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class SuspendLambda implements Continuation<Object>, ResumesWithResult {
    public final int arity;
    public final kotlin.coroutines.Continuation<Object> completion;

    public SuspendLambda(int arity, Continuation completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public Continuation create(Object value, Continuation completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion != null ? completion.getContext() : EmptyCoroutineContext.INSTANCE;
    }

    /** What resumeWith runs (see ResumesWithResult), with the raw result: a value or a Result failure. */
    @Override
    public void resumeRaw(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        if (completion == null) {
            ResultUtils.throwOnFailure(outcome);
            return;
        }
        completion.resumeWith(outcome);
    }
}
