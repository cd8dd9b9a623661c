/*
 * Extension helpers on MainViewModel, plus flow mappers that do not depend on it. The suspend
 * helpers connect the ViewModel's state to its repositories and request handlers. Location events
 * and locations go into locationFlow. Waits on promptRepository must finish before refresh runs or
 * before true is sent on _MAX_SLOTS2. Two config requests are awaited one after the other. The
 * mappers turn nullable ids, IP check states and scan data into the Unit, label and limit streams
 * that the ViewModel collects.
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
import app.battery.BatteryOptimizationHelper
import app.clock.TimeFormatter
import app.config.AppConfig
import app.config.isFlavor
import unnamed.ConnectionStatus
import debugpanel.DebugPanelGateway
import app.dialog.DialogState
import app.dialog.DialogType
import app.error.AutoConnectRequest
import app.error.Outcome
import app.result2.Success
import app.error.onSuccessOrFailure
import app.ipcheck.IpCheckState
import app.ipcheck.IpChecker
import app.location2.Location2
import app.location2.LocationEventSource
import app.location2.RefreshLocationsInteractor
import app.location2.TokenRequestUseCase
import nps.RemoveNps
import app.nps.NpsState
import app.nps.ScanPromptState
import app.payment.screen.PaymentScreenViewModel
import app.ratingprompt.LocationRepository
import app.resources.R
import app.scan.CurrentScanData
import app.store.isStoreBuild
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.ui.interactive.NpsBannerState
import app.network.NetworkUtils
import app.vpn2.CredentialFetcher
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase
import app.vpn2.RefreshServerConfigsUseCase.RefreshServerConfigsRequest
import app.vpn2.RefreshVpnConfig
import app.vpn2.RefreshVpnConfig.Request2
import vpnconfig.VpnConfigGateway
import app.manager.VpnManager
import listener.StateChangeListener
import com.user.api.UserV2
import coroutine.request.RequestHandler
import coroutine.request.execute
import java.util.Calendar
import kotlin.jvm.internal.Ref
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
import vpn.VpnLogger

/**
 * Only the event's location reaches locationFlow; the event itself is dropped.
 */
internal suspend fun MainViewModel.emitValueSuspend(it: LocationEventSource.Event): Unit = Unit.also {
  locationFlow.emit(it.location)
}

/**
 * Suspends until the prompt yields a result, so refresh never runs before it.
 */
internal suspend fun MainViewModel.waitThenRefresh(): Unit = Unit.also {
  promptRepository.waitForResult()
  refresh()
}

internal suspend fun MainViewModel.incrementCounter(counter: Ref.ObjectRef<ScanPromptState>) {
  // Saves a state whose lastPing is one higher (4 becomes 5); counter.element itself is not
  // reassigned.
  val copy = counter.element.copy(lastPing = counter.element.lastPing + 1)
  promptRepository.save(copy)
}

internal suspend fun MainViewModel.invokeWithArgs(maxNumConnections: Int, connected: Boolean, userInfo: UserV2?) {
  // Suggests only with at least 3 connections, no connection yet, and an email of exactly "guest";
  // a null userInfo never qualifies.
  val canSuggest = maxNumConnections >= 3 && connected.not() && userInfo?.email == "guest"
  // awaitPrompt finishes before the signal is sent, so the max-slots signal never comes ahead of
  // the prompt.
  if (canSuggest) {
    promptRepository.awaitPrompt()
    _MAX_SLOTS2.send(true)
  }
}

/**
 * Same as emitValueSuspend, but takes a location directly instead of an event.
 */
internal suspend fun MainViewModel.emitCapturedValue(location: Location2): Unit = Unit.also {
  locationFlow.emit(location)
}

// null and -1 carry no id
internal fun MainViewModel.handleIdUpdates(source: Flow<Long?>): Flow<Unit> = source.map { id ->
  if (id != null && id != -1L) {
    // Every upstream id becomes one Unit emission, whether or not handleId ran, so downstream
    // counts every id, including skipped ones.
    handleId(id)
  }
}

internal fun ipLabels(source: Flow<IpCheckState>): Flow<String?> = source.map { state ->
  when (state) {
    is IpCheckState.Success -> "IP: " + state.ip
    is IpCheckState.Loading -> "Checking your ip..."
    is IpCheckState.Idle -> null
  }
}

/**
 * -1 stands for no scan data or no server.
 */
internal fun connectionLimits(source: Flow<CurrentScanData?>): Flow<Int> = source.map { data ->
  if (data?.server != null) data.maxNumConnections else -1
}

/**
 * When canConnect is false this returns at once without waiting.
 */
internal suspend fun MainViewModel.invokeWithFlag(canConnect: Boolean) {
  if (canConnect) waitForService()
}


internal suspend fun MainViewModel.timestampRequest() {
  val req = adLoadFlow
  // await suspends until the ping request finishes. The callback then gets the list result and
  // only logs the current time.
  val result : Outcome = req.execute(PingHandler.PingRequest()).await()
  result.onSuccessOrFailure {
    it.logTimestamp()
  }
}

/**
 * The list contents are ignored; only the current time is logged.
 */
internal fun List<*>.logTimestamp() {
  // Logs the current time in epoch milliseconds.
  VpnLogger.log(System.currentTimeMillis())
}

/**
 * The server refresh starts only after the config request completes.
 */
internal suspend fun MainViewModel.sequentialLoader() {
  run {
    val req = getPulConfigInteractor
    // Both requests read VpnLogger.isEnabled when they are built, so the two can get different
    // flags if logging changes while the first request is being awaited.
    req.execute(Request2(VpnLogger.isEnabled)).await()
  }

  run {
    val req = dnsInteractor
    req.execute(RefreshServerConfigsRequest(VpnLogger.isEnabled)).await()
  }
}
