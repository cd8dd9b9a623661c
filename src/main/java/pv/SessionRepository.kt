package pv

import kotlinx.coroutines.flow.Flow

/** The stored analytics session data, as SessionStore keeps it. */
interface SessionRepository {
    suspend fun saveSessionNumber(sessionNumber: Int)
    fun observeSessionNumber(): Flow<Int?>
    fun observeStartVersion(): Flow<String?>
    suspend fun saveSessionEndEvent(event: Map<*, *>?)
    fun observeSessionEndEvent(): Flow<Map<*, *>?>
}
