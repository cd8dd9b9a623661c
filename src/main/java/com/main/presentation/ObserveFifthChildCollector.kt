/*
 * Handles each visibility signal by showing the sign-in dialog when
 * fragment.isPlayStoreInstalled() is true, and the get-more dialog otherwise.
 */
package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveFifthChildCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = emitVisibility(value)

    suspend fun emitVisibility(it: Unit) {
        if (fragment.isPlayStoreInstalled()) {
            fragment.showSignInDialog()
        } else {
            fragment.showGetMoreDialog()
        }
    }
}
