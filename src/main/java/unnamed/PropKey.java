/*
 * Key of an animated property.
 */
package unnamed;

public final class PropKey {
}
