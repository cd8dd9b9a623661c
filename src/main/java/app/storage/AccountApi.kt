/*
 * Declares the suspending backend calls that register a device for free servers and fetch its VPN
 * credential. It also loads server, Shadowsocks, WireGuard, per-location and DNS guard configs,
 * and starts and stops a session on a domain. Most calls take a token or authorization string, but
 * device registration and the DNS guard take none.
 */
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
    suspend fun getCredential(token: String, deviceId: String): ApiResult<Credential>

    /**
     * Its Token answer holds the accessToken together with the free-server username and password,
     * and each of these may be null.
     */
    suspend fun requestFreemiumDevice(requestData: FreemiumDeviceRequestData): ApiResult<Token>

    suspend fun getServerConfig(authorization: String, requestData: ServerConfigRequestData): ApiResult<ServerConfig>

    suspend fun getShadowSocksConfigs(authorization: String): ApiResult<List<ServerShadowSocksConfigs>>

    /**
     * Takes any number of protocol names, zero included, as one vararg array.
     */
    suspend fun getProtocolConfigs(authorization: String, vararg protocols: String): ApiResult<ProtocolConfigs>

    suspend fun getFreemiumWgConfigs(authorization: String): ApiResult<Array<FreemiumConfigs>>

    /**
     * stopVpn and startVpn take requestData before domain, unlike the methods that take
     * authorization first.
     */
    suspend fun stopVpn(requestData: ConfigWgRequestData, domain: String): ApiResult<Any>

    suspend fun startVpn(requestData: ConfigWgRequestData, domain: String): ApiResult<ServerConfig>

    suspend fun getLocationConfig(token: String, region: String): ApiResult<ProtocolConfigs>

    suspend fun getDnsGuard(): ApiResult<List<ItemConfig>?>
}
