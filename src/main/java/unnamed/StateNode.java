/*
 * A node of named state values; snapshotOf copies them as they are at that moment.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StateNode {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public static Map<String, Object> snapshotOf(StateNode node) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(node.values));
    }
}
