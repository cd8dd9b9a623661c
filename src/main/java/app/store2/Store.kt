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

    fun itemFlow(): Flow<Array<AiModelDomain>?>

    fun keysFlow(): Flow<SubscriptionV3?>

    fun pageFlow(): Flow<AiChatUserInfo?>

    fun sizeFlow(): Flow<Int?>

    fun snapshotFlow(): Flow<AiModelDomain?>

    suspend fun putAllAsync(aiModelDomainArr: Array<AiModelDomain>)

    suspend fun putItemAsync(aiChatUserInfo: AiChatUserInfo)

    suspend fun putPageAsync(aiModelDomain: AiModelDomain)

    suspend fun removeAsync(index: Int)

    suspend fun saveAsync(slot: Slot)

    suspend fun updateAsync(startDestination: StartDestination)
}
