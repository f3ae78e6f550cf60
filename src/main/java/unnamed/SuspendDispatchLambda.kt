/*
 * Implements one coroutine state machine that serves many unrelated suspend bodies, chosen by the
 * integer kind fixed at construction. Callers build an instance through one of the constructors,
 * which place captured values in the receiver, first, second and third slots. invoke calls create
 * to get a fresh copy bound to the new completion, then starts that copy through invokeSuspend.
 * Each body keeps its resume point in label and sets label just before a call that may suspend, so
 * a later invokeSuspend skips straight to the step after that call. Values needed after a
 * suspension are written back into the slots first, and a label a body does not expect ends in an
 * illegal-state failure.
 */
package unnamed

import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URLConnection
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Suspend lambda shared by several call sites; [kind] selects which body runs and how the
 * captured values in [receiver], [first], [second] and [third] are read.
 */
class SuspendDispatchLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the running body. 0 means not yet started. Each body sets it to a step
     * number just before a call that may return COROUTINE_SUSPENDED, and reads it on the next
     * invokeSuspend to continue after that call.
     */
    @JvmField
    var label = 0

    /**
     * Selects both the body run by invokeSuspend and how create copies the slots. Any value
     * outside 0 through 16 takes the else branch in both places, and create turns such a kind into
     * 17.
     */
    @JvmField
    val kind: Int

    /**
     * For many kinds this is the argument passed to create, such as a coroutine scope or a
     * transition phase. Several bodies also reuse it to hold state across a suspension, such as
     * the lock in kind 9, the continuation in kind 11 or the session in kind 13.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Mutable because kinds 7, 9 and 16 overwrite or clear it while suspended, to keep or drop
     * values needed on resume.
     */
    @JvmField
    var first: Any? = null

    /**
     * Mutable because kind 16 stores the event state here before receiving and clears it before
     * handling the event.
     */
    @JvmField
    var second: Any? = null

    /**
     * Fixed at construction. create passes it unchanged to every copy.
     */
    @JvmField
    val third: Any?

    constructor(
        scope: InputScope?,
        callback: ScopedCallback?,
        function: Function1<Any?, Any?>?,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        // The slots are filled in a different order from the parameters: scope goes to second,
        // callback to third and function to first. The kind-14 branch of create reads them back
        // from these same slots.
        kind = 14
        second = scope
        third = callback
        first = function
    }

    constructor(loop: EventLoop?, completion: Continuation<Any?>?) : super(2, completion) {
        // Only the event loop is captured. first and second start null and are filled by the
        // kind-16 body while it waits for an event.
        kind = 16
        third = loop
    }

    constructor(
        secondValue: Any?,
        thirdValue: Any?,
        completion: Continuation<Any?>?,
        kind: Int
    ) : super(2, completion) {
        // Leaves receiver and first null. create uses this form for kinds 7 and 9, whose bodies
        // fill those slots themselves.
        this.kind = kind
        second = secondValue
        third = thirdValue
    }

    /**
     * Leaves receiver null. For kinds 0, 3, 4, 5, 11 and 13, create sets receiver afterwards from
     * the value it is given.
     */
    constructor(
        firstValue: Any?,
        secondValue: Any?,
        thirdValue: Any?,
        completion: Continuation<Any?>?,
        kind: Int
    ) : super(2, completion) {
        this.kind = kind
        first = firstValue
        second = secondValue
        third = thirdValue
    }

    /**
     * Copies all four slots. create uses this form for the kinds that ignore the value passed to
     * create.
     */
    constructor(
        receiverValue: Any?,
        firstValue: Any?,
        secondValue: Any?,
        thirdValue: Any?,
        completion: Continuation<Any?>?,
        kind: Int
    ) : super(2, completion) {
        this.kind = kind
        receiver = receiverValue
        first = firstValue
        second = secondValue
        third = thirdValue
    }

    /**
     * Builds a fresh instance with label 0 for the given completion, so each start gets its own
     * state machine. Kinds on the first branch, and kinds 7, 14 and 16, take value as their
     * receiver. Kinds 1, 2, 6, 8, 9, 10, 12, 15 and the else case ignore value. For example, a
     * kind-7 copy carries only second and third, and its body creates the scale box at label 0.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>?
        val copy = when (kind) {
            // These bodies read their scope or phase from receiver, so it is set after
            // construction from value.
            0, 3, 4, 5, 11, 13 -> SuspendDispatchLambda(first, second, third, continuation, kind).also { it.receiver = value }
            // The existing receiver is copied and value is dropped.
            1, 2, 6, 10, 12, 15 -> SuspendDispatchLambda(receiver, first, second, third, continuation, kind)
            // first starts null here. The body creates its scale box when it starts and keeps it
            // in first while suspended.
            7 -> SuspendDispatchLambda(second, third, continuation, 7).also { it.receiver = value }
            8 -> SuspendDispatchLambda(first, second, third, continuation, 8)
            // Only second and third are copied. receiver and first serve as scratch for the lock
            // and holder.
            9 -> SuspendDispatchLambda(second, third, continuation, 9)
            14 -> SuspendDispatchLambda(
                second as InputScope?,
                third as ScopedCallback?,
                first as Function1<Any?, Any?>?,
                continuation
            ).also { it.receiver = value }
            // Rebuilt through the kind-16 constructor so only the event loop is carried over,
            // while receiver takes the new scope.
            16 -> SuspendDispatchLambda(third as EventLoop?, continuation).also { it.receiver = value }
            else -> SuspendDispatchLambda(receiver, first, second, third, continuation, 17)
        }
        return copy as Continuation<Unit>
    }

    /**
     * Function2 entry point. p1 becomes the receiver for kinds that take one, and p2 is the
     * completion. The fresh copy starts running at once.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val result = (create(p1, p2 as Continuation<*>?) as SuspendDispatchLambda).invokeSuspend(Unit)
        // These two bodies never complete normally, so the caller always sees a suspension.
        return if (kind == 0 || kind == 7) COROUTINE_SUSPENDED else result
    }

    /**
     * Called first with Unit, then again on each resume with the outcome of the call that
     * suspended. That outcome may carry a failure, which throwOnFailure rethrows before any slot
     * is used.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        return when (kind) {
            // Runs a ScopedSuspendLambda built from the four slots under ScopeBuilders.runScoped.
            // If runScoped returns without suspending, the body reaches Unreachable.nothingValue
            // and then yields null.
            0 -> {
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = receiver as CoroutineScope?
                    val block = ScopedSuspendLambda(
                        scope,
                        first as Function1<Any?, Any?>?,
                        second as ScopeOwner?,
                        third as ScopeConfig?,
                        null
                    )
                    // Set before the call so that a resume lands in the label-1 branch.
                    label = 1
                    if (ScopeBuilders.runScoped(block, this) === suspended) return suspended
                }
                Unreachable.nothingValue()
                null
            }
            // Animates the AnimatedValue in first toward the target in receiver, using the spec
            // held in second. Afterwards it passes the value reached to the callback held in
            // third.
            1 -> {
                val animated = first as AnimatedValue
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // When the target state already equals the target, returns Unit at once
                    // without animating or calling the callback.
                    if (receiver == animated.targetState.value) return Unit
                    val targetValue = receiver
                    val specState: StateFlow<Any?> = second as MutableStateFlow<Any?>
                    val spec = specState.value as AnimSpec?
                    label = 1
                    if (AnimatedValue.animateTo(animated, targetValue, spec, null, null, this, 12) === suspended) {
                        return suspended
                    }
                }
                // Reached both after a non-suspending animateTo and on resume at label 1. The
                // callback is read from its state holder at this point, so the one current then is
                // used, and a null callback is skipped.
                val callbackState: StateFlow<Any?> = third as MutableStateFlow<Any?>
                val callback = callbackState.value as Function1<Any?, Any?>?
                callback?.invoke(animated.currentValue())
                Unit
            }
            // Asks the handler for the capture area inside the Rect in second. It then hands that
            // area, converted back to an android Rect, to the Consumer in third.
            2 -> {
                val area: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                    // On resume, the outcome of captureArea is the area itself.
                    area = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    val handler = receiver as ScrollCaptureHandler?
                    val session = first as ScrollCaptureSession?
                    val rect = second as Rect
                    // Field order is left, top, right, bottom. For example, Rect(0, 10, 100, 200)
                    // becomes IntBounds(0, 10, 100, 200).
                    val bounds = IntBounds(rect.left, rect.top, rect.right, rect.bottom)
                    label = 1
                    area = ScrollCaptureHandler.captureArea(handler, session, bounds, this)
                    if (area === suspended) return suspended
                }
                (third as Consumer<Any?>).accept(BoundsConversions.toAndroidRect(area as IntBounds?))
                Unit
            }
            // Runs the DragAction in first, passing a callback built from the drag scope, node and
            // axis. The body completes with Unit once the action returns.
            3 -> {
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = receiver as DragEventScope?
                    val action = first as DragAction
                    val node = second as DragNode?
                    val axis = third as DragAxis?
                    val callback = IndexedFunction(12, scope, node, axis)
                    label = 1
                    if (action.invoke(callback, this) === suspended) return suspended
                }
                Unit
            }
            // Picks the velocity component along the drag axis and passes it, with the scope, to
            // the node's stop handler.
            4 -> {
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = receiver as CoroutineScope?
                    val node = first as DragNode
                    val stopHandler = node.stopHandler
                    // The velocity is negated when the node is reversed. For example, (3, -5)
                    // becomes (-3, 5).
                    val velocity = VelocityMath.times((second as VelocityEvent).velocity, if (node.reversed) -1.0f else 1.0f)
                    val axis = third as DragAxis?
                    // A Vertical axis takes the y component, and any other axis, including null,
                    // takes x. With (-3, 5) and Vertical, the component is 5.
                    val component = if (axis == DragAxis.Vertical) VelocityMath.yOf(velocity) else VelocityMath.xOf(velocity)
                    label = 1
                    if (stopHandler.invoke(scope, component, this) === suspended) return suspended
                }
                Unit
            }
            // Reacts to the SharingCommand in receiver by its ordinal. Ordinal 0 collects the
            // stream in first into the shared value, ordinal 1 does nothing, and ordinal 2 emits
            // the float from third. Kind 6 builds instances of this body as the collector for each
            // phase it computes.
            5 -> {
                val shared = second as MutableSharedFlow<Any?>
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val ordinal = (receiver as SharingCommand).ordinal
                    // Ordinal 0 is the only branch that suspends, so label 1 always means a
                    // finished collection.
                    if (ordinal == 0) {
                        val stream = first as Flow<Any?>
                        label = 1
                        if (stream.collect(shared, this) === suspended) return suspended
                    } else if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw NoWhenBranchMatchedException()
                        }
                        val value = third as Float?
                        if ((value as Any?) === Sentinels.unset) {
                            shared.failUnset()
                            throw NullPointerException()
                        }
                        shared.emitValue(value)
                    }
                }
                Unit
            }
            // Starts feeding stream into shared according to the SharingStarted in receiver. The
            // eager policy collects at once (label 1). The lazy policy first waits for a positive
            // subscriber count (label 2) and then collects (label 3). Any other policy maps
            // subscriber counts through a command lambda, drops repeats and runs a kind-5 body for
            // each resulting phase (label 4).
            6 -> {
                val equalityCheck = FlowOps.equalityCheck
                val identityKey = FlowOps.identityKey
                val stream = first as Flow<Any?>
                val shared = second as MutableSharedFlow<Any?>
                if (label != 0) {
                    // Labels 1, 3 and 4 mark a finished collection and end with Unit. Label 2
                    // falls through to the collection that follows the wait.
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    if (label != 2) {
                        if (label != 3 && label != 4) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val policy = receiver as SharingStarted?
                    if (policy === SharingStarted.Eagerly) {
                        label = 1
                        if (stream.collect(shared, this) === suspended) return suspended
                        return Unit
                    }
                    // Any policy that is neither eager nor lazy is handled here.
                    if (policy !== SharingStarted.Lazily) {
                        val counts = shared.subscriberCount()
                        val command = StartCommandLambda(policy, null)
                        val mode = BufferOverflow.SUSPEND
                        val transformed = TransformedFlow(command, counts, EmptyCoroutineContext, -2, mode)
                        val callback = SuspendCallback(2, 3, null)
                        var operated: Flow<Any?> = FlowOperator(transformed, callback, 2)
                        // Consecutive repeats are dropped unless the flow is already a
                        // StateFlow.
                        if (operated !is StateFlow<*>) {
                            operated = FlowOps.distinctBy(operated, identityKey, equalityCheck)
                        }
                        val distinct = if (operated !is StateFlow<*>) FlowOps.distinctBy(operated, identityKey, equalityCheck) else operated
                        // The kind-5 collector receives stream, shared and the captured float as
                        // first, second and third. Its receiver is set by create from each
                        // collected value.
                        val collector = SuspendDispatchLambda(stream, shared, third as Float?, null, 5)
                        label = 4
                        if (FlowTerminals.collectLatest(distinct, collector, this) === suspended) return suspended
                        return Unit
                    }
                    val counts = shared.subscriberCount()
                    val predicate = PositiveCountPredicate(2, null)
                    // The first positive subscriber count releases the wait, and execution
                    // continues to the collection below.
                    label = 2
                    if (FlowTerminals.first(counts, predicate, this) === suspended) return suspended
                }
                // Shared by the lazy path, both after the wait returns directly and on resume at
                // label 2.
                label = 3
                if (stream.collect(shared, this) === suspended) return suspended
                Unit
            }
            // Runs a frame loop. It waits for each frame, passing a FrameLambda that gets the
            // state, animations, scale box and scope. Whenever the scale drops to 0, it waits
            // until the snapshot flow yields a value accepted by ScalePredicate before asking for
            // the next frame. The loop is left only through the marker check, after which the body
            // yields null.
            7 -> {
                val scale: Ref.FloatRef
                val scope: CoroutineScope?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Resumed after the zero-scale wait. scope and scale are restored from the
                        // slots and the frame loop restarts.
                        scale = first as Ref.FloatRef
                        scope = receiver as CoroutineScope?
                        ResultUtils.throwOnFailure(result)
                    } else {
                        scale = first as Ref.FloatRef
                        scope = receiver as CoroutineScope?
                        ResultUtils.throwOnFailure(result)
                        // Resumed after a frame. The same zero-scale check used inside the loop
                        // runs here before the loop restarts.
                        if (scale.element == 0.0f) {
                            val snapshots = SnapshotFlows.fromSnapshot(IndexedProducer(14, scope))
                            val predicate = ScalePredicate(2, null)
                            // scope and scale are saved in receiver and first so that the label-2
                            // resume can read them back.
                            receiver = scope
                            first = scale
                            label = 2
                            if (FlowTerminals.first(snapshots, predicate, this) === suspended) return suspended
                        }
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    scope = receiver as CoroutineScope?
                    scale = Ref.FloatRef()
                    scale.element = 1.0f
                }
                while (true) {
                    val state = second as MutableStateFlow<Any?>?
                    val animations = third as AnimationSet?
                    val frameBlock = FrameLambda(state, animations, scale, scope, 2)
                    receiver = scope
                    first = scale
                    label = 1
                    // If the context holds an element under markerKey, ContextFailures.unsupported
                    // is called and the loop ends.
                    if (context.get(ContextKeys.markerKey) != null) {
                        ContextFailures.unsupported()
                        break
                    }
                    if (FrameClockLookup.clockOf(context).withFrame(this, frameBlock) === suspended) return suspended
                    // Reached when withFrame returns without suspending, and repeats the check
                    // made after a resumed frame.
                    if (scale.element == 0.0f) {
                        val snapshots = SnapshotFlows.fromSnapshot(IndexedProducer(14, scope))
                        val predicate = ScalePredicate(2, null)
                        receiver = scope
                        first = scale
                        label = 2
                        if (FlowTerminals.first(snapshots, predicate, this) === suspended) return suspended
                    }
                }
                null
            }
            // When the back gesture state is enabled, passes a progress flow built over the
            // holder's channel to the block in second. After the block returns, it requires that
            // the flow was collected, which CollectionMarker records in the boolean box.
            8 -> {
                val collected: Ref.BooleanRef
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    collected = receiver as Ref.BooleanRef
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // A disabled state returns Unit without calling the block.
                    if (!(first as BackGestureState).enabled) return Unit
                    collected = Ref.BooleanRef()
                    val block = second as Function2<Any?, Any?, Any?>
                    val channel = (third as ChannelHolder).channel as BufferedChannel?
                    val events = ChannelStream(channel, true)
                    val marker = CollectionMarker(collected, null, 0)
                    val progress = StartingFlow(events, marker)
                    // The box is kept in receiver so that the resume at label 1 can check it.
                    receiver = collected
                    label = 1
                    if (block.invoke(progress, this) === suspended) return suspended
                }
                // Fails with an illegal-state error when the block returned without collecting the
                // progress flow.
                if (!collected.element) {
                    Failures.illegalState("You must collect the progress flow")
                    return null
                }
                Unit
            }
            // Takes the holder's lock, then reuses the held classifier if present and not
            // destroyed; otherwise it loads one with a 300 ms timeout. It then releases the lock
            // and runs the block in third with that classifier, which may be null, under a 200 ms
            // timeout. The block's outcome, or null on timeout, is the body's result.
            9 -> {
                val millis = DurationUnit.MILLISECONDS
                val lock: LockHandle
                var classifier: TextClassifier? = null
                when (label) {
                    0, 1 -> {
                        val holder: TextClassifierHolder
                        if (label == 0) {
                            ResultUtils.throwOnFailure(result)
                            holder = second as TextClassifierHolder
                            lock = holder.lock
                            // The lock and holder are stored in receiver and first so that both
                            // survive the suspension while waiting for the lock.
                            receiver = lock
                            first = holder
                            label = 1
                            if (lock.lock(this) === suspended) return suspended
                        } else {
                            holder = first as TextClassifierHolder
                            lock = receiver as LockHandle
                            ResultUtils.throwOnFailure(result)
                        }
                        // While the lock is held, any throw unlocks it before propagating.
                        try {
                            val current = holder.classifier
                            if (current != null && !current.isDestroyed) {
                                classifier = current
                            } else {
                                val timeout = 300L.toDuration(millis)
                                val loader = ClassifierLoader(holder, null, 1)
                                receiver = lock
                                // The holder is no longer needed once loading starts, so first is
                                // cleared.
                                first = null
                                label = 2
                                val loaded = Timeouts.withTimeoutOrNull(timeout.inWholeMilliseconds, loader, this)
                                if (loaded === suspended) return suspended
                                // Null when the loader did not finish within the timeout.
                                classifier = loaded as TextClassifier?
                            }
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                    }
                    2 -> {
                        lock = receiver as LockHandle
                        try {
                            ResultUtils.throwOnFailure(result)
                            // Resumed from the loader, whose outcome is the classifier or null on
                            // timeout.
                            classifier = result as TextClassifier?
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                    }
                    3 -> {
                        ResultUtils.throwOnFailure(result)
                        // Resumed from the final block, whose outcome becomes the result of the
                        // whole body.
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Every path that reaches here still holds the lock, and it is released before the
                // block runs, so the block never runs under it.
                lock.unlock(null)
                val timeout = 200L.toDuration(millis)
                val block = MergedSuspendBlock(classifier, third as Function2<Any?, Any?, Any?>?, null, 8)
                // Both slots are cleared before the final suspension because nothing after it
                // reads them.
                receiver = null
                first = null
                label = 3
                val outcome = Timeouts.withTimeoutOrNull(timeout.inWholeMilliseconds, block, this)
                if (outcome !== suspended) return outcome
                suspended
            }
            // Sends a GET request to the endpoint's URL with a JSON Accept header and the headers
            // from the map in first. A 200 response is read, parsed into a JSONObject and passed
            // to the success block in second. Any other code, or any Exception, is reported to the
            // error callback in third as a message string.
            10 -> {
                val onError = third as SuspendCallback
                var failure: Exception? = null
                if (label != 0) {
                    if (label != 1 && label != 2) {
                        if (label == 3) {
                            ResultUtils.throwOnFailure(result)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume from the success or error callback, an Exception carried in the
                    // result is caught here and reported through onError at label 3.
                    try {
                        ResultUtils.throwOnFailure(result)
                    } catch (e: Exception) {
                        failure = e
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    try {
                        val connection: URLConnection = JsonEndpoint.urlOf(receiver as JsonEndpoint?).openConnection()
                        val httpsConnection = connection as HttpsURLConnection
                        httpsConnection.requestMethod = "GET"
                        httpsConnection.setRequestProperty("Accept", "application/json")
                        // Map entries are applied after Accept, so an entry whose key is Accept
                        // replaces the JSON value.
                        for (entry in (first as Map<*, *>).entries) {
                            httpsConnection.setRequestProperty(entry.key as String?, entry.value as String?)
                        }

                        val responseCode = httpsConnection.responseCode
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            val inputStream = httpsConnection.inputStream
                            val reader = BufferedReader(InputStreamReader(inputStream))
                            val response = StringBuilder()
                            var line: String?
                            try {
                                while (reader.readLine().also { line = it } != null) {
                                    response.append(line)
                                }
                            } finally {
                                reader.close()
                                inputStream.close()
                            }

                            val jsonResponse = JSONObject(response.toString())
                            val onSuccess = second as MergedSuspendBlock
                            label = 1
                            if (onSuccess.invoke(jsonResponse, this) === suspended) return suspended
                            return Unit
                        }
                        // For example, status 404 gives the message "Bad response code: 404".
                        val badResponse = "Bad response code: $responseCode"
                        label = 2
                        if (onError.invoke(badResponse, this) === suspended) return suspended
                        return Unit
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                // With no failure, the callback has already finished, so the body returns Unit.
                val error = failure ?: return Unit
                // Uses the exception's message when it has one, otherwise its toString.
                val errorMessage = error.message ?: error.toString()
                label = 3
                if (onError.invoke(errorMessage, this) === suspended) return suspended
                Unit
            }
            // Builds a context from the scope's dispatcher, wrapped and extended with a
            // ThreadLocalElement for the holder's thread local, and runs the block in third in
            // that context. It then resumes the continuation in second with the outcome.
            11 -> {
                val continuation: Continuation<Any?>
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    continuation = receiver as Continuation<Any?>
                    ResultUtils.throwOnFailure(result)
                    outcome = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    val element = (receiver as CoroutineScope).coroutineContext.get(ContinuationInterceptor)
                    val dispatcher = element as CoroutineDispatcher
                    val holder = first as ThreadLocalHolder
                    val wrapped = dispatcher.plus(DispatcherWrapper(dispatcher))
                    val threadLocal = holder.threadLocal
                    val withThreadLocal = wrapped.plus(ThreadLocalElement(wrapped, threadLocal))
                    continuation = second as Continuation<Any?>
                    val block = third as ContextBlock?
                    receiver = continuation
                    label = 1
                    outcome = CoroutineHelpers.withContext(withThreadLocal, block, this)
                    if (outcome === suspended) return suspended
                }
                // A failed outcome has already been thrown by throwOnFailure, so only a completed
                // value reaches resumeWith.
                continuation.resumeWith(outcome)
                Unit
            }
            // Unless the session in receiver is disposed, records the current text length and
            // collects snapshots of the text field state. Each snapshot goes into a
            // TextChangeHandler that gets the length box, session, scope and state holder.
            12 -> {
                val holder = first as TextFieldStateHolder
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // A disposed session ends the body with Unit without collecting.
                    if (!TextFieldSessions.isDisposed(receiver as TextFieldSession?)) {
                        val length = Ref.IntRef()
                        // The length is captured before collecting starts. For example, text "abc"
                        // stores 3, which the handler can compare with later snapshots.
                        length.element = holder.currentValue().text.length
                        val snapshots = SnapshotFlows.fromSnapshot(IndexedReader(21, holder))
                        val handler = TextChangeHandler(
                            length,
                            receiver as TextFieldSession?,
                            second as CoroutineScope?,
                            third as StateFlow<Any?>?,
                            null,
                            2
                        )
                        label = 1
                        val collected = snapshots.collect(DelegatingCollector(CollectorDefaults.instance, 4, handler), this)
                        if ((if (collected !== suspended) Unit else collected) === suspended) return suspended
                    }
                }
                Unit
            }
            // Creates a session from the scope's job and the value produced by first for that
            // scope, and installs it in the AtomicReference in second. Any earlier session is
            // cancelled and awaited before the block in third runs on the new session's value. The
            // slot is cleared afterwards, and a failure from the block is rethrown.
            13 -> {
                val current = second as AtomicReference<Any?>
                val session: ScopedSession
                var outcome: Any? = null
                var failure: Throwable? = null
                // Label 2 is the resume from the block. A failure is held so that the slot is
                // still cleared before it propagates.
                if (label == 2) {
                    session = receiver as ScopedSession
                    try {
                        ResultUtils.throwOnFailure(result)
                        outcome = result
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    if (label == 1) {
                        session = receiver as ScopedSession
                        ResultUtils.throwOnFailure(result)
                    } else if (label == 0) {
                        ResultUtils.throwOnFailure(result)
                        val scope = receiver as CoroutineScope
                        session = ScopedSession(
                            scope.coroutineContext[Job]!!,
                            (first as Function1<Any?, Any?>).invoke(scope)
                        )
                        // getAndSet publishes the new session before waiting, so a later start
                        // finds it and cancels it in turn.
                        val previous = current.getAndSet(session) as ScopedSession?
                        if (previous != null) {
                            val job = previous.job
                            receiver = session
                            label = 1
                            // The earlier job is cancelled and then joined, so its block has ended
                            // before this one starts.
                            job.cancel(null)
                            val joined = job.join(this)
                            if ((if (joined !== suspended) Unit else joined) === suspended) return suspended
                        }
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        val block = third as Function2<Any?, Any?, Any?>
                        val value = session.value
                        // The session is kept in receiver so the label-2 resume can clear the
                        // slot.
                        receiver = session
                        label = 2
                        outcome = block.invoke(value, this)
                        if (outcome === suspended) return suspended
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Clear the slot only if no newer session replaced this one.
                while (!current.compareAndSet(session, null) && current.get() === session) {
                }
                // The block's failure is rethrown only after the slot handling above.
                if (failure != null) throw failure
                outcome
            }
            // Runs forEachGesture on the input scope in second. Each gesture is handled by a
            // GestureHandler built from the coroutine scope in receiver, the callback in third, a
            // wrapper of the input scope and the function in first.
            14 -> {
                val scope = second as InputScope?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val coroutineScope = receiver as CoroutineScope?
                    val wrapper = InputScopeWrapper(scope)
                    val handler = GestureHandler(
                        null,
                        coroutineScope,
                        third as ScopedCallback?,
                        wrapper,
                        first as Function1<Any?, Any?>?
                    )
                    label = 1
                    if (GestureDetection.forEachGesture(scope, handler, this) === suspended) return suspended
                }
                Unit
            }
            // Builds a press handler for the owner's interaction state and the selection manager,
            // plus a drag callback over the layout info. Both run inside a ScopedSuspendLambda on
            // the input scope through ScopeBuilders.runScoped, and the body completes with Unit
            // afterwards.
            15 -> {
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val owner = receiver as GestureOwner
                    val tracker = owner.interactionState
                    val manager = first as SelectionManager
                    val scope = second as InputScope?
                    val layout = third as LayoutInfo?
                    val callback = OwnerCallback(owner, 11)
                    label = 1
                    val press = PressHandler(tracker, manager, null)
                    val drag = DragCallback(5, layout, manager, callback)
                    val wrapper = InputScopeWrapper(scope)
                    var outcome = ScopeBuilders.runScoped(ScopedSuspendLambda(scope, press, drag, wrapper, null), this)
                    if (outcome !== suspended) outcome = Unit
                    if ((if (outcome !== suspended) Unit else outcome) === suspended) return suspended
                }
                Unit
            }
            // While the scope is active, receives events from the loop's channel and handles each
            // with the state read just before receiving. The loop's runner is reset to null
            // whenever the body ends, whether normally or by a throw.
            16 -> {
                val loop = third as EventLoop
                val scope: CoroutineScope
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        scope = receiver as CoroutineScope
                    }
                    1 -> {
                        // On resume from receive, the loop and the state saved before receiving
                        // are used, so the event is handled with the state as it was when waiting
                        // began.
                        val state = second as EventState?
                        val target = first as EventLoop
                        scope = receiver as CoroutineScope
                        try {
                            ResultUtils.throwOnFailure(result)
                            val event = result as LoopEvent?
                            receiver = scope
                            // The saved loop and state are dropped before handleEvent because
                            // nothing after it reads them.
                            first = null
                            second = null
                            label = 2
                            if (EventLoop.handleEvent(target, state, event, this) === suspended) return suspended
                        } catch (e: Throwable) {
                            // Any failure resets the runner to null before propagating.
                            loop.runner = null
                            throw e
                        }
                    }
                    2 -> {
                        scope = receiver as CoroutineScope
                        try {
                            ResultUtils.throwOnFailure(result)
                        } catch (e: Throwable) {
                            loop.runner = null
                            throw e
                        }
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    // Activity is checked before each receive, so a cancelled scope ends the loop
                    // at the next iteration.
                    while (scope.coroutineContext.isActive) {
                        val state = loop.state as EventState?
                        val events = loop.events
                        receiver = scope
                        first = loop
                        second = state
                        label = 1
                        val received = BufferedChannel.receive(events, this)
                        if (received === suspended) return suspended
                        val event = received as LoopEvent?
                        receiver = scope
                        first = null
                        second = null
                        label = 2
                        if (EventLoop.handleEvent(loop, state, event, this) === suspended) return suspended
                    }
                } catch (e: Throwable) {
                    loop.runner = null
                    throw e
                }
                // Reached when the scope is no longer active; the runner is reset in the same way
                // as on failure.
                loop.runner = null
                Unit
            }
            else -> {
                // Runs the composition runner's block in the runner's context together with the
                // current frame clock. The watcher is removed from the owner's lifecycle
                // afterwards, on success, on failure and after a resume.
                val watcher = third as LifecycleWatcher?
                val owner = second as LifecycleHolder
                val runner = first as CompositionRunner
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Resume at label 1: the watcher is removed whether the result is a failure or
                    // not.
                    try {
                        ResultUtils.throwOnFailure(result)
                    } catch (e: Throwable) {
                        owner.lifecycle.removeObserver(watcher)
                        throw e
                    }
                    owner.lifecycle.removeObserver(watcher)
                    return Unit
                }
                ResultUtils.throwOnFailure(result)
                // receiver holds a box. When its element is a PausableClock, the clock's handle is
                // set from the runner state before the block starts.
                val clock = (receiver as Ref.ObjectRef<Any?>).element as PausableClock?
                if (clock != null) {
                    clock.handle = ScopeBuilders.asHandle(runner.state)
                }
                try {
                    // label is set before withContext so a suspension resumes in the label-1
                    // branch, which removes the watcher.
                    label = 1
                    val block = RunnerBlock(runner, null)
                    val frameClock = FrameClockLookup.clockOf(context)
                    var outcome = CoroutineHelpers.withContext(
                        runner.context,
                        ScopedSuspendLambda(runner, block, frameClock, null, 4),
                        this
                    )
                    if (outcome !== suspended) outcome = Unit
                    if ((if (outcome !== suspended) Unit else outcome) === suspended) return suspended
                } catch (e: Throwable) {
                    owner.lifecycle.removeObserver(watcher)
                    throw e
                }
                owner.lifecycle.removeObserver(watcher)
                Unit
            }
        }
    }
}
