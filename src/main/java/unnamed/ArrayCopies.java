/*
 * Copies src[srcStart, srcEnd) into dest from destOffset.
 */
package unnamed;

public final class ArrayCopies {
    private ArrayCopies() {
    }

    public static void copyInto(int destOffset, int srcStart, int[] src, int[] dest, int srcEnd) {
        System.arraycopy(src, srcStart, dest, destOffset, srcEnd - srcStart);
    }
}
