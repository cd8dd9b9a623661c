package account2

import navigation.StartDestination
import kotlinx.coroutines.flow.Flow
import subscription.SubscriptionV3

/** The AI chat plan of the account, as the last subscription sync stored it, and the chat's state. */
interface AiChatGateway {
    suspend fun saveChatAi(subscription: SubscriptionV3)
    fun observe(): Flow<SubscriptionV3?>
    /** Forget the stored plan and the chat's state, as on sign-out. */
    suspend fun clear()
    suspend fun resetState()

    /** Sets the screen that the chat tab opens on. */
    suspend fun updateItem(item: StartDestination)
}
