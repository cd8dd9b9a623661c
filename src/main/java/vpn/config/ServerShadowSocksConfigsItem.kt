/*
 * Groups the Shadowsocks items of one region; both fields are non-null.
 */
package vpn.config

/**
 * One Shadowsocks server with its own region, address, password, port, encryption, plugin settings
 * and DNS list, all non-null.
 */
data class ServerShadowSocksConfigsItem(
    val region: String,
    val ip: String,
    val password: String,
    val domain: String,
    val port: Int,
    val encryption: String,
    val pluginPath: String,
    val pluginHost: String,
    val pluginTls: Int,
    val dns: List<String>
)
