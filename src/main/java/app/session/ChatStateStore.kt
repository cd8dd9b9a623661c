/*
 * Keeps chat session state (user info, model list, selected model, history page, slot,
 * subscription and start destination) in a key-value preference store and exposes it as flows.
 * Writers turn objects into JSON strings with toJson2, while the page number and the start
 * destination's name are stored as they are. Each reader wraps the store's flow for one key in a
 * private Flow that decodes every emitted string with fromJson2. A reader and its writer are
 * linked only through the shared key constants in the companion object. clear hands off to the
 * store's own clear instead of removing these keys one by one.
 */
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

/**
 * Holds no state of its own, so every read goes back to preferenceStore and any instances sharing
 * one store see the same values.
 */
class ChatStateStore(
    private val preferenceStore: PreferenceStore
) : Store {

    /**
     * getString is called once, when the flow is built; decoding happens later, on each emission
     * during collect.
     */
    override fun keysFlow(): Flow<SubscriptionV3?> = preferenceStore.getString(KEY_SUBSCRIPTION).let {
        SubscriptionFlow(it)
    }

    override suspend fun saveUserInfo(userInfo: AiChatUserInfo) {
        // Stored as a JSON string that UserInfoFlow decodes back into the same class.
        preferenceStore.putValue(KEY_USER_INFO, userInfo.toJson2())
    }

    override fun userInfoFlow(): Flow<AiChatUserInfo?> = preferenceStore.getString(KEY_USER_INFO).let {
        UserInfoFlow(it)
    }

    override fun modelsFlow(): Flow<Array<AiModelDomain>?> = preferenceStore.getString(KEY_MODELS).let {
        ModelsFlow(it)
    }

    /**
     * Reads the int key written by saveHistoryPage.
     */
    override fun historyPageFlow(): Flow<Int?> = preferenceStore.getInt(KEY_HISTORY_PAGE).let {
        HistoryPageFlow(it)
    }

    /**
     * Pairs with saveAsync, since both use KEY_SLOT.
     */
    override fun countFlow(): Flow<Slot?> = preferenceStore.getString(KEY_SLOT).let {
        SlotFlow(it)
    }

    override fun selectedModelFlow(): Flow<AiModelDomain?> = preferenceStore.getString(KEY_SELECTED_MODEL).let {
        SelectedModelFlow(it)
    }

    override suspend fun saveStartDestination(startDestination: StartDestination) {
        // Stored as the enum constant's name rather than JSON, so renaming a StartDestination
        // constant changes the stored text.
        preferenceStore.putValue(KEY_START_DESTINATION, startDestination.name)
    }

    override suspend fun saveModels(models: Array<AiModelDomain>) {
        preferenceStore.putValue(KEY_MODELS, models.toJson2())
    }

    override suspend fun saveSelectedModel(model: AiModelDomain) {
        preferenceStore.putValue(KEY_SELECTED_MODEL, model.toJson2())
    }

    override suspend fun saveAsync(slot: Slot) {
        preferenceStore.putValue(KEY_SLOT, slot.toJson2())
    }

    /**
     * Saves index as the last loaded history page under the key that historyPageFlow observes.
     */
    override suspend fun saveHistoryPage(index: Int) {
        // Written as an Int, matching the getInt read in historyPageFlow.
        preferenceStore.putValue(KEY_HISTORY_PAGE, index)
    }

    /**
     * Writes sub as JSON under KEY_SUBSCRIPTION, the key that keysFlow reads.
     */
    override suspend fun deleteAsync(sub: SubscriptionV3) {
        preferenceStore.putValue(KEY_SUBSCRIPTION, sub.toJson2())
    }

    override suspend fun clear() {
        preferenceStore.clear()
    }

    // Missing or unparsable stored models are reported as an empty array.
    private class ModelsFlow(private val flow: Flow<String?>) : Flow<Array<AiModelDomain>?> {
        /**
         * The cast types fromJson2's result as a nullable array, so a null result also falls
         * through to emptyArray and this flow never emits null.
         */
        override suspend fun collect(collector: FlowCollector<Array<AiModelDomain>?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        json.fromJson2(Array<AiModelDomain>::class.java) as Array<AiModelDomain>?
                    } ?: emptyArray()
                )
            }
        }
    }

    /**
     * Unlike ModelsFlow, a missing value stays null, so collectors must handle null user info.
     */
    private class UserInfoFlow(private val flow: Flow<String?>) : Flow<AiChatUserInfo?> {
        override suspend fun collect(collector: FlowCollector<AiChatUserInfo?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        json.fromJson2(AiChatUserInfo::class.java) as AiChatUserInfo?
                    }
                )
            }
        }
    }

    /**
     * A missing page number is emitted as 0, so historyPageFlow never emits null.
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

    /**
     * Each emission from the underlying flow produces exactly one decoded emission here, in the
     * collector's coroutine.
     */
    private class SubscriptionFlow(private val flow: Flow<String?>) : Flow<SubscriptionV3?> {
        override suspend fun collect(collector: FlowCollector<SubscriptionV3?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        json.fromJson2(SubscriptionV3::class.java) as SubscriptionV3?
                    }
                )
            }
        }
    }

    /**
     * Decodes what saveAsync wrote; a missing slot is emitted as null.
     */
    private class SlotFlow(private val flow: Flow<String?>) : Flow<Slot?> {
        override suspend fun collect(collector: FlowCollector<Slot?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        json.fromJson2(Slot::class.java) as Slot?
                    }
                )
            }
        }
    }

    /**
     * Decodes the single model written by saveSelectedModel; nothing here checks that it appears
     * in the saved models array.
     */
    private class SelectedModelFlow(private val flow: Flow<String?>) : Flow<AiModelDomain?> {
        override suspend fun collect(collector: FlowCollector<AiModelDomain?>) {
            flow.collect {
                collector.emit(
                    it?.let { json ->
                        json.fromJson2(AiModelDomain::class.java) as AiModelDomain?
                    }
                )
            }
        }
    }

    /**
     * Values are found only by this exact text, including spaces and case, so changing a key
     * leaves earlier saved values out of reach of these flows.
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
