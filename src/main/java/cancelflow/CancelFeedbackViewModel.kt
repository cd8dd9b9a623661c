package cancelflow

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.base.BaseViewModel

class CancelFeedbackViewModel : BaseViewModel() {
    private val comment = mutableStateOf("")
    /**
     * Exposes the same state object, so writes through it change the comment just as setComment
     * does.
     */
    val commentState: MutableState<String> = comment
    /**
     * Logs the shown event once for each view model instance.
     */
    init {
        logFeedbackShown()
    }

    fun setComment(comment: String) {
        this.comment.value = comment
    }

    fun logCancelFlowClosed(placement: String) {
        analytics.logger.logEvent(
            eventName = "Cancel flow closed",
            eventProperties = mapOf("placement" to placement),
            amplitudesProjects = amplitudes
        )
    }

    fun logFeedbackClicked() {
        // A comment that is empty after trimming is reported as "none", for example "   " becomes
        // "none".
        val text = comment.value.trim().ifEmpty { null }
        analytics.logger.logEvent(
            eventName = "Cancel surway feedback screen clicked",
            eventProperties = mapOf("response" to (text ?: "none")),
            amplitudesProjects = amplitudes
        )
    }

    fun logFeedbackShown() {
        analytics.logger.logView(
            eventName = "Cancel surway feedback screen shown",
            amplitudesProjects = amplitudes
        )
    }
}
