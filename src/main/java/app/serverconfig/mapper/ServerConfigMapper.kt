/*
 * Converts server configurations between several shapes: remote response data, per-protocol
 * database records, the region-grouped ItemConfig form, and the ServerConfig built for a
 * connection. Response data goes through toProtocolConfigs into one region group per entry, and
 * each item in a group becomes an ItemConfig. The toXEntity functions take groups back to
 * per-protocol entities, stamping each item with its region. toServerConfigWithError picks one
 * item from a group to build a ServerConfig. The functions keep no state, and apart from the
 * random pick and the onError callback their results depend only on their inputs.
 */
package app.serverconfig.mapper

import com.github.shadowsocks.database.Profile
import com.alrelin.api.model.remote.ServerConfig
import com.alrelin.veepnnew.model.ServerConfigResponseData
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import app.vpn.config.ConfigIkev2WithItems
import app.vpn.config.ConfigItemIkev2DBV2
import app.vpn.config.ConfigItemTcpDBV2
import app.vpn.config.ConfigItemUdpDBV2
import app.vpn.config.ConfigItemWgDBV2
import app.vpn.config.ConfigTcpWithItems
import app.vpn.config.ConfigUdp
import app.vpn.config.ConfigUdpWithItems
import app.vpn.config.ConfigWg
import app.vpn.config.ConfigWgWithItems
import app.vpn.config.RegionConfig
import app.vpn.config.RegionHolder
import vpn.config.ConfigV2ResponseData
import vpn.config.ConfigsV2ResponseData
import vpn.config.ItemConfigResponseData
import response.ServerItemsWrapper
import vpn.config.ServerShadowSocksConfigs
import vpn.config.ServerShadowSocksConfigsItem
import app.servers.ItemConfig
import app.servers.RegionConfig as ItemConfigWithRegion
import app.servers.ProfileEntity
import app.servers.ProtocolConfigs as ProtocolConfigsWithRegion
import unnamed.ConnectionStatus

/**
 * With a non-empty selectedDomain, this picks the item whose domain matches and sets domainList to
 * just that domain. Otherwise it picks a random item and lists every item's domain, with a null
 * domain becoming an empty string. For example, items a and b with selectedDomain "b" give item b
 * and ["b"], while "c" gives a null item but still ["c"]. random() throws on an empty list, which
 * the catch turns into an onError call and a null result. A null items list gives a null item and
 * a null domainList without any error.
 */
fun ItemConfigWithRegion.toServerConfigWithError(
   username: String?,
   password: String?,
   protocol: String?,
   routes: Set<String>?,
   enabled: Boolean?,
   ips: List<String>?,
   selectedDomain: String?,
   onError: (Error) -> Unit = {}
): ServerConfig? {
   // These are declared outside the try so the branches can assign them and the constructor call
   // after the catch can read them.
   var item: ItemConfig? = null
   var domainList: List<String>? = null
   try {
      //manual server location selection
      if (selectedDomain != null && selectedDomain?.isNotEmpty() == true) {
         item = items?.find { it.domain == selectedDomain }
         domainList = listOf(selectedDomain?:"")
      }
      //automatic server location selection
      else {
         item = items?.random()
         domainList = items?.map { it.domain ?: "" }
      }
   }
   catch (e: Exception) {
      onError(Error("toServerConfig: $items"))
      return null
   }
   // The arguments are positional, so their order must match ServerConfig's constructor. In the
   // slots where toServerConfig passes type and port, this passes 0 and 23499. item.domain fills
   // two consecutive slots, and the trailing routes, enabled and ips are set only on this path.
   return ServerConfig(
      username,
      password,
      region,
      0,
      protocol,
      23499,
      domainList,
      item?.config,
      null,
      null,
      null,
      null,
      null,
      item?.ipv4,
      null,
      item?.domain,
      item?.domain,
      item?.dns,
      null,
      routes,
      enabled,
      ips,
   )
}

/**
 * A null itemData stays null here, while the database-backed groups below always map a list.
 */
fun ConfigV2ResponseData.toServerGroup() = ItemConfigWithRegion(
   region = region,
   items = itemData?.map { item -> item.toServerFromResponse() })

