package com.brarilia.renrero.updater

/**
 * A generic class that represents the result of a called operation.
 *
 * @see Success
 * @see Failure
 */
sealed class ResultOf<out T> {
    /**
     * Represents a succeeded operation and contains its value.
     */
    data class Success<out R>(val value: R) : ResultOf<R>()

    /**
     * Represents a failed operation and contains an error message and a [Throwable] exception.
     */
    data class Failure(val message: String, val throwable: Throwable) : ResultOf<Nothing>()
}
