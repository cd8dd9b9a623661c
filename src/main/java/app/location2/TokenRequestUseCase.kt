package app.location2

import coroutine.request.RequestHandler
import token.TokenGateway
import token.TokenOperation
import errors.ErrorDispatcher

abstract class TokenRequestUseCase(
    errorDispatcher: ErrorDispatcher,
    tokenGateway: TokenGateway
) : TokenOperation(tokenGateway, errorDispatcher) {
    /**
     * Value class holding only forceUpdate, which is false when not passed.
     */
    @JvmInline
    value class Request(
        val forceUpdate: Boolean = false
    ) : RequestHandler.Request2
}
