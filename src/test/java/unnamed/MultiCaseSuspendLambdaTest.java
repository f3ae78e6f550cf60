/*
 * Drives each MultiCaseSuspendLambda body through invoke: where a case suspends, the callee keeps
 * the body's continuation and the test resumes it, so the body goes on from its label.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.FlowCollector;
import org.junit.Test;

/**
 * Each test runs one case with a Recorder as the completion and a shared log, then checks the
 * order of the logged steps and what the completion receives.
 */
public class MultiCaseSuspendLambdaTest {
    /**
     * This is the marker a suspend function returns once it has suspended, and comparing invoke's
     * return with it shows that the body stopped partway.
     */
    static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
    static final CoroutineScope SCOPE = GlobalScope.INSTANCE;

    /**
     * The recorder gets the body's final result or failure once the body runs to its end.
     */
    final CoroutineBaseTest.Recorder done = new CoroutineBaseTest.Recorder();
    final List<Object> log = new ArrayList<>();
    /**
     * This holds the continuation from the latest suspendAs call, and resuming it continues the
     * body from its saved label.
     */
    kotlin.coroutines.Continuation<Object> held;

    /** A suspending step that logs name and keeps the continuation for the test to resume. */
    Object suspendAs(String name, Object continuation) {
        log.add(name);
        held = (kotlin.coroutines.Continuation<Object>) continuation;
        return SUSPENDED;
    }

