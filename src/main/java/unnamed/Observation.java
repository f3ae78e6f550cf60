/*
 * One observer: the values changed since it was last told, and what it is told with.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class Observation {
    public final ObjectSet changed = new ObjectSet();
    public final Function1 onChanged;

    public Observation(Function1 onChanged) {
        this.onChanged = onChanged;
    }
}
