/*
 * Collects the VPN view model's duration flow and passes each Long value to
 * ObserveThirdChildCollector.
 */
package com.main.presentation

private class ObserveThirdChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveThirdChildCollector(fragment)
        fragment.vpnViewModel.durationFlow.collect(collector)
    }
}
