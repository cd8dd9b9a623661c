package vpn

/** The protocol ids the app stores and lists (the protocol screen's ids). */
object ServerTypeConstants {
    fun udp() = 0
    fun ipsec() = 1
    fun sws() = 4
    fun tcp() = 6
    fun wireGuard() = 7
}
