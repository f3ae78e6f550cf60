/*
 * A lifecycle's observers: callbacks and watchers are registered and removed here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ComponentLifecycle {
    public final List<Object> observers = new ArrayList<>();

    public void register(Object observer) {
        observers.add(observer);
    }

    public void removeObserver(Object observer) {
        observers.remove(observer);
    }
}
