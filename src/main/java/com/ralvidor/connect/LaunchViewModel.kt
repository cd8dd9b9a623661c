/*
 * Runs the launch screen: building the view model starts asset refresh, launch counting, analytics
 * and, off TV, several background jobs, and the flow then picks the first screen and emits it as a
 * string route on navigationFlow. Control runs initializeScreen → checkLoginAndRefresh → an
 * optional TV device login → refreshAssets, whose completion calls checkPendingUpdate. That method
 * either registers an in-app update callback or runs an app update check, and both paths end in
 * routeToNextScreen. The update paths write pendingUpdate and needsInAppUpdate, and routing reads
 * them afterwards, so routing must come after those writes.
 */
package com.ralvidor.connect

import app.task.AuthRepository
import androidx.lifecycle.viewModelScope
import antivirus.AntivirusGateway
import app.auth.LoginUseCase
import app.base.BaseViewModel
import basesubscription.BaseSubscriptionGateway
import billing.AlertManager
import usecase.CloakingFlowUseCaseBase
import cloaking.CloakingGateway
import app.config.PlanCategory
import app.config.isFlavor
import config.StoreType
import app.config.PlanType
import app.device2.DeviceUtils
import update.InAppUpdateManager
import app.vpn2.RefreshServerConfigsUseCase
import app.ipcheck.IpChecker
import app.location2.RefreshLocationsInteractor
import app.location2.TokenRequestUseCase
import gateway.FavoritesGateway
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.files.AppInfoSource
import services.isGoogleServicesAvailable
import app.usecase.BaseResponse
import app.usecase.ProductsUseCase
import analytics.AnalyticsProvider
import app.ratingprompt.RateUsRepository
import app.ratingprompt.RateUsPromptUseCase
import app.scan.ScanState
import app.subscription2.SubscriptionGateway
import app.subscription.usecase.SubscriptionStatusUseCase
import token.TokenGateway
import app.update.AppUpdate
import update.AppUpdateChecker
import app.update.UpdateKeys
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.user2.UserGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import java.util.Calendar

/**
 * Each dependency arrives as a Lazy and is unwrapped by a matching `by lazy` property, so nothing
 * is resolved until a method first touches it. Two parameters share the
 * RefreshServerConfigsUseCase type but feed different properties.
 */
