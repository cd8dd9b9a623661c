package app.ui.vpnprotocol

import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.location2.Location2
import app.location2.LocationGateway
import app.autoconnect.AutoConnectGateway
import app.dialog.DialogState
import app.navigation.NavigationRoutes.Companion.routeName
import com.constant.NavigationType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * View model for the VPN protocol screen.
 */
class VpnProtocolViewModel(
    private val locationsGateway: LocationGateway,
    private val autoConnectGateway: AutoConnectGateway,
) : BaseViewModel() {
    /**
     * Auto-connect location; when unset, falls back to the location gateway's locations.
     */
    val conflictFlow: StateFlow<Location2?> = LocationFlowMapper(autoConnectGateway.locationFlow(), this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Auto-connect flag, false when unset.
     */
    val autoConnectFlow: StateFlow<Boolean> = AutoConnectFlow(autoConnectGateway.enabledFlow())
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Provides the shared locations list.
     */
    val locationsFlow = locationsGateway.selectedLocationFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Reports that the double VPN conflict popup was closed.
     */
    fun onDoubleVpnConflictClosed() {
        themeRepository.tracker().trackEvent("double_vpn_conflict_popup_close_clicked", AnalyticsProvider.KINESIS)
    }
    /**
     * Reports that continue was clicked on the double VPN conflict popup.
     */
    fun onDoubleVpnConflictContinueClicked() {
        themeRepository.tracker().trackEvent("double_vpn_conflict_popup_continue_clicked", AnalyticsProvider.KINESIS)
    }
    /**
     * Reports that the double VPN conflict popup was shown.
     */
    fun onDoubleVpnConflictShown() {
        themeRepository.tracker().trackEvent("double_vpn_conflict_popup_shown", AnalyticsProvider.KINESIS)
    }
    /**
     * Reports that the Shadowsocks popup was activated.
     */
    fun onShadowsocksPopupActivated() {
        // The same action goes to both providers under different event names, so a rename must
        // touch both lines to keep them paired.
        themeRepository.tracker().trackEvent("VPN Protocol Shadowsocks pop-up activated", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("shadowsocks_popup_activate_clicked", AnalyticsProvider.KINESIS)
    }
    /**
     * Reports that the Shadowsocks popup was closed.
     */
    fun onShadowsocksPopupClosed() {
        themeRepository.tracker().trackEvent("VPN Protocol Shadowsocks pop-up closed", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("shadowsocks_popup_close_clicked", AnalyticsProvider.KINESIS)
    }
    /**
     * Reports that the Shadowsocks popup was shown.
     */
    fun onShadowsocksPopupShown() {
        themeRepository.tracker().trackEvent("VPN Protocol Shadowsocks pop-up shown", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("shadowsocks_popup_shown", AnalyticsProvider.KINESIS)
    }
    /**
     * Records Shadowsocks as the selected protocol.
     */
    fun onShadowsocksProtocolSelected() {
        // This sets a user property on Amplitude only. No Kinesis event is sent for a protocol
        // selection.
        themeRepository.tracker().setUserProperty("protocol", "Shadowsocks", arrayOf(AnalyticsProvider.AMPLITUDE))
    }
    /**
     * Reports that the VPN protocol screen was shown, with the screen it was opened from.
     */
    fun showVpnProtocolScreen(launchType: NavigationType) {
        // launchType is recorded as its route name, not as the enum value.
        themeRepository.tracker().logEventWithValues(
            "vpn_protocol_screen_shown",
            mapOf("event_properties__initial_screen" to routeName(launchType)),
            arrayOf(AnalyticsProvider.KINESIS),
        )
    }

    /**
     * Replaces a missing location with the first value of the gateway's fallback flows.
     */
    private class LocationStreamCollector(
        private val downstream: FlowCollector<Location2?>,
        private val viewModel: VpnProtocolViewModel,
    ) : FlowCollector<Location2?> {
        /**
         * Emits the value, or the first fallback location when the value is null.
         */
        override suspend fun emit(value: Location2?) {
            // The fallback order is the source value, then the first last location, then the first
            // default location. The result is still null when both lookups give null. Every null
            // from the source repeats both lookups. first() suspends until a gateway flow emits,
            // and throws if that flow completes without a value.
            downstream.emit(
                value ?: viewModel.locationsGateway.storedLocationFlow().first() ?: viewModel.locationsGateway.defaultLocationFlow().first(),
            )
        }
    }

    /**
     * Wraps the source flow with [LocationStreamCollector].
     */
    private class LocationFlowMapper(
        private val source: Flow<Location2?>,
        private val viewModel: VpnProtocolViewModel,
    ) : Flow<Location2?> {
        /**
         * Collects the source through a [LocationStreamCollector].
         */
        override suspend fun collect(collector: FlowCollector<Location2?>) {
            // The next source value is not handled until the fallback lookup for the current one
            // returns, so a slow gateway delays every later location.
            source.collect(LocationStreamCollector(collector, viewModel))
        }
    }

    /**
     * Maps null values of the source to false.
     */
    private class AutoConnectFlow(
        private val source: Flow<Boolean?>,
    ) : Flow<Boolean> {
        /**
         * Collects the source, emitting false for null values.
         */
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Null and false both become false, so collectors cannot tell an unset flag from a
            // disabled one.
            source.collect { value ->
                collector.emit(value ?: false)
            }
        }
    }
}
