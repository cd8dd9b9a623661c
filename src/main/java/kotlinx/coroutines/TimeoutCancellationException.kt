/*
 * A cancellation exception for a timeout that may carry the job concerned. The one-argument
 * constructor leaves that job null.
 */
package kotlinx.coroutines

import java.util.concurrent.CancellationException
import k50.z1_2

class TimeoutCancellationException : CancellationException {
    @JvmField
    @Transient
    val job: z1_2?

    constructor(message: String?, job: z1_2?) : super(message) {
        this.job = job
    }

    constructor(message: String?) : this(message, null)
}
