/*
 * What a handler run needs: the owner scope, the context it runs in, the callback, the payload
 * handed to the callback and the recorder naming whom the run answers to.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** The coroutine context a handler runs in. */
class ContextHolder(val context: CoroutineContext)

/** The handler itself; it gets the payload and may suspend. */
interface Callback {
    suspend fun handle(payload: Payload): Any?
}

/** What the callback is handed: its owner and callback, an index, a packed offset and whether it is active. */
class Payload {
    var owner: CoroutineScope? = null
    var callback: Callback? = null
    var index = 0
    var offset = 0L
    var active = false
}

/** The owner and the callback a handler run answers to. */
class Recorder(val owner: CoroutineScope, val callback: Callback)

object HandlerRunner {
    /** Runs the recorder's callback on payload in the held context; its answer, or COROUTINE_SUSPENDED. */
    fun run(context: ContextHolder, payload: Payload, recorder: Recorder, continuation: Continuation<Any?>): Any? =
        suspendCall(continuation) { withContext(context.context) { recorder.callback.handle(payload) } }
}
