/*
 * Loads a page of chat messages for the current client and records the offset it used. execute
 * delegates to fetchWithRetry, which picks the offset and reads the client uid from the first
 * user-info emission. On initial requests it runs the chat setup first, then calls fetchMessages,
 * which turns the gateway result into an AppResult.
 */
package chat

import account2.AiChatGateway
import account2.LogoutOperation
import account2.MessageHistoryOperation
import app.error.ApiError
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first
import token.TokenGateway
import errors.ErrorDispatcher

class FetchMessagesInteractor(
    private val aiChatGateway: AiChatGateway,
    private val initChatInteractor: LogoutOperation,
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : MessageHistoryOperation(tokenGateway, errorDispatcher) {

    private suspend fun fetchMessages(clientId: String, chatId: String, offset: Int): AppResult<Response> =
        when (val response = aiChatGateway.fetchMessagesRemote(chatId, clientId, offset)) {
            is Success -> {
                // The offset is stored only after a successful fetch, so a failed request does not
                // advance it.
                aiChatGateway.updateOffset(offset)
                createResult(Response(response.value))
            }
            is ErrorResult -> createError(response.errors)
            // A null gateway result throws IllegalStateException instead of returning an error
            // result.
            null -> kotlin.error(Error("aiChatGateway.messagesRemote() is null"))
        }

    suspend fun fetchWithRetry(request: Request, chatId: String): AppResult<Response> {
        // Initial requests start at 1; otherwise the offset is one past the latest stored value,
        // so 3 gives 4.
        val currentOffset = if (request.isInitialRequest) 1
        else aiChatGateway.attemptsFlow().first() + 1

        val clientId = aiChatGateway.userInfoFlow().first()?.uid
            ?: return createError(listOf(ApiError(message = "clientId is null")))

        // The setup is awaited before fetching, so messages are read only after it completes.
        if (request.isInitialRequest) {
            initChatInteractor.execute(AutoConnectRequest()).await()
        }
        return fetchMessages(clientId, chatId, currentOffset)
    }

    override suspend fun execute(request: Request, chatId: String): AppResult<Response> =
        fetchWithRetry(request, chatId)
}
