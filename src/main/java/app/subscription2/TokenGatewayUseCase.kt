/*
 * Declares an abstract token operation that takes an AutoConnectRequest and produces an
 * AuthFailure result, keeping private copies of both dependencies it passes upward.
 */
package app.subscription2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class TokenGatewayUseCase(
    private val tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher
) : TokenOperation<AutoConnectRequest, AuthFailure>(tokenGateway, errorDispatcher)
