/*
 * Stand-in for React Native's dev settings: holds the bundle source settings.
 */
package unnamed;

public class DevSettingsStore {
    public final BundleSourceSettings sourceSettings;

    public DevSettingsStore(BundleSourceSettings sourceSettings) {
        this.sourceSettings = sourceSettings;
    }
}
