/*
 * Runs BundleSourceUpdater bodies under Robolectric in two kinds and checks one failure path. Kind
 * 0 collects a primary flow and a secondary flow into a Controller inside runBlocking. Kind 1
 * takes a ReactHostImpl, a listener, a bundle URL and a bundle name. Its background work runs on
 * an executor that ShadowPausedAsyncTask is pointed at, and it is expected to store the new
 * source, tell the listener and restart the host. The last test hands invokeSuspend a failed
 * result and expects that exception thrown before the controller sees any value.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.runtime.ReactHostImpl;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BundleSourceUpdaterTest {
    @Test
    public void kind0CollectsBothSourcesIntoTheControllerPrimaryFirst() throws Exception {
        Controller controller = new Controller();
        PrimarySource primary = new PrimarySource(FlowKt.flowOf("p1", "p2"));
        // flowOn moves the secondary's emissions to another thread, so its collector suspends and is resumed.
        SecondarySource secondary = new SecondarySource(FlowKt.flowOn(FlowKt.flowOf("s1", "s2"), Dispatchers.getDefault()));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, completion) -> {
            // Continuation.of wraps the runBlocking completion in this package's Continuation
            // type, which the body's invoke takes.
            return new BundleSourceUpdater(controller, primary, secondary, null).invoke(scope, Continuation.of(completion));
        });
        // The expected list puts both primary values before both secondary ones, so the assertion
        // fails if the two sources are collected interleaved, even though the secondary resumes
        // from another thread.
        assertEquals(List.of("p1", "p2", "s1", "s2"), controller.values);
    }

    @Test
    public void kind1FetchesSwitchesTheBundleSourceAndReloads() throws Exception {
        File status = File.createTempFile("status", ".txt");
        Files.writeString(status.toPath(), "packager-status:running");
        // The helper gets a file URI whose contents are the status text, and helper.status is
        // later expected to hold exactly that text.
        DevServerHelper helper = new DevServerHelper(status.toURI().toString());
        BundleSourceSettings sourceSettings = new BundleSourceSettings("http://old/index.bundle");
        ReactHostImpl host = new ReactHostImpl(new DevSupportController(helper, new DevSettingsStore(sourceSettings), "old"));
        // The host starts on the old source when it is constructed, which gives the later check on
        // startedSource something to change from.
        assertEquals("http://old/index.bundle", host.startedSource);
        List<Object> heard = new ArrayList<>();
        Function1<Object, Unit> listener = url -> {
            heard.add(url);
            return Unit.INSTANCE;
        };
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTask work started by the body runs on this single thread, so the test can wait for
        // it by shutting the executor down and awaiting termination.
        ShadowPausedAsyncTask.overrideExecutor(background);

        // Kind 1 is invoked with no scope and no continuation, and it returns Unit directly
        // instead of suspending.
        Object result = new BundleSourceUpdater(host, listener, "http://new/index.bundle", "main", null).invoke(null, null);
        background.shutdown();
        // shutdown lets the queued task finish, and the five second wait turns a hang into a
        // failure rather than blocking the run.
        assertTrue(background.awaitTermination(5, SECONDS));

        assertSame(Unit.INSTANCE, result);
        assertEquals("packager-status:running", helper.status);
        // The listener is kept on a static field of BundleSourceSettings rather than on the
        // instance created above.
        assertSame(listener, BundleSourceSettings.listener);
        assertEquals(List.of("http://new/index.bundle"), heard);
        assertEquals("http://new/index.bundle", sourceSettings.source);
        // The host is expected to reload with this reason and then start on the new source and
        // bundle name.
        assertEquals("Changed bundle source", host.reloadReason);
        assertEquals("http://new/index.bundle", host.startedSource);
        assertEquals("main", host.startedBundleName);
    }

    @Test
    public void aFailedResultIsRethrownBeforeAnyWork() {
        Controller controller = new Controller();
        BundleSourceUpdater body = new BundleSourceUpdater(controller, new PrimarySource(FlowKt.flowOf("p")), new SecondarySource(FlowKt.flowOf("s")), null);
        IllegalStateException failure = new IllegalStateException("boom");
        // invokeSuspend checks its incoming result before anything else, rethrowing the very same
        // exception object. The empty values list shows that no collection began.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> body.invokeSuspend(ResultKt.createFailure(failure))));
        assertTrue(controller.values.isEmpty());
    }
}
