/*
 * A named target inside an optional parent target.
 */
package unnamed;

public final class Target {
    public final String name;
    public final Target parent;

    public Target(String name, Target parent) {
        this.name = name;
        this.parent = parent;
    }
}
