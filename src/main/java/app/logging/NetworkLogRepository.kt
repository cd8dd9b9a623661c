package app.logging

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.networklog.LogLevel as NetworkLogLevel
import app.logger.NetworkLogger
import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.io.File

class NetworkLogRepository(private val networkLogger: NetworkLogger) : BaseViewModel() {
    private val logs: MutableList<String> = mutableStateListOf()
    private var index = 0
    private val buffer = mutableListOf<String>()

    init {
        viewModelScope.launch {
            // Lines are published to the visible list in batches of up to 50
            val lines = networkLogger.getLogs().produceIn(this)
            for (log in lines) {
                index++
                buffer += "\n$log"
                // Each line gets a leading newline and reaches logs as part of a 50-line batch, or
                // of a shorter one once no further line is waiting.
                if (index == 50 || lines.isEmpty) {
                    logs += buffer
                    buffer.clear()
                    index = 0
                }
            }
        }
    }

    fun clearLogs() {
        buffer.clear()
        index = 0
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
    val networkLogLevel: StateFlow<NetworkLogLevel> =
        networkLogger.getLogLevel()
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
