/*
 * The flow, channel and collector types the multi-case suspend lambda names, over kotlinx's own;
 * suspendCall runs a suspending step under an explicit continuation, so a body's state machine can
 * call it and compare the answer with the sentinel.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

/** Runs step under continuation: its value, or COROUTINE_SUSPENDED when continuation is resumed later. */
fun suspendCall(continuation: Continuation<Any?>, step: suspend () -> Any?): Any? =
    step.startCoroutineUninterceptedOrReturn(continuation)

/** Collects this flow into collector as one step of a body's state machine. */
fun <T> Flow<T>.collect(collector: FlowCollector<T>, continuation: Continuation<Any?>): Any? =
    suspendCall(continuation) { collect(collector) }

/** Awaits this value as one step of a body's state machine. */
fun Deferred<*>.await(continuation: Continuation<Any?>): Any? = suspendCall(continuation) { await() }

/** The scope a collecting block runs in: the collector it is handed and the holder it runs for. */
class CollectorScope(val collector: FlowCollector<Any?>) {
    var valueHolder: ValueHolder? = null
}

/** Sends a flow's values into the channel of the producer scope it is given. */
typealias ChannelFactory = suspend ProducerScope<Any?>.() -> Unit

/** Takes each collected value with the key of the collector that took it. */
fun interface ValueSink {
    fun accept(key: Int, value: Any?)
}

/** A channel factory and the buffer capacity of the flow built over it. */
class FlowProvider(val factory: ChannelFactory, val capacity: Int)

object FlowBuilder {
    /** A cold flow whose every collection runs the provider's factory into a buffered channel. */
    fun create(provider: FlowProvider): Flow<Any?> = channelFlow(provider.factory).buffer(provider.capacity)
}

/** Hands each value to the sink under key while scope is still active. */
class FlowCollectorImpl(val sink: ValueSink, val key: Int, val scope: CoroutineScope) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        scope.ensureActive()
        sink.accept(key, value)
    }
}

/** Where a flow emitter's values go. */

/** Emits into target while context is still active. */
class FlowEmitter(val target: FlowCollector<Any?>, val context: CoroutineContext) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        context.ensureActive()
        target.emit(value)
    }
}

/** The value a receive step waits for before it runs. */
