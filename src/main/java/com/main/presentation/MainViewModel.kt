package com.main.presentation

import app.error.Outcome
import app.error.onSuccessOrFailure
import app.ipcheck.IpCheckState
import app.location2.Location2
import app.location2.LocationEventSource
import app.nps.ScanPromptState
import app.scan.CurrentScanData
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase.RefreshServerConfigsRequest
import app.vpn2.RefreshVpnConfig.Request2
import com.user.api.UserV2
import coroutine.request.execute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import vpn.VpnLogger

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
  if (canSuggest) {
    promptRepository.awaitPrompt()
    _MAX_SLOTS2.send(true)
  }
}

internal suspend fun MainViewModel.emitCapturedValue(location: Location2): Unit = Unit.also {
  locationFlow.emit(location)
}

// null and -1 carry no id
internal fun MainViewModel.handleIdUpdates(source: Flow<Long?>): Flow<Unit> = source.map { id ->
  if (id != null && id != -1L) {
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

internal suspend fun MainViewModel.invokeWithFlag(canConnect: Boolean) {
  if (canConnect) waitForService()
}


internal suspend fun MainViewModel.timestampRequest() {
  val req = adLoadFlow
  val result : Outcome = req.execute(PingHandler.PingRequest()).await()
  result.onSuccessOrFailure {
    it.logTimestamp()
  }
}

/**
 * The list contents are ignored; only the current time is logged.
 */
internal fun List<*>.logTimestamp() {
  VpnLogger.log(System.currentTimeMillis())
}

/**
 * The server refresh starts only after the config request completes.
 */
internal suspend fun MainViewModel.sequentialLoader() {
  run {
    val req = getPulConfigInteractor
    req.execute(Request2(VpnLogger.isEnabled)).await()
  }

  run {
    val req = dnsInteractor
    req.execute(RefreshServerConfigsRequest(VpnLogger.isEnabled)).await()
  }
}
