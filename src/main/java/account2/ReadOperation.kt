/*
 * Declares an abstract token operation taking an AutoConnectRequest, with AuthFailure as its
 * result type.
 */
package account2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class ReadOperation(tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher) : TokenOperation<AutoConnectRequest, AuthFailure>(
    tokenGateway, errorDispatcher
)
