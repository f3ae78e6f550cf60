/*
 * The table observer's state and the transaction that brings observed tables in line with it:
 * per-table observer counts, the last synced states, the ops that differ, the connection the ops
 * go through and the transaction body that hands them on.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock

/** What to do for one table: start observing it, stop, or leave it. */
enum class TableOp { ADD, REMOVE, NO_OP }

/** Observer counts and last synced states per table; lock guards them, syncLock one sync at a time. */
class TableObserverState(tableCount: Int) {
    val syncLock = ReentrantLock()
    val lock = ReentrantLock()
    var needsSync = false
    val counts = LongArray(tableCount)
    val states = BooleanArray(tableCount)
}

class ActorState(val observerState: TableObserverState)

/** A database connection as the sync sees it. Each suspending call takes the continuation. */
interface TransactionConnection {
    /** Whether a transaction is open: a Boolean, or COROUTINE_SUSPENDED. */
    fun inTransaction(continuation: Continuation<Any?>): Any?

    /** Runs task inside a transaction opened in mode. */
    fun withTransaction(mode: DispatchMode, task: DispatchTask, continuation: Continuation<Any?>): Any?

    /** Starts or stops observing the table at tableIndex. */
    fun apply(tableIndex: Int, op: TableOp)
}

/** The transaction body: hands each changed table's op to the connection. */
class DispatchTask(
    val ops: Array<TableOp?>,
    val state: ActorState,
    val connection: TransactionConnection,
    completion: Continuation<Any?>?
) : SuspendLambda(1, completion), Function1<Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> =
        DispatchTask(ops, state, connection, completion)

    override fun invoke(p1: Any?): Any? = (create(null, p1 as Continuation<Any?>?) as DispatchTask).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        ops.forEachIndexed { i, op -> if (op != null && op != TableOp.NO_OP) connection.apply(i, op) }
        return Unit
    }
}
