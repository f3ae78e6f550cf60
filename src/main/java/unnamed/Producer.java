/*
 * A callback that takes no argument and produces a value: kotlin's Function0 under the package's name.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public interface Producer extends Function0<Object> {
}
