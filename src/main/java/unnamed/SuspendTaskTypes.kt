/*
 * The types SuspendTask's bodies name, with only the members they call, over kotlinx-coroutines;
 * each suspending member takes the body's continuation and returns its value or
 * COROUTINE_SUSPENDED (through suspendCall).
 */
package unnamed

import android.view.Choreographer
import android.view.View
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// ---- shared helpers ----


object Coroutines {
    /**
     * Hands all five arguments unchanged to Builders.launch and returns the Job it gives back.
     */
    fun launchDefault(scope: CoroutineScope, context: CoroutineContext, mode: DispatchMode?, block: Function2<*, *, *>, defaults: Int): Job =
        Builders.launch(scope, context, mode, block, defaults)

    /** Runs block (a suspend lambda on the scope) in context and returns its value. */
    @Suppress("UNCHECKED_CAST")
    fun withContextOn(context: CoroutineContext, block: Function2<*, *, *>, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { withContext(context, block as suspend CoroutineScope.() -> Any?) }
}

object CoroutineUtils {
    /** Runs block in a child scope and waits for it. */
    @Suppress("UNCHECKED_CAST")
    fun runInScope(block: Function2<*, *, *>, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { coroutineScope(block as suspend CoroutineScope.() -> Any?) }
}

object ContinuationUtils {
    fun intercepted(continuation: Continuation<Any?>): kotlin.coroutines.Continuation<Any?> = continuation.intercepted()
}

object Delays {
    /**
     * Suspends through kotlinx delay; a millis of zero or less returns at once without waiting.
     */
    fun delay(millis: Long, continuation: Continuation<Any?>): Any? = suspendCall(continuation) { kotlinx.coroutines.delay(millis) }
    /**
     * awaitCancellation never returns normally: it ends only by throwing CancellationException
     * once the job is cancelled.
     */
    fun awaitCancellation(continuation: Continuation<Any?>): Any? = suspendCall(continuation) { kotlinx.coroutines.awaitCancellation() }
}

/**
 * Waits until the job is finished, however it ended; join does not rethrow the job's own failure,
 * but throws if the waiting coroutine is cancelled.
 */
fun Job.join(continuation: Continuation<Any?>): Any? = suspendCall(continuation) { join() }

object CommonOps {
    /**
     * Clamps into min..max, e.g. coerceIn(12, 0, 10) is 10 and coerceIn(-3, 0, 10) is 0; throws
     * IllegalArgumentException when min is greater than max.
     */
    fun coerceIn(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
    /**
     * Each value the source emits reaches collector.emit in order before the next is produced.
     */
    fun collectWith(source: Flow<Any?>, collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
        source.collect(collector, continuation)
}

object ReturnValues {
    /**
     * Drops its argument and yields Unit, for a call whose value the body does not keep.
     */
    fun ignore(value: Any?) = Unit
}

/** Thrown to leave the cursor blink once its wait for cancellation ends. */
class StopSignal(val code: Int) : RuntimeException("stop $code")

object FrameErrors {
    fun raise() = Failures.illegalState("A frame clock is already in use in this context")
}

// ---- 0/1 interactions ----

class StartInteraction
/**
 * Keeps the StartInteraction it ends, so a consumer can match the pair by identity.
 */
class StopInteraction(val start: StartInteraction)

class InteractionSourceImpl {
    /**
     * The last 16 interactions are replayed to each new collector; with no collectors emit never
     * suspends, it only updates the replay cache.
     */
    val interactions = MutableSharedFlow<Any?>(replay = 16)
    fun emit(interaction: Any, continuation: Continuation<Any?>): Any? = suspendCall(continuation) { interactions.emit(interaction) }
}

// ---- 2 scroll ----

enum class ScrollAxis { Vertical, Horizontal }

class DeltaHolder(val packed: Long)

/** Offsets packed as PackedOffset packs them: x in the high 32 bits, y in the low. */
object OffsetMath {
    fun pack(x: Float, y: Float): Long = PackedOffset.of(x, y).packed
    fun xOf(packed: Long): Float = PackedOffset.x(packed)
    fun yOf(packed: Long): Float = PackedOffset.y(packed)
    /**
     * Scales both halves by the same factor, e.g. (3, -2) with factor 0.5 unpacks to (1.5, -1).
     */
    fun scale(packed: Long, factor: Float): Long = pack(xOf(packed) * factor, yOf(packed) * factor)
}

class ScrollNode(val orientation: ScrollAxis, private val reversed: Boolean) {
    var position = 0f
    fun isReversed() = reversed

    companion object {
        /**
         * Adds amount to position with no clamping and reports all of it as consumed; it never
         * suspends, so the continuation is not used.
         */
        fun scrollBy(node: ScrollNode, amount: Float, continuation: Continuation<Any?>): Any? {
            node.position += amount
            return amount
        }
    }
}

// ---- 3/5/7 frames and observed state ----

/** Runs on a frame with its time in nanoseconds; id names the caller. */
open class FrameAction(val id: Int) : (Long) -> Any? {
    /**
     * By default the action's result is the frame time itself, in nanoseconds.
     */
    override fun invoke(frameTimeNanos: Long): Any? = frameTimeNanos
}

class FrameCallbackAdapter(val arity: Int, val action: FrameAction) : (Long) -> Any? {
    /**
     * Forwards each frame time to action and returns what it returns.
     */
    override fun invoke(frameTimeNanos: Long): Any? = action(frameTimeNanos)
}

/** A clock that calls onFrame on the next frame. */
interface FrameClock : CoroutineContext.Element {
    suspend fun withFrameNanos(onFrame: (Long) -> Any?): Any?
    override val key: CoroutineContext.Key<*> get() = FrameClock

    /**
     * The companion is the context key, so context[FrameClock] finds a clock that was added to
     * that context.
     */
    companion object Key : CoroutineContext.Key<FrameClock>

    fun awaitFrame(continuation: Continuation<Any?>, onFrame: (Long) -> Any?): Any? = suspendCall(continuation) { withFrameNanos(onFrame) }

    /**
     * Adapts a FrameLambda to the plain function that withFrameNanos takes by calling its onFrame
     * with the frame time.
     */
    fun withFrame(continuation: Continuation<Any?>, block: FrameLambda): Any? = awaitFrame(continuation) { block.onFrame(it) }
}

/** The Choreographer's frames, on the main thread. */
object ChoreographerClock : FrameClock {
    /**
     * Runs on the main dispatcher because Choreographer.getInstance needs a thread with a Looper,
     * and its frame callbacks come on that thread.
     */
    override suspend fun withFrameNanos(onFrame: (Long) -> Any?): Any? = withContext(Dispatchers.Main) {
        // Posts one frame callback and resumes with that frame's time in nanoseconds.
        val time = suspendCancellableCoroutine<Long> { c -> Choreographer.getInstance().postFrameCallback { c.resumeWith(Result.success(it)) } }
        // onFrame still runs on the main thread, and its value becomes the result of the call.
        onFrame(time)
    }
}

object FrameClocks {
    /**
     * A clock placed in the context wins; otherwise the shared Choreographer clock is used.
     */
    fun of(context: CoroutineContext): FrameClock = context[FrameClock] ?: ChoreographerClock
}

fun interface StateCallback {
    fun onState(value: Any?)
}

class StateCollector(val mode: Int, val callback: StateCallback) : FlowCollector<Any?> {
    /**
     * Each emitted value goes straight to the callback; mode is not consulted.
     */
    override suspend fun emit(value: Any?) = callback.onState(value)
}

class CallbackCollector(val callback: StateCallback) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = callback.onState(value)
}

/**
 * Collectors get the state's current value first, then each new one; a value equal to the previous
 * one is not delivered again.
 */
class ObservableValueImpl(val state: MutableStateFlow<Any?>) : Flow<Any?> by state {
    companion object {
        /**
         * Collecting a state flow never completes by itself, so this returns only on cancellation
         * or when the collector throws.
         */
        fun collectInto(value: ObservableValueImpl, collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
            value.collect(collector, continuation)
    }
}

fun interface LayoutAnchor {
    fun observedState(): Any?
}

class PopupLayout(val popupView: View, val ownerView: View) {
    /**
     * updatePosition reads x from index 0 and y from index 1; both start at 0.
     */
    val locationOnScreen = IntArray(2)
    val isAttachedToWindow: Boolean get() = popupView.isAttachedToWindow

