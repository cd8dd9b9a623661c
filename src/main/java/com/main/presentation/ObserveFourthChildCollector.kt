/*
 * Opens the fixed sign-in URL through the fragment's openUrl each time the sign-in flow emits,
 * ignoring the Unit value.
 */
package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveFourthChildCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = emitSignIn(value)

    suspend fun emitSignIn(it: Unit) {
        fragment.openUrl("android-app://authorization/singin/")
    }
}
