/*
 * A cancellation exception tied to a job. Instances are equal by message, job and cause, and they
 * carry no stack trace.
 */
package kotlinx.coroutines

import java.util.concurrent.CancellationException
import k50.k2_2
import k50.z1_2

class JobCancellationException(
    message: String?,
    cause: Throwable?,
    @Transient private val rawJob: z1_2?
) : CancellationException(message) {
    /**
     * The superclass constructor takes only the message, so a non-null cause is attached here.
     */
    init {
        if (cause != null) {
            initCause(cause)
        }
    }

    /**
     * Falls back to k2_2.b when no job was given, so the getter never returns null.
     */
    val job: z1_2
        get() = rawJob ?: k2_2.b

    override fun equals(other: Any?): Boolean =
        other === this || other is JobCancellationException &&
            other.message == message && other.job == job && other.cause == this.cause

    override fun hashCode(): Int {
        var result = message!!.hashCode()
        result = 31 * result + (job?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = super.toString() + "; job=" + job

    /**
     * Sets an empty stack trace instead of capturing the real one.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = arrayOf<StackTraceElement>()
        return this
    }
}
