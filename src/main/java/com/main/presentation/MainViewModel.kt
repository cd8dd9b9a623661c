/*
 * Backs the main VPN screen: it turns gateway and repository flows into StateFlows and Compose
 * states for the UI, and turns the UI's calls into stored settings, refresh requests and analytics
 * events. A listener added in init and removed in onCleared keeps connectionState current. A
 * CONNECTED callback starts a per-second connection timer, whose loop and connectedSince both read
 * that field. Subscription state reaches the UI only while observeSubscriptionState is being
 * collected, and each successful lookup sets both currentSubscriptionState and the restricted
 * flag. The special-offer countdown, the rating banner and the battery optimisation dialog keep
 * their deadlines, timestamps or counters through subscriptionGateway or rateUsGateway rather than
 * in fields. One-shot banner and popup events go out through channels exposed as flows.
 */
package com.main.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.ads.AdListener
import app.ads.AdProvider
import analytics.AnalyticsProvider
import app.analytics.events.BatteryOptimizationAnalytics
import antivirus.AntivirusGateway
import app.clock.TimeFormatter
import app.config.isFlavor
import app.config.oneDay
import unnamed.ConnectionStatus
import debugpanel.DebugPanelGateway
import app.dialog.DialogState
import app.dialog.DialogType
import app.error.AutoConnectRequest
import app.result2.Success
import app.error.onSuccessOrFailure
import app.ipcheck.IpCheckState
import app.ipcheck.IpChecker
import app.location2.Location2
import app.location2.LocationEventSource
import app.location2.LocationGateway
import app.location2.LocationService
import products.ProductGateway
import auth2.SevenUnits
import auth2.ThirteenUnits
import app.location2.LocationPermissions
import app.location2.TokenRequestUseCase
import nps.RemoveNps
import app.nps.NpsState
import app.nps.ScanPromptState
import app.payment.screen.PaymentScreenViewModel
import app.ratingprompt.RateUsRepository
import com.ralvidor.connect.R
import app.device2.DeviceUtils
import app.storage.StorageDao
import config.StoreType
import app.subscription2.ReleaseSlotUseCase
import app.subscription2.SubscriptionGateway
import app.subscription.usecase.BaseSubscriptionUseCase
import app.subscription2.SubscriptionStatusUseCase
import app.ui.interactive.NpsBannerState
import app.network.NetworkUtils
import app.vpn2.CredentialFetcher
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase
import app.vpn2.RefreshVpnConfig
import vpnconfig.VpnConfigGateway
import app.manager.VpnManager
import listener.StateChangeListener
import com.user.api.UserV2
import com.quick.settings.data.QuickSettingsStore
import java.util.Calendar
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.core.component.inject
// The subscription states are the codes of app.subscription5.SubscriptionStateResolver, matched by
// the user type it records for each; Loading is the one code it never gives.
import auth2.ElevenUnits as Canceled
import auth2.TwelveUnits as Cancelled
import auth2.OneUnit as Empty
import auth2.SpanUnits as Ended
import auth2.FourUnits as Expired
import auth2.EightUnits as Finished
import auth2.NineUnits as Loading
import auth2.SixUnits as NoSubscription
import auth2.FiveUnits as OutOfSlots
import auth2.Code as SubscriptionState
import auth2.ThreeUnits as Trial
import auth2.FourteenUnits as OnHold
import app.vpn.di.ConnectionTimes

/**
 * Constructor dependencies are used directly. Members declared with by inject() are resolved
 * through Koin on first access. For settingsRepository, locationsGateway and productGateway that
 * access happens during construction, because eagerly started properties read them. Properties
 * initialise in the order written, so an initialiser may only read properties declared above it.
 * Functions can reach all of them, since they run after construction.
 */
