package app.networklog

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** Says whether requests are logged, at which level, and writes the lines to logcat. */
class NetworkLoggerProvider(private val enabled: Boolean = false, level: LogLevel = LogLevel.BODY) {
    private val level = MutableStateFlow(level)

    fun isLoggingEnabled(): Boolean = enabled

    fun logLevelFlow(): Flow<LogLevel> = level

    fun logMessage(message: String) {
        Log.d("Network", message)
    }
}
