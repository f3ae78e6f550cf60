/*
 * An item that an ItemComparator compares.
 */
package unnamed;

public interface Item {
}
