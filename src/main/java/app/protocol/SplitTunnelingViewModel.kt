/*
 * Backs a split-tunneling screen. It loads the installed apps and marks each one enabled when its
 * package is in the set for the current routing mode. Mode 0 reads the excluded-package set and
 * any other mode reads the included set. The resulting list is published through appsState. The
 * init block runs observeStateChanges, which fills appList through loadPackageList; after that,
 * searchApps and loadAppList work on the same AppEntry objects. Each public action reads the mode
 * with repository.alreTiaModeFlow().first() when it starts, and most of them also send analytics
 * events through themeRepository.
 */
package app.protocol

import analytics.AnalyticsProvider
import android.content.Context
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.core.AppEntry
import app.error.onSuccessOrFailure
import app.vpn2.AppListHandler
import app.vpn2.ExcludePackageUseCase
import app.vpn2.PackageRoutingUseCase
import app.files.AppInfoSource
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SplitTunnelingViewModel(
    private val context: Context,
) : BaseViewModel(), KoinComponent {
    private val repository by inject<VpnConfigGateway>()
    private val stateRepository by inject<AppListHandler>()
    private val actionRepository by inject<ExcludePackageUseCase>()
    private val flowRepository by inject<PackageRoutingUseCase>()
    private val appInfoSource by inject<AppInfoSource>()

    /**
     * Holds the list the UI shows, which is either the full sorted list or a search subset; its
     * elements are the same AppEntry instances held in appList.
     */
    private val _appsFlow = MutableStateFlow<List<AppEntry>>(emptyList())
    /**
     * Because collection starts eagerly, this holds -1 until the repository's mode flow first
     * emits.
     */
    val filteredAppsFlow: StateFlow<Int> =
        repository.alreTiaModeFlow().stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            -1
        )
    val appsState: StateFlow<List<AppEntry>> get() = _appsFlow

    /**
     * Set only from the use-case callbacks in addAppToAlreTia and removeAppFromAlreTia, to the
     * enable value the caller passed.
     */
    private val _loading = MutableStateFlow(false)
    val vpnEnabledState: StateFlow<Boolean> get() = _loading

    /**
     * Replays the latest mode to each new subscriber, but unlike filteredAppsFlow it has no value
     * until the mode flow first emits.
     */
    val filterFlow: SharedFlow<Int> = repository.alreTiaModeFlow().shareIn(
        viewModelScope,
        SharingStarted.Eagerly,
        1
    )

    /**
     * Channel() has no buffer, so trySend in loadAppList hands forceEnable only to a refreshFlow
     * collector that is waiting at that moment; otherwise the send fails without suspending.
     */
    private val updateChannel = Channel<Boolean>()
    val refreshFlow: Flow<Boolean> = updateChannel.receiveAsFlow()

    /**
     * appList is the full list from the last loadPackageList; filterAppList is assigned the same
     * list object there, so searchUpdatedList shows every app.
     */
    private var appList: MutableList<AppEntry> = mutableListOf()
    private var filterAppList: MutableList<AppEntry> = mutableListOf()

    init {
        observeStateChanges()
    }

    /**
     * Orders by label regardless of case by comparing uppercase forms; compareValues places a null
     * label before any non-null one.
     */
    private class LabelComparator : Comparator<AppEntry> {
        override fun compare(o1: AppEntry, o2: AppEntry): Int {
            return compareValues(
                o1.label?.uppercase(),
                o2.label?.uppercase()
            )
        }
    }

    /**
     *  Refresh the Include/Exclude state of the apps for the current routing mode and re-sort them
     */
    private suspend fun loadAppList(forceEnable: Boolean) {
        // Mode 0 selects the excluded set and every other value selects the included set.
        val filterType: Int = repository.alreTiaModeFlow().first()
        val filterSet = if (filterType == 0)
            repository.excludedAppsFlow().first()
        else
            repository.includedAppsFlow().first()

        // Only the entries currently shown are re-marked here, and a null set marks all of them
        // disabled.
        for (pack in _appsFlow.value) {
            pack.enabled = filterSet?.contains(pack.applicationInfo.packageName) ?: false
        }

        /*
         * Sort apps by their label first and then if they are included or excluded
         */
        var sortedAppList = _appsFlow.value.toMutableList()
            .sortedWith(LabelComparator())

        // sortedWith is stable, so the alphabetical order survives within each group. For example,
        // b (enabled), A and c (enabled) become A, b, c after the first sort and b, c, A after
        // ranking.
        sortedAppList = sortedAppList.sortedWith { p1, p2 ->
            compareValues(sortRank(p1.enabled), sortRank(p2.enabled))
        }

        _appsFlow.value = sortedAppList
        // Re-marks the backing lists as well, so entries hidden by a search carry the current
        // state when the search is cleared.
        for (appEntry in appList)
            appEntry.enabled = filterSet?.contains(appEntry.applicationInfo.packageName) ?: false
        for (appEntry in filterAppList)
            appEntry.enabled = filterSet?.contains(appEntry.applicationInfo.packageName) ?: false
        // Sent after _appsFlow is updated, so a waiting collector sees the new list together with
        // forceEnable.
        updateChannel.trySend(forceEnable)
        reportSplitTunnelingActivated(filterType)
    }

    /**
     *  Update the UI app list with the filtered app list
     */
    private suspend fun searchUpdatedList() {
        // filterAppList is the same object as appList, so this restores the full list in its
        // stored order.
        _appsFlow.emit(filterAppList)
    }

    /**
     *  Filter the app list based on the label containing the String [searchString]
     */
    private suspend fun updatedSearchList(searchString: String) {
        val localList = mutableListOf<AppEntry>()
        for (applicationEntity in appList) {
            // Matches against the label loaded from the PackageManager at this point, not the
            // stored AppEntry.label; matching ignores case and keeps appList order.
            val label = applicationEntity
                .applicationInfo
                .loadLabel(context.packageManager)

            if (label.contains(searchString, true))
                localList.add(applicationEntity)
        }
        _appsFlow.emit(localList)
    }

    private fun loadPackageList(filterSet: Set<String>?) {
        val appList = mutableListOf<AppEntry>()
        val packages = appInfoSource.getInstalledApps {}
        for (pacInfo in packages) {
            appList.add(
                AppEntry(
                    applicationInfo = pacInfo,
                    enabled = filterSet?.contains(pacInfo.packageName) ?: false,
                    label = pacInfo.loadLabel(context.packageManager).toString()
                )
            )
        }
        // Ranks enabled apps first but does not sort by label here, so within each group the apps
        // keep the order getInstalledApps returned.
        val sortedAppList = appList.toMutableList().sortedWith { p1, p2 ->
            compareValues(sortRank(p1.enabled), sortRank(p2.enabled))
        }
        _appsFlow.value = sortedAppList
        // toMutableList copies the list but not its entries, so _appsFlow and appList share the
        // same AppEntry objects.
        this.appList = sortedAppList.toMutableList()
        filterAppList = this.appList
    }

    /**
     *  Enabled apps rank before disabled ones
     */
    fun sortRank(value: Boolean): Int {
        return if (value)
            0
        else
            1
    }

    fun removeAppFromAlreTia(
        packageName: String,
        enable: Boolean,
        label: String?,
    ) {
        // Sends the package together with the mode read at launch; the handler passed to
        // onSuccessOrFailure sets _loading to enable.
        viewModelScope.launch(scopeContext) {
            val filterType: Int = repository.alreTiaModeFlow().first()
            logAppRemoved(filterType, label)
            flowRepository.execute(
                PackageRoutingUseCase.PackageRoutingRequest(
                    packageName,
                    filterType
                )
            ).await().onSuccessOrFailure({
                _loading.value = enable
            })
        }
    }

    fun addAppToAlreTia(
        packageName: String,
        enable: Boolean,
        label: String?,
    ) {
        viewModelScope.launch(scopeContext) {
            val filterType: Int = repository.alreTiaModeFlow().first()
            logAppAdded(filterType, label)
            // Reads the mode a second time for the request instead of reusing filterType.
            val filterType2: Int = repository.alreTiaModeFlow().first()
            actionRepository.execute(
                ExcludePackageUseCase.ExcludePackageRequest(
                    packageName,
                    filterType2
                )
            ).await().onSuccessOrFailure({
                _loading.value = enable
            })
        }
    }

    fun setTunnelingEnabled(
        forceEnable: Boolean = false
    ) {
        viewModelScope.launch {
            val filterType: Int = repository.alreTiaModeFlow().first()
            // The click event names the mode being switched to: from 0 the event is route via VPN,
            // and from anything else it is bypass VPN.
            if (filterType == 0) {
                logEvent("split_tunneling_route_via_vpn_clicked")
            } else {
                logEvent("split_tunneling_bypass_vpn_clicked")
            }
            // Mode 0 becomes 1, and every other value, including -1, becomes 0.
            repository.setSplitTunnelingMode(if (filterType == 0) 1 else 0)
            // Re-marks and re-sorts the entries against whatever mode loadAppList reads from the
            // repository.
            loadAppList(forceEnable)
        }
    }

    /**
     * Applies the ticked apps under the current routing mode, which stays as it is: the entries are
     * marked again against that mode's package set.
     */
    fun applyTunnelingChanges() {
        viewModelScope.launch {
            loadAppList(false)
        }
    }

    fun searchApps(query: String) {
        viewModelScope.launch(scopeContext) {
            // An empty query restores the full list; any other text filters appList by label.
            if (query.isEmpty()) {
                searchUpdatedList()
            } else {
                updatedSearchList(query)
            }
        }
    }

    fun observeStateChanges() {
        viewModelScope.launch(scopeContext) {
            val filterType: Int = repository.alreTiaModeFlow().first()
            // The handler receives the package names for the mode read above and builds the list
            // between showProgress and hideProgress.
            stateRepository.execute(AppListHandler.AppListRequest(filterType)).await()
                .onSuccessOrFailure({ appState ->
                    showProgress()
                    loadPackageList(appState.packageNames)
                    hideProgress()
                })
        }
    }

    fun reportSplitTunnelingActivated(filterType: Int) {
        viewModelScope.launch {
            // Uses the filterType passed in rather than re-reading the mode, and sends the whole
            // set as its toString text.
            val array =
                if (filterType == 0) {
                    this@SplitTunnelingViewModel.repository.excludedAppsFlow()
                } else {
                    this@SplitTunnelingViewModel.repository.includedAppsFlow()
                }.first()
            themeRepository.analytics().trackWithParams(
                "split_tunneling_activated", mapOf(
                    "event_properties__split_tunneling_mode" to if (filterType == 1) "route via VPN" else "bypass VPN",
                    "event_properties__split_tunneling_app" to array.toString()
                ),
                AnalyticsProvider.KINESIS
            )
        }
    }

    /**
     * Sends two events for each addition: an Amplitude event typed include for mode 1 and exclude
     * otherwise, and a Kinesis event carrying the label, where a null label is sent empty.
     */
    fun logAppAdded(type: Int, label: String?) {
        themeRepository.analytics().trackWithParam(
            value = "App added to Split Tunneling",
            key = "Type",
            param = if (type == 1) "include" else "exclude",
            AnalyticsProvider.AMPLITUDE
        )
        themeRepository.analytics().trackWithParams(
            "split_tunneling_app_added", mapOf(
                "event_properties__split_tunneling_mode" to if (type == 1) "route via VPN" else "bypass VPN",
                "event_properties__split_tunneling_app" to (label ?: "")
            ),
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * Mirrors logAppAdded with the removal event names and the same mode-to-text mapping.
     */
    fun logAppRemoved(type: Int, label: String?) {
        themeRepository.analytics().trackWithParam(
            value = "App removed from Split Tunneling",
            key = "Type",
            param = if (type == 1) "include" else "exclude",
            AnalyticsProvider.AMPLITUDE
        )

        themeRepository.analytics().trackWithParams(
            "split_tunneling_app_removed", mapOf(
                "event_properties__split_tunneling_mode" to if (type == 1) "route via VPN" else "bypass VPN",
                "event_properties__split_tunneling_app" to (label ?: "")
            ),
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * Sends to Kinesis only, with no parameters.
     */
    fun logEvent(type: String) {
        themeRepository.analytics().trackEvent(type, AnalyticsProvider.KINESIS)
    }
}
