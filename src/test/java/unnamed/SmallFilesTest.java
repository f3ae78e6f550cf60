/*
 * Covers several small classes under Robolectric: animation constants, binary decoding helpers, a
 * deferred screen action, a sheet state event, and a listener that makes a spatializer client
 * re-read the device. Each test builds its object directly and checks its fields or the results of
 * its calls, and all of them share the application context.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.facebook.react.bridge.WritableMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void animationConstantsRotateFreshIdentityMatrices() {
        // Read column by column, the first two columns are (cos, sin) and (-sin, cos) of the
        // angle: for -90 degrees that gives (0, -1) and (1, 0), and the rest stays identity.
        assertArrayEquals(new float[] {0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, AnimationConstants.rotationNeg90, 1e-6f);
        float h = (float) Math.sqrt(0.5);
        // For -135 degrees both cos and sin are -sqrt(0.5), which gives columns (-h, -h) and (h,
        // -h).
        assertArrayEquals(new float[] {-h, -h, 0, 0, h, -h, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, AnimationConstants.rotationNeg135, 1e-6f);
        assertEquals(0.5f, AnimationConstants.threshold050.fraction, 0f);
        assertEquals(5, AnimationConstants.fastPool.maxSize);
        assertNull(AnimationConstants.upperPropKeyA);
    }

    @Test
    public void binaryUtilChecksLimitsAndNulls() throws Exception {
        // The result matches Long.hashCode, the high half 1 xor the low half 2, which is 3.
        assertEquals(3, BinaryUtil.hashLong(0x0000000100000002L));
        ByteArrayDecoder decoder = new ByteArrayDecoder(new byte[4], 1, 2, false);
        assertEquals(Integer.MAX_VALUE, decoder.pushLimit(2));
        // The decoder has 2 readable bytes from offset 1, so a limit of 2 fits, while 3 exceeds
        // them and -1 is negative, and both of these throw.
        assertThrows(InvalidDataException.class, () -> decoder.pushLimit(3));
        assertThrows(InvalidDataException.class, () -> decoder.pushLimit(-1));
        // requireNonNull puts the given name in the exception message and returns quietly for a
        // non-null value.
        assertEquals("id", assertThrows(NullPointerException.class, () -> BinaryUtil.requireNonNull(null, "id")).getMessage());
        BinaryUtil.requireNonNull("x", "id");
    }

    @Test
    public void deferredActionRunsEachKindAndSkipsDetachedScreens() {
        ScreenManager manager = new ScreenManager();
        ScreenView screen = new ScreenView(context, manager);
        new DeferredAction(screen, 0).run();
        // Kind 0 marks the screen ready.
        assertTrue(screen.ready);

        screen.layout(0, 0, 30, 20);
        screen.forceLayout();
        new DeferredAction(screen, 1).run();
        assertFalse(screen.isLayoutRequested());
        // Kind 1 measures and lays out a screen that has requested layout, using its current 30
        // pixel width, which clears the request.
        assertEquals(30, screen.getMeasuredWidth());

        screen.detached = true;
        new DeferredAction(screen, 2).run();
        // Kind 2 shows the screen through its manager, but does nothing while the screen is
        // detached.
        assertNull(manager.shown);
        screen.detached = false;
        new DeferredAction(screen, 2).run();
        assertSame(screen, manager.shown);
    }

    @Test
    public void sheetStateEventShapesByKind() {
        SheetStateEvent drawer = new SheetStateEvent(1, 2, 7, 0);
        WritableMap data = drawer.getEventData();
        assertEquals("topDrawerStateChanged", drawer.getEventName());
        assertEquals(7, data.getInt("drawerState"));
        // Kind 0 of the event uses the drawer-state event name, carries drawerState and may
        // coalesce.
        assertTrue(drawer.canCoalesce());

        SheetStateEvent detent = new SheetStateEvent(1, 2, 3, 1);
        assertEquals("topDetentChanged", detent.getEventName());
        assertEquals(3, detent.getEventData().getInt("index"));
        assertFalse(detent.getEventData().hasKey("drawerState"));
        // Kind 1 uses the detent event name and carries index instead of drawerState, and it does
        // not coalesce.
        assertFalse(detent.canCoalesce());
    }

    @Test
    public void spatializerListenerMakesTheClientReReadTheDeviceState() {
        SpatializerClient client = new SpatializerClient(context);
        boolean available = client.spatializer.isAvailable();
        boolean enabled = client.spatializer.isEnabled();
        // The client's flags start out as the spatializer reports them.
        assertEquals(available, client.available);
        SpatializerListener listener = new SpatializerListener(client);
        client.available = !available;
        listener.onSpatializerAvailableChanged(client.spatializer, !available);
        assertEquals(available, client.available);
        client.enabled = !enabled;
        listener.onSpatializerEnabledChanged(client.spatializer, !enabled);
        // Each listener callback makes the client read the device again rather than take the
        // callback's argument, so both a hand-flipped flag and an opposite argument give way to
        // the device value.
        assertEquals(enabled, client.enabled);
    }
}
