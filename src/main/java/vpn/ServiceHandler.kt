package vpn

import android.app.Service
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState

/** Shows a VPN service's state as its foreground notification, or removes it. */
interface ServiceHandler {
    fun showNotification(service: Service, status: ConnectionState)

    fun removeNotification(service: Service)
}
