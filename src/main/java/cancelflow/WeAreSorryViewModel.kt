package cancelflow

import app.base.BaseViewModel

/**
 * The last step of the cancel flow: the user leaves it, or goes on to the store's subscription
 * page, where the subscription is cancelled.
 */
class WeAreSorryViewModel : BaseViewModel() {

    fun trackFlowClosed(placement: String) {
        themeRepository.authService.logEventWithValues("Cancel flow closed", mapOf("placement" to placement), amplitudes)
    }
}
