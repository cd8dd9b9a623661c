/*
 * Holds one reading of the app's memory, frame rate and timing figures and renders it as a framed,
 * line-per-field text block for the metrics report.
 */
package app.perf

data class MetricsSnapshot(
    val usedRam: String,
    val totalRam: String,
    val maxUsedRam: Long,
    val fps: String,
    val maxFps: String,
    val minFps: String,
    val connectTime: String,
    val disconnectTime: String,
    val warmStartTime: String,
    val hotStartTime: String,
    val toMainDuration: Float,
    val toSettingsDuration: Float,
    val toShieldDuration: Float,
    val toBreachDuration: Float,
    val toLocationChangerDuration: Float,
    val toChatDuration: Float
) {
    /**
     * Prints each field as given, except maxUsedRam, which holds bytes and is turned into whole
     * megabytes by integer division, so 157286400 bytes prints as "150 MB". Timing fields are
     * labelled seconds, so callers pass them already converted.
     */
    override fun toString(): String {
        return """
            ======================================================
            Used RAM: $usedRam
            Total RAM: $totalRam
            Max Used RAM: ${maxUsedRam / 1048576} MB
            FPS: $fps
            Max FPS: $maxFps
            Min FPS: $minFps
            Connect Time: $connectTime seconds
            Disconnect Time: $disconnectTime seconds
            Warm Start Time: $warmStartTime seconds
            Hot Start Time: $hotStartTime seconds
            To Main Duration: $toMainDuration seconds
            To Settings Duration: $toSettingsDuration seconds
            To Shield Duration: $toShieldDuration seconds
            To Breach Duration: $toBreachDuration seconds
            To Location Changer Duration: $toLocationChangerDuration seconds
            To Chat Duration: $toChatDuration seconds
            ======================================================
        """.trimIndent()
    }
}
