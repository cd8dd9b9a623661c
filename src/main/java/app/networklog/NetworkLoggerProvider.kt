package app.networklog

import android.util.Log
import app.config.isProduction
import app.logger.NetworkLogger
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Says whether requests are logged (in the flavour with the debug panel), at which level, and
 * records the lines for the panel's network log (app.logging.NetworkLogRepository) as well as
 * logcat. The REST clients read the level when they are made.
 */
class NetworkLoggerProvider : NetworkLogger {
    fun isLoggingEnabled(): Boolean = isProduction("productionWithDebugPanel")

    fun logLevelFlow(): Flow<LogLevel> = level

    fun logMessage(message: String) {
        Log.d("Network", message)
        lines.tryEmit(message)
        logFile.appendText(message + "\n")
    }

    override fun getLogs(): Flow<String> = lines

    override fun clearLogs() {
        lines.resetReplayCache()
        logFile.delete()
    }

    override fun getLogFile(): File = logFile

    override fun getLogLevel(): Flow<LogLevel> = level

    override suspend fun setLogLevel(level: LogLevel) {
        NetworkLoggerProvider.level.value = level
    }

    // One log for the process: every REST client factory's provider records into it.
    private companion object {
        val level = MutableStateFlow(LogLevel.BODY)
        // The last 1000 lines, handed to each new reader first.
        val lines = MutableSharedFlow<String>(replay = 1000, extraBufferCapacity = 1000)
        val logFile = File(System.getProperty("java.io.tmpdir"), "networklogs.txt")
    }
}
