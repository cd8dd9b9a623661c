package org.strongswan.android.logic

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.alrelin.veepnnew.services.BaseVpnService
import vpn.control.IkeConfigStore

/**
 * Stand-in for strongSwan's CharonVpnService (the IKEv2 engine; the native charon daemon is not
 * here). A start while no tunnel is up takes the profile the app left in IkeConfigStore and
 * reports CONNECTING, then CONNECTED when the profile names a server and credentials, else
 * DISABLED with LOOKUP_FAILED, through VpnStateService. A start while a tunnel is up (the app's
 * stop) reports DISCONNECTING, then DISABLED.
 */
class CharonVpnService : BaseVpnService() {

    inner class LocalBinder : Binder() {
        val service: CharonVpnService get() = this@CharonVpnService
    }

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val states = VpnStateService.current ?: return START_NOT_STICKY
        val profile = IkeConfigStore.configIke
        if (states.state.first != VpnStateService.State.DISABLED) {
            states.setState(VpnStateService.State.DISCONNECTING, "stop")
            states.setState(VpnStateService.State.DISABLED, "stop")
            return START_NOT_STICKY
        }
        states.setState(VpnStateService.State.CONNECTING, "connect ${profile?.domain}")
        if (profile == null || profile.domain.isEmpty() || profile.username.isEmpty()) {
            states.setState(VpnStateService.State.DISABLED, "connect", VpnStateService.ErrorState.LOOKUP_FAILED)
        } else {
            states.setState(VpnStateService.State.CONNECTED, "connect ${profile.domain}")
        }
        return START_NOT_STICKY
    }
}
