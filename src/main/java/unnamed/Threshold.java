/*
 * A visibility threshold for an animated value: the fraction and the dimension count it applies to.
 */
package unnamed;

public final class Threshold {
    public final float fraction;
    public final int dimensions;

    public Threshold(float fraction, int dimensions) {
        this.fraction = fraction;
        this.dimensions = dimensions;
    }
}
