/*
 * Adapts a remote chat API and a local store to AiChatGateway. Most methods are one-line
 * delegations: store reads come back as flows, some with null mapped to a default, and remote
 * calls send the package name as app id and turn the response into an AppResult through
 * mapResponseWithContext. sendMessage builds its request from the IP check state, the stored user
 * uid and the stored selected model id.
 */
package chat

import account2.AiChatGateway
import api.response.ApiResultMapper
import app.aichat.AiChatUserInfo
import app.aichat.ChatState
import app.aichat.MessageHistory
import app.aichat.AiModelDomain
import app.chat.model.ChatRequestBody
import app.chat.model.ChatRequestMessage
import app.chat.model.DeleteMessageRequest
import app.chat.model.InitChatRequest
import app.chat.model.IsPremiumRequestData
import app.chat.model.MessageHistoryRequestBody
import app.device2.DeviceUtils
import app.foreground.AppUtils
import app.ipcheck.IpChecker
import app.ipcheck.IpCheckState as IpState
import app.result2.AppResult
import app.store2.Store
import app.domain.ChatGateway as AiChatApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import navigation.StartDestination
import subscription.Slot
import subscription.SubscriptionV3

/**
 * appUtilsProvider is only read during construction, to fill appId and appVersion. Those
 * initializers run during construction even though they are declared last, so every method sees
 * them set.
 */
internal class AiChatGatewayImpl(
    private val api: AiChatApi,
    private val store: Store,
    appUtilsProvider: AppUtils,
    private val deviceUtilsProvider: DeviceUtils,
    private val findIp: IpChecker
) : ApiResultMapper(), AiChatGateway {
    override suspend fun saveConversation(user: AiChatUserInfo) { store.saveUserInfo(user) }
    override suspend fun saveSelected(model: AiModelDomain) { store.saveSelectedModel(model) }
    override fun userInfoFlow(): Flow<AiChatUserInfo?> { return store.userInfoFlow() }
    override suspend fun fetchMessagesRemote(token: String, threadId: String, page: Int): AppResult<MessageHistory> {
        // Requests a fixed page size of 20 in "DESC" order, and threadId goes into both the call
        // arguments and the request body.
        return mapResponseWithContext(api.getMessageHistory(token, threadId, appId, MessageHistoryRequestBody(page, 20, threadId, "DESC")))
    }
    /**
     * A store with no saved models emits an empty array instead of null.
     */
    override fun models(): Flow<Array<AiModelDomain>> { return store.modelsFlow().map { it ?: emptyArray() } }
    override suspend fun resetState() { api.disconnect() }
    override suspend fun updateItem(item: StartDestination) { store.saveStartDestination(item) }
    override suspend fun updateOffset(index: Int) { store.saveHistoryPage(index) }
    override fun observe(): Flow<SubscriptionV3?> { return store.keysFlow() }
    override fun selectedItemFlow(): Flow<AiModelDomain?> { return store.selectedModelFlow() }
    override suspend fun isPremium(token: String): AppResult<AiChatUserInfo> {
        val udid = deviceUtilsProvider.udid()
        // Reads the IP check's current value without waiting, and sends an empty string when no IP
        // has been found yet. sendMessage instead waits for the first state and substitutes the
        // loopback address.
        val ip = (findIp.checkState.value as? IpState.Found)?.ip ?: ""
        return mapResponseWithContext(api.getUserInfo(token, IsPremiumRequestData(udid, appId, ip)))
    }
    override suspend fun saveSlot(slot: Slot) { store.saveAsync(slot) }
    override suspend fun sendMessage(content: String?) {
        // Falls back to the loopback address while no IP has been found.
        val clientIp = (findIp.checkState.first() as? IpState.Found)?.ip ?: "127.0.0.1"
        val clientId = store.userInfoFlow().first()?.uid
        // With no selected model, or a model without an id, the request uses "1". A missing uid
        // becomes an empty client id and a null content an empty message, so the send is never
        // skipped.
        val token = store.selectedModelFlow().first()?.id?.toString() ?: "1"
        api.sendMessage(ChatRequestBody(clientId.orEmpty(), arrayOf(ChatRequestMessage("user", content.orEmpty())), token, clientIp))
    }
    /**
     * A null stored page maps to 0.
     */
    override fun attemptsFlow(): Flow<Int> { return store.historyPageFlow().map { it ?: 0 } }
    override suspend fun clear() { store.clear() }
    override fun chatStates(): Flow<ChatState> { return api.getChatEvents() }
    override fun slot(): Flow<Slot?> { return store.countFlow() }
    override suspend fun storeItems(items: Array<AiModelDomain>) { store.saveModels(items) }
    override suspend fun saveChatAi(record: SubscriptionV3) { store.deleteAsync(record) }
    override suspend fun fetchItemsRemote(token: String, threadId: String): AppResult<Array<AiModelDomain>> {
        // Unlike verifyCode, this call and initChatRemote also send the app version.
        return mapResponseWithContext(api.loadModels(token, threadId, appId, appVersion))
    }
    override suspend fun initChatRemote(token: String, threadId: String): AppResult<Boolean> {
        return mapResponseWithContext(api.initChat(token, threadId, appId, appVersion, InitChatRequest(threadId)))
    }
    override suspend fun verifyCode(token: String, threadId: String): AppResult<Boolean> {
        return mapResponseWithContext(api.deleteMessages(token, threadId, appId, DeleteMessageRequest(threadId)))
    }
    private val appId: String = appUtilsProvider.getPackageName()
    private val appVersion: String = appUtilsProvider.appVersion().toString()
}
