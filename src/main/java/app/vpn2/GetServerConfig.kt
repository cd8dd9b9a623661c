/*
 * Fetches a server config from the gateway using the request's username, password, public key and
 * domain, then maps the gateway result. A success is wrapped in a Response, and an error is passed
 * on with its error list unchanged.
 */
package app.vpn2

import app.result2.AppResult
import vpnconfig.VpnConfigGateway
import app.result2.ErrorResult
import app.result2.Success
import com.alrelin.api.model.remote.ServerConfig
import coroutine.request.RequestHandler

class GetServerConfig(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<GetServerConfig.Request, GetServerConfig.Response>() {
    override suspend fun handle(request: Request): AppResult<Response> {
        return when (val result = vpnConfigGateway.getServerConfig(
            request.username,
            request.password,
            request.publicKey,
            request.domain
        )) {
            is Success -> createResult(Response(result.value))
            is ErrorResult -> createError(result.errors)
        }
    }

    /**
     * All four values are forwarded exactly as given, and nothing here checks whether they are
     * empty.
     */
    data class Request(
        val username: String,
        val password: String,
        val publicKey: String,
        val domain: String
    ) : RequestHandler.Request2

    data class Response(val config: ServerConfig) : RequestHandler.Result
}
