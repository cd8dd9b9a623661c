/*
 * Implements the token operation for one request: execute ignores the request and wraps the token
 * it is given in a Request through createResult, so the caller gets that token back unchanged.
 */
package app.auth.token

import token.TokenOperation
import token.TokenGateway
import errors.ErrorDispatcher
import coroutine.request.RequestHandler

class TokenRequestHandler(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : TokenOperation<RequestHandler.Request2, TokenRequestHandler.Request>(
    tokenGateway = tokenGateway,
    errorDispatcher = errorDispatcher
) {

    override suspend fun execute(
        request: RequestHandler.Request2,
        token: String
    ) = createResult(value = Request(token = token))

    /** The account's token, as the handler hands it back. */
    data class Request(val token: String)
}
