package zendesk.logger

import android.util.Log

/** Replacement for the support-chat SDK's logger (not in the tree): Android's log. */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
