/*
 * A visibility threshold for an animated value: the fraction and the dimension count it applies to.
 */
package unnamed;

public final class Threshold {
    public static final Threshold DEFAULT = new Threshold(0.01f, 1);

    public final float fraction;
    public final int dimensions;

    public Threshold(float fraction, int dimensions) {
        this.fraction = fraction;
        this.dimensions = dimensions;
    }
}
