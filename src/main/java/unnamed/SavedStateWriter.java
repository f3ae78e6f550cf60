/*
 * Keeps named values and writes them into a Bundle when state is saved.
 */
package unnamed;

import android.os.Bundle;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;

public final class SavedStateWriter {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void save(Bundle out) {
        Pair[] pairs = new Pair[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            pairs[i++] = new Pair<>(entry.getKey(), entry.getValue());
        }
        out.putAll(BundleUtils.bundleOf(pairs));
    }
}
