package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает каждый элемент потока refreshFlow, обновляя VPN ViewModel и сессию.
 */
internal class ViewModelRefreshCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // If refresh() throws, refreshSession() is skipped and the collection ends.
        fragment.vpnViewModel.refresh()
        fragment.refreshSession()
    }
}
