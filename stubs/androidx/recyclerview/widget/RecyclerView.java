/*
 * Stand-in for androidx.recyclerview's RecyclerView, which no registry serves as a plain jar:
 * only the members PrefetchRegistry reads. The recycler's view cache is the requested size plus
 * the most prefetch positions the layout manager has seen.
 */
package androidx.recyclerview.widget;

import java.util.ArrayList;

import unnamed.PrefetchingLayoutManager;

public class RecyclerView {
    public PrefetchingLayoutManager mLayout;
    public Adapter mAdapter;
    public final AdapterHelper mAdapterHelper = new AdapterHelper();
    public final State mState = new State();
    public final Recycler mRecycler = new Recycler();

    public boolean hasPendingAdapterUpdates() {
        return !mAdapterHelper.pendingUpdates.isEmpty();
    }

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public static class AdapterHelper {
        public final ArrayList<Object> pendingUpdates = new ArrayList<>();
    }

    public class State {
        public int getItemCount() {
            return mAdapter == null ? 0 : mAdapter.getItemCount();
        }
    }

    public class Recycler {
        public int requestedCacheMax = 2;
        public int viewCacheMax = 2;

        public void updateViewCacheSize() {
            int extra = mLayout == null ? 0 : mLayout.prefetchMaxCountObserved;
            viewCacheMax = requestedCacheMax + extra;
        }
    }
}
