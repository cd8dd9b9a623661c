/*
 * Handles an auto-connect request by reading the current token once, fetching freemium configs
 * with it as a bearer header and saving them. On success the result carries a new AuthFailure as
 * its value.
 */
package app.vpn2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import vpnconfig.VpnConfigGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class BearerAuthenticator(private val vpnConfigs: VpnConfigGateway): RequestHandler<AutoConnectRequest, AuthFailure>() {
    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> = resolve(request)

    protected suspend fun resolve(request: AutoConnectRequest): AppResult<AuthFailure> {
        // first() takes only the current token; later changes to the flow are not seen by this
        // call.
        val token = vpnConfigs.tokenFlow().first()
        // A null token or null access token still builds a header with an empty credential part,
        // and the fetch runs anyway.
        val authorizationHeader = "Bearer ${token?.accessToken.orEmpty()}"
        // Configs are saved only on Success; an error leaves the stored configs as they were and
        // is handed on.
        val fetchResult = vpnConfigs.fetchFreemiumConfigs(authorizationHeader)
        when(fetchResult) {
            is Success -> vpnConfigs.saveFreemiumConfigs(fetchResult.value)
            is ErrorResult -> return createError(fetchResult.errors)
        }
        // Reached only after a successful fetch and save; the AuthFailure is the success value,
        // not an error.
        return createResult(AuthFailure())
    }
}
