/*
 * Assembles analytics event property maps for mobile or TV devices, stamping each with an
 * incrementing event id and an offset-corrected timestamp. Static device details are read once at
 * construction. startCollecting then launches coroutines that follow user, language, session
 * number, start version and IP flows, copying each value into a field and into the shared
 * eventProperties map under this object's lock. nextEvent builds the full map on the first event
 * after construction or reset and afterwards only refreshes event_id and event_time_utc, so later
 * values reach events through putProperty. reset cancels the collectors, unregisters the time
 * receiver and clears per-session state so collecting can start again.
 */
package analytics4

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.clock.TimeFormatter
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.foreground.AppUtils
import app.geo.IpLocation
import app.ipcheck.IpCheckState
import app.ipcheck.IpChecker
import kinesis.KinesisGateway
import app.language.LanguageGateway
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import app.user2.UserGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

class EventTracker
    /**
     * instanceScope defaults to an IO view limited to one thread at a time, and it is used for the
     * offset measurements launched from init, the time listener and reset.
     */
    constructor(
        deviceUtilsProvider: DeviceUtils,
        timeUtilsProvider: TimeFormatter,
        appUtilsProvider: AppUtils,
        userGateway: UserGateway,
        shieldSubscriptionGateway: ShieldSubscriptionGateway,
        getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
        context: Context,
        languageGateway: LanguageGateway,
        kinesisGateway: KinesisGateway,
        findIp: IpChecker,
        private val instanceScope: CoroutineScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1)),
    ) {
        private val deviceUtils = deviceUtilsProvider
        private val timeUtils = timeUtilsProvider
        private val userGateway = userGateway
        private val shieldSubscriptionGateway = shieldSubscriptionGateway
        private val getShieldSubscriptionState = getShieldSubscriptionStateInteractor
        private val context = context
        private val languageGateway = languageGateway
        private val kinesisGateway = kinesisGateway
        private val findIp = findIp
        // Up to 100 threads let the long-running collectors run side by side; they lock only when
        // writing to the shared property map.
        private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(100))

        // Parent job of every collector launched by startCollecting, so cancelling it in reset
        // stops all child flow collections together.
        private var collectJob: Job? = null

        // Set when collecting begins and cleared by reset, so repeated startCollecting calls do
        // not launch a second set of collectors.
        private var started = false

        private var userId: Long? = null

        private var usersProductItem: Int? = null
        private var firstAppVersion: String = ""
        private var splitTunneling: String = ""

        // Counts events since construction or the last reset; when it reaches 1 the builders
        // create a fresh map.
        private var eventId = 0

        private var deviceId: String = ""

        private var platform: String = ""

        private var osVersion: String = ""

        private var deviceBrand: String = ""

        private var deviceType: String = ""

        private var screenHeight: Int = 0

        private var screenWidth: Int = 0

        private var deviceCategory: String = ""

        private var carrier: String = ""

        private var appVersion: String = ""

        // Shared by collectors and event builders: collectors write through putProperty and
        // builders run inside nextEvent, and both hold this object's monitor.
        private var eventProperties: MutableMap<String, Any?> = mutableMapOf()

        private var sessionStarted: Long? = null

        private var appLanguage: String? = ""
        private var startAppVersion: String = ""
        private var ipAddress: String = ""
        private var ipInfo: IpLocation? = null

        // The device clock reading minus the resolved time, in getStartTime units; it is null
        // until the first measurement completes.
        private var timeOffset: Long? = null
        private var sessionNumber: Int? = null
        // -1 is the value both before any update and after reset, for this field and the antivirus
        // one below.
        private var vpnSubscriptionId: Int = -1
        private var antivirusSubscriptionId: Int = -1

        private var timeChangeReceiver: TimeChangeReceiver? = null
        // Stops the same receiver from being registered twice, and lets unregister skip when
        // nothing is registered.
        private var receiverRegistered = false

        // A manual clock, date or timezone change makes the measured offset stale, so each
        // broadcast re-measures it on instanceScope rather than on the caller's thread.
        private val timeChangeListener: TimeChangeReceiver.TimeChangeListener =
            object : TimeChangeReceiver.TimeChangeListener {
                override fun onTimeChanged() {
                    instanceScope.launch { updateTimeOffset() }
                }
            }

        // The property initializers above run first, in declaration order, so deviceUtils is
        // already set when resolveDeviceCategory reads it.
        init {
            deviceId = deviceUtilsProvider.deviceId()
            platform = deviceUtilsProvider.platform()
            osVersion = deviceUtilsProvider.platformVersion()
            deviceBrand = deviceUtilsProvider.getDeviceBrand()
            deviceType = deviceUtilsProvider.deviceModel()
            screenHeight = deviceUtilsProvider.getScreenHeight()
            screenWidth = deviceUtilsProvider.getScreenWidth()
            deviceCategory = resolveDeviceCategory()
            // A null carrier is stored as an empty string.
            carrier = deviceUtilsProvider.getCarrier(context) ?: ""

            appVersion = appUtilsProvider.appVersion().toString()
            // The offset is measured asynchronously, so events built before this finishes use
            // unadjusted device time.
            instanceScope.launch { updateTimeOffset() }
        }

        private fun startMobileCollecting() {
            started = true
            registerTimeReceiver()
            collectJob = scope.launch {
                launch {
                    // A null user is stored as id 0 rather than null.
                    userGateway.user.collect { user ->
                        userId = user?.id ?: 0
                        putProperty("user_id", userId)
                    }
                }
                launch {
                    languageGateway.observeMapped().collect {
                        appLanguage = it.countryCode
                        putProperty("app_language", appLanguage)
                    }
                }
                launch {
                    kinesisGateway.observeSessionNumber().collect {
                        sessionNumber = it
                        putProperty("session_number", sessionNumber)
                    }
                }
                launch {
                    // Reading the first value up front sets startAppVersion before the map gets
                    // it; the collect below then writes each emission into the map.
                    startAppVersion = kinesisGateway.observeStartAppVersion().first()
                    kinesisGateway.observeStartAppVersion().collect {
                        startAppVersion = it
                        putProperty("start_app_version", startAppVersion)
                    }
                }
                launch {
                    // combine emits only after both flows have emitted once. A state other than
                    // Found keeps the previous address and writes it again, and ipInfo always
                    // takes the latest location.
                    combine(
                        findIp.checkState,
                        findIp.ipResult
                    ) { ipCheckState, ipLocation ->
                        if (ipCheckState is IpCheckState.Found) {
                            ipAddress = ipCheckState.ip
                        }
                        ipInfo = ipLocation
                        putProperty("ip_address", ipAddress)
                    }.collect()
                }
            }
        }

        // Uses the same collectors as mobile, except that start_app_version is written once from
        // the first value and IP tracking follows checkState alone, without location.
        private fun startTvCollecting() {
            started = true
            registerTimeReceiver()
            collectJob = scope.launch {
                launch {
                    userGateway.user.collect { user ->
                        userId = user?.id ?: 0
                        putProperty("user_id", userId)
                    }
                }
                launch {
                    languageGateway.observeMapped().collect {
                        appLanguage = it.countryCode
                        putProperty("app_language", appLanguage)
                    }
                }
                launch {
                    kinesisGateway.observeSessionNumber().collect {
                        sessionNumber = it
                        putProperty("session_number", sessionNumber)
                    }
                }
                launch {
                    startAppVersion = kinesisGateway.observeStartAppVersion().first()
                    putProperty("start_app_version", startAppVersion)
                }
                launch {
                    findIp.checkState.collect { ipState ->
                        if (ipState is IpCheckState.Found) {
                            ipAddress = ipState.ip
                        }
                        putProperty("ip_address", ipAddress)
                    }
                }
            }
        }

        // Takes the same monitor as the @Synchronized nextEvent and reset, so a collector write
        // never interleaves with an event being built or with the map being cleared.
        private fun putProperty(key: String, value: Any?) {
            synchronized(this) { eventProperties[key] = value }
        }

        private fun registerTimeReceiver() {
            if (receiverRegistered) {
                return
            }
            receiverRegistered = true

            timeChangeReceiver = TimeChangeReceiver(timeChangeListener)
            // Listens for manual time, date and timezone changes, each of which can shift the
            // device clock against the resolved time.
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            filter.addAction(Intent.ACTION_DATE_CHANGED)
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
            context.registerReceiver(timeChangeReceiver, filter)
        }

        private fun unregisterTimeReceiver() {
            if (receiverRegistered) {
                // Android throws IllegalArgumentException for a receiver it does not hold. The
                // flag is cleared in both branches, so a later registerTimeReceiver registers
                // again.
                try {
                    context.unregisterReceiver(timeChangeReceiver)
                    receiverRegistered = false
                } catch (_: IllegalArgumentException) {
                    // Receiver was not registered
                    receiverRegistered = false
                }
            }
        }

        private suspend fun updateTimeOffset() {
            val currentTime = timeUtils.resolve()
            // Example: a device reading of 1_000_000 with a resolved time of 995_000 gives an
            // offset of 5000, meaning the device runs 5000 ahead.
            timeOffset = timeUtils.getStartTime() - currentTime
        }

        private fun buildMobileEvent(): MutableMap<String, Any?> {
            // session_started is fixed at the first event that sees a measured offset, and it then
            // keeps that value until reset.
            if (sessionStarted == null && timeOffset != null) {
                sessionStarted = currentEventTime()
            }
            // The first event after construction or reset replaces the whole map with every known
            // field. Later events change only event_id and event_time_utc and rely on the
            // collectors for any other key.
            if (eventId == 1) {
                eventProperties =
                    mutableMapOf(
                        "user_id" to userId,
                        "device_id" to deviceId,
                        "event_id" to eventId,
                        "event_source" to "android",
                        "user_properties__vpn_subscription_id" to vpnSubscriptionId,
                        "user_properties__antivirus_subscription_id" to antivirusSubscriptionId,
                        "session_started" to sessionStarted,
                        "event_time_utc" to currentEventTime(),
                        "event_time_local" to timeUtils.getEndTime(),
                        "event_time_device" to timeUtils.getStartTime(),
                        "device_screen_height" to screenHeight,
                        "device_screen_width" to screenWidth,
                        "session_number" to sessionNumber,
                        "app_version" to appVersion,
                        "start_app_version" to startAppVersion,
                        "platform" to platform,
                        "os_name" to platform,
                        "os_version" to osVersion,
                        "device_brand" to deviceBrand,
                        "device_type" to deviceType,
                        "device_category" to deviceCategory,
                        "carrier" to carrier,
                        "app_language" to appLanguage,
                        "ip_address" to ipAddress,
                        "user_properties__users_product_item" to usersProductItem,
                        "user_properties__split_tunneling" to splitTunneling,
                    )
            } else {
                eventProperties["event_id"] = eventId
                eventProperties["event_time_utc"] = currentEventTime()
            }

            return eventProperties
        }

        private fun buildTvEvent(): MutableMap<String, Any?> {
            if (sessionStarted == null && timeOffset != null) {
                sessionStarted = currentEventTime()
            }
            // Differs from the mobile map by event_source "android_tv" and by having no
            // session_started or split tunneling keys.
            if (eventId == 1) {
                eventProperties =
                    mutableMapOf(
                        "user_id" to userId,
                        "device_id" to deviceId,
                        "event_id" to eventId,
                        "event_source" to "android_tv",
                        "user_properties__vpn_subscription_id" to vpnSubscriptionId,
                        "user_properties__antivirus_subscription_id" to antivirusSubscriptionId,
                        "event_time_utc" to currentEventTime(),
                        "event_time_local" to timeUtils.getEndTime(),
                        "event_time_device" to timeUtils.getStartTime(),
                        "device_screen_height" to screenHeight,
                        "device_screen_width" to screenWidth,
                        "session_number" to sessionNumber,
                        "app_version" to appVersion,
                        "start_app_version" to startAppVersion,
                        "platform" to platform,
                        "os_name" to platform,
                        "os_version" to osVersion,
                        "device_brand" to deviceBrand,
                        "device_type" to deviceType,
                        "device_category" to deviceCategory,
                        "carrier" to carrier,
                        "app_language" to appLanguage,
                        "ip_address" to ipAddress,
                        "user_properties__users_product_item" to usersProductItem,
                    )
            } else {
                eventProperties["event_id"] = eventId
                eventProperties["event_time_utc"] = currentEventTime()
            }

            return eventProperties
        }

        // The TV check runs first, so a TV with a MEDIUM screen is still "TV". Only non-TV MEDIUM
        // screens count as "Tablet", and every other screen type falls to "Mobile".
        private fun resolveDeviceCategory(): String =
            if (deviceUtils.isTv()) {
                "TV"
            } else if (deviceUtils.getScreenType() ==
                ScreenType.MEDIUM
            ) {
                "Tablet"
            } else {
                "Mobile"
            }

        // Device time, adjusted by the measured offset once it exceeds one second
        private fun currentEventTime(): Long {
            // Example: an offset of 800 or -800 is ignored and raw device time is returned. An
            // offset of 5000 subtracts 5000, and an offset of -5000 adds 5000. A null offset
            // counts as 0.
            if (kotlin.math.abs(timeOffset ?: 0) <= 1000) {
                return timeUtils.getStartTime()
            } else {
                return timeUtils.getStartTime() - (timeOffset ?: 0)
            }
        }

        @Synchronized
        fun reset() {
            // Clearing started lets a later startCollecting launch fresh collectors.
            started = false
            unregisterTimeReceiver()
            collectJob?.cancel()
            userId = null
            usersProductItem = null
            firstAppVersion = ""
            splitTunneling = ""
            // With eventId back at 0, the next nextEvent sees 1 and rebuilds the full map.
            eventId = 0
            // After reset the offset is measured again in the background. Until that finishes
            // events use raw device time and session_started stays null.
            timeOffset = null
            instanceScope.launch { updateTimeOffset() }
            ipInfo = null
            appLanguage = null
            ipAddress = ""
            vpnSubscriptionId = -1
            antivirusSubscriptionId = -1
            sessionStarted = null
            // Device fields, sessionNumber and startAppVersion are left as they are, so they carry
            // into the next full map.
            eventProperties.clear()
        }

        @Synchronized
        fun nextEvent(): Map<String, Any?> {
            // The counter is incremented before building, so the first call yields event_id 1. The
            // returned map is the tracker's own map, so later events and collector writes change
            // it.
            eventId++
            return if (deviceUtils.isTv()) {
                buildTvEvent()
            } else {
                buildMobileEvent()
            }
        }

        // Only the first call after construction or reset has any effect, and the device type
        // decides which set of collectors runs.
        fun startCollecting() {
            if (started.not()) {
                if (deviceUtils.isTv()) {
                    startTvCollecting()
                } else {
                    startMobileCollecting()
                }
            }
        }
    }
