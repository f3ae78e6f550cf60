/*
 * A read-only live view of an ItemStore: it shows the store's items as they are now and refuses changes.
 */
package unnamed;

import java.util.AbstractList;

public final class ItemStoreView extends AbstractList<Object> {
    private final ItemStore store;

    public ItemStoreView(ItemStore store) {
        this.store = store;
    }

    @Override
    public Object get(int index) {
        return store.items.get(index);
    }

    @Override
    public int size() {
        return store.items.size();
    }
}
