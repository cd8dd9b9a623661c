package chat

import account2.AiChatGateway
import account2.DeleteOperation
import app.error.ApiError
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.first
import token.TokenGateway

class ClientCheckUseCase(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val aiChatGateway: AiChatGateway
) : DeleteOperation(tokenGateway, errorDispatcher) {
    suspend fun checkClientAccess(request: AutoConnectRequest, token: String): AppResult<Response> {
        return request.let {
            // The stored chat user's uid is sent as the thread id; with no user or no uid, the API
            // is never called and an error result is returned.
            aiChatGateway.userInfoFlow().first()?.uid?.let { clientId ->
                when (val result = aiChatGateway.verifyCode(token, clientId)) {
                    is Success -> createResult(Response(result.value))
                    is ErrorResult -> createError(result.errors)
                }
            } ?: createError(listOf(ApiError(message = "clientId is null")))
        }
    }

    override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<Response> {
        return checkClientAccess(request, token)
    }
}