    /** Places the popup at its owner's last known screen location. */
    fun updatePosition() {
        // Setting x sets translationX to the value minus the view's left, so the popup appears at
        // that pixel position.
        popupView.x = locationOnScreen[0].toFloat()
        popupView.y = locationOnScreen[1].toFloat()
    }
}

// ---- 4 text input ----

interface InputService {
    fun startInput()
    fun stopInput()
}

class InputSession(val holder: SessionHolder, val service: InputService)

class SessionHolder(val service: InputService) {
    /**
     * Holds the open session or null; getAndSet lets exactly one caller take a given session out.
     */
    val current = AtomicReference<InputSession?>(null)
}

class TextInputHost(val session: SessionHolder)

/** Suspends its continuation until cancelled; handlers run on the cancellation of its job. */
class CancellableWaiter(val mode: Int, val delegate: kotlin.coroutines.Continuation<Any?>) {
    /**
     * Nothing to prepare; cancellation is hooked up in invokeOnCancellation.
     */
    fun initCancellability() = Unit
    /** The handler runs as soon as the job is cancelled, while the body still waits here. */
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    fun invokeOnCancellation(handler: (Throwable?) -> Unit) {
        // onCancelling = true fires the handler as soon as the job starts cancelling, not after
        // its children finish; with no Job in the context nothing is installed.
        delegate.context[Job]?.invokeOnCompletion(onCancelling = true) { cause ->
            if (cause != null) {
                // The handler runs before the waiting body is resumed, so its cleanup is done
                // first.
                handler(cause)
                // The body resumes with the cancellation cause and so ends by throwing it; a
                // normal completion (null cause) resumes nothing.
                delegate.resumeWith(Result.failure(cause))
            }
        }
    }

