package cooldown

import kotlinx.coroutines.flow.Flow

/** Until when (epoch milliseconds) the saved-password prompt stays off. */
interface CooldownRepository {
    fun observeExpireTime(): Flow<Long?>
    suspend fun saveExpireTime(expireTime: Long)
}
