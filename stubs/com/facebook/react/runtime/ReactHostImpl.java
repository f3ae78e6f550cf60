/*
 * Stand-in for React Native's ReactHostImpl: the members this project calls. The host starts by
 * reading the bundle source and bundle name from its dev support, and reload starts it again.
 */
package com.facebook.react.runtime;

import unnamed.DevSupportController;
import unnamed.DevSupportManager;

public class ReactHostImpl {
    private final DevSupportController devSupportManager;
    /** The reason of the last reload, null before any. */
    public String reloadReason;
    /** The bundle source and bundle name that the host last started with. */
    public String startedSource;
    public String startedBundleName;

    public ReactHostImpl(DevSupportController devSupportManager) {
        this.devSupportManager = devSupportManager;
        start();
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    public void reload(String reason) {
        reloadReason = reason;
        start();
    }

    private void start() {
        startedSource = devSupportManager.getDevSettings().sourceSettings.source;
        startedBundleName = devSupportManager.jsAppBundleName;
    }
}
