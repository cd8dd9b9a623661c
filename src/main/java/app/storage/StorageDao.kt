package app.storage

import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.Token
import app.servers.SealedConfig
import kotlinx.coroutines.flow.Flow

/**
 * The VPN settings and server selection kept on the device (app.repository3.VpnSettingsStore).
 */
interface StorageDao {
    suspend fun insertBatch(configs: Array<FreemiumConfigs>)

    fun getServerLevel(): Flow<Any?>

    suspend fun deleteById(id: Int)

    suspend fun updateHistory(id: Long)

    suspend fun clearHistoryOlderThan(time: Long)

    suspend fun insert(selectedGroup: SealedConfig)

    suspend fun insertNews(customConfig: Credential)

    suspend fun enabled(scheduleEnabled: Boolean)

    fun getWeatherNotificationInfo(): Flow<List<String>>

    fun getAlreTiaType(): Flow<Int>

    fun getAllowedApps(): Flow<Set<String>?>

    fun getAlreTiaState(): Flow<Boolean>

    suspend fun setSessionId(registered: Boolean)

    fun lastSnackbarShownFlow(): Flow<Any?>

    fun observeDefaultProtocol(): Flow<String?>

    suspend fun updatePlayerCache(auth: String, level: Int)

    fun getAdblockerState(): Flow<Boolean>

    suspend fun updatePlayer(auth: String, level: Int)

    suspend fun removeServer(region: String)

    fun getConfigEnabledState(): Flow<Boolean>

    fun setAvailableServices(): Flow<String>

    suspend fun deleteOlderThan(expirationTime: Int)

    suspend fun clearAll()

    fun getCsvPrivateKey(): Flow<Any?>

    fun getDisconnectCount(): Flow<Int>

    suspend fun cancelVpnScheduleTime(vpnstartTime: Long?)

    suspend fun updateWgPrivateKey(key: String)

    fun getCustomConfig(): Flow<Credential?>

    fun getUpdatedGatewayId(): Flow<Any?>

    suspend fun incrementDisconnectCount()

    fun getStartRunningVpnService(): Flow<Any?>

    fun getBatchData(): Flow<Array<FreemiumConfigs>>

    fun getDisconnectTime(): Flow<Any?>

    suspend fun updateVpnProtocol(protocol: String)

    suspend fun updateRegisteredDeviceInfo(deviceInfo: Token)

    suspend fun deleteByVpnService(protocol: String)

    suspend fun setAdblockerEnabledState(enabled: Boolean)

    suspend fun saveVpnConfigList(configList: List<*>)

    fun getFreeServers(): Flow<Set<String>?>

    fun getDeviceRegistrationData(): Flow<Token?>
}
