/*
 * Runs one of seven suspendable bodies chosen by resumeCase, and each body is a state machine
 * whose label records where to continue after a suspension. invoke first calls create to build a
 * fresh instance with the same captured values and the incoming argument in savedArg. It then
 * starts that copy with invokeSuspend(Unit), and each later resume re-enters invokeSuspend with
 * the callee's result and jumps by label. savedArg and capturedA also keep values alive across
 * suspensions in some cases, so their meaning depends on both resumeCase and label.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.FlowCollector

/**
 * Suspend lambda shared by several call sites; [resumeCase] selects which body runs
 * and [label] holds the resume point inside that body.
 */
class MultiCaseSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point within the selected body. It is 0 on a fresh instance and is set just before
     * each suspending call, so the next invokeSuspend continues after that call.
     */
    private var label = 0
    /**
     * Fixed per instance; it picks the body in invokeSuspend and decides how create and invoke
     * cast their arguments. The dedicated constructors set 2, 5 and 6, and the general one takes
     * the value from its caller.
     */
    val resumeCase: Int
    /**
     * Holds the invoke argument that create copies in. Cases 3, 4 and 6 reuse it to keep the
     * scope, a pending failure, the connection or the observer state across a suspension.
     */
    var savedArg: Any? = null
    /**
     * Mutable because case 6 overwrites it with the held lock before suspending in the
     * transaction, so the resume at label 2 can unlock that lock.
     */
    var capturedA: Any? = null
    /**
     * The value each body calls or reads last, such as a block, sink, transform, callback or
     * ActorState.
     */
    val capturedB: Any?

    constructor(owner: CoroutineScope, context: ContextHolder, callback: Callback, completion: Continuation<Any?>?) : super(2, completion) {
        // Case 5 keeps the owner in savedArg rather than capturedA, which is why create reads it
        // back from savedArg for this case.
        resumeCase = 5
        savedArg = owner
        capturedA = context
        capturedB = callback
    }

    constructor(tracker: ActorState, completion: Continuation<Any?>?) : super(2, completion) {
        // Case 6 captures only the tracker, so capturedA stays null until the transaction path
        // stores the lock in it.
        resumeCase = 6
        capturedB = tracker
    }

    constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, resumeCase: Int) : super(2, completion) {
        // create uses this general constructor for cases 0, 1, 3 and 4, with the case number
        // passed through.
        this.resumeCase = resumeCase
        capturedA = first
        capturedB = second
    }

    constructor(block: (Any?, Any?) -> Any?, target: FlowCollector<Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        resumeCase = 2
        // Case 2 stores the block in capturedB and the target in capturedA, the reverse of the
        // parameter order, and create swaps them back when copying.
        capturedB = block
        capturedA = target
    }

    /**
     * Copies this lambda for one run, re-casting the captured values for its case and storing
     * value in the copy's savedArg. Case 4 takes no argument, and case 5 forwards its own savedArg
     * so the owner captured at construction is kept.
     */
    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> {
        val capturedB = this.capturedB
        return when (resumeCase) {
            0 -> MultiCaseSuspendLambda(capturedA as CollectorScope, capturedB as (Any?, Any?) -> Any?, completion, 0).also { it.savedArg = value }
            1 -> MultiCaseSuspendLambda(capturedA as ChannelFactory, capturedB as ValueSink, completion, 1).also { it.savedArg = value }
            2 -> MultiCaseSuspendLambda(capturedB as (Any?, Any?) -> Any?, capturedA as FlowCollector<Any?>, completion).also { it.savedArg = value }
            3 -> MultiCaseSuspendLambda(capturedA as Deferred<*>, capturedB as (Any?, Any?) -> Any?, completion, 3).also { it.savedArg = value }
            4 -> MultiCaseSuspendLambda(capturedA as ExceptionHandlers, capturedB as ExceptionTransform, completion, 4)
            5 -> MultiCaseSuspendLambda(savedArg as CoroutineScope, capturedA as ContextHolder, capturedB as Callback, completion)
            else -> MultiCaseSuspendLambda(capturedB as ActorState, completion).also { it.savedArg = value }
        }
    }

    /**
     * Each call runs on a new copy from create, so label starts at 0 and this instance's state is
     * left alone. p1 is cast to the receiver type the case expects, and p2 is the completion.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (resumeCase) {
        0 -> (create(p1 as ValueHolder, p2 as Continuation<Any?>?) as MultiCaseSuspendLambda).invokeSuspend(Unit)
        1, 2, 3, 4, 5 -> (create(p1 as CoroutineScope, p2 as Continuation<Any?>?) as MultiCaseSuspendLambda).invokeSuspend(Unit)
        else -> (create(p1 as TransactionConnection, p2 as Continuation<Any?>?) as MultiCaseSuspendLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Sentinel compared by identity against each callee result; returning it tells the caller
        // that this body will be resumed later.
        val suspended = COROUTINE_SUSPENDED
        return when (resumeCase) {
            0 -> {
                when (label) {
                    0 -> {
                        // Label 0 is the first entry, and a failure carried in result is rethrown
                        // before any work is done.
                        ResultUtils.throwOnFailure(result)
                        val receiver = savedArg as ValueHolder
                        val scope = capturedA as CollectorScope
                        scope.valueHolder = receiver
                        val block = capturedB as (Any?, Any?) -> Any?
                        val collector = scope.collector
                        // label is advanced before the call, so a suspension resumes in branch 1,
                        // which only checks the result.
                        label = 1
                        if (block.invoke(collector, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        // Reached only for a label that this case never sets.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                Unit
            }
            1 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val coroutineScope = savedArg as CoroutineScope
                        val channelFactory = capturedA as ChannelFactory
                        // Builds a flow over the channel factory and collects it into a collector
                        // bound to the sink and the coroutine scope.
                        val flow = FlowBuilder.create(FlowProvider(channelFactory, 4))
                        val collectorImpl = FlowCollectorImpl(capturedB as ValueSink, 8, coroutineScope)
                        label = 1
                        if (flow.collect(collectorImpl, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                Unit
            }
            2 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val coroutineScope = savedArg as CoroutineScope
                        val accumulator = capturedB as (Any?, Any?) -> Any?
                        val emitter = FlowEmitter(capturedA as FlowCollector<Any?>, coroutineScope.coroutineContext)
                        label = 1
                        if (accumulator.invoke(emitter, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                Unit
            }
            3 -> {
                // Assigned from savedArg on both paths that reach the receive step below: the
                // first entry and the resume at label 1.
                val coroutineScope: CoroutineScope
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        coroutineScope = savedArg as CoroutineScope
                        val receiver = capturedA as Deferred<*>
                        // Kept in savedArg so the scope survives the await suspension; branch 1
                        // reads it back.
                        savedArg = coroutineScope
                        label = 1
                        if (receiver.await(this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        coroutineScope = savedArg as CoroutineScope
                        ResultUtils.throwOnFailure(result)
                    }
                    2 -> {
                        // Label 2 is the resume after receiveAction, so only the result check is
                        // left.
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // savedArg is cleared before this final call because the scope is held in a local
                // from here on.
                val receiveAction = capturedB as (Any?, Any?) -> Any?
                savedArg = null
                label = 2
                if (receiveAction.invoke(coroutineScope, this) === suspended) {
                    return suspended
                }
                Unit
            }
            4 -> {
                // Runs onStart, then the transform, then onComplete whether the transform
                // succeeded or failed. Labels 1 and 2 resume after onStart and the transform, 3
                // after onComplete on success, and 4 after onComplete on failure.
                val handlers = capturedA as ExceptionHandlers
                val resumedAt = label
                when (resumedAt) {
                    0 -> ResultUtils.throwOnFailure(result)
                    // Resuming after onStart or the transform: the result is checked inside the
                    // try below, so a failure still reaches onComplete.
                    1, 2 -> {}
                    3 -> {
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    4 -> {
                        // The failure was stored before onComplete suspended and is rethrown once
                        // onComplete finishes. If onComplete's own result carries a failure, that
                        // failure is thrown instead.
                        val failure = savedArg as Throwable
                        ResultUtils.throwOnFailure(result)
                        throw failure
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                var failure: Throwable? = null
                try {
                    // Only the first entry runs onStart, and a null onStart skips straight to the
                    // transform.
                    if (resumedAt == 0) {
                        val onStart = handlers.onStart
                        if (onStart != null) {
                            label = 1
                            if (onStart.invoke(this) === suspended) {
                                return suspended
                            }
                        }
                    } else {
                        ResultUtils.throwOnFailure(result)
                    }
                    // Resuming at label 2 means the transform already ran, so it is not repeated;
                    // labels 0 and 1 still need it.
                    if (resumedAt != 2) {
                        val transform = capturedB as ExceptionTransform
                        label = 2
                        if (transform.execute(handlers, this) === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    // Any exception from onStart, the transform or a resumed failure is held here
                    // so onComplete can run before it propagates.
                    failure = e
                }
                // The completion handler runs on both the success and the failure path
                val onComplete = handlers.onComplete
                if (failure != null) {
                    if (onComplete != null) {
                        // Stored before onComplete because this frame is left if onComplete
                        // suspends, and label 4 must rethrow the failure later.
                        savedArg = failure
                        label = 4
                        if (onComplete.invoke(this) === suspended) {
                            return suspended
                        }
                    }
                    // Without onComplete, the failure is thrown at once.
                    throw failure
                }
                if (onComplete != null) {
                    label = 3
                    if (onComplete.invoke(this) === suspended) {
                        return suspended
                    }
                }
                Unit
            }
            5 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val ownerScope = savedArg as CoroutineScope
                        val contextHolder = capturedA as ContextHolder
                        val handler = capturedB as Callback
                        label = 1
                        // The payload is bound to the same owner and callback as the Recorder
                        // built next, starting with index -1, the unspecified offset and active
                        // set to true.
                        val payload = Payload().apply {
                            owner = ownerScope
                            callback = handler
                            index = -1
                            offset = PackedOffset.UNSPECIFIED
                            active = true
                        }
                        val recorder = Recorder(ownerScope, handler)
                        // If HandlerRunner suspends, the resume at label 1 only checks its result.
                        if (HandlerRunner.run(contextHolder, payload, recorder, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                Unit
            }
            else -> {
                // Label 2 is the resume after the transaction, and the lock taken below is
                // released whether or not result holds a failure.
                if (label == 2) {
                    val lock = capturedA as ReentrantLock
                    try {
                        ResultUtils.throwOnFailure(result)
                    } finally {
                        lock.unlock()
                    }
                    return Unit
                }
                val connection: TransactionConnection
                val inTransaction: Any?
                when (label) {
                    // Case 6 first asks whether the connection is already in a transaction; if it
                    // is, nothing is synced.
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        connection = savedArg as TransactionConnection
                        // Kept in savedArg so the connection survives the inTransaction
                        // suspension.
                        savedArg = connection
                        label = 1
                        inTransaction = connection.inTransaction(this)
                        if (inTransaction === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        connection = savedArg as TransactionConnection
                        ResultUtils.throwOnFailure(result)
                        // On resume, the boolean answer from inTransaction arrives as result.
                        inTransaction = result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                if (inTransaction as Boolean) {
                    return Unit
                }
                val dispatchScope = capturedB as ActorState
                val mutexHolder = dispatchScope.observerState as TableObserverState
                val lock = mutexHolder.syncLock
                // syncLock is held from here through the transaction. Each exit path below
                // releases it, including exceptions and, when the transaction suspends, the resume
                // at label 2.
                lock.lock()
                // Collects the changed observation states, or null when nothing changed
                val ops: Array<TableOp?>? = try {
                    // The inner lock guards counts, states and needsSync only while the diff is
                    // computed, and it is released before the transaction starts.
                    val stateLock = mutexHolder.lock
                    stateLock.lock()
                    try {
                        if (mutexHolder.needsSync) {
                            // needsSync is cleared as soon as it is seen, so a later call finds
                            // nothing to do until it is set again.
                            mutexHolder.needsSync = false
                            val length = mutexHolder.counts.size
                            val pending = arrayOfNulls<TableOp>(length)
                            var changed = false
                            for (i in 0 until length) {
                                // A table counts as observed when its count is positive, and the
                                // op records how that differs from the last synced state. For
                                // example, counts [2, 0, 0] against states [false, false, true]
                                // give [ADD, NO_OP, REMOVE] and leave states as [true, false,
                                // false].
                                val observed = mutexHolder.counts[i] > 0L
                                val states = mutexHolder.states
                                val op: TableOp
                                if (observed != states[i]) {
                                    states[i] = observed
                                    op = if (observed) TableOp.ADD else TableOp.REMOVE
                                    changed = true
                                } else {
                                    op = TableOp.NO_OP
                                }
                                pending[i] = op
                            }
                            // null when every entry is NO_OP, so no transaction is opened for an
                            // unchanged set.
                            if (changed) pending else null
                        } else {
                            null
                        }
                    } finally {
                        stateLock.unlock()
                    }
                } catch (e: Throwable) {
                    lock.unlock()
                    throw e
                }
                if (ops == null) {
                    lock.unlock()
                    return Unit
                }
                val transactionResult = try {
                    if (ops.isEmpty()) {
                        lock.unlock()
                        return Unit
                    }
                    // The task carries the ops, the actor state and the connection into the
                    // transaction.
                    val task = DispatchTask(ops, dispatchScope, connection, null)
                    // The observer state and the lock are stored so the resume at label 2 can
                    // release the lock after the transaction.
                    savedArg = mutexHolder
                    capturedA = lock
                    label = 2
                    // Runs the task in an IMMEDIATE transaction. Its return value is compared
                    // outside the try, so a suspension is not treated as a failure.
                    connection.withTransaction(DispatchMode.IMMEDIATE, task, this)
                } catch (e: Throwable) {
                    lock.unlock()
                    throw e
                }
                if (transactionResult === suspended) {
                    return suspended
                }
                // The transaction finished without suspending, so the lock is released here rather
                // than at label 2.
                lock.unlock()
                Unit
            }
        }
    }
}
