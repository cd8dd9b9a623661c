/*
 * Appends network log lines to logger/networklogs.txt from background coroutines. The name
 * returned by the last write is reused by clear, getFile and readContents. A mutex serializes
 * writes with readContents. Structured entries bypass the file entirely and go to and from the
 * gateway.
 */
package app.logcat

import app.files.FileStorage
import flavor.isProduction
import gateway.LoggerGateway
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.LogEntry
import logging.Logger

@OptIn(ExperimentalCoroutinesApi::class)
class FileLogger(
    private val fileUtilsProvider: FileStorage,
    private val loggerGateway: LoggerGateway,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO.limitedParallelism(3)),
    private val mutex: Mutex = Mutex()
) : Logger {

    // File name returned by the last write
    private var currentFileName = ""
    private val debugPanelEnabled = isProduction("productionWithDebugPanel")

    override val isDebugPanelEnabled: Boolean
        get() = debugPanelEnabled

    override val logFlow: Flow<LogEntry>
        get() = loggerGateway.observeEntries()

    override fun clear() {
        // Neither clear nor getFile takes the mutex, so each can run while a write is in progress.
        fileUtilsProvider.deleteFile(currentFileName)
    }

    override fun getFile(): File {
        return fileUtilsProvider.getFile(currentFileName)
    }

    override suspend fun readContents(): String {
        return mutex.withLock { fileUtilsProvider.readFile(currentFileName) }
    }

    override suspend fun writeEntry(entry: LogEntry) {
        loggerGateway.saveEntry(entry)
    }

    override fun log(log: String) {
        // The method returns immediately, so a readContents call made right after may not yet see
        // this line.
        coroutineScope.launch {
            mutex.withLock {
                // Each line is prefixed with a newline, so the appended file begins with an empty
                // line.
                currentFileName = fileUtilsProvider.writeFile(
                    folderName = "logger",
                    fileName = "networklogs.txt",
                    append = true,
                    content = "\n$log"
                )
            }
        }
    }
}
