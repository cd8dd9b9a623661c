/*
 * Drives VPN connecting and disconnecting for the screens, mirrors the VPN manager's state into
 * flows, stores protocol and feature settings, and logs analytics events for each step. State
 * changes arrive through a listener registered in init and removed in onCleared.
 * onConnectionStateChanged filters them, logs success or failure once per connect, and then
 * publishes the status through connectionStatus, which statusTextRes, isConnecting and the
 * connect/disconnect choices read. Connect, disconnect and reconnect work is launched in
 * externalScope, while reads and settings writes run in viewModelScope. connect() sets
 * connectStartTime, connectSucceeded and lastAutoConnectType, and the later tracking calls read
 * them; one-shot UI events go through channels or nullable state that the screen resets with the
 * consume and clear methods.
 */
package app.vpn.di

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.autoconnect.AutoConnectGateway as AutoConnectRepository
import app.autoconnect.AutoConnectBase as GetAutoConnectLocationUseCase
import app.base.BaseViewModel
import app.config.isFlavor
import app.vpn2.VpnInteractor as ConnectVpnUseCase
import app.domain.ConnectionAttempts
import interactors.StopVpnInteractor as DisconnectVpnUseCase
import app.vpn2.ProtocolResolver as GetSelectedProtocolUseCase
import app.vpn2.RefreshServerConfigsUseCase as RefreshUseCase
import app.vpn2.ProtocolSelectionUseCase as SaveProtocolUseCase
import listener.StateChangeListener
import app.location2.Location
import datasource.LocationRepository
import app.location.defaultCountryName
import app.network.NetworkUtils
import app.protocol.protocolIdOf
import app.protocol.protocolNameOf
import app.protocol.availableProtocolIds
import app.settings2.bundleToMap
import com.quick.settings.data.QuickSettingsStore
import vpn.ServerTypeConstants
import app.ratingprompt.RateUsRecordUseCase
import app.ratingprompt.RateUsRepository
import app.remoteconfig.RemoteConfigRepository
import app.error.AutoConnectRequest as NoParams
import app.result2.foldResult
import app.service.VpnServiceCallback
import app.autoconnect.AutoConnectType
import app.service.serviceConnector
import app.manager.VpnManager
import app.storage.StorageDao as VpnSettingsRepository
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState as OpenVpnStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import app.vpn.StringIds
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import app.location2.LocationGateway
import app.location2.Location2
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import unnamed.ConnectionStatus
import kotlin.coroutines.CoroutineContext

/**
 * externalScope comes from the caller. connect, disconnect and reconnect coroutines are launched
 * in it rather than in viewModelScope, so clearing this view model does not cancel them.
 * cancelConnecting cancels all children of that scope's context, which includes work other holders
 * of the same scope launched.
 */
