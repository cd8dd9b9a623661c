/*
 * Records the reconnect approval and resets the dialog. It then records the new ad blocker value
 * and applies it with a snackbar, which ToggleAdBlockCoroutine does not add.
 */
package com.main.presentation

import vpn.wrapper.VpnViewModel

private class ToggleSwitchAction(
    private val viewModel: MainViewModel,
    private val on: Boolean,
    private val vpn: VpnViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.trackReconnectApproved()
        viewModel.resetDialog()
        viewModel.trackAdBlockerValue(if (on) "on" else "off")
        vpn.changeAdblocker(on, shouldAddSnack = true)
    }
}
