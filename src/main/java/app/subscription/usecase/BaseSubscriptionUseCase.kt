package app.subscription.usecase

import coroutine.request.RequestHandler
import tokens.TokenGateway
import tokens.TokenOperation
import errors.ErrorDispatcher

abstract class BaseSubscriptionUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : TokenOperation(tokenGateway, errorDispatcher) {

    /**
     * Carries only the force-update flag. It is boxed when passed as RequestHandler.Request.
     */
    @JvmInline
    value class Request(
        val forceUpdate: Boolean,
    ) : RequestHandler.Request
}
