/*
 * A node in a tree that provides locals to its children; it keeps the bounds read last (source)
 * and a copied snapshot of them.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class BoundsNode {
    public final BoundsNode parent;
    final Map<Local, Object> provided = new HashMap<>();
    public Bounds source;
    public BoundsSnapshot snapshot;

    public BoundsNode(BoundsNode parent) {
        this.parent = parent;
    }

    public void provide(Local local, Object value) {
        provided.put(local, value);
    }
}
