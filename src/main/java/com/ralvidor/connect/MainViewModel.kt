/*
 * Sets up the main screen's app-wide services and experiments from a set of lazily resolved
 * gateways. On construction it may start the system logger and the billing connection, depending
 * on the build. It resets two subscription-screen flags and applies experiment groups to stored
 * flags and analytics user properties. It exposes StateFlows for token presence, IP result, user,
 * debug panel and antivirus state. onStart registers the error listener and starts MQTT, and
 * onStop removes both, so the two are called as a pair. handleDeeplinkRequest joins the freemium
 * experiment group with the attribution result to decide freemium registration and which
 * attribution properties to record.
 */
package com.ralvidor.connect

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import com.jaldatra.BrabeRelAlarmManager
import com.user.api.UserV2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import app.ads.AdProvider
import antivirus.AntivirusGateway
import app.conversation.AttributionSource
import app.conversation.ConversationResult
import app.task.AuthRepository
import app.autoconnect.AutoConnectGateway
import app.base.BaseViewModel
import app.catalog.BillingManager
import cloaking.CloakingGateway
import app.config.PlanType
import app.config.isFlavor
import app.config.isProduction
import app.device2.DeviceUtils
import app.error.ApiError
import errors.ErrorDispatcher
import app.vpn2.BearerAuthenticator
import app.vpn2.CheckFreemium
import app.ipcheck.IpChecker
import app.logcat.service.LogcatService
import app.mqtt.EventSubscriber
import app.network.NetworkUtils
import app.device.AppSession
import debugpanel.DebugPanelHandler
import debugpanel.DebugPanelGateway
import app.subscription2.SubscriptionGateway
import app.subscription.usecase.SubscriptionStatusUseCase
import token.TokenGateway
import analytics.AnalyticsProvider
import update.InAppUpdateManager
import app.user2.UserGateway
import app.user2.UserRequest
import vpnconfig.VpnConfigGateway
import app.error.AutoConnectRequest

