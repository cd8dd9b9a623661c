package app.servers

import vpn.control.ConfigIke

/**
 * Represents a group of [servers] with an optional [name].
 * The [primary] flag defaults to false.
 */
class ServerGroup(
    val name: String?,
    val servers: List<ConfigIke>,
    val primary: Boolean = false,
) : SealedConfig()
