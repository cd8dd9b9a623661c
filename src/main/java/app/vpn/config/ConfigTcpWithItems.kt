package app.vpn.config

/**
 * Equality and hashing include the items list.
 */
data class ConfigTcpWithItems(
    val config: RegionHolder,
    val items: List<ConfigItemTcpDBV2>
)
