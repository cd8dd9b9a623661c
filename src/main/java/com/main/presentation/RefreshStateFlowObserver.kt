package com.main.presentation

/**
 * Подключает [RefreshStateCollector] к refreshStateFlow ViewModel VPN.
 */
private class RefreshStateFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.vpnViewModel.refreshStateFlow().collect(RefreshStateCollector(fragment))
    }
}
