/*
 * Checks the subscription status for a package name through the gateway, reports a verification
 * flag to the gateway, and turns the outcome into a use case result. A success yields an
 * AuthFailure result, and an error result passes on the gateway's errors. The request is not read;
 * the string given as token is passed on as the package name.
 */
package app.subscription5

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.subscription2.SubscriptionGateway
import app.subscription2.TokenGatewayUseCase
import app.result2.AppResult
import errors.ErrorDispatcher
import app.result2.ErrorResult
import app.result2.Success
import token.TokenGateway

internal class SubscriptionVerifier(private val errorDispatcher: ErrorDispatcher, private val subscriptionGateway: SubscriptionGateway, private val tokenGateway: TokenGateway) : TokenGatewayUseCase(tokenGateway, errorDispatcher) {
    override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<AuthFailure> {
        return verifySubscription(request, token)
    }
    
    suspend fun verifySubscription(request: AutoConnectRequest, packageName: String): AppResult<AuthFailure> = when (val outcome = subscriptionGateway.getSubscriptionStatus(packageName)) {
        is Success -> {
            subscriptionGateway.reportVerification(success = false)
            createResult(AuthFailure())
        }
        is ErrorResult -> {
            subscriptionGateway.reportVerification(success = true)
            createError(outcome.errors)
        }
    }
}
