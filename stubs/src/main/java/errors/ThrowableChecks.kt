package errors

import lorlavex.model.MessagingHttpException

/** Replacement for the support-chat SDK's error checks (not in the tree): the server's answer to a message too large. */
object ThrowableChecks {
    fun isContentTooLarge(throwable: Throwable): Boolean = (throwable as? MessagingHttpException)?.code == 413
}
