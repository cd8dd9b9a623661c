/*
 * Declares an abstract token operation that takes an AutoConnectRequest and answers with a
 * Response saying whether the delete went through.
 */
package account2

import app.error.AutoConnectRequest
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class DeleteOperation(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
) : TokenOperation<AutoConnectRequest, DeleteOperation.Response>(tokenGateway, errorDispatcher) {
    data class Response(val deleted: Boolean) : RequestHandler.Result
}
