/*
 * Coroutine context keys that the bodies look up: an element under markerKey stops the frame
 * loop, and one under FRAME_KEY is refused by the popup loop.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object ContextKeys {
    @JvmField
    val markerKey: CoroutineContext.Key<CoroutineContext.Element> = object : CoroutineContext.Key<CoroutineContext.Element> {}

    @JvmField
    val FRAME_KEY: CoroutineContext.Key<CoroutineContext.Element> = object : CoroutineContext.Key<CoroutineContext.Element> {}
}
