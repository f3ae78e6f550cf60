/*
 * Observers of changed values. recordChange adds a value to every observer's changed set; flush
 * (ModuleLambda kind 26) tells each observer its changed values once and empties the set.
 */
package unnamed;

public final class ObserverRegistry {
    public final Object lock = new Object();
    public boolean dispatching;
    public final ObjectVector observers = new ObjectVector();

    public Observation observe(kotlin.jvm.functions.Function1 onChanged) {
        Observation observation = new Observation(onChanged);
        synchronized (lock) {
            observers.add(observation);
        }
        return observation;
    }

    public void recordChange(Object value) {
        synchronized (lock) {
            for (int i = 0; i < observers.size; i++) {
                ((Observation) observers.content[i]).changed.add(value);
            }
        }
    }

    /** Whether an observer has changes not yet told, and no flush is under way to tell them. */
    public boolean hasPending() {
        synchronized (lock) {
            if (dispatching) {
                return false;
            }
            for (int i = 0; i < observers.size; i++) {
                if (!((Observation) observers.content[i]).changed.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }

    public void flush() {
        new ModuleLambda(26, this).invoke();
    }
}
