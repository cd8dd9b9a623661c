package perf

import android.os.SystemClock
import android.util.Log

/**
 * Stand-in for the performance-monitoring service's traces (not here): a trace logs its name and
 * duration when stopped.
 */
object PerformanceTracer {
    class Trace(private val name: String) {
        private val startedAt = SystemClock.elapsedRealtime()

        fun stop() {
            Log.d("PerformanceTracer", "$name: ${SystemClock.elapsedRealtime() - startedAt} ms")
        }
    }

    fun startTrace(name: String) = Trace(name)
}
