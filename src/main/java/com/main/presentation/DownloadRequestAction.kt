/*
 * Handles a contact-support click. It records the click, then stops with a retry snackbar when
 * offline. Otherwise it starts subscription tracking for the current activity, or falls back to
 * composing a support email.
 */
package com.main.presentation

import android.app.Activity
import android.content.Context
import app.theme4.SnackbarState
import device.info.DeviceInfo
import gx.m0_2
import network.NetworkMonitor
import os.AppResourceIds
import s0.p3_2
import app.tallevex.SubscriptionsViewModel
import app.user.User2
import app.utils2.ContextUtils

private class DownloadRequestAction(
    private val viewModel: MainViewModel,
    private val network: NetworkMonitor,
    private val context: Context,
    private val activity: Activity?,
    private val scope: m0_2,
    private val subscriptions: SubscriptionsViewModel,
    private val deviceInfo: DeviceInfo,
    private val userState: p3_2<User2?>,
) : () -> Unit {

    override fun invoke() {
        viewModel.trackContactSupportClicked()
        // The connection is checked before anything else, so neither tracking nor the email starts
        // while offline; the snackbar text comes from the connection-retry string resource.
        if (!network.isConnected) {
            val message = context.getString(AppResourceIds.connectionTryAgain)
            viewModel.showSnackbar(SnackbarState(show = true, message = message))
            return
        }

        // The email fallback runs when activity is null, and also if initTracking returns null,
        // because the elvis tests the result of let.
        activity?.let(subscriptions::initTracking) ?: run {
            val user = vpnStatus(userState)
            ContextUtils.sendSupportEmail(
                context,
                deviceInfo.deviceName,
                user?.id ?: -1L,
                AppResourceIds.supportEmailTitle
            )
        }
    }
}
