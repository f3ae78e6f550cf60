/*
 * Builds a Bundle from key/value pairs, putting each value by its type.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import java.io.Serializable;
import kotlin.Pair;

/**
 * Walks the pairs in order and makes one typed put per value on a new Bundle, throwing
 * IllegalArgumentException for a value matching no tested type.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    public static Bundle bundleOf(Pair... pairs) {
        // The count only sizes the map; a repeated key keeps the later pair's value.
        Bundle bundle = new Bundle(pairs.length);
        for (Pair pair : pairs) {
            String key = (String) pair.getFirst();
            Object value = pair.getSecond();
            // A null value becomes a null String entry, so the key exists but reads back as null.
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Bundle) {
                // Bundle is itself Parcelable, so it must be tested first to get putBundle.
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                // fail always throws, so no Bundle is returned.
                ArgumentFailures.fail("Illegal value type " + value.getClass().getName() + " for key \"" + key + '"');
            }
        }
        return bundle;
    }
}
