/*
 * Declares an abstract token operation that takes purchase details and produces an AuthFailure
 * result.
 */
package app.subscription2

import app.error.AuthFailure
import errors.ErrorDispatcher
import coroutine.request.RequestHandler
import token.TokenGateway
import token.TokenOperation

abstract class VerifyPurchaseUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
) : TokenOperation<VerifyPurchaseUseCase.VerifyPurchaseRequest, AuthFailure>(tokenGateway, errorDispatcher) {

    /**
     * All four fields are non-null Strings, so each one has to be supplied when the request is
     * built.
     */
    data class VerifyPurchaseRequest(
        val token: String,
        val productId: String,
        val appId: String,
        val platform: String
    ) : RequestHandler.Request2
}