    /**
     * Always reports suspension; only the cancellation path resumes the body.
     */
    fun getResult(): Any? = COROUTINE_SUSPENDED
}

/** On cancellation: stops the host's input session and clears it. */
class DisposeHandler(val scope: CoroutineScope, val arity: Int, val host: TextInputHost) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // Takes the session and clears the holder in one atomic step, so a second call finds null
        // and stops nothing.
        host.session.current.getAndSet(null)?.service?.stopInput()
    }
}

// ---- 8 tasks ----

class TaskRequest(val work: suspend () -> Any?)

class TaskRunner(val context: CoroutineContext) {
    /**
     * The work runs in the runner's context, then the caller continues in its own; a failure in
     * the work reaches the caller.
     */
    fun run(request: TaskRequest, continuation: Continuation<Any?>): Any? = suspendCall(continuation) { withContext(context) { request.work() } }
}

// ---- 11-14 flows ----

fun interface BoundsReceiver {
    fun onBounds(id: Int, bounds: Bounds)
}

/** Hands its bounds to each receiver that arrives. */
class ForwardingCollector(val id: Int, val bounds: Bounds) : FlowCollector<Any?> {
    /**
     * Each value must be a BoundsReceiver; any other value makes the cast throw
     * ClassCastException, which ends the collection.
     */
    override suspend fun emit(value: Any?) = (value as BoundsReceiver).onBounds(id, bounds)
}

class ProducerFlow(val factory: ChannelFactory) {
    fun produceInto(handle: ProducerScope<Any?>, continuation: Continuation<Any?>): Any? = suspendCall(continuation) { factory(handle) }
}

class CombinedFlow(val first: Flow<Any?>, val second: Flow<Any?>, val transform: (Any?, Any?) -> Any?) {
    /**
     * combine emits only after both flows have emitted once, then on each new value from either,
     * e.g. first 1, second a, first 2 gives transform(1, a) then transform(2, a).
     */
    fun collectInto(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { combine(first, second) { a, b -> transform(a, b) }.collect(collector) }
}

// ---- 15/16 animation ----

class AnimationTarget(val value: Float, val steps: Int, val frameMillis: Long)

/** Moves value to a target in equal steps, one per frame delay. */
class AnimationController(var value: Float) {
    fun animateTo(target: AnimationTarget, continuation: Continuation<Any?>): Any? = suspendCall(continuation) {
        // Every step is computed from the fixed start, not from the last step, so rounding does
        // not build up.
        val start = value
        for (i in 1..target.steps) {
            kotlinx.coroutines.delay(target.frameMillis)
            // Step i sets i/steps of the distance, e.g. 0 to 10 in 4 steps gives 2.5, 5, 7.5, 10;
            // with steps of zero or less the loop never runs.
            value = start + (target.value - start) * i / target.steps
        }
        value
    }

