/*
 * The coroutine scope type that the Java files name: kotlinx's CoroutineScope under the package's
 * own name, so a scope from runBlocking or any other kotlinx builder fits it as scope::getCoroutineContext.
 */
package unnamed;

public interface CoroutineScope extends kotlinx.coroutines.CoroutineScope {
}