class VpnViewModel(
    private val externalScope: CoroutineScope
) : BaseViewModel() {

    /**
     * Reset to false by connect and set to true by the first CONNECTED after it, so the success
     * analytics and the rate-us record run once per connect. Later CONNECTED callbacks only
     * re-emit the status.
     */
    private var connectSucceeded = false

    /**
     * Milliseconds from System.currentTimeMillis, set by markConnectStart. While it is 0 (no
     * connect started by this instance), connectingTime reports "0" and the rate-us record is
     * skipped.
     */
    private var connectStartTime: Long = 0

    /**
     * Koin's inject() resolves each dependency lazily, on first access. vpnManager and
     * settingsRepository are already used by the property initializers below, so they resolve
     * while the object is being built.
     */
    private val vpnManager: VpnManager by inject()
    private val settingsRepository: VpnSettingsRepository by inject()
    private val locationRepository: LocationRepository by inject()
    private val rateUsRepository: RateUsRepository by inject()
    private val getSelectedProtocolUseCase: GetSelectedProtocolUseCase by inject()
    private val saveProtocolUseCase: SaveProtocolUseCase by inject()
    private val connectVpnUseCase: ConnectVpnUseCase by inject()
    private val disconnectVpnUseCase: DisconnectVpnUseCase by inject()
    private val autoConnectRepository: AutoConnectRepository by inject()
    private val getAutoConnectLocationUseCase: GetAutoConnectLocationUseCase by inject()
    private val networkUtils: NetworkUtils by inject()
    private val remoteConfigRepository: RemoteConfigRepository by inject()
    private val quickSettingsStore: QuickSettingsStore by inject()

    /**
     * The only use of this job is as the parent in connectContext. cancelConnectJob nulls it on
     * disconnect, and recreateConnectJob replaces it at the next connect.
     */
    private var connectJob: Job? = Job()

    /**
     * Built from the initial connectJob and rebuilt by recreateConnectJob whenever it assigns a
     * new job.
     */
    private var connectContext: CoroutineContext? = connectJob?.plus(Dispatchers.Default)

    /**
     * The last step string from the state listener. It is stored even when the status did not
     * change, and the long-wait report sends it.
     */
    private var currentStep = ""

    /**
     * The auto-connect type passed to the latest connect, null for manual connects. The success
     * and failure events read it to choose between app launch and device launch.
     */
    private var lastAutoConnectType: AutoConnectType? = null

    /**
     * Set to true by a user disconnect in connectOrDisconnect and reset to null by
     * consumeUserDisconnected.
     */
    private val userDisconnectEvent = MutableStateFlow<Boolean?>(null)

    /**
     * Compose state, set to true on every CONNECTED callback that passes the filters in
     * onConnectionStateChanged, repeats included. consumeConnectedEvent resets it to null.
     */
    private val connectedEvent: MutableState<Boolean?> = mutableStateOf(null)

    /**
     * Used only by refreshIfEnabled.
     */
    private val refreshUseCase: RefreshUseCase by inject()

    /**
     * Kept in a field so the same instance goes to addListener in init and to removeListener in
     * onCleared. Each callback is forwarded unchanged.
     */
    private val stateListener = object : StateChangeListener {
        override fun onStateChanged(state: ConnectionStatus, step: String, failureReason: String) {
            onConnectionStateChanged(state, step, failureReason)
        }
    }

    /**
     * Has no overrides. The same object goes to bind in connectOrDisconnect and to unbind on a
     * failure or a user disconnect.
     */
    private val serviceCallback = object : VpnServiceCallback {}

    /**
     * Seeded with the manager's current state so readers start from that state before the first
     * callback. Only onConnectionStateChanged and cancelConnecting emit into it.
     */
    private val connectionStatus = MutableStateFlow<ConnectionStatus>(vpnManager.getState())

    /**
     * Protocol id, null until loadSelectedProtocol succeeds. selectProtocol sets it at once,
     * before the save completes.
     */
    val selectedProtocol = MutableStateFlow<Int?>(null)

    /** Shadowsocks, picked on the protocol screen, waiting for its alert's confirmation. */
    val shadowsocksAlert = MutableStateFlow<Int?>(null)

    /** A protocol picked that the protocol list does not offer. */
    val protocolUnavailable = MutableStateFlow(false)

    /**
     * Set to true after a protocol pick made while the tunnel is active; the screen resets it
     * through onNavigatedHome.
     */
    val navigateHome = MutableStateFlow(false)

    /**
     * Set while the confirmation alert is open. setSelectionPending(false) also clears
     * shadowsocksAlert.
     */
    private val selectionPending = MutableStateFlow(false)

    /**
     * When the store yields null, the fallback reads selectedProtocol's value at that moment. A
     * change to selectedProtocol alone does not re-run this map. Eager sharing keeps value current
     * for the fallback in currentProtocolName.
     */
    val protocol = settingsRepository.getVpnProtocol()
        .map { protocolName -> protocolName ?: selectedProtocol.value?.let { protocolNameOf(it) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The id of the protocol picked (the stored pick, "automatic" when none): the TV settings' protocol row names it. */
    val connectionLabelFlow: StateFlow<Int?> = protocol
        .map { protocolName -> protocolName?.let { protocolIdOf(it) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null before the store's first value and "" when the store holds no default protocol.
     */
    val autoProtocol = settingsRepository.observeDefaultProtocol()
        .map { protocolName -> protocolName ?: "" }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The identity map passes the selected config through unchanged. Eager sharing means value
     * holds the latest config without a collector.
     */
    val connectionSettings = settingsRepository.getSelectedConfig()
        .map { settings -> settings }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Created with Channel's default (rendezvous) capacity. trySend in saveProtocol succeeds only
     * while a collector of protocolSaved is waiting, and receiveAsFlow hands each value to a
     * single collector.
     */
    private val protocolSavedChannel = Channel<Boolean>()

    val protocolSaved: Flow<Boolean> = protocolSavedChannel.receiveAsFlow()

    /**
     * False until the settings store delivers its first value.
     */
    val featureEnabled: StateFlow<Boolean> = settingsRepository.getAdblockerState()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * showProtocolHint sends a fixed value to show the hint and null to hide it.
     */
    private val protocolHintChannel = Channel<Int?>()

    val protocolHint: Flow<Int?> = protocolHintChannel.receiveAsFlow()

    /**
     * Fed only by sendCloseEvent, which always sends false.
     */
    private val closeEventChannel = Channel<Boolean>()

    val closeEvents: Flow<Boolean> = closeEventChannel.receiveAsFlow()

    /**
     * updateFeatureEnabled sets this to its notify argument when the setting really changed, and
     * reconnectIfActive resets it to false. Because a StateFlow drops a value equal to its current
     * one, a second true while already true does not wake observeConnection again.
     */
    private val featureChangedState = MutableStateFlow(false)

    /**
     * Filled by loadAutoConnectLocation. autoConnect reads it for the event's country and uses ""
     * while it is null.
     */
    private val autoConnectLocationState = MutableStateFlow<Location?>(null)

    /**
     * Pairs (enabled, mode). combine waits for a value from both flows, so this stays null until
     * each has emitted. Lazily starts on the first subscriber and keeps running afterwards.
     */
    val autoConnectState = combine(
        autoConnectRepository.enabledFlow(),
        autoConnectRepository.modeFlow()
    ) { enabled, type -> enabled to type }
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * The stored protocol only triggers re-evaluation. The emitted value is always
     * availableProtocolIds, and the state flow drops the equal repeats.
     */
    val protocols = combine(
        settingsRepository.getVpnProtocol(),
        flowOf(availableProtocolIds)
    ) { _, availableProtocols -> availableProtocols }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Read-only view of connectionStatus for the screens.
     */
    val connectionState: StateFlow<ConnectionStatus>
        get() = connectionStatus

    val autoConnectLocation: StateFlow<Location?>
        get() = autoConnectLocationState

    /** The text of the connection's state, worded as the VPN notification words it. */
    fun statusTextRes(): StateFlow<Int> = connectionStatus.map(::statusTextOf)
        .stateIn(viewModelScope, SharingStarted.Eagerly, statusTextOf(connectionStatus.value))

    /** The main screen's name for [connectionState]. */
    fun vpnState(): StateFlow<ConnectionStatus> = connectionStatus

    /** True while a connection is being set up, the states that the status text calls connecting. */
    fun isConnecting(): Flow<Boolean> = connectionStatus.map { statusTextOf(it) == StringIds.statusConnecting }

    /**
     * Example: RECONNECT maps to statusConnecting, and UNKNOWN or DISCONNECTED fall to
     * statusDisconnected. isConnecting compares against this result, so moving a state into or out
     * of the connecting branch also changes isConnecting.
     */
    private fun statusTextOf(status: ConnectionStatus) = when (status) {
        ConnectionStatus.CONNECTED -> StringIds.statusConnected
        ConnectionStatus.CONNECTING, ConnectionStatus.CONFIGURATION, ConnectionStatus.RECONNECT -> StringIds.statusConnecting
        ConnectionStatus.DISCONNECTING -> StringIds.statusDisconnecting
        else -> StringIds.statusDisconnected
    }

    val featureChanged: StateFlow<Boolean>
        get() = featureChangedState

    val userDisconnected: StateFlow<Boolean?>
        get() = userDisconnectEvent

    /**
     * Exposed as Compose State so a composable reading it recomposes when onConnectionStateChanged
     * or consumeConnectedEvent writes it.
     */
    val connected: State<Boolean?>
        get() = connectedEvent

    companion object {}

    /** Hands an intent's extras (a request from the tile or a shortcut) on to the main screen, which reads them from the quick settings store. */
    suspend fun handleIntent(intent: Intent) {
        // An intent without extras saves nothing.
        intent.extras?.bundleToMap()?.let { quickSettingsStore.saveShortcutIntentData(it) }
    }

    /**
     * Runs for as long as the caller's coroutine: a setting changed while connected (see
     * updateFeatureEnabled, whose notify asks for it) reconnects the tunnel to apply it.
     */
    suspend fun observeConnection() {
        // Collecting a StateFlow never completes, so this suspends until the caller is cancelled.
        // reconnectIfActive sets the flag back to false, and this collector sees that value and
        // ignores it.
        featureChanged.collect { changed ->
            if (changed) {
                reconnectIfActive()
            }
        }
    }

    /**
     * The listener is added before the protocol load is launched, so state callbacks can arrive
     * while selectedProtocol is still null.
     */
    init {
        vpnManager.addListener(stateListener)
        loadSelectedProtocol()
    }

    /**
     * Reads the has-started flag that connect() stored through setHasStarted, together with the
     * type recorded in lastAutoConnectType.
     */
    private suspend fun trackConnectionSucceeded() {
        // Only an automatic connect of the after-app type counts as app launch; anything else
        // reports device launch.
        val autoConnection = if (autoConnectRepository.hasStartedFlow().first() == true &&
            lastAutoConnectType == AutoConnectType.AFTER_APP
        ) {
            "auto_app_launch"
        } else {
            "auto_device_launch"
        }
        // Mutable so locationProperties can be merged in. None of its keys repeat the two set
        // here, so putAll adds entries without replacing them.
        val properties = mutableMapOf<String, Any>(
            "event_properties__auto_connection" to autoConnection,
            "event_properties__time_to_connect" to connectingTime()
        )
        properties.putAll(locationProperties())
        themeRepository.authService.logEventWithValues(
            "connection_succeeded",
            properties,
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Example: autoConnect(AFTER_APP) calls connect(true, AFTER_APP), which logs
     * "auto_app_launch". A manual connect always logs "auto_device_launch", and an automatic
     * connect with a null type logs "".
     */
    private suspend fun trackConnectionTried(isAuto: Boolean, autoConnectType: AutoConnectType?) {
        val autoConnection = when {
            !isAuto -> "auto_device_launch"
            autoConnectType == null -> ""
            autoConnectType == AutoConnectType.AFTER_APP -> "auto_app_launch"
            else -> "auto_device_launch"
        }
        val properties = mutableMapOf<String, Any>(
            "event_properties__auto_connection" to autoConnection
        )
        properties.putAll(locationProperties())
        themeRepository.authService.logEventWithValues(
            "connection_tried",
            properties,
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Awaits the save. Only a successful result signals protocolSaved, and a failure sends
     * nothing. trySend never suspends here.
     */
    private suspend fun saveProtocol(protocolName: String) {
        saveProtocolUseCase.execute(SaveProtocolUseCase.Request(protocolName)).await()
            .foldResult(onSuccess = { protocolSavedChannel.trySend(true) })
    }

    /**
     * connectOrDisconnect calls this without an argument on a user disconnect. The failure branch
     * of onConnectionStateChanged passes its reason, and for an UNKNOWN status with an empty
     * reason that reason is still "" and logs "user".
     */
    private suspend fun trackDisconnected(failureReason: String = "") {
        // an empty failure reason means the user disconnected
        val disconnectReason = if (failureReason.isNotEmpty()) "failed" else "user"
        val properties = mutableMapOf<String, Any>(
            "event_properties__disconnect_reason" to disconnectReason,
            "event_properties__failed_reason" to failureReason,
            "event_properties__connecting_time" to connectingTime(),
            "event_properties__vpn_volume" to "",
            "event_properties__time_balance_left" to "",
            "event_properties__time_balance_left" to ""
        )
        properties.putAll(locationProperties())
        themeRepository.authService.logEventWithValues(
            "disconnected",
            properties,
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * A null country is logged as "".
     */
    private fun trackLocationChanged(country: String?) {
        themeRepository.authService.logEventWithProperty(
            "Location changed",
            "country",
            country ?: "",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /**
     * Does nothing while connectContext is null, which holds from cancelConnectJob until the next
     * connect. Because connectContext carries its own Job, that Job becomes the parent of this
     * coroutine. cancelConnectJob on a disconnect therefore cancels a pending report, and clearing
     * the view model does not.
     */
    private fun trackLongConnectionWait() {
        connectContext?.let { context ->
            viewModelScope.launch(context) {
                // After the ten-second wait, a status that is already CONNECTED, DISCONNECTED or
                // UNKNOWN ends the coroutine without an event.
                delay(10_000L)
                // only report when the connection is still being set up
                if (connectionStatus.value != ConnectionStatus.CONFIGURATION &&
                    connectionStatus.value != ConnectionStatus.CONNECTING &&
                    connectionStatus.value != ConnectionStatus.RECONNECT
                ) {
                    return@launch
                }
                themeRepository.authService.logEventWithValuesSuspend(
                    "vpn_connection_long_wait",
                    mapOf(
                        "protocol" to currentProtocolName(),
                        "network type" to networkType(),
                        "Connection failed" to currentStep,
                        "vpn server location" to (currentLocation()?.countryCode ?: "")
                    ),
                    arrayOf(AnalyticsProvider.AMPLITUDE)
                )
            }
        }
    }

    private fun markConnectStart() {
        connectStartTime = System.currentTimeMillis()
    }

    /**
     * Unlike the checks in cancelConnecting and trackLongConnectionWait, this counts CONNECTED as
     * active.
     */
    private fun isActiveState(status: ConnectionStatus) =
        status == ConnectionStatus.CONNECTING || status == ConnectionStatus.CONNECTED ||
            status == ConnectionStatus.CONFIGURATION || status == ConnectionStatus.RECONNECT

    /**
     * The order matters. The start time is set first so every later event measures from here. The
     * job is recreated so a long-wait report has a context. The has-started flag is stored before
     * the use case runs, so the success or failure events read this connect's mode. An error
     * result from the use case is dropped, and this method reports nothing for it.
     */
    private suspend fun connect(isAuto: Boolean, autoConnectType: AutoConnectType? = null) {
        markConnectStart()
        recreateConnectJob()
        trackConnectionTried(isAuto, autoConnectType)
        connectSucceeded = false
        lastAutoConnectType = autoConnectType
        autoConnectRepository.setHasStarted(isAuto)
        connectVpnUseCase.execute(NoParams()).await()
            .foldResult(onError = { })
    }

    /**
     * Awaits the stop use case. Callers launch this in externalScope, so it outlives the view
     * model.
     */
    private suspend fun stopVpnConnection() {
        disconnectVpnUseCase(DisconnectVpnUseCase.Params(true)).await()
    }

    /**
     * Builds the record use case on each call with the rate-us repository and invokes it once.
     */
    private suspend fun recordRateUs() {
        RateUsRecordUseCase(rateUsRepository)(NoParams())
    }

    /**
     * Whole seconds since markConnectStart, truncated by integer division. Example: started at 1
     * 000 ms and now 13 999 ms gives "12". It keeps counting after the tunnel is up, so the
     * disconnect event reports the time since the connect began.
     */
    private fun connectingTime(): String {
        if (connectStartTime <= 0L) {
            return "0"
        }
        return ((System.currentTimeMillis() - connectStartTime) / 1000).toString()
    }

    /**
     * Builds the five location and protocol properties shared by the connect, success, failure and
     * disconnect events. A stored protocol of "automatic" is replaced by the default protocol's
     * name with type "auto". A null category gives "All" and a null id, and a null location leaves
     * the name "".
     */
    private suspend fun locationProperties(): Map<String, Any> {
        var locationName: String = ""
        val location = currentLocation()
        var protocolName = currentProtocolName()
        val category = locationRepository.getSelectedLocationTabFlow().first()
        val categoryName = category?.name ?: "All"
        val categoryId = category?.id
        val protocolType: String
        if (protocolName == "automatic") {
            protocolName = settingsRepository.observeDefaultProtocol().first() ?: ""
            protocolType = "auto"
        } else {
            protocolType = "manual connect"
        }
        val locationType: String
        if (location != null && location.isOptimalLocation) {
            locationName = location.name
            locationType = "optimal"
        } else {
            // Example: with category id "0.2" the location's name is sent, while any other id (or
            // none) sends its country code.
            if (categoryId != "0.2" && categoryId != "0.3") {
                location?.countryCode?.let { locationName = it }
            } else {
                location?.name?.let { locationName = it }
            }
            locationType = "manual"
        }
        return mapOf(
            "event_properties__connect_to_location_type" to locationType,
            "event_properties__connect_to_location_category" to categoryName,
            "event_properties__connect_to_location" to locationName,
            "event_properties__protocol_type" to protocolType,
            "event_properties__protocol" to protocolName
        )
    }

    /**
     * Returns false only when the stored protocol is "ipsec", "http" or "https" and the reason is
     * exactly "NO_ERROR". Example: "http" with "NO_ERROR" gives false, while "http" with any other
     * reason, or any other protocol name, gives true.
     */
    private suspend fun shouldReportFailure(failureReason: String): Boolean {
        val protocolName = settingsRepository.getVpnProtocol().first()
        val isPlainProtocol = protocolName == "ipsec" || protocolName == "http" || protocolName == "https"
        return !(isPlainProtocol && failureReason == "NO_ERROR")
    }

    /**
     * With no previous location, the first one is stored without an event. A different location is
     * stored and logged as a change, and an equal one (by Location's equals) changes nothing.
     */
    private suspend fun saveLastLocation(location: Location) {
        val lastLocation = locationRepository.getLastConnectedLocationFlow().first()
        if (lastLocation != null) {
            if (lastLocation != location) {
                trackLocationChanged(location.countryCode)
                locationRepository.saveLastConnectedLocation(location)
            }
        } else {
            locationRepository.saveLastConnectedLocation(location)
        }
    }

    private fun networkType() = networkUtils.networkType()

    /**
     * The selected location, else the optimal one, else null.
     */
    private suspend fun currentLocation(): Location? =
        locationRepository.getSelectedLocationFlow().first()
            ?: locationRepository.getOptimalLocationFlow().first()

    /**
     * When both the stored name and protocol.value are null, toString on the null value yields the
     * text "null".
     */
    private suspend fun currentProtocolName(): String =
        settingsRepository.getVpnProtocol().first() ?: protocol.value.toString()

    /**
     * Reads the flag that connect() stored through setHasStarted(isAuto).
     */
    private suspend fun connectMode(): String {
        if (autoConnectRepository.hasStartedFlow().first() == true) {
            return "auto-connect"
        }
        return "manual connect"
    }

    /**
     * A new Job and context are assigned unless connectJob is still active; after cancelConnectJob
     * sets it to null, the next call replaces it.
     */
    private fun recreateConnectJob() {
        // An active job is kept, so a connect made while the previous job is alive shares it along
        // with any pending long-wait report.
        if (connectJob?.isActive == true) {
            return
        }
        connectJob = Job()
        connectContext = connectJob?.plus(Dispatchers.Default)
    }

    /**
     * Sets the job to null even when it was already inactive, so recreateConnectJob assigns a new
     * one.
     */
    private fun cancelConnectJob() {
        if (connectJob?.isActive == true) {
            connectJob?.cancel()
        }
        connectJob = null
    }

    /**
     * Uses the same app-launch versus device-launch rule as trackConnectionSucceeded and adds the
     * failure reason.
     */
    private suspend fun trackConnectionFailed(failureReason: String) {
        val autoConnection = if (autoConnectRepository.hasStartedFlow().first() == true &&
            lastAutoConnectType == AutoConnectType.AFTER_APP
        ) {
            "auto_app_launch"
        } else {
            "auto_device_launch"
        }
        val properties = mutableMapOf<String, Any>(
            "event_properties__auto_connection" to autoConnection,
            "event_properties__time_to_connect" to connectingTime(),
            "event_properties__failed_reason" to failureReason
        )
        properties.putAll(locationProperties())
        themeRepository.authService.logEventWithValues(
            "connection_failed",
            properties,
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Writes only when the value differs, so repeated calls with the same value emit nothing. The
     * notify argument decides whether observeConnection reconnects.
     */
    fun updateFeatureEnabled(enabled: Boolean, notify: Boolean) {
        viewModelScope.launch {
            if (settingsRepository.getAdblockerState().first() != enabled) {
                settingsRepository.setAdblockerEnabledState(enabled)
                featureChangedState.tryEmit(notify)
            }
        }
    }

    /**
     * Each callback is handled in its own coroutine in viewModelScope. Transitions dropped by the
     * early returns below never reach connectionStatus. Example: CONNECTING followed by
     * CONFIGURATION leaves connectionStatus at CONNECTING.
     */
    fun onConnectionStateChanged(status: ConnectionStatus, step: String, failureReason: String) {
        viewModelScope.launch {
            val previousStatus = connectionStatus.value
            currentStep = step
            // currentStep was already updated above, so a repeated status still refreshes the step
            // the long-wait report sends.
            if (status == previousStatus) {
                return@launch
            }
            // switching between the set-up states is not a change worth handling
            if ((status == ConnectionStatus.CONFIGURATION || status == ConnectionStatus.CONNECTING) &&
                (previousStatus == ConnectionStatus.CONFIGURATION || previousStatus == ConnectionStatus.CONNECTING)
            ) {
                return@launch
            }
            // Example: previous CONFIGURATION, new DISCONNECTED and reason "" return here, and
            // connectionStatus stays CONFIGURATION.
            if (previousStatus == ConnectionStatus.CONFIGURATION &&
                status == ConnectionStatus.DISCONNECTED &&
                failureReason.isEmpty()
            ) {
                return@launch
            }
            // Read once, before the branches. Null means nothing is selected, and the success and
            // failure events then use the optimal location.
            val location = locationRepository.getSelectedLocationFlow().first()
            // A disconnect records its time and drops the connect job, which cancels any pending
            // long-wait report.
            if (status == ConnectionStatus.DISCONNECTED) {
                ConnectionTimes.disconnectedAt = System.currentTimeMillis()
                cancelConnectJob()
            }
            // connectedEvent is set even for a repeated CONNECTED. After the first success of this
            // connect, a repeat only publishes the status and skips all analytics below.
            if (status == ConnectionStatus.CONNECTED) {
                connectedEvent.value = true
                if (connectSucceeded) {
                    connectionStatus.emit(status)
                    return@launch
                }
                connectSucceeded = true
                themeRepository.authService.logEvent("vpn_connect_success", arrayOf(AnalyticsProvider.AMPLITUDE))
                trackConnectionSucceeded()
                // The build flavor check adds a second analytics target for the success event
                // only.
                val targets = if (isFlavor("amazonStore")) {
                    arrayOf(AnalyticsProvider.APPS_FLYER, AnalyticsProvider.AMPLITUDE)
                } else {
                    arrayOf(AnalyticsProvider.AMPLITUDE)
                }
                // With no selected location, the optimal location (when there is one) is saved as
                // the last location, and the country falls back to defaultCountryName.
                if (location == null) {
                    val optimalLocation = locationRepository.getOptimalLocationFlow().first()
                    if (optimalLocation != null) {
                        saveLastLocation(optimalLocation)
                    }
                    ConnectionTimes.connectedAt = System.currentTimeMillis()
                    themeRepository.authService.logEventWithValuesSuspend(
                        "Connection succeeded",
                        mapOf(
                            "country" to (optimalLocation?.countryCode ?: defaultCountryName()),
                            "region" to (optimalLocation?.region ?: ""),
                            "server address" to vpnManager.getProfileId(),
                            "protocol" to (settingsRepository.getVpnProtocol().first()
                                ?: protocol.value.toString()),
                            "connect mode" to connectMode(),
                            "connecting time" to connectingTime()
                        ),
                        targets
                    )
                } else {
                    saveLastLocation(location)
                    ConnectionTimes.connectedAt = System.currentTimeMillis()
                    themeRepository.authService.logEventWithValuesSuspend(
                        "Connection succeeded",
                        mapOf(
                            "country" to location.countryCode,
                            "region" to location.region,
                            "server address" to vpnManager.getProfileId(),
                            "protocol" to (settingsRepository.getVpnProtocol().first()
                                ?: protocol.value.toString()),
                            "connect mode" to connectMode(),
                            "connecting time" to connectingTime()
                        ),
                        targets
                    )
                }
                // Counted by the view model whose connect() this is: another one (MainActivity's, a
                // screen's) sees the same success, and its count would give one connection twice.
                if (connectStartTime > 0L) recordRateUs()
            }
            // UNKNOWN always counts as a failure. DISCONNECTED with a non-empty reason counts only
            // when shouldReportFailure agrees and the manager is not already connecting again.
            // Example: "http" with "NO_ERROR" is not a failure, so the status is just published.
            val isFailure = when {
                status == ConnectionStatus.UNKNOWN -> true
                status == ConnectionStatus.DISCONNECTED && failureReason.isNotEmpty() ->
                    shouldReportFailure(failureReason) && !vpnManager.isConnecting()
                else -> false
            }
            if (isFailure) {
                // On failure the service is unbound first, then the failure events are logged, and
                // the disconnect event with the reason comes last.
                serviceConnector().unbind(serviceCallback)
                trackConnectionFailed(failureReason)
                themeRepository.authService.logEvent("vpn_connect_fail", arrayOf(AnalyticsProvider.AMPLITUDE))
                if (location == null) {
                    val optimalLocation = locationRepository.getOptimalLocationFlow().first()
                    themeRepository.authService.logEventWithValuesSuspend(
                        "Connection failed",
                        mapOf(
                            "country" to (optimalLocation?.countryCode ?: defaultCountryName()),
                            "region" to (optimalLocation?.region ?: ""),
                            "server address" to vpnManager.getProfileId(),
                            "protocol" to (settingsRepository.getVpnProtocol().first()
                                ?: protocol.value.toString()),
                            "connect mode" to connectMode(),
                            "connecting time" to connectingTime(),
                            "Connection failed" to step,
                            "Connection failure reason" to failureReason
                        ),
                        arrayOf(AnalyticsProvider.AMPLITUDE)
                    )
                } else {
                    themeRepository.authService.logEventWithValuesSuspend(
                        "Connection failed",
                        mapOf(
                            "country" to location.countryCode,
                            "region" to location.region,
                            "server address" to vpnManager.getProfileId(),
                            "protocol" to (settingsRepository.getVpnProtocol().first()
                                ?: protocol.value.toString()),
                            "connect mode" to connectMode(),
                            "connecting time" to connectingTime(),
                            "Connection failed" to step,
                            "Connection failure reason" to failureReason
                        ),
                        arrayOf(AnalyticsProvider.AMPLITUDE)
                    )
                }
                trackDisconnected(failureReason)
            }
            // Runs for every status that passed the filters, after the analytics calls above have
            // finished suspending, so screens see the new status only after those calls complete.
            connectionStatus.emit(status)
        }
    }

    /**
     * Logs one click event to each of two providers. connectOrDisconnect calls it before a user
     * disconnect.
     */
    fun trackDisconnectClicked() {
        themeRepository.authService.logEvent("Disconnect button clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("vpn_disconnect_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Picking the current id again returns early, while a null current value always proceeds. Ids
     * 0, 1, 5, 6 and 7 each log their own setup event and user property, and any other id logs
     * only the click event.
     */
    fun selectProtocol(protocolId: Int) {
        val current = selectedProtocol.value
        if (current != null && protocolId == current) {
            return
        }
        selectedProtocol.value = protocolId
        val protocolName = protocolNameOf(protocolId)
        val tracker = themeRepository.authService
        themeRepository.authService.logEventWithValues(
            "protocol_item_clicked",
            mapOf("event_properties__protocol" to protocolName),
            arrayOf(AnalyticsProvider.KINESIS)
        )
        when (protocolId) {
            0 -> {
                tracker.logEvent("OpenVPN UDP setuped", arrayOf(AnalyticsProvider.AMPLITUDE))
                tracker.setUserProperty("protocol", "OpenVPN UDP", arrayOf(AnalyticsProvider.AMPLITUDE))
            }
            1 -> {
                tracker.logEvent("IKEv2 setuped", arrayOf(AnalyticsProvider.AMPLITUDE))
                tracker.setUserProperty("protocol", "IKEv2", arrayOf(AnalyticsProvider.AMPLITUDE))
            }
            5 -> {
                tracker.logEvent("Auto protocol setuped", arrayOf(AnalyticsProvider.AMPLITUDE))
                tracker.setUserProperty("protocol", "auto", arrayOf(AnalyticsProvider.AMPLITUDE))
            }
            6 -> {
                tracker.logEvent("OpenVPN TCP setuped", arrayOf(AnalyticsProvider.AMPLITUDE))
                tracker.setUserProperty("protocol", "OpenVPN TCP", arrayOf(AnalyticsProvider.AMPLITUDE))
            }
            7 -> {
                tracker.logEvent("WireGuard setuped", arrayOf(AnalyticsProvider.AMPLITUDE))
                tracker.setUserProperty("protocol", "WireGuard", arrayOf(AnalyticsProvider.AMPLITUDE))
            }
        }
        // The save is awaited before the state check, so the reconnect runs after the new name is
        // stored. When the tunnel is not active, only the save happens and navigateHome is left
        // alone.
        viewModelScope.launch {
            saveProtocol(protocolName)
            // A pick while the tunnel is up reconnects through the new protocol, and the protocol
            // screen goes home, where the reconnect shows.
            if (isActiveState(vpnManager.getState())) {
                reconnectIfActive()
                navigateHome.value = true
            }
        }
    }

    /**
     * Saves only: selectedProtocol, the analytics and the reconnect are left untouched.
     */
    fun applyProtocol(protocolId: Int) {
        viewModelScope.launch {
            saveProtocol(protocolNameOf(protocolId))
        }
    }

    /** The protocol screen's pick: Shadowsocks asks first, a protocol the list lacks is refused. */
    fun checkSelectProtocol(protocolId: Int) {
        // Example: when the alert's protocol is already selectedProtocol, the second branch fails
        // and selectProtocol returns early without saving.
        when {
            protocolId !in availableProtocolIds -> protocolUnavailable.value = true
            protocolId == ServerTypeConstants.sws() && selectedProtocol.value != protocolId -> {
                selectionPending.value = true
                shadowsocksAlert.value = protocolId
            }
            else -> selectProtocol(protocolId)
        }
    }

    /**
     * Passing false both ends the pending state and dismisses the alert.
     */
    fun setSelectionPending(pending: Boolean) {
        selectionPending.value = pending
        if (!pending) shadowsocksAlert.value = null
    }

    fun consumeProtocolUnavailable() {
        protocolUnavailable.value = false
    }

    fun onNavigatedHome() {
        navigateHome.value = false
    }

    fun consumeConnectedEvent() {
        connectedEvent.value = null
    }

    /**
     * tryEmit on a MutableStateFlow never fails, so this always returns true.
     */
    fun consumeUserDisconnected(): Boolean = userDisconnectEvent.tryEmit(null)

    /**
     * Sets only the enabled flag; the auto-connect mode is not changed.
     */
    fun enableAutoConnect() {
        viewModelScope.launch {
            autoConnectRepository.setEnabled(true)
        }
    }

    // The main screen's connect requests: the VPN consent's result, the auto-connect at launch and the battery check.
    private val permissionResultState = MutableStateFlow<Pair<Boolean?, Boolean>?>(null)
    /**
     * True after the consent was refused and null again after clearVpnPermissionDenied.
     */
    private val permissionDeniedState = MutableStateFlow<Boolean?>(null)
    /**
     * Set to true by tryConnect when it started a connect and reset by clearBatteryCheckRequest.
     */
    private val batteryCheckState = mutableStateOf<Boolean?>(null)
    // Made when the main screen first reads them (other screens use this view model without these stores).
    private val firstConnectionState by lazy {
        // True while the success count is 0. It is false until the store's first value arrives
        // after a subscriber appears.
        rateUsRepository.observeSuccessConnections().map { it == 0 }.stateIn(viewModelScope, SharingStarted.Lazily, false)
    }
    /**
     * Supplies the location list's connect request and its picked location.
     */
    private val locationGateway: LocationGateway by inject()
    private val pendingLocationState by lazy {
        // Yields the picked location only while a connect request is pending. Example: a request
        // present with location L gives L, and a null request gives null whatever is picked.
        combine(locationGateway.connectRequest, locationGateway.selectedLocation) { tab, location -> location.takeIf { tab != null } }
            .stateIn(viewModelScope, SharingStarted.Lazily, null)
    }

    /** True until a connection first came up (the rate-us store's count). */
    fun isFirstConnection(): StateFlow<Boolean> = firstConnectionState

    /** (connect started, consent granted): a consent given for a connect that has not started yet asks the screen to retry. */
    fun permissionResult(): StateFlow<Pair<Boolean?, Boolean>?> = permissionResultState

    fun vpnPermissionDenied(): StateFlow<Boolean?> = permissionDeniedState

    fun clearVpnPermissionDenied() {
        permissionDeniedState.value = null
    }

    /** The consent dialog's answer, as the main screen's launcher reports it. */
    fun onVpnPermissionResult(granted: Boolean) {
        // A grant records (false, true). A refusal sets only the denied flag and leaves the
        // permission result as it was.
        if (granted) permissionResultState.value = false to true else permissionDeniedState.value = true
    }

    /** Starts the connect that waited for the consent. */
    fun retryConnect() {
        // Marks the connect as started before calling tryConnect, whose result is ignored here.
        permissionResultState.value = true to true
        tryConnect()
    }

    /** Connects unless the tunnel is already up or being set up; true when a connect was started. */
    fun tryConnect(): Boolean = (connectionStatus.value != ConnectionStatus.CONNECTED && connectOrDisconnect())
        .also { if (it) batteryCheckState.value = true }

    /** The location picked in the location list, which the main screen connects to. */
    fun pendingLocation(): StateFlow<Location2?> = pendingLocationState

    /**
     * Clearing the gateway's request makes pendingLocation emit null and hasPendingLocation return
     * false.
     */
    fun clearPendingLocation() = locationGateway.clearConnectRequest()

    /** True until the main screen has taken the list's pick ([clearPendingLocation]). */
    fun hasPendingLocation() = locationGateway.connectRequest.value != null

    /** Asked after a connect started: the main screen checks the battery optimisation. */
    fun batteryCheckRequest(): State<Boolean?> = batteryCheckState

    fun clearBatteryCheckRequest() {
        batteryCheckState.value = null
    }

    /** Reports a connection still being set up after ten seconds (the screen starts it while connecting). */
    fun startConnectionTimer() = trackLongConnectionWait()

    /**
     * Returns the trySend result. Because the channel is rendezvous, that result is a failure when
     * no collector of closeEvents is waiting.
     */
    fun sendCloseEvent() = closeEventChannel.trySend(false)

    /**
     * Showing sends a fixed value, and hiding sends null.
     */
    fun showProtocolHint(show: Boolean) {
        if (show) {
            protocolHintChannel.trySend(4)
            return
        }
        protocolHintChannel.trySend(null)
    }

    /**
     * A failed lookup leaves the previous location in place, null when none was loaded.
     */
    fun loadAutoConnectLocation() {
        viewModelScope.launch {
            getAutoConnectLocationUseCase.execute(NoParams()).await()
                .foldResult(onSuccess = { output -> autoConnectLocationState.tryEmit(output.location) })
        }
    }

    /**
     * The auto-connect event is logged on every call, even when no connect starts. A connect is
     * launched only from UNKNOWN or DISCONNECTED, and only that case returns true. In every other
     * state, CONNECTED included, it returns false.
     */
    fun autoConnect(autoConnectType: AutoConnectType): Boolean {
        val tracker = themeRepository.authService
        val eventName = if (autoConnectType == AutoConnectType.AFTER_APP) {
            "Auto-connected at the app launch"
        } else {
            "Auto-connected at the device launch"
        }
        val country = autoConnectLocation.value?.countryCode ?: ""
        tracker.logEventWithProperty(eventName, "country", country, arrayOf(AnalyticsProvider.AMPLITUDE))
        return when (connectionStatus.value) {
            ConnectionStatus.UNKNOWN, ConnectionStatus.DISCONNECTED -> {
                externalScope.launch {
                    connect(true, autoConnectType)
                }
                true
            }
            else -> false
        }
    }

    /**
     * Toggles by the current status. UNKNOWN or DISCONNECTED starts a manual connect and returns
     * true. CONNECTED starts a user disconnect and returns false. The set-up states do nothing and
     * also return false, so the caller cannot tell a disconnect from no action by the result
     * alone.
     */
    fun connectOrDisconnect(): Boolean {
        return when (connectionStatus.value) {
            ConnectionStatus.UNKNOWN, ConnectionStatus.DISCONNECTED -> {
                ConnectionTimes.connectClickedAt = System.currentTimeMillis()
                externalScope.launch {
                    trackConnectClicked()
                    // The service is bound before connect, and the same callback object is unbound
                    // when the user disconnects or a failure is handled.
                    serviceConnector().bind(serviceCallback)
                    connect(false)
                }
                true
            }
            ConnectionStatus.CONNECTED -> {
                ConnectionTimes.disconnectClickedAt = System.currentTimeMillis()
                externalScope.launch {
                    trackDisconnectClicked()
                    cancelConnectJob()
                    trackDisconnected()
                    userDisconnectEvent.tryEmit(true)
                    // disconnect() checks connectionStatus, which still reads CONNECTED here
                    // because the new status only arrives later through the listener, so the stop
                    // is launched.
                    disconnect()
                    serviceConnector().unbind(serviceCallback)
                }
                false
            }
            else -> false
        }
    }

    /**
     * Stops only from CONNECTED or one of the set-up states. The stop is launched in
     * externalScope, and every other state is ignored.
     */
    fun disconnect() {
        when (connectionStatus.value) {
            ConnectionStatus.CONNECTED, ConnectionStatus.CONNECTING,
            ConnectionStatus.CONFIGURATION, ConnectionStatus.RECONNECT -> {
                externalScope.launch {
                    stopVpnConnection()
                }
            }
            else -> Unit
        }
    }

    /**
     * On failure, selectedProtocol stays as it was, null after init.
     */
    fun loadSelectedProtocol() {
        viewModelScope.launch {
            getSelectedProtocolUseCase.execute(NoParams()).await()
                .foldResult(onSuccess = { output -> selectedProtocol.tryEmit(protocolIdOf(output.protocol)) })
        }
    }

    /**
     * Acts only while the connection is being set up. cancelChildren stops the pending connect
     * coroutines in externalScope first. disconnect() runs after that, so the stop it launches in
     * the same scope is not cancelled. Its status check still sees the set-up state, because
     * DISCONNECTED is emitted directly only at the end.
     */
    fun cancelConnecting() {
        if (connectionStatus.value != ConnectionStatus.CONNECTING &&
            connectionStatus.value != ConnectionStatus.CONFIGURATION &&
            connectionStatus.value != ConnectionStatus.RECONNECT
        ) {
            return
        }
        ConnectionAttempts.cancel()
        viewModelScope.launch {
            externalScope.coroutineContext.cancelChildren()
            disconnect()
            vpnManager.updateStatus(OpenVpnStatus.DISCONNECTED, force = true)
            connectionStatus.emit(ConnectionStatus.DISCONNECTED)
        }
    }

    /**
     * Resets the feature flag first so observeConnection sees false. The connect runs only when
     * the manager reports an active state, and it is logged as a manual connect.
     */
    fun reconnectIfActive() {
        externalScope.launch {
            featureChangedState.tryEmit(false)
            if (isActiveState(vpnManager.getState())) {
                connect(false)
            }
        }
    }

    /**
     * Does nothing when the remote flag is off; otherwise it awaits the refresh and discards the
     * result.
     */
    fun refreshIfEnabled() {
        viewModelScope.launch {
            if (remoteConfigRepository.refreshEnabledFlow().first()) {
                refreshUseCase(RefreshUseCase.Request()).await()
            }
        }
    }

    /**
     * Removing the listener stops the manager's later state changes from reaching this view model.
     * Coroutines already launched in externalScope keep running.
     */
    override fun onCleared() {
        vpnManager.removeListener(stateListener)
        super.onCleared()
    }

    /**
     * Logs the plain click event first, then the event with the location and protocol properties,
     * whose lookups suspend.
     */
    suspend fun trackConnectClicked() {
        themeRepository.authService.logEvent("Connect button clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        val tracker = themeRepository.authService
        tracker.logEventWithValues(
            "vpn_connect_clicked",
            locationProperties(),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

}
