/*
 * Suspending action that records the ad blocker value as on or off, then changes the ad blocker
 * without adding a snackbar.
 */
package com.main.presentation

import vpn.wrapper.VpnViewModel

private class ToggleAdBlockCoroutine(
    private val viewModel: MainViewModel,
    private val on: Boolean,
    private val vpn: VpnViewModel,
) {

    suspend operator fun invoke() {
        viewModel.trackAdBlockerValue(if (on) "on" else "off")
        vpn.changeAdblocker(on, shouldAddSnack = false)
    }
}
