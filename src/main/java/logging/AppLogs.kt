package logging

import android.util.Log

/**
 * The app's log: messages go to logcat under a tag, "AppLogs" when none is given.
 */
object AppLogs {

    private const val DEFAULT_TAG = "AppLogs"

    class Tagged internal constructor(private val tag: String) {
        fun log(message: String) {
            Log.d(tag, message)
        }
    }

    fun log(message: String) {
        Log.d(DEFAULT_TAG, message)
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun tag(tag: String): Tagged = Tagged(tag)
}
