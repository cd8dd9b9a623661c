package app.session

import app.aichat.AiChatUserInfo
import app.aichat.AiModelDomain
import app.json.fromJson2
import app.json.toJson2
import navigation.StartDestination
import app.preferences.PreferenceStore
import app.store2.Store
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import subscription.Slot
import subscription.SubscriptionV3

class ChatStateStore(
    private val preferenceStore: PreferenceStore
) : Store {

    /**
     * A missing subscription key is emitted as null.
     */
    override fun keysFlow(): Flow<SubscriptionV3?> = preferenceStore.observeString(KEY_SUBSCRIPTION).let {
        SubscriptionFlow(it)
    }

    override suspend fun putItemAsync(v: AiChatUserInfo) {
        preferenceStore.save(KEY_USER_INFO, toJson2(v))
    }

    override fun pageFlow(): Flow<AiChatUserInfo?> = preferenceStore.observeString(KEY_USER_INFO).let {
        UserInfoFlow(it)
    }

    override fun itemFlow(): Flow<Array<AiModelDomain>?> = preferenceStore.observeString(KEY_MODELS).let {
        ModelsFlow(it)
    }

    /**
     * Reads the int key written by removeAsync.
     */
    override fun sizeFlow(): Flow<Int?> = preferenceStore.observeInt(KEY_HISTORY_PAGE).let {
        HistoryPageFlow(it)
    }

    override fun countFlow(): Flow<Slot?> = preferenceStore.observeString(KEY_SLOT).let {
        SlotFlow(it)
    }

    override fun snapshotFlow(): Flow<AiModelDomain?> = preferenceStore.observeString(KEY_SELECTED_MODEL).let {
        SelectedModelFlow(it)
    }

    /**
     * Only the name string is stored, so a saved value matches only while that name stays the
     * same.
     */
    override suspend fun updateAsync(arg: StartDestination) {
        preferenceStore.save(KEY_START_DESTINATION, arg.name)
    }

    override suspend fun putAllAsync(pages: Array<AiModelDomain>) {
        preferenceStore.save(KEY_MODELS, toJson2(pages))
    }

    override suspend fun putPageAsync(page: AiModelDomain) {
        preferenceStore.save(KEY_SELECTED_MODEL, toJson2(page))
    }

    override suspend fun saveAsync(slot: Slot) {
        preferenceStore.save(KEY_SLOT, toJson2(slot))
    }

    /**
     * Saves index as the last loaded history page under the key that sizeFlow observes.
     */
    override suspend fun removeAsync(index: Int) {
        preferenceStore.save(KEY_HISTORY_PAGE, index)
    }

    /**
     * Overwrites the stored subscription with sub rather than removing it; keysFlow then emits
     * sub.
     */
    override suspend fun deleteAsync(sub: SubscriptionV3) {
        preferenceStore.save(KEY_SUBSCRIPTION, toJson2(sub))
    }

    /**
     * Delegates to preferenceStore.clear() instead of removing the keys below one by one.
     */
    override suspend fun clear() {
        preferenceStore.clear()
    }

    // Missing or unparsable stored models are reported as an empty array.
    private class ModelsFlow(private val flow: Flow<String?>) : Flow<Array<AiModelDomain>?> {
        /**
         * Each stored string is parsed again on every emission of the observed key.
         */
        override suspend fun collect(collector: FlowCollector<Array<AiModelDomain>?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        fromJson2(json, Array<AiModelDomain>::class.java)
                    } ?: emptyArray()
                )
            }
        }
    }

    /**
     * A missing user info key is emitted as null rather than a default object.
     */
    private class UserInfoFlow(private val flow: Flow<String?>) : Flow<AiChatUserInfo?> {
        override suspend fun collect(collector: FlowCollector<AiChatUserInfo?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        fromJson2(json, AiChatUserInfo::class.java)
                    }
                )
            }
        }
    }

    /**
     * A missing page number is emitted as 0, so sizeFlow never emits null.
     */
    private class HistoryPageFlow(private val flow: Flow<Int?>) : Flow<Int?> {
        override suspend fun collect(collector: FlowCollector<Int?>) {
            flow.collect {
                collector.emit(
                    it ?: 0
                )
            }
        }
    }

    private class SubscriptionFlow(private val flow: Flow<String?>) : Flow<SubscriptionV3?> {
        override suspend fun collect(collector: FlowCollector<SubscriptionV3?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        fromJson2(json, SubscriptionV3::class.java)
                    }
                )
            }
        }
    }

    private class SlotFlow(private val flow: Flow<String?>) : Flow<Slot?> {
        override suspend fun collect(collector: FlowCollector<Slot?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        fromJson2(json, Slot::class.java)
                    }
                )
            }
        }
    }

    private class SelectedModelFlow(private val flow: Flow<String?>) : Flow<AiModelDomain?> {
        override suspend fun collect(collector: FlowCollector<AiModelDomain?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        fromJson2(json, AiModelDomain::class.java)
                    }
                )
            }
        }
    }

    /**
     * These strings are the persisted keys; changing one leaves earlier saved values unread under
     * the old key.
     */
    private companion object {
        const val KEY_USER_INFO = "user info"
        const val KEY_SELECTED_MODEL = "selected model"
        const val KEY_MODELS = "models"
        const val KEY_START_DESTINATION = "start Destination"
        const val KEY_HISTORY_PAGE = "last loaded message history page"
        const val KEY_SLOT = "slot"
        const val KEY_SUBSCRIPTION = "subscription"
    }
}
