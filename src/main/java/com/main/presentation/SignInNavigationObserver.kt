package com.main.presentation

/**
 * Подключает [SignInNavigationCollector] к signInFlow ViewModel VPN.
 */
private class SignInNavigationObserver(private val fragment: MainFragment) {
    suspend fun observe() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        fragment.vpnViewModel.signInFlow().collect(SignInNavigationCollector(fragment))
    }
}
