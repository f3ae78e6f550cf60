/*
 * Resolves a target to its full path, its ancestors' names from the root down joined by '/'.
 */
package unnamed;

public final class TargetResolver {
    private TargetResolver() {
    }

    public static String resolve(Target target) {
        StringBuilder path = new StringBuilder(target.name);
        for (Target t = target.parent; t != null; t = t.parent) {
            path.insert(0, '/').insert(0, t.name);
        }
        return path.toString();
    }
}
