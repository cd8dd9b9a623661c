/*
 * Converts MessageStatus.Failed to and from a JSON object whose single key, failure, holds the
 * reason, which is itself read and written by a second adapter requested from moshi for the
 * FailureReason type.
 */
package zendesk.lorlavex.android.model

import bt.h_2
import bt.k_2
import bt.p_2
import bt.s_2
import dt.b_2

internal class MessageStatus_FailedJsonAdapter(
    moshi: s_2
) : h_2<MessageStatus.Failed>() {
    private val options: k_2.a_2 = k_2.a_2.a("failure")

    private val failureAdapter: h_2<MessageStatus.FailureReason> =
        moshi.f(MessageStatus.FailureReason::class.java, emptySet(), "failure")

    override fun b(reader: k_2): MessageStatus.Failed {
        var failure: MessageStatus.FailureReason? = null
        reader.b()
        while (reader.f()) {
            // Index 0 matches the failure key in options; -1 is any other key, which the y and z
            // calls handle without storing anything.
            when (reader.s(options)) {
                -1 -> {
                    reader.y()
                    reader.z()
                }
                0 -> {
                    failure = failureAdapter.b(reader)
                    if (failure == null) {
                        throw b_2.x("failure", "failure", reader)
                    }
                }
            }
        }
        reader.d()
        // failure has no default, so an object lacking the key reaches the throw below instead of
        // building a Failed, while a present null is rejected earlier inside the loop.
        return if (failure != null) {
            MessageStatus.Failed(failure)
        } else {
            throw b_2.o("failure", "failure", reader)
        }
    }

    override fun i(writer: p_2, value: MessageStatus.Failed?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.j("failure")
        failureAdapter.i(writer, value.failure)
        writer.g()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("MessageStatus.Failed").append(')')
    }
}
