/*
 * Provides a fresh default value from its factory on each request.
 */
package unnamed;

import java.util.function.Supplier;

public final class DefaultValueProvider implements ValueProvider {
    private final Supplier<?> factory;

    public DefaultValueProvider(Supplier<?> factory) {
        this.factory = factory;
    }

    @Override
    public Object provide() {
        return factory.get();
    }
}
