/*
 * Implements ChatGateway by routing each operation to one of two collaborators. Request-and-reply
 * calls go through restApiDispatcher, which gives each lambda an API object that is cast to
 * ChatApi; each reply is then converted to a domain model with mapSuspend or mapData. Sending
 * messages, observing chat events and disconnecting are passed to sseHandler. The class keeps no
 * state beyond these two injected objects.
 */
package app.session

import app.chat.model.ChatRequestBody
import app.chat.model.DeleteMessageRequest
import app.chat.model.InitChatRequest
import app.chat.model.IsPremiumRequestData
import app.chat.model.MessageHistoryRequestBody
import app.deferred.mapData
import app.deferred.mapSuspend
import app.domain.ChatGateway
import app.aichat.ChatState
import app.chat.ChatApi
import kotlinx.coroutines.flow.Flow
import network.rest.BaseRestDispatcher

/**
 * sseHandler's type is the ChatRepository in app.chat, written fully qualified because this class
 * has the same simple name.
 */
internal class ChatRepository(
    private val sseHandler: app.chat.ChatRepository,
    private val restApiDispatcher: BaseRestDispatcher,
) : ChatGateway {

    override suspend fun deleteMessages(
        authToken: String,
        userId: String,
        chatId: String,
        request: DeleteMessageRequest,
    ) = restApiDispatcher.executeRequest {
        (it as ChatApi).deleteMessage(authToken, userId, chatId, request).mapSuspend { it.toModel() }
    }

    override suspend fun getUserInfo(authToken: String, request: IsPremiumRequestData) = restApiDispatcher.executeRequest {
        (it as ChatApi).getUserInfo(authToken, request).mapData { it.toUserInfo() }
    }

    override suspend fun initChat(
        authToken: String,
        userId: String,
        chatId: String,
        messageId: String,
        request: InitChatRequest,
    ) = restApiDispatcher.executeRequest {
        (it as ChatApi).initChat(authToken, userId, chatId, messageId, request).mapSuspend { it.toModel() }
    }

    /**
     * History replies are converted with toHistory inside the same executeRequest wrapper as the
     * other REST calls.
     */
    override suspend fun getMessageHistory(
        authToken: String,
        userId: String,
        chatId: String,
        request: MessageHistoryRequestBody,
    ) = restApiDispatcher.executeRequest {
        (it as ChatApi).listMessages(authToken, userId, chatId, request).mapSuspend { it.toHistory() }
    }

    /**
     * Returns the handler's flow unchanged, so events from messages sent through sendMessage come
     * back here.
     */
    override fun getChatEvents(): Flow<ChatState> = sseHandler.getMessages()

    /**
     * Only the first message's content is checked, and an empty messages list makes first() throw
     * NoSuchElementException.
     */
    override suspend fun sendMessage(chatRequest: ChatRequestBody) {
        // Requests whose message text is empty are not sent
        if (chatRequest.messages.first().content.isNotEmpty()) {
            sseHandler.sendMessage(chatRequest)
        }
    }

    /**
     * Only the SSE handler is told to disconnect; nothing is called on restApiDispatcher.
     */
    override fun disconnect() {
        sseHandler.disconnect()
    }

    /**
     * Calls the loadModels endpoint for this messageId and converts the reply with toModels.
     */
    override suspend fun loadModels(
        authToken: String,
        userId: String,
        chatId: String,
        messageId: String,
    ) = restApiDispatcher.executeRequest {
        (it as ChatApi).loadModels(authToken, userId, chatId, messageId).mapSuspend { it.toModels() }
    }
}
