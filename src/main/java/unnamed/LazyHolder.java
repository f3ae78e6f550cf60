/*
 * Holds a resource that is loaded on first use (kotlin's synchronized lazy).
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class LazyHolder {
    public final Lazy<Resource> lazy;

    public LazyHolder(Function0<Resource> loader) {
        this.lazy = LazyKt.lazy(loader);
    }
}
