/*
 * A node with an offset state (a MutableValue holding a PackedOffset) and the mapper that turns a
 * valid offset into its result.
 */
package unnamed;

public final class OffsetNode {
    public final MutableValue offsetState = new MutableValue(new PackedOffset(PackedOffset.UNSPECIFIED));
    public final OffsetMapper mapper;

    public OffsetNode(OffsetMapper mapper) {
        this.mapper = mapper;
    }
}
