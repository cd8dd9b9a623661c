package app.logcat.service

import java.io.File
import kotlinx.coroutines.flow.Flow

/** Records the app's logcat for the debug panel. */
interface LogcatService {
    /** Starts the recording. */
    fun initialize()

    fun deleteLogFile()

    fun getLogFile(): File

    suspend fun readLogFile(): String

    /** The levels whose entries are recorded. */
    fun getLevelFilterFlow(): Flow<Set<LogLevel>>

    suspend fun setLevelFilter(levels: Set<LogLevel>)

    suspend fun setEnabled(isEnabled: Boolean)

    fun getEnabledFlow(): Flow<Boolean>

    /** The lines recorded from now on. */
    fun getLogLines(): Flow<String>
}
