/*
 * A key for a value that nodes provide to the nodes below them, with the value used when none does.
 */
package unnamed;

public final class Local {
    public final String name;
    public final Object defaultValue;

    public Local(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
