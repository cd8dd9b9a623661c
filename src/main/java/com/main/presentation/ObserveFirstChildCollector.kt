/*
 * Shows the fragment's rate dialog on every emission; the Unit value carries no data.
 */
package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveFirstChildCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(it: Unit) {
        fragment.showRateDialog()
    }
}
