package unnamed

/**
 * The tunnel's state as the screens, the tile and the notification see it; the engines' own
 * state (com.alrelin.veepnnew.vpncore.ovpn.ConnectionState) maps onto it one to one.
 */
enum class ConnectionStatus {
    RECONNECT, CONFIGURATION, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, UNKNOWN
}

/** The same state under the name most screens import. */
typealias ConnectionState = ConnectionStatus