class MainViewModel(
    private val getSelectedLocationMobileInteractor: LocationEventSource,
    private val setSelectedLocationMobileInteractor: LocationPermissions,
    findIp: IpChecker,
    private val vpnConfigGateway: VpnConfigGateway,
    private val vpnManager: VpnManager,
    private val quickSettingsGateway: QuickSettingsStore,
    private val rateUsGateway: RateUsRepository,
    subscriptionGateway: SubscriptionGateway,
    private val timeUtilsProvider: TimeFormatter,
    private val pulConfigInteractor: RefreshVpnConfig,
    private val refreshLocationInteraction: TokenRequestUseCase,
    private val getCredentialInteractor: CredentialFetcher,
    private val getDnsInteractor: RefreshServerConfigsUseCase,
    private val adProvider: AdProvider,
    private val antivirusGateway: AntivirusGateway,
    private val debugPanelGateway: DebugPanelGateway,
    private val loadPingsInteractor: PingHandler,
    private val networkUtilsProvider: NetworkUtils,
) : PaymentScreenViewModel("MainScreen") {

    /**
     * Set by runConnectionTimer to the moment two hours after its run starts.
     */
    private var pendingTimestamp: Long? = null

    /**
     * Holds the coroutine launched by startOfferTimer. runConnectedTimer cancels it when stopped
     * is set. Because runConnectedTimer runs inside that very coroutine, the cancel also ends the
     * collection of isSpecialOfferAvailable.
     */
    private var countdownJob: Job? = null

    /**
     * Set by stopOfferTimer and read once per tick by runConnectedTimer. loadSubscriptionStatus
     * clears it before each run, so a stop only ends the run in progress.
     */
    private var stopped = false

    /**
     * A plain field, not observable state: the UI sees a change only when it next calls isLoading.
     */
    private var loadingFlag = false

    /**
     * The rating banner's stage: checkNpsPrompt, onDislikeSelected, showNpsResponse and
     * startNpsProgress move it, and clearPopupState resets it to NONE.
     */
    private val popupState = mutableStateOf(NpsBannerState.NONE)
    /**
     * Fraction from 0 to 1 of the rating banner's display time, advanced by startNpsProgress.
     */
    private val progressValue = mutableFloatStateOf(0f)

    private val settingsRepository: StorageDao by inject()

    /**
     * Null until the gateway emits, and null whenever there is no account. SharingStarted.Lazily
     * would wait for a collector, but isSpecialOfferAvailable combines this flow eagerly, so
     * collection begins during construction.
     */
    val accountInfo = subscriptionGateway.subscriptionAccountFlow()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /** The account's device slots, which the subscription's state depends on too. */
    private val slotInfo = subscriptionGateway.subscriptionSlotFlow()

    /**
     * Collected from construction with an empty map, so activityRequests reads empty until the
     * stored shortcut data arrives.
     */
    val quickSettings = quickSettingsGateway.getShortcutIntentData()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * Written by the listener callback and by init, and read by runConnectionTimer's loop
     * condition and by connectedSince. It holds DISCONNECTED until init reads the manager's state.
     */
    private var connectionState: ConnectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * Starts the connection timer only on a CONNECTED callback while connectionDuration is null,
     * which is the case when no timer loop is emitting. A repeated CONNECTED callback during a
     * running timer therefore starts no second loop. Any other state only updates connectionState,
     * which ends the loop at its next check.
     */
    private val vpnStateListener = object : StateChangeListener {
        override fun onStateChanged(state: ConnectionStatus, step: String, failureReason: String) {
            connectionState = state
            if (state == ConnectionStatus.CONNECTED && connectionDuration.value == null) {
                // ConnectionTimes.connectedAt is used when positive, so a timer started after the
                // tunnel came up counts from that time; zero or below falls back to now. Example:
                // a connectedAt of 95 seconds ago makes the first emitted value 95.
                viewModelScope.launch { runConnectionTimer(ConnectionTimes.connectedAt.takeIf { it > 0L } ?: System.currentTimeMillis()) }
            }
        }
    }

    /**
     * The location as last saved or loaded, without its favourite mark; selectedWithFavorite adds
     * that mark for selectedLocation().
     */
    private val selectedLocation = MutableStateFlow<Location2?>(null)

    /**
     * Exposed as upgradeBannerFlow; receiveAsFlow hands each value to a single collector, not to
     * every collector.
     */
    private val upgradeBannerEvents = Channel<Unit>()
    val upgradeBannerFlow = upgradeBannerEvents.receiveAsFlow()

    /**
     * A Channel() built with no capacity is a rendezvous channel. trySend from
     * onUpgradeBannerClicked therefore succeeds only while a collector is suspended waiting to
     * receive. Otherwise trySend reports a failure and the event is not delivered.
     */
    private val expiredBannerEvents = Channel<Boolean>()
    val expiredBannerFlow = expiredBannerEvents.receiveAsFlow()

    /**
     * Carries true when an out-of-slots banner is clicked and false from hideInteraction; it is a
     * rendezvous channel like the two above.
     */
    private val interactionEvents = Channel<Boolean>()
    val interactionFlow = interactionEvents.receiveAsFlow()

    /**
     * Started eagerly with a null seed and then filtered, so collectors get only real configs. The
     * result is a plain Flow, not a StateFlow, but each new collector still receives the latest
     * non-null config at once.
     */
    val vpnConfigFlow = vpnConfigGateway.currentConfigFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
        .filterNotNull()

    /**
     * Seconds connected while a timer loop runs, null otherwise; the null also tells the listener
     * that no loop is running.
     */
    private val connectionDuration = MutableStateFlow<Long?>(null)

    /**
     * Set true by the battery dialog's turn-off action and by onBatteryOptimizationRequested. Only
     * a call to setCanClose(false) puts it back.
     */
    private val isCanClose = mutableStateOf(false)

    /**
     * Drops IpChecker's null results, so ipFlow and ipAddress emit only once a check has produced
     * a result.
     */
    val ipFlow = findIp.ipResult.filterNotNull()

    private val adLoadEvents = Channel<Unit>()
    val adLoadFlow = adLoadEvents.receiveAsFlow()

    /**
     * Inverts the launched flag: true while the rate-us flow has not yet been launched, and false
     * before the first stored value arrives.
     */
    val rateUsState = rateUsGateway.observeRateUsLaunched().map { !it }
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * Seeded with the full 15 minutes that a new offer counts down from (900 seconds in
     * runConnectedTimer).
     */
    private val countdownText = mutableStateOf("15:00")

    /**
     * True whenever the gateway reports an account, whatever that account's subscription state.
     */
    val hasSubscription = subscriptionGateway.subscriptionAccountFlow().map { it != null }
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    // The weekly offer is available for an old enough trial account of this app while its deadline has not passed.
    val isSpecialOfferAvailable = combine(
        subscriptionGateway.ltoExpireTimeFlow(),
        accountInfo,
        billingClient.getService().getFlow()
    ) { deadline, info, products ->
        if (!isFlavor("production")) {
            // Every flavor other than production gets false, whatever the account or deadline.
            return@combine false
        }
        // Both account checks treat a missing account as false, so a null info always ends in
        // false.
        val sameApp = info != null && info.statusAutoRenew == StoreType.GOOGLE_PLAY.value
        val trialActive = info != null && info.status == 1
        // Worked cases: a null deadline counts as Long.MAX_VALUE and passes, and -1 fails. A 0,
        // which runConnectedTimer writes on expiry, fails because 0 is not later than now. A
        // future timestamp passes until it is reached.
        val offerActive = (deadline == null || deadline != -1L) &&
                (deadline ?: Long.MAX_VALUE) > System.currentTimeMillis()
        // startTime is read as seconds, and oneDay is divided by 1000 to match. A null startTime
        // becomes 0, which makes the account count as old enough.
        val accountOldEnough =
            System.currentTimeMillis() / 1000 - (info?.startTime ?: 0L) >= oneDay / 1000
        // An exception from building the product map or from reading the discount offer yields
        // false instead of ending the combined flow.
        try {
            val productMap = products.toMap()
            // The discount offer's product id must be among the billing flow's products with
            // period P1W, and every other check must also hold.
            trialActive && sameApp &&
                    productMap.any { (productId, product) ->
                        productId == billingClient.getService().getDiscountOffer() &&
                                product.period == "P1W"
                    } &&
                    accountOldEnough && offerActive
        } catch (e: Exception) {
            false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Starts at Loading and changes only when observeSubscriptionState stores a successful lookup.
     */
    private val subscriptionStatus = mutableStateOf<SubscriptionState>(Loading())

    /**
     * Same values as hasSubscription, but started eagerly, so the account flow is collected from
     * construction.
     */
    val premiumState = hasSubscription
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The stored ad-blocker setting, false until it is read.
     */
    val featureState = settingsRepository.getAdblockerState()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Placed after connectionDuration and the listener are initialised, because a callback may use
     * them as soon as the listener is added. Reading getState afterwards sets connectionState even
     * if no callback arrives. It does not start the timer; only a CONNECTED callback does that.
     */
    init {
        vpnManager.addListener(vpnStateListener)
        connectionState = vpnManager.getState()
    }

    /**
     * Read-only views of the mutable fields, so callers can observe but not emit.
     */
    val connectionDurationState: StateFlow<Long?>
        get() = connectionDuration

    val selectedLocationState: StateFlow<Location2?>
        get() = selectedLocation

    /**
     * Returns the favourite-marked copy built by selectedWithFavorite, whereas
     * selectedLocationState exposes the raw location.
     */
    fun selectedLocation(): StateFlow<Location2?> = selectedWithFavorite

    fun ipAddress(): Flow<String?> = ipFlow.map { it.ip }

    val npsBannerState: State<NpsBannerState>
        get() = popupState

    val currentSubscriptionState: State<SubscriptionState>
        get() = subscriptionStatus

    val countdown: State<String>
        get() = countdownText

    val progress: State<Float>
        get() = progressValue

    val canClose: State<Boolean>
        get() = isCanClose

    /**
     * This and the next three functions build a new StateFlow in viewModelScope on every call. The
     * eagerly started ones keep collecting until the ViewModel is cleared.
     */
    fun rateUsPromptState() = rateUsGateway.observeRateUsLaunched()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    fun userState() = userProvider.user
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun optionEnabledState() = subscriptionGateway.reminderEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * Emits the number of scanned-file entries. It is -1 until the first list arrives, which keeps
     * "not loaded" apart from an empty list.
     */
    fun antivirusThreatCount() = antivirusGateway.observeScannedFiles()
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.Eagerly, -1)

    fun isLoading(): Boolean = loadingFlag

    fun setLoading(loading: Boolean) {
        loadingFlag = loading
    }

    fun isAdAvailable(): Boolean = adProvider.isAvailable()

    fun showAd(activity: Activity, adListener: AdListener) {
        adProvider.show(activity, adListener)
    }

    fun clearPopupState() {
        popupState.value = NpsBannerState.NONE
    }

    /**
     * Logs the issue question as shown, then switches the banner to its dislike stage.
     */
    fun onDislikeSelected() {
        trackIssueShown()
        popupState.value = NpsBannerState.DISLIKE
    }

    fun hideInteraction() {
        interactionEvents.trySend(false)
    }

    fun setCanClose(value: Boolean) {
        isCanClose.value = value
    }

    /**
     * Only sets the flag. The timer loop notices it at its next check, up to a second later, then
     * cancels countdownJob without expiring the offer.
     */
    fun stopOfferTimer() {
        stopped = true
    }

    // Counts the offer down second by second; the first tick runs without waiting.
    private suspend fun runConnectedTimer(deadline: Long, isNewOffer: Boolean) {
        // A new offer always starts at 900 seconds. A resumed one uses the whole seconds left
        // until the stored deadline: a deadline 90.5 seconds ahead gives 90. A past deadline gives
        // zero or less and goes straight to expiry.
        var secondsLeft = if (isNewOffer) 900L else (deadline - System.currentTimeMillis()) / 1000
        var isFirstTick = true
        while (true) {
            // Returning here skips the expiry writes below, so a stopped offer keeps its stored
            // deadline and can resume later.
            if (stopped) {
                countdownJob?.cancel()
                return
            }
            if (secondsLeft <= 0L) {
                break
            }
            if (!isFirstTick) {
                delay(1000L)
            }
            // The decrement comes before the display, so the first text shown is one second below
            // the start, 899 seconds for a new offer. The loop ends right after the tick that
            // shows zero.
            secondsLeft--
            val parts = timeUtilsProvider.formatRelative(secondsLeft).split(":")
            // Keeps only the first two colon-separated fields of formatRelative's text.
            countdownText.value = parts[0] + ":" + parts[1]
            isFirstTick = false
        }
        // A stored deadline of 0 fails offerActive in isSpecialOfferAvailable. It also makes the
        // next loadSubscriptionStatus treat the deadline as absent.
        subscriptionGateway.setLtoExpireTime(0L)
        expireOffer()
    }

    /**
     * Runs the special-offer countdown, resuming a stored deadline when there is one and otherwise
     * storing a new one 15 minutes ahead. It suspends until the countdown ends or is stopped.
     */
    private suspend fun loadSubscriptionStatus() {
        // Cleared first, so a stop requested during an earlier run does not end this one at its
        // first check.
        stopped = false
        val deadline = subscriptionGateway.ltoExpireTimeFlow().first()
        // Null and 0 both mean no deadline is stored.
        if (deadline != null && deadline != 0L) {
            runConnectedTimer(deadline, false)
            return
        }
        // 900000 ms is the same 15 minutes as the 900 seconds a new countdown starts from. The
        // deadline is stored before counting, so a later run resumes from it.
        val newDeadline = System.currentTimeMillis() + 900000
        subscriptionGateway.setLtoExpireTime(newDeadline)
        runConnectedTimer(newDeadline, true)
    }

    /**
     * Emits whole seconds since connectedAt: 42.7 seconds elapsed gives 42 first, and then one
     * more each second. The state is checked once per second, so the loop may run up to a second
     * past a disconnect. Its final null lets the listener start a new loop on the next connect.
     */
    private suspend fun runConnectionTimer(connectedAt: Long) {
        var seconds = (System.currentTimeMillis() - connectedAt) / 1000
        pendingTimestamp = System.currentTimeMillis() + 2.hours.inWholeMilliseconds
        while (connectionState == ConnectionStatus.CONNECTED) {
            connectionDuration.emit(seconds)
            seconds++
            delay(1000L)
        }
        connectionDuration.emit(null)
    }

    suspend fun startAntivirusScan() {
        antivirusGateway.startScan(null)
    }

    /**
     * Returns local midnight at the start of the following day in the default time zone; 23:30
     * gives the next day's 00:00. Calendar carries a month or year end over.
     */
    private fun startOfNextDay(currentTimeMillis: Long): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = currentTimeMillis
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Removing the listener before clearing stops manager callbacks from reaching this instance
     * once it is cleared.
     */
    override fun onCleared() {
        vpnManager.removeListener(vpnStateListener)
        super.onCleared()
    }

    /**
     * The codes for which isRestricted becomes true. Trial, NoSubscription, Ended, Cancelled,
     * Loading and any code not listed leave it false.
     */
    private fun blocksConnect(state: SubscriptionState) = state is Empty || state is Canceled || state is OnHold ||
        state is Finished || state is Expired || state is OutOfSlots

    /**
     * Same day means the same year and day of year in the default time zone; a timestamp of 0
     * falls in 1970, so it is never today.
     */
    private fun isSameDay(timestamp: Long): Boolean {
        val target = Calendar.getInstance().apply { timeInMillis = timestamp }
        val now = Calendar.getInstance()
        return target[Calendar.YEAR] == now[Calendar.YEAR] &&
                target[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR]
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it.
     */
    private fun openUrl(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Saves the location first and emits it only on success, so a failed save leaves
     * selectedLocation unchanged. The emit runs in a separate coroutine and may land after this
     * function returns.
     */
    private suspend fun setLocation(location: Location2) {
        val result = setSelectedLocationMobileInteractor
            .execute(LocationPermissions.Params(location))
            .await()
        result.onSuccessOrFailure(success = {
            viewModelScope.launch { selectedLocation.emit(location) }
        })
    }

    /**
     * Reads the stored selection and emits its location on success; a failure keeps the current
     * value.
     */
    private suspend fun loadSelectedLocation() {
        val result = getSelectedLocationMobileInteractor
            .execute(AutoConnectRequest())
            .await()
        result.onSuccessOrFailure(success = { selected ->
            viewModelScope.launch { selectedLocation.emit(selected.location) }
        })
    }

    /**
     * A fire-and-forget wrapper; the screen sees the result through selectedLocationState or
     * selectedLocation().
     */
    fun selectLocation(location: Location2) {
        viewModelScope.launch(scopeContext) {
            setLocation(location)
        }
    }

    fun refreshSelectedLocation() {
        viewModelScope.launch(scopeContext) {
            loadSelectedLocation()
        }
    }

    /**
     * Must be collected, for instance from the screen, for currentSubscriptionState and
     * isRestricted to change. Slot values are ignored except as a trigger to look the state up
     * again.
     */
    suspend fun observeSubscriptionState() {
        // collectLatest drops an in-flight status lookup when newer account or slot info arrives,
        // so only the newest result is stored. accountInfo is a StateFlow, so this call never
        // returns on its own.
        combine(accountInfo, slotInfo) { info, _ -> info }.collectLatest { info ->
            val result = paymentRepository
                .execute(SubscriptionStatusUseCase.Request(info))
                .await()
            // The state and the restricted flag are set together from the same result. On a failed
            // lookup neither changes, so the last successful state stays.
            if (result is Success) {
                subscriptionStatus.value = result.value.subscriptionState
                restricted.value = blocksConnect(result.value.subscriptionState)
            } else {
                Loading()
            }
        }
    }

    /**
     * collectLatest cancels a running countdown whenever availability changes, and a later true
     * resumes it from the stored deadline. A false value cancels without expiring anything.
     */
    fun startOfferTimer() {
        countdownJob = viewModelScope.launch {
            isSpecialOfferAvailable.collectLatest { available ->
                if (available) {
                    loadSubscriptionStatus()
                }
            }
        }
    }

    /**
     * Launched separately in viewModelScope, so it completes even if the calling coroutine is
     * cancelled right after.
     */
    fun expireOffer() {
        viewModelScope.launch {
            subscriptionGateway.setHaveToShowLto(false)
        }
    }

    /**
     * Runs in GlobalScope, so the refresh goes on after the ViewModel is cleared. Nothing is
     * started while the network is unavailable.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun refreshConnectionData() {
        if (!networkUtilsProvider.isNetworkAvailable()) {
            return
        }
        GlobalScope.launch {
            // The config refresh and then the forced token update run in order inside this child,
            // while the parent checks the account in parallel.
            launch {
                pulConfigInteractor.execute(RefreshVpnConfig.Request()).await()
                refreshLocationInteraction.execute(TokenRequestUseCase.ForceUpdateRequest()).await()
            }
            // Takes accountInfo's current value. A null, whether there is no account or it has not
            // loaded yet, ends the refresh after the first stage, and only status 1 goes on.
            val info = accountInfo.first()
            if (info == null || info.status != 1) {
                return@launch
            }
            // supervisorScope runs the three refreshes at once and keeps one failing child from
            // cancelling the other two. The scope returns when all three finish.
            supervisorScope {
                launch { getCredentialInteractor.execute(CredentialFetcher.ForceUpdateRequest()).await() }
                launch { getDnsInteractor.execute(RefreshServerConfigsUseCase.Request()).await() }
                launch { loadPingsInteractor.execute(PingHandler.Request()).await() }
            }
        }
    }

    fun setOptionEnabled(enabled: Boolean) {
        viewModelScope.launch {
            subscriptionGateway.setReminderEnabled(enabled)
        }
    }

    fun saveRatedTime() {
        viewModelScope.launch {
            rateUsGateway.setDismissedTime(System.currentTimeMillis())
        }
    }

    fun markRated() {
        viewModelScope.launch {
            rateUsGateway.setSuccessRated()
        }
    }

    /**
     * Clears every saved shortcut request at once, not a single entry.
     */
    fun resetQuickSettings() {
        viewModelScope.launch {
            quickSettingsGateway.saveShortcutIntentData(emptyMap())
        }
    }

    fun observeRatingPrompt() {
        viewModelScope.launch {
            combine(
                rateUsGateway.observeRateUsLaunched(),
                rateUsGateway.observeNpsShownTimestamp(),
                userState()
            ) { rating, nps, user ->
                Triple(rating, nps, user)
            }.first()
        }
    }

    /**
     * The stored notification carries the next local midnight as its next show time; a call at
     * 15:00 gives the coming midnight.
     */
    fun saveNpsState(state: NpsState) {
        viewModelScope.launch {
            val nextShowTime = startOfNextDay(System.currentTimeMillis())
            rateUsGateway.setNpsRemoveNotification(RemoveNps(state, nextShowTime))
        }
    }

    // Shows the rating question every fifth connection, at most once a day.
    fun checkNpsPrompt() {
        viewModelScope.launch {
            // Comparing with true makes a null value count as disabled.
            val debugPanelEnabled = debugPanelGateway.isDebugPanelEnabled.first() == true
            // Suspends until the config flow emits once, so no banner is considered before a VPN
            // config exists; the value itself is not used.
            vpnConfigGateway.currentConfigFlow().first()
            // In the debug-panel flavor with the panel on, the banner shows at once. This skips
            // the daily limit and the connection count and stores no timestamp.
            if (debugPanelEnabled && isFlavor("productionWithDebugPanel")) {
                popupState.value = NpsBannerState.QUESTION
                startNpsProgress()
                return@launch
            }
            // A never-set timestamp becomes 0, which isSameDay reports as not today.
            val lastShown = rateUsGateway.observeNpsShownTimestamp().first() ?: 0L
            if (isSameDay(lastShown)) {
                return@launch
            }
            val connectionCount = rateUsGateway.observeSuccessConnections().first()
            // Worked values: 5, 10 or 0 connections show the banner, and 7 does not. The count is
            // only read here, never changed.
            if (connectionCount % 5 == 0) {
                trackConnectionBannerShown()
                // The timestamp is stored before the banner shows, so a second call on the same
                // day stops at isSameDay.
                rateUsGateway.setNpsShownTimestamp(System.currentTimeMillis())
                popupState.value = NpsBannerState.QUESTION
                startNpsProgress()
            }
        }
    }

    /**
     * Adds 0.005 every 50 ms, so about 200 steps, roughly 10 seconds plus scheduling delay, pass
     * before the banner is set to NONE. It sets NONE whatever stage the banner has moved to
     * meanwhile, and each call launches its own loop.
     */
    fun startNpsProgress() {
        viewModelScope.launch {
            progressValue.value = 0f
            while (progressValue.value <= 1.0f) {
                progressValue.value = progressValue.value + 0.005f
                // The >= test is the exit, since sums of 0.005 in Float need not land on 1.0
                // exactly.
                if (progressValue.value >= 1.0f) {
                    popupState.value = NpsBannerState.NONE
                    break
                }
                delay(50L)
            }
        }
    }

    /**
     * invokeOnCompletion also runs on cancellation, so the banner leaves RESPONSE after about 2
     * seconds or when viewModelScope ends.
     */
    fun showNpsResponse() {
        viewModelScope.launch {
            popupState.value = NpsBannerState.RESPONSE
            delay(2000L)
        }.invokeOnCompletion { popupState.value = NpsBannerState.NONE }
    }

    /**
     * Trial and the ended, expired, canceled and empty codes all send true on expiredBannerEvents,
     * each with its own reason tag; Expired and Ended both log trial_end. Codes outside the listed
     * branches, such as Cancelled or OnHold, neither log nor send.
     */
    fun onUpgradeBannerClicked(subscriptionState: SubscriptionState) {
        if (subscriptionState is Loading) {
            return
        }
        when (subscriptionState) {
            is Trial -> {
                expiredBannerEvents.trySend(true)
                trackUpgradeBannerClicked("trial")
            }

            is Expired -> {
                expiredBannerEvents.trySend(true)
                trackUpgradeBannerClicked("trial_end")
            }

            is OutOfSlots -> {
                // OutOfSlots is the only code routed to interactionEvents instead of the
                // expired-banner channel.
                interactionEvents.trySend(true)
                trackClickOutOfSlots()
            }

            is NoSubscription, is Empty -> {
                trackUpgradeBannerClicked("empty_subscription")
                expiredBannerEvents.trySend(true)
            }

            is Finished, is Canceled -> {
                trackUpgradeBannerClicked(if (subscriptionState is Finished) "subscription_end" else "canceled")
                expiredBannerEvents.trySend(true)
            }

            is Ended -> {
                trackUpgradeBannerClicked("trial_end")
                expiredBannerEvents.trySend(true)
            }

            else -> Unit
        }
    }

    // Returns whether the battery optimization dialog was shown.
    suspend fun showBatteryOptimizationIfNeeded(
        context: Context,
        batteryHelper: DeviceUtils,
    ): Boolean = viewModelScope.async {
        // Null means the dialog has never been shown.
        val savedInfo = rateUsGateway.observeBatteryDialog().first()
        var shouldShow = true
        // Any one of three conditions suppresses the dialog: it was dismissed for good, it was
        // shown more than once, or it was last shown under 7 whole days ago. Example: a count of 1
        // and a last show 8 days ago shows it and raises the count to 2. After that, 2 > 1 blocks
        // it for good.
        if (savedInfo != null && (savedInfo.isDismissed || savedInfo.count > 1 ||
                    (System.currentTimeMillis() - savedInfo.timestamp).milliseconds.inWholeDays < 7L)
        ) {
            shouldShow = false
        }
        // promptInfo is a var captured by the action lambdas, so onClosed later saves the copy
        // that is reassigned below before the dialog shows.
        var promptInfo = savedInfo ?: ScanPromptState(System.currentTimeMillis(), 0, false)
        // Shared by close and turn off: it hides the dialog and stores promptInfo again.
        val onClosed: () -> Unit = {
            resetDialog()
            viewModelScope.launch { rateUsGateway.setBatteryDialog(promptInfo) }
        }
        // Passed to the dialog as actionsMap, keyed by action name; each action logs its own
        // analytics event first.
        val actions = mapOf<String, () -> Unit>(
            "close" to {
                BatteryOptimizationAnalytics.trackClosed()
                onClosed()
            },
            "turn off" to {
                BatteryOptimizationAnalytics.trackTurnOffClicked()
                // Marks the screen as allowed to close before the settings open.
                setCanClose(true)
                onClosed()
                // Devices whose Build.MANUFACTURER equals the checked string get the in-app
                // still-enabled dialog with a help link instead of the system battery settings.
                if (Build.MANUFACTURER == "OnePlus") {
                    showBatteryOptimizationDialog(context)
                } else {
                    batteryHelper.openBatterySettings(context)
                }
            },
            "close_forever" to {
                BatteryOptimizationAnalytics.trackDontShowAgainClicked()
                // This path stores the prompt as dismissed for good.
                viewModelScope.launch {
                    // resetDialog runs inside the coroutine after the save, so the dialog stays
                    // until the dismissed flag is stored.
                    rateUsGateway.setBatteryDialog(promptInfo.copy(isDismissed = true))
                    resetDialog()
                }
            },
        )
        if (shouldShow) {
            // The show is stored at once (its time, and the shows counted), so the connects of the
            // week that follows pass it whether or not the card was closed; it shows twice at most.
            promptInfo = promptInfo.copy(timestamp = System.currentTimeMillis(), count = promptInfo.count + 1)
            rateUsGateway.setBatteryDialog(promptInfo)
            BatteryOptimizationAnalytics.trackShown("vpn")
            showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_VPN,
                    actionsMap = actions,
                )
            )
        }
        // The body runs in viewModelScope.async, so cancelling the caller only abandons the wait.
        // The stored count and the dialog still go ahead.
        shouldShow
    }.await()

    /**
     * Reached from the turn-off action on the checked manufacturer's devices. The positive button
     * opens the help URL, and dismissing only closes.
     */
    private fun showBatteryOptimizationDialog(context: Context) {
        val url = context.getString(R.string.battery_optimization_url)
        val onDismissAction = { closeBatteryDialog() }
        val onPositiveAction = {
            clearBatteryDialogAndOpen(
                url = url,
                context = context
            )
        }
        BatteryOptimizationAnalytics.trackStillEnabledPopupShown()
        showDialog(
            DialogState(
                show = true,
                dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_STILL_ON,
                message = context.getString(R.string.still_enable_background_battery_optimization_error),
                onPositiveAction = onPositiveAction,
                onDismissAction = onDismissAction,
            )
        )
    }

    private fun closeBatteryDialog() {
        BatteryOptimizationAnalytics.trackClosed()
        resetDialog()
    }

    /**
     * Logs the instruction as shown, opens the URL, then resets the dialog.
     */
    private fun clearBatteryDialogAndOpen(url: String, context: Context) {
        BatteryOptimizationAnalytics.trackStillEnabledInstructionShown()
        openUrl(
            url = url,
            context = context
        )
        resetDialog()
    }

    /**
     * Most tracking functions below that log to both providers send a readable event name to one
     * and a snake_case name to the other. This one picks the answer value from granted.
     */
    fun trackVpnPopupPressed(granted: Boolean) {
        if (granted) {
            themeRepository.authService.logEventWithProperty(
                "VPN popup pressed",
                "answer",
                "granted",
                providers = arrayOf(AnalyticsProvider.AMPLITUDE)
            )
            themeRepository.authService.logEvent("vpn_config_popup_granted_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
            return
        }
        themeRepository.authService.logEventWithProperty(
            "VPN popup pressed",
            "answer",
            "not_granted",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent("vpn_config_popup_not_granted_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackMainScreenShown() {
        themeRepository.authService.logEvent("Main screen shown", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("vpn_screen_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackIpClicked() {
        themeRepository.authService.logEvent("Main screen IP clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("ip_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackProtocolClicked() {
        themeRepository.authService.logEvent("Main screen protocol clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("protocol_list_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackDisconnectSmallClicked() {
        themeRepository.authService.logEvent("Disconnect small button clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("vpn_disconnect_small_button_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Logged to one provider only, with the caller's reason as the reason-of-upgrade property.
     */
    fun trackUpgradePopupClosed(reason: String) {
        themeRepository.authService.logEventWithValues(
            "upgrade_popup_close_clicked",
            mapOf("event_properties__reason_of_upgrade" to reason),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackUpgradePopupContinue(reason: String) {
        themeRepository.authService.logEventWithValues(
            "upgrade_popup_continue_clicked",
            mapOf("event_properties__reason_of_upgrade" to reason),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackBackgroundPopupShown() {
        themeRepository.authService.logEventWithValues(
            "always_run_in_background_popup_shown",
            mapOf("event_properties__initial_screen" to "vpn_screen"),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackSubmitClicked(option: String, text: String) {
        themeRepository.authService.logEventWithValues(
            "Submit button clicked",
            eventValues = mapOf("response" to option, "Other text" to text),
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /**
     * Called from onDislikeSelected when the banner switches to its dislike stage.
     */
    private fun trackIssueShown() {
        themeRepository.authService.logEvent(
            "What issue did you experience shown",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackIssueClicked(option: String) {
        themeRepository.authService.logEventWithValues(
            "What issue did you experience clicked",
            mapOf("response" to option),
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackAdWatchClosed() {
        themeRepository.authService.logEvent("ad_watch_closed", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackAdWatchFailed(error: String) {
        themeRepository.authService.logEventWithValues(
            "ad_watch_failed",
            mapOf("event_properties__failed_reason" to error),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackAdBannerFailed(error: String) {
        themeRepository.authService.logEventWithValues(
            "ad_banner_failed",
            mapOf("event_properties__failed_reason" to error),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Called from checkNpsPrompt just before the question banner shows.
     */
    private fun trackConnectionBannerShown() {
        themeRepository.authService.logEvent(
            "How was your connection banner shown",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackConnectionBannerClicked(response: String) {
        themeRepository.authService.logEventWithValues(
            "How was your connection banner clicked",
            mapOf("response" to response),
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /**
     * Logs a fixed placement to one provider and the caller's reason to the other.
     */
    fun trackUpgradeBannerShown(reason: String) {
        themeRepository.authService.logEventWithProperty(
            "Upgrade banner shown",
            "placement",
            "main_screen",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "upgrade_banner_shown",
            mapOf("event_properties__reason_of_upgrade" to reason),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackUpgradeBannerClicked(reason: String) {
        themeRepository.authService.logEventWithProperty(
            "Upgrade banner clicked",
            "placement",
            "main_screen",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "upgrade_banner_clicked",
            mapOf("event_properties__reason_of_upgrade" to reason),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackAdBlockSwitcherClicked(value: Boolean) {
        themeRepository.authService.logEventWithValues(
            "ad block switcher clicked",
            mapOf("mode" to if (value) "on" else "off"),
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackAdBlockerValue(value: String) {
        themeRepository.authService.setUserProperty("ad-blocker", value = value,
            providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    /**
     * Logs the same snake_case event as trackUpgradePopupContinue, so on that provider the two
     * share one event name.
     */
    fun trackRenewClicked(reason: String) {
        themeRepository.authService.logEventWithProperty(
            "Renew button clicked",
            "placement",
            "main_screen",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "upgrade_popup_continue_clicked",
            mapOf("event_properties__reason_of_upgrade" to reason),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Maps the code to two reason strings: Ended gives expired and subscription_end. Codes not
     * listed, including Trial and OutOfSlots, log empty strings.
     */
    fun trackRenewShown(state: SubscriptionState) {
        val (reason, eventReason) = when (state) {
            is Expired, is Ended, is Finished -> "expired" to "subscription_end"
            is Canceled, is Cancelled -> "canceled" to "canceled"
            is NoSubscription, is Empty -> "no subscription" to "empty_subscription"
            else -> "" to ""
        }

        themeRepository.authService.logEventWithValues(
            "Renew notification shown",
            mapOf("placement" to "main_screen", "reason" to reason),
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "upgrade_popup_shown",
            mapOf("event_properties__reason_of_upgrade" to eventReason),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackBuyMoreBannerShown() {
        themeRepository.authService.logEvent("show_buy_more_button_banner", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEventWithValues(
            "upgrade_popup_shown",
            mapOf("event_properties__reason_of_upgrade" to "trial_end"),
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackNoThanksClicked() {
        themeRepository.authService.logEvent("no thanks clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackDoubleVpnConflictClosed() {
        themeRepository.authService.logEvent(
            "double_vpn_conflict_popup_close_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackDoubleVpnConflictShown() {
        themeRepository.authService.logEvent("double_vpn_conflict_popup_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackDoubleVpnConflictContinue() {
        themeRepository.authService.logEvent(
            "double_vpn_conflict_popup_continue_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackUpdatePaymentClicked() {
        themeRepository.authService.logEvent("Update payment clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackUpdatePaymentSuccess() {
        themeRepository.authService.logEvent(
            "Update payment method successfully",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun trackUpdatePaymentFailed() {
        themeRepository.authService.logEvent("Update payment method failed", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackUpdatePaymentShown() {
        themeRepository.authService.logEvent("Update payment modal shown", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackSignUpBannerShown() {
        themeRepository.authService.logEvent("sign up banner shown", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackSignUpBannerClosed() {
        themeRepository.authService.logEvent("sign up banner closed", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackSignUpBannerClicked() {
        themeRepository.authService.logEvent("sign up banner clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackTurnOnVpnClicked() {
        themeRepository.authService.logEvent("turn on vpn clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackContactSupportClicked() {
        themeRepository.authService.logEvent("Contact support clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackReconnectApproved() {
        themeRepository.authService.logEvent(
            "Reconnect to VeePN approved",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent(
            "reconnect_to_vpn_banner_approve_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackReconnectCanceled() {
        themeRepository.authService.logEvent(
            "Reconnect to VeePN canceled",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent(
            "reconnect_to_vpn_banner_cancel_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackReconnectBannerShown() {
        themeRepository.authService.logEvent(
            "Reconnect to VeePN banner shown",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent("reconnect_to_vpn_banner_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackCreateAccountClicked() {
        themeRepository.authService.logEvent("User dialog create account clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))

        themeRepository.authService.logEvent("create_account_popup_create_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackUserDialogShown() {
        themeRepository.authService.logEventWithValues(
                "User dialog shown",
                mapOf("Type" to "vpn"),
                providers = arrayOf(AnalyticsProvider.AMPLITUDE)
            )

        themeRepository.authService.logEvent("create_account_popup_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    // The main screen's states (MainScreenKt.2.kt).
    private val batteryPromptPending = mutableStateOf(false)
    /**
     * Held in memory only, so these flags start false for each new ViewModel.
     */
    private val gracePeriodDialogShown = MutableStateFlow(false)
    private val paymentIssueDismissed = MutableStateFlow(false)
    /**
     * Written only by observeSubscriptionState, from blocksConnect.
     */
    private val restricted = MutableStateFlow(false)
    /**
     * The same StateFlow as quickSettings under a second name.
     */
    private val activityRequestState = quickSettings
    /**
     * Null until the stored sign-up dialog time arrives, and null if none was stored.
     */
    private val guestSince = rateUsGateway.observeSignUpDialogShownTime().stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Seeded true, so until the stored value arrives the full sign-up screen counts as already
     * shown.
     */
    private val signUpPromptShown = rateUsGateway.observeSignUpFullscreenShown().stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Whether the battery optimisation waits to be checked when the screen resumes. */
    fun resumeState(): State<Boolean> = batteryPromptPending

    fun setBatteryPromptPending(pending: Boolean) {
        batteryPromptPending.value = pending
    }

    /** Asked to open the battery settings: the screen may close once they open. */
    fun onBatteryOptimizationRequested() = setCanClose(true)

    /** When the guest was offered an account (the sign-up dialog's time); the full sign-up screen follows three days later. */
    fun guestSinceTime(): StateFlow<Long?> = guestSince

    fun isSignUpPromptShown(): StateFlow<Boolean> = signUpPromptShown

    /** The sign-up dialog is offered once to a guest. */
    fun showSignUpPromotion(): Flow<Boolean> =
        combine(userState(), rateUsGateway.observeSignUpDialogShown()) { user, shown -> user?.email == "guest" && !shown }

    /**
     * Stores the shown flag and then the time; that time is what guestSinceTime exposes.
     */
    fun markSignUpPromotionShown() {
        viewModelScope.launch {
            rateUsGateway.setSignUpDialogShown()
            rateUsGateway.setSignUpDialogShownTime(System.currentTimeMillis())
        }
    }

    /**
     * Besides logging, stores the full sign-up screen as shown, the value isSignUpPromptShown
     * reads.
     */
    fun trackGuestSignUpPrompt() {
        themeRepository.authService.logEvent("guest_sign_up_screen_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
        viewModelScope.launch { rateUsGateway.setSignUpFullscreenShown() }
    }

    /** The requests of the tile, the shortcuts and the notification, as MainActivity's VPN controller saved them. */
    fun activityRequests(): StateFlow<Map<String, String>> = activityRequestState

    /**
     * Clears all saved requests at once, not a single one.
     */
    fun clearActivityRequest() = resetQuickSettings()

    /**
     * Set once by onGracePeriodDialogShown and never cleared here.
     */
    fun isGracePeriodDialogShown(): StateFlow<Boolean> = gracePeriodDialogShown

    fun onGracePeriodDialogShown() {
        gracePeriodDialogShown.value = true
    }

    fun isPaymentIssueDismissed(): StateFlow<Boolean> = paymentIssueDismissed

    /** The failed-payment dialog shows once while the subscription is on hold. */
    fun setPaymentDialogShown(shown: Boolean) {
        // Stores the value as given, so passing false makes the flag false again.
        paymentIssueDismissed.value = shown
    }

    /**
     * Only true logs the update-payment click; false does nothing.
     */
    fun setPaymentUpdateOpened(opened: Boolean) {
        if (opened) trackUpdatePaymentClicked()
    }

    /** The time connected, ticking each second while connected (0: not connected). */
    fun timerTicks(): StateFlow<Long?> = connectionDuration

    /**
     * Converts the seconds back into a start time in milliseconds: 60 seconds gives now minus
     * 60000. It gives 0 when no timer runs or the state is not CONNECTED.
     */
    fun connectedSince(): Flow<Long> = connectionDuration.map { seconds ->
        if (seconds == null || connectionState != ConnectionStatus.CONNECTED) 0L else System.currentTimeMillis() - seconds * 1000
    }

    /** True while the subscription's state blocks a connect (the states the quick settings tile sends to the app). */
    fun isRestricted(): StateFlow<Boolean> = restricted

    /** The product of the subscription in force, for the store's subscription page. */
    fun subscriptionId(): String? = accountInfo.value?.productId?.toString()

    /** Opens the support chat. */
    fun openSupportChat(activity: Activity) = contactSupport(activity)

    /**
     * Makes the inherited function public so the screen can call it; the body only delegates.
     */
    public override fun refreshSubscription() = super.refreshSubscription()

    /**
     * Resolved on first access; for locationsGateway that is selectedWithFavorite's initialiser,
     * during construction.
     */
    private val locationsGateway: LocationGateway by inject()
    private val locationList: LocationService by inject()
    private val productGateway: ProductGateway by inject()

    /** The selected location, its favourite mark read from the location list's stars. */
    private val selectedWithFavorite = combine(selectedLocation, locationsGateway.favoriteFlow) { location, favorites ->
        location?.copy(favorite = favoriteKeys(location).any { it in favorites })?.also { it.connectedAt = location.connectedAt }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The location list's keys ("<row id>+<tab id>") of the rows that connect to [location]'s region. */
    private suspend fun favoriteKeys(location: Location2): List<String> {
        // An empty region matches no rows, so the card shows no star and toggleFavorite stores
        // nothing.
        if (location.region.isEmpty()) return emptyList()
        // The whole location list is fetched on each call, which happens on every selection or
        // favourites change and on each toggle.
        val result = locationList.execute(LocationService.Request(LocationService.Source.LOCATION)).await()
        // A result that is not Success gives no keys, so the location shows unstarred.
        val tabs = (result as? Success)?.value?.locations ?: return emptyList()
        // A key comes from each row, in every group of every tab, whose id is set and whose VPN
        // region equals the location's. Row 12 in tab 3 gives 12+3, so one region listed in two
        // tabs yields two keys.
        return tabs.flatMap { (tab, groups) ->
            groups.flatMap { it.locations }.filter { it.id != null && it.vpnLocation?.region == location.region }.map { "${it.id}+${tab.id}" }
        }
    }

    /** The location card's star: stars or unstars the location's rows of the location list, as the list's star does. */
    fun toggleFavorite(location: Location2) {
        viewModelScope.launch {
            // Every key gets the opposite of the passed location's mark, so all matching rows end
            // with the same value; favorite false stars all of them.
            locationsGateway.setFavorites(favoriteKeys(location).associateWith { !location.favorite })
        }
    }

    /**
     * The account's weekly-plan check (AccountViewModel): an active plan (a paid one, a trial or
     * one in its grace period) whose product is weekly is offered the switch to the annual plan.
     */
    private val annualSwitchOffer = combine(accountInfo, productGateway.getProducts(), billingClient.getService().getFlow()) { subscription, products, _ ->
        val state = (paymentRepository.execute(SubscriptionStatusUseCase.Request(subscription)).await() as? Success)?.value?.subscriptionState
        // Only these three codes count as active; any other code or a failed lookup gives false.
        val isActive = state is SevenUnits || state is Trial || state is ThirteenUnits
        // Uses the item of the product whose id matches the subscription; without a match it falls
        // back to the first key of the price map.
        val productKey = products.firstOrNull { subscription != null && it.productId == subscription.productId }?.item
            ?: billingClient.getService().getPriceMap().keys.firstOrNull()
        // The price map's period for that key must be P1W. The billing flow, the third input,
        // serves only to recompute this value when it emits.
        isActive && billingClient.getService().getPriceMap()[productKey]?.period == "P1W"
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The switch screen's offer ran out: its deadline (set when the screen first opens, cleared when its countdown ends) has passed. */
    private val annualSwitchDismissed = subscriptionGateway.switchAnnualExpireDateFlow()
        .map { it != null && it != 0L && it <= System.currentTimeMillis() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun shouldOfferAnnualSwitch(): StateFlow<Boolean> = annualSwitchOffer

    fun isAnnualSwitchDismissed(): StateFlow<Boolean> = annualSwitchDismissed


    fun trackCreateAccountPopupClosedEvent() {
        themeRepository.authService.logEvent("create_account_popup_close_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackUpgradeBannerClickedNav() {
        themeRepository.authService.logEventWithProperty(
            "upgrade banner clicked",
            "placement",
            "main_screen",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private val releaseSlotUseCase: ReleaseSlotUseCase by inject()
    private val loadSlotsUseCase: BaseSubscriptionUseCase by inject()

    /** "Log out all other devices": frees the account's device slots, then reads the slots again. */
    fun releaseOccupiedVpnSlots() {
        // Reloads the slots only when the release succeeds and reports released; otherwise nothing
        // follows. The reload is a forced update request.
        viewModelScope.launch {
            val result = releaseSlotUseCase(AutoConnectRequest()).await()
            if (result is Success && result.value.released) {
                loadSlotsUseCase(BaseSubscriptionUseCase.ForceUpdateRequest(true)).await()
            }
        }
    }

    fun trackOutOfSlotsBannerShown() {
        themeRepository.authService.logEvent("Buy more slots banner shown ", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("out_of_slots_banner_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackOutOfSlotsShown() {
        themeRepository.authService.logEvent("Out of slots pop-up shown", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("out_of_slots_popup_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackOutOfSlotsClosed() {
        themeRepository.authService.logEvent("Out of slots pop-up closed", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("out_of_slots_popup_close_click", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackLogoutDevicesClicked() {
        themeRepository.authService.logEvent(
            "Logout all other devices button clicked",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent(
            "out_of_slots_popup_logout_devices_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackManageDevicesClicked(placement: String) {
        themeRepository.authService.logEventWithProperty(
            "Manage all your devices button clicked",
            "placement",
            placement,
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent(
            "out_of_slots_popup_manage_devices_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackBuyMoreClicked() {
        themeRepository.authService.logEvent("Buy more slots button clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("out_of_slots_popup_buy_more_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackLocationsListClicked() {
        themeRepository.authService.logEvent("Locations list clicked", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("locations_list_clicked", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Also called by onUpgradeBannerClicked for OutOfSlots.
     */
    fun trackClickOutOfSlots() {
        themeRepository.authService.logEvent(
            "click_out_of_slots_button_banner",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEvent(
            "out_of_slots_banner_details_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackAdBlockPopupShown() {
        themeRepository.authService.logEvent("ad block popup shown", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackPopupShown() {
        themeRepository.authService.logEvent("VPN popup shown", providers = arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("vpn_config_popup_shown", providers = arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Only the exact mode Fullscreen maps to the watch event; every other mode logs the banner
     * event.
     */
    fun trackAdBanner(mode: String) {
        themeRepository.authService.logEventWithProperty(
            "ad shown",
            "mode",
            mode,
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )

        themeRepository.authService.logEvent(
            if (mode == "Fullscreen") "ad_watch_shown" else "ad_banner_shown",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * The caller's string is itself the event name.
     */
    fun trackAdTypeClicked(adType: String) {
        themeRepository.authService.logEvent(eventName = adType,
            providers = arrayOf(AnalyticsProvider.KINESIS))
    }
}
