/*
 * Stand-in for React Native's dev support manager implementation: holds the dev server helper,
 * the dev settings and the JS app bundle name that the host starts with.
 */
package unnamed;

public class DevSupportController implements DevSupportManager {
    private final DevServerHelper devServerHelper;
    private final DevSettingsStore devSettings;
    public String jsAppBundleName;

    public DevSupportController(DevServerHelper devServerHelper, DevSettingsStore devSettings, String jsAppBundleName) {
        this.devServerHelper = devServerHelper;
        this.devSettings = devSettings;
        this.jsAppBundleName = jsAppBundleName;
    }

    public DevServerHelper getDevServerHelper() {
        return devServerHelper;
    }

    public DevSettingsStore getDevSettings() {
        return devSettings;
    }

    public void setJsAppBundleName(String name) {
        jsAppBundleName = name;
    }
}
