/*
 * Collects the VPN view model's sign-in flow and routes every emission to
 * ObserveFourthChildCollector.
 */
package com.main.presentation

private class ObserveFourthChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveFourthChildCollector(fragment)
        fragment.vpnViewModel.signInFlow.collect(collector)
    }
}
