/*
 * Verifies a purchase through the subscription gateway and, on success, refreshes the subscription
 * state before answering. The request's token, product id, app id and platform are sent together
 * with the string received as package name. A success waits 200 ms, forces a status reload and
 * returns an AuthFailure result. An error passes the gateway's errors through unchanged.
 */
package app.subscription5

import app.error.AuthFailure
import app.result2.AppResult
import app.subscription.usecase.SubscriptionStatusUseCase
import app.subscription2.SubscriptionGateway
import app.subscription2.VerifyPurchaseUseCase
import errors.ErrorDispatcher
import kotlinx.coroutines.delay
import app.result2.ErrorResult
import app.result2.Success
import token.TokenGateway

internal class SubscriptionFetcher(private val subscriptionGateway: SubscriptionGateway, tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher, private val loadSubscriptionsInteractor: SubscriptionStatusUseCase) : VerifyPurchaseUseCase(tokenGateway, errorDispatcher) {
    override suspend fun execute(request: VerifyPurchaseRequest, token: String): AppResult<AuthFailure> {
        return fetchSubscriptionStatus(request, token)
    }
    
    suspend fun fetchSubscriptionStatus(request: VerifyPurchaseRequest, packageName: String): AppResult<AuthFailure> {
        val token = request.token
        val productId = request.productId
        val orderId = request.appId
        val platform = request.platform
        return when (val outcome = subscriptionGateway.fetchSubscription(packageName, token, productId, orderId, platform)) {
            is Success -> {
                delay(200)
                loadSubscriptions()
                createResult(AuthFailure())
            }
            is ErrorResult -> createError(outcome.errors)
        }
    }
    
    /**
     * Asks for both a slot update and a forced update, then awaits the deferred, so the fetch
     * result is returned only after the reload has finished.
     */
    private suspend fun loadSubscriptions() {
        val request = SubscriptionStatusUseCase.Request(updateSlots = true, forceUpdate = true)
        val deferred = loadSubscriptionsInteractor.execute(request)
        deferred.await()
    }
}
