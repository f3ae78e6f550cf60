/*
 * The other names that the Kotlin files use for the coroutine base, its continuation and the
 * result checks, joined to the one class of each.
 */
package unnamed

typealias BaseSuspendLambda = SuspendLambda
typealias SuspendLambdaBase = SuspendLambda
typealias ResultChecks = ResultUtils
typealias TaskContinuation = Continuation<Any?>
typealias ContinuationRef = Continuation<Any?>
typealias CoroutineContinuation<T> = Continuation<T>
typealias ErrorUtils = Failures
typealias ErrorReporter = Failures
typealias CoroutineMarker = CoroutineState
typealias SuspensionState = CoroutineState

/** The sentinel a suspend body returns when it will be resumed later: kotlin's own. */
object CoroutineState {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

/** The scope the suspend bodies run in is kotlinx's; context() is its coroutine context. */
typealias TaskScope = kotlinx.coroutines.CoroutineScope

fun TaskScope.context(): kotlin.coroutines.CoroutineContext = coroutineContext

/**
 * SuspendLambda's resumeWith, written in Kotlin: Kotlin does not take a Java resumeWith(Object) for
 * the Result-typed one, and a Kotlin subclass would clash with it, so the Java class keeps its
 * resume logic in resumeRaw and this hands it the raw result (a value or a Result failure).
 */
interface ResumesWithResult : kotlin.coroutines.Continuation<Any?> {
    fun resumeRaw(result: Any?)

    override fun resumeWith(result: Result<Any?>) = resumeRaw(result.fold({ it }, { ResultUtils.failure(it) }))
}
