package app.storage

import vpn.config.ConfigWgRequestData

import api.ApiResult
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.Token
import app.servers.ItemConfig
import app.servers.ProtocolConfigs
import com.alrelin.api.model.remote.ServerConfig
import vpn.config.ServerShadowSocksConfigs

import app.serverconfig.mapper.FreemiumDeviceRequestData
import app.serverconfig.mapper.ServerConfigRequestData

/**
 * The VPN backend's calls, each answering an ApiResult (implemented by VpnRepositoryImpl).
 */
interface AccountApi {
    suspend fun signInWithToken(token: String, deviceId: String): ApiResult<Credential>

    suspend fun saveProfile(requestData: FreemiumDeviceRequestData): ApiResult<Token>

    suspend fun updateSetting(deviceId: String, requestData: ServerConfigRequestData): ApiResult<ServerConfig>

    suspend fun deleteAccount(deviceId: String): ApiResult<List<ServerShadowSocksConfigs>>

    suspend fun removeItems(deviceId: String, vararg ids: String): ApiResult<ProtocolConfigs>

    suspend fun loadAccount(deviceId: String): ApiResult<Array<FreemiumConfigs>>

    /**
     * insertRecord and updateRecord take requestData before deviceId, unlike the methods that take
     * deviceId first.
     */
    suspend fun insertRecord(requestData: ConfigWgRequestData, deviceId: String): ApiResult<Any>

    suspend fun updateRecord(requestData: ConfigWgRequestData, deviceId: String): ApiResult<ServerConfig>

    suspend fun verifyCode(token: String, deviceId: String): ApiResult<ProtocolConfigs>

    suspend fun clearSession(): ApiResult<List<ItemConfig>?>
}
