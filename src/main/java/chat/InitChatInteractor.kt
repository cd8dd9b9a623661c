/*
 * Initialises a chat on the server for the current client. execute forwards to initChat, which
 * takes the uid from the first user-info emission and maps the gateway's Success or ErrorResult
 * into an AppResult. An AuthFailure value serves as the success payload.
 */
package chat

import account2.AiChatGateway
import account2.LogoutOperation
import app.error.ApiError
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first
import token.TokenGateway
import errors.ErrorDispatcher

class InitChatInteractor(
    private val aiChatGateway: AiChatGateway,
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : LogoutOperation(tokenGateway, errorDispatcher) {

    suspend fun initChat(_unused: AutoConnectRequest, chatId: String): AppResult<AuthFailure> {
        // A missing uid stops here with an error result, before any remote call is made.
        val clientId = aiChatGateway.userInfoFlow().first()?.uid
            ?: return createError(listOf(ApiError(message = "clientId is null")))

        return when (val result = aiChatGateway.initChatRemote(chatId, clientId)) {
            is Success -> createResult(AuthFailure())
            is ErrorResult -> createError(result.errors)
        }
    }

    override suspend fun execute(request: AutoConnectRequest, chatId: String): AppResult<AuthFailure> =
        initChat(request, chatId)
}
