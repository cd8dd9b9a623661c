package app.servers

/**
 * Represents a remote profile with credentials, domains, commands and optional extra information.
 */
class RemoteProfile(
    val username: String,
    val password: String,
    val domains: List<String>,
    val commands: String,
    val extra: String?,
    val flags: Set<String>?,
    val enabled: Boolean?,
    val entries: List<String>?,
) : SealedConfig()
