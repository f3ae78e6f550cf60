/*
 * Maps a packed offset to what its user needs.
 */
package unnamed;

public interface OffsetMapper {
    Object map(long packed);
}
