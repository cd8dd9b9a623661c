package com.main.presentation

/**
 * Подключает [VisibilityCollector] к visibilityFlow ViewModel контроллера подключения.
 */
private class VisibilityFlowObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.connectionViewModel.visibilityFlow().collect(VisibilityCollector(fragment))
    }
}
