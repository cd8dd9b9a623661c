package com.main.presentation

/**
 * Подключает [ResetCollector] к resetFlow ViewModel VPN.
 */
private class ResetFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.vpnViewModel.resetFlow().collect(ResetCollector(fragment))
    }
}
