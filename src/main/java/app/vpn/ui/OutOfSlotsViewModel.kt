/*
 * Backs the out-of-slots and VPN main screens by exposing the IP check state and a popup location
 * as flows and sending UI events to analytics. Two actions run as coroutines in viewModelScope.
 * refreshSlots runs the slot use case with an auto-connect request and waits for it.
 * refreshVpnSlots asks the location callbacks and, on success, publishes the returned location
 * through popupFlow. The other public methods only log, through themeRepository's tracker, to
 * Amplitude, Kinesis or both, and construction itself sets the logged-in user property.
 */
package app.vpn.ui

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.location2.Location2
import app.location2.LocationCallbacks
import location.LocationGateway
import app.subscription2.ReleaseSlotUseCase
import app.ipcheck.IpChecker
import app.user2.UserGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import analytics.AnalyticsProvider

class OutOfSlotsViewModel(
    private val getSelectedLocationTvInteractor: LocationCallbacks,
    private val releaseVpnSubscriptionSlotsInteractor: ReleaseSlotUseCase,
    findIp: IpChecker,
) : BaseViewModel() {

    private val sharedSessionInternalRepository by inject<UserGateway>()
    private val userRepository by inject<LocationGateway>()

    /**
     * Starts as null, so collectors of popupFlow see null until a releaseSlots call succeeds; as a
     * StateFlow it skips a value equal to the current one, so the same location set twice emits
     * once.
     */
    private val popupAnswer = MutableStateFlow<Location2?>(null)
    /**
     * Read from findIp once at construction; ipFlow returns this same flow on every access rather
     * than asking findIp again.
     */
    private val findIpResult = findIp.checkState

    val ipFlow get() = findIpResult
    val popupFlow: StateFlow<Location2?> get() = popupAnswer

    /**
     * Runs for each new instance, so the "logged in user" property is sent again whenever the view
     * model is recreated.
     */
    init {
        logLoggedInUser()
    }

    /**
     * Waits for the use case inside viewModelScope, so the work is cancelled when the view model
     * is cleared; the awaited result is not read.
     */
    fun refreshSlots() {
        viewModelScope.launch {
            val request = releaseVpnSubscriptionSlotsInteractor.execute(AutoConnectRequest())
            request.await()
        }
    }

    /**
     * Maps the flag to the enterType param: true sends "initial", false sends "return".
     */
    fun onMainScreenShown(isInitiallyOpened: Boolean) {
        val enterType = if (isInitiallyOpened) "initial" else "return"
        themeRepository.tracker().logEventWithParam(
            "Main screen shown",
            "enterType",
            enterType,
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun onLocationsListClicked() {
        themeRepository.tracker().logEvent("locations_list_clicked", AnalyticsProvider.KINESIS)
    }

    /**
     * Sends one Amplitude event and one Kinesis event; placement goes only into the Kinesis
     * property event_properties__initial_screen.
     */
    fun onHomeClicked(placement: String) {
        themeRepository.tracker().logEvent("Home button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().logEventWithProperties(
            "navigation_vpn_clicked",
            mapOf("event_properties__initial_screen" to placement),
            AnalyticsProvider.KINESIS
        )
    }

    fun onVpnScreenShown() {
        themeRepository.tracker().logEvent("vpn_screen_shown", AnalyticsProvider.KINESIS)
    }

    /**
     * isUserActionNeeded is passed unchanged into the LocationCallbacks request built in
     * releaseSlots.
     */
    fun refreshVpnSlots(isUserActionNeeded: Boolean) {
        viewModelScope.launch {
            releaseSlots(isUserActionNeeded)
        }
    }

    /**
     * Suspends until the location request completes; on success the result's location goes to
     * popupAnswer, and on failure popupAnswer keeps its previous value because nothing else writes
     * it.
     */
    private suspend fun releaseSlots(isUserActionNeeded: Boolean) {
        val request =
            getSelectedLocationTvInteractor.execute(LocationCallbacks.Request(isUserActionNeeded))
        val result = request.await()
        // Only the success callback is given; the failure one keeps its default
        result.onSuccessOrFailure({
            popupAnswer.value = it.location
        })
    }

    fun onMyAccountClicked() {
        themeRepository.tracker().logEvent("My account button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun onPickPlanClicked() {
        themeRepository.tracker().logEvent("Pick a plan button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun onInterruptClicked() {
        themeRepository.tracker().logEvent("Interrupt button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun onOutOfSlotsShown() {
        themeRepository.tracker().logEvent("Out of slots shown", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().logEvent("out_of_slots_popup_shown", AnalyticsProvider.KINESIS)
    }

    fun onContinueClicked() {
        themeRepository.tracker().logEvent("Continue button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun onSkippedPremium() {
        themeRepository.tracker().logEvent("Skipped premium screen", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * The raw answer always goes to Amplitude; a Kinesis event follows only for the three exact
     * strings below, so any other text, such as "Cancel", is logged to Amplitude alone.
     */
    fun onOutOfSlotsAnswer(answer: String) {
        themeRepository.tracker().logEventWithParam(
            "Out of slots pressed",
            "answer",
            answer,
            AnalyticsProvider.AMPLITUDE
        )
        // Matching is exact and case-sensitive, and with no else branch an unmatched answer adds
        // no second event.
        when (answer) {
            "Buy more slots" -> themeRepository.tracker()
                .logEvent("out_of_slots_popup_buy_more_clicked", AnalyticsProvider.KINESIS)
            "Manage all your devices" -> themeRepository.tracker()
                .logEvent("out_of_slots_popup_manage_devices_clicked", AnalyticsProvider.KINESIS)
            "Logout all other devices" -> themeRepository.tracker()
                .logEvent("out_of_slots_popup_logout_devices_clicked", AnalyticsProvider.KINESIS)
        }
    }

    fun onUpgradePopupShown(reason: String) {
        themeRepository.tracker().logEventWithProperties(
            "upgrade_popup_shown",
            mapOf("event_properties__reason_of_upgrade" to reason),
            AnalyticsProvider.KINESIS
        )
    }

    fun onRenewAccessClicked() {
        themeRepository.tracker().logEvent("Renew access clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().logEvent("upgrade_popup_continue_clicked", AnalyticsProvider.KINESIS)
    }

    fun onLocationClicked() {
        themeRepository.tracker().logEvent("Location button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun onSettingsClicked() {
        themeRepository.tracker().logEvent("Settings button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().logEvent("navigation_settings_clicked", AnalyticsProvider.KINESIS)
    }

    fun onUpgradeBannerShown() {
        themeRepository.tracker().logEvent("upgrade_banner_shown", AnalyticsProvider.KINESIS)
    }

    fun onUpgradeClicked() {
        themeRepository.tracker().logEvent("Upgrade button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().logEvent("upgrade_banner_clicked", AnalyticsProvider.KINESIS)
    }

    fun logLoggedInUser() {
        themeRepository.tracker().setUserProperty("logged in user", "yes", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * true is logged as "granted", false as "not_granted".
     */
    fun onVpnPopupAnswer(isAccessGranted: Boolean) {
        themeRepository.tracker().logEventWithParam(
            "VPN popup pressed",
            "answer",
            if (isAccessGranted) "granted" else "not_granted",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun onVpnPopupShown() {
        themeRepository.tracker().logEvent("VPN popup shown", AnalyticsProvider.AMPLITUDE)
    }

    fun onDetailsClicked() {
        themeRepository.tracker().logEvent("Details clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().logEvent("out_of_slots_banner_details_clicked", AnalyticsProvider.KINESIS)
    }

    fun onOutOfSlotsBannerShown() {
        themeRepository.tracker().logEvent("out_of_slots_banner_shown", AnalyticsProvider.KINESIS)
    }
}
