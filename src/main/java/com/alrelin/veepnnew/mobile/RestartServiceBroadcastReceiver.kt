/*
 * A broadcast receiver that reacts to any delivered broadcast by creating a RestartPresenter and
 * asking it to restart the service.
 */
package com.alrelin.veepnnew.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alrelin.veepnnew.mobile.presentation.RestartPresenter

/**
 * Receiver that restarts the background service.
 */
class RestartServiceBroadcastReceiver : BroadcastReceiver() {

    companion object

    override fun onReceive(context: Context?, intent: Intent?) {
        // Neither the context nor the intent is read, so the action and extras make no difference.
        RestartPresenter().restartService()
    }
}