class MainViewModel(
    getUserInteractorProvider: Lazy<UserRequest>,
    loadSubscriptionInteractorProvider: Lazy<SubscriptionStatusUseCase>,
    autoConnectGatewayProvider: Lazy<AutoConnectGateway>,
    signOutUserInteractorProvider: Lazy<AuthRepository<AutoConnectRequest>>,
    userGatewayProvider: Lazy<UserGateway>,
    tokenGatewayProvider: Lazy<TokenGateway>,
    cloakingGatewayProvider: Lazy<CloakingGateway>,
    findIpProvider: Lazy<IpChecker>,
    networkUtilsProviderProvider: Lazy<NetworkUtils>,
    googleBillingApiProvider: Lazy<BillingManager>,
    systemLoggerProviderProvider: Lazy<LogcatService>,
    subscriptionGatewayProvider: Lazy<SubscriptionGateway>,
    commonUtilsProviderProvider: Lazy<AppSession>,
    debugPanelGatewayProvider: Lazy<DebugPanelGateway>,
    getCloakingConfigsProvider: Lazy<DebugPanelHandler>,
    inAppUpdateManagerProvider: Lazy<InAppUpdateManager>,
    appsFlyerProviderProvider: Lazy<AttributionSource>,
    deviceUtilsProviderProvider: Lazy<DeviceUtils>,
    mqttEventManagerProvider: Lazy<EventSubscriber>,
    adProvider: Lazy<AdProvider>,
    vpnConfigGatewayProvider: Lazy<VpnConfigGateway>,
    getFreemiumConfigsProvider: Lazy<BearerAuthenticator>,
    registerDeviceForFreemiumProvider: Lazy<CheckFreemium>,
    antivirusGateway: Lazy<AntivirusGateway>
) : BaseViewModel() {

    /**
     * Each dependency is taken from its Lazy only on first read. The flow properties below read
     * tokenGateway, findIp, userGateway and debugPanelGateway during construction, so those four
     * are resolved at once.
     */
    private val userInteractor by lazy { getUserInteractorProvider.value }
    private val subscriptionLoader by lazy { loadSubscriptionInteractorProvider.value }
    private val autoConnectGateway by lazy { autoConnectGatewayProvider.value }
    private val signOutUserInteractor by lazy { signOutUserInteractorProvider.value }
    private val userGateway by lazy { userGatewayProvider.value }
    private val tokenGateway by lazy { tokenGatewayProvider.value }
    private val cloakingGateway by lazy { cloakingGatewayProvider.value }
    private val findIp by lazy { findIpProvider.value }
    private val networkUtils by lazy { networkUtilsProviderProvider.value }
    private val googleBillingApi by lazy { googleBillingApiProvider.value }
    private val systemLogger by lazy { systemLoggerProviderProvider.value }
    private val subscriptionGateway by lazy { subscriptionGatewayProvider.value }
    private val commonUtils by lazy { commonUtilsProviderProvider.value }
    private val debugPanelGateway by lazy { debugPanelGatewayProvider.value }
    private val cloakingConfigs by lazy { getCloakingConfigsProvider.value }
    private val inAppUpdateManager by lazy { inAppUpdateManagerProvider.value }
    private val appsFlyer by lazy { appsFlyerProviderProvider.value }
    private val deviceUtils by lazy { deviceUtilsProviderProvider.value }
    private val mqttEventManager by lazy { mqttEventManagerProvider.value }
    private val ad by lazy { adProvider.value }
    private val vpnConfigGateway by lazy { vpnConfigGatewayProvider.value }
    private val freemiumConfigs by lazy { getFreemiumConfigsProvider.value }
    private val registerDeviceForFreemium by lazy { registerDeviceForFreemiumProvider.value }
    private val antivirus by lazy { antivirusGateway.value }

    /**
     * Starts as true and changes only through setInitialized; isInitialized reports it.
     */
    private var initialized = true

    /**
     * Null until the first token arrives, then false for a null or empty token and true otherwise,
     * so an emitted "" gives false. Eagerly starts collecting in viewModelScope at construction,
     * so the value is current before any screen subscribes.
     */
    private val tokenFlow: StateFlow<Boolean?> = tokenGateway.tokenFlow
        .map { !it.isNullOrEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Starts as null and then holds the latest ipResult; Eagerly keeps results that arrive while
     * nothing is collecting.
     */
    private val ipFlow =
        findIp.ipResult
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Lazily waits for the first subscriber before collecting user, then keeps collecting until
     * viewModelScope ends; the value stays null until then.
     */
    private val userFlow: StateFlow<UserV2?> = userGateway.user
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    fun isInitialized(): Boolean = initialized

    fun getTokenFlow(): StateFlow<Boolean?> = tokenFlow

    fun getUserFlow(): StateFlow<UserV2?> = userFlow

    /**
     * Changes only through setSessionStarted.
     */
    private var sessionStarted = false
    fun isSessionStarted(): Boolean = sessionStarted

    fun getIpFlow() = ipFlow

    /**
     * Each batch of errors is handed to the debug panel in a new coroutine on viewModelScope. The
     * listener is registered in onStart and removed in onStop.
     */
    private val errorListener: ErrorDispatcher.ErrorListener = object : ErrorDispatcher.ErrorListener {
        override fun onErrors(errors: List<ApiError>) {
            viewModelScope.launch {
                debugPanelGateway.addErrors(errors)
            }
        }
    }

    /**
     * Both null and false from the gateway become false, and false is also the value before the
     * first subscriber arrives.
     */
    private val debugPanelFlow: StateFlow<Boolean> = debugPanelGateway.isDebugPanelEnabled.map { it == true }
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * Every call builds a separate StateFlow with its own upstream collection.
     * WhileSubscribed(5000) keeps that collection alive for 5 seconds after the last subscriber
     * leaves, and distinctUntilChanged drops repeated values.
     */
    fun getAntivirusStateFlow(): StateFlow<Boolean> =
        antivirus.observeEnabled().map { it == true }
            .distinctUntilChanged()
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000),
                false
            )

    /**
     * The logger starts only for "productionWithDebugPanel", while billing and store geo tracking
     * run for both production variants. The flag reset is launched and not awaited, so
     * startInitialSetup runs without waiting for it.
     */
    init {
        if (isProduction("productionWithDebugPanel")) {
            systemLogger.initialize()
        }

        if (isProduction("production") || isProduction("productionWithDebugPanel")) {
            googleBillingApi.getService().startConnection()
            // Called after startConnection; it suspends until the store reports a non-empty
            // country code.
            trackGoogleStoreGeo()
        }
        viewModelScope.launch {
            subscriptionGateway.setSubscriptionScreenShownAfterOnboarding(false)
            subscriptionGateway.setLtoScreenShown(false)
        }
        startInitialSetup()
    }

    fun getDebugPanelFlow(): StateFlow<Boolean> = debugPanelFlow

    fun setSessionStarted(status: Boolean) {
        sessionStarted = status
    }

    fun setInitialized(status: Boolean) {
        initialized = status
    }

    /**
     * Each call launches a fresh user and subscription sync, asks for experiments again, registers
     * errorListener, runs debug panel setup and starts MQTT for this device id.
     */
    fun onStart() {
        observeUserAndSync()
        observeExperimentGroup()
        settingsStore.addErrorListener(errorListener)
        startDebugPanelSetup()
        mqttEventManager.start(deviceUtils.deviceId())
    }

    fun onStop() {
        settingsStore.removeErrorListener(errorListener)
        mqttEventManager.unsubscribe()
    }

    /**
     * The freemium group is always recorded. The device is registered only when isFreemium is
     * true, and the coroutine waits for that registration to finish.
     */
    private fun refreshFreemium(isFreemium: Boolean) {
        viewModelScope.launch(scopeContext) {
            trackFreemium(isFreemium)
            if (isFreemium) {
                registerDeviceForFreemium.execute(AutoConnectRequest()).await()
            }
        }
    }

    /**
     * A SIM value of null is recorded as "not detected".
     */
    fun trackInitialGeo() {
        val initialCountryName = networkUtils.simCountryName()
        val initialCountryCode = networkUtils.simCountryCode()

        themeRepository.tracker().setUserPropertyOnce(
            "initial_cellular_geo_country_name",
            initialCountryName ?: "not detected",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )

        themeRepository.tracker().setUserPropertyOnce(
            "initial_cellular_geo_country_code",
            initialCountryCode ?: "not detected",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /**
     * Uses setUserProperty rather than setUserPropertyOnce, so each call sends the property again
     * with the new country.
     */
    fun trackInitialGeoCountry(country: String) {
        themeRepository.tracker().setUserProperty(
            "initial_geo_country_name",
            country,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /* Appsflyer */
    private fun trackAdset(value: String) {
        themeRepository.tracker().setUserProperty(
            "af_adset",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private fun trackCampaign(value: String) {
        themeRepository.tracker().setUserProperty(
            "campaign",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private fun trackMediaSource(value: String) {
        themeRepository.tracker().setUserProperty(
            "Mediasourse",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private fun trackDeeplinkFailed(value: String) {
        themeRepository
            .tracker()
            .logEventWithValues(
                "deeplink failed",
                mapOf("reason" to value),
                arrayOf(AnalyticsProvider.AMPLITUDE)
            )
    }

    private fun trackDeeplinkFlag(value: Boolean) {
        themeRepository.tracker().setObjectProperty(
            "Deeplink",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /**
     * Turns the flag into a group label: true gives "freemium_test" and false gives
     * "freemium_control".
     */
    private fun trackFreemium(value: Boolean) {
        themeRepository.tracker().setUserProperty(
            "freemium",
            if (value) "freemium_test" else "freemium_control",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private fun trackAutoConnectDevice(value: String) {
        themeRepository.tracker().setUserProperty(
            "auto-connect device",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun disableAutoConnect() {
        viewModelScope.launch(scopeContext) {
            autoConnectGateway.setEnabled(false)
        }
    }

    /**
     * Reads the current after-reboot value once. Only true is cleared and tracked as "off"; null
     * or false leaves it alone and records no event.
     */
    fun resetAutoConnectDeviceStatus() {
        viewModelScope.launch(scopeContext) {
            val currentValue = autoConnectGateway.afterRebootFlow().first()
            if (currentValue == true) {
                autoConnectGateway.setAfterReboot(false)
                trackAutoConnectDevice("off")
            }
        }
    }

    fun startInAppUpdate(resultLauncher: ActivityResultLauncher<IntentSenderRequest>) {
        // The completion callback is empty, so the update's outcome is not acted on here.
        inAppUpdateManager.startUpdate(resultLauncher) { }
    }

    fun runAntivirusScan() {
        viewModelScope.launch {
            antivirus.startScan(null)
        }
    }

    // Schedules the limited-time offer alarm 30 seconds ahead when none is pending and the user is eligible.
    fun scheduleBrabeRel(context: Context) {
        // The offer is left out of the Amazon store build, as the launch routing leaves it out.
        if (isFlavor("amazonStore")) {
            return
        }
        // GlobalScope is not tied to the view model, so this coroutine keeps running after
        // viewModelScope is cancelled. It captures context until it finishes.
        GlobalScope.launch {
            // The checks run in order and each returns at once: a pending expiry time, an active
            // subscription status, an offer screen already shown, or a second trial stops the
            // scheduling.
            if (subscriptionGateway.ltoExpireTimeFlow().first() != null) return@launch
            if (subscriptionGateway.subscriptionAccountFlow().first()?.status == PlanType.SUBSCRIPTION.value) return@launch
            if (subscriptionGateway.ltoScreenShownFlow().first()) return@launch
            if (subscriptionGateway.secondTrialFlow().first()) return@launch
            // The offer is already due: the alarm would only set it again.
            if (subscriptionGateway.haveToShowLtoFlow().first()) return@launch

            val triggerAt = System.currentTimeMillis() + 30000
            // The receiver is turned on before the alarm is set, so it is already in place when
            // it fires.
            commonUtils.setComponentEnabled(true, BrabeRelAlarmManager::class.java)
            commonUtils.scheduleExactAlarm(
                triggerAt,
                Intent(context, BrabeRelAlarmManager::class.java),
                context
            )
        }
    }

    fun signOut() {
        viewModelScope.launch(scopeContext) {
            // The coroutine waits for sign-out to finish.
            signOutUserInteractor.execute(AutoConnectRequest()).await()
        }
    }


    /* Private */

    private suspend fun applyProTest(value: String) {
        // Stores the group first, then records the same raw value as a user property.
        cloakingGateway.setProBasicTestGroup(value)
        themeRepository.tracker().setUserProperty(
            "vee_test_pro_basic",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private suspend fun applyOnboardingTest(value: String) {
        val isOpenTestScreen =
            value == "vea_12_onboarding_test"
        cloakingGateway.setOnboardingTestEnabled(isOpenTestScreen)
        themeRepository.tracker().setUserProperty(
            "vea_12_onboarding",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private suspend fun applyPaywallTest(value: String) {
        val isOpenTestScreen = value == "vea_13_paywall_test"
        cloakingGateway.setPaywallTestEnabled(isOpenTestScreen)
        // Unlike the other tests, the property is folded into two labels: "vea_13_paywall_test"
        // stays as it is, and any other value, such as "vea_13_paywall_b", is recorded as
        // "vea_13_paywall_control".
        themeRepository.tracker().setUserProperty(
            "vea_13_paywall",
            if (value == "vea_13_paywall_test") {
                "vea_13_paywall_test"
            } else {
                "vea_13_paywall_control"
            },
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private suspend fun applyWinbackTest(value: String) {
        // Same pattern as onboarding: only "vee_winback_paywall_01_test" turns the winback paywall
        // test on, and the raw value is tracked.
        val isOpenTestScreen = value == "vee_winback_paywall_01_test"
        cloakingGateway.setWinbackPaywallTestEnabled(isOpenTestScreen)
        themeRepository.tracker().setUserProperty(
            "vee_winback_paywall_01",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private fun trackGoogleStoreGeo() {
        viewModelScope.launch {
            // Skips null and empty codes and suspends until a real code arrives. If none ever
            // does, the coroutine ends only when viewModelScope is cancelled.
            val countryCode = googleBillingApi.getService().storeCountryCode()
                .filterNotNull()
                .first { it.isNotEmpty() }
            themeRepository.tracker().setUserProperty(
                "Google Store geo user parameter",
                countryCode,
                arrayOf(AnalyticsProvider.AMPLITUDE)
            )
        }
    }

    private fun observeUserAndSync() {
        viewModelScope.launch(scopeContext) {
            // Takes a single value of user rather than observing it. With no current user, neither
            // sync runs.
            val currentUser = userGateway.user.first()
            if (currentUser != null) {
                // User and subscription load at the same time. If either fails, the other is
                // cancelled and scopeContext receives the error.
                val userSync = async { userInteractor.execute(AutoConnectRequest()).await() }
                val subscriptionSync = async { subscriptionLoader.execute(SubscriptionStatusUseCase.Request()).await() }
                awaitAll(userSync, subscriptionSync)
            }
        }
    }

    private fun observeExperimentGroup() {
        // Every value passed to the callback is logged as an "exp_group" event to KINESIS, not to
        // AMPLITUDE.
        cloakingGateway.fetchExperiments {
            themeRepository.tracker().logEventWithValues(
                "exp_group",
                mapOf("event_properties__exp_var" to it),
                arrayOf(AnalyticsProvider.KINESIS)
            )
        }
    }

    private fun startDebugPanelSetup() {
        viewModelScope.launch(scopeContext) {
            // Setup runs only in the debug-panel production build. Whenever any overridden config
            // exists, the fetch is skipped.
            if (!isProduction("productionWithDebugPanel")) {
                return@launch
            }
            if (debugPanelGateway.overriddenConfigs().first().isNotEmpty()) {
                return@launch
            }
            // Passes this coroutine's own context into execute and waits for the result.
            cloakingConfigs.execute(AutoConnectRequest(), coroutineContext).await()
        }
    }

    private fun sendPlanScreenEvent() {
        // Sets a fixed property each time the view model is created.
        themeRepository.tracker().setUserProperty(
            "vea_switch_plan_screen",
            "vea_switch_plan_screen_on",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun handleDeeplinkRequest() {
        viewModelScope.launch {
            // The freemium group and the attribution result load at the same time, but the group
            // is awaited first.
            val freemiumAsync = async { loadFreemiumGroup() }
            val deeplinkAsync = async { appsFlyer.awaitConversionResult() }

            val name = freemiumAsync.await()
            val isFreemiumDeviceRegistered =
                vpnConfigGateway.freemiumFlow().first()

            // A device already registered for freemium is refreshed from the group alone. The
            // attribution result is then never read, although its async child still runs within
            // this launch.
            if (isFreemiumDeviceRegistered) {
                refreshFreemium(name == "freemium_test")
                return@launch
            }
            when (val result = deeplinkAsync.await()) {
                is ConversationResult.ConversationValue -> {
                    // Freemium is enabled only when both hold. For example, media source
                    // "freemium_deeplink" with group "freemium_control" gives false, which is
                    // recorded as "freemium_control" and triggers no registration.
                    val isFreemiumDeeplink = result.mediaSource == "freemium_deeplink"
                    cloakingGateway.setOrganicUser(result.isOrganic)
                    cloakingGateway.setFreemiumDeeplink(isFreemiumDeeplink)
                    trackDeeplinkFlag(!result.isOrganic)
                    refreshFreemium(isFreemiumDeeplink && name == "freemium_test")

                    // Media source, ad set and campaign are recorded only for non-organic
                    // installs.
                    if (!result.isOrganic) {
                        trackMediaSource(result.mediaSource)
                        trackAdset(result.adSet)
                        trackCampaign(result.campaign)
                    }
                }

                is ConversationResult.ConversationError -> {
                    trackDeeplinkFailed(result.error)
                    trackDeeplinkFlag(false)
                }

                is ConversationResult.Empty -> {
                    trackDeeplinkFlag(false)
                    // With a saved deeplink, the user is not marked organic and no failure is
                    // logged.
                    if (cloakingGateway.savedDeeplink().first() != null) {
                        return@launch
                    }
                    cloakingGateway.setOrganicUser(true)
                    trackDeeplinkFailed("Deeplink Not Found")
                }
            }
        }
    }

    private fun startInitialSetup() {
        sendPlanScreenEvent()
        // Only the experiments present in the map are applied, one after another in this order, on
        // the IO dispatcher with scopeContext's handling.
        cloakingGateway.fetchExperiments { experiments ->
            viewModelScope.launch(scopeContext + Dispatchers.IO) {
                experiments["vee_test_pro_basic"]?.let { applyProTest(it) }
                experiments["vea_12_onboarding"]?.let { applyOnboardingTest(it) }
                experiments["vea_13_paywall"]?.let { applyPaywallTest(it) }
                experiments["vee_winback_paywall_01"]?.let { applyWinbackTest(it) }
            }
        }
    }

    /** The freemium experiment's group, as the experiments' source gives it ("null" without one). */
    private suspend fun loadFreemiumGroup(): String =
        suspendCancellableCoroutine { cont ->
            cloakingGateway.fetchValue("freemium") { result ->
                cont.resumeWith(Result.success(result.toString()))
            }
        }
}
