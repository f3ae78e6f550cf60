/*
 * The view that handles back presses for React content; its context leads to the activity.
 */
package unnamed;

import android.view.View;

public final class BackHandlerHost {
    public final View view;

    public BackHandlerHost(View view) {
        this.view = view;
    }

    /** Sends a back press to the activity behind the view (ModuleLambda kind 28). */
    public void goBack() {
        new ModuleLambda(28, this).invoke();
    }
}
