/*
 * Tells its listeners that layout positions are settled. schedule hands out one pending callback
 * (ModuleLambda kind 14) until it runs; the callback clears it and dispatches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PositionedDispatcher {
    public Producer pendingCallback;
    public final List<Runnable> listeners = new ArrayList<>();

    public Producer schedule() {
        if (pendingCallback == null) {
            pendingCallback = new ModuleLambda(14, this);
        }
        return pendingCallback;
    }

    public void dispatch() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
