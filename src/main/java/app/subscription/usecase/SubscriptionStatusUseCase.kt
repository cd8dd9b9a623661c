/*
 * Abstract token operation that turns a request for subscription status into one aggregated
 * result.
 */
package app.subscription.usecase

import subscription.SubscriptionV3
import coroutine.request.RequestHandler
import token.TokenGateway
import token.TokenOperation
import errors.ErrorDispatcher

/**
 * Request defaults to updating slots without forcing an update, and the result groups the account,
 * antivirus, quaneTro and aiChat subscriptions, each as a SubscriptionV3.
 */
abstract class SubscriptionStatusUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : TokenOperation<SubscriptionStatusUseCase.Request, SubscriptionStatusUseCase.SubscriptionData>(tokenGateway, errorDispatcher) {

    /**
     * Request for subscription data
     */
    data class Request(
        val updateSlots: Boolean = true,
        val forceUpdate: Boolean = false,
    ) : RequestHandler.Request

    /**
     * Aggregated subscription data
     */
    data class SubscriptionData(
        val account: SubscriptionV3,
        val antivirus: SubscriptionV3,
        val quaneTro: SubscriptionV3,
        val aiChat: SubscriptionV3
    ) : RequestHandler.Result
}
