/*
 * Reads encoded data from a slice of a byte array, with nested limits on how far a read may go.
 */
package unnamed;

public final class ByteArrayDecoder {
    public final byte[] buffer;
    public final boolean immutable;
    private final int end;
    private int position;
    private int currentLimit = Integer.MAX_VALUE;

    public ByteArrayDecoder(byte[] buffer, int offset, int length, boolean immutable) {
        this.buffer = buffer;
        this.position = offset;
        this.end = offset + length;
        this.immutable = immutable;
    }

    /** Limits reads to the next byteLimit bytes and returns the limit it replaces. */
    public int pushLimit(int byteLimit) throws InvalidDataException {
        if (byteLimit < 0) {
            throw new InvalidDataException("Negative size: " + byteLimit);
        }
        if (byteLimit > Math.min(end, currentLimit) - position) {
            throw new InvalidDataException("Limit of " + byteLimit + " passes the end of the input");
        }
        int old = currentLimit;
        currentLimit = position + byteLimit;
        return old;
    }
}