    /**
     * Always 4 steps of 16 ms, e.g. value 2 with delta 6 goes 3.5, 5, 6.5, 8 over about 64 ms.
     */
    fun animateBy(delta: Float, continuation: Continuation<Any?>): Any? = animateTo(AnimationTarget(value + delta, 4, 16L), continuation)
}

class VisibilityState(val state: Any)

class DismissController(val offsetAnimator: AnimationController, val visibility: VisibilityState)

// ---- 17 ----

interface ActionScope

// ---- 19/20 text field ----

fun interface OffsetMapping {
    fun toTransformed(offset: Int): Int
}

class TextValue(val value: String)

class LayoutInput(val text: TextValue)

/** A one-line layout with fixed-width characters. */
class TextLayout(val input: LayoutInput, val charWidth: Float, val lineHeight: Float) {
    /**
     * A zero-width box at offset times charWidth, as tall as the line, e.g. offset 3 with width 8
     * puts both edges at 24.
     */
    fun cursorBounds(offset: Int) = Bounds(offset * charWidth, 0f, offset * charWidth, lineHeight)
    /**
     * Truncates x divided by width, then clamps into 0..length, e.g. x 19 with width 8 gives 2;
     * the length itself is the spot after the last character.
     */
    fun offsetAt(x: Float) = (x / charWidth).toInt().coerceIn(0, input.text.value.length)
}

class LayoutSnapshot(val layout: TextLayout)

class LayoutHolder(var layout: TextLayout?) {
    /**
     * Null while no layout is set, which makes taps do nothing.
     */
    fun snapshot(): LayoutSnapshot? = layout?.let { LayoutSnapshot(it) }
}

class TextFieldManager(val offsetMapping: OffsetMapping, var value: TextFieldValue, val layoutHolder: LayoutHolder?) {
    fun currentValue() = value
}

fun interface BringIntoViewRequester {
    fun bringIntoView(bounds: Bounds, continuation: Continuation<Any?>): Any?
}

/** Taps on a text field put the cursor at the tapped character. */
class TapHandler(val manager: TextFieldManager, val arity: Int) {
    fun onTap(position: Long) {
        // A tap with no holder or no layout is dropped.
        val layout = manager.layoutHolder?.snapshot()?.layout ?: return
        val offset = layout.offsetAt(OffsetMath.xOf(position)).toLong()
        // Both 32-bit halves get the same offset, e.g. 5 becomes (5 shl 32) or 5; the text is kept
        // as it was.
        manager.value = TextFieldValue(manager.value.text, (offset shl 32) or offset)
    }
}

/** The pointer positions (packed offsets) of the taps, in order. */
class PointerScope(val taps: Flow<Long>)

object TapGestures {
    /**
     * Collects until the taps flow ends, handing each tap to onTap; onDoubleTap and defaults are
     * not read.
     */
    fun detectDefault(scope: PointerScope, onDoubleTap: ((Long) -> Unit)?, onTap: TapHandler, continuation: Continuation<Any?>, defaults: Int): Any? =
        suspendCall(continuation) { scope.taps.collect { onTap.onTap(it) } }
}

// ---- 21 cursor ----

class CursorAlpha {
    /**
     * Volatile, so a write on one thread is seen by reads on other threads without a lock.
     */
    @Volatile
    var value = 0f
    fun update(alpha: Float) {
        value = alpha
    }
}

class CursorBlink(val blinkingEnabled: Boolean) {
    val alpha = CursorAlpha()
}

// ---- 22 transactions ----

/** Runs blocks one at a time, each inside a transaction. */
class TransactionHost {
    /**
     * A Mutex suspends waiters instead of blocking threads, and it is not reentrant, so a block
     * must not call runTransaction on the same host.
     */
    private val lock = Mutex()

    /**
     * exclusive is not consulted: every transaction takes the same lock, so blocks run one after
     * another in the order they asked.
     */
    @Suppress("UNCHECKED_CAST")
    fun runTransaction(exclusive: Boolean, block: TransactionBlock, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { lock.withLock { (block as suspend () -> Any?).invoke() } }
}

/** The block run by a transaction: calls the caller's suspend block and returns its value. */
class TransactionBlock(val host: TransactionHost, completion: Continuation<Any?>?, val block: Function1<*, *>, arity: Int) :
    SuspendLambda(arity, completion), Function1<Any?, Any?> {
    var label = 0

    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> = TransactionBlock(host, completion, block, arity)

    /**
     * A fresh copy per call gives each run its own label; p1 is the Kotlin continuation the
     * finished value goes back to.
     */
    override fun invoke(p1: Any?): Any? = (create(null, Continuation.of(p1 as kotlin.coroutines.Continuation<Any?>)) as TransactionBlock).invokeSuspend(Unit)

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        // On a resume after the block suspended, the result passed in is the block's value and is
        // returned as it is.
        if (label != 0) return result
        label = 1
        // Passing this makes the body the block's continuation, so a suspended block's value comes
        // back through resumeRaw into invokeSuspend.
        return (block as Function1<Any?, Any?>).invoke(this)
    }
}

// ---- 23 init ----

object Initializers {
    @Suppress("UNCHECKED_CAST")
    fun runAll(initializers: List<*>, scope: CoroutineScope, continuation: Continuation<Any?>): Any? = suspendCall(continuation) {
        // Initializers run one after another on the same scope, each awaited before the next; the
        // first one that throws stops the rest.
        for (initializer in initializers) (initializer as suspend (CoroutineScope) -> Any?).invoke(scope)
    }
}

// ---- 25 migration ----

class MigrationInput(var data: Any?)

interface DataMigrator {
    suspend fun shouldMigrate(data: Any?): Boolean
    suspend fun migrate(data: Any?): Any?

