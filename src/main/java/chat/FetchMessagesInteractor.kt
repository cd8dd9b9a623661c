package chat

import account2.AiChatGateway
import account2.LogoutOperation
import account2.MessageHistoryOperation
import app.error.ApiError
import app.error.AutoConnectRequest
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

    private suspend fun fetchMessages(clientId: String, chatId: String, offset: Int): RequestHandler.Result =
        when (val response = aiChatGateway.fetchMessagesRemote(chatId, clientId, offset)) {
            is Success -> {
                // The offset is stored only after a successful fetch; error and null responses
                // leave it unchanged.
                aiChatGateway.updateOffset(offset)
                createResult(MessageHistoryResponse(response.value))
            }
            is ErrorResult -> error(response.errors)
            null -> error(Error("aiChatGateway.messagesRemote() is null"))
        }

    suspend fun fetchWithRetry(request: MessageHistoryRequest, chatId: String): RequestHandler.Result {
        // The initial request always starts at offset 1; later ones continue from the stored
        // attempts value plus one, e.g. 3 stored gives offset 4.
        val currentOffset = if (request.isInitialRequest) 1
        else aiChatGateway.attemptsFlow().first() + 1

        // The uid is resolved before init, so a missing uid returns an error without starting the
        // chat.
        val clientId = aiChatGateway.userInfoFlow().first()?.uid
            ?: return error(listOf(ApiError(message = "clientId is null")))

        if (request.isInitialRequest) {
            // Chat initialisation is awaited before the first page is fetched.
            initChatInteractor.enqueue(AutoConnectRequest()).await()
        }
        return fetchMessages(clientId, chatId, currentOffset)
    }

    override suspend fun execute(request: RequestHandler.Request2, chatId: String): RequestHandler.Result =
        fetchWithRetry(request as MessageHistoryRequest, chatId)
}
