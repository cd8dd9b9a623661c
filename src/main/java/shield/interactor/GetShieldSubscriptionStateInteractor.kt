package shield.interactor

import coroutine.request.RequestHandler
import shieldstate.LoadingShieldState
import subscription.SubscriptionV3

/**
 * Works out the state of the antivirus (shield) plan from the account's shield subscription. The
 * shield module binds its implementation.
 */
abstract class GetShieldSubscriptionStateInteractor :
    RequestHandler<GetShieldSubscriptionStateInteractor.ShieldAction, RequestHandler.Result>() {

    /** The request: the account's shield subscription, null when it has none. */
    data class ShieldAction(val subscription: SubscriptionV3?) : RequestHandler.Params

    /** The answer: the plan's state. */
    data class ShieldResult(val state: LoadingShieldState) : RequestHandler.Result
}
