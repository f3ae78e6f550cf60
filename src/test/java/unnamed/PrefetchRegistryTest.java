/*
 * Tests PrefetchRegistry in two roles: as an int queue over a circular buffer, and as a list of
 * position and distance pairs gathered from a RecyclerView. The view helper builds a RecyclerView
 * with a given item count and a PrefetchingLayoutManager that supplies the positions. The
 * collection tests cover nested mode, adjacent mode where the sign of tail picks the direction,
 * and the cases where nothing is collected.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import org.junit.Test;

public class PrefetchRegistryTest {
    private static RecyclerView view(int itemCount, PrefetchingLayoutManager layout) {
        RecyclerView view = new RecyclerView();
        // The layout and adapter fields are set directly, without going through setters.
        view.mLayout = layout;
        view.mAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCount;
            }
        };
        return view;
    }

    @Test
    public void queueKeepsOrderAcrossWrapAroundAndGrowth() {
        PrefetchRegistry queue = new PrefetchRegistry();
        // Head and tail start at 5, so the adds run past the end of the buffer before it grows.
        queue.head = 5;
        queue.tail = 5;
        for (int value = 0; value < 10; value++) {
            queue.addLast(value);
        }
        assertEquals(16, queue.buffer.length);
        assertEquals(0, queue.head);
        assertEquals(10, queue.tail);
        assertEquals(15, queue.count);
        // After growth the buffer has 16 slots and holds the ten values in order from index 0,
        // with head 0 and tail 10.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, Arrays.copyOf(queue.buffer, 10));
    }

    @Test
    public void addPositionStoresPairsGrowsAndRejectsNegatives() {
        PrefetchRegistry registry = new PrefetchRegistry(0);
        registry.addPosition(3, 10);
        registry.addPosition(4, 20);
        registry.addPosition(5, 30);
        assertEquals(3, registry.count);
        // Each call stores the position and then the distance, so count counts pairs; from
        // capacity 0 the buffer has grown to 8 ints, and three pairs fill six of them.
        assertArrayEquals(new int[] {3, 10, 4, 20, 5, 30, 0, 0}, registry.buffer);
        assertThrows(IllegalArgumentException.class, () -> registry.addPosition(-1, 0));
        // A negative position and a negative distance are both rejected.
        assertThrows(IllegalArgumentException.class, () -> registry.addPosition(0, -1));
    }

    @Test
    public void nestedModeCollectsInitialPositionsAndGrowsTheViewCache() {
        PrefetchingLayoutManager layout = new PrefetchingLayoutManager(false, 100, 250);
        RecyclerView view = view(10, layout);
        PrefetchRegistry registry = new PrefetchRegistry(0);
        registry.collectPrefetchPositionsFromView(view, true);
        assertEquals(2, registry.count);
        // Nested mode asks the layout for its initial prefetch, which gives positions 0 and 1,
        // both at distance 0.
        assertArrayEquals(new int[] {0, 0, 1, 0}, registry.buffer);
        assertEquals(2, layout.prefetchMaxCountObserved);
        assertTrue(layout.prefetchMaxObservedInInitialPrefetch);
        // The layout is told the pair count 2 and that it came from the initial prefetch. The view
        // cache limit becomes 2 plus the 2 pairs, which is 4.
        assertEquals(4, view.mRecycler.viewCacheMax);
    }

    @Test
    public void adjacentModeTakesTheNextItemInTheScrollDirection() {
        PrefetchingLayoutManager layout = new PrefetchingLayoutManager(false, 100, 250);
        layout.scrollOffset = 120;
        RecyclerView view = view(10, layout);
        PrefetchRegistry registry = new PrefetchRegistry(0);
        registry.tail = 30;
        registry.collectPrefetchPositionsFromView(view, false);
        // A forward delta of 30 yields item 4 at distance 30, and the unused slots of the buffer
        // are set to -1.
        assertArrayEquals(new int[] {4, 30, -1, -1}, registry.buffer);
        assertFalse(layout.prefetchMaxObservedInInitialPrefetch);
        registry.tail = -30;
        registry.collectPrefetchPositionsFromView(view, false);
        // A backward delta of 30 yields item 0 at distance 20.
        assertArrayEquals(new int[] {0, 20, -1, -1}, registry.buffer);
        assertEquals(1, layout.prefetchMaxCountObserved);
        // The cache limit is the base 2 seen when nothing is collected, plus the single pair.
        assertEquals(3, view.mRecycler.viewCacheMax);
    }

    @Test
    public void nothingIsCollectedWithoutAnAdapterOrWithPendingUpdates() {
        PrefetchingLayoutManager layout = new PrefetchingLayoutManager(false, 100, 250);
        RecyclerView view = view(10, layout);
        // A pending adapter update blocks both modes, and a missing adapter blocks nested mode.
        view.mAdapterHelper.pendingUpdates.add("move");
        PrefetchRegistry registry = new PrefetchRegistry(0);
        registry.tail = 30;
        registry.collectPrefetchPositionsFromView(view, true);
        registry.collectPrefetchPositionsFromView(view, false);
        view.mAdapterHelper.pendingUpdates.clear();
        view.mAdapter = null;
        registry.collectPrefetchPositionsFromView(view, true);
        assertEquals(0, registry.count);
        assertEquals(0, layout.prefetchMaxCountObserved);
        // Nothing was collected, the layout was told nothing, and the cache limit stays at its
        // base of 2.
        assertEquals(2, view.mRecycler.viewCacheMax);
    }
}
