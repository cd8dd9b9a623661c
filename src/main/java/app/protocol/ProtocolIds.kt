package app.protocol

import vpn.ServerTypeConstants

/** The id of "automatic" in the protocol list; the others are the server types' ids. */
const val AUTOMATIC_PROTOCOL_ID = 5

/** The stored protocol name of a protocol id of the protocol list. */
fun protocolNameOf(id: Int): String = when (id) {
    ServerTypeConstants.udp() -> "udp"
    ServerTypeConstants.ipsec() -> "ipsec"
    ServerTypeConstants.sws() -> "sws"
    ServerTypeConstants.tcp() -> "tcp"
    ServerTypeConstants.wireGuard() -> "wg"
    else -> "automatic"
}

/** The protocol list's id of a stored protocol name; "http" and "https" are IKEv2's. */
fun protocolIdOf(name: String?): Int = when (name) {
    "udp" -> ServerTypeConstants.udp()
    "ipsec", "http", "https" -> ServerTypeConstants.ipsec()
    "sws" -> ServerTypeConstants.sws()
    "tcp" -> ServerTypeConstants.tcp()
    "wg" -> ServerTypeConstants.wireGuard()
    else -> AUTOMATIC_PROTOCOL_ID
}

/** The protocols the protocol list offers, "automatic" first. */
val availableProtocolIds = listOf(
    AUTOMATIC_PROTOCOL_ID, ServerTypeConstants.wireGuard(), ServerTypeConstants.udp(),
    ServerTypeConstants.tcp(), ServerTypeConstants.ipsec(), ServerTypeConstants.sws()
)
