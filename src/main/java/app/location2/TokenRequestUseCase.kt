/*
 * Fixes the request and failure types of a TokenOperation. The request carries one forceUpdate
 * flag, which is off by default, and a failure is an AuthFailure.
 */
package app.location2

import app.error.AuthFailure
import coroutine.request.RequestHandler
import token.TokenGateway
import token.TokenOperation
import errors.ErrorDispatcher

abstract class TokenRequestUseCase(
    errorDispatcher: ErrorDispatcher,
    tokenGateway: TokenGateway
) : TokenOperation<TokenRequestUseCase.ForceUpdateRequest, AuthFailure>(tokenGateway, errorDispatcher) {
    /**
     * As an inline value class, the request can usually be passed as a bare Boolean with no
     * wrapper object.
     */
    @JvmInline
    value class ForceUpdateRequest(
        val forceUpdate: Boolean = false
    ) : RequestHandler.Request2
}

/** The catalogue refresh under the name its callers use. */
typealias RefreshLocationsInteractor = TokenRequestUseCase
