package app.vpn2

import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import app.result2.ErrorResult
import app.result2.Success
import token.TokenGateway
import token.TokenOperation
import com.alrelin.api.model.remote.ServerConfig
import vpn.config.ServerShadowSocksConfigs
import vpnconfig.VpnConfigGateway

class FetchServerConfigsUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val vpnConfigGateway: VpnConfigGateway
) : TokenOperation(tokenGateway, errorDispatcher) {

    data class Response(
        val data: List<ServerConfig>
    ) : Result

    override suspend fun execute(request: Request2, packageName: String): Result {
        return fetchServerConfigs(request as AutoConnectRequest, packageName)
    }

    suspend fun fetchServerConfigs(request: AutoConnectRequest, packageName: String): Result {
        // The configs are fetched for the caller's packageName, not a value from the request.
        val response = vpnConfigGateway.fetchServerShadowSocksConfigs(packageName)
        return when (response) {
            is Success -> {
                createResult(
                    Response(
                        mapToServerConfigs(response.data)
                    )
                )
            }

            else -> {
                // Any non-Success response is treated as ErrorResult; error() throws
                // IllegalStateException carrying its errors, so no Result is returned.
                error((response as ErrorResult<List<ServerShadowSocksConfigs>>).errors)
            }
        }
    }

    /**
     * Flattens regions into one ServerConfig per item, in order. For example, regions with 3 and 2
     * items give 5 configs, each tagged with its own region. Empty input yields an empty list.
     */
    private fun mapToServerConfigs(list: List<ServerShadowSocksConfigs>): List<ServerConfig> {
        val serverConfigs = mutableListOf<ServerConfig>()
        // Fields with no source in the shadowsocks data are left null, and protocol is always
        // "sws".
        list.forEach { ssConfig ->
            ssConfig.items.forEach { item ->
                serverConfigs.add(
                    ServerConfig(
                        id = null,
                        password = item.password,
                        region = ssConfig.region,
                        apiKey = null,
                        protocol = "sws",
                        remotePort = item.port,
                        uuid = null,
                        createdAt = null,
                        localPort = null,
                        method = item.encryption, // Using encryption field as method/cipher
                        plugin = item.pluginTls,
                        pluginOpts = item.pluginPath,
                        pluginHost = item.pluginHost,
                        host = item.ip,
                        profile = null,
                        code = null,
                        enabled = null,
                        dns = item.dns,
                        domain = item.domain,
                        port = null,
                        ip = null,
                        username = null
                    )

                )
            }
        }
        return serverConfigs
    }
}
