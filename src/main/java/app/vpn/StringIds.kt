package app.vpn

import com.ralvidor.connect.R

/** The VPN part's strings (res/values/strings_vpn.xml). */
object StringIds {
    val statusConnected = R.string.vpn_status_connected
    val statusConnecting = R.string.vpn_status_connecting
    val statusDisconnected = R.string.vpn_status_disconnected
    val statusDisconnecting = R.string.vpn_status_disconnecting
}
