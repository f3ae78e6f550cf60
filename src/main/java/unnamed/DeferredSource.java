/*
 * A value computed only when first asked for; later calls give the same value.
 */
package unnamed;

import java.util.function.Supplier;

public final class DeferredSource {
    private Supplier<?> supplier;
    private Object value;

    public DeferredSource(Supplier<?> supplier) {
        this.supplier = supplier;
    }

    public synchronized Object resolve() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}
