package reporting

/** The crash reporting service: device keys once at start, and custom keys for later reports. */
interface CrashReporter {
    fun initialize()

    fun setCustomKey(data: Pair<String, Any?>)
}