fun ConfigIkev2WithItems.toServerGroup() = ItemConfigWithRegion(
   region = config.region,
   items = items.map { item -> item.toServerFromIkev2() })

fun ConfigWgWithItems.toServerGroup() = ItemConfigWithRegion(
   region = config.region,
   items = items.map { item -> item.toServerFromWg() })

fun ConfigTcpWithItems.toServerGroup() = ItemConfigWithRegion(
   region = config.region,
   items = items.map { item -> item.toServerFromTcp() })

fun ConfigUdpWithItems.toServerGroup() = ItemConfigWithRegion(
   region = config.region,
   items = items.map { item -> item.toServerFromUdp() })

/**
 * Each protocol list maps to region groups, and a null list stays null instead of becoming empty;
 * the wg field feeds wireguard.
 */
fun ConfigsV2ResponseData.toProtocolConfigs(): ProtocolConfigsWithRegion {
   return ProtocolConfigsWithRegion(
      udp = udp?.map { item -> item.toServerGroup() },
      tcp = tcp?.map { item -> item.toServerGroup() },
      ipsec = ipsec?.map { item -> item.toServerGroup() },
      wireguard = wg?.map { item -> item.toServerGroup() }
   )
}

/**
 * All five item mappers copy the same six fields. The parentRegion held by the database items is
 * not carried over, because the group already holds the region.
 */
fun ItemConfigResponseData.toServerFromResponse() = ItemConfig(
   ipv4 = ipv4,
   domain = domain,
   dns = dns,
   config = config,
   id = id,
   onlineStatus = onlineStatus
)

fun ConfigItemIkev2DBV2.toServerFromIkev2() = ItemConfig(
   ipv4 = ipv4,
   domain = domain,
   dns = dns,
   config = config,
   id = id,
   onlineStatus = onlineStatus
)

fun ConfigItemTcpDBV2.toServerFromTcp() = ItemConfig(
   ipv4 = ipv4,
   domain = domain,
   dns = dns,
   config = config,
   id = id,
   onlineStatus = onlineStatus
)

fun ConfigItemUdpDBV2.toServerFromUdp() = ItemConfig(
   ipv4 = ipv4,
   domain = domain,
   dns = dns,
   config = config,
   id = id,
   onlineStatus = onlineStatus
)

fun ConfigItemWgDBV2.toServerFromWg() = ItemConfig(
   ipv4 = ipv4,
   domain = domain,
   dns = dns,
   config = config,
   id = id,
   onlineStatus = onlineStatus
)

/**
 * The when has no else branch, so adding a ConnectionState value stops this from compiling until
 * the new value is mapped.
 */
fun ConnectionState.toConnectionState(): ConnectionStatus {
   return when (this) {
      ConnectionState.CONFIGURATION -> ConnectionStatus.CONFIGURATION
      ConnectionState.CONNECTING -> ConnectionStatus.CONNECTING
      ConnectionState.CONNECTED -> ConnectionStatus.CONNECTED
      ConnectionState.DISCONNECTING -> ConnectionStatus.DISCONNECTING
      ConnectionState.DISCONNECTED -> ConnectionStatus.DISCONNECTED
      ConnectionState.UNKNOWN -> ConnectionStatus.UNKNOWN
      ConnectionState.RECONNECT -> ConnectionStatus.RECONNECT
   }
}

/**
 * This reverses toServerGroup: each item gets the group's region as parentRegion so stored rows
 * point back to their group, and null items become an empty list.
 */
fun ItemConfigWithRegion.toIkev2Entity() = ConfigIkev2WithItems(
    config = RegionConfig(region = region),
    items = items?.map { item -> item.toIkev2Server(region) } ?: mutableListOf()
)

fun ItemConfigWithRegion.toWgEntity() = ConfigWgWithItems(
    config = ConfigWg(region),
    items = this.items?.map { item -> item.toWgServer(region) } ?: mutableListOf()
)

fun ServerItemsWrapper.unwrapItems() = items

