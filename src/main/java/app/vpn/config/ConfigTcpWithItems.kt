package app.vpn.config

/**
 * Equality and hashing include the mutable items list, so mutating it changes both.
 */
data class ConfigTcpWithItems(
    val config: RegionHolder,
    val items: MutableList<Any>
)
