/*
 * A loaded resource, by name.
 */
package unnamed;

public final class Resource {
    public final String name;

    public Resource(String name) {
        this.name = name;
    }
}
