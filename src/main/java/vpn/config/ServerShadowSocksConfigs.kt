/*
 * Gson-mapped server item with address, domain, DNS list, config string, id and online status;
 * every field is nullable, and online_status maps to onlineStatus.
 */
package vpn.config

data class ServerShadowSocksConfigs(
    val region: String,
    val items: List<ServerShadowSocksConfigsItem>
)
