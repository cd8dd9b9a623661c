/*
 * Declares an abstract token operation that takes an AutoConnectRequest and returns an
 * AiChatUserInfo wrapped in a Response.
 */
package account2

import app.aichat.AiChatUserInfo
import app.error.AutoConnectRequest
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class UserInfoOperation(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
) : TokenOperation<AutoConnectRequest, UserInfoOperation.Response>(tokenGateway, errorDispatcher) {
    data class Response(val userInfo: AiChatUserInfo) : RequestHandler.Result
}
