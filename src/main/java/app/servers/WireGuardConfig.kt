package app.servers

/**
 * A WireGuard tunnel to one server: the server's [publicKey], [endpoint] and [port], this
 * device's [privateKey], tunnel [address] and [dns], and the split-tunnel [apps] (excluded when
 * [mode] is 0, else the only ones routed).
 */
class WireGuardConfig(
    val publicKey: String?,
    val privateKey: String,
    val endpoint: String?,
    val dns: List<String>?,
    val address: String?,
    val port: Int?,
    val apps: Collection<String>?,
    val mode: Int?,
    val username: String?,
    val password: String?,
    val domain: String?,
) : SealedConfig()
