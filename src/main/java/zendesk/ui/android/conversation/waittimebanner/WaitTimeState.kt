/*
 * A closed set of banner states: assigned, cleared, or queued with flags for whether the response
 * time and the queue position are shown.
 */
package zendesk.ui.android.conversation.waittimebanner

import app.ui.waittime.ResponseTime

internal sealed class WaitTimeState {
    data object Assigned : WaitTimeState()

    data object Cleared : WaitTimeState()

    data class Queued(
        val shouldShowResponseTime: Boolean,
        val responseTime: ResponseTime,
        val shouldShowQueue: Boolean,
        val queuePosition: Int,
        val lowestQueuePosition: Int,
    ) : WaitTimeState()
}
