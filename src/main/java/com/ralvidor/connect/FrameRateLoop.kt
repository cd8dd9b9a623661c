/*
 * Measures frame rate by counting Compose frames and publishing the count once more than a second
 * has passed since the last report. The count, the last report time and the published value are
 * kept in the frames, lastNanos and fpsSamples holders through MainActivity's static accessors, so
 * they persist across frames.
 */
package com.ralvidor.connect

import androidx.compose.runtime.withFrameNanos
import f1.n1_2
import f1.o1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.seconds

private fun reportFrameRate(
    onFps: (String) -> Unit,
    frames: n1_2,
    lastNanos: o1_2,
    fpsSamples: n1_2,
    nanos: Long
) {
    MainActivity.setFrameCount(frames, MainActivity.getFrameCount(frames) + 1)
    val now = System.nanoTime()
    val elapsed = now - MainActivity.getLastFrameTime(lastNanos)
    // Example: 58 frames counted with 1.02 s elapsed publishes "58", resets the count to 0 and
    // restarts the interval from now.
    if (elapsed > 1.seconds.inWholeNanoseconds) {
        MainActivity.setFps(fpsSamples, MainActivity.getFrameCount(frames))
        MainActivity.setFrameCount(frames, 0)
        MainActivity.setLastFrameTime(lastNanos, now)
        onFps(MainActivity.getFps(fpsSamples).toString())
    }
}

/**
 * Counts frames while the scope is active and reports the count once per second.
 */
suspend fun CoroutineScope.runFrameRateLoop(
    onFps: (String) -> Unit,
    frames: n1_2,
    lastNanos: o1_2,
    fpsSamples: n1_2
) {
    while (isActive) {
        // withFrameNanos suspends until the next frame, so the body runs once per frame for as
        // long as the scope is active.
        withFrameNanos { nanos ->
            reportFrameRate(onFps, frames, lastNanos, fpsSamples, nanos)
        }
    }
}
