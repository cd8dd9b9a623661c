/*
 * Exposes the VPN settings screen's state as flows and sends its analytics events. Gateway flows
 * are turned into StateFlows or shared flows that start collecting as soon as the view model is
 * built, so the UI always reads a current value. These include the auto-connect location, toggles,
 * app version, a split-tunnelling summary and the paywall lock. The user-data fetch runs as a
 * coroutine in the view model's scope, and each click handler reports to one or two analytics
 * providers.
 */
package app.vpnsettings

import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.foreground.AppUtils
import app.location2.LocationGateway
import app.autoconnect.AutoConnectGateway
import cloaking.CloakingGateway
import com.domain.GetUserDataInteractor
import app.error.AutoConnectRequest
import app.result2.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import vpnconfig.VpnConfigGateway

class VpnSettingsViewModel(
    appUtilsProvider: AppUtils,
    private val locationsGateway: LocationGateway,
    autoConnectGateway: AutoConnectGateway,
    vpnConfigGateway: VpnConfigGateway,
    private val cloakingGateway: CloakingGateway,
    private val getUserDataInteractor: GetUserDataInteractor,
) : BaseViewModel() {
    // Falls back to the preferred location, then to the default one, when no auto-connect location is set
    val autoConnectState = autoConnectGateway.locationFlow()
        .map {
            // Each emission reads the current value of each fallback flow, suspending until that
            // flow emits, so a later change to the preferred location alone does not re-emit.
            // Until the first emission the state is null.
            it ?: (locationsGateway.preferredLocationFlow().first()
                ?: locationsGateway.defaultLocationFlow().first())
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * A null from the gateway is shown as disabled, and false is also the value before the first
     * emission.
     */
    val autoConnectEnabled = autoConnectGateway.enabledFlow()
        .map { it ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val appLaunchEnabled = autoConnectGateway.modeFlow()
        .map { it ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Read once when the view model is built, so this never changes afterwards.
     */
    val appVersion = flowOf(appUtilsProvider.appVersion().toString())
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The summary is rebuilt whenever any of the four flows emits. When the feature is disabled,
     * mode -1 with count 0 is reported. Mode 0 counts excluded apps and any other mode counts
     * included apps. For example, with mode 1 and three included apps the result is
     * SettingsSummary(1, 3), and a null list counts as 0. The replay of 1 hands late subscribers
     * the last summary, but there is no initial value.
     */
    val settingsSummary = combine(
        vpnConfigGateway.excludedAppsFlow(),
        vpnConfigGateway.includedAppsFlow(),
        vpnConfigGateway.alreTiaModeFlow(),
        vpnConfigGateway.alreTiaEnabledFlow()
    ) { excludedApps, includedApps, mode, enabled ->
        if (!enabled) SettingsSummary(-1, 0) else if (mode == 0) SettingsSummary(
            mode,
            excludedApps?.size ?: 0
        ) else SettingsSummary(mode, includedApps?.size ?: 0)
    }.flowOn(Dispatchers.IO)
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /** The VPN features open the paywall instead while the app runs on the free (freemium) configs. */
    val isLocked = vpnConfigGateway.freemiumFlow().stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // Runs once per view model instance, so the event is sent each time a new one is created.
        trackSettingsShown()
    }

    fun trackSettingsShown() {
        themeRepository.tracker().trackEvent("vpn_settings_screen_shown", AnalyticsProvider.KINESIS)
    }

    /**
     * Runs in viewModelScope, so it is cancelled with the view model. Any non-Success response
     * yields an empty string.
     */
    suspend fun fetchUserData(): String {
        return viewModelScope.async {
            val response = getUserDataInteractor(AutoConnectRequest()).await()
            val result = response as? Success<GetUserDataInteractor.Response> ?: return@async ""
            result.value.data
        }.await()
    }

    /**
     * This and the other click handlers send a readable event name to Amplitude and a snake_case
     * name to Kinesis.
     */
    fun trackSplitTunnelingClicked() {
        themeRepository.tracker().trackEvent("Split Tunneling settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("split_tunneling_settings_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackAutoConnectClicked() {
        themeRepository.tracker().trackEvent("Auto-Connect settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("auto_connect_settings_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackKillSwitchPopupClosed() {
        themeRepository.tracker().trackEvent("VPN Protocol pop-up close", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("native_kill_switch_popup_close_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackKillSwitchPopupContinued() {
        themeRepository.tracker().trackEvent("VPN Protocol pop-up continue clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("native_kill_switch_popup_continue_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackKillSwitchPopupShown() {
        themeRepository.tracker().trackEvent("VPN Protocol pop-up shown", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("native_kill_switch_popup_shown", AnalyticsProvider.KINESIS)
    }

    fun trackKillSwitchClicked() {
        themeRepository.tracker().trackEvent("Native Kill Switch settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("native_kill_switch_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackProtocolClicked() {
        themeRepository.tracker().trackEvent("VPN Protocol settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("vpn_settings_protocol_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackNativeKillSwitch(value: String) {
        // Sets a user property, not an event, and only on Amplitude.
        themeRepository.tracker().setUserProperty("native kill-switch", value, AnalyticsProvider.AMPLITUDE)
    }

    /**
     * Each call starts a new eager collection that lasts as long as viewModelScope, and the
     * returned flow reads false until cloaking emits.
     */
    fun getCloakingStarted(): StateFlow<Boolean> = cloakingGateway.cloakingStarted().stateIn(
        viewModelScope, SharingStarted.Eagerly, false
    )
}
