package core

/** Replacement for the support-chat SDK's result type (its core is not in the tree): a value or the error. */
sealed class MessagingResult<out T> {
    data class Success<T>(val value: T) : MessagingResult<T>()

    data class Failure(val error: Throwable) : MessagingResult<Nothing>()
}
