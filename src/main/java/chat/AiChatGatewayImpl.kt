package chat

import account2.AiChatGateway
import api.response.ApiResultMapper
import app.aichat.AiChatUserInfo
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
import app.ipcheck.IpState
import app.store2.Store
import chatapi.AiChatApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import navigation.StartDestination
import subscription.Slot
import subscription.SubscriptionV3

/**
 * Gateway over the local Store and the remote AiChatApi; every remote call's response goes through
 * mapResponseWithContext before it is returned as a Resource.
 */
internal class AiChatGatewayImpl(
    private val api: AiChatApi,
    private val store: Store,
    appUtilsProvider: AppUtils,
    private val deviceUtilsProvider: DeviceUtils,
    private val findIp: IpChecker
) : ApiResultMapper(), AiChatGateway {
    override suspend fun saveConversation(user: AiChatUserInfo) { store.putItemAsync(user) }
    override suspend fun saveMessage(model: AiModelDomain) { store.putPageAsync(model) }
    override fun observeHistory(): Flow<AiChatUserInfo?> { return store.pageFlow() }
    override suspend fun fetchChatHistory(token: String, threadId: String, page: Int): Resource {
        // Requests page `page` at 20 messages per page in "DESC" order, and sends threadId both as
        // an argument and in the body.
        return mapResponseWithContext(api.fetchHistory(token, threadId, appId, MessageHistoryRequestBody(page, 20, threadId, "DESC")))
    }
    override fun observeMessages(): Flow<*> { return store.itemFlow() }
    override fun syncRemote() { api.syncRemote() }
    override suspend fun updateItem(item: StartDestination) { store.updateAsync(item) }
    override suspend fun removeItem(index: Int) { store.removeAsync(index) }
    override fun observeUsage(): Flow<AiModelDomain?> { return store.keysFlow() }
    override fun observeState(): Flow<*> { return store.snapshotFlow() }
    override suspend fun isPremium(token: String): Resource {
        val udid = deviceUtilsProvider.udid()
        // Reads the current IP state without waiting, so the premium check goes out with an empty
        // IP until IpState.Found has been reached.
        val ip = (findIp.checkState.value as? IpState.Found)?.ip ?: ""
        return mapResponseWithContext(api.checkPremium(token, IsPremiumRequestData(udid, appId, ip)))
    }
    override suspend fun insertRecord(slot: Slot) { store.saveAsync(slot) }
    override suspend fun reportIssue(content: String?) {
        // Falls back to the loopback address while no IP has been found.
        val clientIp = (findIp.checkState.first() as? IpState.Found)?.ip ?: "127.0.0.1"
        // A missing stored entry or uid is sent as an empty client id rather than skipping the
        // request.
        val clientId = store.pageFlow().first()?.uid
        // Sends "1" when there is no stored key entry or its id is null.
        val token = store.keysFlow().first()?.id?.toString() ?: "1"
        api.sendChat(ChatRequestBody(clientId.orEmpty(), arrayOf(ChatRequestMessage("user", content.orEmpty())), token, clientIp))
    }
    override fun observeSettings(): Flow<*> { return store.sizeFlow() }
    override suspend fun clear() { store.clear() }
    override fun observeFavorites(): Flow<*> { return api.observeFavorites() }
    override fun observeEvents(): Flow<*> { return store.countFlow() }
    override suspend fun replaceAll(items: Array<AiModelDomain>) { store.putAllAsync(items) }
    override suspend fun deleteRecord(record: SubscriptionV3) { store.deleteAsync(record) }
    override suspend fun fetchByKey(token: String, threadId: String): Resource {
        // Unlike verifyCode, this call and submitForm also send the app version.
        return mapResponseWithContext(api.fetchByKey(token, threadId, appId, appVersion))
    }
    override suspend fun submitForm(token: String, threadId: String): Resource {
        return mapResponseWithContext(api.submitForm(token, threadId, appId, appVersion, InitChatRequest(threadId)))
    }
    override suspend fun verifyCode(token: String, threadId: String): Resource {
        return mapResponseWithContext(api.verifyCode(token, threadId, appId, DeleteMessageRequest(threadId)))
    }
    /**
     * Both values are read once at construction; they are declared last but still initialised
     * before any method can run.
     */
    private val appId: String = appUtilsProvider.appId()
    private val appVersion: String = appUtilsProvider.appVersion().toString()
}
