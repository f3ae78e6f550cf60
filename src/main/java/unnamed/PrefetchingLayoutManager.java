/*
 * A plain linear layout of equal-sized items that tells a PrefetchRegistry which positions to
 * prefetch: the first items before the first layout, and the next item past the visible ones in
 * the scroll direction, with its distance in pixels from the viewport's edge.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class PrefetchingLayoutManager {
    public boolean itemPrefetchEnabled = true;
    public int prefetchMaxCountObserved;
    public boolean prefetchMaxObservedInInitialPrefetch;
    public int initialPrefetchItemCount = 2;
    public final boolean horizontal;
    public final int itemSize;
    public final int viewportSize;
    public int scrollOffset;

    public PrefetchingLayoutManager(boolean horizontal, int itemSize, int viewportSize) {
        this.horizontal = horizontal;
        this.itemSize = itemSize;
        this.viewportSize = viewportSize;
    }

    public void collectInitialPrefetchPositions(int itemCount, PrefetchRegistry registry) {
        for (int position = 0; position < initialPrefetchItemCount && position < itemCount; position++) {
            registry.addPosition(position, 0);
        }
    }

    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, PrefetchRegistry registry) {
        int delta = horizontal ? dx : dy;
        int itemCount = state.getItemCount();
        if (delta == 0 || itemCount == 0) {
            return;
        }
        int first = scrollOffset / itemSize;
        int last = Math.min((scrollOffset + viewportSize - 1) / itemSize, itemCount - 1);
        int position = delta > 0 ? last + 1 : first - 1;
        int distance = delta > 0 ? (last + 1) * itemSize - scrollOffset - viewportSize : scrollOffset - first * itemSize;
        if (position >= 0 && position < itemCount) {
            registry.addPosition(position, Math.max(0, distance));
        }
    }
}
