package app.servers

/**
 * Represents a group of [servers] with an optional [name].
 * The [primary] flag defaults to false.
 */
class ServerGroup(
    val name: String?,
    val servers: List<RemoteProfile>,
    val primary: Boolean = false,
) : SealedConfig()