/**
 * The group's region is copied onto every item, and the password is trimmed of surrounding
 * whitespace; the other fields are copied as they are.
 */
fun ServerShadowSocksConfigsResponseData.toShadowSocksConfigs() = ServerShadowSocksConfigs(
   region = region,
   items = items.map {
      ServerShadowSocksConfigsItem(
         region = region,
         ip = it.ipv4,
         password = it.password.trim(),
         domain = it.domain,
         port = it.port,
         encryption = it.encryption,
         pluginPath = it.pluginPath,
         pluginHost = it.pluginHost,
         pluginTls = it.pluginTls,
         dns = it.dns
      )
   })

/**
 * The arguments are positional and must match the order used in toServerConfigWithError. When
 * endpoint is present it fills the ipv4 slot; otherwise ipv4!! throws if ipv4 is also null.
 * endpoint also fills the slot that the other path fills with a domain. The four trailing nulls
 * leave unset the fields that only toServerConfigWithError supplies.
 */
fun ServerConfigResponseData.toServerConfig() =  ServerConfig(
      username,
      password,
      region,
      type,
      protocol,
      port,
      addresses,//domains
      config,
      host,
      encryption,
      plugin_tls,
      plugin_path,
      plugin_host,
      endpoint ?: ipv4!!,
      publicKey,
      endpoint,
      address,
      dns,
      null,
      null,
      null,
      null,
)

/**
 * The four toXServer functions are the inverse of the toServerFromX mappers, and each adds the
 * parent region that those mappers drop.
 */
fun ItemConfig.toWgServer(region: String) = ConfigItemWgDBV2(
        parentRegion = region,
        ipv4 = ipv4,
        id = id,
        config = config,
        dns = dns,
        domain = domain,
        onlineStatus = onlineStatus
)

fun ItemConfig.toIkev2Server(region: String) = ConfigItemIkev2DBV2(
        parentRegion = region,
        ipv4 = ipv4,
        id = id,
        config = config,
        dns = dns,
        domain = domain,
        onlineStatus = onlineStatus
)

/**
 * The UDP header is built from the region positionally, whereas TCP wraps it in a RegionHolder and
 * IKEv2 in a RegionConfig.
 */
fun ItemConfigWithRegion.toUdpEntity() = ConfigUdpWithItems(
    config = ConfigUdp(region),
    items = this.items?.map { item -> item.toUdpServer(region) } ?: mutableListOf()
)

fun ItemConfigWithRegion.toTcpEntity() = ConfigTcpWithItems(
    config = RegionHolder(region = region),
    items = this.items?.map { item -> item.toTcpServer(region) } ?: mutableListOf()
)


fun ItemConfig.toTcpServer(region: String) = ConfigItemTcpDBV2(
    parentRegion = region,
    ipv4 = ipv4,
    id = id,
    config = config,
    dns = dns,
    domain = domain,
    onlineStatus = onlineStatus
)

fun ItemConfig.toUdpServer(region: String) = ConfigItemUdpDBV2(
    parentRegion = region,
    ipv4 = ipv4,
    id = id,
    config = config,
    dns = dns,
    domain = domain,
    onlineStatus = onlineStatus
)

/**
 * host falls back to the profile's own value when remoteAddr is null, but extra keeps
 * remoteAddr even when it is null.
 */
fun Profile.toProfileRecord(
    remoteAddr: String?,
    routes2: Set<String>?,
    proxyApp: Int
) = ProfileEntity(
    id = this.id,
    name = this.name ?: "",
    host = remoteAddr ?: this.host,
    port = this.remotePort,
    password = this.password,
    method = this.method,
    route = this.route,
    remoteDns = this.remoteDns,
    proxyApps = this.proxyApps,
    bypass = this.bypass,
    udpdns = this.udpdns,
    dirty = this.dirty,
    metered = this.metered,
    individual = this.individual,
    plugin = this.plugin,
    lastSync = null,
    subscription = this.subscription,
    rx = this.rx,
    tx = this.tx,
    userOrder = this.userOrder,
    tags = routes2,
    groupId = proxyApp,
    extra = remoteAddr,
    isSelected = false
)
