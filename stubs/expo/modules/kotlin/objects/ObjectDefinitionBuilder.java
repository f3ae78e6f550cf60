/*
 * Stand-in for Expo's expo.modules.kotlin.objects.ObjectDefinitionBuilder: a(pairs) builds an
 * object definition, an unmodifiable name-to-value map in the pairs' order (a later pair with
 * the same name wins).
 */
package expo.modules.kotlin.objects;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;

public final class ObjectDefinitionBuilder {
    private ObjectDefinitionBuilder() {
    }

    public static Map<String, Object> a(Pair[] pairs) {
        Map<String, Object> definition = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            definition.put((String) pair.getFirst(), pair.getSecond());
        }
        return Collections.unmodifiableMap(definition);
    }
}
