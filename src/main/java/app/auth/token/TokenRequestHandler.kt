package app.auth.token

import auth.BaseTokenRequestHandler
import token.TokenGateway
import errors.ErrorDispatcher
import coroutine.request.RequestHandler

class TokenRequestHandler(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : BaseTokenRequestHandler(
    tokenGateway = tokenGateway,
    errorDispatcher = errorDispatcher
) {

    /**
     * The incoming request is ignored; only the token reaches createResult.
     */
    override suspend fun fetchToken(
        request: RequestHandler.Request2,
        token: String
    ) = createResult(request = BaseTokenRequestHandler.Request(token = token))

}
