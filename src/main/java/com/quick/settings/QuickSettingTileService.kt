/*
 * Drives a Quick Settings tile that mirrors the VPN connection state and starts or stops the
 * connection on tap. While the tile listens, statusListener is registered with statusStore and
 * redraws label, icon and tile state on each real change, keeping the last drawn state in
 * connectionState. A tap on an inactive tile runs checkReady on tileScope: a failure resets the
 * tile and opens the main activity with a request key, and a pass sends AutoConnectRequest to
 * connectionRepository. Any other tile state calls settingsRepository instead.
 */
package com.quick.settings

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.result2.Success as ActionResult
import app.error.AutoConnectRequest
import app.res.DrawableIds
import app.res.ResourceIds
import app.vpn.StringIds
import app.vpn.VpnApplication
import app.vpn2.VpnInteractor
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.foreground.AppUtils
import app.device2.DeviceUtils
import listener.StateChangeListener
import interactors.StopVpnInteractor
import app.network.NetworkUtils
import app.manager.VpnManager
import auth2.Code as SubscriptionState
import auth2.OneUnit as Empty
import auth2.ElevenUnits as Canceled
import auth2.FourteenUnits as GracePeriodExpired
import auth2.NineUnits as Loading
import auth2.EightUnits as Finished
import auth2.FourUnits as Expired
import auth2.FiveUnits as OutOfSlots
import auth2.SixUnits as PremiumEnded
import auth2.SpanUnits as TrialOver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.ConnectionState

class QuickSettingTileService : TileService() {

