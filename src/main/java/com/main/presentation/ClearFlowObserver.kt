package com.main.presentation

/**
 * Подключает [ClearCollector] к clearFlow ViewModel VPN.
 */
private class ClearFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.vpnViewModel.clearFlow().collect(ClearCollector(fragment))
    }
}
