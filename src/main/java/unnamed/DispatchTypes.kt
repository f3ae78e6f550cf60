/*
 * The own types SuspendDispatchLambda's bodies name, with only the members the bodies call, over
 * kotlinx-coroutines' scopes, channels, flows, jobs, timeouts and locks. Suspending steps take the
 * body's continuation and return their value or COROUTINE_SUSPENDED (see suspendCall).
 */
package unnamed

import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

typealias ContextBlock = suspend CoroutineScope.() -> Any?
/** A suspend function compiled to (argument, continuation) -> value or COROUTINE_SUSPENDED. */
typealias DragAction = Function2<Any?, Any?, Any?>

/** Calls a compiled suspend step (taking the continuation last) from suspending code. */
suspend fun callRaw(step: (Continuation<Any?>) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> step(Continuation.of(c)) }

/** Resumes with a completed value as a body's state machine holds it. */
fun kotlin.coroutines.Continuation<Any?>.resumeWith(value: Any?) = resumeWith(Result.success(value))

object ContextFailures {
    /** The frame loop does not run where the context refuses infinite animations. */
    @JvmStatic
    fun unsupported(): Unit = throw UnsupportedOperationException("frame loop is not supported in this context")
}

object Sentinels {
    /** A boxed Float of its own, so that kind 5's Float cast passes and only the identity check tells it apart. */
    @JvmField
    val unset: Any = java.lang.Float.valueOf(Float.NaN)
}

