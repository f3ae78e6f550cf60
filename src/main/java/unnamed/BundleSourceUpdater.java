/*
 * Runs as a two-argument coroutine body whose work depends on kind. Kind 0 launches two collectors
 * in the coroutine scope that create stored in target, first the primary and then the secondary,
 * both started undispatched. Kind 1 starts a dev server fetch task on the AsyncTask thread pool
 * without waiting for it, then installs the listener, bundle URL and bundle name and reloads the
 * React host. invoke always builds a fresh instance through create and runs invokeSuspend on it
 * with Unit, so the captured fields are copied and never shared between runs.
 */
package unnamed;

import android.os.AsyncTask;

import com.facebook.react.runtime.ReactHostImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class BundleSourceUpdater extends SuspendLambda implements Function2 {
    // 0: starts the controller's two collectors, 1: switches the dev bundle source and reloads
    public final int kind;
    /**
     * For kind 0 this holds the Controller rather than a Function1, so it must be cast to match
     * the kind.
     */
    public final Object callback;
    /**
     * For kind 0 this holds the PrimarySource, not a URL.
     */
    public final Object bundleURL;
    /**
     * For kind 0 this holds the SecondarySource, not a bundle name.
     */
    public final Object bundleName;
    /**
     * Kind 1 stores the ReactHostImpl here in its constructor; kind 0 leaves it null until create
     * stores the coroutine scope.
     */
    public Object target;

    public BundleSourceUpdater(ReactHostImpl reactHostImpl, Function1 callback, String bundleURL, String bundleName, Continuation continuation) {
        // The arity of 2 matches invoke, which takes a scope and a continuation.
        super(2, continuation);
        this.kind = 1;
        this.target = reactHostImpl;
        this.callback = callback;
        this.bundleURL = bundleURL;
        this.bundleName = bundleName;
    }

    public BundleSourceUpdater(Controller controller, PrimarySource primarySource, SecondarySource secondarySource, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.callback = controller;
        this.bundleURL = primarySource;
        this.bundleName = secondarySource;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation cont = (Continuation) continuation;
        switch (this.kind) {
            case 0:
                return ((BundleSourceUpdater) create(coroutineScope, cont)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((BundleSourceUpdater) create(coroutineScope, cont)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0:
                BundleSourceUpdater bundleSourceUpdater = new BundleSourceUpdater((Controller) this.callback, (PrimarySource) this.bundleURL, (SecondarySource) this.bundleName, continuation);
                // The launch scope arrives only as create's value, so it is kept here for
                // invokeSuspend to cast back.
                bundleSourceUpdater.target = value;
                return bundleSourceUpdater;
            default:
                // Kind 1 ignores value and carries the same host over into the new instance.
                return new BundleSourceUpdater((ReactHostImpl) this.target, (Function1) this.callback, (String) this.bundleURL, (String) this.bundleName, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                {
                    // If the resumed result is a failure, it is rethrown before any work starts.
                    ResultUtils.throwOnFailure(result);
                    CoroutineScope coroutineScope = (CoroutineScope) this.target;
                    Controller controller = (Controller) this.callback;
                    PrimaryCollector primaryCollector = new PrimaryCollector(controller, (PrimarySource) this.bundleURL, null, 0);
                    // UNDISPATCHED runs each collector at once on the current thread until its
                    // first suspension, so the primary starts before the secondary is launched.
                    DispatchMode dispatchMode = DispatchMode.UNDISPATCHED;
                    Builders.launch(coroutineScope, null, dispatchMode, primaryCollector, 1);
                    Builders.launch(coroutineScope, null, dispatchMode, new SecondaryCollector(controller, (SecondarySource) this.bundleName, null, 20), 1);
                    return Unit.INSTANCE;
                }
            default:
                {
                    ResultUtils.throwOnFailure(result);
                    ReactHostImpl reactHostImpl = (ReactHostImpl) this.target;
                    DevSupportManager devSupportManager = reactHostImpl.getDevSupportManager();
                    DevServerHelper devServerHelper = ((DevSupportController) devSupportManager).getDevServerHelper();
                    devServerHelper.getClass();
                    // The task is fired on the shared thread pool and not awaited, so the reload
                    // below does not wait for it to finish.
                    new DevServerFetchTask(devServerHelper, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    BundleSourceSettings sourceSettings = ((DevSettingsStore) ((DevSupportController) reactHostImpl.getDevSupportManager()).getDevSettings()).sourceSettings;
                    Function1 function1 = (Function1) this.callback;
                    // The listener is stored on the class, not on this settings instance, so the
                    // last caller's callback replaces any earlier one everywhere.
                    BundleSourceSettings.listener = function1;
                    sourceSettings.setSource((String) this.bundleURL);
                    ((DevSupportController) reactHostImpl.getDevSupportManager()).setJsAppBundleName((String) this.bundleName);
                    // The reload comes last so the restarted host sees both the new source and the
                    // new bundle name.
                    reactHostImpl.reload("Changed bundle source");
                    return Unit.INSTANCE;
                }
        }
    }
}
