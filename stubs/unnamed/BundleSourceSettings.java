/*
 * Stand-in for React Native's bundle source setting: setSource stores the source and tells the
 * listener, which is kept on the class and shared by every instance.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class BundleSourceSettings {
    public static Function1 listener;
    public String source;

    public BundleSourceSettings(String source) {
        this.source = source;
    }

    public void setSource(String url) {
        source = url;
        if (listener != null) {
            listener.invoke(url);
        }
    }
}
