/*
 * Turns an initialized entry's value into what the entry stands for.
 */
package unnamed;

public interface EntryOwner {
    Object resolve(LazyEntry entry, Object value);
}
