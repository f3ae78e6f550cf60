/*
 * Contract deciding whether two Item values count as the same item.
 */
package unnamed;

public interface ItemComparator {
    boolean areItemsEqual(Item item, Item item2);
}
