/*
 * Checks ModuleLambda, whose integer kind picks what invoke computes from a single receiver, with
 * one or a few kinds per test. run builds a fresh lambda for every call, so anything that lasts
 * between calls lives in the receiver. Two tests start the main activity under Robolectric
 * instead, one checking its first screen and one checking back press handling through the
 * activity's dispatcher.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.react.bridge.ReactContext;
import com.lwpchurch.app.MainActivity;
import expo.modules.kotlin.ModuleHolder;
import expo.modules.kotlin.modules.Module;
import expo.modules.ui.CircularWavyProgressIndicatorProps;
import io.github.expo.modules.v2.react.ReactRuntime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import org.asyncstorage.shared_storage.database.StorageDatabase_Impl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleLambdaTest {
    static Object run(int kind, Object receiver) {
        return new ModuleLambda(kind, receiver).invoke();
    }

    /** The start: README's start command runs this and prints what MainActivity shows. */
    @Test
    public void startShowsSplash() {
        // Robolectric's setup drives the activity through create, start and resume, so its content
        // view is in place.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash view is expected to be the first child of the content frame.
        ViewGroup splash = (ViewGroup) content.getChildAt(0);
        TextView text = splash.findViewById(com.lwpchurch.app.R.id.splash_text);
        System.out.println("MainActivity shows " + splash.getClass().getSimpleName() + " #splash_screen_view with text \"" + text.getText() + "\"");
        assertEquals(com.lwpchurch.app.R.id.splash_screen_view, splash.getId());
        assertEquals("Loading", text.getText().toString());
    }

    @Test
    public void expoKindsComputeFromTheirArgument() {
        Module module = new Module("Church", new Pair<>("version", 3));
        // Kind 0 builds a definition map holding the module's name and its constant, and kind 1 is
        // expected to give an equal map for the same module wrapped in a ModuleHolder.
        Map<?, ?> definition = (Map<?, ?>) run(0, module);
        assertEquals(3, definition.get("version"));
        assertEquals("Church", definition.get("name"));
        assertEquals(definition, run(1, new ModuleHolder(module)));
        assertEquals(1f, run(9, new CircularWavyProgressIndicatorProps(1.5f)));
        ReactContext context = new ReactContext(RuntimeEnvironment.getApplication());
        assertSame(context, run(13, new ReactRuntime(context)));
    }

    @Test
    public void smallKindsDeliverTheirValues() {
        // Kind 5 applies the bound function to its bound argument, so 6 doubled gives 12.
        assertEquals(12, run(5, new BoundCall(x -> (Integer) x * 2, 6)));
        ItemStore store = new ItemStore();
        List<?> view = (List<?>) run(6, store);
        store.add("a");
        // Kind 6 returns a live view of the store: an item added after the call already shows in
        // the list returned before it.
        assertEquals(List.of("a"), view);
        // Two separate IdSource receivers yield unequal values.
        assertNotEquals(run(8, new IdSource()), run(8, new IdSource()));
        // Kind 17 joins target names from the outermost parent down to the receiver with slashes:
        // c, whose parent is b, whose parent is a, gives a/b/c.
        assertEquals("a/b/c", run(17, new Target("c", new Target("b", new Target("a", null)))));
        // Kind 24 returns its receiver itself.
        assertSame(store, run(24, store));
    }

    @Test
    public void deferredKindsLoadOnceAndSnapshotsStayFixed() {
        // A one-element array lets the lambdas below increment the load count.
        int[] loads = {0};
        DeferredSource source = new DeferredSource(() -> ++loads[0]);
        assertEquals(1, run(3, source));
        // The second call returns the cached 1 instead of running the loader again.
        assertEquals(1, run(3, source));
        LazyHolder lazy = new LazyHolder(() -> new Resource("r" + ++loads[0]));
        assertSame(run(22, lazy), run(22, lazy));
        // Both kind 22 calls return the same resource, and the count reaches only 2 across kinds 3
        // and 22, one load each.
        assertEquals(2, loads[0]);
        DefaultValueProvider provider = new DefaultValueProvider(Object::new);
        // Kind 12 calls the provider on every run, so two runs give two distinct objects.
        assertNotSame(run(12, provider), run(12, provider));
        StateNode node = new StateNode();
        node.set("a", 1);
        Map<?, ?> snapshot = (Map<?, ?>) run(7, node);
        node.set("a", 2);
        // Kind 7 copies the node's state, so changing a to 2 afterwards leaves the snapshot at 1.
        assertEquals(1, snapshot.get("a"));
        LifecycleComponent component = new LifecycleComponent();
        run(18, component);
        ((LifecycleCallback) component.getLifecycle().observers.get(0)).dispose();
        // Kind 18 registers one lifecycle observer, and disposing that callback is expected to
        // remove it again.
        assertTrue(component.getLifecycle().observers.isEmpty());
    }

    @Test
    public void positionedDispatchClearsPendingBeforeDispatching() {
        PositionedDispatcher dispatcher = new PositionedDispatcher();
        List<Producer> rescheduled = new ArrayList<>();
        // The listener calls schedule during dispatch, so the assertions check that the producer
        // made then is the one left pending rather than wiped by the dispatch.
        dispatcher.listeners.add(() -> rescheduled.add(dispatcher.schedule()));
        Producer first = dispatcher.schedule();
        first.invoke();
        assertNotSame(first, rescheduled.get(0));
        assertSame(rescheduled.get(0), dispatcher.pendingCallback);
    }

    @Test
    public void lazyEntryThrowsUninitializedElseResolves() {
        LazyEntry entry = new LazyEntry((e, v) -> "resolved " + v);
        // Kind 15 throws IllegalStateException while the entry has no value; once value is set, it
        // passes the entry and the value to the resolver.
        assertThrows(IllegalStateException.class, () -> run(15, entry));
        entry.value = 7;
        assertEquals("resolved 7", run(15, entry));
    }

    @Test
    public void savedStateIsNullWhenEmptyElseBundle() {
        SavedStateOwner owner = new SavedStateOwner();
        assertNull(run(16, owner));
        owner.registry = new SavedStateWriter();
        assertNull(run(16, owner));
        owner.registry.put("page", 4);
        // Kind 16 returns null with no registry and with an empty registry, and a Bundle only once
        // the registry holds an entry.
        assertEquals(4, ((Bundle) run(16, owner)).getInt("page"));
    }

    @Test
    public void boundsAreSnapshottedOrCleared() {
        BoundsNode root = new BoundsNode(null);
        BoundsNode node = new BoundsNode(root);
        root.provide(Locals.bounds, new Bounds(1, 2, 3, 4));
        run(20, node);
        // Kind 20 copies the bounds the root provides through Locals.bounds into the node's
        // snapshot, here with right 3.
        assertEquals(3f, node.snapshot.right, 0f);
        root.provide(Locals.bounds, null);
        run(20, node);
        assertNull(node.source);
        // When the root provides null, both the node's source and its snapshot are cleared.
        assertNull(node.snapshot);
    }

    @Test
    public void sheetValueFollowsProgress() {
        SheetState sheet = new SheetState();
        sheet.progress.setValue(0.01f);
        assertEquals(SheetValue.Collapsed, run(23, sheet));
        sheet.progress.setValue(0.5f);
        // Kind 23 reports Collapsed at progress 0.01 and Expanded at 0.5.
        assertEquals(SheetValue.Expanded, run(23, sheet));
    }

    @Test
    public void offsetMapsOnlyValidOffsets() {
        OffsetNode node = new OffsetNode(p -> PackedOffset.x(p) + PackedOffset.y(p));
        assertNull(run(25, node));
        node.offsetState.setValue(PackedOffset.of(Float.POSITIVE_INFINITY, 1f));
        assertNull(run(25, node));
        node.offsetState.setValue(PackedOffset.of(2f, 3f));
        // Kind 25 gives null for the initial offset and for an offset with an infinite coordinate;
        // otherwise it applies the mapping, so 2 plus 3 gives 5.
        assertEquals(5f, run(25, node));
    }

    @Test
    public void flushTellsChangedValuesOnceAndClears() {
        ObserverRegistry registry = new ObserverRegistry();
        List<Object> told = new ArrayList<>();
        Observation observation = registry.observe(v -> told.add(v));
        for (int i = 0; i < 20; i++) {
            // Twenty changes alternate between v0 and v1.
            registry.recordChange("v" + i % 2);
        }
        registry.flush();
        registry.flush();
        assertEquals(2, told.size());
        assertTrue(told.containsAll(List.of("v0", "v1")));
        // flush tells the observer each distinct value once and empties the changed set, so the
        // second flush tells nothing.
        assertTrue(observation.changed.isEmpty());
    }

    @Test
    public void backPressReachesTheActivityDispatcher() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = new ReactContext(activity);
        // The React context is resumed with the activity so the back handler host can reach that
        // activity.
        context.onHostResume(activity);
        BackHandlerHost host = new BackHandlerHost(new View(context));
        List<String> handled = new ArrayList<>();
        BackDispatcher.Callback callback = new BackDispatcher.Callback(() -> handled.add("back"));
        activity.getOnBackPressedDispatcher().addCallback(callback);
        host.goBack();
        assertEquals(List.of("back"), handled);
        assertFalse(activity.isFinishing());
        callback.enabled = false;
        host.goBack();
        // While the added callback is enabled, goBack reaches it and the activity keeps running.
        // Once it is disabled, the press falls through to the dispatcher's default handling, which
        // finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultKindStoresAndReadsKeys() {
        // Kind 29 falls to the default branch and gives a storage accessor over the database
        // receiver.
        StorageAccessor storage = (StorageAccessor) run(29, new StorageDatabase_Impl(RuntimeEnvironment.getApplication(), "storage.db"));
        storage.setItem("theme", "dark");
        storage.setItem("lang", "en");
        assertEquals("dark", storage.getItem("theme"));
        assertEquals("en", storage.getItem("lang"));
        // A key that was never set reads as null.
        assertNull(storage.getItem("none"));
    }
}
