/*
 * Declares the device-side VPN store. It holds registration and credential data, free-server
 * configs, the chosen server config and location type, protocols, DNS, app lists, feature
 * switches, update times and a disconnect counter. Reads come back as Flows, and writes are
 * suspending calls.
 */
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
    suspend fun saveFreemiumConfigs(configs: Array<FreemiumConfigs>)

    /**
     * Typed Any? although saveSelectedConfig takes a SealedConfig, so readers have to check the
     * type before use.
     */
    fun getSelectedConfig(): Flow<Any?>

    suspend fun saveLocationType(type: Int)

    suspend fun saveLastConfigUpdate(time: Long)

    suspend fun saveLastCredentialsUpdate(time: Long)

    suspend fun saveSelectedConfig(selectedGroup: SealedConfig)

    suspend fun saveCredential(credential: Credential)

    suspend fun setAlreTiaState(enabled: Boolean)

    fun getCustomDns(): Flow<List<String>>

    fun getAlreTiaType(): Flow<Int>

    fun getAllowedApps(): Flow<Set<String>?>

    fun getAlreTiaState(): Flow<Boolean>

    suspend fun setDeviceRegistered(registered: Boolean)

    fun serverTypesFlow(): Flow<Any?>

    fun observeDefaultProtocol(): Flow<String?>

    suspend fun removeApp(auth: String, level: Int)

    fun getAdblockerState(): Flow<Boolean>

    suspend fun addApp(auth: String, level: Int)

    suspend fun saveRegion(region: String)

    fun getDeviceRegistered(): Flow<Boolean>

    fun getVpnProtocol(): Flow<String>

    suspend fun setAlreTiaType(type: Int)

    suspend fun clearAll()

    fun getWgPrivateKey(): Flow<Any?>

    fun getDisconnectCount(): Flow<Int>

    /**
     * Accepts null as well as a time value.
     */
    suspend fun setStartRunningVpnService(time: Long?)

    suspend fun updateWgPrivateKey(key: String)

    fun getCredential(): Flow<Credential?>

    fun getLastConfigUpdate(): Flow<Any?>

    suspend fun incrementDisconnectCount()

    fun getStartRunningVpnService(): Flow<Any?>

    fun getFreemiumConfigs(): Flow<Array<FreemiumConfigs>>

    fun getLastCredentialsUpdate(): Flow<Any?>

    suspend fun setDefaultProtocol(protocol: String)

    /**
     * Each field of the Token it takes may be null.
     */
    suspend fun updateRegisteredDeviceInfo(deviceInfo: Token)

    suspend fun setVpnProtocol(protocol: String)

    suspend fun setAdblockerEnabledState(enabled: Boolean)

    /**
     * Takes a list of any element type, while getCustomDns hands back List<String>.
     */
    suspend fun saveCustomDns(dnsServers: List<*>)

    fun getDisallowedApps(): Flow<Set<String>?>

    fun getDeviceRegistrationData(): Flow<Token?>
}
