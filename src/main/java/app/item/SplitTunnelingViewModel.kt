/*
 * Backs a split tunneling screen that lists launchable installed apps, marks which ones belong to
 * the current mode's package set, and routes user toggles, searches and mode switches to the VPN
 * configuration use cases. The full app list lives in allApps, and appsState holds the subset
 * shown to Compose, either all of it or the result of the current text filter. Mode and enabled
 * flags come from the gateway as eagerly started StateFlows, so their value can be read
 * synchronously at any time. Most user actions also send analytics events, and mode 0 is treated
 * as "bypass VPN" while any other value is "route via VPN".
 */
package app.item

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider as AnalyticsTarget
import app.base.BaseViewModel
import vpnconfig.VpnConfigGateway
import app.dialog.DialogState
import app.files.AppInfoSource
import app.result2.foldResult
import app.vpn2.AppListHandler
import app.vpn2.CheckVpnState
import app.vpn2.ExcludePackageUseCase
import app.vpn2.PackageRoutingUseCase
import apps.filterLaunchableApps
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale
import org.koin.core.component.KoinComponent

class SplitTunnelingViewModel(
    private val vpnConfigGateway: VpnConfigGateway,
    private val getAlreTiaApplicationsInteractor: AppListHandler,
    private val addDisallowedApplicationInteractor: ExcludePackageUseCase,
    private val addAllowedApplicationInteractor: PackageRoutingUseCase,
    private val setSplitTunnelingInteractor: CheckVpnState,
    private val appInfoSource: AppInfoSource,
    private val context: Context,
) : BaseViewModel(), KoinComponent {

    /**
     * Snapshot list that Compose observes; it is always rebuilt from allApps, either in full or
     * filtered by the current query.
     */
    private val appsState = mutableStateListOf<AppItemCompose>()

    val apps: List<AppItemCompose>
        get() = appsState

    private val enabledState = MutableStateFlow(false)
    /**
     * Master list in display order (selected apps first); filtering and resetting read from it,
     * and toggles update it by package name so the selection survives a filter change.
     */
    private var allApps: MutableList<AppItemCompose> = mutableListOf()

    /**
     * Holds -1 until the gateway emits, so code that reads it early sees neither mode 0 nor a real
     * mode.
     */
    val modeFlow: StateFlow<Int> = vpnConfigGateway.alreTiaModeFlow().stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = -1,
    )

    /**
     * Set of packages for the current mode; it can become null when the gateway emits null, and
     * every reader treats null as "nothing selected".
     */
    var selectedPackages: Set<String>? = emptySet()
        private set
    private var query = ""

    val enabledStateFlow: StateFlow<Boolean>
        get() = enabledState

    val splitTunnelingEnabledFlow: StateFlow<Boolean> =
        vpnConfigGateway.alreTiaEnabledFlow().stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false,
        )

    /**
     * Any mode other than 0, including the initial -1, is reported as "route via VPN".
     */
    private val modeLabel: String
        get() = if (modeFlow.value == 0) "bypass VPN" else "route via VPN"

    /**
     * Logs the screen view and starts the first app list load as soon as the view model is
     * created.
     */
    init {
        trackScreenShown()
        viewModelScope.launch {
            refreshSplitTunnelingApps()
        }
    }

    fun trackReconnectCanceled() {
        themeRepository.analytics().logEvent("Reconnect to ExampleVPN canceled", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEvent("reconnect_to_vpn_banner_cancel_clicked", AnalyticsTarget.KINESIS)
    }

    fun trackReconnectBannerShown() {
        themeRepository.analytics().logEvent("Reconnect to ExampleVPN banner shown", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEvent("reconnect_to_vpn_banner_shown", AnalyticsTarget.KINESIS)
    }

    fun trackRemoveAppClicked() {
        themeRepository.analytics().logEvent("Split Tunneling remove app clicked", AnalyticsTarget.AMPLITUDE)
    }

    fun trackRouteViaVpnClicked() {
        themeRepository.analytics().logEvent("Route via VPN clicked", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEvent("split_tunneling_route_via_vpn_clicked", AnalyticsTarget.KINESIS)
    }

    /**
     * Reads the included set; when it is null or empty it picks included again for any mode except
     * 0 and the excluded set for mode 0, then logs the mode label together with the chosen set's
     * toString().
     */
    fun trackSplitTunnelingActivated() {
        viewModelScope.launch {
            this@SplitTunnelingViewModel.setActivePackages(
                vpnConfigGateway.includedAppsFlow().first(),
            )
            val list = selectedPackages
            var shouldLoadDefault = false
            if (list == null || list.isEmpty()) {
                shouldLoadDefault = true
            }
            if (shouldLoadDefault) {
                if (modeFlow.value != 0) {
                    this@SplitTunnelingViewModel.setActivePackages(
                        vpnConfigGateway.includedAppsFlow().first(),
                    )
                } else {
                    this@SplitTunnelingViewModel.setActivePackages(
                        vpnConfigGateway.excludedAppsFlow().first(),
                    )
                }
            }
            themeRepository.analytics().logEventWithProperties(
                "split_tunneling_activated",
                mapOf(
                    "event_properties__split_tunneling_mode" to modeLabel,
                    "event_properties__split_tunneling_app" to selectedPackages.toString(),
                ),
                AnalyticsTarget.KINESIS,
            )
        }
    }

    fun trackScreenShown() {
        themeRepository.analytics().logEvent("split_tunneling_screen_shown", AnalyticsTarget.KINESIS)
    }

    fun trackSwitcherClicked(enabled: Boolean) {
        themeRepository.analytics().logEvent("Split Tunneling switcher clicked", AnalyticsTarget.AMPLITUDE)
        val string = if (enabled) "on" else "off"
        themeRepository.analytics().logEventWithProperties(
            "split_tunneling_clicked",
            mapOf(
                "event_properties__feature_on_off" to string,
            ),
            AnalyticsTarget.KINESIS,
        )
    }

    /**
     * Replaces the stored set without touching the app list; only loadApps also re-marks the
     * items.
     */
    fun setActivePackages(set: Set<String>?) {
        selectedPackages = set
    }

    fun onStateChanged(state: DialogState) {
        showDialog(state)
    }

    fun trackSplitTunnelingValue(value: String) {
        themeRepository.analytics().setUserProperty(
            "split-tunneling",
            value,
            AnalyticsTarget.AMPLITUDE,
        )
    }

    /**
     * Sends the on/off request. Only on success is enabledState set, and it takes the separate
     * enabled argument (false by default) rather than state; the activation event is logged
     * afterwards.
     */
    fun applySplitTunneling(state: Boolean, enabled: Boolean = false) {
        viewModelScope.launch {
            setSplitTunnelingInteractor
                .execute(CheckVpnState.Request(state)).await()
                .foldResult({
                    enabledState.value = enabled
                    trackSplitTunnelingActivated()
                })
        }
    }

    // Selected apps are ranked before unselected ones.
    fun toSortRank(enabled: Boolean) = if (enabled) 0 else 1

    /**
     * Runs PackageRoutingUseCase with the package and the mode read when the coroutine starts, and
     * on success sets enabledState to enabled.
     */
    fun addDisallowedApp(packageName: String, enabled: Boolean) {
        viewModelScope.launch(scopeContext) {
            addAllowedApplicationInteractor
                .execute(
                    PackageRoutingUseCase.PackageRoutingRequest(
                        packageName,
                        modeFlow.value,
                    ),
                )
                .await()
                .foldResult({
                    enabledState.value = enabled
                })
        }
    }

    /**
     * Runs ExcludePackageUseCase with the package and the current mode, and on success sets
     * enabledState to enabled.
     */
    fun addAllowedApp(packageName: String, enabled: Boolean) {
        viewModelScope.launch(scopeContext) {
            addDisallowedApplicationInteractor.execute(
                ExcludePackageUseCase.ExcludePackageRequest(
                    packageName,
                    modeFlow.value,
                ),
            )
                .await()
                .foldResult({
                    enabledState.value = enabled
                })
        }
    }

    /**
     * A repeated mode is ignored, so no write, reload or event happens; otherwise the mode is
     * saved before loadApps reads the set that belongs to it.
     */
    fun setSplitTunnelingMode(mode: Int) {
        viewModelScope.launch {
            if (mode == modeFlow.value) return@launch
            vpnConfigGateway.setSplitTunnelingMode(
                mode
            )
            loadApps(mode)
            trackSplitTunnelingActivated()
        }
    }

    /**
     * Mode 0 loads the excluded set and any other mode loads the included set, then every item's
     * select flag is recomputed against it.
     */
    private suspend fun loadApps(state: Int) {
        this.selectedPackages =
            if (state != 0) vpnConfigGateway.includedAppsFlow()
                .first() else vpnConfigGateway.excludedAppsFlow().first()
        for (elem in allApps) {
            elem.select = selectedPackages?.contains(elem.applicationInfo.packageName) ?: false
        }
        // Two passes: sort by name, then a stable sort by rank. For example, b (selected), A and c
        // (selected) become A, b, c, and then b, c, A, so each group stays alphabetical.
        val sorted = allApps.toMutableList()
        sorted.sortWith(
            LabelComparator(),
        )
        sorted.sortWith(
            object : Comparator<AppItemCompose> {
                override fun compare(first: AppItemCompose, second: AppItemCompose): Int {
                    return compareValues(
                        toSortRank(first.select),
                        toSortRank(second.select),
                    )
                }
            },
        )
        appsState.clear()
        appsState.addAll(sorted)
        allApps = sorted
        // Reapplies an active search, so a mode switch does not show unfiltered results under a
        // non-empty query.
        if (query.isNotEmpty()) filterAppsByLabel(query)
    }

    /**
     * The index points into the visible list, which may be filtered, so allApps is matched by
     * package name instead. Both copies take the inverse of item.select.
     */
    fun toggleApp(item: AppItemCompose, index: Int, enabled: Boolean = false) {
        val copy = apps[index].copy(select = !item.select)
        if (copy.select) {
            trackAppAdded(item.name ?: "")
        } else {
            trackAppRemoved(item.name ?: "")
        }
        appsState[index] = copy
        allApps.forEachIndexed { position, app ->
            if (app.packageName == item.packageName) {
                allApps[position] = allApps[position].copy(select = !item.select)
            }
        }
        // The use case is chosen from the state before the toggle: a previously selected item goes
        // to addDisallowedApp and an unselected one goes to addAllowedApp.
        if (item.select) {
            addDisallowedApp(item.applicationInfo.packageName, enabled)
        } else {
            addAllowedApp(item.applicationInfo.packageName, enabled)
        }
    }

    /**
     * Shows progress, waits 1000 ms, then requests the package set for the mode at that moment;
     * only the success branch builds the list and hides progress.
     */
    fun refreshSplitTunnelingApps() {
        viewModelScope.launch(scopeContext) {
            showProgress()
            delay(1000)
            getAlreTiaApplicationsInteractor.execute(
                AppListHandler.AppListRequest(
                    modeFlow.value,
                ),
            ).await().foldResult({
                loadInstalledApps(it.packageNames)
                hideProgress()
            })
        }
    }

    fun searchApps(query: String) {
        viewModelScope.launch(scopeContext) {
            // Logs once when typing grows the query to exactly two characters. For example, "a" to
            // "ab" logs, while "abc" to "ab" does not because the old query was longer.
            if (query.length == 2 && this@SplitTunnelingViewModel.query.length < query.length) {
                trackSearchPerformed()
            }
            // Stored so that loadApps can reapply the filter after a reload.
            this@SplitTunnelingViewModel.query = query
            if (query.isEmpty()) {
                resetVisibleApps()
            } else {
                filterAppsByLabel(query)
            }
        }
    }

    fun trackAppAdded(appName: String) {
        themeRepository.analytics().logEvent("Split Tunneling apps added", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEventWithProperties(
            "split_tunneling_app_added",
            mapOf(
                "event_properties__split_tunneling_mode" to modeLabel,
                "event_properties__split_tunneling_app" to appName,
            ),
            AnalyticsTarget.KINESIS,
        )
    }

    /**
     * true counts as a cross click and false as a remove app click.
     */
    fun onRemoveToggled(enabled: Boolean) {
        if (enabled) {
            trackRemoveCrossClicked()
        } else {
            trackRemoveAppClicked()
        }
    }

    fun trackAppRemoved(appName: String) {
        themeRepository.analytics().logEvent("Split Tunneling apps removed", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEventWithProperties(
            "split_tunneling_app_removed",
            mapOf(
                "event_properties__split_tunneling_mode" to modeLabel,
                "event_properties__split_tunneling_app" to appName,
            ),
            AnalyticsTarget.KINESIS,
        )
    }

    fun trackSearchPerformed() {
        themeRepository.analytics().logEvent("Split Tunneling apps searched", AnalyticsTarget.AMPLITUDE)
    }

    fun trackBypassVpnClicked() {
        themeRepository.analytics().logEvent("Bypass VPN clicked", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEvent("split_tunneling_bypass_vpn_clicked", AnalyticsTarget.KINESIS)
    }

    fun trackRemoveCrossClicked() {
        themeRepository.analytics().logEvent("Split Tunneling cross clicked", AnalyticsTarget.AMPLITUDE)
    }

    fun trackReconnectApproved() {
        themeRepository.analytics().logEvent("Reconnect to ExampleVPN approved", AnalyticsTarget.AMPLITUDE)
        themeRepository.analytics().logEvent("reconnect_to_vpn_banner_approve_clicked", AnalyticsTarget.KINESIS)
    }

    private fun resetVisibleApps() {
        appsState.clear()
        appsState.addAll(allApps)
    }

    /**
     * Matches a case-insensitive substring against the label loaded from the package manager, not
     * the cached name field, and keeps the allApps order.
     */
    private fun filterAppsByLabel(label: String) {
        val matches = arrayListOf<AppItemCompose>()
        for (element in allApps) {
            val packageManager = context.packageManager
            val appLabel = element.applicationInfo.loadLabel(packageManager)
            if (appLabel.contains(label, ignoreCase = true)) {
                matches += element
            }
        }
        appsState.clear()
        appsState.addAll(matches)
    }

    /**
     * Installed apps are obtained with sortAppsByLabel as the callback and then passed through
     * filterLaunchableApps. An app is marked selected only if the non-null packageNames set
     * contains it.
     */
    private fun loadInstalledApps(packageNames: Set<String>?) {
        val items = mutableListOf<AppItemCompose>()
        for (applicationInfo in filterLaunchableApps(
            context,
            this.appInfoSource.getInstalledApps {
                sortAppsByLabel(it)
            },
        )) {
            val packageName = applicationInfo.packageName
            val packageManager = context.packageManager
            val select = packageNames?.contains(applicationInfo.packageName) ?: false
            val name = applicationInfo.loadLabel(context.packageManager).toString()
            items.add(
                AppItemCompose(
                    packageName,
                    applicationInfo,
                    packageManager,
                    select,
                    name,
                )
            )
        }
        // The stable rank sort moves selected apps to the front and keeps the incoming label order
        // within each group.
        items.sortWith(
            object : Comparator<AppItemCompose> {
                override fun compare(first: AppItemCompose, second: AppItemCompose): Int {
                    return compareValues(
                        toSortRank(first.select),
                        toSortRank(second.select),
                    )
                }
            },
        )
        appsState.clear()
        appsState.addAll(items)
        // allApps is replaced only after appsState is filled, and both hold the same items in the
        // same order.
        allApps = items
    }

    /**
     * Sorts in place, case-insensitively, and loads both labels again on every comparison.
     */
    private fun sortAppsByLabel(apps: MutableList<ApplicationInfo>) {
        val comparator = object : Comparator<ApplicationInfo> {
            override fun compare(first: ApplicationInfo, second: ApplicationInfo): Int {
                val label1 = first.loadLabel(context.applicationContext.packageManager).toString()
                val label2 = second.loadLabel(
                    context.applicationContext.packageManager,
                ).toString()
                return label1.compareTo(label2, ignoreCase = true)
            }
        }
        apps.sortWith(comparator)
    }

    /**
     * Compares names uppercased with Locale.ROOT, so the order does not depend on the device
     * locale; compareValues puts a null name before any non-null one.
     */
    class LabelComparator : Comparator<AppItemCompose> {
        override fun compare(first: AppItemCompose, second: AppItemCompose): Int {
            val name1 = first.name
            val label1 = if (name1 != null) {
                name1.uppercase(Locale.ROOT)
            } else {
                null
            }
            val name2 = second.name
            val label2 = if (name2 != null) {
                name2.uppercase(Locale.ROOT)
            } else {
                null
            }
            return compareValues(
                label1,
                label2,
            )
        }
    }
}
