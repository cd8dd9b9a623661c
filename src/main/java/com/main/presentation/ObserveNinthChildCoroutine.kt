/*
 * Collects the subscription view model's dismiss flow and passes every emission to
 * ObserveNinthChildCollector.
 */
package com.main.presentation

private class ObserveNinthChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveNinthChildCollector(fragment)
        fragment.subscriptionViewModel.dismissFlow.collect(collector)
    }
}
