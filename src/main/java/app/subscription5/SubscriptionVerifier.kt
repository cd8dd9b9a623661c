package app.subscription5

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.subscription2.SubscriptionGateway
import app.subscription2.TokenGatewayUseCase
import errors.ErrorDispatcher
import app.result2.ErrorResult
import app.result2.Success
import token.TokenGateway

internal class SubscriptionVerifier(private val errorDispatcher: ErrorDispatcher, private val subscriptionGateway: SubscriptionGateway, private val tokenGateway: TokenGateway) : TokenGatewayUseCase(tokenGateway, errorDispatcher) {
    override suspend fun handleRequest(request: Request, packageName: String): Result {
        // Throws ClassCastException if the request is not an AutoConnectRequest.
        val data = request as AutoConnectRequest
        return verifySubscription(data, packageName)
    }
    
    /**
     * Only packageName reaches the gateway; the verification is reported before the result is
     * built, and an ErrorResult goes to error() with its errors.
     */
    suspend fun verifySubscription(request: AutoConnectRequest, packageName: String): Result = when (val outcome = subscriptionGateway.getSubscriptionStatus(packageName)) {
        is Success -> {
            subscriptionGateway.reportVerification(success = false)
            createResult(AuthFailure())
        }
        is ErrorResult -> {
            subscriptionGateway.reportVerification(success = true)
            error(outcome.errors)
        }
    }
}
