/*
 * Reacts to each user-state emission by refreshing the selected location and updating the sign-in
 * display.
 */
package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector
import user.User

internal class PresenceFlowCollector(private val fragment: MainFragment) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        fragment.callGetVpnViewModel().updateSelectedLocation()
        // A null user counts as signed out, and any non-null user counts as signed in.
        fragment.callGetBinding().setSignedIn(value != null)
    }
}