    companion object {
        fun migrate(migrator: DataMigrator, input: MigrationInput, continuation: Continuation<Any?>): Any? = suspendCall(continuation) {
            // data changes only when shouldMigrate answers true; if either call throws, data keeps
            // its old value.
            if (migrator.shouldMigrate(input.data)) input.data = migrator.migrate(input.data)
        }
    }
}

// ---- 26 scroll with priority ----

enum class ScrollPriority { Default, UserInput }

class ScrollLogic {
    var offset = 0f
}

/** One scroll at a time; the priority of the running one. */
class ScrollController {
    val mutex = Mutex()
    /**
     * Null while no scroll runs; ScrollBlock sets it only while holding the mutex.
     */
    var priority: ScrollPriority? = null
}

interface ScrollAction {
    suspend fun perform(logic: ScrollLogic)
}

class ScrollInputNode(val controller: ScrollController, val logic: ScrollLogic)

/** Runs the action under the controller's lock with its priority. */
class ScrollBlock(val priority: ScrollPriority, val controller: ScrollController, val action: ScrollAction, val logic: ScrollLogic, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> = ScrollBlock(priority, controller, action, logic, completion)

    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, Continuation.of(p2 as kotlin.coroutines.Continuation<Any?>)) as ScrollBlock).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        return suspendCall(this.completion as Continuation<Any?>) {
            controller.mutex.withLock {
                controller.priority = priority
                // finally clears the priority even when perform throws or is cancelled, so it
                // never outlives the scroll.
                try { action.perform(logic) } finally { controller.priority = null }
            }
        }
    }
}

// ---- 27 sessions ----

interface SessionSubscriber {
    fun isDataCollectionEnabled(): Boolean
}

class SubscriberEntry(val subscriber: SessionSubscriber)

class SubscriberRegistry {
    /**
     * A concurrent map, so register may run while a copy is taken; registering a name twice keeps
     * only the later subscriber.
     */
    private val subscribers = ConcurrentHashMap<String, SubscriberEntry>()

    fun register(name: String, subscriber: SessionSubscriber) {
        subscribers[name] = SubscriberEntry(subscriber)
    }

    /**
     * Returns a HashMap copy, so later registrations do not show in what the caller holds; the
     * continuation is not used.
     */
    fun registeredSubscribers(continuation: Continuation<Any?>): Any? = HashMap(subscribers)

    companion object {
        val instance = SubscriberRegistry()
    }
}

interface SettingsProvider {
    fun sessionEnabled(): Boolean?
    suspend fun updateSettings() {}
}

class SessionSettings(val localSettings: SettingsProvider, val remoteSettings: SettingsProvider) {
    /**
     * Local settings are updated before remote ones; if the local update throws, the remote one
     * does not run.
     */
    fun updateSettings(continuation: Continuation<Any?>): Any? = suspendCall(continuation) {
        localSettings.updateSettings()
        remoteSettings.updateSettings()
    }
}

interface SessionLifecycle

class LifecycleListener(val lifecycle: SessionLifecycle)

class SessionApp {
    var deleted = false
    val lifecycleListeners = mutableListOf<LifecycleListener>()
    fun checkNotDeleted() {
        if (deleted) Failures.illegalState("FirebaseApp was deleted")
    }
}

class SessionsLauncher(val app: SessionApp, val settings: SessionSettings)

// ---- 28/29 quad animator ----

class QuadValues(val first: Float, val second: Float, val third: Float, val fourth: Float)

class AnimationEvent(val name: String)

/** Four animated values; applyValues publishes them, handle queues an event. */
class QuadAnimator {
    var first = 0f
    var second = 0f
    var third = 0f
    var fourth = 0f
    /**
     * A state flow skips a list equal to the current one, so publishing the same four values twice
     * notifies collectors once.
     */
    val applied = MutableStateFlow<List<Float>>(emptyList())
    /**
     * Unlimited capacity means send never suspends for space; events wait in order until they are
     * received.
     */
    val events = Channel<AnimationEvent>(Channel.UNLIMITED)

    /**
     * Publishes the four fields as they are now; later changes show only after the next call.
     */
    fun applyValues(continuation: Continuation<Any?>): Any? = suspendCall(continuation) { applied.emit(listOf(first, second, third, fourth)) }
    fun handle(event: AnimationEvent, continuation: Continuation<Any?>): Any? = suspendCall(continuation) { events.send(event) }
}
