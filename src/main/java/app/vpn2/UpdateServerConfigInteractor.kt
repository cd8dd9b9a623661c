/*
 * Refreshes the server configuration for one region. A token handed in by its TokenOperation base
 * is used to ask the VPN config gateway for an updated config. The returned configs are stored on
 * success, and a failure throws.
 */
package app.vpn2

import app.error.ApiError
import app.error.AuthFailure
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation
import vpnconfig.VpnConfigGateway

class UpdateServerConfigInteractor(
    errorDispatcher: ErrorDispatcher,
    tokenGateway: TokenGateway,
    private val vpnConfigGateway: VpnConfigGateway,
    private val loadPingsInteractor: PingHandler
) : TokenOperation<UpdateServerConfigInteractor.Request, AuthFailure>(tokenGateway, errorDispatcher) {
    public override suspend fun execute(request: Request, token: String): AppResult<AuthFailure> {
        val region = request.region
        // An empty region throws IllegalStateException carrying the ApiError's string form; a
        // blank region such as " " passes, since only length is checked.
        check(region.isNotEmpty()) {
            ApiError(message = "Cannot update server config: region parameter is required")
        }
        return when (val result = vpnConfigGateway.updateConfig(token, region)) {
            is Success -> {
                vpnConfigGateway.saveServerConfigs(result.value)
                createResult(AuthFailure())
            }
            is ErrorResult -> {
                // error throws IllegalStateException with the string form of the gateway's errors,
                // so nothing is saved and no result is returned on this path.
                error(result.errors)
            }
        }
    }

    @JvmInline
    value class Request(
        val region: String
    ) : RequestHandler.Request
}
