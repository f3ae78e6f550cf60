/*
 * Runs one of thirty small suspend bodies, picked by kind, as a resumable state machine keyed on
 * label. A caller builds an instance with one of the three constructors, then calls invoke, which
 * makes a fresh copy bound to the completion continuation through create and runs it through
 * invokeSuspend. Before each suspending call a body stores the step it should return to in label.
 * When that call reports COROUTINE_SUSPENDED the body returns it too, and the later resume
 * re-enters invokeSuspend and continues from the saved step. receiver and captured carry each
 * body's inputs; bodies 4 and 5 also reassign receiver before they suspend.
 */
package unnamed

import android.graphics.Bitmap
import android.media.ExifInterface
import android.util.Log
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Suspend lambda shared by several call sites; [kind] selects which body runs.
 */
class SuspendTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine: 0 on first entry, then the step stored just before each
     * suspending call. Any value a body does not expect is reported as a resume before invoke, and
     * the body returns null.
     */
    var label: Int = 0
    /**
     * Selects the body and is fixed once constructed; create copies it, and any kind outside 0 to
     * 28 becomes 29 in the copy.
     */
    val kind: Int
    /**
     * Main input of the body, set by a constructor or by create from the invocation argument; it
     * also holds state that must survive a suspension in some bodies.
     */
    var receiver: Any? = null
    /**
     * Second input fixed at construction and never reassigned, for example the value to emit, the
     * worker to run, or a callback.
     */
    val captured: Any?

    constructor(completion: Continuation<Any?>, host: TransactionHost, block: Function1<*, *>) : super(2, completion) {
        this.kind = 22
        this.receiver = host
        this.captured = block
    }

    /**
     * Leaves receiver unset so it can be filled afterwards, as create does for kinds that take the
     * invocation argument as receiver.
     */
    constructor(captured: Any?, completion: Continuation<Any?>, kind: Int) : super(2, completion) {
        this.kind = kind
        this.captured = captured
    }

    /**
     * General form that copies both inputs; create uses it for kinds 0 to 28 other than the listed
     * ones and 22.
     */
    constructor(receiver: Any?, captured: Any?, completion: Continuation<Any?>, kind: Int) : super(2, completion) {
        this.kind = kind
        this.receiver = receiver
        this.captured = captured
    }

    /**
     * Always returns a new instance, never this, so each invocation has its own label and
     * receiver. Example: for kind 9 with value S, the copy's receiver is S and its captured is the
     * same worker; for kind 8, value is ignored and receiver and captured are copied.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return when (kind) {
            // These bodies take the invocation argument as their receiver.
            4, 5, 9, 10, 13, 14, 23, 25 -> SuspendTask(captured, completion, kind).also { it.receiver = value }
            // Rebuilt through the transaction constructor, which sets kind back to 22 and keeps
            // the host and block.
            22 -> SuspendTask(completion, receiver as TransactionHost, captured as Function1<*, *>)
            in 0..28 -> SuspendTask(receiver, captured, completion, kind)
            else -> SuspendTask(receiver, captured, completion, 29)
        }
    }

    /**
     * p1 is the lambda's argument and p2 its completion, which must be a Continuation<Any?> or the
     * cast throws. The first invokeSuspend call passes Unit as the resumed value, so each body's
     * label 0 step gets past throwOnFailure.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val result = (create(p1, p2 as Continuation<Any?>) as SuspendTask).invokeSuspend(Unit)
        // These bodies never complete normally, so the call always reports suspension.
        return when (kind) {
            4, 6, 7, 21 -> COROUTINE_SUSPENDED
            else -> result
        }
    }

    /**
     * Runs the body chosen by kind from the step saved in label. result is the value or failure
     * delivered by the call that resumed this continuation, and throwOnFailure rethrows a failure
     * before the body goes on. A body returns COROUTINE_SUSPENDED to wait, or its final value once
     * finished.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            // Emits the captured start interaction into the interaction source in receiver and
            // ends with Unit once the emit completes.
            0 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        // Label is set before emit so that, if emit suspends, the resume enters
                        // the label 1 branch instead of emitting a second time; each body below
                        // follows this order.
                        label = 1
                        if ((receiver as InteractionSourceImpl).emit(captured as StartInteraction, this) === suspended) return suspended
                    }
                    // Resumed after a suspended emit; only a delivered failure needs handling
                    // before the body returns Unit.
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Same shape as kind 0, but emits the captured stop interaction.
            1 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if ((receiver as InteractionSourceImpl).emit(captured as StopInteraction, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Scrolls the node in receiver by the captured packed offset, using only the component
            // along the node's orientation.
            2 -> {
                val node = receiver as ScrollNode
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val delta = (captured as DeltaHolder).packed
                        // Flip the delta when the node scrolls in reverse.
                        val scaled = if (node.isReversed()) {
                            OffsetMath.scale(delta, -1.0f)
                        } else {
                            OffsetMath.scale(delta, 1.0f)
                        }
                        // Example: a vertical node given an offset with y 30 scrolls by 30, or by
                        // -30 when reversed; a horizontal node uses the x component instead.
                        val amount = if (node.orientation == ScrollAxis.Vertical) OffsetMath.yOf(scaled) else OffsetMath.xOf(scaled)
                        label = 1
                        if (ScrollNode.scrollBy(node, amount, this) === suspended) return suspended
                    }
                    // Label 2 is never stored in this body; it is accepted the same way as 1.
                    1, 2 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Waits one frame, then collects the state observed by the anchor in receiver into the
            // captured callback; when the anchor has no state, the body ends right after the
            // frame.
            3 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val action = FrameAction(13)
                        label = 1
                        if (FrameClocks.of(context).awaitFrame(this, FrameCallbackAdapter(2, action)) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    // Label 2 is stored before collection starts, and the body treats a resume at
                    // that step as unreachable.
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        Unreachable.fail()
                        return null
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached once the frame wait completes, either without suspending or through a
                // resume at label 1.
                val state = (receiver as LayoutAnchor).observedState()
                if (state != null) {
                    val collector = StateCollector(0, captured as StateCallback)
                    label = 2
                    ObservableValueImpl.collectInto(state as ObservableValueImpl, collector, this)
                    return suspended
                }
                return Unit
            }
            // Starts a text input session for the host, then suspends on a cancellable waiter.
            // Cancellation runs a DisposeHandler built from the scope and the host.
            4 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val scope = receiver as CoroutineScope
                        val host = captured as TextInputHost
                        receiver = scope
                        label = 1
                        // The waiter wraps the intercepted continuation, and this body never
                        // resumes it, so the coroutine stays suspended until something else
                        // resumes or cancels it.
                        val waiter = CancellableWaiter(1, ContinuationUtils.intercepted(this))
                        waiter.initCancellability()
                        val holder = host.session
                        val service = holder.service
                        service.startInput()
                        val session = InputSession(holder, service)
                        // The new session is stored in holder.current before the cancellation
                        // handler is registered and before the body suspends.
                        holder.current.set(session)
                        waiter.invokeOnCancellation(DisposeHandler(scope, 2, host))
                        if (waiter.getResult() === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Getting past the waiter means it returned a value or was resumed, which this
                // body treats as unreachable.
                Unreachable.fail()
                return null
            }
            // Keeps a popup aligned with its owner view: on every frame while the scope is active,
            // it re-reads the owner's screen location and calls updatePosition when that location
            // changed.
            5 -> {
                val scope: CoroutineScope
                // A resume at label 1 arrives after a frame, so the position check that follows
                // the frame wait in the loop is repeated here before looping again.
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = receiver as CoroutineScope
                    ResultUtils.throwOnFailure(result)
                    val popup = captured as PopupLayout
                    val location = popup.locationOnScreen
                    if (popup.isAttachedToWindow) {
                        // locationOnScreen is reused as the output array of getLocationOnScreen,
                        // so the old coordinates are copied out first. Example: old (10, 20) and
                        // new (10, 25) triggers updatePosition.
                        val oldX = location[0]
                        val oldY = location[1]
                        popup.ownerView.getLocationOnScreen(location)
                        if (oldX != location[0] || oldY != location[1]) {
                            popup.updatePosition()
                        }
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    scope = receiver as CoroutineScope
                }
                // Re-checks the owner's screen position on every frame while active.
                while (true) {
                    // The loop ends only when the scope is no longer active, and the body then
                    // returns Unit.
                    if (!scope.isActive) {
                        return Unit
                    }
                    val action = FrameAction(15)
                    // Scope is saved in receiver and label set to 1 so that a resumed frame wait
                    // can rebuild the loop state from these fields.
                    receiver = scope
                    label = 1
                    if (context.get(ContextKeys.FRAME_KEY) != null) {
                        FrameErrors.raise()
                        return null
                    }
                    // When the frame wait completes without suspending, the position check below
                    // runs in the same pass.
                    if (FrameClocks.of(context).awaitFrame(this, action) === suspended) return suspended
                    val popup = captured as PopupLayout
                    val location = popup.locationOnScreen
                    if (!popup.isAttachedToWindow) {
                        continue
                    }
                    val oldX = location[0]
                    val oldY = location[1]
                    popup.ownerView.getLocationOnScreen(location)
                    if (oldX == location[0] && oldY == location[1]) {
                        continue
                    }
                    popup.updatePosition()
                }
            }
            // Starts collecting the event stream in receiver through a CallbackCollector for the
            // captured callback. It returns suspended right after starting collect and treats a
            // later resume at label 1 as unreachable.
            6 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val collector = CallbackCollector(captured as StateCallback)
                        label = 1
                        (receiver as Flow<Any?>).collect(collector, this)
                        return suspended
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        Unreachable.fail()
                    }
                    else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                }
                return null
            }
            // Waits one frame, then collects the observable value in receiver into the captured
            // callback; the body treats a normal end of that collection as unreachable.
            7 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val action = FrameAction(17)
                        label = 1
                        if (FrameClocks.of(context).awaitFrame(this, FrameCallbackAdapter(2, action)) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        Unreachable.fail()
                        return null
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached after the frame wait, either without suspending or through a resume at
                // label 1.
                val state = receiver as Flow<Any?>
                val collector = StateCollector(1, captured as StateCallback)
                label = 2
                if (state.collect(collector, this) === suspended) return suspended
                Unreachable.fail()
                return null
            }
            // Runs the captured request on the runner in receiver and ends with Unit.
            8 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if ((receiver as TaskRunner).run(captured as TaskRequest, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Crops the worker's image and passes the outcome on. On success it launches a
            // separate step on the main dispatcher with the resized bitmap. A missing input or an
            // exception is delivered as a CropResult through CropWorker.deliver.
            9 -> {
                val job = captured as CropWorker
                // Set only by the catch blocks; the code after the when delivers it, so falling
                // through to there always means an exception was caught.
                var error: Exception? = null
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val scope = receiver as CoroutineScope
                        try {
                            // A scope that is no longer active skips all work and returns Unit
                            // without delivering anything.
                            if (scope.isActive) {
                                val uri = job.uri
                                val sample: BitmapSample
                                // A uri takes precedence over an in-memory bitmap; only the uri
                                // path also passes the original and requested sizes to the crop.
                                if (uri != null) {
                                    sample = BitmapTools.cropFromUri(
                                        job.context, uri, job.cropPoints, job.rotation, job.originalWidth,
                                        job.originalHeight, job.fixAspectRatio, job.aspectRatioX, job.aspectRatioY,
                                        job.requestedWidth, job.requestedHeight, job.flipHorizontally, job.flipVertically
                                    )
                                } else {
                                    val source = job.bitmap
                                    // With neither a uri nor a bitmap, a CropResult with no error
                                    // is delivered, stored at label 1.
                                    if (source == null) {
                                        label = 1
                                        if (CropWorker.deliver(job, CropResult(null, null, null, 1), this) === suspended) return suspended
                                        return Unit
                                    }
                                    sample = BitmapTools.cropBitmap(
                                        source, job.cropPoints, job.rotation, job.fixAspectRatio, job.aspectRatioX,
                                        job.aspectRatioY, job.flipHorizontally, job.flipVertically
                                    )
                                }
                                // A null sample bitmap makes this cast throw, and the catch below
                                // turns that into an error result like any other exception.
                                val resized = BitmapTools.resize(sample.bitmap as Bitmap, job.requestedWidth, job.requestedHeight, job.sizeOptions)
                                // The outcome is posted by a separate SuspendStep launched in
                                // scope on the main dispatcher, so this body returns Unit without
                                // waiting for it.
                                Coroutines.launchDefault(scope, Dispatchers.Main, null, SuspendStep(job, resized, sample, null, 9), 2)
                            }
                            return Unit
                        } catch (e: Exception) {
                            error = e
                        }
                    }
                    // Resume after delivering the empty result; a failure delivered here becomes
                    // the error that is then delivered as well.
                    1 -> {
                        try {
                            ResultUtils.throwOnFailure(result)
                            return Unit
                        } catch (e: Exception) {
                            error = e
                        }
                    }
                    // Resume after delivering the error result; the body then ends.
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Error path: label 2 marks the error delivery, so its resume ends the body
                // instead of delivering a second time.
                label = 2
                if (CropWorker.deliver(job, CropResult(null, null, error, 1), this) === suspended) return suspended
                return Unit
            }
            // Decodes a downsampled bitmap from the loader's uri, reads its EXIF orientation, and
            // posts a LoadResult on the main dispatcher. Any exception is posted instead as a
            // LoadResult with no bitmap.
            10 -> {
                val loader = captured as LoadWorker
                val appContext = loader.context
                val uri = loader.uri
                var error: Exception? = null
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val scope = receiver as CoroutineScope
                        try {
                            if (!scope.isActive) {
                                return Unit
                            }
                            val sample = BitmapTools.decodeSampled(appContext, uri, loader.requestedWidth, loader.requestedHeight)
                            // Activity is checked before and after decoding, so a cancellation
                            // during the decode drops the result without posting.
                            if (!scope.isActive) {
                                return Unit
                            }
                            val bitmap = sample.bitmap as Bitmap
                            // EXIF data is optional; any failure to read it means no rotation or flip.
                            val exif = try {
                                appContext.contentResolver.openInputStream(uri)?.use { ExifInterface(it) }
                            } catch (e: Throwable) {
                                null
                            }
                            val rotated = if (exif != null) {
                                // Example: orientation 6 gives 90 degrees with no flip, 5 gives 90
                                // with a horizontal flip, 7 gives 90 with a vertical flip, 4 gives
                                // 0 with a vertical flip, 8 gives 270, and 1 gives 0 with no flip.
                                val orientation = exif.readInt(1, "Orientation")
                                val degrees = if (orientation != 3) {
                                    if (orientation != 5 && orientation != 6 && orientation != 7) {
                                        if (orientation != 8) 0 else 270
                                    } else {
                                        90
                                    }
                                } else {
                                    180
                                }
                                val flipHorizontally = orientation == 2 || orientation == 5
                                val flipVertically = orientation == 4 || orientation == 7
                                RotatedBitmap(bitmap, degrees, flipHorizontally, flipVertically)
                            } else {
                                RotatedBitmap(bitmap, 0, false, false)
                            }
                            val loaded = LoadResult(
                                uri, rotated.bitmap as Bitmap, sample.sampleSize, rotated.degrees,
                                rotated.flipHorizontally, rotated.flipVertically, null
                            )
                            label = 1
                            // Label 1 is stored before the switch to the main dispatcher, so a
                            // resume there ends the body; a failure coming back from the poster is
                            // caught and posted as an error.
                            if (Coroutines.withContextOn(Dispatchers.Main, ResultPoster(loader, loaded, null, 1), this) === suspended) return suspended
                            return Unit
                        } catch (e: Exception) {
                            error = e
                        }
                    }
                    1 -> {
                        try {
                            ResultUtils.throwOnFailure(result)
                            return Unit
                        } catch (e: Exception) {
                            error = e
                        }
                    }
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Error result: the uri and the error with a null bitmap, zero sample size, zero
                // degrees and no flips. Label 2 makes its resume end the body.
                val failed = LoadResult(uri, null, 0, 0, false, false, error)
                label = 2
                if (Coroutines.withContextOn(Dispatchers.Main, ResultPoster(loader, failed, null, 1), this) === suspended) return suspended
                return Unit
            }
            // Collects the buffered source in receiver through a ForwardingCollector built with
            // the captured bounds, then ends with Unit.
            11 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val collector = ForwardingCollector(11, captured as Bounds)
                        label = 1
                        if (CommonOps.collectWith(receiver as Flow<Any?>, collector, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Collects the merged source in receiver with the captured collector, then ends with
            // Unit.
            12 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if (CommonOps.collectWith(receiver as Flow<Any?>, captured as FlowCollector<Any?>, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Makes the captured producer flow produce into the handle that arrived as the
            // invocation argument.
            13 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if ((captured as ProducerFlow).produceInto(receiver as ProducerScope<Any?>, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Collects the captured combined flow into the collector that arrived as the
            // invocation argument.
            14 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if ((captured as CombinedFlow).collectInto(receiver as FlowCollector<Any?>, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Animates the controller in receiver to the captured target and ends when the
            // animation call returns.
            15 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if ((receiver as AnimationController).animateTo(captured as AnimationTarget, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Visibility is set to false and the captured callback runs only after the animation
            // returns, so an exception from the animation skips both.
            16 -> {
                val controller = receiver as DismissController
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val animator = controller.offsetAnimator
                        // animateBy takes a delta, so 0 minus the current value lands on zero.
                        // Example: a value of 40 is moved by -40.
                        label = 1
                        // Animate the offset back to zero before hiding.
                        if (animator.animateBy(0.0f - animator.value, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                (controller.visibility.state as MutableValue).setValue(false)
                (captured as Runnable).run()
                return Unit
            }
            // Invokes the suspend block in receiver with the captured ActionScope and returns its
            // result directly. If the block suspends, its later value arrives at label 1 and is
            // returned unchanged.
            17 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val block = receiver as Function2<Any?, Any?, Any?>
                        label = 1
                        return block.invoke(captured as ActionScope, this)
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            // Same as kind 17, but passes the value read from the captured ValueHolder at the first
            // step.
            18 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val block = receiver as Function2<Any?, Any?, Any?>
                        val value = (captured as ValueHolder).value
                        label = 1
                        return block.invoke(value, this)
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            // Brings the text cursor into view: it maps the selection start into transformed text,
            // measures the cursor rectangle there, and passes that rectangle to the captured
            // requester.
            19 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val manager = receiver as TextFieldManager
                        val mapping = manager.offsetMapping
                        val selection = manager.currentValue().selection
                        // The upper 32 bits of the packed selection hold its start.
                        val offset = mapping.toTransformed((selection shr 32).toInt())
                        // The layout snapshot must exist; a null holder or snapshot makes the next
                        // line throw.
                        val snapshot = manager.layoutHolder?.snapshot()
                        val layout = snapshot!!.layout
                        // The offset is clamped to the text length so that a mapped offset past
                        // the end still gives a cursor position. Example: offset 12 on a
                        // 10-character text is measured at 10.
                        val bounds = layout.cursorBounds(CommonOps.coerceIn(offset, 0, layout.input.text.value.length))
                        label = 1
                        if ((captured as BringIntoViewRequester).bringIntoView(bounds, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Runs default tap detection on the pointer scope in receiver, with a TapHandler for
            // the captured text field manager.
            20 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val handler = TapHandler(captured as TextFieldManager, 1)
                        label = 1
                        if (TapGestures.detectDefault(receiver as PointerScope, null, handler, this, 7) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // First cancels and joins any previous job passed in receiver, then shows the cursor.
            // With blinking disabled, the cursor stays visible until cancellation.
            21 -> {
                val blink = captured as CursorBlink
                val alpha = blink.alpha
                // resumeAt keeps the label this call entered with, because label is overwritten
                // before each delay while the try block still needs the step it is resuming from.
                val resumeAt = label
                when (resumeAt) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val previous = receiver as Job?
                        if (previous != null) {
                            label = 1
                            previous.cancel(null)
                            if (previous.join(this) === suspended) return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    // Labels 2 to 4 resume inside the blink section, so the job-cancel step is
                    // skipped and the try block handles them.
                    2, 3, 4 -> Unit
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Toggles the cursor every 500 ms until cancelled and hides it on exit.
                try {
                    when (resumeAt) {
                        // The wait for cancellation ended with a value, and the body then throws
                        // StopSignal, which passes through the catch below and hides the cursor.
                        2 -> {
                            ResultUtils.throwOnFailure(result)
                            throw StopSignal(0)
                        }
                        3 -> ResultUtils.throwOnFailure(result)
                        // Resumed after the hidden half-period, so alpha returns to 1 before the
                        // next delay.
                        4 -> {
                            ResultUtils.throwOnFailure(result)
                            alpha.update(1.0f)
                        }
                        else -> {
                            alpha.update(1.0f)
                            if (!blink.blinkingEnabled) {
                                label = 2
                                Delays.awaitCancellation(this)
                                return suspended
                            }
                        }
                    }
                    // A label 3 resume has just finished a visible delay, so it skips the first
                    // delay and goes straight to hiding.
                    if (resumeAt != 3) {
                        label = 3
                        if (Delays.delay(500L, this) === suspended) return suspended
                    }
                    // Each pass hides the cursor, waits at label 4, shows it, and waits at label
                    // 3. The loop repeats in place only when a delay returns without suspending.
                    do {
                        alpha.update(0.0f)
                        label = 4
                        if (Delays.delay(500L, this) === suspended) return suspended
                        alpha.update(1.0f)
                        label = 3
                    } while (Delays.delay(500L, this) !== suspended)
                    return suspended
                } catch (e: Throwable) {
                    // Any exit from the try block, including cancellation, leaves the cursor
                    // hidden before the exception is rethrown.
                    alpha.update(0.0f)
                    throw e
                }
            }
            // Runs the captured block inside host.runTransaction with false as its first argument.
            // It returns the transaction's result, or suspends and returns that result at label 1.
            22 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val host = receiver as TransactionHost
                        val block = TransactionBlock(host, null, captured as Function1<*, *>, 1)
                        label = 1
                        return host.runTransaction(false, block, this)
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            // Passes the captured list and the CoroutineScope from the invocation argument to
            // Initializers.runAll, then ends with Unit.
            23 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if (Initializers.runAll(captured as List<*>, receiver as CoroutineScope, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Same as kind 18, but reads its value from the captured ValueHolder.
            24 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val block = receiver as Function2<Any?, Any?, Any?>
                        val value = (captured as ValueHolder).value
                        label = 1
                        return block.invoke(value, this)
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            // Runs the captured migrator on the MigrationInput given as the invocation argument.
            25 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if (DataMigrator.migrate(captured as DataMigrator, receiver as MigrationInput, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Starts a ScrollBlock with user-input priority, built from the node's controller and
            // logic and the captured action, and waits for it through runInScope.
            26 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val node = receiver as ScrollInputNode
                        val controller = node.controller
                        val logic = node.logic
                        val action = captured as ScrollAction
                        label = 1
                        val block = ScrollBlock(ScrollPriority.UserInput, controller, action, logic, null)
                        if (CoroutineUtils.runInScope(block, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Registers the captured lifecycle as an app lifecycle listener, only when at least
            // one subscriber collects data and, after a settings refresh, sessions are not
            // disabled.
            27 -> {
                val launcher = receiver as SessionsLauncher
                val settings = launcher.settings
                when (label) {
                    0, 1 -> {
                        val subscribers: Any?
                        if (label == 0) {
                            ResultUtils.throwOnFailure(result)
                            label = 1
                            subscribers = SubscriberRegistry.instance.registeredSubscribers(this)
                            if (subscribers === suspended) return suspended
                        } else {
                            ResultUtils.throwOnFailure(result)
                            subscribers = result
                        }
                        // Only listen when at least one subscriber collects data.
                        if ((subscribers as Map<*, *>).values.none { (it as SubscriberEntry).subscriber.isDataCollectionEnabled() }) {
                            // An empty registry also ends here, because none is true for an empty
                            // collection.
                            ReturnValues.ignore(Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events."))
                            return Unit
                        }
                        label = 2
                        // Label 2 is stored before the refresh, so its resume skips the subscriber
                        // check and goes straight to reading the settings.
                        if (settings.updateSettings(this) === suspended) return suspended
                    }
                    2 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The local setting wins, then the remote one, then true. Example: local null and
                // remote false turns sessions off.
                val enabled = settings.localSettings.sessionEnabled() ?: settings.remoteSettings.sessionEnabled() ?: true
                if (!enabled) {
                    ReturnValues.ignore(Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events."))
                } else {
                    val app = launcher.app
                    val listener = LifecycleListener(captured as SessionLifecycle)
                    // checkNotDeleted runs before the listener is added to the app's list.
                    app.checkNotDeleted()
                    app.lifecycleListeners.add(listener)
                }
                return Unit
            }
            // Writes the captured values into the animator's four fields, then waits for
            // applyValues.
            28 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val animator = receiver as QuadAnimator
                        val values = captured as QuadValues
                        val first = values.first
                        val second = values.second
                        val fourth = values.fourth
                        val third = values.third
                        label = 1
                        animator.first = first
                        animator.second = second
                        animator.third = third
                        animator.fourth = fourth
                        if (animator.applyValues(this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            else -> {
                // Body for kind 29 and for any kind outside 0 to 28: passes the captured event to
                // the animator's handle and ends with Unit.
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if ((receiver as QuadAnimator).handle(captured as AnimationEvent, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
        }
    }
}
