/*
 * A growable list of items that an ItemStoreView reads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ItemStore {
    final List<Object> items = new ArrayList<>();

    public void add(Object item) {
        items.add(item);
    }
}