class LaunchViewModel(
    incrementAppLaunchInteractorProvider: Lazy<RateUsPromptUseCase>,
    getSubscriptionCloseInteractorProvider: Lazy<CloakingFlowUseCaseBase>,
    pullConfigAssetInteractorProvider: Lazy<RefreshServerConfigsUseCase>,
    userGatewayProvider: Lazy<UserGateway>,
    deviceUtilsProviderProvider: Lazy<DeviceUtils>,
    pullLocationAssetInteractorProvider: Lazy<RefreshLocationsInteractor>,
    deviceAuthTokenTvInteractorProvider: Lazy<LoginUseCase>,
    findIpProvider: Lazy<IpChecker>,
    antivirusGatewayProvider: Lazy<AntivirusGateway>,
    rateUsGatewayProvider: Lazy<RateUsRepository>,
    updaterInteractorProvider: Lazy<AppUpdateChecker>,
    signOutUserInteractorProvider: Lazy<AuthRepository<AutoConnectRequest>>,
    getVpnProductInteractorProvider: Lazy<ProductsUseCase>,
    getAntivirusProductInteractorProvider: Lazy<BaseResponse>,
    tokenGatewayProvider: Lazy<TokenGateway>,
    baseSubscriptionGatewayProvider: Lazy<BaseSubscriptionGateway>,
    packageUtilsProviderProvider: Lazy<AppInfoSource>,
    subscriptionGatewayProvider: Lazy<SubscriptionGateway>,
    getAdBlockerDnsInteractorProvider: Lazy<RefreshServerConfigsUseCase>,
    inAppUpdateManagerProvider: Lazy<InAppUpdateManager>,
    loadSubscriptionsInteractorProvider: Lazy<SubscriptionStatusUseCase>,
    mockGpsGatewayProvider: Lazy<FavoritesGateway>,
    googleBillingProviderProvider: Lazy<AlertManager>,
    cloakingGatewayProvider: Lazy<CloakingGateway>
) : BaseViewModel(), KoinComponent {

    /**
     * Holds the result of the last successful update check. It is null before any check and after
     * resetAppUpdate, and routing reads its canUpdate and forceUpdate.
     */
    private var pendingUpdate: AppUpdate? = null

    /**
     * Set only by onUpdateAction. When true, routing sends the in-app update route and skips every
     * other check.
     */
    private var needsInAppUpdate: Boolean = false

    private val incrementAppLaunchInteractor: RateUsPromptUseCase by lazy {
        incrementAppLaunchInteractorProvider.value
    }

    private val subscriptionCloseInteractor: CloakingFlowUseCaseBase by lazy {
        getSubscriptionCloseInteractorProvider.value
    }

    private val pullConfigAssetInteractor: RefreshServerConfigsUseCase by lazy {
        pullConfigAssetInteractorProvider.value
    }

    private val userGateway: UserGateway by lazy {
        userGatewayProvider.value
    }

    private val deviceUtils: DeviceUtils by lazy {
        deviceUtilsProviderProvider.value
    }

    private val pullLocationAssetInteractor: RefreshLocationsInteractor by lazy {
        pullLocationAssetInteractorProvider.value
    }

    private val deviceAuthTokenTvInteractor: LoginUseCase by lazy {
        deviceAuthTokenTvInteractorProvider.value
    }

    private val findIpInteractor: IpChecker by lazy {
        findIpProvider.value
    }

    private val antivirusGateway: AntivirusGateway by lazy {
        antivirusGatewayProvider.value
    }

    private val rateUsGateway: RateUsRepository by lazy {
        rateUsGatewayProvider.value
    }

    private val updaterInteractor: AppUpdateChecker by lazy {
        updaterInteractorProvider.value
    }

    private val signOutUserInteractor: AuthRepository<AutoConnectRequest> by lazy {
        signOutUserInteractorProvider.value
    }

    private val vpnProductInteractor: ProductsUseCase by lazy {
        getVpnProductInteractorProvider.value
    }

    private val antivirusProductInteractor: BaseResponse by lazy {
        getAntivirusProductInteractorProvider.value
    }

    private val tokenGateway: TokenGateway by lazy {
        tokenGatewayProvider.value
    }

    private val baseSubscriptionGateway: BaseSubscriptionGateway by lazy {
        baseSubscriptionGatewayProvider.value
    }

    private val packageUtils: AppInfoSource by lazy {
        packageUtilsProviderProvider.value
    }

    private val subscriptionGateway: SubscriptionGateway by lazy {
        subscriptionGatewayProvider.value
    }

    /**
     * Has the same type as pullConfigAssetInteractor but comes from its own provider. Only
     * scheduleCommand uses it.
     */
    private val adBlockerDnsInteractor: RefreshServerConfigsUseCase by lazy {
        getAdBlockerDnsInteractorProvider.value
    }

    private val inAppUpdateManager: InAppUpdateManager by lazy {
        inAppUpdateManagerProvider.value
    }

    private val loadSubscriptionsInteractor: SubscriptionStatusUseCase by lazy {
        loadSubscriptionsInteractorProvider.value
    }

    private val mockGpsGateway: FavoritesGateway by lazy {
        mockGpsGatewayProvider.value
    }

    private val googleBillingGateway: AlertManager by lazy {
        googleBillingProviderProvider.value
    }

    private val cloakingGateway: CloakingGateway by lazy {
        cloakingGatewayProvider.value
    }

    /**
     * A default Channel() is a rendezvous channel, and receiveAsFlow hands each value to just one
     * collector.
     */
    private val commandChannel = Channel<ScanState>()
    val commandFlow: Flow<ScanState> = commandChannel.receiveAsFlow()

    /**
     * Evaluated once at construction. It gates update registration, product loading and the
     * winback check.
     */
    private val isGooglePlayAvailable: Boolean = isGoogleServicesAvailable()

    /**
     * As a rendezvous channel, trySend succeeds only while a collector is waiting on
     * navigationFlow and otherwise returns without delivering. The winback branch uses send, which
     * suspends until the route is taken.
     */
    private val navigationChannel = Channel<String>()
    val navigationFlow: Flow<String> = navigationChannel.receiveAsFlow()

    /** The TV splash's result messages (true: success); no step of the launch reports one. */
    val events: Flow<Boolean> = emptyFlow()

    /**
     * All launch work starts as soon as the view model is constructed.
     */
    init {
        initializeScreen()
    }

    // Picks the start destination and sends it to the navigation channel.
    private fun routeToNextScreen() {
        // The checks run in a fixed priority order: in-app update, store update, TV, winback, LTO
        // offer, then login and subscription, then cloaking. The first branch that sends a route
        // returns.
        viewModelScope.launch {
            if (needsInAppUpdate) {
                navigationChannel.trySend(UpdateKeys.INSTANCE.inAppUpdateKey)
                return@launch
            }

            // The store update route is skipped on the amazonStore flavor. When forceUpdate is
            // true, the forced key is chosen over the optional one.
            if (pendingUpdate?.canUpdate == true &&
                !isFlavor("amazonStore")
            ) {
                val target = if (pendingUpdate?.forceUpdate == true) {
                    UpdateKeys.INSTANCE.forceUpdateKey
                } else {
                    UpdateKeys.INSTANCE.updateKey
                }

                navigationChannel.trySend(target)
                return@launch
            }

            val isTv = deviceUtils.isTv()
            if (isTv) {
                // TV devices get an empty route and skip all subscription and offer checks.
                navigationChannel.trySend("")
                return@launch
            }

            // Each first() reads the current value of its flow once. subscription and
            // hasActiveSubscription are vars because the winback refresh below may replace them.
            val user = userGateway.user.first()
            var subscription = subscriptionGateway.subscriptionAccountFlow().first()
            var hasActiveSubscription = baseSubscriptionGateway.hasActiveSubscription().first()
            val bypass = subscriptionGateway.winbackScreenShownFlow().first()

            // The winback path needs Play services, the winback screen not yet shown, a logged-in
            // user, an active subscription and an account gateway equal to the STORE label.
            if (isGooglePlayAvailable && !bypass && user != null && hasActiveSubscription &&
                subscription?.gateway == PlanCategory.STORE.label
            ) {
                val paywallTime = subscriptionGateway.winbackExpireDateFlow().first()
                // Skipped while the stored paywall time is less than 3 seconds ahead.
                val paywallDue = !(paywallTime != null && paywallTime != 0L &&
                    paywallTime - System.currentTimeMillis() < 3_000L)

                // For example, paywallTime = now + 2000 gives 2000 < 3000, so it is not due. now +
                // 10000 is due. Null or 0 is always due. A past time gives a negative difference,
                // so it is not due.
                if (paywallDue) {
                    // Forces a status refresh. On success the fresh account replaces subscription,
                    // and hasActiveSubscription becomes true if any of the four statusAutoRenew
                    // values equals the GOOGLE_PLAY value. On failure the stored values stay.
                    loadSubscriptionsInteractor
                        .execute(SubscriptionStatusUseCase.Request(updateSlots = false, forceUpdate = true))
                        .await()
                        .onSuccessOrFailure(
                            success = { data ->
                                subscription = data.account
                                val active = StoreType.GOOGLE_PLAY.value
                                hasActiveSubscription = data.account.statusAutoRenew == active ||
                                    data.quaneTro.statusAutoRenew == active ||
                                    data.aiChat.statusAutoRenew == active ||
                                    data.antivirus.statusAutoRenew == active
                            },
                            failure = { }
                        )

                    // The route is Winback only for a WINBACK_ELIGIBLE account that auto-renews
                    // via GOOGLE_PLAY and has a nonzero expiry. A null subscription fails the
                    // first comparison.
                    if (subscription?.status == PlanType.WINBACK_ELIGIBLE.value &&
                        subscription?.statusAutoRenew == StoreType.GOOGLE_PLAY.value &&
                        subscription?.expiryTime != 0L
                    ) {
                        navigationChannel.send("Winback")
                        return@launch
                    }
                }
            }

            // Read once and used by both the LTO check and the final branches.
            val cloakingEnabled = cloakingGateway.isCloakingEnabled().first()

            // The LTO offer applies only to logged-out users off amazonStore, when haveToShowLto
            // is set, the LTO screen has not been shown and cloaking is off.
            if (!isFlavor("amazonStore") && user == null) {
                if (subscriptionGateway.haveToShowLtoFlow().first()) {
                    val ltoShown = subscriptionGateway.ltoScreenShownFlow().first()
                    if (!ltoShown && !cloakingEnabled) {
                        val ltoEndTime = subscriptionGateway.ltoExpireTimeFlow().first()
                        // For example, ltoEndTime null means not started, so the offer shows. An
                        // end time of now + 60000 is active and shows. A past end time is started
                        // but inactive, so it does not show. Every case also needs a non-empty
                        // formatted price for that product key.
                        val timerActive = (ltoEndTime ?: 0L) - System.currentTimeMillis() > 5L
                        val ltoStarted = ltoEndTime != null
                        val product = googleBillingGateway.getProducts("lto screen android")["com.android.veepn.monthly.intro"]
                        val price = product?.formattedPrice
                        if ((!ltoStarted || timerActive) && !price.isNullOrEmpty()) {
                            navigationChannel.trySend("LTO")
                            return@launch
                        }
                    }
                }
            }

            // With cloaking off, a logged-in user with an active subscription goes to the bottom
            // bar. A logged-in user without one is signed out and then sent to intro. A logged-out
            // user has "VALID" saved as the user name and goes to intro.
            if (!cloakingEnabled) {
                if (user != null) {
                    if (!hasActiveSubscription) {
                        // signOutAndThen runs this block only when sign-out succeeds, so a failed
                        // sign-out sends no route.
                        signOutAndThen {
                            tokenGateway.saveUserName("VALID")
                            navigationChannel.trySend("intro")
                        }
                        return@launch
                    }
                    navigationChannel.trySend("bottom bar")
                    return@launch
                }
                tokenGateway.saveUserName("VALID")
                navigationChannel.trySend("intro")
                return@launch
            }

            // With cloaking on, the route is the first paywall if cloaking has started and Google
            // services are available now, otherwise intro.
            if (cloakingGateway.cloakingStarted().first() && isGoogleServicesAvailable()) {
                navigationChannel.trySend("first paywall")
                return@launch
            }
            navigationChannel.trySend("intro")
        }
    }

    /**
     * Routing follows whether or not the check succeeds. On success the update is stored first, so
     * routeToNextScreen sees it. Also triggered when the in-app update result launcher returns.
     */
    fun refreshAppUpdate() {
        viewModelScope.launch {
            updaterInteractor.execute(AutoConnectRequest()).await().onSuccessOrFailure(
                success = { appUpdate ->
                    pendingUpdate = appUpdate
                    routeToNextScreen()
                },
                failure = {
                    routeToNextScreen()
                }
            )
        }
    }

    /**
     * Phones with Play services leave routing to the in-app update manager's callback. TV devices,
     * or devices without services, run a direct update check instead.
     */
    fun checkPendingUpdate() {
        if (!deviceUtils.isTv() && isGooglePlayAvailable) {
            registerUpdateAction { value, error -> onUpdateAction(value, error) }
            return
        }
        refreshAppUpdate()
    }

    /**
     * Non-TV devices, and the cheekyMonkey flavor, refresh assets at once. A TV with no stored
     * user first runs the device login, and either outcome then refreshes.
     */
    private fun checkLoginAndRefresh() {
        viewModelScope.launch {
            if (!deviceUtils.isTv() || isFlavor("cheekyMonkey")) {
                refreshAssets()
                return@launch
            }
            val user = userGateway.user.first()
            if (user == null) {
                initDeviceAuthToken()
            } else {
                refreshAssets()
            }
        }
    }

    /**
     * The results are not used. Success and failure both continue to refreshAssets.
     */
    private suspend fun initDeviceAuthToken() {
        deviceAuthTokenTvInteractor.execute(AutoConnectRequest()).await().onSuccessOrFailure(
            success = { updates ->
                onDeviceAuthResult(updates)
            },
            failure = { errors ->
                onDeviceAuthListResult(errors)
            }
        )
    }

    private fun onDeviceAuthResult(failure: AuthFailure) {
        refreshAssets()
    }

    private fun onDeviceAuthListResult(errors: List<Any?>) {
        refreshAssets()
    }

    /**
     * Receives the completion cause of refreshAssets, or null. The cause is ignored, so the update
     * check and routing go ahead either way.
     */
    private fun onRouteError(error: Throwable?) {
        checkPendingUpdate()
    }

    /**
     * Only an explicit true sets the flag; null or false clears it. The error argument is not
     * read.
     */
    private fun onUpdateAction(value: Boolean?, error: Boolean?) {
        needsInAppUpdate = value == true
        routeToNextScreen()
    }

    /**
     * GlobalScope keeps the job running after the view model is cleared. The config refresh
     * completes before the location refresh starts, and both results are ignored.
     * invokeOnCompletion fires once the job ends, normally or not, and starts the update and
     * routing chain.
     */
    fun refreshAssets() {
        GlobalScope.launch {
            pullConfigAssetInteractor.execute(RefreshServerConfigsUseCase.Request()).await().onSuccessOrFailure(
                success = { },
                failure = { }
            )
            pullLocationAssetInteractor.execute(TokenRequestUseCase.ForceUpdateRequest()).await().onSuccessOrFailure(
                success = { },
                failure = { }
            )
        }.invokeOnCompletion { error -> onRouteError(error) }
    }

    /**
     * Fire-and-forget: the returned result is neither awaited nor read.
     */
    private fun incrementAppLaunch() {
        viewModelScope.launch { incrementAppLaunchInteractor.execute(AutoConnectRequest()) }
    }

    /**
     * Writes DISABLE only when the stored scan state differs, so a repeat launch makes no write.
     */
    private fun disableAntivirusIfNeeded() {
        viewModelScope.launch {
            if (antivirusGateway.observeScanState().first() != ScanState.DISABLE) {
                antivirusGateway.saveScanState(ScanState.DISABLE)
            }
        }
    }

    /**
     * The await happens only inside this IO coroutine, and its result is discarded.
     */
    private fun syncSubscriptionClose() {
        GlobalScope.launch(Dispatchers.IO) {
            subscriptionCloseInteractor.execute(AutoConnectRequest()).await()
        }
    }

    /**
     * A stored count of at most 1 counts as a first launch. A count of 1 logs the first-launch
     * events, cohort properties and install_completed, while 2 logs nothing. incrementAppLaunch
     * runs concurrently.
     */
    private fun trackFirstLaunch() {
        GlobalScope.launch {
            if (rateUsGateway.observeAppLaunches().first() <= 1) {
                themeRepository.tracker().logEvent(
                    "Launch first time",
                    arrayOf(AnalyticsProvider.AMPLITUDE)
                )
                themeRepository.tracker().logEvent(
                    "first_launch",
                    arrayOf(AnalyticsProvider.KINESIS)
                )
                themeRepository.tracker().logEvent(
                    "first_open",
                    arrayOf(AnalyticsProvider.FIREBASE)
                )
                sendCohortAnalytics()
                trackInstallCompleted()
            }
        }
    }

    /**
     * Logged synchronously on every launch from initializeScreen.
     */
    private fun trackAppLaunch() {
        themeRepository.tracker().logEvent(
            "app_launch",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * TV devices skip the flush unless the flavor is amazonStore.
     */
    private fun flushAnalyticsAsync() {
        if (deviceUtils.isTv() && !isFlavor("amazonStore")) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            themeRepository.tracker().flush()
        }
    }

    /**
     * The two product fetches run as parallel children. The outer coroutine completes only after
     * both children finish.
     */
    private fun loadProducts() {
        if (!isGooglePlayAvailable) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            launch { vpnProductInteractor.execute(AutoConnectRequest()) }
            launch { antivirusProductInteractor.execute(AutoConnectRequest()) }
            joinAll()
        }
    }

    private fun flushAnalyticsBatch() {
        GlobalScope.launch(Dispatchers.IO) {
            themeRepository.tracker().flushBatch()
        }
    }

    /**
     * Logged only on TV devices.
     */
    private fun trackSplashScreenShown() {
        if (deviceUtils.isTv()) {
            themeRepository.tracker().logEvent(
                "Splash screen shown",
                arrayOf(AnalyticsProvider.AMPLITUDE)
            )
        }
    }

    /**
     * Phones get default values for the setting properties. TVs get the login state and "cohort
     * tear", which is the year. Both get day, week and month; Calendar.MONTH is zero-based, so
     * March gives 2 + 1 = 3. Values follow the default time zone and locale, and WEEK_OF_YEAR
     * depends on the locale.
     */
    private suspend fun sendCohortAnalytics() {
        val calendar = Calendar.getInstance()
        val providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        val sender = themeRepository.tracker()
        if (!deviceUtils.isTv()) {
            sender.setObjectProperty(
                "user type antivirus",
                "free",
                providers
            )
            sender.setUserProperty(
                "protocol",
                "default_auto",
                providers
            )
            sender.setUserProperty(
                "theme",
                "default_auto",
                providers
            )
            sender.setUserProperty(
                "split-tunneling",
                "default_off",
                providers
            )
            sender.setUserProperty(
                "kill-switch",
                "default_off",
                providers
            )
            sender.setUserProperty(
                "native kill-switch",
                "off",
                providers
            )
            sender.setUserProperty(
                "auto-connect app",
                "default_off",
                providers
            )
            sender.setUserProperty(
                "language",
                "default",
                providers
            )
            sender.setUserProperty(
                "remember_me_status",
                "default_off",
                providers
            )
        } else {
            val user = userGateway.user.first()
            sender.setUserProperty(
                "logged in user",
                if (user != null) "yes" else "no",
                providers
            )
            sender.setNumericProperty(
                "cohort tear",
                calendar.get(Calendar.YEAR),
                providers
            )
        }
        sender.setObjectProperty(
            "cohort day",
            calendar.get(Calendar.DAY_OF_YEAR),
            providers
        )
        sender.setObjectProperty(
            "cohort week",
            calendar.get(Calendar.WEEK_OF_YEAR),
            providers
        )
        sender.setObjectProperty(
            "cohort month",
            calendar.get(Calendar.MONTH) + 1,
            providers
        )
        sender.setObjectProperty(
            "user type vpn",
            "free",
            providers
        )
    }

    /**
     * Runs on every non-TV launch and calls setAllActivated(true) on the gateway.
     */
    private fun enableMockGpsCheck() {
        viewModelScope.launch {
            mockGpsGateway.setAllActivated(true)
        }
    }

    /**
     * Returns the same flow as commandFlow.
     */
    val commandFlowValue: Flow<ScanState>
        get() = commandFlow

    /**
     * Only the call order is fixed here; each coroutine started below runs concurrently with the
     * others. The last five jobs run only off TV.
     */
    fun initializeScreen() {
        findIpInteractor.refreshIpAfter()
        checkLoginAndRefresh()
        flushAnalyticsAsync()
        flushAnalyticsBatch()
        incrementAppLaunch()
        trackFirstLaunch()
        trackSplashScreenShown()
        trackAppLaunch()
        if (!deviceUtils.isTv()) {
            disableAntivirusIfNeeded()
            syncSubscriptionClose()
            loadProducts()
            scheduleCommand()
            enableMockGpsCheck()
        }
    }

    /**
     * The manager calls the callback with (value, error), which checkPendingUpdate forwards to
     * onUpdateAction.
     */
    fun registerUpdateAction(updateAction: (Boolean?, Boolean?) -> Unit) {
        inAppUpdateManager.register(updateAction)
    }

    /**
     * When the launcher delivers a result, a fresh update check runs and then routes.
     */
    fun setUpdateResultListener(resultListener: ActivityResultLauncher<Intent>) {
        inAppUpdateManager.setResultListener(resultListener) { refreshAppUpdate() }
    }

    /**
     * Clearing the stored update makes the next routing pass skip the store update branch.
     */
    fun resetAppUpdate() {
        pendingUpdate = null
        routeToNextScreen()
    }

    /**
     * Runs on an IO view limited to one thread at a time. The ad blocker DNS refresh runs only
     * when statusAutoRenew equals 1, and a null subscription skips it.
     */
    fun scheduleCommand() {
        GlobalScope.launch(Dispatchers.IO.limitedParallelism(1)) {
            val subscription = subscriptionGateway.subscriptionAccountFlow().first()
            if (subscription == null || subscription.statusAutoRenew != 1) {
                return@launch
            }
            adBlockerDnsInteractor
                .execute(RefreshServerConfigsUseCase.Request())
                .await()
        }
    }

    /**
     * Like the two popup trackers below, this sends a single event to KINESIS only.
     */
    fun trackVpnUpdatePopupClose() {
        themeRepository.tracker().logEvent(
            "vpn_update_popup_close_clicked",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackVpnUpdatePopupShown() {
        themeRepository.tracker().logEvent(
            "vpn_update_popup_shown",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackVpnUpdatePopupUpdateClicked() {
        themeRepository.tracker().logEvent(
            "vpn_update_popup_update_clicked",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Sends firstInstallTime() as the install datetime. trackFirstLaunch calls it only on a first
     * launch, but it is public and can be called anywhere.
     */
    fun trackInstallCompleted() {
        themeRepository.tracker().logEventWithValues(
            "install_completed",
            mapOf(
                "event_properties__install_datetime" to packageUtils.firstInstallTime()
            ),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Defaults to viewModelScope. The action runs in a child coroutine only on success, and a
     * failed sign-out does nothing further.
     */
    fun signOutAndThen(scope: CoroutineScope? = null, onCompleteAction: suspend () -> Unit) {
        (scope ?: viewModelScope).launch {
            signOutUserInteractor.execute(AutoConnectRequest()).await()
                .onSuccessOrFailure(success = { launch { onCompleteAction() } })
        }
    }
}
