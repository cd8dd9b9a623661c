/*
 * Shows LogcatService output and filter settings to a Compose UI. An init coroutine reads log
 * lines from a channel and appends them to a snapshot list in batches. The level and enabled
 * settings are lazily started StateFlows, and changes to them are written back through the
 * service. clearLogs resets the batching state along with the buffer and the log file.
 */
package app.logs

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.logcat.service.LogLevel
import app.logcat.service.LogcatService
import java.io.File

class LogViewModel(
    private val systemLoggerProvider: LogcatService
) : BaseViewModel() {
    /**
     * Because this is snapshot state, Compose readers update when a batch is appended.
     */
    private val logBuffer = mutableStateListOf<String>()


    private var lastMessage = ""

    private var counter = 0
    private val newList: MutableList<String> = mutableListOf()

    /**
     * This flow starts collecting only when it is first read. Until the service emits, its value
     * is the VERBOSE-only set.
     */
    private val levelsFlow = systemLoggerProvider.getLevelFilterFlow().stateIn(
        viewModelScope,
        SharingStarted.Companion.Lazily,
        setOf(LogLevel.VERBOSE)
    )

    fun getLevels(): StateFlow<Set<LogLevel>> {
        return levelsFlow
    }

    val logFile: File
        get() {
            return systemLoggerProvider.getLogFile()
        }

    val logs: List<String>
        get() {
            return logBuffer
        }

    fun clearLogs() {
        lastMessage = ""
        counter = 0
        newList.clear()
        logBuffer.clear()
        systemLoggerProvider.deleteLogFile()
    }

    private val verboseFlow = systemLoggerProvider.getEnabledFlow()
        .stateIn(
            viewModelScope,
            SharingStarted.Companion.Lazily,
            false
        )

    init {
        viewModelScope.launch {
            // Log lines are moved into the buffer in batches of up to 50
            val lines = systemLoggerProvider.getLogLines().produceIn(this)
            for (str in lines) {
                    counter++
                    newList.add("\n" + str)
                    // A batch is flushed when 50 lines are pending or nothing else is waiting in
                    // the channel. For example, 7 lines arriving together flush after the seventh,
                    // so a quiet stream does not hold lines back.
                    if (counter == 50 || lines.isEmpty) {
                        logBuffer.addAll(newList)
                        newList.clear()
                        counter = 0
                    }
                }
        }
    }

    fun getVerbose(): StateFlow<Boolean> {
        return verboseFlow
    }

    fun setLevel(level: LogLevel, checked: Boolean) {
        // The new set is built from the cached value, and levelsFlow changes only when the
        // service's flow emits it back.
        val newLevels = if (checked) {
            (setOf(level) + levelsFlow.value).toMutableSet()

        } else {
            val set = mutableSetOf<LogLevel>()
            set.addAll(levelsFlow.value)
            set.remove(level)
            set
        }
        viewModelScope.launch {
            systemLoggerProvider.setLevelFilter(newLevels)
        }
    }

    fun setVerboseEnabled(checked: Boolean) {
        viewModelScope.launch {
            systemLoggerProvider.setEnabled(checked)
        }
    }
}
