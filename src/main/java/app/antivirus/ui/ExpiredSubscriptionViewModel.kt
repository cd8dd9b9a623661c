/*
 * Holds the state shown on the expired antivirus subscription screen and logs its analytics
 * events. Subscription status, user and slot flows from the gateways are turned into state flows
 * in the view model scope and started eagerly, so they collect from creation and not only while
 * observed. The three tracking methods each log one fixed event name through the inherited
 * themeRepository's analytics, sent only to the Amplitude provider.
 */
package app.antivirus.ui

import androidx.lifecycle.viewModelScope
import app.payment.screen.PaymentScreenViewModel
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.SharingStarted
import analytics.AnalyticsProvider
import shield.ShieldSubscriptionGateway
import app.user2.UserGateway

class ExpiredSubscriptionViewModel(
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    userGateway: UserGateway,
) : PaymentScreenViewModel(screenName = "antivirus expired subscription screen android") {

    /**
     * Reads 0 until the gateway's subscription status flow emits its first value, so observers
     * must treat 0 as not yet loaded.
     */
    val subscriptionState = shieldSubscriptionGateway.subscriptionStatus()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Null until the user flow emits, so readers see no user before the first value arrives.
     */
    val userState = userGateway.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // A new state flow is created on every access
    val antivirusSlotsState
        get() = shieldSubscriptionGateway.observeSlot()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The plans loaded again from the server (the base's refresh, which stores the shield plan too). */
    public override fun refreshSubscription() = super.refreshSubscription()

    /**
     * The event name strings are sent as written, so renaming one starts a separate event in
     * analytics.
     */
    fun trackManageDevicesClicked() {
        themeRepository.analytics().logEvent(
            "Manage all your devices button clicked",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackSupportClicked() {
        themeRepository.analytics().logEvent(
            "Out of antivirus slots contact support clicked",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackOutOfSlotsShown() {
        themeRepository.analytics().logEvent(
            "Out of antivirus slots pop-up shown",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }
}
