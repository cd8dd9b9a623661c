package app.settings2

import android.content.Context
import androidx.compose.ui.unit.Dp

/** Timings that the debug panel's build shows: when the scan began, how long the last one took. */
object DebugMetrics {
    var scanStartTime: Long = 0L
    var lastScanDurationSeconds: Float = 0f
}

/** The length in pixels of this screen. */
fun Dp.toFloatDp(context: Context): Float = value * context.resources.displayMetrics.density
