package account2

import app.aichat.AiChatUserInfo
import app.aichat.AiModelDomain
import app.aichat.ChatState
import app.aichat.MessageHistory
import app.result2.AppResult
import navigation.StartDestination
import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/**
 * The AI chat: the plan of the account, as the last subscription sync stored it, the chat user,
 * models and history page kept on the device, and the chat server's calls and reply stream.
 */
interface AiChatGateway {
    suspend fun saveChatAi(record: SubscriptionV3)
    fun observe(): Flow<SubscriptionV3?>
    suspend fun saveSlot(slot: Slot)
    fun slot(): Flow<Slot?>
    /** Forget the stored plan and the chat's state, as on sign-out. */
    suspend fun clear()
    /** Closes the reply stream. */
    suspend fun resetState()

    /** Sets the screen that the chat tab opens on. */
    suspend fun updateItem(item: StartDestination)

    suspend fun isPremium(token: String): AppResult<AiChatUserInfo>
    suspend fun saveConversation(user: AiChatUserInfo)
    fun userInfoFlow(): Flow<AiChatUserInfo?>
    suspend fun initChatRemote(token: String, threadId: String): AppResult<Boolean>
    suspend fun fetchItemsRemote(token: String, threadId: String): AppResult<Array<AiModelDomain>>
    suspend fun storeItems(items: Array<AiModelDomain>)
    fun models(): Flow<Array<AiModelDomain>>
    suspend fun saveSelected(model: AiModelDomain)
    fun selectedItemFlow(): Flow<AiModelDomain?>
    suspend fun fetchMessagesRemote(token: String, threadId: String, page: Int): AppResult<MessageHistory>
    /** The last history page loaded. */
    suspend fun updateOffset(index: Int)
    fun attemptsFlow(): Flow<Int>
    /** Deletes the chat's messages on the server. */
    suspend fun verifyCode(token: String, threadId: String): AppResult<Boolean>
    suspend fun sendMessage(content: String?)
    fun chatStates(): Flow<ChatState>
}
