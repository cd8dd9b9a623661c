package kinesis

import kotlinx.coroutines.flow.Flow

/** The Kinesis tracker's stored session data: the session count, the first app version, the last session's end event. */
interface KinesisGateway {
    fun observeSessionNumber(): Flow<Int?>
    suspend fun saveSessionNumber(sessionNumber: Int)
    fun observeStartAppVersion(): Flow<String>
    fun observeSessionEndEvent(): Flow<Map<String, Any?>?>
    suspend fun saveSessionEndEvent(event: Map<String, Any?>?)
}
