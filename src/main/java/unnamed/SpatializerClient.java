/*
 * Follows the device's spatializer: registers a SpatializerListener with it and keeps whether it
 * is available and enabled.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;

public final class SpatializerClient {
    public final Spatializer spatializer;
    public boolean available;
    public boolean enabled;

    public SpatializerClient(Context context) {
        spatializer = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getSpatializer();
        spatializer.addOnSpatializerStateChangedListener(context.getMainExecutor(), new SpatializerListener(this));
        onSpatializerStateChanged();
    }

    public void onSpatializerStateChanged() {
        available = spatializer.isAvailable();
        enabled = spatializer.isEnabled();
    }
}
