/*
 * Exercises SuspendTask under Robolectric across many pairs of receiver and argument, each built
 * with the shared Recorder as completion and a trailing integer that each test sets for its case.
 * The private run helper turns a task into a real suspend call by handing it the caller's
 * continuation through Continuation.of, so a task that suspends later resumes the test coroutine.
 * Other tests call invoke directly and then idle the main looper, or delay inside a TickingClock
 * context, before asserting. Tasks receive their input either as the second constructor value or
 * as the argument passed to invoke.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuspendTaskTest {
    /**
     * One Recorder serves as the completion continuation for every task in the class, and no test
     * reads it back.
     */
    private val done = CoroutineBaseTest.Recorder()

    /**
     * If invoke finishes without suspending, its return value is returned at once; otherwise the
     * caller suspends until the task resumes the continuation, and since it is not intercepted,
     * the caller resumes on whatever thread resumes it.
     */
    private suspend fun run(task: SuspendTask, arg: Any? = null): Any? =
        suspendCoroutineUninterceptedOrReturn { c -> task.invoke(arg, Continuation.of(c)) }

    @Test
    fun emitsInteractionAndScrollsAlongOrientation() {
        val source = InteractionSourceImpl()
        val start = StartInteraction()
        // Invoked with no argument, the task must finish at once, return Unit and leave start as
        // the only entry in the source's replay cache.
        assertEquals(Unit, SuspendTask(source, start, done, 0).invoke(null, done))
        assertEquals(listOf<Any?>(start), source.interactions.replayCache)
        val node = ScrollNode(ScrollAxis.Vertical, true)
        // pack(5f, 30f) carries x 5 and y 30; the vertical node with the flag set must use only
        // the y part, and the assertion expects it applied with its sign flipped, to -30.
        SuspendTask(node, DeltaHolder(OffsetMath.pack(5f, 30f)), done, 2).invoke(null, done)
        assertEquals(-30f, node.position)
    }

    @Test
    fun cursorShowsThenBlinksOnlyWhenEnabled() = runBlocking {
        for (enabled in listOf(false, true)) {
            // Each pass builds a fresh CursorBlink, so alpha from the first pass never leaks into
            // the second.
            val blink = CursorBlink(enabled)
            val job = launch { run(SuspendTask(null, blink, done, 21)) }
            delay(100)
            // At about 100 ms both passes must already show the cursor at alpha 1; by about 600 ms
            // only the enabled pass has dropped it to 0.
            assertEquals(1f, blink.alpha.value)
            delay(500)
            assertEquals(if (enabled) 0f else 1f, blink.alpha.value)
            job.cancel()
            job.join()
            // After cancel and join, alpha must be 0 in both passes, even the disabled one that
            // stayed at 1 while running.
            assertEquals(0f, blink.alpha.value)
        }
    }

    @Test
    fun transactionReturnsTheBlocksValue() {
        val block: suspend () -> Any? = { "value" }
        // A suspend lambda with no parameters is a Function1 over its continuation on the JVM,
        // which is why the cast holds; the block never suspends, so invoke returns "value"
        // directly.
        assertEquals("value", SuspendTask(done, TransactionHost(), block as Function1<*, *>).invoke(null, done))
    }

    @Test
    fun sessionsRegisterOnlyWithCollectingSubscriberAndEnabledSettings() = runBlocking {
        val lifecycle = object : SessionLifecycle {}
        // The first settings provider always answers null, and the second answers the given remote
        // value; the three cases pass true, false and null.
        fun launcher(remote: Boolean?) = SessionsLauncher(SessionApp(), SessionSettings(
            object : SettingsProvider { override fun sessionEnabled(): Boolean? = null },
            object : SettingsProvider { override fun sessionEnabled(): Boolean? = remote }))
        val noSubscribers = launcher(true)
        // This case must run before any subscriber is registered, so no listener is added even
        // though remote is true.
        run(SuspendTask(noSubscribers, lifecycle, done, 27))
        assertEquals(0, noSubscribers.app.lifecycleListeners.size)
        // From here on, the registry holds a subscriber whose data collection is enabled, so the
        // next two cases differ only in settings.
        SubscriberRegistry.instance.register("crash", object : SessionSubscriber { override fun isDataCollectionEnabled() = true })
        val disabled = launcher(false)
        run(SuspendTask(disabled, lifecycle, done, 27))
        // Remote false keeps the listener out, while remote null, with the first provider also
        // null, must register the lifecycle exactly once, as single requires.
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
        // Results are checked only after the main looper is idled, so the tasks may deliver them
        // later than invoke returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(null, null), results.map { it.bitmap })
        // Both results have no bitmap; the missing input carries no error, while the second
        // carries a NoSuchElementException.
        assertEquals(null, results[0].error)
        assertEquals(NoSuchElementException::class.java, results[1].error!!.javaClass)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun loadReadsExifOrientationAndRotates() {
        val file = java.io.File.createTempFile("img", ".jpg")
        file.outputStream().use { android.graphics.Bitmap.createBitmap(8, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        // EXIF orientation 6 is the standard code for a 90 degree clockwise rotation.
        android.media.ExifInterface(file.path).apply { setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val results = mutableListOf<LoadResult>()
        val loader = LoadWorker(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(file), 8, 4) { results.add(it) }
        SuspendTask(null, loader, done, 10).invoke(kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Job()), done)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(90, results.single().degrees)
        // A 90 degree turn swaps the sides, so the 8 by 4 image must come back 4 wide and 8 high.
        assertEquals(listOf(4, 8), listOf(results[0].bitmap!!.width, results[0].bitmap!!.height))
    }

    @Test
    fun frameBodiesCollectAfterAFrame() = runBlocking(TickingClock(5)) {
        val seen = java.util.Collections.synchronizedList(mutableListOf<Any?>())
        val state = ObservableValueImpl(MutableStateFlow("a"))
        val jobs = listOf(3, 6, 7).map { kind ->
            val receiver = if (kind == 3) LayoutAnchor { state } else state
            launch { run(SuspendTask(receiver, StateCallback { seen.add("$kind$it") }, done, kind)) }
        }
        // A LayoutAnchor that yields null must make a kind 3 task return Unit, with a null
        // callback and no state to watch.
        assertEquals(Unit, run(SuspendTask(LayoutAnchor { null }, null, done, 3)))
        delay(60)
        state.state.value = "b"
        delay(60)
        jobs.forEach { it.cancelAndJoin() }
        // Jobs add concurrently into a synchronized list and the order between them is not
        // asserted, so a set is compared: each kind must have seen both a and b.
        assertEquals(setOf("3a", "3b", "6a", "6b", "7a", "7b"), seen.toSet())
    }

    @Test
    fun popupFollowsItsOwnerEachFrameAndRefusesAFrameMarkedContext() {
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val owner = android.view.View(activity)
        val popupView = android.view.View(activity)
        activity.setContentView(android.widget.FrameLayout(activity).apply { addView(owner); addView(popupView) })
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val popup = PopupLayout(popupView, owner)
        runBlocking(TickingClock(5)) {
            // The owner moves only after launch, so matching its final position proves the popup
            // keeps following it while the job runs.
            val job = launch { run(SuspendTask(null, popup, done, 5), this) }
            owner.translationX = 10f
            owner.translationY = 25f
            delay(60)
            job.cancelAndJoin()
        }
        val location = IntArray(2).also { owner.getLocationOnScreen(it) }
        // After cancelling, the popup view must sit exactly at the owner's screen location, which
        // includes the 10 px shift in x.
        assertEquals(listOf(location[0].toFloat(), location[1].toFloat()), listOf(popupView.x, popupView.y))
        assertEquals(true, location[0] >= 10)
        val marker = object : kotlin.coroutines.AbstractCoroutineContextElement(ContextKeys.FRAME_KEY) {}
        // The same task must throw IllegalStateException when a context element keyed by
        // ContextKeys.FRAME_KEY is already present.
        assertThrows(IllegalStateException::class.java) { runBlocking(TickingClock(5) + marker) { run(SuspendTask(null, popup, done, 5), this) } }
    }

    @Test
    fun inputSessionStartsAndIsDisposedOnCancel() = runBlocking {
        val events = mutableListOf<String>()
        val holder = SessionHolder(object : InputService {
            override fun startInput() { events.add("start") }
            override fun stopInput() { events.add("stop") }
        })
        val job = launch { run(SuspendTask(null, TextInputHost(holder), done, 4), this) }
        delay(20)
        assertEquals(listOf("start"), events)
        assertEquals(true, holder.current.get() != null)
        job.cancelAndJoin()
        // Cancelling is what ends the session: stop must follow start, and the holder's current
        // session must be cleared to null.
        assertEquals(listOf("start", "stop"), events)
        assertEquals(null, holder.current.get())
    }

    @Test
    fun runnerInitializersAndMigratorDoTheirWork() = runBlocking {
        val order = mutableListOf<Any?>()
        assertEquals(Unit, run(SuspendTask(TaskRunner(kotlinx.coroutines.Dispatchers.Default), TaskRequest { order.add("request") }, done, 8)))
        val initializers = listOf<suspend (CoroutineScope) -> Any?>({ order.add(1) }, { order.add(2) })
        // The initializers get the test scope as argument and must run in list order, after the
        // request entry already added above.
        run(SuspendTask(null, initializers, done, 23), this)
        assertEquals(listOf<Any?>("request", 1, 2), order)
        val migrator = object : DataMigrator {
            override suspend fun shouldMigrate(data: Any?) = data == 1
            override suspend fun migrate(data: Any?): Any? = 2
        }
        val old = MigrationInput(1)
        val current = MigrationInput(5)
        // shouldMigrate is true only for data 1, so old becomes 2 while current keeps 5.
        run(SuspendTask(null, migrator, done, 25), old)
        run(SuspendTask(null, migrator, done, 25), current)
        assertEquals(listOf<Any?>(2, 5), listOf(old.data, current.data))
    }

    @Test
    fun flowBodiesForwardMergeProduceAndCombine() = runBlocking {
        val got = mutableListOf<Any?>()
        val bounds = Bounds(1f, 2f, 3f, 4f)
        run(SuspendTask(flowOf(BoundsReceiver { id, b -> got.add(id to b) }), bounds, done, 11))
        run(SuspendTask(flowOf("m1", "m2"), FlowCollector<Any?> { got.add(it) }, done, 12))
        got.addAll(channelFlow<Any?> { run(SuspendTask(null, ProducerFlow { send("produced") }, done, 13), this) }.toList())
        run(SuspendTask(null, CombinedFlow(flowOf(1), flowOf(2)) { a, b -> a as Int + b as Int }, done, 14), FlowCollector<Any?> { got.add(it) })
        // The expected order traces the four calls: the bounds receiver records id 11 with the
        // bounds, the collector forwards m1 and m2, the producer sends into the channelFlow, and
        // the combined flow adds 1 and 2 into 3.
        assertEquals(listOf<Any?>(11 to bounds, "m1", "m2", "produced", 3), got)
    }

    @Test
    fun animateToTargetAndDismissAfterAnimatingBack() = runBlocking {
        val controller = AnimationController(0f)
        run(SuspendTask(controller, AnimationTarget(8f, 4, 1), done, 15))
        // The controller must end exactly on the target 8, not short of it.
        assertEquals(8f, controller.value)
        val visible = MutableValue(true)
        var dismissed = false
        val dismiss = DismissController(AnimationController(40f), VisibilityState(visible))
        run(SuspendTask(dismiss, Runnable { dismissed = true }, done, 16))
        // Dismissal starts from offset 40 and must end with the offset back at 0, visibility false
        // and the Runnable run.
        assertEquals(listOf<Any?>(0f, false, true), listOf(dismiss.offsetAnimator.value, visible.value, dismissed))
    }

    @Test
    fun blocksGetTheScopeOrTheHeldValue() = runBlocking {
        val block: suspend (Any?) -> Any? = { "got $it" }
        val scope = object : ActionScope { override fun toString() = "scope" }
        // The block receives the scope itself in case 17 and the held value in cases 18 and 24, so
        // each result is "got " followed by that value's toString.
        assertEquals("got scope", run(SuspendTask(block, scope, done, 17)))
        assertEquals("got box", run(SuspendTask(block, ValueHolder("box"), done, 18)))
        assertEquals("got holder", run(SuspendTask(block, ValueHolder("holder"), done, 24)))
    }

    @Test
    fun cursorClampedIntoViewAndTapMovesIt() = runBlocking {
        val text = "0123456789"
        // The selection packs start in the high 32 bits and end in the low 32, so (10 shl 32) or
        // 10 is a collapsed cursor at 10, the end of the ten-character text.
        val manager = TextFieldManager(OffsetMapping { it + 2 }, TextFieldValue(text, (10L shl 32) or 10L),
            LayoutHolder(TextLayout(LayoutInput(TextValue(text)), 5f, 12f)))
        var requested: Bounds? = null
        run(SuspendTask(manager, BringIntoViewRequester { b, _ -> requested = b; Unit }, done, 19))
        // Bringing the clamped cursor into view must request bounds whose left edge is 50.
        assertEquals(50f, requested!!.left)
        run(SuspendTask(PointerScope(flowOf(OffsetMath.pack(17f, 0f))), manager, done, 20))
        // A tap at x 17 must move the selection to a collapsed cursor at 3, packed the same way.
        assertEquals((3L shl 32) or 3L, manager.value.selection)
    }

    @Test
    fun scrollRunsWithUserInputPriority() = runBlocking {
        val node = ScrollInputNode(ScrollController(), ScrollLogic())
        var priority: ScrollPriority? = null
        val action = object : ScrollAction {
            override suspend fun perform(logic: ScrollLogic) {
                priority = node.controller.priority
                logic.offset += 5f
            }
        }
        run(SuspendTask(node, action, done, 26))
        // Inside perform, the controller must report UserInput priority; after the task returns,
        // the priority must be cleared to null while the offset change of 5 remains.
        assertEquals(listOf<Any?>(ScrollPriority.UserInput, 5f, null), listOf(priority, node.logic.offset, node.controller.priority))
    }

    @Test
    fun animatorAppliesValuesAndHandlesEvents() = runBlocking {
        val animator = QuadAnimator()
        run(SuspendTask(animator, QuadValues(1f, 2f, 3f, 4f), done, 28))
        assertEquals(listOf(1f, 2f, 3f, 4f), animator.applied.value)
        run(SuspendTask(animator, AnimationEvent("end"), done, 29))
        // The event task must leave the event in the animator's channel, where tryReceive can read
        // it without suspending.
        assertEquals("end", animator.events.tryReceive().getOrNull()?.name)
    }

    @Test
    fun unexpectedLabelIsReported() {
        // The cast gives access to the public label, which is set before invokeSuspend runs.
        val task = SuspendTask(null, null, done, 8).create(null, done) as SuspendTask
        task.label = 5
        assertThrows(IllegalStateException::class.java) { task.invokeSuspend(Unit) }
    }
}