    /**
     * Each dependency is resolved from Koin on first access through its provider; SYNCHRONIZED
     * makes the main-thread callbacks and the tileScope coroutines share a single resolution.
     */
    private val connectionRepository: VpnInteractor by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, ConnectionRepositoryProvider(this, null, null)
    )
    private val settingsRepository: StopVpnInteractor by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, SettingsRepositoryProvider(this, null, null)
    )
    private val statusStore: VpnManager by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, StatusStoreProvider(this, null, null)
    )
    private val serverSelector: SubscriptionStatusUseCase by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, ServerSelectorProvider(this, null, null)
    )
    private val serverRepository: SubscriptionGateway by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, ServerRepositoryProvider(this, null, null)
    )
    private val vpnController: AppUtils by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, VpnControllerProvider(this, null, null)
    )
    private val permissionChecker: NetworkUtils by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, PermissionCheckerProvider(this, null, null)
    )
    private val batteryOptimizer: DeviceUtils by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED, BatteryOptimizerProvider(this, null, null)
    )

    /**
     * Last state drawn on the tile, which statusListener compares against to skip repeats.
     * Initialising it reads statusStore, so the VpnManager is resolved while the service is
     * constructed, and statusStore must stay declared above this line.
     */
    private val connectionState: MutableStateFlow<ConnectionState> = MutableStateFlow(statusStore.getState())

    /**
     * Background scope for the work started in onClick; at most five of its coroutines run at once
     * on the IO pool.
     */
    private val tileScope = CoroutineScope(
        Dispatchers.IO.limitedParallelism(5)
    )

    /**
     * Redraws the tile for a new status and ignores step and failureReason. connectionState is
     * written only after a draw, so if qsTile is null nothing is recorded and the next call still
     * draws. Example: last drawn CONNECTING, new CONFIGURATION is skipped and CONNECTING stays
     * recorded; a later CONNECTED sets the connected label, icon and STATE_ACTIVE.
     */
    private val statusListener: StateChangeListener = object : StateChangeListener {
        override fun onStateChanged(status: ConnectionState, step: String, failureReason: String) {
            val oldStatus = connectionState.value
            if (status != oldStatus) {
                // Switching between configuring and connecting leaves the tile unchanged
                if (!((status == ConnectionState.CONFIGURATION || status == ConnectionState.CONNECTING) &&
                            (oldStatus == ConnectionState.CONFIGURATION || oldStatus == ConnectionState.CONNECTING))) {
                        qsTile?.let {
                            when (status) {
                                ConnectionState.CONFIGURATION, ConnectionState.CONNECTING -> {
                                    it.label = getString(StringIds.tileConnecting)
                                    it.icon =
                                            Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileProgress)
                                }
                                ConnectionState.CONNECTED -> {
                                    it.label = getString(StringIds.tileConnected)
                                    it.icon =
                                            Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileConnected)
                                }
                                ConnectionState.DISCONNECTING -> {
                                    it.label = getString(StringIds.tileDisconnecting)
                                    it.icon =
                                            Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileProgress)
                                }
                                ConnectionState.DISCONNECTED -> {
                                    it.label = getString(StringIds.tileDisconnected)
                                    it.icon =
                                            Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileDisconnected)
                                }
                                ConnectionState.RECONNECT -> {
                                    it.label = getString(StringIds.tileConnecting)
                                    it.icon =
                                            Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileProgress)
                                }
                                ConnectionState.UNKNOWN -> {
                                    it.label = getString(ResourceIds.statusUnknown)
                                    it.icon =
                                            Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileDisconnected)
                                }
                            }
                            // Only CONNECTED and DISCONNECTED change the tile state; intermediate
                            // statuses keep the previous active or inactive state, which is what
                            // onClick branches on.
                            if (status == ConnectionState.CONNECTED) {
                                it.state = Tile.STATE_ACTIVE
                            }
                            if (status == ConnectionState.DISCONNECTED) {
                                it.state = Tile.STATE_INACTIVE
                            }

                            it.updateTile()
                            connectionState.value = status
                        }
                }
            }
        }
    }

    override fun onStartListening() {
        super.onStartListening()

        // Registering before the direct call means a change that lands between the two still
        // reaches the listener. If the current state equals the last drawn one, the direct call
        // does nothing.
        statusStore.addListener(statusListener)
        // Draws a change that came while the tile was not listening.
        statusListener.onStateChanged(statusStore.getState(), "", "")
    }

    override fun onStopListening() {
        statusStore.removeListener(statusListener)

        super.onStopListening()
    }

    /**
     * A newly added tile starts inactive whatever the connection state; label and icon are left
     * for statusListener to set.
     */
    override fun onTileAdded() {
        super.onTileAdded()

        qsTile?.let {
            it.state = Tile.STATE_INACTIVE
            it.updateTile()
        }
    }

    /**
     * Asks the system to put the tile into listening state, so onStartListening registers
     * statusListener and draws the current state, then returns the TileService binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        TileService.requestListeningState(this, ComponentName(this, QuickSettingTileService::class.java))

        return super.onBind(intent)
    }

    /**
     * The inactive check reads the tile state last set by statusListener, onTileAdded or
     * setDisconnectedTile, not the live connection state; qsTile must be non-null here.
     */
    override fun onClick() {
        super.onClick()

        if (qsTile.state == Tile.STATE_INACTIVE) {
            qsTile.let { it.label = getString(StringIds.tileConnecting) }
            qsTile.let { it.icon = Icon.createWithResource(this@QuickSettingTileService, DrawableIds.tileProgress) }

            // handle action
            tileScope.launch {
                // first is readiness; second is the request key forwarded to the main activity as
                // the request-from-activity extra.
                val readyCheckResult = checkReady()
                if (!readyCheckResult.first) {
                    // Show intent requesting action
                    setDisconnectedTile()

                    // A deep-link launch opens the main activity through an ACTION_VIEW intent
                    // with the deep-link URI and always adds the key; the other branch targets the
                    // activity class directly.
                    if (vpnController.isDeepLinkLaunch()) {
                        val intent = Intent(this@QuickSettingTileService, vpnController.mainActivityClass().java)
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse("deeplink://mainscreen")
                        intent.putExtra("request-from-activity", readyCheckResult.second)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                        // From API 34 the PendingIntent overload of startActivityAndCollapse is
                        // used, since the Intent overload is deprecated there; FLAG_IMMUTABLE
                        // keeps the intent from being filled in later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            val pendingIntent = PendingIntent.getActivity(
                                this@QuickSettingTileService,
                                0,
                                intent,
                                PendingIntent.FLAG_IMMUTABLE
                            )
                            startActivityAndCollapse(pendingIntent)
                        } else {
                            startActivityAndCollapse(intent)
                        }
                    } else {
                        val intent = Intent(this@QuickSettingTileService, vpnController.mainActivityClass().java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        if (readyCheckResult.second.isNotEmpty()) {
                            intent.putExtra("request-from-activity", readyCheckResult.second)
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            val pendingIntent = PendingIntent.getActivity(
                                this@QuickSettingTileService,
                                0,
                                intent,
                                PendingIntent.FLAG_IMMUTABLE
                            )
                            startActivityAndCollapse(pendingIntent)
                        } else {
                            startActivityAndCollapse(intent)
                        }
                    }
                    return@launch
                }
                // Ready: requests the connection and waits for it; the result is not inspected,
                // and the tile follows the new state through statusListener.
                connectionRepository(AutoConnectRequest()).await();
            }
        } else {
            // disconnect
            tileScope.launch {
                // Active tile: runs settingsRepository with Params(true) and waits; the tile
                // changes only through statusListener.
                settingsRepository(StopVpnInteractor.Params(true)).await();
            }
        }

        // Publishes the connecting label and icon set in the inactive branch; in the other branch
        // it republishes the tile unchanged.
        qsTile.updateTile()
    }

    /**
     * Runs the checks in order and returns at the first failure, so its key wins: with permission
     * granted, VPN not prepared and battery optimization on, the result is (false,
     * request-vpn-permission). Only when every check passes is (true, "") returned. The
     * subscription step suspends, so call this from a coroutine.
     */
    suspend fun checkReady(): Pair<Boolean, String> {
        if (!permissionChecker.isPermissionGranted()) {
            return Pair(false, "request-vpn-permission")
        }

        if (!isVpnPrepared()) {
            return Pair(false, "request-vpn-permission")
        }

        if (!batteryOptimizer.isIgnoringBatteryOptimizations(this)) {
            return Pair(false, "battery-optimization-request")
        }

        // Every subscription state listed here (no subscription, canceled, grace period over,
        // loading, ended, trial ended, out of slots) blocks connecting and sends the VPN-permission
        // key. Ended and trial ended are two codes each, as the resolver tracks them ("premium
        // end", "trial end"). Any other state passes.
        val state = loadServers()
        if (state is Empty ||
                state is Canceled ||
                state is GracePeriodExpired || state is Loading ||
                state is Finished || state is PremiumEnded || state is Expired || state is TrialOver ||
                state is OutOfSlots) {
            return Pair(false, "request-vpn-permission")
        }

        return Pair(true, "")
    }

    /**
     * Resets the tile to inactive with the disconnected label and icon; it runs on a tileScope
     * thread from onClick, and qsTile must be non-null.
     */
    private fun setDisconnectedTile() {
        qsTile.state = Tile.STATE_INACTIVE
        qsTile.let { it.label = getString(StringIds.tileDisconnected) }
        qsTile.let { it.icon = Icon.createWithResource(this, DrawableIds.tileDisconnected) }
        qsTile.updateTile()
    }

    /**
     * Falls back to no subscription (Empty) when the use case gives no ActionResult, and
     * checkReady treats that as not ready.
     */
    private suspend fun loadServers(): SubscriptionState {
        var returnValue: SubscriptionState = Empty()
        // Takes only the first value of subscriptionAccountFlow, suspending until one is emitted,
        // and passes it to the use case.
        val subscriptionStatus = serverRepository.subscriptionAccountFlow().first();

        val event = serverSelector.execute(SubscriptionStatusUseCase.Request(subscriptionStatus)).await()
        if (event is ActionResult) {
            // The success value must be a SubscriptionStatusUseCase.Response; any other type
            // throws ClassCastException here.
            returnValue = (event.value as SubscriptionStatusUseCase.Response).subscriptionState;
        }
        return returnValue;
    }

    private fun isVpnPrepared(): Boolean {
        // VpnService.prepare returns null once the user has granted VPN consent to the app and an
        // Intent asking for it otherwise; it is called with the application context.
        return VpnService.prepare(VpnApplication.appContext()) == null
    }

}
