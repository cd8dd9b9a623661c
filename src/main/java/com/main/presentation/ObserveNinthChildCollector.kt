/*
 * Refreshes the fragment's banner visibility on each emission of the subscription dismiss flow;
 * the Unit value is ignored.
 */
package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveNinthChildCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = emitUpdate(value)

    suspend fun emitUpdate(it: Unit) {
        fragment.updateBannerVisibility()
    }
}
