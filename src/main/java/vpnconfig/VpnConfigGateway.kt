package vpnconfig

import app.location2.Location2
import app.result2.AppResult
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.Token
import app.servers.ProtocolConfigs
import app.servers.RegionConfig
import app.servers.SealedConfig
import app.servers.ServerAddress
import app.serverconfig.mapper.ConfigPing
import com.alrelin.api.model.remote.ServerConfig
import kotlinx.coroutines.flow.Flow
import vpn.config.ServerShadowSocksConfigs

/**
 * The VPN configuration: the location choice, the protocol, the credential and the server configs
 * that a connect reads, and the split-tunnel, DNS and key settings it builds a tunnel with.
 */
interface VpnConfigGateway {
    val isDoubleVpnEnabled: Flow<Boolean>
    fun getBlockedRegions(type: Int): List<String>
    fun getUnavailableRegions(): List<String>
    fun getPing(region: String): Int?
    fun locationsFor(type: Int): List<String>
    fun customLocations(): List<String>
    suspend fun setRegion(region: String)
    suspend fun setType(type: Int)
    /** Forgets the stored VPN settings and configs (sign-out). */
    suspend fun clearStore()
    fun observeVpnConfig(): Flow<String?>

    /** The protocol the user chose, null when none is stored. */
    fun userProtocol(): Flow<String?>
    /** The protocol the device used last. */
    fun deviceProtocol(): Flow<String?>
    suspend fun applyProtocol(protocol: String)
    suspend fun setVpnConfig(protocol: String) = applyProtocol(protocol)
    /** The protocol that "automatic" stands for now. */
    fun automaticProtocolFlow(): Flow<String?>
    /** Stores the account's default protocol, the one that "automatic" stands for. */
    suspend fun applyDefaultProtocol(protocol: String)

    fun alreTiaEnabledFlow(): Flow<Boolean>
    /** 0: the listed apps bypass the tunnel; otherwise only they use it. */
    fun alreTiaModeFlow(): Flow<Int>
    fun includedAppsFlow(): Flow<Set<String>?>
    fun excludedAppsFlow(): Flow<Set<String>?>
    /** Turns the split tunnel on or off. */
    suspend fun setState(enabled: Boolean)
    suspend fun setSplitTunnelingMode(mode: Int)
    /** Puts [packageName] on the split tunnel's list of mode [type] (0: excluded; otherwise included). */
    suspend fun excludePackage(packageName: String, type: Int)
    /** Takes [packageName] off that list. */
    suspend fun routePackage(packageName: String, type: Int)
    fun customDnsEnabledFlow(): Flow<Boolean>
    fun customDnsFlow(): Flow<List<String>?>
    fun privateKeyFlow(): Flow<String>
    suspend fun publicKeyFlow(privateKey: String): Flow<String>

    fun tokenFlow(): Flow<Token?>
    suspend fun saveToken(token: Token)

    /** Whether the device is registered for the free plan (freemium). */
    fun freemiumFlow(): Flow<Boolean>
    suspend fun setFreemiumState(registered: Boolean)
    /** Registers the device for the free plan: the token it gets. */
    suspend fun fetchToken(): AppResult<Token>
    suspend fun fetchFreemiumConfigs(authorization: String): AppResult<Array<FreemiumConfigs>>
    suspend fun saveFreemiumConfigs(configs: Array<FreemiumConfigs>)
    fun freemiumConfigsFlow(): Flow<Array<FreemiumConfigs>>
    fun credentialFlow(): Flow<Credential?>
    fun lastFetchTime(): Flow<Long?>
    suspend fun requestCredential(tag: String, token: String): AppResult<Credential>
    suspend fun saveCredential(credential: Credential)
    suspend fun saveFetchTime(time: Long)

    /** The stored servers of every region for a protocol (null for none). */
    suspend fun getRegionConfigs(protocol: String): Flow<List<RegionConfig>?>
    /** The stored servers of a region for a protocol. */
    suspend fun fetchRegionConfig(protocol: String, region: String): RegionConfig?
    suspend fun fetchServerConfig(token: String, protocol: String, location: Location2, publicKey: String): AppResult<ServerConfig>
    /** Registers the WireGuard key with the server of that domain and gives its tunnel config. */
    suspend fun getServerConfig(username: String, password: String, publicKey: String, domain: String): AppResult<ServerConfig>
    suspend fun saveConfig(config: SealedConfig)
    fun currentConfigFlow(): Flow<SealedConfig?>

    fun lastRefreshTimeFlow(): Flow<Long?>
    fun serverConfigsFlow(): Flow<List<RegionConfig>>
    suspend fun fetchRemoteServerConfigs(): AppResult<ProtocolConfigs>
    suspend fun saveServerConfigs(configs: ProtocolConfigs)
    /** The servers of every protocol in [region], fetched again with the device's [token]. */
    suspend fun updateConfig(token: String, region: String): AppResult<ProtocolConfigs>
    /** The Shadowsocks servers of every region, fetched with the account's [token]. */
    suspend fun fetchServerShadowSocksConfigs(token: String): AppResult<List<ServerShadowSocksConfigs>>
    /** Stores the online status that the backend reports for server [id]. */
    suspend fun reportStatus(id: Int, onlineStatus: Int)
    /** Marks a ping run of the servers as going on or over. */
    fun setPinging(pinging: Boolean)
    /** The stored servers' addresses with their regions, to ping. */
    suspend fun getServers(): List<ServerAddress>
    /** Keeps a ping of a region's server. */
    fun updatePing(ping: ConfigPing)
}
