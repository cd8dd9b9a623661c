package com.alrelin.veepnnew.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class RestartServiceReceiver : BroadcastReceiver() {
    companion object {
        /**
         * This class is abstract and cannot be a target, so the intent carries the restart action
         * and the app's package: it reaches the app's subclass registered for that action.
         */
        fun createRestartIntent(context: Context): Intent =
            Intent("com.veepn.core.RestartServiceBroadcast")
                .setPackage(context.packageName)
    }
}
