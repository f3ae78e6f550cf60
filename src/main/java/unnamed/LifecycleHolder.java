/*
 * Something that owns a ComponentLifecycle.
 */
package unnamed;

public interface LifecycleHolder {
    ComponentLifecycle getLifecycle();
}
