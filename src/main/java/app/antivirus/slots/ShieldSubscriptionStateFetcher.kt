/*
 * Maps the current subscription's shield state to a HAS or UNKNOWN result. execute takes the first
 * value of the gateway's subscription flow and asks GetShieldSubscriptionStateInteractor for that
 * subscription's state. An ActionResult is then classified by state type; anything else is treated
 * as a ResponseError, and its errors are passed to error(...).
 */
package app.antivirus.slots

import app.error.ActionResult
import app.error.AutoConnectRequest
import com.domain.model.ResponseError
import app.result2.AppResult
import kotlinx.coroutines.flow.first
import token.TokenGateway
import errors.ErrorDispatcher
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import shield_subscription_api.domain.ShieldStateRequestHandler
import state.FallbackShieldState
import state.ReadyShieldState
import state.ScanSettingsShieldState
import state.ScanShieldState
import state.ShieldStateType
import state.TakeSlotShieldState

class ShieldSubscriptionStateFetcher(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    private val subscriptionGateway: ShieldSubscriptionGateway,
) : ShieldStateRequestHandler(tokenGateway, errorDispatcher) {
    override suspend fun execute(
        request: AutoConnectRequest,
        tag: String,
    ): AppResult {
        val subscription = subscriptionGateway.observeSubscription().first()
        // With no subscription, the interactor is not called and shieldState stays null.
        val shieldState = subscription?.let {
            getShieldSubscriptionStateInteractor.enqueueAsync(
                action = GetShieldSubscriptionStateInteractor.ShieldAction(subscription = it)
            ).await()
        }
        return when (shieldState) {
            is ActionResult -> {
                val stateResult = shieldState.value as GetShieldSubscriptionStateInteractor.Response
                when (stateResult.state) {
                    is ReadyShieldState, is ScanSettingsShieldState, is ScanShieldState, is FallbackShieldState, is TakeSlotShieldState -> {
                        createResult(ShieldStateResult(ShieldStateType.HAS))
                    }
                    else -> createResult(ShieldStateResult(ShieldStateType.UNKNOWN))
                }
            }
            else -> {
                // A null shieldState also reaches this branch.
                shieldState as ResponseError<GetShieldSubscriptionStateInteractor.Response>
                shieldState.errors
                error(shieldState.errors)
            }
        }
    }
}
