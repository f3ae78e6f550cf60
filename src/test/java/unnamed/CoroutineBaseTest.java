/*
 * Exercises the suspend lambda base through PositiveCheckLambda. invoke on a number returns
 * whether that number is above zero. A body made by create hands its result, or a failed result it
 * is resumed with, on to the completion it was given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class CoroutineBaseTest {
    /** Records what a finished body hands on. */
    static final class Recorder implements Continuation<Object> {
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void positiveCheckRunsThroughSuspendLambda() {
        PositiveCheckLambda lambda = new PositiveCheckLambda(2, null);
        assertEquals(true, lambda.invoke(5, null));
        assertEquals(false, lambda.invoke(0, null));
        assertEquals(false, lambda.invoke(-3, null));
        // After three invoke calls the value field of the instance they were called on is still 0,
        // so invoke does not store its argument there.
        assertEquals(0, lambda.value);
    }

    @Test
    public void resumingAFinishedBodyHandsTheResultOrFailureToTheCompletion() {
        Recorder recorder = new Recorder();
        // create with the argument 4 and the recorder gives a body ready to run, and resuming it
        // with Unit runs it, so the recorder gets true.
        PositiveCheckLambda body = (PositiveCheckLambda) new PositiveCheckLambda(2, null).create(4, recorder);
        body.resumeWith(kotlin.Unit.INSTANCE);
        assertEquals(true, recorder.result);

        IllegalStateException failure = new IllegalStateException("boom");
        // Resuming the same body with a failure passes that failure on as the recorded result, and
        // throwOnFailure rethrows the same object.
        body.resumeWith(ResultKt.createFailure(failure));
        assertSame(failure, assertThrows(IllegalStateException.class, () -> ResultUtils.throwOnFailure(recorder.result)));
    }
}
