package app.networklog

import android.content.Context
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
class NetworkLoggerProvider(private val context: Context) : NetworkLogger {
    fun isLoggingEnabled(): Boolean = isProduction("productionWithDebugPanel")

    fun logLevelFlow(): Flow<LogLevel> = level

    fun logMessage(message: String) {
        Log.d("Network", message)
        lines.tryEmit(message)
        getLogFile().appendText(message + "\n")
    }

    override fun getLogs(): Flow<String> = lines

    override fun clearLogs() {
        lines.resetReplayCache()
        getLogFile().delete()
    }

    // In the app's cache folder (java.io.tmpdir on a device), which the panel's share hands on
    // through the FileProvider (res/xml/file_paths.xml).
    override fun getLogFile(): File = File(context.cacheDir, "networklogs.txt")

    override fun getLogLevel(): Flow<LogLevel> = level

    override suspend fun setLogLevel(level: LogLevel) {
        NetworkLoggerProvider.level.value = level
    }

    // One log for the process: every REST client factory's provider records into it.
    private companion object {
        val level = MutableStateFlow(LogLevel.BODY)
        // The last 1000 lines, handed to each new reader first.
        val lines = MutableSharedFlow<String>(replay = 1000, extraBufferCapacity = 1000)
    }
}
