/*
 * Suspend lambda that takes an integer and returns whether it is greater than zero.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PositiveCheckLambda extends SuspendLambda implements Function2 {
    public int value;

    public PositiveCheckLambda(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object number, Object continuation) {
        // A fresh instance is built through create with the int value and continuation and runs at
        // once, so the receiver's own value stays untouched.
        return ((PositiveCheckLambda) create(Integer.valueOf(((Number) number).intValue()), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object number, Continuation continuation) {
        PositiveCheckLambda positiveCheckLambda = new PositiveCheckLambda(2, continuation);
        positiveCheckLambda.value = ((Number) number).intValue();
        return positiveCheckLambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Failure results are rethrown first; zero and negative values give false.
        ResultUtils.throwOnFailure(result);
        return Boolean.valueOf(this.value > 0);
    }
}
