package com.main.presentation

/**
 * Подключает [ReloadCollector] к reloadFlow ViewModel подписки.
 */
private class ReloadFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.subscriptionViewModel.reloadFlow().collect(ReloadCollector(fragment))
    }
}
