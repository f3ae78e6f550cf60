/*
 * A copy of a rectangle's four edges taken at one moment.
 */
package unnamed;

public final class BoundsSnapshot extends Bounds {
    public BoundsSnapshot(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
