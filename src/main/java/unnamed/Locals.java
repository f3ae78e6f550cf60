/*
 * The locals the lambdas read: bounds is the Bounds a node is laid out in (none by default).
 */
package unnamed;

public final class Locals {
    public static final Local bounds = new Local("bounds", null);

    private Locals() {
    }
}
