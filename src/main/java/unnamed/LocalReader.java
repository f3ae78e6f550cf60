/*
 * Reads a local's current value at a node: the value of the nearest node up the parent chain that
 * provides it, else the local's default.
 */
package unnamed;

public final class LocalReader {
    private LocalReader() {
    }

    public static Object currentValueOf(BoundsNode node, Local local) {
        for (BoundsNode n = node; n != null; n = n.parent) {
            if (n.provided.containsKey(local)) {
                return n.provided.get(local);
            }
        }
        return local.defaultValue;
    }
}
