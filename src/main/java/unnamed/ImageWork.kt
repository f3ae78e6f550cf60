/*
 * The crop and load workers of SuspendTask kinds 9 and 10 and the bitmap work they call, on
 * android.graphics and android.media.ExifInterface.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * Forwards to getAttributeInt with the arguments swapped; default comes back when the tag is
 * missing or not an integer.
 */
fun ExifInterface.readInt(default: Int, tag: String): Int = getAttributeInt(tag, default)

/**
 * A bitmap paired with the power-of-two factor its source was shrunk by on decode; 1 means full
 * resolution.
 */
class BitmapSample(val bitmap: Bitmap?, val sampleSize: Int)

enum class SizeOptions { NONE, RESIZE_INSIDE }

/** A bitmap turned by degrees and flipped as asked. */
class RotatedBitmap(source: Bitmap, val degrees: Int, val flipHorizontally: Boolean, val flipVertically: Boolean) {
    /**
     * With degrees 0 and no flip this is source itself, not a copy.
     */
    val bitmap: Bitmap? = BitmapTools.transform(source, 0, 0, source.width, source.height, degrees, flipHorizontally, flipVertically)
}

object BitmapTools {
    fun transform(source: Bitmap, x: Int, y: Int, w: Int, h: Int, degrees: Int, flipH: Boolean, flipV: Boolean): Bitmap {
        // Nothing would change, so the same instance is returned and a caller can get back the
        // very bitmap it passed in.
        if (degrees == 0 && !flipH && !flipV && x == 0 && y == 0 && w == source.width && h == source.height) return source
        val matrix = Matrix()
        matrix.setRotate(degrees.toFloat())
        // postScale applies after the rotation, so a -1 flip mirrors the already rotated image.
        matrix.postScale(if (flipH) -1f else 1f, if (flipV) -1f else 1f)
        return Bitmap.createBitmap(source, x, y, w, h, matrix, true)
    }

    fun decodeSampled(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): BitmapSample {
        // The bounds-only pass fills outWidth and outHeight without pixels; the stream is opened
        // again below because this decode consumes it.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Doubles while one more halving still leaves both sides at or above the request:
        // 4000x3000 for 1000x700 stops at 4 (1000x750), since 4000/8 is below 1000. A zero or
        // negative request keeps 1.
        while (reqWidth > 0 && reqHeight > 0 && bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("Cannot decode $uri")
        return BitmapSample(bitmap, sample)
    }

    /** Crops the rectangle around points (x, y pairs), kept to the aspect ratio when fixed, then rotates and flips. */
    fun cropBitmap(source: Bitmap, points: FloatArray, degrees: Int, fixAspectRatio: Boolean, aspectX: Int, aspectY: Int, flipH: Boolean, flipV: Boolean): BitmapSample {
        // Even indices are x, odd ones y; the crop is their bounding box, clamped to at least one
        // pixel inside the bitmap.
        val xs = points.filterIndexed { i, _ -> i % 2 == 0 }
        val ys = points.filterIndexed { i, _ -> i % 2 == 1 }
        val left = xs.min().toInt().coerceIn(0, source.width - 1)
        val top = ys.min().toInt().coerceIn(0, source.height - 1)
        var w = (xs.max().toInt() - left).coerceIn(1, source.width - left)
        var h = (ys.max().toInt() - top).coerceIn(1, source.height - top)
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            // Shrinks whichever side is too long for aspectX:aspectY, keeping left and top:
            // 400x300 at 16:9 gives 3600 < 4800, so h becomes 400*9/16 = 225.
            if (w * aspectY > h * aspectX) w = h * aspectX / aspectY else h = w * aspectY / aspectX
        }
        return BitmapSample(transform(source, left, top, w, h, degrees, flipH, flipV), 1)
    }

