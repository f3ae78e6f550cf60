/*
 * Stand-in for Expo's io.github.expo.modules.v2.react.ReactRuntime: the React context the
 * runtime runs in; Companion.a(runtime) gives that context.
 */
package io.github.expo.modules.v2.react;

import com.facebook.react.bridge.ReactContext;

public class ReactRuntime {
    public static final Companion Companion = new Companion();
    public final ReactContext reactContext;

    public ReactRuntime(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public static final class Companion {
        public ReactContext a(ReactRuntime runtime) {
            return runtime.reactContext;
        }
    }
}
