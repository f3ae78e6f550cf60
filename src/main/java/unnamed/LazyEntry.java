/*
 * An entry whose value is set later; until then it is null and reading it through its owner fails.
 */
package unnamed;

public final class LazyEntry {
    public final EntryOwner owner;
    public Object value;

    public LazyEntry(EntryOwner owner) {
        this.owner = owner;
    }
}
