/*
 * Fetches ShadowSocks server configs with the caller's token and flattens them into the app's
 * ServerConfig list. execute is the TokenOperation entry point and goes straight to
 * fetchServerConfigs. A Success from the gateway is mapped and wrapped in a Response. Any other
 * result is handed to error as an ErrorResult's errors.
 */
package app.vpn2

import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import token.TokenGateway
import token.TokenOperation
import com.alrelin.api.model.remote.ServerConfig
import vpn.config.ServerShadowSocksConfigs
import vpnconfig.VpnConfigGateway

class FetchServerConfigsUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val vpnConfigGateway: VpnConfigGateway
) : TokenOperation<AutoConnectRequest, FetchServerConfigsUseCase.Response>(tokenGateway, errorDispatcher) {

    data class Response(
        val data: List<ServerConfig>
    ) : RequestHandler.Result

    override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<Response> {
        return fetchServerConfigs(request, token)
    }

    suspend fun fetchServerConfigs(request: AutoConnectRequest, token: String): AppResult<Response> {
        // The configs are fetched with the account's token, not a value from the request.
        val response = vpnConfigGateway.fetchServerShadowSocksConfigs(token)
        // Every non-Success response is cast to ErrorResult, so a result of any third type would
        // throw ClassCastException here.
        return when (response) {
            is Success -> {
                createResult(
                    Response(
                        mapToServerConfigs(response.value)
                    )
                )
            }

            else -> {
                error((response as ErrorResult).errors)
            }
        }
    }

    /**
     * Produces one ServerConfig per item across all region groups and copies each group's region
     * onto its items. For example, two regions with three and two items give five entries. Empty
     * input, or empty item lists, give an empty list.
     */
    private fun mapToServerConfigs(list: List<ServerShadowSocksConfigs>): List<ServerConfig> {
        val serverConfigs = mutableListOf<ServerConfig>()
        // Output order follows the input, regions first and then items within each region. Fields
        // with no ShadowSocks counterpart are null, and protocol is fixed to "sws".
        list.forEach { ssConfig ->
            ssConfig.items.forEach { item ->
                serverConfigs.add(
                    ServerConfig(
                        username = null,
                        password = item.password,
                        region = ssConfig.region,
                        type = null,
                        protocol = "sws",
                        port = item.port,
                        addresses = null,
                        config = null,
                        host = item.ip,
                        encryption = item.encryption, // the cipher
                        plugin_tls = item.pluginTls,
                        plugin_path = item.pluginPath,
                        plugin_host = item.pluginHost,
                        ip = null,
                        publicKey = null,
                        endpoint = null,
                        address = null,
                        dns = item.dns,
                        domain = item.domain,
                        apps = null,
                        enableSplit = null,
                        adBlockerDns = null
                    )

                )
            }
        }
        return serverConfigs
    }
}
