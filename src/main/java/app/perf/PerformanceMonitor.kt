/*
 * Samples memory use and timing figures once per second in a background coroutine, combines them
 * with the frame rates pushed in through recordFps, and publishes each result as a MetricsSnapshot
 * on a StateFlow. While enabled is true, each sample is also kept as a timestamped text line, and
 * full batches are written to a report file through FileStorage. When enabled turns false, any
 * pending lines are written once. The path returned by the last write is shared in the companion,
 * and getReportFile and deleteReport act on it.
 */
package app.perf

import app.config.isProduction
import app.files.FileStorage
import app.settings2.AppFlags
import app.vpn.di.VpnTiming
import java.io.File
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PerformanceMonitor : KoinComponent {
    /**
     * Resolved lazily through Koin on first use.
     */
    private val storage: FileStorage by inject()

    /**
     * Readable from outside but written only by the sampling loop, as text such as "150 MB".
     */
    var usedRam: String = "0"
        private set
    var totalRam: String = "0L"
        private set
    /**
     * Bytes, the highest value seen so far. It is never lowered or reset.
     */
    var maxUsedRam: Long = 0
        private set
    /**
     * These three are updated only through recordFps.
     */
    var fps: String = "0"
        private set
    var maxFps: String = "0"
        private set
    var minFps: String = "0"
        private set
    /**
     * Seconds as float text: an end of 4500 ms and a start of 2000 ms gives "2.5".
     */
    var connectTime: String = "0"
        private set
    var disconnectTime: String = "0"
        private set
    var warmStartTime: String = "0"
        private set
    var hotStartTime: String = "0"
        private set

    private val emptyMetrics = MetricsSnapshot(
        usedRam = "0",
        totalRam = "0L",
        maxUsedRam = 0L,
        fps = "0",
        maxFps = "0",
        minFps = "0",
        connectTime = "0",
        disconnectTime = "0",
        warmStartTime = "0",
        hotStartTime = "0",
        toMainDuration = 0f,
        toSettingsDuration = 0f,
        toShieldDuration = 0f,
        toBreachDuration = 0f,
        toLocationChangerDuration = 0f,
        toChatDuration = 0f
    )

    /**
     * StateFlow compares values with equals, and MetricsSnapshot is a data class, so a tick whose
     * snapshot equals the previous one does not notify collectors again.
     */
    private val _metrics: MutableStateFlow<MetricsSnapshot> = MutableStateFlow(emptyMetrics)
    val state: StateFlow<MetricsSnapshot>
        get() = _metrics

    /**
     * The loop checks this on every tick, so a change takes effect at the next sample.
     */
    var enabled = false

    private val metricsList = arrayListOf<String>()

    /**
     * The latest snapshot, which recordSnapshot appends as the final line of a batch.
     */
    private var metrics: MetricsSnapshot = emptyMetrics

    init {
        if (isProduction("productionWithDebugPanel")) startSampling()
    }

    /**
     * Each call launches a separate loop on GlobalScope. The loop is not tied to any lifecycle.
     */
    fun startSampling() {
        val runtime = Runtime.getRuntime()
        var freeMemory = 0L
        var totalMemory = 0L
        var usedMemory = 0L

        GlobalScope.launch {
            // Writes the current list before the first sample, which also sets reportPath.
            writeMetricsFile(metricsList)
            // Runs until the coroutine is cancelled. At one tick per second, Int.MAX_VALUE ticks
            // last about 68 years.
            repeat(Int.MAX_VALUE) {
                try {
                    freeMemory = runtime.freeMemory()
                    totalMemory = runtime.totalMemory()
                    usedMemory = totalMemory - freeMemory

                    usedRam = "${usedMemory / 1048576} MB" // Convert bytes to MB
                    totalRam = "${totalMemory / 1048576} MB" // Convert bytes to MB
                    maxUsedRam = if (usedMemory > maxUsedRam) usedMemory else maxUsedRam

                    connectTime = ((VpnTiming.connectEndMillis() -
                            VpnTiming.connectStartMillis()) / 1000.0f).toString()
                    disconnectTime = ((VpnTiming.disconnectEndMillis() -
                            VpnTiming.disconnectStartMillis()) / 1000.0f).toString()
                    warmStartTime = ((AppFlags.getLastSyncMillis() -
                            AppFlags.getTrialStartMillis()) / 1000.0f).toString()
                    hotStartTime = ((AppFlags.getSessionStartMillis() -
                            AppFlags.getBootTimeMillis()) / 1000.0f).toString()

                    metrics = MetricsSnapshot(
                        usedRam = usedRam,
                        totalRam = totalRam,
                        maxUsedRam = maxUsedRam,
                        fps = fps,
                        maxFps = maxFps,
                        minFps = minFps,
                        connectTime = connectTime,
                        disconnectTime = disconnectTime,
                        warmStartTime = warmStartTime,
                        hotStartTime = hotStartTime,
                        toMainDuration = AppFlags.getBrightness(),
                        toSettingsDuration = AppFlags.getVolumeLevel(),
                        toShieldDuration = AppFlags.getFontScale(),
                        toBreachDuration = AppFlags.getScaleX(),
                        toLocationChangerDuration = AppFlags.getDensity(),
                        toChatDuration = AppFlags.getZoomLevel()
                    )
                    _metrics.value = metrics

                    if (enabled) {
                        // Add metrics only if enabled
                        if (metricsList.size >= MAX_HISTORY) recordSnapshot()
                        else metricsList.add("${getCurrentTimestamp()}: $metrics\n")
                    } else {
                        // Dump metrics to file once if there are any
                        if (metricsList.isNotEmpty()) recordSnapshot()
                    }
                    delay(1000)
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the coroutine stops the loop instead of being
                    // logged as an error.
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Keeps the one-second pace after a failure instead of retrying at once.
                    delay(1000)
                }
            }
        }
    }

    private suspend fun recordSnapshot() {
        metricsList.add("${getCurrentTimestamp()}: $metrics\n")
        try {
            // The file write runs on the IO dispatcher, and the loop waits for it before moving
            // on.
            withContext(Dispatchers.IO) { writeMetricsFile(metricsList) }
            joinAll()
        } finally {
            // Cleared only after the write returns or throws, so the file gets the full batch.
            metricsList.clear()
        }
    }

    /**
     * Parses with toFloat, so text that is not a number throws. "0" means minFps is unset: the
     * readings "60", "45", "58" leave maxFps at "60" and minFps at "45".
     */
    fun recordFps(fps: String) {
        this.fps = fps
        if (fps.toFloat() > maxFps.toFloat()) maxFps = fps
        if (minFps == "0" || fps.toFloat() < minFps.toFloat()) minFps = fps
    }

    private suspend fun writeMetricsFile(list: ArrayList<String>) {
        // Serializes the list as one bracketed, comma-separated string, e.g. "[line1, line2]".
        reportPath = storage.writeFile("performance-metrics", "performance_metrics.txt", false, list.toString())
    }

    private fun getCurrentTimestamp(): String {
        // Gives, for example, "14:03:07.123". Fractional seconds are included only when they are
        // nonzero.
        return LocalTime.now().format(DateTimeFormatter.ISO_LOCAL_TIME)
    }

    fun getReportFile(): File {
        return storage.getFile(reportPath)
    }

    fun deleteReport() {
        storage.deleteFile(reportPath)
    }

    companion object {
        /**
         * Volatile plus a second null check inside the lock means concurrent first calls create
         * only one instance.
         */
        @Volatile
        private var instance: PerformanceMonitor? = null

        fun obtain(): PerformanceMonitor =
            instance ?: synchronized(this) {
                instance ?: PerformanceMonitor().also { Companion.instance = it }
            }

        /**
         * Kept in the companion, so every instance reads and replaces the same path.
         */
        private var reportPath = ""

        private const val MAX_HISTORY = 10
    }
}
