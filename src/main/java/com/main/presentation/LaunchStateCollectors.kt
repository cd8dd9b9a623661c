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
    launch {
        mainViewModel.randomCategory()
    }
    launch {
        val promise: Deferred<*> = mainViewModel.bannerFlow().handle(TokenRequestUseCase.ForceUpdateRequest(ConnectionLevel.value()))
        promise.await()
    }
    launch {
        val promise: Deferred<*> = mainViewModel.getVpnStateGateway().handle(CredentialFetcher.ForceUpdateRequest(ConnectionLevel.value()))
        promise.await()
    }
    // No jobs are passed, so this returns at once without waiting for the launches above.
    joinAll()
    // The launched blocks may not have started yet, so they can read the level already set to
    // false here.
    ConnectionLevel.update(false)
}
