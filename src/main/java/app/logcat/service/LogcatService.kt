package app.logcat.service

/** Records the app's logcat for the debug panel. */
interface LogcatService {
    /** Starts the recording. */
    fun initialize()
}