object CoroutineHelpers {
    fun withContext(context: CoroutineContext, block: ContextBlock?, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { withContext(context) { block!!.invoke(this) } }
    fun withContext(context: CoroutineContext, block: ScopedSuspendLambda, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { withContext(context) { block.run(this) } }
}

/** A step run under a timeout: its value, or null when the time is up. */
interface TimedBlock {
    suspend fun run(): Any?
}

object Timeouts {
    fun withTimeoutOrNull(millis: Long, block: TimedBlock, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { withTimeoutOrNull(millis) { block.run() } }
}

// ---- kind 0, 14, 15, else: scoped blocks -------------------------------------------------------

class ScopeOwner(val name: String)

class ScopeConfig(val tag: String)

/**
 * A block run in its own scope. mode 4: the runner's block with the frame clock. A PressHandler
 * and DragCallback: both run side by side on the input scope. Otherwise (kind 0) the function is
 * handed the owner and the block then stays until cancelled.
 */
class ScopedSuspendLambda(val target: Any?, val first: Any?, val second: Any?, val third: Any?, val mode: Any?) {
    suspend fun run(scope: CoroutineScope): Any? = when {
        mode == 4 -> (first as RunnerBlock).run(second as FrameClock)
        first is PressHandler -> {
            // One loop hands each event to the press handler and then to the drag callback.
            for (event in (target as InputScope).events) {
                first.onEvent(event)
                (second as DragCallback).onEvent(event)
            }
            Unit
        }
        else -> {
            (first as Function1<Any?, Any?>?)?.invoke(second)
            awaitCancellation()
        }
    }
}

object ScopeBuilders {
    fun runScoped(block: ScopedSuspendLambda, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { coroutineScope { block.run(this) } }

    /** The runner state as the clock's handle: the same object, seen as pausable. */
    fun asHandle(state: Any?): RunnerState = state as RunnerState
}

// ---- kind 1: animation -------------------------------------------------------------------------

class AnimSpec(val durationMillis: Long, val steps: Int)

object AnimationDefaults {
    @JvmField
    val defaultSpec = AnimSpec(160, 10)
}

class AnimatedValue(initial: Float) {
    val targetState: MutableStateFlow<Any?> = MutableStateFlow(initial)

    @Volatile
    private var current = initial

    fun currentValue(): Float = current

    /** Moves the value toward target in the spec's steps, one delay apart. */
    suspend fun animate(target: Float, spec: AnimSpec) {
        targetState.value = target
        val start = current
        for (i in 1..spec.steps) {
            delay(spec.durationMillis / spec.steps)
            current = start + (target - start) * i / spec.steps
        }
    }

    companion object {
        @JvmStatic
        fun animateTo(animated: AnimatedValue, target: Any?, spec: AnimSpec?, velocity: Any?, block: Any?, continuation: Continuation<Any?>, defaults: Int): Any? =
            suspendCall(continuation) { animated.animate(target as Float, spec ?: AnimationDefaults.defaultSpec) }
    }
}

// ---- kind 2: scroll capture --------------------------------------------------------------------

data class IntBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

object BoundsConversions {
    fun toAndroidRect(bounds: IntBounds?): Rect? = bounds?.let { Rect(it.left, it.top, it.right, it.bottom) }
}

/** Captures only the part of a requested area that lies inside the viewport. */
class ScrollCaptureHandler(val viewport: IntBounds) {
    companion object {
        fun captureArea(handler: ScrollCaptureHandler?, session: ScrollCaptureSession?, bounds: IntBounds, continuation: Continuation<Any?>): Any? =
            suspendCall(continuation) {
                val viewport = handler!!.viewport
                IntBounds(maxOf(viewport.left, bounds.left), maxOf(viewport.top, bounds.top), minOf(viewport.right, bounds.right), minOf(viewport.bottom, bounds.bottom))
            }
    }
}

// ---- kinds 3, 4: drag ----------------------------------------------------------------------------

enum class DragAxis { Horizontal, Vertical }

class DragEventScope

data class Velocity(val x: Float, val y: Float)

class VelocityEvent(val velocity: Velocity)

object VelocityMath {
    fun times(velocity: Velocity, factor: Float) = Velocity(velocity.x * factor, velocity.y * factor)
    fun xOf(velocity: Velocity) = velocity.x
    fun yOf(velocity: Velocity) = velocity.y
}

/** stopHandler is a compiled suspend (scope, velocity) step. */
class DragNode(val reversed: Boolean, val stopHandler: Function3<Any?, Any?, Any?, Any?>) {
    var dragged = 0f
}

/** The drag callback for index 12: adds each delta, negated on a reversed node, to the node. */
class IndexedFunction(val index: Int, val scope: Any?, val node: Any?, val axis: Any?) : Function1<Any?, Any?> {
    override fun invoke(delta: Any?): Any? {
        val dragNode = node as DragNode
        dragNode.dragged += (delta as Float) * if (dragNode.reversed) -1f else 1f
        return Unit
    }
}

// ---- kinds 5, 6: sharing -------------------------------------------------------------------------

fun MutableSharedFlow<Any?>.subscriberCount(): StateFlow<Int> = subscriptionCount
fun MutableSharedFlow<Any?>.emitValue(value: Any?) {
    check(tryEmit(value)) { "value not taken" }
}
fun MutableSharedFlow<Any?>.failUnset(): Unit = throw IllegalStateException("no value to emit")

object FlowOps {
    @JvmField
    val equalityCheck: (Any?, Any?) -> Boolean = { a, b -> a == b }

    @JvmField
    val identityKey: (Any?) -> Any? = { it }

    fun distinctBy(flow: Flow<Any?>, key: (Any?) -> Any?, equal: (Any?, Any?) -> Boolean): Flow<Any?> =
        flow.distinctUntilChanged { a, b -> equal(key(a), key(b)) }
}

/** The policy's commands for a subscriber-count flow. */
class StartCommandLambda(val policy: SharingStarted?, completion: Any?) {
    fun commands(counts: StateFlow<Int>): Flow<SharingCommand> = policy!!.command(counts)
}

class TransformedFlow(command: StartCommandLambda, counts: StateFlow<Int>, context: CoroutineContext, capacity: Int, mode: BufferOverflow) :
    Flow<Any?> by command.commands(counts).buffer(capacity, mode).flowOn(context)

/**
 * A compiled suspend (value) step. Index 3 is the test "not yet START"; any other index hands the
 * value to target, a compiled suspend (value, continuation) function.
 */
class SuspendCallback(val arity: Int, val index: Int, val target: Any?) {
    fun invoke(value: Any?, continuation: Continuation<Any?>): Any? =
        if (index == 3) value !== SharingCommand.START else (target as Function2<Any?, Any?, Any?>).invoke(value, continuation)

    suspend fun call(value: Any?): Any? = callRaw { invoke(value, it) }
}

/** Drops values while the callback's test holds. */
class FlowOperator(upstream: Flow<Any?>, callback: SuspendCallback, mode: Int) :
    Flow<Any?> by upstream.dropWhile({ callback.call(it) as Boolean })

object FlowTerminals {
    fun collectLatest(flow: Flow<Any?>, collector: SuspendDispatchLambda, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { flow.collectLatest { value -> callRaw { collector.invoke(value, it) } } }

    fun first(flow: Flow<Any?>, predicate: ValuePredicate, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { flow.first { predicate.test(it) } }
}

interface ValuePredicate {
    fun test(value: Any?): Boolean
}

class PositiveCountPredicate(arity: Int, completion: Any?) : ValuePredicate {
    override fun test(value: Any?) = (value as Int) > 0
}

// ---- kind 7: frame loop --------------------------------------------------------------------------

/** How fast animations run; 0 stops them. Kept in the scope's context. */
class MotionScale(@Volatile var factor: Float) : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<MotionScale>
}

class ScalePredicate(arity: Int, completion: Any?) : ValuePredicate {
    override fun test(value: Any?) = (value as Float) > 0f
}

/** Something a snapshot flow reads. */
interface SnapshotReader {
    fun read(): Any?
}

/** Index 14: the motion scale of the scope's context, 1 when it has none. */
class IndexedProducer(val index: Int, val scope: CoroutineScope?) : SnapshotReader {
    override fun read(): Any? = scope?.coroutineContext?.get(MotionScale)?.factor ?: 1f
}

/** Index 21: the text field's current value. */
class IndexedReader(val index: Int, val holder: TextFieldStateHolder) : SnapshotReader {
    override fun read(): Any? = holder.currentValue()
}

object SnapshotFlows {
    /** Reads the reader once a frame and emits each new value. */
    fun fromSnapshot(reader: SnapshotReader): Flow<Any?> = flow {
        while (true) {
            emit(reader.read())
            delay(16)
        }
    }.distinctUntilChanged()
}

class AnimationSet {
    var startNanos = -1L
    var playTimeNanos = 0L

    fun onFrame(nanos: Long) {
        if (startNanos < 0) startNanos = nanos
        playTimeNanos = nanos - startNanos
    }
}

/** On each frame: reads the scale; when it is not 0 advances the animations and records the frame time in state. */
class FrameLambda(val state: MutableStateFlow<Any?>?, val animations: AnimationSet?, val scale: Ref.FloatRef, val scope: CoroutineScope?, index: Int) {
    fun onFrame(nanos: Long) {
        scale.element = IndexedProducer(14, scope).read() as Float
        if (scale.element == 0f) return
        animations?.onFrame(nanos)
        state?.value = nanos
    }
}

object FrameClockLookup {
    fun clockOf(context: CoroutineContext): FrameClock = FrameClocks.of(context)
}

// ---- kind 8: back gesture ------------------------------------------------------------------------

class BackGestureState(val enabled: Boolean)

/** A channel of Any? values, joined to kotlinx's; receive is one step of a body. */
class BufferedChannel(capacity: Int) : Channel<Any?> by Channel(capacity) {
    companion object {
        fun receive(channel: Channel<Any?>, continuation: Continuation<Any?>): Any? = suspendCall(continuation) { channel.receive() }
    }
}

class ChannelHolder(val channel: Channel<Any?>)

class ChannelStream(channel: Channel<Any?>?, consume: Boolean) : Flow<Any?> by (if (consume) channel!!.consumeAsFlow() else channel!!.receiveAsFlow())

/** Marks the box when collection starts. */
class CollectionMarker(val collected: Ref.BooleanRef, completion: Any?, index: Int) {
    fun mark() {
        collected.element = true
    }
}

class StartingFlow(upstream: Flow<Any?>, marker: CollectionMarker) : Flow<Any?> by upstream.onStart({ marker.mark() })

// ---- kind 9: text classifier ---------------------------------------------------------------------

class LockHandle {
    private val mutex = Mutex()
    fun lock(continuation: Continuation<Any?>): Any? = suspendCall(continuation) { mutex.lock() }
    fun unlock(owner: Any?) = mutex.unlock(owner)
}

class TextClassifierHolder(val factory: () -> TextClassifier?) {
    val lock = LockHandle()
    var classifier: TextClassifier? = null
}

/** Makes a classifier from the holder's factory off the caller's thread and keeps it in the holder. */
class ClassifierLoader(val holder: TextClassifierHolder, completion: Any?, index: Int) : TimedBlock {
    override suspend fun run(): Any? =
        withContext(kotlinx.coroutines.Dispatchers.IO) { holder.factory() }.also { holder.classifier = it }
}

/** A compiled suspend block: index 8 runs it on the captured value, else on the value given. */
class MergedSuspendBlock(val captured: Any?, val block: Function2<Any?, Any?, Any?>?, completion: Any?, val index: Int) : TimedBlock {
    fun invoke(value: Any?, continuation: Continuation<Any?>): Any? = block!!.invoke(if (index == 8) captured else value, continuation)
    override suspend fun run(): Any? = callRaw { invoke(captured, it) }
}

// ---- kind 10 ---------------------------------------------------------------------------------------

class JsonEndpoint(val url: String) {
    companion object {
        fun urlOf(endpoint: JsonEndpoint?): URL = URL(endpoint!!.url)
    }
}

// ---- kind 11: thread local context ---------------------------------------------------------------

class ThreadLocalHolder(val threadLocal: ThreadLocal<Any?>)

/** Marks a context as run on behalf of the wrapped dispatcher. */
class DispatcherWrapper(val dispatcher: CoroutineDispatcher) : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<DispatcherWrapper>
}

/** Sets the thread local to the wrapper's identity while the coroutine runs. */
class ThreadLocalElement(context: CoroutineContext, threadLocal: ThreadLocal<Any?>) :
    CoroutineContext.Element by threadLocal.asContextElement(System.identityHashCode(context[DispatcherWrapper]))

// ---- kind 12: text field -------------------------------------------------------------------------

data class TextFieldValue(val text: String, val selection: Long = 0)

class TextFieldStateHolder(initial: String) {
    val state = MutableStateFlow(TextFieldValue(initial))
    fun currentValue(): TextFieldValue = state.value
}

class TextFieldSession {
    @Volatile
    var disposed = false
    val sent = java.util.Collections.synchronizedList(mutableListOf<TextFieldValue>())
}

object TextFieldSessions {
    fun isDisposed(session: TextFieldSession?) = session == null || session.disposed
}

object CollectorDefaults {
    @JvmField
    val instance = CollectorDefaults
}

/** Sends a snapshot to the session when its length differs from the last one, and keeps it in state. */
class TextChangeHandler(val length: Ref.IntRef, val session: TextFieldSession?, val scope: CoroutineScope?, val state: StateFlow<Any?>?, completion: Any?, index: Int) {
    fun handle(value: TextFieldValue) {
        if (value.text.length != length.element) {
            length.element = value.text.length
            session?.sent?.add(value)
        }
        (state as? MutableStateFlow<Any?>)?.value = value
    }
}

class DelegatingCollector(val defaults: Any?, val index: Int, val handler: TextChangeHandler) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = handler.handle(value as TextFieldValue)
}

// ---- kind 13 -----------------------------------------------------------------------------------

class ScopedSession(val job: Job, val value: Any?)

// ---- kinds 14, 15: gestures --------------------------------------------------------------------

/** The input events that reach a pointer-input block. */
class InputScope {
    val events = Channel<Any?>(Channel.UNLIMITED)
}

class InputScopeWrapper(val scope: InputScope?) {
    /** The next event, or null once the input is closed. */
    suspend fun awaitEvent(): Any? = scope!!.events.receiveCatching().getOrNull()
}

/** A compiled suspend (scope, event) step called for each gesture. */
typealias ScopedCallback = Function3<Any?, Any?, Any?, Any?>

/** One gesture: the next event goes through the filter and, when kept, to the callback. */
class GestureHandler(completion: Any?, val scope: CoroutineScope?, val callback: ScopedCallback?, val input: InputScopeWrapper, val filter: Function1<Any?, Any?>?) {
    /** false once the input is closed. */
    suspend fun handleGesture(): Boolean {
        val event = input.awaitEvent() ?: return false
        if (filter?.invoke(event) != false) callRaw { callback!!.invoke(scope, event, it) }
        return true
    }
}

object GestureDetection {
    fun forEachGesture(scope: InputScope?, handler: GestureHandler, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) {
            while (kotlin.coroutines.coroutineContext.isActive && handler.handleGesture()) {
            }
        }
}

class InteractionState {
    val pressed = MutableStateFlow(false)
}

class GestureOwner(val interactionState: InteractionState) {
    val dragged = java.util.Collections.synchronizedList(mutableListOf<Any?>())
}

class SelectionManager {
    @Volatile
    var selection: Any? = null
}

class LayoutInfo(val textLength: Int)

/** Index 11: records a drag position on the owner. */
class OwnerCallback(val owner: GestureOwner, val index: Int) {
    fun invoke(position: Any?) {
        owner.dragged.add(position)
    }
}

/** Shows a "down" event as a press on the tracker until the next "up". */
class PressHandler(val tracker: InteractionState, val manager: SelectionManager, completion: Any?) {
    fun onEvent(event: Any?) {
        if (event == "down") tracker.pressed.value = true
        if (event == "up") tracker.pressed.value = false
    }
}

/** Index 5: a drag to an offset selects up to it, clipped to the text, and tells the callback. */
class DragCallback(val index: Int, val layout: LayoutInfo?, val manager: SelectionManager, val callback: OwnerCallback) {
    fun onEvent(event: Any?) {
        if (event !is Int) return
        manager.selection = minOf(event, layout?.textLength ?: event)
        callback.invoke(event)
    }
}

// ---- kind 16: event loop -------------------------------------------------------------------------

class EventState(val name: String)

class LoopEvent(val name: String)

/** Handles each received event with the state that was current when the receive began. */
class EventLoop {
    @Volatile
    var state: Any? = null

    @Volatile
    var runner: Any? = null
    val events = BufferedChannel(Channel.UNLIMITED)
    val handled = java.util.Collections.synchronizedList(mutableListOf<String>())

    companion object {
        fun handleEvent(loop: EventLoop, state: EventState?, event: LoopEvent?, continuation: Continuation<Any?>): Any? {
            loop.handled.add("${state?.name}:${event?.name}")
            return Unit
        }
    }
}

// ---- else: composition runner ---------------------------------------------------------------------

class LifecycleWatcher

class RunnerState {
    @Volatile
    var frames = 0
}

class PausableClock {
    var handle: RunnerState? = null
}

class CompositionRunner(val context: CoroutineContext, val state: RunnerState)

/** Runs the runner's recomposition: one frame per pending change, counted in its state. */
class RunnerBlock(val runner: CompositionRunner, completion: Any?) {
    suspend fun run(clock: FrameClock): Any? {
        clock.withFrameNanos { }
        runner.state.frames++
        return Unit
    }
}
