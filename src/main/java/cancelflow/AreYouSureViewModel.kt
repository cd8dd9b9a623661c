package cancelflow

import app.base.BaseViewModel

/**
 * The first step of the cancel flow: the user keeps premium or goes on to the reasons.
 */
class AreYouSureViewModel : BaseViewModel() {

    fun trackFlowClosed(placement: String) {
        themeRepository.authService.logEventWithValues("Cancel flow closed", mapOf("placement" to placement), amplitudes)
    }

    fun trackConfirmClicked() {
        themeRepository.authService.logEventWithValues("Cancel flow confirm clicked", emptyMap<String, Any>(), amplitudes)
    }
}
