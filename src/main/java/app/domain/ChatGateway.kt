package app.domain

import api.ApiResult
import app.aichat.AiChatUserInfo
import app.aichat.AiModelDomain
import app.aichat.ChatState
import app.aichat.MessageHistory
import app.chat.model.ChatRequestBody
import app.chat.model.DeleteMessageRequest
import app.chat.model.InitChatRequest
import app.chat.model.IsPremiumRequestData
import app.chat.model.MessageHistoryRequestBody
import kotlinx.coroutines.flow.Flow

/** The AI chat's server: its REST calls (token, client id, bundle id headers) and its event stream. */
internal interface ChatGateway {
    /** Deletes the thread's messages; true when they were deleted. */
    suspend fun deleteMessages(authToken: String, userId: String, chatId: String, request: DeleteMessageRequest): ApiResult<Boolean>
    /** The chat user (its client id and plan) of this device. */
    suspend fun getUserInfo(authToken: String, request: IsPremiumRequestData): ApiResult<AiChatUserInfo>
    /** Opens the thread on the server. */
    suspend fun initChat(authToken: String, userId: String, chatId: String, messageId: String, request: InitChatRequest): ApiResult<Boolean>
    suspend fun getMessageHistory(authToken: String, userId: String, chatId: String, request: MessageHistoryRequestBody): ApiResult<MessageHistory>
    fun getChatEvents(): Flow<ChatState>
    suspend fun sendMessage(chatRequest: ChatRequestBody)
    fun disconnect()
    /** The models the chat offers. */
    suspend fun loadModels(authToken: String, userId: String, chatId: String, messageId: String): ApiResult<Array<AiModelDomain>>
}
