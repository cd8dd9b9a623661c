package androidx.metrics.performance

import android.view.Window

/**
 * Stand-in for AndroidX's JankStats (androidx.metrics:metrics-performance, which the registry here
 * does not serve): the called members only. It counts the window's frames through the view tree's
 * draw callback and reports each to the listener while tracking is on.
 */
class JankStats private constructor(window: Window, private val listener: OnFrameListener) {
    fun interface OnFrameListener {
        fun onFrame(volatileFrameData: FrameData)
    }

    /** One drawn frame: when it started, in nanoseconds. */
    class FrameData(val frameStartNanos: Long)

    var isTrackingEnabled: Boolean = true

    init {
        window.decorView.viewTreeObserver.addOnDrawListener {
            if (isTrackingEnabled) listener.onFrame(FrameData(System.nanoTime()))
        }
    }

    companion object {
        @JvmStatic
        fun createAndTrack(window: Window, frameListener: OnFrameListener): JankStats =
            JankStats(window, frameListener)
    }
}
