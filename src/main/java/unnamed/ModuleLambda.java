/*
 * Packs many small no-argument callbacks into one Producer class. The constructor stores a kind
 * and a receiver, and invoke switches on kind to run the matching body, casting receiver to the
 * type that body expects. Some bodies only delegate or return a stored value. Others do real work,
 * such as flushing change observers, saving state to a Bundle, sending a back press or picking a
 * sheet value. Each case casts receiver, so the pair passed to the constructor must agree, or
 * invoke fails with ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.lwpchurch.app.R;

import expo.modules.kotlin.ModuleHolder;
import expo.modules.kotlin.objects.ObjectDefinitionBuilder;
import expo.modules.ui.CircularProgressIndicatorProps;
import expo.modules.ui.CircularWavyProgressIndicatorProps;
import expo.modules.ui.LinearWavyProgressIndicatorProps;
import expo.modules.ui.ProgressViewKt;

import io.github.expo.modules.v2.react.ReactRuntime;

import java.util.Arrays;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.asyncstorage.shared_storage.database.StorageDatabase_Impl;

public final class ModuleLambda implements Producer {
    // Selects which of the merged lambda bodies runs
    public final int kind;
    /**
     * Its runtime type depends on kind and is checked only by the casts in invoke.
     */
    public final Object receiver;

    public ModuleLambda(int kind, Object receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        Object receiver = this.receiver;
        switch (this.kind) {
            case 0:
                return expo.modules.kotlin.modules.Module.a((expo.modules.kotlin.modules.Module) receiver);
            case 1:
                return ModuleHolder.a((ModuleHolder) receiver);
            case 2:
                return ((ValueHolder) receiver).value;
            case 3:
                return ((DeferredSource) receiver).resolve();
            case 4:
                return ObjectDefinitionBuilder.a((Pair[]) receiver);
            case 5:
                {
                    BoundCall boundCall = (BoundCall) receiver;
                    // Applies the stored target to the argument bound with it, so the call can be
                    // deferred until invoke.
                    return boundCall.target.apply(boundCall.argument);
                }
            case 6:
                {
                    ItemStore itemStore = (ItemStore) receiver;
                    return new ItemStoreView(itemStore);
                }
            case 7:
                return StateNode.snapshotOf((StateNode) receiver);
            case 8:
                {
                    ((IdSource) receiver).getClass();
                    UUID uuid = UUID.randomUUID();
                    return uuid.toString();
                }
            case 9:
                return ProgressViewKt.g((CircularWavyProgressIndicatorProps) receiver);
            case 10:
                return ProgressViewKt.f((LinearWavyProgressIndicatorProps) receiver);
            case 11:
                return ProgressViewKt.e((CircularProgressIndicatorProps) receiver);
            case 12:
                return ((ValueProvider) receiver).provide();
            case 13:
                return ReactRuntime.Companion.a((ReactRuntime) receiver);
            case 14:
                {
                    PositionedDispatcher dispatcher = (PositionedDispatcher) receiver;
                    // The pending callback is cleared before dispatching, so a dispatch can
                    // schedule a fresh one without it being overwritten afterwards.
                    dispatcher.pendingCallback = null;
                    Trace.beginSection("OnPositionedDispatch");
                    try {
                        dispatcher.dispatch();
                    } finally {
                        Trace.endSection();
                    }
                    return Unit.INSTANCE;
                }
            case 15:
                {
                    LazyEntry entry = (LazyEntry) receiver;
                    EntryOwner owner = entry.owner;
                    Object value = entry.value;
                    Object resolved = null;
                    // A null value calls Failures.illegalState and leaves resolved null, and a
                    // non-null value is resolved through its owner.
                    if (value != null) {
                        resolved = owner.resolve(entry, value);
                    } else {
                        Failures.illegalState("Value should be initialized");
                    }
                    return resolved;
                }
            case 16:
                {
                    SavedStateWriter writer = ((SavedStateOwner) receiver).registry;
                    Bundle result = null;
                    // With no writer, or when the writer saves nothing, this returns null rather
                    // than an empty Bundle.
                    if (writer != null) {
                        Bundle bundle = BundleUtils.bundleOf(Arrays.copyOf(new Pair[0], 0));
                        writer.save(bundle);
                        if (!bundle.isEmpty()) {
                            result = bundle;
                        }
                    }
                    return result;
                }
            case 17:
                return TargetResolver.resolve((Target) receiver);
            case 18:
                {
                    LifecycleHolder holder = (LifecycleComponent) receiver;
                    // Registers a callback on the holder's own lifecycle; the callback is created
                    // with 0 and the holder.
                    holder.getLifecycle().register(new LifecycleCallback(0, holder));
                    return Unit.INSTANCE;
                }
            case 19:
                {
                    SessionState sessionState = (SessionState) receiver;
                    return new SessionHandle(sessionState);
                }
            case 20:
                {
                    BoundsNode node = (BoundsNode) receiver;
                    Bounds bounds = (Bounds) LocalReader.currentValueOf(node, Locals.bounds);
                    // The raw bounds are kept next to a copied snapshot of their four edges, and
                    // both become null when no bounds are provided.
                    node.source = bounds;
                    BoundsSnapshot snapshot = null;
                    if (bounds != null) {
                        snapshot = new BoundsSnapshot(bounds.left, bounds.top, bounds.right, bounds.bottom);
                    }
                    node.snapshot = snapshot;
                    return Unit.INSTANCE;
                }
            case 21:
                return ((StateOwner) receiver).state().current;
            case 22:
                return ((LazyHolder) receiver).lazy.getValue();
            case 23:
                // The sheet counts as collapsed up to a progress of 0.02 inclusive: 0.02 gives
                // Collapsed and 0.03 gives Expanded.
                return ((Number) ((SheetState) receiver).progress.read()).floatValue() <= 0.02F ? SheetValue.Collapsed : SheetValue.Expanded;
            case 24:
                // The receiver itself is the produced value.
                return receiver;
            case 25:
                {
                    OffsetNode offsetNode = (OffsetNode) receiver;
                    MutableValue offsetState = offsetNode.offsetState;
                    // Returns null when the packed offset equals this sentinel constant or
                    // isInvalid rejects it; otherwise it maps the packed value. The state is read
                    // three times.
                    return ((PackedOffset) offsetState.getValue()).packed != PackedOffset.UNSPECIFIED && !PackedOffset.isInvalid(((PackedOffset) offsetState.getValue()).packed)
                            ? offsetNode.mapper.map(((PackedOffset) offsetState.getValue()).packed) : null;
                }
            case 26:
                {
                    ObserverRegistry registry = (ObserverRegistry) receiver;
                    // Repeats the flush while hasPending reports more work. A caller that finds
                    // dispatching already set skips the body and only rechecks pending work.
                    do {
                        synchronized (registry.lock) {
                            // The dispatching flag stops a nested call on the same thread from
                            // flushing again while a flush is under way.
                            if (!registry.dispatching) {
                                registry.dispatching = true;
                                try {
                                    ObjectVector observers = registry.observers;
                                    Object[] content = observers.content;
                                    int size = observers.size;
                                    for (int i = 0; i < size; i++) {
                                        Observation observation = (Observation) content[i];
                                        ObjectSet changed = observation.changed;
                                        Function1 onChanged = observation.onChanged;
                                        Object[] elements = changed.elements;
                                        long[] metadata = changed.metadata;
                                        // Each long holds eight one-byte slot markers, and the
                                        // final word is left out of the scan range.
                                        int lastGroup = metadata.length - 2;
                                        // Scan the metadata words eight slots at a time and visit every occupied slot
                                        if (lastGroup >= 0) {
                                            int group = 0;
                                            while (true) {
                                                long word = metadata[group];
                                                // A word is skipped only when every one of its bytes
                                                // has bit 7 set and bit 0 clear.
                                                if ((~word << 7 & word & ObjectSet.ALL_EMPTY) != ObjectSet.ALL_EMPTY) {
                                                    // Gives 8 for each group before lastGroup. For group
                                                    // equal to lastGroup it gives 7, because ~0 >>> 31
                                                    // is 1, and then the loop stops.
                                                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                                    for (int slot = 0; slot < slotCount; slot++) {
                                                        // A marker byte below 128, with its high bit clear,
                                                        // marks an occupied slot, whose element is passed to
                                                        // onChanged.
                                                        if ((word & 0xffL) < 128L) {
                                                            // The element index is group * 8 + slot; for
                                                            // example, group 1 and slot 2 read elements[10].
                                                            onChanged.invoke(elements[(group << 3) + slot]);
                                                        }
                                                        word >>= 8;
                                                    }
                                                    if (slotCount != 8) {
                                                        break;
                                                    }
                                                }
                                                if (group == lastGroup) {
                                                    break;
                                                }
                                                group++;
                                            }
                                        }
                                        // Each observation's changed set is emptied once it is
                                        // reported, so the same changes are not delivered again on
                                        // the next pass.
                                        changed.clear();
                                    }
                                } finally {
                                    // Reset in finally, so a throwing onChanged does not leave the
                                    // registry blocked for later flushes.
                                    registry.dispatching = false;
                                }
                            }
                        }
                    } while (registry.hasPending());
                    return Unit.INSTANCE;
                }
            case 27:
                {
                    // Inflated with no parent view, so the result has no layout params from a
                    // container.
                    View view = View.inflate(((ActivityHolder) receiver).activity, R.layout.splash_screen_view, null);
                    return (ViewGroup) view;
                }
            case 28:
                {
                    // Follows context, then ReactContext, then current activity, then back
                    // dispatcher owner. A null or wrong type at any step skips the back press
                    // silently.
                    Context context = ((BackHandlerHost) receiver).view.getContext();
                    ReactContext reactContext;
                    if (context instanceof ReactContext) {
                        reactContext = (ReactContext) context;
                    } else {
                        reactContext = null;
                    }
                    Activity currentActivity;
                    if (reactContext != null) {
                        currentActivity = reactContext.getCurrentActivity();
                    } else {
                        currentActivity = null;
                    }
                    BackDispatcherOwner owner = null;
                    if (currentActivity instanceof BackDispatcherOwner) {
                        owner = (BackDispatcherOwner) currentActivity;
                    }
                    if (owner != null) {
                        BackDispatcher onBackPressedDispatcher = owner.getOnBackPressedDispatcher();
                        if (onBackPressedDispatcher != null) {
                            onBackPressedDispatcher.onBackPressed();
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Kind 29 and every unlisted kind end here, wrapping the storage database in
                    // an accessor.
                    StorageDatabase_Impl database = (StorageDatabase_Impl) receiver;
                    return new StorageAccessor(database);
                }
        }
    }
}
