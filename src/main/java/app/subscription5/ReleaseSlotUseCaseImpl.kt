package app.subscription5

import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.subscription2.ReleaseSlotUseCase
import app.subscription2.SubscriptionGateway
import errors.ErrorDispatcher
import token.TokenGateway

/**
 * Frees the device slots of the account, so that a device of a full account can take one.
 */
internal class ReleaseSlotUseCaseImpl(
    private val subscriptionGateway: SubscriptionGateway,
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : ReleaseSlotUseCase(tokenGateway, errorDispatcher) {

    override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<Response> =
        when (subscriptionGateway.releaseSlot(token)) {
            is Success -> createResult(Response(released = true))
            is ErrorResult -> createResult(Response(released = false))
        }
}
