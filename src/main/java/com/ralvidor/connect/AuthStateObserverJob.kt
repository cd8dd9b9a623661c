/*
 * Reacts to auth state for the activity and acts only on EXPIRED. On each emission it clears the
 * keep-splash flag on API 31+ and registers the exit launcher. On expiry it notifies the VPN
 * service handle, resets settings and navigates to the expiry route.
 */
package com.ralvidor.connect

import android.os.Build
import auth.AuthState
import kotlinx.coroutines.flow.combine

suspend fun observeAuthState(activity: MainActivity) {
    // combine waits until both flows have emitted, then reruns the block whenever either emits;
    // the VPN change value is dropped and only the auth state is passed on.
    combine(
        activity.getVpnComponent().changes(),
        activity.getSettingsViewModel().authStateFlow()
    ) { _, state -> state }.collect { authState: AuthState? ->
        if (Build.VERSION.SDK_INT >= 31) {
            activity.getSettingsViewModel().setKeepSplashScreen(false)
        }
        activity.getSettingsViewModel().setExitLauncher(activity.getExitLauncher())
        when (authState) {
            AuthState.EXPIRED -> {
                activity.getVpnServiceHandle().onAuthExpired()
                activity.getSettingsViewModel().resetAfterExpiry()
                activity.getNavigatorOf().navigate(activity.getAdManagerOf().expiryDestination().route()) {
                    // popUpTo(0) targets the graph root, so every earlier destination is popped
                    // before the expiry screen opens.
                    popUpTo(0) { c(true) }
                }
            }
            else -> Unit
        }
    }
}
