/*
 * Dispatches a back press to the most recently added enabled callback, or, when none is enabled,
 * finishes the activity, as Android's back does.
 */
package unnamed;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

public final class BackDispatcher {
    private final Activity activity;
    private final List<Callback> callbacks = new ArrayList<>();

    public BackDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Callback callback = callbacks.get(i);
            if (callback.enabled) {
                callback.action.run();
                return;
            }
        }
        activity.finish();
    }

    /** A back handler that takes the press while enabled. */
    public static final class Callback {
        public boolean enabled = true;
        final Runnable action;

        public Callback(Runnable action) {
            this.action = action;
        }
    }
}
