package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuspendTaskTest {
    private val done = CoroutineBaseTest.Recorder()

    private suspend fun run(task: SuspendTask, arg: Any? = null): Any? =
        suspendCoroutineUninterceptedOrReturn { c -> task.invoke(arg, Continuation.of(c)) }

    @Test
    fun emitsInteractionAndScrollsAlongOrientation() {
        val source = InteractionSourceImpl()
        val start = StartInteraction()
        assertEquals(Unit, SuspendTask(source, start, done, 0).invoke(null, done))
        assertEquals(listOf<Any?>(start), source.interactions.replayCache)
        val node = ScrollNode(ScrollAxis.Vertical, true)
        SuspendTask(node, DeltaHolder(OffsetMath.pack(5f, 30f)), done, 2).invoke(null, done)
        assertEquals(-30f, node.position)
    }

    @Test
    fun cursorShowsThenBlinksOnlyWhenEnabled() = runBlocking {
        for (enabled in listOf(false, true)) {
            val blink = CursorBlink(enabled)
            val job = launch { run(SuspendTask(null, blink, done, 21)) }
            delay(100)
            assertEquals(1f, blink.alpha.value)
            delay(500)
            assertEquals(if (enabled) 0f else 1f, blink.alpha.value)
            job.cancel()
            job.join()
            assertEquals(0f, blink.alpha.value)
        }
    }

    @Test
    fun transactionReturnsTheBlocksValue() {
        val block: suspend () -> Any? = { "value" }
        assertEquals("value", SuspendTask(done, TransactionHost(), block as Function1<*, *>).invoke(null, done))
    }

    @Test
    fun sessionsRegisterOnlyWithCollectingSubscriberAndEnabledSettings() = runBlocking {
        val lifecycle = object : SessionLifecycle {}
        fun launcher(remote: Boolean?) = SessionsLauncher(SessionApp(), SessionSettings(
            object : SettingsProvider { override fun sessionEnabled(): Boolean? = null },
            object : SettingsProvider { override fun sessionEnabled(): Boolean? = remote }))
        val noSubscribers = launcher(true)
        run(SuspendTask(noSubscribers, lifecycle, done, 27))
        assertEquals(0, noSubscribers.app.lifecycleListeners.size)
        SubscriberRegistry.instance.register("crash", object : SessionSubscriber { override fun isDataCollectionEnabled() = true })
        val disabled = launcher(false)
        run(SuspendTask(disabled, lifecycle, done, 27))
        assertEquals(0, disabled.app.lifecycleListeners.size)
        val enabled = launcher(null)
        run(SuspendTask(enabled, lifecycle, done, 27))
        assertEquals(lifecycle, enabled.app.lifecycleListeners.single().lifecycle)
    }

    @Test
    fun cropDeliversMissingInputAndExceptionAsFailedResults() {
        val results = mutableListOf<CropResult>()
        fun worker(bitmap: android.graphics.Bitmap?) = CropWorker(org.robolectric.RuntimeEnvironment.getApplication(), null, bitmap, FloatArray(0), 0,
            0, 0, false, 1, 1, 0, 0, false, false, SizeOptions.NONE) { results.add(it) }
        val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Job())
        SuspendTask(null, worker(null), done, 9).invoke(scope, done)
        SuspendTask(null, worker(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)), done, 9).invoke(scope, done)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(null, null), results.map { it.bitmap })
        assertEquals(null, results[0].error)
        assertEquals(NoSuchElementException::class.java, results[1].error!!.javaClass)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun loadReadsExifOrientationAndRotates() {
        val file = java.io.File.createTempFile("img", ".jpg")
        file.outputStream().use { android.graphics.Bitmap.createBitmap(8, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        android.media.ExifInterface(file.path).apply { setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val results = mutableListOf<LoadResult>()
        val loader = LoadWorker(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(file), 8, 4) { results.add(it) }
        SuspendTask(null, loader, done, 10).invoke(kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Job()), done)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(90, results.single().degrees)
        assertEquals(listOf(4, 8), listOf(results[0].bitmap!!.width, results[0].bitmap!!.height))
    }

    @Test
    fun unexpectedLabelIsReported() {
        val task = SuspendTask(null, null, done, 8).create(null, done) as SuspendTask
        task.label = 5
        assertThrows(IllegalStateException::class.java) { task.invokeSuspend(Unit) }
    }
}
