package app.logger

import app.networklog.LogLevel as NetworkLogLevel
import java.io.File
import kotlinx.coroutines.flow.Flow

/** The debug panel's network log: the lines that the REST clients logged, and the level they log at. */
interface NetworkLogger {
    fun getLogs(): Flow<String>
    fun clearLogs()
    fun getLogFile(): File
    fun getLogLevel(): Flow<NetworkLogLevel>
    suspend fun setLogLevel(level: NetworkLogLevel)
}
