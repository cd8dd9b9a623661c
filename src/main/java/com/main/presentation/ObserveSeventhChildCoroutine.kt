/*
 * Collects the connection view model's connection state flow and passes each VpnConnectionState to
 * ObserveSeventhChildCollector.
 */
package com.main.presentation

private class ObserveSeventhChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveSeventhChildCollector(fragment)
        fragment.connectionViewModel.connectionStateFlow.collect(collector)
    }
}
