/*
 * Pairs nullable Flow reads with suspend writes: countFlow goes with saveAsync, modelsFlow with
 * saveModels, and userInfoFlow, historyPageFlow and selectedModelFlow with their own save calls.
 * keysFlow has only deleteAsync beside it, and saveStartDestination and clear have no read here.
 */
package app.store2

import app.aichat.AiChatUserInfo
import app.aichat.AiModelDomain
import kotlinx.coroutines.flow.Flow
import navigation.StartDestination
import subscription.Slot
import subscription.SubscriptionV3

/**
 * Suspending store API of the AI chat's local state; the flows expose observable streams.
 */
interface Store {
    suspend fun clear()

    suspend fun deleteAsync(value: SubscriptionV3)

    fun countFlow(): Flow<Slot?>

    fun modelsFlow(): Flow<Array<AiModelDomain>?>

    fun keysFlow(): Flow<SubscriptionV3?>

    fun userInfoFlow(): Flow<AiChatUserInfo?>

    fun historyPageFlow(): Flow<Int?>

    fun selectedModelFlow(): Flow<AiModelDomain?>

    suspend fun saveModels(models: Array<AiModelDomain>)

    suspend fun saveUserInfo(aiChatUserInfo: AiChatUserInfo)

    suspend fun saveSelectedModel(aiModelDomain: AiModelDomain)

    suspend fun saveHistoryPage(index: Int)

    suspend fun saveAsync(slot: Slot)

    suspend fun saveStartDestination(startDestination: StartDestination)
}
