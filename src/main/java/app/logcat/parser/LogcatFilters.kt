package app.logcat.parser

/** The tags the recorder asks logcat's buffers for; none: every tag. */
object LogcatFilters {
    fun tags(): Set<String> = emptySet()
}
