/*
 * A copy of a rectangle's four edges taken at one moment.
 */
package unnamed;

public final class BoundsSnapshot {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public BoundsSnapshot(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
