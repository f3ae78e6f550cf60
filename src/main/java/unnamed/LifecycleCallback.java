/*
 * A callback registered on a holder's lifecycle: its kind and the holder it watches. dispose
 * takes it off that lifecycle again.
 */
package unnamed;

public final class LifecycleCallback {
    public final int kind;
    public final LifecycleHolder holder;

    public LifecycleCallback(int kind, LifecycleHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    public void dispose() {
        holder.getLifecycle().removeObserver(this);
    }
}
