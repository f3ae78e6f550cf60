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
