package vpn

/** The protocol ids the app stores and lists (the protocol screen's ids), and server types. */
object ServerTypeConstants {
    fun udp() = 0
    fun ipsec() = 1
    fun sws() = 4
    fun tcp() = 6
    fun wireGuard() = 7
    /** The last protocol of the protocol list (availableProtocolIds): focus leaves the list downward from it. */
    fun lastType() = sws()

    // The server types of the locations beyond the standard ones (0 to 5 in the location list)
    fun getFree() = 6
    fun getTeam() = 7
    fun getTemporary() = 8
    fun getOrganization() = 9
    fun getStarlink() = 10
    fun getUnlimited() = 11
}
