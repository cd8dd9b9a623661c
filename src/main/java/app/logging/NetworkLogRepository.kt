package app.logging

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.networklog.LogLevel as NetworkLogLevel
import app.logger.NetworkLogger
import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.io.File

class NetworkLogRepository(private val networkLogger: NetworkLogger) : BaseViewModel() {
    private val logs: MutableList<String> = mutableStateListOf()

    init {
        viewModelScope.launch {
            var index = 0
            val buffer = mutableListOf<String>()
            // Lines are published to the visible list in batches of 50
            networkLogger.getLogs().collect { log ->
                index++
                buffer += "\n$log"
                // Each line gets a leading newline and reaches logs only as part of a full 50-line
                // batch.
                if (index == 50) {
                    logs += buffer
                    buffer.clear()
                    index = 0
                }
            }
        }
    }

    fun clearLogs() {
        logs.clear()
        networkLogger.clearLogs()
    }

    val logLines: List<String>
        get() = logs
    val logFile: File
        get() = networkLogger.getLogFile()

    /**
     * Collection starts eagerly in viewModelScope; the value is NONE until the logger emits.
     */
    val networkLogLevel: StateFlow<NetworkLogLevel>
        get() = networkLogger.getLogLevel()
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = NetworkLogLevel.NONE,
            )

    fun setNetworkLogLevel(value: NetworkLogLevel) {
        // The write runs in viewModelScope, so it is cancelled if the model is cleared first.
        viewModelScope.launch { networkLogger.setLogLevel(value) }
    }
}
