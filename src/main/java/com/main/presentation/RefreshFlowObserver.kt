package com.main.presentation

/**
 * Подключает [ViewModelRefreshCollector] к refreshFlow ViewModel подписки.
 */
private class RefreshFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.subscriptionViewModel.refreshFlow().collect(ViewModelRefreshCollector(fragment))
    }
}
