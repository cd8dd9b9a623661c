/*
 * Forwards Controller events to MainViewModel tracking calls; onHide also calls connectVpn with
 * the held view models, context and permission launcher.
 */
package com.main.presentation

import android.content.Context
import androidx.activity.result.a_2
import androidx.activity.result.e_2
import c.h_2
import app.ui.Controller
import vpn.wrapper.VpnViewModel

class AdControllerCallbacks(
    private val viewModel: MainViewModel,
    private val vpnViewModel: VpnViewModel,
    private val context: Context,
    private val permissionLauncher: h_2<e_2, a_2>
) : Controller {
    /**
     * The error text goes through unchanged as the failure reason.
     */
    override fun onAction(error: String) {
        viewModel.trackAdWatchFailed(error)
    }

    override fun onHide() {
        viewModel.trackAdWatchClosed()
        connectVpn(vpnViewModel, viewModel, context, permissionLauncher)
    }

    override fun onDismiss() {
        viewModel.trackAdShown("Fullscreen")
    }
}
