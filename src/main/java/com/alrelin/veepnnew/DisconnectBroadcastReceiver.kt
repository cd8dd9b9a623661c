package com.alrelin.veepnnew

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import interactors.StopVpnInteractor
import interactors.StopVpnInteractor.Params
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Broadcast receiver for disconnecting vpn connection.
 */
class DisconnectBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Disconnect from vpn if receiver was called.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // onReceive returns right away; the stop request runs in a coroutine after the receiver
        // has returned.
        GlobalScope.launch {
            // The request is marked as user-initiated, and the coroutine suspends until the stop
            // finishes.
            injectedService(Params(userInitiated = true)).await()
        }
    }

    /**
     * Service to disconnect from the vpn connection.
     */
    private val injectedService by inject<StopVpnInteractor>()
}
