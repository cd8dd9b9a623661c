package com.alrelin.veepnnew.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class RestartServiceReceiver : BroadcastReceiver() {
    companion object {
        /**
         * The intent names this receiver class explicitly and carries the restart action string,
         * so both must match what the receiver handles.
         */
        fun createRestartIntent(context: Context): Intent =
            Intent(context, RestartServiceReceiver::class.java)
                .setAction("com.veepn.core.RestartServiceBroadcast")
    }
}
