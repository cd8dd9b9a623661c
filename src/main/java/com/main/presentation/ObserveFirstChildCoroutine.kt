/*
 * Suspends while collecting the VPN view model's rate-dialog flow and forwards each emission to
 * ObserveFirstChildCollector.
 */
package com.main.presentation

private class ObserveFirstChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveFirstChildCollector(fragment)
        fragment
            .vpnViewModel
            .rateDialogFlow
            .collect(collector)
    }
}
