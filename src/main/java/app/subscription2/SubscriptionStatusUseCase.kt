/*
 * Declares an abstract request handler that maps an optional SubscriptionV3 to a subscription
 * state of type Code.
 */
package app.subscription2

import subscription.SubscriptionV3
import coroutine.request.RequestHandler
import auth2.Code

abstract class SubscriptionStatusUseCase :
    RequestHandler<SubscriptionStatusUseCase.Request, SubscriptionStatusUseCase.Response>() {

    /**
     * The subscription is nullable, so every subclass has to handle a request that carries no
     * subscription.
     */
    data class Request(
        val subscription: SubscriptionV3?
    ) : RequestHandler.Request2

    data class Response(
        val subscriptionState: Code
    ) : RequestHandler.Result
}
