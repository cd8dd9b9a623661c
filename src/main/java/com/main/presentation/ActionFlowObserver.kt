package com.main.presentation

/**
 * Подключает [ActionCollector] к actionFlow ViewModel VPN.
 */
private class ActionFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.vpnViewModel.actionFlow().collect(ActionCollector(fragment))
    }
}
