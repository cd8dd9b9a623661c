package com.main.presentation

import app.location2.TokenRequestUseCase
import app.vpn2.CredentialFetcher
import coroutine.request.handle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import vpn.ConnectionLevel

/**
 * The three launches run concurrently as children of the receiver scope. This function returns
 * before they finish.
 */
suspend fun CoroutineScope.launchStateCollectors(mainViewModel: MainViewModel) {
    val level = ConnectionLevel.value()
    launch {
        mainViewModel.randomCategory()
    }
    launch {
        val promise: Deferred<*> = mainViewModel.bannerFlow().handle(TokenRequestUseCase.ForceUpdateRequest(level))
        promise.await()
    }
    launch {
        val promise: Deferred<*> = mainViewModel.getVpnStateGateway().handle(CredentialFetcher.ForceUpdateRequest(level))
        promise.await()
    }
    // No jobs are passed, so this returns at once without waiting for the launches above.
    joinAll()
    // The launched blocks may not have started yet; they use the level read before this
    // reset.
    ConnectionLevel.update(false)
}
