/*
 * Runs SuspendDispatchLambda, whose kind argument picks which suspend body runs, against small
 * fakes for animation, sharing, back gestures, text, gestures, networking and lifecycle. run hands
 * invoke the caller's continuation through callRaw, so each body can be awaited from a test. The
 * lam overloads fill the constructor for three or four captured values, with a null completion.
 * Most tests run inside runBlocking, and the frame-driven ones use TickingClock so that frames
 * advance by real delays.
 */
package unnamed

import android.graphics.Rect
import android.view.textclassifier.TextClassifier
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class SuspendDispatchLambdaTest {
    private suspend fun SuspendDispatchLambda.run(p: Any? = null): Any? = callRaw { invoke(p, it) }
    /**
     * A one-argument suspend lambda is a Function2 of the argument and a continuation, which is
     * the shape the bodies call.
     */
    private fun f2(f: suspend (Any?) -> Any?) = f as Function2<Any?, Any?, Any?>
    /**
     * The null argument is the completion, and the five-argument form puts a receiver ahead of the
     * three captured values.
     */
    private fun lam(a: Any?, b: Any?, c: Any?, kind: Int) = SuspendDispatchLambda(a, b, c, null, kind)
    private fun lam(r: Any?, a: Any?, b: Any?, c: Any?, kind: Int) = SuspendDispatchLambda(r, a, b, c, null, kind)

    @Test
    fun animationCaptureAndDrag(): Unit = runBlocking {
        var reached: Any? = null
        val v = AnimatedValue(0f)
        lam(1f, v, MutableStateFlow<Any?>(AnimSpec(20, 2)), MutableStateFlow<Any?>({ x: Any? -> reached = x }), 1).run()
        // Kind 1 animates the value to 1 with the spec from the first flow and then hands the end
        // value to the callback held in the second flow.
        assertEquals(1f, reached)
        var rect: Rect? = null
        lam(ScrollCaptureHandler(IntBounds(0, 0, 100, 100)), null, Rect(10, 50, 200, 80), Consumer<Any?> { rect = it as Rect }, 2).run()
        // Kind 2 clips the requested rect to the handler's 100 by 100 bounds, so right 200 becomes
        // 100 while 10, 50 and 80 stay.
        assertEquals(Rect(10, 50, 100, 80), rect)
        val stops = mutableListOf<Any?>()
        val node = DragNode(true, { _: Any?, vel: Any?, _: Any? -> stops.add(vel) } as Function3<Any?, Any?, Any?, Any?>)
        // Kind 3 runs the drag block with a callback, and the 5 the block reports is expected to
        // be the only velocity that reaches the node's stop handler.
        lam({ cb: Any?, _: Any? -> (cb as Function1<Any?, Any?>)(5f) } as Function2<Any?, Any?, Any?>, node, DragAxis.Vertical, 3).run(DragEventScope())
        lam(node, VelocityEvent(Velocity(3f, -5f)), DragAxis.Vertical, 4).run(this)
        // For a vertical axis, kind 4 takes the vertical part of the velocity, which is -5.
        assertEquals(-5f, node.dragged)
        assertEquals(listOf<Any?>(5f), stops)
    }

    @Test
    fun sharingPoliciesAndPhases(): Unit = runBlocking {
        val shared = MutableSharedFlow<Any?>(replay = 3)
        // Kind 6 shares flowOf(1, 2) eagerly into the flow that replays three values.
        lam(SharingStarted.Eagerly, flowOf(1, 2), shared, 7f, 6).run()
        lam(null, shared, 7f, 5).run(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        // Kind 5, given the reset command, emits its value 7, and the cache keeps 1 and 2 ahead of
        // it.
        assertEquals(listOf<Any?>(1, 2, 7f), shared.replayCache)
        val unset = assertThrows(IllegalStateException::class.java) { runBlocking { lam(null, shared, Sentinels.unset, 5).run(SharingCommand.STOP_AND_RESET_REPLAY_CACHE) } }
        // With the unset sentinel as the value, the reset throws no value to emit and leaves the
        // cache unchanged.
        assertEquals("no value to emit", unset.message)
        assertEquals(listOf<Any?>(1, 2, 7f), shared.replayCache)
        val startThenReset = object : SharingStarted {
            override fun command(subscriptionCount: StateFlow<Int>) = flowOf(SharingCommand.START, SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        }
        val fed = MutableSharedFlow<Any?>(replay = 1)
        val reset = assertThrows(IllegalStateException::class.java) { runBlocking { lam(startThenReset, flowOf("y"), fed, Sentinels.unset, 6).run() } }
        assertEquals("no value to emit", reset.message)
        // A policy that starts and then resets shares y first, and the reset then throws because
        // it has no value, with y already in the replay.
        assertEquals(listOf<Any?>("y"), fed.replayCache)
        val lazy = MutableSharedFlow<Any?>()
        val job = launch { lam(SharingStarted.WhileSubscribed(), flowOf("a").onEach { delay(50) }, lazy, 0f, 6).run() }
        // Under WhileSubscribed the upstream waits for a subscriber, and first is that subscriber,
        // receiving a within the timeout.
        assertEquals("a", withTimeout(2000) { lazy.first() })
        job.cancel()
    }

    @Test
    fun frameLoopAdvancesUntilCancelledAndRefusesMarkedContext(): Unit = runBlocking(TickingClock(16)) {
        val state = MutableStateFlow<Any?>(null)
        val anims = AnimationSet()
        // Kind 7 drives the animation set from the ticking clock's frames at a motion scale of 1
        // until the job is cancelled.
        val job = launch(MotionScale(1f)) { SuspendDispatchLambda(state, anims, null, 7).run(this) }
        delay(150)
        job.cancelAndJoin()
        // After 150 ms the play time has moved forward and the state holds a value.
        assertTrue(anims.playTimeNanos > 0 && state.value != null)
        val marker = object : kotlin.coroutines.CoroutineContext.Element { override val key get() = ContextKeys.markerKey }
        // A context that carries the marker key makes kind 7 throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { runBlocking(marker) { SuspendDispatchLambda(state, anims, null, 7).run(this) } }
    }

    @Test
    fun backProgressMustBeCollected(): Unit = runBlocking {
        val ch = BufferedChannel(4).apply { trySend(0.5f); close() }
        var got: Any? = null
        lam(BackGestureState(true), f2 { got = (it as Flow<Any?>).toList(); Unit }, ChannelHolder(ch), 8).run()
        // Kind 8 hands the handler the progress values as a flow, so the closed channel holding
        // 0.5 collects to [0.5].
        assertEquals(listOf<Any?>(0.5f), got)
        val e = assertThrows(IllegalStateException::class.java) { runBlocking { lam(BackGestureState(true), f2 { }, ChannelHolder(BufferedChannel(1)), 8).run() } }
        // A handler that ignores the flow makes kind 8 throw with this message.
        assertEquals("You must collect the progress flow", e.message)
    }

    @Test
    fun classifierLoadedOnceAndThreadLocalContext(): Unit = runBlocking {
        val holder = TextClassifierHolder { TextClassifier.NO_OP }
        assertEquals(true, lam(null, holder, f2 { it === TextClassifier.NO_OP }, 9).run())
        // Kind 9 gets the classifier from the holder's factory, stores it on the holder and passes
        // it to the block, which returns true.
        assertSame(TextClassifier.NO_OP, holder.classifier)
        val tl = ThreadLocal<Any?>()
        val block: ContextBlock = { tl.get() }
        val done = CompletableDeferred<Any?>()
        val cont = Continuation.of(kotlin.coroutines.Continuation<Any?>(Dispatchers.Default) { done.complete(it.getOrNull()) })
        // Kind 11 runs the block with the holder's thread local and delivers to cont on
        // Dispatchers.Default, which is expected to get an Int.
        lam(ThreadLocalHolder(tl), cont, block, 11).run(CoroutineScope(Dispatchers.Default))
        assertTrue(done.await() is Int)
    }

    @Test
    fun jsonGetOverHttps(): Unit = runBlocking {
        val ks = File.createTempFile("keys", ".p12").apply { delete() }
        ProcessBuilder("keytool", "-genkeypair", "-keystore", ks.path, "-storepass", "secret", "-keyalg", "RSA", "-alias", "t",
            "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-storetype", "PKCS12").inheritIO().start().waitFor()
        val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, "secret".toCharArray()) } }
        val ssl = SSLContext.getInstance("TLS")
        // The same store serves as both key material and trust material, so the client accepts the
        // server's own certificate.
        ssl.init(KeyManagerFactory.getInstance("SunX509").apply { init(store, "secret".toCharArray()) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
        // Setting the process-wide default socket factory makes HttpsURLConnection connections
        // trust this certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // Port 0 takes any free port, which is read back from the server's address below.
        val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { ex ->
            val ok = ex.requestURI.path == "/ok" && ex.requestHeaders.getFirst("Accept") == "application/json" && ex.requestHeaders.getFirst("X-Key") == "k"
            val body = """{"a":1}""".toByteArray()
            ex.sendResponseHeaders(if (ok) 200 else 404, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        val log = mutableListOf<Any?>()
        // success logs field a of the parsed JSON, and error logs whatever it is handed.
        val success = MergedSuspendBlock(null, f2 { log.add((it as JSONObject).getInt("a")) }, null, 0)
        val error = SuspendCallback(2, 0, f2 { log.add(it) })
        val port = server.address.port
        // Kind 10 requests each path with the X-Key header, so ok reaches success and missing
        // reaches error with the status code.
        for (path in listOf("ok", "missing")) lam(JsonEndpoint("https://localhost:$port/$path"), mapOf("X-Key" to "k"), success, error, 10).run()
        server.stop(0); ks.delete()
        lam(JsonEndpoint("https://localhost:$port/ok"), emptyMap<String, String>(), success, error, 10).run()
        assertEquals(listOf(1, "Bad response code: 404"), log.take(2))
        // The third request goes out after the server has stopped, so it fails to connect and
        // error gets a message containing refused.
        assertTrue(log[2].toString().contains("refused"))
    }

    @Test
    fun textSnapshotsAndSessions(): Unit = runBlocking {
        val text = TextFieldStateHolder("abc")
        val session = TextFieldSession()
        val job = launch { lam(session, text, this, null, 12).run() }
        // Kind 12 watches the text state and sends each new value to the session.
        delay(50); text.state.value = TextFieldValue("abcd"); delay(80); job.cancelAndJoin()
        // Only abcd is sent, not the starting abc.
        assertEquals(listOf(TextFieldValue("abcd")), session.sent)
        val slot = AtomicReference<Any?>()
        // Kind 13 keeps the running call in slot, and this first call waits until it is cancelled.
        val first = launch { lam({ _: Any? -> 1 }, slot, f2 { awaitCancellation() }, 13).run(this) }
        delay(20)
        assertEquals(2, lam({ _: Any? -> 2 }, slot, f2 { (it as Int) * 1 }, 13).run(this))
        // A second call cancels the first one, runs its own block to return 2, and leaves the slot
        // empty.
        assertTrue(first.isCancelled && slot.get() == null)
    }

    @Test
    fun gesturesEventsAndRunner(): Unit = runBlocking(TickingClock(16)) {
        val input = InputScope().apply { listOf("down", 3, "up").forEach { events.trySend(it) }; events.close() }
        val owner = GestureOwner(InteractionState())
        val manager = SelectionManager()
        // Kind 15 reads down, a drag of 3 and up from the input.
        lam(owner, manager, input, LayoutInfo(2), 15).run()
        // The selection is expected to be 2, and the owner records the drag of 3.
        assertEquals(2, manager.selection); assertEquals(listOf<Any?>(3), owner.dragged)
        val seen = mutableListOf<Any?>()
        val gestures = InputScope().apply { listOf(1, 2).forEach { events.trySend(it) }; events.close() }
        // This constructor passes to the callback only the events that match the filter, which
        // here is only 2.
        SuspendDispatchLambda(gestures, { _: Any?, e: Any?, _: Any? -> seen.add(e) } as ScopedCallback, { e: Any? -> e == 2 }, null).run(this)
        assertEquals(listOf<Any?>(2), seen)
        val loop = EventLoop().apply { state = EventState("s"); runner = "r"; events.trySend(LoopEvent("e")) }
        val job = launch { SuspendDispatchLambda(loop, null).run(this) }
        delay(50); job.cancelAndJoin()
        // The loop handles the queued event together with its state, which gives s:e, and runner
        // is null after cancellation.
        assertEquals(listOf("s:e"), loop.handled); assertNull(loop.runner)
        val watcher = LifecycleWatcher()
        val life = ComponentLifecycle().apply { register(watcher) }
        val runner = CompositionRunner(Dispatchers.Default, RunnerState())
        val clock = PausableClock()
        lam(kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = clock }, runner, LifecycleHolder { life }, watcher, 17).run()
        // Kind 17 hands the runner's state to the clock and runs one frame, and it removes the
        // watcher from the lifecycle before it finishes.
        assertSame(runner.state, clock.handle); assertEquals(1, runner.state.frames); assertTrue(life.observers.isEmpty())
    }

    @Test
    fun scopedBodyRunsItsFunctionAndAnUnexpectedLabelIsIllegal(): Unit = runBlocking {
        var called: Any? = null
        // Kind 0 calls the function with the owner, and the test cancels the body after 30 ms.
        val job = launch { lam({ o: Any? -> called = o } as Function1<Any?, Any?>, ScopeOwner("o"), ScopeConfig("c"), 0).run(this) }
        delay(30); job.cancelAndJoin()
        assertEquals("o", (called as ScopeOwner).name)
        val body = lam(null, null, null, 4).create(null, null) as SuspendDispatchLambda
        body.label = 5
        // A body from create that is forced to label 5, which kind 4 has no branch for, makes
        // invokeSuspend throw.
        assertThrows(IllegalStateException::class.java) { body.invokeSuspend(Unit) }
    }
}

/** A frame clock for tests that block the main thread: it ticks every frameMillis. */
class TickingClock(val frameMillis: Long) : FrameClock {
    override suspend fun withFrameNanos(onFrame: (Long) -> Any?): Any? {
        delay(frameMillis)
        // Each frame waits one frame length of real time and then runs the callback with the
        // current System.nanoTime value.
        return onFrame(System.nanoTime())
    }
}
