package app.logging2

import app.logcat.service.LogLevel
import app.networklog.LogLevel as NetworkLevel
import kotlinx.coroutines.flow.Flow

/** The debug panel's logging settings: the system log's levels and recording, the network log's level. */
interface LoggingRepository {
    val systemLevel: Flow<Set<LogLevel>>
    suspend fun setSystemLevels(levels: Set<LogLevel>)
    val systemRecording: Flow<Boolean>
    suspend fun setSystemRecording(enabled: Boolean)
    val networkLevel: Flow<NetworkLevel>
    suspend fun setNetworkLevel(networkLevel: NetworkLevel)
}
