package app.slots

import app.error.AuthFailure
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.subscription.usecase.BaseSubscriptionUseCase
import errors.ErrorDispatcher
import gateway.AccountGateway
import token.TokenGateway

/** The subscription slots' refresh: the account's slot info fetched with the token and stored. */
class LoadSubscriptionSlotsInteractor(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val myAccountGateway: AccountGateway,
) : BaseSubscriptionUseCase(tokenGateway, errorDispatcher) {
    override suspend fun execute(request: ForceUpdateRequest, token: String): AppResult<AuthFailure> =
        when (val result = myAccountGateway.fetchSlotInfo(token)) {
            is Success -> {
                myAccountGateway.saveAccountToken(result.value)
                success(AuthFailure())
            }
            is ErrorResult -> failure(result.errors)
        }
}
