/*
 * Suspends while collecting the subscription view model's subscription state flow and sends each
 * ConnectionState to ObserveSecondChildCollector.
 */
package com.main.presentation

private class ObserveSecondChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveSecondChildCollector(fragment)
        fragment
            .subscriptionViewModel
            .subscriptionStateFlow
            .collect(collector)
    }
}
