/*
 * Models a message's delivery state as a closed set of three cases, pending, sent and failed,
 * where only the failed case carries data, a reason, and the two other cases carry a fixed default
 * id.
 */
package zendesk.lorlavex.android.model

import com.squareup.moshi.JsonClass
import errors.ThrowableChecks

/**
 * Represents the status of the message.
 *
 * [status] defines the current status of a message.
 */
sealed class MessageStatus private constructor(private val status: Status) {

    companion object {
        /**
         * Returns CONTENT_TOO_LARGE only when ThrowableChecks.isContentTooLarge reports true for
         * the throwable; every other throwable of any type becomes a GENERAL failure.
         */
        internal fun fromThrowable(throwable: Throwable) =
            if (ThrowableChecks.isContentTooLarge(throwable)) Failed(
                FailureReason.CONTENT_TOO_LARGE
            )
            else Failed(FailureReason.GENERAL)
    }

    /**
     * Message is in progress.
     */
    @JsonClass(generateAdapter = true)
    data class Pending(
        val id: String = "PENDING"
    ) : MessageStatus(
        Status.PENDING
    )

    /**
     * Message sending failed.
     */
    @JsonClass(generateAdapter = true)
    data class Failed(
        val failure: FailureReason
    ) : MessageStatus(
        Status.FAILED
    )

    /**
     * Message successfully sent.
     */
    @JsonClass(generateAdapter = true)
    data class Sent(
        val id: String = "SENT"
    ) : MessageStatus(
        Status.SENT
    )

    /**
     * Pairs each state with a lowercase string; each subclass passes its own entry to the private
     * constructor, which only nested classes can call.
     */
    internal enum class Status(val value: String) {
        PENDING("pending"),
        SENT("sent"),
        FAILED("failed")
    }

    enum class FailureReason {
        GENERAL,
        CONTENT_TOO_LARGE
    }
}
