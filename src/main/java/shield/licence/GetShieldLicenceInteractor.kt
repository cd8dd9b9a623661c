package shield.licence

import app.error.AuthFailure
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import subscription.SubscriptionV3
import token.TokenGateway
import token.TokenOperation

/** The activation of the antivirus engine's licence for the account's shield [Request.subscription]. */
abstract class GetShieldLicenceInteractor(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
) : TokenOperation<GetShieldLicenceInteractor.Request, AuthFailure>(tokenGateway, errorDispatcher) {

    data class Request(val subscription: SubscriptionV3) : RequestHandler.Params
}
