/*
 * Abstract token operation whose request carries only a force-update flag and whose result type is
 * AuthFailure.
 */
package app.subscription.usecase

import coroutine.request.RequestHandler
import app.error.AuthFailure
import token.TokenGateway
import token.TokenOperation
import errors.ErrorDispatcher

abstract class BaseSubscriptionUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : TokenOperation<BaseSubscriptionUseCase.ForceUpdateRequest, AuthFailure>(tokenGateway, errorDispatcher) {

    /**
     * Wraps a single Boolean so callers pass the flag as a typed request.
     */
    @JvmInline
    value class ForceUpdateRequest(
        val forceUpdate: Boolean,
    ) : RequestHandler.Request
}
