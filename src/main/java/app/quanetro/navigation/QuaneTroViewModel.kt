/*
 * Exposes user and subscription state to the UI as StateFlows held in viewModelScope, and logs a
 * dialog-shown analytics event. Both observe methods give null until the gateway's flow first
 * emits.
 */
package app.quanetro.navigation

import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.user2.UserGateway
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import basesubscription.BaseSubscriptionGateway

class QuaneTroViewModel(
    private val userGateway: UserGateway,
    private val baseSubscriptionGateway: BaseSubscriptionGateway,
) : BaseViewModel() {

    /**
     * Each call builds a new eagerly started StateFlow, which keeps collecting until the view
     * model is cleared.
     */
    fun observeSubscription() =
        baseSubscriptionGateway.observeSubscription()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun observeUser() = userGateway.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Sends the event only to the Amplitude provider, with Type set to breach alert.
     */
    fun trackDialogShown() {
        themeRepository.analytics().logEventWithValues(
            "User dialog shown",
            mapOf("Type" to "breach alert"),
            arrayOf(AnalyticsProvider.AMPLITUDE),
        )
    }
}
