/*
 * The two sources that the controller's collectors read, and the controller that receives their
 * values: the sources are kotlinx Flows, the controller a FlowCollector that keeps what arrives.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrimarySource(flow: Flow<Any?>) : Flow<Any?> by flow

class SecondarySource(flow: Flow<Any?>) : Flow<Any?> by flow

/** Receives the values that the collectors gather, in the order they arrive. */
class Controller : FlowCollector<Any?> {
    @JvmField
    val values: MutableList<Any?> = java.util.Collections.synchronizedList(mutableListOf())

    override suspend fun emit(value: Any?) {
        values.add(value)
    }
}
