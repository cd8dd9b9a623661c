/*
 * Declares an abstract token operation that takes an AutoConnectRequest and answers with a
 * Response carrying a single released flag.
 */
package app.subscription2

import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import coroutine.request.RequestHandler
import token.TokenGateway
import token.TokenOperation

abstract class ReleaseSlotUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : TokenOperation<AutoConnectRequest, ReleaseSlotUseCase.Response>(tokenGateway, errorDispatcher) {

    data class Response(val released: Boolean) : RequestHandler.Result
}
