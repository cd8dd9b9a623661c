package app.logcat.parser

/** One entry of logcat's long format: its header's pid and level letter, and its message. */
data class LogEntry(
    val pid: String,
    val level: String,
    val tag: String,
    val message: String,
)
