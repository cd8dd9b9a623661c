/*
 * Records the ad blocker as on, then enables the VPN with isPreference set to false.
 */
package com.main.presentation

import app.vpn.di.VpnViewModel

fun playerEnableCoroutine(
    viewModel: MainViewModel,
    vpnViewModel: VpnViewModel
) {
    viewModel.trackAdBlockerValue("on")
    vpnViewModel.applyVpnEnabled(
        isEnabled = true,
        isPreference = false
    )
}
