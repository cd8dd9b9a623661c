package shield.interactor

import coroutine.request.RequestHandler
import subscription.SubscriptionV3

/**
 * Works out the state of the antivirus (shield) plan from the account's shield subscription. The
 * shield module binds its implementation.
 */
abstract class GetShieldSubscriptionStateInteractor :
    RequestHandler<GetShieldSubscriptionStateInteractor.ShieldAction, RequestHandler.Result>() {

    /** The request: the account's shield subscription, null when it has none. */
    data class ShieldAction(val subscription: SubscriptionV3?) : RequestHandler.Params
}
