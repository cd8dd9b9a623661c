/*
 * Turns each VpnConnectionState into a VpnStatusView state and applies it to the fragment's
 * binding. Before it sets the status, it rebinds the current location from the location flow's
 * present value.
 */
package com.main.presentation

import android.util.Log
import app.banner.VpnStatusView
import kotlinx.coroutines.flow.FlowCollector
import unnamed.VpnConnectionState

internal class ObserveSeventhChildCollector(private val fragment: MainFragment) : FlowCollector<VpnConnectionState> {
    override suspend fun emit(value: VpnConnectionState) = emitConnectionState(value)

    suspend fun emitConnectionState(it: VpnConnectionState) {
        Log.d(fragment.sessionText, "state $it")
        // The location is rebound from the flow's current value on every connection change, not
        // only when the location changes.
        fragment.binding.bindCurrentLocation(fragment.vpnViewModel.currentLocationFlow.value)
        // Seven states map to four views. CONNECTING, CONFIGURATION and RECONNECT all show
        // connecting, and UNKNOWN shows disconnected. This when is an expression with no else
        // branch, so every new constant needs a branch here.
        val status = when (it) {
            VpnConnectionState.UNKNOWN -> VpnStatusView.stateDisconnected
            VpnConnectionState.CONNECTING -> VpnStatusView.stateConnecting
            VpnConnectionState.CONFIGURATION -> VpnStatusView.stateConnecting
            VpnConnectionState.CONNECTED -> VpnStatusView.stateConnected
            VpnConnectionState.DISCONNECTED -> VpnStatusView.stateDisconnected
            VpnConnectionState.DISCONNECTING -> VpnStatusView.stateDisconnecting
            VpnConnectionState.RECONNECT -> VpnStatusView.stateConnecting
        }
        fragment.binding.setState(status)
    }
}
