package app.servers

/**
 * Represents the configurations grouped by protocol type.
 *
 * @property udp List of configurations for UDP protocol. Can be null.
 * @property tcp List of configurations for TCP protocol. Can be null.
 * @property ipsec List of configurations for IPsec protocol. Can be null.
 * @property wireguard List of configurations for WireGuard protocol. Can be null.
 */
data class ProtocolConfigs(
    val udp: List<RegionConfig>?,
    val tcp: List<RegionConfig>?,
    val ipsec: List<RegionConfig>?,
    val wireguard: List<RegionConfig>?,
) {
    /**
     * Logs show the label ConfigsV2, and the wireguard list prints under the shorter name wg, so
     * searches by property name miss it.
     */
    override fun toString(): String {
        return "ConfigsV2(udp=$udp, tcp=$tcp, ipsec=$ipsec, wg=$wireguard)"
    }
}
