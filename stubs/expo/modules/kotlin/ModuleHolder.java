/*
 * Stand-in for Expo's expo.modules.kotlin.ModuleHolder: holds one Module; a(holder) gives the
 * held module's definition.
 */
package expo.modules.kotlin;

import expo.modules.kotlin.modules.Module;
import java.util.Map;

public class ModuleHolder {
    public final Module module;

    public ModuleHolder(Module module) {
        this.module = module;
    }

    public static Map<String, Object> a(ModuleHolder holder) {
        return Module.a(holder.module);
    }
}
