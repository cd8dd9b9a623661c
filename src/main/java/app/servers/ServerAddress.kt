package app.servers

/**
 * Represents the server ID and IP address.
 *
 * @property parentRegion The parent region of the server.
 * @property id The ID of the server.
 * @property ipv4 The IPv4 address of the server.
 */
data class ServerAddress(
    val parentRegion: String,
    val id: Int,
    val ipv4: String,
) {
    /**
     * Logs show the label ServerIdAndIp rather than ServerAddress, with all three fields.
     */
    override fun toString(): String {
        return "ServerIdAndIp(parentRegion=$parentRegion, id=$id, ipv4=$ipv4)"
    }
}
