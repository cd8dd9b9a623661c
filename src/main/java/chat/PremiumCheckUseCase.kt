/*
 * Checks the user's premium status through the gateway and wraps the outcome as a Response result
 * or an error for the UserInfoOperation base class, whose execute entry point simply delegates to
 * checkPremiumAccess.
 */
package chat

import account2.AiChatGateway
import account2.UserInfoOperation
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import token.TokenGateway

class PremiumCheckUseCase(
    private val aiChatGateway: AiChatGateway,
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
) : UserInfoOperation(tokenGateway, errorDispatcher) {
    suspend fun checkPremiumAccess(request: AutoConnectRequest, token: String): AppResult<Response> {
        // Only a successful result is saved as conversation user info before it is returned.
        // Errors are passed on through createError without saving anything.
        return when (val result = aiChatGateway.isPremium(token)) {
            is Success -> result.value.let { userInfo ->
                aiChatGateway.saveConversation(userInfo)
                createResult(Response(userInfo))
            }
            is ErrorResult -> createError(result.errors)
            null -> kotlin.error(Error("aiChatGateway.isPremium() is null"))
        }
    }

    override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<Response> {
        return checkPremiumAccess(request, token)
    }
}
