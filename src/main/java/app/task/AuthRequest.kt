package app.task

import app.error.AuthFailure
import coroutine.request.RequestHandler

/** Signs in with a store purchase, for a user without an account (PaymentScreenViewModel.submitPaymentResult). */
abstract class AuthRequest : RequestHandler<AuthRequest.Request, AuthFailure>() {

    /**
     * A data class, so requests with the same token and productId compare equal.
     */
    data class Request(val token: String, val productId: String) : RequestHandler.Params
}
