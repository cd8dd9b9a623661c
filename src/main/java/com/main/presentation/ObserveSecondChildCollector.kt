/*
 * Applies each new subscription ConnectionState to the fragment. It logs the state, stores it in
 * currentState, and passes it to the subscription banner component. It then refreshes the banner
 * and the drawer lock mode.
 */
package com.main.presentation

import android.util.Log
import connection.ConnectionState
import flags.FeatureFlags
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSecondChildCollector(private val fragment: MainFragment) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) = emitState(value)

    suspend fun emitState(newState: ConnectionState) {
        Log.d(fragment.sessionText, "newState - $newState")
        fragment.currentState = newState
        // The VPN view model gets the state only while the cheekyMonkey flag is on; the banner and
        // drawer updates below run either way.
        if (FeatureFlags.isEnabled("cheekyMonkey")) {
            fragment.vpnViewModel.updateState(newState)
        }
        fragment.binding.subscriptionBannerComponent.setState(newState)
        fragment.updateBanner()
        fragment.updateDrawerLockMode()
    }
}
