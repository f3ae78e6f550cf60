/*
 * A component with its own lifecycle.
 */
package unnamed;

public class LifecycleComponent implements LifecycleHolder {
    private final ComponentLifecycle lifecycle = new ComponentLifecycle();

    @Override
    public ComponentLifecycle getLifecycle() {
        return lifecycle;
    }
}
