/*
 * Stand-in for React Native's ReactContext: a Context wrapper that knows the activity currently
 * resumed (set by onHostResume, cleared by onHostDestroy).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
