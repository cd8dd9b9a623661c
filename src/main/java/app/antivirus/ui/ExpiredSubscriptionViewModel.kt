package app.antivirus.ui

import androidx.lifecycle.viewModelScope
import app.payment.screen.PaymentScreenViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.SharingStarted
import analytics.AnalyticsProvider
import shield.ShieldSubscriptionGateway
import app.user2.UserGateway

class ExpiredSubscriptionViewModel(
    private val subscriptionGateway: ShieldSubscriptionGateway,
    userGateway: UserGateway,
) : PaymentScreenViewModel(screen = "antivirus expired subscription screen android") {

    /**
     * Holds 0 until the gateway emits a subscription status.
     */
    val subscriptionState = subscriptionGateway.subscriptionStatus()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Holds null until the first user value arrives.
     */
    val userState = userGateway.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // A new state flow is created on every access
    val antivirusSlotsState
        get() = subscriptionGateway.antivirusSlots()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The refresh runs in viewModelScope, so cancelling the caller stops only the await. Returns
     * true once the refresh finishes, and await rethrows any failure from it.
     */
    suspend fun refreshSubscription() = viewModelScope.async {
        subscriptionGateway.refresh(0)
        true
    }.await()

    /**
     * Both events are sent only to Amplitude.
     */
    fun trackManageDevicesClicked() {
        themeRepository.analyticsTracker().trackEvent(
            "Manage all your devices button clicked",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackOutOfSlotsShown() {
        themeRepository.analyticsTracker().trackEvent(
            "Out of antivirus slots pop-up shown",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }
}
