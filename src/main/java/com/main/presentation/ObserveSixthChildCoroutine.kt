/*
 * Collects the VPN view model's IP flow and sends each FindIpState to ObserveSixthChildCollector.
 */
package com.main.presentation

private class ObserveSixthChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveSixthChildCollector(fragment)
        fragment.vpnViewModel.ipFlow.collect(collector)
    }
}
