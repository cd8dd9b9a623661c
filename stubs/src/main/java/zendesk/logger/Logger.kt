package zendesk.logger

import android.util.Log

/** Replacement for the support-chat SDK's logger (not in the tree): Android's log. */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun log(tag: String, message: String) = i(tag, message)

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
