/*
 * SuspendLambda's resumeWith, written in Kotlin: Kotlin does not take a Java resumeWith(Object) for
 * the Result-typed one, and a Kotlin subclass would clash with it, so the Java class keeps its
 * resume logic in resumeRaw and this hands it the raw result (a value or a Result failure).
 */
package unnamed

interface ResumesWithResult : kotlin.coroutines.Continuation<Any?> {
    fun resumeRaw(result: Any?)

    override fun resumeWith(result: Result<Any?>) = resumeRaw(result.fold({ it }, { ResultUtils.failure(it) }))
}
