/*
 * Controller callbacks for a fullscreen ad. Hiding records the close and calls startOrStopVpn, and
 * refreshes the selected location only when that returns true. Action and dismiss record the
 * failure text and the shown event.
 */
package com.main.presentation

import app.ui.Controller
import vpn.wrapper.VpnViewModel

private class PlayerEventListener(
    private val viewModel: MainViewModel,
    private val vpn: VpnViewModel,
) : Controller {

    override fun onShow() {
        super.onShow()
    }

    override fun onHide() {
        viewModel.trackAdWatchClosed()
        if (vpn.startOrStopVpn()) viewModel.updateSelectedLocation()
    }

    override fun onAction(error: String) {
        viewModel.trackAdWatchFailed(error)
    }

    override fun onDismiss() {
        viewModel.trackAdShown("Fullscreen")
    }
}
