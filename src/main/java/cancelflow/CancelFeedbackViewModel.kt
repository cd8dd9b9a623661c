/*
 * Holds the comment typed on the cancel feedback screen and logs shown, submitted and closed
 * events through the inherited themeRepository.authService.
 */
package cancelflow

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.base.BaseViewModel

class CancelFeedbackViewModel : BaseViewModel() {
    private val comment = mutableStateOf("")
    /**
     * This is the same state object as comment, so edits through either update one value.
     */
    val commentState: MutableState<String> = comment
    /**
     * The shown event is logged once per instance, when it is created.
     */
    init {
        logFeedbackShown()
    }

    fun setComment(comment: String) {
        this.comment.value = comment
    }

    fun logCancelFlowClosed(placement: String) {
        themeRepository.authService.logEventWithValues("Cancel flow closed", mapOf("placement" to placement), amplitudes)
    }

    fun logFeedbackClicked() {
        // Text that is blank after trimming is logged as "none"; input of "  too pricey " is
        // logged as "too pricey".
        val text = comment.value.trim().ifEmpty { null }
        themeRepository.authService.logEventWithValues("Cancel surway feedback screen clicked", mapOf("response" to (text ?: "none")), amplitudes)
    }

    fun logFeedbackShown() {
        themeRepository.authService.logEvent("Cancel surway feedback screen shown", amplitudes)
    }
}
