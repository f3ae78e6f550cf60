/*
 * Serves two roles over the same four fields: a growable circular int queue, and a list of
 * prefetch pairs that a RecyclerView layout manager fills. As a queue, addLast writes at tail,
 * masks the next index with count, and doubles the array when tail meets head. As a registry,
 * collectPrefetchPositionsFromView resets count to zero, passes this object to the layout manager,
 * which calls addPosition, and reads head and tail as the scroll deltas. A single instance should
 * not mix the two roles, because count changes meaning.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Circular int queue that also records prefetch positions for a RecyclerView.
 * Both uses share the same fields: head and tail are also the prefetch deltas,
 * and count holds the capacity mask while the object is used as a queue.
 */
public final class PrefetchRegistry {
    public int head;
    public int tail;
    public int count;
    public int[] buffer;

    public PrefetchRegistry() {
        int capacity = 8;
        if (Integer.bitCount(8) != 1) {
            capacity = Integer.highestOneBit(7) << 1;
        }
        // Capacity is 8 here, so the mask is 7 and addLast wraps index 8 back to 0.
        this.count = capacity - 1;
        this.buffer = new int[capacity];
    }

    /** Creates an empty registry without a backing array. */
    public PrefetchRegistry(int ignored) {
    }

    public final void addPosition(int layoutPosition, int pixelDistance) {
        if (layoutPosition < 0) {
            ArgumentFailures.fail("Layout positions must be non-negative");
            return;
        }
        if (pixelDistance < 0) {
            ArgumentFailures.fail("Pixel distance must be non-negative");
            return;
        }
        // Entry n takes slots 2n and 2n+1; for example, the third pair (count 2) goes into slots 4
        // and 5.
        int count = this.count;
        int slot = count * 2;
        int[] positions = this.buffer;
        if (positions == null) {
            this.buffer = new int[4];
            Arrays.fill(this.buffer, -1);
        } else if (slot >= positions.length) {
            // When the array is full its length is 2*count, so count*4 doubles it; for example,
            // count 2 with length 4 grows to 8 and keeps the four old ints.
            this.buffer = new int[count * 4];
            System.arraycopy(positions, 0, this.buffer, 0, positions.length);
        }
        int[] updated = this.buffer;
        updated[slot] = layoutPosition;
        updated[slot + 1] = pixelDistance;
        this.count++;
    }

    public final void collectPrefetchPositionsFromView(RecyclerView view, boolean nested) {
        // Count must restart at 0 and the old pairs must become -1 before the layout manager adds
        // new pairs from slot 0.
        this.count = 0;
        int[] positions = this.buffer;
        if (positions != null) {
            Arrays.fill(positions, -1);
        }
        PrefetchingLayoutManager layout = view.mLayout;
        if (view.mAdapter == null || layout == null || !layout.itemPrefetchEnabled) {
            return;
        }
        // Nested mode collects initial positions over the whole item count; otherwise adjacent
        // positions come from the head and tail deltas; either is skipped while adapter updates
        // are pending.
        if (nested) {
            if (view.mAdapterHelper.pendingUpdates.size() <= 0) {
                layout.collectInitialPrefetchPositions(view.mAdapter.getItemCount(), this);
            }
        } else if (!view.hasPendingAdapterUpdates()) {
            layout.collectAdjacentPrefetchPositions(this.head, this.tail, view.mState, this);
        }
        int collected = this.count;
        // A new high count is stored with the mode that produced it, and the recycler then resizes
        // its view cache.
        if (collected > layout.prefetchMaxCountObserved) {
            layout.prefetchMaxCountObserved = collected;
            layout.prefetchMaxObservedInInitialPrefetch = nested;
            view.mRecycler.updateViewCacheSize();
        }
    }

    public final void addLast(int value) {
        int[] values = this.buffer;
        int tail = this.tail;
        values[tail] = value;
        // count holds the capacity mask while used as a queue
        int next = this.count & (tail + 1);
        this.tail = next;
        int head = this.head;
        // Head equal to tail just after an insert means every slot is in use, so the array grows
        // before the next add can overwrite head.
        if (next == head) {
            int length = values.length;
            int headSpan = length - head;
            int newCapacity = length << 1;
            // A length of 2^30 doubles to Integer.MIN_VALUE, so a negative result means the
            // maximum capacity was passed.
            if (newCapacity < 0) {
                Failures.illegalState("Max array capacity exceeded");
                return;
            }
            int[] grown = new int[newCapacity];
            // The ring is laid out in order from index 0, so head becomes 0 and tail becomes the
            // old length; for example, length 8 gives tail 8 and mask 15.
            ArrayCopies.copyInto(0, head, values, grown, length);
            ArrayCopies.copyInto(headSpan, 0, this.buffer, grown, this.head);
            this.buffer = grown;
            this.head = 0;
            this.tail = length;
            this.count = newCapacity - 1;
        }
    }
}
