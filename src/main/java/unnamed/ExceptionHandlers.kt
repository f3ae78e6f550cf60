/*
 * The start and completion handlers run around an exception transform, and the transform itself.
 * Each handler is one suspending step: it takes the continuation and returns its value or
 * COROUTINE_SUSPENDED.
 */
package unnamed

class ExceptionHandlers(val onStart: ((Continuation<Any?>) -> Any?)?, val onComplete: ((Continuation<Any?>) -> Any?)?)

fun interface ExceptionTransform {
    fun execute(handlers: ExceptionHandlers, continuation: Continuation<Any?>): Any?
}
