package actions

/** The broadcast actions of the VPN notification. */
object VpnActions {
    fun disconnectAction() = "com.ralvidor.connect.action.DISCONNECT_VPN"
}