    @Test
    public void case0RunsTheBlockWithTheScopesCollector() throws Exception {
        FlowCollector<Object> collector = (value, cont) -> Unit.INSTANCE;
        CollectorScope scope = new CollectorScope(collector);
        ValueHolder holder = new ValueHolder(1);
        // The block logs collector only when it is called with the scope's own collector.
        Function2<Object, Object, Object> block = (c, cont) -> suspendAs(c == collector ? "collector" : "other", cont);
        assertSame(SUSPENDED, new MultiCaseSuspendLambda(scope, block, null, 0).invoke(holder, done));
        // During invoke, case 0 stores the holder in the scope, and the block suspends, so invoke
        // returns the marker.
        assertSame(holder, scope.getValueHolder());
        held.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("collector"), log);
        assertEquals(Unit.INSTANCE, done.result);
    }

    @Test
    public void case0ResumeWithAnUnsetLabelIsIllegal() throws Exception {
        MultiCaseSuspendLambda body = (MultiCaseSuspendLambda) new MultiCaseSuspendLambda(
                new CollectorScope((v, c) -> Unit.INSTANCE), (Function2<Object, Object, Object>) (c, k) -> Unit.INSTANCE, null, 0).create(null, done);
        java.lang.reflect.Field label = MultiCaseSuspendLambda.class.getDeclaredField("label");
        label.setAccessible(true);
        label.setInt(body, 7);
        // The body from create is forced by reflection to label 7, which case 0 has no branch for,
        // so invokeSuspend must throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> body.invokeSuspend(Unit.INSTANCE));
    }

    @Test
    public void case1CollectsTheChannelFlowIntoTheSink() throws Exception {
        Function2<ProducerScope<Object>, kotlin.coroutines.Continuation<Object>, Object> factory = (producer, cont) -> {
            producer.send("a", cont);
            producer.send("b", cont);
            return Unit.INSTANCE;
        };
        ValueSink sink = (key, value) -> log.add(key + ":" + value);
        MultiCaseSuspendLambda lambda = new MultiCaseSuspendLambda(factory, sink, null, 1);
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> lambda.invoke(scope, Continuation.of((kotlin.coroutines.Continuation<Object>) cont)));
        assertEquals(Unit.INSTANCE, result);
        // Case 1 collects the channel flow the factory produces and passes each value to the sink
        // with the same key, in the order sent.
        assertEquals(List.of("8:a", "8:b"), log);
    }

    @Test
    public void case2EmitsIntoTheTarget() {
        FlowCollector<Object> target = (value, cont) -> log.add("target " + value) ? Unit.INSTANCE : null;
        Function2<Object, Object, Object> accumulator = (emitter, cont) -> {
            ((FlowCollector<Object>) emitter).emit("x", (kotlin.coroutines.Continuation<Unit>) cont);
            return suspendAs("emitted", cont);
        };
        // The three-argument constructor selects case 2, which hands the accumulator an emitter
        // that forwards to the target, so target x is logged before the accumulator suspends.
        assertSame(SUSPENDED, new MultiCaseSuspendLambda(accumulator, target, null).invoke(SCOPE, done));
        held.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("target x", "emitted"), log);
        assertEquals(Unit.INSTANCE, done.result);
    }

    @Test
    public void case3AwaitsThenReceivesWithTheScope() {
        // This deferred has no parent job and is completed later by the test.
        CompletableDeferred<Object> ready = CompletableDeferredKt.CompletableDeferred((Job) null);
        Function2<Object, Object, Object> receive = (scope, cont) -> log.add(scope == SCOPE ? "received" : "other") ? "v" : null;
        // Case 3 suspends on await, so nothing is logged until the deferred completes.
        assertSame(SUSPENDED, new MultiCaseSuspendLambda(ready, receive, null, 3).invoke(SCOPE, done));
        assertTrue(log.isEmpty());
        ready.complete("go");
        // Completing the deferred resumes the body within the complete call, and the body then
        // calls receive with the scope before finishing with Unit.
        assertEquals(List.of("received"), log);
        assertEquals(Unit.INSTANCE, done.result);
    }

    @Test
    public void case4RunsStartTransformAndCompleteOnSuccess() {
        Function1<Continuation<Object>, Object> onStart = cont -> suspendAs("start", cont);
        Function1<Continuation<Object>, Object> onComplete = cont -> log.add("complete") ? Unit.INSTANCE : null;
        ExceptionTransform transform = (handlers, cont) -> log.add("transform") ? "t" : null;
        // Case 4 runs onStart, then the transform, then onComplete, and because onStart suspends
        // the transform runs only after the resume.
        assertSame(SUSPENDED, new MultiCaseSuspendLambda(new ExceptionHandlers(onStart, onComplete), transform, null, 4).invoke(SCOPE, done));
        held.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("start", "transform", "complete"), log);
        assertEquals(Unit.INSTANCE, done.result);
    }

    @Test
    public void case4RunsCompleteThenRethrowsTheTransformsFailure() {
        IllegalArgumentException failure = new IllegalArgumentException("bad");
        Function1<Continuation<Object>, Object> onComplete = cont -> suspendAs("complete", cont);
        ExceptionTransform transform = (handlers, cont) -> {
            throw failure;
        };
        // With no onStart and a throwing transform, case 4 still runs onComplete, which suspends
        // here.
        assertSame(SUSPENDED, new MultiCaseSuspendLambda(new ExceptionHandlers(null, onComplete), transform, null, 4).invoke(SCOPE, done));
        held.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("complete"), log);
        // After onComplete resumes, the completion gets the transform's exception as a failure,
        // the same object that was thrown.
        assertSame(failure, assertThrows(IllegalArgumentException.class, () -> ResultUtils.throwOnFailure(done.result)));
    }

    @Test
    public void case5RunsTheCallbackWithTheBoundPayload() {
        Payload[] seen = {null};
        Callback callback = (payload, cont) -> {
            seen[0] = payload;
            return suspendAs("callback", cont);
        };
        // The four-argument constructor selects case 5, which builds a Payload from the scope and
        // the callback.
        MultiCaseSuspendLambda lambda = new MultiCaseSuspendLambda(SCOPE, new ContextHolder(EmptyCoroutineContext.INSTANCE), callback, null);
        assertSame(SUSPENDED, lambda.invoke(SCOPE, done));
        assertSame(SCOPE, seen[0].getOwner());
        assertSame(callback, seen[0].getCallback());
        // The payload is expected to carry index -1, the offset value asserted below, and an
        // active flag.
        assertEquals(-1, seen[0].getIndex());
        assertEquals(9205357640488583168L, seen[0].getOffset());
        assertTrue(seen[0].getActive());
        // The callback's answer is dropped, and the completion gets Unit.
        held.resumeWith("answer");
        assertEquals(Unit.INSTANCE, done.result);
    }

    /** Three tables: counts [2, 0, 0] against states [false, false, true], with a transaction that suspends. */
    TableObserverState startSync() {
        TableObserverState state = new TableObserverState(3);
        state.getCounts()[0] = 2;
        state.getStates()[2] = true;
        state.setNeedsSync(true);
        TransactionConnection connection = new TransactionConnection() {
            public Object inTransaction(Continuation<Object> continuation) {
                return false;
            }

            public Object withTransaction(DispatchMode mode, DispatchTask task, Continuation<Object> continuation) {
                log.add(mode);
                task.invoke(null);
                // This runs the task at once, logs the dispatch mode first, and then suspends so
                // the test decides when the transaction ends.
                return suspendAs("transaction", continuation);
            }

            public void apply(int tableIndex, TableOp op) {
                // Each table operation is logged with its table index.
                log.add(tableIndex + " " + op);
            }
        };
        assertSame(SUSPENDED, new MultiCaseSuspendLambda(new ActorState(state), null).invoke(connection, done));
        // Case 6 takes the sync lock before the transaction and still holds it while the
        // transaction is suspended.
        assertTrue(state.getSyncLock().isLocked());
        return state;
    }

    @Test
    public void case6SyncsChangedTablesInATransactionHoldingTheLock() {
        TableObserverState state = startSync();
        held.resumeWith(Unit.INSTANCE);
        // Table 0 has observers but is not tracked, so it is added; table 2 is tracked with no
        // observers, so it is removed; table 1 needs nothing.
        assertEquals(List.of(DispatchMode.IMMEDIATE, "0 ADD", "2 REMOVE", "transaction"), log);
        assertArrayEquals(new boolean[] {true, false, false}, state.getStates());
        assertFalse(state.getNeedsSync());
        // Afterwards the states follow the counts, the sync flag is cleared and the lock is
        // released.
        assertFalse(state.getSyncLock().isLocked());
        assertEquals(Unit.INSTANCE, done.result);
    }

    @Test
    public void case6RethrowsAFailedTransactionAfterUnlocking() {
        TableObserverState state = startSync();
        IllegalStateException failure = new IllegalStateException("rolled back");
        held.resumeWith(ResultKt.createFailure(failure));
        // A failed transaction still releases the lock.
        assertFalse(state.getSyncLock().isLocked());
        assertSame(failure, assertThrows(IllegalStateException.class, () -> ResultUtils.throwOnFailure(done.result)));
    }
}
