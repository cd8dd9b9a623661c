/*
 * Sets up freemium access for an auto-connect request. If the freemium flow already reports true,
 * it returns success at once. Otherwise it fetches a token, sets the freemium flag, saves the
 * token and requests configs through the injected authenticator. Errors from the token fetch or
 * the config request are returned as the result.
 */
package app.vpn2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import vpnconfig.VpnConfigGateway
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.serverconfig.mapper.Token
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class CheckFreemium(
    private val vpnConfigGateway: VpnConfigGateway,
    private val getFreemiumConfigs: BearerAuthenticator
) : RequestHandler<AutoConnectRequest, AuthFailure>() {
    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> {
        // Only the first value the flow emits is read. True means setup has already happened, so
        // nothing is fetched.
        if (vpnConfigGateway.freemiumFlow().first()) {
            return createResult(AuthFailure())
        }

        // A failed token fetch returns before the flag or the token is written, so stored state is
        // left untouched.
        val token: Token = when (val tokenResult = vpnConfigGateway.fetchToken()) {
            is Success -> tokenResult.value
            is ErrorResult -> return createError(tokenResult.errors)
        }

        vpnConfigGateway.setFreemiumState(true)
        vpnConfigGateway.saveToken(token)
        // If this request fails, the flag is cleared again so a later call can retry.
        val configResult = getFreemiumConfigs.execute(AutoConnectRequest()).await()
        if (configResult is ErrorResult) {
            vpnConfigGateway.setFreemiumState(false)
            return createError(configResult.errors)
        }
        return createResult(AuthFailure())
    }
}
