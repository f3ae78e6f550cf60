/*
 * Stand-in for Expo's expo.modules.kotlin.modules.Module: a native module with a name and its
 * constants; a(module) builds the module's definition from them.
 */
package expo.modules.kotlin.modules;

import expo.modules.kotlin.objects.ObjectDefinitionBuilder;
import java.util.Map;
import kotlin.Pair;

public class Module {
    public final String name;
    public final Pair[] constants;

    public Module(String name, Pair... constants) {
        this.name = name;
        this.constants = constants;
    }

    /** The definition: the constants plus the module's name under "name". */
    public static Map<String, Object> a(Module module) {
        Pair[] pairs = java.util.Arrays.copyOf(module.constants, module.constants.length + 1);
        pairs[module.constants.length] = new Pair<>("name", module.name);
        return ObjectDefinitionBuilder.a(pairs);
    }
}
