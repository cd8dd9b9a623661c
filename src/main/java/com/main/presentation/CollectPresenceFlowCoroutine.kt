/*
 * Suspends while feeding every user-state value from the VPN view model to a
 * PresenceFlowCollector.
 */
package com.main.presentation

internal suspend inline fun collectPresenceFlowCoroutine(fragment: MainFragment) {
    fragment.callGetVpnViewModel().userState.collect(PresenceFlowCollector(fragment))
}
