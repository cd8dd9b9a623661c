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

    // The protocol ids as the TV settings' protocol row names them (VpnViewModel.connectionLabelFlow,
    // the pick): the protocol list's order (automatic first); 2 and 3 are ids that the list does not offer
    fun standard() = 5
    fun p2p() = wireGuard()
    fun streaming() = udp()
    fun doubleVpn() = tcp()
    fun onion() = ipsec()
    fun obfuscated() = sws()
    fun dedicatedIp() = 2
    fun gaming() = 3

    // The server types of the locations beyond the standard ones (0 to 5 in the location list)
    fun getFree() = 6
    fun getTeam() = 7
    fun getTemporary() = 8
    fun getOrganization() = 9
    fun getStarlink() = 10
    fun getUnlimited() = 11
}
