/*
 * Passes both Spatializer callbacks, for availability and for enablement, to the owner's
 * onSpatializerStateChanged.
 */
package unnamed;

import android.media.Spatializer;

public final class SpatializerListener implements Spatializer.OnSpatializerStateChangedListener {
    public final SpatializerClient owner;

    public SpatializerListener(SpatializerClient owner) {
        this.owner = owner;
    }

    /**
     * Both callbacks drop the spatializer and the boolean, so availability and enablement changes
     * reach the owner as the same call.
     */
    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        this.owner.onSpatializerStateChanged();
    }

    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        this.owner.onSpatializerStateChanged();
    }
}
