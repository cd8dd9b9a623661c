/*
 * Declares an abstract token operation whose request type is AutoConnectRequest and whose result
 * type is AuthFailure.
 */
package account2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class LogoutOperation(tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher) : TokenOperation<AutoConnectRequest, AuthFailure>(
    tokenGateway, errorDispatcher
)
