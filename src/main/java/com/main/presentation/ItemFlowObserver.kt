package com.main.presentation

/**
 * Подключает [ItemCollector] к itemFlow ViewModel VPN для обновления отображения локации.
 */
private class ItemFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.vpnViewModel.itemFlow().collect(ItemCollector(fragment))
    }
}
