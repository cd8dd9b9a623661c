package app.slots

import app.error.AuthFailure
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.device2.DeviceUtils
import app.subscription.usecase.BaseSubscriptionUseCase
import app.subscription2.SubscriptionGateway
import errors.ErrorDispatcher
import gateway.AccountGateway
import subscription.Slot
import token.TokenGateway

/**
 * The subscription slots' refresh: the account's slot info fetched with the token and stored, and
 * the subscription's slot that its state is resolved with (whether this device holds one, how many
 * of the total are taken).
 */
class LoadSubscriptionSlotsInteractor(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val myAccountGateway: AccountGateway,
    private val subscriptionGateway: SubscriptionGateway,
    private val deviceUtils: DeviceUtils,
) : BaseSubscriptionUseCase(tokenGateway, errorDispatcher) {
    override suspend fun execute(request: ForceUpdateRequest, token: String): AppResult<AuthFailure> =
        when (val result = myAccountGateway.fetchSlotInfo(token)) {
            is Success -> {
                val info = result.value
                myAccountGateway.saveAccountToken(info)
                subscriptionGateway.setSubscriptionSlot(Slot(info.devices.any { it.udid == deviceUtils.udid() }, info.acquired, info.total))
                success(AuthFailure())
            }
            is ErrorResult -> failure(result.errors)
        }
}