    fun cropFromUri(context: Context, uri: Uri, points: FloatArray, degrees: Int, origWidth: Int, origHeight: Int, fixAspectRatio: Boolean,
                    aspectX: Int, aspectY: Int, reqWidth: Int, reqHeight: Int, flipH: Boolean, flipV: Boolean): BitmapSample {
        val decoded = decodeSampled(context, uri, reqWidth, reqHeight)
        // Points are in full-size pixels; dividing by the sample maps them onto the smaller
        // decode, so x=800 at sample 4 becomes 200.
        val scaled = FloatArray(points.size) { points[it] / decoded.sampleSize }
        // decodeSampled throws rather than return a null bitmap, so the cast holds.
        val cropped = cropBitmap(decoded.bitmap as Bitmap, scaled, degrees, fixAspectRatio, aspectX, aspectY, flipH, flipV)
        return BitmapSample(cropped.bitmap, decoded.sampleSize)
    }

    fun resize(bitmap: Bitmap, reqWidth: Int, reqHeight: Int, options: SizeOptions): Bitmap {
        if (options == SizeOptions.NONE || reqWidth <= 0 || reqHeight <= 0) return bitmap
        // The smaller ratio fits the whole bitmap inside the request at its own aspect: 2000x1000
        // into 500x500 scales by 0.25 to 500x250.
        val scale = minOf(reqWidth.toFloat() / bitmap.width, reqHeight.toFloat() / bitmap.height)
        // Never enlarges.
        if (scale >= 1f) return bitmap
        // maxOf keeps a thin bitmap from rounding a side down to zero pixels.
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
    }
}

class CropResult(val bitmap: Bitmap?, val uri: Uri?, val error: Exception?, val sampleSize: Int)

class CropWorker(
    val context: Context, val uri: Uri?, val bitmap: Bitmap?, val cropPoints: FloatArray, val rotation: Int,
    val originalWidth: Int, val originalHeight: Int, val fixAspectRatio: Boolean, val aspectRatioX: Int, val aspectRatioY: Int,
    val requestedWidth: Int, val requestedHeight: Int, val flipHorizontally: Boolean, val flipVertically: Boolean,
    val sizeOptions: SizeOptions, val onResult: (CropResult) -> Unit
) {
    /**
     * deliver answers COROUTINE_SUSPENDED while the switch to the main thread is pending; the
     * calling body resumes after the listener has run.
     */
    companion object {
        /** Hands result to the worker's listener on the main dispatcher. */
        fun deliver(job: CropWorker, result: CropResult, continuation: Continuation<Any?>): Any? =
            suspendCall(continuation) { withContext(Dispatchers.Main) { job.onResult(result) } }
    }
}

/** Delivers a finished crop: the resized bitmap with the sample size it was decoded at. */
class SuspendStep(val job: CropWorker, val bitmap: Bitmap, val sample: BitmapSample, completion: Continuation<Any?>?, val kind: Int) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * 0 before the first run, 1 once delivery has begun.
     */
    var label = 0
    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> = SuspendStep(job, bitmap, sample, completion, kind)
    /**
     * Starts a fresh copy bound to p2 as its completion; create ignores p1.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, Continuation.of(p2 as kotlin.coroutines.Continuation<Any?>)) as SuspendStep).invokeSuspend(Unit)
    override fun invokeSuspend(result: Any?): Any? {
        // A resume with a failure rethrows it here.
        ResultUtils.throwOnFailure(result)
        if (label != 0) return Unit
        // Set before delivering, so the resume after a suspension finds 1 and completes without
        // handing the result over twice.
        label = 1
        if (CropWorker.deliver(job, CropResult(bitmap, job.uri, null, sample.sampleSize), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        return Unit
    }
}

class LoadResult(val uri: Uri, val bitmap: Bitmap?, val sampleSize: Int, val degrees: Int, val flipHorizontally: Boolean, val flipVertically: Boolean, val error: Exception?)

class LoadWorker(val context: Context, val uri: Uri, val requestedWidth: Int, val requestedHeight: Int, val onResult: (LoadResult) -> Unit)

/** Hands a LoadResult to its worker's listener. */
class ResultPoster(val loader: LoadWorker, val result: LoadResult, completion: Continuation<Any?>?, arity: Int) :
    SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> = ResultPoster(loader, result, completion, arity)
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, Continuation.of(p2 as kotlin.coroutines.Continuation<Any?>)) as ResultPoster).invokeSuspend(Unit)
    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        // this.result is the LoadResult field, not the resume value; the listener runs on whatever
        // thread resumes this body.
        loader.onResult(this.result)
        return Unit
    }
}
