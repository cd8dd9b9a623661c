package app.vpn.sync

import api.response.ApiResultMapper
import app.clock.TimeFormatter
import app.device2.DeviceUtils
import app.foreground.AppUtils
import app.location2.Location2
import app.serverconfig.mapper.ConfigPing
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.FreemiumDeviceRequestData
import app.serverconfig.mapper.ServerConfigRequestData
import app.serverconfig.mapper.Token
import app.serverconfig.mapper.toIkev2Entity
import app.serverconfig.mapper.toProtocolConfigs
import app.serverconfig.mapper.toServerGroup
import app.serverconfig.mapper.toTcpEntity
import app.serverconfig.mapper.toUdpEntity
import app.serverconfig.mapper.toWgEntity
import app.servers.ConfigResponse
import app.servers.ProtocolConfigs
import app.servers.SealedConfig
import app.storage.AccountApi
import app.storage.StorageDao
import app.sync.ConfigStore
import app.sync.ConnectionDao
import app.sync.SyncStore
import vpn.config.ConfigWgRequestData
import asset.reader.AssetReader
import com.google.gson.Gson
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import crypto.EncryptionUtils
import gateway.VpnConfigGateway
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import unnamed.ConfigTcpDao

class ConfigRepositoryImpl(
    private val repositoryStore: StorageDao,
    private val repositoryApi: AccountApi,
    private val parseFileAsset: AssetReader,
    private val encryptionUtilsProvider: EncryptionUtils,
    private val deviceUtilsProvider: DeviceUtils,
    private val configIkev2Dao: SyncStore,
    private val configTcpDao: ConfigTcpDao,
    private val configUdpDao: ConnectionDao,
    private val configWgDao: ConfigStore,
    private val appUtilsProvider: AppUtils,
    private val timeUtilsProvider: TimeFormatter
) : ApiResultMapper(), VpnConfigGateway, KoinComponent {

    /**
     * A copy-on-write list lets addPing run while averagePing iterates, without a
     * ConcurrentModificationException. Samples are never removed here.
     */
    private val pingResults: MutableList<ConfigPing> = CopyOnWriteArrayList()
    /**
     * Starts as false. As a StateFlow, it does not re-emit when setConnected passes the value it
     * already holds.
     */
    private val connectedState = MutableStateFlow(false)

    override suspend fun verifyCode(
        email: String,
        code: String
    ) = repositoryApi.verifyCode(email, code).mapResponseWithContext()

    /**
     * Matching is exact and case-sensitive. "automatic" reads the WireGuard store, and any other
     * value yields a flow that emits a single null.
     */
    override suspend fun loadConfigs(protocol: String) = when (protocol) {
        "tcp" -> flowOf(configTcpDao.items.map { it.toServerGroup() })
        "udp" -> flowOf(configUdpDao.items.map { it.toServerGroup() })
        "ipsec" -> flowOf(configIkev2Dao.items.map { it.toServerGroup() })
        "wg", "automatic" ->
            flowOf(configWgDao.items.map { it.toServerGroup() })

        else -> flowOf(null)
    }

    /**
     * Always looks up kind 1. Unlike loadConfigs, "automatic" is not accepted here and returns
     * null.
     */
    override suspend fun findConfig(protocol: String, regionId: String) =
        when (protocol) {
            "wg" ->
                configWgDao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            "tcp" ->
                configTcpDao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            "udp" ->
                configUdpDao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            "ipsec" ->
                configIkev2Dao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            else -> null
        }


    /**
     * Returns the integer mean of every sample stored for this exact region string, or -1 if there
     * are none. For example, samples 30 and 45 give 75 / 2 = 37, because integer division
     * truncates.
     */
    override fun averagePing(region: String): Int {
        val pings = pingResults
            .filter { it.region == region }
            .map { it.ping }
        return if (pings.isNotEmpty()) {
            (pings.sum() / pings.size)
        } else {
            -1
        }
    }

    override fun addPing(ping: ConfigPing) {
        pingResults.add(ping)
    }

    override fun setConnected(connected: Boolean) {
        connectedState.value = connected
    }

    override fun observeConnected(): Flow<Boolean> = connectedState

    override suspend fun launchSync(configs: ProtocolConfigs) {
        val ipsec = configs.ipsec
        val tcp = configs.tcp
        val udp = configs.udp
        val wireguard = configs.wireguard
        // coroutineScope returns only after all four writes finish. If one write fails, the others
        // are cancelled and the exception is rethrown. A null list skips its store, but an empty
        // list is still passed to processList.
        coroutineScope {
            launch { ipsec?.let { list -> configIkev2Dao.processList(list.map { it.toIkev2Entity() }) } }
            launch { tcp?.let { list -> configTcpDao.processList(list.map { it.toTcpEntity() }) } }
            launch { udp?.let { list -> configUdpDao.processList(list.map { it.toUdpEntity() }) } }
            launch { wireguard?.let { list -> configWgDao.processList(list.map { it.toWgEntity() }) } }
        }
    }

    override suspend fun registerWgKey(
        deviceId: String,
        publicKey: String,
        location: String,
        host: String
    ): Any? {
        val requestData = ConfigWgRequestData(
            deviceId,
            publicKey,
            location
        )
        // The scheme is added here, so host must be a bare host name, optionally with a port or
        // path, and no scheme.
        val url = "https://$host"
        return repositoryApi.insertRecord(requestData, url).mapResponseWithContext()
    }

    override suspend fun updateWgKey(
        deviceId: String,
        publicKey: String,
        location: String,
        host: String
    ): Any? {
        val requestData = ConfigWgRequestData(
            deviceId,
            publicKey,
            location
        )
        val url = "https://$host"
        return repositoryApi.updateRecord(requestData, url).mapResponseWithContext()
    }

    /**
     * flowOf takes an already computed value, so the key work runs when this is called. Any
     * exception it throws surfaces from this call, not when the flow is collected.
     */
    override suspend fun derivePublicKey(privateKeyStr: String) =
        flowOf(KeyPair(Key.c(privateKeyStr)).b().g())

    /**
     * A store whose loadPending() returns 0 is reseeded from the bundled asset, and any other
     * count leaves that store untouched. If all four are non-zero, the asset is never read or
     * decrypted.
     */
    override suspend fun refreshConfigs() {
        val loadIpsec = configIkev2Dao.loadPending() == 0
        val loadTcp = configTcpDao.loadPending() == 0
        val loadUdp = configUdpDao.loadPending() == 0
        val loadWireGuard = configWgDao.loadPending() == 0

        if (!loadIpsec && !loadTcp && !loadUdp && !loadWireGuard) return

        val responseConfig = decryptAndParseConfig(CONFIG_FILE)

        if (loadIpsec) {
            // If a store needs reseeding and the asset has no list for it, the `!!` throws. Any
            // stores already written earlier in this method keep their new rows.
            val ipsec = responseConfig.ipsec!!
            configIkev2Dao.processList(
                ipsec.asSequence().map { it.toIkev2Entity() }.toList()
            )
        }

        if (loadTcp) {
            val tcp = responseConfig.tcp!!
            configTcpDao.processList(
                tcp.asSequence().map { it.toTcpEntity() }.toList()
            )
        }

        // UDP entries are built from the TCP server list
        if (loadUdp) {
            // responseConfig.udp is never read, so every UDP row is derived from a TCP entry and a
            // missing TCP list also blocks the UDP reseed.
            val tcp = responseConfig.tcp!!
            configUdpDao.processList(
                tcp.asSequence().map { it.toUdpEntity() }.toList()
            )
        }

        if (loadWireGuard) {
            val wireguard = responseConfig.wireguard!!
            configWgDao.processList(
                wireguard.asSequence().map { it.toWgEntity() }.toList()
            )
        }
    }

    /**
     * Reads the asset, decrypts it with CONFIG_KEY, then parses the plaintext as a ConfigResponse
     * JSON document. A new Gson instance is created on every call.
     */
    private fun decryptAndParseConfig(fileName: String): ProtocolConfigs {
        val ciphertext = parseFileAsset.readAsset(fileName)

        // Decrypt the configuration data
        val decryptedText = encryptionUtilsProvider.decrypt(
            CONFIG_KEY, ciphertext
        )

        // Parse JSON string into a data object
        val configResponse = Gson()
            .fromJson(decryptedText, ConfigResponse::class.java).data

        // Convert to Configs format
        return configResponse.toProtocolConfigs()
    }

    override suspend fun updateServerConfig(
        id: String,
        token: String,
        location: Location2,
        key: String
    ): Any? {
        val requestData = ServerConfigRequestData(
            location.region,
            token,
            location.type,
            key
        )
        return repositoryApi.updateSetting(id, requestData).mapResponseWithContext()
    }

    override suspend fun registerDevice() =
        repositoryApi.saveProfile(buildDeviceInfo()).mapResponseWithContext()

    override suspend fun signInWithToken(
        token: String,
        refCode: String
    ) = repositoryApi.signInWithToken(token, refCode).mapResponseWithContext()

    private fun buildDeviceInfo(): FreemiumDeviceRequestData {
        return FreemiumDeviceRequestData(
            version = appUtilsProvider.appVersion,
            deviceOs = deviceUtilsProvider.platform,
            model = deviceUtilsProvider.platformVersion,
            timezone = timeUtilsProvider.timeZoneId,
            name = deviceUtilsProvider.deviceName,
            deviceId = deviceUtilsProvider.udid,
            language = "${Locale.getDefault().language}_${Locale.getDefault().country}"
        )
    }

    override suspend fun loadAccount(token: String) =
        repositoryApi.loadAccount(token).mapResponseWithContext()

    override suspend fun clearSession() =
        repositoryApi.clearSession().mapResponseWithContext()

    override suspend fun deleteAccount(token: String) =
        repositoryApi.deleteAccount(token).mapResponseWithContext()

    override suspend fun countConfigs() = configWgDao.count()

    override suspend fun loadAllConfigs() =
        configWgDao.loadAll()

    override suspend fun removeItems(id: String, values: Array<String>) =
        repositoryApi.removeItems(id, *values).mapResponseWithContext()

    override suspend fun deleteWgConfig(id: Int) =
        configWgDao.deleteById(id)

    /**
     * Writes the four stores concurrently, with the same completion and failure rules as
     * launchSync.
     */
    override suspend fun saveConfigs(configs: ProtocolConfigs) {
        coroutineScope {
            configs.wireguard?.let { list ->
                launch { configWgDao.processList(list.map { it.toWgEntity() }) }
            }
            configs.udp?.let { list ->
                launch { configUdpDao.processList(list.map { it.toUdpEntity() }) }
            }
            configs.tcp?.let { list ->
                launch { configTcpDao.processList(list.map { it.toTcpEntity() }) }
            }
            configs.ipsec?.let { list ->
                launch { configIkev2Dao.processList(list.map { it.toIkev2Entity() }) }
            }
        }
    }

    /**
     * The same serverId is applied to all four stores concurrently. The call completes only when
     * every update has finished.
     */
    override suspend fun updateServerLoad(serverId: Int, load: Int) {
        coroutineScope {
            launch { configIkev2Dao.updateLoad(serverId, load) }
            launch { configTcpDao.updateLoad(serverId, load) }
            launch { configUdpDao.updateLoad(serverId, load) }
            launch { configWgDao.updateLoad(serverId, load) }
        }
    }

    override suspend fun saveFreemiumConfigs(configs: Array<FreemiumConfigs>) {
        repositoryStore.saveFreemiumConfigs(configs)
    }

    override fun observeSelectedProtocol() = repositoryStore.observeSelectedProtocol()

    override suspend fun saveServerId(id: Int) {
        repositoryStore.saveServerId(id)
    }

    override suspend fun saveConnectedAt(time: Long) {
        repositoryStore.saveConnectedAt(time)
    }

    override suspend fun saveLastSyncTime(time: Long) {
        repositoryStore.saveLastSyncTime(time)
    }

    override suspend fun saveSealedConfig(config: SealedConfig) {
        repositoryStore.saveSealedConfig(config)
    }

    override suspend fun saveCredential(credential: Credential) {
        repositoryStore.saveCredential(credential)
    }

    override suspend fun setAutoConnect(enabled: Boolean) {
        repositoryStore.setAutoConnect(enabled)
    }

    override fun observeSelectedServer() = repositoryStore.observeSelectedServer()

    override fun observeAutoConnect() = repositoryStore.observeAutoConnect()

    override fun observeCredential() = repositoryStore.observeCredential()

    override fun observeFreemiumConfigs() =
        repositoryStore.observeFreemiumConfigs().map { it }

    override suspend fun setKillSwitch(enabled: Boolean) {
        repositoryStore.setKillSwitch(enabled)
    }

    override fun observeToken() = repositoryStore.observeToken()

    override fun observeSealedConfig() = repositoryStore.observeSealedConfig()

    override suspend fun saveRegionServer(region: String, serverId: Int) {
        repositoryStore.saveRegionServer(region, serverId)
    }

    override fun observeServerId() = repositoryStore.observeServerId()

    override suspend fun clearStore() {
        repositoryStore.clear()
    }

    override suspend fun saveRegionPing(region: String, ping: Int) {
        repositoryStore.saveRegionPing(region, ping)
    }

    override suspend fun saveSelectedProtocol(protocol: String) {
        repositoryStore.saveSelectedProtocol(protocol)
    }

    override fun observeConnectedAt() = repositoryStore.observeConnectedAt()

    override fun observeLastSyncTime() = repositoryStore.observeLastSyncTime()

    override suspend fun saveAlreTiaMode(mode: Int) {
        repositoryStore.saveAlreTiaMode(mode)
    }

    override suspend fun resetSettings() {
        repositoryStore.resetSettings()
    }

    override fun observeKillSwitch() = repositoryStore.observeKillSwitch()

    override fun observeRefCode() = repositoryStore.observeRefCode()

    override suspend fun readDeviceId() = repositoryStore.readDeviceId()

    override fun observeLanguage() = repositoryStore.observeLanguage()

    override fun observeAlreTiaApps() = repositoryStore.observeAlreTiaApps()

    override fun observeAlreTiaMode() = repositoryStore.observeAlreTiaMode()

    override suspend fun saveRefCode(refCode: String) {
        repositoryStore.saveRefCode(refCode)
    }

    override suspend fun saveToken(token: Token) {
        repositoryStore.saveToken(token)
    }

    override suspend fun observeRegionPings() =
        repositoryStore.observeRegionPings().map { it }

    override suspend fun saveLanguage(language: String) {
        repositoryStore.saveLanguage(language)
    }

    override suspend fun setNotificationsEnabled(enabled: Boolean) {
        repositoryStore.setNotificationsEnabled(enabled)
    }

    override suspend fun saveAlreTiaApps(apps: List<String>) {
        repositoryStore.saveAlreTiaApps(apps)
    }

    override fun observeNotificationsEnabled() = repositoryStore.observeNotificationsEnabled()

    override fun observeSelectedRegion() = repositoryStore.observeSelectedRegion()

    companion object {
        // Name of the bundled encrypted asset read by refreshConfigs through
        // decryptAndParseConfig.
        private const val CONFIG_FILE = "xyz.json"

        private const val CONFIG_KEY = "CONFIG_KEY_PLACEHOLDER"
    }
}
