/*
 * An x/y offset packed in one long: the float bits of x in the high 32 bits and of y in the low
 * 32. Both NaN (9205357640488583168L) is the unspecified offset.
 */
package unnamed;

public final class PackedOffset {
    public static final long UNSPECIFIED = 9205357640488583168L;
    public final long packed;

    public PackedOffset(long packed) {
        this.packed = packed;
    }

    public static PackedOffset of(float x, float y) {
        return new PackedOffset(((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL));
    }

    public static float x(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float y(long packed) {
        return Float.intBitsToFloat((int) packed);
    }

    /** Whether either coordinate is NaN or infinite. */
    public static boolean isInvalid(long packed) {
        return !Float.isFinite(x(packed)) || !Float.isFinite(y(packed));
    }
}
