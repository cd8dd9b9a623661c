package shield.licence

import app.error.AuthFailure
import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

/** The daily check that the antivirus engine's licence is still in force. */
abstract class ShieldLicenceActiveInteractor(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
) : TokenOperation<AutoConnectRequest, AuthFailure>(tokenGateway, errorDispatcher)
